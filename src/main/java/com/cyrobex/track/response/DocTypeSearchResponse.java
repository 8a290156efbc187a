/*
 * Holds DocTypeSearch results with count, total and the hm flag beside GenericResponse's fields;
 * only getters are declared.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.DocTypeSearch;

import java.util.ArrayList;
import java.util.List;

public class DocTypeSearchResponse extends GenericResponse {
    /**
     * Starts empty, so a new instance returns an empty list, not null.
     */
    private List<DocTypeSearch> data=new ArrayList<>();
    private int count;
    private boolean hm;
    private long total;

    public List<DocTypeSearch> getData() {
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
