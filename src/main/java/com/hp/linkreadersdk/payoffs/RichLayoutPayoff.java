/*
 * Builds a rich layout payoff from a JSON "richPayoff" object whose "private" map carries
 * Base64-encoded JSON. setPrivateData3 decodes that text into a PayoffData right away. The
 * shortcut getters then read labels, URLs, actions and flags from it, returning "", 0, -1, false
 * or an absent Optional when a level is missing. parseJson also replaces action icons with ones
 * looked up in the icon repository from the object graph. For parceling, the decoded PayoffData
 * travels as plain Gson JSON after the base fields, the version and both maps.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hp.linkreadersdk.Injector;
import com.hp.linkreadersdk.coins.icon.Icon;
import com.hp.linkreadersdk.coins.icon.IconRepositoryService;
import com.hp.linkreadersdk.coins.payoff.ContentType;
import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.coins.payoff.PayoffData;
import com.hp.linkreadersdk.coins.payoff.PayoffDataContent;
import com.hp.linkreadersdk.coins.payoff.UnsupportedContentTypeException;
import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.RichPayoff;
import com.hp.linkreadersdk.resolver.gson.IconAdapter;
import com.hp.linkreadersdk.utils.JSONHelper;

import ezvcard.util.org.apache.commons.codec.binary.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.json.JSONObject;

/**
 * Class is calculating data come from Coins and map it to the rich payoff.
 */
public class RichLayoutPayoff extends ParcelablePayoff implements RichPayoff {

    public static final Parcelable.Creator<RichLayoutPayoff> CREATOR = new Parcelable.Creator<RichLayoutPayoff>() {
        @Override
        public RichLayoutPayoff[] newArray(int size) {
            return newArrayOf(size);
        }

        @Override
        public RichLayoutPayoff createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public RichLayoutPayoff[] newArrayOf(int size) {
            return new RichLayoutPayoff[size];
        }

        public RichLayoutPayoff readFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads the slots in writeToParcel's order.
            return new RichLayoutPayoff(source);
        }
    };


    /** Rich Payoff version */
    private String version;
    /** Private payoff data */
    private Map<String, Object> privateData3;
    /** Public payoff data */
    private Map<String, Object> publicData;
    /** Parsed payoff data from privateData3 field */
    private PayoffData payoffData;
    /** Payoff icon repository */
    @Inject IconRepositoryService iconRepository;


    public RichLayoutPayoff() {
        super();
    }
    
    public RichLayoutPayoff(Parcel parcel) {
        readFieldsFromParcel(parcel);
        version = (String)parcel.readValue(String.class.getClassLoader());
        privateData3 = (Map<String, Object>) parcel.readValue(Map.class.getClassLoader());
        publicData = (Map<String, Object>) parcel.readValue(Map.class.getClassLoader());
        // The fourth value is the JSON written by writeToParcel; a null payoffData is written by
        // Gson as "null" and reads back as null.
        String json = (String) parcel.readValue(String.class.getClassLoader());
        //deserialize payoffData
        Gson gson = new Gson();
        // Uses a plain Gson without the Icon adapter, matching the way writeToParcel serialized
        // it.
        this.payoffData = gson.fromJson(json, PayoffData.class);
    }

    public void setPrivateData3(Map<String, Object> privateData3) {
        this.privateData3 = privateData3;
        // Clears the cached result so the new map is decoded, then decodes at once. getContent,
        // getContentData and the getters built on them read the field directly and would otherwise
        // see null.
        payoffData = null;
        getPayoffData();
    }

    /**
     * Sets the public data.
     */
    public void setPublicData(Map<String, Object> publicData) {
        this.publicData = publicData;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Returns the parsed payoff data.
     */
    public PayoffData getPayoffData() {
        if (payoffData == null) {
            if (privateData3 != null) {
                // The "data" entry must be a Base64 string; its decoded bytes are read as UTF-8
                // JSON for PayoffData.
                byte[] decodedBytes = Base64.decode((String) privateData3.get("data"), Base64.DEFAULT);
                String decodedData = StringUtils.newStringUtf8(decodedBytes);
                //register Icon Gson adapter
                GsonBuilder gsonBuilder = new GsonBuilder();
                // Icons inside the JSON need the custom adapter to become Icon objects.
                gsonBuilder.registerTypeAdapter(Icon.class, new IconAdapter());
                Gson gson = gsonBuilder.create();
                payoffData = gson.fromJson(decodedData, PayoffData.class);
            }
        }
        return payoffData;
    }

    /**
     * Shortcut to the data field of PayoffData.
     */
    private PayoffData.Data getContentData() {
        if (payoffData != null)
            return payoffData.getData();

        return null;
    }

    /**
     * Shortcut to the content of the PayoffData data.
     */
    private PayoffDataContent getContent() {
        if (payoffData != null && payoffData.getData() != null)
            return payoffData.getData().getContent();

        return null;
    }

    private boolean hasContentData() {
        PayoffDataContent content = getContent();
        return content != null && content.getData() != null;
    }

    @Override
    public int getLayoutVersion() {
        // Unlike the field-based shortcuts this decodes lazily; -1 means no private data has been
        // set.
        if (getPayoffData() != null) {
            return getPayoffData().getVersion();
        }

        return -1;
    }

    @Override
    public String getLabel() {
        // Gives an empty string when any level from payoffData down to the content's data is
        // missing; getImageUrl and getUrl use the same fallback.
        return hasContentData() ? getContent().getLabel() : "";
    }


    /**
     * Shortcut to the imageURL field of the content data
     */
    public String getImageUrl()
    {
        return hasContentData() ? getContent().getData().getImageURL() : "";
    }

    /**
     * Shortcut to the url
     */
    public String getUrl()
    {
        return hasContentData() ? getContent().getData().getURL() : "";
    }

    /**
     * Shortcut to the payoff field of ContentData
     */
    public  Optional<PayoffDataContent.ContentData.ContentDataPayoff> getPayoffOptional() {
        if (hasContentData()) {
            // The payoff entry may be missing from the content data, which yields an absent optional.
            return Optional.fromNullable(getContent().getData().getPayoff());
        }

        return Optional.absent();
    }

    /**
     * Returns the number of PayoffActions that we have.
     */
    @Override
    public int getActionsCount() {
        // Reads only the data level, so actions are counted even when the content inside it is
        // absent.
        if ( getContentData() != null && getContentData().getActions() != null) {
            return getContentData().getActions().size();
        }

        return 0;
    }

    /**
     * Returns the list of actions that the Payoff has.
     */
    @Override
    public List<PayoffAction> getActions() {
        if (getActionsCount() > 0) {
            return getContentData().getActions();
        }

        // Returns an empty list rather than null, so callers such as resolveIcons can loop without
        // a null check.
        return Collections.<PayoffAction>emptyList();
    }

    /**
     * A YouTube URL overrides the declared type. Otherwise the content's type label is mapped, and
     * an unknown label, or no content, throws UnsupportedContentTypeException.
     */
    public ContentType getContentType() throws UnsupportedContentTypeException
    {
        if (isYoutube())
        {
            return ContentType.YOUTUBE;
        }
        else
        {
            PayoffDataContent content = getContent();
            return ContentType.fromLabel(content == null ? null : content.getType());
        }
    }

    private boolean isYoutube()
    {
        // An empty URL also covers the case with no content data, in which case the declared type
        // decides.
        String url = getUrl();

        if (TextUtils.isEmpty(url))
        {
            return false;
        }

        String pattern = "^.*(youtu.be\\/|youtube.com\\/v\\/|youtube.com\\/.*u\\/\\w\\/|youtube.com\\/embed\\/|youtube.com\\/watch\\?v=|ytscreeningroom\\?v=|\\&v=)([^#\\&\\?]*).*";

        return url.matches(pattern);
    }

    public boolean isAutoplay() {
        if (hasContentData()) {
            return getContent().getData().isAutoplay();
        }

        return false;
    }

    public boolean isFullscreen() {
        if (hasContentData()) {
            return getContent().getData().isFullscreen();
        }

        return false;
    }

    /**
     * Removes a specific Payoff action.
     */
    public void removeAction(PayoffAction action) {
        // Requires payoffData and its data level to be present, otherwise this throws
        // NullPointerException.
        getContentData().removeAction(action);
    }

    private static void resolveIcons(RichLayoutPayoff richLayoutPayoff, IconRepositoryService iconRepository)
    {
        // Only actions whose icon has an id are looked up; the others keep the icon as parsed.
        for (PayoffAction action : richLayoutPayoff.getActions())
        {
            if (action.getIcon() != null && action.getIcon().getId() != null)
            {
                try
                {
                    Icon icon = lookupIcon(action, iconRepository);
                    action.setIcon(icon);
                }
                catch (IllegalStateException e)
                {
                    // When the lookup throws IllegalStateException, an empty Icon replaces the
                    // parsed one, so the action still has a non-null icon.
                    action.setIcon(new Icon());
                }
            }
        }
    }

    private static Icon lookupIcon(PayoffAction action, IconRepositoryService iconRepository) {
        return iconRepository.getIconById(action.getIcon().getId());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        writeFieldsToParcel(dest);
        dest.writeValue(version);
        dest.writeValue(privateData3);
        dest.writeValue(publicData);
        //serialize payoffData
        Gson gson = new Gson();
        // Serializes with plain Gson, so the Parcel constructor has to deserialize the same way.
        String json = gson.toJson(payoffData, PayoffData.class);
        dest.writeValue(json);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RichLayoutPayoff)) return false;

        RichLayoutPayoff that = (RichLayoutPayoff) o;

        // Compares the decoded data as well as the raw maps and the version.
        if (payoffData != null ? !payoffData.equals(that.payoffData) : that.payoffData != null) return false;
        if (privateData3 != null ? !privateData3.equals(that.privateData3) : that.privateData3 != null)
            return false;
        if (publicData != null ? !publicData.equals(that.publicData) : that.publicData != null)
            return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields that equals compares, leaving publicData out, so equal
        // payoffs still get equal hashes.
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (privateData3 != null ? privateData3.hashCode() : 0);
        result = 31 * result + (payoffData != null ? payoffData.hashCode() : 0);
        return result;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.LAYOUT;
    }

    @Override
    public TriggerType getSource() {
        // Fixed at QRCODE, whatever source the base fields read from a parcel hold.
        return TriggerType.QRCODE;
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        // The version, private and public entries sit inside the "richPayoff" object, not at the
        // top level.
        JSONObject richPayoffJson = JSONHelper.getJSONObject(jsonObject, "richPayoff");
        setVersion(JSONHelper.getString(richPayoffJson, "version"));
        // Must run before resolveIcons, which walks the actions decoded here.
        setPrivateData3(JSONHelper.<String, Object>getMapObject(richPayoffJson, "private"));
        setPublicData(JSONHelper.<String, Object>getMapObject(richPayoffJson, "public"));

        //iconRepository is taken from the object graph
        iconRepository = Injector.getObjectGraph().get(IconRepositoryService.class);
        resolveIcons(this, iconRepository);
    }

    @Override
    public boolean isValid() {
        // Only the private map is required; the public data and version may be missing.
        return !(privateData3 == null);
    }

    @Override
    public ArrayList<String> getMissingFields() {
        ArrayList<String> names = new ArrayList<String>();
        if (privateData3 == null) {
            names.add("private");
        }
        return names;
    }
}
