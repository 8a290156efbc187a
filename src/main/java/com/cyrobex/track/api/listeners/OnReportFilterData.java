/*
 * Callback returning ReportSelectFilter entries grouped under one filter key string.
 */
package com.cyrobex.track.api.listeners;

import com.cyrobex.track.model.ReportSelectFilter;

import java.util.List;

public interface OnReportFilterData {
    void filterData(String filterKey, List<ReportSelectFilter> reportSelectFilters);
}
