/*
 * Holds VendorGetPass rows with count, total, hm and GenericFilter columns; every field is private
 * and read through a getter with no setter.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.VendorGetPass;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorGetPassResponse extends GenericResponse {

    private List<VendorGetPass> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;
    /**
     * Unlike data, this list is left uninitialized, so callers of getColumns must allow for null.
     */
    private List<GenericFilter> columns;

    public List<GenericFilter> getColumns() {
        return columns;
    }

    public List<VendorGetPass> getData() {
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
