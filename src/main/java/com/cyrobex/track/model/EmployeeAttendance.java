/*
 * One attendance entry: date, name, punch-in and punch-out times, duration, and for each punch a
 * location, a note, a photo and a map of extra details. Only date has a setter; every other field
 * keeps its default unless it is written from outside the class.
 */
package com.cyrobex.track.model;

import java.util.HashMap;

public class EmployeeAttendance {
    private String id, date, name, punchIn, punchOut;
    /**
     * Primitive float, so an absent value reads as 0 rather than null.
     */
    private float duration;
    private GeoData punchInGeo, punchOutGeo;
    private String punchInNote, punchOutNote;
    private String punchInPhoto, punchOutPhoto;
    /**
     * Both detail maps start empty rather than null; their getters return the live HashMap, so
     * changes a caller makes show up here.
     */
    private HashMap<String, String> punchedInDetails = new HashMap<>();
    private HashMap<String, String> punchedOutDetails = new HashMap<>();
    /**
     * Kept separately from duration; nothing in this class derives one from the other.
     */
    private String durationMsg;

    public GeoData getPunchInGeo() {
        return punchInGeo;
    }

    public String getPunchInPhoto() {
        return punchInPhoto;
    }

    public GeoData getPunchOutGeo() {
        return punchOutGeo;
    }

    public String getPunchOutPhoto() {
        return punchOutPhoto;
    }

    public HashMap<String, String> getPunchedInDetails() {
        return punchedInDetails;
    }

    public HashMap<String, String> getPunchedOutDetails() {
        return punchedOutDetails;
    }

    public String getDurationMsg() {
        return durationMsg;
    }

    public String getDate() {
        return date;
    }

    /**
     * The only mutator in the class, letting callers replace the date string after the object is
     * filled.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public float getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getPunchIn() {
        return punchIn;
    }

    public String getPunchInNote() {
        return punchInNote;
    }

    public String getPunchOut() {
        return punchOut;
    }

    public String getPunchOutNote() {
        return punchOutNote;
    }
}
