/*
 * Maps payoff content type labels to constants. fromLabel needs an exact, case-sensitive label and
 * throws UnsupportedContentTypeException otherwise, null included; isValid instead matches
 * constant names in any case.
 */
package com.hp.linkreadersdk.coins.payoff;

import java.util.Locale;

public enum ContentType {
    VIDEO("video"), IMAGE("image"), BUTTON("button"), YOUTUBE("youtube");

    public final String label;

    ContentType(String label) {
        this.label = label;
    }

    public static ContentType fromLabel(String label) throws UnsupportedContentTypeException {
        for (ContentType type : values()) {
            if (type.label.equals(label)) {
                return type;
            }
        }
        throw new UnsupportedContentTypeException(label);
    }

    public static boolean isValid(String contentTypeName) {
        try {
            // The English locale turns "video" into "VIDEO" even where a Turkish default would
            // give a dotted I.
            valueOf(contentTypeName.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException exception) {
            return false;
        }
        return true;
    }
}
