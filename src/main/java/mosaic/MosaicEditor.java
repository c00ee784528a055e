/*
 * Pairs a stroke's Path with the Paint it is drawn with; both references are stored as passed, not
 * copied.
 */
package mosaic;

import android.graphics.Paint;
import android.graphics.Path;

public class MosaicEditor {
    /**
     * One finished stroke and the paint it is drawn with.
     */
    public static class PaintPath {
        public Path path;
        public Paint paint;

        public PaintPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }
}
