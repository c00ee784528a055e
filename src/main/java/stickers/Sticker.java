/*
 * Subclasses supply untransformed bounds and drawing, and the shared matrix places them in the
 * view. Hit tests run the touch point backwards through the inverse matrix, while radius and
 * centre mapping run forwards through the matrix.
 */
package stickers;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Something drawn over a sticker view and placed by its matrix: the bounds are its own, untransformed.
 */
public abstract class Sticker {
    public final Matrix matrix = new Matrix();

    public abstract RectF getBounds();

    public abstract void draw(Canvas canvas);

    /**
     * Gives the centre of the untransformed bounds; mapPoint turns it into the shown centre.
     */
    public void getCenter(PointF point) {
        RectF bounds = this.getBounds();
        point.set(bounds.centerX(), bounds.centerY());
    }

    /**
     * Maps the point through the matrix, in place; dst and src are scratch arrays of two.
     */
    public void mapPoint(PointF point, float[] dst, float[] src) {
        src[0] = point.x;
        src[1] = point.y;
        this.matrix.mapPoints(dst, src);
        point.set(dst[0], dst[1]);
    }

    /**
     * Half the larger side of the sticker as it is shown.
     */
    public float getRadius() {
        RectF shown = new RectF();
        this.matrix.mapRect(shown, this.getBounds());
        // Uses the axis-aligned box of the mapped bounds: 100 by 50 bounds scaled by 2 show as 200
        // by 100, which gives radius 100.
        return Math.max(shown.width(), shown.height()) / 2.0f;
    }

    public boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        this.matrix.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        return this.getBounds().contains(point[0], point[1]);
    }
}
