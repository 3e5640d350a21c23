/*
 * Keeps one auth token in memory; saveToBundle writes it under a fixed key and restoreFromBundle
 * reads it back from the same key.
 */
package com.hp.linkreadersdk.internal.auth;

import android.os.Bundle;

import com.hp.linkreadersdk.AuthTokenObject;

/**
 * Holds the auth token and keeps it in a saved instance state bundle
 */
public class AuthTokenStore {
    private AuthTokenObject authToken;

    public void setAuthToken(AuthTokenObject authToken) {
        this.authToken = authToken;
    }

    public boolean hasAuthToken() {
        return authToken != null;
    }

    public void saveToBundle(Bundle bundle) {
        bundle.putParcelable("USER_TOKEN", authToken);
    }

    public void restoreFromBundle(Bundle savedInstanceState) {
        // A bundle without a token leaves the current one untouched, so restoring never clears a
        // token set earlier.
        if (savedInstanceState.getParcelable("USER_TOKEN") != null) {
            authToken = savedInstanceState.getParcelable("USER_TOKEN");
        }
    }
}
