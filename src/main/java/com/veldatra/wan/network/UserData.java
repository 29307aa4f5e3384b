/*
 * Persists AppAuth's AuthState as JSON under stateJson in a private SharedPreferences file named
 * auth. readAuthState always returns an AuthState, writeAuthState replaces the stored copy, and
 * logout empties the file.
 */
package com.veldatra.wan.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvinor.util.Preference;

import net.openid.appauth.AuthState;

import org.json.JSONException;

public class UserData extends Preference {
    private final Context context;

    public UserData (Context context) {
        super(context);
        this.context = context;
    }

    public AuthState readAuthState() {
        SharedPreferences authPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        String stateJson = authPreferences.getString("stateJson", "");
        AuthState authState;
        // Having no saved state and having a copy that fails to parse both yield a fresh AuthState
        // with no tokens. Callers then see a signed-out user instead of an error.
        if (stateJson.isEmpty()) {
            authState = new AuthState();
        } else {
            try {
                authState = AuthState.jsonDeserialize(stateJson);
            } catch (JSONException e) {
                authState = new AuthState();
                e.printStackTrace();
            }
        }

        return authState;
    }

    public void writeAuthState(AuthState state) {
        SharedPreferences authPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // an immediate readAuthState sees the new state.
        authPreferences.edit()
                .putString("stateJson", state.jsonSerializeString())
                .apply();
    }

    public void logout() {
        SharedPreferences authPreferences = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        // Clears every key in the auth file, not just stateJson, so the next readAuthState returns
        // a fresh state.
        authPreferences.edit().clear().apply();
    }

}
