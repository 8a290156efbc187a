/*
 * A report sub-type with a key, a name, a KeyValue list and a list of ReportFilters passed in
 * through the constructor.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ReportSubType {

    private String key;
    private String name;
    private List<KeyValue> additionalField;
    private List<ReportFilters> filter = new ArrayList<>();

    public ReportSubType(List<ReportFilters> filter, String key, String name) {
        this.filter = filter;
        this.key = key;
        this.name = name;
    }

    public List<ReportFilters> getFilter() {
        // Replaces a null filter list with a new empty one on first read and keeps it, so callers
        // can iterate or add to the list without a null check.
        if(filter == null) {
            filter = new ArrayList<>();
        }
        return filter;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public List<KeyValue> getAdditionalField() {
        return additionalField;
    }
}
