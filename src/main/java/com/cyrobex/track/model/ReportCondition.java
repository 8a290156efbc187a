/*
 * A report condition made of a dimension and its display name, an operation, a list of selected
 * filters and a list of string values.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ReportCondition {

    private String dimension;
    private String dimensionName;
    private String operation;
    /**
     * selectedFilters has no initializer or setter, so getSelectedFilters returns null on a
     * constructed instance.
     */
    private List<ReportSelectFilter> selectedFilters;
    /**
     * value starts as an empty list; setValue replaces the reference, so passing null makes
     * getValue return null.
     */
    private List<String> value = new ArrayList<>();

    public String getDimension() {
        return dimension;
    }

    public String getDimensionName() {
        return dimensionName;
    }

    public String getOperation() {
        return operation;
    }

    public List<ReportSelectFilter> getSelectedFilters() {
        return selectedFilters;
    }

    public List<String> getValue() {
        return value;
    }

    public void setDimension(String dimension) {
        this.dimension = dimension;
    }

    public void setDimensionName(String dimensionName) {
        this.dimensionName = dimensionName;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }


    public void setValue(List<String> value) {
        this.value = value;
    }
}
