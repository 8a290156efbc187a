/*
 * Holds a listed visitor company's id, title and icon as strings, read only through getters.
 */
package com.cyrobex.track.model.visitor;

/**
 * A visitor company as listed.
 */
public class VisitorCompany {

    private String id;
    private String title;
    private String icon;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }
}
