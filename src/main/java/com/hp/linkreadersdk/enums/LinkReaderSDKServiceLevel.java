package com.hp.linkreadersdk.enums;

/**
 * Service level granted by the authorization; stored in the preferences by name().
 */
public enum LinkReaderSDKServiceLevel {
    PARTNER,
    DENIED,
    NETWORK_ERROR
}
