/*
 * Pairs a tag id with a list of values and an operation name, all fixed at construction and
 * exposed read-only. The list is stored as passed, so later changes by the caller show through
 * getValues().
 */
package com.cyrobex.track.model;

import java.util.List;

public class BroadcastFilter {
    private String tagId;
    private List<String> values;
    private String operation;

    public BroadcastFilter(String tagId, List<String> values, String operation) {
        this.tagId = tagId;
        this.values = values;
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
