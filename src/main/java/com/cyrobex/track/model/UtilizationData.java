/*
 * Read-only label and cc strings with a nullable Float value.
 */
package com.cyrobex.track.model;

public class UtilizationData {

    private String label, cc;
    private Float value;

    public String getLabel() {
        return label;
    }

    public Float getValue() {
        return value;
    }

    public String getCc() {
        return cc;
    }
}
