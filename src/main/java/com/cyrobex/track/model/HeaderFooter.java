/*
 * Holds a left and a right LayoutDetails cell, both read-only and possibly null.
 */
package com.cyrobex.track.model;

public class HeaderFooter {
    private LayoutDetails left, right;

    public LayoutDetails getLeft() {
        return left;
    }

    public LayoutDetails getRight() {
        return right;
    }
}
