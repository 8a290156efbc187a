// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (MPAndroidChart is not served here).
package com.github.mikephil.charting.components;

/** A vertical axis: a zero line and free space above the highest value (fraction of the range). */
public class YAxis extends AxisBase {
    private boolean drawZeroLine;
    private float spaceTop = 0.1f;

    public void setDrawZeroLine(boolean enabled) {
        drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }

    public void setSpaceTop(float fraction) {
        spaceTop = fraction;
    }

    public float getSpaceTop() {
        return spaceTop;
    }
}
