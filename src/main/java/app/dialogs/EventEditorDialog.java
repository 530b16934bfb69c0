/*
 * A bottom sheet that creates a new CalendarEvent or edits an existing one, with name, date,
 * all-day flag, start and end times, repeat type and a list of reminders. newInstance keeps the
 * event, starting date and listener in plain fields, and onViewCreated then wires the views in a
 * fixed order before filling them from the event. Times pass through formatTime and
 * parseTimeString as locale-dependent text. Dates are held as a ChronoLocalDate in either the
 * Ethiopic or the ISO calendar, following the app's calendar type. Saving writes the event, stores
 * reminder offsets as a JSON array taken from the reminder rows' view tags, and re-arms alarms.
 * Saving and deleting both report to the listener, with null meaning the event was deleted.
 */
package app.dialogs;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.NoSelectionActionCallback;
import com.evlerex.cal.helpers.DateSelectListener;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.notification.AlarmReceiver;

import app.agenda.DatePickerFragment;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

import org.threeten.extra.chrono.EthiopicChronology;
import org.threeten.extra.chrono.EthiopicDate;

public class EventEditorDialog extends BottomSheetDialogFragment {
    /**
     * Receives the saved event after a save, or null after a delete, so one callback covers both
     * outcomes.
     */
    public interface EventSaveListener {
        void onEventSaved(@Nullable CalendarEvent event);
    }

    public TextInputEditText nameInput;
    public EditText dateInput;
    public CheckBox allDayCheckbox;
    public View timeRowLayout;
    public View startTimeLayout, endTimeLayout;
    public EditText startTimeInput, endTimeInput;
    public ViewGroup reminderContainer;
    public Spinner repeatSpinner;
    /**
     * Null means the sheet creates a new event. Otherwise this same object is changed in place and
     * saved.
     */
    public CalendarEvent event;
    /**
     * Holds an EthiopicDate or a LocalDate, depending on calendarType. It stays null until a
     * caller, updateDateText or the date picker fills it.
     */
    public ChronoLocalDate selectedDate;
    /** Set once a date is picked, so an edit moves the event to it. */
    public boolean dateChanged;
    public String imeLanguage, calendarType;
    public TimePickerDialog startTimePicker, endTimePicker;
    public Button addReminderButton, cancelButton, saveButton, deleteButton;
    public List<Integer> pendingReminders = new ArrayList<>();
    public EventSaveListener listener;
    public boolean use24HourFormat;
    /**
     * Taken from the default locale's DateFormatSymbols, with index 0 as the AM marker and index 1
     * as the PM marker. formatTime and parseTimeString both use it, so text written into a time
     * field can be read back.
     */
    public String[] amPmStrings;

    /**
     * Arguments are kept only in fields, not in an arguments Bundle, so the framework cannot
     * restore them when it recreates the fragment. onCreate handles that case.
     */
    public static EventEditorDialog newInstance(CalendarEvent event, ChronoLocalDate initialDate, EventSaveListener listener) {
        EventEditorDialog dialog = new EventEditorDialog();
        dialog.event = event;
        dialog.selectedDate = initialDate;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the sheet has lost the event and
        // its listener, which live only in fields, so it is closed rather than left without them.
        if (listener == null) dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        AppUtils.applyLocale(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_event, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Opens the sheet fully expanded. With skip-collapsed set, a downward swipe hides it
        // instead of stopping at the peek height.
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These three values are read first because bindViews uses the language, and
        // createTimePickers and populateFields use the 24-hour flag and the AM/PM markers.
        // setupRepeatSpinner has to run before populateFields so that setSelection has an adapter.
        // updateDateText runs after populateFields so it can fall back to the event's stored date.
        imeLanguage = AppUtils.getLanguage(requireContext());
        use24HourFormat = DateFormat.is24HourFormat(requireContext());
        amPmStrings = new DateFormatSymbols().getAmPmStrings();

        calendarType = AppUtils.getCalendarType(requireContext());
        createTimePickers();
        bindViews(view);
        setupClickListeners();
        setupRepeatSpinner();
        populateFields();
        updateDateText();
        setupTouchListeners(view);
    }

    public final void bindViews(View view) {
        nameInput = view.findViewById(R.id.event_name_input);
        nameInput.setCustomSelectionActionModeCallback(new NoSelectionActionCallback());
        // The private IME option is requested only when the app language is Amharic.
        if (imeLanguage.equals("am")) {
            nameInput.setPrivateImeOptions("com.fynsystems.fyngez.imetype.geez");
        }
        dateInput = view.findViewById(R.id.event_date_input);
        allDayCheckbox = view.findViewById(R.id.all_day_checkbox);
        timeRowLayout = view.findViewById(R.id.time_row_layout);
        startTimeLayout = view.findViewById(R.id.start_time_layout);
        endTimeLayout = view.findViewById(R.id.end_time_layout);
        startTimeInput = view.findViewById(R.id.start_time_input);
        endTimeInput = view.findViewById(R.id.end_time_input);
        reminderContainer = view.findViewById(R.id.reminders_container);
        addReminderButton = view.findViewById(R.id.add_reminder_btn);
        repeatSpinner = view.findViewById(R.id.repeat_spinner);
        cancelButton = view.findViewById(R.id.cancel_btn);
        saveButton = view.findViewById(R.id.save_btn);
        deleteButton = view.findViewById(R.id.delete_btn);

        // The delete button is shown only in edit mode. confirmDelete also returns early when
        // there is no event.
        if (event != null) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public final void createTimePickers() {
        // Both pickers start at the current time. Their callbacks check the inputs for null
        // because the pickers are built before bindViews assigns those fields.
        Calendar calendar = Calendar.getInstance();

        startTimePicker = new TimePickerDialog(
                requireContext(),
                R.style.TimePickerDialogTheme,
                (view, hourOfDay, minute) -> {
                    if (startTimeInput != null) {
                        startTimeInput.setText(formatTime(hourOfDay, minute, use24HourFormat));
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                use24HourFormat
        );

        endTimePicker = new TimePickerDialog(
                requireContext(),
                R.style.TimePickerDialogTheme,
                (view, hourOfDay, minute) -> {
                    if (endTimeInput != null) {
                        endTimeInput.setText(formatTime(hourOfDay, minute, use24HourFormat));
                    }
                },
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                use24HourFormat
        );
    }

    public final void setupClickListeners() {
        // Returning true consumes every touch, so the date field never takes focus or opens the
        // keyboard. Acting only on ACTION_DOWN opens one picker per gesture.
        dateInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showDatePicker();
            }
            return true;
        });

        allDayCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            timeRowLayout.setVisibility(isChecked ? View.GONE : View.VISIBLE);
        });

        // The start picker is reset to the current time on every open, not to the time already in
        // the field. Any exception raised while showing it is ignored.
        startTimeInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    Calendar now = Calendar.getInstance();
                    startTimePicker.updateTime(
                            now.get(Calendar.HOUR_OF_DAY),
                            now.get(Calendar.MINUTE)
                    );
                    startTimePicker.show();
                } catch (Exception e) {
                }
            }
            return true;
        });

        // The end picker opens one hour after the start time in the field. For example, "09:30"
        // opens at 10:30, and "11:45 PM" parses to 23:45, moves to hour 24, and is clamped to
        // 23:59. An empty or unparseable start time falls back to the current time.
        endTimeInput.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    String currentText = startTimeInput.getText() != null ? startTimeInput.getText().toString() : "";
                    int hour = 0, minute = 0;

                    if (!currentText.isEmpty()) {
                        try {
                            int[] time = parseTimeString(currentText);
                            hour = time[0];
                            minute = time[1];
                            hour += 1;
                            if (hour >= 24) {
                                hour = 23;
                                minute = 59;
                            }
                        } catch (Exception e) {
                            Calendar now = Calendar.getInstance();
                            hour = now.get(Calendar.HOUR_OF_DAY);
                            minute = now.get(Calendar.MINUTE);
                        }
                    } else {
                        Calendar now = Calendar.getInstance();
                        hour = now.get(Calendar.HOUR_OF_DAY);
                        minute = now.get(Calendar.MINUTE);
                    }

                    endTimePicker.updateTime(hour, minute);
                    endTimePicker.show();
                } catch (Exception e) {
                }
            }
            return true;
        });

        // A newly added reminder row starts at 10 minutes.
        addReminderButton.setOnClickListener(v -> addReminderRow(10));

        cancelButton.setOnClickListener(v -> dismiss());

        saveButton.setOnClickListener(v -> saveEvent());

        deleteButton.setOnClickListener(v -> confirmDelete());
    }

    public final void setupRepeatSpinner() {
        if (repeatSpinner != null) {
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    requireContext(), R.array.repeat_options, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            repeatSpinner.setAdapter(adapter);
        }
    }

    /**
     * Only runs in edit mode. normalizeEvent runs first so that an unset time becomes -1, fails
     * isValidTime and leaves the time field blank. Repeat types 1 to 4 select the spinner position
     * with the same number, and any other value selects position 0.
     */
    public final void populateFields() {
        if (event != null) {
            normalizeEvent(event);
            nameInput.setText(event.getName());
            allDayCheckbox.setChecked(event.isAllDay());

            if (event.hasTime()) {
                if (isValidTime(event.getStartHour(), event.getStartMinute())) {
                    startTimeInput.setText(formatTime(event.getStartHour(), event.getStartMinute(), use24HourFormat));
                }
                if (isValidTime(event.getEndHour(), event.getEndMinute())) {
                    endTimeInput.setText(formatTime(event.getEndHour(), event.getEndMinute(), use24HourFormat));
                }
            }

            loadReminders();

            if (repeatSpinner != null) {
                int spinnerPosition = 0;
                switch (event.getRepeatType()) {
                    case 1:
                        spinnerPosition = 1;
                        break;
                    case 2:
                        spinnerPosition = 2;
                        break;
                    case 3:
                        spinnerPosition = 3;
                        break;
                    case 4:
                        spinnerPosition = 4;
                        break;
                }
                repeatSpinner.setSelection(spinnerPosition);
            }
        }
    }

    public final void loadReminders() {
        if (event != null && (event.getReminders() != null || event.getReminder() != null)) {
            try {
                // Reminders are stored as a JSON array of minute offsets. If there is none, or it
                // cannot be parsed, a non-empty single reminder value becomes one 10-minute row.
                JSONArray arr = new JSONArray(event.getReminders());
                for (int i = 0; i < arr.length(); i++) {
                    int minutes = arr.getInt(i);
                    addReminderRow(minutes);
                }
            } catch (Exception e) {
                if (event.getReminder() != null && !event.getReminder().isEmpty()) {
                    addReminderRow(10);
                }
            }
        }
    }

    /**
     * Each row stores its minute offset in its view tag. The tag starts as initialMinutes and is
     * replaced whenever the spinner reports a selection. saveReminders reads the tags in container
     * order, so a row removed through its button drops out of the saved array.
     */
    public final void addReminderRow(int initialMinutes) {
        LayoutInflater inflater = getLayoutInflater();
        View itemView = inflater.inflate(R.layout.item_reminder, reminderContainer, false);

        Spinner spinner = itemView.findViewById(R.id.reminder_spinner);
        ImageButton removeBtn = itemView.findViewById(R.id.remove_reminder_btn);

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                requireContext(), R.array.reminder_options, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        int spinnerPosition = reminderIndexForMinutes(initialMinutes);
        spinner.setSelection(spinnerPosition);

        // The tag holds the raw requested minutes, so a value with no matching option still has
        // its own number until a selection callback overwrites it.
        itemView.setTag(initialMinutes);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int minutes = spinnerPositionToMinutes(position);
                itemView.setTag(minutes);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        removeBtn.setOnClickListener(v -> reminderContainer.removeView(itemView));

        reminderContainer.addView(itemView);
    }

    /**
     * Maps minutes to a spinner position and is the inverse of spinnerPositionToMinutes for 0, 10,
     * 30, 60 and 1440. For example, 60 maps to position 3. Any other value maps to position 1. The
     * positions must line up with the entries of reminder_options.
     */
    public final int reminderIndexForMinutes(int minutes) {
        switch (minutes) {
            case 0:
                return 0;
            case 10:
                return 1;
            case 30:
                return 2;
            case 60:
                return 3;
            case 1440:
                return 4;
            default:
                return 1;
        }
    }

    /**
     * Maps a spinner position back to minutes. For example, position 4 gives 1440. An unknown
     * position gives 10, which matches the default used by reminderIndexForMinutes.
     */
    public final int spinnerPositionToMinutes(int position) {
        switch (position) {
            case 0:
                return 0;
            case 1:
                return 10;
            case 2:
                return 30;
            case 3:
                return 60;
            case 4:
                return 1440;
            default:
                return 10;
        }
    }

    public final void setupTouchListeners(View rootView) {
        if (rootView instanceof ViewGroup) {
            hideKeyboardOnTouch((ViewGroup) rootView);
        }
    }

    /**
     * Walks the whole view tree recursively. EditTexts, Buttons, Spinners and ImageButtons keep
     * their own touch handling, and CheckBox is skipped too because it is a Button subclass. Every
     * other view, layouts included, gets a listener that replaces any earlier touch listener on
     * it.
     */
    public final void hideKeyboardOnTouch(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);

            if (!(child instanceof EditText) && !(child instanceof Button) &&
                    !(child instanceof Spinner) && !(child instanceof ImageButton)) {
                // On touch, the keyboard is hidden and focus is cleared from the focused EditText.
                // Returning false lets the touch go on to the view's normal handling.
                child.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        View focused = getDialog() != null ?
                                getDialog().getCurrentFocus() : null;
                        if (focused instanceof EditText) {
                            InputMethodManager imm = (InputMethodManager) requireContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                            }
                            focused.clearFocus();
                        }
                    }
                    return false;
                });
            }

            if (child instanceof ViewGroup) {
                hideKeyboardOnTouch((ViewGroup) child);
            }
        }
    }

    /**
     * A picked date replaces selectedDate and sets dateChanged, which is what lets saveEvent move
     * an existing event. The picker is shown on the parent fragment manager.
     */
    public final void showDatePicker() {
        DatePickerFragment picker = DatePickerFragment.newInstance(calendarType);
        picker.setListener(new DateSelectListener() {
            @Override
            public void onDateSelected(ChronoLocalDate date) {
                selectedDate = date;
                dateChanged = true;
                updateDateText();
            }
        });
        picker.show(getParentFragmentManager(), "event_date_picker");
    }

    /**
     * The isAdded check matters because the date picker callback can arrive after this sheet has
     * been dismissed.
     */
    public final void updateDateText() {
        if (!isAdded() || dateInput == null) return;
        // Chooses the date in this order: a date already selected, then the event's stored date in
        // the current calendar if its year is not 0, then today in the current calendar.
        if (selectedDate == null) {
            if (event != null) {
                if (calendarType.equals("et") && event.getEtYear() != 0) {
                    selectedDate = EthiopicDate.of(event.getEtYear(), event.getEtMonth(), event.getEtDay());
                }
                else if (calendarType.equals("gr") && event.getGrYear() != 0) {
                    selectedDate = LocalDate.of(event.getGrYear(), event.getGrMonth(), event.getGrDay());
                }
                else {
                    if (calendarType.equals("et")) {
                        selectedDate = EthiopicChronology.INSTANCE.dateNow();
                    } else {
                        selectedDate = LocalDate.now();
                    }
                }
            } else {
                if (calendarType.equals("et")) {
                    selectedDate = EthiopicChronology.INSTANCE.dateNow();
                } else {
                    selectedDate = LocalDate.now();
                }
            }
        }

        // Ethiopic dates use the localized month-name array, and an index outside that array gives
        // a blank name. For example, month 13 reads index 12, so the array needs 13 entries.
        // Gregorian dates use the pattern "MMMM dd, yyyy" in the default locale.
        if (calendarType.equals("et")) {
            EthiopicDate et = EthiopicDate.from(selectedDate);
            String[] months = getResources().getStringArray(R.array.etmonths);
            int mi = et.get(ChronoField.MONTH_OF_YEAR) - 1;
            String monthName = (mi >= 0 && mi < months.length) ? months[mi] : "";
            dateInput.setText(String.format("%s %d, %d", monthName, et.get(ChronoField.DAY_OF_MONTH), et.get(ChronoField.YEAR)));
        } else {
            LocalDate gd = LocalDate.from(selectedDate);
            DateTimeFormatter df = DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.getDefault());
            dateInput.setText(gd.format(df));
        }
    }

    /**
     * Reverses formatTime. For example, "09:30" gives {9, 30}, "12:15 AM" gives {0, 15} and "01:05
     * PM" gives {13, 5}. Text without a colon gives {0, 0}. A non-numeric hour or minute throws
     * NumberFormatException, which every caller catches. Any suffix that does not contain the PM
     * marker is read as AM.
     */
    public final int[] parseTimeString(String timeStr) {
        String[] parts = timeStr.split(":");
        if (parts.length < 2) return new int[]{0, 0};

        int hour = Integer.parseInt(parts[0].trim());
        String minPart = parts[1].trim();
        int minute;

        if (minPart.contains(" ")) {
            String[] minParts = minPart.split(" ");
            minute = Integer.parseInt(minParts[0]);
            // The marker is everything after the minutes, as some locales' markers hold a space.
            if (minPart.substring(minPart.indexOf(' ') + 1).toUpperCase().contains(amPmStrings[1].toUpperCase())) {
                if (hour != 12) hour += 12;
            } else {
                if (hour == 12) hour = 0;
            }
        } else {
            minute = Integer.parseInt(minPart);
        }

        return new int[]{hour, minute};
    }

    public final boolean isValidTime(int hour, int minute) {
        return hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59;
    }

    /**
     * In 12-hour form, hour 0 becomes 12 with the AM marker, and hour 13 becomes "01" with the PM
     * marker. For example, 0 and 5 give "12:05 AM".
     */
    public final String formatTime(int hour, int minute, boolean is24Hour) {
        if (is24Hour) {
            return String.format("%02d:%02d", hour, minute);
        } else {
            String amPm = hour >= 12 ? amPmStrings[1] : amPmStrings[0];
            hour %= 12;
            if (hour == 0) hour = 12;
            return String.format("%02d:%02d %s", hour, minute, amPm);
        }
    }

    public final void saveEvent() {
        String name = nameInput.getText() != null ? nameInput.getText().toString().trim() : "";
        if (name.isEmpty()) {
            name = getString(R.string.default_event_name);
        }

        // Existing events are updated in place. New events are built from an EthiopicDate, converting the
        // selection with EthiopicDate.from when it is not already one.
        CalendarEvent ev = event != null ? event : null;
        if (ev == null) {
            EthiopicDate et;
            if (selectedDate != null) {
                et = selectedDate instanceof EthiopicDate
                        ? (EthiopicDate) selectedDate
                        : EthiopicDate.from(selectedDate);
            } else {
                et = EthiopicDate.now();
            }
            ev = new CalendarEvent(name, et, "");
        } else {
            ev.setName(name);
            // A date picked in the editor moves the event there, in both calendars.
            if (dateChanged) {
                // Only a date the user picked is written back. A date that updateDateText filled
                // in from the event or from today is never applied to an existing event.
                ev.setDateFromEthiopic(EthiopicDate.from(selectedDate));
            }
        }

        // Times are written only for timed events. An empty or unparseable field leaves that
        // stored hour and minute as they were.
        ev.setAllDay(allDayCheckbox.isChecked());

        if (!allDayCheckbox.isChecked()) {
            String startTime = startTimeInput.getText() != null ? startTimeInput.getText().toString() : "";
            String endTime = endTimeInput.getText() != null ? endTimeInput.getText().toString() : "";

            if (!startTime.isEmpty()) {
                try {
                    int[] time = parseTimeString(startTime);
                    ev.setStartHour(time[0]);
                    ev.setStartMinute(time[1]);
                } catch (Exception e) {
                }
            }

            if (!endTime.isEmpty()) {
                try {
                    int[] time = parseTimeString(endTime);
                    ev.setEndHour(time[0]);
                    ev.setEndMinute(time[1]);
                } catch (Exception e) {
                }
            }
        }

        // Spinner positions 1 to 4 become the same repeat type and any other position becomes 0.
        // The interval is set to 1 on every save.
        if (repeatSpinner != null) {
            int r = 0;
            switch (repeatSpinner.getSelectedItemPosition()) {
                case 1:
                    r = 1;
                    break;
                case 2:
                    r = 2;
                    break;
                case 3:
                    r = 3;
                    break;
                case 4:
                    r = 4;
                    break;
            }
            ev.setRepeatType(r);
            ev.setRepeatInterval(1);
        }

        // Reminders are written before ev.save() so the JSON array is stored with the event.
        saveReminders(ev);

        ev.save();

        // Old alarms are always cancelled, and new ones are set only when at least one reminder
        // row remains, so removing every row leaves the event without alarms. The permission
        // request is asynchronous, so setAlarm runs before the user has answered it.
        AlarmReceiver alarmReceiver = new AlarmReceiver();
        alarmReceiver.cancelAlarms(requireContext(), ev);

        if (reminderContainer.getChildCount() > 0) {
            requestNotificationPermission();
            alarmReceiver.setAlarm(requireContext(), ev);
        }

        if (listener != null) {
            listener.onEventSaved(ev);
        }
        dismiss();
    }

    public final void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 on, so older versions skip
        // the request. The result is not handled in this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (requireContext().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                if (getActivity() != null) {
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.POST_NOTIFICATIONS}, 22);
                }
            }
        }
    }

    /**
     * Builds the array from the row tags in display order and skips any tag that is not an
     * Integer. For example, rows set to 10 and 60 give "[10,60]", and no rows give "[]". If an
     * exception occurs, the event's previous reminders are kept.
     */
    public final void saveReminders(CalendarEvent ev) {
        try {
            JSONArray remindersArray = new JSONArray();
            for (int i = 0; i < reminderContainer.getChildCount(); i++) {
                View view = reminderContainer.getChildAt(i);
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    remindersArray.put((Integer) tag);
                }
            }
            ev.setReminders(remindersArray.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Asks for confirmation first. The second isAdded check covers an answer that arrives after
     * the sheet has detached. Alarms are cancelled before the event is deleted, and the listener
     * gets null to signal the deletion.
     */
    public final void confirmDelete() {
        if (!isAdded() || event == null) return;
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    if (!isAdded()) return;
                    AlarmReceiver alarmReceiver = new AlarmReceiver();
                    alarmReceiver.cancelAlarms(requireContext(), event);

                    event.delete();
                    if (listener != null) listener.onEventSaved(null);
                    dismiss();
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }

    /**
     * Called from populateFields, so opening an event can save it. An event whose four time fields
     * are all 0 is rewritten to -1, meaning no time is set. An event with repeat type 0 has its
     * interval forced to 1 and is saved each time it is opened.
     */
    public final void normalizeEvent(CalendarEvent event) {
        boolean needsSave = false;

        // An all-zero time range is stored as -1, meaning "no time set"
        if (event.getStartHour() == 0 && event.getStartMinute() == 0 &&
                event.getEndHour() == 0 && event.getEndMinute() == 0) {
            event.setStartHour(-1);
            event.setStartMinute(-1);
            event.setEndHour(-1);
            event.setEndMinute(-1);
            needsSave = true;
        }

        if (!event.isAllDay() && !event.hasTime()) {
            event.setAllDay(false);
        }

        if (event.getRepeatType() == 0) {
            event.setRepeatType(0);
            event.setRepeatInterval(1);
            needsSave = true;
        }

        if (needsSave) {
            event.save();
        }
    }
}
