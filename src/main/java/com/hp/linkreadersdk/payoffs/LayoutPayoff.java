/*
 * Layout payoff holding a name, label, action list, analytic id and PayoffData.Data, readable
 * through the Layout interface and transferable as a Parcelable or a Serializable. The
 * package-private constructors leave every field empty, so the setters fill them in before use.
 * writeToParcel writes name, label, actions, analyticId and data, and the CREATOR's readFromParcel
 * reads them in that same order; a change to one side needs the same change to the other.
 */
package com.hp.linkreadersdk.payoffs;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.coins.payoff.PayoffAction;
import com.hp.linkreadersdk.coins.payoff.PayoffData;
import com.hp.linkreadersdk.coins.payoff.PayoffDataContent;
import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Layout;

import java.io.Serializable;
import java.util.List;

public class LayoutPayoff extends BasePayoff implements Parcelable, Layout, Serializable {

    /**
     * Builds each instance through the no-argument constructor, so only the five written values
     * are restored.
     */
    public static final Parcelable.Creator<LayoutPayoff> CREATOR = new Parcelable.Creator<LayoutPayoff>() {
        @Override
        public LayoutPayoff[] newArray(int size) {
            return newArrayOf(size);
        }

        @Override
        public LayoutPayoff createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        public LayoutPayoff[] newArrayOf(int size) {
            return new LayoutPayoff[size];
        }

        public LayoutPayoff readFromParcel(Parcel source) {
            LayoutPayoff payoff = new LayoutPayoff();

            payoff.name = (String) source.readValue(String.class.getClassLoader());
            payoff.label = (String) source.readValue(String.class.getClassLoader());
            // The casts rely on the written values being a List of actions and a PayoffData.Data
            // in these positions.
            payoff.actions = (List<PayoffAction>) source.readValue(List.class.getClassLoader());
            payoff.analyticId = (String) source.readValue(String.class.getClassLoader());
            payoff.data = (PayoffData.Data) source.readValue(PayoffData.Data.class.getClassLoader());

            return payoff;
        }
    };

    private Number version;
    private String name;
    private String label;
    private List<PayoffAction> actions;
    private String analyticId;
    private PayoffData.Data data;

    LayoutPayoff() {
        super();
    }

    LayoutPayoff(TriggerType source) {
        super(source);
    }

    @Override
    public Number getVersion() {
        return version;
    }

    @Override
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public List<PayoffAction> getActions() {
        return actions;
    }

    @Override
    public PayoffDataContent getContent() {
        // Requires data to be set through setData or the parcel, otherwise this throws
        // NullPointerException.
        return data.getContent();
    }

    /**
     * Returns the data field.
     */
    public PayoffData.Data getData() {
        return data;
    }

    /**
     * Sets the associated {@link com.hp.linkreadersdk.coins.payoff.PayoffData.Data}.
     */
    public void setData(PayoffData.Data data) {
        this.data = data;
    }

    public void setActions(List<PayoffAction> actions) {
        this.actions = actions;
    }

    public void setAnalyticId(String analyticId) {
        this.analyticId = analyticId;
    }

    @Override
    public String getAnalyticID() {
        return analyticId;
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.LAYOUT;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match readFromParcel, since Parcel values are matched by position, not
     * by name; the flags argument is not used.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(name);
        dest.writeValue(label);
        dest.writeValue(actions);
        dest.writeValue(analyticId);
        dest.writeValue(data);
    }
}
