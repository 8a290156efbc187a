package com.cyrobex.track.model;

/**
 * A ticket status filter choice: status is its label, value true for open, false for closed, null for any.
 */
public class TicketStatus {

    private String status;
    private Boolean value;

    public TicketStatus(String status, Boolean value) {
        this.status = status;
        this.value = value;
    }

    public String getStatus() {
        return status;
    }

    public Boolean getValue() {
        return value;
    }
}
