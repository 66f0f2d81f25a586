/*
 * Turns a ConfigEntry's download events into screen updates, with the constructor choosing the
 * mode. One built from a ClickActionListener takes its payload as the activity and drives the
 * download panel's promptText and buttons. One built from an Activity reacts only to the end,
 * running ActionRunnable kind 12 on the saved file or showing a failure message.
 */
package app.browser;

import android.app.Activity;

import app.browser2.BrowserUtils;
import app.startup.WebBrowserActivity;
import app.tasks.ActionRunnable;
import app.tasks.ClickActionListener;
import app.webshell.R;
import config.ConfigEntry;
import files.FileUtils;

// Hears a download: mode 0 shows it in the download panel, mode 1 announces a saved page image.
public final class ProgressReporter {
    public static final int PROGRESS = 0;
    public static final int COMPLETED = 1;
    public static final int PAUSED = 2;
    public static final int FAILED = 3;
    public final int mode;
    public final Activity owner;

    public ProgressReporter(ClickActionListener listener) {
        this.mode = 0;
        this.owner = (Activity) listener.payload;
    }

    public ProgressReporter(Activity owner) {
        this.mode = 1;
        this.owner = owner;
    }

    public void onEvent(ConfigEntry entry, int what, long done) {
        if (mode == 1) {
            if (what == COMPLETED) {
                new ActionRunnable(entry.file, 12, owner).run();
            } else if (what == FAILED) {
                BrowserUtils.showMessage(owner, owner.getString(R.string.download_failed));
            }
            return;
        }
        // Mode 0 needs the payload to have been a WebBrowserActivity; any other Activity throws
        // ClassCastException here.
        WebBrowserActivity activity = (WebBrowserActivity) owner;
        if (what == PROGRESS) {
            // Shows a percent when the size is known: 512 of 2048 bytes gives 512*100/2048 = 25%.
            // With a total of 0 or less, the raw count shows instead.
            activity.promptText.setText(entry.total > 0 ? done * 100 / entry.total + "%" : String.valueOf(done));
            return;
        }
        if (what == COMPLETED) {
            activity.promptText.setText("100%");
            FileUtils.openFile(activity, entry.file);
        } else if (what == FAILED) {
            activity.promptText.setText(R.string.download_failed);
        }
        // Every event other than PROGRESS ends here, so confirm becomes pressable and detail does
        // not.
        activity.confirmButton.setEnabled(true);
        activity.detailButton.setEnabled(false);
    }
}
