/*
 * Shows an employee insight screen: summary tiles two per row, a line chart for the chosen metric,
 * one bar chart per activity group and a table whose rows sort by the tapped column. Request type
 * 0 fetches insights for the assets in deviceIds over fromDateMilisec..toDateMilisec, and type 1
 * fetches the employee asset list for the chooser sheet; onResponse dispatches on the same type.
 * The chooser keeps pending choices in the adapter's asset_temp_list, and closeBottomSheet(true)
 * merges them into the Asset flags and deviceIds before fetching again. entryLocal and refreshIcon
 * let a refresh keep the metric last tapped in the line chart.
 */
package com.cyrobex.track.fragment.employee;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.ChartData;
import com.cyrobex.track.model.ChartDataTab;
import com.cyrobex.track.model.EmpInsightHeader;
import com.cyrobex.track.model.EmpUtilization;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.EmpInsightsResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.MyMarkerView;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EmpInsightFragment extends GenericFragment implements APICallBack, OnDateFilter {

    private LineChart lc_custom;
    private AppBarLayout appbar;
    private LinearLayout bottomSheet;
    private TextView tv_date;
    private View view_overlay;
    private FontTextView tv_device_selected_name;
    private RelativeLayout rl_reff_selector;
    private ProgressBar pb_loader;
    private FontBoldTextView tv_lc_title;
    /**
     * Set by resetDate and applyDateFilter and handed back to the date filter through getFromDate
     * and getToDate.
     */
    private Calendar fromDate, toDate;
    /**
     * True from process until onResponse, for either request type.
     */
    private boolean loading;

    /**
     * When pn_device is 0, a device-list response replaces myAssets instead of appending to it.
     */
    private int pt_device = 20, pn_device = 0;
    /**
     * The adapter is built on this same list, so clearing or filling it and then calling
     * notifyDataSetChanged updates the chooser.
     */
    private List<Asset> myAssets = new ArrayList<>();
    private boolean isBottomSheetVisible = false;
    /**
     * Asset ids sent with each insight request; an empty list makes the header read as all assets.
     */
    private List<String> deviceIds = new ArrayList<>();
    private AssetChooserAdapter mAdapter;
    /**
     * Passed to Utils.getTypeText to build the date label; refreshFragment sets it back to 2.
     */
    public int filter_type = 2;

    /**
     * Headers and rows of the last insight response; header clicks sort tableRowList in place.
     */
    private List<EmpInsightHeader> tableHeaderList = new ArrayList<>();

    /**
     * One direction flag shared by every column, flipped after each sort, so a sort on a new
     * column goes the opposite way from the previous sort.
     */
    boolean sortReversed = false;

    private List<List<String>> tableRowList = new ArrayList<>();

    private LinearLayout tb_header, tb_body, ll_insight_container, ll_bar_insight_container;
    private FontTextView error_message;
    /**
     * Shows the key of the metric whose series is drawn in lc_custom.
     */
    TextView keyLabel;

    /**
     * Used only for the default range text built in resetDate.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "dd-MM-yyyy", Locale.US);

    /**
     * When true, the next setupSummary redraws the metric in entryLocal rather than the first
     * entry; setupSummary clears it again.
     */
    private boolean refreshIcon = false;

    /**
     * Epoch milliseconds sent to the insight request; resetDate fills them during buildViews,
     * right after they are set to null.
     */
    private Long fromDateMilisec;
    private Long toDateMilisec;

    /**
     * The tile last tapped, kept across responses and matched to new chart data by its key.
     */
    private Map.Entry<String, ChartDataTab> entryLocal = null;

    @Override
    public void refreshFragment() {
        // Drops the asset selection and refetches insights for all assets, then reloads the asset
        // list; process(0) does not read filter_type, so resetting it afterwards does not change
        // that request.
        deviceIds.clear();
        process(0);
        filter_type = 2;
        process(1);
    }

    public void refreshFragmentWithNoChange(){
        // Keeps the selection, date range and chosen metric; only the insight request is repeated.
        refreshIcon = true;
        process(0);
    }


    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; GenericFragment is expected to return rootView as the fragment's
        // view.
        rootView = inflater.inflate(R.layout.fragment_emp_insight, container, false);
    }

    @Override
    public void buildViews() {
        deviceIds.clear();
        fromDateMilisec = null;
        toDateMilisec = null;
        ll_insight_container = (LinearLayout) findViewById(R.id.ll_reff_insight_container);

        ll_bar_insight_container = (LinearLayout) findViewById(R.id.ll_bar_insight_container);

        tv_lc_title = (FontBoldTextView) findViewById(R.id.tv_lc_title);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tb_header = (LinearLayout) findViewById(R.id.tb_header);
        tb_body = (LinearLayout) findViewById(R.id.tb_body);
        error_message = (FontTextView) findViewById(R.id.error_message);
        // resetDate writes tv_date, so it must run after tv_date is looked up.
        resetDate();
        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        lc_custom = (LineChart) findViewById(R.id.lc_custom);
        keyLabel = (TextView) findViewById(R.id.tv_key);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        bottomSheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);

        FontTextView tv_select_device = (FontTextView) rootView.findViewById(R.id.tv_select_device);

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        TextView tv_selected = (TextView) rootView.findViewById(R.id.tv_selected);

        tv_selected.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeBottomSheet(true);
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AssetChooserAdapter(myAssets, activity);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Copies the adapter's pending choices, keyed by asset id, into the Asset objects
                // as the list scrolls; ids with no pending entry keep their current flag.
                for (Asset ass : myAssets) {
                    if (mAdapter.asset_temp_list.get(ass.getId()) != null) {
                        ass.setSelected(mAdapter.asset_temp_list.get(ass.getId()));
                    }
                }
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the sheet drops any pending choices left from an earlier session, while
                // the Asset flags keep the state of the last apply or cancel.
                view_overlay.setVisibility(View.VISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);

                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                slideUp.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                bottomSheet.startAnimation(slideUp);

            }
        });

        // Deselects everything and drops pending choices without fetching; the data changes only
        // on the next apply.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Asset ass : myAssets) {
                    if (ass.isSelected()) {
                        ass.setSelected(false);
                    }
                }
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // The loader is hidden and loading cleared for both request types, including failed ones,
        // before Utils.handleResponse decides whether to dispatch.
        loading = false;
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, activity, requestType)) {
            switch (requestType) {
                case 0:

                    // The label is built from deviceIds as they are when the response arrives.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                    } else if (deviceIds.size() == 1) {
                        // With one id, the title of the matching asset is shown; if no asset in
                        // myAssets matches, the label keeps its previous text.
                        for (Asset ass : myAssets) {
                            if (ass.getId().equals(deviceIds.get(0))) {
                                tv_device_selected_name.setText(ass.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.assets_selected)));
                    }

                    // Request type 0 is answered with an EmpInsightsResponse, so the cast follows
                    // the type sent in process.
                    final EmpInsightsResponse empResponse = (EmpInsightsResponse) response;
                    tv_date.setVisibility(View.VISIBLE);
                    // The table lists must be assigned before buildReportData below, which renders
                    // from them.
                    tableHeaderList = empResponse.getTable().getHeaders();
                    tableRowList = empResponse.getTable().getDataReport();

                    setupSummary(empResponse);

                    lc_custom.setVisibility(View.VISIBLE);

                    setUpBarChart(empResponse);

                    buildReportData();
                    break;
                case 1:
                    DeviceListResponse deviceListResponse = (DeviceListResponse) response;
                    List<Asset> assets = deviceListResponse.getData();

                    // On the first page the list is replaced, and the chooser row is shown only
                    // when more than one asset comes back.
                    if (pn_device == 0) {
                        myAssets.clear();
                        if(assets!=null&&assets.size()>1) {
                            rl_reff_selector.setVisibility(View.VISIBLE);

                        }
                    }
                    myAssets.addAll(assets);
                    mAdapter.notifyDataSetChanged();

                    break;


            }
        }
    }

    private void setupSummary(final EmpInsightsResponse response) {
        // Tiles go into rows of two: a row layout is inflated when flag is set, and once it holds
        // two tiles it is added and flag is set for the next one.
        ll_insight_container.removeAllViews();

        LinearLayout sub_layout = null;
        boolean flag = true;
        View mainLayout = null;
        int first_key = 0;
        for (final Map.Entry<String, ChartDataTab> entry : response.getData().entrySet()) {

            // With 0 entries nothing is added; with 3 entries the first row is added inside the
            // loop and the row holding the third tile after it.
            if (flag || mainLayout == null) {
                mainLayout = LayoutInflater.from(activity).inflate(R.layout.item_row_insight, null);

                sub_layout = (LinearLayout) mainLayout.findViewById(R.id.ll_reff_row);
                flag = false;
            }

            View itemLayout = LayoutInflater.from(activity).inflate(R.layout.item_insight, null);
            TextView tv_title = (TextView) itemLayout.findViewById(R.id.tv_title);
            TextView tv_value = (TextView) itemLayout.findViewById(R.id.tv_value);
            TextView tv_value_diff = (TextView) itemLayout.findViewById(R.id.tv_value_diff);
            TextView tv_key = (TextView) itemLayout.findViewById(R.id.tv_key);

            tv_title.setText("(" + entry.getValue().getLabel() + ")");
            tv_value.setText(entry.getValue().getValue());
            tv_key.setText(entry.getKey());


            // On a normal load the chart shows the first entry in the map's iteration order, and
            // first_key stops later entries from replacing it.
            if(refreshIcon==false) {

                if (first_key == 0) {
                    first_key = first_key + 1;
                    keyLabel.setText(entry.getKey());

                    if (response.getChart() != null && response.getChart().size() > 0) {
                        lineChart(entry.getValue().getCc(),
                                response.getChart().get(entry.getKey()).getValues(),
                                response.getChart().get(entry.getKey()).getxAxis(),
                                response.getChart().get(entry.getKey()).getUnit());
                    }
                }
            }else{

                // On a refresh with no tap yet, the first entry becomes the remembered one; its
                // color comes from the stored entry and its values from the current response's
                // chart for that key.
                if(entryLocal==null) entryLocal = entry;

                if(entryLocal!=null){
                    keyLabel.setText(entryLocal.getKey());

                    if (response.getChart() != null && response.getChart().size() > 0) {
                        lineChart(entryLocal.getValue().getCc(),
                                response.getChart().get(entryLocal.getKey()).getValues(),
                                response.getChart().get(entryLocal.getKey()).getxAxis(),
                                response.getChart().get(entryLocal.getKey()).getUnit());
                    }
                }
            }

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // Remembering the tapped entry lets refreshFragmentWithNoChange draw the
                        // same metric again.
                        entryLocal = entry;
                        keyLabel.setText(entry.getKey());
                        if (response.getChart() != null && response.getChart().size() > 0) {
                            lineChart(entry.getValue().getCc(),
                                    response.getChart().get(entry.getKey()).getValues(),
                                    response.getChart().get(entry.getKey()).getxAxis(),
                                    response.getChart().get(entry.getKey()).getUnit());
                        }
                }
            });
            // cc and diffColor must be strings Color.parseColor accepts, such as #RRGGBB, or it
            // throws IllegalArgumentException.
            tv_value.setTextColor(Color.parseColor(entry.getValue().getCc()));
            tv_value_diff.setTextColor(Color.parseColor(entry.getValue().getDiffColor()));
            tv_value_diff.setText(entry.getValue().getDiff());
            // Weight 1 on each tile splits a row evenly between its tiles.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            sub_layout.addView(itemLayout, params);

            if (sub_layout.getChildCount() == 2) {
                ll_insight_container.addView(mainLayout);
                flag = true;
            }
        }
        // Cleared so that later loads start again from the first entry.
        refreshIcon = false;

        if (!flag) {
            ll_insight_container.addView(mainLayout);
        }

    }

    /**
     * Draws every series in turn into the same chart with one color, so the series iterated last
     * is what stays visible.
     */
    private void lineChart(EmpInsightsResponse response) {
        for (Map.Entry<String, ChartData> entry : response.getChart().entrySet()) {
            lineChart(response.getChartColor(),
                    response.getChart().get(entry.getKey()).getValues(),
                    response.getChart().get(entry.getKey()).getxAxis(),
                    response.getChart().get(entry.getKey()).getUnit());
        }
    }

    // ===line chart

    private void lineChart(String color, List<Float> values, List<String> xAxis, String unit) {
        // The unit is used both as the chart title and as the unit passed to the marker.
        tv_lc_title.setText(unit);
        YAxis leftAxis = lc_custom.getAxisLeft();
        leftAxis.removeAllLimitLines();
        leftAxis.setDrawZeroLine(false);
        leftAxis.setXOffset(10f);
        leftAxis.setAxisLineColor(Color.WHITE);
        // The marker is built with the x labels and unit of this series and replaces the one from
        // the previous draw.
        MyMarkerView markerView = new MyMarkerView(getActivity(), R.layout.custom_marker_view, xAxis, unit, null);
        markerView.setChartView(lc_custom); // For bounds control
        lc_custom.setMarker(markerView); // Set the marker to the chart
        lc_custom.getAxisRight().setEnabled(false);
        lc_custom.setTouchEnabled(true);

        // enable scaling and dragging
        lc_custom.setDragEnabled(true);
        lc_custom.setScaleEnabled(true);

        // Every gesture callback is empty, so the chart's own drag and scale handling is all that
        // responds to touch.
        lc_custom.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });

        // The y axis starts at 0, and the x axis is hidden because points are placed by index
        // rather than by label.
        lc_custom.getAxisLeft().setAxisMinimum(0f);
        XAxis xAxis1 = lc_custom.getXAxis();
        xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis1.setDrawGridLines(false);
        xAxis1.setAxisMinimum(0f);
        xAxis1.setEnabled(false);

        // Data is set before animateX, so the animation runs over the new series.
        setLineChartData(color, values, lc_custom);

        lc_custom.animateX(800);


        // Disable description text
        lc_custom.getDescription().setEnabled(false);
        // Disable legend
        lc_custom.getLegend().setEnabled(false);


    }

    private void setLineChartData(String color, List<Float> values, LineChart chart) {
        // Each value is plotted at its list index, so x runs from 0 to size minus 1.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        for (int i = 0; i < values.size(); i++) {
            yVals1.add(new Entry(i, values.get(i)));
        }

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals1, "");
        set1.setDrawValues(false);
        set1.setDrawFilled(true);
        // Point circles are drawn only for up to 15 values: a series of 7 gets circles, one of 30
        // does not.
        if (values.size() <= 15) {
            set1.setDrawCircles(true);
            set1.setCircleColor( Color.parseColor(color));
        } else
            set1.setDrawCircles(false);
        set1.setFillAlpha(150);
        set1.setHighLightColor(Color.parseColor("#000000"));
        set1.setHighlightLineWidth(1f);
        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setFillColor(Color.parseColor( color));

        set1.setColor(Color.parseColor( color));
        set1.setFillColor(Color.parseColor( color));

        // A newly built set starts in the library's default LINEAR mode, so this toggle picks
        // CUBIC_BEZIER on every call.
        set1.setMode(set1.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);

        ArrayList<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets
        LineData data = new LineData(dataSets);

        // set data
        chart.setData(data);
    }

    private void setUpBarChart(EmpInsightsResponse response) {
        // Views from the previous response are removed so each activity group appears once.
        ll_bar_insight_container.removeAllViews();
        if (response != null && response.getActivities() != null && response.getActivities().size() > 0) {
            for (EmpUtilization item : response.getActivities()) {
                View barItem = LayoutInflater.from(activity).inflate(R.layout.emp_bar_chart_item, null);
                FontBoldTextView tv_bc_title = (FontBoldTextView) barItem.findViewById(R.id.tv_bc_title);
                BarChart bc = (BarChart) barItem.findViewById(R.id.bar_chart);
                // The item is added before its data is checked, so a group with no data still adds
                // a row, with its chart hidden and no title set.
                ll_bar_insight_container.addView(barItem);
                if (item != null && item.getData() != null && item.getData().size() > 0) {
                    tv_bc_title.setText(item.getTitle());
                    bc.setVisibility(View.VISIBLE);
                    bc.getDescription().setEnabled(false);
                    bc.setPinchZoom(false);
                    bc.setDoubleTapToZoomEnabled(false);
                    bc.setDrawBarShadow(false);
                    bc.animateX(800);
                    bc.setDrawValueAboveBar(true);

                    bc.setMaxVisibleValueCount(60);
                    bc.getLegend().setEnabled(false);
                    bc.getAxisRight().setEnabled(false);

                    bc.setTouchEnabled(true);
                    // enable scaling and dragging
                    bc.setDragEnabled(true);
                    bc.setScaleEnabled(true);

                    ArrayList<BarEntry> values = new ArrayList<>();
                    ArrayList<String> xAxis = new ArrayList<>();
                    ArrayList<Integer> colors = new ArrayList<>();
                    // Label, value and color are collected at the same index, so bar i gets the
                    // color and marker label of data item i.
                    for (int i = 0; i < item.getData().size(); i++) {
                        xAxis.add(item.getData().get(i).getLabel());
                        values.add(new BarEntry(i, item.getData().get(i).getValue().floatValue()));
                        colors.add(Color.parseColor(item.getData().get(i).getCc()));
                    }

                    XAxis xAxis1 = bc.getXAxis();
                    xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis1.setDrawGridLines(false);
                    xAxis1.setDrawAxisLine(true);
                    xAxis1.setAxisMinimum(0f);
                    xAxis1.setEnabled(false);

                    YAxis leftAxis = bc.getAxisLeft();
                    leftAxis.removeAllLimitLines();
                    leftAxis.setDrawZeroLine(true);
                    leftAxis.setSpaceTop(0.15f);
                    leftAxis.setAxisMinimum(0f);
                    leftAxis.setAxisLineColor(Color.WHITE);

                    // The marker gets the bar labels and an empty unit.
                    MyMarkerView markerView = new MyMarkerView(getActivity(), R.layout.custom_marker_view, xAxis, "", null);
                    markerView.setChartView(bc); // For bounds control
                    bc.setMarker(markerView); // Set the marker to the chart

                    setBarData(colors, values, bc);
                } else {
                    bc.setVisibility(View.GONE);
                }
            }
        }
    }

    private void setBarData(ArrayList<Integer> color, ArrayList<BarEntry> values, BarChart chart) {

        BarDataSet set1 = new BarDataSet(values, "");
        set1.setColors(color);
        set1.setDrawValues(false);
        set1.setBarBorderWidth(0.7f);
        set1.setBarBorderColor(Color.BLACK);

        BarData data = new BarData(set1);
        data.setBarWidth(0.7f);
        chart.setData(data);
        // Pads the x axis half a unit on each side, replacing the minimum of 0 set earlier; with 3
        // bars at x 0 to 2 the axis spans -0.5 to 2.5, so the 0.7-wide end bars are not clipped.
        chart.getXAxis().setAxisMaximum(data.getXMax() + 0.5f);
        chart.getXAxis().setAxisMinimum(data.getXMin() - 0.5f);
        chart.setFitBars(true);
        chart.invalidate();
    }


    @Override
    public void process(int requestType) {
        loading = true;
        switch (requestType) {
            case 0:
                // Only the insight request shows the loader; deviceIds and the millisecond range
                // go with it as they are at call time.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empInsight(this, app.getCurrentUser(), deviceIds, fromDateMilisec, toDateMilisec, requestType);
                break;
            case 1:
                List<String> assetTypes = new ArrayList<>();
                // The asset list request asks only for EMPLOYEE titles.
                assetTypes.add("EMPLOYEE");
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), assetTypes, requestType);
                break;
        }
    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * With apply, deviceIds is rebuilt from the pending choices merged into the assets. Without
     * apply, the assets are marked again from deviceIds.
     */
    public void closeBottomSheet(final boolean apply) {
        // Pending choices are merged into the Asset flags first, so deviceIds reflects both
        // earlier flags and this session's changes.
        if (apply) {
            deviceIds.clear();
            for (Asset ass : myAssets) {
                if (mAdapter.asset_temp_list.get(ass.getId()) != null) {
                    ass.setSelected(mAdapter.asset_temp_list.get(ass.getId()));
                }
            }
            for (Asset ass : myAssets) {
                if (ass.isSelected()) {
                    deviceIds.add(ass.getId());
                }
            }
        }
        // Hiding the sheet, clearing isBottomSheetVisible and fetching wait until the exit
        // animation ends, so isBottomSheetOpened stays true until then.
        Animation bottomDown = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        bottomDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                bottomSheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (apply) {
                    // Selecting every asset is sent as an empty list, the same request as no
                    // selection: with 4 assets all checked, deviceIds becomes empty and the label
                    // reads all assets.
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }
                    process(0);
                } else {
                    // When cancelling, the assets get back the flags of the filter applied.
                    for (Asset ass : myAssets) {
                        // Flags changed on screen but not applied are reset from the last applied
                        // deviceIds.
                        ass.setSelected(deviceIds.contains(ass.getId()));
                    }
                }
            }
        });
        bottomSheet.startAnimation(bottomDown);
    }


    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateText, String toDateText, int filterType, KeyValue keyValue) {
        // The given Calendar objects are stored and then changed in place to whole-day bounds.
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.filter_type = filterType;

        if (fromDate != null && toDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);

            // set to end of the day
            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }

        // The milliseconds are read after the hour, minute and second changes above, so the
        // request covers the full days.
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();

        // The text goes straight from the caller's strings into the label, followed by the filter
        // type's text.
        tv_date.setText(fromDateText + " - " + toDateText + "" + Utils.getTypeText(activity, filterType));
        process(0);
    }

    @Override
    public Calendar getFromDate() {
        return fromDate;
    }

    @Override
    public Calendar getToDate() {
        return toDate;
    }

    /**
     * This overload and the two empty ones below do nothing here.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateText, LinkedHashMap<String, Object> filter_map) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateText, String toDateText, String shiftTitle, String shiftTimingTitle, boolean ifStartFireBase, boolean ifEndFireBase, int filterType, KeyValue keyValue) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int requestType) {
        // No request entity is supplied for either request type.
        return null;
    }

    @Override
    public void applyDateFilter(int filterType) {

    }


    private void resetDate() {
        // Covers seven calendar days including today: if today is day 10 of the month, the range
        // runs from day 4 at 00:00:00 to day 10 at 23:59:59.
        fromDate = Calendar.getInstance();
        fromDate.add(Calendar.DATE, -6);

        setStartTime(fromDate);
        toDate = Calendar.getInstance();

        setEndTime(toDate);
        // Milliseconds are not reset by setStartTime or setEndTime, so they keep the value from
        // the moment getInstance was called.
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();
        tv_date.setText(dateFormatter.format(fromDate.getTime()) + " - " + dateFormatter.format(toDate.getTime()) + "" + Utils.getTypeText(activity, filter_type));

    }

    private void setStartTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
    }

    private void setEndTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
    }

    private void buildReportData() {
        // Both parts are rebuilt, so after a sort the header listeners are also recreated.
        buildReportHeader();
        buildReportBody();
    }

    private String buildReportHeader() {
        tb_header.removeAllViews();
        tb_header.setVisibility(View.VISIBLE);
        String theme = "";
        // The header color comes from the app config's header background when isBg is set,
        // otherwise from its slider color.
        if (app.getConfig().getUi().isBg()) {
            theme = app.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            theme = app.getConfig().getUi().getColors().getHeader().getSlider();
        }

        // A single drawable is shared by every header cell.
        GradientDrawable gHead = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(theme),
                        Color.parseColor(theme)});

        gHead.setCornerRadius(0f);
        gHead.setStroke(1, Color.WHITE);

        // The array is used only for its length, which equals the header count.
        String[] headerColumnItems = new String[tableHeaderList.size()];
        int i = 0;
        if (headerColumnItems.length > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (EmpInsightHeader item : tableHeaderList) {
                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                tv.setTextColor(Color.WHITE);
                tv.setBackground(gHead);

                tv.setText(item.getTitle());
                // The column index is stored as the tag, and the comparator reads it back to
                // choose which cell of each row to compare.
                tv.setTag(new Integer(i));
                tv.setPadding(12, 20, 12, 20);
                // Header and body cells both use a fixed 300-pixel width, which keeps each column
                // aligned across the header and the rows.
                tv.setMinWidth(300);
                tv.setMaxWidth(300);
                tv.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tb_header.addView(tv, params);
                // sorts the rows by the clicked column, toggling the direction on each click
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clicked) {
                        if (tableRowList != null) {
                            Collections.sort(tableRowList, new Comparator<List<String>>() {
                                @Override
                                public int compare(List<String> row1,
                                                   List<String> row2) {
                                    // Every row must have at least column plus 1 cells for this
                                    // lookup.
                                    int column = Integer.parseInt(clicked.getTag().toString());
                                    if (sortReversed) {
                                        return compareData(row2.get(column), row1.get(column));
                                    } else
                                        return compareData(row1.get(column), row2.get(column));
                                }
                            });
                            sortReversed = !sortReversed;
                        }
                        buildReportData();
                    }
                });
                i++;
            }
        }
        return theme;
    }

    private int compareData(String row1,
                            String row2) {
        try {
            // Numeric comparison is used when both cells parse as numbers, so 9 sorts before 10,
            // while a plain string comparison would put 10 first.
            Double data1 = Double.parseDouble(row1);
            Double data2 = Double.parseDouble(row2);
            return Double.compare(data1, data2);

        } catch (Exception e) {

            // If either cell is not a number, for example N/A against 5, the strings are compared,
            // putting 5 first because its character code is lower.
            return row1.compareTo(row2);
        }
    }

    private void buildReportBody() {
        tb_body.removeAllViews();
        LayoutInflater inflater;
        // With no rows the error message is shown, and no row views are added.
        if (tableRowList != null && tableRowList.size() > 0) {
            tb_body.setVisibility(View.VISIBLE);
            error_message.setVisibility(View.GONE);
            inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            gd.setCornerRadius(0f);
            gd.setStroke(1, Color.BLACK);
            // Each data row becomes a horizontal layout holding one cell per value, in the order
            // the server sent them.
            for (List<String> item : tableRowList) {
                LinearLayout rowItem = new LinearLayout(getContext());
                rowItem.setOrientation(LinearLayout.HORIZONTAL);
                for (String value : item) {

                    TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                    tv.setTextColor(Color.BLACK);
                    tv.setText(value);
                    tv.setBackgroundDrawable(gd);
                    tv.setPadding(12, 20, 12, 20);
                    tv.setMinWidth(300);
                    tv.setMaxWidth(300);
                    tv.setEnabled(false);
                    tv.setLinkTextColor(Color.BLACK);
                    tv.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    rowItem.addView(tv, params);
                }
                LinearLayout.LayoutParams paramsRow = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

                tb_body.addView(rowItem, paramsRow);
            }
        } else {
            error_message.setVisibility(View.VISIBLE);
        }

    }

}
