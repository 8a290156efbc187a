package com.cyrobex.track.model;

import java.util.List;

/**
 * A workflow found by search, with the names of its stages.
 */
public class WorkflowSearch {

    private String id;
    private String title;
    private List<String> stages;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getStages() {
        return stages;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
