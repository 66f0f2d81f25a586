/*
 * On every animation frame, reads the animated Integer and writes it into both the host's progress
 * field and its progressBar. Mode 0 casts host to WebViewController, and any other mode casts it
 * to WebViewSetup.
 */
package app.callback;

import android.animation.ValueAnimator;

// Moves the progress bar with animateProgress: mode 0 for WebViewController, 1 for WebViewSetup.
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;
    public final Object host;

    public ProgressUpdateListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The animator must produce ints; a float animator makes this cast throw.
        int value = (Integer) animator.getAnimatedValue();
        if (mode == 0) {
            WebViewController controller = (WebViewController) host;
            controller.progress = value;
            controller.progressBar.setProgress(value);
        } else {
            WebViewSetup setup = (WebViewSetup) host;
            setup.progress = value;
            setup.progressBar.setProgress(value);
        }
    }
}
