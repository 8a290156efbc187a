/*
 * Read-only settings for one leave input: data, query, type, hint, validMsg, selected, and a list
 * of KeyValue options.
 */
package com.cyrobex.track.model;

import java.util.List;

public class LeaveHeader {
    private String data, query, type, hint, validMsg, selected;

    /**
     * No initializer, so getOptions returns null when unset.
     */
    private List<KeyValue> options;

    public String getSelected() {
        return selected;
    }

    public List<KeyValue> getOptions() {
        return options;
    }

    public String getHint() {
        return hint;
    }

    public String getValidMsg() {
        return validMsg;
    }

    public String getData() {
        return data;
    }

    public String getQuery() {
        return query;
    }

    public String getType() {
        return type;
    }
}
