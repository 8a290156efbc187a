/*
 * Holds one visitor entry, mostly as plain strings: id, title, type icon, created and expired
 * values, issuedBy, iden, status and state each with a color, shareMsg, otp, contact, flat,
 * company with its icon, and reason, plus a VisitorAction list. It does not extend
 * GenericResponse; VisitorsResponse carries a list of these entries.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.visitor.VisitorAction;

import java.util.ArrayList;
import java.util.List;

public class Visitors {
    private String id;
    private String title;
    private String typeIcon;
    private String created;
    private String expired;
    private String issuedBy;
    private String iden;
    private String status;
    private String statusColor;
    /**
     * The only field with an initializer, so every String getter returns null until its field is
     * set, while getActions returns an empty list.
     */
    private List<VisitorAction> actions = new ArrayList<>();
    private String shareMsg;
    private String otp;
    private String contact;
    private String flat;
    private String company;
    private String companyIcon;
    private String state;
    private String stateColor;
    private String reason;


    public String getReason() {
        return reason;
    }

    public String getState() {
        return state;
    }

    public String getStateColor() {
        return stateColor;
    }

    public String getFlat() {
        return flat;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyIcon() {
        return companyIcon;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public String getOtp() {
        return otp;
    }

    public String getContact() {
        return contact;
    }

    public String getStatus() {
        return status;
    }

    public String getIden() {
        return iden;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeIcon() {
        return typeIcon;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getExpired() {
        return expired;
    }

    public String getCreated() {
        return created;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public List<VisitorAction> getActions() {
        return actions;
    }
}
