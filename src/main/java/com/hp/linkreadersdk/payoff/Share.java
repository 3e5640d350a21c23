package com.hp.linkreadersdk.payoff;

/**
 * Payoff carrying a text or an email address to share.
 */
public interface Share extends Payoff {
    String getSharedTextOrEmail();
}
