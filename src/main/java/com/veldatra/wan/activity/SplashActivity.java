/*
 * Decides where the app goes at launch. It reads deep-link extras and may open the store for an
 * update. On first run it registers the device through Retrieve. It then checks the saved login
 * time and access token before opening the home screen, the login screen or an OAuth sign-in.
 * Sign-in goes through UserAuth, which calls back signIn with an intent whose result returns in
 * onActivityResult; the token exchange stores the tokens and asks Retrieve for user data, and
 * RetrieveImp callbacks such as userEntitled finish the path. The three extra fields are filled in
 * onCreate and handed to HomeActivity whenever goToNewsStand runs.
 */
package com.veldatra.wan.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.auth0.android.jwt.JWT;
import com.veldatra.wan.AnalyticsManager;
import com.veldatra.wan.CONST;
import com.veldatra.wan.network.AuthImp;
import com.veldatra.wan.network.Retrieve;
import com.veldatra.wan.network.RetrieveImp;
import com.veldatra.wan.network.UserAuth;
import com.veldatra.wan.network.UserData;
import com.dorvinor.util.Alert;
import com.dorvinor.util.Preference;
import com.dordator.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

public class SplashActivity extends AppCompatActivity implements AuthImp, RetrieveImp {

    /**
     * Set only by the signIn callback and read when the authorization result arrives; if the
     * activity is recreated in between they are null, and onActivityResult falls through to
     * authFail.
     */
    private AuthorizationService                 authService;
    private AuthState                            authState;
    /**
     * Deep-link values forwarded to HomeActivity; each stays an empty string when the launching
     * intent lacks the matching extra.
     */
    private String newArticleURL = "";
    private String newEdition = "";
    private String messageId = "";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if ( !this.getResources().getBoolean( R.bool.isTablet ) ) {
            this.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        }

        this.setContentView( R.layout.activity_splash );

        // A fresh random client id is stored in the shared static field on every creation of this
        // screen.
        AnalyticsManager.cid = UUID.randomUUID().toString();

        if( this.getIntent().hasExtra( "articleContent" ) ) {
            this.newArticleURL = this.getIntent().getStringExtra( "articleContent" );
        }

        if( this.getIntent().hasExtra( "newEdition" ) ) {
            this.newEdition = this.getIntent().getStringExtra( "newEdition" );
            // messageId is read only alongside newEdition, so it stays empty when it arrives
            // without newEdition.
            this.messageId = this.getIntent().getStringExtra( "messageId" );
        }

        // An update request skips all login work. The store app is tried first through the market
        // scheme; if no activity handles that, the extra's own URL is opened instead. Either way
        // this screen finishes.
        if( this.getIntent().hasExtra( "wanAppUpdate" ) ) {
            final String appPackageName = this.getPackageName();
            try {
                this.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appPackageName ) ) );
            } catch ( ActivityNotFoundException anfe ) {
                this.startActivity( new Intent( Intent.ACTION_VIEW,  Uri.parse( this.getIntent().getStringExtra( "wanAppUpdate" ) ) ) );
            }
            finish();
        }
        else {
            this.setNotifications();
        }
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm = ( ConnectivityManager ) this.getSystemService( Context.CONNECTIVITY_SERVICE );
        // False when there is no active network or that network is not connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    private void setNotifications() {
        Preference preference = new Preference( this );
        // The flag reads true once first-run setup has been done. A first run while online turns
        // on both notification preferences, marks setup done and registers the device with a list
        // holding "WAN"; the registration callbacks below then call authenticateUser.
        if ( !preference.getBoolean( "firstTime" ) ) {
            if ( isNetworkConnected() ) {
                preference.setBoolean( "enablePushNotification", true );
                preference.setBoolean( "receiveBreakingNews", true );
                preference.setBoolean( "firstTime", true );
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add( "WAN" );

                Retrieve retrieve = new Retrieve( this, this );
                retrieve.registerDeviceNotification( arrayList );
            }
            else {
                // Offline on first run: the alert's click does nothing and no screen follows, and
                // the flag is left unset so the next launch runs setup again.
                new Alert( this ).showAlert( "No Internet", "Please check your internet connection and try again.", new Alert.AlertOnClick() {
                    @Override
                    public void onClick() { 

                    }
                } );
            }
        }
        else {
            // After setup, an offline launch skips login and opens the home screen directly.
            if ( isNetworkConnected() ) {
                authenticateUser();
            }
            else {
                goToNewsStand();
            }
        }
    }

    private void authenticateUser() {
        Preference preference = new Preference( this );
        // A stored login time other than -1 is checked against the clock and the saved access
        // token; -1 leads to the login screen in the final else.
        if ( preference.getLong( "lastLogin" ) != -1 ) {
            // Whole hours since the last login, truncated: 25.9 hours gives 25, which exceeds 24
            // and forces signIn(false); 24.9 hours gives 24, which does not. An access token whose
            // expiry time has passed also forces signIn(false).
            long lastLogin = ( System.currentTimeMillis() - preference.getLong( "lastLogin" ) ) / ( 60 * 60 * 1000 );
            JWT jwt = new JWT( preference.getString( CONST.ACCESS_TOKEN ) );
            boolean expiredToken = jwt.getExpiresAt().getTime() < new Date().getTime();
            if ( 24 < lastLogin || expiredToken ) {
                new UserAuth( this ).signIn( false );
            }
            else {
                UserData userData = new UserData( this );
                AuthState authState = userData.readAuthState();
                // Within 24 hours and with an unexpired token, the saved AuthState decides:
                // authorized goes straight home, otherwise signIn(true).
                if ( authState.isAuthorized() ) {
                    goToNewsStand();
                }
                else {
                    new UserAuth( this ).signIn( true );
                }
            }
        }
        else if ( preference.getLong( "lastLogin" ) == 0 ) {
            startActivity( new Intent( this, NotEntitledActivity.class ) );
            finish();
        }
        else {
            startActivity( new Intent( this, LoginActivity.class ) );
            finish();
        }
    }

    /**
     * UserAuth's callback. It keeps the state and service for the later token exchange and
     * launches the authorization intent under CONST.activityCode so onActivityResult can match it.
     */
    @Override
    public void signIn( final AuthState authState, final AuthorizationService authService, Intent intent ) {
        this.authState = authState;
        this.authService = authService;
        startActivityForResult( intent, CONST.activityCode );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        if ( requestCode == CONST.activityCode ) {
            // No result data sends the user to the login screen. With data, a response plus a live
            // service starts the code-for-token exchange; otherwise authFail retries sign-in.
            if ( data != null ) {
                AuthorizationResponse resp = AuthorizationResponse.fromIntent( data );
                AuthorizationException ex = AuthorizationException.fromIntent( data );

                if ( resp != null && this.authService != null ) {
                    // On success, the updated AuthState and both tokens are stored before user
                    // data is fetched, so a later authenticateUser can read them; a null response
                    // retries sign-in.
                    this.authService.performTokenRequest( resp.createTokenExchangeRequest(), ( response, exception ) -> {
                        if ( response != null ) {
                            this.authState.update( response, exception );
                            UserData userData = new UserData( getApplicationContext() );
                            userData.writeAuthState( this.authState );
                            new Preference( this ).setString( CONST.ACCESS_TOKEN, response.accessToken );
                            new Preference( this ).setString( CONST.ID_TOKEN, response.idToken );
                            Retrieve retrieve = new Retrieve( this, this );
                            retrieve.fetchUserData( response.accessToken );
                        }
                        else {
                            authFail( exception );
                        }
                    } );
                }
                else {
                    authFail( ex );
                }
            }
            else {
                startActivity( new Intent( this, LoginActivity.class ) );
                finish();
            }
        }
    }

    @Override
    public void userEntitled() {
        // Recording the time here is what lets a launch within the next 24 hours skip sign-in.
        new Preference( this ).setLong( "lastLogin", System.currentTimeMillis() );
        goToNewsStand();
    }

    private void authFail( AuthorizationException ex ) {
        // Posted to the UI thread because it is also reached from inside the token-request
        // callback; the exception argument is not used.
        runOnUiThread( () -> new UserAuth( this ).signIn( true ) );
    }

    @Override
    public void registeredDeviceNotificationSuccess() {
        authenticateUser();
    }

    @Override
    public void registeredDeviceNotificationFail() {
        Preference preference = new Preference( this );
        // A failed registration switches both notification preferences off, but the launch goes on
        // to authentication just as it does on success.
        preference.setBoolean( "enablePushNotification", false );
        preference.setBoolean( "receiveBreakingNews", false );

        authenticateUser();
    }

    @Override
    public void retrieveNewsStandSuccess() {
        goToNewsStand();
    }

    private void goToNewsStand() {
        // finish removes the splash from the back stack, so Back from the home screen does not
        // return here.
        startActivity( new Intent( this, HomeActivity.class )
                .putExtra( "articleContent", newArticleURL )
                .putExtra( "newEdition", newEdition )
                .putExtra( "messageId", messageId ));
        finish();
    }
}
