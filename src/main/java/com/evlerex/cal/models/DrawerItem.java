package com.evlerex.cal.models;

/**
 * An entry of the side drawer: the id its click handler switches on, its title and its icon as
 * Iconify markup such as "{icon-settings}".
 */
public class DrawerItem {
    private final String id;
    private final String title;
    private final String icon;

    public DrawerItem(String id, String title, String icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getIcon() { return icon; }
}
