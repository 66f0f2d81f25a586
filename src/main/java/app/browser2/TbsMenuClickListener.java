/*
 * Reads the link or image address from the hit result at click time, hands it to the static
 * choose, then dismisses the menu. choose is shared with WebMenuClickListener and keys on the
 * item's position.
 */
package app.browser2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.tencent.smtt.sdk.WebView;

import app.browser.ProgressReporter;
import app.startup.WebBrowserActivity;
import config.ConfigEntry;

// The X5 page view's long-press menu: b4 save image, b8 copy link, b7 open in browser, ai close.
public final class TbsMenuClickListener implements DialogInterface.OnClickListener {
    public final TbsLongClickListener owner;
    public final WebView.HitTestResult hitResult;

    public TbsMenuClickListener(TbsLongClickListener owner, WebView.HitTestResult hitResult) {
        this.owner = owner;
        this.hitResult = hitResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        choose(owner.activity, which, hitResult.getExtra());
        dialog.dismiss();
    }

    static void choose(Activity activity, int which, String url) {
        if (which == 0) {
            ConfigEntry entry = new ConfigEntry(url);
            // Saves into the app's own Pictures folder, where a mode-1 ProgressReporter announces
            // the result.
            entry.target = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
            entry.enabled = true;
            entry.listener = new ProgressReporter(activity);
            entry.start();
        } else if (which == 1) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            // The URL serves as both the clip's label and its text.
            clipboard.setPrimaryClip(ClipData.newPlainText(url, url));
        } else if (which == 2) {
            // Because of this cast, this item works only when choose gets a WebBrowserActivity.
            WebBrowserActivity.shareLink((WebBrowserActivity) activity, url);
        }
    }
}
