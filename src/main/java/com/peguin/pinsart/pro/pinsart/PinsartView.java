/*
 * Sticker view that stacks an image view holding the unedited picture under a GL view holding the
 * edited one. setImageSource gives both the same bitmap and keeps it as sourceBitmap, which
 * callers copy or save. While circle drawing is on, touches record the finger's position, and
 * dispatchDraw strokes a white circle there after the children.
 */
package com.peguin.pinsart.pro.pinsart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import glview.GLFilterView;
import stickerview.StickerView;

/**
 * The editor's picture: the GL view renders the edited picture over an image view that holds the
 * unedited one, which shows through when the GL view is made transparent. Stickers lie on top.
 */
public class PinsartView extends StickerView {
    public ImageView sourceView;
    public GLFilterView glView;
    public Bitmap sourceBitmap;
    private boolean drawCirclePoint;
    private int circleRadius;
    private PointF circlePoint;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinsartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.sourceView = new ImageView(context);
        this.glView = new GLFilterView(context);
        // The views are added in this order so the GL view lies above the image view.
        this.addView(this.sourceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.addView(this.glView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.circlePaint.setColor(Color.WHITE);
        this.circlePaint.setStyle(Paint.Style.STROKE);
        this.circlePaint.setStrokeWidth(3.0f);
    }

    public GLFilterView getGLSurfaceView() {
        return this.glView;
    }

    public void setImageSource(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
        this.sourceView.setImageBitmap(bitmap);
        // The GL view only queues the bitmap for its GL thread, so it may render after the image
        // view has already updated.
        this.glView.setImageBitmap(bitmap);
    }

    public void captureBitmap(GLFilterView.CaptureCallback callback) {
        // The callback runs on the GL thread, not on the main thread.
        this.glView.getResultBitmap(callback);
    }

    /**
     * While set, a circle is drawn where the finger is.
     */
    public void setDrawCirclePoint(boolean drawCirclePoint) {
        this.drawCirclePoint = drawCirclePoint;
        // Clearing the point and redrawing removes any circle left over from an earlier touch.
        this.circlePoint = null;
        this.invalidate();
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (this.drawCirclePoint) {
            int action = event.getActionMasked();
            // Up or cancel clears the point, so no circle stays after the finger lifts; every
            // event still goes on to StickerView.
            boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
            this.circlePoint = lifted ? null : new PointF(event.getX(), event.getY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the circle lies over the picture; the radius is in pixels.
        if (this.circlePoint != null) {
            canvas.drawCircle(this.circlePoint.x, this.circlePoint.y, this.circleRadius, this.circlePaint);
        }
    }
}
