/*
 * Signs the user in through an OpenID authorization flow using AppAuth, then routes them by
 * entitlement. Tapping login swaps the button for a spinner and asks UserAuth to start sign-in.
 * UserAuth calls back signIn with the auth state, the service and the browser intent, and the
 * activity launches that intent for a result. onActivityResult exchanges the authorization code
 * for tokens, saves the auth state and tokens, and passes the access token to
 * Retrieve.fetchUserData. The Retrieve callbacks then open HomeActivity or NotEntitledActivity.
 * Every failure path puts the login button back in place of the spinner.
 */
package com.veldatra.wan.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.CONST;
import com.veldatra.wan.network.AuthImp;
import com.veldatra.wan.network.Retrieve;
import com.veldatra.wan.network.RetrieveImp;
import com.veldatra.wan.network.UserAuth;
import com.veldatra.wan.network.UserData;
import com.dorvinor.util.Preference;
import com.dordator.R;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

public class LoginActivity extends AppCompatActivity implements AuthImp, RetrieveImp {

    private Button btnLogin;
    private ProgressBar pbLogin;
    private TextView loginWebsite;

    // state
    private AuthState authState;
    /**
     * Both fields are set by signIn and read in onActivityResult. They are null if the screen was
     * recreated while the browser was open.
     */
    private AuthorizationService authService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep free rotation.
        if (!getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_login);

        TextView termsAndPrivacy = findViewById(R.id.tv_terms_privacy);
        btnLogin = findViewById(R.id.btn_login);
        pbLogin = findViewById(R.id.pb_login);
        loginWebsite = findViewById(R.id.tv_login_website);


        // On API 23 and below the spinner drawable is mutated before tinting it white, so the tint
        // applies only to this instance.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Drawable drawable = pbLogin.getIndeterminateDrawable().mutate();
            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            pbLogin.setProgressDrawable(drawable);
        }

        String terms = getString(R.string.terms_privacy);
        SpannableString spannableString = new SpannableString(terms);
        // The spans use fixed character ranges of the terms_privacy string: 31 to 43 for the terms
        // link and 48 to 65 for the privacy link. Editing or translating that string moves the
        // text out from under the links.
        spannableString.setSpan(new Clickable(1), 31, 43, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);  //terms of use
        spannableString.setSpan(new Clickable(2), 48, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 31, 43, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 48, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 31, 43, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 48, 65, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsAndPrivacy.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        termsAndPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        loginWebsite.setOnClickListener(view -> {
            Uri uri = Uri.parse("https://www.newspaper.example");
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        });

        // The spinner stays up until a later callback restores the button or leaves the screen.
        btnLogin.setOnClickListener(view -> {
            btnLogin.setVisibility(View.GONE);
            pbLogin.setVisibility(View.VISIBLE);
            new AnalyticsManager(LoginActivity.this).logEvent(AnalyticsManager.Payload.APP_LOGIN.loginEvent());
            new UserAuth(LoginActivity.this).signIn(true);
        });

    }

    @Override
    public void signIn(AuthState authState, AuthorizationService authService, Intent authIntent) {
        this.authState = authState;
        this.authService = authService;
        // The same request code is checked in onActivityResult to recognise this result.
        startActivityForResult(authIntent, CONST.activityCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CONST.activityCode) {
            // A result carries either a response or an exception. A null response takes the
            // failure path with whatever exception was parsed.
            AuthorizationResponse resp = AuthorizationResponse.fromIntent(data);
            AuthorizationException ex = AuthorizationException.fromIntent(data);
            if (resp != null) {
                // A screen recreated while the browser was open (e.g. rotated) has neither field;
                // the response itself carries what the token exchange needs.
                if (authService == null) authService = new AuthorizationService(this);
                if (authState == null) authState = new AuthState(resp, ex);
                // authorization completed
                authService.performTokenRequest(
                        resp.createTokenExchangeRequest(), (response, exception) -> {

                            if (response != null) {
                                // On a successful exchange the state is updated and persisted, and
                                // the access token and ID token are stored in preferences. Only
                                // then is the user data fetched, so the entitlement callbacks
                                // below run after the tokens are saved.
                                authState.update(response, exception);
                                new UserData(getApplicationContext()).writeAuthState(authState);
                                new Preference(this).setString(CONST.ACCESS_TOKEN, response.accessToken);
                                new Preference(this).setString(CONST.ID_TOKEN, response.idToken);
                                Retrieve retrieve = new Retrieve(this, this);
                                retrieve.fetchUserData(response.accessToken);
                            } else {
                                authFail(exception);
                            }

                        });

            } else {
                authFail(ex);
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the return from the browser, so the login view is logged
        // again at that point.
        new AnalyticsManager(this).logEvent(AnalyticsManager.Payload.APP_LOGIN.view());
        new AnalyticsManager(this).logNielsenEvent("login");

    }

    @Override
    public void userEntitled() {
        goToNewsStand();
    }

    @Override
    public void userNotRegistered(String error) {
        // Opens the not-entitled screen but keeps this one alive with the button restored, so the
        // user comes back here and can retry.
        runOnUiThread(() -> {
            startActivity(new Intent(this, NotEntitledActivity.class));
            btnLogin.setVisibility(View.VISIBLE);
            pbLogin.setVisibility(View.GONE);
        });
    }

    @Override
    public void userNotEntitled() {
        Preference preference = new Preference(LoginActivity.this);
        // Storing -1 here contrasts with goToNewsStand, which stores the current time in
        // milliseconds. Unlike userNotRegistered, this path also finishes the login screen.
        preference.setLong("lastLogin", -1);
        runOnUiThread(() -> {
            startActivity(new Intent(this, NotEntitledActivity.class));
            btnLogin.setVisibility(View.VISIBLE);
            pbLogin.setVisibility(View.GONE);
            finish();
        });
    }

    @Override
    public void retrieveNewsStandSuccess() {
        goToNewsStand();
    }

    /**
     * Records the login time, opens the home screen, and finishes this one so Back does not return
     * to login.
     */
    private void goToNewsStand() {
        Preference preference = new Preference(LoginActivity.this);
        preference.setLong("lastLogin", System.currentTimeMillis());
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }

    @Override
    public void retrieveNewsStandFail(String error) {
        runOnUiThread(() -> {
            btnLogin.setVisibility(View.VISIBLE);
            pbLogin.setVisibility(View.GONE);
        });
    }

    @Override
    public void signInFailed(AuthorizationException ex) {
        authFail(ex);
    }

    /**
     * View updates go through runOnUiThread, so this works whichever thread the failure is
     * reported on.
     */
    private void authFail(AuthorizationException ex) {
        ex.printStackTrace();
        runOnUiThread(() -> {
            btnLogin.setVisibility(View.VISIBLE);
            pbLogin.setVisibility(View.GONE);
        });
    }

    /**
     * Link span: type 1 opens the terms of use, and any other value opens the privacy statement.
     */
    private class Clickable extends ClickableSpan {
        private final int type;

        public Clickable(int type) {
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            if (type == 1) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.TERMS_OF_USE)));
            } else
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(CONST.PRIVACY_STATEMENT)));
        }
    }

}
