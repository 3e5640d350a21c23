/*
 * Payoff interface exposing an AR payoff's aura id, data map, version and URL.
 */
package com.hp.linkreadersdk.payoff;

import java.util.Map;

public interface AR extends Payoff{

    String getAuraId();

    Map<String, Object> getData();

    String getVersion();

    String getUrl();
}
