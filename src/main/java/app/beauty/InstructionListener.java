/*
 * Done-button listener for a tool's instruction dialog. It writes false under its key in the app's
 * private preferences, then closes the dialog.
 */
package app.beauty;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The Done button of a tool's instruction: the instruction is not shown again.
 */
public class InstructionListener implements View.OnClickListener {
    public BeautyFragment fragment;
    public AlertDialog dialog;
    public String firstKey;

    public InstructionListener(BeautyFragment fragment, AlertDialog dialog, String firstKey) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.firstKey = firstKey;
    }

    @Override
    public void onClick(View view) {
        // requireContext throws if the fragment is no longer attached; apply writes in the
        // background, so the dialog closes without waiting for the disk.
        this.fragment.requireContext().getSharedPreferences("PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE).edit().putBoolean(this.firstKey, false).apply();
        this.dialog.dismiss();
    }
}
