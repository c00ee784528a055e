/*
 * Checks the mosaic tool end to end: each test starts the editor on a 200×120 picture with a red
 * left half and a blue right half, opens the mosaic dialog from its button, then strokes, switches
 * brush, undoes or saves through the dialog's own views. open() fills the three shared fields and
 * must run before anything touches them. shown() renders only the mosaic view, so a stroke shows
 * up as see-through pixels over the blur, which a separate view behind it draws. The last test
 * calls the blur helper directly and needs no editor.
 */
package app.mirror;

import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.drag;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.picture;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.settle;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.startEditor;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;

import com.peguin.pinsart.R;
import com.peguin.pinsart.pro.activities.PinsartEditorActivity;
import com.peguin.pinsart.pro.pinsart.PinsartMosaicView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import bitmap.BitmapUtils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicDialogFragmentTest {
    PinsartEditorActivity editor;
    MosaicDialogFragment mosaic;
    PinsartMosaicView view;

    void open() throws Exception {
        editor = startEditor(picture(200, 120));
        editor.findViewById(R.id.btnMosaic).performClick();
        settle();
        // Found by the tag the dialog is added under; the settle() before it lets the show go
        // through, or the lookup gives null.
        mosaic = (MosaicDialogFragment)editor.getSupportFragmentManager().findFragmentByTag("mosaic");
        view = mosaic.mosaicView;
    }

    /** The picture as the mosaic view shows it. */
    Bitmap shown() {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void opensFullScreenWithThePictureOverItsBlur() throws Exception {
        open();
        // A MATCH_PARENT window width means the dialog spans the screen across.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, mosaic.getDialog().getWindow().getAttributes().width);
        assertSame(mosaic.sourceBitmap, ((BitmapDrawable)view.getDrawable()).getBitmap());
        assertSame(mosaic.blurBitmap, ((BitmapDrawable)mosaic.backgroundView.getDrawable()).getBitmap());
        // The mosaic view and the blur view behind it take the same 200-pixel width, which is the
        // picture's own width here.
        assertEquals(200, view.getWidth());
        assertEquals(200, mosaic.backgroundView.getWidth());
    }

    @Test
    public void aStrokeRevealsTheBlurAlongItAndIsKept() throws Exception {
        open();
        // One straight stroke along y = 20, from the red half into the blue half.
        drag(view, 20, 20, 180, 20);
        assertEquals(1, view.undoStack.size());
        // On the stroke the picture is mostly transparent, so the blur behind it shows; far below,
        // at y = 110, it stays fully opaque.
        assertTrue(Color.alpha(shown().getPixel(100, 20)) < 100);
        assertEquals(255, Color.alpha(shown().getPixel(100, 110)));
    }

    @Test
    public void theDegreeBarSetsTheNextStrokesBrushSize() throws Exception {
        open();
        // A leftward drag on the bar, from x = 100 to x = 80 in its own coordinates, gives a brush
        // size of 32.
        drag(mosaic.degreeSeekBar, 100, 10, 80, 10);
        assertEquals(32, view.brushSize);
        drag(view, 20, 20, 180, 20);
        // The stroke drawn after the change carries that width in its own paint.
        assertEquals(32.0f, view.drawnPaths.peek().paint.getStrokeWidth(), 0.0f);
    }

    @Test
    public void undoAndRedoMoveTheNewestStrokeAndDoNothingWhenEmpty() throws Exception {
        open();
        // Redo with nothing undone must do nothing and not throw.
        mosaic.getView().findViewById(R.id.imageViewRedo).performClick();
        drag(view, 20, 20, 180, 20);
        drag(view, 20, 60, 180, 60);
        Object newest = view.drawnPaths.peek();
        // Undo moves the newest stroke, not the oldest, onto the redo stack.
        mosaic.getView().findViewById(R.id.imageViewUndo).performClick();
        assertEquals(1, view.drawnPaths.size());
        assertSame(newest, view.redoStack.peek());
        mosaic.getView().findViewById(R.id.imageViewRedo).performClick();
        assertSame(newest, view.drawnPaths.peek());
        // Three undos on two strokes: the third finds the list empty and must be a no-op.
        for (int i = 0; i < 3; ++i) {
            mosaic.getView().findViewById(R.id.imageViewUndo).performClick();
        }
        assertTrue(view.drawnPaths.isEmpty());
        assertEquals(2, view.redoStack.size());
        // Any new stroke empties the redo stack.
        drag(view, 20, 20, 180, 20);
        assertTrue(view.redoStack.isEmpty());
    }

    @Test
    public void theOtherBrushPaintsThePictureBack() throws Exception {
        open();
        drag(view, 20, 20, 180, 20);
        // Adapter position 1 picks the second brush; its row must already be laid out, or the
        // holder is null.
        mosaic.mosaicList.findViewHolderForAdapterPosition(1).itemView.performClick();
        drag(view, 20, 20, 180, 20);
        // Retracing the stroke restores the exact opaque colours: x = 150 lies in the blue half
        // and x = 50 in the red half.
        assertEquals(Color.BLUE, shown().getPixel(150, 20));
        assertEquals(Color.RED, shown().getPixel(50, 20));
    }

    @Test
    public void applyGivesTheEditorBlurWhereStrokedAndThePictureElsewhere() throws Exception {
        open();
        Bitmap before = editor.editorView.sourceBitmap;
        mosaic.getView().findViewById(R.id.imageViewCloseMosaic).performClick();
        settle();
        assertFalse(mosaic.isAdded());
        assertSame(before, editor.editorView.sourceBitmap);
        // Reopening adds a new fragment, so it is looked up again.
        editor.findViewById(R.id.btnMosaic).performClick();
        settle();
        mosaic = (MosaicDialogFragment)editor.getSupportFragmentManager().findFragmentByTag("mosaic");
        drag(mosaic.mosaicView, 20, 20, 180, 20);
        // The blur's colour under the middle of the stroke, the reference for the saved result.
        int blurred = mosaic.blurBitmap.getPixel(100, 20);
        List<Runnable> tasks = new ArrayList<>();
        // AsyncTask work is collected into the list instead of being run, which holds the save
        // mid-way while close and back are tried.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        mosaic.getView().findViewById(R.id.imageViewSaveMosaic).performClick();
        // While the result is drawn, neither close nor back ends the dialog.
        tap(mosaic.getView().findViewById(R.id.imageViewCloseMosaic));
        mosaic.getDialog().onBackPressed();
        settle();
        assertTrue(mosaic.isAdded());
        // Running the collected save task and then settling lets its result reach the editor and
        // the dialog close.
        tasks.get(0).run();
        settle();
        Bitmap result = editor.editorView.sourceBitmap;
        assertFalse(mosaic.isAdded());
        // The result keeps the picture's 200×120 size, not the view's size.
        assertEquals(200, result.getWidth());
        assertEquals(120, result.getHeight());
        // x = 100 is the first blue column, since picture() makes only columns below 200/2 red; a
        // non-zero red there, within 40 of the blur's red, shows the blur was pasted in.
        assertNotEquals(0, Color.red(result.getPixel(100, 20)));
        assertEquals(Color.red(blurred), Color.red(result.getPixel(100, 20)), 40);
        // Away from the stroke the picture is kept as it was.
        assertEquals(Color.BLUE, result.getPixel(100, 110));
    }

    @Test
    public void theBlurKeepsTheSizeAndSoftensASharpEdge() {
        // Columns 0 to 49 are red and 50 to 99 are blue.
        Bitmap blurred = BitmapUtils.blur(picture(100, 10));
        assertEquals(100, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        // Fifty pixels from the edge the blur leaves pure red, while the first blue column picks
        // up red from its neighbours.
        assertEquals(Color.RED, blurred.getPixel(0, 5));
        int edge = blurred.getPixel(50, 5);
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
    }
}
