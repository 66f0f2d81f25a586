/*
 * Clears target before sending, so a single request yields a single message, and frames that
 * arrive with no target are dropped. The message carries width as arg1, height as arg2 and the raw
 * bytes as obj.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

// Hands the next preview frame, with its size, to target as message messageId.
public final class FrameBuffer implements Camera.PreviewCallback {
    public Handler target;
    public int messageId;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Handler handler = target;
        if (handler != null) {
            target = null;
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
        }
    }
}
