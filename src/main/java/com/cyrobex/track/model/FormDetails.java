/*
 * Read-only definition of a form field: id, title, type, value, dUri, the flag o, three string
 * lists (option, options and values), order, text limit and a date range.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class FormDetails {
    private String id, title, type, value, dUri;
    private boolean o;
    /**
     * option and options are two independent lists; each has its own getter, and filling one
     * leaves the other empty.
     */
    private List<String> option = new ArrayList<>();
    private List<String> options = new ArrayList<>();
    private List<String> values = new ArrayList<>();
    /**
     * Both are primitive ints that default to 0 when absent.
     */
    private int order, textLimit;
    /**
     * No initializer, so getRange returns null when no range is set.
     */
    private FormDateRange range;

    public int getTextLimit() {
        return textLimit;
    }

    public List<String> getValues() {
        return values;
    }

    public FormDateRange getRange() {
        return range;
    }

    /**
     * The getter is named getdUri, with a lowercase d, matching the field as written.
     */
    public String getdUri() {
        return dUri;
    }

    public List<String> getOptions() {
        return options;
    }

    public int getOrder() {
        return order;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public boolean isO() {
        return o;
    }

    public List<String> getOption() {
        return option;
    }
}
