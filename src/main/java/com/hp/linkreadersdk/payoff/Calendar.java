package com.hp.linkreadersdk.payoff;

/**
 * Payoff describing one calendar event. The timestamps are plain longs. This interface fixes
 * neither their unit nor their time zone, so conversions must follow whatever produces them.
 */
public interface Calendar extends Payoff {

    /**
     * Retrieves the calendar event title.
     * @return the calendar event title.
     */
    String getTitle();

    /**
     * Retrieves the calendar event location.
     * @return the calendar event location.
     */
    String getLocation();

    /**
     * Retrieves the calendar event description.
     * @return the calendar event description.
     */
    String getDescription();

    /**
     * Retrieves the begin/start date for the calendar event.
     * @return the begin/start calendar event date.
     */
    long getBeginTimestamp();

    /**
     * Retrieves the end/finish for the calendar event.
     * @return the end/finish calendar event date.
     */
    long getEndTimestamp();

    /**
     *
     * @return true if the event is an all-day event
     */
    boolean isAllDay();

    /**
     * Retrieves a formatted recurrence rule, if the calendar event is configured to repeat itself.
     * @return the recurrence rule.
     */
    String getRecurrenceRule();
}
