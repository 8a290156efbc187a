/*
 * Read-only document type record with id, title, entity and status strings, set only through
 * reflective deserialization.
 */
package com.cyrobex.track.model;

public class DocType {

    private String id, title, entity, status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getEntity() {
        return entity;
    }

    public String getStatus() {
        return status;
    }
}
