/*
 * Describes one action offered with a payoff as a serializable bean: an icon, label, type, version
 * and an ActionData holding fields such as URL, message, recipients and vCard text. Getters
 * normalize on read by trimming URLs, lowercasing the type and turning most missing ActionData
 * strings into "", while equals and hashCode work on the stored values. Equality is field by field
 * and drives removal from Data's action list.
 */
package com.hp.linkreadersdk.coins.payoff;

import com.hp.linkreadersdk.coins.icon.Icon;

import java.io.Serializable;
import java.util.Locale;

/**
 * Serializable, so a non-null icon must also be serializable for Java serialization to succeed.
 */
public class PayoffAction implements Serializable {
    private Icon icon;
    private String label;
    private String type;
    private int version;
    private ActionData data;


    public Icon getIcon() {
        return icon;
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Trims and lowercases with the English locale, so " URL " reads as "url" on any device
     * locale; null stays null.
     */
    public String getType() {
        if(type != null){
            return type.trim().toLowerCase(Locale.ENGLISH);
        }

        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public ActionData getData() {
        return data;
    }

    public void setData(ActionData data) {
        this.data = data;
    }

    /**
     * Gives "" rather than null when no icon is set.
     */
    public String getIconUrl() {
        return icon != null ? icon.getUrl() : "";
    }

    /**
     * Compares the raw type, not getType, so " Url" and "url" differ here even though getType
     * returns "url" for both.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoffAction that = (PayoffAction) o;

        if (version != that.version) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (icon != null ? !icon.equals(that.icon) : that.icon != null) return false;
        if (label != null ? !label.equals(that.label) : that.label != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;

        return true;
    }

    /**
     * Combines the same five fields as equals, starting from the icon.
     */
    @Override
    public int hashCode() {
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (label != null ? label.hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + version;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    /**
     * Prints the raw type and delegates icon and data to their own toString.
     */
    @Override
    public String toString() {
        return "PayoffAction{" +
                "icon='" + icon + '\'' +
                ", label='" + label + '\'' +
                ", type='" + type + '\'' +
                ", version=" + version +
                ", data=" + data +
                '}';
    }


    /**
     * Gson or the setters fill these; only the vCard and URL getters may return null, and the rest
     * default to "".
     */
    public static class ActionData implements Serializable {
        private String vCard;
        private String URL;
        private String message;
        private String subject;
        private String cc;
        private String vCalendar;
        private String text;
        private String to;
        private String number;


        /**
         * Returns the stored value, null included, unlike the other text getters.
         */
        public String getvCard() {
            return vCard;
        }

        public void setvCard(String vCard) {
            this.vCard = vCard;
        }


        /**
         * Trims on read; equals and hashCode use the untrimmed value.
         */
        public String getURL() {
            if (URL != null) {
                return URL.trim();
            }

            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        /**
         * Each of these getters returns "" for a missing value, so callers can concatenate or test
         * length without null checks.
         */
        public String getMessage() {
            return message != null ? message : "";
        }

        public String getSubject() {
            return subject != null ? subject : "";
        }

        public String getCc() {
            return cc != null ? cc : "";
        }

        public String getvCalendar() {
            return vCalendar != null ? vCalendar : "";
        }

        public String getText() {
            return text != null ? text : "";
        }

        public String getTo() {
            return to != null ? to : "";
        }

        public String getNumber() {
            return number != null ? number : "";
        }


        public void setvCalendar(String vCalendar) {
            this.vCalendar = vCalendar;
        }

        /**
         * Every field decides equality, so actions that differ in message, number and so on do
         * not match, which PayoffAction.equals and list removal rely on.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ActionData that = (ActionData) o;

            if (URL != null ? !URL.equals(that.URL) : that.URL != null) return false;
            if (vCard != null ? !vCard.equals(that.vCard) : that.vCard != null) return false;
            if (message != null ? !message.equals(that.message) : that.message != null) return false;
            if (subject != null ? !subject.equals(that.subject) : that.subject != null) return false;
            if (cc != null ? !cc.equals(that.cc) : that.cc != null) return false;
            if (vCalendar != null ? !vCalendar.equals(that.vCalendar) : that.vCalendar != null) return false;
            if (text != null ? !text.equals(that.text) : that.text != null) return false;
            if (to != null ? !to.equals(that.to) : that.to != null) return false;
            if (number != null ? !number.equals(that.number) : that.number != null) return false;

            return true;
        }

        /**
         * Hashes only the URL. Since equals requires equal URLs, equal objects still hash alike,
         * and actions sharing a URL simply collide.
         */
        @Override
        public int hashCode() {
            return URL != null ? URL.hashCode() : 0;
        }
    }
}
