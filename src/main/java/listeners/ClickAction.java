/*
 * Serves several scanner buttons with one listener class, choosing the action by the mode fixed at
 * construction.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import app.camera.activity.CameraActivity;

// The scanner's buttons: 0 picks an image from the gallery, 1 switches the flash, 2 closes.
public final class ClickAction implements View.OnClickListener {
    public final CameraActivity activity;
    public final int mode;

    public ClickAction(CameraActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(View view) {
        if (mode == 0) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // The picked image comes back to the activity's result callback under request code
            // 100.
            activity.startActivityForResult(pick, 100);
        } else if (mode == 1) {
            // Flipped before the call, so toggleFlash runs while flashOn already holds the new
            // state.
            activity.flashOn = !activity.flashOn;
            activity.toggleFlash();
        } else {
            // Every mode other than 0 and 1 closes the scanner.
            activity.finish();
        }
    }
}
