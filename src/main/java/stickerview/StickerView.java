/*
 * Keeps the stickers in draw order plus one selection, and paints the stickers over the children,
 * with the selection's border and corner icons on top. ACTION_DOWN records the touch point, a copy
 * of the selected sticker's matrix and its shown centre in public fields. Every later move
 * rebuilds the matrix from that copy, so offsets and scales never pile up across events. The
 * listener hears additions, selection changes, the end of a move and every raw touch.
 */
package stickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import stickers.Sticker;

/**
 * A layout that draws stickers over its children. A finger selects the sticker it lands on and
 * drags it; a gesture that starts on an icon of the selected sticker goes to the icon's handler.
 */
public class StickerView extends FrameLayout {
    public boolean showBorder = true;
    /** While set, the stickers are centred again whenever the view changes size. */
    public boolean needsLayout;
    /**
     * Starts as an implementation that does nothing, so the view calls it without null checks.
     */
    public OnStickerListener stickerListener = new OnStickerListener() {};
    /**
     * Can still point to a sticker that was taken out of the list; drawing and ACTION_DOWN check
     * membership first.
     */
    public Sticker handlingSticker;
    /**
     * Set at ACTION_DOWN and read during moves, both here and by icon handlers such as the scale
     * handler.
     */
    public final Matrix downMatrix = new Matrix();
    public final PointF midPoint = new PointF();
    public float downX;
    public float downY;
    /**
     * Later entries are drawn on top and are hit first.
     */
    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private List<StickerIcon> icons = new ArrayList<StickerIcon>();
    /**
     * The icon the current gesture began on, or null when the gesture began elsewhere; cleared on
     * ACTION_UP.
     */
    private StickerIcon currentIcon;
    private boolean moved;
    private final Paint borderPaint = new Paint();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setColor(Color.WHITE);
    }

    /**
     * Returns the live list, so changes made through it skip the listener and the redraw.
     */
    public List<Sticker> getStickers() {
        return this.stickers;
    }

    public void setIcons(List<StickerIcon> icons) {
        this.icons = icons;
        this.invalidate();
    }

    public void setHandlingSticker(Sticker sticker) {
        this.handlingSticker = sticker;
        this.invalidate();
    }

    /**
     * Once the view is laid out, the sticker is centred, beside the ones already there, and selected.
     */
    public void addSticker(final Sticker sticker) {
        // Posting waits for layout, so place reads the real width and height. The index is read
        // when the task runs, so several adds queued together land side by side.
        this.post(() -> {
            this.place(sticker, this.stickers.size());
            this.stickers.add(sticker);
            this.setHandlingSticker(sticker);
            this.stickerListener.onStickerLoaded(sticker);
            this.stickerListener.onStickersChanged();
        });
    }

    private void place(Sticker sticker, int index) {
        RectF bounds = sticker.getBounds();
        // Centres the untransformed bounds and shifts them right by index widths, dropping any
        // earlier scale. For example, a 400 by 300 view with a 100 by 50 sticker at index 1 gives
        // a translation of 250, 125.
        sticker.matrix.setTranslate((this.getWidth() - bounds.width()) / 2 + index * bounds.width(), (this.getHeight() - bounds.height()) / 2);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Stickers are placed again only while needsLayout is set, and doing so discards the
        // user's moves and scales.
        if (this.needsLayout) {
            for (int i = 0; i < this.stickers.size(); ++i) {
                this.place(this.stickers.get(i), i);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (Sticker sticker : this.stickers) {
            sticker.draw(canvas);
        }
        Sticker sticker = this.handlingSticker;
        // No border or icons are drawn when nothing is selected or the selection has left the
        // list.
        if (sticker == null || !this.stickers.contains(sticker)) return;
        // This also refreshes the icon positions that findIcon tests against.
        RectF shown = this.placeIcons(sticker);
        if (this.showBorder) {
            canvas.drawRect(shown, this.borderPaint);
        }
        for (StickerIcon icon : this.icons) {
            // Each icon is drawn as a square of its intrinsic width centred on its corner; the
            // intrinsic height is not used.
            int half = icon.drawable.getIntrinsicWidth() / 2;
            icon.drawable.setBounds((int)icon.x - half, (int)icon.y - half, (int)icon.x + half, (int)icon.y + half);
            icon.drawable.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                this.downX = x;
                this.downY = y;
                this.moved = false;
                // A removed sticker stops being the selection without a deselect callback.
                if (!this.stickers.contains(this.handlingSticker)) {
                    this.handlingSticker = null;
                }
                this.stickerListener.onTouchStart(x, y);
                // An icon hit wins over any sticker below it and keeps the current selection.
                this.currentIcon = this.findIcon(x, y);
                if (this.currentIcon == null) {
                    // Landing on empty space passes null, which deselects.
                    this.select(this.findSticker(x, y));
                }
                if (this.handlingSticker != null) {
                    this.downMatrix.set(this.handlingSticker.matrix);
                    this.handlingSticker.getCenter(this.midPoint);
                    // Maps the bounds centre through the matrix, giving the shown centre that
                    // scaling works around.
                    this.handlingSticker.mapPoint(this.midPoint, new float[2], new float[2]);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                this.stickerListener.onTouchMove(x, y);
                if (this.handlingSticker == null) break;
                if (this.currentIcon != null) {
                    this.currentIcon.handler.onActionMove(this, event);
                } else {
                    // Resetting to downMatrix and adding the whole offset from the down point
                    // keeps the drag exact: a finger now 30 px right of where it landed puts the
                    // sticker 30 px right of its start.
                    this.handlingSticker.matrix.set(this.downMatrix);
                    this.handlingSticker.matrix.postTranslate(x - this.downX, y - this.downY);
                }
                this.moved = true;
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.stickerListener.onTouchEnd(x, y);
                // A drag of the sticker itself reports onStickerMoved, a gesture through an icon
                // reports only onStickersChanged, and a tap reports neither.
                if (this.moved && this.currentIcon == null) {
                    this.stickerListener.onStickerMoved(this.handlingSticker);
                } else if (this.moved) {
                    this.stickerListener.onStickersChanged();
                }
                this.currentIcon = null;
                break;
            }
            default:
                // Other actions, such as a second finger going down, go to FrameLayout and skip
                // the redraw.
                return super.onTouchEvent(event);
        }
        this.invalidate();
        return true;
    }

    private void select(Sticker sticker) {
        Sticker previous = this.handlingSticker;
        // Selecting the same sticker again fires nothing; otherwise the old sticker is deselected
        // before the new one is selected.
        if (sticker == previous) return;
        this.handlingSticker = sticker;
        if (previous != null) {
            this.stickerListener.onStickerDeselected(previous);
        }
        if (sticker != null) {
            this.stickerListener.onStickerSelected(sticker);
        }
    }

    /**
     * Puts each icon at its corner of the sticker as shown, and returns where the sticker is shown.
     */
    private RectF placeIcons(Sticker sticker) {
        RectF shown = new RectF();
        sticker.matrix.mapRect(shown, sticker.getBounds());
        for (StickerIcon icon : this.icons) {
            // Even corners take the left edge and corners below 2 take the top edge, so corner 3
            // lands at the right and bottom.
            icon.x = icon.corner % 2 == 0 ? shown.left : shown.right;
            icon.y = icon.corner < 2 ? shown.top : shown.bottom;
        }
        return shown;
    }

    private StickerIcon findIcon(float x, float y) {
        if (this.handlingSticker == null) return null;
        // Positions are recomputed because the matrix may have changed since the last draw.
        this.placeIcons(this.handlingSticker);
        for (StickerIcon icon : this.icons) {
            // The hit radius is the full intrinsic width, twice the drawn half-width, so touches
            // just outside the icon still count. The first match in list order wins.
            if (icon.handler != null && Math.hypot(x - icon.x, y - icon.y) <= icon.drawable.getIntrinsicWidth()) {
                return icon;
            }
        }
        return null;
    }

    private Sticker findSticker(float x, float y) {
        // Walks from the end so that the topmost sticker under the finger wins.
        for (int i = this.stickers.size() - 1; i >= 0; --i) {
            if (this.stickers.get(i).contains(x, y)) {
                return this.stickers.get(i);
            }
        }
        return null;
    }

    /**
     * Told what the stickers and the finger do; each method does nothing unless overridden.
     */
    public static interface OnStickerListener {
        default void onStickerLoaded(Sticker sticker) {}
        default void onStickerSelected(Sticker sticker) {}
        default void onStickerDeselected(Sticker sticker) {}
        default void onStickerMoved(Sticker sticker) {}
        default void onStickersChanged() {}
        default void onStickerRemoved(Sticker sticker) {}
        default void onStickerEdit(Sticker sticker) {}
        default void onStickerFlipped(Sticker sticker) {}
        default void onStickerDoubleTap(Sticker sticker) {}
        default void onTouchStart(float x, float y) {}
        default void onTouchMove(float x, float y) {}
        default void onTouchEnd(float x, float y) {}
    }
}
