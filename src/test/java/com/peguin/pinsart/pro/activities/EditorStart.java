/*
 * Renders the editor once on a real image file and writes a PNG of the whole window, for looking
 * at the screen by hand rather than asserting anything.
 */
package com.peguin.pinsart.pro.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command, not a test: runs the editor under Robolectric on the image file given as
 * -Dimage=..., then saves what the screen shows to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorStart {
    @Test
    public void start() throws Exception {
        // With no -Dimage property this gets null, and the File constructor throws
        // NullPointerException.
        Uri image = Uri.fromFile(new File(System.getProperty("image")).getAbsoluteFile());
        PinsartEditorActivity editor = Robolectric.buildActivity(PinsartEditorActivity.class, new Intent(Intent.ACTION_EDIT, image)).setup().get();
        // Runs the work posted while the picture loads, so the screen shows the picture when
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = editor.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screen saved to " + out);
    }
}
