/*
 * Forwards the end of one autofocus pass to a handler 1.5 seconds later, with whether focus
 * succeeded as the message object.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

// Tells target, as message messageId, that a focus pass ended, so that it can ask for the next one.
public final class PreviewState implements Camera.AutoFocusCallback {
    public Handler target;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Handler handler = target;
        if (handler != null) {
            // Clearing target first means one arming yields at most one message; later callbacks
            // send nothing until target is set again.
            target = null;
            handler.sendMessageDelayed(handler.obtainMessage(messageId, success), 1500L);
        }
    }
}
