package com.cyrobex.track.model;

/**
 * One workflow as listed, with its number of stages.
 */
public class WorkFlow {

    private String id;
    private String title;
    private String status;
    private int stages;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public int getStages() {
        return stages;
    }
}
