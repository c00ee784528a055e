/*
 * Turns a Drawable into a sticker. The constructor pins the drawable's bounds at the origin at its
 * intrinsic size, so getBounds reports that size and draw only has to apply the matrix.
 */
package stickers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A drawable sticker of a given type. size and center are left to its user, who caches them.
 */
public class StickerItem extends Sticker {
    public int iconType;
    public int size;
    public PointF center = new PointF();
    public Drawable drawable;

    public StickerItem(Context context, int iconType, Drawable drawable) {
        this.iconType = iconType;
        this.drawable = drawable;
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public RectF getBounds() {
        // Returns a new RectF on each call, so callers may change it.
        return new RectF(this.drawable.getBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        // save and restore keep the matrix from leaking into later drawing.
        canvas.save();
        canvas.concat(this.matrix);
        this.drawable.draw(canvas);
        canvas.restore();
    }
}
