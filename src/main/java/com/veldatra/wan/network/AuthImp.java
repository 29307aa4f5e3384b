package com.veldatra.wan.network;

import android.content.Intent;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationService;

/**
 * Authorization - Sign in
 */
public interface AuthImp {
    /**
     * Empty default, so implementers override it only if they handle sign-in.
     */
    default void signIn(AuthState authState, AuthorizationService authService, Intent authIntent) {

    }

    /**
     * Sign-in could not start, e.g. the provider's discovery failed. Empty default as well.
     */
    default void signInFailed(AuthorizationException ex) {

    }
}
