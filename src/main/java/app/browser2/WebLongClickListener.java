/*
 * Handles long presses on a standard Android WebView. It follows the same steps as the TBS
 * variant: it checks that the activity is ready, accepts only image hit types, and shows a
 * cancelable four-option single-choice dialog whose choice WebMenuClickListener handles with the
 * hit-test result. decodeString Base64-decodes its input, keeps the text after a fixed separator,
 * and unescapes quote, newline and carriage-return sequences. On any failure it returns the input
 * unchanged.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.res.Resources;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.webshell.R;

import java.util.Calendar;
import java.util.Collections;

import app.startup.WebBrowserActivity;
import app.web.GestureWebView;
import config.AppConfig;

public final class WebLongClickListener implements View.OnLongClickListener {
    /**
     * The constructor takes only WebBrowserActivity and GestureWebView, so the WebBrowserActivity
     * cast in onLongClick cannot fail for these fields.
     */
    public final Activity activity;
    public final WebView webView;

    public WebLongClickListener(WebBrowserActivity activity, GestureWebView webView) {
        this.activity = activity;
        this.webView = webView;
        getMarker();
    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void logEvent(String key, String value) {
    }

    /**
     * Returns a constant; every call site ignores it.
     */
    public static String getMarker() {
        return "pne9zgqr2tq9btnbfkuf2g";
    }

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeString(String encoded) {
        String result;
        try {
            System.nanoTime();
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Resources.getSystem();
            String decodedText = new String(decoded);
            getMarker();
            logEvent("c\ue7c8\u0107", "c\ue7c8\u0107");
            // The separator is treated as a regex, but it holds no special characters here. With
            // no separator, only one element exists, index 1 throws, and the catch block returns
            // the encoded input.
            result = decodedText.split("c\ue7c8\u0107")[1];
        } catch (Exception e) {
            getMarker();
            return encoded;
        }

        ViewConfiguration.getLongPressTimeout();
        getMarker();
        logEvent("\\'", "\\'");
        getMarker();
        Thread.yield();
        // Restores escaped single quotes first, then converts literal \n to a newline and strips
        // literal \r, so Windows-style escaped line ends become single newlines.
        result = result.replace("\\'", "'");

        Resources.getSystem();
        getMarker();
        logEvent("\\n", "\\n");
        getMarker();
        System.currentTimeMillis();
        result = result.replace("\\n", "\n");

        Calendar.getInstance();
        getMarker();
        logEvent("\\r", "\\r");
        getMarker();
        ViewConfiguration.getLongPressTimeout();
        result = result.replace("\\r", "");

        Collections.emptySet();
        getMarker();
        return result;
    }

    @Override
    public final boolean onLongClick(View view) {
        WebBrowserActivity browserActivity = (WebBrowserActivity) activity;

        // Returning false before the activity is ready lets the WebView handle the press normally.
        if (!browserActivity.isReady()) {
            return false;
        }

        WebView.HitTestResult hitResult = webView.getHitTestResult();
        // Accepts only plain images and images inside links; other hit types, links without images
        // among them, return false.
        boolean isImageOrLink = hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                || hitResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        if (!isImageOrLink) {
            return false;
        }

        // With the feature disabled, the press is still consumed, so no default menu appears
        // either.
        if (!AppConfig.enabled) {
            return true;
        }

        Activity dialogActivity = activity;
        AppConfig.prepare(dialogActivity);

        // The position of each string is the index that the dialog passes to WebMenuClickListener.
        String[] options = {
                dialogActivity.getString(R.string.b4),
                dialogActivity.getString(R.string.b8),
                dialogActivity.getString(R.string.b7),
                dialogActivity.getString(R.string.ai)
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogActivity);
        WebMenuClickListener clickListener = new WebMenuClickListener(this, hitResult);
        // The 0 marks the first option as preselected; the listener runs on each selection.
        AlertDialog dialog = dialogBuilder.setSingleChoiceItems(options, 0, clickListener).create();
        dialog.setCancelable(true);
        dialog.setTitle(dialogActivity.getString(R.string.b6));
        dialog.show();
        return true;
    }
}
