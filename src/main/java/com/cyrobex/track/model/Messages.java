/*
 * A read-only message record: three strings with getters, and no setters or constructor arguments.
 */
package com.cyrobex.track.model;

/**
 * One message of the messages list.
 */
public class Messages {

    private String msg;
    private String details;
    private String friendlyDate;

    public String getMsg() {
        return msg;
    }

    public String getDetails() {
        return details;
    }

    public String getFriendlyDate() {
        return friendlyDate;
    }
}
