/*
 * AR payoff that takes its version and url from JSON, reads its aura id from the private data map,
 * and can be written to and rebuilt from a Parcel. Parcel writing and reading must stay in step:
 * base fields first, then version, then url.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payoff.AR;
import com.hp.linkreadersdk.utils.JSONHelper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class ArPayoff extends ParcelablePayoff implements AR {

    /**
     * Reads in exactly the order writeToParcel writes, since a Parcel has no field names;
     * reordering either side swaps or corrupts version and url.
     */
    public static final Parcelable.Creator<ArPayoff> CREATOR = new Parcelable.Creator<ArPayoff>() {
        @Override
        public ArPayoff createFromParcel(Parcel in) {
            ArPayoff arPayoff = new ArPayoff();
            arPayoff.readFieldsFromParcel(in);
            arPayoff.version = (String) in.readValue(String.class.getClassLoader());
            arPayoff.url = (String) in.readValue(String.class.getClassLoader());
            return arPayoff;
        }

        @Override
        public ArPayoff[] newArray(int size) {
            return new ArPayoff[size];
        }
    };
    private String version;
    private String url;

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.AR;
    }

    @Override
    public Map<String, Object> getData() {
        return getPrivateData();
    }

    @Override
    public String getAuraId() {
        // Without private data there is no aura id, so this returns null and isValid fails.
        if (getPrivateData() == null) {
            return null;
        }
        return (String) getPrivateData().get("auraId");
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getUrl() {
        // An unset url falls back to a fixed default viewer address, so getUrl never returns null.
        if (url == null) {
            return "https://ar-viewer.example";
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        writeFieldsToParcel(dest);
        dest.writeValue(this.version);
        dest.writeValue(this.url);
    }

    @Override
    public void parseJson(JSONObject data) {
        // parseJson fills only version and url; the aura id that validity depends on comes from
        // the private data map instead.
        setVersion(JSONHelper.getString(data, "version"));
        setUrl(JSONHelper.getString(data, "url"));
    }

    @Override
    public boolean isValid() {
        return getAuraId() != null;
    }

    @Override
    public ArrayList<String> getMissingFields() {
        ArrayList<String> missingFields = new ArrayList<>();
        if (getAuraId() == null) {
            missingFields.add("auraId");
        }
        return missingFields;
    }
}
