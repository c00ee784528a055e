package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Colours and drawables of the app's resources, on every Android version.
 */
public class ContextResources {
    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }

    public static class DrawableAccess {
        public static Drawable getDrawable(Context context, int id) {
            return ContextCompat.getDrawable(context, id);
        }
    }
}
