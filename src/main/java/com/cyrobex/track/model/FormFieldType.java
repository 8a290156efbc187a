/*
 * Describes a typed form field: key, value, type, a list of KeyValue choices and the chosen
 * KeyValue. Only the selection has a setter after construction.
 */
package com.cyrobex.track.model;

import java.util.List;

public class FormFieldType {
    private String key;
    private String value;
    private String type;
    private List<KeyValue> data;
    private KeyValue selectedVal;

    /**
     * Sets only value and type; key, data and selectedVal stay null.
     */
    public FormFieldType(String value, String type) {
        this.value = value;
        this.type = type;
    }

    /**
     * Keeps the given list reference, so later changes to that list show up through getData.
     */
    public FormFieldType(String key, String value, String type, List<KeyValue> data, KeyValue selectedVal) {
        this.key = key;
        this.value = value;
        this.type = type;
        this.data = data;
        this.selectedVal = selectedVal;
    }

    /**
     * Leaves every field null.
     */
    public FormFieldType() {
    }

    public KeyValue getSelectedVal() {
        return selectedVal;
    }

    /**
     * The only setter; it replaces the chosen KeyValue without checking that it is in data.
     */
    public void setSelectedVal(KeyValue selectedVal) {
        this.selectedVal = selectedVal;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getType() {
        return type;
    }

    public List<KeyValue> getData() {
        return data;
    }
}
