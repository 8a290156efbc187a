/*
 * Holds a role's id and title, fixed at construction, with a selected flag that starts false and
 * is changed only through setSelected.
 */
package com.cyrobex.track.model;

/**
 * A user role.
 */
public class Role {

    private String id;
    private String title;
    private boolean selected;

    public Role(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
