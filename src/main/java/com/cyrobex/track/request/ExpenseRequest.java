package com.cyrobex.track.request;

/**
 * Body of an expense status change: approved amount, comments and new status.
 */
public class ExpenseRequest {

    private Double approved;
    private String comments;
    private String status;

    public void setApproved(double approved) {
        this.approved = approved;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
