package com.cyrobex.track.model;

/**
 * A leave status offered as a filter, and whether it is selected.
 */
public class LeaveStatusFilter {

    private boolean selected;
    private String title;

    public LeaveStatusFilter(boolean selected, String title) {
        this.selected = selected;
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }
}
