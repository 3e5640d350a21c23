package com.hp.linkreadersdk.payoff;

/**
 * Geographic point payoff. Its coordinates come from the private data exposed by
 * Payoff.getPrivateData. No unit is fixed for altitude.
 */
public interface Location extends Payoff {
    /**
     * Retrieves the latitude value encoded with the {@link Location#getPrivateData() private-data}.
     * @return a latitude value
     */
    double getLatitude();

    /**
     * Retrieves the longitude value encoded with the {@link Location#getPrivateData() private-data}.
     * @return a longitude value
     */
    double getLongitude();

    /**
     * Retrieves the altitude value encoded with the {@link Location#getPrivateData() private-data}.
     * @return the altitude
     */
    double getAltitude();
}
