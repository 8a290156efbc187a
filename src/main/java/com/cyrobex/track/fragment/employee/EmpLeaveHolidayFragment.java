/*
 * Fetches the current user's leave and holiday list and draws it as a table of header, body and
 * footer rows. A type spinner and an optional profile spinner refilter the table. process starts
 * each request, and onResponse, the callback, stores the response, refills both spinners, rebuilds
 * the table and passes the response to a shared listener. The chosen type sits in typeLH and the
 * chosen profile key in entry 1 of the inherited data map, and process turns them into the
 * request's type and filter. The spinner selections a response makes itself are guarded so they
 * start no second request, and onResume redraws the table from the last response.
 */
package com.cyrobex.track.fragment.employee;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnStoreLeaveData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LeaveHeader;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.model.LeaveHolidayFilter;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the APICallBack of its own requests, so every list request started in
 * process comes back to onResponse.
 */
public class EmpLeaveHolidayFragment extends GenericFragment implements APICallBack {

    private LinearLayout tb_header, tb_body, tb_footer;
    private ProgressBar pb_loader;
    private Spinner spn_report_type, spn_leave_profile;
    private FontTextView error_message, tv_leave_profile, tv_type;
    private RelativeLayout error_layout;
    private ObjectSpinnerAdapter objectSpinnerAdapter, objectSpinnerAdapter1;
    /**
     * Last usable list response. process reads its additional query name to build the filter, and
     * onResume redraws from it; it is null until the first response arrives.
     */
    private LeaveHolidayListResponse response;
    /**
     * Query of the report filter the user picked, sent as the type argument; it stays null until a
     * filter not marked selected is chosen.
     */
    private String typeLH = null;

    /**
     * Static, so all instances share it and each newInstance call replaces it; every usable
     * response is handed to it.
     */
    private static OnStoreLeaveData onStoreLeaveData;

    public static Fragment newInstance(OnStoreLeaveData onStoreLeaveData1) {
        onStoreLeaveData = onStoreLeaveData1;
        return new EmpLeaveHolidayFragment();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_leave_holiday, container, false);
    }

    @Override
    public void buildViews() {
        // Drops any profile key left in the data map, so the first profile listener call compares
        // against nothing stale and no old key turns into a filter.
        data.remove(1);
        tb_header = (LinearLayout) findViewById(R.id.tb_header);
        tb_body = (LinearLayout) findViewById(R.id.tb_body);
        tb_footer = (LinearLayout) findViewById(R.id.tb_footer);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        spn_report_type = (Spinner) findViewById(R.id.spn_type);
        spn_leave_profile = (Spinner) findViewById(R.id.spn_leave_profile);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        tv_leave_profile = (FontTextView) findViewById(R.id.tv_leave_profile);
        tv_type = (FontTextView) findViewById(R.id.tv_type);

        // The first load goes out with a null type and no filter, since typeLH and response are
        // both still null.
        process(0);
        spn_report_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                LeaveHolidayFilter filter = (LeaveHolidayFilter) parent.getItemAtPosition(position);

                // Filters marked selected are the ones a response selected itself, so the
                // setSelection in onResponse reaches this without a second request. Picking any
                // other filter stores its query in typeLH and refetches with request code 0.
                if (filter != null && filter.getQuery() != null && !filter.isSelected()) {
                    typeLH = filter.getQuery();
                    process(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_leave_profile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A selection of another profile than the one shown or last asked for stores it
                // under 1 and refetches page 0; the spinner fires again after each response's own
                // setSelection, which must not ask again.
                KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                if (keyValue != null && keyValue.getKey() != null && !keyValue.getKey().equals(data.get(1))) {
                    data.put(1, keyValue.getKey());
                    process(0);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // isBg swaps which of the header's bg and slider colors goes first and which goes last to
        // Utils.roundedBox, for both spinners alike. Color.parseColor throws
        // IllegalArgumentException if a configured value is not a parsable color.
        if (app.getConfig().getUi().isBg()) {
            spn_report_type.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
            spn_leave_profile.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
        } else {
            spn_report_type.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
            spn_leave_profile.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
        }
    }

    /**
     * Redraws from the stored response; before the first usable response it does nothing.
     */
    public void refreshTableView() {
        if (response != null)
            buildReportData(response);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTableView();
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestCode) {
        // Hidden before any check, so the loader also goes away on failure. When
        // Utils.handleResponse returns false, nothing below runs and the old table stays.
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, apiError, genericResponse, activity, requestCode)) {

            LeaveHolidayListResponse genericListResponse = (LeaveHolidayListResponse) genericResponse;
            if (genericListResponse != null) {
                // Kept so that process can read its additional query name and onResume can redraw
                // it.
                response = genericListResponse;

                spn_report_type.setVisibility(View.VISIBLE);
                tv_type.setVisibility(View.VISIBLE);

                // An empty or missing row list shows the no-data message, yet the header and
                // footer are still rebuilt below.
                if (genericListResponse.getRows() != null && genericListResponse.getRows().size() > 0) {
                    error_layout.setVisibility(View.GONE);
                } else {
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.no_data_found)));
                }

                List<LeaveHolidayFilter> tmp = new ArrayList<>();
                tmp.addAll(genericListResponse.getFilters());
                // The adapter is created once and later updated in place, so the spinner keeps the
                // same adapter across responses.
                if (objectSpinnerAdapter == null) {
                    objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(tmp), activity, 7, false, true);
                    spn_report_type.setAdapter(objectSpinnerAdapter);
                } else {
                    objectSpinnerAdapter.updateData(new ArrayList<Object>(tmp));
                }
                objectSpinnerAdapter.notifyDataSetChanged();
                // Selects the first filter marked selected; if none is marked, the spinner keeps
                // its current position.
                for (int i = 0; i < tmp.size(); i++) {
                    if (tmp.get(i) != null && tmp.get(i).isSelected()) {
                        spn_report_type.setSelection(i);
                        break;
                    }
                }

                // The profile spinner and its label appear only when the response carries options.
                // Otherwise both are hidden, entry 1 keeps its last key, and later filters use it
                // only if the response's additional part has a query.
                if (genericListResponse.getAdditional() != null && genericListResponse.getAdditional().getOptions() != null) {
                    spn_leave_profile.setVisibility(View.VISIBLE);
                    tv_leave_profile.setVisibility(View.VISIBLE);
                    tv_leave_profile.setText(genericListResponse.getAdditional().getData());

                    List<KeyValue> tmp1 = new ArrayList<>();
                    tmp1.addAll(genericListResponse.getAdditional().getOptions());
                    if (objectSpinnerAdapter1 == null) {
                        objectSpinnerAdapter1 = new ObjectSpinnerAdapter(new ArrayList<Object>(tmp1), activity, 5, false, true);
                        spn_leave_profile.setAdapter(objectSpinnerAdapter1);
                    } else {
                        objectSpinnerAdapter1.updateData(new ArrayList<Object>(tmp1));
                    }
                    objectSpinnerAdapter1.notifyDataSetChanged();

                    if (genericListResponse.getAdditional().getSelected() != null) {
                        // index counts positions in the options list, which matches the adapter
                        // order because tmp1 copies the options in order. If the selected key
                        // matches no option, nothing is stored or selected.
                        int index = 0;
                        for (KeyValue fo : genericListResponse.getAdditional().getOptions()) {
                            if (genericListResponse.getAdditional().getSelected().equals(fo.getKey())) {
                                // The server's selected key goes under 0, and under 1, which process
                                // reads the filter value from: the list shown is of that profile, so
                                // the selection below asks for nothing.
                                data.put(0, fo.getKey());
                                data.put(1, fo.getKey());
                                spn_leave_profile.setSelection(index);
                                break;
                            }
                            index++;
                        }
                    }

                } else {
                    spn_leave_profile.setVisibility(View.GONE);
                    tv_leave_profile.setVisibility(View.GONE);
                }

                // Runs after the spinners are set, on every usable response, whether or not it has
                // rows.
                buildReportData(genericListResponse);

                if (onStoreLeaveData != null) {
                    onStoreLeaveData.leaveData(genericListResponse);
                }
            }
        }
    }

    @Override
    public Object getEntity(int position) {
        // Returns null for every position.
        return null;
    }

    private void buildReportData(LeaveHolidayListResponse response) {
        // The header is drawn first because the color it picks is returned for the footer text.
        String bg = buildReportHeader(response.getHeaders());
        buildReportBody(response);
        buildReportFooter(bg, response);
    }

    private String buildReportHeader(List<LeaveHeader> headers) {
        tb_header.removeAllViews();

        String bg_color;
        // Same isBg choice as the spinner backgrounds: bg when isBg is true, slider otherwise.
        if (app.getConfig().getUi().isBg()) {
            bg_color = app.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            bg_color = app.getConfig().getUi().getColors().getHeader().getSlider();
        }
        // Both gradient stops use the same color, so each header cell gets a flat fill with a
        // 1-pixel white border. The one drawable is shared by every header cell.
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(bg_color), Color.parseColor(bg_color)});
        drawable.setCornerRadius(0f);
        drawable.setStroke(1, Color.WHITE);

        if (headers != null && headers.size() > 0) {
            int index = 0;
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (LeaveHeader th : headers) {
                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                tv.setTextColor(Color.WHITE);
                tv.setBackground(drawable);
                tv.setText(th.getData());
                tv.setTextSize(14);
                // Tags each header cell with its column index, counting from 0.
                tv.setTag(new Integer(index));
                tv.setPadding(12, 20, 12, 20);
                tv.setGravity(Gravity.CENTER);

                // Width 0 with weight 1 splits the row evenly; four headers get a quarter of the
                // width each.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight = 1;

                tb_header.addView(tv, param);
                index++;
            }
        }

        return bg_color;
    }

    private void buildReportBody(LeaveHolidayListResponse genericListResponse) {
        // Cleared before the null check, so a response without rows leaves the body empty.
        tb_body.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(0f);
        drawable.setStroke(1, Color.BLACK);

        if (genericListResponse.getRows() == null) {
            return;
        }
        for (final LeaveHoliday item : genericListResponse.getRows()) {
            LinearLayout l = new LinearLayout(getContext());
            l.setOrientation(LinearLayout.HORIZONTAL);
            // Each row gets one cell per string in its d list, split evenly within that row. A row
            // with three strings gets thirds, whatever the header count.
            for (String td : item.getD()) {
                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                tv.setTextColor(Color.BLACK);
                tv.setText(td);
                tv.setBackgroundDrawable(drawable);
                tv.setPadding(12, 20, 12, 20);
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight = 1;
                l.addView(tv, param);
            }
            // A tap opens the update dialog only for rows whose isU is true, and only while the
            // activity's settings fragment exists; other rows ignore taps.
            l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isU() && activity != null && activity.employeeSettingsFragment != null) {
                        activity.employeeSettingsFragment.showCreateLeaveHolidayDialog("UPDATE", item);
                    }
                }
            });
            tb_body.addView(l, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void buildReportFooter(String bg_color, LeaveHolidayListResponse genericListResponse) {
        tb_footer.removeAllViews();
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.WHITE);
        drawable.setCornerRadius(0f);
        drawable.setStroke(1, Color.BLACK);

        if (genericListResponse.getFooters() != null && genericListResponse.getFooters().size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One cell per footer string, evenly weighted like the header, with the shared white,
            // black-bordered background.
            for (String tf : genericListResponse.getFooters()) {
                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                // Either branch colors the footer text with the header color that
                // buildReportHeader returned.
                if (app.getConfig().getUi().isBg()) {
                    tv.setTextColor(Color.parseColor(bg_color));
                } else {
                    tv.setTextColor(Color.parseColor(bg_color));
                }
                tv.setText(tf);
                tv.setBackgroundDrawable(drawable);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(12, 20, 12, 20);
                tv.setTextSize(14);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                param.weight = 1;
                tb_footer.addView(tv, param);
            }
        }

    }

    /**
     * URL-encodes in UTF-8, so a space becomes + and "A B" turns into "A+B". If the encoding is
     * refused, an empty string is returned instead.
     */
    private String encode(String input) {
        try {
            input = URLEncoder.encode(input, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            input = "";
        }
        return input;
    }

    @Override
    public void process(int requestCode) {
        // Shows the loader and hides the old error before the request; onResponse hides the loader
        // again.
        pb_loader.setVisibility(View.VISIBLE);
        error_layout.setVisibility(View.GONE);

        String filter = null;
        // A filter is built only when an earlier response named a query in its additional part and
        // entry 1 holds a key. With query "q" and key "A B", the filter is "q=A+B".
        if (response != null && response.getAdditional() != null && response.getAdditional().getQuery() != null && data.get(1) != null) {
            filter = response.getAdditional().getQuery() + "=" + encode((String) data.get(1));
        }
        // typeLH and filter may be null. The result returns to onResponse with the same
        // requestCode.
        TrackAPIManager.getInstance().leaveHolidayList(this, app.getCurrentUser(), typeLH, filter, requestCode);
    }

    /**
     * Empty, so closing a network error changes nothing here.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Empty, so a request timeout changes nothing here.
     */
    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Empty; fresh data comes only from process, which the spinners trigger.
     */
    @Override
    protected void refreshFragment() {

    }
}
