/*
 * Stand-in for the native GPU image-filter library's image handler, a renderer that cannot run here.
 * It keeps the bitmap it is given and the filter last set on it, and hands back a copy of that
 * bitmap as the result. It does no pixel work and draws nothing.
 */
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGEImageHandler {
    public Bitmap bitmap;
    public String filterConfig = "";
    public long filterAddress;

    /**
     * Always returns true here, where the library returns false when its native set-up fails.
     */
    public boolean initWithBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return true;
    }

    public void setFilterWithConfig(String config) {
        this.filterConfig = config;
    }

    public void setFilterWithAddres(long address) {
        this.filterAddress = address;
    }

    public void processFilters() {
    }

    public void drawResult() {
    }

    public Bitmap getResultBitmap() {
        return this.bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        this.bitmap = null;
    }
}
