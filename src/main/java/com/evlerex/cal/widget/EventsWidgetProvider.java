/*
 * Draws a widget with today's Ethiopic date and up to three of today's events, gathered from two
 * sources. Each redraw first pushes a loading state. It then collects events from
 * CalendarEventQuery for the Gregorian date and from SugarORM records for the Ethiopic date, fills
 * up to three slots plus a count of the rest, and pushes the same RemoteViews again. The three
 * show helpers each make exactly one of the loading, empty and list panels visible. Date, time,
 * time-zone and provider-change broadcasts redraw all instances.
 */
package com.evlerex.cal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.CalendarEventQuery;
import com.evlerex.cal.models.CalendarEvent;
import com.orm.SugarRecord;

import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

import org.threeten.extra.chrono.EthiopicDate;

/**
 * A widget that displays up to three of today's events.
 */
public class EventsWidgetProvider extends AppWidgetProvider {

    /**
     * These are the same thirteen Amharic month names used by the calendar widget, indexed by
     * Ethiopic month minus one.
     */
    public static final String[] ethiopianMonths = {
        "መስከረም", "ጥቅምት", "ኅዳር", "ታኅሣሥ", "ጥር", "የካቲት",
        "መጋቢት", "ሚያዝያ", "ግንቦት", "ሰኔ", "ሐምሌ", "ነሐሴ", "ጳጉሜን"
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        // Besides the date, time and zone broadcasts, a PROVIDER_CHANGED action also triggers a
        // redraw so the event list is reloaded.
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction()) ||
            "android.intent.action.PROVIDER_CHANGED".equals(intent.getAction())
        ) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, EventsWidgetProvider.class);
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_events);

        try {
            // Show loading state
            showLoadingState(views);
            // Pushed before any query so the host shows the loading panel while events are
            // fetched; the same views object is changed and pushed again at the end.
            appWidgetManager.updateAppWidget(appWidgetId, views);

            LocalDate today = LocalDate.now();
            EthiopicDate ethiopicDate = EthiopicDate.from(today);

            // Formats as month name, then day, then a comma and the year; e.g. month 1, day 5,
            // year 2016 gives the first name followed by 5, 2016.
            String ethStr = ethiopianMonths[ethiopicDate.get(ChronoField.MONTH_OF_YEAR) - 1]
                    + " " + ethiopicDate.get(ChronoField.DAY_OF_MONTH)
                    + ", " + ethiopicDate.get(ChronoField.YEAR);
            views.setTextViewText(R.id.widget_events_date, ethStr);

            // Fetch events
            List<CalendarEvent> events = new ArrayList<>();

            // 1. Events for today's Gregorian date
            try {
                // Gregorian-date results go first in the list, so they take the visible slots
                // ahead of stored events.
                events.addAll(CalendarEventQuery.getEventsForDate(context, today));
            } catch (Exception e) {
                // Ignored; continue with the stored events
            }

            // 2. SugarORM events
            try {
                // Matches the stored Ethiopic date columns of one-off events against today's
                // values, passed as strings; repeating events are added below.
                List<CalendarEvent> sugarEvents = SugarRecord.find(CalendarEvent.class,
                        "et_year = ? AND et_month = ? AND et_day = ? AND (repeat_type = 0 OR repeat_type IS NULL)",
                        String.valueOf(ethiopicDate.get(ChronoField.YEAR)),
                        String.valueOf(ethiopicDate.get(ChronoField.MONTH_OF_YEAR)),
                        String.valueOf(ethiopicDate.get(ChronoField.DAY_OF_MONTH)));

                // Add repeating events
                List<CalendarEvent> allDbEvents = SugarRecord.listAll(CalendarEvent.class);
                // Scans every stored event and keeps those for which both isRepeating and
                // occursOnEt return true for today, since the query above matches only rows whose
                // repeat_type is 0 or NULL.
                for (CalendarEvent event : allDbEvents) {
                    if (event.isRepeating() && event.occursOnEt(ethiopicDate)) {
                        sugarEvents.add(event);
                    }
                }
                // Added only if both the query and the scan finish, so a failure in either drops
                // all SugarORM results but keeps the first source's.
                events.addAll(sugarEvents);
            } catch (Exception e) {
                // Ignored; show whatever was collected
            }

            if (!events.isEmpty()) {
                showEventsList(views);

                // Caps the shown events at three; e.g. five events fill slots 1 to 3 and the
                // indicator below reads +2 more.
                int maxEvents = Math.min(3, events.size());
                for (int i = 0; i < maxEvents; i++) {
                    // Index 0 maps to slot 1, index 1 to slot 2 and anything else to slot 3; the
                    // loop never goes past index 2.
                    int eventViewId = (i == 0) ? R.id.widget_event_1 :
                                    (i == 1) ? R.id.widget_event_2 : R.id.widget_event_3;
                    int containerViewId = (i == 0) ? R.id.widget_event_1_container :
                                       (i == 1) ? R.id.widget_event_2_container : R.id.widget_event_3_container;

                    String eventText = events.get(i).getName();
                    if (eventText == null || eventText.isEmpty()) {
                        eventText = events.get(i).getAmharicName();
                    }

                    views.setTextViewText(eventViewId, eventText);
                    views.setViewVisibility(containerViewId, android.view.View.VISIBLE);
                }

                // Hide unused slots
                for (int i = maxEvents; i < 3; i++) {
                    // E.g. with two events only slot 3 is hidden, and with three or more this loop
                    // does nothing.
                    int containerViewId = (i == 0) ? R.id.widget_event_1_container :
                                       (i == 1) ? R.id.widget_event_2_container : R.id.widget_event_3_container;
                    views.setViewVisibility(containerViewId, android.view.View.GONE);
                }

                // Show "more" indicator if there are more events
                if (events.size() > 3) {
                    views.setTextViewText(R.id.widget_more_events, "+" + (events.size() - 3) + " more");
                    views.setViewVisibility(R.id.widget_more_events, android.view.View.VISIBLE);
                } else {
                    views.setViewVisibility(R.id.widget_more_events, android.view.View.GONE);
                }
            } else {
                // Slots and the more indicator keep their layout state here, since the whole list
                // panel is hidden.
                showEmptyState(views);
            }

            // Set click listener to open the app
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                // Tapping anywhere on the container opens the app's launch activity, and request
                // code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent across instances.
                views.setOnClickPendingIntent(R.id.widget_events_container, pendingIntent);
            }

        } catch (Exception e) {
            // Visibility set before the failure is kept, so a failure before a panel was chosen
            // leaves the loading panel showing with this message.
            views.setTextViewText(R.id.widget_events_date, "Error loading events");
        }

        // This second push carries the final panel or the error text.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Used only for the first push, and the later branches replace it with the list or empty
     * panel.
     */
    public static void showLoadingState(RemoteViews views) {
        views.setViewVisibility(R.id.widget_loading_state, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.widget_empty_state, android.view.View.GONE);
        views.setViewVisibility(R.id.widget_events_list, android.view.View.GONE);
    }

    public static void showEmptyState(RemoteViews views) {
        views.setViewVisibility(R.id.widget_loading_state, android.view.View.GONE);
        views.setViewVisibility(R.id.widget_empty_state, android.view.View.VISIBLE);
        views.setViewVisibility(R.id.widget_events_list, android.view.View.GONE);
    }

    public static void showEventsList(RemoteViews views) {
        views.setViewVisibility(R.id.widget_loading_state, android.view.View.GONE);
        views.setViewVisibility(R.id.widget_empty_state, android.view.View.GONE);
        views.setViewVisibility(R.id.widget_events_list, android.view.View.VISIBLE);
    }
}
