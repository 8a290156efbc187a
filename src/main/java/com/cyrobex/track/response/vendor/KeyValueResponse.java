/*
 * Carries a list of KeyValue entries with count, total and hm values, exposed through getters
 * only.
 */
package com.cyrobex.track.response.vendor;

import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.List;

public class KeyValueResponse extends GenericResponse {

    /**
     * Starts empty rather than null; getData returns this same list, not a copy.
     */
    private List<KeyValue> data = new ArrayList<>();
    private int count;
    private long total;
    private boolean hm;

    public List<KeyValue> getData() {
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
