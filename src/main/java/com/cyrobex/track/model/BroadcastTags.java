package com.cyrobex.track.model;

import java.util.List;

/**
 * A tag that a filter can test: its type (LIST, NUMBER, ...) and, for LIST tags, the allowed values.
 */
public class BroadcastTags {

    private String id;
    private String name;
    private String type;
    private List<String> data;

    public BroadcastTags(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public List<String> getData() {
        return data;
    }
}
