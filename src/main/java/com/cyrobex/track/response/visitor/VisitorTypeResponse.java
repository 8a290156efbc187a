/*
 * Holds VisitorType rows with count, total, hm and GenericFilter columns, read through getters
 * only.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class VisitorTypeResponse extends GenericResponse {

    private List<VisitorType> data = new ArrayList<>();
    private int count;
    /**
     * Declared int here, so getTotal returns an int, whereas the vendor list responses in this
     * package use long for total.
     */
    private int total;
    private boolean hm;

    private List<GenericFilter> columns;


    public List<GenericFilter> getColumns() {
        return columns;
    }

    public List<VisitorType> getData() {
        return data;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }
}
