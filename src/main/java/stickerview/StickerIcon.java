/*
 * StickerView writes each icon's x and y whenever it places icons around the selection, and calls
 * the handler on every move of a gesture that began on the icon. An icon without a handler is
 * drawn but never hit.
 */
package stickerview;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

/**
 * An icon drawn at one corner of the selected sticker (0 top left, 1 top right, 2 bottom left,
 * 3 bottom right); a gesture that starts on it goes to its handler.
 */
public class StickerIcon {
    public Drawable drawable;
    public int corner;
    public String tag;
    public Handler handler;
    public float x;
    public float y;

    public StickerIcon(Drawable drawable, int corner, String tag) {
        this.drawable = drawable;
        this.corner = corner;
        this.tag = tag;
    }

    public static interface Handler {
        public void onActionMove(StickerView view, MotionEvent event);
    }
}
