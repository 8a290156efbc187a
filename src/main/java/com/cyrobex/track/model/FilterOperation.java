/*
 * The comparison a filter applies, from text matching through ordering to date ranges, plus
 * NOT_AVAILABLE.
 */
package com.cyrobex.track.model;

public enum FilterOperation {
    CONTAINS,
    START_WITH,
    EQUAL,
    NOT_EQUAL,
    GREATER_THAN,
    LESS_THAN,
    DATE_RANGE,
    NOT_AVAILABLE
}
