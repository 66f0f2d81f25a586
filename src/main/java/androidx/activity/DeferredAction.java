/*
 * One Runnable whose kind picks the job. Kinds 10 and 11 unwrap an ActionRunnable, whose target is
 * a download listener and whose payload is the link, and hand both to
 * WebBrowserActivity.shareLink. Any other kind treats target as a CameraActivity and runs in two
 * passes kept apart by decoded. The first pass reads selectedImagePath into pixels, decodes them
 * and reposts this same object to the UI thread. The second pass dismisses the progress dialog,
 * then delivers the text or shows a toast.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import app.browser.WebDownloadListener;
import app.camera.activity.CameraActivity;
import app.startup.WebBrowserActivity;
import app.support.TbsDownloadListener;
import app.tasks.ActionRunnable;
import app.webshell.R;
import preview.CaptureThread;
import preview.PreviewHandler;

/**
 * Kinds 10 and 11: a page's download that openLink declined opens in the external browser (X5 and
 * system page view). Kind 12: decodes the image picked from the gallery off the main thread, then
 * runs again on the main thread with the result.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;
    /**
     * Stays null when the file does not decode into a bitmap or when CaptureThread.decode finds
     * nothing; the UI pass then shows scan_no_code.
     */
    public Result result;
    /**
     * Set before the repost so the second run takes the UI branch; without it the UI run would
     * decode again and repost itself endlessly.
     */
    public boolean decoded;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 10) {
            ActionRunnable action = (ActionRunnable) target;
            WebBrowserActivity.shareLink(((TbsDownloadListener) action.target).webActivity, (String) action.payload);
        } else if (kind == 11) {
            ActionRunnable action = (ActionRunnable) target;
            WebBrowserActivity.shareLink(((WebDownloadListener) action.target).activity, (String) action.payload);
        } else if (!decoded) {
            CameraActivity activity = (CameraActivity) target;
            Bitmap bitmap = BitmapFactory.decodeFile(activity.selectedImagePath);
            if (bitmap != null) {
                // One ARGB int per pixel, row by row: a 640x480 image gives 307200 entries, and a
                // stride equal to the width keeps the rows packed.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                result = CaptureThread.decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels), null);
            }
            // Set even when the bitmap is null, so the UI pass always runs and the progress dialog
            // is always dismissed.
            decoded = true;
            activity.runOnUiThread(this);
        } else {
            CameraActivity activity = (CameraActivity) target;
            activity.progressDialog.dismiss();
            if (result != null) {
                PreviewHandler.deliver(activity, result.getText());
            } else {
                Toast.makeText(activity, activity.getString(R.string.scan_no_code), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
