/*
 * Mutable pairing of a string id with an AddFormField. It is set through the constructor and can
 * be replaced by either setter.
 */
package com.cyrobex.track.model;

public class FormField {
    private String id;
    private AddFormField addFormField;

    /**
     * Stores both references as given, with no null check; the AddFormField is shared, not copied.
     */
    public FormField(String id, AddFormField addFormField) {
        this.id = id;
        this.addFormField = addFormField;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public AddFormField getAddFormField() {
        return addFormField;
    }

    public void setAddFormField(AddFormField addFormField) {
        this.addFormField = addFormField;
    }
}
