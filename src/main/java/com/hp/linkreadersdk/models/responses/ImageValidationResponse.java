/*
 * Holds a validation response that Gson fills from JSON, with each field bound to the key named in
 * its SerializedName. The object can cross a Parcel, but writeToParcel and the CREATOR carry only
 * imageValidationResult. The five string fields therefore come back null after unparceling.
 */
package com.hp.linkreadersdk.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hp.linkreadersdk.models.components.ImageValidationResult;

public class ImageValidationResponse implements Parcelable {

    /**
     * Nested result object, and the only field written to and read from a Parcel.
     */
    @SerializedName("imageValidationResult")
    @Expose
    private ImageValidationResult imageValidationResult;
    @SerializedName("encoded_result_html")
    @Expose
    private String encodedResultHtml;

    @SerializedName("result_base_url")
    @Expose
    private String resultBaseUrl;

    @SerializedName("result")
    @Expose
    private String result;
    @SerializedName("public_key")
    @Expose
    private String publicKey;

    @SerializedName("result_url")
    @Expose
    private String resultUrl;

    /**
     * @return The imageValidationResult
     */
    public ImageValidationResult getImageValidationResult() {
        return imageValidationResult;
    }

    /**
     * @param imageValidationResult The imageValidationResult
     */
    public void setImageValidationResult(ImageValidationResult imageValidationResult) {
        this.imageValidationResult = imageValidationResult;
    }

    /**
     * Fluent setter that returns this so calls can be chained while building a response.
     */
    public ImageValidationResponse withImageValidationResult(ImageValidationResult imageValidationResult) {
        this.imageValidationResult = imageValidationResult;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue stores a type tag with the object, and createFromParcel must read it back in
        // the same position. Any field added here needs a matching read in the same order.
        dest.writeValue(imageValidationResult);
    }

    /**
     * No-argument constructor used by createFromParcel, and also usable by Gson when it
     * deserializes.
     */
    public ImageValidationResponse() {
    }

    public static final Creator<ImageValidationResponse> CREATOR = new Creator<ImageValidationResponse>() {

        @Override
        public ImageValidationResponse createFromParcel(Parcel in) {
            ImageValidationResponse instance = new ImageValidationResponse();
            // The class loader lets readValue rebuild the ImageValidationResult that writeValue
            // stored.
            instance.imageValidationResult = (ImageValidationResult) in.readValue(ImageValidationResult.class.getClassLoader());
            return instance;
        }

        @Override
        public ImageValidationResponse[] newArray(int size) {
            // Array factory required by the Creator contract.
            return (new ImageValidationResponse[size]);
        }
    };

    public String getEncodedResultHtml() {
        return encodedResultHtml;
    }

    public void setEncodedResultHtml(String encodedResultHtml) {
        this.encodedResultHtml = encodedResultHtml;
    }

    public String getResultBaseUrl() {
        return resultBaseUrl;
    }

    public void setResultBaseUrl(String resultBaseUrl) {
        this.resultBaseUrl = resultBaseUrl;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getResultUrl() {
        return resultUrl;
    }

    public void setResultUrl(String resultUrl) {
        this.resultUrl = resultUrl;
    }
}
