/*
 * Combines an EmpInsightsTable, String-keyed ChartData and ChartDataTab maps, a chart colour
 * string and a list of EmpUtilization activities; only getters are declared.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.ChartData;
import com.cyrobex.track.model.ChartDataTab;
import com.cyrobex.track.model.EmpInsightsTable;
import com.cyrobex.track.model.EmpUtilization;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmpInsightsResponse extends GenericResponse {
    /**
     * table starts null, while the two maps and the list start empty.
     */
    private EmpInsightsTable table;
    private Map<String, ChartData> chart = new HashMap<>();
    private String chartColor;
    private List<EmpUtilization> activities = new ArrayList<>();
    /**
     * data and chart are both HashMaps keyed by String, so their iteration order is not defined.
     */
    private Map<String,ChartDataTab> data=new HashMap<>();

    public Map<String, ChartDataTab> getData() {
        return data;
    }

    public EmpInsightsTable getTable() {
        return table;
    }

    public Map<String, ChartData> getChart() {
        return chart;
    }

    public String getChartColor() {
        return chartColor;
    }

    public List<EmpUtilization> getActivities() {
        return activities;
    }
}
