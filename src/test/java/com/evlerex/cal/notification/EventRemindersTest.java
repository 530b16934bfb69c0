/*
 * Drives the app end to end under Robolectric on a phone-sized screen. An event is added through
 * the main screen's deep link with one reminder, then followed into the database, the exact alarm
 * AlarmManager holds, the notification its fired broadcast posts and the screen that notification
 * opens. Other tests edit its date, delete it from the day panel, and send a boot broadcast whose
 * WorkManager job sets its alarm again. Each test starts from addEventTomorrow, so each expects
 * one stored event with an alarm due at 08:50 the next day.
 */
package com.evlerex.cal.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.MainActivity;
import com.evlerex.cal.models.CalendarEvent;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.extra.chrono.EthiopicDate;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoField;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.agenda.CalendarFragment;
import app.agenda.DatePickerFragment;
import app.dialogs.EventDetailDialog;
import app.dialogs.EventEditorDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class EventRemindersTest {
    private Application app;
    /**
     * JUnit builds a new instance per test, so each test takes tomorrow from the clock when it
     * starts, keeping the 08:50 reminder ahead of the current time.
     */
    private final LocalDate tomorrow = LocalDate.now().plusDays(1);

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before any activity is built; commit() makes the values visible at once to the
        // activities each test starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("first_run_complete", true).putString("langpref", "en").commit();
        // The shadow then reports that exact alarms may be scheduled, so the tests can expect an
        // alarm at the exact reminder minute.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // WorkManager runs work in the app's default process only; Robolectric's has no name.
        ShadowApplication.setProcessName(app.getApplicationInfo().processName);
    }

    /**
     * The shadow records every alarm set, so tests read trigger times and PendingIntents without
     * waiting for them to fire.
     */
    private static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Advances the main looper's clock by one second and runs whatever falls due, such as fragment
     * transactions and posted callbacks.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Local wall-clock time in the default zone as epoch milliseconds, the unit AlarmManager
     * trigger times use; for example tomorrow at 8:50.
     */
    private static long at(LocalDate day, int hour, int minute) {
        return LocalDateTime.of(day, java.time.LocalTime.of(hour, minute)).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** Adds "Checkup" tomorrow with a reminder 10 minutes before, through the deep link's add form. */
    private MainActivity addEventTomorrow() {
        // The date goes as an ISO string such as 2025-01-18 with open_add set; the activity is
        // then expected to show the editor under the tag add_event.
        Intent link = new Intent(app, MainActivity.class).putExtra("date", tomorrow.toString()).putExtra("open_add", true);
        // setup() takes the activity through create, start and resume, so its fragments exist
        // before the looper is idled.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        idle();
        EventEditorDialog editor = (EventEditorDialog) activity.getSupportFragmentManager().findFragmentByTag("add_event");
        assertNotNull(editor);
        EthiopicDate et = EthiopicDate.from(tomorrow);
        // The date field shows "month-name day, year" on the Ethiopian calendar; months run 1 to
        // 13, hence the index minus one into etmonths.
        assertEquals(app.getResources().getStringArray(R.array.etmonths)[et.get(ChronoField.MONTH_OF_YEAR) - 1] + " "
                + et.get(ChronoField.DAY_OF_MONTH) + ", " + et.get(ChronoField.YEAR), editor.dateInput.getText().toString());
        editor.nameInput.setText("Checkup");
        // One click adds the reminder that is stored as "[10]", as the first test asserts.
        editor.requireView().findViewById(R.id.add_reminder_btn).performClick();
        editor.requireView().findViewById(R.id.save_btn).performClick();
        idle();
        return activity;
    }

    private CalendarEvent stored() {
        List<CalendarEvent> all = SugarRecord.listAll(CalendarEvent.class);
        // Exactly one row, so a save that stored a copy instead of updating fails here.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void addedEventIsStoredWithItsAlarmAndTheFiredAlarmOpensIt() {
        MainActivity activity = addEventTomorrow();
        CalendarEvent event = stored();
        assertEquals("Checkup", event.getName());
        assertEquals(tomorrow.getDayOfMonth(), event.getGrDay());
        assertEquals("[10]", event.getReminders());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        // The only alarm set for the event falls at 08:50 tomorrow in local time.
        assertEquals(at(tomorrow, 8, 50), alarm.getTriggerAtMs());

        // The alarm fires: its broadcast posts the reminder.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        idle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Checkup", shadowOf(posted.get(0)).getContentText().toString());

        // Its tap opens the main screen, which shows the event.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class, tap).setup();
        idle();
        // From a notification the detail sheet sits in the activity's manager under
        // event_notification, unlike event_detail from the day panel.
        EventDetailDialog detail = (EventDetailDialog) opened.get().getSupportFragmentManager().findFragmentByTag("event_notification");
        assertEquals("Checkup", ((TextView) detail.requireView().findViewById(R.id.event_name_text)).getText().toString());

        // Recreated, the sheet and the editor opened from it close: left without the event, a
        // delete would crash and a save would store a copy.
        detail.requireView().findViewById(R.id.edit_btn).performClick();
        idle();
        // Recreation destroys and rebuilds the activity as a configuration change does, restoring
        // its saved fragments.
        opened.recreate();
        idle();
        assertTrue(opened.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof EventDetailDialog || f instanceof EventEditorDialog));
        // Still one row: recreation neither deleted the event nor saved a copy.
        assertEquals(1, SugarRecord.count(CalendarEvent.class));
    }

    @Test
    public void editThatPicksAnotherDateMovesTheEventAndItsAlarm() {
        MainActivity activity = addEventTomorrow();
        CalendarEvent event = stored();
        // The editor gets the stored event and its current date; the save callback is empty
        // because the test reads the result from the database.
        EventEditorDialog.newInstance(event, EthiopicDate.from(tomorrow), saved -> { })
                .show(activity.getSupportFragmentManager(), "edit_event");
        idle();
        EventEditorDialog editor = (EventEditorDialog) activity.getSupportFragmentManager().findFragmentByTag("edit_event");
        // Opens DatePickerFragment under the tag event_date_picker.
        editor.showDatePicker();
        idle();
        DatePickerFragment picker = (DatePickerFragment) activity.getSupportFragmentManager().findFragmentByTag("event_date_picker");
        // Two days after tomorrow, set as Ethiopian year, month and day in the three number
        // pickers.
        EthiopicDate later = EthiopicDate.from(tomorrow.plusDays(2));
        picker.yearPicker.setValue(later.get(ChronoField.YEAR));
        picker.monthPicker.setValue(later.get(ChronoField.MONTH_OF_YEAR));
        picker.dayPicker.setValue(later.get(ChronoField.DAY_OF_MONTH));
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.requireView().findViewById(R.id.save_btn).performClick();
        idle();

        CalendarEvent moved = stored();
        assertEquals(later.get(ChronoField.DAY_OF_MONTH), moved.getEtDay());
        assertEquals(tomorrow.plusDays(2).getDayOfMonth(), moved.getGrDay());
        // One alarm remains, so the save replaced the old alarm rather than adding another, now at
        // 08:50 on the new day.
        assertEquals(1, alarms(activity).getScheduledAlarms().size());
        assertEquals(at(tomorrow.plusDays(2), 8, 50), alarms(activity).getNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void deleteFromTheDayPanelRemovesTheRowAndItsAlarm() throws Exception {
        MainActivity activity = addEventTomorrow();
        // Throws NoSuchElementException if the activity holds no CalendarFragment.
        CalendarFragment calendar = (CalendarFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalendarFragment).findFirst().get();
        calendar.selectDate(EthiopicDate.from(tomorrow));
        // Waiting on an empty task lets work selectDate submitted first finish when the executor
        // runs tasks in order; the idle after it delivers results posted to the main thread.
        CalendarFragment.executor.submit(() -> { }).get();
        idle();
        ListView dayList = activity.findViewById(R.id.today_events_list);
        // Row 0 is built through the adapter rather than read from the list's laid-out children.
        assertEquals("Checkup", ((TextView) dayList.getAdapter().getView(0, null, dayList).findViewById(R.id.title_text)).getText().toString());
        // Fires the list's item click listener for position 0; no row view is needed for it.
        dayList.performItemClick(null, 0, 0);
        idle();
        // From the day panel the sheet lives in the calendar fragment's child manager, not the
        // activity's.
        EventDetailDialog detail = (EventDetailDialog) calendar.getChildFragmentManager().findFragmentByTag("event_detail");
        detail.requireView().findViewById(R.id.delete_btn).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Deleting removes both the row and its alarm.
        assertTrue(SugarRecord.listAll(CalendarEvent.class).isEmpty());
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rebootSetsTheAlarmsAgain() throws Exception {
        MainActivity activity = addEventTomorrow();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());

        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        // WorkManager tags each request with its worker class name, so this finds the job the boot
        // broadcast enqueued.
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag(SetAlarmsWorker.class.getName()).get();
        assertEquals(1, work.size());
        // The worker runs off the main thread: this polls up to 100 times 50 ms, about five
        // seconds, idling the looper each time, and stops once the job finishes.
        for (int i = 0; i < 100 && !WorkManager.getInstance(app).getWorkInfoById(work.get(0).getId()).get().getState().isFinished(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.get(0).getId()).get().getState());
        // The alarm set again has the same trigger time the editor first gave it.
        assertEquals(at(tomorrow, 8, 50), alarms(app).getNextScheduledAlarm().getTriggerAtMs());
    }
}
