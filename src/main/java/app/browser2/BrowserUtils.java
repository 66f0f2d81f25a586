/*
 * Holds static helpers and lookup tables for the browser screens: a lazily created key/value map
 * filled by putConfigValue, user messages shown through a UI-thread runnable or a Toast, button
 * wiring for the prompt panel on WebBrowserActivity, and a text decoder. The static initializer
 * runs once, when the class is first used. It fills menuItems and menuHints by passing each entry
 * through decodeText and then StringDecoder.decode, so both arrays are complete before any caller
 * can read them. configMap and counter are plain mutable statics shared by every caller.
 */
package app.browser2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Executors;

import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import app.tasks.ActionRunnable;
import app.tasks.ClickActionListener;
import app.browser.ActionClickListener;

/**
 * Declared abstract and holds only static members, so it is used without creating instances.
 */
public abstract class BrowserUtils {

    /**
     * Five entries, assigned once in the static initializer.
     */
    public static final String[] menuItems;
    /**
     * Eighteen entries, assigned once in the static initializer after menuItems.
     */
    public static final String[] menuHints;
    /**
     * Stays null until the first putConfigValue call creates it; its keys and values are Strings.
     */
    public static HashMap configMap;
    public static int counter;

    /**
     * Stores value under key, keeping only the text after the first "=" when there is one, with
     * double quotes and "]" characters removed.
     */
    public static void putConfigValue(String key, String value) {
        if (configMap == null) {
            configMap = new HashMap();
        }
        // The first write wins: a later call for an existing key changes nothing, even when the
        // new value differs or is null.
        if (configMap.containsKey(key)) {
            placeholder();
            return;
        }
        String result = value;
        if (value != null) {
            placeholder();
            if (value.contains("=")) {
                // The limit of 2 splits only at the first "=", and a string containing "=" always
                // yields two parts. For example, name="abc"] gives "abc"], then abc], then abc.
                String[] parts = value.split("=", 2);
                if (parts != null && parts.length >= 2) {
                    String rawValue = parts[1];
                    placeholder();
                    VelocityTracker.obtain();
                    placeholder();
                    SystemClock.uptimeMillis();
                    String unquoted = rawValue.replace("\"", "");
                    placeholder();
                    Runtime.getRuntime();
                    result = unquoted.replace("]", "");
                    configMap.put(key, result);
                }
            } else {
                configMap.put(key, result);
            }
        } else {
            // A null value is stored as null, and because containsKey is then true, that key can
            // no longer be changed.
            configMap.put(key, result);
        }
        placeholder();

    }

    /**
     * Outside an Activity there is no runOnUiThread, so the message goes straight to a long Toast
     * on the given context.
     */
    public static void showMessage(Context context, String message) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            activity.runOnUiThread(new ActionRunnable(context, message, 13));
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        placeholder();

    }

    /**
     * The context must be a WebBrowserActivity, or the cast throws ClassCastException.
     */
    public static void showPanel(Context context, String url) {
        WebBrowserActivity browserActivity = (WebBrowserActivity) context;
        browserActivity.promptPanel.setVisibility(View.VISIBLE);
        browserActivity.confirmButton.setOnClickListener(new ClickActionListener(browserActivity, url, 2));
        // performClick fires the confirm listener at once with url, so the confirm action starts
        // without a user tap, before the cancel and detail listeners are attached.
        browserActivity.confirmButton.performClick();
        browserActivity.cancelButton.setOnClickListener(new ActionClickListener(browserActivity, 1));
        browserActivity.detailButton.setOnClickListener(new ActionClickListener(browserActivity, 2));
        placeholder();

    }

    /**
     * Always returns the empty string, and every caller discards the result.
     */
    public static String placeholder() {
        return "";
    }

    /**
     * The body is empty, so calls have no effect.
     */
    public static void logDebug(String tag, String message) {
    }

    // Returns the input unchanged when it cannot be decoded.
    public static String decodeText(final String input) {
        String text;

        // Bad Base64 throws IllegalArgumentException, and a split that gives fewer than two parts
        // throws at parts[1]; both cases fall into the catch block.
        try {
            // The bytes are turned into text with the platform default charset.
            String base64Decoded = new String(Base64.decode(input, Base64.DEFAULT));
            placeholder();
            logDebug("", "");
            String[] parts = base64Decoded.split("");
            Looper.getMainLooper();
            text = parts[1];
        } catch (Exception error) {
            placeholder();
            return input;
        }

        System.currentTimeMillis();
        placeholder();
        Thread.currentThread();
        placeholder();
        System.currentTimeMillis();
        // Turns each escaped quote into a plain single quote.
        text = text.replace("\\'", "'");
        SystemClock.uptimeMillis();
        placeholder();
        logDebug("", "");
        placeholder();
        Collections.emptySet();
        text = text.replace("", "\n");
        Resources.getSystem();
        placeholder();
        ViewConfiguration.getPressedStateDuration();
        placeholder();
        Thread.yield();
        text = text.replace("", "");
        Executors.defaultThreadFactory();
        placeholder();
        return text;

    }

    // Static initializer
    static {
        placeholder();
        Executors.defaultThreadFactory();
        // Slots 3 and 4 are decoded first into locals and stored last, so decoding runs in a
        // different order from the indexes.
        String[] items = new String[5];
        String fourthItem = StringDecoder.decode(decodeText(""));
        placeholder();
        String fifthItem = StringDecoder.decode(decodeText(""));
        placeholder();
        items[0] = StringDecoder.decode(decodeText(""));
        placeholder();
        items[1] = StringDecoder.decode(decodeText(""));
        placeholder();
        items[2] = StringDecoder.decode(decodeText(""));
        items[3] = fourthItem;
        items[4] = fifthItem;
        menuItems = items;
        placeholder();
        // Unlike menuItems, the hints are decoded and stored in index order.
        String[] hints = new String[18];
        hints[0] = StringDecoder.decode(decodeText(""));
        placeholder();
        logDebug("", "");
        hints[1] = StringDecoder.decode(decodeText(""));
        placeholder();
        hints[2] = StringDecoder.decode(decodeText(""));
        placeholder();
        ViewConfiguration.getLongPressTimeout();
        hints[3] = StringDecoder.decode(decodeText(""));
        placeholder();
        hints[4] = StringDecoder.decode(decodeText(""));
        placeholder();
        ViewConfiguration.getPressedStateDuration();
        hints[5] = StringDecoder.decode(decodeText(""));
        placeholder();
        Collections.emptySet();
        hints[6] = StringDecoder.decode(decodeText(""));
        placeholder();
        Looper.getMainLooper();
        hints[7] = StringDecoder.decode(decodeText(""));
        placeholder();
        logDebug("", "");
        hints[8] = StringDecoder.decode(decodeText(""));
        placeholder();
        logDebug("", "");
        hints[9] = StringDecoder.decode(decodeText(""));
        placeholder();
        Collections.emptySet();
        hints[10] = StringDecoder.decode(decodeText(""));
        placeholder();
        logDebug("", "");
        hints[11] = StringDecoder.decode(decodeText(""));
        placeholder();
        logDebug("", "");
        hints[12] = StringDecoder.decode(decodeText(""));
        placeholder();
        logDebug("", "");
        hints[13] = StringDecoder.decode(decodeText(""));
        placeholder();
        logDebug("", "");
        hints[14] = StringDecoder.decode(decodeText(""));
        placeholder();
        Looper.getMainLooper();
        hints[15] = StringDecoder.decode(decodeText(""));
        placeholder();
        Collections.emptyList();
        hints[16] = StringDecoder.decode(decodeText(""));
        placeholder();
        Collections.emptySet();
        hints[17] = StringDecoder.decode(decodeText(""));
        menuHints = hints;
        placeholder();
    }
}
