/*
 * Describes one task with its texts, status and priority, assigned employee and customer, place,
 * form, repeat interval, planned and actual times, check-in geo data, extra info, added details
 * and reminders. Only getters are declared, so every value is read as it was filled in. The four
 * boolean flags read false when no value was set.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.request.ReminderRequest;

import java.util.List;
import java.util.Map;

/**
 * One task of an employee, with its place or customer, times (epoch ms) and form.
 */
public class TaskList {

    private String id;
    private String title;
    private String desc;
    private String status;
    private String priority;
    private String priorityColor;
    private String creator;
    private String assetId;
    private String empName;
    private String empThumb;
    private String empColor;
    private String empCustomer;
    private String empCustomerId;
    private String placeId;
    private String formId;
    private String formTitle;
    /**
     * interval is held as text, and intervalT as a boxed Integer that is null when unset.
     */
    private String interval;
    private Integer intervalT;
    /**
     * Boxed Longs, so each of start, end, started and complete can be null, which tells an unset
     * time apart from 0.
     */
    private Long start;
    private Long end;
    private Long started;
    private Long complete;
    /**
     * place holds the full Place object while placeId is a separate id string; nothing here keeps
     * the two in step.
     */
    private Place place;
    private CheckInOutGeo checkInOutGeo;
    /**
     * info is a string-to-string map and may be null when no map was set.
     */
    private Map<String, String> info;
    /**
     * addDetails and reminders are lists that may be null rather than empty when absent.
     */
    private List<AddInfoResponse> addDetails;
    private List<ReminderRequest> reminders;
    private boolean repeatT;
    private boolean editable;
    private boolean editUploadedData;
    private boolean downloadPdf;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getStatus() {
        return status;
    }

    public String getPriority() {
        return priority;
    }

    public String getPriorityColor() {
        return priorityColor;
    }

    public String getCreator() {
        return creator;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getEmpName() {
        return empName;
    }

    public String getEmpThumb() {
        return empThumb;
    }

    public String getEmpColor() {
        return empColor;
    }

    public String getEmpCustomer() {
        return empCustomer;
    }

    public String getEmpCustomerId() {
        return empCustomerId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public String getInterval() {
        return interval;
    }

    public Integer getIntervalT() {
        return intervalT;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }

    public Long getStarted() {
        return started;
    }

    public Long getComplete() {
        return complete;
    }

    public Place getPlace() {
        return place;
    }

    public CheckInOutGeo getCheckInOutGeo() {
        return checkInOutGeo;
    }

    public Map<String, String> getInfo() {
        return info;
    }

    public List<AddInfoResponse> getAddDetails() {
        return addDetails;
    }

    public List<ReminderRequest> getReminders() {
        return reminders;
    }

    public boolean isRepeatT() {
        return repeatT;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEditUploadedData() {
        return editUploadedData;
    }

    public boolean isDownloadPdf() {
        return downloadPdf;
    }
}
