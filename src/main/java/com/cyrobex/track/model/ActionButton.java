package com.cyrobex.track.model;

/**
 * A route status and its action button: key is sent back to the server, value is the label.
 */
public class ActionButton {

    private String key;
    private String value;
    private String bgColor;
    private String textColor;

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
}
