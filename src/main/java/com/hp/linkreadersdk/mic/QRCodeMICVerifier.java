/*
 * Tells whether a scanned URL begins with one of the listed prefixes, after trimming the URL and
 * lowercasing both sides in the default locale.
 */
package com.hp.linkreadersdk.mic;

import java.util.Locale;

public class QRCodeMICVerifier {

    String[] validUrls = {
            "http://securelabel.example/go/qr"
    };

    public boolean isSecureLabelQrCode(String currentUrl) {
        for (String url : validUrls) {
            if (currentUrl.trim().toLowerCase(Locale.getDefault())
                    .startsWith(url.toLowerCase(Locale.getDefault()))) {
                return true;
            }
        }
        return false;
    }
}
