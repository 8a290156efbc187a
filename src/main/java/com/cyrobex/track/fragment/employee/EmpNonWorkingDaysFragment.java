/*
 * Shows a table of non-working days for the current user. process requests the list through
 * TrackAPIManager, and onResponse stores the reply, rebuilds the header, body and footer rows from
 * it, hands it to the static OnStoreLeaveData listener and fills the profile spinner from its
 * additional options. Entry 0 of the inherited data holds the chosen profile key. Picking a
 * different spinner entry stores that key and calls process again, which adds it as an encoded
 * query option to the next request. Tapping a body row marked updatable opens the update dialog of
 * the activity's employeeSettingsFragment.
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
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import static android.graphics.Color.BLACK;
import static android.graphics.Color.WHITE;
import static android.graphics.Color.parseColor;

public class EmpNonWorkingDaysFragment extends GenericFragment implements APICallBack {

    /**
     * Set to this in init and passed as the API callback in process, so replies come back to
     * onResponse.
     */
    private EmpNonWorkingDaysFragment instance;
    /**
     * The last reply that onResponse accepted. refreshTableView redraws from it, and process reads
     * its query name to build the profile option.
     */
    private LeaveHolidayListResponse response;
    private LinearLayout tb_header, tb_body, tb_footer;
    private RelativeLayout error_layout;
    private ProgressBar pb_loader;
    private FontTextView error_message;
    /**
     * Held statically, so each newInstance call replaces the listener for every instance of this
     * fragment.
     */
    private static OnStoreLeaveData onStoreLeaveData;
    /**
     * Created from the first reply that carries options, then reused for all later replies.
     */
    private ObjectSpinnerAdapter objectSpinnerAdapter;
    private Spinner spn_leave_profile;
    private FontTextView tv_leave_profile;

    /**
     * The listener is kept in the static field rather than in the fragment's arguments.
     */
    public static Fragment newInstance(OnStoreLeaveData onStoreLeaveDat) {
        EmpNonWorkingDaysFragment fragment = new EmpNonWorkingDaysFragment();
        onStoreLeaveData = onStoreLeaveDat;
        return fragment;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_non_working_leave_list, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        // Drops any previously chosen profile key, so the request sent below carries no profile
        // option.
        data.remove(0);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        // process shows pb_loader, so pb_loader must be looked up before this call.
        process(0);

        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);

        tb_header = (LinearLayout) findViewById(R.id.tb_header);
        tb_body = (LinearLayout) findViewById(R.id.tb_body);
        tb_footer = (LinearLayout) findViewById(R.id.tb_footer);
        //options
        tv_leave_profile = (FontTextView) findViewById(R.id.tv_leave_profile);
        spn_leave_profile = (Spinner) findViewById(R.id.spn_leave_profile);
        // The header background and slider colours swap between the fill and the border depending
        // on the isBg flag.
        if (app.getConfig().getUi().isBg()) {
            spn_leave_profile.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
        } else {
            spn_leave_profile.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
        }
        spn_leave_profile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                KeyValue item = (KeyValue) parent.getItemAtPosition(position);
                // Entries without a key, and the profile the list already shows (the spinner
                // fires again after each response's setSelection), send no request.
                if (item != null && item.getKey() != null && !item.getKey().equals(data.get(0))) {
                    // The key is stored before process runs, because process reads entry 0 to
                    // build the query option.
                    data.put(0, item.getKey());
                    process(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected void refreshFragment() {

    }

    /**
     * Does nothing until a reply has been stored. After that it redraws all three table sections
     * from the stored reply.
     */
    public void refreshTableView() {
        if (response != null) {
            buildReportData(response);
        }
    }

    @Override
    public void onResponse(GenericResponse result, APIError error, int requestId) {
        // The loader is hidden before the reply is checked, so it does not stay visible after a
        // failed request.
        pb_loader.setVisibility(View.GONE);
        // The reply is used only when Utils.handleResponse returns true.
        if (Utils.handleResponse(this, error, result, activity, requestId)) {
            LeaveHolidayListResponse res = (LeaveHolidayListResponse) result;
            if (res != null) {
                response = res;
                // A null or empty row list shows the no-data message. The table is still rebuilt
                // below, so the header and footer stay visible.
                if (res != null && res.getRows() != null && res.getRows().size() > 0) {
                    error_layout.setVisibility(View.GONE);
                } else {
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.no_data_found)));
                }
                buildReportData(res);
                if (onStoreLeaveData != null) {
                    onStoreLeaveData.nonWorkingData(res);
                }
                if (res.getAdditional() != null && res.getAdditional().getOptions() != null) {
                    spn_leave_profile.setVisibility(View.VISIBLE);
                    tv_leave_profile.setVisibility(View.VISIBLE);
                    tv_leave_profile.setText(res.getAdditional().getData());
                    List<KeyValue> keyValueList = new ArrayList<>();
                    keyValueList.addAll(res.getAdditional().getOptions());
                    // The adapter is built once, from a copy of the first reply's options. Later
                    // replies only call notifyDataSetChanged on it.
                    if (objectSpinnerAdapter == null) {
                        objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<>(keyValueList), activity, 5, false, true);
                        spn_leave_profile.setAdapter(objectSpinnerAdapter);
                    }

                    objectSpinnerAdapter.notifyDataSetChanged();
                    // Finds the position of the selected key among the options. For example, with
                    // keys A, B and C and selected B, the loop stops at x = 1, stores B in entry 0
                    // and selects position 1. The spinner callback then sees B equal to entry 0
                    // and sends no request. If no key matches, neither the selection nor entry 0
                    // changes.
                    if (res.getAdditional().getSelected() != null) {
                        int x = 0;
                        for (KeyValue x1 : res.getAdditional().getOptions()) {
                            if (res.getAdditional().getSelected().equals(x1.getKey())) {
                                data.put(0, x1.getKey());
                                spn_leave_profile.setSelection(x);
                                break;
                            }
                            x++;
                        }
                    }

                } else {
                    // When a reply has no options, the profile label and spinner are hidden.
                    spn_leave_profile.setVisibility(View.GONE);
                    tv_leave_profile.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The header is built first because it returns the colour the footer uses for its text.
     */
    private void buildReportData(LeaveHolidayListResponse res) {
        String headerTextColor = buildReportHeader(res.getHeaders());
        buildReportBody(res);
        buildReportFooter(headerTextColor, res);
    }

    private String buildReportHeader(List<LeaveHeader> headers) {
        tb_header.removeAllViews();
        String headerTextColor;
        // When isBg is set, the header fill is the header background colour. Otherwise it is the
        // slider colour.
        if (app.getConfig().getUi().isBg()) {
            headerTextColor = app.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            headerTextColor = app.getConfig().getUi().getColors().getHeader().getSlider();
        }

        // Both gradient stops are the same colour, so the fill is solid. One drawable is shared by
        // every header cell.
        GradientDrawable orientationDrawableHeader = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{parseColor(headerTextColor), parseColor(headerTextColor)});
        orientationDrawableHeader.setCornerRadius(0f);
        orientationDrawableHeader.setStroke(1, WHITE);
        if (headers != null && headers.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int x = 0;
            for (LeaveHeader fields : headers) {
                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                tv.setTextColor(WHITE);
                tv.setBackground(orientationDrawableHeader);
                tv.setText(fields.getData());
                tv.setTextSize(14);
                // Each cell is tagged with its column index, starting at 0.
                tv.setTag(new Integer(x));
                tv.setPadding(12, 20, 12, 20);
                tv.setGravity(Gravity.CENTER);
                // A width of 0 with weight 1 splits the row evenly. With four headers, each cell
                // takes a quarter of the width.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                tb_header.addView(tv, params);
                x++;
            }
        }

        return headerTextColor;
    }

    private void buildReportBody(LeaveHolidayListResponse res) {
        // The old rows are removed before the null check, so a reply without rows leaves the body
        // empty rather than showing stale rows.
        tb_body.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        GradientDrawable orientationDrawableHeader = new GradientDrawable();
        orientationDrawableHeader.setColor(WHITE);
        orientationDrawableHeader.setCornerRadius(0f);
        orientationDrawableHeader.setStroke(1, BLACK);

        if (res.getRows() == null) {
            return;
        }
        for (LeaveHoliday leaveHoliday : res.getRows()) {
            LinearLayout linearHeader = new LinearLayout(getContext());
            linearHeader.setOrientation(LinearLayout.HORIZONTAL);
            // Each row holds one equal-width cell per string in getD(). The cells line up under
            // the header only when both have the same count.
            for (String fields : leaveHoliday.getD()) {
                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                tv.setTextColor(BLACK);
                tv.setText(fields);
                tv.setBackgroundDrawable(orientationDrawableHeader);
                tv.setPadding(12, 20, 12, 20);
                tv.setTextSize(14);
                tv.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                        (0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                linearHeader.addView(tv, params);
            }
            linearHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only rows whose isU() is true react to a tap. The dialog opens in UPDATE
                    // mode with that row's data, and only while the activity and its
                    // employeeSettingsFragment are present.
                    if (leaveHoliday.isU()) {
                        if (activity != null && activity.employeeSettingsFragment != null) {
                            activity.employeeSettingsFragment.showCreateLeaveHolidayDialog("UPDATE", leaveHoliday);
                        }
                    }
                }
            });
            tb_body.addView(linearHeader, new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        }
    }

    private void buildReportFooter(String headerTextColor, LeaveHolidayListResponse response) {
        tb_footer.removeAllViews();
        GradientDrawable orientationDrawableHeader = new GradientDrawable();
        orientationDrawableHeader.setColor(WHITE);
        orientationDrawableHeader.setCornerRadius(0f);
        orientationDrawableHeader.setStroke(1, BLACK);
        // Footer cells use black borders on white, with text in the colour chosen by
        // buildReportHeader. Nothing is drawn when the footer list is null or empty.
        if (response.getFooters() != null && response.getFooters().size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (String field : response.getFooters()) {
                TextView tv;
                tv = (TextView) inflater.inflate(R.layout.report_item, null);

                if (app.getConfig().getUi().isBg()) {
                    tv.setTextColor(Color.parseColor(headerTextColor));
                } else {
                    tv.setTextColor(Color.parseColor(headerTextColor));
                }
                tv.setText(field);
                tv.setBackgroundDrawable(orientationDrawableHeader);
                tv.setGravity(Gravity.CENTER);
                tv.setPadding(12, 20, 12, 20);
                tv.setTextSize(14);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                tb_footer.addView(tv, params);
            }
        }
    }

    /**
     * URL-encodes the value as UTF-8, so a space becomes a plus sign. If the charset is rejected,
     * it returns an empty string.
     */
    private String encode(String s) {
        String token;
        try {
            token = URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            token = "";
        }
        return token;
    }

    @Override
    public void process(final int requestId) {
        pb_loader.setVisibility(View.VISIBLE);
        String option = null;
        // An option is built only when a stored reply names a query and entry 0 holds a key. For
        // example, query "profile" with key "A B" gives "profile=A+B".
        if (response != null && response.getAdditional() != null && response.getAdditional().getQuery() != null && data.get(0) != null) {
            option = response.getAdditional().getQuery() + "=" + encode((String) data.get(0));
        }
        // The option stays null on the first request after buildViews, because no reply has been
        // stored yet.
        TrackAPIManager.getInstance().nonWorkingLeaveList(instance, app.getCurrentUser(), option, requestId);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int requestId) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }
}
