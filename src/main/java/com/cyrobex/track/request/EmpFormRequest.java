/*
 * Describes a form: id, title, field list, notification groups, status, type, per-key
 * BroadcastFilter lists and a second field list, empCustData. It also holds feature flags,
 * additional field names, reminders, a data type and a workflow id. Only type and status have
 * getters; every other field is set-only.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.BroadcastFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmpFormRequest {
    private String id;
    private String title;
    /**
     * data and empCustData start as empty lists, so an untouched form has no fields rather than
     * null. Their setters replace them with the passed list, which may be null.
     */
    private List<AddFormField> data = new ArrayList<>();
    private List<String> notificationGroups;
    private String status;
    /**
     * Maps each key to its own list of BroadcastFilter entries. It stays null unless setFilter is
     * called.
     */
    private Map<String, List<BroadcastFilter>> filter;
    private String type;
    private List<AddFormField> empCustData = new ArrayList<>();
    private Map<String, Boolean> feature;
    private List<String> addFields;
    private List<ReminderRequest> reminders;
    private String dataType;
    private String workFlowId;

    public void setReminders(List<ReminderRequest> reminders) {
        this.reminders = reminders;
    }

    public void setAddFields(List<String> addFields) {
        this.addFields = addFields;
    }

    public void setFeature(Map<String, Boolean> feature) {
        this.feature = feature;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setEmpCustData(List<AddFormField> empCustData) {
        this.empCustData = empCustData;
    }

    public void setWorkFlowId(String workFlowId) {
        this.workFlowId = workFlowId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFilter(Map<String, List<BroadcastFilter>> filter) {
        this.filter = filter;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setData(List<AddFormField> data) {
        this.data = data;
    }

    public void setNotificationGroups(List<String> notificationGroups) {
        this.notificationGroups = notificationGroups;
    }
}
