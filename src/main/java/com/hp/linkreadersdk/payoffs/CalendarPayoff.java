/*
 * Calendar event payoff whose fields are assigned directly by code in the same package, with no
 * setters. Title, location and description read as empty strings when unset, while the other
 * values are returned exactly as stored.
 */
package com.hp.linkreadersdk.payoffs;

import com.hp.linkreadersdk.enums.PayoffType;
import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Calendar;

/**
 * @see Calendar
 */
public class CalendarPayoff extends BasePayoff implements Calendar {

    String title;
    String location;
    String description;
    /**
     * Unset timestamps read as 0 and an unset allDay as false, the Java field defaults.
     */
    long beginTimestamp;
    long endTimestamp;
    boolean allDay;
    public String recurrenceRule;

    public CalendarPayoff(TriggerType source) {
        super(source);
    }

    @Override
    public PayoffType getPayoffType() {
        return PayoffType.CALENDAR_EVENT;
    }

    @Override
    public String getTitle() {
        if (title != null) {
            return title;
        }
        return "";
    }

    @Override
    public String getLocation() {
        if (location != null) {
            return location;
        }
        return "";
    }

    @Override
    public String getDescription() {
        if (description != null) {
            return description;
        }
        return "";
    }

    @Override
    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    @Override
    public long getEndTimestamp() {
        return endTimestamp;
    }

    @Override
    public boolean isAllDay() {
        return allDay;
    }

    @Override
    public String getRecurrenceRule() {
        // Unlike the text getters, this has no fallback and returns null when the public field was
        // never set.
        return recurrenceRule;
    }
}
