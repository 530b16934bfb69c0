/*
 * Turns a flat list of agenda entries into RecyclerView rows, choosing one of four row layouts per
 * entry and filling it from an event, a task, a note or a plain section title. getItemViewType
 * maps each entry's type to a view-type constant, onCreateViewHolder inflates the matching layout
 * through a theme-aware context, and onBindViewHolder hands each holder to its own bind method.
 * Dates are shown as today or tomorrow where they match, and otherwise either as Gregorian text or
 * converted to the Ethiopic calendar, depending on calendarType, which is read once at
 * construction. Clicks, long clicks and checkbox changes go to an optional listener that can be
 * set at any time, because each handler reads the field only when it fires.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import org.threeten.extra.chrono.EthiopicDate;

import com.evlerex.cal.R;
import com.evlerex.cal.helpers.AppUtils;
import com.evlerex.cal.models.AgendaItem;
import com.evlerex.cal.models.CalendarEvent;
import com.evlerex.cal.models.Note;
import com.evlerex.cal.models.Task;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * RecyclerView Adapter for Agenda view
 * Handles section headers, events, tasks and notes
 *
 */
public class AgendaAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * Used only to inflate rows, so row layouts follow the app's chosen night mode; strings,
     * colors and month names are still read from the plain context.
     */
    public Context themedContext;
    /**
     * Never null after the constructor or setItems. The caller's list is kept by reference, so
     * changes made to it elsewhere need setItems or a notify call before the rows reflect them.
     */
    public List<AgendaItem> items;
    /**
     * May be null at any point; every handler checks it when it fires rather than when it is
     * bound.
     */
    public AgendaListener listener;
    /**
     * Every formatter compares this with equals, so any value other than "gr" takes the Ethiopic
     * conversion path. It is not refreshed if the setting changes after the adapter is built.
     */
    public String calendarType; // "gr" selects Gregorian formatting

    // View types
    private static final int ITEM_TYPE_SECTION_HEADER = 0;
    /**
     * Events are also the fallback: getItemViewType returns this for any entry type not matched,
     * and onCreateViewHolder inflates the event layout for any unknown view type.
     */
    private static final int ITEM_TYPE_EVENT = 1;
    private static final int ITEM_TYPE_TASK = 2;
    private static final int ITEM_TYPE_NOTE = 3;

    /**
     * The adapter raises these callbacks but never acts on them itself; completing, opening or
     * editing entries is left to the implementer.
     */
    public interface AgendaListener {
        void onItemClick(AgendaItem item);
        void onTaskChecked(Task task, boolean checked);
        void onTaskLongClick(Task task);
        void onNoteLongClick(Note note);
    }

    /**
     * Each holder looks up its child views once when it is created, so rebinding a recycled row
     * does not search the view tree again.
     */
    public static class EventHolder extends RecyclerView.ViewHolder {
        public View colorView;
        public TextView nameText;
        public TextView eventTime;

        public EventHolder(View v) {
            super(v);
            colorView = v.findViewById(R.id.color_view);
            nameText = v.findViewById(R.id.text);
            eventTime = v.findViewById(R.id.event_time);
        }
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView title;
        public TextView description;
        public View dueDateChip;
        public TextView dueDateText;
        public View subtasksChip;
        public TextView subtasksText;
        public View metadataContainer;
        public ProgressBar progressBar;

        public TaskHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.task_checkbox);
            title = itemView.findViewById(R.id.task_title);
            description = itemView.findViewById(R.id.task_description);
            dueDateChip = itemView.findViewById(R.id.due_date_chip);
            dueDateText = itemView.findViewById(R.id.due_date_text);
            subtasksChip = itemView.findViewById(R.id.subtasks_chip);
            subtasksText = itemView.findViewById(R.id.subtasks_text);
            metadataContainer = itemView.findViewById(R.id.metadata_container);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }
    }

    public static class SectionHeaderHolder extends RecyclerView.ViewHolder {
        public TextView sectionTitle;

        public SectionHeaderHolder(View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.section_title);
        }
    }

    public static class NoteHolder extends RecyclerView.ViewHolder {
        public TextView noteTitle;
        public TextView noteContent;
        public TextView noteDate;
        public View linkedIndicator;
        public TextView linkedText;

        public NoteHolder(View itemView) {
            super(itemView);
            noteTitle = itemView.findViewById(R.id.note_title);
            noteContent = itemView.findViewById(R.id.note_content);
            noteDate = itemView.findViewById(R.id.note_date);
            linkedIndicator = itemView.findViewById(R.id.linked_indicator);
            linkedText = itemView.findViewById(R.id.linked_text);
        }
    }

    /**
     * A null list becomes an empty one, so getItemCount returns zero instead of throwing. The
     * theme is resolved once here, so a night-mode change made later does not affect this adapter.
     */
    public AgendaAdapter2(Context context, List<AgendaItem> items) {
        this.context = context;
        this.themedContext = resolveThemedContext(context);
        this.items = items != null ? items : new ArrayList<>();
        this.calendarType = AppUtils.getCalendarType(context);
    }

    /**
     * Follow-system mode keeps the given context unchanged. Forced night mode wraps it in the dark
     * theme, and every other mode, including forced day, wraps it in the light AppTheme.
     */
    private Context resolveThemedContext(Context context) {
        int nightMode = AppCompatDelegate.getDefaultNightMode();
        if (nightMode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            return context;
        }
        int themeResId = nightMode == AppCompatDelegate.MODE_NIGHT_YES
                ? R.style.AppTheme_Dark : R.style.AppTheme;
        return new ContextThemeWrapper(context, themeResId);
    }

    /**
     * Only task, section-header and note entries get their own types; events and any other entry
     * type fall through to the event row.
     */
    @Override
    public int getItemViewType(int position) {
        AgendaItem item = items.get(position);
        switch (item.getType()) {
            case TASK:
                return ITEM_TYPE_TASK;
            case SECTION_HEADER:
                return ITEM_TYPE_SECTION_HEADER;
            case NOTE:
                return ITEM_TYPE_NOTE;
            default:
                return ITEM_TYPE_EVENT;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating from themedContext applies the resolved theme to the new row. Passing false
        // for attachToRoot leaves attaching the row to the RecyclerView.
        LayoutInflater inflater = LayoutInflater.from(themedContext);
        switch (viewType) {
            case ITEM_TYPE_TASK: {
                View view = inflater.inflate(R.layout.agenda_task_item, parent, false);
                return new TaskHolder(view);
            }
            case ITEM_TYPE_SECTION_HEADER: {
                View view = inflater.inflate(R.layout.agenda_section_header, parent, false);
                return new SectionHeaderHolder(view);
            }
            case ITEM_TYPE_NOTE: {
                View view = inflater.inflate(R.layout.agenda_note_item, parent, false);
                return new NoteHolder(view);
            }
            case ITEM_TYPE_EVENT:
            default: {
                View view = inflater.inflate(R.layout.agenda_list_item, parent, false);
                return new EventHolder(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AgendaItem item = items.get(position);

        // Each cast relies on the holder having been created by onCreateViewHolder for this same
        // view type, which getItemViewType decides for the position.
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_TASK:
                bindTaskItem((TaskHolder) holder, item);
                break;
            case ITEM_TYPE_SECTION_HEADER:
                bindSectionHeader((SectionHeaderHolder) holder, item);
                break;
            case ITEM_TYPE_NOTE:
                bindNoteItem((NoteHolder) holder, item);
                break;
            case ITEM_TYPE_EVENT:
                bindEventItem((EventHolder) holder, item);
                break;
        }
    }

    /**
     * A null event returns before any view is touched, so a recycled holder keeps whatever it
     * showed before.
     */
    public final void bindEventItem(EventHolder holder, AgendaItem item) {
        CalendarEvent event = item.getEvent();
        if (event == null) return;

        holder.nameText.setText(event.getName());
        // An empty result hides the time line entirely, so an event with no usable date and no
        // time shows only its name.
        String meta = formatEventMeta(event);
        if (meta == null || meta.isEmpty()) {
            holder.eventTime.setVisibility(View.GONE);
        } else {
            holder.eventTime.setVisibility(View.VISIBLE);
            holder.eventTime.setText(meta);
        }

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            // The item is captured in the lambda at bind time, so the callback reports the entry
            // bound to this row when the click happens.
            if (listener != null) {
                listener.onItemClick(item);
            }
        });
    }

    /**
     * Builds "date • time", dropping either part when it is empty. For example, an event dated
     * tomorrow running 09:05 to 10:30 gives the tomorrow string, then " • 09:05 - 10:30".
     */
    public final String formatEventMeta(CalendarEvent event) {
        if (event == null) return "";

        StringBuilder builder = new StringBuilder();

        String dateText = null;
        try {
            // A Gregorian year of zero is treated as no date. Invalid month or day values make
            // LocalDate.of throw, and the catch below then drops only the date part.
            if (event.getGrYear() != 0) {
                LocalDate grDate = LocalDate.of(event.getGrYear(), event.getGrMonth(), event.getGrDay());
                LocalDate today = LocalDate.now();

                if (grDate.equals(today)) {
                    dateText = context.getString(R.string.today);
                } else if (grDate.equals(today.plusDays(1))) {
                    dateText = context.getString(R.string.tomorrow);
                } else if (grDate.isBefore(today.plusDays(7))) {
                    if (calendarType.equals("gr")) {
                        dateText = grDate.format(
                                DateTimeFormatter.ofPattern("EEE, MMM dd", Locale.getDefault()));
                    } else {
                        // The conversion comes from ThreeTen-Extra. The weekday name still comes
                        // from the Gregorian date, which names the same day of the week.
                        TemporalAccessor ethDate = EthiopicDate.from(grDate);
                        int day = ethDate.get(ChronoField.DAY_OF_MONTH);
                        int month = ethDate.get(ChronoField.MONTH_OF_YEAR);
                        String dayName = grDate.getDayOfWeek()
                                .getDisplayName(TextStyle.SHORT, Locale.getDefault());
                        dateText = String.format("%s, %s %d", dayName, monthName(month), day);
                    }
                } else {
                    if (calendarType.equals("gr")) {
                        dateText = grDate.format(
                                DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault()));
                    } else {
                        TemporalAccessor ethDate = EthiopicDate.from(grDate);
                        int year = ethDate.get(ChronoField.YEAR);
                        int month = ethDate.get(ChronoField.MONTH_OF_YEAR);
                        int day = ethDate.get(ChronoField.DAY_OF_MONTH);
                        dateText = String.format("%s %d, %d", monthName(month), day, year);
                    }
                }
            }
        } catch (Exception e) {
            // Date part is left out if it can't be built
        }

        if (dateText != null) {
            builder.append(dateText);
        }

        String timeText = "";
        if (event.isAllDay()) {
            timeText = context.getString(R.string.all_day_event);
        } else if (event.hasTime()) {
            timeText = String.format(Locale.getDefault(), "%02d:%02d",
                    event.getStartHour(), event.getStartMinute());

            // A negative end hour or minute means there is no end time, so only the start is
            // shown.
            if (event.getEndHour() >= 0 && event.getEndMinute() >= 0) {
                timeText += " - " + String.format(Locale.getDefault(), "%02d:%02d",
                        event.getEndHour(), event.getEndMinute());
            }
        } else if (event.getReminder() != null && !event.getReminder().isEmpty()) {
            timeText = event.getReminder();
        }

        // The bullet separator is added only when both a date and a time are present; otherwise
        // whichever part exists is used on its own.
        if (builder.length() > 0 && !timeText.isEmpty()) {
            builder.append(" • ").append(timeText);
        } else if (!timeText.isEmpty()) {
            builder.append(timeText);
        }

        return builder.toString();
    }

    public final void bindSectionHeader(SectionHeaderHolder holder, AgendaItem item) {
        holder.sectionTitle.setText(item.getSectionTitle());
    }

    /**
     * A null note returns early in the same way as bindEventItem.
     */
    public final void bindNoteItem(NoteHolder holder, AgendaItem item) {
        Note note = item.getNote();
        if (note == null) return;

        // Title
        holder.noteTitle.setText(note.getTitle());

        // Content preview
        holder.noteContent.setText(note.getContentPreview());

        // Date
        if (note.hasDate()) {
            try {
                // Invalid stored year, month or day values make LocalDate.of throw, which leaves
                // the date blank instead of failing the bind.
                LocalDate date = LocalDate.of(note.getGrYear(), note.getGrMonth(), note.getGrDay());
                holder.noteDate.setText(formatDate(date));
            } catch (Exception e) {
                holder.noteDate.setText("");
            }
        } else {
            // Use modified timestamp
            LocalDate date = LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(note.getModifiedTimestamp()),
                    ZoneId.systemDefault()
            ).toLocalDate();
            // Notes without their own date show the day they were last modified, taken from epoch
            // milliseconds in the device's time zone.
            holder.noteDate.setText(formatDate(date));
        }

        // Linked indicator
        if (note.hasLinks()) {
            holder.linkedIndicator.setVisibility(View.VISIBLE);
            // A linked task takes priority: a note linked to both a task and an event still shows
            // the tasks label.
            if (note.getLinkedTaskId() != null) {
                holder.linkedText.setText(context.getString(R.string.tasks));
            } else {
                holder.linkedText.setText(context.getString(R.string.events));
            }
        } else {
            holder.linkedIndicator.setVisibility(View.GONE);
        }

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });

        // Long click for context menu
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onNoteLongClick(note);
            }
            // Returning true consumes the long press, so the ordinary click handler does not also
            // fire.
            return true;
        });
    }

    /**
     * A null task returns early. Every optional part below is set both ways, visible or gone,
     * because recycled holders carry the previous task's state.
     */
    public final void bindTaskItem(TaskHolder holder, AgendaItem item) {
        Task task = item.getTask();
        if (task == null) return;

        // Checkbox state
        holder.checkBox.setOnCheckedChangeListener(null);
        // The previous listener is removed just before this line so that setting the checked state
        // on a recycled row does not report a change for the row's previous task.
        holder.checkBox.setChecked(task.isCompleted());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (listener != null) {
                listener.onTaskChecked(task, isChecked);
            }
        });

        // Title with strikethrough for completed
        holder.title.setText(task.getTitle());
        if (task.isCompleted()) {
            // The OR and AND-NOT edits change only the strikethrough bit and keep the view's other
            // paint flags. The alpha is reset in the other branch for the same recycling reason.
            holder.title.setPaintFlags(holder.title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.title.setAlpha(0.5f);
        } else {
            holder.title.setPaintFlags(holder.title.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.title.setAlpha(1.0f);
        }

        // Description
        if (task.getDescription() != null && !task.getDescription().isEmpty()) {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(task.getDescription());
        } else {
            holder.description.setVisibility(View.GONE);
        }

        // Due date
        if (task.hasDueDate()) {
            holder.dueDateChip.setVisibility(View.VISIBLE);
            holder.dueDateText.setText(formatDueDate(task));

            // Color coding
            if (task.isOverdue()) {
                // Overdue is checked before due-today, so if a task reports both, it gets the
                // overdue color.
                holder.dueDateText.setTextColor(context.getResources().getColor(
                        R.color.task_overdue));
            } else if (task.isDueToday()) {
                holder.dueDateText.setTextColor(context.getResources().getColor(
                        R.color.task_due_today));
            } else {
                holder.dueDateText.setTextColor(context.getResources().getColor(
                        R.color.text_secondary));
            }
        } else {
            holder.dueDateChip.setVisibility(View.GONE);
        }

        // Subtasks
        if (task.hasSubtasks()) {
            holder.subtasksChip.setVisibility(View.VISIBLE);
            List<Task> subtasks = task.getSubtasks();
            // Completed subtasks are counted directly, while the bar uses getCompletionPercentage,
            // so the "done/total" text and the bar come from separate sources. For example, two of
            // five done shows "2/5".
            int completed = 0;
            for (Task st : subtasks) {
                if (st.isCompleted()) completed++;
            }
            holder.subtasksText.setText(completed + "/" + subtasks.size());

            // Show progress bar
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(task.getCompletionPercentage());
        } else {
            holder.subtasksChip.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
        }

        // Click listener
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(item);
            }
        });

        // Long click for context menu
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onTaskLongClick(task);
            }
            return true;
        });
    }

    /**
     * Today and tomorrow return early with an optional HH:mm suffix. Any other date, past or
     * future, gets month and day with no year. For example, a task due tomorrow at 7:05 gives the
     * tomorrow string plus " 07:05". Invalid stored values or any exception return an empty
     * string.
     */
    public final String formatDueDate(Task task) {
        if (!task.hasDueDate()) return "";

        try {
            LocalDate dueDate = LocalDate.of(task.getGrDueYear(),
                    task.getGrDueMonth(), task.getGrDueDay());
            LocalDate today = LocalDate.now();

            String dateStr;

            if (dueDate.equals(today)) {
                dateStr = context.getString(R.string.today);
                if (task.hasTime()) {
                    dateStr += " " + String.format(Locale.getDefault(), "%02d:%02d",
                            task.getDueHour(), task.getDueMinute());
                }
                return dateStr;
            } else if (dueDate.equals(today.plusDays(1))) {
                dateStr = context.getString(R.string.tomorrow);
                if (task.hasTime()) {
                    dateStr += " " + String.format(Locale.getDefault(), "%02d:%02d",
                            task.getDueHour(), task.getDueMinute());
                }
                return dateStr;
            }

            // The Gregorian pattern "MMM dd" pads the day to two digits. The Ethiopic branch
            // prints the day with %d, so it is not padded.
            if (calendarType.equals("gr")) {
                dateStr = dueDate.format(DateTimeFormatter.ofPattern("MMM dd", Locale.getDefault()));
            } else {
                TemporalAccessor ethDate = EthiopicDate.from(dueDate);
                int day = ethDate.get(ChronoField.DAY_OF_MONTH);
                int month = ethDate.get(ChronoField.MONTH_OF_YEAR);
                dateStr = String.format(Locale.getDefault(), "%s %d", monthName(month), day);
            }

            if (task.hasTime()) {
                dateStr += " " + String.format(Locale.getDefault(), "%02d:%02d",
                        task.getDueHour(), task.getDueMinute());
            }

            return dateStr;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike formatDueDate, this always includes the year and never uses relative words. A null
     * date or a failed conversion returns an empty string.
     */
    public final String formatDate(LocalDate date) {
        if (date == null) return "";

        try {
            if (calendarType.equals("gr")) {
                return date.format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.getDefault()));
            } else {
                TemporalAccessor ethDate = EthiopicDate.from(date);
                int day = ethDate.get(ChronoField.DAY_OF_MONTH);
                int month = ethDate.get(ChronoField.MONTH_OF_YEAR);
                int year = ethDate.get(ChronoField.YEAR);
                return String.format(Locale.getDefault(), "%s %d, %d", monthName(month), day, year);
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Reads the month-name array on every call. It expects a 1-based month, and any value outside
     * 1 to the array length is returned as its number in text, so an unexpected month still shows
     * something.
     */
    public final String monthName(int month) {
        String[] months = context.getResources().getStringArray(R.array.etmonths);
        if (month >= 1 && month <= months.length) {
            return months[month - 1];
        }
        return String.valueOf(month);
    }

    @Override
    public int getItemCount() {
        // Counts every entry, section headers included, because headers take up rows of their own.
        return items.size();
    }

    /**
     * A listener set after rows are bound still receives their events, since each handler reads
     * this field when it fires.
     */
    public void setListener(AgendaListener listener) {
        this.listener = listener;
    }

    public void setItems(List<AgendaItem> items) {
        this.items = items != null ? items : new ArrayList<>();
        // The replacement list has no diff against the old one, so every visible row is rebound
        // and item animations are lost.
        notifyDataSetChanged();
    }
}
