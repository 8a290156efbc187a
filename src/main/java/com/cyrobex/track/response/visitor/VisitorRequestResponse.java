/*
 * Describes one visitor request result. It holds notFound and customer flags with a dialogMsg,
 * then the visitor's id, iden, title, type icon, label, flat and timer flag, the company with its
 * icon, the status with its color, and a VisitorAction list. Only getters are declared.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VisitorRequestResponse extends GenericResponse {

    /**
     * Primitive flags default to false, so an unset response reads as found and not a customer.
     */
    private boolean notFound;
    private boolean customer;
    private String dialogMsg;


    private String id;
    private String iden;
    private String title;
    private String typeIcon;
    private String label;
    private String flat;
    private boolean timer;
    private String company;
    private String companyIcon;
    private String status;
    private String statusColor;

    /**
     * Starts empty, so getActions yields no actions rather than null when none are set.
     */
    private List<VisitorAction> actions = new ArrayList<>();

    public String getDialogMsg() {
        return dialogMsg;
    }

    public boolean isCustomer() {
        return customer;
    }

    public boolean isNotFound() {
        return notFound;
    }

    public List<VisitorAction> getActions() {
        return actions;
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

    public String getLabel() {
        return label;
    }

    public String getFlat() {
        return flat;
    }

    public boolean isTimer() {
        return timer;
    }

    public String getIden() {
        return iden;
    }

    public String getCompanyIcon() {
        return companyIcon;
    }

    public String getCompany() {
        return company;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }
}
