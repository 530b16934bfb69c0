/*
 * A persisted calendar entry (a SugarRecord) that stores one day in both the Ethiopian and
 * Gregorian calendars, along with optional start and end times, a reminder time and a recurrence
 * rule. Holiday lists are read from bundled JSON asset files and parsed by Gson straight into
 * arrays of this class. Recurrence is worked out entirely in the Ethiopic calendar: the Ethiopian
 * year, month and day form an anchor, nextOccurrenceEtFrom steps forward from it to the first
 * match on or after a given day, and occursOnEt tests a single day against it.
 * setDateFromEthiopic, which the three-argument constructor also uses, fills both calendars from
 * one date, while the plain setters change one calendar at a time.
 */
package com.evlerex.cal.models;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.orm.SugarRecord;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;

import org.threeten.extra.chrono.EthiopicDate;

public class CalendarEvent extends SugarRecord {
    private String amharicName;
    private String name;

    // Ethiopian date
    private String etDateTime;
    /**
     * The three Ethiopian parts form the recurrence anchor; EthiopicDate.of throws if they do not
     * make a valid date, so they must be set before nextOccurrenceEtFrom or occursOnEt is called.
     */
    private int etDay;
    private int etMonth;
    private int etYear;

    // Gregorian date (ISO format)
    private String grDateTime;
    /**
     * AgendaItem reads these parts and treats a year of 0 as undated.
     */
    private int grDay;
    private int grMonth;
    private int grYear;

    /**
     * Holds the 24-hour "HH:mm" text written by setReminder; the hour and minute are also kept as
     * numbers below.
     */
    private String reminder;
    private int reminderHour;
    private int reminderMinute;
    private String reminders;

    // Time support
    private int startHour = -1;
    private int startMinute = -1;
    private int endHour = -1;
    private int endMinute = -1;
    private boolean allDay = false;

    // Recurrence
    // 0=NONE, 1=DAILY, 2=WEEKLY, 3=MONTHLY, 4=YEARLY
    private int repeatType = 0;
    /**
     * Interval in units of repeatType; values of 0 or less are treated as 1, both by the setter
     * and by the recurrence methods.
     */
    private int repeatInterval = 1;
    /**
     * A year of 0 means the series has no end; otherwise the three until fields form an inclusive
     * last day.
     */
    private int untilEtYear = 0;
    private int untilEtMonth = 0;
    private int untilEtDay = 0;

    private boolean isAnnualCelebration = false;

    /**
     * An empty constructor lets SugarRecord build instances when it loads rows.
     */
    public CalendarEvent() {}

    /**
     * Reads a whole asset as UTF-8 text, sizing the buffer from the stream's available() count;
     * any exception is printed and yields null.
     */
    private static String loadJsonFromAsset(Context context, String fileName) {
        try {
            AssetManager assets = context.getAssets();
            InputStream inputStream = assets.open(fileName);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each holiday loader maps the JSON array in its asset directly onto CalendarEvent fields by
     * name, so the file's keys must match the field names above.
     */
    public static CalendarEvent[] getAllEasterHolidays(Context context) {
        String json = loadJsonFromAsset(context, "easter.json");
        Gson gson = new Gson();
        return gson.fromJson(json, CalendarEvent[].class);
    }

    public static CalendarEvent[] getAllHolidays(Context context) {
        String json = loadJsonFromAsset(context, "holidays.json");
        Gson gson = new Gson();
        return gson.fromJson(json, CalendarEvent[].class);
    }

    public static CalendarEvent[] getAllIslamicHolidays(Context context) {
        String json = loadJsonFromAsset(context, "islamic_holidays.json");
        Gson gson = new Gson();
        return gson.fromJson(json, CalendarEvent[].class);
    }

    /**
     * Converts through the shared epoch day, so the result names the same day in the Gregorian
     * calendar; null in gives null out.
     */
    public static LocalDate toGregorian(EthiopicDate ethDate) {
        if (ethDate == null) {
            return null;
        }
        return LocalDate.from(ethDate);
    }

    public String getAmharicName() { return amharicName; }
    public int getEndHour() { return endHour; }
    public int getEndMinute() { return endMinute; }
    public String getEtDateTime() {
        return etDateTime;
    }
    public int getEtDay() {
        return etDay;
    }
    public int getEtMonth() {
        return etMonth;
    }
    public int getEtYear() {
        return etYear;
    }
    public String getGrDateTime() {
        return grDateTime;
    }
    public int getGrDay() {
        return grDay;
    }
    public int getGrMonth() {
        return grMonth;
    }
    public int getGrYear() {
        return grYear;
    }
    public String getName() {
        return name;
    }
    public String getReminder() {
        return reminder;
    }
    public int getReminderHour() {
        return reminderHour;
    }
    public int getReminderMinute() {
        return reminderMinute;
    }
    public String getReminders() { return reminders; }
    public int getRepeatInterval() { return repeatInterval; }
    public int getRepeatType() { return repeatType; }
    public int getStartHour() { return startHour; }
    public int getStartMinute() { return startMinute; }
    public int getUntilEtDay() { return untilEtDay; }
    public int getUntilEtMonth() { return untilEtMonth; }
    public int getUntilEtYear() { return untilEtYear; }

    public boolean hasTime() {
        return !allDay && startHour >= 0 && startMinute >= 0;
    }

    public boolean isAllDay() { return allDay; }
    public boolean isAnnualCelebration() { return isAnnualCelebration; }
    public boolean isRepeating() { return repeatType != 0; }

    /**
     * Returns the first date on or after onOrAfter (today when it is null) on which the event
     * falls, or null when a one-off event is already past or the series has ended by then.
     */
    public EthiopicDate nextOccurrenceEtFrom(EthiopicDate onOrAfter) {
        EthiopicDate anchor = EthiopicDate.of(etYear, etMonth, etDay);

        if (repeatType == 0) {
            // A one-off event is returned as it is whenever it is not earlier than onOrAfter, and
            // always when onOrAfter is null.
            if (onOrAfter != null && anchor.isBefore(onOrAfter)) {
                return null;
            }
            return anchor;
        }

        // The search never starts before the anchor, so the first occurrence found can be the
        // anchor itself.
        EthiopicDate start = (onOrAfter == null) ? EthiopicDate.now() : onOrAfter;
        if (start.isBefore(anchor)) {
            start = anchor;
        }

        int interval = repeatInterval <= 0 ? 1 : repeatInterval;
        EthiopicDate candidate = null;

        switch (repeatType) {
            // Daily: rounds the day count up to the next multiple of the interval. Example: with
            // interval 3 and a start 7 days after the anchor, the remainder is 1, so 2 days are
            // added and the result is day 9.
            case 1: {
                long daysSinceAnchor = Math.max(0L, ChronoUnit.DAYS.between(anchor, start));
                long rem = daysSinceAnchor % interval;
                long add = (rem == 0) ? 0 : (interval - rem);
                candidate = start.plus(add, ChronoUnit.DAYS);
                break;
            }
            // Weekly: counts whole weeks since the anchor and keeps that week only when its index
            // divides by the interval and its date is not before start; otherwise it adds interval
            // minus remainder. Example: with interval 2 and a start 10 days after the anchor, that
            // is 1 week with remainder 1, so 1 more week gives the anchor plus 14 days.
            case 2: {
                long daysSinceAnchor = Math.max(0L, ChronoUnit.DAYS.between(anchor, start));
                long weeksSinceAnchor = daysSinceAnchor / 7L;
                long rem = weeksSinceAnchor % interval;
                long addWeeks = (rem == 0) && !anchor.plus(weeksSinceAnchor, ChronoUnit.WEEKS).isBefore(start)
                        ? 0
                        : (interval - rem);
                candidate = anchor.plus(weeksSinceAnchor + addWeeks, ChronoUnit.WEEKS);
                break;
            }
            // Monthly: counts months between the first days of the months, so the day of month
            // does not change the count. Example: anchor on the 15th, interval 1, start on the
            // 20th of the next month: 1 month with remainder 0, but the 15th of that month is
            // before start, so one more month makes the candidate the 15th two months after the
            // anchor.
            case 3: {
                EthiopicDate anchorFirst = anchor.with(ChronoField.DAY_OF_MONTH, 1);
                EthiopicDate startFirst = start.with(ChronoField.DAY_OF_MONTH, 1);
                long monthsSinceAnchor = Math.max(0L, ChronoUnit.MONTHS.between(anchorFirst, startFirst));
                long rem = monthsSinceAnchor % interval;
                long addMonths = (rem == 0) && !anchor.plus(monthsSinceAnchor, ChronoUnit.MONTHS).isBefore(start)
                        ? 0
                        : (interval - rem);
                candidate = anchor.plus(monthsSinceAnchor + addMonths, ChronoUnit.MONTHS);
                break;
            }
            // Yearly: the same steps as monthly, using the complete years between anchor and
            // start.
            case 4: {
                long yearsSinceAnchor = Math.max(0L, ChronoUnit.YEARS.between(anchor, start));
                long rem = yearsSinceAnchor % interval;
                long addYears = (rem == 0) && !anchor.plus(yearsSinceAnchor, ChronoUnit.YEARS).isBefore(start)
                        ? 0
                        : (interval - rem);
                candidate = anchor.plus(yearsSinceAnchor + addYears, ChronoUnit.YEARS);
                break;
            }
        }

        // Reached only with a repeatType outside 1 to 4, which has no rule.
        if (candidate == null) {
            return null;
        }

        // The end date is inclusive, so a candidate falling exactly on it is still returned.
        if (untilEtYear > 0) {
            EthiopicDate until = EthiopicDate.of(untilEtYear, untilEtMonth, untilEtDay);
            if (candidate.isAfter(until)) {
                return null;
            }
        }

        // For weekly events, moves to the anchor's weekday on or after the later of candidate and
        // start, then forward to a week index divisible by the interval, and checks the end date
        // again because the move can pass it. In the weekly example above, the candidate already
        // falls on the anchor's weekday and is returned unchanged.
        if (repeatType == 2) {
            int targetDow = anchor.get(ChronoField.DAY_OF_WEEK);
            int startDow = (candidate.isBefore(start) ? start : candidate).get(ChronoField.DAY_OF_WEEK);
            long addDays = (targetDow - startDow);
            if (addDays < 0) {
                addDays += 7;
            }
            EthiopicDate adjusted = (candidate.isBefore(start) ? start : candidate).plus(addDays, ChronoUnit.DAYS);

            long weekIndex = ChronoUnit.DAYS.between(anchor, adjusted) / 7L;
            long rem = weekIndex % interval;
            if (rem != 0) {
                adjusted = adjusted.plus(interval - rem, ChronoUnit.WEEKS);
            }

            if (untilEtYear > 0) {
                EthiopicDate until = EthiopicDate.of(untilEtYear, untilEtMonth, untilEtDay);
                if (adjusted.isAfter(until)) {
                    return null;
                }
            }
            return adjusted;
        }

        return candidate;
    }

    /**
     * Tests one day against the rule arithmetically, without stepping through occurrences; null
     * gives false.
     */
    public boolean occursOnEt(EthiopicDate day) {
        if (day == null) {
            return false;
        }

        EthiopicDate anchor = EthiopicDate.of(etYear, etMonth, etDay);

        // A non-repeating event matches only its exact Ethiopian year, month and day.
        if (repeatType == 0) {
            return day.get(ChronoField.YEAR) == etYear
                    && day.get(ChronoField.MONTH_OF_YEAR) == etMonth
                    && day.get(ChronoField.DAY_OF_MONTH) == etDay;
        }

        // Days before the anchor, or after the inclusive end date, never match.
        if (day.isBefore(anchor)) {
            return false;
        }

        if (untilEtYear > 0) {
            EthiopicDate until = EthiopicDate.of(untilEtYear, untilEtMonth, untilEtDay);
            if (day.isAfter(until)) {
                return false;
            }
        }

        int interval = repeatInterval <= 0 ? 1 : repeatInterval;

        switch (repeatType) {
            case 1: {
                long diff = ChronoUnit.DAYS.between(anchor, day);
                return diff % interval == 0;
            }
            case 2: {
                long diff = ChronoUnit.DAYS.between(anchor, day);
                // The gap must be whole weeks and the week count a multiple of the interval; with
                // interval 2, a day 14 days after the anchor matches but one 7 days after does
                // not.
                return diff % 7 == 0 && (diff / 7) % interval == 0;
            }
            case 3: {
                // Monthly repeats require the same day of month, so an anchor on a day that a
                // month lacks never matches in that month.
                if (day.get(ChronoField.DAY_OF_MONTH) != anchor.get(ChronoField.DAY_OF_MONTH)) {
                    return false;
                }
                EthiopicDate anchorFirst = anchor.with(ChronoField.DAY_OF_MONTH, 1);
                EthiopicDate dayFirst = day.with(ChronoField.DAY_OF_MONTH, 1);
                long diff = ChronoUnit.MONTHS.between(anchorFirst, dayFirst);
                return diff % interval == 0;
            }
            case 4: {
                // Yearly repeats match only the anchor's own month and day of month.
                if (day.get(ChronoField.MONTH_OF_YEAR) != anchor.get(ChronoField.MONTH_OF_YEAR)) {
                    return false;
                }
                if (day.get(ChronoField.DAY_OF_MONTH) != anchor.get(ChronoField.DAY_OF_MONTH)) {
                    return false;
                }
                long diff = ChronoUnit.YEARS.between(anchor, day);
                return diff % interval == 0;
            }
            default:
                return false;
        }
    }

    public void setAmharicName(String amharicName) {
        this.amharicName = amharicName;
    }

    public void setAnnualCelebration(boolean annualCelebration) {
        this.isAnnualCelebration = annualCelebration;
    }

    public void setAllDay(boolean allDay) { this.allDay = allDay; }

    public void setEndHour(int endHour) { this.endHour = endHour; }

    public void setEndMinute(int endMinute) { this.endMinute = endMinute; }

    public void setEtDateTime(String etDateTime) {
        this.etDateTime = etDateTime;
    }

    public void setEtDay(int etDay) {
        this.etDay = etDay;
    }

    public void setEtMonth(int etMonth) {
        this.etMonth = etMonth;
    }

    public void setEtYear(int etYear) {
        this.etYear = etYear;
    }

    public void setGrDateTime(String grDateTime) {
        this.grDateTime = grDateTime;
    }

    public void setGrDay(int grDay) {
        this.grDay = grDay;
    }

    public void setGrMonth(int grMonth) {
        this.grMonth = grMonth;
    }

    public void setGrYear(int grYear) {
        this.grYear = grYear;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Expects "HH:mm" at the start, optionally followed by the device locale's PM marker, which
     * adds 12 to any hour other than 12, or its AM marker, which turns 12 into 0. Example: "03:15
     * PM" becomes 15:15 and "12:05 AM" becomes 00:05. An empty string changes nothing, and null
     * is not accepted.
     */
    public void setReminder(String reminder) {
        if (!reminder.isEmpty()) {
            DateFormatSymbols symbols = new DateFormatSymbols();
            String[] amPmStrings = symbols.getAmPmStrings();

            if (reminder.toLowerCase().contains(amPmStrings[1].toLowerCase())) {
                int hourValue = Integer.parseInt(reminder.substring(0, 2));

                // Noon stays 12; every other PM hour from 01 to 11 becomes 13 to 23.
                if (hourValue == 12) {
                    this.reminderHour = hourValue;
                } else {
                    this.reminderHour = hourValue + 12;
                }

                this.reminderMinute = Integer.parseInt(reminder.substring(3, 5));
                // Rewritten as zero-padded 24-hour text, so the stored string carries no AM or PM
                // marker.
                this.reminder = String.format("%02d:%02d", this.reminderHour, this.reminderMinute);
            } else {
                this.reminderHour = Integer.parseInt(reminder.substring(0, 2));
                if (this.reminderHour == 12 && reminder.toLowerCase().contains(amPmStrings[0].toLowerCase())) {
                    this.reminderHour = 0;
                }
                this.reminderMinute = Integer.parseInt(reminder.substring(3, 5));
                this.reminder = String.format("%02d:%02d", this.reminderHour, this.reminderMinute);
            }
        }
    }

    public void setReminderHour(int reminderHour) {
        this.reminderHour = reminderHour;
    }

    public void setReminderMinute(int reminderMinute) {
        this.reminderMinute = reminderMinute;
    }

    public void setReminders(String reminders) {
        this.reminders = reminders;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval <= 0 ? 1 : repeatInterval;
    }

    public void setRepeatType(int repeatType) { this.repeatType = repeatType; }

    public void setStartHour(int startHour) { this.startHour = startHour; }

    public void setStartMinute(int startMinute) { this.startMinute = startMinute; }

    public void setUntilEtDay(int untilEtDay) { this.untilEtDay = untilEtDay; }

    public void setUntilEtMonth(int untilEtMonth) { this.untilEtMonth = untilEtMonth; }

    public void setUntilEtYear(int untilEtYear) { this.untilEtYear = untilEtYear; }

    /**
     * Builds a dated event with both calendars filled; the reminder follows setReminder's rules,
     * so an empty string leaves it unset and null cannot be passed.
     */
    public CalendarEvent(String name, EthiopicDate date, String reminder) {
        this.name = name;
        setDateFromEthiopic(date);
        setReminder(reminder);
    }

    /** Sets the day in both calendars from one date, so they name the same day. */
    public void setDateFromEthiopic(EthiopicDate date) {
        this.etDateTime = date.toString();
        this.etYear = date.get(ChronoField.YEAR);
        this.etMonth = date.get(ChronoField.MONTH_OF_YEAR);
        this.etDay = date.get(ChronoField.DAY_OF_MONTH);

        // LocalDate.from converts through the epoch day, so the Gregorian fields name the same day
        // as the Ethiopic ones.
        LocalDate greg = LocalDate.from(date);
        this.grDateTime = greg.toString();
        this.grYear = greg.getYear();
        this.grMonth = greg.getMonthValue();
        this.grDay = greg.getDayOfMonth();
    }
}
