/*
 * Holds the app's settings as mutable static fields that are read across the app, plus helpers for
 * permission requests, a per-device key, writing Base64 data to a file, and the expiry check. The
 * expiry check runs one SessionTask twice: first on a new thread to fetch and store the date,
 * then, only if that fails, on the main thread to show a blocking dialog. AppTestBase restores
 * every public non-final field here before each test, so a setting added as a public static
 * non-final field is reset between tests.
 */
package config;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Date;

import app.browser2.HttpClientAdapter;
import app.callback.ConfirmListener;
import app.compat.CompatHelper;
import app.startup.BaseApplication;
import app.startup.StringDecoder;
import app.startup.WebBrowserActivity;

// The app's settings, one static field each.
public abstract class AppConfig {
    // Remote addresses: the stand-in server on this machine (stubs/server).
    public static String homeUrls = "http://localhost:8765/index.html";
    public static String updateUrl = "http://localhost:8765/update.txt";
    public static String expiryUrl = "http://localhost:8765/expiry";
    public static String expiryKey = "";
    public static boolean expiryEnabled = true;

    // Start: splash with its countdown, consent, notice, update check, permissions.
    public static boolean webEnabled = true;
    public static boolean splashEnabled = true;
    public static boolean showStatus = true;
    public static boolean noticeEnabled = false;
    public static String noticeMessage = "";
    public static String noticeUrl = "";
    public static boolean noticeCancelable = true;
    public static boolean storagePermissionNeeded = false;
    public static boolean forceUpdate = false;
    public static boolean permissionCheckEnabled = false;
    public static String permissionFlags = "";
    public static String umengKey = "";

    // Screen.
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean fullscreenFlag = false;
    public static String statusBarColor = "";
    public static String themeColor = "";
    public static String orientation = "";
    public static boolean allowScreenshot = true;
    public static boolean confirmExit = false;
    public static boolean backNavigates = true;

    // Pages.
    public static String internalDomains = "";
    public static String customScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean extraScriptEnabled = false;
    public static boolean isLocked = false;
    public static boolean usePopup = false;
    public static boolean enabled = true;
    public static boolean linkOpenEnabled = true;
    public static int textZoom = 100;
    public static SharedPreferences prefs;
    public static String userAgent = "";
    public static boolean useCache = true;

    // The download manager.
    public static AppState state = new AppState();

    // Asks for what saving a page's image needs.
    public static void prepare(Activity activity) {
        ask(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // Asks for what the file chooser's photo and files items need.
    public static void showOptions(Activity activity) {
        ask(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Requests the permissions only when CompatHelper reports the set as not held, so a set that
     * is already granted shows no prompt.
     */
    private static void ask(Activity activity, String... permissions) {
        if (!CompatHelper.hasPermissions(activity, permissions)) {
            CompatHelper.requestPermissions(activity, permissions);
        }
    }

    /**
     * Hashes the ANDROID_ID joined with the package name into 32 lowercase hex digits, so the key
     * differs between apps on one device. If hashing fails, the raw joined text is returned
     * instead.
     */
    public static String getDeviceKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + context.getPackageName();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes());
            // BigInteger(1, ...) reads the digest as a positive number, and %032x restores the
            // leading zeros it would drop. A digest starting with 0x0a therefore still gives 32
            // characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return id;
        }
    }

    // Asks the expiry server for this device's date off the main thread; stores it, or blocks the app.
    public static void saveSession(WebBrowserActivity activity, String url, String key) {
        new Thread(new SessionTask(activity, url, key)).start();
    }

    /**
     * The file is opened, and so emptied, before decoding. Bad Base64 therefore leaves an empty
     * file and throws IllegalArgumentException; valid input overwrites the file.
     */
    public static void saveToFile(String data, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(data, 0));
        }
    }

    static final class SessionTask implements Runnable {
        final WebBrowserActivity activity;
        final String url;
        final String key;
        /**
         * Set when the fetch fails, so that the same object, once posted to the main thread, takes
         * the dialog branch on its second run.
         */
        boolean refused;

        SessionTask(WebBrowserActivity activity, String url, String key) {
            this.activity = activity;
            this.url = url;
            this.key = key;
        }

        @Override
        public void run() {
            if (refused) {
                // This branch runs on the main thread. The dialog can't be cancelled, so its only
                // way out is the negative button, whose ConfirmListener receives url and key.
                AlertDialog dialog = new AlertDialog.Builder(activity).create();
                dialog.setMessage(StringDecoder.decode(WebBrowserActivity.decodeWrapped("")));
                dialog.setTitle(StringDecoder.decode(WebBrowserActivity.decodeWrapped("")));
                dialog.setCancelable(false);
                dialog.setButton(-2, StringDecoder.decode(WebBrowserActivity.decodeWrapped("")), new ConfirmListener(activity, url, key));
                dialog.show();
                return;
            }
            String deviceKey = getDeviceKey(activity);
            try {
                // The reply is trimmed of surrounding whitespace and must be a date string that
                // Date(String) can parse.
                String date = HttpClientAdapter.read(url + "?key=" + URLEncoder.encode(key, "UTF-8") + "&device=" + deviceKey).trim();
                // This is only a parse check. An unparsable reply throws IllegalArgumentException,
                // which lands in the catch and blocks the app just as a network failure does.
                new Date(date);
                // Stores the date and this device's key in the activity's private preferences.
                // commit writes synchronously, which is acceptable because this runs off the main
                // thread.
                activity.getPreferences(0).edit()
                        .putString(StringDecoder.decode(WebBrowserActivity.decodeWrapped("")), date)
                        .putString(StringDecoder.decode(WebBrowserActivity.decodeWrapped("")), deviceKey)
                        .commit();
            } catch (Exception e) {
                // Any failure (network, encoding or a bad date) counts as a refusal. Posting this
                // object to the main handler reruns run there, where dialogs can be built.
                refused = true;
                BaseApplication.mainHandler.post(this);
            }
        }
    }
}
