/*
 * Sets reminder alarms again by loading candidate events from the Sugar ORM database and passing
 * each one to AlarmReceiver.setAlarm. setAlarm itself skips events without reminders, without a
 * next occurrence, or whose reminder times have already passed. AlarmReceiver enqueues this worker
 * as a one-time job on a boot broadcast.
 */
package com.evlerex.cal.notification;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.evlerex.cal.models.CalendarEvent;
import com.orm.SugarRecord;

import java.time.LocalDate;
import java.util.List;

public class SetAlarmsWorker extends Worker {

    public SetAlarmsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {

        super(context, workerParams);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {


        try {

            Log.d("SetAlarmsWorker", "Setting up alarms for calendar events");
            Context context = getApplicationContext();
            AlarmReceiver alarmReceiver = new AlarmReceiver();

            // Non-repeating events of the current and the next Gregorian month
            int currentGrMonth = LocalDate.now().getMonthValue();
            // Only the month number is matched, not the year. The next month wraps with % 12 + 1,
            // so May (5) gives June (6) and December (12) gives January (1).
            List<CalendarEvent> calendarEvents = SugarRecord.find(CalendarEvent.class, "gr_month = ? AND (repeat_type = 0 OR repeat_type IS NULL)", String.valueOf(currentGrMonth));
            calendarEvents.addAll(SugarRecord.find(CalendarEvent.class, "gr_month = ? AND (repeat_type = 0 OR repeat_type IS NULL)", String.valueOf(currentGrMonth % 12 + 1)));

            // Also get events with repeating patterns (they might not be in the current/next month)
            List<CalendarEvent> repeatingEvents = SugarRecord.find(CalendarEvent.class, "repeat_type > 0");
            // Repeating events are loaded whatever their month, since setAlarm works out their
            // next occurrence.
            calendarEvents.addAll(repeatingEvents);

            for (CalendarEvent calendarEvent : calendarEvents) {
                alarmReceiver.setAlarm(context, calendarEvent);
            }

            Log.d("SetAlarmsWorker", "Successfully set alarms for " + calendarEvents.size() + " events");
            return ListenableWorker.Result.success();

        } catch (Exception e) {
            Log.e("SetAlarmsWorker", "Error setting alarms", e);
            // Any exception ends the run with failure, which WorkManager does not retry; alarms
            // set before the exception stay in place.
            return ListenableWorker.Result.failure();
        }
    }
}
