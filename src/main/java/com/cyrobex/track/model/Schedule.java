/*
 * Wraps a single ScheduleData value, read through getSchedule.
 */
package com.cyrobex.track.model;

public class Schedule {

    private ScheduleData schedule;

    public ScheduleData getSchedule() {
        return schedule;
    }
}
