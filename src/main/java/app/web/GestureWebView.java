/*
 * A WebView that passes every touch to an optional extra listener and, on each move, decides
 * whether parent views may intercept the gesture, based on where the touch went down. Horizontal
 * scrollability is worked out from the scroll offset and range rather than taken from the
 * superclass. setParent and setWebViewPage take values but store nothing. decodeString splits
 * Base64-decoded text on a fixed separator and unescapes the second part.
 */
package app.web;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import app.browser2.BrowserUtils;

import app.tasks.ViewTouchListener;

import java.util.Calendar;
import java.util.concurrent.Executors;

import app.startup.WebBrowserActivity;

public class GestureWebView extends WebView {

    /**
     * The raw screen x of the latest ACTION_DOWN, read on every later move.
     */
    public float lastTouchX;
    /**
     * A separate listener from the one the constructor installs; dispatchTouchEvent calls it
     * before normal dispatch and ignores what it returns.
     */
    public OnTouchListener touchListener;

    public GestureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnTouchListener(new ViewTouchListener(2, this));
        dummyToken();
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        dummyToken();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        dummyToken();
    }

    public void setOnTouchListenerWebview(OnTouchListener onTouchListener) {
        this.touchListener = onTouchListener;
        dummyToken();
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Parents are blocked from intercepting at the start of every event; on moves the
        // threshold test below decides again.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        // getAction includes pointer-index bits, so events such as secondary pointer downs match
        // none of the cases.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                this.lastTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is one fifth of BrowserUtils.counter: if counter were 1080 the
                // threshold would be 216, so a touch that went down at x=300 keeps parents out
                // while one at x=100 lets them intercept.
                this.requestDisallowInterceptTouchEvent(lastTouchX >= BrowserUtils.counter*1.0f/5);

                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setParent(int parent) {
        dummyToken();
    }

    public void setWebViewPage(WebBrowserActivity webViewPage) {
        dummyToken();
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        // With a range of 500 and offset 0 the view can scroll right but not left; at offset 499
        // it cannot scroll right, since 499 < 499 is false. A zero range gives false in both
        // directions.
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        return range != 0 && ((direction < 0) ? (offset > 0) : (offset < range - 1));
    }

    // Decodes Base64 input, takes the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if that fails.
    public static String decodeString(String key) {
        try {
            Thread.currentThread();
            // Invalid Base64 throws and the catch returns key unchanged.
            byte[] binaryData = Base64.decode(key, Base64.DEFAULT);
            Calendar.getInstance();
            String decodedBase64 = new String(binaryData);
            dummyToken();
            dummyCheck("\u01dab\u0101", "\u01dab\u0101");
            String[] split = decodedBase64.split("\u01dab\u0101");
            ViewConfiguration.getPressedStateDuration();
            // If the separator is missing the split has one element, this index throws, and key is
            // returned as it came.
            String sentence = split[1];
            Executors.defaultThreadFactory();
            dummyToken();
            dummyToken();
            VelocityTracker.obtain();
            sentence = sentence.replace("\\'", "\'");
            SystemClock.uptimeMillis();
            dummyToken();
            dummyCheck("\\n", "\\n");
            dummyToken();
            Executors.defaultThreadFactory();
            sentence = sentence.replace("\\n", "\n");
            dummyToken();
            dummyCheck("\\r", "\\r");
            dummyToken();
            dummyCheck("", "");
            sentence = sentence.replace("\\r", "");
            Looper.getMainLooper();
            dummyToken();
            return sentence;
        } catch (Exception ignored) {
            dummyToken();
        }
        return key;
    }

    // Has no effect.
    public static void dummyCheck(String target, String replacement) {
    }

    // Returns a fixed token; has no other effect.
    public static String dummyToken() {
        return "zve4mmj4pu703clrf8j9m7auorv28xa6";
    }
}
