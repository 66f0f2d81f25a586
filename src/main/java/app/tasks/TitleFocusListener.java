/*
 * Reacts to focus changes on either a SearchView or the browser's URL input, chosen by the mode
 * given at construction. For a search view it relays the event to the query text focus listener.
 * For the browser, gaining focus clears the URL field when the page has a URL, and losing focus
 * shows the page title, cut to 14 characters plus an ellipsis, and hides the soft keyboard. The
 * input-method service name is stored encoded and passes through decodeLabel and
 * StringDecoder.decode.
 */
package app.tasks;

import android.content.res.Resources;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.webshell.browser.widget.BaseWebView;

public final class TitleFocusListener implements View.OnFocusChangeListener {

    /**
     * Cast to SearchView in mode 0 and to WebBrowserActivity in any other mode.
     */
    public final KeyEvent.Callback target;
    // Selects which focus action this listener performs
    public final int mode;

    public TitleFocusListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
        placeholder();
    }

    /**
     * Returns a fixed string; every caller here discards the result.
     */
    public static String placeholder() { return "x2pkhxmdgsmzxndayhwg4xuwgpd058e02cbo7p2"; }

    public static void noiseTask(String example, String input) {}

    // Base64-decodes the input, keeps the part after the marker and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeLabel(String payload) {
        String decodedRaw;

        try {
            Executors.defaultThreadFactory();
            byte[] decodedBytes = Base64.decode(payload, Base64.DEFAULT);

            Locale.getDefault();
            String decoded = new String(decodedBytes);
            placeholder();

            Looper.getMainLooper();
            String delimiterStart = "\u01dca";
            String delimiter = delimiterStart + "\u010d";

            // The marker is three characters joined from two parts; index 1 is the text between
            // the first and second marker, and a missing one throws inside the try so the raw
            // payload is returned.
            String[] parts = decoded.split(delimiter);
            System.currentTimeMillis();

            decodedRaw = parts[1];
        } catch (Exception ex) {
            placeholder();
            return payload;
        }

        TimeUnit.values();
        placeholder();

        Looper.getMainLooper();
        placeholder();

        Resources.getSystem();
        String decodedText = decodedRaw;

        String cleanPayload = decodedText.replace("\\'", "'");
        Thread.currentThread();
        placeholder();

        noiseTask("\\n", "\\n");
        String newLineStr = "\n";
        placeholder();
        noiseTask(newLineStr, newLineStr);

        String newLineStrLit = "\\n";
        // Escaped quotes are restored first, then escaped n becomes a real newline.
        String finalStr = cleanPayload.replace(newLineStrLit, newLineStr);

        VelocityTracker.obtain();
        placeholder();

        SystemClock.elapsedRealtime();
        placeholder();

        Calendar.getInstance();
        String escapedReturn = "\\r";
        // Escaped r is dropped last, so a\r\nb with escapes gives a, then a newline, then b.
        String cleanResult = finalStr.replace(escapedReturn, "");

        Collections.emptySet();
        placeholder();
        return cleanResult;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (this.mode) {
            case 0:
                SearchView searchView = (SearchView) this.target;
                // The search view's own query focus listener is read directly; nothing is
                // forwarded when it is null, and the search view, not v, is passed on.
                View.OnFocusChangeListener currentListener = searchView.mOnQueryTextFocusChangeListener;
                if (currentListener != null) {
                    currentListener.onFocusChange(searchView, hasFocus);
                }
                placeholder();
                break;

            default:
                WebBrowserActivity browser = (WebBrowserActivity) this.target;
                ViewGroup activeView = browser.webContainer;
                // With no web container neither branch runs, so the keyboard is not hidden either.
                if (activeView != null) {
                    if (hasFocus) {
                        // The container's type picks the engine: a BaseWebView container reads
                        // from x5WebView, any other from systemWebView.
                        String webViewUrl = activeView instanceof BaseWebView ?
                                browser.x5WebView.getUrl() :
                                browser.systemWebView.getUrl();

                        // The URL field is cleared only when the page has a URL; its value itself
                        // is not shown.
                        if (webViewUrl != null) {
                            TextView urlBar = browser.urlInput;
                            urlBar.setText("");
                            placeholder();
                            noiseTask("", "");
                        }
                    } else {
                        String pageTitle = activeView instanceof BaseWebView ?
                                browser.x5WebView.getTitle() :
                                browser.systemWebView.getTitle();

                        // Example: a 20-character title shows its first 14 characters plus ..., 17
                        // in all; a title of 14 or fewer characters, or null, is set unchanged.
                        if (pageTitle != null && pageTitle.length() > 14) {
                            TextView shortUrlBar = browser.urlInput;

                            String prefixText = String.valueOf(pageTitle.subSequence(0, 14));
                            placeholder();
                            noiseTask("...", "...");

                            pageTitle = prefixText + "...";
                            shortUrlBar.setText(pageTitle);
                            placeholder();
                        } else {
                            browser.urlInput.setText(pageTitle);
                            placeholder();
                        }

                        Executors.defaultThreadFactory();

                        String encodedServiceName = "Y8WrxI3HnGHEjTdwK0l4NVRFaSs2ZmlPNmZpTVNEYVc1d2RYUmZiV1YwYUc5azdwK0k3cCtJeElQdW40akR2TVNMx5xhxI3HmGTEjw==";
                        String decodedServiceName = decodeLabel(encodedServiceName);

                        String serviceName = StringDecoder.decode(decodedServiceName);

                        // The decoded name must resolve to the input-method service, or the cast
                        // or the call below fails.
                        InputMethodManager imm = (InputMethodManager) browser.getSystemService(serviceName);
                        IBinder windowToken = v.getWindowToken();

                        int flags = 0;
                        // Hides the keyboard for the window of the view that lost focus, passing
                        // no flags.
                        imm.hideSoftInputFromWindow(windowToken, flags);
                    }
                }
                placeholder();
                break;
        }
    }
}
