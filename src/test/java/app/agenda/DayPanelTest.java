/*
 * Checks the panel shown under the month calendar for one day. It must list that day's saved
 * events together with the holiday on that date, and a two-item selection made by long presses
 * must be deleted through the action mode after confirmation. titles skips footer rows and any row
 * without a title_text view. Background work is awaited by blocking on an empty task submitted to
 * CalendarFragment.executor and then running the main looper.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.MainActivity;
import com.evlerex.cal.models.CalendarEvent;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.extra.chrono.EthiopicDate;

import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DayPanelTest {

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // The loop stops before the footer count at the end of the adapter; getView builds each
        // row fresh from its position.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.title_text);
            if (title != null) out.add(title.getText().toString());
        }
        return out;
    }

    @Test
    public void dayListsItsEventsAndHolidayAndDeletesASelection() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run_complete", true).putString("langpref", "en").commit();
        // Month 4, day 29 of the current Ethiopian year, the date on which Genna is expected to be
        // listed.
        EthiopicDate gena = EthiopicDate.of(EthiopicDate.now().get(ChronoField.YEAR), 4, 29);
        new CalendarEvent("Checkup", gena, "").save();
        new CalendarEvent("Visit", gena, "").save();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CalendarFragment calendar = (CalendarFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CalendarFragment).findFirst().get();
        calendar.selectDate(gena);
        // get blocks until the empty task has run on the executor; the main looper then runs what
        // was posted back to the UI.
        CalendarFragment.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();

        ListView list = activity.findViewById(R.id.today_events_list);
        List<String> shown = titles(list);
        assertTrue(shown.toString(), shown.containsAll(List.of("Checkup", "Visit", "Ethiopian Christmas (Genna)")));

        // Long presses select both events; the action mode deletes them.
        list.getOnItemLongClickListener().onItemLongClick(list, null, shown.indexOf("Checkup"), 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, shown.indexOf("Visit"), 0);
        // The title is the count joined directly to the selected string, with no space added here,
        // so two events give "2" followed by that text.
        assertEquals("2" + activity.getString(R.string.selected), calendar.actionMode.getTitle().toString());
        // Delete is invoked through a new ActionCallback on the fragment's action mode and menu,
        // as a tap on the menu item would; it opens the confirmation dialog clicked next.
        calendar.new ActionCallback().onActionItemClicked(calendar.actionMode, calendar.menu.findItem(R.id.action_delete_event));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is awaited in the same way before the database is checked.
        CalendarFragment.executor.submit(() -> { }).get();
        ShadowLooper.idleMainLooper();

        assertTrue(SugarRecord.listAll(CalendarEvent.class).isEmpty());
        // The holiday remains, because it is not one of the saved events.
        assertEquals(List.of("Ethiopian Christmas (Genna)"), titles(list));
    }
}
