/*
 * Holds a visitor type as read-only values: id, title and icon strings plus five boolean flags
 * named name, contact, iden, slot and company. The class has only getters, so each flag is false
 * unless it is set from outside.
 */
package com.cyrobex.track.model.visitor;

public class VisitorTypes {
    private String id;
    private String title;
    private boolean name;
    private boolean contact;
    private boolean iden;
    private boolean slot;
    private boolean company;
    private String icon;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isContact() {
        return contact;
    }

    public boolean isIden() {
        return iden;
    }

    public boolean isName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public boolean isSlot() {
        return slot;
    }

    public boolean isCompany() {
        return company;
    }
}
