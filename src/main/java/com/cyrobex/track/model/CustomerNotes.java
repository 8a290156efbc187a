/*
 * One read-only customer note with id, text, type, attachment, created string and flag d. The
 * fields are filled only by reflective deserialization.
 */
package com.cyrobex.track.model;

public class CustomerNotes {

    private String id, note, type, attachment, created;
    private boolean d;

    public String getId() {
        return id;
    }

    public boolean isD() {
        return d;
    }

    public String getNote() {
        return note;
    }

    public String getType() {
        return type;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getCreated() {
        return created;
    }
}
