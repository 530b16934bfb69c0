/*
 * Exercises the DayView and Orthodox screens. In DayView the test adds a stored event, then uses
 * the UI to add another one with a time-picker reminder, checks the alarm that reminder schedules,
 * deletes the event through the long-press action mode, and swipes away. Events are saved and read
 * through SugarRecord, and alarms are read from Robolectric's shadow AlarmManager, so both the
 * stored row and the scheduled trigger time are checked. The Orthodox test reads one row of its
 * fixed list.
 */
package com.evlerex.cal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.evlerex.cal.R;
import com.evlerex.cal.models.CalendarEvent;
import com.orm.SugarRecord;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.extra.chrono.EthiopicDate;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class OlderScreensTest {

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("langpref", "en").commit();
        // Lets the app schedule exact alarms, which the reminder check below reads back.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
    }

    /**
     * Stops before the footer rows, which assumes footers follow the items in the adapter. Each
     * row is built fresh from the adapter and read from its title_text view.
     */
    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.title_text)).getText().toString());
        }
        return out;
    }

    /**
     * Clicking the positive button by itself leaves posted work pending; the idle runs it before
     * the next check.
     */
    private static void positive(android.app.Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void dayViewListsTheDayAndAddsAndDeletesAnEventWithAReminder() {
        // Next Ethiopian New Year: a fixed holiday on a future day.
        EthiopicDate newYear = EthiopicDate.of(EthiopicDate.now().get(ChronoField.YEAR) + 1, 1, 1);
        // The empty third argument is stored with the event.
        new CalendarEvent("Family lunch", newYear, "").save();
        // The date extra is the Ethiopian year followed by "-01-01", meaning Meskerem 1 of that
        // year.
        DayView day = Robolectric.buildActivity(DayView.class, new Intent(RuntimeEnvironment.getApplication(), DayView.class)
                .putExtra("date", newYear.get(ChronoField.YEAR) + "-01-01")).setup().get();
        ListView list = day.findViewById(R.id.event_list);
        // The user's event is listed ahead of the holiday on the same day.
        assertEquals(List.of("Family lunch", "Ethiopian New Year"), titles(list));
        LocalDate gregorian = LocalDate.from(newYear);
        // The gc_date view shows the Gregorian day in the form "September D, YYYY".
        assertEquals("September " + gregorian.getDayOfMonth() + ", " + gregorian.getYear(),
                ((TextView) day.findViewById(R.id.gc_date)).getText().toString());

        // Add "Dinner" with a reminder at 18:30 picked on the time picker.
        shadowOf(day).clickMenuItem(R.id.action_add);
        // A single ACTION_DOWN at 0,0 on the reminder input is what opens the time picker under
        // the tag "timepicker".
        long now = SystemClock.uptimeMillis();
        day.reminderInput.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper.idleMainLooper();
        TimePickerDialog picker = (TimePickerDialog) day.getSupportFragmentManager().findFragmentByTag("timepicker");
        day.nameInput.setText("Dinner");
        // The picker dialog's view tree is searched for the RadialPickerLayout, and its first
        // child is the platform TimePicker whose hour and minute are set.
        android.widget.TimePicker clock = (android.widget.TimePicker) findPicker(picker.getDialog().getWindow().getDecorView()).getChildAt(0);
        clock.setHour(18);
        clock.setMinute(30);
        // The picker is confirmed first so the chosen time is in place before the add dialog saves
        // the event.
        positive(picker.getDialog());
        positive(day.dialog);

        List<CalendarEvent> dinner = SugarRecord.find(CalendarEvent.class, "name = ?", "Dinner");
        assertEquals(1, dinner.size());
        assertEquals(18, dinner.get(0).getReminderHour());
        assertEquals(30, dinner.get(0).getReminderMinute());
        assertEquals(List.of("Family lunch", "Dinner", "Ethiopian New Year"), titles(list));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) day.getSystemService(Context.ALARM_SERVICE));
        // The expected trigger is 18:30 on the new year's Gregorian day in the device's default
        // zone, in epoch milliseconds.
        assertEquals(LocalDateTime.of(gregorian, java.time.LocalTime.of(18, 30)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                alarms.getNextScheduledAlarm().getTriggerAtMs());

        // Select it with a long press and delete it from the action mode.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        // Calls the action-mode callback directly with the delete item from the activity's menu,
        // and the dialog that follows is confirmed as a delete.
        day.new EventActionModeCallback().onActionItemClicked(day.actionMode, day.optionsMenu.findItem(R.id.action_delete_event));
        positive(ShadowDialog.getLatestDialog());
        assertTrue(SugarRecord.find(CalendarEvent.class, "name = ?", "Dinner").isEmpty());
        assertEquals(List.of("Family lunch", "Ethiopian New Year"), titles(list));
        // Deleting the event also removes its reminder alarm.
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A swipe to another day drops the selection, and the action mode with it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        InfiniteViewPager pager = day.findViewById(R.id.days_infinite_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ShadowLooper.idleMainLooper();
        // Paging to the next day clears the selection made by the long press just above.
        assertNull(day.actionMode);
    }

    /**
     * Returns the first match found depth-first, or null if no picker is in the tree.
     */
    private static RadialPickerLayout findPicker(View view) {
        if (view instanceof RadialPickerLayout) return (RadialPickerLayout) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RadialPickerLayout found = findPicker(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void orthodoxScreenListsTheSaintsDays() {
        OrthodoxActivity screen = Robolectric.buildActivity(OrthodoxActivity.class).setup().get();
        ListView list = screen.listView;
        // The saints' day list has twelve rows.
        assertEquals(12, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("1", ((TextView) first.findViewById(R.id.day_number)).getText().toString());
        assertEquals("Lideta Mariam", ((TextView) first.findViewById(R.id.holiday_name)).getText().toString());
        // The view with the id gregorian_date holds the month name Ginbot.
        assertEquals("Ginbot", ((TextView) first.findViewById(R.id.gregorian_date)).getText().toString());
    }
}
