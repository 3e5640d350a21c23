/*
 * Keeps SDK settings as key-value pairs in one private shared-preferences file reached through the
 * application context. Each getter supplies a default for a missing key, so callers see the
 * production LPP type, a denied service level, empty domain lists, false flags or a null access
 * token. Domain lists are stored as JSON array text, written by toJson and read back by fromJson.
 */
package com.hp.linkreadersdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.hp.linkreadersdk.api.LPPType;
import com.hp.linkreadersdk.enums.LinkReaderSDKServiceLevel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK settings kept in the application's shared preferences.
 */
public class LinkReaderPreferences {

    private static final String PREFERENCES_NAME = "LinkReaderPreferences";
    private static final String LPP_TYPE = "lpp_type";
    private static final String SERVICE_LEVEL = "service_level";
    private static final String LPP_RESOLVER_DOMAINS = "lpp_resolver_domains";
    private static final String STEGASIS_DOMAINS = "stegasis_domains";
    private static final String GHOST_SHOPPER_LOGGED_IN = "ghost_shopper_logged_in";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String USE_WEBVIEW_FOR_COINS = "use_webview_for_coins";

    private static SharedPreferences getPreferences(Context context) {
        // The application context is used so that whichever context is passed in, the same file is
        // read and written.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the type name that LPPType.fromPreferences compares against.
     */
    public static boolean setLPPType(Context context, LPPType lppType) {
        // commit writes synchronously and returns whether the write succeeded; the other setters
        // use apply, which writes in the background and reports nothing.
        return getPreferences(context).edit().putString(LPP_TYPE, lppType.getType()).commit();
    }

    public static String getLPPType(Context context) {
        return getPreferences(context).getString(LPP_TYPE, LPPType.PRODUCTION.getType());
    }

    public static void setServiceLevel(Context context, String serviceLevel) {
        getPreferences(context).edit().putString(SERVICE_LEVEL, serviceLevel).apply();
    }

    /**
     * Never null: an SDK that was never authorized is denied.
     */
    public static String getServiceLevel(Context context) {
        return getPreferences(context).getString(SERVICE_LEVEL, LinkReaderSDKServiceLevel.DENIED.name());
    }

    public static void setQrDomains(Context context, List<String> lppResolverDomains, List<String> stegasisDomains) {
        // Both lists go into one edit and are applied together; a null list stores null, which
        // removes that key, so it later reads back as an empty list.
        getPreferences(context).edit()
                .putString(LPP_RESOLVER_DOMAINS, toJson(lppResolverDomains))
                .putString(STEGASIS_DOMAINS, toJson(stegasisDomains))
                .apply();
    }

    public static List<String> getLppResolverDomains(Context context) {
        // A missing key gives null, which fromJson turns into an empty list.
        return fromJson(getPreferences(context).getString(LPP_RESOLVER_DOMAINS, null));
    }

    public static List<String> getStegasisDomains(Context context) {
        return fromJson(getPreferences(context).getString(STEGASIS_DOMAINS, null));
    }

    public static boolean isGhostShopperLoggedIn(Context context) {
        return getPreferences(context).getBoolean(GHOST_SHOPPER_LOGGED_IN, false);
    }

    public static String getAccessToken(Context context) {
        return getPreferences(context).getString(ACCESS_TOKEN, null);
    }

    public static boolean useWebViewForCoins(Context context) {
        return getPreferences(context).getBoolean(USE_WEBVIEW_FOR_COINS, false);
    }

    private static String toJson(List<String> values) {
        // For example a list of "a" and "b" is stored as the text ["a","b"].
        return values == null ? null : new JSONArray(values).toString();
    }

    /**
     * Never returns null: a missing value gives an empty list.
     */
    private static List<String> fromJson(String json) {
        List<String> values = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    values.add(array.getString(i));
                }
            } catch (JSONException e) {
                // A stored value that cannot be read is logged rather than thrown, and whatever
                // was collected before the failure is returned.
                Log.w("LIVELINK_SDK", "Stored domains are not a list", e);
            }
        }
        return values;
    }
}
