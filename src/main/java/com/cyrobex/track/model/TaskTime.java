/*
 * Immutable holder of three strings, a title, a date and a time type, fixed by the constructor and
 * read only through getters.
 */
package com.cyrobex.track.model;

public class TaskTime {
    private String title, date, timeType;
    public TaskTime(String title, String date, String timeType) {
        this.date = date;
        this.title = title;
        this.timeType = timeType;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getTimeType() {
        return timeType;
    }
}
