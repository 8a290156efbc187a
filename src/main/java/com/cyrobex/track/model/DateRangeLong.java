package com.cyrobex.track.model;

/**
 * A date range in epoch milliseconds; end is null for a single day.
 */
public class DateRangeLong {

    private Long start;
    private Long end;

    public DateRangeLong(Long start, Long end) {
        this.start = start;
        this.end = end;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }
}
