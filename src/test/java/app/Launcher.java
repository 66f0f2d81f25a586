/*
 * Starts the app under Robolectric, runs 4 seconds of scheduled work past the splash, and prints
 * what a user would see. It prints the visible view tree, every dialog still showing, and which
 * page view is active along with the address it loaded. The url system property picks the start
 * address, and it asserts nothing.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

// Starts the app under Robolectric as Android does, runs past the splash and prints the screen.
// Run: mvn -q test -Dtest=Launcher
public class Launcher extends AppTestBase {
    @Test
    public void run() throws Exception {
        startServer();
        start(System.getProperty("url"));
        idle(4000);
        System.out.println("== screen");
        print(activity.getWindow().getDecorView(), "");
        // Dialogs that were shown and already closed are skipped; those that cannot be cancelled
        // are marked as blocking.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog " + dialog.getClass().getSimpleName() + " title '" + shadowOf(dialog).getTitle() + "'"
                        + (dialog instanceof AlertDialog ? " message '" + shadowOf((AlertDialog) dialog).getMessage() + "'" : "")
                        + (dialog.isShowing() && !shadowOf(dialog).isCancelable() ? " (blocking)" : ""));
            }
        }
        // When systemWebView is null the x5 view's own URL is printed instead, and with no
        // container at all the line reads "none".
        View page = activity.webContainer;
        System.out.println("== page view " + (page == null ? "none" : page.getClass().getSimpleName()
                + " loaded " + (activity.systemWebView != null ? shadowOf(activity.systemWebView).getLastLoadedUrl() : activity.x5WebView.getUrl())));
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped with all their children, so only what is visible on
        // screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without a positive id have no resource entry to look up.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " '" + ((TextView) view).getText() + "'" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        // A WebView is a ViewGroup, but its internal children are not printed.
        if (view instanceof ViewGroup && !(view instanceof android.webkit.WebView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
