/*
 * Reports whether the device has a connected network by asking the injected ConnectivityManager on
 * each call; no state is cached between calls.
 */
package com.hp.linkreadersdk.utils;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import javax.inject.Inject;

public class ConnectionState {

    private final ConnectivityManager connectivityManager;

    @Inject
    public ConnectionState(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /**
     * True when the device has a connected network.
     */
    public boolean isOnline() {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network the manager gives null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
