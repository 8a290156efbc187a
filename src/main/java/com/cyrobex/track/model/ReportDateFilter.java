/*
 * Holds a report's start and end dates as strings, fixed at construction.
 */
package com.cyrobex.track.model;

/**
 * The date range of a report, as text.
 */
public class ReportDateFilter {

    private String endDate;
    private String startDate;

    /**
     * Takes the end date first, then the start date.
     */
    public ReportDateFilter(String endDate, String startDate) {
        this.endDate = endDate;
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }
}
