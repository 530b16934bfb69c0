/*
 * Drives the agenda tab of MainActivity under Robolectric on a fixed screen size, using the same
 * clicks a user makes, and checks both the rows the RecyclerView shows and the records Sugar ORM
 * stored. setUp marks the first run as done and picks English before any activity is built.
 * openAgenda must run before find, rows or row, because they read the agenda field it sets. Each
 * click that posts work is followed by idle, so the main looper runs that work before the next
 * check.
 */
package app.agenda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.MainActivity;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.models.Note;
import com.evlerex.cal.models.Task;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.threeten.extra.chrono.EthiopicDate;

import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.dialogs.NoteEditorDialog;
import app.dialogs.TaskEditorDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AgendaTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AgendaFragment agenda;

    @Before
    public void setUp() {
        // commit writes synchronously, so both values are in place before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("first_run_complete", true).putString("langpref", "en").commit();
    }

    private void openAgenda() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        // Lets the pager attach the fragment for page 2 before it is looked up among the
        // activity's fragments.
        idle();
        // get throws NoSuchElementException when no AgendaFragment was added, which fails the test
        // at once.
        agenda = (AgendaFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AgendaFragment).findFirst().get();
    }

    private static void idle() {
        // Also runs tasks posted with delays of up to one second, not just those due now.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View find(int id) {
        return agenda.requireView().findViewById(id);
    }

    /** The text of each visible row: a section title, or a task's, note's or event's title. */
    private List<String> rows() {
        RecyclerView list = (RecyclerView) find(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Each id found in a row adds one entry. row compares rows().get(i) with child i,
            // which matches only while each child yields exactly one entry.
            for (int id : new int[]{R.id.section_title, R.id.task_title, R.id.note_title, R.id.text}) {
                TextView text = row.findViewById(id);
                if (text != null) out.add(text.getText().toString());
            }
        }
        return out;
    }

    private View row(String text) {
        RecyclerView list = (RecyclerView) find(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // rows() is rebuilt on every step of this loop.
            if (rows().get(i).equals(text)) return list.getChildAt(i);
        }
        // Reaching this point means no visible child matched; the message lists what was shown.
        throw new AssertionError(text + " not in " + rows());
    }

    private void addFromFab(int fab) {
        // The floating menu is opened first; fab is the id of one of the add buttons clicked after
        // it.
        find(R.id.fab_menu).performClick();
        find(fab).performClick();
        idle();
    }

    private static void confirm() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
        idle();
    }

    @Test
    public void taskIsAddedInItsGroupCompletedAndDeleted() {
        openAgenda();
        addFromFab(R.id.fab_add_task);
        // The same add_task tag is used when an existing task is opened for editing in the next
        // test.
        TaskEditorDialog editor = (TaskEditorDialog) agenda.getChildFragmentManager().findFragmentByTag("add_task");
        editor.titleInput.setText("Pay rent");
        editor.setDueDateButton.performClick();
        idle();
        DatePickerFragment picker = (DatePickerFragment) agenda.getChildFragmentManager().findFragmentByTag("task_date_picker");
        // The pickers take an Ethiopian year, month and day, so tomorrow is converted to the
        // Ethiopian calendar before it is set.
        EthiopicDate tomorrow = EthiopicDate.from(LocalDate.now().plusDays(1));
        picker.yearPicker.setValue(tomorrow.get(ChronoField.YEAR));
        picker.monthPicker.setValue(tomorrow.get(ChronoField.MONTH_OF_YEAR));
        picker.dayPicker.setValue(tomorrow.get(ChronoField.DAY_OF_MONTH));
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.saveButton.performClick();
        idle();

        // get(0) relies on this test starting with no saved tasks.
        Task task = SugarRecord.listAll(Task.class).get(0);
        // The task stores its due day in both calendars; each is compared with tomorrow's day in
        // its own calendar.
        assertEquals(LocalDate.now().plusDays(1).getDayOfMonth(), task.getGrDueDay());
        assertEquals(tomorrow.get(ChronoField.DAY_OF_MONTH), task.getEtDueDay());
        // A task due tomorrow sits under the Tomorrow section header, which is a row of its own.
        assertEquals(List.of(activity.getString(R.string.tomorrow), "Pay rent"), rows());

        row("Pay rent").findViewById(R.id.task_checkbox).performClick();
        idle();
        assertTrue(SugarRecord.findById(Task.class, task.getId()).isCompleted());
        TextView title = row("Pay rent").findViewById(R.id.task_title);
        // A completed task's title is drawn struck through, checked here through the paint flag
        // bit.
        assertTrue((title.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        row("Pay rent").performLongClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        // The long-press menu's entry at position 1 was chosen above. It asks for confirmation,
        // and only the positive button deletes the record.
        confirm();
        assertTrue(SugarRecord.listAll(Task.class).isEmpty());
        // The emptied list shows no section header either, so a group with no items is not drawn.
        assertTrue(rows().isEmpty());
    }

    @Test
    public void anEditorAndItsDatePickerCloseWhenRecreatedWithoutTheirCaller() {
        // The task is saved before the activity starts, so it is listed and can be opened for
        // editing.
        new Task("Pay rent").save();
        openAgenda();
        row("Pay rent").performClick();
        idle();
        ((TaskEditorDialog) agenda.getChildFragmentManager().findFragmentByTag("add_task")).setDueDateButton.performClick();
        idle();
        // recreate destroys and rebuilds the activity, restoring its fragments from saved state,
        // while the editor and its date picker are open.
        controller.recreate();
        idle();
        // Left open, the editor would save the task as a new one and the picker's OK would crash.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof AgendaFragment)
                .allMatch(f -> f.getChildFragmentManager().getFragments().isEmpty()));
        // Still one task, so nothing was saved as a duplicate while the activity was recreated.
        assertEquals(1, SugarRecord.count(Task.class));
    }

    @Test
    public void noteIsAddedEditedAndDeleted() {
        openAgenda();
        addFromFab(R.id.fab_add_note);
        NoteEditorDialog editor = (NoteEditorDialog) agenda.getChildFragmentManager().findFragmentByTag("add_note");
        editor.titleInput.setText("Idea");
        editor.contentInput.setText("Bring water");
        editor.saveButton.performClick();
        idle();
        assertEquals(List.of("Idea"), rows());

        row("Idea").performClick();
        idle();
        // The editor is fetched again, because opening the note shows a new dialog under the same
        // add_note tag.
        editor = (NoteEditorDialog) agenda.getChildFragmentManager().findFragmentByTag("add_note");
        // The content was loaded from the saved note, even though the list shows only the title.
        assertEquals("Bring water", editor.contentInput.getText().toString());
        editor.titleInput.setText("Better idea");
        editor.saveButton.performClick();
        idle();
        assertEquals(List.of("Better idea"), rows());
        List<Note> notes = SugarRecord.listAll(Note.class);
        // One note after the edit: saving an opened note updates its record instead of adding
        // another.
        assertEquals(1, notes.size());
        assertEquals("Better idea", notes.get(0).getTitle());

        row("Better idea").performClick();
        idle();
        ((NoteEditorDialog) agenda.getChildFragmentManager().findFragmentByTag("add_note")).deleteButton.performClick();
        idle();
        // The delete button asks for confirmation; the record is removed only after the positive
        // button.
        confirm();
        assertTrue(SugarRecord.listAll(Note.class).isEmpty());
        assertTrue(rows().isEmpty());
    }

    /**
     * Finds the chip whose text is its label followed by " (1)", the count of matching items. A
     * label shown with any other count fails the test.
     */
    private Chip chip(ChipGroup chips, int label) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            Chip chip = (Chip) chips.getChildAt(i);
            if (chip.getText().toString().equals(activity.getString(label) + " (1)")) return chip;
        }
        throw new AssertionError(activity.getString(label));
    }

    @Test
    public void filterChipsLimitTheListToTheirKind() {
        // Three items, one of each kind. The event is three days ahead and the task has no due
        // date.
        new CalendarEvent("Wedding", EthiopicDate.from(LocalDate.now().plusDays(3)), "").save();
        new Task("Buy gift").save();
        new Note("Gift ideas", "").save();
        openAgenda();
        ChipGroup chips = (ChipGroup) find(R.id.filter_chips);
        // With no chip chosen, only the task is listed, under its No due date header; the event
        // and the note are absent.
        assertEquals(List.of(activity.getString(R.string.no_due_date), "Buy gift"), rows());

        chip(chips, R.string.events).performClick();
        idle();
        // An event three days ahead is listed under This week.
        assertEquals(List.of(activity.getString(R.string.this_week), "Wedding"), rows());
        chip(chips, R.string.notes).performClick();
        idle();
        // Notes are listed with no section header.
        assertEquals(List.of("Gift ideas"), rows());
    }
}
