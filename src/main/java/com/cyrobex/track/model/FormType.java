/*
 * A form type as listed: id, title and selected can change after loading, while color, status,
 * create, fieldCount and d are read through getters only.
 */
package com.cyrobex.track.model;

/**
 * A form (or task/expense type built on one); d tells whether it can be deleted.
 */
public class FormType {

    private String id;
    private String title;
    private String color;
    private String status;
    /**
     * create is kept as a long, and nothing in this class turns it into a date.
     */
    private long create;
    private int fieldCount;
    private boolean d;
    /**
     * selected starts false and is flipped through setSelected when the form is picked.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getColor() {
        return color;
    }

    public String getStatus() {
        return status;
    }

    public long getCreate() {
        return create;
    }

    public int getFieldCount() {
        return fieldCount;
    }

    public boolean isD() {
        return d;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
