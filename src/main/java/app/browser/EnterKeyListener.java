/*
 * Listens for Enter on a view and asks the owning browser activity to load the text in its URL
 * input. A static helper turns a Base64 string into a label by keeping the part after a fixed
 * separator and unescaping it.
 */
package app.browser;

import android.content.res.Resources;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.WebBrowserActivity;

public final class EnterKeyListener implements View.OnKeyListener {
    public final WebBrowserActivity owner;

    /**
     * Decodes Base64, splits on a fixed separator and keeps the second piece; if decoding fails or
     * there is no second piece, the exception is caught and the input is returned unchanged.
     */
    public static String decodeLabel(String encoded) {
        String payload;
        try {
            byte[] bytes = Base64.decode(encoded, 0);
            Thread.currentThread();
            String raw = new String(bytes);
            placeholderText();
            System.currentTimeMillis();
            String[] parts = raw.split("\u01d6b\u0109");
            Resources.getSystem();
            payload = parts[1];
        } catch (Exception e) {
            placeholderText();
            return encoded;
        }
        Collections.emptyList();
        placeholderText();
        discardPairAlt("\\'", "\\'");
        placeholderText();
        Thread.yield();
        // Escaped quotes are restored first, then escaped newlines become real line breaks, then
        // escaped carriage returns are removed; a payload of it\'s\r\nok ends as it's, a line
        // break, then ok.
        String unquoted = payload.replace("\\'", "'");
        placeholderText();
        discardPairAlt("\\n", "\\n");
        placeholderText();
        TimeUnit.values();
        String withNewlines = unquoted.replace("\\n", "\n");
        Resources.getSystem();
        placeholderText();
        discardPairAlt("\\r", "\\r");
        placeholderText();
        Executors.defaultThreadFactory();
        String result = withNewlines.replace("\\r", "");
        placeholderText();
        return result;
    }

    public EnterKeyListener(WebBrowserActivity activity) {
        this.owner = activity;
        placeholderText();
    }

    public static String placeholderText() {
        return "tgluz2vvj4ed0usp0";
    }

    public static void discardPairAlt(String first, String second) {
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only ACTION_DOWN triggers a load, so each press loads once instead of also on release;
        // returning false leaves the event unconsumed for other handlers.
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            WebBrowserActivity activity = this.owner;
            activity.loadPage(activity.urlInput.getText().toString());
        }
        return false;
    }
}
