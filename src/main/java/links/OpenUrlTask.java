/*
 * Wraps a call to BrowserUtils.showPanel for one URL as a Runnable, so the call can be posted or
 * run later.
 */
package links;

import android.app.Activity;

import app.browser2.BrowserUtils;
import app.startup.WebBrowserActivity;

// Shows the download panel for a link that openLink accepted (mode 3).
public final class OpenUrlTask implements Runnable {
    public final WebBrowserActivity activity;
    public final Activity source;
    public final String url;
    public final int mode;

    public OpenUrlTask(WebBrowserActivity activity, Activity source, String url, int mode) {
        this.activity = activity;
        this.source = source;
        this.url = url;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Of the stored fields, only activity and url are used here.
        BrowserUtils.showPanel(activity, url);
    }
}
