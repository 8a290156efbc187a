/*
 * Returns a list of Visitors with a hm flag and a SummaryResponse. Both data and summary are
 * created with the object, so their getters do not return null unless the fields are reassigned.
 */
package com.cyrobex.track.response.visitor;

import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.SummaryResponse;

import java.util.ArrayList;
import java.util.List;

public class VisitorsResponse extends GenericResponse {

    private List<Visitors> data = new ArrayList<>();
    private SummaryResponse summary = new SummaryResponse();
    private boolean hm;

    public boolean isHm() {
        return hm;
    }

    public List<Visitors> getData() {
        return data;
    }

    public SummaryResponse getSummary() {
        return summary;
    }

}
