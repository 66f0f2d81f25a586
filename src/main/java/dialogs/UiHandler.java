/*
 * Handles the browser screen's main-thread messages: what 0 hides the progress bar, and every
 * other what builds the web view. Building wires the view's page client, long-press listener and
 * download listener, then inserts it into the screen's layout. It picks an X5 view when QbSdk
 * reports that X5 can load, and the system WebView otherwise, storing the choice both in the
 * matching activity field and in webContainer.
 */
package dialogs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tencent.smtt.sdk.QbSdk;

import app.browser.WebDownloadListener;
import app.browser.PageWebViewClient;
import app.browser.WebPageClient;
import app.browser2.TbsLongClickListener;
import app.browser2.WebLongClickListener;
import app.callback.WebViewController;
import app.callback.WebViewSetup;
import app.startup.WebBrowserActivity;
import app.support.TbsDownloadListener;
import app.web.GestureWebView;
import app.web.TouchInterceptView;
import app.webshell.R;
import config.AppConfig;

// The screen's main-thread messages: 1 builds the page view, 0 comes 5 seconds after a page finished.
public final class UiHandler extends Handler {
    public final Activity owner;

    public UiHandler(Activity owner) {
        // Bound to the main looper, so messages may be sent from any thread but are always handled
        // on the thread that may touch views.
        super(Looper.getMainLooper());
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        WebBrowserActivity activity = (WebBrowserActivity) owner;
        if (message.what == 0) {
            activity.progressBar.setVisibility(View.GONE);
            return;
        }
        // Set up first, because both setup paths below are handed activity.progressBar.
        activity.initProgressBar();
        ViewGroup view;
        if (QbSdk.canLoadX5(activity)) {
            TouchInterceptView x5View = new TouchInterceptView(activity, null);
            activity.x5WebView = x5View;
            new WebViewSetup(activity, x5View, activity.progressBar, activity);
            x5View.setWebViewClient(new WebPageClient(0, activity));
            x5View.setOnLongClickListener(new TbsLongClickListener(activity, x5View));
            x5View.setDownloadListener(new TbsDownloadListener(activity));
            view = x5View;
        } else {
            GestureWebView systemView = new GestureWebView(activity, null);
            activity.systemWebView = systemView;
            new WebViewController(activity, systemView, activity.progressBar, activity);
            systemView.setWebViewClient(new PageWebViewClient(0, activity));
            systemView.setOnLongClickListener(new WebLongClickListener(activity, systemView));
            systemView.setDownloadListener(new WebDownloadListener(activity));
            view = systemView;
        }
        activity.webContainer = view;
        View anchor = activity.findViewById(R.id.dm);
        // Inserts the view just after the anchor. If R.id.dm isn't found, indexOfChild gives -1
        // and the view goes first. Height 0 with weight 1 makes the view fill the space its
        // siblings leave.
        activity.contentLayout.addView(view, activity.contentLayout.indexOfChild(anchor) + 1,
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        activity.configureX5Extension();
        // When webEnabled is off, the home page is loaded here at once.
        if (!AppConfig.webEnabled) {
            activity.loadHomePage();
        }
    }
}
