/*
 * Drives the QR scanner screen end to end under Robolectric. openScanner goes from the home page,
 * through the permission and the scan button, to a CameraActivity built from the intent the home
 * activity started. surfaceReady then gives that activity a shadow camera whose preview size
 * matches the frames that frame() builds. Camera frames and a gallery PNG are both drawn from the
 * same QR matrix for SCANNED, so each decoding path is proven by the page loading that address.
 * The static imagePath is shared with the Media provider and must be set before a picked result is
 * delivered, because the provider reads it on each query.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.camera.activity.CameraActivity;
import app.webshell.R;
import camera.CameraHolder;

public class ScannerTest extends AppTestBase {
    /**
     * The address encoded into every test code; a successful decode is proven by the page's last
     * loaded URL being equal to it.
     */
    private static final String SCANNED = "http://localhost:8765/scanned";
    /**
     * Side length in pixels of the code matrix, the camera preview and the gallery bitmap, so one
     * value keeps all three aligned; 240 gives a luminance plane of 57600 bytes.
     */
    private static final int SIZE = 240;
    /**
     * Static so that the provider instance Robolectric creates can read it; the gallery test later
     * points it at a file that does not exist.
     */
    static String imagePath;

    // MediaStore on the device: answers the gallery's query with the picked image's path.
    public static final class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // MatrixCursor.addRow throws unless the row length equals the column count, so this
            // works only for a projection with exactly one column, which gets the path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{imagePath});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Both the camera frames and the gallery bitmap read this matrix with get(x, y), where a set
     * bit is a dark module.
     */
    private static BitMatrix code() throws Exception {
        return new QRCodeWriter().encode(SCANNED, BarcodeFormat.QR_CODE, SIZE, SIZE);
    }

    // A camera frame (NV21: the luminance plane, then the colour) that shows the code, or nothing.
    private static byte[] frame(boolean withCode) throws Exception {
        BitMatrix code = code();
        // NV21 needs one luminance byte per pixel plus half as many again for the interleaved
        // colour samples: 240 × 240 × 3 / 2 = 86400 bytes.
        byte[] frame = new byte[SIZE * SIZE * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // Only indices below SIZE × SIZE are luminance, and index i maps to column i % SIZE
            // and row i / SIZE, so i = 241 is pixel (1, 1). Set bits become 0 (black); everything
            // else becomes 255, including the whole colour plane and every byte of the empty
            // frame.
            frame[i] = (byte) (i < SIZE * SIZE && withCode && code.get(i % SIZE, i / SIZE) ? 0 : 255);
        }
        return frame;
    }

    private CameraActivity openScanner() {
        home();
        // the camera permission is a hidden name
        shadowOf(activity.getApplication()).grantPermissions("");
        // With the permission already granted, the scan button starts the scanner activity
        // directly instead of requesting the permission first.
        click(R.id.cs);
        return started();
    }

    private CameraActivity started() {
        // Skips started intents that have no component, so only an explicit activity launch is
        // matched.
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && started.getComponent() == null) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(CameraActivity.class.getName(), started.getComponent().getClassName());
        // Builds the scanner from the very intent the app started, so whatever it carries reaches
        // onCreate.
        ActivityController<CameraActivity> scanner = Robolectric.buildActivity(CameraActivity.class, started).create().start();
        // onResume looks up the audio service under a hidden name and throws; the screen goes on from there
        assertThrows(NullPointerException.class, scanner::resume);
        return scanner.get();
    }

    private void surfaceReady(CameraActivity scanner) {
        // Takes the shadow camera's parameters and forces the preview size to SIZE × SIZE, so that
        // buffers built by frame() match the preview.
        Camera.Parameters parameters = Camera.open().getParameters();
        parameters.setPreviewSize(SIZE, SIZE);
        // CameraHolder.camera is static and outlives a screen, so it is reset before
        // surfaceCreated, and the parameters then go to whichever camera that call stores there.
        CameraHolder.camera = null;
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.dx)).getHolder());
        CameraHolder.camera.setParameters(parameters);
    }

    @Test
    public void theCameraOpensOnceThePermissionIsGranted() {
        home();
        shadowOf(activity).clearNextStartedActivities();
        click(R.id.cs);
        // Without the permission, the click only requests it, with request code 10; the next call
        // discards one started intent and the call after it proves that no other one remains.
        assertEquals(10, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).getNextStartedActivity();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(activity.getApplication()).grantPermissions("");
        // Sends a granted result (0 is PackageManager.PERMISSION_GRANTED) for the same request
        // code, and that is what opens the scanner.
        activity.onRequestPermissionsResult(10, new String[]{""}, new int[]{0});
        assertTrue(started().findViewById(R.id.dx) instanceof SurfaceView);
    }

    @Test
    public void aFrameWithACodeLoadsItsAddress() throws Exception {
        CameraActivity scanner = openScanner();
        surfaceReady(scanner);
        // An empty frame must not finish the screen. The wait requires the handler to reach state
        // 1 and the holder's frame buffer to have a target before the frame with the code is sent.
        shadowOf(CameraHolder.camera).invokePreviewCallback(frame(false));
        waitFor(() -> scanner.previewHandler.state == 1 && CameraHolder.instance.frameBuffer.target != null);
        assertFalse(scanner.isFinishing());
        shadowOf(CameraHolder.camera).invokePreviewCallback(frame(true));
        // Polls until the scanner finishes itself after the successful decode.
        waitFor(scanner::isFinishing);
        assertEquals(SCANNED, page().getLastLoadedUrl());

        // Pausing releases the static camera and drops the preview handler.
        scanner.onPause();
        assertNull(CameraHolder.camera);
        assertNull(scanner.previewHandler);
    }

    @Test
    public void aGalleryImageIsDecodedTheSameWay() throws Exception {
        CameraActivity scanner = openScanner();
        // Registers Media under the "media" authority, so that queries the activity makes there
        // return imagePath.
        Robolectric.setupContentProvider(Media.class, "media");
        BitMatrix code = code();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                // Draws the same matrix in opaque black on opaque white, so the gallery image
                // carries the same code as the camera frames.
                bitmap.setPixel(x, y, code.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        // Written to the working directory as a PNG; the quality value of 100 is ignored for this
        // lossless format.
        File image = new File("code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        scanner.findViewById(R.id.dt).performClick();
        Intent pick = shadowOf(scanner).getNextStartedActivityForResult().intent;
        // Must be set before the result arrives, because handling that result queries the
        // provider.
        imagePath = image.getAbsolutePath();
        // A documents-provider URI for an image. The same URI is reused for the second scanner,
        // where the provider now returns a missing file.
        Uri picked = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        shadowOf(scanner).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // The progress dialog shows while the picked image is decoded and is dismissed before the
        // scanner finishes.
        assertTrue(scanner.progressDialog.isShowing());
        waitFor(scanner::isFinishing);
        assertFalse(scanner.progressDialog.isShowing());
        assertEquals(SCANNED, page().getLastLoadedUrl());

        // The path now names a file that does not exist, so decoding fails: the dialog closes, the
        // no-code toast shows and the scanner stays open.
        imagePath = new File("missing.png").getAbsolutePath();
        CameraActivity second = openScanner();
        second.findViewById(R.id.dt).performClick();
        shadowOf(second).receiveResult(shadowOf(second).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(picked));
        waitFor(() -> !second.progressDialog.isShowing());
        assertEquals(activity.getString(R.string.scan_no_code), ShadowToast.getTextOfLatestToast());
        assertFalse(second.isFinishing());
    }

    @Test
    public void theFlashSwitchesAndCloseFinishes() throws Exception {
        CameraActivity scanner = openScanner();
        // The first press turns the flash on and the second turns it off again, as the camera's
        // parameters confirm.
        scanner.findViewById(R.id.du).performClick();
        assertTrue(scanner.flashOn);
        scanner.findViewById(R.id.du).performClick();
        assertEquals("off", CameraHolder.camera.getParameters().getFlashMode());
        // The close button finishes the scanner.
        scanner.findViewById(R.id.e7).performClick();
        assertTrue(scanner.isFinishing());
    }
}
