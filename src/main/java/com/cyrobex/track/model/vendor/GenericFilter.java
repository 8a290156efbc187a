package com.cyrobex.track.model.vendor;

/**
 * A column of a vendor/visitor table and the filter it offers.
 */
public class GenericFilter {

    private GenericSubFilter filter;

    public GenericSubFilter getFilter() {
        return filter;
    }
}
