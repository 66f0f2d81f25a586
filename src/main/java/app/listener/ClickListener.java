/*
 * Built around an ActionRunnable whose target is the saved File and whose payload is the Context.
 * Mode 0 opens the file through FileUtils, and every mode then dismisses the dialog.
 */
package app.listener;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

import app.tasks.ActionRunnable;
import files.FileUtils;

// The saved-file dialog's buttons: mode 0 opens the file, mode 1 closes the dialog.
public final class ClickListener implements DialogInterface.OnClickListener {
    public final ActionRunnable action;
    public final int mode;

    public ClickListener(ActionRunnable action, int mode) {
        this.action = action;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode == 0) {
            FileUtils.openFile((Context) action.payload, (File) action.target);
        }
        dialog.dismiss();
    }
}
