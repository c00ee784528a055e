/*
 * Runnable that restores the deform filter of the fragment owned by the given LoadBitmapTask.
 */
package app.beauty;

/**
 * Runs on the GL thread once a capture has become the image source: the capture is already
 * reshaped, so the deform filter is restored and does not reshape it twice.
 */
public class LoadFinishedRunnable implements Runnable {
    public BeautyFragment.LoadBitmapTask task;

    public LoadFinishedRunnable(BeautyFragment.LoadBitmapTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        BeautyFragment fragment = this.task.fragment;
        // A fragment without a deform filter has nothing to restore, so the run then does nothing.
        if (fragment.deformFilter != null) {
            fragment.deformFilter.restore();
        }
    }
}
