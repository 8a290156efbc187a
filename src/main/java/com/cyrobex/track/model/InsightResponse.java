/*
 * Extends GenericResponse with several datasets: maps of ChartData and ChartDataTab by key, a
 * UtilizationData list, and a table made of header strings with rows of string cells. Every
 * collection starts empty and is returned uncopied.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.GenericResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InsightResponse extends GenericResponse {
    private Map<String, ChartData> chart = new HashMap<>();
    private Map<String, ChartDataTab> data = new HashMap<>();
    /**
     * Starts empty, so getUtilzation never returns null unless the list is replaced.
     */
    private List<UtilizationData> utilzation = new ArrayList<>();

    /**
     * Headers here are plain strings, whereas EmpInsightsTable uses EmpInsightHeader objects.
     */
    private List<String> headers = new ArrayList<>();
    private List<List<String>> dataReport = new ArrayList<>();

    public Map<String, ChartData> getChart() {
        return chart;
    }

    public Map<String, ChartDataTab> getData() {
        return data;
    }

    public List<UtilizationData> getUtilzation() {
        return utilzation;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public List<List<String>> getDataReport() {
        return dataReport;
    }
}
