/*
 * Kinds of filter: STATIC, DYNAMIC, MULTIPLE or DATE.
 */
package com.cyrobex.track.model;

public enum FilterType {
    STATIC,
    DYNAMIC,
    MULTIPLE,
    DATE
}
