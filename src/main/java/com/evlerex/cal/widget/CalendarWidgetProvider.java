/*
 * Draws the home-screen calendar widget with today's Ethiopic date, Amharic month and weekday
 * names, and the Gregorian date when the widget is tall enough. updateWidget is the one drawing
 * path, reached from onUpdate, from size changes, from date, time and time-zone broadcasts, and
 * from the config activity through refreshWidget. Each redraw picks a small or large layout from
 * the widget's height, applies the colour stored by CalendarWidgetConfigActivity, fills the text
 * fields and pushes the views to AppWidgetManager. Removing a widget clears its stored colour.
 */
package com.evlerex.cal.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.evlerex.cal.R;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Locale;

import org.threeten.extra.chrono.EthiopicDate;

public class CalendarWidgetProvider extends AppWidgetProvider {
    
    /**
     * The list has thirteen names because the Ethiopic year has thirteen months; indexing by month
     * of year minus one maps month 13 to index 12.
     */
    public static final String[] ethiopianMonths = {
        "መስከረም", "ጥቅምት", "ኅዳር", "ታኅሣሥ", "ጥር", "የካቲት",
        "መጋቢት", "ሚያዝያ", "ግንቦት", "ሰኔ", "ሐምሌ", "ነሐሴ", "ጳጉሜን"
    };
    
    /**
     * Ordered Sunday first, matching the index computed from DayOfWeek below.
     */
    public static final String[] ethiopianWeekdays = {
        "እሑድ", "ሰኞ", "ማክሰኞ", "ረቡዕ", "ሐሙስ", "አርብ", "ቅዳሜ"
    };

    public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
        int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        Log.d("CalendarWidget", "Widget size - minHeight: " + minHeight + ", maxHeight: " + maxHeight);

        // Consider small if max height <= 350dp
        boolean isSmall = maxHeight <= 350;

        // A missing option reads as 0 and counts as small; e.g. a maxHeight of 400 selects the
        // large layout and 300 the small one.
        int layoutId = isSmall ? R.layout.widget_calendar_small : R.layout.widget_calendar;
        Log.d("CalendarWidget", "Using " + (isSmall ? "SMALL" : "LARGE") + " layout");

        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        
        String widgetColor = CalendarWidgetConfigActivity.getWidgetColor(context, appWidgetId);
        int backgroundResource = getBackgroundResource(widgetColor);
        // The background is set before the try block, so it and the chosen layout are kept even
        // when the date work fails.
        views.setInt(R.id.widget_container, "setBackgroundResource", backgroundResource);

        try {
            LocalDate today = LocalDate.now();
            // Uses the device's current date in its default time zone, which is why time and zone
            // changes trigger a redraw.
            EthiopicDate ethiopicDate = EthiopicDate.from(today);

            DateTimeFormatter monthFormatter = DateTimeFormatter.ofPattern("MMMM", Locale.ENGLISH);
            DateTimeFormatter dayOfWeekFormatter = DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH);

            String gregorianDay = String.valueOf(today.getDayOfMonth());
            String gregorianMonth = today.format(monthFormatter);
            String gregorianYear = String.valueOf(today.getYear());
            String gregorianDayOfWeek = today.format(dayOfWeekFormatter);

            String ethiopianDay = String.valueOf(ethiopicDate.get(ChronoField.DAY_OF_MONTH));
            String ethiopianMonth = ethiopianMonths[ethiopicDate.get(ChronoField.MONTH_OF_YEAR) - 1];
            String ethiopianYear = String.valueOf(ethiopicDate.get(ChronoField.YEAR));
            
            // In Java, DayOfWeek.getValue() returns 1 for Monday, 7 for Sunday.
            // Our array has Sunday at index 0, so modulo 7 maps Sunday to 0.
            int dayIndex = today.getDayOfWeek().getValue() % 7;
            String ethiopianDayOfWeek = ethiopianWeekdays[dayIndex];

            views.setTextViewText(R.id.widget_ethiopian_day, ethiopianDay);
            views.setTextViewText(R.id.widget_ethiopian_month, ethiopianMonth);
            views.setTextViewText(R.id.widget_ethiopian_year, ethiopianYear);
            views.setTextViewText(R.id.widget_ethiopian_day_of_week, ethiopianDayOfWeek);

            // The small layout gets no Gregorian text; those strings are computed above but unused
            // there.
            if (!isSmall) {
                views.setTextViewText(R.id.widget_gregorian_day, gregorianDay);
                views.setTextViewText(R.id.widget_gregorian_month, gregorianMonth);
                views.setTextViewText(R.id.widget_gregorian_year, gregorianYear);
                views.setTextViewText(R.id.widget_gregorian_day_of_week, gregorianDayOfWeek);
            }

            // Null when the package has no launcher activity, and the widget is then left without
            // a tap action.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one
                // PendingIntent for this launch intent.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.widget_container, pendingIntent);
            }

        } catch (Exception e) {
            // On any failure the first two Ethiopic fields read Error and loading, and other
            // fields keep what the layout or earlier calls set.
            views.setTextViewText(R.id.widget_ethiopian_day, "Error");
            views.setTextViewText(R.id.widget_ethiopian_month, "loading");
        }

        // Reached on both paths, so every call replaces the widget's whole view set.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    
    public static void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Used by the config activity after saving a colour, and it draws exactly as updateWidget
        // does.
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // When the widget size changes, re-run the update logic to apply the correct layout
        updateWidget(context, appWidgetManager, appWidgetId);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Drops each removed widget's colour entry so no stale key stays in preferences.
            CalendarWidgetConfigActivity.clearWidgetColor(context, appWidgetId);
        }
    }
    
    public static int getBackgroundResource(String color) {
        // Any name other than the four listed, orange included, falls through to the orange
        // background.
        switch (color) {
            case "purple": return R.drawable.widget_background_purple;
            case "blue": return R.drawable.widget_background_blue;
            case "green": return R.drawable.widget_background_green;
            case "red": return R.drawable.widget_background_red;
            case "orange":
            default: return R.drawable.widget_background_orange;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Lets the base class first dispatch the standard widget broadcasts to onUpdate, onDeleted
        // and the other callbacks.
        super.onReceive(context, intent);
        if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIME_CHANGED.equals(intent.getAction()) ||
            Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName thisWidget = new ComponentName(context, CalendarWidgetProvider.class);
            // Redraws every instance of this provider, since the displayed date may have changed
            // for all of them.
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }
}
