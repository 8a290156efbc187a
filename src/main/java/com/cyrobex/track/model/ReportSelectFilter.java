/*
 * Pairs a display name and id with a selected flag; only the flag can change after construction,
 * through setSelected.
 */
package com.cyrobex.track.model;

/**
 * A value that a report can be filtered by.
 */
public class ReportSelectFilter {

    private String name;
    private String id;
    private boolean selected;

    /**
     * Takes the name before the id, then the initial selection.
     */
    public ReportSelectFilter(String name, String id, boolean selected) {
        this.name = name;
        this.id = id;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
