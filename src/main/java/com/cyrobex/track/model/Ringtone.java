package com.cyrobex.track.model;

/**
 * A push ringtone setting: key, name, icon and the chosen tone number.
 */
public class Ringtone {

    private String key;
    private String name;
    private String icon;
    private int value;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getValue() {
        return value;
    }
}
