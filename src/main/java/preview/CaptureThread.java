/*
 * Runs a looper thread that decodes barcodes from camera preview frames with ZXing. Its handler
 * exists only after run has started, so the latch lets the creator wait for it. PreviewHandler
 * sends frames as d4 and gets back d6 with the text or d5 on a miss; dp stops the loop.
 */
package preview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import app.webshell.R;

// The scanner's decode thread: decodes each preview frame (d4) and tells the screen's handler.
public final class CaptureThread extends Thread {
    public final PreviewHandler owner;
    public final Map<DecodeHintType, Object> hints;
    public final CountDownLatch latch = new CountDownLatch(1);
    public Handler handler;

    public CaptureThread(PreviewHandler owner, Map<DecodeHintType, Object> hints) {
        this.owner = owner;
        this.hints = hints;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.d4) {
                    byte[] data = (byte[]) message.obj;
                    // arg1 and arg2 are the frame's width and height. The crop covers the whole
                    // frame, unmirrored, and only the luminance plane at the start of data is
                    // read.
                    Result result = decode(new PlanarYUVLuminanceSource(data, message.arg1, message.arg2, 0, 0,
                            message.arg1, message.arg2, false), hints);
                    if (result != null) {
                        Message.obtain(owner, R.id.d6, result.getText()).sendToTarget();
                    } else {
                        Message.obtain(owner, R.id.d5).sendToTarget();
                    }
                } else if (message.what == R.id.dp) {
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down after handler is assigned, so a waiter that gets past the latch sees a
        // non-null handler.
        latch.countDown();
        // Blocks here, handling messages, until dp quits the looper.
        Looper.loop();
    }

    // The code in the picture, or null when it holds none.
    public static Result decode(LuminanceSource source, Map<DecodeHintType, Object> hints) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            // ZXing signals a missing code, a bad checksum or a bad format with ReaderException
            // subclasses; all of them become null.
            return null;
        }
    }
}
