/*
 * Any button press only dismisses the dialog; nothing is passed back through the page's location
 * callback.
 */
package app.callback;

import android.content.DialogInterface;

// Mode 0: a page may not use the location; the prompt closes.
public final class ClientActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final BrowserChromeClient2 client;

    public ClientActionListener(int mode, BrowserChromeClient2 client) {
        this.mode = mode;
        this.client = client;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
