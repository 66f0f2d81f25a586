package app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;

import config.AppConfig;

public class StartTest extends AppTestBase {
    @Test
    public void splashCountsDownThenLoadsHomePage() {
        start();
        assertEquals(View.VISIBLE, activity.splashContainer.getVisibility());
        int seconds = Integer.parseInt(activity.statusLabel.getText().toString());
        idle(1000);
        assertEquals(seconds - 1, Integer.parseInt(activity.statusLabel.getText().toString()));
        idle(3000);
        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.contentLayout.getVisibility());
        String loaded = shadowOf(activity.systemWebView).getLastLoadedUrl();
        System.out.println("loaded " + loaded);
        assertEquals(true, loaded.startsWith(AppConfig.homeUrls + "?"));
    }
}
