/*
 * Drives LoginActivity through a full AppAuth authorization round trip and checks where the
 * entitlement check sends each user. The shared signIn helper clicks Log in and catches the
 * authorization intent. It then replays the request over HTTP the way a browser would and hands
 * the redirect back as an activity result. The tests check the next started screen and what was
 * written to Preference. The last test swaps the static CONST.oAuthURL and restores it in finally,
 * because every later test in the JVM reads that same field.
 */
package com.veldatra.wan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dordator.R;
import com.dorvinor.util.Preference;
import com.veldatra.wan.CONST;
import com.veldatra.wan.TestSupport;

import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sign-in through the sign-in provider stand-in, and the entitlement check that follows it. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** Taps Log in and plays the browser's part as the given user; returns the screen the app goes to. */
    static String signIn(String user) throws Exception {
        return signIn(user, false);
    }

    /** The same, with the screen recreated (e.g. rotated) while the browser is open when asked. */
    static String signIn(String user, boolean recreated) throws Exception {
        TestSupport.installBrowser();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.btn_login).performClick();
        // The first intent started after the click carries the serialized AuthorizationRequest
        // under "authRequest". The test rebuilds it so that its URI, state and redirect can be
        // reused.
        Intent authorize = TestSupport.nextStarted(login);
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(authorize.getStringExtra("authRequest"));
        // Appending login_hint to the authorization URI chooses which user the provider signs in,
        // so one helper covers both the non-subscriber and the subscriber case.
        HttpURLConnection browser = (HttpURLConnection) new URL(request.toUri() + "&login_hint=" + user).openConnection();
        // Redirects are not followed, so the Location header of the provider's answer, which must
        // start with CONST.redirectURI, is read instead of fetched.
        browser.setInstanceFollowRedirects(false);
        Uri redirect = Uri.parse(browser.getHeaderField("Location"));
        assertTrue(redirect.toString().startsWith(CONST.redirectURI.toString()));
        // fromUri takes the authorization code and state from the redirect, and toIntent packs
        // them the way AppAuth returns them to the activity.
        Intent result = new AuthorizationResponse.Builder(request).fromUri(redirect).build().toIntent();
        // After a recreate the old instance no longer exists. The result therefore goes straight
        // to the new instance's onActivityResult with CONST.activityCode. Otherwise the shadow
        // pairs the result with the authorize intent it started.
        if (recreated) {
            login = controller.recreate().get();
            login.onActivityResult(CONST.activityCode, Activity.RESULT_OK, result);
        } else {
            shadowOf(login).receiveResult(authorize, Activity.RESULT_OK, result);
        }
        return TestSupport.nextStarted(login).getComponent().getClassName();
    }

    @Test
    public void userWithoutSubscriptionIsNotEntitled() throws Exception {
        Context context = TestSupport.startProcess();
        assertEquals(NotEntitledActivity.class.getName(), signIn("reader@newspaper.example"));
        Preference preference = new Preference(context);
        // A lastLogin of -1 means no entitled sign-in was recorded. The email and access token are
        // still stored, and the token has the three dot-separated parts of a JWT.
        assertEquals(-1, preference.getLong("lastLogin"));
        assertEquals("reader@newspaper.example", preference.getString("email"));
        assertTrue(preference.getString(CONST.ACCESS_TOKEN).split("\\.").length == 3);
    }

    @Test
    public void subscriberGoesHome() throws Exception {
        Context context = TestSupport.startProcess();
        long before = System.currentTimeMillis();
        assertEquals(HomeActivity.class.getName(), signIn("subscriber@newspaper.example"));
        Preference preference = new Preference(context);
        // A lastLogin at or after the time taken before signIn proves that it was written by this
        // sign-in.
        assertTrue(preference.getLong("lastLogin") >= before);
        assertEquals("Sam Subscriber", preference.getString("name"));
        // the browser's answer still signs in when the screen was recreated meanwhile
        assertEquals(HomeActivity.class.getName(), signIn("subscriber@newspaper.example", true));
    }

    @Test
    public void anUnreachableProviderGivesTheButtonBack() throws Exception {
        TestSupport.startProcess();
        Uri provider = CONST.oAuthURL;
        CONST.oAuthURL = Uri.parse("https://unreachable.example/connect");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.btn_login).performClick();
            // waitFor polls until the login button is visible again. This is how the test sees
            // that the failed request to the unreachable provider was handled.
            TestSupport.waitFor(() -> login.findViewById(R.id.btn_login).getVisibility() == View.VISIBLE);
        } finally {
            CONST.oAuthURL = provider;
        }
    }
}
