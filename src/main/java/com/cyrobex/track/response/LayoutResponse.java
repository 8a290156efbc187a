/*
 * Carries Layout rows with a summary, count, total, hm and a layout number.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Layout;

import java.util.ArrayList;
import java.util.List;

public class LayoutResponse extends GenericResponse {
    private List<Layout> data = new ArrayList<>();
    private SummaryResponse summary=new SummaryResponse();
    private int count;
    /**
     * total is an int here, unlike the long total in most list responses in this package.
     */
    private int total;
    private boolean hm;
    /**
     * Defaults to 0 when unset.
     */
    private int layout;

    public SummaryResponse getSummary() {
        return summary;
    }

    public List<Layout> getData() {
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

    public int getLayout() {
        return layout;
    }
}
