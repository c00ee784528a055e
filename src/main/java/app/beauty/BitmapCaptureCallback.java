/*
 * Receives a rendered result and stores it in slot 0 of an array it shares with a LoadBitmapTask.
 */
package app.beauty;

import android.graphics.Bitmap;

import glview.GLFilterView;

/**
 * Puts the captured bitmap in the array that its task waits on.
 */
public class BitmapCaptureCallback implements GLFilterView.CaptureCallback {
    public BeautyFragment.LoadBitmapTask task;
    public Bitmap[] bitmaps;

    public BitmapCaptureCallback(BeautyFragment.LoadBitmapTask task, Bitmap[] bitmaps) {
        this.task = task;
        this.bitmaps = bitmaps;
    }

    @Override
    public void onCaptured(Bitmap bitmap) {
        // GLFilterView calls this on its GL thread, so the slot is written off the main thread.
        this.bitmaps[0] = bitmap;
    }
}
