package com.cyrobex.track.model;

/**
 * A typed key/value item of a layout (note types, table cells): with its icon, colour and field type.
 */
public class LayoutDetails {

    private String key;
    private String value;
    private String icon;
    private String color;
    private String type;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }

    public String getColor() {
        return color;
    }

    public String getType() {
        return type;
    }
}
