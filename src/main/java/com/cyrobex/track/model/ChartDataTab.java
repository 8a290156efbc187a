/*
 * Five read-only strings for one chart tab. With no constructor or setters, they are filled only
 * by reflective deserialization.
 */
package com.cyrobex.track.model;

public class ChartDataTab {

    private String value, diff, diffColor, label, cc;

    public String getCc() {
        return cc;
    }

    public String getValue() {
        return value;
    }

    public String getDiff() {
        return diff;
    }

    public String getDiffColor() {
        return diffColor;
    }

    public String getLabel() {
        return label;
    }
}
