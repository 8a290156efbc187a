/*
 * Holds a report title, edit flag, column names and rows, where each row is itself a list of
 * ReportRowList entries.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ReportRowList;

import java.util.ArrayList;
import java.util.List;

public class ReportDetailsResponse extends GenericResponse {
    private String title;
    private boolean edit;
    private List<String> columns=new ArrayList<>();
    /**
     * Nothing here ties the length of each inner list to the number of columns.
     */
    private List<List<ReportRowList>> rows=new ArrayList<>();

    public List<String> getColumns() {
        return columns;
    }

    public boolean isEdit() {
        return edit;
    }

    public List<List<ReportRowList>> getRows() {
        return rows;
    }

    public String getTitle() {
        return title;
    }
}
