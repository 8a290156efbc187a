/*
 * Holds a table as header strings, LeaveDetail objects and footer strings, each list starting
 * empty.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.LeaveDetail;

import java.util.ArrayList;
import java.util.List;

public class LeaveDetailResponse extends GenericResponse {
    /**
     * Getters return these lists themselves, so adding to a returned list changes the response.
     */
    private List<String> headers = new ArrayList<>();
    private List<LeaveDetail> objectList = new ArrayList<>();
    private List<String> footers = new ArrayList<>();

    public List<String> getFooters() {
        return footers;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<LeaveDetail> getObjectList() {
        return objectList;
    }
}
