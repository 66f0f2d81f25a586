/*
 * Routes page-loading callbacks of a Tencent X5 WebView to one of two hosts, chosen by an integer
 * mode fixed at construction. In mode 0 the target is a WebBrowserActivity: finished pages recolor
 * its status bar, schedule a UI message and get injected scripts, and link clicks are filtered by
 * scheme and by a configured list of internal domains. The other paths cast the target to a
 * WebViewSetup, drive its progress bar and report titles or URLs back to its host activity.
 * Several URL prefixes, scripts and an intent action come from decodeString combined with
 * StringDecoder.decode.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.callback.WebViewSetup;
import config.AppConfig;
import statusbar.StatusBarUtils;

public final class WebPageClient extends WebViewClient {
    /**
     * Picks the branch in every callback: 0 needs target to be a WebBrowserActivity, while the
     * branches that cast to WebViewSetup run for other values, with 1 tested explicitly in several
     * callbacks.
     */
    public final int mode;
    /**
     * Owner of the client; its runtime type must match mode, or the casts in the callbacks throw
     * ClassCastException.
     */
    public final Object target;

    public WebPageClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        placeholder();
    }

    // No-op, returns an empty string.
    public static String placeholder() {
        return "";
    }

    // No-op.
    public static void sink(String first, String second) {
    }

    // Base64-decodes the input and takes its second part; returns the input unchanged if that fails.
    public static String decodeString(String encoded) {
        // Result of the split below; it is set only when both the Base64 decoding and the index 1
        // access succeed.
        String payload;
        try {
            // Flag 0 is Base64.DEFAULT; malformed input throws IllegalArgumentException, which the
            // catch turns into returning the input unchanged.
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.currentThread();
            String decoded = new String(bytes);
            placeholder();
            sink("", "");
            String[] parts = decoded.split("");
            ViewConfiguration.getPressedStateDuration();
            // Fewer than two parts throws ArrayIndexOutOfBoundsException, which also ends in the
            // catch, so callers get the raw input back.
            payload = parts[1];
        } catch(Exception ignoredException) {
            placeholder();
            return encoded;
        }

        placeholder();
        sink("\\'", "\\'");
        placeholder();
        Thread.yield();
        // Turns each escaped quote sequence back into a plain single quote.
        String unescaped = payload.replace("\\'", "\'");
        SystemClock.uptimeMillis();
        placeholder();
        placeholder();
        ViewConfiguration.getLongPressTimeout();
        String withNewlines = unescaped.replace("", "\n");
        placeholder();
        sink("", "");
        placeholder();
        Runtime.getRuntime();
        String result = withNewlines.replace("", "");
        placeholder();
        return result;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        // Both paths defer to the framework, so mode changes nothing here.
        switch(this.mode) {
        case 1: {
            super.onLoadResource(view, url);
            placeholder();
            return;
        }
        }

        super.onLoadResource(view, url);
        placeholder();
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Mode 0 handles a finished page in the activity and returns without the WebViewSetup
        // steps further down.
        switch(this.mode) {
        case 0: {
            super.onPageFinished(view, url);
            String themeColor = AppConfig.themeColor;
            placeholder();
            Runtime.getRuntime();
            String extraScript = "";
            // With no configured theme color, the status bar takes the color of the pixel at
            // x=100, y=3 of the view's drawing cache; when that cache is null the color is left
            // alone.
            if("".equals(themeColor)) {
                Bitmap bitmap = view.getDrawingCache();
                if(bitmap != null) {
                    int pixel = bitmap.getPixel(100, 3);
                    StatusBarUtils.setStatusBarColor(((WebBrowserActivity)this.target), pixel);
                }
            }

            WebBrowserActivity host = (WebBrowserActivity)this.target;
            // Posts message 0 to the activity's UI handler 5000 ms from now; each finished page
            // posts another one.
            host.uiHandler.sendEmptyMessageDelayed(0, 5000L);
            // Build.VERSION.SDK is the API level as a string, so it is parsed before the
            // comparison with 16.
            if(Integer.parseInt(Build.VERSION.SDK) >= 16) {
                host.updateNavButtons();
            }

            // A configured custom script runs first whenever its text is non-empty.
            if(!"".equals(AppConfig.customScript)) {
                host.x5WebView.evaluateJavascript(AppConfig.customScript, null);
            }

            // The default script is injected unless the config turns it off.
            if(!AppConfig.skipDefaultScript) {
                WebView pageView = host.x5WebView;
                placeholder();
                Collections.emptyList();
                pageView.evaluateJavascript(StringDecoder.decode(WebPageClient.decodeString("")), null);
            }

            WebView webView = host.x5WebView;
            placeholder();
            sink("", "");
            // The last script is built from a leading part, an optional middle part and a trailing
            // part, joined and evaluated in one call.
            String scriptStart = StringDecoder.decode(WebPageClient.decodeString(""));
            StringBuilder script1 = new StringBuilder(scriptStart);
            // When the extra script is disabled, extraScript keeps its initial empty value and
            // adds nothing to the joined text.
            if(AppConfig.extraScriptEnabled) {
                placeholder();
                Executors.defaultThreadFactory();
                extraScript = StringDecoder.decode(WebPageClient.decodeString(""));
            }

            StringBuilder script2 = script1.append(extraScript);
            placeholder();
            SystemClock.elapsedRealtime();
            webView.evaluateJavascript(script2.append(StringDecoder.decode(WebPageClient.decodeString(""))).toString(), null);
            placeholder();
            return;
        }
        }

        ((WebViewSetup)this.target).progressBar.setVisibility(View.GONE);
        ((WebViewSetup)this.target).webView.setVisibility(View.VISIBLE);
        // The WebViewSetup path hides the progress bar, shows the view, then passes the page title
        // to the host activity if one is attached.
        WebBrowserActivity host = ((WebViewSetup)this.target).host;
        if(host != null) {
            host.setUrlAndLoad(view.getTitle());
        }

        super.onPageFinished(view, url);
        placeholder();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // In mode 1 the starting URL goes to the host activity, and the framework's onPageStarted
        // is not called.
        switch(this.mode) {
        case 1: {
            WebBrowserActivity host = ((WebViewSetup)this.target).host;
            if(host != null) {
                host.setUrlAndLoad(url);
            }

            placeholder();
            return;
        }
        }

        super.onPageStarted(view, url, favicon);
        placeholder();
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        switch(this.mode) {
        case 1: {
            super.onReceivedError(view, errorCode, description, failingUrl);
            placeholder();
            return;
        }
        }

        super.onReceivedError(view, errorCode, description, failingUrl);
        placeholder();
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Mode 1 cancels on any SSL error, so the page is not loaded; other modes leave the
        // decision to the framework.
        switch(this.mode) {
        case 1: {
            handler.cancel();
            placeholder();
            return;
        }
        }

        super.onReceivedSslError(view, handler, error);
        placeholder();
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse response;
        // Returning null in mode 1 lets the WebView fetch the resource itself.
        switch(this.mode) {
        case 1: {
            placeholder();
            return null;
        }
        }

        response = super.shouldInterceptRequest(view, url);
        placeholder();
        return response;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        switch(this.mode) {
        case 1: {
            // Mode 1 sends request-based calls through the string overload, so both entry points
            // share the same URL rules.
            return this.shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
        }

        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        switch(this.mode) {
        case 0: {
            // Mode 0: URLs whose lowercased form has no scheme the activity knows are opened
            // outside the view, and the navigation counts as handled.
            WebBrowserActivity wa = (WebBrowserActivity)this.target;
            if(!WebBrowserActivity.hasKnownScheme(wa, url.toLowerCase())) {
                WebBrowserActivity.openExternalUri(wa, url);
                return true;
            }

            String allowedUrls = AppConfig.internalDomains;
            placeholder();
            VelocityTracker.obtain();
            // An empty domain list puts no limit on hosts, so the method returns false and the
            // page loads here.
            if(!allowedUrls.equals("")) {
                String allowedList = AppConfig.internalDomains;
                placeholder();
                sink(",", ",");
                // Entries are not trimmed, so a list like "a.com, b.com" keeps a leading space on
                // " b.com", and that entry never matches.
                String[] entries = allowedList.split(",");
                boolean matched = false;
                // String.valueOf turns a null host into "null" instead of throwing.
                String host = String.valueOf(Uri.parse(url).getHost()).toLowerCase();
                for(String entry : entries) {
                    // A host matches an entry exactly or as a subdomain: for entry example.com,
                    // the host m.example.com matches through ".example.com", but badexample.com
                    // does not.
                    if(host.equals(entry.toLowerCase()) || host.endsWith("." + entry.toLowerCase())) {
                        matched = true;
                        break;
                    }
                }

                // URLs outside the allowed list are handed to the activity instead of loading here
                if(!matched) {
                    WebBrowserActivity.shareLink(wa.activity, url);
                    return true;
                }
            }

            return false;
        }
        }

        // Each break leaves this block and falls through to the progress reset below, which
        // returns false so the view loads the URL itself.
        loadInView: {
            Uri uri;
            boolean openExternally;
            try {
                placeholder();
                Calendar.getInstance();
                if(url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")))) {
                    break loadInView;
                }

                placeholder();
                sink("", "");
                if(url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")))) {
                    break loadInView;
                }

                placeholder();
                sink("ftp", "ftp");
                if(url.startsWith("ftp")) {
                    break loadInView;
                }

                // A URL that parses without a scheme is also loaded in the view.
                uri = Uri.parse(url);
                if(TextUtils.isEmpty(uri.getScheme())) {
                    break loadInView;
                }

                placeholder();
                // From here the prefix tests run one after another, and each runs only while no
                // earlier test has matched.
                openExternally = url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")));
            } catch(Exception e) {
                break loadInView;
            }

            placeholder();
            Calendar.getInstance();
            String schemePrefix = StringDecoder.decode(WebPageClient.decodeString(""));
            try {
                if(!openExternally) {
                    placeholder();
                    ViewConfiguration.getPressedStateDuration();
                    openExternally = url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")));
                }

                if(!openExternally) {
                    placeholder();
                    Runtime.getRuntime();
                    openExternally = url.startsWith("");
                }

                if(!openExternally) {
                    placeholder();
                    TimeUnit.values();
                    openExternally = url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")));
                }

                if(!openExternally) {
                    placeholder();
                    sink("", "");
                    openExternally = url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")));
                }

                if(!openExternally) {
                    placeholder();
                    System.currentTimeMillis();
                    openExternally = url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")));
                }

                if(!openExternally) {
                    placeholder();
                    Parcel.obtain();
                    openExternally = url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")));
                }

                if(!openExternally) {
                    placeholder();
                    Executors.defaultThreadFactory();
                    openExternally = url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")))
                            || url.startsWith(schemePrefix);
                }

                // If none of the prefixes matched and this last one does not either, the
                // navigation is consumed: nothing loads and no activity starts.
                if(!openExternally) {
                    placeholder();
                    System.currentTimeMillis();
                    if(!url.startsWith(StringDecoder.decode(WebPageClient.decodeString("")))) {
                        return true;
                    }
                }

                url.startsWith(schemePrefix);
                placeholder();
                sink("", "");
                // A matching URL is wrapped in an intent with the decoded action and started from
                // the WebViewSetup context; if that throws, for example when no activity can
                // handle it, the catch falls back to loading in the view.
                String intentAction = StringDecoder.decode(WebPageClient.decodeString(""));
                Intent intent = new Intent(intentAction, uri);
                ((WebViewSetup)this.target).context.startActivity(intent);
                return true;
            } catch(Exception e) {
                // fall back to loading the page in the view
            }
        }

        // Before an in-view load, the setup's progress goes back to 0, the bar is shown and
        // animateProgress is started with 0, 95 and 400; onPageFinished hides the bar again.
        WebViewSetup setup = (WebViewSetup)this.target;
        setup.progress = 0;
        ProgressBar progressBar = setup.progressBar;
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        setup.animateProgress(0, 95, 400);
        return false;
    }
}
