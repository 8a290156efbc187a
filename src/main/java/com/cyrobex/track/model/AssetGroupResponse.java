package com.cyrobex.track.model;

/**
 * One asset group; selection marks the group picked in a list.
 */
public class AssetGroupResponse {

    private String id;
    private String title;
    private boolean selection;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSelection() {
        return selection;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }
}
