/*
 * Chart series data: x-axis labels, float values and a unit string. Both lists start empty, and
 * nothing here checks that the two lists stay the same length.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class ChartData {


    private List<String> xAxis = new ArrayList<>();
    private List<Float> values = new ArrayList<>();
    private String unit;

    public String getUnit() {
        return unit;
    }

    public List<String> getxAxis() {
        return xAxis;
    }

    public List<Float> getValues() {
        return values;
    }
}
