/*
 * Represents a tab given by a read-only key and value. The caller can attach a list of
 * GenericFilter objects and a filter flag through setters.
 */
package com.cyrobex.track.model.vendor;

import java.util.List;

public class VendorDetailTabs {
    private String key;
    private String value;
    private List<GenericFilter> filterMap;
    /**
     * Defaults to false. It is set independently of filterMap, so the flag and the list can
     * disagree unless the caller sets both.
     */
    private boolean filter;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public void setFilterMap(List<GenericFilter> filterMap) {
        this.filterMap = filterMap;
    }

    public List<GenericFilter> getFilterMap() {
        return filterMap;
    }
}
