/*
 * Gson-mapped payoff record for the LR flow. It holds the resolved URL, version, type, key, recipe
 * and resolver URL, a private map that getData unwraps, and an attached RichLayoutPayoff. The URL
 * and version getters trim, while equality and hashing use only the raw URL and the rich payoff.
 */
package com.hp.linkreadersdk.coins.payoff;

import com.google.gson.annotations.SerializedName;
import com.hp.linkreadersdk.payoffs.RichLayoutPayoff;

import java.util.Map;

public class LRPayoff {
    public static final String YOUTUBE_MATCHER_REGEX = "^.*(youtu.be\\/|youtube.com\\/v\\/|youtube.com\\/.*u\\/\\w\\/|youtube.com\\/embed\\/|youtube.com\\/watch\\?v=|ytscreeningroom\\?v=|\\&v=)([^#\\&\\?]*).*";
    public final String DATA_KEY = "data";
    /**
     * Gson reads the URL from any of the keys URL, Url or url; the alternates apply only when
     * reading, and writing uses URL.
     */
    @SerializedName(value = "URL", alternate = {"Url", "url"})
    private String URL;
    private boolean prototype;
    private String redirect;

    @SerializedName("version")
    private String version;


    @SerializedName("privateData")
    private Map<String, Object> privateData;

    @SerializedName("type")
    private String type;

    @SerializedName("publicKey")
    private String publicKey;

    @SerializedName("recipe")
    private String recipe;

    @SerializedName("sqrResolverUrl")
    private String sqrResolverUrl;

    private Map<String, Object> data;
    private RichLayoutPayoff lrRichPayoff;


    public LRPayoff(String URL) {
        this.URL = URL;
    }

    public LRPayoff() {
    }

    /**
     * Trims on read and leaves the stored value as is, so equals treats "a " and "a" as different
     * even though both return "a" here.
     */
    public String getURL() {
        if (URL != null) {
            return URL.trim();
        }
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }


    public String getVersion() {
        if (version != null) {
            return version.trim();
        }

        return version;
    }


    public RichLayoutPayoff getLrRichPayoff() {
        return lrRichPayoff;
    }

    public void setLrRichPayoff(RichLayoutPayoff richPayoff) {
        this.lrRichPayoff = richPayoff;
    }


    /**
     * Built from the same two fields as equals, so equal payoffs hash alike.
     */
    @Override
    public int hashCode() {
        int result = URL != null ? URL.hashCode() : 0;
        result = 31 * result + (lrRichPayoff != null ? lrRichPayoff.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        LRPayoff payoff = (LRPayoff) o;

        if (URL != null ? !URL.equals(payoff.URL) : payoff.URL != null) return false;
        if (lrRichPayoff != null ? !lrRichPayoff.equals(payoff.lrRichPayoff) : payoff.lrRichPayoff != null) {
            return false;
        }

        return true;
    }


    public boolean isPrototype() {
        return prototype;
    }

    public void setPrototype(boolean prototype) {
        this.prototype = prototype;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }


    /**
     * Returns privateData["data"] as a map only when privateData exists and the entry is a
     * non-empty map; otherwise it returns null, so callers never get an empty map. An entry that
     * is not a map makes the cast throw ClassCastException.
     */
    public Map<String, Object> getData() {
        return privateData != null && privateData.get(DATA_KEY) != null && !(((Map<String, Object>) privateData.get(DATA_KEY)).isEmpty()) ? (Map<String, Object>) privateData.get(DATA_KEY) : null;
    }


    public String getType() {
        return type;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getRecipe() {
        return recipe;
    }

    public String getSqrResolverUrl() {
        return sqrResolverUrl;
    }

}
