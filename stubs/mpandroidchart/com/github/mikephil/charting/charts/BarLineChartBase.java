// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.BarLineChartBase (MPAndroidChart is not served here).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** A chart on x and y axes: maps values into the area inside the padding and draws the axis lines. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** The plain chart does not scroll; the switch is kept. */
    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /** The plain chart does not zoom; the switch is kept. */
    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /** Values are not written on bar and line charts by the plain renderer, so there is no limit to apply. */
    public void setMaxVisibleValueCount(int count) {
    }

    /** Space added on both sides of the data's x range when the axis has no fixed bounds. */
    protected float xPadding() {
        return 0f;
    }

    private float[] range() {
        float xMin = getXAxis().getAxisMinimum(getData().getXMin() - xPadding());
        float xMax = getXAxis().getAxisMaximum(getData().getXMax() + xPadding());
        float yMin = axisLeft.getAxisMinimum(getData().getYMin());
        float yMax = axisLeft.getAxisMaximum(getData().getYMax() + Math.abs(getData().getYMax() - getData().getYMin()) * axisLeft.getSpaceTop());
        return new float[]{xMin, xMax == xMin ? xMin + 1f : xMax, yMin, yMax == yMin ? yMin + 1f : yMax};
    }

    /** The pixel of a value (x, y). */
    protected PointF toPixel(float x, float y) {
        float[] r = range();
        float left = (10 + extraOffsets[0]) * density;
        float top = (10 + extraOffsets[1]) * density;
        float right = getWidth() - (10 + extraOffsets[2]) * density;
        float bottom = getHeight() - (10 + extraOffsets[3]) * density;
        return new PointF(left + (x - r[0]) / (r[1] - r[0]) * (right - left),
                bottom - (y - r[2]) / (r[3] - r[2]) * (bottom - top));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!isEmpty()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            float[] r = range();
            PointF origin = toPixel(r[0], r[2]);
            PointF corner = toPixel(r[1], r[3]);
            if (getXAxis().isEnabled() && getXAxis().isDrawAxisLineEnabled()) {
                paint.setColor(getXAxis().getAxisLineColor());
                canvas.drawLine(origin.x, origin.y, corner.x, origin.y, paint);
            }
            if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
                paint.setColor(axisLeft.getAxisLineColor());
                canvas.drawLine(origin.x, origin.y, origin.x, corner.y, paint);
            }
            if (axisLeft.isDrawZeroLineEnabled() && r[2] <= 0 && 0 <= r[3]) {
                PointF zero = toPixel(r[0], 0);
                canvas.drawLine(origin.x, zero.y, corner.x, zero.y, paint);
            }
        }
        super.onDraw(canvas);
    }

    @Override
    protected Highlight highlightAt(float x, float y) {
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < getData().getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = getData().getDataSets().get(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float distance = Math.abs(toPixel(e.getX(), e.getY()).x - x);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        return best;
    }

    @Override
    protected PointF pixelFor(Highlight highlight) {
        return toPixel(highlight.getX(), highlight.getY() * phaseY);
    }
}
