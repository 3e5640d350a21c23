package com.hp.linkreadersdk.payoff;

import java.util.Map;

/**
 * Payoff carrying the app's own private and public data.
 */
public interface CustomData extends Payoff {
    Map<String, Object> getData();
    Map<String, Object> getPublicData();
    String getPublicURL();
    String getVersion();
}
