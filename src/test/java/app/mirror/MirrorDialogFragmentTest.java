/*
 * Robolectric tests, run with native graphics so pixels can be compared, that open the editor on a
 * 60 by 40 picture, press the mirror button and check the mirror dialog. They cover its first
 * state, the 2D and 3D tabs, the layout list, and drags and pinches that move linked mirrored
 * images. They also cover the apply path with its background task held back, and
 * BitmapUtils.mirror on a single row. SQUARES pairs each list position with its layout frame.
 */
package app.mirror;

import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.drag;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.picture;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.settle;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.startEditor;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.peguin.pinsart.R;
import com.peguin.pinsart.pro.activities.PinsartEditorActivity;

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
public class MirrorDialogFragmentTest {
    /**
     * Positions 0 to 5 are the 2D frames, and 6 and 7 are the 3D ones.
     */
    static final int[] SQUARES = {R.id.squareLayout2d_1, R.id.squareLayout2d_3, R.id.squareLayout2d_5, R.id.squareLayout2d_7, R.id.squareLayout2d_9, R.id.squareLayout2d_11, R.id.squareLayout3d_1, R.id.squareLayout3d_3};
    PinsartEditorActivity editor;
    MirrorDialogFragment mirror;

    void open() throws Exception {
        editor = startEditor(picture(60, 40));
        editor.findViewById(R.id.btnMirror).performClick();
        settle();
        mirror = (MirrorDialogFragment)editor.getSupportFragmentManager().findFragmentByTag("mirror");
    }

    void assertShownAlone(int position) {
        for (int i = 0; i < SQUARES.length; ++i) {
            // isShown also needs every ancestor to be visible, so a frame inside a hidden tab
            // counts as hidden.
            assertEquals(i == position, mirror.getView().findViewById(SQUARES[i]).isShown());
        }
    }

    @Test
    public void opensOnTheFirst3DLayoutWithThePictureInEveryLayer() throws Exception {
        open();
        // Position 6 is squareLayout3d_1.
        assertShownAlone(6);
        for (ImageView image : new ImageView[]{mirror.image2D1, mirror.image2D7, mirror.image2D13, mirror.image3D1, mirror.image3D6}) {
            // Each of these layers holds the dialog's source bitmap itself, not a copy.
            assertSame(mirror.sourceBitmap, ((BitmapDrawable)image.getDrawable()).getBitmap());
        }
        // Flipped layers carry scale -1: 2D4 upside down, and 2D6 and 3D2 left to right.
        assertEquals(-1.0f, mirror.image2D4.getScaleY(), 0.0f);
        assertEquals(-1.0f, mirror.image2D6.getScaleX(), 0.0f);
        assertEquals(-1.0f, mirror.image3D2.getScaleX(), 0.0f);
    }

    @Test
    public void theTabsSwitchFramesAndMarkTheActiveOne() throws Exception {
        open();
        mirror.layout2D.performClick();
        assertEquals(View.VISIBLE, mirror.wrapperLayout.getVisibility());
        assertEquals(View.GONE, mirror.mirror3DFrame.getVisibility());
        // The active tab's indicator is white and the other one is transparent.
        assertEquals(Color.WHITE, ((ColorDrawable)mirror.view2D.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable)mirror.view3D.getBackground()).getColor());
        mirror.layout3D.performClick();
        assertEquals(View.GONE, mirror.wrapperLayout.getVisibility());
        assertEquals(View.VISIBLE, mirror.mirror3DFrame.getVisibility());
        assertEquals(Color.WHITE, ((ColorDrawable)mirror.view3D.getBackground()).getColor());
    }

    @Test
    public void eachLayoutChosenInTheListIsShownAlone() throws Exception {
        open();
        for (int i = 0; i < SQUARES.length; ++i) {
            // Scrolling first makes the list bind a holder for position i; without one the lookup
            // would return null.
            mirror.mirrorList.scrollToPosition(i);
            settle();
            mirror.mirrorList.findViewHolderForAdapterPosition(i).itemView.performClick();
            assertShownAlone(i);
        }
    }

    @Test
    public void draggingALayerMovesTheLinkedPicturesTheMirroredWay() throws Exception {
        open();
        drag(mirror.drag3D1, 50, 50, 60, 55);
        // Dragging by 10, 5 moves the layer 10 right, while its partner goes 10 left and 5 down, a
        // left-right mirror.
        assertEquals(10.0f, mirror.image3D1.getTranslationX(), 0.0f);
        assertEquals(-10.0f, mirror.image3D2.getTranslationX(), 0.0f);
        assertEquals(5.0f, mirror.image3D2.getTranslationY(), 0.0f);
        drag(mirror.drag2D12, 50, 50, 40, 50);
        // Dragging 2D12 10 px left sends both 2D11 and 2D13 10 px right.
        assertEquals(-10.0f, mirror.image2D12.getTranslationX(), 0.0f);
        assertEquals(10.0f, mirror.image2D11.getTranslationX(), 0.0f);
        assertEquals(10.0f, mirror.image2D13.getTranslationX(), 0.0f);
    }

    @Test
    public void pinchingA2DLayerScalesItAndItsPartner() throws Exception {
        open();
        // Pointer ids 0 and 1 stand for the two fingers.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; ++i) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        // The x of each finger per step: their spread goes 200, 300, 600, and stays 600 as the
        // second finger lifts.
        float[][] steps = {{0, 200}, {-50, 250}, {-200, 400}, {-200, 400}};
        // The pointer index 1 shifted into the action marks the second finger going down and up.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT};
        // The first finger lands alone before the two-finger events.
        mirror.drag2D3.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 0; i < 4; ++i) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = steps[i][0];
            at[1].x = steps[i][1];
            at[0].y = at[1].y = 100;
            // Each event has two pointers, event times 10 ms apart, precision 1 on both axes, and
            // zero for the remaining fields.
            mirror.drag2D3.dispatchTouchEvent(MotionEvent.obtain(0, 10 * i + 10, actions[i], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The layer and its partner end at scale 2; the partner keeps its negative y, so the flip
        // survives the pinch.
        assertEquals(2.0f, mirror.image2D3.getScaleX(), 0.01f);
        assertEquals(2.0f, mirror.image2D4.getScaleX(), 0.01f);
        assertEquals(-2.0f, mirror.image2D4.getScaleY(), 0.01f);
    }

    @Test
    public void applyGivesTheEditorTheMirrorAndAsksForACropCloseLeavesItAlone() throws Exception {
        open();
        Bitmap before = editor.editorView.sourceBitmap;
        mirror.getView().findViewById(R.id.imageViewCloseMirror).performClick();
        settle();
        assertFalse(mirror.isAdded());
        // Close leaves the editor's bitmap untouched, the very same object.
        assertSame(before, editor.editorView.sourceBitmap);
        editor.findViewById(R.id.btnMirror).performClick();
        settle();
        mirror = (MirrorDialogFragment)editor.getSupportFragmentManager().findFragmentByTag("mirror");
        Bitmap source = mirror.sourceBitmap;
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are collected instead of run, so the test can act while the mirror is
        // still being made.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        View save = mirror.getView().findViewById(R.id.imageViewSaveMirror);
        save.performClick();
        assertEquals(View.VISIBLE, mirror.loadingLayout.getVisibility());
        // While the mirror is made, a second apply or back is not taken and the dialog still draws.
        tap(save);
        mirror.getDialog().onBackPressed();
        // Only one task was queued, so the second tap did nothing.
        assertEquals(1, tasks.size());
        assertTrue(mirror.getDialog().isShowing());
        // The task is run by hand; the window is then drawn once before settle delivers the
        // result.
        tasks.get(0).run();
        View window = mirror.getDialog().getWindow().getDecorView();
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        settle();
        assertFalse(mirror.isAdded());
        // The dialog's source is recycled, and the editor holds the mirror of the original
        // picture.
        assertTrue(source.isRecycled());
        assertTrue(BitmapUtils.mirror(before).sameAs(editor.editorView.sourceBitmap));
        // Applying ends by starting a crop activity for a result.
        assertEquals("com.android.camera.action.CROP", shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theMirrorReflectsTheLeftHalfOntoTheRight() {
        // One row of five colours: red, green, blue, black, white.
        Bitmap picture = Bitmap.createBitmap(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.BLACK, Color.WHITE}, 5, 1, Bitmap.Config.ARGB_8888);
        Bitmap mirrored = BitmapUtils.mirror(picture);
        int[] row = new int[5];
        mirrored.getPixels(row, 0, 5, 0, 0, 5, 1);
        // The left half and the centre stay; the right half copies the left half mirrored, so
        // black and white become green and red.
        assertEquals(java.util.List.of(Color.RED, Color.GREEN, Color.BLUE, Color.GREEN, Color.RED), java.util.List.of(row[0], row[1], row[2], row[3], row[4]));
    }
}
