// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.PieChart (MPAndroidChart is not served here): draws slices, hole and centre text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/** A pie chart: one slice per entry, sized by its share of the total, clockwise from the rotation angle. */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Writes each slice's share in percent (through the data's formatter) instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Radius in percent of the pie radius of the see-through ring around the hole. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public void setCenterTextSize(float sp) {
        centerTextSize = sp;
    }

    public void setCenterTextColor(int color) {
        centerTextColor = color;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** The plain chart does not turn under a finger; the switch is kept. */
    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public boolean isRotationEnabled() {
        return rotationEnabled;
    }

    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public void setEntryLabelTextSize(float sp) {
        entryLabelTextSize = sp;
    }

    public void setDrawEntryLabels(boolean enabled) {
        drawEntryLabels = enabled;
    }

    private RectF circle() {
        float radius = Math.min(getWidth() - (extraOffsets[0] + extraOffsets[2]) * density, getHeight() - (extraOffsets[1] + extraOffsets[3]) * density) / 2f;
        float cx = (extraOffsets[0] * density + getWidth() - extraOffsets[2] * density) / 2f;
        float cy = (extraOffsets[1] * density + getHeight() - extraOffsets[3] * density) / 2f;
        return new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
    }

    /** The start angle and sweep of slice index. */
    private float[] slice(int index) {
        PieDataSet set = getData().getDataSet();
        float sum = getData().getYValueSum();
        float start = rotationAngle;
        for (int i = 0; i < index; i++) {
            start += sum == 0 ? 0 : set.getEntryForIndex(i).getY() / sum * 360f * phaseY;
        }
        float sweep = sum == 0 ? 0 : set.getEntryForIndex(index).getY() / sum * 360f * phaseY;
        return new float[]{start, sweep};
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = getData().getDataSet();
        RectF oval = circle();
        float sum = getData().getYValueSum();
        Highlight selected = getHighlighted();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float[] arc = slice(i);
            RectF drawn = new RectF(oval);
            if (selected != null && (int) selected.getX() == i) {
                drawn.inset(-set.getSelectionShift() * density, -set.getSelectionShift() * density);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor(i));
            // The slice space is read here as degrees of arc, with half taken off each side of the
            // slice. MPAndroidChart reads it as a gap in dp between slices.
            canvas.drawArc(drawn, arc[0] + set.getSliceSpace() / 2f, Math.max(0f, arc[1] - set.getSliceSpace()), true, paint);
        }
        float radius = oval.width() / 2f;
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(oval.centerX(), oval.centerY(), radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(oval.centerX(), oval.centerY(), radius * holeRadius / 100f, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PointF at = pixelFor(new Highlight(i, set.getEntryForIndex(i).getY(), 0));
            PieEntry e = set.getEntryForIndex(i);
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues && sum != 0 ? e.getY() / sum * 100f : e.getY();
                paint.setColor(getData().getValueTextColor());
                paint.setTextSize(getData().getValueTextSize() * density);
                canvas.drawText(getData().formatValue(value), at.x, at.y, paint);
            }
            if (drawEntryLabels && e.getLabel() != null) {
                paint.setColor(entryLabelColor);
                paint.setTextSize(entryLabelTextSize * density);
                canvas.drawText(e.getLabel(), at.x, at.y + entryLabelTextSize * density, paint);
            }
        }
        if (drawCenterText && centerText.length() > 0) {
            paint.setColor(centerTextColor);
            paint.setTextSize(centerTextSize * density);
            // One line of plain text is drawn here, so toString drops styling spans and line
            // breaks are not laid out. MPAndroidChart lays the centre text out over several lines
            // inside the hole.
            canvas.drawText(centerText.toString(), oval.centerX(), oval.centerY() + centerTextSize * density / 3f, paint);
        }
    }

    /** The slice under the tap, named by its index as x; null outside the ring. */
    @Override
    protected Highlight highlightAt(float x, float y) {
        RectF oval = circle();
        double distance = Math.hypot(x - oval.centerX(), y - oval.centerY());
        if (distance > oval.width() / 2f || (drawHole && distance < oval.width() / 2f * holeRadius / 100f)) {
            return null;
        }
        float angle = (float) Math.toDegrees(Math.atan2(y - oval.centerY(), x - oval.centerX()));
        PieDataSet set = getData().getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float[] arc = slice(i);
            float from = ((angle - arc[0]) % 360f + 360f) % 360f;
            if (from < arc[1]) {
                return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            }
        }
        return null;
    }

    @Override
    protected com.github.mikephil.charting.data.Entry entryFor(Highlight highlight) {
        int index = (int) highlight.getX();
        return getData() != null && index >= 0 && index < getData().getDataSet().getEntryCount() ? getData().getDataSet().getEntryForIndex(index) : null;
    }

    /** The middle of the slice, between the hole and the rim. */
    @Override
    protected PointF pixelFor(Highlight highlight) {
        RectF oval = circle();
        float[] arc = slice((int) highlight.getX());
        double middle = Math.toRadians(arc[0] + arc[1] / 2f);
        float r = oval.width() / 2f * (drawHole ? (1f + holeRadius / 100f) / 2f : 0.65f);
        return new PointF(oval.centerX() + (float) (r * Math.cos(middle)), oval.centerY() + (float) (r * Math.sin(middle)));
    }
}
