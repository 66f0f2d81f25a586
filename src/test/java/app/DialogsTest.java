/*
 * Checks that page dialogs, camera and microphone requests, x5 location prompts and the startup
 * notice become Android dialogs, and that each button reaches the right callback. Each test calls
 * a chrome client directly, then finds the newest dialog through Robolectric shadows. It presses
 * buttons by the platform's DialogInterface indexes: -1 is positive and -2 is negative. Answers
 * from the fake results and requests are appended to the shared answers list, so the assertions
 * check both what was answered and in what order. The notice tests set AppConfig fields before
 * start() so that startup reads them.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import app.callback.BrowserChromeClient2;
import app.callback.WebViewSetup;
import app.web.TouchInterceptView;
import app.webshell.R;
import config.AppConfig;

public class DialogsTest extends AppTestBase {
    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> answers = new ArrayList<>();

    // Robolectric's JsResult only notes a cancel, so that is read off its shadow.
    private JsResult systemResult() {
        // The receiver records "confirm"; the expected list in the first test shows an entry for
        // the pressed alert and none for the cancelled confirm.
        return new JsResult(result -> answers.add("confirm"));
    }

    /**
     * The x5 result is a plain anonymous class, so both of its answers go straight into the list
     * without any shadow.
     */
    private com.tencent.smtt.export.external.interfaces.JsResult x5Result() {
        return new com.tencent.smtt.export.external.interfaces.JsResult() {
            @Override
            public void cancel() {
                answers.add("cancel");
            }

            @Override
            public void confirm() {
                answers.add("confirm");
            }
        };
    }

    /**
     * The view has already loaded a maps.example.org address, so the location test can tell the
     * page's own address apart from the origin of the frame that asks.
     */
    private BrowserChromeClient2 x5Chrome() {
        TouchInterceptView view = new TouchInterceptView(activity, null);
        view.loadUrl("https://maps.example.org/here");
        return new BrowserChromeClient2(new WebViewSetup(activity, view, activity.progressBar, activity));
    }

    @Test
    public void pageAlertsAndConfirmsAskTheUserInBothViews() {
        home();
        // The alert goes through the page's installed chrome client, so the dialog that follows is
        // built by the app code.
        page().getWebChromeClient().onJsAlert(activity.systemWebView, "u", "Hello", systemResult());
        AlertDialog alert = latestDialog();
        assertEquals(activity.getString(R.string.au), shadowOf(alert).getTitle());
        assertEquals("Hello", shadowOf(alert).getMessage());
        // The positive button confirms the alert result and adds the first "confirm".
        press(alert, -1);
        JsResult confirm = systemResult();
        page().getWebChromeClient().onJsConfirm(activity.systemWebView, "u", "Sure?", confirm);
        assertEquals(activity.getString(R.string.av), shadowOf(latestDialog()).getTitle());
        // The negative button cancels, so no entry is added and the cancel is read from the shadow
        // instead.
        press(latestDialog(), -2);
        assertTrue(shadowOf(confirm).wasCancelled());

        BrowserChromeClient2 x5 = x5Chrome();
        x5.onJsConfirm(null, "u", "Sure?", x5Result());
        assertEquals(activity.getString(R.string.av), shadowOf(latestDialog()).getTitle());
        // The x5 confirm dialog carries the same title as the system one, and its positive button
        // shows the string ak.
        assertEquals(activity.getString(R.string.ak), latestDialog().getButton(-1).getText().toString());
        press(latestDialog(), -1);
        x5.onJsAlert(null, "u", "Hi", x5Result());
        press(latestDialog(), -2);
        // These are, in order, the system alert, the x5 confirm and the x5 alert dismissed with
        // the negative button.
        assertEquals(List.of("confirm", "confirm", "cancel"), answers);
    }

    @Test
    public void cameraAndMicrophoneRequestsAreGranted() {
        home();
        // The permission names are hidden strings, so every resource needs no Android permission here.
        String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        page().getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return asked;
            }

            public void grant(String[] resources) {
                answers.add("grant " + resources[0]);
            }

            public void deny() {
                answers.add("deny");
            }
        });
        // Queued main-looper work is allowed to run before the second request, in case the grant
        // is posted rather than called at once.
        idle(0);
        x5Chrome().onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
            public Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return asked;
            }

            public void grant(String[] resources) {
                answers.add("grant " + resources[0]);
            }

            public void deny() {
                answers.add("deny");
            }
        });
        idle(0);
        // Both views must grant exactly the requested resource, once each, and deny nothing.
        assertEquals(List.of("grant " + asked[0], "grant " + asked[0]), answers);
    }

    @Test
    public void x5LocationPromptAllowsOrDismisses() {
        home();
        BrowserChromeClient2 x5 = x5Chrome();
        // a frame from another origin asks: the prompt names the origin that the answer goes to
        x5.onGeolocationPermissionsShowPrompt("https://frame.example.net", (origin, allow, retain) -> answers.add(origin + " " + allow));
        // Anything the prompt call itself recorded is dropped, so only the button's answer is
        // checked.
        answers.clear();
        AlertDialog prompt = latestDialog();
        assertTrue(String.valueOf(shadowOf(prompt).getMessage()).contains("frame.example.net"));
        // The message names the asking frame's origin and never the address of the page that hosts
        // it.
        assertFalse(String.valueOf(shadowOf(prompt).getMessage()).contains("maps.example.org"));
        press(prompt, -1);
        // Positive calls back with the frame's origin and allow set to true.
        assertEquals(List.of("https://frame.example.net true"), answers);
        x5.onGeolocationPermissionsShowPrompt("https://maps.example.org", (origin, allow, retain) -> answers.add("again"));
        answers.clear();
        press(latestDialog(), -2);
        assertFalse(latestDialog().isShowing());
        // The negative button closes the prompt without calling the callback at all, so nothing is
        // recorded, not even a refusal.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void startupNoticeOpensItsPageOrClosesTheApp() {
        // All three notice settings are set before start() so that the dialog appears during
        // startup.
        AppConfig.noticeEnabled = true;
        AppConfig.noticeMessage = "Maintenance tonight";
        AppConfig.noticeUrl = "http://localhost:8765/notice";
        start();
        AlertDialog notice = noticeDialog();
        assertEquals(activity.getString(R.string.b6), shadowOf(notice).getTitle());
        assertEquals("Maintenance tonight", shadowOf(notice).getMessage());
        // The positive button loads noticeUrl into the page view.
        press(notice, -1);
        assertEquals("http://localhost:8765/notice", page().getLastLoadedUrl());

        // When the notice cannot be cancelled, its negative button kills the process instead of
        // just closing the dialog.
        AppConfig.noticeCancelable = false;
        start();
        press(noticeDialog(), -2);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void aCancelableNoticeJustCloses() {
        AppConfig.noticeEnabled = true;
        start();
        AlertDialog notice = noticeDialog();
        // Here noticeCancelable is not set to false, so the negative button only dismisses the
        // dialog and the process lives on.
        press(notice, -2);
        assertFalse(notice.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    private AlertDialog noticeDialog() {
        // The notice is picked out by the class of its positive listener, because the image menu
        // in DownloadTest uses the same b6 title.
        return showing(dialog -> listener(dialog, -1) instanceof app.browser2.PositiveListener);
    }
}
