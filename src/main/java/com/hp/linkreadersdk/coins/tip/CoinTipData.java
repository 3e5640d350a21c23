/*
 * Holds an immutable tip (title, description, an integer x/y position and a horizontal alignment)
 * that is built through the nested Builder and passed between Android components as a Parcelable.
 * writeToParcel packs all five fields into one string array, and the Parcel constructor, reached
 * through CREATOR, unpacks that array in the same order, so the two must always change together.
 * equals and hashCode compare the same five fields.
 */
package com.hp.linkreadersdk.coins.tip;

import android.os.Parcel;
import android.os.Parcelable;

public class CoinTipData implements Parcelable {
    public final String title;
    public final String description;
    public final int positionX;
    public final int positionY;
    public final Align align;

    /**
     * Reachable only through Builder.build, so every instance starts from createCoinTipAt, with
     * title and description set only if the caller asks for them.
     */
    private CoinTipData(String title, String description, int x, int y, Align align) {
        this.title = title;
        this.description = description;
        this.positionX = x;
        this.positionY = y;
        this.align = align;
    }

    public CoinTipData(Parcel parcel){
        // The array length must match the five strings written by writeToParcel: indices 0 to 4
        // hold title, description, x, y and the align name.
        String [] strings = new String[5];
        parcel.readStringArray(strings);

        this.title = strings[0];
        this.description = strings[1];
        // Positions travel as decimal text, so an x of -12 is written as "-12" and parsed back
        // here with Integer.valueOf.
        this.positionX = Integer.valueOf(strings[2]);
        this.positionY = Integer.valueOf(strings[3]);
        // Align.valueOf looks up a constant by name, which matches what the enum's default
        // toString wrote.
        this.align = Align.valueOf(strings[4]);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeStringArray(new String[]{title,description,String.valueOf(positionX),String.valueOf(positionY),align.toString()});
    }

    public enum Align{
        LEFT, CENTER, RIGHT;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this uses instanceof, an instance of a subclass with equal fields also compares
        // equal.
        if (o == null || !(o instanceof CoinTipData)) return false;

        CoinTipData tipData = (CoinTipData) o;

        if (positionX != tipData.positionX) return false;
        if (positionY != tipData.positionY) return false;
        if (description != null ? !description.equals(tipData.description) : tipData.description != null)
            return false;
        if (align != tipData.align) return false;
        if (title != null ? !title.equals(tipData.title) : tipData.title != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields that equals checks in the usual multiply-by-31 chain, treating a
        // null string or align as 0, so equal tips share a hash.
        int result = title != null ? title.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + positionX;
        result = 31 * result + positionY;
        result = 31 * result + (align != null ? align.hashCode() : 0);
        return result;
    }

    public static final class Builder {
        private int x;
        private int y;
        private Align align;
        private String description;
        private String title;

        private Builder() {
        }

        /**
         * The only entry point for the builder. Position and alignment are required up front,
         * while title and description stay null unless set.
         */
        public static Builder createCoinTipAt(int x, int y, Align align) {
            Builder builder = new Builder();
            builder.x = x;
            builder.y = y;
            builder.align = align;
            return builder;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder withDescription(String description) {
            this.description = description;
            return this;
        }

        public CoinTipData build() {
            return new CoinTipData(title, description, x, y, align);
        }
    }

    public static final Parcelable.Creator<CoinTipData> CREATOR
            = new Parcelable.Creator<CoinTipData>() {
        public CoinTipData createFromParcel(Parcel parcel) {
            return new CoinTipData(parcel);
        }

        public CoinTipData[] newArray(int size) {
            return new CoinTipData[size];
        }
    };
}
