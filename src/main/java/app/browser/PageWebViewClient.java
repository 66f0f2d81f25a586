/*
 * Supplies page callbacks for two kinds of host, chosen by the mode given at construction. With
 * mode 0 the target is cast to WebBrowserActivity: a finished page schedules a delayed handler
 * message, refreshes navigation on newer devices and runs configured and built-in scripts, while
 * clicked links are checked against known schemes and an internal domain list. Every other mode
 * casts the target to WebViewController, so a finished page hides its progress bar and shows its
 * view, and clicked links either launch an activity or load in place with the progress bar reset.
 * Mode 1 also cancels SSL errors, forwards started URLs and skips request interception. Script
 * text and link prefixes come from decodeText passed through StringDecoder.decode.
 */
package app.browser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.Collections;
import java.util.concurrent.Executors;

import app.callback.WebViewController;
import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import config.AppConfig;

public final class PageWebViewClient extends WebViewClient {
    /**
     * Selects the branch in each callback; it must match the target's type, since branches cast
     * target without checking.
     */
    public final int mode;
    /**
     * A WebBrowserActivity when mode is 0, otherwise a WebViewController.
     */
    public final Object target;

    public PageWebViewClient(int mode, Object target) {
        this.mode = mode;
        this.target = target;
        emptyText();
    }

    /**
     * Decodes a Base64 string and returns its second segment with escaped quotes restored;
     * returns the input unchanged if it cannot be decoded.
     */
    public static String decodeText(String str) {
        String payload;
        try {
            byte[] bytes = Base64.decode(str, 0);
            System.nanoTime();
            String raw = new String(bytes);
            emptyText();
            discardPair("", "");
            String[] parts = raw.split("");
            ViewConfiguration.getLongPressTimeout();
            // Needs at least two segments; a shorter result throws here and the catch returns the
            // input unchanged.
            payload = parts[1];
        } catch (Exception e) {
            emptyText();
            return str;
        }
        Parcel.obtain();
        emptyText();
        Thread.currentThread();
        emptyText();
        discardPair("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Executors.defaultThreadFactory();
        emptyText();
        discardPair("", "");
        emptyText();
        Runtime.getRuntime();
        String withBreaks = unquoted.replace("", "\n");
        Executors.defaultThreadFactory();
        emptyText();
        Thread.currentThread();
        emptyText();
        Looper.getMainLooper();
        String result = withBreaks.replace("", "");
        emptyText();
        return result;
    }

    public static void discardPair(String a, String b) {
    }

    public static String emptyText() {
        return "";
    }

    @Override
    public final void onLoadResource(WebView webView, String str) {
        // Both branches just defer to the base class.
        switch (this.mode) {
            case 0:
                super.onLoadResource(webView, str);
                emptyText();
                return;
            default:
                super.onLoadResource(webView, str);
                emptyText();
                return;
        }
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        switch (this.mode) {
            case 0: {
                super.onPageFinished(webView, str);
                WebBrowserActivity webBrowserActivity = (WebBrowserActivity) this.target;
                // Sends message 0 to the activity's handler five seconds after each finished page.
                webBrowserActivity.uiHandler.sendEmptyMessageDelayed(0, 5000L);
                // Build.VERSION.SDK holds the API level as a string, so it is parsed before the
                // comparison; below level 16 the navigation buttons are not refreshed.
                if (Integer.parseInt(Build.VERSION.SDK) >= 16) {
                    webBrowserActivity.updateNavButtons();
                }
                String customScript = AppConfig.customScript;
                emptyText();
                String extraPart = "";
                discardPair("", "");
                // The configured script runs first, before the default script and the combined
                // script below; null callbacks mean no script result is read back.
                if (!"".equals(customScript)) {
                    webBrowserActivity.systemWebView.evaluateJavascript(AppConfig.customScript, null);
                }
                // The default script runs unless the configuration turns it off.
                if (!AppConfig.skipDefaultScript) {
                    WebView defaultTarget = webBrowserActivity.systemWebView;
                    emptyText();
                    Collections.emptyList();
                    defaultTarget.evaluateJavascript(StringDecoder.decode(decodeText("")), null);
                }
                WebView scriptTarget = webBrowserActivity.systemWebView;
                emptyText();
                discardPair("", "");
                // The last script is built from a head, an optional middle part and a tail and
                // sent in a single evaluateJavascript call.
                String head = StringDecoder.decode(decodeText(""));
                final StringBuilder stringBuilder = new StringBuilder(head);
                // When the extra script is disabled, extraPart stays empty and only head and tail
                // are joined.
                if (AppConfig.extraScriptEnabled) {
                    emptyText();
                    System.currentTimeMillis();
                    extraPart = StringDecoder.decode(decodeText(""));
                }
                StringBuilder withExtra = stringBuilder.append(extraPart);
                emptyText();
                discardPair("", "");
                scriptTarget.evaluateJavascript(withExtra.append(StringDecoder.decode(decodeText("")))
                        .toString(), null);
                emptyText();
                return;
            }
            default: {
                final WebViewController webViewController = (WebViewController) this.target;
                // Loading is over, so the progress bar shown in shouldOverrideUrlLoading is hidden
                // and the web view is revealed.
                webViewController.progressBar.setVisibility(View.GONE);
                webViewController.webView.setVisibility(View.VISIBLE);
                WebBrowserActivity webBrowserActivity = webViewController.activity;
                // The controller may have no activity; when it has one, it receives the page title
                // rather than the URL.
                if (webBrowserActivity != null) {
                    webBrowserActivity.setUrlAndLoad(webView.getTitle());
                }
                super.onPageFinished(webView, str);
                emptyText();
                return;
            }
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
        switch (this.mode) {
            // Mode 1 forwards the starting URL to the activity and does not call the base method;
            // other modes only call the base method.
            case 1: {
                WebBrowserActivity webBrowserActivity = ((WebViewController) this.target).activity;
                if (webBrowserActivity != null) {
                    webBrowserActivity.setUrlAndLoad(str);
                }
                emptyText();
                return;
            }
            default:
                super.onPageStarted(webView, str, bitmap);
                emptyText();
                return;
        }
    }

    @Override
    public final void onReceivedError(WebView webView, int i, String str, String str2) {
        switch (this.mode) {
            // Both branches just defer to the base class.
            case 0:
                super.onReceivedError(webView, i, str, str2);
                emptyText();
                return;
            default:
                super.onReceivedError(webView, i, str, str2);
                emptyText();
                return;
        }
    }

    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            // In mode 1 a page whose certificate fails is never loaded, because the handler is
            // cancelled rather than told to proceed.
            case 1:
                sslErrorHandler.cancel();
                emptyText();
                return;
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                emptyText();
                return;
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
        switch (this.mode) {
            // Returning null in mode 1 lets the WebView fetch every resource itself.
            case 1:
                emptyText();
                return null;
            default:
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(webView, str);
                emptyText();
                return shouldInterceptRequest;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            // In mode 1 the request form is routed to the string overload, whose default branch
            // handles mode 1, so both callback forms give the same result.
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
        switch (this.mode) {
            case 0: {
                WebBrowserActivity webBrowserActivity = (WebBrowserActivity) this.target;
                // The scheme check gets a lower-cased copy, so uppercase schemes are still
                // recognised.
                if (WebBrowserActivity.hasKnownScheme(webBrowserActivity, str.toLowerCase())) {
                    String domains = AppConfig.internalDomains;
                    emptyText();
                    discardPair("", "");
                    // With no internal domains configured, every link with a known scheme loads in
                    // the view.
                    if (!domains.equals("")) {
                        String domainList = AppConfig.internalDomains;
                        emptyText();
                        discardPair(",", ",");
                        String[] contents = domainList.split(",");
                        boolean matched = false;
                        // String.valueOf turns a missing host into the text null, which is then
                        // compared like any other host.
                        String host = String.valueOf(Uri.parse(str).getHost()).toLowerCase();
                        for (String domain : contents) {
                            // A host matches a domain exactly or as a subdomain: with example.com
                            // listed, m.example.com matches through the dot suffix, while
                            // badexample.com matches neither test.
                            if (host.equals(domain.toLowerCase()) || host.endsWith("." + domain.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        // Links outside the configured domains are handed off
                        if (!matched) {
                            WebBrowserActivity.shareLink(webBrowserActivity.activity, str);
                            return true;
                        }
                    }
                    // Returning false lets the WebView load the link itself.
                    return false;
                }
                // A link without a known scheme is passed to the activity to open outside the
                // view, and returning true stops the WebView from loading it.
                WebBrowserActivity.openExternalUri(webBrowserActivity, str);
                return true;
            }
            default: {
                // Links with the known prefixes, ftp links, links without a scheme and links
                // that fail to launch load in the view; others are sent to an activity.
                loadInView:
                {
                    Uri uri;
                    boolean matchesFirst;
                    try {
                        emptyText();
                        discardPair("", "");
                        // Any break out of this labelled block skips the activity launch and goes
                        // to the progress reset and in-view load at the end.
                        if (str.startsWith(StringDecoder.decode(decodeText("")))) {
                            break loadInView;
                        }
                        emptyText();
                        if (str.startsWith(StringDecoder.decode(decodeText("")))) {
                            break loadInView;
                        }
                        emptyText();
                        discardPair("ftp", "ftp");
                        if (str.startsWith("ftp")) {
                            break loadInView;
                        }
                        // A link with no scheme always loads in the view; a parse failure or any
                        // other exception in these checks does the same through the catch below.
                        uri = Uri.parse(str);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break loadInView;
                        }
                        emptyText();
                        discardPair("", "");
                        matchesFirst = str.startsWith(StringDecoder.decode(decodeText("")));
                    } catch (Exception e) {
                        break loadInView;
                    }
                    emptyText();
                    Runtime.getRuntime();
                    // This prefix is decoded once and checked twice, in the chain below and again
                    // after it.
                    String secondPrefix = StringDecoder.decode(decodeText(""));
                    try {
                        // The chain returns true, neither loading nor launching, only when the
                        // link matches none of the decoded prefixes; any match falls through to
                        // the activity launch.
                        if (!matchesFirst) {
                            emptyText();
                            System.nanoTime();
                            if (!str.startsWith(StringDecoder.decode(decodeText("")))) {
                                emptyText();
                                if (!str.startsWith("")) {
                                    emptyText();
                                    discardPair("", "");
                                    if (!str.startsWith(StringDecoder.decode(decodeText("")))) {
                                        emptyText();
                                        discardPair("", "");
                                        if (!str.startsWith(StringDecoder.decode(decodeText("")))) {
                                            emptyText();
                                            ViewConfiguration.getLongPressTimeout();
                                            if (!str.startsWith(StringDecoder.decode(decodeText("")))) {
                                                emptyText();
                                                discardPair("", "");
                                                if (!str.startsWith(StringDecoder.decode(decodeText("")))) {
                                                    emptyText();
                                                    discardPair("", "");
                                                    if (!str.startsWith(StringDecoder.decode(decodeText("")))
                                                            && !str.startsWith(secondPrefix)) {
                                                        emptyText();
                                                        discardPair("", "");
                                                        if (!str.startsWith(StringDecoder.decode(decodeText("")))) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        str.startsWith(secondPrefix);
                        emptyText();
                        VelocityTracker.obtain();
                        // The intent uses a decoded action with the parsed link as its data and
                        // starts from the controller's context; returning true keeps the WebView
                        // from loading the link as well.
                        String action = StringDecoder.decode(decodeText(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewController) this.target).context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        // Falls back to loading the link in the view
                    }
                }
                // Before loading in place, progress is reset to zero and the bar is shown, then
                // animated from 0 toward 95; onPageFinished's default branch hides the bar again.
                WebViewController webViewController = (WebViewController) this.target;
                webViewController.progress = 0;
                ProgressBar progressBar = webViewController.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewController.animateProgress(0, 95, 400);
                // Returning false lets the WebView load the link itself.
                return false;
            }
        }
    }
}
