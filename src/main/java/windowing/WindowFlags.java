/*
 * Sets the display cutout mode on window attributes; it takes effect once those attributes are
 * applied to a window.
 */
package windowing;

import android.view.WindowManager;

public abstract class WindowFlags {
    // Lets a fullscreen window reach into the display cutout.
    public static void applyFlags(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
