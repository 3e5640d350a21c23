package com.talbemex.dms.imported.utils;

import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

/**
 * Classifies the text of a QR code and builds the Intent that opens it.
 */
public class QRCodeResolver
{
    /** True when the code is a web address (http or https) that can be opened as it is. */
    public boolean isWebUri;

    public QRCodeResolver(String code)
    {
        String scheme = Uri.parse(code.trim()).getScheme();
        isWebUri = scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * An Intent for the URI: a message to send for sms/smsto/mms/mmsto (the text after the number,
     * or the "body" parameter, becomes the message), and a view of the URI for anything else.
     */
    public static Intent intentForUri(Uri uri)
    {
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.US);
        Intent intent;
        switch (scheme)
        {
            case "sms":
            case "smsto":
            case "mms":
            case "mmsto":
            {
                String part = uri.getSchemeSpecificPart();
                String body = null;
                int query = part.indexOf('?');
                if (query >= 0)
                {
                    body = Uri.parse("x:/?" + part.substring(query + 1)).getQueryParameter("body");
                    part = part.substring(0, query);
                }
                int colon = part.indexOf(':');
                if (colon >= 0)
                {
                    body = part.substring(colon + 1);
                    part = part.substring(0, colon);
                }
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(scheme + ":" + part));
                if (body != null)
                {
                    intent.putExtra("sms_body", body);
                }
                break;
            }
            default:
                intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        return intent;
    }
}
