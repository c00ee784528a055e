/*
 * Mirror layer that is also a scale-gesture listener: each pinch step scales it and its partners
 * by that step's factor.
 */
package com.peguin.pinsart.pro.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;

/**
 * A layer that a pinch also scales, together with its partner.
 */
public class Mirror2D_2Layer extends MirrorLayer implements ScaleGestureDetector.OnScaleGestureListener {
    public Mirror2D_2Layer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // getScaleFactor is the change since the previous event, so repeated multiplying
        // accumulates the whole pinch.
        this.scaleBy(detector.getScaleFactor());
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true accepts the pinch, so onScale calls follow.
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
