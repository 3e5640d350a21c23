/*
 * Sorts decoded QR code text into content kinds, each constant holding a display label, a string
 * resource id and an icon resource id. fromUri lowercases the text and asks each constant in
 * declaration order whether it matches, returning the first hit, so the order of the constants
 * settles overlaps. The LPP kinds match against the resolver domains stored in
 * LinkReaderPreferences, and canExecuteOffline reports which kinds need no network.
 */
package com.hp.linkreadersdk.resolver;

import android.content.Context;
import android.util.Patterns;

import com.hp.linkreadersdk.R;
import com.hp.linkreadersdk.utils.LinkReaderPreferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Locale;

/**
 * This class contains all the known QR code types and
 * the methods to determine which URI belongs to each type.
 */
public enum QRCodeKnownTypes {
    URL("Web URL", R.string.history_web_url, R.drawable.url_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            // Text starting with "http" (which also covers "https") or "urlto:" counts as a web
            // URL, unless its host is an LPP resolver domain; LINK_PAYOFF then claims it.
            return (uri.startsWith("http") || uri.startsWith("https") || uri.startsWith
                    ("urlto:")) && !LINK_PAYOFF.uriHasType(uri,context);
        }
    },
    URL_OFFLINE("Offline Web URL", R.string.history_offline_web_url, R.drawable.url_offline_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            // Same test as URL, and URL is declared first, so fromUri returns URL for these
            // inputs.
            return (uri.startsWith("http") || uri.startsWith("https") || uri.startsWith
                    ("urlto:")) && !LINK_PAYOFF.uriHasType(uri,context);
        }
    },
    LINK_PAYOFF("Coins", R.string.coins, R.drawable.coin_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            return hasLppResolverDomain(uri, context);
        }
    },
    LINK_PAYOFF_OFFLINE("Offline Scan", R.string.offline_scan, R.drawable.url_offline_icon_selector) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            // Same test as LINK_PAYOFF, which is declared earlier, so fromUri returns LINK_PAYOFF
            // for these inputs.
            return hasLppResolverDomain(uri, context);
        }
    },
    LINK_URL("Web URL", R.string.history_web_url, R.drawable.url_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            // Always false, as are the other LINK_ kinds below, so fromUri never yields them;
            // fromString can still return them by name.
            return false;
        }
    },
    LINK_RICH("Rich Mobile Experience", R.string.rich_mobile_experience, R.drawable.coin_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            return false;
        }
    },
    LINK_SQR("Secured Label", R.string.history_sqr, R.drawable.url_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            return false;
        }
    },
    LINK_HTML("Link Html", R.string.history_html, R.drawable.url_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            return false;
        }
    },
    LINK_CUSTOMDATA("Link Custom", R.string.history_custom_data, R.drawable.coin_icon_selector){
        @Override
        public boolean uriHasType(String uri, Context context) {
            return false;
        }
    },
    EMAIL_ADDRESS("Email", R.string.history_email, R.drawable.email_icon_selector) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.toLowerCase(Locale.ENGLISH).startsWith("mailto:") ||
                    Patterns.EMAIL_ADDRESS.matcher(uri).matches();
        }
    },
    EMAIL_MESSAGE("Email", R.string.history_email, R.drawable.email_icon_selector) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.toLowerCase(Locale.ENGLISH).startsWith("matmsg:");
        }
    },
    TELEPHONE("Telephone", R.string.history_telephone, R.drawable.phone_icon_selector) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.startsWith("tel:");
        }
    },
    CONTACT("Contact", R.string.history_contact, R.drawable.contact_icon_selector) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            // fromUri passes lowercased text, so on that path only the lowercase prefix can match;
            // the uppercase check matters when uriHasType is called directly.
            return uri.startsWith("begin:vcard") || uri.startsWith("BEGIN:VCARD");
        }
    },
    SMS("SMS", R.string.history_sms, R.drawable.sms_icon_selector) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.startsWith("smsto:") || uri.startsWith("SMSTO:");
        }
    },
    MMS("MMS", R.string.history_mms, R.drawable.app_icon) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.startsWith("mmsto:");
        }
    },
    GEO("Geo / Location", R.string.history_geo, R.drawable.app_icon) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.startsWith("geo:");
        }
    },
    WIFI("Wi-Fi", R.string.history_wifi, R.drawable.app_icon) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.startsWith("wifi:");
        }
    },
    ANDROID_MARKET("Android Market", R.string.history_android_market, R.drawable.app_icon) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.startsWith("market://");
        }
    },
    EVENT("Event", R.string.history_event, R.drawable.calendar_icon_selector) {
        @Override
        public boolean uriHasType(String uri, Context context) {
            // Uses contains rather than startsWith, so an event block anywhere in the text
            // matches. CONTACT is tested earlier, so text starting with begin:vcard that embeds
            // begin:vevent is classed as CONTACT.
            return uri.toLowerCase(Locale.ENGLISH).contains("begin:event") ||
                    uri.toLowerCase(Locale.ENGLISH).contains("begin:vevent") ||
                    uri.toLowerCase(Locale.ENGLISH).contains("begin:vcalendar");
        }
    },
    YOUTUBE("YouTube", R.string.history_youtube, R.drawable.app_icon) {

        @Override
        public boolean uriHasType(String uri, Context context) {
            return uri.startsWith("youtube://");
        }
    },
    UNKNOWN("Unknown", R.string.history_unknown, R.drawable.app_icon) {

        @Override
        public boolean uriHasType(String uri, Context context) {
            // Never matches; it is the fallback that fromUri and fromString return when no other
            // constant does.
            return false;
        }
    };

    /**
     * The kinds that canExecuteOffline accepts; every other kind, including the web and link
     * kinds, reports false.
     */
    private static QRCodeKnownTypes[] offlineTypes = new QRCodeKnownTypes[]{
            CONTACT, EVENT, SMS, MMS, TELEPHONE, WIFI
    };

    public final String label;
    public final int icon;
    public final int labelInt;
    private static final int URI_OFFSET = 1;

    QRCodeKnownTypes(String label, int labelInt, int icon) {
        this.label = label;
        this.icon = icon;
        this.labelInt = labelInt;
    }

    /**
     * Compares against the constant name, not the label, ignoring case: "sms" gives SMS, while
     * "Web URL" gives UNKNOWN. A null label also gives UNKNOWN.
     */
    public static QRCodeKnownTypes fromString(String label) {
        if (label != null)
            for (QRCodeKnownTypes type : QRCodeKnownTypes.values())
                if (label.equalsIgnoreCase(type.toString()))
                    return type;

        return UNKNOWN;
    }

    public static QRCodeKnownTypes fromUri(String uri, Context context) {
        if (uri != null) {
            uri = uri.toLowerCase(Locale.US);

            for (QRCodeKnownTypes type : QRCodeKnownTypes.values())
                if (type.uriHasType(uri, context))
                    return type;
        }
        return UNKNOWN;
    }

    /**
     * @return True if the type can be executed offline
     */
    public static boolean canExecuteOffline(QRCodeKnownTypes qrCodeType){

        for (QRCodeKnownTypes type : offlineTypes)
            if(type.equals(qrCodeType))
                return true;
        return false;
    }

    /**
     * Remove the "Byte Order Mark" a "unicode byte-order mark (BOM)" is a sequence of bytes
     * (efbbbf) that allows the reader to be reasonably certain that a text stream is Unicode
     * and to determine which of several Unicode formats (UTF-8, UTF-16, UTF- 32) applies
     * to it.
     * If the URI is an url the string must start with a char, otherwise it has a BOM.
     *
     * @param uri the result to check
     * @return the result without the BOM
     */
    public static String removeBOMFromURI(String uri) {
        return Character.isLetter(uri.charAt(0)) ? uri : uri.substring(URI_OFFSET);
    }

    private static boolean hasLppResolverDomain(String uri, Context context) {
        if (context == null || uri == null)
            return false;
        String host;
        try {
            // A parse failure, or hostless text such as "tel:123", gives false rather than an
            // exception.
            host = new URI(uri.trim()).getHost();
        } catch (URISyntaxException e) {
            return false;
        }
        if (host == null)
            return false;
        host = host.toLowerCase(Locale.US);
        List<String> domains = LinkReaderPreferences.getLppResolverDomains(context);
        for (String domain : domains) {
            if (domain == null || domain.isEmpty())
                continue;
            String lowerDomain = domain.toLowerCase(Locale.US);
            // The "." prefix lets "api.example.com" match the domain "example.com" while
            // "badexample.com" does not. Both sides are lowercased, so case is ignored, and null
            // or empty stored domains are skipped.
            if (host.equals(lowerDomain) || host.endsWith("." + lowerDomain))
                return true;
        }
        return false;
    }

    /**
     * Each constant supplies its own test. Only the URL and LPP kinds use context, through the
     * stored resolver domains.
     */
    public abstract boolean uriHasType(String uri, Context context);

}
