/*
 * Each download the system page view starts spawns a new thread running ActionRunnable kind 9 with
 * this listener and the URL; the other download parameters are dropped.
 */
package app.browser;

import android.webkit.DownloadListener;

import app.startup.WebBrowserActivity;
import app.tasks.ActionRunnable;

// The system page view's downloads: openLink decides off the main thread.
public final class WebDownloadListener implements DownloadListener {
    public final WebBrowserActivity activity;

    public WebDownloadListener(WebBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        new Thread(new ActionRunnable(this, 9, url)).start();
    }
}
