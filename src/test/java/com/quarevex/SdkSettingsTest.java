/*
 * Opens the settings tab and toggles auto-download, auto-delete after 7 days, and Wi-Fi only
 * twice. The stored preferences must end up as Wi-Fi only on, auto-download on and 7 days. Back on
 * the news stand, auto-download must fetch the latest issue without a tap. Marking that issue as
 * downloaded ten days ago and then applying the settings must delete it.
 */
package com.quarevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.Switch;

import com.dorvinor.smedia_sdk.R;
import com.helper.Preferences;
import com.helper.SharedPreferenceHelper;
import com.model.NewsFeedObj;
import com.renrofen.SmediaSettings;
import com.veldatra.wan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The SDK news stand's settings tab, auto-download and auto-delete. */
@RunWith(RobolectricTestRunner.class)
public class SdkSettingsTest {

    @Test
    public void settingsAreStoredAndAutoDownloadAndAutoDeleteRun() throws Exception {
        Context context = SdkHost.start();
        SdkHost.host.findViewById(R.id.setting_btn).performClick();
        // The settings views appear asynchronously, so the test waits for the switch before
        // clicking it.
        TestSupport.waitFor(() -> SdkHost.host.findViewById(R.id.sw_auto_download) != null);
        ((Switch) SdkHost.host.findViewById(R.id.sw_auto_download)).performClick();
        ((RadioButton) SdkHost.host.findViewById(R.id.rb_auto_delete_7)).performClick();
        Switch wifiOnly = SdkHost.host.findViewById(R.id.sw_wifi_only);
        wifiOnly.performClick();
        // Two clicks bring the switch back to where it started, so the assert below shows the
        // stored value is true after both writes.
        wifiOnly.performClick();
        Preferences preferences = new Preferences(context);
        assertTrue(preferences.checkBoolean("Allow download on Wi-Fi only"));
        assertTrue(preferences.checkBoolean("Enable Auto Download"));
        // The default of 0 is returned only if the key was never stored, so a result of 7 proves
        // the radio button was saved.
        assertEquals(7, preferences.checkIntDefault("Auto-Delete Downloads After", 0));

        // auto-download: back on the news stand, the latest issue is fetched without a tap
        SdkHost.host.findViewById(R.id.newsstand_btn).performClick();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.goodToRead);

        // auto-delete: an issue downloaded ten days ago goes when the settings are applied
        String key = SdkHost.latest().getFileKey();
        // Ten days is 10 * 24 * 3600 * 1000 = 864,000,000 ms, computed as a long. The date is
        // stored as yyyy-MM-dd in the English locale.
        SharedPreferenceHelper.getInstance(context).saveDownloadDate(SdkHost.latest().getId(),
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - 10L * 24 * 3600 * 1000)));
        // Applying the settings with an issue aged ten days against a seven-day limit is what
        // triggers the delete.
        new SmediaSettings(context).getSettings().stateChanged();
        TestSupport.waitFor(() -> SdkHost.latest().getNewsFeedState() == NewsFeedObj.NewsFeedState.available);
        assertFalse(new File(context.getFilesDir(), "DEBUG/.archive/" + key).exists());
    }
}
