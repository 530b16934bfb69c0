/*
 * Shows one day's events in a swipeable day pager and lets the user add, edit and delete events
 * and set reminder alarms. onCreate picks a Gregorian or Ethiopic chronology from the calendar
 * setting, reads the date from the launching intent, loads the holiday lists into CalendarApp,
 * then builds the pager, the event list and the time picker. Every date change from the pager, and
 * every save or delete, goes through refreshEvents, which queries stored events by Ethiopic year,
 * month and day and merges in matching holidays. Saved events get an alarm through AlarmReceiver,
 * and MainActivity.eventsChanged is raised after each change. Multi-selection runs through a
 * support action mode whose menu offers edit and delete.
 */
package com.evlerex.cal.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.CalendarApp;
import com.evlerex.cal.helpers.CalendarIcon;
import com.evlerex.cal.helpers.NoSelectionActionCallback;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.notification.AlarmReceiver;
import com.orm.SugarRecord;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;

import adapters.DayPagerAdapter;
import app.adapter.EventAdapter;

import fragments.DayModel;

import pager.InfinitePagerAdapter;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.joda.time.Chronology;
import org.joda.time.DateTime;
import org.joda.time.chrono.EthiopicChronology;
import org.joda.time.chrono.GregorianChronology;
import org.joda.time.chrono.IslamicChronology;
import org.threeten.extra.chrono.EthiopicDate;

public class DayView extends BaseActivity {
    /**
     * Set in loadDate from the intent extras; when true, Up navigation starts MainActivity instead
     * of finishing.
     */
    public boolean fromAlarm = false;
    public boolean is24Hour = false;
    public ListView eventList;
    /**
     * The day on display, in the chosen chronology; pager page changes replace it through setDate.
     */
    public DateTime date;
    public Dialog dialog;
    public EditText nameInput;
    public EditText reminderInput;
    public TextView dateLabel;
    public TextView messageView;
    /**
     * Gregorian when the calendar type is "gr", Ethiopic otherwise; used to parse the incoming
     * date string.
     */
    public Chronology chronology;
    public TimePickerDialog timePicker;
    /**
     * Cached by toggleSelection from the action-mode menu, so it can be shown again when the
     * selection drops to one.
     */
    public MenuItem editMenuItem;
    /**
     * Despite its name, this holds the action mode's menu, stored by
     * EventActionModeCallback.onCreateActionMode.
     */
    public Menu optionsMenu;
    public AdView adView;
    public String[] amPmStrings;
    /**
     * Rebuilt by refreshEvents on each reload, holding stored events followed by any matching
     * holidays.
     */
    public ArrayList<CalendarEvent> events;
    /**
     * The four pager day models, used as a ring indexed modulo 4 by PageChangeListener.
     */
    public ArrayList<DayModel> dayModels;
    public EventAdapter eventAdapter;

    public String language;
    public String calendarType;
    /**
     * Non-null only while a selection is active; onDestroyActionMode sets it back to null.
     */
    public ActionMode actionMode;

    /**
     * Edits the given event in place, or builds a new one when it is null, then persists it,
     * schedules its alarm and reloads the list so the new state shows.
     */
    private void saveEvent(CalendarEvent toEdit) {
        CalendarEvent event;

        if (toEdit != null) {
            toEdit.setName(eventName());
            toEdit.setReminder(reminderInput.getText().toString());
            event = toEdit;
        } else {
            event = buildEvent();
        }

        event.save();
        scheduleEventAlarm(event);
        refreshEvents();

        // Raised so MainActivity knows its event data is stale.
        MainActivity.eventsChanged = true;
    }

    private void onSaveClicked (CalendarEvent toEdit, DialogInterface dialog, int which) {
        // Saves when either field has text; an empty name falls back to the default name in
        // eventName.
        if(!reminderInput.getText().toString().isEmpty() || !nameInput.getText().toString().isEmpty()) {
            Runnable runnable = () -> saveEvent(toEdit);
            runOnUiThread(runnable);
        }
        // showEventDialog hides the ad view, so every dialog exit (save, cancel button, back)
        // shows it again.
        showAdView();
    }

    private void onNegativeClicked (DialogInterface dialog, int which) {
        showAdView();
    }

    private void onDialogCancelled (DialogInterface dialog) {
        showAdView();
    }

    public final void cancelEventAlarm(CalendarEvent event) {
        AlarmReceiver alarm = new AlarmReceiver();
        alarm.cancelAlarms(this, event);
    }

    public final void deleteSelectedEvents() {
        // A copy: finishing the action mode below clears the adapter's own selection.
        SparseBooleanArray selectedItems = eventAdapter.getSelectedPositions().clone();

        // Runs from the last selected entry down, so each removal happens above the positions
        // still to be read.
        for (int i = (selectedItems.size() - 1); i >= 0; i--) {
            if (selectedItems.valueAt(i)) {
                Long eventId = eventAdapter.getEvent(selectedItems.keyAt(i)).getId();
                // The event is reloaded by id from the database before being deleted, removed from
                // the in-memory list and having its alarm cancelled.
                CalendarEvent event = SugarRecord.findById(CalendarEvent.class, eventId);
                event.delete();
                removeEvent(event);
                cancelEventAlarm(event);

                if (actionMode != null) {
                    // Finishing the mode clears the adapter's selection and nulls actionMode via
                    // onDestroyActionMode, so this runs at most once.
                    actionMode.finish();
                }
            }
        }

        MainActivity.eventsChanged = true;
    }

    /**
     * In 12-hour mode, 12 keeps its value with the second am/pm string, and 13 to 23 lose 12. For
     * example, (15, 5) gives "03:05" plus amPmStrings[1], (9, 30) gives "09:30" plus
     * amPmStrings[0], and 0 shows as 12, so (0, 5) gives "12:05" plus amPmStrings[0].
     */
    public final String formatTime(int hour, int minute, boolean is24Hour) {
        String timeFormat;
        Log.d("hour",String.valueOf(hour) + String.valueOf(minute) + String.valueOf(is24Hour));
        if(is24Hour) {
            timeFormat = String.format("%02d:%02d", hour, minute);
        } else if(hour == 12) {
            timeFormat = String.format("%02d:%02d %s", hour, minute, amPmStrings[1]);
        } else if(hour > 12) {
            timeFormat = String.format("%02d:%02d %s", hour - 12, minute, amPmStrings[1]);
        } else {
            timeFormat = String.format("%02d:%02d %s", hour == 0 ? 12 : hour, minute, amPmStrings[0]);
        }

        return timeFormat;
    }

    public final String eventName() {
        String eventName;

        if (nameInput.getText().toString().isEmpty()) {
            eventName = getString(R.string.default_event_name);
        } else {
            eventName = nameInput.getText().toString();
        }

        return eventName;
    }

    public final CalendarEvent buildEvent() {
        // Whatever calendar is displayed, events are stored by Ethiopic date, which matches the
        // et_year, et_month and et_day query in refreshEvents.
        DateTime ethDate = date.toDateTime(EthiopicChronology.getInstance());
        CalendarEvent event = new CalendarEvent(eventName(),
                EthiopicDate.of(ethDate.getYear(), ethDate.getMonthOfYear(), ethDate.getDayOfMonth()),
                reminderInput.getText().toString());
        return event;
    }

    public final void hideAdView() {
        adView.pause();
        // INVISIBLE keeps the ad's layout space, so the screen does not shift while the dialog is
        // open.
        adView.setVisibility(View.INVISIBLE);
    }

    public final void loadDate() {
        String dateString = "";

        // The intent sent by the notification
        try {
            // If the intent has no extras, this throws inside the try and the exception is
            // ignored, leaving fromAlarm false.
            fromAlarm = getIntent().getExtras().getBoolean("fromAlarm");
            if (fromAlarm) {
                AppUtils.applyLocale(getBaseContext());
                String eventJson = getIntent().getExtras().getString("event");
                CalendarEvent event = new Gson().fromJson(eventJson, CalendarEvent.class);
                dateString = event.getEtDateTime();
                // amPmStrings and is24Hour must already be set here, because formatTime runs
                // inside the alarm dialog; onCreate sets them before calling loadDate.
                showAlarmDialog(event);
            } else {
                dateString = getIntent().getExtras().getString("date");
            }
        } catch (Exception e) {}

        // When opened from a notification, the day shown is built from the current time rather
        // than from dateString.
        date = fromAlarm ? new DateTime(chronology) : new DateTime(dateString, chronology);
    }

    public void removeEvent(CalendarEvent event) {
        int eventIndex = 0;

        // A comparison that throws for one item is caught, so the search moves on to the next
        // item.
        for (CalendarEvent item : events) {
            try {
                if (item.getId().equals(event.getId())) {
                    eventIndex = events.indexOf(item);
                    break;
                }
            } catch (Exception e) {}
        }

        events.remove(eventIndex);
        // Rebuilds the existing adapter's rows from the shortened list instead of replacing the
        // adapter, unlike refreshEvents.
        eventAdapter.rebuildRows(events, null, null, null, null, null);
        eventAdapter.notifyDataSetChanged();
    }

    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The request is asynchronous, so scheduleEventAlarm sets the alarm without
                // waiting for the answer; 22 is the code checked in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        22
                );
            }
        }
    }

    public final void updateDateLabel() {
        String[] monthLabels;
        DateTime d;
        // The label uses the opposite calendar from the main display: Ethiopic names and numbers
        // when the setting is "gr", Gregorian otherwise.
        if(calendarType.equals("gr")){
            monthLabels= getResources().getStringArray(R.array.etmonths);
            d = date.toDateTime(EthiopicChronology.getInstance());
        } else {
            monthLabels= getResources().getStringArray(R.array.grmonths);
            d = date.toDateTime(GregorianChronology.getInstance());
        }
        
        // Month labels are indexed by month minus one, so the Ethiopic thirteenth month reads
        // index 12 of etmonths.
        String dateString = String.format(
                Locale.getDefault(),
                "%s %d, %d",
                monthLabels[d.getMonthOfYear() - 1],
                d.getDayOfMonth(),
                d.getYear()
        );

        dateLabel.setText(dateString);
    }

    public final void scheduleEventAlarm(CalendarEvent event) {
        requestNotificationPermission();

        AlarmReceiver alarm = new AlarmReceiver();
        alarm.setAlarm(this, event);
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public final void setupTimePicker() {
        Calendar cal = Calendar.getInstance();
        // The chosen time is written into the reminder field, formatted by formatTime in the
        // device's 12- or 24-hour mode.
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
                reminderInput.setText(formatTime(hourOfDay, minute, is24Hour));
            }
        };
        // The starting time captured here is overwritten on each touch of the reminder field in
        // showEventDialog.
        timePicker = TimePickerDialog.newInstance(
                timeSetListener,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                is24Hour,
                false);
    }

    public void setupViewPager() {
        DayPagerAdapter pagerAdapter = new DayPagerAdapter(getSupportFragmentManager());

        // Set the order and reference date of the four day views
        ArrayList<DateTime> daysList = new ArrayList<>();
        // Slot 0 is the shown day, slots 1 and 2 are one and two days ahead, and slot 3 is one day
        // back, so slot k+1 is the next day and slot k-1, wrapped, is the previous one.
        daysList.add(date);
        daysList.add(date.plusDays(1));
        daysList.add(date.plusDays(2));
        daysList.add(date.minusDays(1));

        dayModels = pagerAdapter.getDayModels();

        for (int i = 0; i < 4; i++) {
            dayModels.get(i).setDate(daysList.get(i));
        }

        InfiniteViewPager viewPager = findViewById(R.id.days_infinite_pager);
        viewPager.setAdapter(new InfinitePagerAdapter(pagerAdapter));

        PageChangeListener listener = new PageChangeListener();
        // The listener keeps its own base date and pushes it back into the activity through
        // setDate on each page change.
        listener.setBaseDate(date);
        viewPager.setOnPageChangeListener(listener);
    }

    public final void showAdView() {
        adView.setVisibility(View.VISIBLE);
        adView.resume();
    }

    public final void showEventDialog(final CalendarEvent eventToEdit) {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(getString(R.string.save), (dialog, which) -> {onSaveClicked(eventToEdit, dialog, which);})
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {onNegativeClicked(dialog, which);})
                .setOnCancelListener(dialog -> {onDialogCancelled(dialog);});

        builder.setView(inflater.inflate(R.layout.add_event, null));
        dialog = builder.create();

        // The ad is hidden while the dialog is open; the three dialog callbacks restore it.
        hideAdView();
        dialog.show();

        // The views are looked up after show(), because the custom view is installed only once the
        // dialog has been created on screen.
        nameInput = dialog.findViewById(R.id.event_name);
        nameInput.setCustomSelectionActionModeCallback(new NoSelectionActionCallback());
        if(language.equals("am"))
        {
            // Adds a private input-method option for the "am" language setting.
            nameInput.setPrivateImeOptions("com.fynsystems.fyngez.imetype.geez");
        }
        reminderInput = dialog.findViewById(R.id.event_reminder);
        reminderInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch with true keeps the field's normal editing from running;
                // only ACTION_DOWN opens the picker.
                if(event.getAction() == android.view.MotionEvent.ACTION_DOWN){
                    try{
                        Calendar cal = Calendar.getInstance();
                        Log.d("hour", String.valueOf(cal.get(Calendar.HOUR_OF_DAY)) + String.valueOf(cal.get(Calendar.MINUTE)));
                        // The picker starts at the current time, or at the event's stored reminder
                        // when an event with a reminder is being edited.
                        timePicker.setStartTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                        if(null != eventToEdit)
                        {
                            if(null == eventToEdit.getReminder()) {
                                timePicker.setStartTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
                            } else {
                                timePicker.setStartTime(eventToEdit.getReminderHour(), eventToEdit.getReminderMinute());
                            }
                        }
                        // Prevents showing the same fragment again while it is already open.
                        if(!timePicker.isAdded()) {
                            timePicker.show(getSupportFragmentManager(), "timepicker");
                        }
                    }catch (Exception ex){}
                }
                return true;
            }
        });
        if (eventToEdit != null) {
            nameInput.setText(eventToEdit.getName());

            if (eventToEdit.getReminder() != null) {
                reminderInput.setText(formatTime(eventToEdit.getReminderHour(), eventToEdit.getReminderMinute(), is24Hour));
            }
        }
    }

    public void showAlarmDialog(CalendarEvent event)
    {
        // The alarm dialog shows the event name and its reminder time on two lines; OK only
        // dismisses it.
        String time = formatTime(event.getReminderHour(), event.getReminderMinute(), is24Hour);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog
                .setMessage(event.getName() +"\n"+ time)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog alert = dialog.create();
        alert.show();
    }

    public void refreshEvents() {
        List<CalendarEvent> defaultEvents;
        
        // The label is updated first, so it shows the new date even before the event query runs.
        updateDateLabel();

        events = new ArrayList<>();

        DateTime ethDate = date.toDateTime(EthiopicChronology.getInstance());
        defaultEvents = SugarRecord.find(
                CalendarEvent.class,
                "et_year = ? and et_month = ? and et_day = ?",
                String.valueOf(ethDate.getYear()), String.valueOf(ethDate.getMonthOfYear()), String.valueOf(ethDate.getDayOfMonth())
        );
        for (CalendarEvent event : defaultEvents) events.add(event);

        //Load static holidays
        for(CalendarEvent event : CalendarApp.staticHolidays) {
            // These holidays match on year, month and day, so each entry applies to a single year.
            if(ethDate.getYear() == event.getEtYear() && ethDate.getMonthOfYear() == event.getEtMonth()
                    && ethDate.getDayOfMonth() == event.getEtDay()) {
                events.add(event);
            }
        }

        //Load dynamic ET holidays
        DateTime islamicDate = date.plusDays(1).toDateTime(IslamicChronology.getInstance());
        for (CalendarEvent event : CalendarApp.islamicHolidays) {
            if (islamicDate.getDayOfMonth() == event.getEtDay() && islamicDate.getMonthOfYear() == event.getEtMonth()) {
                events.add(event);
            }
        }

        //Set holidays
        for(CalendarEvent event : CalendarApp.annualHolidays) {
            // Annual holidays match month and day only, so they recur every year.
            if(ethDate.getMonthOfYear() == event.getEtMonth() && ethDate.getDayOfMonth() == event.getEtDay()) {
                events.add(event);
            }
        }

        // The footer message says there are no events, or invites the user to add more.
        if (events.size() == 0) {
            messageView.setText(getResources().getString(R.string.no_events));
        } else {
            messageView.setText(getResources().getString(R.string.add_more));
        }

        // A fresh adapter replaces the old one on every refresh, which also drops any selection, so
        // an open action mode is finished with it.
        if (actionMode != null) actionMode.finish();
        eventAdapter = new EventAdapter(this, events, null, null, null, null, null);
        eventList.setAdapter(eventAdapter);
    }

    public final void toggleSelection(int position) {
        eventAdapter.toggleSelection(position);

        int checkedEventsCount = eventAdapter.getSelectedCount();
        boolean hasCheckedEvents = checkedEventsCount > 0;

        // Hide edit button if more than one event is checked
        if (checkedEventsCount > 1) {
            // The item is looked up in the action mode's menu, which exists once the mode has
            // started on the first selection.
            editMenuItem = optionsMenu.findItem(R.id.action_edit_event);
            editMenuItem.setVisible(false);
        }

        // Display edit button if only one event is checked
        if (checkedEventsCount == 1) {
            if (editMenuItem != null && !editMenuItem.isVisible()) {
                editMenuItem.setVisible(true);
            }
        }

        // The first selection starts the action mode and removing the last one finishes it; the
        // title shows the running count.
        if (hasCheckedEvents && actionMode == null) {
            actionMode = startSupportActionMode(new EventActionModeCallback());
        } else if (!hasCheckedEvents && actionMode != null) {
            actionMode.finish();
        }

        if (actionMode != null) {
            actionMode.setTitle(checkedEventsCount + getString(R.string.selected));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chronology has to be chosen before loadDate, which parses the incoming date with it.
        calendarType = AppUtils.getCalendarType(this);

        if (calendarType.equals("gr")) {
            chronology = GregorianChronology.getInstance();
        } else {
            chronology = EthiopicChronology.getInstance();
        }
        AppUtils.applyLocale(getBaseContext());

        is24Hour = DateFormat.is24HourFormat(this);
        amPmStrings = new DateFormatSymbols().getAmPmStrings();

        setContentView(R.layout.day_view);
        AppUtils.setupActionBar(getString(R.string.calendar), null, getSupportActionBar(), true);

        loadDate();

        eventList = findViewById(R.id.event_list);
        dateLabel = findViewById(R.id.gc_date);
        adView = findViewById(R.id.adView);

        language = AppUtils.getLanguage(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View listFooter = inflater.inflate(R.layout.event_list_footer, null, false);
        // The footer sits after the adapter's rows, so its position equals eventAdapter.getCount()
        // and is excluded by the position checks below.
        eventList.addFooterView(listFooter);
        messageView = listFooter.findViewById(R.id.message_tv);

        eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore clicks on the footer
                if (position < eventAdapter.getCount()) {
                    ActionMode mode = actionMode;
                    CalendarEvent event = eventAdapter.getEvent(position);

                    // Outside selection mode a tap edits the event; inside it, a tap toggles the
                    // selection.
                    if (mode == null) {
                        if (event.getEtDateTime() != null) {// Only events with a date time are editable
                            showEventDialog(event);
                        }
                    } else {
                        if (event.getEtDateTime() != null) {
                            toggleSelection(position);
                        }
                    }
                }
            }
        });
        eventList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignore long presses on the footer
                if (position < eventAdapter.getCount() && eventAdapter.getEvent(position).getEtDateTime() != null) {// Only events with a date time are editable
                    // A long press always toggles selection, starting the action mode when nothing
                    // was selected before.
                    toggleSelection(position);
                }
                return true;
            }
        });

        // The holiday lists are loaded before setupViewPager and refreshEvents, because
        // refreshEvents reads them.
        CalendarApp.staticHolidays = CalendarEvent.getAllEasterHolidays(this);
        CalendarApp.islamicHolidays = CalendarEvent.getAllIslamicHolidays(this);
        CalendarApp.annualHolidays = CalendarEvent.getAllHolidays(this);
        setupViewPager();
        refreshEvents();
        setupTimePicker();
        AppUtils.loadAdWithDelay(adView, getBaseContext(), null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.day_view, menu);
        menu.findItem(R.id.action_add).setIcon(
                new IconDrawable(this, CalendarIcon.icon_add).colorRes(R.color.white).actionBarSize());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // After a notification launch, Up opens MainActivity instead of finishing this screen.
            if (fromAlarm) {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            } else {
                finish();
            }
        } else if (id == R.id.action_add) {
            showEventDialog(null);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 22 matches the request code used in requestNotificationPermission.
        if (requestCode == 22 && grantResults.length > 0) {
            int permissionResult = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Brings the ad back, which hideAdView may have paused.
        showAdView();
    }

    /**
     * Maps infinite-pager page numbers onto the four day models and tracks which day the current
     * page shows.
     */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Pages are compared with this starting value to tell a move forward from a move back.
         */
        public int currentPage = InfiniteViewPager.OFFSET;
        public DateTime baseDate;

        @Override
        public void onPageScrolled(int i, float v, int i1) {}

        @Override
        public void onPageScrollStateChanged(int i) {}

        @Override
        public void onPageSelected(int i) {
            // updateDayModels must run first, because it moves baseDate before the activity takes
            // that date and reloads.
            updateDayModels(i);
            setDate(baseDate);
            refreshEvents();
        }

        public int wrapIndex(int i) {
            return i % 4;
        }

        public final int nextIndex(int i) {
            return (i + 1) % 4;
        }

        public final int previousIndex(int i) {
            // Adding 4 keeps the result non-negative: for index 0 it gives (0 + 3) % 4 = 3.
            return (i + 4 - 1) % 4;
        }

        public void setBaseDate(DateTime date) {
            this.baseDate = date;
        }

        public void updateDayModels(int pageIndex) {
            DayModel previousDayModel = dayModels.get(previousIndex(pageIndex));
            DayModel currentDayModel = dayModels.get(wrapIndex(pageIndex));
            DayModel nextDayModel = dayModels.get(nextIndex(pageIndex));

            // Reselecting the same page resets the current slot and both of its neighbours around
            // baseDate.
            if (pageIndex == currentPage) {
                currentDayModel.setDate(baseDate);
                previousDayModel.setDate(baseDate.minusDays(1));
                nextDayModel.setDate(baseDate.plusDays(1));
            } else if (pageIndex > currentPage) {
                // A forward move advances the base by exactly one day and refills only the slot
                // ahead; for example, from page 8 to page 9 with base D, the base becomes D+1 and
                // slot 10 % 4 = 2 gets D+2.
                baseDate = baseDate.plusDays(1);
                nextDayModel.setDate(baseDate.plusDays(1));
            } else {
                baseDate = baseDate.minusDays(1);
                // A backward move mirrors this: the base goes back one day and the slot behind
                // gets the day before it.
                previousDayModel.setDate(baseDate.minusDays(1));
            }

            currentPage = pageIndex;
        }
    }

    public class EventActionModeCallback implements ActionMode.Callback {
        public EventActionModeCallback(){
        }
        
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();

            if (id == R.id.action_edit_event) {
                // Edit is visible only when one entry is selected, so the first selected key is
                // that entry.
                int checkedId = eventAdapter.getSelectedPositions().keyAt(0);
                CalendarEvent event = eventAdapter.getEvent(checkedId);

                showEventDialog(event);
                if (actionMode != null) {
                    actionMode.finish();
                }
            } else if (id == R.id.action_delete_event) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DayView.this);

                // Deletion waits for confirmation; choosing no only ends the selection.
                builder.setMessage(getString(R.string.are_you_sure))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                deleteSelectedEvents();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                            }
                        });

                builder.create().show();
            }

            return true;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.day_context_menu, menu);
            menu.findItem(R.id.action_edit_event).setIcon(
                    new IconDrawable(DayView.this, CalendarIcon.icon_edit).colorRes(R.color.white).actionBarSize());
            menu.findItem(R.id.action_delete_event).setIcon(
                    new IconDrawable(DayView.this, CalendarIcon.icon_delete).colorRes(R.color.white).actionBarSize());
            // Stored so toggleSelection can show or hide the edit item.
            optionsMenu = menu;
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and nulling actionMode lets the next selection start a fresh
            // mode.
            eventAdapter.clearSelection();
            actionMode = null;
        }
    }
}
