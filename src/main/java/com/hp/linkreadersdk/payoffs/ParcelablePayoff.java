/*
 * Base for payoffs that can be rebuilt from JSON or from an Android Parcel. fromJson reads the
 * shared "private" object into privateData and then hands the whole object to the subclass's
 * parseJson. The parcel helpers write and read the trigger source and privateData, and subclasses
 * call them before handling their own fields. Validation is left to subclasses through isValid and
 * getMissingFields, and getValidationError turns their results into a message.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.utils.JSONHelper;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ParcelablePayoff extends BasePayoff implements Parcelable {

    protected Map<String, Object> privateData = null;

    ParcelablePayoff(){}

    ParcelablePayoff(TriggerType source) {
        super(source);
    }

    @Override
    public Map<String, Object> getPrivateData() {
        return privateData;
    }

    public void setPrivateData(Map<String, Object> privateData) {
        this.privateData = privateData;
    }

    /**
     * Reads in the order writeFieldsToParcel wrote, source then privateData, so a subclass must
     * call this before reading its own values.
     */
    public void readFieldsFromParcel(Parcel in){
        source = (TriggerType) in.readSerializable();
        privateData = (Map<String, Object>) in.readValue(Map.class.getClassLoader());
    }

    public void writeFieldsToParcel(Parcel dest) {
        dest.writeSerializable(source);
        dest.writeValue(privateData);
    }

    /**
     * A JSONException is only printed and this object is still returned, possibly with some fields
     * unset, so callers should check isValid afterwards.
     */
    public ParcelablePayoff fromJson(String json) {

        try {
            JSONObject jSONObject = new JSONObject(json);

            JSONObject prvData = JSONHelper.getJSONObject(jSONObject, "private");

            if(prvData != null){
                setPrivateData( JSONHelper.JSONToMap(prvData));
            }

            parseJson(jSONObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return this;
    }

    abstract public void parseJson(JSONObject jSONObject);

    abstract public boolean isValid();

    abstract public ArrayList<String> getMissingFields();

    /**
     * Returns an empty string when the payoff is valid, otherwise something like "Payoff Type: X
     * with missing field(s): publicKey, recipe", listing fields in getMissingFields order.
     */
    public String getValidationError(){
        StringBuilder sb = new StringBuilder();
        if(!isValid()){
            sb.append("Payoff Type: ").append(getPayoffType().getType()).append(" ");
            sb.append("with missing field(s): ");
            sb.append(TextUtils.join(", ", getMissingFields()));
        }
        return sb.toString();
    }
}
