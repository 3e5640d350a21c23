package com.hp.linkreadersdk.payoff;

/**
 * Callback used when checking if a {@link com.hp.linkreadersdk.payload.LRUid UID} represents a payoff or not.
 */
public interface DetectionCallback {

    /**
     * Called with the payoff found for the checked UID.
     */
    void didFindPayoff(Payoff payoff);

    /**
     * Called with the exception when the check fails.
     */
    void didFailWithError(Exception exception);
}
