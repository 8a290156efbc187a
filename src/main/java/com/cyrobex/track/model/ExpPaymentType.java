/*
 * A read-only record of one expense payment type: five string fields with getters, and no setters
 * or constructor arguments.
 */
package com.cyrobex.track.model;

/**
 * One expense payment type as listed.
 */
public class ExpPaymentType {

    private String id;
    private String title;
    private String status;
    /**
     * statusColor is the text that goes with status.
     */
    private String statusColor;
    private String created;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusColor() {
        return statusColor;
    }

    public String getCreated() {
        return created;
    }
}
