/*
 * Contract for a URL payoff plus a flag marking it as external.
 */
package com.hp.linkreadersdk.payoff;

public interface Web extends Payoff {
    String getUrl();
    Boolean isExternal();
}
