/*
 * Done listener for one tool's instruction that clears the flag stored under its own key.
 */
package app.beauty;

import androidx.appcompat.app.AlertDialog;

public class BoobsInstructionListener extends InstructionListener {
    public BoobsInstructionListener(BeautyFragment fragment, AlertDialog dialog) {
        super(fragment, dialog, "first_boob");
    }
}
