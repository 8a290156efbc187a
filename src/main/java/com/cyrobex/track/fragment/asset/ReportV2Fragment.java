/*
 * Shows a tabular report for the user's tracked devices, letting them pick a report type, a date
 * range and a subset of devices. refreshFragment resets the device filter, fills the type spinner
 * from the customer config and requests the device list. Each spinner choice, date filter or
 * confirmed device selection calls process(0), and its response fills the header, row and footer
 * lists and redraws the table. The device chooser is a bottom sheet over a RecyclerView whose
 * adapter keeps tentative choices in asset_temp_list, which closeBottomSheet either commits into
 * deviceIds or discards. Clicking a header cell sorts the rows by that column and flips the
 * direction for the next click.
 */
package com.cyrobex.track.fragment.asset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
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
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ReportV2Response;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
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
 * Acts as the API callback for its own requests and as the date-filter target, so results and
 * filter changes both arrive through the overridden methods below.
 */
public class ReportV2Fragment extends GenericFragment implements APICallBack, OnDateFilter {
    private LinearLayout tb_body, tb_header, tb_footer;
    private TextView tv_date;
    /**
     * Duration type shown after the date range via Utils.getTypeText; refreshFragment resets it to
     * 2 and applyDateFilter replaces it with the chosen durationType.
     */
    public int filter_type = 2;
    /**
     * Report range bounds in epoch milliseconds, sent with each report request; resetDate and
     * applyDateFilter keep them in step with fromDate and toDate.
     */
    private Long fromDateMilisec, toDateMilisec;
    private Calendar fromDate, toDate;
    private ProgressBar pb_loader;
    private RelativeLayout rl_reff_selector;
    private LinearLayout ll_bottom_sheet;
    private AppBarLayout appbar;
    private View view_overlay;

    /**
     * True from opening the sheet until its slide-down animation ends; exposed through
     * isBottomSheetOpened.
     */
    private boolean isBottomSheetVisible = false;
    /**
     * Devices shown in the chooser; the selected flag on each Asset holds the committed selection.
     */
    private List<Asset> myAssets = new ArrayList<>();
    private AssetChooserAdapter mAdapter;
    /**
     * IDs of the devices the report is filtered to; empty means no filter, so the report covers
     * all assets.
     */
    private List<String> deviceIds = new ArrayList<>();
    private FontTextView tv_device_selected_name;
    /**
     * Key of the chosen report type, sent with the report request; reportKey holds the keys at the
     * same indexes as the spinner labels.
     */
    private String reportType;
    private List<String> reportKey = new ArrayList<>();

    @Override
    protected void refreshFragment() {
        // The filter is cleared before the spinner setup, because the spinner's selection listener
        // calls process(0) with whatever deviceIds holds.
        deviceIds.clear();
        filter_type = 2;
        updateSpinnerDataAndFetchData();
        // load the device list
        process(1);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report_v2, container, false);
    }

    @Override
    public void buildViews(){
        FontTextView tv_clear  = (FontTextView) findViewById(R.id.tv_clear);
        tb_header = (LinearLayout) findViewById(R.id.tb_header);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tb_body = (LinearLayout) findViewById(R.id.tb_body);
        tb_footer = (LinearLayout) findViewById(R.id.tb_footer);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        ll_bottom_sheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        FontTextView tv_select_device = (FontTextView) rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        TextView tv_selected = (TextView) rootView.findViewById(R.id.tv_selected);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        // Both bounds are cleared, then resetDate sets them to the default seven-day range.
        fromDateMilisec = null;
        toDateMilisec = null;

        resetDate();

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected button confirms the choice, so the sheet closes with reload true
                // and the report is fetched again.
                closeBottomSheet(true);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        RecyclerView rv_layout = (RecyclerView) rootView.findViewById(R.id.rv_layout);

        rv_layout.setLayoutManager(layoutManager);
        // The adapter is given myAssets, and later changes to that list are shown after
        // notifyDataSetChanged.
        mAdapter = new AssetChooserAdapter(myAssets, activity);
        rv_layout.setAdapter(mAdapter);
        rv_layout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // On every scroll, pending choices from asset_temp_list are copied into the
                // assets; only ids with an entry are touched, so untouched assets keep their
                // committed flag.
                for (Asset as : myAssets) {
                    if (mAdapter.asset_temp_list.get(as.getId()) != null)
                        as.setSelected(mAdapter.asset_temp_list.get(as.getId()));
                }
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the sheet shows the overlay and the sheet and expands the app bar;
                // pending choices from an earlier session are discarded before the slide-up
                // starts.
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                slideUp.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(slideUp);
            }
        });

        // Before any report arrives, the label says all assets, which matches the empty deviceIds
        // filter.
        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear deselects every asset and drops both the filter and the pending choices;
                // the sheet stays open, so no request is made until the choice is confirmed.
                for (Asset asset : myAssets) {
                    if (asset.isSelected())
                        asset.setSelected(false);
                }
                deviceIds.clear();
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

   private void updateSpinnerDataAndFetchData(){
       // Cleared first so repeated refreshes do not append the same keys again.
       reportKey.clear();

       Spinner spn_type = (Spinner) findViewById(R.id.spn_type);
       // The spinner background uses the header's bg color when the config's isBg flag is set,
       // otherwise its slider color; buildReportHeader picks the header cell color the same way.
       if (app.getConfig().getUi().isBg())
           spn_type.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
       else
           spn_type.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));

       List<String> reportTypeList = new ArrayList<>();

       Map<String, String> reportTypes = app.getConfig().getCustomer().getReportTypes();
       // Labels and keys are added in the map's iteration order, so spinner position N maps to
       // reportKey.get(N); for example, position 1 selects the second key.
       for (Map.Entry entry : reportTypes.entrySet()) {
           reportTypeList.add(""+entry.getValue());
           reportKey.add(entry.getKey() + "");
       }

        // Defaults to the first report type; reportKey.get(0) needs at least one configured type.
        spn_type.setSelection(0);
        reportType = reportKey.get(0);

        ReportTypeSpinnerAdapter spinnerArrayAdapter = new ReportTypeSpinnerAdapter(reportTypeList, activity);
        spn_type.setAdapter(spinnerArrayAdapter);
        // Each selection stores the matching key and requests the report with the current dates
        // and device filter.
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                reportType = reportKey.get(arg2);
                process(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spinnerArrayAdapter.notifyDataSetChanged();
    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * With reload true, pending choices are committed and the report is fetched again once the
     * slide-down ends; with false, they are undone. For example, with three assets where A and C
     * are confirmed, deviceIds becomes [A, C]; if all three were confirmed, the list is cleared
     * after the animation so the report is unfiltered.
     */
    public void closeBottomSheet(final boolean reload) {

        if(reload) {
            // deviceIds is rebuilt from scratch from the asset flags after the pending choices are
            // applied to them.
            deviceIds.clear();
            for (Asset as : myAssets) {
                if (mAdapter.asset_temp_list.get(as.getId()) != null)
                    as.setSelected(mAdapter.asset_temp_list.get(as.getId()));
            }
            for (Asset asset : myAssets) {
                if (asset.isSelected())
                    deviceIds.add(asset.getId());
            }
        }

        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;

                if(reload) {
                    // all assets selected means no filter
                    if (deviceIds.size() == myAssets.size())
                        deviceIds.clear();
                    process(0);
                }
                else{
                    // Cancelled with no filter applied: every asset touched in this session is
                    // deselected, so the list again shows no selection.
                    if(deviceIds.size() == 0){
                        for (Asset as : myAssets) {
                            if (mAdapter.asset_temp_list.get(as.getId()) != null)
                                as.setSelected(false);
                        }
                    } else {
                        // With a filter applied, touched assets go back to the applied selection.
                        for (Asset as : myAssets) {
                            if (mAdapter.asset_temp_list.get(as.getId()) != null)
                                as.setSelected(deviceIds.contains(as.getId()));
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_bottom_sheet.startAnimation(slideDown);
    }


    /**
     * Moves the calendar to 00:00:00 on the same day, the first second of the range.
     */
    private void setStartTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 00);
        cal.set(Calendar.MINUTE, 00);
        cal.set(Calendar.SECOND, 00);
    }

    /**
     * The default range is the last seven calendar days including today: from is today minus 6
     * days at 00:00:00 and to is today at 23:59:59. For example, on the 10th the label runs from
     * the 4th to the 10th in dd-MM-yyyy form, followed by the duration type text.
     */
    private void resetDate(){
        fromDate = Calendar.getInstance();
        fromDate.add(Calendar.DATE, -6);
        setStartTime(fromDate);

        toDate = Calendar.getInstance();
        setEndTime(toDate);

        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();

        tv_date.setText(dateFormatter.format(fromDate.getTime()) + " - " + dateFormatter.format(toDate.getTime()) + Utils.getTypeText(activity, filter_type));
    }

    /**
     * Moves the calendar to 23:59:59 so the whole last day falls inside the range.
     */
    private void setEndTime(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
    }

    /**
     * Formats dates for the range label as day-month-year, fixed to Locale.US so the label does
     * not follow the device locale.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * Stores the given calendars themselves, then moves them to the start and end of their days,
     * so the objects passed in are changed too. The label uses the caller's strings rather than
     * dateFormatter, and the report is then requested.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateStr, String endDateStr, int durationType, KeyValue keyValue) {

        this.fromDate = fromDate;
        this.toDate = toDate;
        this.filter_type = durationType;

        if (fromDate != null && toDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 00);
            fromDate.set(Calendar.MINUTE, 00);
            fromDate.set(Calendar.SECOND, 00);

            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }

        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();

        tv_date.setText(fromDateStr + " - " + endDateStr + Utils.getTypeText(activity, filter_type));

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
    public Object getEntity(int id) {
        return null;
    }
    @Override
    public void onNetworkErrorClose() {

    }
    @Override
    public void onRequestTimeOut() {

    }
    /**
     * The loader is hidden before the result is checked, so it also disappears on errors. The
     * switch runs only when Utils.handleResponse returns true, and apiType matches the type passed
     * to process.
     */
    @Override
    public void onResponse(GenericResponse data, APIError apiError, int apiType) {
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, apiError, data, activity, apiType)) {
            switch (apiType) {
                // report data
                case 0:
                    // The device label reflects the filter that was used: all assets when it is
                    // empty, the asset's title when one id matches, otherwise the count, for
                    // example 3 followed by the assets-selected text.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                    } else if (deviceIds.size() == 1) {
                        for (Asset as : myAssets) {
                            if (as.getId() == deviceIds.get(0)) {
                                tv_device_selected_name.setText(as.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.assets_selected)));
                    }
                    ReportV2Response response = ((ReportV2Response) data);
                    tv_date.setVisibility(View.VISIBLE);
                    // The response replaces the header, row and footer lists that the table
                    // builders and the header sort read.
                    tableHeaderList = response.getHeaders();
                    tableRowList = response.getData();
                    tableFooterList = response.getFooters();
                    buildReportData();
                    break;
                // device list
                case 1:
                    List<Asset> assets = ((DeviceListResponse) data).getData();
                    // myAssets is refilled in place, which keeps the list object that was passed
                    // to mAdapter.
                    myAssets.clear();
                    // The device selector is shown only when there are at least two assets; it is
                    // never hidden here.
                    if (assets != null && assets.size() > 1)
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    if (assets != null)
                        myAssets.addAll(assets);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Current table content: one header and one footer string per column, and one list of cell
     * strings per row.
     */
    private List<String> tableHeaderList = new ArrayList<>();
    private List<String> tableFooterList = new ArrayList<>();
    private List<List<String>> tableRowList = new ArrayList<>();

    /**
     * type doubles as the apiType sent back to onResponse: 0 requests the report for deviceIds,
     * the date range and reportType, and 1 requests titles of devices in the VEHICLE and ASSET
     * categories.
     */
    @Override
    public void process(int type) {
        List<String> deviceCategories = new ArrayList<>();
        switch (type) {
            // report data
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().reportv2(this, app.getCurrentUser(), deviceIds, type, fromDateMilisec, toDateMilisec, reportType);
                break;
            // device list
            case 1:
                deviceCategories.add("VEHICLE");
                deviceCategories.add("ASSET");
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), deviceCategories, type);
                break;
        }
    }

    /**
     * Rebuilds the whole table; the header is built first because it returns the header color used
     * for the footer text.
     */
    private void buildReportData() {
        String color = buildReportHeader();
        buildReportBody();
        buildReportFooter(color);
    }

    private String buildReportHeader() {
        String color;
        tb_header.removeAllViews();
        if (app.getConfig().getUi().isBg())
            color = app.getConfig().getUi().getColors().getHeader().getBg();
        else
            color = app.getConfig().getUi().getColors().getHeader().getSlider();

        // Both gradient stops use the same color, so each header cell is flat with a 1-pixel white
        // border; this one drawable is shared by all header cells.
        GradientDrawable gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(color), Color.parseColor(color)});
        gd1.setCornerRadius(0f);
        gd1.setStroke(1, Color.WHITE);

        if (tableHeaderList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int i = 0;
            for (String str : tableHeaderList) {

                TextView textView = (TextView) inflater.inflate(R.layout.report_item, null);
                textView.setTextColor(Color.WHITE);
                textView.setBackground(gd1);
                textView.setText(str);
                // column index used for sorting
                textView.setTag(i);
                textView.setPadding(12,20,12,20);
                // Header, body and footer cells are all fixed at 300 pixels wide with the same
                // padding, which keeps the columns lined up across the three separate layouts.
                textView.setMinWidth(300);
                textView.setMaxWidth(300);
                textView.setGravity(Gravity.CENTER);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View clicked) {
                        // Sorts tableRowList in place by the clicked column and redraws.
                        // sortReversed is shared by all columns and flips after each click, so the
                        // first click sorts ascending and the next one, on any column, sorts
                        // descending.
                        Collections.sort(tableRowList, new Comparator<List<String>>() {
                            @Override
                            public int compare(List<String> lhs, List<String> rhs) {
                                // The column comes from the tag set when the header was built.
                                int index = Integer.parseInt(clicked.getTag().toString());
                                if (sortReversed) {
                                    return compareData(rhs.get(index), lhs.get(index));
                                } else {
                                    return compareData(lhs.get(index), rhs.get(index));
                                }
                            }
                        });
                        sortReversed = !sortReversed;
                        buildReportData();
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

                tb_header.addView(textView, params);
                i++;
            }
        }
        return color;
    }

    /**
     * Direction of the next header sort: false sorts ascending, true sorts descending.
     */
    boolean sortReversed = false;

    // numeric comparison when both values parse as numbers, text comparison otherwise
    private int compareData(String lhs, String rhs){
        // For example, 10 against 9 compares numerically as greater, but "10 km" against "9 km"
        // fails to parse and compares as text, which puts "10 km" first; if only one of the values
        // parses, text order is used.
        try{
            Double l = Double.parseDouble(lhs);
            Double r = Double.parseDouble(rhs);
            return Double.compare(l,r);
        }catch(Exception ex){
            return lhs.compareTo(rhs);
        }
    }

    /**
     * Each row becomes a horizontal LinearLayout with one white, black-bordered cell per string;
     * rows are stacked in tableRowList order, so a sort shows after the rebuild.
     */
    private void buildReportBody() {
        tb_body.removeAllViews();

        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One drawable is shared by every body cell.
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient

        gd2.setCornerRadius(0f);
        gd2.setStroke(1, 0xFF000000);
        LinearLayout.LayoutParams params;
        for (List<String> dataList : tableRowList) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            for (String data : dataList) {
                TextView textView = (TextView) inflater.inflate(R.layout.report_item, null);
                textView.setTextColor(Color.BLACK);
                textView.setText(data);
                textView.setBackgroundDrawable(gd2);
                textView.setPadding(12,20,12,20);
                textView.setGravity(Gravity.CENTER);
                textView.setMinWidth(300);
                textView.setMaxWidth(300);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                linearLayout.addView(textView, params);
            }

            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            tb_body.addView(linearLayout, params);
        }
    }

    /**
     * Footer cells have the same white, bordered style as body cells, with text in the header
     * color passed in; nothing is added when the response had no footers.
     */
    private void buildReportFooter(String color) {
        tb_footer.removeAllViews();
        GradientDrawable gd2 = new GradientDrawable();
        gd2.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient
        gd2.setCornerRadius(0f);
        gd2.setStroke(1, 0xFF000000);
        if (tableFooterList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (String str : tableFooterList) {
                TextView textView = (TextView) inflater.inflate(R.layout.report_item, null);
                if (app.getConfig().getUi().isBg())
                    textView.setTextColor(Color.parseColor(color));
                else
                    textView.setTextColor(Color.parseColor(color));
                textView.setText(str);
                textView.setBackgroundDrawable(gd2);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(12,20,12,20);
                textView.setMinWidth(300);
                textView.setMaxWidth(300);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tb_footer.addView(textView, params);
            }
        }
    }

    /**
     * Does nothing here; only the six-argument applyDateFilter changes the range.
     */
    @Override
    public void applyDateFilter(int type) {

    }

    /**
     * Also has no effect in this fragment.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateStr, String endDateStr, String fromTimeStr, String endTimeStr,
            boolean first, boolean second, int durationType, KeyValue keyValue) {

    }

    /**
     * Also has no effect in this fragment.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String dateStr, LinkedHashMap<String, Object> map) {

    }

    /**
     * Builds the report-type spinner's views from the label list. The position is used as the item
     * id, and a new TextView is created on each call rather than reusing convertView.
     */
    public class ReportTypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

        private List<String> reportTypeList;
        private Context baseActivity;

        public ReportTypeSpinnerAdapter(List<String> reportTypeList, Context baseActivity) {
            this.reportTypeList = reportTypeList;
            this.baseActivity = baseActivity;
        }

        @Override
        public int getCount() {
            return reportTypeList.size();
        }

        @Override
        public Object getItem(int position) {
            return reportTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Dropdown rows show black text on white, with padding on all sides from
         * activity_vertical_margin.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt_spn = new TextView(baseActivity);
            txt_spn.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt_spn.setTextSize(15);
            txt_spn.setGravity(Gravity.LEFT);
            txt_spn.setText(reportTypeList.get(position));
            txt_spn.setTextColor(Color.BLACK);
            txt_spn.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txt_spn;
        }

        /**
         * The closed spinner view uses the same text and padding as the dropdown rows, plus a
         * down-arrow drawable on its right.
         */
        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            TextView txt_spn = new TextView(baseActivity);
            txt_spn.setGravity(Gravity.LEFT);
            txt_spn.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt_spn.setTextSize(15);
            txt_spn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            txt_spn.setText(reportTypeList.get(position));
            txt_spn.setTextColor(Color.BLACK);

            return txt_spn;
        }
    }

}
