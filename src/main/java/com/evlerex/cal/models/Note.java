package com.evlerex.cal.models;

import android.graphics.Color;

import com.orm.SugarRecord;

import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

import org.threeten.extra.chrono.EthiopicDate;

/**
 * The date is stored twice: split integer fields for queries and ISO strings for display. With no
 * date, the integers are 0 and the strings null.
 */
public class Note extends SugarRecord {
    
    private String title;
    private String content;
    private String tags;
    
    // Ethiopian date fields (for indexing/filtering)
    private int etYear;
    private int etMonth;
    private int etDay;
    
    // Gregorian date fields (for indexing/filtering)
    private int grYear;
    private int grMonth;
    private int grDay;
    
    // Full date strings for display
    private String etDateTime; // Serialized Ethiopian date
    private String grDateTime; // Serialized Gregorian date
    
    // Linked items
    private Long linkedEventId; // Optional: link to a CalendarEvent
    private Long linkedTaskId;  // Optional: link to a Task

    private String color; // Optional: color string for Color.parseColor
    
    // Metadata
    private Long createdTimestamp;
    private Long modifiedTimestamp;
    
    /**
     * Two separate clock reads, so created and modified may differ by a millisecond.
     */
    public Note() {
        this.createdTimestamp = System.currentTimeMillis();
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    public Note(String title, String content) {
        this();
        this.title = title;
        this.content = content;
    }
    
    // Getters
    public String getTitle() {
        return title;
    }
    
    public String getContent() {
        return content;
    }
    
    public String getTags() {
        return tags;
    }
    
    public int getEtYear() {
        return etYear;
    }
    
    public int getEtMonth() {
        return etMonth;
    }
    
    public int getEtDay() {
        return etDay;
    }
    
    public int getGrYear() {
        return grYear;
    }
    
    public int getGrMonth() {
        return grMonth;
    }
    
    public int getGrDay() {
        return grDay;
    }
    
    public String getEtDateTime() {
        return etDateTime;
    }
    
    public String getGrDateTime() {
        return grDateTime;
    }
    
    public Long getLinkedEventId() {
        return linkedEventId;
    }
    
    public Long getLinkedTaskId() {
        return linkedTaskId;
    }
    
    public String getColor() {
        return color;
    }
    
    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }
    
    public Long getModifiedTimestamp() {
        return modifiedTimestamp;
    }
    
    // Setters
    public void setTitle(String title) {
        // Only the title, content and tags setters refresh modifiedTimestamp. The date, link,
        // color and timestamp setters leave it as is.
        this.title = title;
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    public void setContent(String content) {
        this.content = content;
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    public void setTags(String tags) {
        this.tags = tags;
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    public void setEtYear(int etYear) {
        this.etYear = etYear;
    }
    
    public void setEtMonth(int etMonth) {
        this.etMonth = etMonth;
    }
    
    public void setEtDay(int etDay) {
        this.etDay = etDay;
    }
    
    public void setGrYear(int grYear) {
        this.grYear = grYear;
    }
    
    public void setGrMonth(int grMonth) {
        this.grMonth = grMonth;
    }
    
    public void setGrDay(int grDay) {
        this.grDay = grDay;
    }
    
    public void setEtDateTime(String etDateTime) {
        this.etDateTime = etDateTime;
    }
    
    public void setGrDateTime(String grDateTime) {
        this.grDateTime = grDateTime;
    }
    
    public void setLinkedEventId(Long linkedEventId) {
        this.linkedEventId = linkedEventId;
    }
    
    public void setLinkedTaskId(Long linkedTaskId) {
        this.linkedTaskId = linkedTaskId;
    }
    
    public void setColor(String color) {
        this.color = color;
    }
    
    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }
    
    public void setModifiedTimestamp(Long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
    }
    
    // Helper methods
    
    /**
     * Set the date associated with this note using Gregorian date
     * Both Gregorian and Ethiopian dates will be set
     */
    public void setDateFromGregorian(LocalDate gregorianDate) {
        // A null date clears both calendars rather than keeping the old date.
        if (gregorianDate == null) {
            clearDate();
            return;
        }
        // Store Gregorian
        this.grDateTime = gregorianDate.toString();
        this.grYear = gregorianDate.getYear();
        this.grMonth = gregorianDate.getMonthValue();
        this.grDay = gregorianDate.getDayOfMonth();
        
        // Calculate Ethiopian
        EthiopicDate etDate = EthiopicDate.from(gregorianDate);
        this.etDateTime = etDate.toString();
        this.etYear = etDate.get(ChronoField.YEAR);
        this.etMonth = etDate.get(ChronoField.MONTH_OF_YEAR);
        this.etDay = etDate.get(ChronoField.DAY_OF_MONTH);
        
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Set the date associated with this note using Ethiopian date
     * Both Ethiopian and Gregorian dates will be set
     */
    public void setDateFromEthiopic(EthiopicDate ethiopicDate) {
        if (ethiopicDate == null) {
            clearDate();
            return;
        }
        // Store Ethiopian
        this.etDateTime = ethiopicDate.toString();
        this.etYear = ethiopicDate.get(ChronoField.YEAR);
        this.etMonth = ethiopicDate.get(ChronoField.MONTH_OF_YEAR);
        this.etDay = ethiopicDate.get(ChronoField.DAY_OF_MONTH);
        
        // Convert to Gregorian
        LocalDate gregorianDate = LocalDate.from(ethiopicDate);
        this.grDateTime = gregorianDate.toString();
        this.grYear = gregorianDate.getYear();
        this.grMonth = gregorianDate.getMonthValue();
        this.grDay = gregorianDate.getDayOfMonth();
        
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Clear all date information from this note
     */
    public void clearDate() {
        // Zeros never match a real date in getNotesForDate, so cleared notes drop out of date
        // queries.
        this.etDateTime = null;
        this.grDateTime = null;
        this.etYear = 0;
        this.etMonth = 0;
        this.etDay = 0;
        this.grYear = 0;
        this.grMonth = 0;
        this.grDay = 0;
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Get a color integer from the color string
     */
    public int getColorInt() {
        try {
            // Color.parseColor throws on a null or unknown string. Catching Exception covers both
            // cases.
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0xFFFFF9C4; // Default pale yellow if parsing fails
        }
    }
    
    /**
     * Check if this note has any links (event or task)
     */
    public boolean hasLinks() {
        return linkedEventId != null || linkedTaskId != null;
    }
    
    /**
     * Check if this note has a date set
     */
    public boolean hasDate() {
        // grDateTime marks a dated note: both setDate methods fill it and clearDate nulls it.
        return grDateTime != null;
    }
    
    /**
     * Get the linked event if it exists
     */
    public CalendarEvent getLinkedEvent() {
        if (linkedEventId == null) return null;
        // The stored id may no longer have a row, so callers should expect null here too.
        return CalendarEvent.findById(CalendarEvent.class, linkedEventId);
    }
    
    /**
     * Get the linked task if it exists
     */
    public Task getLinkedTask() {
        if (linkedTaskId == null) return null;
        return Task.findById(Task.class, linkedTaskId);
    }
    
    /**
     * Get all notes for a specific date
     */
    public static List<Note> getNotesForDate(LocalDate date) {
        // Column names are SugarORM's snake_case of the field names (grYear becomes gr_year), so
        // renaming a field breaks this query. Months are 1-based, as stored by
        // setDateFromGregorian.
        return Note.find(Note.class, "gr_year = ? AND gr_month = ? AND gr_day = ?",
                String.valueOf(date.getYear()),
                String.valueOf(date.getMonthValue()),
                String.valueOf(date.getDayOfMonth()));
    }
    
    /**
     * Get all notes linked to a specific event
     */
    public static List<Note> getNotesForEvent(Long eventId) {
        // A null id returns null, not an empty list.
        if (eventId == null) return null;
        return Note.find(Note.class, "linked_event_id = ?", String.valueOf(eventId));
    }
    
    /**
     * Get all notes linked to a specific task
     */
    public static List<Note> getNotesForTask(Long taskId) {
        if (taskId == null) return null;
        return Note.find(Note.class, "linked_task_id = ?", String.valueOf(taskId));
    }
    
    /**
     * Get all notes ordered by modified timestamp (most recent first)
     */
    public static List<Note> getAllNotes() {
        // Arguments are where clause, where args, group by, order by and limit.
        return Note.find(Note.class, null, null, null, "modified_timestamp DESC", null);
    }
    
    /**
     * Get recent notes (last N modified)
     */
    public static List<Note> getRecentNotes(int limit) {
        // limit becomes the SQL LIMIT, passed as text.
        return Note.find(Note.class, null, null, null, "modified_timestamp DESC", String.valueOf(limit));
    }
    
    /**
     * Search notes by text (searches title and content)
     */
    public static List<Note> searchNotes(String query) {
        // An empty or null query returns every note in listAll order, not sorted by modified time.
        if (query == null || query.isEmpty()) {
            return Note.listAll(Note.class);
        }
        
        // Filter all notes in Java
        List<Note> allNotes = Note.listAll(Note.class);
        if (allNotes == null) {
            return null;
        }
        
        List<Note> matching = new ArrayList<>();
        for (Note note : allNotes) {
            if (note.containsText(query)) {
                matching.add(note);
            }
        }
        
        return matching;
    }
    
    /**
     * Check if note contains the given text
     */
    public boolean containsText(String query) {
        if (query == null || query.isEmpty()) {
            return true;
        }
        
        // Case-insensitive match using the default locale, e.g. "note" matches "NOTE".
        String lowerQuery = query.toLowerCase();
        String lowerTitle = title != null ? title.toLowerCase() : "";
        String lowerContent = content != null ? content.toLowerCase() : "";
        
        return lowerTitle.contains(lowerQuery) || lowerContent.contains(lowerQuery);
    }
    
    /**
     * Get preview text (first 100 characters of content)
     */
    public String getContentPreview() {
        if (content == null || content.isEmpty()) {
            return "";
        }
        // Content of up to 100 characters is returned whole. Longer content becomes 97 characters
        // plus "...", e.g. 150 characters become exactly 100.
        if (content.length() <= 100) {
            return content;
        }
        return content.substring(0, 97) + "...";
    }
    
    /**
     * Get or create a note for today's date
     * If a note exists for today, return it; otherwise create a new one
     */
    public static Note getOrCreateTodayNote() {
        // First, try to find existing note for today
        Note todayNote = getTodayNote();
        if (todayNote != null) {
            return todayNote;
        }
        
        // No note exists for today, create a new one with default title
        LocalDate today = LocalDate.now();
        Note newNote = new Note();
        newNote.setDateFromGregorian(today);
        
        // Set default title based on date
        String[] months = {"January", "February", "March", "April", "May", "June",
            "July", "August", "September", "October", "November", "December"};
        String defaultTitle = "Note - " + months[today.getMonthValue() - 1] + " " + today.getDayOfMonth() + ", " + today.getYear();
        newNote.setTitle(defaultTitle);
        // setContent also refreshes modifiedTimestamp.
        newNote.setContent("");
        
        // Saved right away, so a second call on the same day finds this note instead of creating
        // another.
        newNote.save();
        
        return newNote;
    }
    
    /**
     * Get today's note if it exists
     */
    public static Note getTodayNote() {
        LocalDate today = LocalDate.now();
        List<Note> todayNotes = getNotesForDate(today);
        if (todayNotes != null && !todayNotes.isEmpty()) {
            // Return the first note found for today
            return todayNotes.get(0);
        }
        return null;
    }
}
