/*
 * Shows a modal dialog with year, month and day NumberPickers and hands the chosen date to a
 * DateSelectListener. newInstance stores the calendar type in the fragment arguments.
 * onCreateDialog reads that type back, picks month labels and a chronology, and seeds the pickers
 * with today's date in that calendar. It then attaches listeners that keep the day range matching
 * the selected month. The listener must be given through setListener before the dialog is created.
 * calendarType is only set once onCreateDialog has run, and monthLength depends on it.
 */
package app.agenda;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.DateSelectListener;
import com.evlerex.cal.helpers.AppUtils;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.Chronology;
import java.time.chrono.IsoChronology;
import java.time.temporal.ChronoField;

import org.threeten.extra.chrono.EthiopicChronology;
import org.threeten.extra.chrono.EthiopicDate;

/**
 * Single-date picker dialog. "et" builds the result with EthiopicDate.of and any other type uses LocalDate.
 * The result is passed to listener when OK is pressed.
 */
public class DatePickerFragment extends DialogFragment {
    /**
     * Chosen in onCreateDialog and used there only to find today's date in the selected calendar.
     */
    public Chronology chronology;
    public DateSelectListener listener;
    public NumberPicker monthPicker, dayPicker, yearPicker;
    public String calendarType;

    /**
     * The type is passed through arguments so it survives the system rebuilding the fragment,
     * which plain fields such as listener do not.
     */
    public static DatePickerFragment newInstance(String calendarType) {
        DatePickerFragment frag = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putString("calendarType", calendarType);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds the first day of the month and asks its length: for "et", year 2015 month 13 gives 6.
     * y and m must form a valid date in that calendar, or the factory throws.
     */
    public int monthLength(int y, int m) {
        ChronoLocalDate firstDay =
                calendarType.equals("et") ? EthiopicDate.of(y, m, 1)
                        : LocalDate.of(y, m, 1);
        return firstDay.lengthOfMonth();
    }

    public void setListener(DateSelectListener listener){
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the picker has lost its listener,
        // so it is closed rather than left with an OK that has nobody to tell.
        if (listener == null) dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        try {
            // A failure to apply the locale is ignored, so the dialog still opens in the current
            // locale.
            AppUtils.applyLocale(getActivity());
        } catch (Exception ignored) {}
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.pick_date))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Clearing focus commits any number typed into a picker's text field, so
                        // getValue below returns it rather than the earlier value.
                        yearPicker.clearFocus();
                        monthPicker.clearFocus();
                        dayPicker.clearFocus();
                        ChronoLocalDate result =
                                calendarType.equals("et") ? EthiopicDate.of(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue())
                                        : LocalDate.of(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                        // onCreate closes a picker without a listener, so one is set here.
                        listener.onDateSelected(result);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    // Any button closes the dialog, so Cancel needs no action and the listener is
                    // not called.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        // Set view
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.date_picker_fragment, null));
        // Create and show builder
        AlertDialog dialog = builder.create();
        // Shown before the lookups because AlertDialog installs its content view only while being
        // created, so findViewById would return null earlier.
        dialog.show();
        dayPicker = dialog.findViewById(R.id.dayPicker);
        monthPicker = dialog.findViewById(R.id.monthPicker);
        yearPicker = dialog.findViewById(R.id.yearPicker);
        calendarType = getArguments().getString("calendarType");
        // Only "gr" selects the Gregorian labels and IsoChronology. Any other value takes etmonths
        // and EthiopicChronology.INSTANCE.
        String[] monthLabels = calendarType != null && calendarType.equals("gr")
                ? getActivity().getResources().getStringArray(R.array.grmonths)
                : getActivity().getResources().getStringArray(R.array.etmonths)
        ;
        chronology = calendarType != null && calendarType.equals("gr")
                ? IsoChronology.INSTANCE
                : EthiopicChronology.INSTANCE;
        ChronoLocalDate chronoDate = chronology.dateNow();
        dayPicker.setMinValue(1);
        // The first day range is the length of today's month in the chosen calendar, e.g. 30 for
        // Ethiopic months 1 to 12.
        dayPicker.setMaxValue(chronoDate.lengthOfMonth());
    dayPicker.setValue(chronoDate.get(ChronoField.DAY_OF_MONTH));
        monthPicker.setMinValue(1);
    // The label array set next must have an entry for every value in this range, since value v
    // shows the label at index v minus one.
    monthPicker.setMaxValue(calendarType.equals("et") ? 13 : 12);
        monthPicker.setDisplayedValues(monthLabels);
        monthPicker.setValue(chronoDate.get(ChronoField.MONTH_OF_YEAR));
        monthPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                // In the Ethiopic calendar only month 13 differs from 30 days, so the range
                // changes only on leaving it, back to 30, or on entering it, to 5 or 6 by year.
                // Gregorian months recompute on every change.
                if (calendarType.equals("et")) {
                    if (oldVal == 13) {
                        dayPicker.setMaxValue(30);
                    }
                    if (newVal == 13) {
                        dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
                    }
                }
                else {
                    dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
                }
            }
        });
        // Bounds are in the selected calendar's own years.
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        yearPicker.setValue(chronoDate.get(ChronoField.YEAR));
        yearPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal){
                // The year matters only for Ethiopic month 13 and Gregorian February, e.g. 2023
                // gives 28 and 2024 gives 29.
                if (calendarType.equals("et")) {
                    if (monthPicker.getValue() == 13) {
                        dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
                    }
                }
                else {
                    dayPicker.setMaxValue(monthLength(yearPicker.getValue(), monthPicker.getValue()));
                }

            }
        });
        return dialog;
    }
}
