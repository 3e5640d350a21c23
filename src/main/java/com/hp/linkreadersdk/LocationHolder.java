package com.hp.linkreadersdk;

import android.location.Location;

/**
 * Supplied by the app: the user's location, sent with resolve requests.
 */
public interface LocationHolder {

    Location getUserLocation();
}
