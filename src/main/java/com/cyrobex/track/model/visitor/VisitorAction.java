/*
 * Holds a visitor action as read-only values: key and value, background and text colours, a
 * clickable flag and a list of reason strings. It has reasons where EntryActions has a time field.
 */
package com.cyrobex.track.model.visitor;

import java.util.List;

public class VisitorAction {
    private String key;
    private String value;
    private String bgColor;
    private String textColor;
    private boolean clickable;
    /**
     * Returns the stored list itself, which stays null unless it is assigned from outside this
     * class.
     */
    private List<String> reasons;

    public List<String> getReasons() {
        return reasons;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean isClickable() {
        return clickable;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getBgColor() {
        return bgColor;
    }
}
