/*
 * Checks where SplashActivity routes on launch, depending on connectivity, the firstTime
 * preference and the sign-in state. In the offline cases the activity is marked offline between
 * buildActivity and setup, so its creation already sees no network. The online first run must
 * register the device for push before going on to sign-in. That registration is read back from the
 * server's "devices" records.
 */
package com.veldatra.wan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import com.dorvinor.util.Preference;
import com.veldatra.wan.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Launch routing from the splash screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunOfflineShowsNoInternetAndStays() throws Exception {
        TestSupport.startProcess();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        // Applied before setup, because the routing decision is made while the activity is being
        // created.
        TestSupport.offline(splash.get());
        splash.setup();
        TestSupport.idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("No Internet", title.getText().toString());
        // No activity was started, so the splash stays on screen behind the No Internet dialog.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void laterRunOfflineOpensHome() throws Exception {
        Context context = TestSupport.startProcess();
        // With firstTime set to true the launch counts as a later run; offline, it goes straight
        // home without the dialog.
        new Preference(context).setBoolean("firstTime", true);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class);
        TestSupport.offline(splash.get());
        splash.setup();
        assertEquals(HomeActivity.class.getName(), TestSupport.nextStarted(splash.get()).getComponent().getClassName());
    }

    @Test
    public void firstRunOnlineRegistersThenSignsIn() throws Exception {
        Context context = TestSupport.startProcess();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // the device is registered for "WAN", then routing goes on to sign-in (never signed in: lastLogin -1)
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(splash).getComponent().getClassName());
        // Push notifications are switched on as part of this first registration.
        assertTrue(new Preference(context).getBoolean("enablePushNotification"));
        String token = com.google.firebase.messaging.FirebaseMessaging.getInstance().getToken().getResult();
        // The last "devices" record is the newest registration. Its token must equal the
        // FirebaseMessaging token of this process.
        org.json.JSONObject device = TestSupport.records("devices").getJSONObject(TestSupport.records("devices").length() - 1);
        assertEquals(token, device.getString("deviceToken"));
        assertEquals("WAN", device.getJSONArray("publications").getString(0));
        assertEquals("top", device.getJSONArray("categories").getString(0));
    }
}
