/*
 * The same object runs twice. A null packageUrl marks the network pass, and setting it just before
 * runOnUiThread turns the second run into the dialog pass. The dialog's OK button, handled by
 * onClick, opens the package address with BrowserUtils.showPanel.
 */
package app.browser2;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.net.URL;

import app.startup.WebBrowserActivity;
import app.webshell.R;

/**
 * The update check. Off the main thread it reads the update description (the newest version code,
 * the package's address, a message, a line each) and, when that version is newer than the app's,
 * runs again on the main thread to offer the package.
 */
public final class UpdateTask implements Runnable, DialogInterface.OnClickListener {
    public final WebBrowserActivity activity;
    public final String updateUrl;
    public final boolean force;
    public String packageUrl;
    public String message;

    public UpdateTask(WebBrowserActivity activity, String updateUrl, boolean force) {
        this.activity = activity;
        this.updateUrl = updateUrl;
        this.force = force;
    }

    @Override
    public void run() {
        if (packageUrl != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.b6))
                    .setMessage(message).setPositiveButton(activity.getString(R.string.ak), this);
            // A forced update gets no cancel button and cannot be dismissed with back, so only OK
            // closes it.
            if (force) {
                builder.setCancelable(false);
            } else {
                builder.setNegativeButton(activity.getString(R.string.ai), null);
            }
            builder.show();
            return;
        }
        try {
            // With a limit of 3, everything after the second newline stays in the message,
            // newlines included.
            String[] lines = HttpClientAdapter.read(updateUrl).split("\n", 3);
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            // A description starting with 12 against an installed versionCode of 11 offers the
            // update; 11 or lower does not.
            if (Integer.parseInt(lines[0].trim()) > installed) {
                // A description with fewer than three lines throws here and lands in the catch, so
                // no dialog appears.
                message = lines[2].trim();
                // A relative second line resolves against updateUrl's folder; an absolute one is
                // kept as it is.
                packageUrl = new URL(new URL(updateUrl), lines[1].trim()).toString();
                activity.runOnUiThread(this);
            }
        } catch (Exception e) {
            // no answer: nothing to offer
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BrowserUtils.showPanel(activity, packageUrl);
    }
}
