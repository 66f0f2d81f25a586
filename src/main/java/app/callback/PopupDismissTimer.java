/*
 * A 3000 ms CountDownTimer with one-second ticks that do nothing; once the caller starts it, only
 * onFinish acts, dismissing the popup.
 */
package app.callback;

import android.os.CountDownTimer;
import android.widget.PopupWindow;

// Dismisses the fullscreen video's rotation popup after three seconds.
public final class PopupDismissTimer extends CountDownTimer {
    public final PopupWindow popup;

    public PopupDismissTimer(PopupWindow popup) {
        super(3000L, 1000L);
        this.popup = popup;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        popup.dismiss();
    }
}
