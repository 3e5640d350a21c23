/*
 * Web payoff holding one URL, set through the constructor, from JSON under the key "URL", or when
 * rebuilt from a Parcel. It counts as valid exactly when that URL is non-null.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Web;
import com.hp.linkreadersdk.utils.JSONHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @see Web
 */
public class WebPayoff extends ParcelablePayoff implements Web {

    /**
     * Reads the base fields, then the url, matching the order writeToParcel writes them; changing
     * one side without the other corrupts the rebuilt payoff.
     */
    public static final Parcelable.Creator<WebPayoff> CREATOR = new Parcelable.Creator<WebPayoff>() {
        @Override
        public WebPayoff createFromParcel(Parcel in) {
            WebPayoff webPayoff = new WebPayoff();
            webPayoff.readFieldsFromParcel(in);
            webPayoff.url = (String) in.readValue(String.class.getClassLoader());
            return webPayoff;
        }

        @Override
        public WebPayoff[] newArray(int size) {
            return new WebPayoff[size];
        }
    };
    private String url;

    /**
     * Used by CREATOR; url stays null until set.
     */
    public WebPayoff() {
    }

    public WebPayoff(String url, TriggerType source) {
        super(source);
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public Boolean isExternal() {
        return null;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.WEB;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        writeFieldsToParcel(dest);
        dest.writeValue(this.url);
    }

    @Override
    public void parseJson(JSONObject data) {
        // The key is upper-case "URL", unlike the lower-case key ArPayoff reads.
        setUrl(JSONHelper.getString(data, "URL"));
    }

    @Override
    public boolean isValid() {
        return url != null;
    }

    @Override
    public ArrayList<String> getMissingFields() {
        ArrayList<String> missingFields = new ArrayList<>();
        // Reports the same "URL" name used as the JSON key, with the same null test as isValid, so
        // the two agree.
        if (url == null) {
            missingFields.add("URL");
        }
        return missingFields;
    }

}
