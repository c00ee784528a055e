/*
 * Holds the helpers that the editor and dialog tests share, along with the editor's own tests.
 * picture() makes pictures, png() turns them into PNG bytes, and startEditor() feeds those bytes
 * to a freshly set-up editor. settle() then waits out the background work a tool starts, and
 * touch(), drag() and tap() send touches either straight to a view or through the window stack.
 * The tests check that the editor shows a file it is started on, asks the image picker when
 * started with none, hands each tool dialog a copy of its picture, and takes a crop result as its
 * new picture.
 */
package com.peguin.pinsart.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowUiAutomation;

import app.beauty.BeautyFragment;
import app.mirror.MirrorDialogFragment;
import app.mirror.MosaicDialogFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PinsartEditorActivityTest {
    /** A picture of the given size, its left half red and right half blue. */
    public static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // For width 40, columns 0 to 19 are red and 20 to 39 blue; for an odd width such
                // as 5, width / 2 is 2, so 2 columns are red and 3 blue.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    /**
     * PNG is lossless, so a decoded picture has exactly the pixels written.
     */
    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The editor started on a picture file, laid out and idle. */
    public static PinsartEditorActivity startEditor(Bitmap picture) throws Exception {
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(picture));
        }
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views are laid out when this returns.
        PinsartEditorActivity activity = Robolectric.buildActivity(PinsartEditorActivity.class,
                new Intent(Intent.ACTION_EDIT, Uri.fromFile(file))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets the main thread and the tasks it started finish. */
    public static void settle() throws InterruptedException {
        // Five rounds of idling plus a 40 ms sleep give background threads time to post their
        // results; a last idle then delivers what they posted. Work that takes longer than about
        // 200 ms is not waited for.
        for (int i = 0; i < 5; ++i) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void touch(View view, int action, float x, float y) {
        // The event goes straight to this view in the view's own coordinates, with down and event
        // time 0 and no meta state, skipping any window above it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap through the windows, as a finger gives it: a window that takes no touch is passed by. */
    public static void tap(View view) {
        int[] at = new int[2];
        // Screen coordinates; the one-pixel offset puts the touch just inside the view's top-left
        // corner rather than on its edge.
        view.getLocationOnScreen(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Injected events go to whichever window takes touch at that screen point, so a dialog
            // that refuses it lets the touch reach what lies beneath.
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(0, 0, action, at[0] + 1, at[1] + 1, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // A single move between down and up makes a straight two-point stroke.
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void startedWithAPictureShowsIt() throws Exception {
        PinsartEditorActivity activity = startEditor(picture(40, 30));
        Bitmap shown = activity.editorView.sourceBitmap;
        assertEquals(40, shown.getWidth());
        // x = 30 lies in the blue half of a 40-wide picture.
        assertEquals(Color.BLUE, shown.getPixel(30, 10));
        // The view displays the same bitmap object the editor holds.
        assertSame(shown, ((android.graphics.drawable.BitmapDrawable)activity.editorView.sourceView.getDrawable()).getBitmap());
    }

    @Test
    public void startedWithNoneAsksThePickerAndShowsThePick() {
        // Started with no data, so the editor asks for a picture at once.
        PinsartEditorActivity activity = Robolectric.buildActivity(PinsartEditorActivity.class).setup().get();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());
        Uri picked = Uri.parse("content://media/picked/1");
        // The content resolver will hand these PNG bytes to anyone who opens the picked URI.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(picture(20, 10))));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(picked));
        // Read without idling the looper, so the pick is loaded within the result callback.
        assertEquals(20, activity.editorView.sourceBitmap.getWidth());
    }

    @Test
    public void eachToolButtonOpensItsDialogOnACopyOfThePicture() throws Exception {
        PinsartEditorActivity activity = startEditor(picture(40, 30));
        // Buttons and tags are paired by index.
        int[] buttons = {com.peguin.pinsart.R.id.btnBeauty, com.peguin.pinsart.R.id.btnMirror, com.peguin.pinsart.R.id.btnMosaic};
        String[] tags = {"beauty", "mirror", "mosaic"};
        for (int i = 0; i < 3; ++i) {
            activity.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tags[i]);
            Bitmap given = dialog instanceof BeautyFragment ? ((BeautyFragment)dialog).sourceBitmap
                    : dialog instanceof MirrorDialogFragment ? ((MirrorDialogFragment)dialog).sourceBitmap
                    : ((MosaicDialogFragment)dialog).sourceBitmap;
            assertTrue(dialog.isVisible());
            // A different object with the same pixels, that is, a copy.
            assertNotSame(activity.editorView.sourceBitmap, given);
            assertTrue(given.sameAs(activity.editorView.sourceBitmap));
            ((androidx.fragment.app.DialogFragment)dialog).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aCropResultBecomesThePicture() throws Exception {
        PinsartEditorActivity activity = startEditor(picture(40, 30));
        activity.startCrop();
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // return-data asks for the cropped bitmap inline in the "data" extra.
        assertTrue(crop.getBooleanExtra("return-data", false));
        Bitmap cropped = picture(10, 10);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The bitmap from the extra is taken as the picture itself, not copied.
        assertSame(cropped, activity.editorView.sourceBitmap);
    }
}
