/*
 * Holds an HTML payoff: a Base64-encoded HTML string plus an optional host and version, filled by
 * parseJson or rebuilt from a Parcel. writeToParcel writes the base fields, then host,
 * base64EncodedHtml and version, and the CREATOR reads them back in that same order, so a new
 * field must be added to both sides together. Only the encoded HTML is required: isValid and
 * getMissingFields look at nothing else.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payoff.Html;
import com.hp.linkreadersdk.utils.JSONHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class HtmlPayoff extends ParcelablePayoff implements Html {

    public static final Parcelable.Creator<HtmlPayoff> CREATOR = new Parcelable.Creator<HtmlPayoff>() {
        @Override
        public HtmlPayoff[] newArray(int size) {
            return newArrayOf(size);
        }

        @Override
        public HtmlPayoff createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public HtmlPayoff[] newArrayOf(int size) {
            return new HtmlPayoff[size];
        }

        public HtmlPayoff readFromParcel(Parcel source) {
            HtmlPayoff html = new HtmlPayoff();
            html.readFieldsFromParcel(source);
            // The casts assume these slots were written by writeToParcel; a null written there
            // reads back as null.
            html.host = (String) source.readValue(String.class.getClassLoader());
            html.base64EncodedHtml = (String) source.readValue(String.class.getClassLoader());
            html.version = (String) source.readValue(String.class.getClassLoader());
            return html;
        }
    };

    
    private String host;
    
    private String base64EncodedHtml;
    
    /**
     * Public, unlike the other fields, and it is the last value in the parcel.
     */
    public String version;
    
    public HtmlPayoff() {
        super();
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.HTML;
    }

    @Override
    public String getHost() {
        return host;
    }
    
    @Override
    public String getBase64EncodedHtml() {
        return base64EncodedHtml;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    public void setHost(String host) {
        this.host = host;
    }

    public void setBase64EncodedHtml(String base64EncodedHtml) {
        this.base64EncodedHtml = base64EncodedHtml;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        writeFieldsToParcel(dest);
        dest.writeValue(host);
        dest.writeValue(base64EncodedHtml);
        dest.writeValue(version);
    }

    @Override
    public void parseJson(JSONObject jsonObject) {
        setHost(JSONHelper.getString(jsonObject, "host"));
        // Only this key decides validity; host and version may be absent.
        setBase64EncodedHtml(JSONHelper.getString(jsonObject, "base64EncodedHtml"));
        setVersion(JSONHelper.getString(jsonObject, "version"));
    }

    @Override
    public boolean isValid() {
        return !(base64EncodedHtml == null);
    }

    @Override
    public ArrayList<String> getMissingFields() {
        ArrayList<String> names = new ArrayList<String>();
        if (base64EncodedHtml == null) {
            // Reports the JSON key, which here matches the field name.
            names.add("base64EncodedHtml");
        }
        return names;
    }
}
