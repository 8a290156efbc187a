/*
 * One audit entry for an order: creator id and name, action, stage, remarks, message and time.
 * Every field is a String, read-only and null unless set from outside the class.
 */
package com.cyrobex.track.model;

public class OrderAuditHistory {
    private String creator, creatorName, action, stage, remarks, msg, time;

    public String getStage() {
        return stage;
    }

    public String getMsg() {
        return msg;
    }

    public String getAction() {
        return action;
    }

    public String getTime() {
        return time;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreator() {
        return creator;
    }

    public String getRemarks() {
        return remarks;
    }
}
