package com.veldatra.wan.network;

import android.content.Intent;

import net.openid.appauth.AuthState;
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
}
