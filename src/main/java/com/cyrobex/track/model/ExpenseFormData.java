/*
 * Read-only definition of one expense form field: id, title, type, value, the option strings, the
 * flag o and a sort order.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ExpenseFormData {
    private String id, title, type, value;
    /**
     * Starts empty, so getOptions never returns null unless the list is replaced.
     */
    private List<String> options = new ArrayList<>();
    private boolean o;
    /**
     * Primitive int that defaults to 0, so fields with no order set all share the same value.
     */
    private int order;

    public String getId() {
        return id;
    }

    public boolean isO() {
        return o;
    }

    public List<String> getOptions() {
        return options;
    }

    public int getOrder() {
        return order;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
