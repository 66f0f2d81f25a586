/*
 * Collects a dialog's texts and listeners in plain fields and builds an AlertDialog from them on
 * demand.
 */
package dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

// What a dialog shows, and the dialog made from it.
public class AlertParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public CharSequence negativeText;
    public DialogInterface.OnClickListener negativeListener;
    public CharSequence[] items;
    public DialogInterface.OnClickListener itemsListener;
    public DialogInterface.OnCancelListener cancelListener;

    public AlertParams(Context context) {
        this.context = context;
    }

    /**
     * Reads the fields at call time, so each call makes a fresh dialog from whatever is set now;
     * fields never set are passed on as null.
     */
    public AlertDialog create() {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setItems(items, itemsListener)
                .setOnCancelListener(cancelListener)
                .create();
    }
}
