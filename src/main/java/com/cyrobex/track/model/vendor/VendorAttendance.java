/*
 * Holds an attendance row as read-only values: an id, entry-in and entry-out strings, and a
 * duration, with no setters or constructor.
 */
package com.cyrobex.track.model.vendor;

public class VendorAttendance {

    private String id;
    private String entryIn;
    private String entryOut;
    /**
     * This is a primitive float, so an absent duration reads as 0.0 rather than null.
     */
    private float duration;

    public String getId() {
        return id;
    }

    public float getDuration() {
        return duration;
    }

    public String getEntryIn() {
        return entryIn;
    }

    public String getEntryOut() {
        return entryOut;
    }
}
