package com.hp.linkreadersdk.payoff;

/**
 * Payoff carrying a Base64-encoded HTML page and the host it is shown under.
 */
public interface Html extends Payoff {
    String getHost();
    String getBase64EncodedHtml();
}
