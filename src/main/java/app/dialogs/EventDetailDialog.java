/*
 * Shows one calendar event read-only in a bottom sheet and lets the user close it, hand it back
 * for editing, or delete it after a confirmation. The caller supplies the event and a listener
 * through newInstance. onViewCreated then reads the calendar type, clock style and AM/PM markers,
 * binds the views, wires the buttons and fills them. populateViews builds the date, time, reminder
 * and repeat lines through the format helpers and hides any section whose text comes out null or
 * empty.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.threeten.extra.chrono.EthiopicDate;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.notification.AlarmReceiver;

import java.text.DateFormatSymbols;
import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Locale;

public class EventDetailDialog extends BottomSheetDialogFragment {

    /**
     * Raised from the edit and delete buttons with the event being shown, just before the sheet
     * dismisses itself.
     */
    public interface EventDetailListener {
        void onEventEdited(CalendarEvent event);
        void onEventDeleted(CalendarEvent event);
    }

    public TextView eventNameText;
    public TextView eventDateText;
    public TextView eventTimeText;
    public TextView allDayBadge;
    public TextView remindersText;
    public TextView repeatText;
    public LinearLayout timeSection;
    public LinearLayout remindersSection;
    public LinearLayout repeatSection;
    public Button closeButton;
    public Button editButton;
    public Button deleteButton;

    public CalendarEvent event;
    /**
     * 'et' makes dates read and print in the Ethiopic calendar; any other value uses Gregorian.
     */
    public String calendarType;
    public EventDetailListener listener;
    public String language;
    public boolean use24HourFormat;
    /**
     * AM/PM markers of the default locale; formatTime takes index 0 for hours below 12 and index 1
     * otherwise.
     */
    public String[] amPmStrings;

    /**
     * The event and listener are set as plain fields, not fragment arguments, so they exist only
     * in this instance.
     */
    public static EventDetailDialog newInstance(CalendarEvent event, EventDetailListener listener) {
        EventDetailDialog dialog = new EventDetailDialog();
        dialog.event = event;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the sheet has lost the event and
        // its listener, which live only in fields, so it is closed rather than left without them.
        if (listener == null) dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.applyLocale(context);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_event_detail, container, false);
    }

    @Override public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                // Opens the sheet fully expanded, and skipping the collapsed state lets a downward
                // drag hide it instead of stopping at peek height.
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These settings must be read before populateViews, which uses calendarType,
        // use24HourFormat and amPmStrings.
        language = AppUtils.getLanguage(requireContext());
        use24HourFormat = DateFormat.is24HourFormat(requireContext());
        DateFormatSymbols dfs = new DateFormatSymbols();
        amPmStrings = dfs.getAmPmStrings();
        calendarType = AppUtils.getCalendarType(requireContext());
        // Views are bound first because both the click setup and population dereference the view
        // fields.
        bindViews(view);
        setupClickListeners();
        populateViews();
    }

    private void bindViews(View view) {
        eventNameText = view.findViewById(R.id.event_name_text);
        eventDateText = view.findViewById(R.id.event_date_text);
        eventTimeText = view.findViewById(R.id.event_time_text);
        allDayBadge = view.findViewById(R.id.all_day_badge);
        remindersText = view.findViewById(R.id.reminders_text);
        repeatText = view.findViewById(R.id.repeat_text);
        timeSection = view.findViewById(R.id.time_section);
        remindersSection = view.findViewById(R.id.reminders_section);
        repeatSection = view.findViewById(R.id.repeat_section);
        closeButton = view.findViewById(R.id.close_btn);
        editButton = view.findViewById(R.id.edit_btn);
        deleteButton = view.findViewById(R.id.delete_btn);
    }

    public final void populateViews() {
        // With no event, the views keep whatever the layout gave them.
        if (event == null) return;

        eventNameText.setText(event.getName());

        ChronoLocalDate date = getEventDate();
        eventDateText.setText(formatDate(date));

        // All-day wins over any stored time: the badge shows and the time row is hidden.
        if (event.isAllDay()) {
            allDayBadge.setVisibility(View.VISIBLE);
            timeSection.setVisibility(View.GONE);
        } else if (event.hasTime() && isValidTime(event.getStartHour(), event.getStartMinute())) {
            allDayBadge.setVisibility(View.GONE);
            timeSection.setVisibility(View.VISIBLE);
            String startTimeStr = formatTime(event.getStartHour(), event.getStartMinute(), use24HourFormat);

            if (isValidTime(event.getEndHour(), event.getEndMinute())) {
                String endTimeStr = formatTime(event.getEndHour(), event.getEndMinute(), use24HourFormat);
                eventTimeText.setText(startTimeStr + " - " + endTimeStr);
            } else {
                eventTimeText.setText(startTimeStr);
            }
        } else {
            // Neither all-day nor a usable start time, so no time information is shown.
            allDayBadge.setVisibility(View.GONE);
            timeSection.setVisibility(View.GONE);
        }

        // Reminders and repeat each hide their section when their formatter returns null or an
        // empty string.
        String reminders = formatReminders();
        if (reminders != null && !reminders.isEmpty()) {
            remindersSection.setVisibility(View.VISIBLE);
            remindersText.setText(reminders);
        } else {
            remindersSection.setVisibility(View.GONE);
        }

        String repeat = formatRepeat();
        if (repeat != null && !repeat.isEmpty()) {
            repeatSection.setVisibility(View.VISIBLE);
            repeatText.setText(repeat);
        } else {
            repeatSection.setVisibility(View.GONE);
        }
    }

    /**
     * Under 'et', the Ethiopic fields are used when an Ethiopic year is stored; otherwise the
     * Gregorian fields are used when a Gregorian year is stored, and a year of 0 counts as absent.
     * With neither, or when the stored fields form no valid date and the factory throws, today in
     * the chosen calendar is returned. A Gregorian result can come back under 'et', and formatDate
     * converts it.
     */
    public final ChronoLocalDate getEventDate() {
        try {
            if (calendarType.equals("et") && event.getEtYear() != 0) {
                return EthiopicDate.of(event.getEtYear(), event.getEtMonth(), event.getEtDay());
            } else if (event.getGrYear() != 0) {
                return LocalDate.of(event.getGrYear(), event.getGrMonth(), event.getGrDay());
            } else {
                return calendarType.equals("et") ? EthiopicDate.now() : LocalDate.now();
            }
        } catch (Exception e) {
            return calendarType.equals("et") ? EthiopicDate.now() : LocalDate.now();
        }
    }

    /**
     * Under 'et', any date is converted to Ethiopic and printed as month name, day and year, with
     * the name taken from the etmonths array; a month beyond that array gets an empty name.
     * Otherwise the pattern pads the day, so day 5 prints as 05.
     */
    public final String formatDate(ChronoLocalDate date) {
        if (calendarType.equals("et")) {
            EthiopicDate et = EthiopicDate.from(date);
            String[] ethiopianMonths = requireContext().getResources().getStringArray(R.array.etmonths);
            int monthValue = et.get(ChronoField.MONTH_OF_YEAR);
            String month = (monthValue >= 1 && monthValue <= ethiopianMonths.length) ? ethiopianMonths[monthValue - 1] : "";
            return String.format("%s %d, %d", month, et.get(ChronoField.DAY_OF_MONTH), et.get(ChronoField.YEAR));
        } else {
            LocalDate local = LocalDate.from(date);
            String pattern = "MMMM dd, yyyy";
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern, Locale.getDefault());
            return local.format(formatter);
        }
    }

    private boolean isValidTime(int hour, int minute) {
        return hour >= 0 && hour <= 23 && minute >= 0 && minute <= 59;
    }

    /**
     * 12-hour mode maps hour 0 to 12 with the AM marker and hour 13 to 1 with the PM marker, so
     * 13:05 prints as 01:05 followed by the PM marker. Both modes pad to two digits.
     */
    private String formatTime(int hour, int minute, boolean use24HourFormat) {
        if (use24HourFormat) {
            return String.format("%02d:%02d", hour, minute);
        } else {
            String amPm = hour >= 12 ? amPmStrings[1] : amPmStrings[0];
            int displayHour = hour % 12;
            displayHour = displayHour == 0 ? 12 : displayHour;
            return String.format("%02d:%02d %s", displayHour, minute, amPm);
        }
    }

    /**
     * The reminders field holds a JSON array of minute offsets; each is formatted by
     * formatReminder and joined with a comma and space. Malformed JSON or an element that cannot
     * be read as a number makes the whole result null, which hides the section instead of showing
     * a partial list.
     */
    public final String formatReminders() {
        if (event.getReminders() == null || event.getReminders().isEmpty()) {
            return null;
        }

        try {
            org.json.JSONArray reminderArray = new org.json.JSONArray(event.getReminders());
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < reminderArray.length(); i++) {
                int minutesBefore = reminderArray.getInt(i);
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(formatReminder(minutesBefore));
            }

            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Uses the largest unit whose threshold is reached and truncates: 45 gives 45 minutes, 90
     * gives 1 hour, 1500 gives 1 day and 2880 gives 2 days. Zero has its own at-the-time text.
     */
    public final String formatReminder(int minutesBefore) {
        if (minutesBefore == 0) {
            return getString(R.string.at_time_of_event);
        } else if (minutesBefore < 60) {
            return getResources().getQuantityString(R.plurals.minutes_before, minutesBefore, minutesBefore);
        } else if (minutesBefore < 1440) {
            int hours = minutesBefore / 60;
            return getResources().getQuantityString(R.plurals.hours_before, hours, hours);
        } else {
            int days = minutesBefore / 1440;
            return getResources().getQuantityString(R.plurals.days_before, days, days);
        }
    }

    /**
     * Repeat codes 1 to 4 map to the daily, weekly, monthly and yearly texts; any other code
     * returns null, so the repeat section hides.
     */
    public final String formatRepeat() {
        switch (event.getRepeatType()) {
            case 1:
                return getString(R.string.repeat_daily);
            case 2:
                return getString(R.string.repeat_weekly);
            case 3:
                return getString(R.string.repeat_monthly);
            case 4:
                return getString(R.string.repeat_yearly);
            default:
                return null;
        }
    }

    private void setupClickListeners() {
        closeButton.setOnClickListener(v -> dismiss());

        // Editing itself is left to the listener, and the sheet closes even when no listener is
        // set.
        editButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onEventEdited(event);
            }
            dismiss();
        });

        deleteButton.setOnClickListener(v -> {
            // Nothing changes until the user confirms. Then the event's alarms are cancelled, the
            // event is deleted, the listener is told and the sheet closes. The No button only
            // closes the confirmation.
            new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    new AlarmReceiver().cancelAlarms(requireContext(), event);
                    event.delete();
                    if (listener != null) {
                        listener.onEventDeleted(event);
                    }
                    dismiss();
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
        });
    }
}
