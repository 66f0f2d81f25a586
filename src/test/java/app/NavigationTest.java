/*
 * Tests the bottom bar, the address field, the progress bar timer, the bar settings and the back
 * key. History is pushed into Robolectric's WebView by hand, and bar clicks go through click()
 * using view ids. One test renders the real screen with native graphics and compares pixel
 * brightness. Two exit paths are checked: the confirm dialog, and a second back press within two
 * seconds, with System.exit caught by a temporary SecurityManager.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.browser.ShareOptionListener;
import app.startup.WebBrowserActivity;
import app.webshell.R;
import config.AppConfig;

public class NavigationTest extends AppTestBase {
    @Test
    public void bottomBarMovesThroughHistoryAndDimsWhatItCannot() {
        home();
        String first = page().getLastLoadedUrl();
        // Robolectric's WebView keeps the history that a test hands it.
        page().pushEntryToHistory(first);
        // A second page is loaded and added to history, so back becomes possible.
        activity.loadPage("http://localhost:8765/second");
        page().pushEntryToHistory("http://localhost:8765/second");
        idle(0);
        // Full alpha, 255, means the back button is shown as usable.
        assertEquals(255, activity.backButton.getImageAlpha());
        click(R.id.cv);
        assertEquals(first, activity.systemWebView.getUrl());
        activity.updateNavButtons();
        // After going back there is nothing further back, so back dims to alpha 120 while forward
        // stays at 255.
        assertEquals(120, activity.backButton.getImageAlpha());
        assertEquals(255, activity.forwardButton.getImageAlpha());
        click(R.id.cy);
        assertEquals("http://localhost:8765/second", activity.systemWebView.getUrl());

        click(R.id.cz);
        // cz loads homeUrl, and on the next line d0 causes exactly one reload.
        assertEquals(activity.homeUrl, page().getLastLoadedUrl());
        click(R.id.d0);
        assertEquals(1, page().getReloadInvocations());
    }

    // The main screen drawn as a user sees it: each bar button shows its word, and back dims.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void barButtonsShowTheirWordsAndBackStillDims() {
        home();
        // On the home page there is no history, so back is dimmed before the screen is drawn.
        activity.updateNavButtons();
        View screen = activity.getWindow().getDecorView();
        // Native graphics mode lets the text actually render into the bitmap.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        for (int id : new int[] {R.id.d0, R.id.cv, R.id.cy, R.id.cz, R.id.cx, R.id.cs}) {
            int[] range = lightness(shot, activity.findViewById(id));
            // A spread of more than 40 between the darkest and lightest pixel shows that something
            // is drawn on top of a plain fill.
            assertTrue("a word on a solid fill", range[1] - range[0] > 40);
        }
        // The back button's darkest pixel is more than 40 lighter than cz's, which is how the
        // dimming shows on screen.
        assertTrue(lightness(shot, activity.backButton)[0] > lightness(shot, activity.findViewById(R.id.cz))[0] + 40);
    }

    // The darkest and lightest pixel inside a view's padding.
    private static int[] lightness(Bitmap shot, View view) {
        // Pixel coordinates are the view's window position plus offsets inside its padding.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The range starts at {255, 0}, so a view with no pixels inside its padding returns a
        // spread of -255.
        int[] range = {255, 0};
        for (int x = view.getPaddingLeft(); x < view.getWidth() - view.getPaddingRight(); x++) {
            for (int y = view.getPaddingTop(); y < view.getHeight() - view.getPaddingBottom(); y++) {
                int pixel = shot.getPixel(at[0] + x, at[1] + y);
                // Lightness is the plain average of the channels; pure red (255, 0, 0) gives 85.
                int value = (Color.red(pixel) + Color.green(pixel) + Color.blue(pixel)) / 3;
                range[0] = Math.min(range[0], value);
                range[1] = Math.max(range[1], value);
            }
        }
        return range;
    }

    @Test
    public void messageZeroAfterAPageFinishesHidesTheProgressBar() {
        home();
        // Message 0 is removed first, so only the one queued by this load can hide the bar.
        activity.uiHandler.removeMessages(0);
        activity.loadPage("http://localhost:8765/second");
        idle(0);
        activity.progressBar.setVisibility(View.VISIBLE);
        idle(4900);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        // The bar is still visible at 4900 ms and gone at 5100 ms, so the message fires within
        // that window after the load.
        idle(200);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }

    @Test
    public void barsFollowTheSettings() {
        AppConfig.showTopBar = false;
        home();
        // With the top bar off, e2 is gone while cu stays visible.
        assertEquals(View.GONE, activity.findViewById(R.id.e2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cu).getVisibility());
    }

    @Test
    public void urlFieldLoadsOnEnterAndShowsTitles() {
        home();
        activity.urlInput.setText("http://localhost:8765/typed");
        // Pressing enter loads exactly the typed text.
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://localhost:8765/typed", page().getLastLoadedUrl());

        View.OnFocusChangeListener focus = activity.urlInput.getOnFocusChangeListener();
        focus.onFocusChange(activity.urlInput, true);
        // Gaining focus clears the field so the user can type.
        assertEquals("", activity.urlInput.getText().toString());
        // The page's title (here its address) is cut to 14 characters; then the keyboard is hidden
        // through a system service that the code names by a hidden string, which throws here.
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.urlInput, false));
        assertEquals("http://localho...", activity.urlInput.getText().toString());
        activity.loadPage("http://a.b/");
        assertThrows(NullPointerException.class, () -> focus.onFocusChange(activity.urlInput, false));
        assertEquals("http://a.b/", activity.urlInput.getText().toString());

        page().getWebChromeClient().onReceivedTitle(activity.systemWebView, "Home");
        // A received title replaces whatever the field was showing.
        assertEquals("Home", activity.urlInput.getText().toString());
    }

    @Test
    public void backKeyGoesBackThenAsksBeforeExit() {
        AppConfig.confirmExit = true;
        home();
        page().setCanGoBack(true);
        activity.onBackPressed();
        // While the page can go back, the back key calls goBack once and does not ask about
        // exiting.
        assertEquals(1, page().getGoBackInvocations());
        page().setCanGoBack(false);
        activity.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.an), shadowOf(dialog).getMessage());
        // The negative button is a ShareOptionListener in mode 4, and pressing it leaves the
        // activity running.
        assertEquals(4, ((ShareOptionListener) listener(dialog, -2)).mode);
        press(dialog, -2);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        press(latestDialog(), -1);
        assertTrue(activity.isFinishing());
        // The positive button both finishes the activity and kills the process.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void backKeyWithoutConfirmExitsOnASecondPressWithinTwoSeconds() {
        home();
        // A startTime of 0 makes the last press seem long ago, so this press only shows toast b3.
        WebBrowserActivity.startTime = 0;
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.b3), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        SecurityManager previous = System.getSecurityManager();
        // checkPermission allows everything so the old manager can be put back; checkExit turns
        // System.exit into an exception so the test JVM survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            SecurityException exit = assertThrows(SecurityException.class, () -> activity.onBackPressed());
            // The second press within two seconds calls System.exit with status 0.
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // The activity is already finishing when exit is called, and a toast was shown.
        assertTrue(activity.isFinishing());
        assertNotNull(ShadowToast.getLatestToast());
    }
}
