/*
 * Wraps a list of Vendor rows with count, total, hm, a SummaryResponse and GenericFilter columns,
 * readable through getters.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.Vendor;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.SummaryResponse;

import java.util.ArrayList;
import java.util.List;

public class VendorResponse extends GenericResponse {
    private List<Vendor> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;
    /**
     * Created eagerly, so getSummary does not return null unless the field is replaced; callers
     * receive this same object to read or fill.
     */
    private SummaryResponse summary = new SummaryResponse();
    private List<GenericFilter> columns;

    public List<GenericFilter> getColumns() {
        return columns;
    }

    public SummaryResponse getSummary() {
        return summary;
    }

    public List<Vendor> getData() {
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
