/*
 * Shows two linked sets of year, month and day pickers, one for an Ethiopian date and one for a
 * Gregorian date, and keeps them showing the same day. A user change on either side runs
 * syncFromEthiopian or syncFromGregorian. That method clamps the day to the month's length,
 * converts through ThreeTen-Extra's EthiopicDate, writes the other side's pickers and refreshes
 * the weekday and formatted labels. setupPickers must run after the views are found, because it
 * seeds both sides with today's date before it attaches the listeners.
 */
package com.evlerex.cal.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;

import java.time.LocalDate;
import java.time.temporal.ChronoField;

import org.threeten.extra.chrono.EthiopicDate;

public class DateConverter extends BaseActivity {

    public NumberPicker etY, etM, etD;
    public NumberPicker grY, grM, grD;
    /**
     * This is true only while a sync method is running. It is reset in finally, so an exception
     * thrown during conversion cannot leave both sides permanently ignoring changes.
     */
    public boolean isUpdating = false;
    public TextView etDow, etFormatted;
    public TextView grDow, grFormatted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.applyLocale(getBaseContext());
        setContentView(R.layout.date_converter);
        AppUtils.setupActionBar(getString(R.string.converter), null, getSupportActionBar(), true);

        etY = findViewById(R.id.etYearPicker);
        etM = findViewById(R.id.etMonthPicker);
        etD = findViewById(R.id.etDayPicker);
        grY = findViewById(R.id.grYearPicker);
        grM = findViewById(R.id.grMonthPicker);
        grD = findViewById(R.id.grDayPicker);

        etDow = findViewById(R.id.et_dow);
        etFormatted = findViewById(R.id.et_formatted);
        grDow = findViewById(R.id.gr_dow);
        grFormatted = findViewById(R.id.gr_formatted);

        setupPickers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    public final int ethiopianMonthLength(int year, int month) {
        // EthiopicDate gives 30 for months 1 through 12 and 5 or 6 for the thirteenth month. A
        // month outside the chronology's range makes EthiopicDate.of throw.
        return EthiopicDate.of(year, month, 1).lengthOfMonth();
    }

    public final int gregorianMonthLength(int year, int month) {
        // For example, (2024, 2) gives 29 and (2023, 2) gives 28.
        return LocalDate.of(year, month, 1).lengthOfMonth();
    }

    public final void syncFromEthiopian() {
        if (isUpdating) return;
        isUpdating = true;

        try {
            int y = etY.getValue();
            int m = etM.getValue();

            int maxDays = ethiopianMonthLength(y, m);
            // The picker's maximum shrinks before the day is clamped. For example, moving from
            // month 1 day 30 to a thirteenth month of 5 days leaves the day picker at 5, and the
            // conversion then uses day 5.
            etD.setMaxValue(maxDays);
            int safeDay = Math.min(etD.getValue(), maxDays);
            if (etD.getValue() != safeDay) etD.setValue(safeDay);

            EthiopicDate etDate = EthiopicDate.of(y, m, safeDay);
            // The conversion goes through the epoch day, so both objects name the same instant of
            // the calendar.
            LocalDate greg = LocalDate.from(etDate);

            grY.setValue(greg.getYear());
            grM.setValue(greg.getMonthValue());
            // The day picker's maximum is recomputed for the converted month, so a 31-day month
            // can be shown after a shorter one.
            int grMax = gregorianMonthLength(greg.getYear(), greg.getMonthValue());
            grD.setMaxValue(grMax);
            grD.setValue(Math.min(greg.getDayOfMonth(), grMax));

            updateLabels(etDate, greg);
        } finally {
            isUpdating = false;
        }
    }

    public final void syncFromGregorian() {
        if (isUpdating) return;
        isUpdating = true;

        try {
            int gy = grY.getValue();
            int gm = grM.getValue();

            int gMax = gregorianMonthLength(gy, gm);
            grD.setMaxValue(gMax);
            int safeDay = Math.min(grD.getValue(), gMax);
            if (grD.getValue() != safeDay) grD.setValue(safeDay);

            LocalDate gDate = LocalDate.of(gy, gm, safeDay);
            // This is the reverse of syncFromEthiopian. The Gregorian day is clamped first, for
            // example 31 becomes 30 when switching to April, and only then is the date converted.
            EthiopicDate etDate = EthiopicDate.from(gDate);

            // EthiopicDate values are read through ChronoField, because its year, month and day
            // are exposed as temporal fields.
            etY.setValue(etDate.get(ChronoField.YEAR));
            etM.setValue(etDate.get(ChronoField.MONTH_OF_YEAR));
            int etMax = ethiopianMonthLength(etDate.get(ChronoField.YEAR), etDate.get(ChronoField.MONTH_OF_YEAR));
            etD.setMaxValue(etMax);
            etD.setValue(Math.min(etDate.get(ChronoField.DAY_OF_MONTH), etMax));

            updateLabels(etDate, gDate);
        } finally {
            isUpdating = false;
        }
    }

    public final void setupPickers() {
        String[] etMonths = getResources().getStringArray(R.array.etmonths);
        String[] grMonths = getResources().getStringArray(R.array.grmonths);

        // Displayed values are cleared before the range changes, because NumberPicker rejects a
        // displayed-values array shorter than max minus min plus one. They are set again only once
        // the range 1..length matches the array.
        etM.setDisplayedValues(null);
        etM.setMinValue(1);
        // The month range is 1 to the array length, so the size of each string array decides which
        // months can be picked.
        etM.setMaxValue(etMonths.length);
        etM.setDisplayedValues(etMonths);

        grM.setDisplayedValues(null);
        grM.setMinValue(1);
        grM.setMaxValue(grMonths.length);
        grM.setDisplayedValues(grMonths);

        // Both year pickers allow 1800 to 2200.
        etY.setMinValue(1800);
        etY.setMaxValue(2200);

        grY.setMinValue(1800);
        grY.setMaxValue(2200);

        // The Gregorian side is seeded from today's date, and the Ethiopian side is derived from
        // it, so both start on the same day.
        LocalDate today = LocalDate.now();
        grY.setValue(today.getYear());
        grM.setValue(today.getMonthValue());
        grD.setMinValue(1);
        grD.setMaxValue(gregorianMonthLength(today.getYear(), today.getMonthValue()));
        grD.setValue(today.getDayOfMonth());

        EthiopicDate etToday = EthiopicDate.from(today);
        etY.setValue(etToday.get(ChronoField.YEAR));
        etM.setValue(etToday.get(ChronoField.MONTH_OF_YEAR));
        etD.setMinValue(1);
        etD.setMaxValue(ethiopianMonthLength(etToday.get(ChronoField.YEAR), etToday.get(ChronoField.MONTH_OF_YEAR)));
        etD.setValue(etToday.get(ChronoField.DAY_OF_MONTH));

        // Labels are filled before the listeners are attached, so the first screen shows today's
        // names without any user change.
        updateLabels(etToday, today);

        // Each listener ignores the old and new values it is given and re-reads all three pickers
        // on its side.
        etY.setOnValueChangedListener((p, o, n) -> syncFromEthiopian());
        etM.setOnValueChangedListener((p, o, n) -> syncFromEthiopian());
        etD.setOnValueChangedListener((p, o, n) -> syncFromEthiopian());

        grY.setOnValueChangedListener((p, o, n) -> syncFromGregorian());
        grM.setOnValueChangedListener((p, o, n) -> syncFromGregorian());
        grD.setOnValueChangedListener((p, o, n) -> syncFromGregorian());
    }

    public final void updateLabels(EthiopicDate etDate, LocalDate grDate) {
        // If the layout lacks either weekday view, the labels are left unchanged.
        if (etDow == null || grDow == null) return;

        String[] etMonths = getResources().getStringArray(R.array.etmonths);
        String[] grMonths = getResources().getStringArray(R.array.grmonths);
        String[] weekdays = getResources().getStringArray(R.array.weekdays_full);

        // The Ethiopian weekday is read from the Gregorian equivalent. getDayOfWeek runs from 1
        // for Monday to 7 for Sunday, so a Sunday gives index 6 and weekdays_full must start with
        // Monday.
        LocalDate gDateEquivalent = LocalDate.from(etDate);
        etDow.setText(weekdays[gDateEquivalent.getDayOfWeek().getValue() - 1]);
        grDow.setText(weekdays[grDate.getDayOfWeek().getValue() - 1]);

        // Month values are 1-based, so 1 is subtracted to index the name arrays. The result looks
        // like "<month name> 5, 2016".
        etFormatted.setText(String.format("%s %d, %d",
                etMonths[etDate.get(ChronoField.MONTH_OF_YEAR) - 1],
                etDate.get(ChronoField.DAY_OF_MONTH),
                etDate.get(ChronoField.YEAR)));

        grFormatted.setText(String.format("%s %d, %d",
                grMonths[grDate.getMonthValue() - 1],
                grDate.getDayOfMonth(),
                grDate.getYear()));
    }
}
