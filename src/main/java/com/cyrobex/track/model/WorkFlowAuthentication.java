/*
 * Holds a tag id, an operation and a list of value strings, all set by the constructor and each
 * replaceable by its setter.
 */
package com.cyrobex.track.model;

import java.util.List;

public class WorkFlowAuthentication {
    private String tagId;
    private List<String> values;
    private String operation;

    /**
     * Arguments run tag id, operation, values, unlike the field order; the list is stored as
     * given, so the caller's later changes to it show up here.
     */
    public WorkFlowAuthentication(String tagId, String operation, List<String> values) {
        this.tagId = tagId;
        this.values = values;
        this.operation = operation;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getTagId() {
        return tagId;
    }

    public List<String> getValues() {
        return values;
    }

    public String getOperation() {
        return operation;
    }
}
