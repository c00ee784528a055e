/*
 * Hosts the editor view and the tool buttons. It shows the picture named by the launching intent,
 * or, without one, opens the system picker and shows the picked picture when it returns. Each tool
 * dialog gets its own mutable ARGB_8888 copy of the current picture and this activity as host.
 * Crop saves the picture to a cache file, hands it to the system crop action and takes the
 * returned bitmap as the new picture.
 */
package com.peguin.pinsart.pro.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.peguin.pinsart.R;
import com.peguin.pinsart.pro.pinsart.PinsartView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.beauty.BeautyFragment;
import app.mirror.MirrorDialogFragment;
import app.mirror.MosaicDialogFragment;

/**
 * The editor: it shows the picture it is given, or the one picked when it is given none, and opens
 * the beauty, mirror and mosaic tools on a copy of it. A tool's result becomes the picture.
 */
public class PinsartEditorActivity extends AppCompatActivity implements BeautyFragment.Host, MosaicDialogFragment.EditorHost {
    /**
     * The request codes tell the pick result from the crop result in onActivityResult.
     */
    public static final int REQUEST_PICK = 1;
    public static final int REQUEST_CROP = 2;
    public PinsartView editorView;
    public int currentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_editor);
        this.editorView = this.findViewById(R.id.editorView);
        this.findViewById(R.id.btnBeauty).setOnClickListener(view -> {
            BeautyFragment dialog = new BeautyFragment();
            // The tool works on a copy, so the editor's own bitmap is not touched while the dialog
            // is open.
            dialog.sourceBitmap = this.copyPicture();
            dialog.host = this;
            dialog.show(this.getSupportFragmentManager(), "beauty");
        });
        this.findViewById(R.id.btnMirror).setOnClickListener(view -> {
            MirrorDialogFragment dialog = new MirrorDialogFragment();
            dialog.sourceBitmap = this.copyPicture();
            dialog.editorHost = this;
            dialog.show(this.getSupportFragmentManager(), "mirror");
        });
        this.findViewById(R.id.btnMosaic).setOnClickListener(view -> {
            MosaicDialogFragment dialog = new MosaicDialogFragment();
            dialog.sourceBitmap = this.copyPicture();
            dialog.editorHost = this;
            dialog.show(this.getSupportFragmentManager(), "mosaic");
        });
        // With no data in the intent the picker opens at once, and the chosen picture arrives
        // through onActivityResult.
        Uri picture = this.getIntent().getData();
        if (picture != null) {
            this.showPicture(picture);
        } else {
            this.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
        }
    }

    private Bitmap copyPicture() {
        return this.editorView.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    private void showPicture(Uri uri) {
        // try-with-resources closes the stream even when decoding fails; a URI that cannot be
        // opened shows its error message as a toast.
        try (InputStream in = this.getContentResolver().openInputStream(uri)) {
            this.editorView.setImageSource(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Hands the picture to the system crop screen; the cropped picture comes back as the result.
     */
    public void startCrop() {
        // The same cache file is overwritten on every crop.
        File file = new File(this.getCacheDir(), "crop.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            this.editorView.sourceBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // FileProvider requires this authority to match a provider declared for the app; the
            // read grant added below lets the crop activity open the URI.
            Uri uri = FileProvider.getUriForFile(this, "com.peguin.pinsart.files", file);
            // "return-data" asks the crop activity to put the cropped bitmap in the "data" extra,
            // which onActivityResult reads.
            Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*").putExtra("return-data", true);
            this.startActivityForResult(crop.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), REQUEST_CROP);
        } catch (IOException | ActivityNotFoundException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or one that returns no intent, leaves the picture as it was.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == REQUEST_PICK) {
            this.showPicture(data.getData());
        } else if (requestCode == REQUEST_CROP) {
            this.editorView.setImageSource((Bitmap)data.getParcelableExtra("data"));
        }
    }
}
