/*
 * Holds the decoded rich payoff JSON: a type, a layout version and a Data node with one content
 * item, an ordered action list and an analytics id. RichPayoff reads this tree through its guarded
 * accessors and edits only the action list. Equality and hashing are deep across every field.
 */
package com.hp.linkreadersdk.coins.payoff;

import java.io.Serializable;
import java.util.List;

public class PayoffData implements Serializable {
    private String type;
    private int version;
    private Data data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * RichPayoff.getLayoutVersion reports this, or -1 when no tree was decoded; 0 means the JSON
     * had no version.
     */
    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayoffData that = (PayoffData) o;

        if (version != that.version) return false;
        if (data != null ? !data.equals(that.data) : that.data != null) return false;
        if (type != null ? !type.equals(that.type) : that.type != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + version;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }



    public static class Data implements Serializable {
        private PayoffDataContent content;
        /**
         * Null when the JSON has no actions key; getActionsCount and getActions guard against
         * that, but removeAction does not.
         */
        private List<PayoffAction> actions;
        private String analyticId;

        public PayoffDataContent getContent() {
            return content;
        }

        public void setContent(PayoffDataContent content) {
            this.content = content;
        }

        public List<PayoffAction> getActions() {
            return actions;
        }

        public void setActions(List<PayoffAction> actions) {
            this.actions = actions;
        }

        /**
         * List.remove(Object) drops only the first element equal under PayoffAction.equals, so
         * duplicates stay. The boolean result is ignored, and a null list throws
         * NullPointerException.
         */
        public void removeAction(PayoffAction invalidAction) {
            actions.remove(invalidAction);
        }

        public String getAnalyticId() {
            return analyticId;
        }

        public void setAnalyticId(String analyticId) {
            this.analyticId = analyticId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Data data = (Data) o;

            // List equality is ordered, so the same actions in a different order make Data
            // unequal.
            if (actions != null ? !actions.equals(data.actions) : data.actions != null) return false;
            if (content != null ? !content.equals(data.content) : data.content != null) return false;
            if(analyticId != null ? !analyticId.equals(data.analyticId) : data.analyticId != null) return false;

            return true;
        }

        /**
         * Uses the same three fields as equals.
         */
        @Override
        public int hashCode() {
            int result = content != null ? content.hashCode() : 0;
            result = 31 * result + (actions != null ? actions.hashCode() : 0);
            result = 31 * result + (analyticId != null ? analyticId.hashCode() : 0);

            return result;
        }
    }
}
