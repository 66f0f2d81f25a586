/*
 * Drives a page's file input through the chrome clients. onShowFileChooser shows a three-item
 * dialog, the chosen item either starts an activity for a result or answers at once, and the
 * answer goes back through the callback, which the tests record in received. The file also covers
 * the storage checks: all-files access on newer Android, the runtime permission on older versions,
 * and the request AppConfig.prepare makes.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import app.browser.ShareOptionListener;
import app.callback.BrowserChromeClient2;
import app.callback.WebViewSetup;
import app.web.TouchInterceptView;
import app.webshell.R;

public class UploadTest extends AppTestBase {
    /**
     * Each callback call appends its value, null included, so the index shows which chooser
     * answered and the size proves there were no extra answers.
     */
    private final List<Object> received = new ArrayList<>();

    private AlertDialog chooseFile() {
        // Uses the page's own chrome client with a recording callback and no chooser params, and
        // returns the dialog it shows so the test can pick from it.
        page().getWebChromeClient().onShowFileChooser(activity.systemWebView, uris -> received.add(uris), null);
        return latestDialog();
    }

    @Test
    public void aPageGetsTheFilesChosenForItsInput() {
        home();
        AlertDialog chooser = chooseFile();
        // Opening the chooser also requests the camera and read-storage permissions.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertArrayEquals(new CharSequence[]{activity.getString(R.string.ag), activity.getString(R.string.at), activity.getString(R.string.ae)},
                shadowOf(chooser).getItems());
        shadowOf(chooser).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The second item starts ACTION_GET_CONTENT with request code 10000.
        assertEquals(10000, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());

        Intent several = new Intent();
        // A multiple selection arrives as ClipData, and its items are passed on in order as one
        // array.
        several.setClipData(new ClipData("files", new String[]{"*/*"}, new ClipData.Item(Uri.parse("content://f/1"))));
        several.getClipData().addItem(new ClipData.Item(Uri.parse("content://f/2")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, several);
        assertArrayEquals(new Uri[]{Uri.parse("content://f/1"), Uri.parse("content://f/2")}, (Uri[]) received.get(0));

        shadowOf(chooseFile()).clickOnItem(1);
        // A single selection arrives as the intent's data and becomes a one-element array.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://f/3")));
        assertArrayEquals(new Uri[]{Uri.parse("content://f/3")}, (Uri[]) received.get(1));

        shadowOf(chooseFile()).clickOnItem(1);
        // A cancelled pick still answers the page with null, because WebView expects every file
        // chooser callback to be answered.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received.get(2));
    }

    @Test
    public void aPhotoOrACancelledChooserAnswersThePage() {
        home();
        shadowOf(chooseFile()).clickOnItem(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The first item starts image capture with request code 11. A successful result carries no
        // data, so the page gets the activity's captureUri instead.
        assertEquals(11, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{activity.captureUri}, (Uri[]) received.get(0));

        shadowOf(chooseFile()).clickOnItem(2);
        // The third item answers null straight away. Cancelling the dialog also answers null,
        // exactly once, after the main looper runs.
        assertNull(received.get(1));
        chooseFile().cancel();
        idle(0);
        assertEquals(3, received.size());
        assertNull(received.get(2));
    }

    @Test
    public void theX5ViewTakesItsFilesTheSameWay() {
        home();
        TouchInterceptView x5View = new TouchInterceptView(activity, null);
        // Replaces the activity's X5 view and web container with a plain TouchInterceptView, and
        // builds a BrowserChromeClient2 wired to it.
        activity.x5WebView = x5View;
        activity.webContainer = x5View;
        BrowserChromeClient2 chrome = new BrowserChromeClient2(new WebViewSetup(activity, x5View, activity.progressBar, activity));
        chrome.onShowFileChooser(x5View, uris -> received.add(uris), null);
        shadowOf(latestDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://f/4")));
        assertArrayEquals(new Uri[]{Uri.parse("content://f/4")}, (Uri[]) received.get(0));

        // The older openFileChooser path receives a single Uri rather than an array.
        chrome.openFileChooser(uri -> received.add(uri), "image/*", "");
        shadowOf(latestDialog()).clickOnItem(1);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://f/5")));
        assertEquals(Uri.parse("content://f/5"), received.get(1));
    }

    @Test
    public void withoutAllFilesAccessTheStorageDialogOffersItsSettings() {
        home();
        // MODE_ERRORED for managing external storage means there is no all-files access, so the
        // check fails and shows a dialog whose positive button opens the all-files access
        // settings.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        assertFalse(activity.checkStoragePermission());
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.as), shadowOf(dialog).getMessage());
        press(dialog, -1);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        activity.checkStoragePermission();
        // Cancelling the same dialog starts nothing.
        latestDialog().cancel();
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());

        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        assertTrue(activity.checkStoragePermission());
    }

    private void allFilesAccess(int mode) {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), mode);
    }

    @Test
    public void beforeAndroid11TheStoragePermissionIsAskedFor() {
        home();
        // Forcing SDK_INT to 28 puts the check on the runtime-permission path: cancelling the
        // dialog requests the permission with request code 1, and a granted result sets
        // storageGranted.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        assertFalse(activity.checkStoragePermission());
        latestDialog().cancel();
        idle(0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{0});
        assertTrue(activity.storageGranted);

        // the permission's name is a hidden string
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("");
        assertTrue(activity.checkStoragePermission());
        // Once the permission is granted, the check passes at level 28 and also at 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        assertTrue(activity.checkStoragePermission());
    }

    @Test
    public void theLongPressMenuAsksForStorageOnlyWhenItIsMissing() {
        home();
        // prepare requests WRITE_EXTERNAL_STORAGE while it is missing. Once it is granted, a
        // second call requests nothing, so the last request is still the same object.
        config.AppConfig.prepare(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        config.AppConfig.prepare(activity);
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }
}
