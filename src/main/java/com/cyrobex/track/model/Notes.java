/*
 * Holds one notes string that can be set but has no getter.
 */
package com.cyrobex.track.model;

public class Notes {
    private String notes;

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
