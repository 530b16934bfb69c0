/*
 * Wraps one calendar event, task or note, or a titled section header, so an agenda list can hold
 * and sort them together. Each constructor sets the type tag and fills only the matching field.
 * The three content constructors work out a LocalDate sort key at once, while headers receive
 * theirs directly. compareTo orders items by that date, then by a fixed type rank, then by title
 * ignoring case, so a header lands before the items of its own day. equals and hashCode identify
 * an item by its type and the underlying record's id, not by its date or title.
 */
package com.evlerex.cal.models;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;

/**
 * AgendaItem - Item in the agenda view
 * This acts as a wrapper around an Event, Task, Note or section header for unified display
 */
public class AgendaItem implements Comparable<AgendaItem> {

    /**
     * Type tag set by the constructor; getTitle, getItemId, getUnderlyingObject and
     * getTypePriority all switch on it to decide which field to read.
     */
    public enum ItemType {
        EVENT,
        TASK,
        NOTE,
        SECTION_HEADER
    }

    private ItemType type;
    private CalendarEvent calendarEvent;
    private Task task;
    private Note note;
    private String sectionTitle; // For section headers
    /**
     * Sort key; never null after a content constructor, but a header keeps whatever date it was
     * given, including null.
     */
    private LocalDate sortDate;

    // Constructor for Event
    public AgendaItem(CalendarEvent event) {
        this.type = ItemType.EVENT;
        this.calendarEvent = event;
        calculateSortDate();
    }

    // Constructor for Task
    public AgendaItem(Task task) {
        this.type = ItemType.TASK;
        this.task = task;
        calculateSortDate();
    }

    // Constructor for Note
    public AgendaItem(Note note) {
        this.type = ItemType.NOTE;
        this.note = note;
        calculateSortDate();
    }

    // Constructor for Section Header
    public AgendaItem(String sectionTitle, LocalDate sortDate) {
        this.type = ItemType.SECTION_HEADER;
        this.sectionTitle = sectionTitle;
        // calculateSortDate is not called here, so a null date stays null and compareTo places the
        // header after every dated item.
        this.sortDate = sortDate;
    }

    /**
     * Builds sortDate from the wrapped object's Gregorian fields, treating a year of 0 as no date.
     * Any case that leaves the key null ends with today's date, and so does any exception thrown
     * while building it, such as LocalDate.of rejecting a month or day out of range.
     */
    private void calculateSortDate() {
        try {
            switch (type) {
                case EVENT:
                    // An event with no Gregorian year falls through to the null check below and is
                    // dated today.
                    if (calendarEvent != null && calendarEvent.getGrYear() != 0) {
                        this.sortDate = LocalDate.of(
                                calendarEvent.getGrYear(),
                                calendarEvent.getGrMonth(),
                                calendarEvent.getGrDay()
                        );
                    }
                    break;
                case TASK:
                    if (task != null) {
                        // A due date counts only when the flag is set and the year is nonzero;
                        // otherwise the date a century ahead places the task after every item with
                        // a real date.
                        if (task.hasDueDate() && task.getGrDueYear() != 0) {
                            this.sortDate = LocalDate.of(
                                    task.getGrDueYear(),
                                    task.getGrDueMonth(),
                                    task.getGrDueDay()
                            );
                        } else {
                            // No due date, sort far away
                            this.sortDate = LocalDate.now().plusYears(100);
                        }
                    }
                    break;
                case NOTE:
                    // Notes use their date, or else the day they were last modified
                    if (note != null) {
                        if (note.hasDate() && note.getGrYear() != 0) {
                            this.sortDate = LocalDate.of(
                                    note.getGrYear(),
                                    note.getGrMonth(),
                                    note.getGrDay()
                            );
                        } else if (note.getModifiedTimestamp() != null) {
                            // The modified time is in epoch milliseconds and is converted in the
                            // device's default zone, so the same note can fall on a different day
                            // after a time-zone change.
                            this.sortDate = Instant.ofEpochMilli(note.getModifiedTimestamp())
                                    .atZone(ZoneId.systemDefault())
                                    .toLocalDate();
                        }
                    }
                    break;
                case SECTION_HEADER:
                    // Section headers have explicit dates
                    break;
            }
        } catch (Exception e) {
            // Any failure falls back to today rather than leaving the item without a key.
            this.sortDate = LocalDate.now();
        }

        // Catches an event with year 0, a null wrapped object, and a note with neither a date nor
        // a timestamp.
        if (this.sortDate == null) {
            this.sortDate = LocalDate.now();
        }
    }

    /**
     * Null dates sort last. Example: a header and an event on the same day compare by rank 0
     * against 1, so the header comes first; two tasks on that day then compare by title, so "buy
     * milk" comes before "Call".
     */
    @Override
    public int compareTo(AgendaItem other) {
        // First compare by date
        if (this.sortDate == null && other.sortDate == null) {
            return 0;
        }
        if (this.sortDate == null) {
            return 1;
        }
        if (other.sortDate == null) {
            return -1;
        }

        int dateCompare = this.sortDate.compareTo(other.sortDate);
        if (dateCompare != 0) {
            return dateCompare;
        }

        // Same date - sort by type priority: SECTION_HEADER > EVENT > TASK > NOTE
        int typeOrder1 = getTypePriority(this.type);
        int typeOrder2 = getTypePriority(other.type);

        if (typeOrder1 != typeOrder2) {
            return Integer.compare(typeOrder1, typeOrder2);
        }

        // Same type and date - sort by title/name
        return getTitle().compareToIgnoreCase(other.getTitle());
    }

    /**
     * Ranks used as the second sort key, where lower sorts earlier; the default branch cannot be
     * reached with the four current constants.
     */
    private int getTypePriority(ItemType type) {
        switch (type) {
            case SECTION_HEADER: return 0;
            case EVENT: return 1;
            case TASK: return 2;
            case NOTE: return 3;
            default: return 4;
        }
    }

    // Getters
    public CalendarEvent getEvent() {
        return calendarEvent;
    }

    public Task getTask() {
        return task;
    }

    public Note getNote() {
        return note;
    }

    public ItemType getType() {
        return type;
    }

    /**
     * Returns "" when the wrapped object is missing, but otherwise passes on whatever the wrapped
     * object's own getter returns.
     */
    public String getTitle() {
        switch (type) {
            case EVENT:
                return calendarEvent != null ? calendarEvent.getName() : "";
            case TASK:
                return task != null ? task.getTitle() : "";
            case NOTE:
                return note != null ? note.getTitle() : "";
            case SECTION_HEADER:
                return sectionTitle != null ? sectionTitle : "";
        }
        return "";
    }

    public LocalDate getSortDate() {
        return sortDate;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public boolean isSectionHeader() {
        return type == ItemType.SECTION_HEADER;
    }

    public boolean isEvent() {
        return type == ItemType.EVENT;
    }

    public boolean isTask() {
        return type == ItemType.TASK;
    }

    public boolean isNote() {
        return type == ItemType.NOTE;
    }

    /**
     * Only tasks can be overdue; events, notes and headers always report false.
     */
    public boolean isOverdue() {
        return type == ItemType.TASK && task != null && task.isOverdue();
    }

    /**
     * Compares the sort key, not the wrapped object's own date, so an event whose date could not
     * be read (and so was given today) reports true, and a task without a due date never does.
     */
    public boolean isToday() {
        if (sortDate == null) return false;
        LocalDate today = LocalDate.now();
        return sortDate.equals(today);
    }

    public boolean isCompleted() {
        return type == ItemType.TASK && task != null && task.isCompleted();
    }

    /**
     * Get the underlying data object (CalendarEvent, Task, Note, or null)
     */
    public Object getUnderlyingObject() {
        switch (type) {
            case EVENT: return calendarEvent;
            case TASK: return task;
            case NOTE: return note;
            default: return null;
        }
    }

    /**
     * Get the ID of the underlying record
     */
    public Long getItemId() {
        // Section headers, and items whose wrapped object is null, have no id.
        switch (type) {
            case EVENT:
                return calendarEvent != null ? calendarEvent.getId() : null;
            case TASK:
                return task != null ? task.getId() : null;
            case NOTE:
                return note != null ? note.getId() : null;
            default:
                return null;
        }
    }

    /**
     * Two items of the same type that both lack an id, such as two section headers with different
     * titles, count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AgendaItem that = (AgendaItem) o;
        if (type != that.type) return false;

        // Compare by ID if available
        Long thisId = getItemId();
        Long thatId = that.getItemId();

        if (thisId == null && thatId == null) return true;
        if (thisId == null || thatId == null) return false;

        return thisId.equals(thatId);
    }

    /**
     * Built from the same type and id as equals, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        int result = (type != null ? type.hashCode() : 0);
        Long id = getItemId();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
