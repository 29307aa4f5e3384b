/*
 * Starts an OpenID Connect sign-in with AppAuth. signIn discovers the provider's configuration
 * from CONST.oAuthURL and builds an authorization-code request. It then hands the new AuthState,
 * the AuthorizationService and the request intent to the hosting Activity through its AuthImp
 * interface. Launching that intent and handling its result are left to the Activity.
 */
package com.veldatra.wan.network;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.veldatra.wan.CONST;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

public class UserAuth {
    private final Activity activity;
    private final AuthImp authImp;

    public UserAuth (Activity activity) {
        this.activity = activity;
        // The Activity must implement AuthImp; otherwise construction throws ClassCastException.
        authImp = (AuthImp) activity;
    }

    /**
     * Passing true adds prompt=login, which asks the provider to show its login page even when a
     * session already exists.
     */
    public void signIn (boolean forceLogin) {
        AuthorizationServiceConfiguration.fetchFromIssuer(CONST.oAuthURL, (serviceConfiguration, ex) -> {
            // On discovery failure authImp is told, and sign-in goes no further.
            if (ex != null) {
                Log.e("Error", "Here::" + forceLogin);
                Log.e("Error", ex.getMessage());
                authImp.signInFailed(ex);
                return;
            }

            AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                    serviceConfiguration,
                    CONST.clientId,
                    "code",
                    CONST.redirectURI
            ).setScope("openid email profile swm:subscription");


            // Built from the discovered configuration, so it holds no tokens yet.
            final AuthState authState = new AuthState(serviceConfiguration);
            final AuthorizationRequest authorizationRequest = forceLogin ? builder.setPrompt("login").build() : builder.build();

            // Created with the Activity. Its lifetime passes to authImp together with the intent
            // it produced.
            final AuthorizationService authorizationService = new AuthorizationService(activity);

            final Intent intent = authorizationService.getAuthorizationRequestIntent(authorizationRequest);

            authImp.signIn(authState, authorizationService, intent);
        });
    }

}
