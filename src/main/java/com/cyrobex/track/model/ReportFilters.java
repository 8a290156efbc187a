/*
 * One report filter, made of its dimension, key, name and url plus lists of operation and status
 * KeyValue options, all set by the constructor.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ReportFilters {

    private String key;
    private String name;
    private String dimension;
    private String url;
    private List<KeyValue> operation = new ArrayList<>();
    private List<KeyValue> status = new ArrayList<>();

    /**
     * The parameter order is dimension, key, name, operation, url, status, which differs from the
     * field order. The constructor replaces the list initializers, so a null argument leaves that
     * getter returning null.
     */
    public ReportFilters(String dimension, String key, String name, List<KeyValue> operation, String url, List<KeyValue> status) {
        this.dimension = dimension;
        this.key = key;
        this.name = name;
        this.operation = operation;
        this.url = url;
        this.status = status;
    }

    public List<KeyValue> getStatus() {
        return status;
    }

    public String getDimension() {
        return dimension;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<KeyValue> getOperation() {
        return operation;
    }

    public String getUrl() {
        return url;
    }
}
