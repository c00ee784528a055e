/*
 * Pixel-array helpers that each return a new ARGB_8888 bitmap of the source's size. One copies the
 * left half, reflected, onto the right; the other applies a box blur in two one-dimensional
 * passes.
 */
package bitmap;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * A new bitmap of the same size whose left half is the picture's and right half that half
     * reflected.
     */
    public static Bitmap mirror(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int y = 0; y < height; ++y) {
            for (int x = width / 2; x < width; ++x) {
                // Reads only come from the left half, so no read sees an overwritten pixel. For
                // width 4, x = 2 takes x = 1 and x = 3 takes x = 0; for width 5, the middle column
                // x = 2 copies itself.
                pixels[y * width + x] = pixels[y * width + width - 1 - x];
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * A new blurred bitmap of the same size: a box blur across and then down, its radius a fiftieth
     * of the longer side.
     */
    public static Bitmap blur(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // A 1000 by 800 picture gets radius 20, a window of 41 pixels; any picture under 100
        // pixels on its long side still gets radius 1.
        int radius = Math.max(1, Math.max(width, height) / 50);
        int[] pixels = new int[width * height];
        int[] across = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // The first pass runs along rows into across (lines one row apart, pixels one apart). The
        // second runs down columns back into pixels (lines one pixel apart, pixels one row apart).
        boxBlur(pixels, across, height, width, width, 1, radius);
        boxBlur(across, pixels, width, height, 1, width, radius);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel of each line with its neighbours within the radius, edges repeated. Pixel i
     * of line n is at n * lineStep + i * step.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; ++line) {
            int base = line * lineStep;
            long[] sums = new long[4];
            // The first window is summed with clamped indices, so the edge pixel counts radius + 1
            // times; for radius 1 the sum is in0 + in0 + in1.
            for (int i = -radius; i <= radius; ++i) {
                add(sums, in[base + Math.max(0, Math.min(length - 1, i)) * step], 1);
            }
            for (int i = 0; i < length; ++i) {
                // Each channel's average lies between 0 and 255 and goes back into its own byte,
                // with alpha in the top byte.
                out[base + i * step] = (int)(sums[0] / window) << 24 | (int)(sums[1] / window) << 16 | (int)(sums[2] / window) << 8 | (int)(sums[3] / window);
                // Slides the window one pixel by adding the clamped pixel entering on the right
                // and removing the clamped one leaving on the left, so each step costs the same
                // whatever the radius.
                add(sums, in[base + Math.min(length - 1, i + radius + 1) * step], 1);
                add(sums, in[base + Math.max(0, i - radius) * step], -1);
            }
        }
    }

    private static void add(long[] sums, int color, int sign) {
        for (int channel = 0; channel < 4; ++channel) {
            // Channel 0 is alpha, then red, green and blue; sign is -1 when a pixel leaves the
            // window.
            sums[channel] += sign * (color >>> (24 - 8 * channel) & 0xFF);
        }
    }
}
