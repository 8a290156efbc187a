package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

/**
 * A report table: header titles, rows of cell texts and footer (totals) texts.
 */
public class ReportV2Response extends GenericResponse {

    private List<String> headers = new ArrayList<>();
    private List<List<String>> data = new ArrayList<>();
    private List<String> footers = new ArrayList<>();

    public List<String> getHeaders() {
        return headers;
    }

    public List<List<String>> getData() {
        return data;
    }

    public List<String> getFooters() {
        return footers;
    }
}
