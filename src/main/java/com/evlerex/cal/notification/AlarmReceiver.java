/*
 * Schedules, cancels and delivers event reminders with AlarmManager, and hands boot broadcasts to
 * a worker that sets the alarms again. setAlarm finds the next occurrence of an event and turns it
 * into a Gregorian wall-clock time. It then sets one wake-up alarm per reminder, each a broadcast
 * back to this receiver that carries the whole event as JSON; cancelAlarms rebuilds the same
 * request codes to remove them. onReceive turns an alarm broadcast into a high-priority
 * notification that opens MainActivity on the event. The legacy single reminder uses the event ID
 * as its request code, and the reminder list uses ID * 100 + index.
 */
package com.evlerex.cal.notification;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.evlerex.cal.R;
import com.evlerex.cal.activities.MainActivity;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.CalendarEvent;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Calendar;

import org.json.JSONArray;

import org.threeten.extra.chrono.EthiopicDate;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Removes both kinds of alarm an event may hold. The intent here carries no extras, yet it
     * still matches the scheduled ones, because PendingIntent matching ignores extras; only the
     * request code tells them apart.
     */
    public void cancelAlarms(Context context, CalendarEvent calendarEvent) {

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Immutable PendingIntent flags on Android 12+
        int pendingIntentFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_NO_CREATE makes getBroadcast return null instead of creating a PendingIntent
            // when none exists, so only alarms that were actually registered are cancelled.
            pendingIntentFlags = PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_NO_CREATE;
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        // Cancel old alarm (for backward compatibility with old reminder field)
        PendingIntent sender = PendingIntent.getBroadcast( context,calendarEvent.getId().intValue(), intent, pendingIntentFlags);
        if (sender != null)
            alarmManager.cancel(sender);

        // Cancel new multiple alarms (using event ID * 100 + index)
        for (int i = 0; i < 10; i++) {
            // Indices 0 to 9 are checked; for event ID 7 that is request codes 700 to 709.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(
                    context,
                    calendarEvent.getId().intValue() * 100 + i,
                    intent,
                    pendingIntentFlags);
            if (alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
            }
        }
    }

    /**
     * Returns without scheduling when neither reminder field is set or no next occurrence exists.
     * The list field, a JSON array of minute offsets, wins over the legacy field, which is used
     * only when the list is null or empty.
     */
    public void setAlarm(Context context, CalendarEvent calendarEvent) {

        android.util.Log.d("AlarmReceiver", "setAlarm called for event: " + calendarEvent.getName() + " (ID: " + calendarEvent.getId() + ")");

        // Check for multiple reminders (new field)
        String remindersJson = calendarEvent.getReminders();

        // Also check for old single reminder field (for backward compatibility)
        String oldReminder = calendarEvent.getReminder();

        android.util.Log.d("AlarmReceiver", "remindersJson: " + remindersJson + ", oldReminder: " + oldReminder);

        // If no reminders are set, return
        boolean hasNewReminders = remindersJson != null && !remindersJson.isEmpty();
        boolean hasOldReminder = oldReminder != null && !oldReminder.isEmpty();

        if (!hasNewReminders && !hasOldReminder) {
            android.util.Log.d("AlarmReceiver", "No reminders set, returning");
            return;
        }

        EthiopicDate et = EthiopicDate.now();
        // nextOccurrenceEtFrom receives today's Ethiopic date; a null result ends the method
        // before any alarm is touched.
        EthiopicDate eventTimeEt = calendarEvent.nextOccurrenceEtFrom(et);

        android.util.Log.d("AlarmReceiver", "nowEt: " + et + ", nextEt: " + eventTimeEt);

        if (eventTimeEt == null) {
            android.util.Log.d("AlarmReceiver", "nextOccurrence is null, returning");
            return;
        }

        // Events without a time are treated as starting at 09:00, so reminder offsets count back
        // from nine in the morning.
        int eventHour = calendarEvent.hasTime() ? calendarEvent.getStartHour() : 9;
        int eventMinute = calendarEvent.hasTime() ? calendarEvent.getStartMinute() : 0;
        android.util.Log.d("AlarmReceiver", "Event has time: " + calendarEvent.hasTime() + ", eventHour: " + eventHour + ", eventMinute: " + eventMinute);

        // LocalDate.from converts the Ethiopic date to the same day in the ISO calendar through
        // its epoch day, giving a plain Gregorian date and time in the system zone.
        LocalDateTime eventTimeGr = LocalDateTime.of(LocalDate.from(eventTimeEt), LocalTime.of(eventHour, eventMinute));
        android.util.Log.d("AlarmReceiver", "eventTimeGr: " + eventTimeGr);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Immutable PendingIntent flags on Android 12+
        int pendingIntentFlags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // rescheduled alarm carries the latest event JSON.
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // Check if we can schedule exact alarms (Android 12+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // This check only logs; setWhileIdle handles the missing permission when the alarm is
            // actually set.
            if (!alarmManager.canScheduleExactAlarms()) {
                android.util.Log.w("AlarmReceiver", "Cannot schedule exact alarms - permission not granted");
                // The exact call then throws, and an inexact alarm is set in its place.
            }
        }

        // Handle new multiple reminders
        if (hasNewReminders) {
            try {
                JSONArray remindersArray = new JSONArray(remindersJson);
                android.util.Log.d("AlarmReceiver", "Processing " + remindersArray.length() + " reminders");

                for (int i = 0; i < remindersArray.length(); i++) {
                    // getInt accepts numbers or numeric strings, and any other entry throws, so
                    // the catch below stops the loop and leaves alarms for earlier entries in
                    // place. Example: an event at 09:00 with [15, 60] gets alarms at 08:45 and
                    // 08:00.
                    int reminderMinutes = remindersArray.getInt(i);

                    LocalDateTime alarmTimeGr = eventTimeGr.minusMinutes(reminderMinutes);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(alarmTimeGr.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());

                    android.util.Log.d("AlarmReceiver", "Reminder " + i + ": " + reminderMinutes + " min before, alarmTime: " + alarmTimeGr);

                    // A reminder whose time has already passed is skipped, but its index still
                    // advances, so request codes stay tied to array positions.
                    if (Calendar.getInstance().after(calendar)) {
                        android.util.Log.d("AlarmReceiver", "Skipping - alarm time is in the past");
                        continue;
                    }

                    // Use event ID * 100 + index as request code for multiple alarms per event
                    int requestCode = calendarEvent.getId().intValue() * 100 + i;
                    // The whole event travels in the extra as JSON, so onReceive builds the
                    // notification without any database lookup.
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    Gson gson = new Gson();
                    intent.putExtra("event", gson.toJson(calendarEvent));
                    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the app even while it
                    // is in the stopped state.
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

                    PendingIntent sender = PendingIntent.getBroadcast(
                            context,
                            requestCode,
                            intent,
                            pendingIntentFlags);

                    // Cancelling first clears any alarm already registered with this PendingIntent
                    // before the new trigger time is set.
                    alarmManager.cancel(sender);
                    setWhileIdle(alarmManager, calendar.getTimeInMillis(), sender);
                    android.util.Log.d("AlarmReceiver", "Alarm scheduled for requestCode: " + requestCode + " at " + calendar.getTime());
                }
            } catch (Exception e) {
                android.util.Log.e("AlarmReceiver", "Error scheduling alarm", e);
                e.printStackTrace();
            }
        } else if (hasOldReminder) {
            // Handle old single reminder field for backward compatibility
            LocalDateTime alarmTimeGr = LocalDateTime.of(LocalDate.from(eventTimeEt), LocalTime.of(calendarEvent.getReminderHour(), calendarEvent.getReminderMinute()));
            // alarmTimeGr is the legacy reminder's own hour and minute on the occurrence date, not
            // an offset. For example, a 07:30 reminder on an event at 10:00 fires at 07:30 that
            // day.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(alarmTimeGr.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
            if (Calendar.getInstance().after(calendar)) return;

            Intent intent = new Intent(context, AlarmReceiver.class);
            Gson gson = new Gson();
            intent.putExtra("event", gson.toJson(calendarEvent));
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

            // The legacy alarm uses the bare event ID as its request code, the first code
            // cancelAlarms looks up.
            PendingIntent sender = PendingIntent.getBroadcast(
                    context,
                    calendarEvent.getId().intValue(),
                    intent,
                    pendingIntentFlags);

            alarmManager.cancel(sender);
            setWhileIdle(alarmManager, calendar.getTimeInMillis(), sender);
        }
    }

    /**
     * Tries an exact wake-up alarm that also fires in Doze. A SecurityException, raised on Android
     * 12+ without the exact-alarm permission, falls back to an inexact alarm at the same target
     * time.
     */
    private static void setWhileIdle(AlarmManager alarmManager, long triggerAtMillis, PendingIntent sender) {
        try {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        } catch (SecurityException e) {
            // Without the exact-alarm permission (Android 12+), an inexact alarm still reminds.
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, sender);
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {

        android.util.Log.d("AlarmReceiver", "onReceive called!");

        // A reboot clears every alarm: SetAlarmsWorker sets them again.
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            // This path returns before goAsync, so it leaves no PendingResult to finish.
            WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(SetAlarmsWorker.class));
            return;
        }

        // goAsync keeps the broadcast alive past the return of onReceive, and every path from here
        // on calls finish, the last one in the finally block.
        BroadcastReceiver.PendingResult pendingResult = goAsync();

        AppUtils.applyLocale(context);

        if (intent == null || intent.getExtras() == null) {
            android.util.Log.d("AlarmReceiver", "Intent or extras is null");
            pendingResult.finish();
            return;
        }

        Bundle extras = intent.getExtras();
        String eventJson = extras.getString("event");
        if (eventJson == null || eventJson.isEmpty()) {
            android.util.Log.d("AlarmReceiver", "Event JSON is null or empty");
            pendingResult.finish();
            return;
        }

        Gson gson = new Gson();
        // Deserialises the snapshot written by setAlarm, so the notification shows the event as it
        // was when the alarm was set.
        CalendarEvent calendarEvent = gson.fromJson(eventJson, CalendarEvent.class);

        if (calendarEvent == null) {
            android.util.Log.d("AlarmReceiver", "Event is null after deserialization");
            pendingResult.finish();
            return;
        }

        android.util.Log.d("AlarmReceiver", "Showing notification for event: " + calendarEvent.getName());

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The wake lock turns the screen on, is capped at ten minutes and is released in the
        // finally block whatever happens while the notification is built.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "etcal:alarmwakelocktag"
        );
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        try {
            // Create an Intent for the activity you want to start
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            resultIntent.putExtra("eventId", calendarEvent.getId());
            resultIntent.putExtra("showEventDialog", true);

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

            // Immutable PendingIntent flags on Android 12+
            int pendingIntentFlags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            } else {
                pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
            }

            // Using the event ID as the request code with FLAG_UPDATE_CURRENT keeps one content
            // intent per event and refreshes its extras.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, calendarEvent.getId().intValue(),
                    resultIntent, pendingIntentFlags);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "calendar_channel_id_01")
                    .setSmallIcon(R.drawable.marker_for_notification)
                    .setContentTitle(context.getString(R.string.et_cal))
                    .setContentText(calendarEvent.getName())
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(resultPendingIntent)
                    .setAutoCancel(true);
            // Recreating an existing channel leaves its importance unchanged and at most updates
            // its name and description, so this runs on every alarm.
            if (Build.VERSION.SDK_INT >= 26) { // Build.VERSION_CODES.O
                // Notification channels exist only on Android 8.0+
                String id = "calendar_channel_id_01";
                CharSequence name = "Calendar Notifications";
                String description = "Calendar Notifications";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel mChannel = new NotificationChannel(id, name, importance);
                mChannel.setDescription(description);

                notificationManager.createNotificationChannel(mChannel);
            }
            // The event ID is also the notification ID, so several reminders of one event replace
            // each other instead of stacking.
            notificationManager.notify(calendarEvent.getId().intValue(), mBuilder.build());


            android.app.NotificationManager standardNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // This post uses the same ID as the one above, so it updates that notification rather
            // than adding another.
            standardNotificationManager.notify(calendarEvent.getId().intValue(), mBuilder.build());

        } finally {
            wakeLock.release();
            pendingResult.finish();
        }
    }
}
