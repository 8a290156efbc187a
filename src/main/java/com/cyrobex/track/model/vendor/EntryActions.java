/*
 * Holds one entry action as read-only values: a key and value pair, display colours and a
 * clickable flag. No setters or constructor exist, so each field keeps its default unless it is
 * assigned reflectively.
 */
package com.cyrobex.track.model.vendor;

public class EntryActions {

    /**
     * This is a boxed Long, so an absent time reads back as null rather than zero.
     */
    private Long time;
    private boolean s;
    private String key;
    private String value;
    private String bgColor;
    private String textColor;
    private boolean clickable;

    public Long getTime() {
        return time;
    }

    public boolean isS() {
        return s;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getTextColor() {
        return textColor;
    }

    public boolean isClickable() {
        return clickable;
    }
}
