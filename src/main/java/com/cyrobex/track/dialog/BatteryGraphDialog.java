/*
 * Plots battery level over time from a list of Loc samples as a line chart. The constructor
 * requires an AssetDetailActivity context and stores the samples, and onCreate themes the header
 * and sets up the close button. It then turns each sample that has both a time and a battery
 * reading into a chart value and a formatted time label. setupLineChartView configures axes, touch
 * and the marker, and setLineChartData builds the single filled data set, with each value placed
 * at its list index on the x axis.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatteryGraphDialog extends Dialog {

    private AssetDetailActivity baseActivity;
    private BatteryGraphDialog instance;
    private TrackApplication application;
    private List<Loc> data = new ArrayList<>();

    public BatteryGraphDialog(@NonNull Context context, List<Loc> data) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The cast throws ClassCastException for any other context, so this dialog can only be
        // opened from an AssetDetailActivity.
        this.baseActivity = (AssetDetailActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.data = data;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_battery_graph);
        // Window size is set after the content so the dialog spans the screen width and fits its
        // content height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        FontBoldTextView tvTitle = (FontBoldTextView) findViewById(R.id.tv_title);
        ImageView ivback = (ImageView) findViewById(R.id.iv_back_btn);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.rl_header));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tvTitle);
        ivback.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        ivback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        LineChart batterLineChart = findViewById(R.id.lc_battery);
        batterLineChart.removeAllViews();
        batterLineChart.clear();

        List<Float> values = new ArrayList<>();
        List<String> time = new ArrayList<>();
        // Samples missing a time or a battery reading are skipped, so values and time stay the
        // same length and in the same order; with null or empty data, the chart is never set up
        // and stays blank.
        if (data != null && data.size() > 0) {
            for (Loc arr : data) {
                if (arr.getTime() != null && arr.getBty() != null) {
                    // intValue() drops any fractional part of the battery reading before it
                    // becomes a float.
                    values.add(Float.valueOf(arr.getBty().intValue()));
                    // Labels use a 12-hour clock with an AM/PM marker, formatted in the device's
                    // default locale and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm aaa");
                    time.add(sdf.format(new Date(arr.getTime())));
                }
            }
            setupLineChartView(values, time, batterLineChart);
        }

    }

    private void setupLineChartView(List<Float> chart_values, List<String> time_values, LineChart chart) {
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawZeroLine(false);

        leftAxis.setXOffset(10f);
        leftAxis.setAxisLineColor(Color.BLACK);

        // The time labels go to the marker view in the same order as the chart entries.
        MyMarkerView mv = new MyMarkerView(baseActivity, R.layout.custom_marker_view, time_values, null, null);

        mv.setChartView(chart);
        chart.setMarker(mv);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setEnabled(false);

        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // The y axis starts at zero so battery levels are drawn from a zero baseline.
        chart.getAxisLeft().setAxisMinimum(0);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisMinimum(0);

        // The x axis is hidden because its values are only list positions, not times.
        xAxis.setEnabled(false);


        setLineChartData(chart_values, chart);

        chart.animateX(800);

        Description description = chart.getDescription();
        description.setEnabled(false);

        Legend l = chart.getLegend();
        l.setEnabled(false);

    }

    private void setLineChartData(List<Float> chart_values, LineChart chart) {

        ArrayList<Entry> yVals = new ArrayList<>();
        // Each point's x value is its index, so samples are evenly spaced whatever the real time
        // gaps between them.
        for (int i = 0; i < chart_values.size(); i++)
            yVals.add(new Entry(i, chart_values.get(i)));

        LineDataSet set1;

        set1 = new LineDataSet(yVals, "");
        set1.setDrawValues(false);
        set1.setDrawFilled(true);

        // Circles are dropped above 15 points; at 15 or fewer, each point gets a red circle.
        if (chart_values.size() > 15) {
            set1.setDrawCircles(false);

        } else {
            set1.setDrawCircles(true);
            set1.setCircleColor(Color.RED);
        }
        set1.setFillAlpha(150);
        set1.setHighLightColor(Color.parseColor("#000000"));
        set1.setHighlightLineWidth(1);
        set1.setDrawHorizontalHighlightIndicator(false);

        set1.setFillColor(Color.parseColor("#CD5C5C"));
        set1.setColor(Color.RED);
        // A newly built set is in linear mode by default, so this toggle always ends in cubic
        // Bézier smoothing.
        set1.setMode(set1.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        LineData lineData = new LineData(dataSets);
        chart.setData(lineData);
    }
}
