package com.cyrobex.track.model;

/**
 * A date range form value, with both dates as text.
 */
public class FormDateRange {

    private String start;
    private String end;

    public FormDateRange(String start, String end) {
        this.start = start;
        this.end = end;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
}
