package com.cyrobex.track.model;

/**
 * An optional feature of a form (key), with its label (value) and a hint.
 */
public class FormFeature {

    private String key;
    private String value;
    private String hint;
    private boolean selected;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getHint() {
        return hint;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
