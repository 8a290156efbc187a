/*
 * Read-only filter entry with name, query and value strings and the flags selected and c, both
 * false by default.
 */
package com.cyrobex.track.model;

public class LeaveHolidayFilter {
    private String name, query, value;
    private boolean selected, c;

    public boolean isC() {
        return c;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public boolean isSelected() {
        return selected;
    }
}
