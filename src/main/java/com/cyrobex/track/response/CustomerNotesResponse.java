/*
 * Extends GenericResponse with a list of CustomerNotes plus count, total and hm values; all
 * members are getters, and the list starts empty rather than null.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.CustomerNotes;

import java.util.ArrayList;
import java.util.List;

public class CustomerNotesResponse extends GenericResponse {
    private List<CustomerNotes> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;

    public int getCount() {
        return count;
    }

    public long getTotal() {
        return total;
    }

    public boolean isHm() {
        return hm;
    }

    public List<CustomerNotes> getData() {
        return data;
    }
}
