/*
 * At the end of each animation, casts host by mode and hides that host's progressBar only if its
 * progress has reached 100. An animation that ends lower leaves the bar visible for the next one.
 */
package app.callback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

// Hides the progress bar once animateProgress has reached 100: mode 0 for WebViewController, 1 for WebViewSetup.
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int mode;
    public final Object host;

    public ProgressAnimatorListener(int mode, Object host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        if (mode == 0) {
            WebViewController controller = (WebViewController) host;
            // ProgressUpdateListener writes progress during the same animation, so here it holds
            // the last animated value.
            if (controller.progress >= 100) {
                controller.progressBar.setVisibility(View.GONE);
            }
        } else {
            WebViewSetup setup = (WebViewSetup) host;
            if (setup.progress >= 100) {
                setup.progressBar.setVisibility(View.GONE);
            }
        }
    }
}
