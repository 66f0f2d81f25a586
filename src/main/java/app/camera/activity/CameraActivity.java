/*
 * Runs a camera preview screen with a gallery button, a flash button and a capture label, each
 * wired to a listeners.ClickAction with its own index. The camera and its preview state sit in
 * static fields of CameraHolder, so every instance of this activity shares them. onResume starts
 * the preview at once if the surface already exists, or registers for surfaceCreated to start it
 * later; in both paths a PreviewHandler is created only after startPreview succeeds. onPause tears
 * this down in a fixed order: flash off, preview stopped and frame targets cleared, capture thread
 * waited on and joined, then the camera released. onActivityResult resolves a picked gallery image
 * to a file path and hands further work to a background task behind a modal progress dialog.
 */
package app.camera.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.DeferredAction;

import base.BaseActivity;

import common.TaskExecutor;
import common.CameraCallback;

import camera.CameraHolder;
import camera.FrameBuffer;
import camera.PreviewState;
import camera.ReflectionHelper;

import preview.CaptureThread;
import preview.PreviewHandler;

import dialogs.UiHandler;

import app.webshell.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;

import app.startup.StringDecoder;
import app.browser.main.camera.view.PreviewSurface;

public class CameraActivity extends BaseActivity implements SurfaceHolder.Callback, CameraCallback {
    public final UiHandler uiHandler = new UiHandler(this);
    public PreviewSurface previewView;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed and onCreate; onResume uses it to
     * choose between starting the preview now and waiting for the surface callback.
     */
    public boolean surfaceReady;
    public RelativeLayout galleryButton;
    public RelativeLayout flashButton;
    public TextView captureLabel;
    public ProgressDialog progressDialog;
    /**
     * Holds the path found by onActivityResult, or null when the lookup threw or matched no row.
     */
    public String selectedImagePath;
    /**
     * toggleFlash reads this flag but never changes it, so a caller must flip it before calling,
     * as onPause does.
     */
    public boolean flashOn = false;
    public boolean resumed;
    /**
     * Non-null only while a preview session is running; onPause sets it back to null after
     * shutting down the capture thread.
     */
    public PreviewHandler previewHandler;

    public CameraActivity() {
        dummyToken();
    }

    /**
     * Applies the flash state that flashOn already holds: when true it shows drawable ay and sets
     * a decoded mode, otherwise it shows b3 and sets "off". If no camera is held it opens one
     * first, so calling this after onPause has released the camera reopens the device.
     */
    public final void toggleFlash() {
        if (CameraHolder.camera == null)
            CameraHolder.camera = Camera.open();
        Camera camera = CameraHolder.camera;
        Camera.Parameters parameters;
        String flashMode;
        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(R.drawable.ay));
            parameters = camera.getParameters();
            dummyToken();
            ViewConfiguration.getPressedStateDuration();
            flashMode = StringDecoder.decode(decodeString(""));
        } else {
            flashButton.setBackground(getResources().getDrawable(R.drawable.b3));
            parameters = camera.getParameters();
            dummyToken();
            flashMode = "off";
            dummyCheck("off", "off");
        }
        // The Parameters object is only a copy, so the new flash mode takes effect only once it is
        // set back on the camera on the next line.
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
        dummyToken();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        Application application = getApplication();
        // The holder is created once per process and then reused by every later instance of this
        // activity.
        if (CameraHolder.instance == null)
            CameraHolder.instance = new CameraHolder(application);
        previewView = (PreviewSurface) findViewById(R.id.e_);
        galleryButton = (RelativeLayout) findViewById(R.id.dt);
        flashButton = (RelativeLayout) findViewById(R.id.du);
        captureLabel = (TextView) findViewById(R.id.e7);

        // Each view gets a ClickAction with a different index (0, 1, 2), so one listener class
        // serves all three views.
        galleryButton.setOnClickListener(new listeners.ClickAction(this, 0));
        flashButton.setOnClickListener(new listeners.ClickAction(this, 1));

        captureLabel.setOnClickListener(new listeners.ClickAction(this, 2));
        // Starting false makes the first onResume register the surface callback instead of
        // starting a preview on a surface that does not exist yet.
        surfaceReady = false;
        dummyToken();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        dummyToken();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag is flipped before toggleFlash so the torch is really switched off before the
        // camera is released; calling toggleFlash alone would only re-apply the current state.
        if (flashOn) {
            this.flashOn = !this.flashOn;
            toggleFlash();
        }

        if (previewHandler != null) {
            previewHandler.state = 3;
            CameraHolder cameraHolder = CameraHolder.instance;
            Camera camera = CameraHolder.camera;
            // Stop a running preview and detach its callbacks
            if (camera != null) {
                if (cameraHolder.previewing) {
                    if (!cameraHolder.oneShotPreview) {
                        camera.setPreviewCallback(null);
                    }
                    CameraHolder.camera.stopPreview();
                    // Clearing the target and message id on both frame objects leaves any frame
                    // that arrives after stopPreview with no handler to post to.
                    FrameBuffer frameBuffer = cameraHolder.frameBuffer;
                    frameBuffer.target = null;
                    frameBuffer.messageId = 0;
                    PreviewState previewState = cameraHolder.previewState;
                    previewState.target = null;
                    previewState.messageId = 0;
                    cameraHolder.previewing = false;
                }
            }
            CaptureThread thread = previewHandler.thread;
            try {
                // Waiting on the latch first ensures the thread's handler exists before a message
                // is sent to it; an interrupt only ends the wait early and teardown goes on.
                thread.latch.await();
            } catch (InterruptedException ie) {
                // ignore
            }

            // The message goes to the capture thread, and the join makes sure that thread has
            // ended before the handler's pending d6 and d5 messages are dropped.
            Message.obtain(thread.handler, R.id.dp).sendToTarget();
            try {
                thread.join();
            } catch (InterruptedException e) {
                // ignore
            }
            previewHandler.removeMessages(R.id.d6);
            previewHandler.removeMessages(R.id.d5);
            previewHandler = null;
        }
        // This runs even when no handler exists, for example when only toggleFlash opened the
        // camera.
        if (CameraHolder.camera != null) {
            Object reflectionTarget = ReflectionHelper.target;
            if (reflectionTarget != null) {
                System.nanoTime();
                ReflectionHelper.invoke(ReflectionHelper.method, reflectionTarget, new Object[] {false});
            }

            // Releasing the camera and nulling the shared field lets the next toggleFlash open the
            // device again.
            CameraHolder.camera.release();
            CameraHolder.camera = null;
        }
        dummyToken();
    }

    @Override
    public final void onResume() {
        super.onResume();

        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.dx)).getHolder();
        // The labelled block lets a failed startPreview skip handler creation while the rest of
        // onResume still runs.
        preview:
        if (surfaceReady) {
            try {
                CameraHolder.instance.startPreview(holder);
            } catch (IOException | RuntimeException e) {
                break preview;
            }
            if (previewHandler == null)
                previewHandler = new PreviewHandler(this, null, null);
        } else {
            // With no surface yet, this activity becomes the callback so that surfaceCreated
            // starts the preview; the push-buffers type is only honoured on old platform versions.
            holder.addCallback(this);
            holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        dummyToken();
        dummyCheck("", "");
        AudioManager audioManager = (AudioManager)getSystemService(StringDecoder.decode(decodeString("")));
        int ringerMode = audioManager.getRingerMode();
        resumed = true;
        dummyToken();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 100 with RESULT_OK is handled here; every other result goes straight
        // to super.
        if (resultCode == RESULT_OK && requestCode == 100) {
            Uri uri = data.getData();
            String imagePath = null;
            try {
                // Document ids have the form "type:id", so "image:42" yields "42"; an id without a
                // colon is used whole. A URI that is not a document URI throws, and the catch
                // leaves the path null.
                String documentId = DocumentsContract.getDocumentId(uri);

                dummyToken();
                dummyCheck(":", ":");

                String[] idParts = documentId.split(":");
                if (idParts != null) {
                    String id = idParts.length > 1 ? idParts[1] : idParts[0];

                    String[] column = new String[1];
                    dummyToken();
                    Thread.yield();
                    column[0] = StringDecoder.decode(decodeString(""));

                    dummyToken();
                    dummyCheck("", "");
                    String sel = StringDecoder.decode(decodeString(""));
                    String selectedImage = null;

                    // Queries the external images table for one column, with the id bound as the
                    // selection argument.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column,
                            sel, new String[] { id }, null);

                    int columnIndex = cursor.getColumnIndex(column[0]);

                    // Only the first matching row is read; with no rows selectedImage stays null.
                    if (cursor.moveToFirst()) {
                        selectedImage = cursor.getString(columnIndex);
                    }
                    cursor.close();

                    imagePath = selectedImage;
                }

            } catch (Exception e) {
            }
            // Any failure above leaves imagePath null, yet it is still stored here and the
            // background task still starts.
            selectedImagePath = imagePath;
            // The dialog is created once and reused on later results.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(this);

            dummyToken();
            dummyCheck("", "");
            progressDialog
                    .setMessage(StringDecoder.decode(decodeString("")));
            // A non-cancelable dialog cannot be dismissed by the user with back or an outside tap.
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The rest of the work runs on TaskExecutor's thread through DeferredAction, which
            // receives the code 12 and this activity.
            TaskExecutor.getInstance().execute(new DeferredAction(12, this));

        }
        super.onActivityResult(requestCode, resultCode, data);
        dummyToken();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        dummyToken();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The guard starts the preview only on the first creation after a surfaceDestroyed, so a
        // repeated callback cannot start it twice.
        if (!surfaceReady) {
            surfaceReady = true;
            // If startPreview fails, surfaceReady stays true and no handler is created.
            try {
                CameraHolder.instance.startPreview(holder);
            } catch (IOException | RuntimeException e) {
                dummyToken();
                return;
            }
            if (previewHandler == null)
                previewHandler = new PreviewHandler(this, null, null);
        }
        dummyToken();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for surfaceCreated again.
        surfaceReady = false;
        dummyToken();
    }

    // Decodes Base64 input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeString(String key) {
        try {
            // Invalid Base64 throws IllegalArgumentException; the catch then returns key
            // unchanged.
            byte[] binaryData = Base64.decode(key, Base64.DEFAULT);
            Runtime.getRuntime();
            String decodedBase64 = new String(binaryData);
            dummyToken();
            SystemClock.uptimeMillis();
            String[] split = decodedBase64.split("");
            Collections.emptySet();
            // When the split yields fewer than two parts, this index throws and the method falls
            // back to returning key.
            String sentence = split[1];
            dummyToken();
            dummyCheck("\\'", "\\'");
            dummyToken();
            Executors.defaultThreadFactory();
            sentence = sentence.replace("\\'", "\'");
            ViewConfiguration.getLongPressTimeout();
            dummyToken();
            Collections.emptySet();
            dummyToken();
            Runtime.getRuntime();
            sentence = sentence.replace("", "\n");
            Locale.getDefault();
            dummyToken();
            dummyToken();
            dummyCheck("", "");
            sentence = sentence.replace("", "");
            Resources.getSystem();
            dummyToken();
            return sentence;
        } catch (Exception ignored) {
            dummyToken();
        }
        return key;
    }

    // Returns a fixed value; has no other effect.
    public static String dummyToken() {
        return "";
    }

    // Has no effect.
    public static void dummyCheck(String target, String replacement) {
    }
}
