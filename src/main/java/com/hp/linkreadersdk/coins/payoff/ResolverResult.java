package com.hp.linkreadersdk.coins.payoff;

import com.hp.linkreadersdk.payoffs.PayoffError2;

/**
 * Gson-mapped answer of the resolver: the payoff, either a plain URL or a rich payoff.
 */
public class ResolverResult {
    private LRPayoff payoff;

    public LRPayoff getPayoff() {
        return payoff;
    }

    public boolean isSimplePayoff() {
        return payoff != null && payoff.getLrRichPayoff() == null && payoff.getURL() != null;
    }

    /**
     * Throws when the result holds no payoff at all.
     */
    public boolean isRichPayoff() throws PayoffError2 {
        if (payoff == null) {
            throw new PayoffError2();
        }
        return payoff.getLrRichPayoff() != null;
    }
}
