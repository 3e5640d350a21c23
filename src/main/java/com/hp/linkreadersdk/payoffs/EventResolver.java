/*
 * Parses iCalendar text into a CalendarPayoff using the biweekly library. Only the first calendar
 * and its first VEVENT are read, and that event must have a start and a summary, otherwise
 * PayoffParseException is thrown. The start and the optional end become millisecond timestamps,
 * and the text properties default to empty strings. The recurrence rule is rewritten as iCalendar
 * 2.0 text, and isAllDay decides the all-day flag from the dates.
 */
package com.hp.linkreadersdk.payoffs;

import biweekly.Biweekly;
import biweekly.ICalVersion;
import biweekly.ICalendar;
import biweekly.component.VEvent;
import biweekly.io.TimezoneInfo;
import biweekly.io.WriteContext;
import biweekly.io.scribe.property.RecurrenceRuleScribe;
import biweekly.property.RecurrenceRule;
import biweekly.util.ICalDate;

import com.hp.linkreadersdk.payload.TriggerType;
import com.hp.linkreadersdk.payoff.Payoff;
import com.hp.linkreadersdk.resolver.QRCodeKnownTypes;

import java.util.Calendar;
import java.util.List;

public class EventResolver implements PayoffResolver
{
    @Override
    public boolean canHandle(Object object)
    {
        if (object instanceof String)
        {
            return QRCodeKnownTypes.EVENT.uriHasType((String) object, null);
        }

        return false;
    }

    @Override
    public Payoff resolve(Object object, TriggerType source) throws PayoffParseException
    {
        if (object instanceof String)
        {
            return parseEvent((String) object, source);
        }

        return null;
    }

    public CalendarPayoff parseEvent(String data, TriggerType source) throws PayoffParseException
    {
        CalendarPayoff event = new CalendarPayoff(source);

        // first() yields null when the text holds no calendar, which is turned into a parse
        // exception below.
        final ICalendar ical = Biweekly.parse(data).first();

        if (ical == null)
        {
            throw new PayoffParseException();
        }

        final List<VEvent> events = ical.getEvents();
        final VEvent calEvent = events.isEmpty() ? null : events.get(0);

        if (calEvent == null || calEvent.getDateStart() == null || calEvent.getSummary() == null)
        {
            throw new PayoffParseException();
        }

        long beginTimestamp = calEvent.getDateStart().getValue().getTime();
        // A missing DTEND becomes 0 rather than null.
        long endTimestamp = calEvent.getDateEnd() != null ? calEvent.getDateEnd().getValue().getTime() : 0;
        String title = calEvent.getSummary() != null ? calEvent.getSummary().getValue() : "";
        String location = calEvent.getLocation() != null ? calEvent.getLocation().getValue() : "";
        String description = calEvent.getDescription() != null ? calEvent.getDescription().getValue() : "";
        // Stays null, not empty, when there is no rule; a weekly rule limited to three occurrences
        // comes back as text such as "FREQ=WEEKLY;COUNT=3".
        String recurrenceRule = calEvent.getRecurrenceRule() != null ? recurrenceText(calEvent.getRecurrenceRule()) : null;
        Boolean isAllDay = isAllDay(calEvent);

        event.title = title;
        event.location = location;
        event.beginTimestamp = beginTimestamp;
        event.endTimestamp = endTimestamp;
        event.description = description;
        event.allDay = isAllDay;
        event.recurrenceRule = recurrenceRule;

        return event;
    }

    private String recurrenceText(RecurrenceRule rule)
    {
        RecurrenceRuleScribe scribe = new RecurrenceRuleScribe();

        // Uses the iCalendar 2.0 text form with an empty time-zone table.
        return scribe.writeText(rule, new WriteContext(ICalVersion.V2_0, new TimezoneInfo(), null));
    }

    /**
     * Treats an event as all-day only when neither date carries a time and the end, if present, is
     * exactly one calendar day after the start in the default time zone. A date-only start with a
     * date-only end two days later is therefore not all-day, while a date-only start with no end
     * is. The start must be non-null, which parseEvent checks before calling this.
     */
    public static boolean isAllDay(VEvent event)
    {
        final ICalDate startDate = event.getDateStart().getValue();
        final ICalDate endDate = event.getDateEnd() != null ? event.getDateEnd().getValue() : null;

        if (startDate.hasTime() || (endDate != null && endDate.hasTime()))
        {
            return false;
        }
        else if (endDate != null)
        {
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DATE, 1);
            return endDate.equals(calendar.getTime());
        }
        else
        {
            return true;
        }
    }
}
