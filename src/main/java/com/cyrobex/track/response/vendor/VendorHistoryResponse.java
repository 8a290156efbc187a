/*
 * Holds VendorHistory rows along with count, total, hm and GenericFilter columns, each exposed
 * through a getter with no setter.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.VendorHistory;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorHistoryResponse extends GenericResponse {

    /**
     * Starts empty, so an unset response reports zero rows, while count and total default to 0 and
     * hm to false.
     */
    private List<VendorHistory> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;
    private List<GenericFilter> columns;


    public List<GenericFilter> getColumns() {
        return columns;
    }

    public List<VendorHistory> getData() {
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
