/*
 * Checks the expiry block that can stop the app at start. With the local server running, startup
 * ends on a dialog that cannot be cancelled, and its negative button closes it only to show a new
 * one; a past date in the preferences blocks at once.
 */
package app;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ExpiryTest extends AppTestBase {
    @Test
    public void theStandInRefusesSoTheAppIsBlockedAndItsButtonAsksAgain() throws Exception {
        startServer();
        start();
        AlertDialog blocking = expiryDialog();
        assertTrue(blocking.isShowing());
        // The user cannot dismiss the dialog with back or outside touches.
        assertFalse(shadowOf(blocking).isCancelable());
        press(blocking, -2);
        assertFalse(blocking.isShowing());
        AlertDialog again = expiryDialog();
        // A new dialog instance appears, not the same one shown again, so the app stays blocked.
        assertNotSame(blocking, again);
        assertTrue(again.isShowing());
    }

    @Test
    public void aStoredDateInThePastBlocksAtOnce() {
        // The date is written to the preferences file named after the activity before start()
        // reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("app.startup.WebBrowserActivity", 0).edit()
                .putString("", "Jan 1 2020").commit();
        start();
        AlertDialog blocking = latestDialog();
        assertTrue(blocking.isShowing());
        assertFalse(shadowOf(blocking).isCancelable());
        // The negative button carries a ConfirmListener, and the splash stays visible under the
        // dialog.
        assertTrue(listener(blocking, -2) instanceof app.callback.ConfirmListener);
        assertTrue(activity.splashContainer.getVisibility() == View.VISIBLE);
    }
}
