package com.cyrobex.track.request;

/**
 * Body of a leave status change with its comment.
 */
public class EmployeeLeaveRequest {

    private String comment;
    private String status;

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
