/*
 * Read-only timeline entry holding stage, time and author strings, exposed through getters only.
 */
package com.cyrobex.track.model;

public class OrderTimeline {

    private String stage;
    private String time;
    private String author;

    public String getStage() {
        return stage;
    }

    public String getTime() {
        return time;
    }

    public String getAuthor() {
        return author;
    }
}
