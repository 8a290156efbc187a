/*
 * Shows the attendance records tied to the asset held by AssetDetailActivity in a sticky-header
 * list, loaded one page at a time. getAttendanceReport clears the list and requests the first page
 * through process. TrackAPIManager then calls back onResponse, which fills the list, builds a
 * header of summary boxes and records whether more pages exist. onScroll requests the next page
 * when the user reaches the end of the list. The date picker calls back applyDateFilter, which
 * sets the date range and reloads. The fields pageNumber, loading and hasNext are shared by these
 * paths and keep paging in order.
 */
package com.cyrobex.track.fragment.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AttendanceListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.EmployeeAttendance;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Summary;
import com.cyrobex.track.response.SummaryResponse;
import com.cyrobex.track.response.EmployeeAttendanceResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AssetAttendanceFrag extends GenericFragment implements APICallBack, OnDateFilter, AbsListView.OnScrollListener {

    private StickyListHeadersListView lv_attendance;
    private AttendanceListAdapter attendanceListAdapter;
    /**
     * The adapter is built on this same list object, so the fragment changes it in place with
     * clear and addAll and then calls notifyDataSetChanged, instead of handing the adapter a new
     * list.
     */
    private List<EmployeeAttendance> employeeAttendances = new ArrayList<>();
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private AssetDetailActivity baseActivity;
    private AssetAttendanceFrag instance;
    private boolean isFromPullToRefresh;
    /**
     * Starts at 7 and is passed to DatePickerHelper when the filter opens; both applyDateFilter
     * overloads that take a filter replace it with the picker's choice.
     */
    public int filter_type = 7;
    private ProgressBar pb_attendance;
    /**
     * Zero-based page index sent with each request. getAttendanceReport resets it to 0, onScroll
     * adds one, and onResponse takes one back when a later page fails.
     */
    private int pageNumber = 0;
    private RelativeLayout rl_date_filter;
    private FontTextView tv_date_filter;
    private Long fromDateMilisec = null;
    private Long toDateMilisec = null;
    private Calendar fromDate;
    private Calendar toDate;
    /**
     * Page size sent with every request; onScroll only fetches more while it equals 20.
     */
    private int total = 20;
    /**
     * Starts true so refreshFragmentNoData can trigger the first load. onResponse clears it, and
     * onScroll sets it again before each next-page request so repeated scroll callbacks cannot
     * send duplicate requests.
     */
    private boolean loading = true;
    /**
     * Formats each record's punch-in time into the date label set on the record before it is added
     * to the list.
     */
    private SimpleDateFormat date_time = new SimpleDateFormat("dd-MMM-yyy", Locale.ENGLISH);
    private SwipeRefreshLayout swipe_refresh_layout;
    private LinearLayout header;
    /**
     * When true, getFromDate and getToDate return null, so the picker opens with no range after
     * the filter was reset.
     */
    private boolean resetDate=false;
    public boolean selectTodayDate=false;
    private String query="";
    /**
     * Copied from the response's isHm flag; onScroll fetches more only while it is true.
     */
    private boolean hasNext=false;

    @Override
    protected void refreshFragment() {
        // Clearing the pull-to-refresh flag lets the list's entry animation play when the first
        // page arrives.
        isFromPullToRefresh = false;
        getAttendanceReport();
    }

    /**
     * Loads only when the list is empty and no response has arrived yet. After any response,
     * loading is false, so an empty result is not fetched again from here.
     */
    public void refreshFragmentNoData() {
        if (employeeAttendances.size() <= 0){
            if(loading)
            refreshFragment();
        }
    }

    @Override
    public void init(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        instance = this;
        baseActivity = ((AssetDetailActivity) getActivity());
        rootView = inflater.inflate(R.layout.fragment_employee_attendance, container, false);
    }

    @Override
    public void buildViews() {
        // Clears any earlier range so a rebuilt view starts unfiltered, matching the hidden filter
        // bar below.
        fromDateMilisec = null;
        toDateMilisec = null;
        // The layout's bar (back arrow, employee selector) is the attendance channel's; the asset's header goes back here.
        findViewById(R.id.appbar).setVisibility(View.GONE);
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        // The filter bar stays hidden until applyDateFilter sets a range.
        rl_date_filter.setVisibility(View.GONE);
        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
        ImageView iv_reset_filter = (ImageView) findViewById(R.id.iv_reset_filter);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        iv_reset_filter.setColorFilter(getResources().getColor(R.color.white));
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        lv_attendance = (StickyListHeadersListView) findViewById(R.id.lv_attendance);
        pb_attendance = (ProgressBar) findViewById(R.id.pb_attendance);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        attendanceListAdapter = new AttendanceListAdapter(employeeAttendances, baseActivity);
        lv_attendance.setAdapter(attendanceListAdapter);
        attendanceListAdapter.notifyDataSetChanged();
        lv_attendance.setOnScrollListener(instance);
        // A pull sets the flag before reloading so onResponse skips the entry animation;
        // onResponse also stops the refresh spinner.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getAttendanceReport();
            }
        });

        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFromPullToRefresh = false;
                // resetDate hides the stored calendars from the picker, and clearing both bounds
                // makes process send no date range.
                resetDate=true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_date_filter.setVisibility(View.GONE);
                getAttendanceReport();
                selectTodayDate=true;
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with this fragment as the OnDateFilter listener, so the user's
                // choice returns through one of the applyDateFilter methods.
                new DatePickerHelper(baseActivity, TrackApplication.background, true, instance, filter_type);
            }
        });
    }




    private void getAttendanceReport() {
        // Restarts from the first page. The list is emptied and the adapter notified before the
        // request, so old rows and an old error do not stay on screen while it runs.
        pageNumber = 0;
        employeeAttendances.clear();
        attendanceListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }


    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
        error_message.setTextColor(TrackApplication.primary);
    }

    @Override
    public Object getEntity(final int position) {
        return null;
    }

    @Override
    public void onResponse(final GenericResponse response, APIError error, final int requestType) {
        // Every response, success or failure, hides the progress bar, ends the pull-to-refresh
        // spinner and clears loading, so scrolling can fetch again.
        pb_attendance.setVisibility(View.GONE);
        loading = false;
        swipe_refresh_layout.setRefreshing(false);
        if (requestType == 0) {
            // Tests pageNumber at the time the response arrives, so the first page replaces the
            // list and later pages are appended.
            if (pageNumber == 0) {
                if (Utils.handleResponse(instance, error, response, baseActivity, false, requestType)) {
                    EmployeeAttendanceResponse attendanceResponse = (EmployeeAttendanceResponse) response;
                    if (attendanceResponse.getData() != null && attendanceResponse.getData().size() > 0) {
                        // Replaces rather than appends, so a first-page response that arrives
                        // after rows were added does not duplicate them.
                        employeeAttendances.clear();
                        for (EmployeeAttendance employeeAttendance : attendanceResponse.getData()) {
                            // Records with no punch-in time, or a time that cannot be converted,
                            // keep whatever date they had.
                            if (employeeAttendance.getPunchIn() != null) {
                                Calendar cal = Utils.getConvertDateFormat(employeeAttendance.getPunchIn());
                                if (cal != null)
                                    employeeAttendance.setDate(date_time.format(cal.getTime()));
                            }
                        }
                        employeeAttendances.addAll(attendanceResponse.getData());
                        buildSummaryView(attendanceResponse);
                        if (!isFromPullToRefresh && getActivity() != null) {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                            lv_attendance.startAnimation(animation);
                        }
                        attendanceListAdapter.notifyDataSetChanged();
                        hasNext=attendanceResponse.isHm();

                    } else {
                        // An empty first page shows the server's error detail, or the localized
                        // no-attendance text if that is empty. The message is shown only when no
                        // rows are on screen.
                        if (employeeAttendances.isEmpty()) {
                            String errorDetail = response.getEd();
                            if (!Utils.isNotEmpty(errorDetail)) {
                                errorDetail = Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_emp_attnd_found));
                            }
                            showError(errorDetail);
                        }
                    }
                }
            } else {
                // Uses the handleResponse overload without the extra false argument that the
                // first-page path passes.
                if (Utils.handleResponse(instance, error, response, baseActivity, requestType)) {
                    EmployeeAttendanceResponse attendanceResponse = (EmployeeAttendanceResponse) response;
                    if (attendanceResponse.getData() != null && !attendanceResponse.getData().isEmpty()) {
                        List<EmployeeAttendance> list = attendanceResponse.getData();
                        for (EmployeeAttendance employeeAttendance : list) {
                            if (employeeAttendance.getPunchIn() != null) {
                                Calendar cal = Utils.getConvertDateFormat(employeeAttendance.getPunchIn());
                                if (cal != null)
                                    employeeAttendance.setDate(date_time.format(cal.getTime()));
                            }
                        }
                        employeeAttendances.addAll(list);
                        attendanceListAdapter.notifyDataSetChanged();
                    }
                    // Updated even when the page comes back empty, so a successful page with no
                    // rows can turn off further paging.
                    hasNext=attendanceResponse.isHm();
                } else {
                    // Undoes onScroll's increment so the same page is asked for again. For
                    // example, if page 2 fails, pageNumber goes back to 1 and the next scroll at
                    // the end requests page 2 again.
                    pageNumber--;
                }
            }
        }
    }

    @Override
    public void process(int requestType) {
        // Only request type 0 is handled; onResponse checks for the same value.
        if (requestType == 0) {
            pb_attendance.setVisibility(View.VISIBLE);
            // The asset id is sent as a one-element list. The date bounds are null when no range
            // is set, which requests data with no date limit.
            List<String> assets=new ArrayList<>();
            assets.add(baseActivity.getAsset().getId());
            TrackAPIManager.getInstance().employeeAttendance(instance, app.getCurrentUser(), pageNumber, total, fromDateMilisec, toDateMilisec, assets, requestType);
        }
    }


    private void buildSummaryView(final EmployeeAttendanceResponse attendanceResponse) {
        // Drops the header from the previous build so a reload does not stack headers; any
        // exception from the removal is ignored and building continues.
        try {
            lv_attendance.removeHeaderView(header);
        } catch (Exception ex) {

        }
        if (attendanceResponse != null && attendanceResponse.getSummary() != null) {
            LayoutInflater inflater1 = LayoutInflater.from(baseActivity);
            View dummy_header = inflater1.inflate(R.layout.ll_header_layout, null);
            header = (LinearLayout) dummy_header.findViewById(R.id.ll_header);
            header.removeAllViews();
            final SummaryResponse _summary = attendanceResponse.getSummary();
            // Each inner list of summaries becomes one horizontal row, and each summary becomes
            // one box in that row. The header is added back only when at least one row exists, so
            // an empty box list leaves the list with no header.
            if (_summary.getBoxes().size() > 0) {
                for (List<Summary> summary_list : _summary.getBoxes()) {
                    LayoutInflater inflater = LayoutInflater.from(baseActivity);
                    View dummy = inflater.inflate(R.layout.ll_reff_horizontal, null);
                    LinearLayout layout = (LinearLayout) dummy.findViewById(R.id.ll_reff_horizontal);
                    for (final Summary summary : summary_list) {
                        LayoutInflater inner_inflater = LayoutInflater.from(baseActivity);
                        View inner_dummy = inner_inflater.inflate(R.layout.ll_reff_box_vertical, null);
                        LinearLayout inner_layout = (LinearLayout) inner_dummy.findViewById(R.id.ll_reff);
                        LinearLayout ll_box = (LinearLayout) inner_dummy.findViewById(R.id.ll_box);
                        // The box background is built from the summary's border and fill colour
                        // values.
                        ll_box.setBackground(Utils.getSelectorDrawable(summary.getBorder(),summary.getColor()));
                        for (Summary.Text text_views : summary.getTexts()) {
                            FontLightTextView textview = new FontLightTextView(baseActivity);
                            textview.setText(Html.fromHtml(text_views.getValue()));
                            // Every text gets the same layout weight of 1.0, so the texts in a box
                            // share its space equally.
                            textview.setTextSize(text_views.getSize());
                            textview.setTextColor(Color.parseColor(text_views.getColor()));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                            // alignment: 0 = left, 1 = centre, 2 = right
                            switch (text_views.getAlignment()) {
                                case 0:
                                    // Alignment values other than 0, 1 or 2 leave the default
                                    // gravity.
                                    params.gravity=Gravity.LEFT;
                                    break;
                                case 1:
                                    params.gravity=Gravity.CENTER;
                                    break;
                                case 2:
                                    params.gravity=Gravity.RIGHT;
                                    break;
                            }
                            inner_layout.addView(textview, params);

                        }
                        if(summary.getQuery()!=null){
                            inner_dummy.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Builds the query from the summary's state, append key and
                                    // this box's query. For example, state "a=1", append "type"
                                    // and query "late" give "a=1&type=late"; with a null state the
                                    // result is "type=late".
                                    query=(attendanceResponse.getSummary().getState()==null?"":attendanceResponse.getSummary().getState()+"&")+attendanceResponse.getSummary().getAppend()+"="+summary.getQuery();
                                }
                            });
                        }
                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        // Margins come from the summary, so spacing between boxes follows the
                        // response data.
                        param.setMargins(summary.getLeftMargin(),summary.getTopMargin(),summary.getRightMargin(),summary.getBottomMargin());
                        layout.addView(inner_dummy, param);
                    }
                    header.addView(dummy);
                }
                lv_attendance.addHeaderView(header);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fetches more only when no request is in flight, the list has rows, the server reported
        // more pages, and the list's total item count is not exactly 2.
        if (!loading && totalItemCount != 2 && employeeAttendances.size() > 0 && hasNext) {
            // Fires once the last visible row reaches the end. For example, with 21 items in
            // total, first visible row 15 and 6 rows visible, 21 <= 21 is true and the next page
            // is requested.
            if ((totalItemCount) <= (firstVisibleItem + visibleItemCount)) {
                if (total == 20) {
                    pb_attendance.setVisibility(View.VISIBLE);
                    // Set before the request so later scroll events wait until onResponse clears
                    // it.
                    loading = true;
                    pageNumber++;
                    process(0);
                } else {
                    pb_attendance.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void applyDateFilter(Calendar fromdate, Calendar todate, String fromTime, String toTime, final int filter, KeyValue locations) {
        resetDate=false;
        this.fromDate = fromdate;
        this.toDate = todate;
        this.filter_type = filter;
        // Widens a complete range to whole days, from 00:00:00 on the first day to 23:59:59 on the
        // last, without touching milliseconds. If either end is missing, both are passed on
        // without change.
        if (fromDate != null && toDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);

            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }
        // Each bound becomes epoch milliseconds, or null if that calendar is null; process sends
        // these values with every page request.
        fromDateMilisec = fromDate != null ? Long.valueOf(fromDate.getTimeInMillis()) : null;
        toDateMilisec = toDate != null ? Long.valueOf(toDate.getTimeInMillis()) : null;
        rl_date_filter.setVisibility(View.VISIBLE);
        // The label shows the two display strings from the picker followed by the text for the
        // chosen filter type.
        tv_date_filter.setText(fromTime + " - " + toTime + Utils.getTypeText(baseActivity, filter));
        getAttendanceReport();
    }

    @Override
    public Calendar getFromDate() {
        // Returns the stored calendar so the picker can show the current range, unless a reset has
        // happened since the last range was applied.
        return !resetDate?fromDate:null;
    }

    @Override
    public Calendar getToDate() {
        return !resetDate?toDate:null;
    }

    @Override
    public void applyDateFilter(int filter) {
        // Keeps the picker's filter type but clears the date range and hides the bar, so the
        // reload is not limited by date.
        this.filter_type =filter;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_date_filter.setVisibility(View.GONE);
        getAttendanceReport();
    }

    @Override
    public void applyDateFilter(Calendar from, Calendar to, String fromTime, String toTime, String monthName, String year, boolean isCustom, boolean isMonth, int filter_type, KeyValue reason) {

    }

    @Override
    public void applyDateFilter(Calendar from, Calendar to, String fromTime, LinkedHashMap<String, Object> hashMap) {

    }
}
