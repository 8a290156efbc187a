/*
 * Holds the criteria of a task query: a list of device id strings, a key string and two Long
 * bounds, all set by the constructor and each replaceable through its setter.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class TaskFilter {
    private List<String> deviceIds = new ArrayList<>();
    private Long fromDateMilisec;
    private String key;
    private Long toDateMilisec;

    /**
     * Stores the given list as it is, so the empty default list from the field initializer never
     * survives construction, and a null argument leaves the field null; either Long bound may also
     * be null.
     */
    public TaskFilter(List<String> deviceIds, Long fromDateMilisec, String key, Long toDateMilisec) {
        this.deviceIds = deviceIds;
        this.fromDateMilisec = fromDateMilisec;
        this.key = key;
        this.toDateMilisec = toDateMilisec;
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }

    public void setDeviceIds(List<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public Long getFromDateMilisec() {
        return fromDateMilisec;
    }

    public void setFromDateMilisec(Long fromDateMilisec) {
        this.fromDateMilisec = fromDateMilisec;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Long getToDateMilisec() {
        return toDateMilisec;
    }

    public void setToDateMilisec(Long toDateMilisec) {
        this.toDateMilisec = toDateMilisec;
    }
}
