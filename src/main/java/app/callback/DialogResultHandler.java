/*
 * Odd modes confirm the page's JsResult and even ones cancel it, whichever button was pressed:
 * mode 3 gives 3 % 2 = 1, so it confirms.
 */
package app.callback;

import android.content.DialogInterface;
import android.webkit.JsResult;

// A page's alert (1 OK, 0 cancel) or confirm (3 OK, 2 cancel) answered in the system page view.
public final class DialogResultHandler implements DialogInterface.OnClickListener {
    /**
     * The page waits until this gets confirm or cancel.
     */
    public final JsResult result;
    public final int mode;

    public DialogResultHandler(JsResult result, int mode) {
        this.result = result;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (mode % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
