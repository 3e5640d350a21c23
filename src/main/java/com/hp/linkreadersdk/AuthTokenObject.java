/*
 * Holds an authentication token with its service name, API version, scope and service level, and
 * lets it travel between Android components as a Parcelable. writeToParcel writes the five strings
 * in a fixed order, and CREATOR rebuilds the object through the Parcel constructor, which reads
 * them back in that same order. The class has getters only, so callers cannot change the fields.
 */
package com.hp.linkreadersdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class stores information about the users authentication by exposing the authentication token and
 * information about the user's token.
 */
public class AuthTokenObject implements Parcelable {

    private String serviceName;
    private String apiVersion;
    private String accessToken;
    private String scope;
    private String service_level;

    private AuthTokenObject(String serviceName, String apiVersion, String accessToken, String scope, String service_level) {
        this.serviceName = serviceName;
        this.apiVersion = apiVersion;
        this.accessToken = accessToken;
        this.scope = scope;
        this.service_level = service_level;

    }

    public String getServiceName() {
        return serviceName;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public String getScope() {
        return scope;
    }

    public String getServiceLevel() {
        return service_level;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the read order in the Parcel constructor exactly. The parcel
     * stores bare strings with no field names, so swapping two lines would put, say, the access
     * token into the scope field on the receiving side.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.serviceName);
        dest.writeString(this.apiVersion);
        dest.writeString(this.accessToken);
        dest.writeString(this.scope);
        dest.writeString(this.service_level);

    }

    //Constructor used when we read the object from the Parcel, in the order it was written
    private AuthTokenObject(Parcel in) {
        this.serviceName = in.readString();
        this.apiVersion = in.readString();
        this.accessToken = in.readString();
        this.scope = in.readString();
        this.service_level = in.readString();
    }

    /**
     * Android finds this static field by name when unparceling. newArray lets the platform build
     * typed arrays of tokens.
     */
    public static final Parcelable.Creator<AuthTokenObject> CREATOR = new Parcelable.Creator<AuthTokenObject>() {
        @Override
        public AuthTokenObject createFromParcel(Parcel source) {
            return new AuthTokenObject(source);
        }

        @Override
        public AuthTokenObject[] newArray(int size) {
            return new AuthTokenObject[size];
        }
    };

}
