/*
 * Tests saving through the page bridges, the long-press image menu, downloads that the app takes
 * or hands to a browser, and the download panel. Bridge saves are checked by reading the file from
 * disk, checking the toast and looking for an ACTION_VIEW intent that opens the file. Tests that
 * fetch from localhost:8765 call startServer() first. One test runs its own HttpServer that stalls
 * halfway, so it can pause a download while it is still running. AppConfig fields are changed
 * partway through some tests to switch the code path.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.browser2.BrowserUtils;
import app.browser2.TbsLongClickListener;
import app.callback.JsBridge;
import app.callback.JsBridge2;
import app.callback.WebViewController;
import app.callback.WebViewSetup;
import app.listener.ClickListener;
import app.web.TouchInterceptView;
import app.webshell.R;
import config.AppConfig;

public class DownloadTest extends AppTestBase {
    /**
     * A data URL whose base64 body decodes to the five bytes "hello", which the first test reads
     * back from disk.
     */
    private static final String HELLO = "data:text/plain;base64,aGVsbG8=";
    /**
     * The MD5 hex digest of "hello"; the saved file names are built from it.
     */
    private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";

    /**
     * Gets the bridge object registered on the system page under a name that the app decodes at
     * runtime; PageViewTest checks that the same name is registered.
     */
    private JsBridge systemBridge() {
        return (JsBridge) page().getJavascriptInterface(app.startup.StringDecoder.decode(WebViewController.decodeString(
                "x5bHmsSJx5rHnMSJWk1PNXhJUHVuNGp1bjRqRWcycGhkbUZmYjJKcTdwK0k3cCtJeElOaHg1ckVndz09x5rHnMSJY2TEiw==")));
    }

    // The page view's own long-press listener (Robolectric's WebView answers performLongClick itself).
    private boolean longPress(View view) {
        // getListenerInfo and mOnLongClickListener are private members of View, so reflection is
        // needed to reach the listener the app installed; the returned boolean says whether the
        // listener consumed the press.
        Object info = ReflectionHelpers.callInstanceMethod(View.class, view, "getListenerInfo");
        return ReflectionHelpers.<View.OnLongClickListener>getField(info, "mOnLongClickListener").onLongClick(view);
    }

    private Intent nextView() {
        // Each call removes the intent it returns, so intents that are not views are used up on
        // the way, and null means the queue is empty.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void aPageSavesDataThroughTheBridge() throws Exception {
        home();
        systemBridge().down(HELLO, "a.txt");
        // The code renames the file with its hash at a suffix it hides, which reads as "": the hash
        // lands between every two characters of the name.
        String saved = "a.txt".replace("", "." + HELLO_MD5);
        // String.replace with an empty target inserts the text before every character and at the
        // end: "ab" becomes X a X b X. Matching "hello" in that file proves the data was decoded
        // before it was written.
        assertEquals("hello", new String(Files.readAllBytes(new File(saved).toPath())));
        assertEquals(activity.getString(R.string.file_saved_format, saved), ShadowToast.getTextOfLatestToast());
        // After saving, the app starts a VIEW intent for the file's own Uri.
        assertEquals(Uri.fromFile(new File(saved)), nextView().getData());

        TouchInterceptView x5View = new TouchInterceptView(activity, null);
        // The x5 bridge, built on its own setup, saves under the same hashed name.
        new JsBridge2(new WebViewSetup(activity, x5View, activity.progressBar, activity)).down(HELLO, "b.txt");
        assertTrue(new File("b.txt".replace("", "." + HELLO_MD5)).exists());
    }

    @Test
    public void unnamedUnknownAndBadNamesSaveNothing() {
        home();
        // an unnamed file takes its name from the hidden alphabet, which is empty: the save stops there
        systemBridge().down("data:image/png;base64,aGVsbG8=", "");
        // An unknown MIME type and, on the next line, a name that climbs to the parent directory
        // are both refused.
        systemBridge().down("data:nothing/known;base64,aGVsbG8=", "");
        systemBridge().down(HELLO, "../c.txt");
        // Each refused save shows exactly one toast, and none of them opens a file or writes
        // outside the working directory.
        assertEquals(3, ShadowToast.shownToastCount());
        assertNull(nextView());
        assertFalse(new File("../c.txt").exists());
    }

    @Test
    public void longPressOnAnImageOffersItsMenu() throws Exception {
        startServer();
        home();
        // The hit test reports an image at a URL on the local server.
        page().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://localhost:8765/index.html"));
        assertTrue(longPress(activity.systemWebView));
        AlertDialog menu = latestDialog();
        assertEquals(activity.getString(R.string.b6), shadowOf(menu).getTitle());
        // The menu items are compared in order, so the indexes clicked below depend on this order.
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.b4), activity.getString(R.string.b8),
                activity.getString(R.string.b7), activity.getString(R.string.ai)}, shadowOf(menu).getItems());

        // Item 1 puts the image URL on the clipboard as plain text.
        shadowOf(menu).clickOnItem(1);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://localhost:8765/index.html", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // With the test browser installed, item 2 starts its activity org.browser.Main.
        installBrowser();
        longPress(activity.systemWebView);
        shadowOf(latestDialog()).clickOnItem(2);
        assertEquals("org.browser.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        longPress(activity.systemWebView);
        AlertDialog saveMenu = latestDialog();
        shadowOf(saveMenu).clickOnItem(0);
        // The saved image goes into the app's pictures directory and is named after the last path
        // segment of the URL, here index.html.
        File image = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "index.html");
        // The save finishes after the click returns, so the test waits until a new dialog is
        // showing.
        waitFor(() -> latestDialog() != saveMenu && latestDialog().isShowing());
        AlertDialog saved = latestDialog();
        assertEquals(activity.getString(R.string.ap, image), shadowOf(saved).getMessage());
        assertTrue(image.length() > 0);
        // The first broadcast sent after the save carries the file's Uri.
        assertEquals(Uri.fromFile(image), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
        // The negative button is a ClickListener in mode 0, and pressing it opens the saved file
        // with a VIEW intent.
        assertEquals(0, ((ClickListener) listener(saved, -2)).mode);
        press(saved, -2);
        assertEquals(Uri.fromFile(image), nextView().getData());
    }

    @Test
    public void longPressElsewhereOrSwitchedOffShowsNoMenu() {
        home();
        AlertDialog before = latestDialog();
        page().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        // A hit that is not an image is not consumed, so the platform's default handling goes on.
        assertFalse(longPress(activity.systemWebView));
        AppConfig.enabled = false;
        page().setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "http://x/y.png"));
        // With AppConfig.enabled off, an image press is still consumed but shows no menu, so the
        // newest dialog is unchanged.
        assertTrue(longPress(activity.systemWebView));
        assertEquals(before, latestDialog());

        TouchInterceptView x5View = new TouchInterceptView(activity, null);
        // The hit result is set on the shadow of the plain WebView that the x5 view returns from
        // getView().
        shadowOf((WebView) x5View.getView()).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://x/y.png"));
        AppConfig.enabled = true;
        assertTrue(new TbsLongClickListener(activity, x5View).onLongClick(x5View));
        // Once re-enabled, the x5 listener shows the same four-item menu.
        assertEquals(4, shadowOf(latestDialog()).getItems().length);
    }

    @Test
    public void pageDownloadsAreAcceptedOrGoToTheBrowser() {
        home();
        // The user agent, disposition and MIME type are empty and the length is 0, so only the URL
        // steers the choice.
        page().getDownloadListener().onDownloadStart("http://localhost:8765/file.zip", "", "", "", 0);
        // accepted: the code hands the page view a script built around the link, its parts hidden
        waitFor(() -> "http://localhost:8765/file.ziphttp://localhost:8765/file.zip".equals(page().getLastLoadedUrl()));
        // The accepted path ends with toast bb.
        assertEquals(activity.getString(R.string.bb), ShadowToast.getTextOfLatestToast());

        // With linkOpenEnabled off and a browser installed, the download URL goes to that browser
        // instead, with toast ax.
        AppConfig.linkOpenEnabled = false;
        installBrowser();
        page().getDownloadListener().onDownloadStart("http://localhost:8765/other.zip", "", "", "", 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("http://localhost:8765/other.zip"), shadowOf(activity).getNextStartedActivity().getData());
        assertEquals(activity.getString(R.string.ax), ShadowToast.getTextOfLatestToast());

        // linkOpenEnabled is still off here, so the x5 download listener also sends its URL to the
        // browser.
        new app.support.TbsDownloadListener(activity).onDownloadStart("http://localhost:8765/x5.zip", "", "", "", 0);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Uri.parse("http://localhost:8765/x5.zip"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void thePanelDownloadsShowsProgressAndOpensTheFile() throws Exception {
        startServer();
        home();
        // The stored value gives the file name that the download is saved under, so the saved file
        // is renamed.apk rather than webshell.apk.
        BrowserUtils.putConfigValue("http://localhost:8765/webshell.apk", "[attachment; filename=\"renamed.apk\"]");
        BrowserUtils.showPanel(activity, "http://localhost:8765/webshell.apk");
        assertEquals(View.VISIBLE, activity.promptPanel.getVisibility());
        // The confirm button is disabled while the download runs and is enabled again when it
        // ends, so waiting on it marks completion.
        assertFalse(activity.confirmButton.isEnabled());
        waitFor(() -> activity.confirmButton.isEnabled());
        Intent open = nextView();
        File file = new File(open.getData().getPath());
        assertEquals("renamed.apk", file.getName());
        // The downloaded size must match the file the local server sends from under project.dir.
        assertEquals(new File(System.getProperty("project.dir"), "stubs/server/files/webshell.apk").length(), file.length());
        assertEquals("100%", activity.promptText.getText().toString());
        assertTrue(activity.confirmButton.isEnabled());

        // A missing file also ends with confirm enabled, but the text shows download_failed.
        BrowserUtils.showPanel(activity, "http://localhost:8765/missing.apk");
        waitFor(() -> activity.confirmButton.isEnabled());
        assertEquals(activity.getString(R.string.download_failed), activity.promptText.getText().toString());
    }

    @Test
    public void thePanelPausesRefusesASecondStartAndHides() throws Exception {
        // The server sends half of the 64 KiB body, flushes, then waits on the latch for up to 10
        // seconds before sending the rest; an interrupt also lets it finish.
        byte[] body = new byte[64 * 1024];
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 takes any free port, which is read back when the URL is built.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body, 0, body.length / 2);
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // send the rest
            }
            out.write(body, body.length / 2, body.length / 2);
            out.close();
        });
        slow.start();
        try {
            home();
            String url = "http://localhost:" + slow.getAddress().getPort() + "/big.bin";
            BrowserUtils.showPanel(activity, url);
            // A percentage in the text shows that the first half has arrived and the download is
            // under way.
            waitFor(() -> activity.promptText.getText().toString().endsWith("%"));
            String progress = activity.promptText.getText().toString();
            // Starting a second download while one is running throws IllegalStateException.
            assertThrows(IllegalStateException.class, () -> activity.confirmButton.performClick());
            // The detail button pauses the download: confirm becomes enabled and detail becomes
            // disabled.
            activity.detailButton.performClick();
            assertTrue(activity.confirmButton.isEnabled());
            assertFalse(activity.detailButton.isEnabled());
            release.countDown();
            // The server now sends the rest, but a paused download must leave the text unchanged
            // and open nothing.
            Thread.sleep(200);
            idle(0);
            assertEquals(progress, activity.promptText.getText().toString());
            assertNull(nextView());

            // The cancel button hides the whole panel.
            activity.cancelButton.performClick();
            assertEquals(View.GONE, activity.promptPanel.getVisibility());
        } finally {
            // The server is stopped even when an assertion fails, so its port and thread do not
            // outlive the test.
            slow.stop(0);
        }
    }
}
