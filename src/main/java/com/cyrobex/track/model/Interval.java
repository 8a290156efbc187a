package com.cyrobex.track.model;

import java.util.List;

/**
 * A task repeat frequency (key, label) and the ranges that can be chosen for it.
 */
public class Interval {

    private String key;
    private String value;
    private List<IntervalRange> range;

    public Interval(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<IntervalRange> getRange() {
        return range;
    }
}
