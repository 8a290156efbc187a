/*
 * A report row entry with value and link strings, exposed through getters only.
 */
package com.cyrobex.track.model;

public class ReportRow {

    private String value;
    private String link;

    public String getValue() {
        return value;
    }

    public String getLink() {
        return link;
    }
}
