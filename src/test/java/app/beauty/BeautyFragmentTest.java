/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, that open the editor on
 * a 640 by 320 picture, press the beauty button and drive the dialog it shows. settle runs after
 * each step so the main looper, the filter view's GL queue and background work can catch up.
 * deform picks a deform tool, dismisses its instruction and moves its bar, then returns the
 * filter's recorded steps. The steps are strings, so results are judged by how many start with a
 * given kind and by the numbers written in them.
 */
package app.beauty;

import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.drag;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.picture;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.startEditor;
import static com.peguin.pinsart.pro.activities.PinsartEditorActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.peguin.pinsart.R;
import com.peguin.pinsart.pro.activities.PinsartEditorActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stickers.StickerItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyFragmentTest {
    PinsartEditorActivity editor;
    /**
     * settle waits on the GL thread only once this field is set, so the settle inside open covers
     * the main thread alone.
     */
    BeautyFragment beauty;

    void open() throws Exception {
        editor = startEditor(picture(640, 320));
        editor.findViewById(R.id.btnBeauty).performClick();
        settle();
        // Looked up by tag only after settling, once the dialog's transaction has run.
        beauty = (BeautyFragment)editor.getSupportFragmentManager().findFragmentByTag("beauty");
    }

    /** Lets the main thread, the GL thread and the capture task finish what they started. */
    void settle() throws Exception {
        // Several rounds are needed because work on one thread can queue more work on another.
        for (int i = 0; i < 4; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            if (beauty != null) {
                CountDownLatch done = new CountDownLatch(1);
                // Waits up to five seconds for a countdown queued to the GL thread, and fails if
                // it never runs.
                beauty.filterView.queueEvent(done::countDown);
                assertTrue(done.await(5, TimeUnit.SECONDS));
            }
            Thread.sleep(60);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the tool, says Done to its instruction, then drags the degree bar by the given degrees. */
    List<String> deform(int tool, int degrees) throws Exception {
        beauty.getView().findViewById(tool).performClick();
        settle();
        // The tool's first use shows an instruction dialog; Done dismisses it, and the tests then
        // find its preference flag false.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        View bar = beauty.deformSeekBar;
        // The bar is dragged left from x 100 by ten pixels per degree, so 5 degrees ends at x 50.
        drag(bar, 100, 10, 100 - degrees * 10, 10);
        settle();
        // Returns a copy, so later steps leave the returned list as it was.
        return new ArrayList<String>(beauty.deformFilter.steps);
    }

    static int count(List<String> steps, String kind) {
        int n = 0;
        for (String step : steps) {
            n += step.startsWith(kind) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void opensFullScreenOnThePictureWithTheFilterAtTheFittedSize() throws Exception {
        open();
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, beauty.getDialog().getWindow().getAttributes().width);
        assertTrue(beauty.photoView.sourceBitmap.sameAs(editor.editorView.sourceBitmap));
        assertEquals(View.GONE, beauty.deformSeekBar.getVisibility());
        assertEquals(View.GONE, beauty.resetWaistLayout.getVisibility());
        // The GL handler's bitmap has the same pixels as the fragment's source.
        assertTrue(beauty.filterView.glHandler.bitmap.sameAs(beauty.sourceBitmap));
        // The 640 by 320 picture is fitted at half size, 320 wide, and the deform filter works at
        // that size, 320 by 160.
        assertEquals(320, beauty.filterView.getRenderViewport().width);
        assertEquals(320, beauty.deformFilter.width);
        assertEquals(160, beauty.deformFilter.height);
    }

    @Test
    public void boobsShowsItsInstructionOnceAndBloatsOrWrinklesEachHandle() throws Exception {
        open();
        // With two handles and 5 degrees there is one bloat step per handle per degree, 10 in all.
        assertEquals(10, count(deform(R.id.wrapBoobs, 5), "bloat"));
        // The preference flag turns false so the instruction is not shown again.
        assertFalse(editor.getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_boob", true));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, beauty.photoView.getStickers().size());
        assertEquals(editor.getColor(R.color.white), beauty.boobsLabel.getCurrentTextColor());
        beauty.getView().findViewById(R.id.wrapBoobs).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Dragging 30 px right gives 3 degrees the other way: 6 wrinkle steps for two handles. No
        // bloat steps remain from before the second click.
        drag(beauty.deformSeekBar, 100, 10, 130, 10);
        settle();
        assertEquals(List.of(6, 0), List.of(count(beauty.deformFilter.steps, "wrinkle"), count(beauty.deformFilter.steps, "bloat")));
    }

    @Test
    public void hipPushesBothEdgesOfItsHandleAtTheRenderSize() throws Exception {
        open();
        // One handle is pushed at both of its edges, so 3 degrees give 6 forward steps.
        List<String> steps = deform(R.id.wrapHip, 3);
        assertFalse(editor.getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_hip", true));
        assertEquals(1, beauty.photoView.getStickers().size());
        assertEquals(6, count(steps, "forward"));
        // The step carries the render size 320 by 160, not the picture's 640 by 320; the step text
        // doubles as the failure message.
        assertTrue(steps.get(0), steps.get(0).contains(", 320.0, 160.0, "));
    }

    @Test
    public void faceMovesSixPointsOfTheChinEachStepWithinFifteen() throws Exception {
        open();
        List<String> steps = deform(R.id.wrapFace, 20);
        assertFalse(editor.getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_face", true));
        assertEquals(4, ((StickerItem)beauty.photoView.getStickers().get(0)).iconType);
        // 20 degrees are asked for but at most 15 are taken, with six chin points each: 90 forward
        // steps.
        assertEquals(15 * 6, count(steps, "forward"));
    }

    @Test
    public void waistDrawsTheFingerCircleAndResetRestoresTheFilter() throws Exception {
        open();
        beauty.getView().findViewById(R.id.wrapWaist).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDone).performClick();
        assertFalse(editor.getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).getBoolean("first_waise", true));
        // The waist tool adds no handle and swaps the degree bar for the reset button.
        assertTrue(beauty.photoView.getStickers().isEmpty());
        assertEquals(View.GONE, beauty.deformSeekBar.getVisibility());
        assertEquals(View.VISIBLE, beauty.resetWaistLayout.getVisibility());
        touch(beauty.photoView, MotionEvent.ACTION_DOWN, 100, 80);
        Bitmap screen = Bitmap.createBitmap(beauty.photoView.getWidth(), beauty.photoView.getHeight(), Bitmap.Config.ARGB_8888);
        beauty.photoView.draw(new android.graphics.Canvas(screen));
        // A white pixel 20 px right of the finger at 100, 80 lies on the circle drawn around the
        // finger.
        assertEquals(Color.WHITE, screen.getPixel(120, 80));
        // A dummy step gives reset something to clear.
        beauty.deformFilter.bloatDeform(1, 1, 1, 1, 1, 1);
        beauty.resetWaistLayout.performClick();
        settle();
        assertTrue(beauty.deformFilter.steps.isEmpty());
    }

    @Test
    public void theSmoothBarSetsTheBeautifyFilterOnReleaseAndZeroClearsIt() throws Exception {
        open();
        beauty.smoothSeekBar.setProgress(7);
        // setProgress alone applies nothing; calling onStopTrackingTouch stands in for the
        // finger's release.
        shadowOf(beauty.smoothSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(beauty.smoothSeekBar);
        settle();
        assertEquals("@beautify face 1 7 640", beauty.filterView.glHandler.filterConfig);
        beauty.smoothSeekBar.setProgress(0);
        shadowOf(beauty.smoothSeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(beauty.smoothSeekBar);
        settle();
        // Progress zero clears the config to an empty string.
        assertEquals("", beauty.filterView.glHandler.filterConfig);
    }

    @Test
    public void holdingCompareHidesTheEditedPicture() throws Exception {
        open();
        View compare = beauty.getView().findViewById(R.id.compare);
        touch(compare, MotionEvent.ACTION_DOWN, 1, 1);
        // While compare is held the filter view is fully transparent; it is opaque again on
        // release.
        assertEquals(0.0f, beauty.filterView.getAlpha(), 0.0f);
        touch(compare, MotionEvent.ACTION_UP, 1, 1);
        assertEquals(1.0f, beauty.filterView.getAlpha(), 0.0f);
    }

    @Test
    public void aHandleDraggedAndScaledIsWhereTheNextDeformGoes() throws Exception {
        open();
        // One degree with two handles records two steps, one per handle; step 1 belongs to the
        // second handle.
        List<String> before = deform(R.id.wrapBoobs, 1);
        StickerItem handle = (StickerItem)beauty.photoView.getStickers().get(1);
        float radius = handle.getRadius();
        android.graphics.RectF shown = new android.graphics.RectF();
        handle.matrix.mapRect(shown, handle.getBounds());
        // Dragging from its shown centre moves the handle 30 px right.
        drag(beauty.photoView, shown.centerX(), shown.centerY(), shown.centerX() + 30, shown.centerY());
        // This gesture starts at the moved handle's bottom-right corner, where an icon takes it,
        // and pulls outward, so the handle grows.
        drag(beauty.photoView, shown.right + 30, shown.bottom, shown.right + 60, shown.bottom + 30);
        assertTrue(handle.getRadius() > radius);
        drag(beauty.deformSeekBar, 100, 10, 90, 10);
        settle();
        // Step 0 is unchanged, so earlier steps stay; step 2 is the moved handle's new step.
        String moved = beauty.deformFilter.steps.get(2);
        assertEquals(before.get(0), beauty.deformFilter.steps.get(0));
        assertTrue(before.get(1), before.get(1).startsWith("bloat[" + shown.centerX() + ", ") && before.get(1).endsWith(", 16.0, 0.03]"));
        // The new step starts at the centre 30 px to the right and no longer ends with the values
        // the unscaled handle gave.
        assertTrue(moved, moved.startsWith("bloat[" + (shown.centerX() + 30) + ", ") && !moved.endsWith(", 16.0, 0.03]"));
    }

    @Test
    public void aToolSwitchCapturesTheResultAsTheNewSourceWhileTouchesWait() throws Exception {
        open();
        Bitmap source = beauty.photoView.sourceBitmap;
        beauty.deformFilter.bloatDeform(1, 1, 1, 1, 1, 1);
        beauty.getView().findViewById(R.id.wrapHip).performClick();
        // Straight after the click, before settling, the loading view shows and the window ignores
        // touches while the capture runs.
        assertEquals(View.VISIBLE, beauty.loadingView.getVisibility());
        assertNotEquals(0, beauty.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        settle();
        assertEquals(View.GONE, beauty.loadingView.getVisibility());
        assertEquals(0, beauty.getDialog().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        // The new source is another bitmap object with the same pixels, and the steps start over.
        assertNotEquals(source, beauty.photoView.sourceBitmap);
        assertTrue(source.sameAs(beauty.photoView.sourceBitmap));
        assertTrue(beauty.deformFilter.steps.isEmpty());
    }

    @Test
    public void saveGivesTheEditorTheResultAndCloseLeavesItAlone() throws Exception {
        open();
        Bitmap before = editor.editorView.sourceBitmap;
        beauty.getView().findViewById(R.id.imgClose).performClick();
        settle();
        assertFalse(beauty.isAdded());
        // Close leaves the editor holding the very same bitmap.
        assertEquals(before, editor.editorView.sourceBitmap);
        editor.findViewById(R.id.btnBeauty).performClick();
        // Only the main looper is idled before the lookup; settle then also drains the GL queue,
        // which needs beauty set.
        shadowOf(Looper.getMainLooper()).idle();
        beauty = (BeautyFragment)editor.getSupportFragmentManager().findFragmentByTag("beauty");
        settle();
        beauty.getView().findViewById(R.id.imgSave).performClick();
        settle();
        assertFalse(beauty.isAdded());
        // Save hands the editor a new bitmap with equal pixels, since nothing was edited.
        assertNotEquals(before, editor.editorView.sourceBitmap);
        assertTrue(before.sameAs(editor.editorView.sourceBitmap));
        assertEquals(1, editor.currentMode);
    }
}
