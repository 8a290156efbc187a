/*
 * Wraps VendorDocument rows with count, total, hm and GenericFilter columns, all readable only
 * through getters.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.VendorDocument;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorDocumentResponse extends GenericResponse {
    /**
     * Initialized empty, so getData yields an empty list, not null, when no rows are set; the live
     * list itself is returned.
     */
    private List<VendorDocument> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;

    private List<GenericFilter> columns;

    public List<VendorDocument> getData() {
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
