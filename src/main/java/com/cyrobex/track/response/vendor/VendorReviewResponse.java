/*
 * Carries VendorReview rows with count, total, hm and GenericFilter columns, exposed only through
 * getters, with no setters in the class.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.VendorReview;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorReviewResponse extends GenericResponse {
    private List<VendorReview> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;

    /**
     * Not initialized, so getColumns returns null until it is assigned, while getData starts as an
     * empty list.
     */
    private List<GenericFilter> columns;


    public List<GenericFilter> getColumns() {
        return columns;
    }

    public List<VendorReview> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }
}
