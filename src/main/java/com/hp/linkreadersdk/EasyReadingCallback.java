/*
 * Receives authentication results and each found payoff; handlePayoff answers with a boolean.
 */
package com.hp.linkreadersdk;

import com.hp.linkreadersdk.payoff.Payoff;

public interface EasyReadingCallback {
    void onAuthenticationSuccess();
    void onAuthenticationError(ErrorCode code);
    boolean handlePayoff(Payoff payoff);
}
