/*
 * Holds an origin and a size in public fields, with no checks on the values.
 */
package viewport;

/**
 * A rectangle in a view's pixels: where the picture is rendered.
 */
public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public Viewport(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
