package com.cyrobex.track.request;

/**
 * Body of a workflow update: a new title or a status change.
 */
public class WorkflowUpReq {

    private String title;
    private String status;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
