/*
 * Immutable location payoff: the constructor stores latitude, longitude and altitude once, passes
 * the trigger source to the base class, and the payoff always reports itself as LOCATION.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Location;

/**
 * Package-private, so only code in this package can construct it.
 */
class LocationPayoff extends BasePayoff implements Location {

    private final double latitude;
    private final double longitude;
    private final double altitude;

    public LocationPayoff(double latitude, double longitude, double altitude, TriggerType source){
        super(source);
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public double getAltitude() {
        return altitude;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.LOCATION;
    }
}
