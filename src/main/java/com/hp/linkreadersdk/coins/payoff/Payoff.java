/*
 * Models a resolved payoff as Gson reads it, together with its rich form. Payoff holds the URL,
 * version, public and private maps and an optional RichPayoff. RichPayoff keeps its content as
 * Base64 text in RichPayoffPrivateData. On first need it decodes that text into a PayoffData tree,
 * which its accessors walk for label, image, URL, actions and flags, returning "", false, absent
 * or 0 when a level is missing. It crosses process boundaries as a Parcel of three strings:
 * version, private data JSON and decoded data JSON, written and read in that order.
 */
package com.hp.linkreadersdk.coins.payoff;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.hp.linkreadersdk.coins.icon.Icon;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.resolver.gson.IconAdapter;
import com.hp.linkreadersdk.spike.Stub;

import ezvcard.util.org.apache.commons.codec.binary.StringUtils;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Payoff {
    /**
     * Group 2 captures the video id after youtu.be/, youtube.com/v/, /embed/, watch?v= or &v=. It
     * is used with String.matches, so the leading and trailing .* let any text surround the match.
     */
    public static final String YOUTUBE_MATCHER_REGEX = "^.*(youtu.be\\/|youtube.com\\/v\\/|youtube.com\\/.*u\\/\\w\\/|youtube.com\\/embed\\/|youtube.com\\/watch\\?v=|ytscreeningroom\\?v=|\\&v=)([^#\\&\\?]*).*";
    public final String DATA_KEY = "data";
    /**
     * Gson accepts URL, Url or url as the key when reading.
     */
    @SerializedName(value = "URL", alternate = {"Url", "url"})
    private String URL;
    private boolean prototype;
    private String redirect;

    @SerializedName("version")
    private String version;


    /**
     * Read from the JSON key "public", which is a Java keyword and cannot be a field name.
     */
    @SerializedName("public")
    private Map<String, Object> publicData;

    @SerializedName("privateData")
    private Map<String, Object> privateData;

    private Map<String, Object> data;
    private RichPayoff richPayoff;

    public Payoff(String URL) {
        this.URL = URL;
    }

    public Payoff() {
    }

    public String getURL() {
        if (URL != null) {
            return URL.trim();
        }
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }


    public String getVersion() {
        if (version != null) {
            return version.trim();
        }

        return version;
    }


    public Map<String, Object> getPublicData() {
        return publicData;
    }

    public RichPayoff getRichPayoff() {
        return richPayoff;
    }

    public void setRichPayoff(RichPayoff richPayoff) {
        this.richPayoff = richPayoff;
    }


    /**
     * Compares only the untrimmed URL and the rich payoff; version, maps and flags do not count.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Payoff payoff = (Payoff) o;

        if (URL != null ? !URL.equals(payoff.URL) : payoff.URL != null) return false;
        if (richPayoff != null ? !richPayoff.equals(payoff.richPayoff) : payoff.richPayoff != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = URL != null ? URL.hashCode() : 0;
        result = 31 * result + (richPayoff != null ? richPayoff.hashCode() : 0);
        return result;
    }

    public boolean isPrototype() {
        return prototype;
    }

    public void setPrototype(boolean prototype) {
        this.prototype = prototype;
    }

    public String getRedirect() {
        return redirect;
    }

    public void setRedirect(String redirect) {
        this.redirect = redirect;
    }


    /**
     * Unwraps privateData["data"]: returns null unless the entry is present and a non-empty map,
     * and a non-map entry throws ClassCastException on the cast.
     */
    public Map<String, Object> getData() {
        return privateData != null && privateData.get(DATA_KEY) != null && !(((Map<String, Object>) privateData.get(DATA_KEY)).isEmpty()) ? (Map<String, Object>) privateData.get(DATA_KEY) : null;
    }

    /**
     * mType is set only by setTriggerType and is neither parceled nor part of equals.
     */
    public static class RichPayoff implements Parcelable, Serializable {
        private TriggerType mType;
        public String version;
        public RichPayoffPrivateData privateData;
        private PayoffData deserializedData;
        private boolean autoplay;
        private String deserializedStringData;


        /**
         * @exclude
         */
        public RichPayoff() {
        }

        /**
         * Android uses this to rebuild instances from a Parcel through the Parcel constructor.
         */
        public static final Parcelable.Creator<RichPayoff> CREATOR = new Parcelable.Creator<RichPayoff>() {
            public RichPayoff createFromParcel(Parcel in) {
                return new RichPayoff(in);
            }

            public RichPayoff[] newArray(int size) {
                return new RichPayoff[size];
            }
        };


        public RichPayoff(Parcel in) {

            // The size of 3 must match the array written by writeToParcel, because readStringArray
            // rejects a length mismatch.
            String[] data = new String[3];

            in.readStringArray(data);
            Gson gson = new Gson();

            this.version = data[0];
            // Plain Gson without IconAdapter, as in writeToParcel, so Icon fields go through
            // default reflection both ways.
            this.privateData = gson.fromJson(data[1], RichPayoffPrivateData.class);
            // Setting deserializedData here means getDeserializedData never decodes again, so
            // deserializedStringData stays null after unparceling.
            this.deserializedData = gson.fromJson(data[2], PayoffData.class);
        }


        public void setPrivateData(RichPayoffPrivateData privateData) {
            this.privateData = privateData;
        }

        /**
         * Decodes once and caches the result: the Base64 text from privateData is decoded as UTF-8
         * JSON and parsed with IconAdapter registered for Icon fields. It needs privateData with
         * non-null data, and malformed Base64 throws IllegalArgumentException. setDeserializedData
         * bypasses decoding entirely.
         */
        public PayoffData getDeserializedData() {

            if (deserializedData == null) {
                String payoff = StringUtils.newStringUtf8(Base64.decode(privateData.getData(), Base64.DEFAULT));
                // Keeps the raw JSON for getDeserializedStringData, which returns null until this
                // first decode.
                deserializedStringData = payoff;

                GsonBuilder builder = new GsonBuilder();
                builder.registerTypeAdapter(Icon.class, new IconAdapter());
                Gson gson = builder.create();
                deserializedData = gson.fromJson(payoff, PayoffData.class);
            }
            return deserializedData;
        }

        public void setDeserializedData(PayoffData deserializedData) {
            this.deserializedData = deserializedData;
        }

        public String getDeserializedStringData() {
            return deserializedStringData;
        }

        /**
         * Returns four items: the decoded main content, then images labelled Image A, B and C.
         * Unlike the guarded accessors, it assumes decoded data exists.
         */
        @Stub(reason = "to test features that depends on a RichPayoff with multiple contents")
        public Collection<PayoffDataContent> getContents() {
            //just a mock to test a payoff with multiple contents
            return Arrays.asList(getDeserializedData().getData().getContent(), createStubImageDataContent("A"), createStubImageDataContent("B"), createStubImageDataContent("C"));
        }

        private PayoffDataContent createStubImageDataContent(String identifier) {

            PayoffDataContent content = new PayoffDataContent();
            PayoffDataContent.ContentData data = new PayoffDataContent.ContentData();

            // The type "image" resolves to ContentType.IMAGE through fromLabel.
            content.setType("image");
            content.setLabel("Image " + identifier);
            content.setVersion(1);
            content.setData(data);
            data.setURL("http://upload.wikimedia.org/wikipedia/commons/6/6f/HP_logo_630x630.png");

            return content;
        }


        /**
         * Returns -1 when the decoded JSON is null, for example the literal null; it still decodes
         * first.
         */
        public int getLayoutVersion() {
            return getDeserializedData() == null ? -1 : getDeserializedData().getVersion();
        }

        /**
         * Each content accessor checks hasDataContent first and falls back to "" rather than null.
         */
        public String getLabel() {
            return hasDataContent() ? getDeserializedData().getData().getContent().getLabel() : "";
        }

        public String getImageURL() {
            return hasDataContent() ? getDeserializedData().getData().getContent().getData().getImageURL() : "";
        }

        /**
         * Absent both when content is missing and when the content has no payoff object.
         */
        public Optional<PayoffDataContent.ContentData.ContentDataPayoff> getContentDataPayoff() {
            return hasDataContent() ? Optional.fromNullable(getDeserializedData().getData().getContent().getData().getPayoff()) : Optional.<PayoffDataContent.ContentData.ContentDataPayoff>absent();
        }

        public String getContentURL() {
            return hasDataContent() ? getDeserializedData().getData().getContent().getData().getURL() : "";
        }

        /**
         * Walks each level and yields 0 if the encoded data, decoded tree, Data or action list is
         * missing; privateData itself must be non-null.
         */
        public int getActionsCount() {
            return privateData.getData() != null && getDeserializedData() != null && getDeserializedData().getData() != null && getDeserializedData().getData().getActions() != null ? getDeserializedData().getData().getActions().size() : 0;
        }

        /**
         * Returns the live list from Data, so removals through removeInvalidAction show up here;
         * the empty fallback is immutable.
         */
        public List<PayoffAction> getActions() {
            return getActionsCount() > 0 ? getDeserializedData().getData().getActions() : Collections.<PayoffAction>emptyList();
        }

        /**
         * A YouTube URL wins over the declared content type. Any other type must be a known label,
         * or this throws, as it does when there is no content.
         */
        public ContentType getContentType() throws UnsupportedContentTypeException {
            if (isYoutubeVideo()) {
                return ContentType.YOUTUBE;
            } else {
                // Assumes decoded Data exists; only the content below it may be null.
                PayoffDataContent content = getDeserializedData().getData().getContent();
                return ContentType.fromLabel(content == null ? null : content.getType());
            }
        }

        private boolean isYoutubeVideo() {
            // Returns "" when there is no content, which isEmpty rejects before the regex runs. A
            // URL containing youtube.com/embed/ plus an id matches and makes getContentType return
            // YOUTUBE whatever the declared type.
            String contentURL = getContentURL();
            return !TextUtils.isEmpty(contentURL) && contentURL.matches(Payoff.YOUTUBE_MATCHER_REGEX);
        }

        /**
         * The check on privateData.getData() comes first so decoding never runs on missing text;
         * the && chain stops at the first missing level.
         */
        private boolean hasDataContent() {
            return privateData.getData() != null && getDeserializedData() != null && getDeserializedData().getData() != null && getDeserializedData().getData().getContent() != null && getDeserializedData().getData().getContent().getData() != null;
        }

        /**
         * Compares the deserializedData field as it stands, without decoding, so two objects with
         * equal private data can differ if only one has been decoded.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;

            // Uses instanceof here, unlike the getClass check in the other classes, so subclasses
            // can compare equal.
            if (!(o instanceof RichPayoff)) return false;

            RichPayoff that = (RichPayoff) o;

            if (deserializedData != null ? !deserializedData.equals(that.deserializedData) : that.deserializedData != null) {
                return false;
            }
            if (privateData != null ? !privateData.equals(that.privateData) : that.privateData != null) {
                return false;
            }
            if (version != null ? !version.equals(that.version) : that.version != null) return false;

            return true;
        }

        /**
         * Hashes the same three fields as equals, with the same dependence on whether decoding has
         * happened.
         */
        @Override
        public int hashCode() {
            int result = version != null ? version.hashCode() : 0;
            result = 31 * result + (privateData != null ? privateData.hashCode() : 0);
            result = 31 * result + (deserializedData != null ? deserializedData.hashCode() : 0);
            return result;
        }


        /**
         * Unguarded chain that needs decoded data and Data; a null or empty id becomes "(none)".
         */
        public String getAnalyticId() {
            String analyticsId = this.getDeserializedData().getData().getAnalyticId();
            if (TextUtils.isEmpty(analyticsId)) {
                analyticsId = "(none)";
            }

            return analyticsId;
        }


        /**
         * @exclude
         */
        @Override
        public int describeContents() {

            return 0;
        }

        /**
         * @exclude
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            Gson gson = new Gson();
            String[] data = new String[3];
            data[0] = version;
            data[1] = gson.toJson(privateData, RichPayoffPrivateData.class);
            // Calling the getter forces decoding, so the parcel carries the decoded JSON and the
            // receiver needs no Base64 step.
            data[2] = gson.toJson(getDeserializedData(), PayoffData.class);

            dest.writeStringArray(data);
        }


        /**
         * Returns false when there is no content, as isFullscreen does.
         */
        public boolean isAutoplay() {
            if (hasDataContent()) {
                PayoffData.Data data = getDeserializedData().getData();
                return data.getContent().getData().isAutoplay();
            }
            return false;
        }

        public boolean isFullscreen() {
            if (hasDataContent()) {
                PayoffData.Data data = getDeserializedData().getData();
                return data.getContent().getData().isFullscreen();
            }
            return false;
        }

        /**
         * Removes the first action equal under PayoffAction.equals from the live list; needs
         * decoded Data with a non-null action list.
         */
        public void removeInvalidAction(PayoffAction action) {
            PayoffData.Data data = getDeserializedData().getData();
            data.removeAction(action);
        }


        public void setTriggerType(TriggerType mType) {
            this.mType = mType;
        }



    }


    /**
     * Gson fills both fields from the private data JSON; data holds the Base64 text that
     * getDeserializedData decodes.
     */
    public static class RichPayoffPrivateData {
        public String contentType;
        String data;//encoded content

        public String getData() {
            return data;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            RichPayoffPrivateData that = (RichPayoffPrivateData) o;

            if (contentType != null ? !contentType.equals(that.contentType) : that.contentType != null) {
                return false;
            }
            if (data != null ? !data.equals(that.data) : that.data != null) return false;

            return true;
        }

        /**
         * Uses the same two fields as equals, in a different order, which still keeps the
         * contract.
         */
        @Override
        public int hashCode() {
            int result = data != null ? data.hashCode() : 0;
            result = 31 * result + (contentType != null ? contentType.hashCode() : 0);
            return result;
        }
    }

}
