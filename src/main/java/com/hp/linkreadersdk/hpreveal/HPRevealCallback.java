/*
 * Callback through which a scan reports a resolved payoff, a detected UID, or a failure.
 */
package com.hp.linkreadersdk.hpreveal;

import com.hp.linkreadersdk.payload.LRUid;
import com.hp.linkreadersdk.payoff.Payoff;

public interface HPRevealCallback {

    boolean handlePayoff(Payoff payoff);

    boolean handleUID(LRUid uid);

    void didFailWithError(Exception exception);
}
