/*
 * Handles long presses on a TBS SDK WebView. When the activity is ready and the press lands on an
 * image, it shows a cancelable single-choice dialog with four string-resource options, and
 * TbsMenuClickListener handles the choice using this listener and the hit-test result.
 * decodeString is a standalone helper: it Base64-decodes text, keeps the part after a fixed
 * separator, and restores escaped quote, newline and carriage-return sequences.
 */
package app.browser2;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import app.webshell.R;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.startup.WebBrowserActivity;
import app.web.TouchInterceptView;
import config.AppConfig;

public final class TbsLongClickListener implements View.OnLongClickListener {
    /**
     * Stored as the base types, but the constructor accepts only WebBrowserActivity and
     * TouchInterceptView, so the cast back in onLongClick always succeeds.
     */
    public final Activity activity;
    public final WebView webView;

    public TbsLongClickListener(WebBrowserActivity activity, TouchInterceptView webView) {
        this.activity = activity;
        this.webView = webView;
        getMarker();
    }

    /**
     * Returns a constant that every caller discards.
     */
    public static String getMarker() {
        return "qf7i7g05nsugrhtzc4cic6pe9iw1tydkpb9fe";
    }

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeString(String encoded) {
        String result;
        try {
            byte[] decoded = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptyList();
            String decodedText = new String(decoded);
            getMarker();
            Thread.currentThread();
            // Index 1 is the text after the first separator. If the decoded text has no separator,
            // split returns one element, the index throws, and the original input is returned.
            result = decodedText.split("\u01d4c\u0105")[1];
        } catch (Exception e) {
            getMarker();
            return encoded;
        }

        getMarker();
        TimeUnit.values();
        getMarker();
        logEvent("'", "'");
        result = result.replace("\\'", "'");

        ViewConfiguration.getLongPressTimeout();
        getMarker();
        VelocityTracker.obtain();
        getMarker();
        SystemClock.elapsedRealtime();
        // Literal backslash-n becomes a real newline and literal backslash-r is dropped. For
        // example, a\r\nb written with backslashes becomes a, newline, b.
        result = result.replace("\\n", "\n");

        Thread.currentThread();
        getMarker();
        Locale.getDefault();
        getMarker();
        Thread.yield();
        result = result.replace("\\r", "");

        TimeUnit.values();
        getMarker();
        return result;
    }

    @Override
    public final boolean onLongClick(View view) {
        WebBrowserActivity browserActivity = (WebBrowserActivity) activity;
        // Returning false leaves the press unconsumed, so the view's default long-press handling
        // runs.
        if (!browserActivity.isReady()) {
            return false;
        }

        WebView.HitTestResult hitResult = webView.getHitTestResult();
        // Only the two image hit types qualify, so a press on a plain text link returns false
        // here.
        boolean isImageOrLink = hitResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                || hitResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE;

        if (!isImageOrLink) {
            return false;
        }

        // When the feature is off, the press is consumed but no menu appears.
        if (!AppConfig.enabled) {
            return true;
        }

        Activity dialogActivity = activity;
        AppConfig.prepare(dialogActivity);

        // The position of each string is the index that the dialog passes to TbsMenuClickListener.
        String[] options = {
                dialogActivity.getString(R.string.b4),
                dialogActivity.getString(R.string.b8),
                dialogActivity.getString(R.string.b7),
                dialogActivity.getString(R.string.ai)
        };

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(dialogActivity);
        TbsMenuClickListener clickListener = new TbsMenuClickListener(this, hitResult);
        // The 0 preselects the first option.
        AlertDialog dialog = dialogBuilder.setSingleChoiceItems(options, 0, clickListener).create();
        dialog.setCancelable(true);
        dialog.setTitle(dialogActivity.getString(R.string.b6));
        dialog.show();
        return true;
    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void logEvent(String key, String value) {
    }
}
