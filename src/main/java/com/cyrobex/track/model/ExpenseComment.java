/*
 * A single comment on an expense, with creator, author, message, thumbnail, the strings bc and tc,
 * a long dateTime, a left flag and ts.
 */
package com.cyrobex.track.model;

public class ExpenseComment {
    private String creator, message, thumb, author, bc, tc;
    private long dateTime;
    private boolean left;
    /**
     * Boxed Integer, so getTs can return null; dateTime is a primitive and reads 0 instead.
     */
    private Integer ts;

    public String getCreator() {
        return creator;
    }

    public String getThumb() {
        return thumb;
    }

    public Integer getTs() {
        return ts;
    }

    public String getAuthor() {
        return author;
    }

    public String getBc() {
        return bc;
    }

    public long getDateTime() {
        return dateTime;
    }

    public boolean isLeft() {
        return left;
    }

    public String getMessage() {
        return message;
    }

    public String getTc() {
        return tc;
    }
}
