/*
 * One listener serves several dialogs, with the mode fixed at construction deciding what a click
 * does; which matters only in mode 3. A cancel is routed into onClick as BUTTON_NEGATIVE. In mode
 * 3 that reaches the else branch and clears the file callbacks, while modes 1, 2 and 5 act on a
 * cancel just as on a click.
 */
package app.browser;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;

import app.startup.WebBrowserActivity;

/**
 * The screen's dialog answers, chosen by mode: 0-2 the storage permission dialog, 3 the file
 * chooser's items, 4 and 5 the exit dialog.
 */
public final class ShareOptionListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final WebBrowserActivity host;
    public final int mode;

    public ShareOptionListener(WebBrowserActivity host, int mode) {
        this.host = host;
        this.mode = mode;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 1:
                // Opens the system screen where all-files access is granted; the URI is the
                // package name prefixed with package:.
                Intent settings = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                        Uri.parse("package:" + host.getPackageName()));
                host.startActivity(settings);
                return;
            case 2:
                // The activity's permission result callback receives request code 1.
                host.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return;
            case 3:
                if (which == 0) {
                    // An empty MediaStore row is inserted first so the camera app has a
                    // destination; its Uri is kept in captureUri for the result of request 11.
                    host.captureUri = host.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                    Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    capture.putExtra(MediaStore.EXTRA_OUTPUT, host.captureUri);
                    host.startActivityForResult(capture, 11);
                } else if (which == 1) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.addCategory(Intent.CATEGORY_OPENABLE);
                    pick.setType("*/*");
                    // Several files may be chosen; the result comes back with request code 10000.
                    pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    host.startActivityForResult(pick, 10000);
                } else {
                    host.clearFileCallbacks();
                }
                return;
            case 5:
                host.finish();
                // Killing its own process after finish stops everything else the app still had
                // running.
                Process.killProcess(Process.myPid());
                return;
            default:
                // 0 and 4 leave things as they are
        }
    }
}
