/*
 * Gives Robolectric tests a shared way to launch the browser activity, drive its main looper and
 * find its dialogs. resetState restores AppConfig and other static state before each test,
 * startServer brings up a local HTTP server once per JVM, and start or home launch the app.
 * Helpers then click views, press dialog buttons, and wait for conditions by alternating real
 * sleeps, which let background threads run, with main-looper idling.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import app.browser2.BrowserUtils;
import app.browser2.ConfigStore;
import app.callback.ConfirmListener;
import app.startup.BaseApplication;
import app.startup.WebBrowserActivity;
import config.AppConfig;

// Starts the app as Android does, behind the expiry dialog, with the stand-in server running.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Captured on the first test from AppConfig's initial field values and reused by every later
     * test in the same JVM.
     */
    private static final Map<Field, Object> DEFAULTS = new HashMap<>();
    private static Process server;
    protected ActivityController<WebBrowserActivity> controller;
    protected WebBrowserActivity activity;

    @Before
    public void resetState() throws Exception {
        // The snapshot is taken once, before any test has changed a setting, so later tests
        // restore the class's starting values.
        if (DEFAULTS.isEmpty()) {
            for (Field field : AppConfig.class.getFields()) {
                DEFAULTS.put(field, field.get(null));
            }
        }
        for (Map.Entry<Field, Object> entry : DEFAULTS.entrySet()) {
            // Final fields can't be set through reflection, so they are skipped.
            if (!Modifier.isFinal(entry.getKey().getModifiers())) {
                entry.getKey().set(null, entry.getValue());
            }
        }
        // as on a device, there is external storage (Environment.isExternalStorageManager reads it)
        ShadowEnvironment.addExternalDir("external");
        AppConfig.prefs = null;
        // BaseApplication, ConfigStore and BrowserUtils keep static state outside AppConfig, so
        // that state is reset by hand.
        BaseApplication.enabled = false;
        BaseApplication.ready = false;
        ConfigStore.configs.clear();
        BrowserUtils.configMap = null;
    }

    @After
    public void unregister() {
        // The default EventBus lives for the whole JVM, so an activity left registered would keep
        // receiving events posted by later tests.
        if (activity != null && EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().unregister(activity);
        }
    }

    protected static void startServer() throws Exception {
        // Skips the launch if this class has already started a server, or if something already
        // accepts connections on the port, such as a server started by hand.
        if (server != null || listening()) {
            return;
        }
        File project = new File(System.getProperty("project.dir", "."));
        // Runs the server's source file with the java launcher, in the project directory given by
        // the project.dir property or else the working directory; the server's output goes to the
        // test console.
        server = new ProcessBuilder("java", "stubs/server/StandInServer.java").directory(project).inheritIO().start();
        // The hook stops the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls every 100 ms for up to 200 tries, about 20 seconds, then returns whether or not
        // the server is listening.
        for (int i = 0; i < 200 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening() {
        // A successful connect means something is listening; any failure reads as not listening.
        try (Socket socket = new Socket("localhost", 8765)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    protected WebBrowserActivity start() {
        return start(null);
    }

    // Starts the app, builds the page view and waits for the expiry check's answer.
    protected WebBrowserActivity start(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (url != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // setup runs create, start, postCreate, resume and visible, as Android would for a launch.
        controller = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup();
        activity = controller.get();
        // Advances the main looper 50 ms so that messages posted during launch get to run.
        idle(50);
        if (AppConfig.expiryEnabled) {
            // With expiry on, the launch isn't finished until the dialog SessionTask shows after a
            // failed check appears; this waits up to about 10 seconds for it.
            expiryDialog();
        }
        return activity;
    }

    // Starts the app and runs past the splash countdown to the home page; pages then load whole.
    protected WebBrowserActivity home() {
        start();
        // Fires the shadow WebView's successful-load callbacks so the app sees the page finish,
        // then advances the main looper by 4 seconds.
        page().performSuccessfulPageLoadClientCallbacks();
        idle(4000);
        return activity;
    }

    protected ShadowWebView page() {
        // Works only once systemWebView is set, which UiHandler does on its non-X5 branch.
        return shadowOf(activity.systemWebView);
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // idle(0) runs the main-thread work the click posted, without moving the clock.
        idle(0);
    }

    protected static void press(AlertDialog dialog, int which) {
        // which is a DialogInterface button constant: -1 for positive, -2 for negative.
        dialog.getButton(which).performClick();
        idle(0);
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected AlertDialog expiryDialog() {
        // SessionTask's dialog is the one whose negative button carries a ConfirmListener.
        return showing(dialog -> listener(dialog, -2) instanceof ConfirmListener);
    }

    // The newest dialog on screen that matches, once one does.
    protected static AlertDialog showing(java.util.function.Predicate<AlertDialog> match) {
        AlertDialog[] found = {null};
        waitFor(() -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Keeps overwriting found, so the last match in shown order wins; dialogs that are
                // no longer showing are ignored.
                if (dialog.isShowing() && dialog instanceof AlertDialog && match.test((AlertDialog) dialog)) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // A browser app on the device; the code looks it up under hidden names, which match any app.
    protected void installBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.browser";
        browser.activityInfo.name = "org.browser.Main";
        browser.activityInfo.applicationInfo = new ApplicationInfo();
        browser.activityInfo.applicationInfo.packageName = "org.browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("").addCategory(""), browser);
    }

    // Runs the main looper until the condition holds, while other threads work.
    protected static void waitFor(java.util.function.BooleanSupplier condition) {
        // Each round sleeps 20 ms of real time so other threads can progress, then runs the
        // main-thread tasks that are due. The 500-round cap keeps the wait near 10 seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle(0);
        }
        // A last check after the loop, so a condition that turned true in the final round still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    // The listener behind one of a dialog's buttons.
    protected static Object listener(AlertDialog dialog, int which) {
        // -1 and -2 are BUTTON_POSITIVE and BUTTON_NEGATIVE; any other value reads the neutral
        // button.
        String name = which == -1 ? "mButtonPositiveMessage" : which == -2 ? "mButtonNegativeMessage" : "mButtonNeutralMessage";
        // Reads AlertController's private per-button Message through reflection. Its obj is the
        // click listener, and a null Message means that button was never set.
        android.os.Message message = ReflectionHelpers.getField(ReflectionHelpers.getField(dialog, "mAlert"), name);
        return message == null ? null : message.obj;
    }

    protected static void idle(long millis) {
        // Runs every main-looper task due within millis on the paused clock, advancing the clock
        // by that amount.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
