/*
 * Holds column headers and rows of string cells. Both lists start empty, and the getters return
 * the live lists.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class EmpInsightsTable {
    private List<EmpInsightHeader> headers = new ArrayList<>();
    /**
     * Each inner list is one row; nothing here checks that a row's length matches the number of
     * headers.
     */
    private List<List<String>> dataReport = new ArrayList<>();

    public List<EmpInsightHeader> getHeaders() {
        return headers;
    }

    public List<List<String>> getDataReport() {
        return dataReport;
    }
}
