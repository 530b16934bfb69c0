/*
 * Checks how CalendarEvent is stored and how it works out repeats on the Ethiopian calendar. A
 * saved event is found by where-clauses on its Ethiopian date and repeat columns, with its
 * Gregorian date and reminder time derived. occursOnEt and nextOccurrenceEtFrom are traced for
 * each repeat type with an interval and an optional end date. Repeat types are numbers: 0 or null
 * is one-off, and the test names give 1 daily, 2 weekly, 3 monthly and 4 yearly.
 */
package com.evlerex.cal.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.extra.chrono.EthiopicDate;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventTest {

    /**
     * Builds an unsaved event anchored on the given Ethiopian date; as the tests trace, the
     * interval counts units of the repeat type, so daily with 3 means every third day.
     */
    private static CalendarEvent repeating(int type, int interval, EthiopicDate anchor) {
        CalendarEvent event = new CalendarEvent("Event", anchor, "");
        event.setRepeatType(type);
        event.setRepeatInterval(interval);
        return event;
    }

    @Test
    public void savedEventIsFoundByTheCalendarQueries() {
        // The time "09:30" yields the reminder hour 9 and minute 30 asserted below.
        CalendarEvent oneOff = new CalendarEvent("Meeting", EthiopicDate.of(2017, 5, 10), "09:30");
        oneOff.save();
        CalendarEvent yearly = repeating(4, 1, EthiopicDate.of(2010, 5, 10));
        yearly.save();

        // Only one-off rows match, so the yearly event saved above is excluded even on its month
        // and day; the query arguments are strings.
        List<CalendarEvent> day = SugarRecord.find(CalendarEvent.class,
                "et_year = ? and et_month = ? and et_day = ? and (repeat_type = 0 OR repeat_type IS NULL)",
                "2017", "5", "10");
        assertEquals(1, day.size());
        CalendarEvent found = day.get(0);
        assertEquals("Meeting", found.getName());
        // Ethiopian 2017-05-10 is stored with its Gregorian date, 18 January 2025.
        assertEquals(2025, found.getGrYear());
        assertEquals(1, found.getGrMonth());
        assertEquals(18, found.getGrDay());
        assertEquals(9, found.getReminderHour());
        assertEquals(30, found.getReminderMinute());

        // Yearly rows are matched on month and day alone, so the event anchored in 2010 is found
        // for 2017 with no row for that year.
        List<CalendarEvent> annual = SugarRecord.find(CalendarEvent.class,
                "repeat_type = 4 AND et_month = ? AND et_day = ?", "5", "10");
        assertEquals(1, annual.size());
        assertTrue(annual.get(0).occursOnEt(EthiopicDate.of(2017, 5, 10)));
        assertTrue(SugarRecord.find(CalendarEvent.class,
                "et_year = ? and et_month = ? and et_day = ? and (repeat_type = 0 OR repeat_type IS NULL)",
                "2017", "5", "11").isEmpty());
    }

    @Test
    public void dailyEventRepeatsEveryIntervalDays() {
        // Anchored on 2017-01-01 every 3 days it falls on days 1, 4, 7, 10: day 8 is 7 days on,
        // not a multiple of 3; 2016-13-05, the day before the anchor, precedes the first
        // occurrence; from day 8 the next is day 10.
        CalendarEvent event = repeating(1, 3, EthiopicDate.of(2017, 1, 1));
        assertTrue(event.occursOnEt(EthiopicDate.of(2017, 1, 7)));
        assertFalse(event.occursOnEt(EthiopicDate.of(2017, 1, 8)));
        assertFalse(event.occursOnEt(EthiopicDate.of(2016, 13, 5)));
        assertEquals(EthiopicDate.of(2017, 1, 10), event.nextOccurrenceEtFrom(EthiopicDate.of(2017, 1, 8)));
    }

    @Test
    public void weeklyEventKeepsItsWeekday() {
        // Every 2 weeks from 1-1 gives 1-15 and 1-29 (Ethiopian months have 30 days); 1-8 is only
        // one week on, so from 1-16 the next is 1-29.
        CalendarEvent event = repeating(2, 2, EthiopicDate.of(2017, 1, 1));
        assertTrue(event.occursOnEt(EthiopicDate.of(2017, 1, 15)));
        assertFalse(event.occursOnEt(EthiopicDate.of(2017, 1, 8)));
        assertEquals(EthiopicDate.of(2017, 1, 29), event.nextOccurrenceEtFrom(EthiopicDate.of(2017, 1, 16)));
    }

    @Test
    public void monthlyEventSkipsMonthsTooShortForItsDay() {
        // Day 30 exists in every 30-day month, so 2017-01-30 occurs, but month 13 of 2016 is too
        // short and gives nothing; from 2017-02-03 the next is 2017-02-30.
        CalendarEvent event = repeating(3, 1, EthiopicDate.of(2016, 12, 30));
        assertTrue(event.occursOnEt(EthiopicDate.of(2017, 1, 30)));
        assertFalse(event.occursOnEt(EthiopicDate.of(2017, 2, 29)));
        assertFalse(event.occursOnEt(EthiopicDate.of(2016, 13, 5)));
        assertEquals(EthiopicDate.of(2017, 2, 30), event.nextOccurrenceEtFrom(EthiopicDate.of(2017, 2, 3)));
    }

    @Test
    public void yearlyEventAndItsEndDate() {
        CalendarEvent event = repeating(4, 1, EthiopicDate.of(2010, 5, 10));
        // The end date 2018-01-01 leaves 2017-05-10 as the last occurrence, so from 2017-06-01 no
        // next date exists (null) and 2018-05-10 does not occur.
        event.setUntilEtYear(2018);
        event.setUntilEtMonth(1);
        event.setUntilEtDay(1);
        assertTrue(event.occursOnEt(EthiopicDate.of(2016, 5, 10)));
        assertFalse(event.occursOnEt(EthiopicDate.of(2016, 5, 11)));
        assertEquals(EthiopicDate.of(2017, 5, 10), event.nextOccurrenceEtFrom(EthiopicDate.of(2016, 6, 1)));
        assertEquals(null, event.nextOccurrenceEtFrom(EthiopicDate.of(2017, 6, 1)));
        assertFalse(event.occursOnEt(EthiopicDate.of(2018, 5, 10)));
    }

    @Test
    public void occurrenceFallingOnTheStartDayIsNotSkipped() {
        // The search day itself counts when it is an occurrence, for weekly, monthly and yearly
        // alike.
        assertEquals(EthiopicDate.of(2017, 1, 8),
                repeating(2, 1, EthiopicDate.of(2017, 1, 1)).nextOccurrenceEtFrom(EthiopicDate.of(2017, 1, 8)));
        assertEquals(EthiopicDate.of(2017, 3, 5),
                repeating(3, 1, EthiopicDate.of(2017, 1, 5)).nextOccurrenceEtFrom(EthiopicDate.of(2017, 3, 5)));
        assertEquals(EthiopicDate.of(2017, 5, 10),
                repeating(4, 1, EthiopicDate.of(2010, 5, 10)).nextOccurrenceEtFrom(EthiopicDate.of(2017, 5, 10)));
        // A yearly event created for a later date first occurs on that date.
        assertEquals(EthiopicDate.of(2017, 8, 1),
                repeating(4, 1, EthiopicDate.of(2017, 8, 1)).nextOccurrenceEtFrom(EthiopicDate.of(2017, 5, 10)));
    }
}
