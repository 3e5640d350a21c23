/*
 * SQR payoff holding a public key, recipe, resolver URL, trigger id and version. parseJson fills
 * these through the setters, and setting the resolver URL also derives the trigger id from it. The
 * CREATOR and writeToParcel move the same fields after the base source and private data, in one
 * fixed order. isValid and getMissingFields test the same four fields and leave version out.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payoff.SQRPayoff;
import com.hp.linkreadersdk.utils.JSONHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class SqrPayoff extends ParcelablePayoff implements SQRPayoff  {

    private String publicKey;
    private String recipe;
    private String sqrResolverUrl;
    private String triggerId;
    private String version;

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.SQR;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    @Override
    public String getRecipe() {
        return recipe;
    }

    public void setRecipe(String recipe) {
        this.recipe = recipe;
    }

    @Override
    public String getSqrResolverUrl() {
        return sqrResolverUrl;
    }

    public void setSqrResolverUrl(String sqrResolverUrl) {
        this.sqrResolverUrl = sqrResolverUrl;
        // the trigger id is whatever follows "triggerid=" in the resolver URL
        String[] sqrIdSplit = (sqrResolverUrl != null) ? sqrResolverUrl.split("triggerid=") : new String[0];
        triggerId = "";
        // For "a?triggerid=abc" the split gives ["a?", "abc"] and the id is "abc", while
        // "a?triggerid=abc&x=1" gives "abc&x=1". With no marker there is a single piece and the id
        // stays "".
        if (sqrIdSplit.length > 1) {
            triggerId = sqrIdSplit[1];
        }
    }

    @Override
    public String getTriggerId() {
        return triggerId;
    }

    /**
     * Any id set here is replaced on the next setSqrResolverUrl call, so it must be set after the
     * URL.
     */
    @Override
    public void setTriggerId(String triggerId) {
        this.triggerId = triggerId;
    }

    public static final Parcelable.Creator<SqrPayoff> CREATOR = new Parcelable.Creator<SqrPayoff>() {

        public SqrPayoff readPayoff(Parcel in) {

            SqrPayoff payoff = new SqrPayoff();

            payoff.readFieldsFromParcel(in);

            // Fields are read straight into the object, bypassing setSqrResolverUrl, so the
            // trigger id from the parcel is kept as written; this order must match writeToParcel.
            payoff.version = (String) in.readValue(String.class.getClassLoader());

            payoff.publicKey = (String) in.readValue(String.class.getClassLoader());

            payoff.recipe = (String) in.readValue(String.class.getClassLoader());

            payoff.sqrResolverUrl = (String) in.readValue(String.class.getClassLoader());

            payoff.triggerId = (String) in.readValue(String.class.getClassLoader());

            return payoff;

        }
        @Override
        public SqrPayoff createFromParcel(Parcel source) {
            return readPayoff(source);
        }

        @Override
        public SqrPayoff[] newArray(int size) {
            return new SqrPayoff[size];
        }
    };



    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes source and private data first, then version, publicKey, recipe, sqrResolverUrl
        // and triggerId, the order CREATOR reads back.
        super.writeFieldsToParcel(dest);

        dest.writeValue(this.version);
        dest.writeValue(this.publicKey);
        dest.writeValue(this.recipe);
        dest.writeValue(this.sqrResolverUrl);
        dest.writeValue(this.triggerId);
    }

    @Override
    public void parseJson(JSONObject json) {

        this.setVersion(JSONHelper.getString(json, "version"));
        this.setPublicKey(JSONHelper.getString(json, "publicKey"));
        this.setRecipe(JSONHelper.getString(json, "recipe"));
        this.setSqrResolverUrl(JSONHelper.getString(json, "sqrResolverUrl"));

    }

    @Override
    public boolean isValid() {

        // setSqrResolverUrl never leaves triggerId null, so after parseJson this check can fail on
        // triggerId only if setTriggerId or a parcel stored null there.
        return publicKey != null && recipe != null && sqrResolverUrl != null && triggerId != null;
    }

    @Override
    public ArrayList<String> getMissingFields() {

        ArrayList<String> missingFields = new ArrayList<String>();

        if (publicKey == null) missingFields.add("publicKey");

        if (recipe == null) missingFields.add("recipe");

        if (sqrResolverUrl == null) missingFields.add("sqrResolverUrl");

        if (triggerId == null) missingFields.add("triggerId");

        return missingFields;
    }

}
