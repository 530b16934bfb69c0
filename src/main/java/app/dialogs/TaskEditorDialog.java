/*
 * Creates or edits a task in a bottom sheet; a null task means a new one, and only an existing
 * task gets prefilled fields and a delete button. The chosen due date lives in dueDate, which is
 * set from the stored task or the date picker, or cleared, and updateDueDateDisplay redraws the
 * due-date row from it. save writes the inputs into the task in the active calendar, persists it,
 * reports it to the listener and closes; a confirmed delete reports null instead. Touches on
 * non-input areas hide the keyboard.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.evlerex.cal.models.Task;

import java.time.LocalDate;
import java.time.chrono.ChronoLocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoField;
import java.util.Locale;

public class TaskEditorDialog extends BottomSheetDialogFragment {

    public interface OnTaskSavedListener {
        void onTaskSaved(Task task);
    }

    public TextInputEditText titleInput;
    public TextInputEditText descriptionInput;
    public Button setDueDateButton;
    public Button clearDueDateButton;
    public TextView dueDateDisplay;
    public Button cancelButton;
    public Button saveButton;
    public Button deleteButton;

    /**
     * Null while creating a new task; save then builds a fresh Task.
     */
    public Task task;
    public OnTaskSavedListener listener;

    /**
     * Pending due date in whichever chronology it arrived; null means none. It is converted to the
     * active calendar only when displayed or saved.
     */
    public ChronoLocalDate dueDate;
    public String calendarType;

    public static TaskEditorDialog newInstance(Task task, OnTaskSavedListener listener) {
        TaskEditorDialog dialog = new TaskEditorDialog();
        dialog.task = task;
        dialog.listener = listener;
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system (rotation, process restore), the sheet has lost the task and
        // its listener, which live only in fields, so it is closed rather than left without them.
        if (listener == null) dismiss();
    }

    @Override public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        AppUtils.applyLocale(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_add_task, container, false);
    }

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
        // calendarType must be set before populateFields, which runs after bindViews so the inputs
        // exist.
        calendarType = AppUtils.getCalendarType(requireContext());
        bindViews(view);
        setupClickListeners();
        populateFields();
        setupTouchListeners(view);
    }

    private void bindViews(View view) {
        titleInput = view.findViewById(R.id.task_title_input);
        descriptionInput = view.findViewById(R.id.task_description_input);
        setDueDateButton = view.findViewById(R.id.set_due_date_btn);
        clearDueDateButton = view.findViewById(R.id.clear_due_date_btn);
        dueDateDisplay = view.findViewById(R.id.due_date_display);
        cancelButton = view.findViewById(R.id.cancel_btn);
        saveButton = view.findViewById(R.id.save_btn);
        deleteButton = view.findViewById(R.id.delete_btn);

        // Delete applies only to a task that already exists.
        if (task != null) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
    }

    public final void populateFields() {
        // For a new task updateDueDateDisplay is not called here, so the due-date row keeps its
        // layout state.
        if (task == null) return;
        titleInput.setText(task.getTitle());
        descriptionInput.setText(task.getDescription());

        if (task.hasDueDate()) {
            try {
                // Ethiopic fields are used under 'et' when an Ethiopic year is stored, otherwise
                // Gregorian ones; with both years at 0, dueDate stays null and the row shows no
                // date. An invalid stored date throws before the display update, is logged and
                // leaves the row unrefreshed.
                if (calendarType.equals("et") && task.getEtDueYear() != 0) {
                    dueDate = EthiopicDate.of(task.getEtDueYear(), task.getEtDueMonth(), task.getEtDueDay());
                } else if (task.getGrDueYear() != 0) {
                    dueDate = LocalDate.of(task.getGrDueYear(), task.getGrDueMonth(), task.getGrDueDay());
                }
                updateDueDateDisplay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setupClickListeners() {
        setDueDateButton.setOnClickListener(v -> showDatePicker());
        clearDueDateButton.setOnClickListener(v -> clearDueDate());
        cancelButton.setOnClickListener(v -> dismiss());
        saveButton.setOnClickListener(v -> save());
        deleteButton.setOnClickListener(v -> confirmDelete());
    }

    private void setupTouchListeners(View view) {
        if (view instanceof ViewGroup) {
            attachTouchListenersRecursive((ViewGroup) view);
        }
    }

    /**
     * Gives every view except text inputs and buttons a touch listener; ViewGroups get one as well
     * and are then descended into. On a press the listener hides the keyboard and clears focus
     * when an EditText holds focus. It returns false so the touch still reaches the view's own
     * handling.
     */
    private void attachTouchListenersRecursive(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (!(child instanceof EditText) && !(child instanceof Button)) {
                child.setOnTouchListener((v, event) -> {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        View currentFocus = getDialog() != null ? getDialog().getCurrentFocus() : null;
                        if (currentFocus instanceof EditText) {
                            InputMethodManager imm = (InputMethodManager) requireContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null) {
                                imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                            }
                            currentFocus.clearFocus();
                        }
                    }
                    return false;
                });
            }
            if (child instanceof ViewGroup) {
                attachTouchListenersRecursive((ViewGroup) child);
            }
        }
    }

    /**
     * The picked date replaces dueDate as given and the row is redrawn; conversion to the active
     * calendar happens later, for display or saving.
     */
    private void showDatePicker() {
        DatePickerFragment datePicker = DatePickerFragment.newInstance(calendarType);
        datePicker.setListener(new DateSelectListener() {
                                   @Override public void onDateSelected(ChronoLocalDate date) {
                                       dueDate = date;
                                       updateDueDateDisplay();
                                   }
                               }
        );

        datePicker.show(getParentFragmentManager(), "task_date_picker");
    }

    public final void clearDueDate() {
        dueDate = null;
        updateDueDateDisplay();
    }

    public final void updateDueDateDisplay() {
        // The picker callback can arrive after the sheet is detached, and without this guard the
        // requireContext call in getMonthName would throw.
        if (!isAdded()) return;

        if (dueDate == null) {
            dueDateDisplay.setVisibility(View.GONE);
            clearDueDateButton.setVisibility(View.GONE);
            setDueDateButton.setText(R.string.set_due_date);
        } else {
            dueDateDisplay.setVisibility(View.VISIBLE);
            clearDueDateButton.setVisibility(View.VISIBLE);
            setDueDateButton.setText(R.string.edit);

            String text;
            // Only 'gr' prints Gregorian here; every other type prints Ethiopic as month name, day
            // and year.
            if (calendarType.equals("gr")) {
                text = LocalDate.from(dueDate).format(DateTimeFormatter.ofPattern("MMMM dd, yyyy", Locale.getDefault()));
            } else {
                EthiopicDate d = EthiopicDate.from(dueDate);
                text = String.format(Locale.getDefault(), "%s %d, %d",
                        getMonthName(d.get(ChronoField.MONTH_OF_YEAR)),
                        d.get(ChronoField.DAY_OF_MONTH),
                        d.get(ChronoField.YEAR));
            }
            dueDateDisplay.setText(text);
        }
    }

    /**
     * A month number outside the etmonths array falls back to its digits, so the text is never
     * empty.
     */
    public final String getMonthName(int m) {
        String[] months = requireContext().getResources().getStringArray(R.array.etmonths);
        if (m >= 1 && m <= months.length) return months[m - 1];
        return String.valueOf(m);
    }

    public final void save() {
        // A title of only whitespace counts as empty; the field is flagged and nothing is saved or
        // dismissed.
        String title = titleInput.getText() != null ? titleInput.getText().toString().trim() : "";
        if (title.isEmpty()) {
            titleInput.setError(getContext().getString(R.string.task_title));
            return;
        }

        // An existing task is changed in place, so any holder of that object sees the edits.
        Task t = task != null ? task : new Task();
        t.setTitle(title);

        String description = descriptionInput.getText() != null
                ? descriptionInput.getText().toString().trim() : "";
        // An empty description is stored as null, not as an empty string.
        t.setDescription(description.isEmpty() ? null : description);

        // The due date is stored in the active calendar's form, Ethiopic under 'et' and Gregorian
        // otherwise; with no date, any stored due date is cleared.
        if (dueDate != null) {
            if (calendarType.equals("et")) {
                EthiopicDate e = EthiopicDate.from(dueDate);
                t.setDueDateFromEthiopic(e);
            } else {
                LocalDate g = LocalDate.from(dueDate);
                t.setDueDateFromGregorian(g);
            }
        } else {
            t.clearDueDate();
        }

        // The task is persisted first, then the listener is notified, then the sheet closes.
        t.save();
        if (listener != null) listener.onTaskSaved(t);
        dismiss();
    }

    /**
     * Does nothing for a new task, whose delete button is hidden anyway.
     */
    public final void confirmDelete() {
        if (task == null) return;
        new AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton(getString(R.string.yes), (d, w) -> {
                    task.delete();
                    // A null task tells the listener that the task was deleted rather than saved.
                    if (listener != null) listener.onTaskSaved(null);
                    dismiss();
                })
                .setNegativeButton(getString(R.string.no), null)
                .show();
    }
}
