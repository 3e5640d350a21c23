/*
 * Provides serializable value types for a rich payoff's content, nested three deep.
 * PayoffDataContent holds a type, label, version and a ContentData. ContentData holds the media
 * and image URLs, two playback flags and an optional ContentDataPayoff, which toPayoffAction turns
 * into a PayoffAction. At each level, equals compares every field with null-safe checks and
 * hashCode folds the same fields with 31, so equal objects hash equally and nested parts compare
 * by value.
 */
package com.hp.linkreadersdk.coins.payoff;

import java.io.Serializable;

/**
 * Content of a rich payoff: its type label (see ContentType), label, version and data.
 */
public class PayoffDataContent implements Serializable {
    private String type;
    private String label;
    /**
     * Only a setter exists for version, yet it still counts in equals and hashCode.
     */
    private int version;
    private ContentData data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ContentData getData() {
        return data;
    }

    public void setData(ContentData data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals an instance of this
        // class.
        if (o == null || getClass() != o.getClass()) return false;

        PayoffDataContent that = (PayoffDataContent) o;

        if (version != that.version) return false;
        // Null-safe match: two nulls are equal, while null against a value is not.
        if (type != null ? !type.equals(that.type) : that.type != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        // Data is compared through ContentData.equals, so the nested content and its payoff are
        // compared field by field.
        return data != null ? data.equals(that.data) : that.data == null;
    }

    @Override
    public int hashCode() {
        // For example, with type, label and data null and version 2: 0, then 31·0+0=0, then
        // 31·0+2=2, then 31·2+0=62.
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    /**
     * The media URL and preview image, how a video plays, and for a button the payoff it opens.
     */
    public static class ContentData implements Serializable {
        /**
         * Only URL has a setter; imageURL, the two flags and payoff are read through getters
         * alone.
         */
        private String URL;
        private String imageURL;
        private boolean fullscreen;
        private boolean autoplay;
        private ContentDataPayoff payoff;

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getImageURL() {
            return imageURL;
        }

        public boolean isFullscreen() {
            return fullscreen;
        }

        public boolean isAutoplay() {
            return autoplay;
        }

        public ContentDataPayoff getPayoff() {
            return payoff;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ContentData that = (ContentData) o;

            if (fullscreen != that.fullscreen) return false;
            if (autoplay != that.autoplay) return false;
            if (URL != null ? !URL.equals(that.URL) : that.URL != null) return false;
            if (imageURL != null ? !imageURL.equals(that.imageURL) : that.imageURL != null) return false;
            return payoff != null ? payoff.equals(that.payoff) : that.payoff == null;
        }

        @Override
        public int hashCode() {
            int result = URL != null ? URL.hashCode() : 0;
            result = 31 * result + (imageURL != null ? imageURL.hashCode() : 0);
            // Each flag adds 1 when true and 0 when false.
            result = 31 * result + (fullscreen ? 1 : 0);
            result = 31 * result + (autoplay ? 1 : 0);
            result = 31 * result + (payoff != null ? payoff.hashCode() : 0);
            return result;
        }

        /**
         * The action a button content performs, in the shape of a coin action without an icon.
         */
        public static class ContentDataPayoff implements Serializable {
            private String label;
            private String type;
            private int version;
            private PayoffAction.ActionData data;

            /**
             * Builds a new PayoffAction from the four fields; no icon is set, and the same data
             * object is handed to setData.
             */
            public PayoffAction toPayoffAction() {
                PayoffAction payoffAction = new PayoffAction();
                payoffAction.setLabel(label);
                payoffAction.setType(type);
                payoffAction.setVersion(version);
                payoffAction.setData(data);
                return payoffAction;
            }

            @Override
            public boolean equals(Object o) {
                if (this == o) return true;
                if (o == null || getClass() != o.getClass()) return false;

                ContentDataPayoff that = (ContentDataPayoff) o;

                if (version != that.version) return false;
                if (label != null ? !label.equals(that.label) : that.label != null) return false;
                if (type != null ? !type.equals(that.type) : that.type != null) return false;
                return data != null ? data.equals(that.data) : that.data == null;
            }

            @Override
            public int hashCode() {
                // Uses the same fields as equals, in the order label, type, version, data.
                int result = label != null ? label.hashCode() : 0;
                result = 31 * result + (type != null ? type.hashCode() : 0);
                result = 31 * result + version;
                result = 31 * result + (data != null ? data.hashCode() : 0);
                return result;
            }
        }
    }
}
