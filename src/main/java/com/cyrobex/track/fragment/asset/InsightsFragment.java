/*
 * Shows an insights screen for the user's assets, built from one insight response: summary cards,
 * a line chart for the chosen metric, a utilization pie chart and a sortable table. Requests go
 * out through process: code 1 loads the asset list into the bottom-sheet chooser, and code 0 loads
 * insights for the current asset ids and date range. onResponse routes each result by the same
 * code. Ticks made in the chooser stay in the adapter's map until closeBottomSheet writes them
 * into deviceIds. closeBottomSheet, applyDateFilter and the refresh methods each end with a new
 * code 0 request, and a header tap sorts the stored rows and rebuilds the table from them.
 */
package com.cyrobex.track.fragment.asset;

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
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.ChartDataTab;
import com.cyrobex.track.model.InsightResponse;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.UtilizationData;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.MyFormatter;
import com.cyrobex.track.views.MyMarkerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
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

/**
 * Serves as the API callback, whose onResponse gets results for the codes passed to process, and
 * as the date filter target; of the filter methods, only the six-argument applyDateFilter and the
 * two getters do any work.
 */
public class InsightsFragment extends GenericFragment implements APICallBack, OnDateFilter {

    private LineChart lc_custom;
    private LinearLayout ll_reff_insight_container;
    /**
     * Day range last set by resetDate or applyDateFilter, and handed back through getFromDate and
     * getToDate.
     */
    private Calendar fromDate;
    private Calendar toDate;
    /**
     * Millisecond bounds sent with every insight request; buildViews nulls them, then resetDate
     * fills them before any request can go out.
     */
    private Long fromDateMilisec;
    private Long toDateMilisec;
    private AppBarLayout appbar;
    LinearLayout bottomSheet;
    private boolean loading;
    private int pt_device = 20;
    /**
     * Page index for the asset list; while it is 0, a device-list response replaces myAssets
     * instead of adding to it.
     */
    private int pn_device = 0;
    private View view_overlay;
    private TextView tvSelectedKey;

    /**
     * The same list object is given to the chooser adapter, so a change here must be followed by
     * notifyDataSetChanged for the rows to match.
     */
    private List<Asset> myAssets = new ArrayList<>();
    private AssetChooserAdapter mAdapter;
    /**
     * Turns true when the sheet opens and false only once the closing animation ends;
     * isBottomSheetOpened reads it.
     */
    private boolean isBottomSheetVisible = false;
    /**
     * Applied asset filter sent with insight requests; an empty list is labelled as all assets,
     * and closeBottomSheet empties it when every asset is ticked.
     */
    private List<String> deviceIds = new ArrayList<>();
    private ProgressBar pb_loader;
    private RelativeLayout rl_reff_selector;
    /**
     * Passed to Utils.getTypeText to build the date label; it starts at 2, applyDateFilter sets
     * it, and refreshFragment puts it back to 2.
     */
    public int filter_type = 2;
    private FontTextView tv_device_selected_name;
    private FontTextView error_message;
    private LinearLayout tb_header;
    private LinearLayout tb_body;
    /**
     * Column titles and rows of the report table, replaced by each insight response; header taps
     * sort the rows in place.
     */
    private List<String> tableHeaderList = new ArrayList<>();
    /**
     * One direction flag shared by all columns; it flips after each sort, so a second tap, even on
     * a different column, sorts the other way.
     */
    boolean sortReversed = false;
    private List<List<String>> tableRowList = new ArrayList<>();
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private TextView tv_date;
    private PieChart pieChart;
    private TextView tv_key_utilisation;
    /**
     * When true, the next setupSummary keeps the chart on entryLocal instead of switching to the
     * first entry; setupSummary sets it back to false when it finishes.
     */
    private boolean refreshIcon = false;
    /**
     * Summary entry last tapped, or the first entry seen during a refresh; it can come from an
     * earlier response, and only its key is looked up in the new chart map while its colour comes
     * from the stored entry.
     */
    private Map.Entry<String, ChartDataTab> entryLocal = null;

    /**
     * Parallel lists in which index i holds the value and label of slice i; the pie selection
     * listener uses them to map a tapped slice back to its label.
     */
    private List<Float> pieValues = new ArrayList<>();
    private List<String> pieLables = new ArrayList<>();

    public InsightsFragment() {
    }

    @Override
    public void refreshFragment() {
        // Drops the asset filter and reloads insights, then resets the filter type and reloads the
        // asset list; the date range is left as it was.
        deviceIds.clear();
        process(0);
        filter_type = 2;
        process(1);
    }

    public void refreshFragmentWithNoChange(){
        // Setting the flag before the request keeps the line chart on the metric the user picked
        // when the new summary is built.
        refreshIcon = true;
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_insight, container, false);
    }

    @Override
    public void buildViews() {
        // Views are looked up before resetDate runs because it writes the default range into
        // tv_date.
        deviceIds.clear();
        fromDateMilisec = null;
        toDateMilisec = null;
        tv_date = (TextView) findViewById(R.id.tv_date);
        tb_header = (LinearLayout) findViewById(R.id.tb_header);
        error_message = (FontTextView) findViewById(R.id.error_message);
        tb_body = (LinearLayout) findViewById(R.id.tb_body);

        // Sets a seven-day default range and its label; no request is sent from here.
        resetDate();

        tv_key_utilisation = (TextView) findViewById(R.id.tv_key_utilisation);
        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        lc_custom = (LineChart) findViewById(R.id.lc_custom);
        ll_reff_insight_container = (LinearLayout) findViewById(R.id.ll_reff_insight_container);
        tvSelectedKey = (TextView) findViewById(R.id.tv_key);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        bottomSheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        pieChart = (PieChart) rootView.findViewById(R.id.pie_chart);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        FontTextView tv_select_device = (FontTextView) rootView.findViewById(R.id.tv_select_device);
        View iv_back_btn = rootView.findViewById(R.id.iv_back_btn);
        iv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        TextView button = (TextView) rootView.findViewById(R.id.tv_selected);
        // Applying the selection hides the sheet and, once the slide-down finishes, sends a new
        // insight request.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBottomSheet(true);
            }
        });

        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getActivity());
        RecyclerView rvLayout = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        rvLayout.setLayoutManager(mLayoutManager1);
        mAdapter = new AssetChooserAdapter(myAssets, activity);
        rvLayout.setAdapter(mAdapter);

        // On every scroll, copies each pending tick from the adapter's map onto its Asset; assets
        // with no entry in the map keep their current flag.
        rvLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (Asset asset : myAssets) {
                    if (mAdapter.asset_temp_list.get(asset.getId()) != null)
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the sheet expands the app bar and discards pending ticks, so the choice
                // starts again from the flags stored on the assets.
                view_overlay.setVisibility(View.VISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation expandIn = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                expandIn.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                bottomSheet.startAnimation(expandIn);

            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unticks the asset objects directly but leaves deviceIds as it is, so cancelling
                // the sheet afterwards restores the applied selection.
                for (Asset asset : myAssets) {
                    if (asset.isSelected())
                        asset.setSelected(false);
                }
                // This only clears the ticks. No request is sent until the sheet is applied.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int process) {


        // Every response, failed or not, clears the loading state and hides the loader. The switch
        // runs only when Utils.handleResponse returns true, and the process code tells an asset
        // list (1) from an insight result (0).
        loading = false;
        pb_loader.setVisibility(View.GONE);

        if (Utils.handleResponse(this, error, response, activity, process)) {

            switch (process) {
                case 1:
                    List<Asset> _devices = ((DeviceListResponse) response).getData();

                    // On the first page the old list is dropped. The asset selector is shown only
                    // when more than one asset comes back: 2 assets show it, 1 does not, and it is
                    // never hidden again here.
                    if (pn_device == 0) {
                        myAssets.clear();

                        if (_devices != null && _devices.size() > 1) {
                            rl_reff_selector.setVisibility(View.VISIBLE);
                        }

                    }
                    myAssets.addAll(_devices);
                    mAdapter.notifyDataSetChanged();

                    break;

                case 0:


                    // The label depends on the filter size. With 0 ids it reads all assets; with 1
                    // id it shows that asset's title, if a match is found in myAssets; with 3 ids
                    // it shows "3" followed by the assets-selected text.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));

                    } else if (deviceIds.size() == 1) {
                        for (Asset asset : myAssets) {
                            if (asset.getId() == deviceIds.get(0)) {
                                tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }

                    } else
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.assets_selected)));


                    // One response feeds the summary, the line chart, the pie chart and the table.
                    // The table lists are stored in fields first because buildReportData reads
                    // them from there.
                    InsightResponse tableResponse = (InsightResponse) response;

                    tv_date.setVisibility(View.VISIBLE);
                    tableHeaderList = tableResponse.getHeaders();
                    tableRowList = tableResponse.getDataReport();

                    setupSummary(tableResponse);

                    lc_custom.setVisibility(View.VISIBLE);

                    setUpPieChart(tableResponse);


                    buildReportData();

                    break;
            }
        }

    }

    /**
     * Lays out the metric cards two per row and decides which metric the line chart shows.
     */
    private void setupSummary(InsightResponse tableResponse) {

        ll_reff_insight_container.removeAllViews();

        // needNewRow asks for a fresh row view; it becomes true once a row holds two cards and has
        // been added to the container.
        boolean needNewRow = true;
        LinearLayout ll_row = null;
        View view_row = null;
        int summaryCount = 0;


        for (Map.Entry<String, ChartDataTab> entry : tableResponse.getData().entrySet()) {

            if (needNewRow || view_row == null) {
                view_row = LayoutInflater.from(activity).inflate(R.layout.item_row_insight, null);
                ll_row = (LinearLayout) view_row.findViewById(R.id.ll_reff_row);
                needNewRow = false;
            }

            View view_title = LayoutInflater.from(activity).inflate(R.layout.item_insight, null);

            TextView tv_title = (TextView) view_title.findViewById(R.id.tv_title);
            TextView tv_value_row = (TextView) view_title.findViewById(R.id.tv_value);
            TextView tv_value_diff = (TextView) view_title.findViewById(R.id.tv_value_diff);
            TextView tv_key = (TextView) view_title.findViewById(R.id.tv_key);

            tv_title.setText("(" + entry.getValue().getLabel() + ")");
            tv_value_row.setText(entry.getValue().getValue());
            tv_key.setText(entry.getKey());

            // Normally only the first entry, while summaryCount goes from 0 to 1, picks the chart
            // metric. On a refresh, entryLocal is taken from the first entry if nothing was tapped
            // before, and the chart is redrawn for that same key on every pass of the loop.
            if (!refreshIcon) {
                if (summaryCount == 0) {
                    summaryCount++;
                    tvSelectedKey.setText(entry.getKey());
                    if (tableResponse.getChart() != null && tableResponse.getChart().size() > 0) {
                        setupChartView(entry.getValue().getCc(), tableResponse.getChart().get(entry.getKey()).getValues(), tableResponse.getChart().get(entry.getKey()).getxAxis(),
                                tableResponse.getChart().get(entry.getKey()).getUnit(), entry.getKey());
                    }


                }
            } else {
                if (entryLocal == null) {
                    entryLocal = entry;
                }
                if (entryLocal != null) {
                    tvSelectedKey.setText(entryLocal.getKey());
                    if (tableResponse.getChart() != null && tableResponse.getChart().size() > 0) {
                        setupChartView(entryLocal.getValue().getCc(), tableResponse.getChart().get(entryLocal.getKey()).getValues(), tableResponse.getChart().get(entryLocal.getKey()).getxAxis(),
                                tableResponse.getChart().get(entryLocal.getKey()).getUnit(), entryLocal.getKey());
                    }

                }
            }

            // Tapping a card makes it the chart metric and stores it in entryLocal, so a later
            // refreshFragmentWithNoChange keeps it.
            view_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    entryLocal = entry;
                    tvSelectedKey.setText(entry.getKey());

                    if (tableResponse.getChart() != null && tableResponse.getChart().size() > 0) {
                        setupChartView(entry.getValue().getCc(), tableResponse.getChart().get(entry.getKey()).getValues(), tableResponse.getChart().get(entry.getKey()).getxAxis(),
                                tableResponse.getChart().get(entry.getKey()).getUnit(), entry.getKey());
                    }
                }
            });

            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for a string it cannot parse, so getCc and getDiffColor must hold valid colour
            // strings.
            tv_value_row.setTextColor(Color.parseColor(entry.getValue().getCc()));
            tv_value_diff.setTextColor(Color.parseColor(entry.getValue().getDiffColor()));
            tv_value_diff.setText(entry.getValue().getDiff());

            // A weight of 1 on each card splits the row width evenly between its cards.
            LinearLayout.LayoutParams value_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            value_params.weight = 1;

            ll_row.addView(view_title, value_params);

            // Example: with 3 entries, the first row is added here after its second card, and the
            // second row, holding one card, is added after the loop.
            if (ll_row.getChildCount() == 2) {
                ll_reff_insight_container.addView(view_row);
                needNewRow = true;
            }
        }

        refreshIcon = false;
        // A last row with a single card is not added inside the loop. With no entries at all,
        // needNewRow stays true and the container stays empty.
        if(needNewRow == false){
            ll_reff_insight_container.addView(view_row);
        }


    }

    private void setupChartView(String lineColor, List<Float> values, List<String> xAxis, String unit, String reffName) {

        // Reconfigures the one shared line chart for a single metric. It builds a new marker,
        // starts the y axis at 0, hides the x axis, sets the line data and reveals the line over
        // 800 ms.
        YAxis leftAxis = lc_custom.getAxisLeft();

        leftAxis.removeAllLimitLines();
        leftAxis.setDrawZeroLine(false);

        leftAxis.setXOffset(10);
        leftAxis.setAxisLineColor(Color.WHITE);

        // The marker gets the x labels, unit and key on every call, since the hidden x axis draws
        // no labels of its own.
        MyMarkerView markerView = new MyMarkerView(getActivity(), R.layout.custom_marker_view, xAxis, unit, reffName);
        markerView.setChartView(lc_custom);

        lc_custom.setMarker(markerView);
        lc_custom.getAxisRight().setEnabled(false);


        lc_custom.setTouchEnabled(true);
        lc_custom.setDragEnabled(true);
        lc_custom.setScaleEnabled(true);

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

        // The y axis is pinned at 0 and the x axis starts at 0, matching the entry x values 0 to
        // n-1 built by setLineData.
        lc_custom.getAxisLeft().setAxisMinimum(0f);

        XAxis chartXAxis = lc_custom.getXAxis();
        chartXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        chartXAxis.setDrawGridLines(false);
        chartXAxis.setAxisMinimum(0f);
        chartXAxis.setEnabled(false);

        setLineData(lineColor, values, lc_custom);
        lc_custom.animateX(800);
        lc_custom.getDescription().setEnabled(false);
        lc_custom.getLegend().setEnabled(false);
    }

    /**
     * Entry i has x = i and y = values[i].
     */
    private void setLineData(String lineColor, List<Float> values, LineChart lc_custom) {


        // One filled data set is built from values in list order, so the list order sets the
        // left-to-right order of the points.
        ArrayList<Entry> vals = new ArrayList<>();


        for (int i = 0; i < values.size(); i++) {
            vals.add(new Entry(i, values.get(i)));
        }


        LineDataSet set1 = new LineDataSet(vals, "");
        set1.setDrawValues(false);
        set1.setDrawFilled(true);


        // Point circles are drawn only for short series: 15 values get circles, 16 or more get
        // none.
        if (values.size() <= 15) {
            set1.setDrawCircles(true);
            set1.setCircleColor(Color.parseColor(lineColor));
        } else {
            set1.setDrawCircles(false);

        }
        set1.setFillAlpha(150);
        set1.setHighLightColor(Color.parseColor("#000000"));
        set1.setHighlightLineWidth(1);

        set1.setDrawHorizontalHighlightIndicator(false);

        set1.setFillColor(Color.parseColor(lineColor));
        set1.setColor(Color.parseColor(lineColor));
        set1.setFillColor(Color.parseColor(lineColor));
        // Picks the opposite of the set's current mode; for this freshly built set, that decides
        // whether the line is drawn straight or as a cubic curve.
        set1.setMode(set1.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set1);

        LineData data = new LineData(dataSets);

        // setData replaces any earlier data, so the chart shows one series, the last metric set.
        lc_custom.setData(data);


    }


    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(final int process) {

        // Both codes set the loading state, but only an insight request (code 0) shows the loader.
        loading = true;

        switch (process) {

            case 1:
                // The asset list asks for both VEHICLE and ASSET types.
                List<String> types = new ArrayList<>();
                types.add("VEHICLE");
                types.add("ASSET");
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), types, process);
                break;

            case 0:

                pb_loader.setVisibility(View.VISIBLE);
                // Sends the current deviceIds and millisecond bounds, so callers must update those
                // fields before calling process(0).
                TrackAPIManager.getInstance().insight(this, app.getCurrentUser(), deviceIds, process, fromDateMilisec, toDateMilisec);
                break;


        }
    }

    private void setUpPieChart(InsightResponse insightResponse) {


        // The pie and its heading are shown only when the utilization list has at least one item;
        // otherwise both are hidden.
        if (insightResponse.getUtilzation() != null && insightResponse.getUtilzation().size() > 0) {
            pieChart.setVisibility(View.VISIBLE);
            // Percent mode shows each slice as its share of the total, so values 30 and 10 are
            // displayed as 75% and 25%.
            pieChart.setUsePercentValues(true);

            tv_key_utilisation.setVisibility(View.VISIBLE);
            tv_key_utilisation.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.utilization)));
            pieChart.getDescription().setEnabled(false);
            pieChart.setExtraOffsets(5, 10, 5, 5);
            pieChart.setDragDecelerationFrictionCoef(0.95f);
            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.WHITE);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleAlpha(110);
            pieChart.setHoleRadius(58f);
            pieChart.setTransparentCircleRadius(61f);
            pieChart.setDrawCenterText(true);
            pieChart.setRotationAngle(0);
            pieChart.setCenterText(Utils.getLocaleValue(activity, getResources().getString(R.string.utilization)));
            pieChart.setCenterTextSize(16);
            pieChart.setCenterTextColor(TrackApplication.primary);
            pieChart.setRotationEnabled(true);
            pieChart.setHighlightPerTapEnabled(true);
            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The tapped slice is found by its value, so when two slices have the same
                    // value, the first one's label is shown for either.
                    pieChart.setCenterText(pieLables.get(pieValues.indexOf(e.getY())));
                }

                @Override
                public void onNothingSelected() {
                    // Clearing the selection puts the utilization title back in the centre.
                    pieChart.setCenterText(Utils.getLocaleValue(activity, getResources().getString(R.string.utilization)));
                }
            });
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            Legend l = pieChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setDrawInside(false);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);

            // setPieData also refills pieValues and pieLables, which the selection listener above
            // reads.
            setPieData(insightResponse.getUtilzation());
            pieChart.setEntryLabelColor(Color.WHITE);
            pieChart.setEntryLabelTextSize(12f);
            pieChart.setDrawEntryLabels(false);
        } else {
            pieChart.setVisibility(View.GONE);
            tv_key_utilisation.setVisibility(View.GONE);

        }

    }

    private void setPieData(List<UtilizationData> utils) {

        // Builds one slice per utilization item, in order, with its own parsed colour.
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        ArrayList<Integer> colorsList = new ArrayList<Integer>();
        // The parallel lists are cleared first so that index i matches slice i of this data set
        // only.
        pieValues.clear();
        pieLables.clear();


        for (UtilizationData data : utils) {
            entries.add(new PieEntry(data.getValue().floatValue(), data.getLabel()));
            colorsList.add(Color.parseColor(data.getCc()));
            pieValues.add(data.getValue());
            pieLables.add(data.getLabel());

        }


        // The empty label keeps the data set from adding a title of its own to the legend.
        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        colorsList.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colorsList);

        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyFormatter());
        data.setValueTextSize(11f);
        data.setDrawValues(true);
        data.setValueTextColor(Color.BLACK);

        pieChart.setData(data);

        // undo all highlights
        pieChart.highlightValues(null);

        pieChart.invalidate();

    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }


    public void closeBottomSheet(final boolean apply) {


        // Applying first copies the pending ticks onto the assets, then rebuilds deviceIds from
        // every ticked asset.
        if (apply) {
            deviceIds.clear();
            for (Asset asset : myAssets) {
                if (mAdapter.asset_temp_list.get(asset.getId()) != null)
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
            }


            for (Asset asset : myAssets) {
                if (asset.isSelected())
                    deviceIds.add(asset.getId());
            }


        }

        // Hiding the overlay and sheet, and sending the request, wait until the slide-down
        // animation ends.
        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {


                view_overlay.setVisibility(View.GONE);

                bottomSheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;

                if (apply) {

                    // Ticking every asset is stored as an empty filter: with 4 of 4 ticked,
                    // deviceIds ends up empty and the label reads all assets.
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }

                    // The request uses the ids rebuilt above, because process(0) reads deviceIds
                    // at call time.
                    process(0);
                } else {
                    // On cancel, the assets get back the flags of the applied filter.
                    for (Asset asset : myAssets)
                        asset.setSelected(deviceIds.contains(asset.getId()));

                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomSheet.startAnimation(slideDown);
    }


    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String dateFromStringDisplay, String dateToStringDisplay, int type, KeyValue filter) {

        // Stores the range and type, stretches the range to whole days, refreshes the label and
        // requests new insights.
        this.fromDate = fromDate;
        this.toDate = toDate;

        this.filter_type = type;

        // Picking the 3rd to the 5th of a month sends the 3rd at 00:00:00 through the 5th at
        // 23:59:59. The millisecond field keeps whatever the given calendars held.
        if (fromDate != null && toDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);

            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }

        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();

        // The label joins the two display strings given by the caller and appends the filter type
        // text.
        tv_date.setText(dateFromStringDisplay + " - " + dateToStringDisplay + Utils.getTypeText(activity, filter_type));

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

    @Override
    public void applyDateFilter(int type) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String dateFromStringDisplay, String dateToStringDisplay, String fromHour, String toHour, boolean fromSelected, boolean toSelected, int cat, KeyValue filter) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String dateStringDisplay, LinkedHashMap<String, Object> filters) {

    }

    private void resetDate() {
        // The default range covers seven calendar days counting today, from today minus 6 at
        // 00:00:00 up to today at 23:59:59. The milliseconds keep the value read from the clock.
        fromDate = Calendar.getInstance();
        fromDate.add(Calendar.DATE, -6);
        setStartTime(fromDate);

        toDate = Calendar.getInstance();
        setEndTime(toDate);

        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();

        tv_date.setText(dateFormatter.format(fromDate.getTime()) + " - " + dateFormatter.format(toDate.getTime()) + Utils.getTypeText(activity, filter_type));
    }

    private void setStartTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    private void setEndTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
    }

    private void buildReportData() {
        // The header is built first, then the body; both read the fields, so after a sort this one
        // call redraws the whole table.
        buildReportHeader();
        buildReportBody();

    }

    //BUILD REPORT HEADER TABLE
    private String buildReportHeader() {

        // Old headers are removed because a rebuild follows every sort.
        tb_header.removeAllViews();

        String color = "";
        // The header colour comes from the UI config: the header background colour when isBg is
        // true, otherwise the slider colour.
        if (app.getConfig().getUi().isBg()) {
            color = app.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            color = app.getConfig().getUi().getColors().getHeader().getSlider();
        }

        // Giving the gradient the same colour at both ends makes a flat fill with a 1-pixel white
        // border.
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(color), Color.parseColor(color)});
        gd.setCornerRadius(0f);
        gd.setStroke(1, Color.WHITE);

        int i = 0;
        if (tableHeaderList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (String header : tableHeaderList) {
                final TextView textView = (TextView) inflater.inflate(R.layout.report_item, null);
                textView.setTextColor(Color.WHITE);
                textView.setBackground(gd);
                textView.setText(header);
                textView.setSingleLine(true);
                // The column index is kept as the view's tag; the comparator reads it back to pick
                // the cell compared in each row.
                textView.setTag(new Integer(i));
                textView.setPadding(12, 20, 12, 20);
                // Headers get the same fixed 300-pixel width as the body cells, so each header
                // lines up with its column.
                textView.setMinWidth(300);
                textView.setMaxWidth(300);
                textView.setGravity(Gravity.CENTER);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sorts the stored rows in place; every row must have a cell at the tapped
                        // column's index.
                        Collections.sort(tableRowList, new Comparator<List<String>>() {

                            @Override
                            public int compare(List<String> a, List<String> b) {
                                int indexItem = Integer.parseInt(v.getTag().toString());
                                if (sortReversed) {
                                    return compareData(b.get(indexItem), a.get(indexItem));
                                } else {
                                    return compareData(a.get(indexItem), b.get(indexItem));
                                }


                            }
                        });

                        sortReversed = !sortReversed;

                        buildReportData();

                    }
                });
                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tb_header.addView(textView, layoutParams);
                i += 1;
            }
        }

        return color;
    }

    private int compareData(String a, String b) {
        // Compares as numbers when both strings parse as doubles, so "9" sorts before "10".
        // Otherwise it falls back to plain string order, where "10" vs "abc" is decided character
        // by character.
        try {
            Double aa = Double.parseDouble(a);
            Double bb = Double.parseDouble(b);

            return Double.compare(aa, bb);

        } catch (Exception e) {
            return a.compareTo(b);
        }
    }

    private void buildReportBody() {

        // Rebuilds the body from tableRowList, one horizontal row per list and one fixed-width
        // cell per string.
        tb_body.removeAllViews();

        if (tableRowList != null && tableRowList.size() > 0) {

            tb_body.setVisibility(View.VISIBLE);
            error_message.setVisibility(View.GONE);

            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // One white drawable with a black border is shared by every cell in the body.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE);
            gd.setCornerRadius(0);
            gd.setStroke(1, Color.BLACK);

            for (List<String> row1 : tableRowList) {
                LinearLayout linearLayout = new LinearLayout(getContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                for (String o : row1) {
                    TextView textView = (TextView) inflater.inflate(R.layout.report_item, null);
                    textView.setTextColor(Color.BLACK);
                    textView.setText(o);
                    textView.setBackgroundDrawable(gd);
                    textView.setSingleLine(true);
                    textView.setPadding(12, 20, 12, 20);
                    textView.setMinWidth(300);
                    textView.setMaxWidth(300);
                    textView.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    linearLayout.addView(textView, layoutParams);
                }
                LinearLayout.LayoutParams layoutParamsListItem =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tb_body.addView(linearLayout, layoutParamsListItem);
            }
        } else {
            // With no rows, only the error message is shown.
            error_message.setVisibility(View.VISIBLE);
        }
    }
}
