/*
 * Pairs a condition's key and name with a filter's key, name and dimension; the constructor sets
 * all five strings and getters read them.
 */
package com.cyrobex.track.model;

public class ReportEditData {
    private String conditionKey;
    private String conditionName;
    private String filterKey;
    private String filterName;
    private String filterDimension;

    /**
     * Argument order is conditionKey, conditionName, filterKey, filterName, filterDimension. All
     * five are Strings, so a swapped pair still compiles and goes unnoticed.
     */
    public ReportEditData(String conditionKey, String conditionName, String filterKey, String filterName, String filterDimension) {
        this.conditionKey = conditionKey;
        this.conditionName = conditionName;
        this.filterKey = filterKey;
        this.filterName = filterName;
        this.filterDimension = filterDimension;
    }

    public String getFilterDimension() {
        return filterDimension;
    }

    public String getConditionKey() {
        return conditionKey;
    }

    public String getConditionName() {
        return conditionName;
    }

    public String getFilterKey() {
        return filterKey;
    }

    public String getFilterName() {
        return filterName;
    }
}
