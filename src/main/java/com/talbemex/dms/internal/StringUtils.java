package com.talbemex.dms.internal;

/**
 * @hide
 */
public class StringUtils {

    /**
     * Checks the given field.
     * @param field field to check.
     * @return true if field is null, "null" or empty, false otherwise.
     */
    public static  boolean isFieldEmpty(String field) {
        // The literal text "null" also counts as empty, the same as a null reference or "".
        return null == field || field.equals("null") || field.length() == 0;
    }

    /**
     * Left-pads with '0' or keeps the last len characters. For example, "123" to 5 gives "00123",
     * and "1234567" to 5 gives "34567". s must be non-null. A negative len makes substring throw.
     */
    public static String padToLength(String s, int len) {
        String paddedUpc = s;
        int delta = len - paddedUpc.length();
        if (delta > 0) {
            StringBuilder sb = new StringBuilder(paddedUpc);
            for (int i = 0; i < delta; i++)
                sb.insert(0, "0");

            paddedUpc = sb.toString();
        } else if (delta < 0) {
            paddedUpc = paddedUpc.substring(-delta);
        }

        return paddedUpc;
    }
}
