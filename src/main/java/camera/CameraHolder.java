/*
 * Opens the camera once into a static field shared by every instance, then starts the preview on
 * the given surface. Frame and focus requests go out only while previewing. Each request stores
 * its handler and message id in a reused callback object, so a new request replaces a pending
 * one's destination.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

// The scanner's camera: its preview on a surface, and requests for frames and focus.
public final class CameraHolder {
    public static CameraHolder instance;
    public static Camera camera;
    public final Context context;
    public final FrameBuffer frameBuffer = new FrameBuffer();
    public final PreviewState previewState = new PreviewState();
    public final boolean oneShotPreview = true;
    public boolean previewing;

    public CameraHolder(Context context) {
        this.context = context;
    }

    public void startPreview(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        // Rotates only the shown preview by 90 degrees; the frame bytes handed to callbacks keep
        // the sensor's orientation.
        camera.setDisplayOrientation(90);
        camera.startPreview();
        previewing = true;
    }

    public void requestPreviewFrame(Handler handler, int messageId) {
        if (camera != null && previewing) {
            frameBuffer.target = handler;
            frameBuffer.messageId = messageId;
            // Being one-shot, only the next frame arrives, so each scan step needs a new request.
            camera.setOneShotPreviewCallback(frameBuffer);
        }
    }

    public void requestAutoFocus(Handler handler, int messageId) {
        if (camera != null && previewing) {
            previewState.target = handler;
            previewState.messageId = messageId;
            camera.autoFocus(previewState);
        }
    }
}
