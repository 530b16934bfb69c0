/*
 * Lets the user pick a month and a year in a bottom sheet, using Gregorian month names and years
 * when the type is "gr" and the etmonths list with a shifted year range otherwise. newInstance
 * puts the starting month, year and type into the arguments; onCreate reads them back and
 * onViewCreated builds both pickers from them. OK reports a 1-based month and the year to the
 * listener and closes the sheet, while Cancel only closes it.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.EthiopicNumerals2;
import com.evlerex.cal.helpers.AppUtils;

public class MonthYearPickerDialog extends BottomSheetDialogFragment {

    public NumberPicker monthPicker;
    public NumberPicker yearPicker;
    public Button cancelButton;
    public Button okButton;

    /**
     * Kept only in a field, unlike the values below, which travel in the arguments bundle; after
     * recreation it is null, and OK then reports nothing.
     */
    public OnMonthYearSetListener listener;
    /**
     * 1-based as passed in; the month picker counts from zero, so the value is shifted by one both
     * when set and when reported.
     */
    public int currentMonth;
    public int currentYear;
    /**
     * "gr" picks the Gregorian names and range, and any other value picks the other set; both
     * setup methods call equals on it, so it must not be null.
     */
    public String calendarType;

    public interface OnMonthYearSetListener {
        void onMonthYearSelected(int month, int year);
    }

    public static MonthYearPickerDialog newInstance(int currentMonth, int currentYear, 
                                                   String calendarType, OnMonthYearSetListener listener) {
        MonthYearPickerDialog dialog = new MonthYearPickerDialog();
        Bundle args = new Bundle();
        args.putInt("current_month", currentMonth);
        args.putInt("current_year", currentYear);
        args.putString("calendar_type", calendarType);
        dialog.setArguments(args);
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Ensure proper locale is applied when dialog is attached
        AppUtils.applyLocale(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (getArguments() != null) {
            currentMonth = getArguments().getInt("current_month");
            currentYear = getArguments().getInt("current_year");
            calendarType = getArguments().getString("calendar_type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottom_sheet_month_year_picker, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        monthPicker = view.findViewById(R.id.month_picker);
        yearPicker = view.findViewById(R.id.year_picker);
        cancelButton = view.findViewById(R.id.cancel_button);
        okButton = view.findViewById(R.id.ok_button);

        setupMonthPicker();
        setupYearPicker();

        cancelButton.setOnClickListener(v -> dismiss());
        okButton.setOnClickListener(v -> {
            if (listener != null) {
                // Picker index 0 is the first month, so adding one gives the 1-based month: index
                // 0 reports month 1.
                listener.onMonthYearSelected(monthPicker.getValue() + 1, yearPicker.getValue());
            }
            dismiss();
        });
    }

    /**
     * Indices 0 to length-1 map onto the name array; with 12 names the range is 0 to 11, and
     * currentMonth 3 selects index 2. Wrapping lets the wheel roll from the last month back to the
     * first.
     */
    public final void setupMonthPicker() {
        String[] months;
        if (calendarType.equals("gr")) {
            months = getResources().getStringArray(R.array.grmonths);
        } else {
            months = getResources().getStringArray(R.array.etmonths);
        }

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(months.length - 1);
        monthPicker.setDisplayedValues(months);
        monthPicker.setValue(currentMonth - 1);
        monthPicker.setWrapSelectorWheel(true);
    }

    /**
     * Picker values are the actual years while the labels are indexed from zero, so years[i]
     * labels minYear + i; for "gr", 1900 to 2100 gives 201 labels and years[0] is "1900".
     */
    public final void setupYearPicker() {
        int minYear, maxYear;
        
        if (calendarType.equals("gr")) {
            minYear = 1900;
            maxYear = 2100;
        } else {
            minYear = 1892;
            maxYear = 2092;
        }

        String numberType = AppUtils.getNumberType(getContext());
        // Only a number type of "ge" turns the labels into EthiopicNumerals2 text; null or any
        // other value keeps plain decimal digits.
        boolean useEthiopicNumbers = numberType != null && numberType.equals("ge");

        String[] years = new String[maxYear - minYear + 1];
        for (int i = 0; i < years.length; i++) {
            String year = String.valueOf(minYear + i);
            if (useEthiopicNumbers) {
                year = EthiopicNumerals2.toEthiopic(year);
            }
            years[i] = year;
        }

        yearPicker.setMinValue(minYear);
        yearPicker.setMaxValue(maxYear);
        yearPicker.setDisplayedValues(years);
        // Wrapping is off by now, so a currentYear outside the range is clamped to the nearer end
        // instead of being wrapped around.
        yearPicker.setValue(currentYear);
        yearPicker.setWrapSelectorWheel(false);
    }
}
