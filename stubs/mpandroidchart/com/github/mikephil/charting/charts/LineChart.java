// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (MPAndroidChart is not served here): draws each line, its fill and circles.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/** A line chart: straight segments between the points, in entry order, and lines through the tapped point. */
public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        Highlight selected = getHighlighted();
        if (selected != null && selected.getDataSetIndex() < getData().getDataSetCount()
                && getData().getDataSets().get(selected.getDataSetIndex()) instanceof LineDataSet) {
            LineDataSet set = (LineDataSet) getData().getDataSets().get(selected.getDataSetIndex());
            PointF p = pixelFor(selected);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getHighlightLineWidth() * density);
            paint.setColor(set.getHighLightColor());
            // The highlight lines here span the whole view, while the library stops them at the
            // edges of the chart's content area.
            canvas.drawLine(p.x, 0, p.x, getHeight(), paint);
            if (set.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(0, p.y, getWidth(), p.y, paint);
            }
        }
        for (ILineDataSet set : getData().getDataSets()) {
            int count = (int) Math.ceil(set.getEntryCount() * phaseX);
            if (count == 0) {
                continue;
            }
            Path line = new Path();
            PointF first = null;
            PointF last = null;
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                last = toPixel(e.getX(), e.getY() * phaseY);
                if (first == null) {
                    first = last;
                    line.moveTo(last.x, last.y);
                } else {
                    line.lineTo(last.x, last.y);
                }
            }
            if (set.isDrawFilledEnabled()) {
                float base = toPixel(0, getAxisLeft().getAxisMinimum(getData().getYMin())).y;
                Path fill = new Path(line);
                fill.lineTo(last.x, base);
                fill.lineTo(first.x, base);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            // Every line is 1 dp wide and drawn in the set's first colour, while the library uses
            // the set's line width and, when the set has several colours, draws each segment in
            // its own colour.
            paint.setStrokeWidth(density);
            paint.setColor(set.getColor(0));
            canvas.drawPath(line, paint);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                for (int i = 0; i < count; i++) {
                    Entry e = set.getEntryForIndex(i);
                    PointF p = toPixel(e.getX(), e.getY() * phaseY);
                    canvas.drawCircle(p.x, p.y, 4 * density, paint);
                }
            }
        }
    }
}
