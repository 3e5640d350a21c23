/*
 * Serializable value object describing an icon by id, client id and URL, with a getter that
 * normalizes the id for lookups.
 */
package com.hp.linkreadersdk.coins.icon;

import java.io.Serializable;
import java.util.Locale;

public class Icon implements Serializable {

    private String id;

    private String clientId;

    private String URL;

    public String getId() {
        // Trims and lower-cases with English locale rules, e.g. " Star " becomes "star", so ids
        // match the keys IconRepository normalizes the same way; null stays null.
        return id != null ? id.trim().toLowerCase(Locale.ENGLISH) : id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(final String clientId) {
        this.clientId = clientId;
    }

    public String getUrl() {
        return URL;
    }

    public void setUrl(final String url) {
        this.URL = url;
    }

    @Override
    public boolean equals(final Object object) {

        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }

        Icon that = (Icon) object;

        // Equality and hashCode use the raw stored id, not the normalized value from getId, so
        // icons with ids "Star" and "star" compare as different here.
        if (URL != null ? !URL.equals(that.URL) : that.URL != null) {
            return false;
        }
        if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) {
            return false;
        }
        if (id != null ? !id.equals(that.id) : that.id != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (URL != null ? URL.hashCode() : 0);
        return result;
    }
}
