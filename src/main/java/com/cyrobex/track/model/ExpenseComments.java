/*
 * Read-only comment record with creator name and id, a date string and the message. Unlike
 * ExpenseComment, it keeps its date as text.
 */
package com.cyrobex.track.model;

public class ExpenseComments {
    private String creator, creatorId, date, message;

    public String getCreator() {
        return creator;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }
}
