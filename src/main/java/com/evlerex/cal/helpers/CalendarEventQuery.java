/*
 * Reads event instances from the device calendar provider for a time range and turns each row into
 * a CalendarEvent that carries both Gregorian and Ethiopian dates. getEventsForDate turns one day
 * into a millisecond range in the system time zone and hands it to queryEvents. It returns a
 * non-null list even when the query fails. queryEvents walks the rows in begin order and closes
 * its cursor in a finally block.
 */
package com.evlerex.cal.helpers;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;

import com.evlerex.cal.models.CalendarEvent;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.chrono.ChronoLocalDate;
import java.util.ArrayList;
import java.util.List;

public abstract class CalendarEventQuery {

    public static List getEventsForDate(Context context, ChronoLocalDate date) {
        List events = new ArrayList();
        if (context == null || date == null) return events;

        try {
            // LocalDate.from accepts any ChronoLocalDate and maps it to the ISO day with the same
            // epoch day, so Ethiopic or Hijrah input is allowed.
            LocalDate localDate = LocalDate.from(date);
            LocalDate endOfDay = localDate.plusDays(1);

            // Both bounds are local midnights, so on a daylight-saving change day the range spans
            // 23 or 25 hours rather than 24.
            long start = localDate.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            long end = endOfDay.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();

            // Any Throwable from the query, such as a SecurityException when calendar permission
            // is missing, is swallowed below and leaves the list empty.
            events.addAll(queryEvents(context, start, end));
        } catch (Throwable t) { }

        return events;
    }

    // ── Query Instances table for a timestamp range ──────────────────────────

    public static List queryEvents(Context context, long startMs, long endMs) {
        List events = new ArrayList<>();

        // Instances expands recurring events automatically
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the range as two path segments, begin first and then end, in
        // epoch milliseconds, so the order of these two appends matters.
        ContentUris.appendId(builder, startMs);
        ContentUris.appendId(builder, endMs);

        String[] projection = {
                CalendarContract.Instances.TITLE,
                CalendarContract.Instances.BEGIN,
                CalendarContract.Instances.END,
                CalendarContract.Instances.ALL_DAY
        };

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    builder.build(),
                    projection,
                    null,                                               // no selection needed
                    null,
                    CalendarContract.Instances.BEGIN + " ASC"           // chronological order
            );

            if (cursor == null) return events;

            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: title, begin, end, all-day.
                String title = cursor.getString(0);
                long beginMs = cursor.getLong(1);
                long endMs2  = cursor.getLong(2);
                int allDay   = cursor.getInt(3);

                // Each instance is filed under the local day it begins. An event that crosses
                // midnight is dated by its start only. All-day events begin at midnight UTC, so
                // their day is read in UTC.
                LocalDate date = LocalDateTime
                        .ofInstant(Instant.ofEpochMilli(beginMs), allDay == 1 ? ZoneOffset.UTC : ZoneId.systemDefault())
                        .toLocalDate();

                // Derived from the same ISO day as the Gregorian fields, so both sets of date
                // fields describe the same day.
                org.threeten.extra.chrono.EthiopicDate etDate = org.threeten.extra.chrono.EthiopicDate.from(date);

                CalendarEvent event = new CalendarEvent();
                // A null or empty title gets a fixed English placeholder.
                event.setName(title != null && !title.isEmpty() ? title : "(No title)");

                // Store as plain dates
                event.setGrDateTime(date.toString());
                event.setGrYear(date.getYear());
                event.setGrMonth(date.getMonthValue());
                event.setGrDay(date.getDayOfMonth());

                // Ethiopian date from same day
                event.setEtDateTime(etDate.toString());
                event.setEtYear(etDate.get(java.time.temporal.ChronoField.YEAR));
                event.setEtMonth(etDate.get(java.time.temporal.ChronoField.MONTH_OF_YEAR));
                event.setEtDay(etDate.get(java.time.temporal.ChronoField.DAY_OF_MONTH));

                event.setAllDay(allDay == 1);

                // Hours and minutes are set only for timed events, all read in the system zone.
                // The end time's date is dropped, so an event running from 23:00 to 01:00 is
                // stored with start 23:00 and end 1:00.
                if (allDay != 1) {
                    event.setStartHour(LocalDateTime.ofInstant(Instant.ofEpochMilli(beginMs), ZoneId.systemDefault()).getHour());
                    event.setStartMinute( LocalDateTime.ofInstant(Instant.ofEpochMilli(beginMs), ZoneId.systemDefault()).getMinute());
                    event.setEndHour( LocalDateTime.ofInstant(Instant.ofEpochMilli(endMs2), ZoneId.systemDefault()).getHour());
                    event.setEndMinute( LocalDateTime.ofInstant(Instant.ofEpochMilli(endMs2), ZoneId.systemDefault()).getMinute());
                }

                events.add(event);
            }
        } finally {
            // Closing the cursor in finally releases it even if a getter throws partway through
            // the loop.
            if (cursor != null) cursor.close();
        }

        return events;
    }

}
