/*
 * A BaseWebView subclass that passes every touch to an optional extra listener and, on each move,
 * lets parent views intercept only when the touch went down left of one fifth of
 * BrowserUtils.counter. Unlike GestureWebView it installs no touch listener of its own in the
 * constructor. canScrollHorizontally derives its answer from the scroll offset and range.
 * setParent and setWebViewPage keep nothing. decodeString splits Base64-decoded text on a fixed
 * separator and unescapes the second part.
 */
package app.web;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.browser2.BrowserUtils;

import java.util.Locale;

import app.startup.WebBrowserActivity;
import app.webshell.browser.widget.BaseWebView;

public class TouchInterceptView extends BaseWebView {

    /**
     * The raw screen x recorded at ACTION_DOWN and compared with the threshold on each move.
     */
    public float lastTouchX;
    /**
     * Called before normal dispatch on every event; its return value does not affect the result.
     */
    public OnTouchListener touchListener;

    public TouchInterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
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
        // Each event first blocks parent interception; the move branch may then allow it again.
        requestDisallowInterceptTouchEvent(true);
        if (touchListener != null) {
            touchListener.onTouch(this, event);
        }
        int action = event.getAction();
        // Because getAction keeps pointer-index bits, secondary pointer events fall through every
        // case.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                event.getRawY();
                this.lastTouchX = event.getRawX();
                break;
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                // If counter were 1000 the threshold would be 200, so a touch that went down at
                // x=150 lets parents intercept the drag, while one at x=250 keeps them out.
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
        // Range is content width minus visible width: with range 300 and offset 299 rightward
        // scrolling reports false, and with offset 0 leftward scrolling reports false.
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        return range != 0 && ((direction < 0) ? (offset > 0) : (offset < range - 1));
    }

    // Decodes Base64 input, takes the part after the separator and unescapes quotes and line breaks;
    // returns the input unchanged if that fails.
    public static String decodeString(String key) {
        try {
            ViewConfiguration.getPressedStateDuration();
            // Invalid Base64 throws, and the catch returns key unchanged.
            byte[] binaryData = Base64.decode(key, Base64.DEFAULT);
            String decodedBase64 = new String(binaryData);
            dummyToken();
            dummyCheck("\ue7c8\u00fa\u0115", "\ue7c8\u00fa\u0115");
            String[] split = decodedBase64.split("\ue7c8\u00fa\u0115");
            ViewConfiguration.getPressedStateDuration();
            // Input without the separator yields a single part, so this index throws and key is
            // returned.
            String sentence = split[1];
            SystemClock.uptimeMillis();
            dummyToken();
            dummyCheck("\\'", "\\'");
            dummyToken();
            dummyCheck("'", "'");
            sentence = sentence.replace("\\'", "\'");
            ViewConfiguration.getLongPressTimeout();
            dummyToken();
            dummyCheck("\\n", "\\n");
            dummyToken();
            dummyCheck("\n", "\n");
            sentence = sentence.replace("\\n", "\n");
            Locale.getDefault();
            dummyToken();
            dummyCheck("\\r", "\\r");
            dummyToken();
            dummyCheck("", "");
            // Escaped carriage returns are removed rather than turned into characters, so an
            // escaped CRLF becomes a single newline.
            sentence = sentence.replace("\\r", "");
            System.nanoTime();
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
        return "k9xbqs21r1oleg9yg5ofxqwsndqhtq8";
    }
}
