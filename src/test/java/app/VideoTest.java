/*
 * Checks full-screen video from a page. The chrome client's onShowCustomView adds the video view
 * to the window's decor, hides the web view and the view with id cu, and sets the fullscreen flag;
 * onHideCustomView removes the video, restores both views and calls the video's callback. The file
 * also covers the locked config, the X5 client taking the same path, and the back key leaving
 * fullscreen. Each test first moves the focus off the URL field.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import org.junit.Test;

import app.callback.BrowserChromeClient2;
import app.callback.WebViewSetup;
import app.startup.BaseApplication;
import app.web.TouchInterceptView;
import app.webshell.R;
import config.AppConfig;

public class VideoTest extends AppTestBase {
    /**
     * Counts calls to CustomViewCallback.onCustomViewHidden, which shows when a video was refused
     * or dismissed.
     */
    private int hidden;
    private final WebChromeClient.CustomViewCallback callback = () -> hidden++;

    // On a device the page takes the focus when it loads; Robolectric's WebView has no size and cannot.
    // The URL field losing it throws at the keyboard's service, looked up under a hidden name: the
    // field lets go of the focus first, so the screen goes on from there.
    private void leaveUrlField() {
        assertThrows(NullPointerException.class, () -> activity.urlInput.clearFocus());
        // The focus is gone even though clearFocus threw.
        assertFalse(activity.urlInput.isFocused());
    }

    private ViewGroup decor() {
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @Test
    public void aVideoGoesFullscreenAndComesBack() {
        home();
        leaveUrlField();
        View video = new View(activity);
        WebChromeClient chrome = page().getWebChromeClient();
        chrome.onShowCustomView(video, callback);
        // The video is added straight to the decor view, so it covers the whole window.
        assertSame(decor(), video.getParent());
        assertEquals(View.GONE, activity.systemWebView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cu).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // After 600 ms the requested orientation has settled on portrait and the menu popup is not
        // showing.
        idle(600);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.menuPopup.isShowing());

        View second = new View(activity);
        chrome.onShowCustomView(second, callback);
        // A second video while one is already showing is refused: its callback is called and it is
        // never attached.
        assertEquals(1, hidden);
        assertNull(second.getParent());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        // Hiding removes the first video and calls its callback, which brings the count to two.
        assertEquals(2, hidden);
        assertEquals(View.VISIBLE, activity.systemWebView.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cu).getVisibility());
        // While a video loads, the client supplies a ProgressBar.
        assertTrue(chrome.getVideoLoadingProgressView() instanceof ProgressBar);
    }

    @Test
    public void lockedVideosAreRefusedAndThePopupOffersRotation() {
        // With the locked config, a video is refused at once through its callback. With the popup
        // enabled, the menu popup shows instead, offers landscape rotation, and has closed by 3.1
        // s later.
        AppConfig.isLocked = true;
        AppConfig.usePopup = true;
        home();
        leaveUrlField();
        View video = new View(activity);
        page().getWebChromeClient().onShowCustomView(video, callback);
        assertEquals(1, hidden);
        assertNull(video.getParent());
        assertTrue(activity.menuPopup.isShowing());
        activity.menuPopup.getContentView().findViewById(R.id.e5).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        idle(3100);
        assertFalse(activity.menuPopup.isShowing());
    }

    @Test
    public void theX5ViewGoesFullscreenTheSameWay() {
        home();
        leaveUrlField();
        TouchInterceptView x5View = new TouchInterceptView(activity, null);
        BrowserChromeClient2 chrome = new BrowserChromeClient2(new WebViewSetup(activity, x5View, activity.progressBar, activity));
        View video = new View(activity);
        // Uses its own lambda on the same counter, which reaches one only when the video is
        // hidden.
        chrome.onShowCustomView(video, () -> hidden++);
        assertSame(decor(), video.getParent());
        assertEquals(View.GONE, x5View.getVisibility());
        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(View.VISIBLE, x5View.getVisibility());
        assertEquals(1, hidden);
        assertTrue(chrome.getVideoLoadingProgressView() instanceof ProgressBar);
    }

    @Test
    public void theBackKeyLeavesFullscreenAndGoesBack() {
        home();
        leaveUrlField();
        page().getWebChromeClient().onShowCustomView(new View(activity), callback);
        // BaseApplication.ready is set before the back key is pressed and is cleared by it.
        assertTrue(BaseApplication.ready);
        page().setCanGoBack(true);
        // The back key is consumed: it leaves fullscreen and restores the view with id cu, and
        // because the page can go back it also goes back once.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(BaseApplication.ready);
        assertEquals(1, page().getGoBackInvocations());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cu).getVisibility());
    }
}
