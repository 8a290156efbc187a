/*
 * Read-only pair of a key string and a value string.
 */
package com.cyrobex.track.model;

public class TrackStatus {

    private String key, value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

}
