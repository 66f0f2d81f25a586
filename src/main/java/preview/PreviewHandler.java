/*
 * Drives one scan on the main thread. It starts CaptureThread, waits until that thread's handler
 * exists, then requests one preview frame and one autofocus pass. Each miss (d5) asks for another
 * frame and a hit (d6) delivers the text. Each d2 focus answer re-arms autofocus only while state
 * is 1, so focusing stops after a hit.
 */
package preview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import org.greenrobot.eventbus.EventBus;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import app.browser2.AnalyticsEvent;
import app.camera.activity.CameraActivity;
import app.webshell.R;
import camera.CameraHolder;

// The scanner screen's side of the decoding: asks for frames until one holds a code (state 1 preview, 2 success, 3 done).
public final class PreviewHandler extends Handler {
    public final CameraActivity activity;
    public final CaptureThread thread;
    public int state;

    public PreviewHandler(CameraActivity activity, Collection<BarcodeFormat> formats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // A null formats collection limits decoding to QR codes.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats != null ? formats : EnumSet.of(BarcodeFormat.QR_CODE));
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        this.thread = new CaptureThread(this, hints);
        thread.start();
        try {
            thread.latch.await();
        } catch (InterruptedException e) {
            // the thread is up all the same
        }
        state = 1;
        // The frame goes straight to the decode thread's handler as d4, so decoding never runs on
        // the main thread.
        CameraHolder.instance.requestPreviewFrame(thread.handler, R.id.d4);
        CameraHolder.instance.requestAutoFocus(this, R.id.d2);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.d6) {
            state = 2;
            deliver(activity, (String) message.obj);
        } else if (message.what == R.id.d5) {
            state = 1;
            CameraHolder.instance.requestPreviewFrame(thread.handler, R.id.d4);
        } else if (message.what == R.id.d2 && state == 1) {
            CameraHolder.instance.requestAutoFocus(this, R.id.d2);
        }
    }

    // A scanned text goes to the browser, which loads it; the scanner closes.
    public static void deliver(Activity activity, String text) {
        // Posts the text with code 33221 on the default EventBus, then finishes the scanner
        // activity.
        EventBus.getDefault().post(new AnalyticsEvent(33221, text));
        activity.finish();
    }
}
