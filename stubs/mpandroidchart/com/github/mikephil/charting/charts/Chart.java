// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (MPAndroidChart is not served here): keeps its data, draws it plainly.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

/**
 * A chart view holding its data, description, legend and x axis. A tap selects the nearest value: the
 * value-selected listener is told and the marker view is drawn over it. Animations grow the drawing from 0.
 */
public abstract class Chart<T extends ChartData<?>> extends ViewGroup {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    private final Description description = new Description();
    /**
     * The legend keeps its settings but nothing in this stub draws it, while the library draws the
     * legend beside the chart.
     */
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private T data;
    private MarkerView marker;
    private Highlight highlighted;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener valueSelectedListener;
    private OnChartGestureListener gestureListener;
    protected final float[] extraOffsets = new float[4];
    protected float phaseX = 1f;
    protected float phaseY = 1f;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        this.data = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return data;
    }

    /** Drops the data and the selection. */
    public void clear() {
        data = null;
        highlighted = null;
        invalidate();
    }

    public boolean isEmpty() {
        return data == null || data.getEntryCount() == 0;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        valueSelectedListener = listener;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    /** Extra space (dp) left, top, right, bottom around the drawing. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** The plain chart does not fling, so the friction has nothing to slow. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /** Selects the first of the given values; null or empty clears the selection. */
    public void highlightValues(Highlight[] highlights) {
        // Only the first highlight is kept and drawn, while the library keeps and draws the whole
        // array.
        highlighted = highlights == null || highlights.length == 0 ? null : highlights[0];
        invalidate();
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    public void animateX(int durationMillis) {
        animate(durationMillis, Easing.EasingOption.Linear, true);
    }

    public void animateY(int durationMillis) {
        animate(durationMillis, Easing.EasingOption.Linear, false);
    }

    public void animateY(int durationMillis, Easing.EasingOption easing) {
        animate(durationMillis, easing, false);
    }

    private void animate(int durationMillis, final Easing.EasingOption easing, final boolean alongX) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing::getInterpolation);
        animator.addUpdateListener(animation -> {
            if (alongX) {
                phaseX = (float) animation.getAnimatedValue();
            } else {
                phaseY = (float) animation.getAnimatedValue();
            }
            invalidate();
        });
        animator.start();
    }

    /**
     * Child views are never laid out in this stub, while the library's Chart lays out each child
     * over the chart's whole area.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(97, 97, 97));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        drawData(canvas);
        if (description.isEnabled() && description.getText() != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextSize(8 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - description.getXOffset() * density, getHeight() - description.getYOffset() * density, paint);
        }
        Entry entry = highlighted != null ? entryFor(highlighted) : null;
        if (marker != null && entry != null) {
            PointF at = pixelFor(highlighted);
            marker.refreshContent(entry, highlighted);
            marker.draw(canvas, at.x, at.y);
        }
    }

    /** Draws the data sets. */
    protected abstract void drawData(Canvas canvas);

    /** The selection for a tap at (x, y) pixels, or null. */
    protected abstract Highlight highlightAt(float x, float y);

    /** Where a selected value is drawn, in pixels. */
    protected abstract PointF pixelFor(Highlight highlight);

    /** The entry a selection names, or null. */
    protected Entry entryFor(Highlight highlight) {
        if (data == null || highlight.getDataSetIndex() >= data.getDataSetCount()) {
            return null;
        }
        com.github.mikephil.charting.interfaces.datasets.IDataSet<? extends Entry> set = data.getDataSets().get(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (highlightPerTap && !isEmpty()) {
                Highlight h = highlightAt(event.getX(), event.getY());
                Entry e = h != null ? entryFor(h) : null;
                // A second tap on the value that is already selected keeps it selected here, while
                // the library's touch listener clears the selection instead.
                highlighted = e != null ? h : null;
                if (valueSelectedListener != null) {
                    if (e != null) {
                        valueSelectedListener.onValueSelected(e, h);
                    } else {
                        valueSelectedListener.onNothingSelected();
                    }
                }
                invalidate();
            }
            // Every release counts as a single tap, since this stub tracks no drags, pinches or
            // flings, unlike the library's touch listener.
            if (gestureListener != null) {
                gestureListener.onChartSingleTapped(event);
                gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
            }
        }
        return true;
    }
}
