package com.cyrobex.track.model;

/**
 * A daily time window in epoch milliseconds.
 */
public class Time {

    private long start;
    private long end;

    public Time(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
