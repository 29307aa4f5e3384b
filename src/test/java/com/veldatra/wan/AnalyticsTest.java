/*
 * Checks that a fresh process hands the application to both measurement SDKs and fills the Nielsen
 * app info, that opening the app settings screen sends a page view to the local server's "hits"
 * record, and that coming back to the app after a stop adds "foreground" metadata. The count
 * helper tallies metadata entries on MyApplication.appSdk by asset id, so the last check compares
 * tallies taken before and after a pause, stop and relaunch.
 */
package com.veldatra.wan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nielsen.app.sdk.AppSdk;
import com.veldatra.wan.activity.AppSettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import dotmetrics.analytics.Dotmetrics;

/** The measurement SDKs started by the application, a screen's hit, and the foreground event on a return to the app. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Counts the metadata entries whose "assetid" equals asset; getString throws when an entry has
     * no such key, which fails the test instead of skipping that entry.
     */
    private static int count(String asset) throws Exception {
        int n = 0;
        for (JSONObject metadata : MyApplication.appSdk.metadata) {
            if (asset.equals(metadata.getString("assetid"))) n++;
        }
        return n;
    }

    @Test
    public void applicationStartsNielsenAndForegroundIsReportedOnReturn() throws Exception {
        // The SDK assertions that follow depend on this start having created the providers that
        // set the SDKs up with the application.
        TestSupport.startProcess();
        assertSame(RuntimeEnvironment.getApplication(), AppSdk.lifeCycleApplication);
        assertSame(RuntimeEnvironment.getApplication(), Dotmetrics.context);
        assertEquals("The West", MyApplication.appSdk.appInfo.getString("appname"));
        assertEquals("2.0.40", MyApplication.appSdk.appInfo.getString("appversion"));
        assertEquals("dcr", MyApplication.appSdk.appInfo.getString("sfcode"));

        ActivityController<AppSettingsActivity> first = Robolectric.buildActivity(AppSettingsActivity.class).setup();
        // the screen's page view reaches the collect endpoint through the performance stand-in and OkHttp
        TestSupport.waitFor(() -> {
            try {
                org.json.JSONArray hits = TestSupport.records("hits");
                for (int i = 0; i < hits.length(); i++) {
                    // The dp parameter is URL-encoded, so the path /settings/app appears as
                    // %2Fsettings%2Fapp.
                    if (hits.getString(i).contains("t=pageview") && hits.getString(i).contains("dp=%2Fsettings%2Fapp")) return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        });
        // The baseline is taken after the first screen is up, so foreground entries from the first
        // launch do not count toward the later check.
        int before = count("foreground");
        first.pause().stop();
        // Idling the main looper for a second lets posted lifecycle work run, so the app is seen
        // in the background before the next screen starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Robolectric.buildActivity(AppSettingsActivity.class).setup();
        // Only an increase is required, not an exact number of new foreground entries.
        assertTrue(count("foreground") > before);
    }
}
