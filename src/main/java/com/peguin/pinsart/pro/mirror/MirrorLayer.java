/*
 * Frame layout whose first child is the picture it moves, with a list of partner layers. moveBy
 * and scaleBy change this picture's translation or scale, then each partner's. A drag's sign is
 * flipped on any axis where exactly one of the two pictures has a negative scale. init must run
 * after the child exists and before any touch.
 */
package com.peguin.pinsart.pro.mirror;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One layer of a mirror layout, holding one picture. Dragging the layer moves its picture, and each
 * linked layer moves its own picture the mirrored way where it is flipped, so the mirror stays whole.
 */
public class MirrorLayer extends FrameLayout {
    public ImageView picture;
    /**
     * Links are one way: partners of partners are not moved.
     */
    public final List<MirrorLayer> partners = new ArrayList<MirrorLayer>();
    private float lastX;
    private float lastY;

    public MirrorLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void linkLayers(Context context, MirrorLayer... layers) {
        this.partners.addAll(Arrays.asList(layers));
    }

    public void init() {
        this.picture = (ImageView)this.getChildAt(0);
    }

    public void moveBy(float dx, float dy) {
        this.picture.setTranslationX(this.picture.getTranslationX() + dx);
        this.picture.setTranslationY(this.picture.getTranslationY() + dy);
        for (MirrorLayer partner : this.partners) {
            ImageView other = partner.picture;
            // Example: this scaleX 1 and other scaleX -1 give signum(-1) = -1, so a drag of 10 to
            // the right moves the other picture 10 to the left. A scale of 0 on either picture
            // stops the partner on that axis.
            other.setTranslationX(other.getTranslationX() + dx * Math.signum(this.picture.getScaleX() * other.getScaleX()));
            other.setTranslationY(other.getTranslationY() + dy * Math.signum(this.picture.getScaleY() * other.getScaleY()));
        }
    }

    public void scaleBy(float factor) {
        // Multiplying keeps each scale's sign, so flipped pictures stay flipped.
        this.picture.setScaleX(this.picture.getScaleX() * factor);
        this.picture.setScaleY(this.picture.getScaleY() * factor);
        for (MirrorLayer partner : this.partners) {
            partner.picture.setScaleX(partner.picture.getScaleX() * factor);
            partner.picture.setScaleY(partner.picture.getScaleY() * factor);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            this.moveBy(event.getX() - this.lastX, event.getY() - this.lastY);
        }
        // The position is stored on every event, including DOWN and multi-finger ones. The first
        // move is therefore measured from the touch-down point, and no jump follows a pinch.
        this.lastX = event.getX();
        this.lastY = event.getY();
        // Consuming every event, DOWN included, keeps the later MOVE events coming to this layer.
        return true;
    }
}
