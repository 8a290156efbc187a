package com.cyrobex.track.model;

import java.util.List;

/**
 * A route schedule option (key, label) and the values that can be chosen under it.
 */
public class ScheduleData {

    private String key;
    private String value;
    private List<KeyValue> data;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public List<KeyValue> getData() {
        return data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
