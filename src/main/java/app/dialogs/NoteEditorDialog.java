/*
 * Bottom-sheet fragment for editing a note's title, content and optional date. newInstance puts
 * the note and callback into plain fields. The date being edited is kept as a ChronoLocalDate in
 * the calendar the app setting names. onViewCreated binds the buttons and loads any existing note.
 * save and confirmDelete persist through the Note itself, report to the listener and close the
 * sheet. updateDateDisplay keeps the date label and buttons in step with the date field.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.agenda.DatePickerFragment;

import org.threeten.extra.chrono.EthiopicDate;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.textfield.TextInputEditText;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.DateSelectListener;
import com.evlerex.cal.models.Note;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Locale;

/**
 * Bottom sheet that creates a note when note is null and edits it in place otherwise, with an
 * optional date; delete is offered only when editing.
 */
public class NoteEditorDialog extends BottomSheetDialogFragment {

    /**
     * Called with the stored note after a save, or with null after a delete, just before the sheet
     * closes.
     */
    public interface OnNoteSavedListener {
        /** note is null when the note was deleted. */
        void onNoteSaved(Note note);
    }

    public TextInputEditText titleInput;
    public TextInputEditText contentInput;
    public Button setDateButton;
    public Button clearDateButton;
    public TextView dateDisplay;
    public Button cancelButton;
    public Button saveButton;
    public Button deleteButton;

    public Note note;
    public OnNoteSavedListener listener;

    /**
     * Null means no date; otherwise it holds an EthiopicDate or LocalDate when loaded from the
     * note, or whatever the picker returned.
     */
    public ChronoLocalDate date;
    public String calendarType;

    /**
     * A null note opens the sheet in create mode; neither argument goes into the fragment's
     * arguments bundle, so both exist only in these fields.
     */
    public static NoteEditorDialog newInstance(Note note, OnNoteSavedListener listener) {
        NoteEditorDialog dialog = new NoteEditorDialog();
        dialog.note = note;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the sheet has lost the note and
        // its listener, which live only in fields, so it is closed rather than left without them.
        if (listener == null) dismiss();
    }

    @Override public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * Applies the app's chosen locale before views inflate, so strings and date formats follow
     * that setting.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.applyLocale(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_note, container, false);
    }

    /**
     * Expands the sheet fully and skips the collapsed state, so dragging down dismisses it instead
     * of stopping half way; done in onStart because the dialog and its sheet view exist by then.
     */
    @Override public void onStart() {
        super.onStart();
        BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setSkipCollapsed(true);
            }
        }
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read once each time the view is created; a change to the setting while the sheet is open
        // is not picked up.
        calendarType = AppUtils.getCalendarType(requireContext());
        titleInput = view.findViewById(R.id.note_title_input);
        contentInput = view.findViewById(R.id.note_content_input);
        setDateButton = view.findViewById(R.id.set_date_btn);
        clearDateButton = view.findViewById(R.id.clear_date_btn);
        dateDisplay = view.findViewById(R.id.date_display);
        cancelButton = view.findViewById(R.id.cancel_btn);
        saveButton = view.findViewById(R.id.save_btn);
        deleteButton = view.findViewById(R.id.delete_btn);
        // Delete only applies to an existing note, so it is hidden in create mode.
        deleteButton.setVisibility(note != null ? View.VISIBLE : View.GONE);

        setDateButton.setOnClickListener(v -> showDatePicker());
        clearDateButton.setOnClickListener(v -> {
            // Clearing only changes the field; the note keeps its stored date until save calls
            // clearDate.
            date = null;
            updateDateDisplay();
        });
        cancelButton.setOnClickListener(v -> dismiss());
        saveButton.setOnClickListener(v -> save());
        deleteButton.setOnClickListener(v -> confirmDelete());

        if (note != null) {
            titleInput.setText(note.getTitle());
            contentInput.setText(note.getContent());
            if (note.hasDate()) {
                // Rebuilds the date from the note's Ethiopic fields when calendarType is et,
                // otherwise from its Gregorian fields.
                date = calendarType.equals("et")
                        ? EthiopicDate.of(note.getEtYear(), note.getEtMonth(), note.getEtDay())
                        : LocalDate.of(note.getGrYear(), note.getGrMonth(), note.getGrDay());
            }
        }
        updateDateDisplay();
    }

    private void showDatePicker() {
        // The picker opens in the same calendar type, and its result replaces date and refreshes
        // the label through the listener.
        DatePickerFragment datePicker = DatePickerFragment.newInstance(calendarType);
        datePicker.setListener(new DateSelectListener() {
            @Override public void onDateSelected(ChronoLocalDate selected) {
                date = selected;
                updateDateDisplay();
            }
        });
        datePicker.show(getParentFragmentManager(), "note_date_picker");
    }

    public final void updateDateDisplay() {
        // The picker callback can arrive after the sheet is detached, when the views and
        // requireContext are no longer usable, so the update is skipped then.
        if (!isAdded()) return;
        if (date == null) {
            dateDisplay.setVisibility(View.GONE);
            clearDateButton.setVisibility(View.GONE);
            setDateButton.setText(R.string.set_date);
            return;
        }
        dateDisplay.setVisibility(View.VISIBLE);
        clearDateButton.setVisibility(View.VISIBLE);
        setDateButton.setText(R.string.edit);
        // LocalDate.from also converts an EthiopicDate, so the label works either way; e.g.
        // 2024-09-11 shows as September 11, 2024 in an English locale.
        if (calendarType.equals("gr")) {
            dateDisplay.setText(LocalDate.from(date).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.getDefault())));
        } else {
            EthiopicDate d = EthiopicDate.from(date);
            String[] months = requireContext().getResources().getStringArray(R.array.etmonths);
            // Month names come from the etmonths array indexed from 0, so month 13 reads the
            // thirteenth entry; day and year print as Western digits in the default locale.
            dateDisplay.setText(String.format(Locale.getDefault(), "%s %d, %d",
                    months[d.get(ChronoField.MONTH_OF_YEAR) - 1], d.get(ChronoField.DAY_OF_MONTH), d.get(ChronoField.YEAR)));
        }
    }

    /** A blank title shows an error on the field and leaves the sheet open. */
    public final void save() {
        // getText can be null, so both fields fall back to an empty string, and whitespace is
        // trimmed before the blank check.
        String title = titleInput.getText() != null ? titleInput.getText().toString().trim() : "";
        if (title.isEmpty()) {
            titleInput.setError(getString(R.string.note_title));
            return;
        }
        String content = contentInput.getText() != null ? contentInput.getText().toString().trim() : "";
        // In edit mode the passed note is changed in place, so the caller's object holds the new
        // text even before the listener fires; in create mode a new Note is built from the trimmed
        // text.
        Note n = note != null ? note : new Note(title, content);
        n.setTitle(title);
        n.setContent(content);
        // The date is stored through the Note setter for the active calendar, and from() converts
        // it first if it is held in the other chronology.
        if (date == null) {
            n.clearDate();
        } else if (calendarType.equals("et")) {
            n.setDateFromEthiopic(EthiopicDate.from(date));
        } else {
            n.setDateFromGregorian(LocalDate.from(date));
        }
        // Persists before notifying, so the listener receives a note that is already stored.
        n.save();
        if (listener != null) listener.onNoteSaved(n);
        dismiss();
    }

    public final void confirmDelete() {
        // There is nothing to delete in create mode, where the button is also hidden.
        if (note == null) return;
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton(getString(R.string.yes), (d, w) -> {
                    // Deletes only after the user confirms; choosing No leaves both the note and
                    // the sheet as they were.
                    note.delete();
                    if (listener != null) listener.onNoteSaved(null);
                    dismiss();
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }
}
