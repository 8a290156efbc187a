// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarData (MPAndroidChart is not served here).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;

/** The bar series of a bar chart and the bar width in x units. */
public class BarData extends ChartData<BarDataSet> {
    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(new ArrayList<>(Arrays.asList(dataSets)));
    }

    public void setBarWidth(float width) {
        barWidth = width;
    }

    public float getBarWidth() {
        return barWidth;
    }
}
