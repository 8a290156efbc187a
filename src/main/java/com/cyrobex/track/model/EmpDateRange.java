/*
 * Holds a date-range label and a selected flag. The label is fixed once the object is built, while
 * setSelected can change the flag afterwards.
 */
package com.cyrobex.track.model;

public class EmpDateRange {
    private boolean selected;
    private String dateRange;

    public EmpDateRange(String dateRange, boolean selected) {
        this.dateRange = dateRange;
        this.selected = selected;
    }

    public String getDateRange() {
        return dateRange;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
