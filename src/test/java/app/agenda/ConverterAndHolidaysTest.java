/*
 * Checks the date converter in both of its forms, the MainActivity tab and the DateConverter
 * screen, against one known pair of dates. It also checks the holidays tab, the detail page that a
 * row opens, and the older holidays screen. pick acts as a user's scroll by calling the picker's
 * change listener, because NumberPicker.setValue does not notify it. The holidays list is filled
 * asynchronously, so the test runs the looper in steps until the adapter appears.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.DateConverter;
import com.evlerex.cal.activities.HolidayDetailActivity;
import com.evlerex.cal.activities.MainActivity;
import com.evlerex.cal.activities.NationalHolidaysActivity;
import com.evlerex.cal.models.NationalHoliday;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.extra.chrono.EthiopicDate;

import java.time.temporal.ChronoField;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ConverterAndHolidaysTest {

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run_complete", true).putString("langpref", "en").commit();
    }

    private static MainActivity mainOnTab(int tab) {
        // Builds MainActivity, moves the pager to the tab without animation, and runs queued tasks
        // so the tab's fragment exists.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Sets a picker as a user's scroll does, telling its listener. */
    private static void pick(View root, int id, int value) {
        NumberPicker picker = root.findViewById(id);
        // The old value is read before setValue, because the listener gets both the old and the
        // new value.
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void convertBothWays(View root) {
        // Gregorian 20 April 2025 must show as Miazia 12, 2017 on a Sunday. Ethiopian 1 Meskerem
        // 2016 must show as September 12, 2023 on a Tuesday. Year, month and day are set in that
        // order.
        pick(root, R.id.grYearPicker, 2025);
        pick(root, R.id.grMonthPicker, 4);
        pick(root, R.id.grDayPicker, 20);
        assertEquals("Miazia 12, 2017", text(root, R.id.et_formatted));
        assertEquals("Sunday", text(root, R.id.et_dow));
        // Besides the text, the Ethiopian day picker itself must move to 12.
        assertEquals(12, ((NumberPicker) root.findViewById(R.id.etDayPicker)).getValue());

        pick(root, R.id.etYearPicker, 2016);
        pick(root, R.id.etMonthPicker, 1);
        pick(root, R.id.etDayPicker, 1);
        assertEquals("September 12, 2023", text(root, R.id.gr_formatted));
        assertEquals("Tuesday", text(root, R.id.gr_dow));
    }

    @Test
    public void converterTabAndScreenConvertAKnownDateBothWays() {
        MainActivity activity = mainOnTab(1);
        View tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DateConverterFragment).findFirst().get().requireView();
        convertBothWays(tab);
        // The same steps run on the tab's view and on the DateConverter activity's window, so both
        // forms must give the same conversion.
        convertBothWays(Robolectric.buildActivity(DateConverter.class).setup().get().getWindow().getDecorView());
    }

    @Test
    public void holidaysTabListsThisYearAndARowOpensItsPage() {
        MainActivity activity = mainOnTab(3);
        androidx.fragment.app.Fragment tab = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HolidaysFragment).findFirst().get();
        // A view recreated after the first load lists them again.
        for (int i = 0; i < 100 && ((ListView) tab.requireView().findViewById(R.id.list)).getAdapter() == null; i++) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        // recreateView detaches and reattaches the fragment, so the list must be filled a second
        // time after the first load.
        NewsAndFootballTest.recreateView(tab);
        ListView list = tab.requireView().findViewById(R.id.list);
        // Polls up to 100 times with 50 ms of looper time each, about five seconds, until an
        // adapter is set; the assertions below fail if none ever is.
        for (int i = 0; i < 100 && list.getAdapter() == null; i++) ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        // Current Ethiopian year. The first holiday's Gregorian year is expected to be this year
        // plus 7: Ethiopian 2017 begins on Meskerem 1 in Gregorian 2024.
        int year = EthiopicDate.now().get(ChronoField.YEAR);
        List<NationalHoliday> holidays = NationalHoliday.getAll(activity);
        // There must be at least twelve holidays, and the list must show exactly as many rows as
        // NationalHoliday.getAll returns.
        assertTrue(holidays.size() >= 12);
        assertEquals(holidays.size(), list.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, which can be read and clicked
        // without being laid out.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Ethiopian New Year (Enkutatash)", text(first, R.id.holiday_name));
        assertEquals("Meskerem", text(first, R.id.month_name));
        assertEquals("1", text(first, R.id.day_number));
        assertTrue(text(first, R.id.gregorian_date).endsWith(", " + (year + 7)));

        first.performClick();
        // Robolectric records the started intent instead of launching an activity, so the detail
        // activity is built by hand from that intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), opened.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(HolidayDetailActivity.class, opened).setup().get();
        // The detail page loads the holiday's Wikipedia article in its WebView and uses the
        // holiday name as its action bar title.
        assertEquals("https://en.wikipedia.org/wiki/Enkutatash",
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("Ethiopian New Year (Enkutatash)", ((androidx.appcompat.app.AppCompatActivity) detail).getSupportActionBar().getTitle());

        // The older holidays screen lists the same year.
        NationalHolidaysActivity older = Robolectric.buildActivity(NationalHolidaysActivity.class).setup().get();
        // Built with no intent and with no looper run, the older screen must already list as many
        // holidays as the tab.
        assertEquals(holidays.size(), ((ListView) older.findViewById(R.id.list)).getAdapter().getCount());
    }
}
