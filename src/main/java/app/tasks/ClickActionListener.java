/*
 * Handles clicks for several browser controls, with the action fixed by the mode set at
 * construction: finishing an action handle, forwarding a menu item selection to a window callback,
 * starting a configured entry, or copying an input's text to the clipboard and showing a toast.
 * Each constructor fills mode, payload and owner, and onClick casts them back to the types its
 * branch expects, so a mode must be paired with matching objects. Embedded strings pass through
 * decodeText and then StringDecoder.decode before they are used as service names, targets or
 * messages.
 */
package app.tasks;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Calendar;

import action.ActionHandle;
import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;
import config.AppConfig;
import config.AppState;
import config.ConfigEntry;
import menu.MenuItemImpl;
import app.browser.ProgressReporter;

public final class ClickActionListener implements View.OnClickListener {

    /**
     * Payload and owner hold different types per mode, and onClick casts them without checks, so a
     * mismatched pair throws ClassCastException on click.
     */
    public final Object payload;
    public final Object owner;
    // Selects which click action this listener performs
    public final int mode;

    /**
     * Builds the clipboard listener: mode 3 matches no case and falls to the default branch, which
     * reads text from input and uses receiver for the service lookup and the toast.
     */
    public ClickActionListener(Activity receiver, EditText input) {
        this.mode = 3;
        this.owner = receiver;
        this.payload = input;
        placeholder();
    }

    /**
     * The callback goes to payload and value to owner, so for mode 2 callback must be the
     * WebBrowserActivity and value the URL string, and for mode 0 value must be an ActionHandle.
     */
    public ClickActionListener(KeyEvent.Callback callback, Object value, int mode) {
        this.mode = mode;
        this.payload = callback;
        this.owner = value;
        placeholder();
    }

    /**
     * The menu item is created once here from the host view's context and the menu title, and the
     * same item is passed on every click.
     */
    public ClickActionListener(ActionMenu actionMenu) {
        this.mode = 1;
        this.payload = actionMenu;
        this.owner = new MenuItemImpl(actionMenu.hostView.getContext(), actionMenu.title);
        placeholder();
    }

    /**
     * Returns a fixed string; every caller here discards the result.
     */
    public static String placeholder() { return "cqz5xi1ao2wf6b5r5axdozcsg9esvtzmyzkf"; }

    // Base64-decodes the input, keeps the part after the marker and unescapes it;
    // returns the input unchanged when it cannot be decoded.
    public static String decodeText(String encoded) {
        String rawPayload;
        try {
            VelocityTracker.obtain();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decodedString = new String(decodedBytes);
            placeholder();
            Calendar.getInstance();
            // Split on the marker and index 1 keeps only the text between the first and second
            // marker; with no inner marker the index throws and, like invalid Base64, is caught
            // below so the input comes back unchanged.
            rawPayload = decodedString.split("fcā")[1];
        } catch (Exception ex) {
            placeholder();
            return encoded;
        }

        ViewConfiguration.getLongPressTimeout();
        placeholder();

        Runtime.getRuntime();
        placeholder();

        noiseTask("'", "'");
        String decodedText = rawPayload;
        String cleanPayload = decodedText.replace("\\'", "'");
        System.currentTimeMillis();
        placeholder();

        noiseTask("\\n", "\\n");
        placeholder();
        noiseTask("\n", "\n");
        // Replacements run in order: escaped quotes become quotes, escaped n becomes a real
        // newline, escaped r is dropped, so a segment it\'s\na\r yields it's, a newline, then a.
        String cleanNewlines = cleanPayload.replace("\\n", "\n");
        placeholder();

        noiseTask("\\r", "\\r");
        placeholder();
        System.currentTimeMillis();
        String cleanReturns = cleanNewlines.replace("\\r", "");
        Looper.getMainLooper();
        placeholder();
        return cleanReturns;
    }

    /**
     * Accepts two strings and does nothing with them.
     */
    public static void noiseTask(String example, String input) {}

    @Override
    public void onClick(View v) {
        switch (this.mode) {
            case 0:
                ActionHandle actionHandle = (ActionHandle) this.owner;
                actionHandle.finish();
                placeholder();
                break;

            case 1:
                ActionMenu actionMenu = (ActionMenu) this.payload;
                Window.Callback callback = actionMenu.windowCallback;
                // Forwards only when a window callback is set and the menu has callbacks enabled,
                // passing feature id 0 with the prebuilt item.
                if (callback != null && actionMenu.callbackEnabled) {
                    callback.onMenuItemSelected(0, (MenuItemImpl) this.owner);
                }
                placeholder();
                break;

            case 2:
                Object state = AppState.lock;
                AppState stateHolder = AppConfig.state;
                String url = (String) this.owner;
                // Calling getClass on the shared state throws NullPointerException when
                // AppConfig.state is null, before any entry is built.
                stateHolder.getClass();
                ConfigEntry config = new ConfigEntry(url);
                placeholder();

                String hiddenTarget = "xavDusSDZmPEgVljV3J4STN1bjRqdW40akVneTl6WkdOaGNtUXZVR2xqZEhWeVpYUHVuNGp1bjRqRWcrNmZpR0hFanc9PWZjxIHDuceaxIM=";
                noiseTask(hiddenTarget, hiddenTarget);
                String target = decodeText(hiddenTarget);

                // The target comes from the embedded string, not from the constructor's url, which
                // only seeds the ConfigEntry.
                config.target = StringDecoder.decode(target);
                config.enabled = true;
                config.extra = null;
                config.interval = 300;
                config.core.params.interval = 400;
                // Progress is reported through a ProgressReporter built around this listener.
                config.listener = new ProgressReporter(this);

                boolean isActive = config.active;
                // An active entry is refused with an IllegalStateException carrying the decoded
                // message, so start() is reached only for an inactive entry.
                if (isActive) {
                    placeholder();

                    String hiddenMessage = "w7run4jEhWZjxIFaTWVVeEkvdW40anVuNGpFZzBsbUlIbHZkU0J6ZEdGeWRDQjBhR1VnZEdGemF5QnRZVzUxWVd4c2VTd2dhWFFnYldWaGJuTWdkR2hwY3lCMFlYTnJJR1J2WlhOdVhDZDBJR0psYkc5dVp5QjBieUJoSUhGMVpYVmxMQ0J6YnlCNWIzVWdiWFZ6ZENCdWIzUWdhVzUyYjJ0bElFSmhjMlZFYjNkdWJHOWhaRlJoYzJzamNtVmhaSGtvS1NCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnWW1WbWIzSmxJSGx2ZFNCemRHRnlkQ2dwSUhSb2FYTWdiV1YwYUc5a0xpQkdiM0lnWkdWMFlXbHNPaUJKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIZG9ZWFFnYVhNZ2FuVnpkQ0JoYmlCcGMyOXNZWFJsWkNCMFlYTnJMQ0I1YjNVZ2FuVnpkQ0J1WldWa0lIUnZJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzTjBZWEowS0NrZ2RHOGdjM1JoY25RZ2RHaHBjeUIwWVhOckxDQjBhR0YwWENkeklHRnNiQzRnU1c0Z2IzUm9aWElnZDI5eVpITXNJRWxtSUhSb2FYTWdkR0Z6YXlCa2IyVnpibHduZENCaVpXeHZibWNnZEc4Z1lTQnhkV1YxWlN3Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2JXVjBhRzlrSUc5eUlFbHVVWFZsZFdWVVlYTnJJMlZ1Y1hWbGRXVW9LU0J0WlhSb2IyUWdZbVZtYjNKbElHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tzSUVsbUlIbHZkU0JrYnlCMGFHRjBJR0Z1WkNCcFppQjBhR1Z5WlNCcGN5QjBhR1VnYzJGdFpTQnNhWE4wWlc1bGNpQnZZbXBsWTNRZ2RHOGdjM1JoY25RZ1lTQnhkV1YxWlNCcGJpQmhibTkwYUdWeUlIUm9jbVZoWkN3Z2RHaHBjeUIwWVhOcklHMWhlU0JpWlNCaGMzTmxiV0pzWldRZ1lua2dkR2hsSUhGMVpYVmxMQ0JwYmlCMGFHRjBJR05oYzJVc0lIZG9aVzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGtnZEc4Z2MzUmhjblFnZEdocGN5QjBZWE5ySUc5eUlIUm9hWE1nZEdGemF5QnBjeUJ6ZEdGeWRHVmtJR0o1SUhSb1pTQnhkV1YxWlN3Z2RHaGxjbVVnYVhNZ1lXNGdaWGhqWlhCMGFXOXVJR0oxY21sbFpDQnBiaUIwYUdWeVpTd2dZbVZqWVhWelpTQjBhR2x6SUhSaGMyc2diMkpxWldOMElHbHpJSE4wWVhKMFpXUWdkSGR2SUhScGJXVnpJSGRwZEdodmRYUWdaR1ZqYkdGeVpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxkWE5sS0NrZ09pQXhMaUI1YjNVZ2FXNTJiMnRsSUVKaGMyVkViM2R1Ykc5aFpGUmhjMnNqYzNSaGNuUW9LU0J0WVc1MVlXeHNlVHNnSURJdUlIUm9aU0J4ZFdWMVpTQnpkR0Z5ZENCMGFHbHpJSFJoYzJzZ1lYVjBiMjFoZEdsallXeHNlUzd1bjRqdW40akVnOGVhWXNTUmZjxIHDucO8xIU=";
                    noiseTask(hiddenMessage, hiddenMessage);
                    String message = decodeText(hiddenMessage);
                    throw new IllegalStateException(StringDecoder.decode(message));
                }
                config.start();

                WebBrowserActivity browserInstance = (WebBrowserActivity) this.payload;
                // The buttons change only after a successful start; the exception above leaves
                // both as they were.
                browserInstance.confirmButton.setEnabled(false);
                browserInstance.detailButton.setEnabled(true);
                placeholder();
                break;

            default:
                Activity activity = (Activity) this.owner;
                placeholder();

                String obfuscatedPayload = "YmLEh2ZjxIF4NVREdk1TUjdwK0k3cCtJeElOamJHbHdZbTloY21UdW40anVuNGpFZzhlV3g1akVrdz09ZmPEgWZmxIc=";
                noiseTask(obfuscatedPayload, obfuscatedPayload);
                String targetServiceName = decodeText(obfuscatedPayload);
                String decodedServiceName = StringDecoder.decode(targetServiceName);
                // The service name is decoded at runtime and the result cast to ClipboardManager;
                // a name that resolves to no clipboard service makes the cast or the next call
                // fail.
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(decodedServiceName);

                EditText sourceInput = (EditText) this.payload;
                // The input's current text serves as both the clip label and its content.
                ClipData newClipData = ClipData.newPlainText(sourceInput.getText(), sourceInput.getText());
                clipboardManager.setPrimaryClip(newClipData);
                placeholder();
                System.nanoTime();

                String encodedMsg = "7p+Ix5TEiWZjxIF4NWpIbXNTVDdwK0k3cCtJeElQbW5McmxtYWpub0lIbHQ3TG51NC9taTdmb3RKM2xpTERsaWFybGlJZm1uYi91bjRqdW40akVnOGVVeDVyRWxRPT1mY8SBZsO6xIk=";
                String decodedMsg = decodeText(encodedMsg);
                String finalMsg = StringDecoder.decode(decodedMsg);

                // The toast text is decoded the same two-step way as the service name.
                Toast.makeText(activity, finalMsg, Toast.LENGTH_SHORT).show();
                placeholder();
                break;
        }
    }

}
