/*
 * Carries EmpCustomer rows with GenericFilter column entries, count, total and hm, exposed through
 * getters only.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.EmpCustomer;
import com.cyrobex.track.model.vendor.GenericFilter;

import java.util.ArrayList;
import java.util.List;

public class EmpCustomerResponse extends GenericResponse {
    private List<EmpCustomer> data = new ArrayList<>();
    /**
     * Unlike data, columns has no initialiser, so getColumns returns null until the field is
     * filled.
     */
    private List<GenericFilter> columns;
    private int count;
    private boolean hm;
    private long total;

    public List<GenericFilter> getColumns() {
        return columns;
    }

    public List<EmpCustomer> getData() {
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
