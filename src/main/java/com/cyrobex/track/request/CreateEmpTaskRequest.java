/*
 * Carries a task in write-only form: title, description, a free-form info map, start and end
 * times, place, customer, asset and form ids, priority, repeat settings and a reminder list. Only
 * setters are declared.
 */
package com.cyrobex.track.request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateEmpTaskRequest {
    private String id;
    private String title;
    private String desc;
    /**
     * Starts as an empty map, but setInfo replaces it with whatever is passed, null included.
     */
    private Map<String, String> info = new HashMap<>();
    private Long startTime;
    private Long endTime;
    private String placeId;
    private String empCustomerId;
    private String assetId;
    private String formId;
    private String priority;
    /**
     * Two setRepeatT overloads exist. A primitive boolean argument selects the primitive overload,
     * and a Boolean object selects the boxed one. The boxed overload throws NullPointerException
     * on null because it unboxes into this primitive field.
     */
    private boolean repeatT;
    private String interval;
    private Integer intervalT;
    /**
     * Null until setReminders is called; the given list is stored as is.
     */
    private List<ReminderRequest> reminders;

    public void setReminders(List<ReminderRequest> reminders) {
        this.reminders = reminders;
    }

    public void setRepeatT(boolean repeatT) {
        this.repeatT = repeatT;
    }

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public void setRepeatT(Boolean b) {
        this.repeatT = b;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setIntervalT(Integer intervalT) {
        this.intervalT = intervalT;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAssetId(String assetId) {
        this.assetId = assetId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEndTime(Long endTime) {
        this.endTime = endTime;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void setInfo(Map<String, String> info) {
        this.info = info;
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
