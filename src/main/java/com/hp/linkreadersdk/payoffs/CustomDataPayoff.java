/*
 * Carries a custom-data payoff made of a private map, a public map and a version string. It is
 * filled by the constructor, by parseJson from the JSON keys "version", "privateData" and
 * "public", or from a Parcel. The private map keeps the caller's key -> value pairs under its
 * "data" entry, which getData unwraps. writeToParcel and the CREATOR's readFromParcel handle the
 * base fields first and then privateData2, publicData and version in that order, because Parcel
 * values are read back by position.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.CustomData;
import com.hp.linkreadersdk.utils.JSONHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomDataPayoff extends ParcelablePayoff implements CustomData {

    /**
     * Rebuilds instances with the no-argument constructor, so every field comes from the parcel
     * rather than from constructor arguments.
     */
    public static final Parcelable.Creator<CustomDataPayoff> CREATOR = new Parcelable.Creator<CustomDataPayoff>() {
        @Override
        public CustomDataPayoff[] newArray(int size) {
            return newArrayOf(size);
        }

        @Override
        public CustomDataPayoff createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public CustomDataPayoff[] newArrayOf(int size) {
            return new CustomDataPayoff[size];
        }

        public CustomDataPayoff readFromParcel(Parcel source) {
            CustomDataPayoff customDataPayoff = new CustomDataPayoff();
            customDataPayoff.readFieldsFromParcel(source);
            // The unchecked casts assume writeToParcel wrote a map, a map and a string in this
            // order; reading in any other order would hand one field's value to another.
            customDataPayoff.privateData2 = (Map<String, Object>) source.readValue(Map.class.getClassLoader());
            customDataPayoff.publicData = (Map<String, Object>) source.readValue(Map.class.getClassLoader());
            customDataPayoff.version = (String) source.readValue(String.class.getClassLoader());
            return customDataPayoff;
        }
    };

    private Map<String, Object> privateData2;
    private Map<String, Object> publicData;
    private String version;

    public CustomDataPayoff() {

    }

    public CustomDataPayoff(final Map<String, Object> data, final Map<String, Object> publicData, final TriggerType source, final String version) {
        super(source);
        // Wraps the given map instead of storing it directly, so getData finds it under "data"
        // just as it does after parseJson.
        putData(data);
        this.publicData = publicData;
        this.version = version;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.CUSTOM_DATA;
    }

    /**
     * Returns the key -> value pairs stored under the
     * "data" key of the private data.
     */
    @Override
    public Map<String, Object> getData() {
        // Returns null when the private map has no "data" entry; the private map itself must be
        // non-null, which isValid checks.
        return (Map<String, Object>) privateData2.get("data");
    }

    /**
     * Returns the key -> value pairs which come from the
     * 'public' field.
     */
    @Override
    public Map<String, Object> getPublicData() {
        return this.publicData;
    }

    /**
     * Shortcut method for 'url' key.
     */
    @Override
    public String getPublicURL() {
        // Needs publicData to be set; yields null when the public map has no "url" entry and
        // throws ClassCastException if that entry is not a string.
        return (String) publicData.get("url");
    }

    /**
     * Returns the version from the payoff.
     */
    @Override
    public String getVersion() {
        return version;
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setPrivateData2(Map<String, Object> data) {
        this.privateData2 = data;
    }

    void putData(Map<String, Object> data) {
        // Creates the map lazily, so repeated calls replace only the "data" entry and keep any
        // other entries.
        if (privateData2 == null) {
            privateData2 = new HashMap<String, Object>();
        }

        privateData2.put("data", data);
    }

    void setPublicData(Map<String, Object> publicData) {
        this.publicData = publicData;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        writeFieldsToParcel(dest);
        dest.writeValue(privateData2);
        dest.writeValue(publicData);
        dest.writeValue(version);
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        setVersion(JSONHelper.getString(jsonObject, "version"));
        // Replaces the whole private map with the JSON "privateData" object, so that object's own
        // "data" entry is what getData returns afterwards.
        setPrivateData2(JSONHelper.<String, Object>getMapObject(jsonObject, "privateData"));
        setPublicData(JSONHelper.<String, Object>getMapObject(jsonObject, "public"));
    }

    @Override
    public boolean isValid() {
        return !(privateData2 == null || publicData == null);
    }

    @Override
    public ArrayList<String> getMissingFields() {
        ArrayList<String> names = new ArrayList<String>();
        if (privateData2 == null) {
            // Reports JSON key names rather than field names: a payoff parsed without either
            // object reports ["privateData", "public"].
            names.add("privateData");
        }
        if (publicData == null) {
            names.add("public");
        }
        return names;
    }
}
