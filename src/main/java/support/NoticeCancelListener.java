/*
 * Dismisses the startup notice when its cancel button is pressed.
 */
package support;

import android.content.DialogInterface;
import android.os.Process;

// The startup notice's cancel button: closes the notice, and the app when the notice may not be skipped.
public final class NoticeCancelListener implements DialogInterface.OnClickListener {
    public final boolean cancelable;

    public NoticeCancelListener(boolean cancelable) {
        this.cancelable = cancelable;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (!cancelable) {
            // Ends the whole process at once, so no activity callbacks or pending work run after
            // this.
            Process.killProcess(Process.myPid());
        }
    }
}
