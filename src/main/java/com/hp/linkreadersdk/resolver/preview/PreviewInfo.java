/*
 * Immutable value holding a preview's image URL, description, MIME type and target URL. It crosses
 * Android parcels as one Gson JSON string, written by writeToParcel and read back by the Parcel
 * constructor, and it compares by all four fields.
 */
package com.hp.linkreadersdk.resolver.preview;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;

public class PreviewInfo implements Parcelable {

    private final String imageUrl;
    private final String description;
    private final String mimeType;
    private final String url;


    /**
     * A null or empty image URL is stored as null, and one starting with "//" gets "http:"
     * prepended. Image loading therefore sees either null or a URL with a scheme.
     */
    public PreviewInfo(String imageUrl, String description, String mimeType, String url) {
        if (null == imageUrl || true == imageUrl.isEmpty()) {
            this.imageUrl = null;
        } else {
            this.imageUrl = imageUrl.startsWith("//") ? "http:" + imageUrl : imageUrl;
        }
        this.description = description;
        this.mimeType = mimeType;
        this.url = url;
    }

    /**
     * Reads the one JSON string that writeToParcel wrote, then copies the decoded instance's four
     * fields into this one.
     */
    public PreviewInfo(Parcel in) {
        PreviewInfo previewInfo = PreviewInfo.fromJson(in.readString());
        this.imageUrl = previewInfo.getImageUrl();
        this.description = previewInfo.getDescription();
        this.mimeType = previewInfo.getMimeType();
        this.url = previewInfo.getUrl();
    }

    /**
     * Used when no page is parsed. The URL doubles as the description, so the preview title shows
     * the URL, and there is no image.
     */
    public static PreviewInfo fromUrlAndMimeType(String url, String mimeType) {
        return new PreviewInfo(null, url, mimeType, url);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasImage() {
        return !TextUtils.isEmpty(imageUrl);
    }

    /**
     * Gson writes the four instance fields; the static CREATOR and constants are not serialized.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }

    public static PreviewInfo fromJson(String previewInfoAsJson) {
        return new Gson().fromJson(previewInfoAsJson, PreviewInfo.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(toJson());
    }

    /**
     * Android looks up this static CREATOR to rebuild instances from a parcel, and each one goes
     * through the Parcel constructor.
     */
    public static final Parcelable.Creator<PreviewInfo> CREATOR
            = new Parcelable.Creator<PreviewInfo>() {
        public PreviewInfo createFromParcel(Parcel in) {
            return new PreviewInfo(in);
        }

        public PreviewInfo[] newArray(int size) {
            return new PreviewInfo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PreviewInfo that = (PreviewInfo) o;

        if (description != null ? !description.equals(that.description) : that.description != null)
            return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        if (mimeType != null ? !mimeType.equals(that.mimeType) : that.mimeType != null)
            return false;
        if (url != null ? !url.equals(that.url) : that.url != null)
            return false;

        return true;
    }

    /**
     * Combines the same four fields as equals with a multiply-by-31 chain, counting null as 0, so
     * equal instances hash equally.
     */
    @Override
    public int hashCode() {
        int result = imageUrl != null ? imageUrl.hashCode() : 0;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (mimeType != null ? mimeType.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return getImageUrl() + " " + "\n" + getDescription() + "\n" + getMimeType() + "\n" + getUrl();
    }
}
