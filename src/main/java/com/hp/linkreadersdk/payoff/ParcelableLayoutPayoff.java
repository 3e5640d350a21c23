/*
 * Wraps a LayoutPayoff so it can go into a Parcel, writing it as one Serializable and reading it
 * back the same way. The getters read display settings through getData().getContent().getData().
 * They return an empty string or false when the payoff has no data.
 */
package com.hp.linkreadersdk.payoff;

import android.os.Parcel;
import android.os.Parcelable;

import com.hp.linkreadersdk.payoffs.LayoutPayoff;

public class ParcelableLayoutPayoff implements Parcelable {
    private LayoutPayoff lrLayoutPayoff;

    public ParcelableLayoutPayoff(LayoutPayoff lrLayoutPayoff) {
        this.lrLayoutPayoff = lrLayoutPayoff;
    }

    public LayoutPayoff getLrLayoutPayoff() {
        return lrLayoutPayoff;
    }

    public void setLrLayoutPayoff(LayoutPayoff lrLayoutPayoff) {
        this.lrLayoutPayoff = lrLayoutPayoff;
    }

    /**
     * Only the top-level getData() is null-checked. The wrapped payoff must be non-null, and the
     * content and inner data objects must be non-null whenever data exists.
     */
    public String getContentURL() {
        if (lrLayoutPayoff.getData() != null) {
            return lrLayoutPayoff.getData().getContent().getData().getURL();
        }

        return "";
    }

    public String getImageURL() {
        if (lrLayoutPayoff.getData() != null) {
            return lrLayoutPayoff.getData().getContent().getData().getImageURL();
        }

        return "";
    }

    public boolean isFullscreen() {
        if (lrLayoutPayoff.getData() != null) {
            return lrLayoutPayoff.getData().getContent().getData().isFullscreen();
        }

        return false;
    }

    public boolean isAutoplay() {
        if (lrLayoutPayoff.getData() != null) {
            return lrLayoutPayoff.getData().getContent().getData().isAutoplay();
        }

        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Relies on LayoutPayoff being Serializable, and the Parcel constructor reads it back with
        // readSerializable.
        dest.writeSerializable(this.lrLayoutPayoff);
    }

    protected ParcelableLayoutPayoff(Parcel in) {
        this.lrLayoutPayoff = (LayoutPayoff) in.readSerializable();
    }

    /**
     * Lets Android rebuild the wrapper from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<ParcelableLayoutPayoff> CREATOR = new Parcelable.Creator<ParcelableLayoutPayoff>() {
        @Override
        public ParcelableLayoutPayoff createFromParcel(Parcel source) {
            return new ParcelableLayoutPayoff(source);
        }

        @Override
        public ParcelableLayoutPayoff[] newArray(int size) {
            return new ParcelableLayoutPayoff[size];
        }
    };
}
