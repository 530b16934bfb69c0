/*
 * A persisted task category (a SugarRecord) with a name, a hex color string, an icon name and a
 * sort position. The no-argument constructor sets gray, the creation time and order 0, and the
 * other two constructors chain through it. Static helpers seed five defaults into an empty table
 * and list categories in sort order. The task helpers query Task rows by this category's id.
 */
package com.evlerex.cal.models;

import android.graphics.Color;

import com.orm.SugarRecord;

import java.util.List;

public class Category extends SugarRecord {
    private String name;
    private String color;
    private String icon;  // Icon name (e.g., "work", "person", "cart")
    private Long createdTimestamp;
    private int sortOrder;

    public Category() {
        this.createdTimestamp = System.currentTimeMillis();
        this.sortOrder = 0;
        this.color = "#808080";  // Default gray
    }

    public Category(String name, String color) {
        this();
        this.name = name;
        this.color = color;
    }

    public Category(String name, String color, String icon) {
        this(name, color);
        this.icon = icon;
    }

    /**
     * Create default categories if none exist yet
     */
    public static void createDefaultCategories() {
        // Seeds only when no category exists at all, so deleting one default does not bring it
        // back while any other category remains.
        List<Category> existing = listAll(Category.class);
        if (existing == null || existing.isEmpty()) {
            new Category("Personal", "#8FCC85", "person").save(); // Green
            new Category("Work", "#0099CC", "work").save();      // Blue
            new Category("Shopping", "#FF7043", "cart").save();// Orange
            new Category("Health", "#F75050", "health").save();  // Red
            new Category("Learning", "#5C6BC0", "book").save(); // Purple
        }
    }

    /**
     * Get all categories ordered by their sort order
     */
    public static List<Category> getAllCategoriesOrdered() {
        // Only the order argument is set, so every row comes back, lowest sortOrder first;
        // sort_order is the column name SugarRecord uses for sortOrder.
        return Category.find(Category.class, null, null, null, "sort_order ASC", null);
    }

    // Getters
    public String getColor() {
        return color;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB"; a string it rejects gives opaque gray
     * instead of an exception.
     */
    public int getColorInt() {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return 0xFF808080; // Default gray
        }
    }

    public Long getCreatedTimestamp() {
        return createdTimestamp;
    }

    /**
     * Get all tasks in this category
     */
    public List<Task> getTasks() {
        // Matches tasks whose category_id column equals this category's id, passed as a string
        // argument.
        String[] args = new String[]{String.valueOf(getId())};
        return Task.find(Task.class, "category_id = ?", args);
    }

    /**
     * Get the icon name
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Get count of incomplete tasks in this category
     */
    public int getIncompleteTasksCount() {
        // The "0" argument matches rows whose completed column is stored as 0.
        String[] args = new String[]{String.valueOf(getId()), "0"};
        List<Task> tasks = Task.find(Task.class, "category_id = ? AND completed = ?", args);
        return tasks != null ? tasks.size() : 0;
    }

    public String getName() {
        return name;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Get count of all tasks in this category
     */
    public int getTotalTasksCount() {
        // Loads every matching task only to count them.
        List<Task> tasks = getTasks();
        return tasks != null ? tasks.size() : 0;
    }

    // Setters
    public void setColor(String color) {
        this.color = color;
    }

    public void setCreatedTimestamp(Long createdTimestamp) {
        this.createdTimestamp = createdTimestamp;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public String toString() {
        // Returns the bare name, which is null for a category built with the empty constructor
        // until setName is called.
        return name;
    }
}
