/*
 * Read-only summary row of an expense: id, group, title, sc, status, claimed and approved amounts,
 * type, bottom text, and the employee's title, thumbnail and color. All fields are Strings without
 * setters, so each stays null unless written from outside the class.
 */
package com.cyrobex.track.model;

public class ExpenseList {
    /**
     * Amounts and colors stay as raw strings; no parsing or validation is done in this class.
     */
    private String id, group, title, sc, status, claimed, type, approved, bottomDesc,
            empTitle, empThumb, empColor;

    public String getEmpColor() {
        return empColor;
    }

    public String getEmpTitle() {
        return empTitle;
    }

    public String getEmpThumb() {
        return empThumb;
    }

    public String getApproved() {
        return approved;
    }

    public String getBottomDesc() {
        return bottomDesc;
    }

    public String getClaimed() {
        return claimed;
    }

    public String getGroup() {
        return group;
    }

    public String getId() {
        return id;
    }

    public String getSc() {
        return sc;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
