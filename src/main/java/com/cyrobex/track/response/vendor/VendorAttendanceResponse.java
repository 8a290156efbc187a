/*
 * Carries VendorAttendance rows plus count, total, hm and a columns list of GenericFilter. The
 * class declares only getters, so its fields are written by means other than its own methods.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.VendorAttendance;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorAttendanceResponse extends GenericResponse {

    private List<VendorAttendance> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;
    /**
     * Has no initializer, so getColumns returns null until it is set.
     */
    private List<GenericFilter> columns;

    public List<VendorAttendance> getData() {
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

    public List<GenericFilter> getColumns() {
        return columns;
    }
}
