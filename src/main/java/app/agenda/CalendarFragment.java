/*
 * Shows one month of an Ethiopic or ISO calendar in a four-slot rotating pager, and below it lists
 * the events, holidays and a title line for one day. onCreate picks the chronology, and
 * onCreateView reads the arguments and builds the weekday header and the pager. setupMonthPager
 * wires four MonthAdapters into the page fragments, and PagerListener then moves them one month at
 * a time as pages change. selectDate and updateSelectedDate write the chosen day into the shared
 * selectionMap for the grids and queue buildDayInfo on a single background thread; showDayInfo
 * draws the result on the UI thread. The events list has a multi-select action mode for editing
 * and deleting stored events, after which the day is reloaded and MainActivity is told that events
 * changed.
 */
package app.agenda;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.antonyt.infiniteviewpager.InfiniteMonthViewPager;
import com.evlerex.cal.R;
import com.evlerex.cal.activities.MainActivity;
import com.evlerex.cal.helpers.ChronoDateUtils;
import com.evlerex.cal.helpers.DayCellCallback;
import com.evlerex.cal.helpers.EthiopicNumerals2;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.models.OrthodoxHoliday;
import com.evlerex.cal.models.OrthodoxHolidayCache;
import com.orm.SugarRecord;

import calendar.HolidayCalculator;

import app.adapter.MonthAdapter;
import app.adapter.DateGridFragment;
import app.adapter.MainPagerAdapter;
import app.adapter.EventAdapter;
import app.adapter.CenteredLabelAdapter;

import app.dialogs.EventDetailDialog;
import app.dialogs.MonthYearPickerDialog;
import app.dialogs.EventEditorDialog;

import app.calendar.EthiopianDate;
import app.calendar.Holiday;
import app.calendar.HolidayKind;

import pager.InfinitePagerAdapter;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.chrono.Chronology;
import java.time.chrono.HijrahChronology;
import java.time.chrono.IsoChronology;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.threeten.extra.chrono.EthiopicChronology;
import org.threeten.extra.chrono.EthiopicDate;

public class CalendarFragment extends Fragment {


    /**
     * Argument key for the calendar type; the value "gr" selects IsoChronology and any other value
     * selects EthiopicChronology.
     */
    private static final String CALENDAR_TYPE="calendar_type";

    //Fields used by the custom layout
    public GridView weekdayGridView;
    // Pre-create adapters for the MonthPagerAdapter
    public ArrayList<MonthAdapter> monthAdapters = new ArrayList<>();





    /**
     * Rebuilt by showDayInfo for every loaded day; its selected positions drive the action mode
     * and the edit and delete actions.
     */
    public EventAdapter eventsAdapter;

    // UI components for the tabbed slider view
    public View monthYearContainer;
    public TextView monthYearTextView;
    public TextView leftArrow;
    public TextView rightArrow;
    public InfiniteMonthViewPager monthPager;
    public ListView eventsList;
    public TextView todayLabel;
    public View eventsDivider;
    public View footerView;
    public TextView footerMessage;
    public View footerDivider;


    /**
     * Receives day taps, long presses, page changes and refresh requests; it may be null, and each
     * call site checks it before use.
     */
    public DayCellCallback listener;
    /**
     * Set in onCreate, or lazily in getCurrentDate, and used for every date built here: today, the
     * pager months, the argument bounds and the picker results.
     */
    public Chronology chronology;
    public String calendarType;


    /**
     * Month and year shown, in the current chronology; -1 marks a value that is not set until
     * readArguments falls back to today, and setCurrentMonth keeps both in step with the pager
     * afterwards.
     */
    public int month = -1;
    public int year = -1;
    /**
     * First weekday for the month grids, passed to the adapters through buildPickerArgs;
     * readArguments replaces it with the argument value, which defaults to 7.
     */
    public int startDayOfWeek = 1;
    public boolean fitAllMonths = true;

    public String dialogTitle;

    /**
     * Optional bounds parsed from the "minDate" and "maxDate" arguments; null means no bound, and
     * long presses on days outside them are refused.
     */
    public ChronoLocalDate maxDate, minDate;
    /**
     * One map instance handed to every MonthAdapter; buildPickerArgs clears and refills it rather
     * than creating a new one.
     */
    public HashMap argsMap = new HashMap();
    // Selection state passed to the month adapters
    public HashMap selectionMap = new HashMap();


    /**
     * Per-date colour maps, stored by reference in argsMap, which is why setBackgroundColors edits
     * this map in place.
     */
    public HashMap backgroundColors = new HashMap<>();
    public HashMap textColors = new HashMap<>();
    /**
     * Page fragments from MainPagerAdapter, index-aligned with monthAdapters; null until
     * setupMonthPager assigns it.
     */
    public ArrayList pageFragments;
    /**
     * Dates of the visible grid, indexed by cell position for both grid listeners; onPageSelected
     * refills this same list rather than replacing it.
     */
    public ArrayList dayDates;
    /**
     * Day picked by the user, or null when there is none; a page change clears it, and it is
     * mirrored into selectionMap under "_selectedDateTime".
     */
    public ChronoLocalDate selectedDate ;

    /**
     * Hold the last listeners built by getItemClickListener and getItemLongClickListener.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;

    /**
     * Static, so every instance of this fragment shares one worker thread: day loads run one at a
     * time in the order they were queued, and their results reach the UI in that order.
     */
    public static final ExecutorService executor =
            Executors.newSingleThreadExecutor();

    /**
     * Result of buildDayInfo: the day's entries, split by section for EventAdapter, plus the
     * header line shown in todayLabel.
     */
    public static class DayInfo {
        public ArrayList<CalendarEvent> events = new ArrayList<>();
        public ArrayList<CalendarEvent> holidays = new ArrayList<>();
        public ArrayList<CalendarEvent> notes = new ArrayList<>();
        public ArrayList<CalendarEvent> christianHolidays = new ArrayList<>();
        public ArrayList<CalendarEvent> orthodoxHolidays = new ArrayList<>();
        public ArrayList<CalendarEvent> extraEvents = new ArrayList<>();
        public String title = "";
    }

    /**
     * Edit action in the action-mode menu; it is fetched once more than one event is selected, so
     * it can be hidden then and shown again when the count drops back to one.
     */
    public MenuItem editItem;
    public Menu menu;
    /**
     * Non-null while the multi-select action mode is open; onDestroyActionMode resets it to null.
     */
    public ActionMode actionMode;

    /** Returns the week day names. */
    public final String[] getWeekdayNames() {
        // Reads from the activity's resources, so the fragment must be attached when this is
        // called.
        String[] all = getActivity().getResources().getStringArray(R.array.weekdays);

        return all;
    }

    /** Maps a Hijri month number (1-12) to its name from resources. */
    public final String getHijriMonthName(int m) {

        String[] monthNames = getResources().getStringArray(R.array.hijrimonths);
        // Guards the array index: m=1 reads monthNames[0] and m=12 reads monthNames[11], while 0
        // or 13 give an empty string.
        if (m < 1 || m > 12) return "";

        return monthNames[m - 1];

    }





    /**
     * Each adapter is handed the shared argsMap, refilled by buildPickerArgs, and the shared
     * selectionMap, together with its own month, year and chronology.
     */
    public MonthAdapter createMonthAdapter(int month, int year, Chronology chrono) {
        return new MonthAdapter(getActivity(), month, year, chrono, buildPickerArgs(), selectionMap);
    }







    /**
     * Returns selectedDate when it is set; otherwise returns today in the chronology, resolving
     * the chronology first if onCreate has not set it.
     */
    public ChronoLocalDate getCurrentDate() {
        if (selectedDate != null) return selectedDate;
        // Use stored chronology fallback if possible, else construct lazily
        if (chronology == null) {
            try {
                // Unlike onCreate, a missing bundle gives null here through the conditional
                // instead of throwing; the catch covers any other failure.
                calendarType = getArguments() != null ? getArguments().getString(CALENDAR_TYPE) : null;
            } catch (Exception ignore) { calendarType = null; }
            if (calendarType == null && getActivity() != null) calendarType = AppUtils.getCalendarType(getActivity());
            // Same rule as onCreate: only "gr" gives the ISO calendar.
            chronology = (calendarType != null && calendarType.equals("gr"))
                    ? IsoChronology.INSTANCE : EthiopicChronology.INSTANCE;
        }
        return chronology.dateNow();
    }

    /**
     * Hides the day's list, title and divider; onPageSelected calls it so that a new month shows
     * no entries left from the previous day.
     */
    public final void hideEventViews() {
        if (eventsList != null) eventsList.setVisibility(View.GONE);
        if (todayLabel != null) todayLabel.setVisibility(View.GONE);
        if (eventsDivider != null) eventsDivider.setVisibility(View.GONE);
    }

    /**
     * Builds the DayInfo on the shared executor and posts it to the UI thread. The context is
     * captured first because getContext can be null by the time the job runs, and nothing is
     * queued if it is already null.
     */
    public final void loadEvents(ChronoLocalDate date) {
        final Context context = getContext();
        if (context == null) return;

        executor.execute(() -> {
            try {
                DayInfo info = buildDayInfo(date, context);
                // If the activity is gone when the job ends, the result is dropped; showDayInfo
                // checks isAdded once more on the UI thread.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> showDayInfo(info));
                }
            } catch (Exception e) {
                // A failure is only logged; the list keeps whatever it showed before.
                android.util.Log.e("CalendarFragment", "Error loading events", e);
            }
        });
    }

    /**
     * Collects into a fresh DayInfo the day's stored events, public and optional religious
     * holidays, and a title in two or three calendars. Rows are matched by Ethiopic year, month
     * and day whatever chronology the fragment uses. The holiday and Orthodox sections each sit in
     * their own try block, so a failure in either drops only that section.
     */
    public final DayInfo buildDayInfo(ChronoLocalDate date, Context context) {
        DayInfo info = new DayInfo();
        
        // A date from another chronology is converted with EthiopicDate.from, so a Gregorian date
        // yields its Ethiopic year, month and day.
        EthiopicDate et = (date instanceof EthiopicDate) 
                ? (EthiopicDate) date : EthiopicDate.from(date);

        String[] etDayArgs = {String.valueOf(et.get(ChronoField.YEAR)), 
                String.valueOf(et.get(ChronoField.MONTH_OF_YEAR)), 
                String.valueOf(et.get(ChronoField.DAY_OF_MONTH))};
        // One-off events: repeat_type 0 or NULL, with an exact year, month and day match.
        List<CalendarEvent> events = SugarRecord.find(CalendarEvent.class, 
                "et_year = ? and et_month = ? and et_day = ? and (repeat_type = 0 OR repeat_type IS NULL)", 
                etDayArgs);
        info.events.addAll(events);

        String[] recurringAnnualArgs = {String.valueOf(et.get(ChronoField.MONTH_OF_YEAR)), 
                String.valueOf(et.get(ChronoField.DAY_OF_MONTH))};
        // Rows with repeat_type 4 are prefiltered by month and day only; occursOnEt then decides
        // whether the rule holds for this year.
        List<CalendarEvent> recurringAnnualEvents = SugarRecord.find(CalendarEvent.class,
                "repeat_type = 4 AND et_month = ? AND et_day = ?", recurringAnnualArgs);
        for (CalendarEvent event : recurringAnnualEvents) {
            try {
                if (event.occursOnEt(et)) info.events.add(event);
            } catch (Exception e) {
                // Skip invalid recurrence rules so one bad row does not hide all events.
            }
        }

        String[] recurringMonthlyArgs = {String.valueOf(et.get(ChronoField.DAY_OF_MONTH))};
        // Rows with repeat_type 3 are prefiltered by day of month only; the year and month are
        // left to occursOnEt.
        List<CalendarEvent> recurringMonthlyEvents = SugarRecord.find(CalendarEvent.class,
                "repeat_type = 3 AND et_day = ?", recurringMonthlyArgs);
        for (CalendarEvent event : recurringMonthlyEvents) {
            try {
                if (event.occursOnEt(et)) info.events.add(event);
            } catch (Exception e) {
                // Skip invalid recurrence rules so one bad row does not hide all events.
            }
        }

        // Rows with repeat_type 1 or 2 have no column filter, so every such row is loaded for each
        // day and tested by occursOnEt.
        List<CalendarEvent> recurringWeekdayEvents = SugarRecord.find(CalendarEvent.class,
                "repeat_type IN (1, 2)");
        for (CalendarEvent event : recurringWeekdayEvents) {
            try {
                if (event.occursOnEt(et)) info.events.add(event);
            } catch (Exception e) {
                // Skip invalid recurrence rules so one bad row does not hide all events.
            }
        }

        try {
            // Holiday names come in Amharic when the configured locale language is "am", and in
            // English otherwise.
            String lang = "am".equals(getResources().getConfiguration().locale.getLanguage())
                    ? "amharic" : "english";
            
            android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
            // Christian holidays from the calculator are gated by the same "show_orthodox"
            // preference as the Orthodox section below, which defaults to off.
            boolean includeChristian = (prefs != null && prefs.getBoolean("show_orthodox", false));

            // The calculator lists the whole Ethiopic month, and the loop keeps only the entries
            // whose day equals this date's day.
            List<Holiday> kenatHolidays = HolidayCalculator.listHolidaysInMonth(
                    et.get(ChronoField.YEAR), et.get(ChronoField.MONTH_OF_YEAR), lang, null);
            
            for (Holiday holiday : kenatHolidays) {
                EthiopianDate holidayDate = holiday.getEthiopianDate();
                if (holidayDate.getDay() == et.get(ChronoField.DAY_OF_MONTH)) {
                    boolean isPublic = holiday.getKinds().contains(HolidayKind.PUBLIC);
                    boolean isChristian = holiday.getKinds().contains(HolidayKind.CHRISTIAN);
                    
                    // Public holidays always, Christian ones only when enabled
                    if (isPublic || (includeChristian && isChristian)) {
                        CalendarEvent ce = new CalendarEvent();
                        ce.setName(holiday.getName());
                        // The calculator gives one name, which is used for both the display name
                        // and the Amharic name.
                        ce.setAmharicName(holiday.getName());
                        ce.setEtYear(holidayDate.getYear());
                        ce.setEtMonth(holidayDate.getMonth());
                        ce.setEtDay(holidayDate.getDay());

                        // Muslim holidays go to the main list. A religious Christian holiday goes to
                        // the main list only when its lowercased name matches one of the Easter or
                        // Good Friday terms (English, transliterated or Amharic); otherwise it
                        // goes to christianHolidays. All other kept holidays go to the main list.
                        if (holiday.getKinds().contains(HolidayKind.MUSLIM)) {
                            info.holidays.add(ce);
                        } else if (holiday.isReligious() && holiday.getKinds().contains(HolidayKind.CHRISTIAN)) {
                            String name = holiday.getName().toLowerCase();
                            // Example: a holiday named "Ethiopian Good Friday" lowercases to text
                            // containing "good friday", so it joins the main holidays list.
                            boolean isMajor = name.contains("easter") || name.contains("fasika") || 
                                             name.contains("good friday") || name.contains("siklet") || 
                                             name.contains("ፋሲካ") || name.contains("ስቅለት");
                            if (isMajor) {
                                info.holidays.add(ce);
                            } else {
                                info.christianHolidays.add(ce);
                            }
                        } else {
                            info.holidays.add(ce);
                        }
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.e("CalendarFragment", "Error loading holidays from kenat", e);
        }

        try {
            android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
            // Off by default, so without the preference no Orthodox entries are added and
            // orthodoxHolidays stays empty.
            boolean showOrthodox = (prefs != null && prefs.getBoolean("show_orthodox", false));
            android.util.Log.d("CalendarFragment", "show_orthodox setting: " + showOrthodox);
            
            if (showOrthodox) {
                String languageCode = getResources().getConfiguration().locale.getLanguage();
                // The cache is read with the activity; only the values of the returned map are
                // used, not its keys.
                Map<String, OrthodoxHoliday> holidaysMap = OrthodoxHolidayCache.getHolidays(getActivity());
                int currentDay = et.get(ChronoField.DAY_OF_MONTH);
                int currentMonth = et.get(ChronoField.MONTH_OF_YEAR);
                android.util.Log.d("CalendarFragment", "Loading orthodox holidays for day: " + currentDay + " month: " + currentMonth + ", total holidays: " + (holidaysMap != null ? holidaysMap.size() : 0));
                
                if (holidaysMap != null) {
                    List<String> englishNames = new ArrayList<>();
                    List<String> amharicNames = new ArrayList<>();
                    
                    for (OrthodoxHoliday holiday : holidaysMap.values()) {
                        // A holiday applies when its recurring day equals this date's Ethiopic
                        // day; null entries are skipped.
                        if (holiday != null && holiday.getRecuringDate() == currentDay) {
                            // Check if this is a monthly or annual recurring holiday
                            List<Integer> negs = holiday.getNegs();
                            // A holiday whose negs list contains this month counts as an annual
                            // celebration here; a null or empty list never does.
                            boolean isAnnualCelebration = negs != null && !negs.isEmpty() && negs.contains(currentMonth);
                            
                            android.util.Log.d("CalendarFragment", "Found orthodox holiday: " + holiday.getName(languageCode) + " for day " + currentDay + " month " + currentMonth + " isAnnualCelebration: " + isAnnualCelebration);
                            
                            if (isAnnualCelebration) {
                                // Create separate CalendarEvent for yearly recurring holidays
                                CalendarEvent ce = new CalendarEvent();
                                // An empty string stands in when getName(languageCode) returns
                                // null, and the Amharic name falls back to empty in the same way.
                                ce.setName(holiday.getName(languageCode) != null ? holiday.getName(languageCode) : "");
                                ce.setAmharicName(holiday.getName() != null && holiday.getName().getAmharic() != null ? holiday.getName().getAmharic() : "");
                                ce.setAllDay(true);
                                ce.setAnnualCelebration(true);
                                info.orthodoxHolidays.add(ce);
                            } else {
                                // Collect non-yearly holidays to combine into single event
                                String name = holiday.getName(languageCode);
                                // Only non-empty names are collected, so the English and Amharic
                                // lists can differ in length.
                                if (name != null && !name.isEmpty()) {
                                    englishNames.add(name);
                                }
                                String amharicName = holiday.getName() != null && holiday.getName().getAmharic() != null ? holiday.getName().getAmharic() : "";
                                if (!amharicName.isEmpty()) {
                                    amharicNames.add(amharicName);
                                }
                            }
                        }
                    }
                    
                    // Add combined non-yearly orthodox holidays as a single event
                    if (!englishNames.isEmpty()) {
                        // Worked case on day 12 of month 3: holidays A and B recur on day 12
                        // without month 3 in negs, and C has month 3 in negs. This gives C as its
                        // own entry and one combined entry named "A, B". No combined entry is made
                        // when no English name was collected, even if Amharic names were.
                        CalendarEvent ce = new CalendarEvent();
                        ce.setName(String.join(", ", englishNames));
                        // Amharic names are joined with their own separator string rather than ",
                        // ".
                        ce.setAmharicName(String.join("፣ ", amharicNames));
                        ce.setAllDay(true);
                        info.orthodoxHolidays.add(ce);
                    }
                }
                android.util.Log.d("CalendarFragment", "Orthodox holidays found: " + info.orthodoxHolidays.size());
            }
        } catch (Exception e) {
            android.util.Log.e("CalendarFragment", "Error loading orthodox holidays", e);
        }

        // Title logic
        Object[] etArgs = new Object[3];
        // Both conversions go through the epoch day, so they work for either chronology the
        // fragment uses.
        TemporalAccessor etDate = EthiopicDate.from(date);
        
        LocalDate localDate = LocalDate.from(date);
        
        String[] etmonths = context.getResources().getStringArray(R.array.etmonths);
        // Resource arrays are zero-based while months start at 1, hence the -1; etmonths needs one
        // entry for each Ethiopic month, including the thirteenth.
        etArgs[0] = etmonths[etDate.get(ChronoField.MONTH_OF_YEAR) - 1];
        etArgs[1] = etDate.get(ChronoField.DAY_OF_MONTH);
        etArgs[2] = etDate.get(ChronoField.YEAR);
        
        // Gives, for example, "<month name> 5, 2017", with the digits formatted for the default
        // locale.
        String etString = String.format(Locale.getDefault(), "%s %d, %d", etArgs);
        
        String[] grmonths = context.getResources().getStringArray(R.array.grmonths);
        
        String grString = String.format(Locale.getDefault(), "%s %d, %d", 
                grmonths[localDate.get(ChronoField.MONTH_OF_YEAR) - 1],
                localDate.get(ChronoField.DAY_OF_MONTH),
                localDate.get(ChronoField.YEAR));

        // Check for Islamic calendar display
        android.content.SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        // The Hijri part is added only when "show_islamic" is on; it defaults to off.
        boolean showIslamic = prefs != null && prefs.getBoolean("show_islamic", false);

        if (showIslamic) {
            Object[] hijriArgs = new Object[3];
            // The ISO date is converted with HijrahChronology, and getHijriMonthName turns its
            // 1-based month into a name.
            TemporalAccessor hijriDate = HijrahChronology.INSTANCE.date(localDate);
            hijriArgs[0] = getHijriMonthName(hijriDate.get(ChronoField.MONTH_OF_YEAR));
            hijriArgs[1] = hijriDate.get(ChronoField.DAY_OF_MONTH);
            hijriArgs[2] = hijriDate.get(ChronoField.YEAR);
            String hiString = String.format(Locale.getDefault(), "%s %d, %d", hijriArgs);
             // Parts are joined as Ethiopic / Gregorian / Hijri, or as Ethiopic / Gregorian when
             // the Hijri part is off.
             info.title = String.format("%s / %s / %s", etString, grString, hiString);
        } else {
             info.title = String.format("%s / %s", etString, grString);
        }
        
        return info;
    }

    /**
     * Moves the pager one page toward a date outside the displayed month, first pointing the pager
     * listener so that the page it lands on shows the date's month; a date inside the displayed
     * month changes nothing. Worked case: with month 5 shown and a date in month 2, currentDate
     * becomes month 3, and the redraw sets the current slot to 3, the previous slot to 2 and the
     * next slot to 4. The step back then makes onPageSelected subtract one month, to 2, and refill
     * the slot before that with month 1.
     */
    public void scrollToDate(ChronoLocalDate date) {
        // Determine the first day of the page which contains 'month' and 'year'
        ChronoLocalDate firstOfCurrent = chronology.date(year, month, 1);
        ChronoLocalDate lastOfCurrent = firstOfCurrent.plus(1, ChronoUnit.MONTHS).minus(1, ChronoUnit.DAYS);

        if (date.isBefore(firstOfCurrent)) {
            ChronoLocalDate pageDate = date.plus(1, ChronoUnit.MONTHS);
            pageListener.setCurrentDate(pageDate);
            // The three-slot redraw with the current item takes the base-page branch of
            // updateAdapters when the pager rests on basePage.
            int curr = monthPager.getCurrentItem();
            pageListener.updateAdapters(curr);
            monthPager.setCurrentItem(curr - 1);
        } else if (date.isAfter(lastOfCurrent)) {
            ChronoLocalDate pageDate = date.minus(1, ChronoUnit.MONTHS);
            pageListener.setCurrentDate(pageDate);
            int curr = monthPager.getCurrentItem();
            pageListener.updateAdapters(curr);
            monthPager.setCurrentItem(curr + 1);
        }
    }

    
    /**
     * Steps one page forward from the listener's basePage; the resulting onPageSelected advances
     * currentDate and refills the next slot.
     */
    public void nextMonth() {
        int base = pageListener.getBasePage();
        monthPager.setCurrentItem(base + 1);
    }
    
    /**
     * Steps one page back; onPageSelected then moves currentDate back a month and refills the
     * previous slot.
     */
    public void previousMonth() {
        int base = pageListener.getBasePage();
        monthPager.setCurrentItem(base - 1);
    }
    
    /**
     * Posts the layout request to the list's message queue, so it runs after the current UI work
     * has finished.
     */
    public void refreshEventsList() {
        if (eventsList != null) {
            eventsList.post(() -> eventsList.requestLayout());
        }
    }

    /** The banner below has loaded: lay the day's list out again around it. */
    public void onAdLoaded() {
        refreshEventsList();
    }
    
    /**
     * Redraws the month and year label from the month and year fields, then reapplies the picker
     * arguments and the selection to each adapter built so far. It needs calendarType and
     * monthYearTextView to be set, and month within the length of the chosen month array.
     */
    public void updateHeader() {
        // Force-apply the user-chosen locale so that month names and numerals
        // always match the current settings, regardless of when this is called.
        if (!isAdded() || getContext() == null) return;
        Context ctx = getContext();
        AppUtils.applyLocale(ctx);

        // Gregorian names for "gr" and Ethiopic names otherwise; Ethiopic month 13 reads the
        // thirteenth entry of etmonths.
        String[] monthNames = calendarType.equals("gr") ?
                ctx.getResources().getStringArray(R.array.grmonths) :
                ctx.getResources().getStringArray(R.array.etmonths);
        String numType = AppUtils.getNumberType(ctx);
        // With number type "ge" the year digits are converted by EthiopicNumerals2; otherwise they
        // stay as plain digits.
        String yearStr = (numType != null && numType.equals("ge"))
                ? EthiopicNumerals2.toEthiopic(String.valueOf(year))
                : String.valueOf(year);
        String monthName = monthNames[month - 1];
        monthYearTextView.setText(String.format(Locale.getDefault(), "%s %s", monthName, yearStr));

        // Refresh the month grids with the current picker arguments and selection.
        if (monthAdapters != null && !monthAdapters.isEmpty()) {
            // Null slots are skipped; they stay null until the runnable posted by setupMonthPager
            // fills them.
            for (MonthAdapter adapter : monthAdapters) {
                if (adapter == null) continue;
                adapter.setConfig(buildPickerArgs());
                adapter.setSelectionState(selectionMap);
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Reads display settings from the arguments bundle. The chronology must already be set by
     * onCreate, since it parses the date bounds and supplies today when the month or year is
     * missing.
     */
    public final void readArguments(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            month = arguments.getInt("month", -1);
            year = arguments.getInt("year", -1);
            dialogTitle = arguments.getString("dialogTitle");
            startDayOfWeek = arguments.getInt("startDayOfWeek", 7);
            // Only values above 7 wrap, so 8 becomes 1; values 1 to 7 are kept as they are.
            if (startDayOfWeek > 7)
                startDayOfWeek = startDayOfWeek % 7;
            fitAllMonths = arguments.getBoolean("fitAllMonths", true);

            String minDateStr = arguments.getString("minDate");
            if (minDateStr != null) minDate = ChronoDateUtils.parseDate(minDateStr, null, chronology);
            String maxDateStr = arguments.getString("maxDate");
            if (maxDateStr != null) maxDate = ChronoDateUtils.parseDate(maxDateStr, null, chronology);
        }

        // If either field is missing, both are replaced by today's month and year.
        if (month == -1 || year == -1) {
            TemporalAccessor c = chronology.dateNow();
            month = c.get(ChronoField.MONTH_OF_YEAR);
            year = c.get(ChronoField.YEAR);
        }
    }


    /**
     * Records the month shown and notifies the listener before redrawing the header;
     * PagerListener.setCurrentDate and onPageSelected both call it.
     */
    public void setCurrentMonth(ChronoLocalDate date) {
        month = date.get(ChronoField.MONTH_OF_YEAR);
        year = date.get(ChronoField.YEAR);
        if (listener != null) {
            listener.onPageChanged(month, year);
        }
        updateHeader();
    }

    /**
     * Sets the listener
     */
    public void setListener(DayCellCallback listener) {
        this.listener = listener;
    }

    /**
     * Set background colors for date cells
     */
    public void setBackgroundColors(HashMap backgroundColors) {

        // Copies into the existing map instead of replacing it, because buildPickerArgs stores
        // this same object in argsMap under "_backgroundForDateTimeMap".
        this.backgroundColors.clear();
        this.backgroundColors.putAll(backgroundColors);

    }

    /**
     * Sets up the MonthPager
     */
    public final void setupMonthPager(View v) {
        // Builds the pager around today's month: slot 0 holds this month, slot 1 the next, slot 2
        // the one after that and slot 3 the previous, matching nextIndex and previousIndex, where
        // the slot before 0 is 3. The PagerListener gets the same monthAdapters list object, so
        // the slots filled later are visible to it without another setAdapters call.
        // monthYearTextView must already be found, since setCurrentDate redraws the header.
        ChronoLocalDate now = chronology.dateNow();

        // The pager opens on today's month, so the tapped cells are looked up in its grid.
        dayDates = ChronoDateUtils.buildMonthGrid(now.get(ChronoField.MONTH_OF_YEAR), now.get(ChronoField.YEAR), startDayOfWeek, chronology);
        // setCurrentDate also writes today's month and year into the fields and redraws the
        // header, replacing the values read from arguments.
        pageListener = new PagerListener();
        pageListener.setCurrentDate(now);

        // Create MonthAdapters
        // 0: Center (Current)
        MonthAdapter centerAdapter = createMonthAdapter(now.get(ChronoField.MONTH_OF_YEAR), now.get(ChronoField.YEAR), chronology);
        // Only slot 0 is built during this call. Slots 1 to 3 hold null placeholders so indices
        // line up with the page fragments, and are built later in the posted runnable. A
        // recreated view starts the list afresh.
        monthAdapters.clear();
        monthAdapters.add(centerAdapter);
        monthAdapters.add(null);
        monthAdapters.add(null);
        monthAdapters.add(null);

        // Pre-calculate dates
        ChronoLocalDate nextDate = now.plus(1, ChronoUnit.MONTHS);
        ChronoLocalDate nextNextDate = nextDate.plus(1, ChronoUnit.MONTHS);
        ChronoLocalDate previousDate = now.minus(1, ChronoUnit.MONTHS);
        
        // The runnable runs after this method returns, so pageFragments, which is assigned further
        // down, is set by then; the size check keeps the three set calls within bounds.
        v.post(() -> {
            // Skips the work if the fragment was detached before the runnable ran.
            if (getActivity() == null || !isAdded()) return;
            
            // 1: Next
            MonthAdapter nextAdapter = createMonthAdapter(nextDate.get(ChronoField.MONTH_OF_YEAR), nextDate.get(ChronoField.YEAR), chronology);
            
            // 2: Next Next
            MonthAdapter nextNextAdapter = createMonthAdapter(nextNextDate.get(ChronoField.MONTH_OF_YEAR), nextNextDate.get(ChronoField.YEAR), chronology);
            
            // 3: Previous
            MonthAdapter previousAdapter = createMonthAdapter(previousDate.get(ChronoField.MONTH_OF_YEAR), previousDate.get(ChronoField.YEAR), chronology);
            
            if (monthAdapters.size() == 4 && pageFragments != null) {
                monthAdapters.set(1, nextAdapter);
                monthAdapters.set(2, nextNextAdapter);
                monthAdapters.set(3, previousAdapter);
                
                // Update listeners
                for (int i = 1; i < 4; i++) {
                    if (i < pageFragments.size()) {
                        DateGridFragment fragment = (DateGridFragment) pageFragments.get(i);
                        MonthAdapter adapter = monthAdapters.get(i);
                        if (adapter != null) {
                            fragment.setAdapter(adapter);
                            fragment.setOnItemClickListener(getItemClickListener());
                            fragment.setOnItemLongClickListener(getItemLongClickListener());
                            // When the fragment's grid view already exists, the adapter and
                            // listeners are also put on that view directly, and the grid is
                            // redrawn.
                            if (fragment.getGridView() != null) {
                                fragment.getGridView().setAdapter(adapter);
                                fragment.getGridView().setOnItemClickListener(getItemClickListener());
                                fragment.getGridView().setOnItemLongClickListener(getItemLongClickListener());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
                
        // Stores a reference, not a copy, so the set calls in the runnable reach the listener.
        pageListener.setAdapters(monthAdapters);
        
        monthPager = v.findViewById(R.id.months_infinite_pager);
        
        // Use the MainPagerAdapter
        MainPagerAdapter mainAdapter = new MainPagerAdapter(getChildFragmentManager());
        // The fragment list must hold at least four DateGridFragments, since the loop below casts
        // and reads indexes 0 to 3.
        pageFragments = mainAdapter.getFragments();
        
        // Setup fragments
        for (int i = 0; i < 4; i++) {
            DateGridFragment fragment = (DateGridFragment) pageFragments.get(i);
            MonthAdapter adapter = monthAdapters.get(i);
            // Only slot 0 has an adapter at this point; the other slots are attached by the posted
            // runnable.
            if (adapter != null) {
                fragment.setAdapter(adapter);
                fragment.setOnItemClickListener(getItemClickListener());
                fragment.setOnItemLongClickListener(getItemLongClickListener());
            }
        }
        
        InfinitePagerAdapter infiniteAdapter = new InfinitePagerAdapter(mainAdapter);
        monthPager.setAdapter(infiniteAdapter);
        monthPager.setOnPageChangeListener(pageListener);
    }

    /**
     * Selects the date and loads its entries; this is updateSelectedDate with update set to true.
     */
    public void selectDate(ChronoLocalDate date) {
        updateSelectedDate(date, true);
    }

    /**
     * With update true, the date becomes selectedDate, is pushed to the grids, and the list views
     * are shown. With update false, only the entries are reloaded, and the selection and view
     * visibility stay as they were. Does nothing while the fragment is detached.
     */
    public void updateSelectedDate(ChronoLocalDate date, boolean update) {
        if (getActivity() == null) return;
        // Ensure the event detail is rendered in the user's chosen locale,
        // independent of whichever Activity is currently attached.
        AppUtils.applyLocale(getActivity());

        if (update) {
            selectedDate = date;
            pushSelectionToAdapters();
            showEventViews();
        }
        loadEvents(date);
    }

    /**
     * Counterpart of hideEventViews, called when a day is selected.
     */
    public final void showEventViews() {
        if (eventsList != null) eventsList.setVisibility(View.VISIBLE);
        if (todayLabel != null) todayLabel.setVisibility(View.VISIBLE);
        if (eventsDivider != null) eventsDivider.setVisibility(View.VISIBLE);
    }

    /**
     * The picker's result becomes day 1 of the chosen month and goes to scrollToDate, which moves
     * the pager one page toward it.
     */
    public final void showMonthYearPicker() {
        MonthYearPickerDialog.newInstance(month, year, calendarType, (selectedMonth, selectedYear) -> {
            ChronoLocalDate selectedDate = chronology.date(selectedYear, selectedMonth, 1);
            scrollToDate(selectedDate);
        }).show(getChildFragmentManager(), "month_year_picker");
    }

    /**
     * Toggles one list row and keeps the action mode in step with it: the mode starts on the first
     * selection, finishes when the count reaches zero, and its title shows the count. Example: two
     * selected rows give a title of 2 followed by the selected text, with no space added.
     */
    public final void toggleEventSelection(int position) {
        if (eventsAdapter != null) {
            eventsAdapter.toggleSelection(position);
            int count = eventsAdapter.getSelectedCount();
            
            // editItem is looked up only here, so while the selection never exceeds one, editItem
            // stays null and the show step below does nothing.
            if (count > 1 && menu != null) {
                editItem = menu.findItem(R.id.action_edit_event);
                if (editItem != null) editItem.setVisible(false);
            }

            if (count == 1) {
                if(editItem != null && !editItem.isVisible())
                    editItem.setVisible(true);
            }

            boolean hasCheckedItems = count > 0;
            if (hasCheckedItems && actionMode == null) {
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                if (activity != null) actionMode = activity.startSupportActionMode(new ActionCallback());
            } else if (!hasCheckedItems && actionMode != null) {
                // finish triggers onDestroyActionMode, which clears the adapter's selection and
                // sets actionMode back to null.
                actionMode.finish();
            }

            if(actionMode != null) {
                actionMode.setTitle(count + getString(R.string.selected));
            }
        }
    }
    /**
     * Inflates the day context menu and handles its delete and edit actions for the rows selected
     * in eventsAdapter.
     */
    public class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.day_context_menu, menu);
            // Kept so that toggleEventSelection can find the edit item.
            CalendarFragment.this.menu = menu; // Store menu in fragment
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_delete_event) {
                // Deletion waits for confirmation; choosing no only closes the action mode.
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.are_you_sure))
                        .setPositiveButton(getString(R.string.yes), (dialog, which) -> deleteSelectedEvents())
                        .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                            if (actionMode != null)
                                actionMode.finish();
                        })
                        .create()
                        .show();
            } else if (id == R.id.action_edit_event) {

                // Only possible if one event is selected.
                int position = eventsAdapter.getSelectedPositions().keyAt(0);

                // Get the selected event
                CalendarEvent event = eventsAdapter.getEvent(position);

                // Show the Event Editor
                ChronoLocalDate date = selectedDate != null ? selectedDate : chronology.dateNow();
                // After the editor saves, the day is reloaded without changing the selection, and
                // MainActivity is told that events changed.
                EventEditorDialog.newInstance(event, date, newEvent -> {
                    updateSelectedDate(selectedDate != null ? selectedDate : chronology.dateNow(), false);
                    MainActivity.eventsChanged = true;
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).reloadEvents();
                }).show(getChildFragmentManager(), "add_event");

                // The action mode closes right after the editor is shown, not after it saves.
                if (actionMode != null)
                    actionMode.finish();

            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs for every way the mode ends, including the finish calls in this class; clearing
            // the selection and the field lets the next selection open a new mode.
            if (eventsAdapter != null) {
                eventsAdapter.clearSelection();
            }
            actionMode = null;
        }
    }
    /**
     * Stores the selection under "_selectedDateTime" in the shared selectionMap, or removes it while
     * selectedDate is null, and redraws each adapter built so far.
     */
    public final void pushSelectionToAdapters() {
        if (selectedDate != null) {
            selectionMap.put("_selectedDateTime", selectedDate);
        } else {
            selectionMap.remove("_selectedDateTime");
        }
        for (MonthAdapter adapter : monthAdapters) {
            if (adapter != null) {
                adapter.setSelectionState(selectionMap);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Draws a DayInfo on the UI thread: the title, the footer text, and a new EventAdapter over
     * the six lists. Returns early if the fragment was detached while the job ran.
     */
    public final void showDayInfo(DayInfo info) {
        if (!isAdded() || getContext() == null) return;
        if (todayLabel != null) todayLabel.setText(info.title);

        // Sum over all six lists. Zero shows the no-events text and hides the footer divider;
        // otherwise the add-more text shows with the divider. footerDivider is set together with
        // footerMessage in onCreateView.
        int count = info.events.size() + info.holidays.size() + info.notes.size()
                + info.christianHolidays.size() + info.orthodoxHolidays.size() + info.extraEvents.size();
        if (footerMessage != null) {
            footerMessage.setText(count == 0 ? getResources().getString(R.string.no_events) : getResources().getString(R.string.add_more));
            footerDivider.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }

        if(eventsList != null && getActivity() != null) {
            // A new adapter replaces the old one, which drops any row selection it held.
            eventsAdapter = new EventAdapter(getActivity(), info.events, info.holidays, info.notes, info.christianHolidays, info.orthodoxHolidays, info.extraEvents);
            eventsList.setAdapter(eventsAdapter);
            setEventListeners();
        }
    }

    /**
     * Reattached after every adapter swap. Outside selection mode a tap opens the event's details;
     * inside it a tap toggles the row. Only rows with a non-null id can open details or be
     * selected; section headers and positions at or past the adapter count, such as the footer,
     * are ignored.
     */
    public final void setEventListeners() {
        if (eventsList == null) return;

        eventsList.setOnItemClickListener((parent, view, position, id) -> {
                    if (eventsAdapter == null) return;
                    if (eventsAdapter.isSectionHeader(position)) {
                        return;
                    }
                    if (position >= eventsAdapter.getCount()) return;

                    if (actionMode == null) {
                        // If not in selection mode, show event details
                        CalendarEvent event = eventsAdapter.getEvent(position);
                        if (event != null && event.getId() != null) {
                            // Show the Event Detail Dialog
                            EventDetailDialog.newInstance(event, new EventDetailDialog.EventDetailListener() {
                                @Override
                                public void onEventDeleted(CalendarEvent deletedEvent) {
                                    // Refresh events
                                    updateSelectedDate(selectedDate != null ? selectedDate : chronology.dateNow(), false);
                                    MainActivity.eventsChanged = true;
                                    if (getActivity() instanceof MainActivity) {
                                        ((MainActivity) getActivity()).reloadEvents();
                                    }
                                }

                                @Override
                                public void onEventEdited(CalendarEvent editedEvent) {
                                    ChronoLocalDate date = selectedDate != null ? selectedDate : chronology.dateNow();
                                    // Editing from the detail dialog opens the editor, whose save
                                    // callback does the same reload.
                                    EventEditorDialog.newInstance(editedEvent, date, newEvent -> {
                                        updateSelectedDate(selectedDate != null ? selectedDate : chronology.dateNow(), false);
                                        MainActivity.eventsChanged = true;
                                        if (getActivity() instanceof MainActivity)
                                            ((MainActivity) getActivity()).reloadEvents();
                                    }).show(getChildFragmentManager(), "edit_event");
                                }
                            }).show(getChildFragmentManager(), "event_detail");
                        }
                        return;
                    }

                    // In selection mode the same id check applies before the row is toggled.
                    if (!eventsAdapter.isSectionHeader(position) &&
                            eventsAdapter.getEvent(position) != null &&
                            eventsAdapter.getEvent(position).getId() != null) {
                        toggleEventSelection(position);
                    }
                });

        eventsList.setOnItemLongClickListener((parent, view, position, id) -> {
            // A long press also toggles selection, so it can open the action mode; it always
            // returns true, which consumes the press even when nothing is toggled.
            int count = eventsAdapter != null ? eventsAdapter.getCount() : 0;
            if (position < count && 
                    !eventsAdapter.isSectionHeader(position) &&
                    eventsAdapter.getEvent(position) != null && 
                    eventsAdapter.getEvent(position).getId() != null) {
                toggleEventSelection(position);
            }
            return true;
        });
    }


    /**
     * A missing arguments bundle throws here, and the type then falls back to the app setting, as
     * it does for a bundle without the type.
     * "gr" selects the ISO calendar; any other value selects Ethiopic. The chronology must be set
     * before onCreateView, since readArguments parses the date bounds with it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            calendarType = getArguments().getString(CALENDAR_TYPE);
        } catch (Exception e) {
            calendarType = AppUtils.getCalendarType(getActivity());
        }
        // A null type from the bundle also falls back to the app setting; calendarType must end up
        // non-null, since the next line and updateHeader call equals on it.
        if (calendarType == null) calendarType = AppUtils.getCalendarType(getActivity());
        
        // Initialize chronology based on calendar type
        chronology = calendarType.equals("gr") ? IsoChronology.INSTANCE : EthiopicChronology.INSTANCE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the arguments before building any views; setupMonthPager later resets month and
        // year to today.
        readArguments(savedInstanceState);
        
        View v = inflater.inflate(R.layout.calendar_view, container, false);

        // Initialize views from the slider layout
        monthYearTextView = v.findViewById(R.id.calendar_month_year_textview);
        monthYearContainer = v.findViewById(R.id.month_year_container);
        leftArrow = v.findViewById(R.id.calendar_left_arrow);
        rightArrow = v.findViewById(R.id.calendar_right_arrow);

        // Setup listeners
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousMonth();
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextMonth();
            }
        });
        monthYearContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMonthYearPicker();
            }
        });
        

        // Setup the weekday header using a GridView and custom adapter
        weekdayGridView = v.findViewById(R.id.weekday_gridview);
        // Labels come from the weekdays resource array in its stored order.
        CenteredLabelAdapter weekdayAdapter = new CenteredLabelAdapter(getActivity(), R.layout.weekday_item, getWeekdayNames());
        weekdayGridView.setAdapter(weekdayAdapter);

        
        // setupMonthPager redraws the header through setCurrentDate, so monthYearTextView must
        // already be found; the updateHeader call after it also reaches the adapter created there.
        setupMonthPager(v);
        
        updateHeader();
        
        eventsList = v.findViewById(R.id.today_events_list);
        todayLabel = v.findViewById(R.id.today_label);
        eventsDivider = v.findViewById(R.id.events_divider);

        // The footer is added only once; a list that already has one keeps it, and footerMessage
        // and footerDivider keep the values they had.
        if (eventsList.getFooterViewsCount() == 0) {
            footerView = LayoutInflater.from(getContext())
                    .inflate(R.layout.event_list_footer, eventsList, false);
            eventsList.addFooterView(footerView, null, false); // false = not selectable
            footerMessage = footerView.findViewById(R.id.message_tv);
            footerDivider = footerView.findViewById(R.id.top_divider);
        }

        // A new view starts with no day selected, so onResume loads today's entries without
        // highlighting a cell.
        selectedDate = null;
        if (listener != null) listener.onRefresh();
        return v;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 201 the shown day is reloaded; any failure is ignored.
        if (requestCode == 201) {
            try {
                ChronoLocalDate dateToRefresh = selectedDate != null ? selectedDate : chronology.dateNow();
                updateSelectedDate(dateToRefresh, false);
            } catch (Exception e) {
            }
        }
    }

    @Override 
    public void onResume() {
        super.onResume();
        // Reloads the day on each resume. With no selection, today's entries are loaded and the
        // views keep their visibility; with a selection, the day is selected again, which also
        // redraws the grids and shows the list views.
        ChronoLocalDate dateToUpdate = selectedDate != null ? selectedDate : chronology.dateNow();

        if (selectedDate == null) {
            updateSelectedDate(dateToUpdate, false);
        } else {
            selectDate(dateToUpdate);
        }

        // Force a layout pass on the events list
        if (eventsList != null) {
            eventsList.post(() -> eventsList.requestLayout());
        }
    }

    /**
     * Deletes each selected row from the database, walking positions from last to first, then
     * closes the action mode and reloads the day.
     */
    public final void deleteSelectedEvents() {
        if (eventsAdapter != null && getActivity() != null) {
            android.util.SparseBooleanArray checked = eventsAdapter.getSelectedPositions();
            for (int i = checked.size() - 1; i >= 0; i--) {
                int position = checked.keyAt(i);
                if (checked.valueAt(i)) {
                    // The row is fetched again by id, so a row already gone yields null and is
                    // skipped; alarms are cancelled only for rows that are found.
                    CalendarEvent event = SugarRecord.findById(CalendarEvent.class, eventsAdapter.getEvent(position).getId());
                    if (event != null) {
                        event.delete();
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).cancelAlarms(event);
                    }
                }
            }
            // Closing the mode clears the adapter's selection, so it must come after the loop has
            // read the positions.
            if (actionMode != null)
                actionMode.finish();
            ChronoLocalDate dateToUpdate = selectedDate != null ? selectedDate : chronology.dateNow();
            updateSelectedDate(dateToUpdate, false);
            MainActivity.eventsChanged = true;
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).reloadEvents();
        }
    }

    // Pager listener
    public PagerListener pageListener;

    /**
     * Returns the same argsMap object each time, cleared and refilled with the bounds, the first
     * weekday and the two colour maps by reference; null bounds are stored as null values.
     */
    public HashMap buildPickerArgs() {
        argsMap.clear();
        
        // Store as ChronoLocalDate objects directly
        argsMap.put("_minDateTime", minDate);
        argsMap.put("_maxDateTime", maxDate);
        argsMap.put("startDayOfWeek", startDayOfWeek);

        argsMap.put("_backgroundForDateTimeMap", backgroundColors);
        argsMap.put("_textColorForDateTimeMap", textColors);
        return argsMap;
    }

    /**
     * Keeps the four adapters one month apart around the current page. basePage is the last page
     * handled and currentDate the month it shows. Each page change moves currentDate by one month
     * and redraws the slot about to come into view, so steps must arrive one page at a time for
     * the months to stay in order.
     */
    public class PagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Starts at the pager's OFFSET, the page shown first.
         */
        public int basePage = InfiniteMonthViewPager.OFFSET;
        public ArrayList adapters;
        public ChronoLocalDate currentDate;

        /**
         * Maps an unbounded page number to a slot; for example, pages 8, 9 and 7 map to slots 0, 1
         * and 3.
         */
        public int wrapIndex(int i) {
            return i % 4;  // four adapters rotate through the pages
        }

        public final int nextIndex(int i) {
            return (i + 1) % 4;
        }

        /**
         * Adding 4 before the modulo keeps slot 0's neighbour in range: (0 + 4 - 1) % 4 = 3.
         */
        public final int previousIndex(int i) {
            return (i + 4 - 1) % 4;
        }

        public int getBasePage() {
            return basePage;
        }

        /**
         * Redraws the slots around page index. On the base page, all three slots are set around
         * currentDate. A later page advances currentDate one month and refills the next slot; an
         * earlier page goes back a month and refills the previous slot. The slot now current
         * already holds its month from the previous step. Nothing changes, not even basePage,
         * while any of the three slots is still null.
         */
        public void updateAdapters(int index) {
            MonthAdapter curAdapter = (MonthAdapter) adapters.get(wrapIndex(index));
            MonthAdapter prevAdapter = (MonthAdapter) adapters.get(previousIndex(index));
            MonthAdapter nextAdapter = (MonthAdapter) adapters.get(nextIndex(index));

            // Check for null adapters
            if (curAdapter == null || prevAdapter == null || nextAdapter == null) {
                return;
            }

            // Example: from base page 8 showing month 5, selecting page 9 sets currentDate to
            // month 6 and slot 2, for page 10, to month 7; slot 1 already held month 6.
            if (index == basePage) {
                curAdapter.setMonth(currentDate);
                curAdapter.notifyDataSetChanged();

                prevAdapter.setMonth(currentDate.minus(1, ChronoUnit.MONTHS));
                prevAdapter.notifyDataSetChanged();

                nextAdapter.setMonth(currentDate.plus(1, ChronoUnit.MONTHS));
                nextAdapter.notifyDataSetChanged();
            } else if (index > basePage) {
                currentDate = currentDate.plus(1, ChronoUnit.MONTHS);
                nextAdapter.setMonth(currentDate.plus(1, ChronoUnit.MONTHS));
                nextAdapter.notifyDataSetChanged();
            } else {
                currentDate = currentDate.minus(1, ChronoUnit.MONTHS);
                prevAdapter.setMonth(currentDate.minus(1, ChronoUnit.MONTHS));
                prevAdapter.notifyDataSetChanged();
            }
            basePage = index;
        }


        public void setAdapters(ArrayList adapters) {
            this.adapters = adapters;
        }

        /**
         * Also updates the fragment's month fields, header and listener through setCurrentMonth.
         */
        public void setCurrentDate(ChronoLocalDate date) {
            currentDate = date;
            setCurrentMonth(date);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Advance
            updateAdapters(position);
            // Called after updateAdapters so that the header and listener get the advanced month.
            setCurrentMonth(currentDate);
            
            // position % 4 is the slot now shown; its dates replace the contents of dayDates, so
            // the grid listeners look up the right cells.
            MonthAdapter currentAdapter = (MonthAdapter) adapters.get(position % 4);
            if (currentAdapter != null) {
                dayDates.clear();
                dayDates.addAll(currentAdapter.getDates());
            }
            // Clear old event displays
            hideEventViews();
            // Reset selected date since this is a new month/page
            selectedDate = null;
            // The cleared selection is pushed to every adapter, which removes the highlight from
            // all grids.
            pushSelectionToAdapters();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Each call builds a new listener and stores it in itemClickListener. A tap looks the date up
     * in dayDates by cell position and passes it, with the tapped view, to the listener's
     * onDayLongPressed.
     */
    public final AdapterView.OnItemClickListener getItemClickListener() {
        return itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ChronoLocalDate day = (ChronoLocalDate) dayDates.get(position);
                if (listener != null) {

                    listener.onDayLongPressed(day, v);
                }
            }
        };
    }

    /**
     * A long press on a date before minDate or after maxDate returns false, so the press is not
     * consumed; otherwise onDayBound receives the date. Without a listener the press is consumed
     * and ignored.
     */
    public final AdapterView.OnItemLongClickListener getItemLongClickListener() {
        return itemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                ChronoLocalDate day = (ChronoLocalDate) dayDates.get(position);
                // handle listener
                if (listener != null) {
                    // Check the min/max boundaries
                    if (minDate != null && day.isBefore(minDate))
                        return false;
                    if (maxDate != null && day.isAfter(maxDate)) {
                        return false;
                    }
                    listener.onDayBound(day, v);
                    return true;
                } else return true;
            }
        };
    }
}
