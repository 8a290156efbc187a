/*
 * Describes a form: its id, status, title, AddFormField fields, edit flag, actions, filters,
 * workflow, customer fields, feature switches, notification groups and reminders. Every collection
 * except reminders starts empty. Only getters are declared, and each returns the field itself, so
 * changes made through a returned collection change the response.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.WorkflowSearch;
import com.cyrobex.track.request.ReminderRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpGetFormResponse extends GenericResponse {
    private String id;
    private List<AddFormField> data = new ArrayList<>();
    private String status;
    private String title;
    private boolean edit;
    /**
     * action is a list of strings while actions is a string-to-string map; they are separate
     * fields and neither is derived from the other here.
     */
    private List<String> action = new ArrayList<>();
    private Map<String, String> actions = new HashMap<>();
    private Map<String, List<BroadcastFilter>> filter = new HashMap<>();
    private WorkflowSearch workFlow;
    /**
     * Uses the same AddFormField type as data but is a separate list.
     */
    private List<AddFormField> empCustData = new ArrayList<>();
    private String dataType;
    /**
     * Declared as HashMap rather than Map, so getFeature exposes the concrete type to callers.
     */
    private HashMap<String, Boolean> feature = new HashMap<>();
    private Map<String, String> notificationGroups = new HashMap<>();
    private List<String> addFields= new ArrayList<>();
    /**
     * Has no initialiser, so getReminders returns null until filled, unlike the other collections.
     */
    private List<ReminderRequest> reminders;

    public List<ReminderRequest> getReminders() {
        return reminders;
    }

    public List<String> getAddFields() {
        return addFields;
    }

    public Map<String, String> getNotificationGroups() {
        return notificationGroups;
    }

    public HashMap<String, Boolean> getFeature() {
        return feature;
    }

    public String getDataType() {
        return dataType;
    }

    public List<AddFormField> getEmpCustData() {
        return empCustData;
    }

    public WorkflowSearch getWorkFlow() {
        return workFlow;
    }

    public Map<String, List<BroadcastFilter>> getFilter() {
        return filter;
    }

    public Map<String, String> getActions() {
        return actions;
    }

    public List<String> getAction() {
        return action;
    }

    public boolean isEdit() {
        return edit;
    }

    public List<AddFormField> getData() {
        return data;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
