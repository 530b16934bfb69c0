/*
 * Persists a to-do item as a Sugar ORM record. It holds an optional due date in both Gregorian and
 * Ethiopian form, an optional hour and minute, and a completion flag with its timestamp. Subtasks
 * are other Task rows whose parentTaskId holds this task's id, so getSubtasks, hasSubtasks and
 * getCompletionPercentage depend on the task having been saved. The overdue and due-date checks
 * rebuild the date from the Gregorian year, month and day numbers, while hasDueDate looks only at
 * the Gregorian string; the setDueDateFrom methods and clearDueDate keep the two in step. Static
 * queries select today's, incomplete and overdue tasks.
 */
package com.evlerex.cal.models;

import com.orm.SugarRecord;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.threeten.extra.chrono.EthiopicDate;

public class Task extends SugarRecord {
    private String title;
    private String description;
    private Long createdTimestamp;
    private Long modifiedTimestamp;
    private boolean completed;
    private String tags;
    /**
     * Stored only; no query in this class orders by it.
     */
    private int sortOrder;

    // Task due date - both calendar types for compatibility
    private String etDueDateTime; // Ethiopian date-time
    /**
     * Zero while no due date is set; the setDueDateFrom methods fill these together with
     * etDueDateTime.
     */
    private int etDueYear;
    private int etDueMonth;
    private int etDueDay;
    private String grDueDateTime; // Gregorian date-time
    /**
     * isOverdue, isDueToday, isDueThisWeek and getTodayTasks all read these numbers rather than
     * the Gregorian string.
     */
    private int grDueYear;
    private int grDueMonth;
    private int grDueDay;
    
    // Task time information
    private Integer dueHour;   // Hour of day (0-23)
    private Integer dueMinute; // Minute (0-59)
    /**
     * Recomputed by setDueHour and setDueMinute as "both are non-null". setHasTime can still set
     * it on its own, which is why isOverdue checks the two values again.
     */
    private boolean hasTime; // Whether the task has a specific time

    // Task completion date
    private Long completedTimestamp;
    
    // Task hierarchy (for subtasks)
    private Long parentTaskId; // null for main tasks, otherwise points to parent

    // Default constructor required by SugarORM
    public Task() {
        // A new task starts open, with no time and no parent.
        this.completed = false;
        this.hasTime = false;
        this.createdTimestamp = System.currentTimeMillis();
        this.modifiedTimestamp = System.currentTimeMillis();
        this.sortOrder = 0;
    }

    public Task(String title) {
        this();
        this.title = title;
    }

    // Getters and setters
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        this.modifiedTimestamp = System.currentTimeMillis();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
        this.modifiedTimestamp = System.currentTimeMillis();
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

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        // completedTimestamp follows the flag: it is set to now on true and cleared to null on
        // false. Reopening a task therefore erases its completion time, and calling this with true
        // again restamps it.
        this.completed = completed;
        if (completed) {
            this.completedTimestamp = System.currentTimeMillis();
        } else {
            this.completedTimestamp = null;
        }
        this.modifiedTimestamp = System.currentTimeMillis();
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
        this.modifiedTimestamp = System.currentTimeMillis();
    }

    // Ethiopian date getters and setters
    public String getEtDueDateTime() {
        return etDueDateTime;
    }

    public void setEtDueDateTime(String etDueDateTime) {
        // Unlike the numeric due-date setters, the two string setters refresh modifiedTimestamp.
        // Setting only the string leaves the numbers that the date checks and queries read
        // unchanged.
        this.etDueDateTime = etDueDateTime;
        this.modifiedTimestamp = System.currentTimeMillis();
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
        this.modifiedTimestamp = System.currentTimeMillis();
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

    public Integer getDueHour() {
        return dueHour;
    }

    public void setDueHour(Integer dueHour) {
        this.dueHour = dueHour;
        // hasTime turns true only once both parts are present. setDueHour(9) with no minute leaves
        // it false, a later setDueMinute(30) makes it true, and setting either part back to null
        // makes it false again.
        this.hasTime = (dueHour != null && dueMinute != null);
    }

    public Integer getDueMinute() {
        return dueMinute;
    }

    public void setDueMinute(Integer dueMinute) {
        this.dueMinute = dueMinute;
        this.hasTime = (dueHour != null && dueMinute != null);
    }
    
    public boolean hasTime() {
        return hasTime;
    }
    
    public void setHasTime(boolean hasTime) {
        // Sets the flag without checking dueHour or dueMinute.
        this.hasTime = hasTime;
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
    
    // Hierarchy methods
    public Long getParentTaskId() {
        return parentTaskId;
    }
    
    public void setParentTaskId(Long parentTaskId) {
        this.parentTaskId = parentTaskId;
    }
    
    public Task getParentTask() {
        // A null parent id marks a top-level task, and no query is run.
        if (parentTaskId == null) return null;
        return SugarRecord.findById(Task.class, parentTaskId);
    }
    
    public List<Task> getSubtasks() {
        Long taskId = this.getId();
        // Finds Task rows whose parent_task_id column equals this task's id, which needs an id
        // from an earlier save.
        return SugarRecord.find(Task.class, "parent_task_id = ?", String.valueOf(taskId));
    }
    
    public boolean hasSubtasks() {
        // Runs the subtask query on every call; getCompletionPercentage runs it a second time
        // after this check.
        List<Task> subtasks = getSubtasks();
        return subtasks != null && !subtasks.isEmpty();
    }
    
    public int getCompletionPercentage() {
        if (!hasSubtasks()) {
            // Without subtasks, the task's own flag gives all or nothing. With subtasks, the
            // task's own flag is ignored.
            return completed ? 100 : 0;
        }
        
        List<Task> subtasks = getSubtasks();
        if (subtasks == null || subtasks.isEmpty()) {
            return 0;
        }
        
        int completedCount = 0;
        for (Task subtask : subtasks) {
            if (subtask.isCompleted()) {
                completedCount++;
            }
        }
        
        // Only direct subtasks count, each with equal weight. 3 of 4 done gives 75, and 1 of 3
        // gives 33.33, truncated to 33.
        return (int) ((completedCount * 100.0) / subtasks.size());
    }

    /**
     * Set the due date from a Gregorian date
     * This will automatically populate the Ethiopian date fields
     */
    public void setDueDateFromGregorian(LocalDate gregorianDate) {
        // A null date clears everything, including the time of day. A non-null date keeps any
        // dueHour and dueMinute already set.
        if (gregorianDate == null) {
            clearDueDate();
            return;
        }
        
        // Set Gregorian date fields
        this.grDueDateTime = gregorianDate.toString();
        this.grDueYear = gregorianDate.getYear();
        this.grDueMonth = gregorianDate.getMonthValue();
        this.grDueDay = gregorianDate.getDayOfMonth();
        
        // Convert to Ethiopian date and set fields
        EthiopicDate ethiopicDate = EthiopicDate.from(gregorianDate);
        // EthiopicDate.from converts through the shared epoch day, so both field sets name the
        // same day.
        this.etDueDateTime = ethiopicDate.toString();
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
        // LocalDate.from reads the epoch day of the Ethiopian date and gives the matching ISO
        // date.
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
        this.etDueDateTime = null;
        this.grDueDateTime = null;
        this.etDueYear = 0;
        this.etDueMonth = 0;
        this.etDueDay = 0;
        this.grDueYear = 0;
        this.grDueMonth = 0;
        this.grDueDay = 0;
        // Unlike Project.clearDueDate, this also drops the time of day, so a later date starts
        // without one.
        this.dueHour = null;
        this.dueMinute = null;
        this.hasTime = false;
        this.modifiedTimestamp = System.currentTimeMillis();
    }
    
    /**
     * Check if the task has a due date
     */
    public boolean hasDueDate() {
        // Only the Gregorian string decides this; the numbers and etDueDateTime are not checked.
        return this.grDueDateTime != null;
    }
    
    /**
     * Check if the task is overdue
     */
    public boolean isOverdue() {
        // A completed task is never overdue, whatever its date.
        if (!hasDueDate() || completed) {
            return false;
        }
        
        try {
            // Invalid numbers, such as the zeros left by clearDueDate, throw DateTimeException and
            // end in false.
            LocalDate dueDate = LocalDate.of(grDueYear, grDueMonth, grDueDay);
            LocalDate today = LocalDate.now();
            
            // If the task has a specific time, we need more precise comparison
            if (hasTime && dueHour != null && dueMinute != null) {
                java.time.LocalDateTime dueDateTime = java.time.LocalDateTime.of(dueDate, 
                        java.time.LocalTime.of(dueHour, dueMinute));
                java.time.LocalDateTime now = java.time.LocalDateTime.now();
                return now.isAfter(dueDateTime);
            } else {
                // For all-day tasks or tasks without time, compare just the date
                return today.isAfter(dueDate);
            }
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Query methods for filtering tasks
     */
    public static List<Task> getTodayTasks() {
        // Matches the three Gregorian number columns exactly and ignores the due time. Tasks still
        // open from earlier days are not included, and "0" excludes completed ones.
        LocalDate today = LocalDate.now();
        return SugarRecord.find(Task.class, 
                "gr_due_year = ? AND gr_due_month = ? AND gr_due_day = ? AND completed = ?",
                String.valueOf(today.getYear()), 
                String.valueOf(today.getMonthValue()), 
                String.valueOf(today.getDayOfMonth()), 
                "0");
    }
    
    public static List<Task> getOverdueTasks() {
        // Whether a task is overdue depends on the time of day, and that is decided in memory by
        // isOverdue after every incomplete task has been loaded.
        List<Task> incompleteTasks = getIncompleteTasks();
        List<Task> overdueTasks = new ArrayList<>();
        
        if (incompleteTasks != null) {
            for (Task task : incompleteTasks) {
                if (task.isOverdue()) {
                    overdueTasks.add(task);
                }
            }
        }
        
        // Returns an empty list rather than null when the query finds nothing.
        return overdueTasks;
    }
    
    public static List<Task> getIncompleteTasks() {
        return SugarRecord.find(Task.class, "completed = ?", "0");
    }
    
    public boolean isDueToday() {
        // Unlike isOverdue, the completed flag is not checked here or in isDueThisWeek.
        if (!hasDueDate()) {
            return false;
        }
        
        LocalDate dueDate;
        try {
            dueDate = LocalDate.of(grDueYear, grDueMonth, grDueDay);
            LocalDate today = LocalDate.now();
            return dueDate.equals(today);
        } catch (Exception e) {
            return false;
        }
    }
    
    public boolean isDueThisWeek() {
        if (!hasDueDate()) {
            return false;
        }
        
        try {
            LocalDate dueDate = LocalDate.of(grDueYear, grDueMonth, grDueDay);
            LocalDate today = LocalDate.now();
            LocalDate weekFromNow = today.plusDays(7);
            // A rolling window from today through six days ahead, not a calendar week.
            // minusDays(1) lets today itself count, and isBefore excludes the seventh day. With
            // today 2024-03-05, dates 03-05 to 03-11 give true, while 03-12 and any past date give
            // false.
            return dueDate.isAfter(today.minusDays(1)) && dueDate.isBefore(weekFromNow);
        } catch (Exception e) {
            return false;
        }
    }
}
