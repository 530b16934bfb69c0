/*
 * Keeps two sets of year, month and day pickers, one Ethiopic and one Gregorian, on the same day,
 * and converts whichever side the user moves into the other. onCreateView binds the views and the
 * analytics instance. setupPickers then fills the ranges and month labels, seeds both sides with
 * today and only then attaches listeners. Each change runs onEthiopicChanged or
 * onGregorianChanged, which clamps the day to the month's length, converts through java.time,
 * writes the result into the opposite pickers, refreshes the labels and logs a date_converted
 * event. The shared updating flag keeps the two handlers from running inside each other.
 */
package app.agenda;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.evlerex.cal.R;

import java.time.LocalDate;
import java.time.temporal.ChronoField;

import org.threeten.extra.chrono.EthiopicDate;

public class DateConverterFragment extends Fragment {

    /**
     * Created in onCreateView before setupPickers; both change handlers log through it, so it must
     * be set before any listener can fire.
     */
    public FirebaseAnalytics analytics;

    public NumberPicker etYearPicker, etMonthPicker, etDayPicker;
    public NumberPicker grYearPicker, grMonthPicker, grDayPicker;
    public TextView etDayOfWeekView, etFormattedView;
    public TextView grDayOfWeekView, grFormattedView;

    /**
     * Re-entrancy guard shared by both handlers. It is set on entry and cleared in finally, so a
     * change event raised while one side writes into the other side's pickers returns at once
     * instead of converting back. The flag is cleared even when a conversion throws.
     */
    public boolean updating = false;

    // Helper to get number of days in an Ethiopic month
    private int etMonthLength(int year, int month) {
        // Ethiopic months 1 to 12 have 30 days; month 13 has 5, or 6 in a leap year, where year
        // mod 4 is 3, e.g. 2015 gives 6 and 2016 gives 5.
        EthiopicDate d = EthiopicDate.of(year, month, 1);
        return d.lengthOfMonth();
    }

    // Helper to get number of days in a Gregorian month
    private int grMonthLength(int year, int month) {
        return LocalDate.of(year, month, 1).lengthOfMonth();
    }

    // Called when Ethiopic picker changes
    private void onEthiopicChanged() {
        if (updating) return;
        updating = true;
        try {
            int year = etYearPicker.getValue();
            int month = etMonthPicker.getValue();
            int maxDay = etMonthLength(year, month);
            // The day range follows the new year and month before the day is read. Moving from
            // month 12 day 30 to month 13 of 2016 shrinks the range to 1..5 and clamps the day to
            // 5, so EthiopicDate.of gets a valid date.
            etDayPicker.setMaxValue(maxDay);
            int day = etDayPicker.getValue();
            if (day > maxDay) {
                day = maxDay;
                etDayPicker.setValue(day);
            }
            EthiopicDate et = EthiopicDate.of(year, month, day);
            // Conversion goes through the epoch day, so the Gregorian date is the same physical
            // day.
            LocalDate g = LocalDate.from(et);

            // Update Gregorian pickers
            grYearPicker.setValue(g.getYear());
            grMonthPicker.setValue(g.getMonthValue());
            int grMaxDay = grMonthLength(g.getYear(), g.getMonthValue());
            // The Gregorian day range is reset for the converted month, e.g. 1..29 for February
            // 2024, before the day is set.
            grDayPicker.setMaxValue(grMaxDay);
            grDayPicker.setValue(Math.min(g.getDayOfMonth(), grMaxDay));

            // Update labels
            updateLabels(et, g);

            // One event is logged per handled change, carrying the direction and both dates in
            // their toString forms.
            Bundle params = new Bundle();
            params.putString("conversion_direction", "ethiopic_to_gregorian");
            params.putString("ethiopic_date", et.toString());
            params.putString("gregorian_date", g.toString());
            analytics.logEvent("date_converted", params);
        } finally {
            updating = false;
        }
    }

    // Called when Gregorian picker changes
    private void onGregorianChanged() {
        if (updating) return;
        updating = true;
        try {
            int year = grYearPicker.getValue();
            int month = grMonthPicker.getValue();
            int maxDay = grMonthLength(year, month);
            // Same clamping as the Ethiopic side: 31 January moved to February 2023 sets the range
            // to 1..28 and the day to 28, which LocalDate.of accepts.
            grDayPicker.setMaxValue(maxDay);
            int day = grDayPicker.getValue();
            if (day > maxDay) {
                day = maxDay;
                grDayPicker.setValue(day);
            }
            LocalDate g = LocalDate.of(year, month, day);
            EthiopicDate et = EthiopicDate.from(g);

            // Update Ethiopic pickers
            etYearPicker.setValue(et.get(ChronoField.YEAR));
            etMonthPicker.setValue(et.get(ChronoField.MONTH_OF_YEAR));
            // EthiopicDate fields are read through ChronoField, and the month length is
            // recomputed, giving 5 or 6 when the converted date falls in month 13.
            int etMaxDay = etMonthLength(et.get(ChronoField.YEAR), et.get(ChronoField.MONTH_OF_YEAR));
            etDayPicker.setMaxValue(etMaxDay);
            etDayPicker.setValue(Math.min(et.get(ChronoField.DAY_OF_MONTH), etMaxDay));

            // Update labels
            updateLabels(et, g);

            Bundle params = new Bundle();
            params.putString("conversion_direction", "gregorian_to_ethiopic");
            params.putString("ethiopic_date", et.toString());
            params.putString("gregorian_date", g.toString());
            analytics.logEvent("date_converted", params);
        } finally {
            updating = false;
        }
    }

    private void setupPickers() {
        String[] etMonths = getResources().getStringArray(R.array.etmonths);
        String[] grMonths = getResources().getStringArray(R.array.grmonths);

        // Labels are cleared before the range changes, since NumberPicker checks its label array
        // against the min..max span. They are set again once the range is 1 to the array length.
        etMonthPicker.setDisplayedValues(null);
        etMonthPicker.setMinValue(1);
        // The month range is the label array's length, so etmonths must list 13 names for month 13
        // to be reachable; updateLabels indexes the same array by month minus one.
        etMonthPicker.setMaxValue(etMonths.length);
        etMonthPicker.setDisplayedValues(etMonths);

        grMonthPicker.setDisplayedValues(null);
        grMonthPicker.setMinValue(1);
        grMonthPicker.setMaxValue(grMonths.length);
        grMonthPicker.setDisplayedValues(grMonths);

        // Year ranges
        etYearPicker.setMinValue(1800);
        // Both sides use 1800 to 2200, each counted in its own calendar's years.
        etYearPicker.setMaxValue(2200);
        grYearPicker.setMinValue(1800);
        grYearPicker.setMaxValue(2200);

        // Initial values: today
        LocalDate today = LocalDate.now();
        // The Gregorian side is seeded from the device's current date and the Ethiopic side from
        // its conversion, without going through a handler or logging an event.
        grYearPicker.setValue(today.getYear());
        grMonthPicker.setValue(today.getMonthValue());
        grDayPicker.setMinValue(1);
        grDayPicker.setMaxValue(grMonthLength(today.getYear(), today.getMonthValue()));
        grDayPicker.setValue(today.getDayOfMonth());

        EthiopicDate et = EthiopicDate.from(today);
        etYearPicker.setValue(et.get(ChronoField.YEAR));
        etMonthPicker.setValue(et.get(ChronoField.MONTH_OF_YEAR));
        etDayPicker.setMinValue(1);
        etDayPicker.setMaxValue(etMonthLength(et.get(ChronoField.YEAR), et.get(ChronoField.MONTH_OF_YEAR)));
        etDayPicker.setValue(et.get(ChronoField.DAY_OF_MONTH));

        // Listeners are attached below only after every picker has its range and value, so a
        // handler never reads an unset picker.
        updateLabels(et, today);

        // Listeners
        etYearPicker.setOnValueChangedListener((p, o, n) -> onEthiopicChanged());
        etMonthPicker.setOnValueChangedListener((p, o, n) -> onEthiopicChanged());
        etDayPicker.setOnValueChangedListener((p, o, n) -> onEthiopicChanged());

        grYearPicker.setOnValueChangedListener((p, o, n) -> onGregorianChanged());
        grMonthPicker.setOnValueChangedListener((p, o, n) -> onGregorianChanged());
        grDayPicker.setOnValueChangedListener((p, o, n) -> onGregorianChanged());
    }

    /**
     * Called from setupPickers and after each conversion, each time with et and greg holding the
     * same day.
     */
    private void updateLabels(EthiopicDate et, LocalDate greg) {
        // Defensive: check views
        if (etDayOfWeekView == null || grDayOfWeekView == null) return;

        String[] etMonths = getResources().getStringArray(R.array.etmonths);
        String[] grMonths = getResources().getStringArray(R.array.grmonths);
        String[] weekdays = getResources().getStringArray(R.array.weekdays_full);

        // Day-of-week values run from Monday (1) to Sunday (7); subtract one for the array index
        LocalDate etG = LocalDate.from(et);
        etDayOfWeekView.setText(weekdays[etG.getDayOfWeek().getValue() - 1]);
        grDayOfWeekView.setText(weekdays[greg.getDayOfWeek().getValue() - 1]);

        etFormattedView.setText(String.format("%s %d, %d",
                etMonths[et.get(ChronoField.MONTH_OF_YEAR) - 1],
                et.get(ChronoField.DAY_OF_MONTH),
                et.get(ChronoField.YEAR)));

        // Both labels read month name, day, comma, year; Gregorian 2024-02-29 gives the grmonths
        // entry at index 1, then 29, 2024.
        grFormattedView.setText(String.format("%s %d, %d",
                grMonths[greg.getMonthValue() - 1],
                greg.getDayOfMonth(),
                greg.getYear()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to container; the fragment machinery adds the returned root.
        View root = inflater.inflate(R.layout.date_converter, container, false);

        analytics = FirebaseAnalytics.getInstance(requireContext());

        // Bind views
        etYearPicker = root.findViewById(R.id.etYearPicker);
        etMonthPicker = root.findViewById(R.id.etMonthPicker);
        etDayPicker = root.findViewById(R.id.etDayPicker);

        grYearPicker = root.findViewById(R.id.grYearPicker);
        grMonthPicker = root.findViewById(R.id.grMonthPicker);
        grDayPicker = root.findViewById(R.id.grDayPicker);

        etDayOfWeekView = root.findViewById(R.id.et_dow);
        etFormattedView = root.findViewById(R.id.et_formatted);

        grDayOfWeekView = root.findViewById(R.id.gr_dow);
        grFormattedView = root.findViewById(R.id.gr_formatted);

        // Runs only after all views and analytics are bound, because it seeds the pickers, calls
        // updateLabels and attaches listeners that use both.
        setupPickers();
        return root;
    }
}
