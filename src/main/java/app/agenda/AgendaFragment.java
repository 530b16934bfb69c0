/*
 * Shows an agenda of calendar events, tasks and notes, with chips to pick one kind and a floating
 * button that fans out into add buttons. reloadAgenda reads events for a 90-day window from today
 * plus all tasks and notes, and merges them through AgendaHelper into the unfiltered items list.
 * It then counts each kind, and applyFilter picks the current kind, groups it and hands it to
 * AgendaAdapter2. Scrolling near the end extends the event window in further 90-day chunks. Editor
 * saves, deletes and checkbox changes end in reloadAgenda, so the list is rebuilt from stored
 * data.
 */
package app.agenda;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.joanzapata.iconify.IconDrawable;
import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AgendaHelper;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.helpers.CalendarIcon;
import com.evlerex.cal.models.AgendaItem;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.models.Category;
import com.evlerex.cal.models.Note;
import com.evlerex.cal.models.Task;
import com.orm.SugarRecord;

import app.adapter.AgendaAdapter2;

import app.dialogs.TaskEditorDialog;
import app.dialogs.EventDetailDialog;
import app.dialogs.EventEditorDialog;
import app.dialogs.NoteEditorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.threeten.extra.chrono.EthiopicDate;

/**
 * Agenda fragment with RecyclerView (no swipe), filter chips, and FAB speed dial.
 */
public class AgendaFragment extends Fragment {
    /**
     * A permission result carrying this request code triggers a reload in
     * onRequestPermissionsResult.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_AGENDA = 302;

    /**
     * The order of the constants matters: updateFilterChips walks values() cyclically from the
     * current mode to find the next kind that has items.
     */
    private enum FilterType { EVENTS, TASKS, NOTES }

    private RecyclerView recyclerView;
    private AgendaAdapter2 adapter;
    private TextView messageView;
    private View divider;
    private FloatingActionButton fabMenu;
    private ProgressBar progressBar;
    private ChipGroup filterChips;

    // FAB speed dial sub-buttons
    private View fabOverlay;
    private View fabAddEventContainer;
    private View fabAddTaskContainer;
    private View fabAddNoteContainer;
    private FloatingActionButton fabAddEvent;
    private FloatingActionButton fabAddTask;
    private FloatingActionButton fabAddNote;
    /**
     * Tracks whether the speed dial is expanded; toggleFabMenu reads it to choose between opening
     * and closing.
     */
    private boolean fabMenuOpen = false;

    private boolean reloading = false;
    /**
     * The kind currently listed. It is changed by the chip listener, and by updateFilterChips when
     * the current kind has no items or no chip is checked.
     */
    private FilterType viewMode = FilterType.EVENTS;
    /**
     * Counts over the unfiltered items, recomputed by countItems and shown in the chip labels.
     */
    private int eventCount = 0;
    private int taskCount = 0;
    private int noteCount = 0;
    /**
     * Package-private so EventActionListener can read it; the value "et" makes dialog start dates
     * use the Ethiopic calendar.
     */
    String calendarType;
    /**
     * True only while updateFilterChips changes chip state itself, so the chip listener ignores
     * those changes.
     */
    private boolean filtering = false;

    // Loaded date range
    private List<AgendaItem> items; // all loaded AgendaItems, unfiltered
    /**
     * Event window currently loaded, with startDate inclusive and endDate exclusive; reloadAgenda
     * resets it and loadMoreEvents moves endDate forward.
     */
    private java.time.LocalDate startDate;
    private java.time.LocalDate endDate;
    /**
     * Keeps repeated scroll callbacks from starting a second load while one is running.
     */
    private boolean loadingMore = false;

    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.recycler_view);
        messageView = v.findViewById(R.id.message_tv);
        divider = v.findViewById(R.id.line);
        fabMenu = v.findViewById(R.id.fab_menu);
        progressBar = v.findViewById(R.id.progressBar);
        filterChips = v.findViewById(R.id.filter_chips);

        fabOverlay = v.findViewById(R.id.fab_overlay);
        fabAddEventContainer = v.findViewById(R.id.fab_add_event_container);
        fabAddTaskContainer = v.findViewById(R.id.fab_add_task_container);
        fabAddNoteContainer = v.findViewById(R.id.fab_add_note_container);
        fabAddEvent = v.findViewById(R.id.fab_add_event);
        fabAddTask = v.findViewById(R.id.fab_add_task);
        fabAddNote = v.findViewById(R.id.fab_add_note);

        // Read once per view creation, so a changed setting applies from the next onCreateView.
        calendarType = AppUtils.getCalendarType(requireContext());
    }

    private void showProgress() {
        if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (progressBar != null) progressBar.setVisibility(View.GONE);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter starts with this empty list; later content reaches it through
        // adapter.setItems, while reloads reassign items to new lists.
        items = new ArrayList<>();
        adapter = new AgendaAdapter2(requireContext(), items);
        // Taps and long-presses on rows route back into this fragment's editors and option
        // dialogs.
        adapter.setListener(new AgendaAdapter2.AgendaListener() {
            @Override
            public void onTaskChecked(Task task, boolean isChecked) {
                setTaskCompleted(task, isChecked);
            }
            @Override
            public void onItemClick(AgendaItem item) {
                openAgendaItem(item);
            }
            @Override
            public void onTaskLongClick(Task task) {
                showTaskOptions(task);
            }
            @Override
            public void onNoteLongClick(Note note) {
                showNoteOptions(note);
            }
        });
        recyclerView.setAdapter(adapter);

        // Scroll listener for lazy timeline loading
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
                if (lm == null || loadingMore) return;
                int totalItems = lm.getItemCount();
                int lastVisible = lm.findLastVisibleItemPosition();
                // totalItems counts adapter rows, including group headers. Example: with 40 rows
                // the load starts once row 35 is visible. Because endDate advances after each
                // attempt, repeated scrolls keep reaching further ahead even when a chunk is
                // empty.
                if (totalItems > 0 && lastVisible >= totalItems - 5) {
                    loadMoreEvents();
                }
            }
        });
    }

    private void setupFilterChips() {
        String[] labels = {
            getString(R.string.events),
            getString(R.string.tasks),
            getString(R.string.notes)
        };
        FilterType[] types = { FilterType.EVENTS, FilterType.TASKS, FilterType.NOTES };
        // Tint for the check mark shown on the selected chip.
        int primaryRed = ContextCompat.getColor(requireContext(), R.color.primary_red);

        for (int i = 0; i < labels.length; i++) {
            Chip chip = new Chip(requireContext());
            chip.setText(labels[i]);
            chip.setCheckable(true);
            // ChipGroup reports the checked chip by id, so each chip needs a unique generated id.
            // The tag carries the chip's FilterType, which is how the listener, updateFilterChips
            // and selectFilter find chips.
            chip.setId(View.generateViewId());
            chip.setTag(types[i]);
            chip.setCheckedIconVisible(true);
            chip.setCheckedIconTint(ColorStateList.valueOf(primaryRed));
            filterChips.addView(chip);
        }

        filterChips.setOnCheckedChangeListener((group, checkedId) -> {
            // filtering is true while updateFilterChips checks chips itself, so those changes do
            // not re-enter applyFilter. No checked chip (NO_ID) is ignored, so unchecking the
            // active chip keeps the current viewMode.
            if (filtering || checkedId == View.NO_ID) return;
            Chip selected = group.findViewById(checkedId);
            if (selected != null && selected.getTag() instanceof FilterType) {
                FilterType type = (FilterType) selected.getTag();
                viewMode = type;
                applyFilter();
            }
        });
    }

    // =============== FAB Speed Dial ===============

    private void setupFabs() {
        // Main FAB icon
        fabMenu.setImageDrawable(new IconDrawable(requireContext(), CalendarIcon.icon_plus_1)
                .colorRes(android.R.color.white)
                .sizeDp(24));
        // Sub-FAB icons
        fabAddEvent.setImageDrawable(new IconDrawable(requireContext(), CalendarIcon.icon_calendar_clock)
                .colorRes(R.color.text_primary)
                .sizeDp(24));
        fabAddTask.setImageDrawable(new IconDrawable(requireContext(), CalendarIcon.icon_square_check_big)
                .colorRes(R.color.text_primary)
                .sizeDp(24));
        fabAddNote.setImageDrawable(new IconDrawable(requireContext(), CalendarIcon.icon_notebook_pen)
                .colorRes(R.color.text_primary)
                .sizeDp(24));

        // The main button toggles the dial, while tapping the dim overlay only closes it. Each
        // sub-button closes the dial first, then opens its editor with null, meaning a new item.
        fabMenu.setOnClickListener(v -> toggleFabMenu());
        fabOverlay.setOnClickListener(v -> closeFabMenu());
        fabAddEvent.setOnClickListener(v -> { closeFabMenu(); openAddEvent(); });
        fabAddTask.setOnClickListener(v -> { closeFabMenu(); openTaskEditor(null); });
        fabAddNote.setOnClickListener(v -> { closeFabMenu(); openNoteEditor(null); });
        // Also handle label clicks
        fabAddEventContainer.setOnClickListener(v -> fabAddEvent.performClick());
        // Taps on a row's container are forwarded to its button, so the label and the button share
        // one handler.
        fabAddTaskContainer.setOnClickListener(v -> fabAddTask.performClick());
        fabAddNoteContainer.setOnClickListener(v -> fabAddNote.performClick());
    }

    private void toggleFabMenu() {
        if (fabMenuOpen) {
            closeFabMenu();
        } else {
            openFabMenu();
        }
    }

    private void openFabMenu() {
        fabMenuOpen = true;
        fabOverlay.setVisibility(View.VISIBLE);
        fabOverlay.setAlpha(0f);
        // The overlay starts transparent and fades in, while the main button turns 45 degrees.
        fabOverlay.animate().alpha(1f).setDuration(200).start();
        fabMenu.animate().rotation(45f).setDuration(200).start();

        // Staggered from the bottom up: note at 0 ms, task at 50 ms, event at 100 ms.
        animateFabItemIn(fabAddNoteContainer, 0);
        animateFabItemIn(fabAddTaskContainer, 50);
        animateFabItemIn(fabAddEventContainer, 100);
    }

    private void closeFabMenu() {
        fabMenuOpen = false;
        fabOverlay.animate().alpha(0f).setDuration(200)
                .withEndAction(() -> fabOverlay.setVisibility(View.GONE))
                .start();
        fabMenu.animate().rotation(0f).setDuration(200).start();

        // Closing reverses the stagger, with the event row first and the note row last.
        animateFabItemOut(fabAddEventContainer, 0);
        animateFabItemOut(fabAddTaskContainer, 50);
        animateFabItemOut(fabAddNoteContainer, 100);
    }

    /**
     * Alpha and scale are reset to zero before animating, so each opening starts from a hidden
     * state.
     */
    private void animateFabItemIn(View container, long delay) {
        container.setVisibility(View.VISIBLE);
        container.setAlpha(0f);
        container.setScaleX(0f);
        container.setScaleY(0f);
        container.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200)
                .setStartDelay(delay)
                .start();
    }

    /**
     * Visibility becomes GONE only in the end action, so the container stays visible while it
     * shrinks and fades.
     */
    private void animateFabItemOut(View container, long delay) {
        container.animate()
                .alpha(0f)
                .scaleX(0f)
                .scaleY(0f)
                .setDuration(200)
                .setStartDelay(delay)
                .withEndAction(() -> container.setVisibility(View.GONE))
                .start();
    }

    // =============== Refresh ===============

    public void refresh() {
        // Public entry point for callers outside the fragment; it does the same as reloadAgenda.
        reloadAgenda();
    }

    // =============== Core reload ===============

    void reloadAgenda() {
        // Skips all work when the fragment is detached, since the later steps need a context.
        if (!isAdded() || getContext() == null) return;

        showProgress();

        // Build items for a default 90-day window
        startDate = java.time.LocalDate.now();
        // Example: taking today as day 0, events on days 0 through 89 are read. Resetting the
        // window here drops any chunks that scrolling had added.
        endDate = startDate.plusDays(90);

        List events = loadEvents(startDate, endDate);

        // Tasks and notes are read in full; only events are limited to the date window.
        List<Task> tasks = SugarRecord.listAll(Task.class);
        List<Note> notes = Note.getAllNotes();

        // Always build full aggregated list
        items = AgendaHelper.buildAgenda(events, tasks, notes, true);
        // Counts must be updated before applyFilter, because updateFilterChips uses them to label
        // chips, hide them and choose the mode.
        countItems();
        applyFilter();
        hideProgress();
    }

    /**
     * Reads every stored CalendarEvent and keeps, in storage order, those whose Gregorian date
     * lies in [from, until). A year of 0 is skipped, and an event whose fields form no valid date
     * throws inside the loop and is skipped. A failure while reading the table returns the events
     * gathered so far instead of throwing.
     */
    private List loadEvents(java.time.LocalDate from, java.time.LocalDate until) {
        List result = new ArrayList<>();
        try {
            List<CalendarEvent> allEvents = SugarRecord.listAll(CalendarEvent.class);
            if (allEvents != null) {
                for (CalendarEvent ev : allEvents) {
                    try {
                        if (ev.getGrYear() == 0) continue;
                        java.time.LocalDate date = java.time.LocalDate.of(
                                ev.getGrYear(), ev.getGrMonth(), ev.getGrDay());
                        // The range is half-open, so adjacent windows share no day: a chunk
                        // starting at the old endDate begins exactly where the previous one
                        // stopped.
                        if (!date.isBefore(from) && date.isBefore(until)) {
                            result.add(ev);
                        }
                    } catch (Throwable ignored) {
                        // Skip events with invalid date fields
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Reads the next 90 days past endDate and merges them into items. Example: with a window of
     * days 0 to 89, this reads days 90 to 179 and endDate becomes day 180. It runs synchronously
     * inside the scroll callback.
     */
    private void loadMoreEvents() {
        if (loadingMore) return;
        loadingMore = true;

        java.time.LocalDate newEnd = endDate.plusDays(90);
        List moreEvents = loadEvents(endDate, newEnd);

        if (!moreEvents.isEmpty()) {
            // Rebuild items: keep existing non-header items, append new events
            List<AgendaItem> keepItems = new ArrayList<>();
            // Headers are dropped because applyFilter regroups from scratch; existing events,
            // tasks and notes are kept.
            for (AgendaItem ai : items) {
                if (!ai.isSectionHeader()) keepItems.add(ai);
            }
            for (Object evObj : moreEvents) {
                // New events are wrapped directly in AgendaItem rather than passed through
                // AgendaHelper.buildAgenda.
                keepItems.add(new AgendaItem((CalendarEvent) evObj));
            }
            // Grouping expects items in date order, and the new chunk comes in storage order.
            Collections.sort(keepItems);
            items = keepItems;
            countItems();
            applyFilter();
        }

        // Moves even when nothing was found, so the next trigger reads a later range instead of
        // the same empty one.
        endDate = newEnd;
        loadingMore = false;
    }

    /**
     * Calls updateFilterChips first because it may change viewMode. It then keeps only items of
     * that kind from the unfiltered list, groups events and tasks through AgendaHelper, and shows
     * the empty message when nothing is left.
     */
    private void applyFilter() {
        if (!isAdded() || getContext() == null) return;
        updateFilterChips();

        List<AgendaItem> filtered = new ArrayList<>();
        for (AgendaItem ai : items) {
            switch (viewMode) {
                case TASKS:
                    if (ai.isTask()) filtered.add(ai);
                    break;
                case NOTES:
                    if (ai.isNote()) filtered.add(ai);
                    break;
                case EVENTS:
                default:
                    if (ai.isEvent()) filtered.add(ai);
                    break;
            }
        }

        // Notes are not grouped
        if (viewMode != FilterType.NOTES) {
            filtered = AgendaHelper.groupAgendaItems(requireContext(), filtered);
        }
        adapter.setItems(filtered);
        if (filtered.isEmpty()) {
            showEmptyMessage();
        } else {
            hideEmptyMessage();
        }
    }

    /**
     * Relabels each chip with its count, e.g. "Tasks (3)", and hides chips whose count is 0. It
     * moves viewMode to another kind when no chip is checked or the current kind's chip has just
     * been hidden.
     */
    private void updateFilterChips() {
        if (filterChips == null) return;
        filtering = true;

        boolean hasEvents = eventCount > 0;
        boolean hasTasks = taskCount > 0;
        boolean hasNotes = noteCount > 0;

        // Check whether any chip is currently checked
        boolean anyChecked = false;
        // This check runs before any visibility changes, so it reflects the chip state left by the
        // previous pass.
        for (int i = 0; i < filterChips.getChildCount(); i++) {
            View child = filterChips.getChildAt(i);
            if (child instanceof Chip && ((Chip) child).isChecked()) {
                anyChecked = true;
                break;
            }
        }

        for (int i = 0; i < filterChips.getChildCount(); i++) {
            View child = filterChips.getChildAt(i);
            if (child instanceof Chip) {
                Chip chip = (Chip) child;
                FilterType type = (FilterType) chip.getTag();
                if (type == null) continue;
                switch (type) {
                    case EVENTS:
                        chip.setText(getString(R.string.events) + " (" + eventCount + ")");
                        chip.setVisibility(hasEvents ? View.VISIBLE : View.GONE);
                        break;
                    case TASKS:
                        chip.setText(getString(R.string.tasks) + " (" + taskCount + ")");
                        chip.setVisibility(hasTasks ? View.VISIBLE : View.GONE);
                        break;
                    case NOTES:
                        chip.setText(getString(R.string.notes) + " (" + noteCount + ")");
                        chip.setVisibility(hasNotes ? View.VISIBLE : View.GONE);
                        break;
                }
            }
        }

        // If no chip is checked or the current filter's chip was just hidden, switch to next available
        FilterType current = viewMode;
        boolean needsAutoSwitch = true;
        if (anyChecked) {
            boolean hiddenNow = (current == FilterType.EVENTS && !hasEvents)
                    || (current == FilterType.TASKS && !hasTasks)
                    || (current == FilterType.NOTES && !hasNotes);
            if (!hiddenNow) needsAutoSwitch = false;
        }

        // The search starts at the kind after the current one and wraps around, testing the
        // current kind last. Example: viewMode TASKS with 0 tasks, 2 events and 1 note tests NOTES
        // first and picks it. On first load nothing is checked, so from EVENTS it tries TASKS
        // first. If every count is 0, viewMode and the chips stay as they were.
        if (needsAutoSwitch) {
            FilterType[] types = FilterType.values();
            int idx = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == current) { idx = i; break; }
            }
            for (int offset = 1; offset <= types.length; offset++) {
                int checkIdx = (idx + offset) % types.length;
                FilterType checkType = types[checkIdx];
                boolean available = (checkType == FilterType.EVENTS && hasEvents)
                        || (checkType == FilterType.TASKS && hasTasks)
                        || (checkType == FilterType.NOTES && hasNotes);
                if (available) {
                    // viewMode is set here directly because the listener ignores the setChecked
                    // below while filtering is true.
                    viewMode = checkType;
                    for (int i = 0; i < filterChips.getChildCount(); i++) {
                        View child = filterChips.getChildAt(i);
                        if (child instanceof Chip && ((Chip) child).getTag() == checkType) {
                            ((Chip) child).setChecked(true);
                            break;
                        }
                    }
                    break;
                }
            }
        }

        filtering = false;
    }

    /**
     * Checks the chip for the given type and lets the chip listener set viewMode and reapply the
     * filter. It does nothing when that kind is already shown, and it needs setupFilterChips to
     * have run.
     */
    public void selectFilter(FilterType type) {
        if (viewMode == type) return;
        for (int i = 0; i < filterChips.getChildCount(); i++) {
            View child = filterChips.getChildAt(i);
            if (child instanceof Chip && ((Chip) child).getTag() == type) {
                ((Chip) child).setChecked(true);
                return;
            }
        }
    }

    /**
     * Each item counts toward at most one kind, because the checks are chained with else; items
     * that match none of the three checks are not counted.
     */
    private void countItems() {
        eventCount = 0;
        taskCount = 0;
        noteCount = 0;
        for (AgendaItem ai : items) {
            if (ai.isEvent()) eventCount++;
            else if (ai.isTask()) taskCount++;
            else if (ai.isNote()) noteCount++;
        }
    }

    /**
     * Swaps the divider for the message; hideEmptyMessage does the reverse.
     */
    private void showEmptyMessage() {
        if (messageView != null) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText("{icon-info 48sp}" + "\n\n" + getString(R.string.no_tasks));
        }
        if (divider != null)
            divider.setVisibility(View.GONE);
    }

    private void hideEmptyMessage() {
        if (messageView != null)
            messageView.setVisibility(View.GONE);
        if (divider != null)
            divider.setVisibility(View.VISIBLE);
    }

    // =============== Interaction handlers ===============

    private void openAgendaItem(AgendaItem item) {
        // Each branch also checks the wrapped object, so an item flagged with a kind but lacking
        // its object is ignored.
        if (item.isEvent() && item.getEvent() != null) {
            openEventEditor(item.getEvent());
        } else if (item.isTask() && item.getTask() != null) {
            openTaskEditor(item.getTask());
        } else if (item.isNote() && item.getNote() != null) {
            openNoteEditor(item.getNote());
        }
    }

    /**
     * A null task opens a blank editor. After a save the list reloads, and for a new task the
     * Tasks chip is then selected.
     */
    private void openTaskEditor(Task task) {
        TaskEditorDialog dialog = TaskEditorDialog.newInstance(task, saved -> {
            reloadAgenda();
            if (task == null) {
                selectFilter(FilterType.TASKS);
            }
        });
        dialog.show(getChildFragmentManager(), "add_task");
    }

    private void openNoteEditor(Note note) {
        // As with tasks: a null note means a new one, and only a new note switches the filter to
        // Notes after saving.
        NoteEditorDialog dialog = NoteEditorDialog.newInstance(note, saved -> {
            reloadAgenda();
            if (note == null) {
                selectFilter(FilterType.NOTES);
            }
        });
        dialog.show(getChildFragmentManager(), "add_note");
    }

    private void openAddEvent() {
        openEventEditor(null);
    }

    private void openEventEditor(CalendarEvent event) {
        java.time.chrono.ChronoLocalDate initialDate;
        // The start date is computed for both cases but is passed only to the new-event editor.
        if (event != null && event.getGrYear() != 0) {
            initialDate = java.time.LocalDate.of(
                event.getGrYear(), event.getGrMonth(), event.getGrDay());
            // Converts the Gregorian date to the Ethiopic calendar when that calendar is set;
            // calendarType must be non-null here.
            if (calendarType.equals("et")) {
                initialDate = EthiopicDate.from((java.time.LocalDate) initialDate);
            }
        } else {
            if (calendarType.equals("et")) {
                initialDate = EthiopicDate.now();
            } else {
                initialDate = java.time.LocalDate.now();
            }
        }
        // An existing event opens a detail dialog whose delete and edit actions are handled by
        // EventActionListener.
        if (event != null) {
            // Editing existing event — show detail dialog first
            EventDetailDialog detailDialog = EventDetailDialog.newInstance(
                    event, new EventActionListener(this));
            detailDialog.show(getChildFragmentManager(), "event_detail");
            return;
        }

        // Creating new event
        EventEditorDialog dialog = EventEditorDialog.newInstance(null, initialDate, saved -> {
            reloadAgenda();
            selectFilter(FilterType.EVENTS);
        });
        dialog.show(getChildFragmentManager(), "add_event");
    }

    /**
     * The order of the items fixes the which index: 0 edits, and 1 asks for confirmation before
     * deleting.
     */
    private void showTaskOptions(Task task) {
        if (!isAdded() || getContext() == null) return;
        new AlertDialog.Builder(requireContext())
            .setTitle(task.getTitle())
            .setItems(new CharSequence[]{ getString(R.string.edit), getString(R.string.delete) },
                (dialog, which) -> {
                    if (which == 0) {
                        openTaskEditor(task);
                    } else if (which == 1) {
                        confirmDeleteTask(task);
                    }
                })
            .show();
    }

    private void showNoteOptions(Note note) {
        if (!isAdded() || getContext() == null) return;
        new AlertDialog.Builder(requireContext())
            .setTitle(note.getTitle())
            .setItems(new CharSequence[]{ getString(R.string.edit), getString(R.string.delete) },
                (dialog, which) -> {
                    if (which == 0) {
                        openNoteEditor(note);
                    } else if (which == 1) {
                        confirmDeleteNote(note);
                    }
                })
            .show();
    }

    /**
     * Deletion happens only on the positive button, and the list then reloads so counts and chips
     * update.
     */
    private void confirmDeleteTask(Task task) {
        if (!isAdded() || getContext() == null) return;
        new AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.are_you_sure))
            .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                task.delete();
                reloadAgenda();
            })
            .setNegativeButton(getString(R.string.no), null)
            .show();
    }

    private void confirmDeleteNote(Note note) {
        if (!isAdded() || getContext() == null) return;
        new AlertDialog.Builder(requireContext())
            .setMessage(getString(R.string.are_you_sure))
            .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                note.delete();
                reloadAgenda();
            })
            .setNegativeButton(getString(R.string.no), null)
            .show();
    }

    // =============== Lifecycle ===============

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views are bound first, the adapter and its list exist before any reload,
        // and the chips exist before reloadAgenda so updateFilterChips can label and select them.
        View v = inflater.inflate(R.layout.agenda, container, false);
        bindViews(v);
        setupRecyclerView();
        setupFabs();
        setupFilterChips();
        reloadAgenda();
        Category.createDefaultCategories();
        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_AGENDA) {
            reloadAgenda();
        }
    }

    @Override
    public void onResume() {
        // Reloads each time the fragment resumes so changes made elsewhere appear; the null check
        // skips the call until views exist.
        super.onResume();
        if (recyclerView != null) {
            reloadAgenda();
        }
    }

    /**
     * Saves the new state at once. The reload is posted to the list's queue, so it runs after the
     * current checkbox callback returns rather than inside the adapter's own callback.
     */
    void setTaskCompleted(Task task, boolean completed) {
        task.setCompleted(completed);
        task.save();
        if (recyclerView != null && isAdded()) {
            recyclerView.post(() -> reloadAgenda());
        }
    }
}
