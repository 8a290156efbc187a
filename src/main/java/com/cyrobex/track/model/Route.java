/*
 * Route timing settings made of a boxed day flag, start and end times as Longs, a list of day
 * strings and a schedule string, each with a getter and a setter.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Route {

    /**
     * day, startTime and endTime are boxed and may be null, and unboxing a null value throws
     * NullPointerException.
     */
    private Boolean day;
    private Long startTime;
    private Long endTime;
    /**
     * days starts empty; setDays stores the given list itself without copying, null included.
     */
    private List<String> days = new ArrayList<>();
    private String schedule;

    public Boolean getDay() {
        return day;
    }

    public void setDay(Boolean day) {
        this.day = day;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setDays(List<String> days) {
        this.days = days;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public List<String> getDays() {
        return days;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getSchedule() {
        return schedule;
    }
}
