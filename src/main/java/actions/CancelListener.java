/*
 * Forwards a dialog's cancel to the activity it was built with, whose clearFileCallbacks drops the
 * pending file callbacks.
 */
package actions;

import android.content.DialogInterface;

import app.startup.WebBrowserActivity;

// The file chooser was cancelled: the page hears of no file.
public final class CancelListener implements DialogInterface.OnCancelListener {
    /**
     * The activity whose pending file callbacks get cleared.
     */
    public final WebBrowserActivity activity;

    public CancelListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.clearFileCallbacks();
    }
}
