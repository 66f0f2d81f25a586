/*
 * Checks how the start screen hands over to a page. It covers the splash countdown, picking the
 * home page from a comma-separated list with a query appended, and links that open the app, at
 * launch or later through a new intent, loading in place of the home page.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.junit.Test;

import config.AppConfig;

public class StartTest extends AppTestBase {
    @Test
    public void splashCountsDownThenLoadsHomePage() {
        start();
        assertEquals(View.VISIBLE, activity.splashContainer.getVisibility());
        // The label shows the whole seconds remaining; one second of idle time lowers it by one,
        // and three more end the countdown.
        int seconds = Integer.parseInt(activity.statusLabel.getText().toString());
        idle(1000);
        assertEquals(seconds - 1, Integer.parseInt(activity.statusLabel.getText().toString()));
        idle(3000);
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        // The loaded address is the home URL with a query string added after "?".
        assertTrue(page().getLastLoadedUrl().startsWith(AppConfig.homeUrls + "?"));
    }

    @Test
    public void homePageIsOneOfTheListedAddresses() {
        AppConfig.homeUrls = "http://localhost:8765/a?x=1,http://localhost:8765/b?x=1";
        home();
        String loaded = page().getLastLoadedUrl();
        // When the chosen address already has a query, the extra parameters are joined with "&".
        // Either listed address may be picked.
        assertTrue(loaded, loaded.startsWith("http://localhost:8765/a?x=1&") || loaded.startsWith("http://localhost:8765/b?x=1&"));
    }

    @Test
    public void linksThatStartTheAppLoadInsteadOfTheHomePage() {
        start("http://localhost:8765/linked");
        idle(4000);
        assertEquals("http://localhost:8765/linked", page().getLastLoadedUrl());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/next")));
        assertEquals("https://example.org/next", page().getLastLoadedUrl());
    }
}
