/*
 * The scale is the finger's current distance from the shown centre divided by its distance at
 * touch-down. It is applied to a fresh copy of downMatrix, so scales never compound: down 50 px
 * away and now 100 px away gives scale 2.
 */
package iconhandlers;

import android.graphics.PointF;
import android.view.MotionEvent;

import stickers.Sticker;
import stickerview.StickerIcon;
import stickerview.StickerView;

/**
 * Scales the selected sticker about its centre as its icon is dragged away from or towards it.
 */
public class StickerScaleHandler implements StickerIcon.Handler {
    @Override
    public void onActionMove(StickerView view, MotionEvent event) {
        Sticker sticker = view.handlingSticker;
        PointF mid = view.midPoint;
        float scale = (float)(Math.hypot(event.getX() - mid.x, event.getY() - mid.y) / Math.hypot(view.downX - mid.x, view.downY - mid.y));
        sticker.matrix.set(view.downMatrix);
        sticker.matrix.postScale(scale, scale, mid.x, mid.y);
    }
}
