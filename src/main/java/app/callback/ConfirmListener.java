/*
 * Two constructors set mode and share the fields. In mode 0, host is the activity, and first and
 * second carry the expiry URL and key for AppConfig.saveSession. In mode 1, host is the chrome
 * client, callback is the X5 location callback and first is the page's origin.
 */
package app.callback;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.startup.WebBrowserActivity;
import config.AppConfig;

// Mode 0: the expiry dialog's button asks the expiry server again. Mode 1: a page may use the location.
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final Object host;
    public final Object callback;
    public final String first;
    public final String second;

    public ConfirmListener(WebBrowserActivity activity, String expiryUrl, String expiryKey) {
        this.mode = 0;
        this.host = activity;
        this.callback = null;
        this.first = expiryUrl;
        this.second = expiryKey;
    }

    public ConfirmListener(BrowserChromeClient2 client, GeolocationPermissionsCallback callback, String origin) {
        this.mode = 1;
        this.host = client;
        this.callback = callback;
        this.first = origin;
        this.second = null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other mode takes the else branch, allowing the origin with retain false so the grant
        // is not kept for later requests.
        if (mode == 0) {
            AppConfig.saveSession((WebBrowserActivity) host, first, second);
        } else {
            ((GeolocationPermissionsCallback) callback).invoke(first, true, false);
        }
    }
}
