/*
 * Maps each server environment to its endpoint URLs and picks one from stored preferences or from
 * a name string. Each constant carries a display name plus resolver, authorization and imaginator
 * URLs. The URL constants come from the implemented constants interface. Callers such as the
 * resolve request use fromPreferences to decide which resolver host to contact.
 */
package com.hp.linkreadersdk.api;

import android.content.Context;

import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import java.util.Locale;

/**
 * Enum class that define the type of the Link environment. This influence the URL that are used
 * to launch the different calls to the servers.
 */
public enum LPPType implements LinkAPIConstants {
    PRODUCTION("Production", RESOLVER_PRODUCTION_URL, AUTHORIZATION_PRODUCTION_URL, IMAGINATOR_PRODUCTION_URL),
    STAGING("Staging", RESOLVER_STAGING_URL, AUTHORIZATION_STAGING_URL, IMAGINATOR_STAGING_URL),
    DEV("Dev", RESOLVER_DEV_URL, AUTHORIZATION_DEV_URL, IMAGINATOR_DEV_URL);

    /**
     * Display name, compared against the stored preference value and against fromString input.
     */
    private final String type;
    private final String resolverUrl;
    private final String authUrl;
    private final String imaginatorUrl;

    LPPType(String type, String resolverUrl, String authUrl, String imaginatorUrl) {
        this.type = type;
        this.resolverUrl = resolverUrl;
        this.authUrl = authUrl;
        this.imaginatorUrl = imaginatorUrl;
    }

    public String getType() {
        return type;
    }

    /**
     * Returns the correct resolver URL based on the LPP Type
     */
    public String getResolverUrl() {
        return resolverUrl;
    }

    /**
     * Matching is exact and case-sensitive. Any value other than "Staging" or "Dev", including
     * null or an unknown name, falls back to PRODUCTION.
     */
    public static LPPType fromPreferences(Context context) {
        String typeFromPreference = LinkReaderPreferences.getLPPType(context);

        if (STAGING.getType().equals(typeFromPreference)) {
            return STAGING;
        } else if (DEV.getType().equals(typeFromPreference)) {
            return DEV;
        } else {
            return PRODUCTION;
        }
    }

    /**
     * Both sides are lower-cased with Locale.ENGLISH so that the device locale cannot change how
     * letters map. For example, "STAGING" and "staging" both return STAGING. A null argument
     * throws NullPointerException from toLowerCase.
     */
    public static LPPType fromString(String type) {
        if (PRODUCTION.getType().toLowerCase(Locale.ENGLISH).equals(type.toLowerCase(Locale.ENGLISH))) {
            return PRODUCTION;
        } else if (STAGING.getType().toLowerCase(Locale.ENGLISH).equals(type.toLowerCase(Locale.ENGLISH))) {
            return STAGING;
        } else if (DEV.getType().toLowerCase(Locale.ENGLISH).equals(type.toLowerCase(Locale.ENGLISH))) {
            return DEV;
        }
        // Any name other than the three display names is rejected rather than defaulted, unlike
        // fromPreferences.
        throw new IllegalArgumentException("There is no " + type + " LPPType");
    }

}
