/*
 * Checks the two home-screen widgets through Robolectric's AppWidgetManager shadow, which creates
 * a widget for a provider and layout and keeps the views last sent to it, so their text can be
 * read. The date widget is set up through its configuration activity with a colour and then given
 * more height; the events widget is filled from events saved beforehand.
 */
package com.evlerex.cal.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evlerex.cal.R;
import com.evlerex.cal.models.CalendarEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.threeten.extra.chrono.EthiopicDate;

import java.time.LocalDate;
import java.time.temporal.ChronoField;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * Built per test instance; the shadow wraps this same manager, so options set on it are seen
     * by both.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final AppWidgetManager manager = AppWidgetManager.getInstance(app);
    private final ShadowAppWidgetManager widgets = shadowOf(manager);

    /**
     * Reads the view last applied to the widget; throws ClassCastException if that view is not a
     * TextView.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void dateWidgetShowsTodayInTheChosenColour() {
        // Returns the id of a new widget of this provider with the small date layout.
        int id = widgets.createWidget(CalendarWidgetProvider.class, R.layout.widget_calendar_small);
        // The configuration activity gets the widget id as the launcher passes it.
        Activity config = Robolectric.buildActivity(CalendarWidgetConfigActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        config.findViewById(R.id.color_purple).performClick();
        config.findViewById(R.id.add_widget_button).performClick();
        // A configuration activity must finish with RESULT_OK for the launcher to keep the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());

        EthiopicDate today = EthiopicDate.from(LocalDate.now());
        assertEquals(String.valueOf(today.get(ChronoField.DAY_OF_MONTH)), text(id, R.id.widget_ethiopian_day));
        // The month name comes from the provider's own array, indexed by Ethiopian month 1 to 13
        // minus one.
        assertEquals(CalendarWidgetProvider.ethiopianMonths[today.get(ChronoField.MONTH_OF_YEAR) - 1], text(id, R.id.widget_ethiopian_month));
        assertEquals(String.valueOf(today.get(ChronoField.YEAR)), text(id, R.id.widget_ethiopian_year));
        View container = widgets.getViewFor(id).findViewById(R.id.widget_container);
        // getCreatedFromResId tells which drawable resource the background was built from, here
        // the purple one picked above.
        assertEquals(R.drawable.widget_background_purple, shadowOf(container.getBackground()).getCreatedFromResId());

        // Given more height, the widget takes the large layout with the Gregorian date too.
        Bundle tall = new Bundle();
        // 400 dp of height.
        tall.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 400);
        manager.updateAppWidgetOptions(id, tall);
        // The provider's callback is called directly with the same options bundle that was stored
        // on the manager.
        new CalendarWidgetProvider().onAppWidgetOptionsChanged(app, manager, id, tall);
        assertEquals(String.valueOf(LocalDate.now().getDayOfMonth()), text(id, R.id.widget_gregorian_day));
    }

    @Test
    public void eventsWidgetListsTodaysEventsOnce() {
        EthiopicDate today = EthiopicDate.from(LocalDate.now());
        // Two events fall today, a one-off and a weekly one anchored today; the third, tomorrow,
        // must not be listed.
        new CalendarEvent("Standup", today, "").save();
        CalendarEvent weekly = new CalendarEvent("Choir practice", today, "");
        weekly.setRepeatType(2);
        weekly.save();
        new CalendarEvent("Tomorrow's trip", EthiopicDate.from(LocalDate.now().plusDays(1)), "").save();

        // Created after the saves, so the first fill of the widget already sees them.
        int id = widgets.createWidget(EventsWidgetProvider.class, R.layout.widget_events);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_events_list).getVisibility());
        assertEquals("Standup", text(id, R.id.widget_event_1));
        // The weekly event shows once, in the second row, and the third row and the "more" line
        // stay hidden, so no event is listed twice or left out.
        assertEquals("Choir practice", text(id, R.id.widget_event_2));
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_event_3_container).getVisibility());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.widget_more_events).getVisibility());
    }
}
