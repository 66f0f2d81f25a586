/*
 * Checks the update offer against the local server started before each test. UpdateTask fetches
 * the update file and, when its version is newer than the installed one, shows a dialog whose
 * positive-button listener is the task itself. offer() finds that dialog by its listener, and
 * pressing that button starts the download.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;

import app.browser2.UpdateTask;
import app.webshell.R;
import config.AppConfig;

public class UpdateTest extends AppTestBase {
    @Before
    public void server() throws Exception {
        startServer();
    }

    private AlertDialog offer() {
        // -1 is DialogInterface.BUTTON_POSITIVE, so the offer is the dialog whose positive
        // listener is an UpdateTask.
        return showing(dialog -> listener(dialog, -1) instanceof UpdateTask);
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        AppConfig.storagePermissionNeeded = true;
        home();
        AlertDialog offer = offer();
        assertEquals(activity.getString(R.string.b6), shadowOf(offer).getTitle());
        assertEquals("Version 2 is ready: it is faster and fixes the download panel.", shadowOf(offer).getMessage());
        assertTrue(shadowOf(offer).isCancelable());
        // -2 is the negative button, which stays visible unless the update is forced.
        assertEquals(View.VISIBLE, offer.getButton(-2).getVisibility());
        // Accepting shows the prompt panel, whose text reaches 100% once the download from the
        // local server completes.
        press(offer, -1);
        assertEquals(View.VISIBLE, activity.promptPanel.getVisibility());
        waitFor(() -> "100%".equals(activity.promptText.getText().toString()));
    }

    @Test
    public void aForcedUpdateCannotBeDismissed() {
        home();
        // A third argument of true forces the update, so the offer cannot be cancelled and loses
        // its negative button.
        new UpdateTask(activity, AppConfig.updateUrl, true).run();
        AlertDialog offer = offer();
        assertFalse(shadowOf(offer).isCancelable());
        assertEquals(View.GONE, offer.getButton(-2).getVisibility());
    }

    @Test
    public void theSameVersionOrNoAnswerShowsNothing() {
        home();
        AlertDialog before = latestDialog();
        // Version code 2 makes the installed app as new as the offered version, and port 1 gets no
        // answer, so neither run adds a dialog.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        new UpdateTask(activity, AppConfig.updateUrl, false).run();
        new UpdateTask(activity, "http://localhost:1/update.txt", false).run();
        idle(0);
        assertSame(before, latestDialog());
    }
}
