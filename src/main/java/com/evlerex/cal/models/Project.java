/*
 * Persists a project as a Sugar ORM record and works out task statistics by querying the Task
 * table for rows whose project_id equals this record's id, which only exists once the project has
 * been saved. A due date is kept twice, as Gregorian and as Ethiopian text plus year, month and
 * day numbers. The two setDueDateFrom methods fill both sets from either calendar, and
 * clearDueDate empties them. Status is an int code read by isActive, isCompleted, getStatusName
 * and the active-project query. setName, setDescription, setNotes, setStatus and the due-date
 * methods refresh modifiedTimestamp; the color, icon and single-field date setters do not.
 */
package com.evlerex.cal.models;

import com.orm.SugarRecord;

import java.time.LocalDate;
import java.util.List;

import org.threeten.extra.chrono.EthiopicDate;

public class Project extends SugarRecord {
    private String name;
    private String description;
    private String color; // Hex color code for UI
    private String icon; // Optional icon identifier
    /**
     * Epoch milliseconds from System.currentTimeMillis(), like modifiedTimestamp and
     * completedTimestamp.
     */
    private Long createdTimestamp;
    private Long modifiedTimestamp;
    private String notes; // Project notes
    
    // Project due date - both calendar types for compatibility
    private String etDueDateTime; // Ethiopian date-time
    /**
     * These numbers are zero while no due date is set; clearDueDate resets them to zero, and the
     * setDueDateFrom methods fill them together with etDueDateTime.
     */
    private int etDueYear;
    private int etDueMonth;
    private int etDueDay;
    private String grDueDateTime; // Gregorian date-time
    /**
     * isOverdue rebuilds the date from these three numbers, while hasDueDate checks only
     * grDueDateTime. The string and the numbers therefore have to be set together, as the
     * setDueDateFrom methods do; the single-field setters change only one of them.
     */
    private int grDueYear;
    private int grDueMonth;
    private int grDueDay;
    
    // Project status
    private int status; // 0=active, 1=on_hold, 2=completed, 3=archived
    /**
     * Set only when setStatus receives 2; no other status change touches it.
     */
    private Long completedTimestamp; // When the project was marked as completed
    
    // Project organization
    private int sortOrder; // For custom sorting
    /**
     * Stored only; getCompletionPercentage divides by the actual number of tasks, not by this
     * target.
     */
    private int targetTasksCount; // Target number of tasks in this project

    // Default constructor required by SugarORM
    public Project() {
        this.createdTimestamp = System.currentTimeMillis();
        this.modifiedTimestamp = System.currentTimeMillis();
        this.status = 0; // Default to active
        this.sortOrder = 0;
        // getColorInt falls back to the same indigo when the stored string cannot be parsed.
        this.color = "#5C6BC0"; // Default color (indigo)
        this.targetTasksCount = 0;
    }

    public Project(String name) {
        // Chains to the no-arg constructor so the timestamps, status, sort order and default color
        // are set before the name.
        this();
        this.name = name;
    }

    public Project(String name, String color) {
        this(name);
        this.color = color;
    }

    // Getters and setters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        this.modifiedTimestamp = System.currentTimeMillis();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        this.modifiedTimestamp = System.currentTimeMillis();
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        // Unlike setName, color and icon changes leave modifiedTimestamp unchanged.
        this.color = color;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public Long getModifiedTimestamp() {
        return modifiedTimestamp;
    }

    public void setModifiedTimestamp(Long modifiedTimestamp) {
        this.modifiedTimestamp = modifiedTimestamp;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
        this.modifiedTimestamp = System.currentTimeMillis();
    }

    // Ethiopian date getters and setters
    public String getEtDueDateTime() {
        return etDueDateTime;
    }

    public void setEtDueDateTime(String etDueDateTime) {
        this.etDueDateTime = etDueDateTime;
    }

    public int getEtDueYear() {
        return etDueYear;
    }

    public void setEtDueYear(int etDueYear) {
        this.etDueYear = etDueYear;
    }

    public int getEtDueMonth() {
        return etDueMonth;
    }

    public void setEtDueMonth(int etDueMonth) {
        this.etDueMonth = etDueMonth;
    }

    public int getEtDueDay() {
        return etDueDay;
    }

    public void setEtDueDay(int etDueDay) {
        this.etDueDay = etDueDay;
    }

    // Gregorian date getters and setters
    public String getGrDueDateTime() {
        return grDueDateTime;
    }

    public void setGrDueDateTime(String grDueDateTime) {
        this.grDueDateTime = grDueDateTime;
    }

    public int getGrDueYear() {
        return grDueYear;
    }

    public void setGrDueYear(int grDueYear) {
        this.grDueYear = grDueYear;
    }

    public int getGrDueMonth() {
        return grDueMonth;
    }

    public void setGrDueMonth(int grDueMonth) {
        this.grDueMonth = grDueMonth;
    }

    public int getGrDueDay() {
        return grDueDay;
    }

    public void setGrDueDay(int grDueDay) {
        this.grDueDay = grDueDay;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        // Entering status 2 stamps the completion time. Switching to any other code keeps an
        // earlier completedTimestamp, which only setCompletedTimestamp can clear.
        if (status == 2) { // COMPLETED
            this.completedTimestamp = System.currentTimeMillis();
        }
        this.modifiedTimestamp = System.currentTimeMillis();
    }

    public Long getCompletedTimestamp() {
        return completedTimestamp;
    }

    public void setCompletedTimestamp(Long completedTimestamp) {
        this.completedTimestamp = completedTimestamp;
    }
    
    public int getSortOrder() {
        return sortOrder;
    }
    
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
    
    public int getTargetTasksCount() {
        return targetTasksCount;
    }
    
    public void setTargetTasksCount(int targetTasksCount) {
        this.targetTasksCount = targetTasksCount;
    }

    public List<Task> getTasks() {
        // The id is passed as text for the bound argument; getId() has no value until the project
        // is saved.
        return SugarRecord.find(Task.class, "project_id = ?", String.valueOf(this.getId()));
    }

    public List<Task> getIncompleteTasks() {
        // Sugar stores the boolean completed as 0 or 1, so "0" selects open tasks here and "1" in
        // getCompletedTasks selects finished ones.
        return SugarRecord.find(Task.class, "project_id = ? AND completed = ?", 
            String.valueOf(this.getId()), "0");
    }

    public List<Task> getCompletedTasks() {
        return SugarRecord.find(Task.class, "project_id = ? AND completed = ?", 
            String.valueOf(this.getId()), "1");
    }

    public int getTotalTasksCount() {
        // Counting loads every matching Task into memory; the null check turns a missing list into
        // 0.
        List<Task> tasks = getTasks();
        return tasks != null ? tasks.size() : 0;
    }

    public int getIncompleteTasksCount() {
        List<Task> incompleteTasks = getIncompleteTasks();
        return incompleteTasks != null ? incompleteTasks.size() : 0;
    }

    public int getCompletionPercentage() {
        List<Task> tasks = getTasks();
        // No tasks gives 0 instead of dividing by zero.
        if (tasks == null || tasks.isEmpty()) {
            return 0;
        }
        
        int completedCount = 0;
        for (Task task : tasks) {
            if (task.isCompleted()) {
                completedCount++;
            }
        }
        
        // Multiplying by 100.0 forces floating-point division, and the cast then truncates. With 2
        // of 3 tasks done, 66.67 is returned as 66; 3 of 3 gives 100.
        return (int) ((completedCount * 100.0) / tasks.size());
    }

    // Query methods for filtering
    public static List<Project> getActiveProjects() {
        // Filters on the status column with code 0, the same value isActive tests.
        return SugarRecord.find(Project.class, "status = ?", "0");
    }

    public static List<Project> getAllProjectsOrdered() {
        // A null selection and null arguments return every project, sorted ascending by the
        // sort_order column; the other nulls mean no grouping and no limit.
        return SugarRecord.find(Project.class, null, null, null, "sort_order ASC", null);
    }

    public boolean isActive() {
        return this.status == 0;
    }
    
    public boolean isCompleted() {
        return this.status == 2;
    }
    
    public String getStatusName() {
        // Codes outside 0 to 3 are not rejected by setStatus, so they reach the default branch.
        switch (status) {
            case 0: return "Active";
            case 1: return "On Hold";
            case 2: return "Completed";
            case 3: return "Archived";
            default: return "Unknown";
        }
    }
    
    // Helper method for color display
    public int getColorInt() {
        try {
            // Color.parseColor takes forms such as #RRGGBB. A null or malformed string throws, and
            // the exception is caught below.
            return android.graphics.Color.parseColor(color);
        } catch (Exception e) {
            // The constructor's default #5C6BC0 with full alpha.
            return 0xFF5C6BC0; // Default indigo
        }
    }
    
    /**
     * Set the due date from a Gregorian date
     * This will automatically populate the Ethiopian date fields
     */
    public void setDueDateFromGregorian(LocalDate gregorianDate) {
        // A null date clears both calendars instead of failing.
        if (gregorianDate == null) {
            clearDueDate();
            return;
        }
        
        // Set Gregorian date fields
        this.grDueDateTime = gregorianDate.toString();
        // Example: 2024-03-05 stores grDueDateTime "2024-03-05", then year 2024, month 3, day 5.
        this.grDueYear = gregorianDate.getYear();
        this.grDueMonth = gregorianDate.getMonthValue();
        this.grDueDay = gregorianDate.getDayOfMonth();
        
        // Convert to Ethiopian date and set fields
        EthiopicDate ethiopicDate = EthiopicDate.from(gregorianDate);
        // EthiopicDate.from maps the same day onto the Ethiopian calendar, so both field sets name
        // one day; its toString text is stored unchanged.
        this.etDueDateTime = ethiopicDate.toString();
        // These reads go through ChronoField, and get throws if EthiopicDate does not support the field.
        this.etDueYear = ethiopicDate.get(java.time.temporal.ChronoField.YEAR);
        this.etDueMonth = ethiopicDate.get(java.time.temporal.ChronoField.MONTH_OF_YEAR);
        this.etDueDay = ethiopicDate.get(java.time.temporal.ChronoField.DAY_OF_MONTH);
        
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Set the due date from an Ethiopian date
     * This will automatically populate the Gregorian date fields
     */
    public void setDueDateFromEthiopic(EthiopicDate ethiopicDate) {
        if (ethiopicDate == null) {
            clearDueDate();
            return;
        }
        
        // Set Ethiopian date fields
        this.etDueDateTime = ethiopicDate.toString();
        this.etDueYear = ethiopicDate.get(java.time.temporal.ChronoField.YEAR);
        this.etDueMonth = ethiopicDate.get(java.time.temporal.ChronoField.MONTH_OF_YEAR);
        this.etDueDay = ethiopicDate.get(java.time.temporal.ChronoField.DAY_OF_MONTH);
        
        // Convert to Gregorian date and set fields
        LocalDate gregorianDate = LocalDate.from(ethiopicDate);
        // LocalDate.from reads the epoch day of the Ethiopian date and gives the same day in the
        // ISO calendar.
        this.grDueDateTime = gregorianDate.toString();
        this.grDueYear = gregorianDate.getYear();
        this.grDueMonth = gregorianDate.getMonthValue();
        this.grDueDay = gregorianDate.getDayOfMonth();
        
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Clear the due date
     */
    public void clearDueDate() {
        // Nulling grDueDateTime is what makes hasDueDate false. The zeroed numbers cannot form a
        // valid LocalDate, and isOverdue copes with that by catching the exception.
        this.etDueDateTime = null;
        this.grDueDateTime = null;
        this.etDueYear = 0;
        this.etDueMonth = 0;
        this.etDueDay = 0;
        this.grDueYear = 0;
        this.grDueMonth = 0;
        this.grDueDay = 0;
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Check if the project has a due date
     */
    public boolean hasDueDate() {
        // Only the Gregorian string is checked; etDueDateTime is never consulted.
        return this.grDueDateTime != null;
    }
    
    /**
     * Check if the project is overdue
     */
    public boolean isOverdue() {
        // A completed project is never overdue, whatever its date.
        if (!hasDueDate() || isCompleted()) {
            return false;
        }
        
        try {
            // Built from the numeric fields, not from grDueDateTime. Invalid numbers such as month
            // 0 throw DateTimeException and end in false.
            LocalDate dueDate = LocalDate.of(grDueYear, grDueMonth, grDueDay);
            LocalDate today = LocalDate.now();
            // The comparison is strictly after, in the device's default time zone, so a project
            // due today becomes overdue only tomorrow.
            return today.isAfter(dueDate);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public String toString() {
        // Returns the name unchanged, which is null for a project built with the no-arg
        // constructor and never renamed.
        return name;
    }
}
