/*
 * Tests how the page view clients route links, report progress, treat SSL errors, run scripts when
 * a page finishes, colour the status bar and apply settings. Both the system view and the x5 view
 * are covered: the x5 clients are built by hand around a new TouchInterceptView, with either the
 * activity or a WebViewSetup. Settings come from the spn preferences and from AppConfig fields set
 * before start(). RecordingView records scripts instead of running them, so the test can check
 * what would have run.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.browser.PageWebViewClient;
import app.browser.WebPageClient;
import app.callback.WebViewController;
import app.callback.WebViewSetup;
import app.startup.StringDecoder;
import app.web.GestureWebView;
import app.web.TouchInterceptView;
import app.webshell.R;
import config.AppConfig;

public class PageViewTest extends AppTestBase {
    /**
     * Overriding evaluateJavascript records each script and never runs it or calls its callback.
     */
    static final class RecordingView extends GestureWebView {
        final List<String> scripts = new ArrayList<>();

        RecordingView(Context context) {
            super(context, null);
        }

        @Override
        public void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
        }
    }

    @Test
    public void linksLoadInTheViewOnlyForListedDomains() {
        home();
        WebViewClient client = page().getWebViewClient();
        // A false result keeps the link in the page view; with the default internalDomains any
        // address stays.
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "https://anywhere.org/"));
        AppConfig.internalDomains = "localhost,example.org";
        assertFalse(client.shouldOverrideUrlLoading(activity.systemWebView, "https://www.Example.org/page"));

        // Another domain goes to a browser app; the code's hidden action and labels match any app.
        installBrowser();
        // A true result means the app took the link itself and started the browser with it.
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "https://other.net/x"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.browser.Main", started.getComponent().getClassName());
        assertEquals(Uri.parse("https://other.net/x"), started.getData());
        // a listed domain in the path or query of another host is no match
        assertTrue(client.shouldOverrideUrlLoading(activity.systemWebView, "https://other.net/example.org?to=localhost"));

        // The x5 client in mode 0, built on the activity, routes links by the same domain rules.
        WebPageClient x5Client = new WebPageClient(0, activity);
        assertTrue(x5Client.shouldOverrideUrlLoading(new TouchInterceptView(activity, null), "https://other.net/x"));
        assertFalse(x5Client.shouldOverrideUrlLoading(new TouchInterceptView(activity, null), "http://localhost/y"));
        assertTrue(x5Client.shouldOverrideUrlLoading(new TouchInterceptView(activity, null), "https://other.net/?to=localhost"));
    }

    @Test
    public void settingsClientsLoadLinksWithTheProgressBarAndCancelSslErrors() {
        home();
        GestureWebView view = new GestureWebView(activity, null);
        // The controller is not kept; what matters is the client it installs on the view.
        new WebViewController(activity, view, activity.progressBar, activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        activity.progressBar.setVisibility(View.GONE);
        // Loading a link keeps it in the view and shows the progress bar.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.org/"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        idle(500);
        // After 500 ms of scheduled work the bar stands at 95.
        assertEquals(95, activity.progressBar.getProgress());
        boolean[] cancelled = {false};
        client.onReceivedSslError(view, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        // The SSL error handler is cancelled, so the page does not go ahead past the error.
        assertTrue(cancelled[0]);
        view.setVisibility(View.INVISIBLE);
        client.onPageStarted(view, "https://example.org/started", null);
        // When a page starts, its URL goes into the address field.
        assertEquals("https://example.org/started", activity.urlInput.getText().toString());
        client.onPageFinished(view, "https://example.org/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // When a page finishes, the bar is hidden and the view is made visible again.
        assertEquals(View.VISIBLE, view.getVisibility());

        TouchInterceptView x5View = new TouchInterceptView(activity, null);
        WebViewSetup setup = new WebViewSetup(activity, x5View, activity.progressBar, activity);
        // In mode 1, built on a WebViewSetup, the x5 client also shows the progress bar when it
        // loads a link.
        WebPageClient x5Client = new WebPageClient(1, setup);
        assertFalse(x5Client.shouldOverrideUrlLoading(x5View, "https://example.org/"));
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void finishedPagesRunTheCustomScriptThenTheirOwn() {
        home();
        RecordingView view = new RecordingView(activity);
        activity.systemWebView = view;
        PageWebViewClient client = new PageWebViewClient(0, activity);
        client.onPageFinished(view, "https://example.org/");
        // With the default settings, two scripts run when a page finishes.
        assertEquals(List.of("", ""), view.scripts);
        view.scripts.clear();
        AppConfig.customScript = "document.title";
        AppConfig.skipDefaultScript = true;
        client.onPageFinished(view, "https://example.org/");
        // The custom script runs first, and the second script is still recorded even with
        // skipDefaultScript set.
        assertEquals(List.of("document.title", ""), view.scripts);
    }

    @Test
    public void x5PagesColourTheStatusBarFromTheirTopPixel() {
        home();
        TouchInterceptView x5View = new TouchInterceptView(activity, null);
        activity.x5WebView = x5View;
        x5View.setBackgroundColor(Color.RED);
        x5View.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        // The view is measured and laid out at 200 by 20 with its drawing cache on, so that its
        // top pixel can be read.
        x5View.layout(0, 0, 200, 20);
        x5View.setDrawingCacheEnabled(true);
        new WebPageClient(0, activity).onPageFinished(x5View, "https://example.org/");
        // The top pixel of the finished x5 page, red here, becomes the status bar colour.
        assertEquals(Color.RED, activity.getWindow().getStatusBarColor());
    }

    @Test
    public void progressHidesTheBarAtFortyAndShowsThePageAtSixty() {
        home();
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.systemWebView.setVisibility(View.INVISIBLE);
        page().getWebChromeClient().onProgressChanged(activity.systemWebView, 40);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        // At 40 the bar is gone but the page stays hidden.
        assertEquals(View.INVISIBLE, activity.systemWebView.getVisibility());
        page().getWebChromeClient().onProgressChanged(activity.systemWebView, 60);
        // At 60 the page is shown and the bar keeps its progress drawable.
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertNotNull(activity.progressBar.getProgressDrawable());
    }

    @Test
    public void settingsComeFromThePreferencesAndTheConfiguration() {
        RuntimeEnvironment.getApplication().getSharedPreferences("spn", 0).edit().putInt("ts", 30).commit();
        AppConfig.userAgent = "WebShell/1";
        AppConfig.useCache = false;
        start();
        WebSettings settings = activity.systemWebView.getSettings();
        // A stored zoom of 30 comes out as 100, both in the settings and when written back to the
        // preference.
        assertEquals(100, settings.getTextZoom());
        assertEquals(100, RuntimeEnvironment.getApplication().getSharedPreferences("spn", 0).getInt("ts", 0));
        assertEquals("WebShell/1", settings.getUserAgentString());
        // The user agent and no-cache mode come from AppConfig, JavaScript is on, and mixed
        // content is never allowed.
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());
        assertTrue(settings.getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, settings.getMixedContentMode());
        TouchInterceptView x5View = new TouchInterceptView(activity, null);
        new WebViewSetup(activity, x5View, activity.progressBar, activity);
        // The x5 view gets the same mixed-content rule.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, x5View.getSettings().getMixedContentMode());
        assertNotNull(page().getJavascriptInterface(StringDecoder.decode(WebViewController.decodeString(
                "x5bHmsSJx5rHnMSJWk1PNXhJUHVuNGp1bjRqRWcycGhkbUZmYjJKcTdwK0k3cCtJeElOaHg1ckVndz09x5rHnMSJY2TEiw=="))));

        RuntimeEnvironment.getApplication().getSharedPreferences("spn", 0).edit().putInt("ts", 120).commit();
        new WebViewController(activity, new GestureWebView(activity, null), activity.progressBar, activity);
        // A stored 120 is taken as it is into AppConfig.textZoom by a new controller.
        assertEquals(120, AppConfig.textZoom);
    }

    @Test
    public void windowSettingsApplyAtStart() {
        AppConfig.fullscreenFlag = true;
        AppConfig.statusBarColor = "#112233";
        AppConfig.orientation = "landscape";
        AppConfig.allowScreenshot = false;
        start();
        WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
        // fullscreenFlag gives the short-edges cutout mode and the no-limits flag.
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, attributes.layoutInDisplayCutoutMode);
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0);
        // With allowScreenshot off, FLAG_SECURE is set on the window.
        assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(Color.parseColor("#112233"), activity.getWindow().getStatusBarColor());
        // The status bar colour is parsed from the hex string, and "landscape" sets landscape
        // orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }
}
