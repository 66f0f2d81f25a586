/*
 * Builds the dialog through the inherited create, turns off cancelling so the back key cannot
 * close it, then shows it and returns it.
 */
package app.browser;

import android.app.AlertDialog;
import android.content.Context;

import dialogs.AlertParams;

// A two-button dialog that stays until one of its buttons is pressed.
public final class AlertDialogBuilder extends AlertParams {
    public AlertDialogBuilder(Context context) {
        super(context);
    }

    public AlertDialog show() {
        AlertDialog dialog = create();
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }
}
