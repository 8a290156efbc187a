// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarChart (MPAndroidChart is not served here): draws one rectangle per entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/** A bar chart: each entry a bar of the data's bar width, centred on its x, in its colour. */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean fitBars;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The plain renderer draws no shadow behind the bars. */
    public void setDrawBarShadow(boolean enabled) {
    }

    /** Values are not written on the bars by the plain renderer. */
    public void setDrawValueAboveBar(boolean enabled) {
    }

    /** Widens the x range by half a bar on each side so the outer bars are whole. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    @Override
    protected float xPadding() {
        return fitBars ? getData().getBarWidth() / 2f : 0f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float half = getData().getBarWidth() / 2f;
        float base = Math.max(getAxisLeft().getAxisMinimum(getData().getYMin()), Math.min(0f, getData().getYMax()));
        for (BarDataSet set : getData().getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                PointF topLeft = toPixel(e.getX() - half, e.getY() * phaseY);
                PointF bottomRight = toPixel(e.getX() + half, base);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(i));
                canvas.drawRect(topLeft.x, Math.min(topLeft.y, bottomRight.y), bottomRight.x, Math.max(topLeft.y, bottomRight.y), paint);
                if (set.getBarBorderWidth() > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(set.getBarBorderWidth() * density);
                    paint.setColor(set.getBarBorderColor());
                    canvas.drawRect(topLeft.x, Math.min(topLeft.y, bottomRight.y), bottomRight.x, Math.max(topLeft.y, bottomRight.y), paint);
                }
            }
        }
    }
}
