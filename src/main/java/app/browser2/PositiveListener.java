/*
 * Holds the activity and the URL it was built with; a click on any of its dialog's buttons passes
 * that URL to loadPage.
 */
package app.browser2;

import android.content.DialogInterface;

import app.startup.WebBrowserActivity;

// The startup notice's OK button: opens the notice's page in the page view.
public final class PositiveListener implements DialogInterface.OnClickListener {
    public final WebBrowserActivity activity;
    public final String url;

    public PositiveListener(WebBrowserActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.loadPage(url);
    }
}
