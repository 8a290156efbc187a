/*
 * A table filter made of a FilterType, a FilterOperation and a string value, optionally with a
 * second FilterType used as value type or search type. Each of the three constructors sets type,
 * operation and value and at most one of the extra types; setters can change any field later.
 */
package com.cyrobex.track.model;

public class TableFilter {

    private FilterType type;
    private FilterOperation operation;
    private String value;
    private FilterType valueType;
    private FilterType searchType;

    /**
     * Leaves both valueType and searchType null.
     */
    public TableFilter(FilterType type, FilterOperation operation, String value) {
        this.type = type;
        this.operation = operation;
        this.value = value;
    }

    /**
     * Sets valueType and leaves searchType null.
     */
    public TableFilter(FilterType type, FilterOperation operation, String value, FilterType valueType) {
        this.type = type;
        this.operation = operation;
        this.value = value;
        this.valueType = valueType;
    }

    /**
     * The argument order here is type, searchType, operation, value, unlike the other two
     * constructors where operation follows type; valueType stays null.
     */
    public TableFilter(FilterType type, FilterType searchType, FilterOperation operation, String value) {
        this.type = type;
        this.operation = operation;
        this.value = value;
        this.searchType = searchType;
    }

    public void setValueType(FilterType valueType) {
        this.valueType = valueType;
    }

    public FilterType getSearchType() {
        return searchType;
    }

    public void setSearchType(FilterType searchType) {
        this.searchType = searchType;
    }

    public void setType(FilterType type) {
        this.type = type;
    }

    public void setOperation(FilterOperation operation) {
        this.operation = operation;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public FilterType getType() {
        return type;
    }

    public FilterOperation getOperation() {
        return operation;
    }

    public String getValue() {
        return value;
    }

    public FilterType getValueType() {
        return valueType;
    }
}
