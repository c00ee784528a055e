/*
 * Click listener for one mirror row; it reports the position fixed when it was made to its
 * callback.
 */
package adapter;

import android.view.View;

/**
 * The click listener of one item of the mirror list.
 */
public class MirrorListener implements View.OnClickListener {
    public Callback callback;
    public int position;

    public MirrorListener(Callback callback, int position) {
        this.callback = callback;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A new listener is set on every bind, so the position always matches the row as last
        // bound.
        this.callback.onMirrorSelected(this.position);
    }

    public static interface Callback {
        public void onMirrorSelected(int position);
    }
}
