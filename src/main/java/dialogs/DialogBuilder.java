/*
 * Fills an AlertParams through a few setters and builds the dialog from it. The negative button
 * always takes its label from the string resource R.string.ak, resolved through the stored
 * context.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.webshell.R;

public final class DialogBuilder {
    public final AlertParams params;

    public DialogBuilder(Context context) {
        this.params = new AlertParams(context);
    }

    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        params.negativeText = params.context.getText(R.string.ak);
        params.negativeListener = listener;
    }

    public void setOnCancel(DialogInterface.OnCancelListener listener) {
        params.cancelListener = listener;
    }

    public AlertDialog create() {
        return params.create();
    }
}
