/*
 * Touch listener that links a mirror layer to one partner once and then gives every event to a
 * scale detector.
 */
package gesture;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.peguin.pinsart.pro.mirror.MirrorLayer;

/**
 * Links a mirror layer to its partner and feeds its scale detector. A pinch is the detector's; any
 * other gesture drags the layer, which moves both pictures.
 */
public class MosaicTouchListener implements View.OnTouchListener {
    public ScaleGestureDetector detector;

    /**
     * The link is one way, from view to partner only, and both views must be MirrorLayers or the
     * casts throw.
     */
    public MosaicTouchListener(View view, ScaleGestureDetector detector, View partner) {
        this.detector = detector;
        ((MirrorLayer)view).linkLayers(view.getContext(), (MirrorLayer)partner);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        this.detector.onTouchEvent(event);
        // Returning true while a pinch is in progress consumes the event; false lets the layer's
        // own onTouchEvent drag it.
        return this.detector.isInProgress();
    }
}
