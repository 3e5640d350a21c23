package com.talbemex.dms.imported;

/**
 * Defines a specific version value for the SDK
 */
public class Version {
    /**
     * The SDK version kept as text.
     */
    public static final String VERSION_STRING = "2.11";
}
