package com.cyrobex.track.model;

/**
 * A repeat range of a task frequency: numeric key and its label.
 */
public class IntervalRange {

    private int key;
    private String value;

    public IntervalRange(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
