/*
 * Share payoff holding a single immutable string, either text to share or an email address, along
 * with the trigger source; SharePayoffParser builds it from the content of share JSON.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Share;

class SharePayoff extends BasePayoff implements Share {

    private final String sharedText;

    /**
     * create a Share payoff with a shared text or an email address
     */
    public SharePayoff(String sharedTextOrEmail, TriggerType source) {
        super(source);
        this.sharedText = sharedTextOrEmail;
    }

    @Override
    public String getSharedTextOrEmail() {

        return sharedText;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.SHARE;
    }
}
