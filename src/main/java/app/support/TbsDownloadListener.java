/*
 * Each X5 download start spawns a fresh thread running ActionRunnable kind 8 with this listener
 * and the URL. DeferredAction kind 10 later reads webActivity from it.
 */
package app.support;

import com.tencent.smtt.sdk.DownloadListener;

import app.startup.WebBrowserActivity;
import app.tasks.ActionRunnable;

// The X5 page view's downloads: openLink decides off the main thread.
public final class TbsDownloadListener implements DownloadListener {
    public final WebBrowserActivity webActivity;

    public TbsDownloadListener(WebBrowserActivity webActivity) {
        this.webActivity = webActivity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        new Thread(new ActionRunnable(this, 8, url)).start();
    }
}
