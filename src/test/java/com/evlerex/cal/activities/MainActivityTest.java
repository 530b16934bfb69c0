/*
 * Drives the main calendar screen end to end through Robolectric: a manifest launch, the month
 * header, holiday markers in the Ethiopian and Gregorian grids, day selection, month swipes, and
 * the first-run setup sheet. The static helpers are shared with other test classes; they locate
 * the CalendarFragment, find the grid of the page on screen, and build one day cell to read its
 * flags. Preferences are written with commit before each launch so that the activity reads them on
 * start.
 */
package com.evlerex.cal.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.DayCellView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.extra.chrono.EthiopicDate;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.temporal.ChronoField;
import java.util.List;

import app.adapter.MonthAdapter;
import app.agenda.CalendarFragment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    /**
     * The default shared preferences the app reads; each test adjusts them before launching.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Marking first run complete keeps the setup sheet out of the way, and "en" selects
        // English month names for the header checks. The two setup tests remove the first-run flag
        // again.
        prefs.edit().putBoolean("first_run_complete", true).putString("langpref", "en").commit();
    }

    /** Starts the launcher activity as the launcher does, through the manifest. */
    static MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest's launcher entry stops pointing at MainActivity.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs what setup posted to the main thread, such as the first page load, before any check
        // reads the screen.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static CalendarFragment calendar(MainActivity activity) {
        // Takes the first CalendarFragment among the activity's fragments; get throws
        // NoSuchElementException if there is none.
        return (CalendarFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalendarFragment).findFirst().get();
    }

    /** The grid of the month page now on screen. */
    static GridView shownGrid(CalendarFragment fragment) {
        // The pager's item index is mapped onto four page fragments by modulo, so item 1001 reads
        // slot 1.
        int slot = fragment.monthPager.getCurrentItem() % 4;
        return ((app.adapter.DateGridFragment) fragment.pageFragments.get(slot)).getGridView();
    }

    static DayCellView cellFor(CalendarFragment fragment, ChronoLocalDate date) {
        GridView grid = shownGrid(fragment);
        // The adapter's date list is the source of positions, so a date missing from the page
        // fails the assertion below instead of returning a wrong cell.
        List<ChronoLocalDate> dates = ((MonthAdapter) grid.getAdapter()).getDates();
        int position = dates.indexOf(date);
        assertTrue(date + " on the page", position >= 0);
        // Passing null as the recycled view builds a fresh cell from the adapter's current state,
        // whether or not that position has a child on screen.
        return (DayCellView) grid.getAdapter().getView(position, null, grid);
    }

    /** Lets the day panel's background load finish and post its result. */
    static void awaitDayPanel() throws Exception {
        // get blocks until the empty task has run on the fragment's executor; the idle that
        // follows delivers what the load posted back to the main thread.
        CalendarFragment.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();
    }

    static String header(CalendarFragment fragment) {
        return fragment.monthYearTextView.getText().toString();
    }

    /**
     * Months are 1-based and the resource array is 0-based, so Tir (5) reads index 4.
     */
    static String monthName(Context context, int array, int month) {
        return context.getResources().getStringArray(array)[month - 1];
    }

    @Test
    public void startsOnTheEthiopianMonthAndMarksItsHolidays() {
        MainActivity activity = launch();
        CalendarFragment fragment = calendar(activity);
        EthiopicDate today = EthiopicDate.now();
        assertEquals(monthName(activity, R.array.etmonths, today.get(ChronoField.MONTH_OF_YEAR)) + " "
                + today.get(ChronoField.YEAR), header(fragment));
        // The cell for today carries the today flag.
        assertTrue(cellFor(fragment, today).today);

        // Timket, a public feast on Tir 11, is marked on its day.
        EthiopicDate timket = EthiopicDate.of(today.get(ChronoField.YEAR), 5, 11);
        fragment.scrollToDate(timket);
        ShadowLooper.idleMainLooper();
        assertEquals(monthName(activity, R.array.etmonths, 5) + " " + today.get(ChronoField.YEAR), header(fragment));
        assertTrue(cellFor(fragment, timket).hasPurpleMarker);
        // The following day must stay unmarked, so a marker spilling onto neighbouring cells
        // fails.
        assertFalse(cellFor(fragment, timket.plus(1, java.time.temporal.ChronoUnit.DAYS)).hasPurpleMarker);
    }

    @Test
    public void gregorianMonthMarksHolidaysOfEveryEthiopianMonthItSpans() {
        // "gr" makes the launch open on the Gregorian month.
        prefs.edit().putString("caltype", "gr").commit();
        MainActivity activity = launch();
        CalendarFragment fragment = calendar(activity);
        LocalDate today = LocalDate.now();
        assertEquals(monthName(activity, R.array.grmonths, today.getMonthValue()) + " " + today.getYear(), header(fragment));

        // January holds Gena (Tahsas 29) and Timket (Tir 11): two Ethiopian months of one year.
        LocalDate january = LocalDate.of(today.getYear() + 1, 1, 1);
        fragment.scrollToDate(january);
        ShadowLooper.idleMainLooper();
        // January 1 falls in Tahsas, so setting the day to 29 within that Ethiopian month gives
        // Gena. Timket is Tir 11 of the Ethiopian year containing January 1.
        LocalDate gena = LocalDate.from(EthiopicDate.from(january).with(ChronoField.DAY_OF_MONTH, 29));
        LocalDate timket = LocalDate.from(EthiopicDate.of(EthiopicDate.from(january).get(ChronoField.YEAR), 5, 11));
        assertTrue(cellFor(fragment, gena).hasPurpleMarker);
        assertTrue(cellFor(fragment, timket).hasPurpleMarker);

        // September spans three: Eid al-Adha 2049 falls on Pagume 3, 2041.
        LocalDate eid = LocalDate.of(2049, 9, 8);
        // Confirms that the chosen day is Pagume 3 before relying on it.
        assertEquals(EthiopicDate.of(2041, 13, 3), EthiopicDate.from(eid));
        fragment.scrollToDate(eid);
        ShadowLooper.idleMainLooper();
        // This feast is checked on the red marker, while Gena and Timket above are checked on the
        // purple one.
        assertTrue(cellFor(fragment, eid).hasRedMarker);
    }

    @Test
    public void tappingADaySelectsItAndSwipingShowsTheNextMonth() throws Exception {
        MainActivity activity = launch();
        CalendarFragment fragment = calendar(activity);
        GridView grid = shownGrid(fragment);
        List<ChronoLocalDate> dates = ((MonthAdapter) grid.getAdapter()).getDates();
        // The middle cell of the page, so it belongs to the shown month rather than to spill-over
        // days. The click uses the child at that index, so it relies on the grid having laid out
        // that many children.
        int position = dates.size() / 2;
        grid.performItemClick(grid.getChildAt(position), position, position);
        awaitDayPanel();
        ChronoLocalDate day = dates.get(position);
        assertEquals(day, fragment.selectedDate);
        assertTrue(cellFor(fragment, day).selected);
        TextView label = activity.findViewById(R.id.today_label);
        // The label starts with "MonthName Day, "; only this prefix is checked.
        assertTrue(label.getText().toString().startsWith(monthName(activity, R.array.etmonths,
                day.get(ChronoField.MONTH_OF_YEAR)) + " " + day.get(ChronoField.DAY_OF_MONTH) + ", "));

        // Day 1 of the current Ethiopian month plus one month; from Pagume this rolls over to
        // Meskerem 1 of the next year.
        ChronoLocalDate next = EthiopicDate.now().with(ChronoField.DAY_OF_MONTH, 1).plus(1, java.time.temporal.ChronoUnit.MONTHS);
        fragment.monthPager.setCurrentItem(fragment.monthPager.getCurrentItem() + 1);
        ShadowLooper.idleMainLooper();
        assertEquals(monthName(activity, R.array.etmonths, next.get(ChronoField.MONTH_OF_YEAR)) + " "
                + next.get(ChronoField.YEAR), header(fragment));
        // The swiped-to page must contain the first day of that next month.
        assertTrue(((MonthAdapter) shownGrid(fragment).getAdapter()).getDates().contains(next));

        // Back on the first month, the day is no longer highlighted: the selection went with the swipe.
        fragment.monthPager.setCurrentItem(fragment.monthPager.getCurrentItem() - 1);
        ShadowLooper.idleMainLooper();
        assertFalse(cellFor(fragment, day).selected);
    }

    @Test
    public void firstLaunchSetupSavesTheChoicesAndRestarts() {
        // Without the flag, the launch shows the setup sheet under the tag "first_run_setup".
        prefs.edit().remove("first_run_complete").commit();
        MainActivity activity = launch();
        DialogFragment setup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("first_run_setup");
        assertNotNull(setup);
        android.view.View view = setup.requireView();
        ((RadioButton) view.findViewById(R.id.radio_english)).setChecked(true);
        ((SwitchCompat) view.findViewById(R.id.switch_orthodox)).setChecked(true);
        ((android.widget.Spinner) view.findViewById(R.id.theme_spinner)).setSelection(1);
        view.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(prefs.getBoolean("first_run_complete", false));
        assertEquals("en", prefs.getString("langpref", null));
        assertEquals("dark", prefs.getString("theme_pref", null));
        assertTrue(prefs.getBoolean("show_orthodox", false));
        // Continue restarts the app: it starts MainActivity again and finishes the current
        // instance.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setupLeftOpenAcrossARecreationShowsOnceAndStillRestarts() {
        prefs.edit().remove("first_run_complete").commit();
        // The plain buildActivity call, without the manifest intent, is enough here. Recreate
        // tears the activity down and rebuilds it as a configuration change does, and the fragment
        // manager restores the open sheet.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.recreate();
        ShadowLooper.idleMainLooper();
        List<androidx.fragment.app.Fragment> sheets = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> "first_run_setup".equals(f.getTag())).collect(java.util.stream.Collectors.toList());
        // Exactly one sheet means the recreated activity did not add a second one on top of the
        // restored one.
        assertEquals(1, sheets.size());
        sheets.get(0).requireView().findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }
}
