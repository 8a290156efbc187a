/*
 * Groups, under one type string, a list of KeyValue operations and a list of BroadcastTags. Both
 * lists start empty rather than null, and callers fill them through the returned references, since
 * there are no setters.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class BroadcastFilters {

    private String type;
    private List<KeyValue> operations = new ArrayList<>();
    private List<BroadcastTags> tags = new ArrayList<>();


    public BroadcastFilters(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public List<KeyValue> getOperations() {
        return operations;
    }

    public List<BroadcastTags> getTags() {
        return tags;
    }
}
