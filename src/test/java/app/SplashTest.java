/*
 * Checks the start screen shown before the home page. It covers the skip and back controls, the
 * consent layout and what accepting it stores, the countdown label switch, skipping the splash
 * entirely, and the permission requests and analytics start-up driven by AppConfig flags. Each
 * test sets static config before start(), so the values are in place when the activity is created.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.browser2.ConfigStore;
import app.webshell.R;
import config.AppConfig;

// The consent key is one of the code's hidden strings: it reads as "", the same as the value that
// accepting stores, so a start always counts as consented and takes the countdown branch.
public class SplashTest extends AppTestBase {
    @Test
    public void splashControlsSkipToTheHomePageOnceConsented() {
        start();
        // Skipping shows the content layout at once with a home page address. The back control
        // then brings the splash back over it with the intro view on an empty URL, and the close
        // control hides it again.
        click(R.id.d3);
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        assertTrue(page().getLastLoadedUrl().startsWith(AppConfig.homeUrls));

        click(R.id.df);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals("", shadowOf(activity.introWebView).getLastLoadedUrl());
        click(R.id.cw);
        assertEquals(View.GONE, activity.splashLayout.getVisibility());
    }

    @Test
    public void withoutConsentTheSplashShowsTheConsentLayout() {
        // Storing any other value under the consent key makes the start count as declined.
        ConfigStore.configs.put("", "declined");
        start();
        assertEquals(View.VISIBLE, activity.consentLayout.getVisibility());
        assertEquals(View.GONE, activity.statusLabel.getVisibility());
        // Hidden by hand, so that the next control is shown to bring the layout back, with no page
        // loaded meanwhile.
        activity.consentLayout.setVisibility(View.GONE);
        click(R.id.dd);
        assertEquals(View.VISIBLE, activity.consentLayout.getVisibility());
        assertNull(page().getLastLoadedUrl());

        click(R.id.e4);
        assertEquals(activity.getString(R.string.info_message), ShadowToast.getTextOfLatestToast());
        // Accepting hides the layout and stores the accepted value both in ConfigStore and in the
        // shared preferences, then loads the home page.
        click(R.id.e3);
        assertEquals(View.GONE, activity.consentLayout.getVisibility());
        assertEquals("", ConfigStore.configs.get(""));
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("", 0).getString("", null));
        assertTrue(page().getLastLoadedUrl().startsWith(AppConfig.homeUrls));

        ConfigStore.configs.clear();
        // After the in-memory store is cleared, the application's onCreate restores the consent
        // value from shared preferences.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals("", ConfigStore.configs.get(""));
    }

    @Test
    public void statusLabelStaysHiddenWhenSwitchedOff() {
        AppConfig.showStatus = false;
        start();
        assertEquals(View.GONE, activity.statusLabel.getVisibility());
    }

    @Test
    public void withoutTheSplashTheHomePageLoadsOnceThePageViewIsBuilt() {
        AppConfig.webEnabled = false;
        start();
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertTrue(page().getLastLoadedUrl().startsWith(AppConfig.homeUrls));
    }

    @Test
    public void startAsksForThePermissionsOfFourFlagsAndStartsUmeng() {
        AppConfig.umengKey = "key";
        AppConfig.permissionCheckEnabled = true;
        // With exactly four flags, the start requests three permissions and logs one UMConfigure
        // entry for the key.
        AppConfig.permissionFlags = "true,false,true,false";
        start();
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").size() == 1);
        // the permissions' names are hidden strings
        assertArrayEquals(new String[]{"", "", ""}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void otherFlagCountsAskForNothing() {
        AppConfig.permissionCheckEnabled = true;
        // Three flags is not four, so no permission is requested and nothing is logged under
        // UMConfigure.
        AppConfig.permissionFlags = "true,true,true";
        start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty());
    }
}
