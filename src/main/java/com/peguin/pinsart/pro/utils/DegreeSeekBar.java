/*
 * Touch handling and drawing share currentDegrees. A drag converts finger distance into whole
 * degrees, counted from the value at touch-down, clamps the result to the range and tells the
 * listener only when the value changes. onDraw places each degree one spacing apart relative to
 * the current value, which therefore always sits under the centre mark. The listener must be set
 * before the first touch.
 */
package com.peguin.pinsart.pro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal scale of whole degrees under a fixed centre mark. Dragging it left raises the degrees
 * and right lowers them, within the range; the listener hears the start, each change and the end.
 */
public class DegreeSeekBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float spacing;
    private int minDegrees = -45;
    private int maxDegrees = 45;
    private int currentDegrees;
    private int downDegrees;
    private float downX;
    private int centerTextColor = Color.WHITE;
    private int textColor = Color.WHITE;
    private int pointColor = Color.WHITE;
    private ScrollingListener scrollingListener;

    public DegreeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // One degree equals 10 density-independent pixels, both of drag and of drawn scale.
        this.spacing = 10.0f * density;
        this.paint.setTextSize(12.0f * density);
        this.paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDegreeRange(int min, int max) {
        this.minDegrees = min;
        this.maxDegrees = max;
        // Re-applying the current value clamps it into the new range.
        this.setCurrentDegrees(this.currentDegrees);
    }

    public void setCurrentDegrees(int degrees) {
        // Example: with the default range, 60 becomes 45 and -50 becomes -45.
        this.currentDegrees = Math.max(this.minDegrees, Math.min(this.maxDegrees, degrees));
        this.invalidate();
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void setPointColor(int color) {
        this.pointColor = color;
    }

    public void setScrollingListener(ScrollingListener listener) {
        this.scrollingListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.downX = event.getX();
                // Measuring every move from the touch-down value keeps rounding errors from
                // building up across MOVE events.
                this.downDegrees = this.currentDegrees;
                this.scrollingListener.onScrollStart();
                // Returning true on DOWN is what makes the view receive the later MOVE and UP
                // events.
                return true;
            case MotionEvent.ACTION_MOVE:
                int previous = this.currentDegrees;
                // At density 3 the spacing is 30 pixels; moving 95 pixels left gives 95 / 30 =
                // 3.17, which rounds to 3, so the value is downDegrees + 3.
                this.setCurrentDegrees(this.downDegrees + Math.round((this.downX - event.getX()) / this.spacing));
                if (this.currentDegrees != previous) {
                    this.scrollingListener.onScroll(this.currentDegrees);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                this.scrollingListener.onScrollEnd();
                return true;
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = this.getWidth() / 2.0f;
        float pointY = this.getHeight() * 0.75f;
        for (int degrees = this.minDegrees; degrees <= this.maxDegrees; ++degrees) {
            // Degree d is drawn (d - current) * spacing from the centre, so at current 10 the 0
            // dot sits 10 spacings to the left.
            float x = centerX + (degrees - this.currentDegrees) * this.spacing;
            this.paint.setColor(this.pointColor);
            // Every fifth degree gets a larger dot; Java's % keeps the sign, so -10 % 5 is 0 and
            // negative multiples also count.
            canvas.drawCircle(x, pointY, degrees % 5 == 0 ? 3.0f : 1.5f, this.paint);
            // Every tenth degree is labelled above its dot, except the current one, whose number
            // is drawn at the centre instead.
            if (degrees % 10 == 0 && degrees != this.currentDegrees) {
                this.paint.setColor(this.textColor);
                canvas.drawText(String.valueOf(degrees), x, pointY - this.spacing, this.paint);
            }
        }
        this.paint.setColor(this.centerTextColor);
        canvas.drawText(String.valueOf(this.currentDegrees), centerX, this.getHeight() * 0.4f, this.paint);
        // The centre mark is 2 pixels wide and one spacing tall, centred on the row of dots.
        canvas.drawRect(centerX - 1.0f, pointY - this.spacing / 2, centerX + 1.0f, pointY + this.spacing / 2, this.paint);
    }

    public static interface ScrollingListener {
        public void onScrollStart();

        public void onScroll(int degrees);

        public void onScrollEnd();
    }
}
