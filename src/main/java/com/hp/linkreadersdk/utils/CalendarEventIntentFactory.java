package com.hp.linkreadersdk.utils;

import android.content.Intent;
import android.provider.CalendarContract;

import com.hp.linkreadersdk.payoffs.CalendarPayoff;

/**
 * Builds the intent that opens the calendar's new-event screen filled with a calendar payoff.
 * Timestamps are milliseconds since the epoch; an end of 0 means the event has no end date.
 */
public class CalendarEventIntentFactory {

    public Intent createFromPayoff(CalendarPayoff calendarPayoff) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.putExtra(CalendarContract.Events.TITLE, calendarPayoff.getTitle());
        intent.putExtra(CalendarContract.Events.EVENT_LOCATION, calendarPayoff.getLocation());
        intent.putExtra(CalendarContract.Events.DESCRIPTION, calendarPayoff.getDescription());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, calendarPayoff.getBeginTimestamp());
        if (calendarPayoff.getEndTimestamp() != 0) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, calendarPayoff.getEndTimestamp());
        }
        intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, calendarPayoff.isAllDay());
        if (calendarPayoff.getRecurrenceRule() != null) {
            intent.putExtra(CalendarContract.Events.RRULE, calendarPayoff.getRecurrenceRule());
        }
        return intent;
    }
}
