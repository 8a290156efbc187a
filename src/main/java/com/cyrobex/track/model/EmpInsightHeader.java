/*
 * Read-only pair of a column title and its type string.
 */
package com.cyrobex.track.model;

public class EmpInsightHeader {
    private String title, type;

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }
}
