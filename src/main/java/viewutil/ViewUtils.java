/*
 * Flips an ImageView by negating one of its scales, so a second call undoes it; any other mode
 * changes nothing.
 */
package viewutil;

import android.widget.ImageView;

public class ViewUtils {
    /**
     * Flips the picture: mode 1 left to right, mode 2 top to bottom.
     */
    public static void setMode(ImageView view, int mode) {
        if (mode == 1) {
            view.setScaleX(-view.getScaleX());
        } else if (mode == 2) {
            view.setScaleY(-view.getScaleY());
        }
    }
}
