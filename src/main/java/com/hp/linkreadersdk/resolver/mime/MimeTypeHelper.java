/*
 * Static checks on a MIME type string. HTML is matched by substring, so text/html; charset=utf-8
 * passes. The image and PDF checks need an exact, case-sensitive match, and all three return false
 * on null.
 */
package com.hp.linkreadersdk.resolver.mime;

public class MimeTypeHelper {

    public static boolean isHtml(String mimeType) {
        return mimeType != null && mimeType.contains("text/html");
    }

    public static boolean isSupportedImage(String mimeType) {
        return ("image/jpg".equals(mimeType) || "image/jpeg".equals(mimeType) || "image/jpe".equals(mimeType)
                || "image/bmp".equals(mimeType) || "image/png".equals(mimeType) || "image/gif".equals(mimeType));
    }

    public static boolean isPDF(String mimeType) {
        return "application/pdf".equals(mimeType);
    }
}
