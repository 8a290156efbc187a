/*
 * Shows a paged list of employee attendance records that can be narrowed by a date range and by
 * employees picked in a slide-up bottom sheet. Every load goes through process, with request code
 * 0 for an attendance page and 1 for the employee list, and both answers come back through
 * onResponse. For attendance, page 0 replaces the list and later pages append to it. The filter
 * callbacks, the sheet and the scroll listener set shared state (pn, loading, hasNext, the
 * millisecond bounds and deviceIds), and process(0) reads it when it builds each request.
 * buildViews must run before any load, because the reload and response code use the adapters and
 * views it creates.
 */
package com.cyrobex.track.fragment.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AttendanceListAdapter;
import com.cyrobex.track.adapter.EmployeeChooseAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.EmployeeAttendance;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.EmployeeAttendanceResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The fragment is its own list scroll listener, API callback and date filter callback, so the
 * list, TrackAPIManager and DatePickerHelper all report back to this one instance and share its
 * fields.
 */
public class EmpAttendanceFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnDateFilter {

    private RelativeLayout error_layout, rl_date_filter, rl_emp_selector;
    private ProgressBar pb_attendance;
    private StickyListHeadersListView lv_attendance;

    private FontTextView tv_date_filter, tv_device_selected_name;
    private FontTextView error_message;

    private List<EmployeeAttendance> employeeAttendances = new ArrayList<>();

    private AttendanceListAdapter attendanceListAdapter;
    /**
     * Set to this in init and handed out as the listener or callback from inside the anonymous
     * classes below, where this would mean the inner class.
     */
    private EmpAttendanceFragment instance;

    /**
     * pn is the zero-based page index sent with each attendance request: reloads reset it to 0 and
     * onScroll raises it by one. total is sent next to it and is also checked in onScroll.
     */
    private int pn = 0, total = 20;
    /**
     * Starts true so onScroll cannot ask for a second page before the first response arrives.
     * Every onResponse call sets it back to false, whether the call succeeded or failed.
     */
    private boolean loading = true;
    private Calendar fromDate, toDate;
    /**
     * Formats the day label that each record gets through setDate, taken from its punch-in time.
     */
    private SimpleDateFormat date_time = new SimpleDateFormat("dd-MMM-yyy", Locale.ENGLISH);
    private AppBarLayout appbar;
    /**
     * True only for a swipe refresh. That refresh keeps the employee filter and the employee list,
     * and onResponse skips the slide-in animation for it.
     */
    private boolean isFromPullToRefresh;
    private LinearLayout ll_bottom_sheet;
    private View view_overlay;
    private boolean isBottomSheetVisible = false;
    private List<Asset> myAssets = new ArrayList<>();
    private int pt_device = 20, pn_device = 0;
    private EmployeeChooseAdapter mAdapter;
    /**
     * Set by the reset icon so getFromDate and getToDate return null until a new range is applied.
     */
    private boolean resetDate = false;
    /**
     * Ids of the employees used to filter attendance requests. An empty list means no employee
     * filter, which is also what the sheet leaves when every employee is chosen.
     */
    private List<String> deviceIds = new ArrayList<>();
    /**
     * Range bounds sent with each attendance request. Both are null while no range is applied.
     */
    private Long fromDateMilisec;
    private Long toDateMilisec;
    private SwipeRefreshLayout swipe_refresh_layout;
    public boolean selectTodayDate = false;
    public int filter_type = 7;
    /**
     * Copied from the response's isHm flag. onScroll only fetches further pages while it is true,
     * and an empty later page sets it to false.
     */
    private boolean hasNext = false;

    @Override
    protected void refreshFragment() {
        // Clearing the flag makes refreshPage reload the employee list as well and lets the list
        // animate in.
        isFromPullToRefresh = false;
        refreshPage();
    }


    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_employee_attendance, container, false);
        instance = this;
    }


    @Override
    public void buildViews() {

        // Each build starts with no range, no employee filter and the default filter type,
        // whatever state an earlier view held.
        filter_type = 7;
        deviceIds.clear();
        fromDateMilisec = null;
        toDateMilisec = null;

        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);

        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
        FontTextView tv_select_device = (FontTextView) rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        rl_emp_selector = (RelativeLayout) findViewById(R.id.rl_emp_selector);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        // The date filter bar stays hidden until applyDateFilter sets a range.
        rl_date_filter.setVisibility(View.GONE);
        ImageView iv_reset_filter = (ImageView) findViewById(R.id.iv_reset_filter);
        iv_reset_filter.setColorFilter(getResources().getColor(R.color.white));

        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);


        lv_attendance = (StickyListHeadersListView) findViewById(R.id.lv_attendance);
        pb_attendance = (ProgressBar) findViewById(R.id.pb_attendance);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        attendanceListAdapter = new AttendanceListAdapter(employeeAttendances, activity);
        lv_attendance.setAdapter(attendanceListAdapter);
        attendanceListAdapter.notifyDataSetChanged();
        // Scrolling the list drives paging through onScroll below.
        lv_attendance.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads only attendance, keeping the current employee and date filters.
                isFromPullToRefresh = true;
                getAttendanceReport();

            }
        });


        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                slideUp.setInterpolator(new LinearInterpolator());
                // Drops pending choices from a sheet opened earlier, so the rows show only the
                // selection already stored on each Asset.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(slideUp);

            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        TextView tv_selected = (TextView) rootView.findViewById(R.id.tv_selected);
        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBottomSheet(true);
            }
        });


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new EmployeeChooseAdapter(myAssets);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Copies each pending choice in the adapter's asset_temp_list, keyed by asset id,
                // onto its Asset whenever the sheet's list scrolls. Assets with no pending entry
                // keep their current flag.
                for (Asset asset : myAssets) {
                    if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                    }

                }
            }
        });


        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unmarks every asset and drops pending choices. deviceIds does not change until
                // Selected runs closeBottomSheet(true).
                for (Asset asset : myAssets) {
                    if (asset.isSelected()) {
                        asset.setSelected(false);
                    }
                }
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();

            }
        });


        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Besides clearing the bounds, resetDate makes the getters hide the last range.
                // The reload keeps the employee filter.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_date_filter.setVisibility(View.GONE);
                isFromPullToRefresh = false;
                getAttendanceReport();
                selectTodayDate = true;
            }
        });


        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the current filter_type and this fragment as its
                // OnDateFilter callback.
                new DatePickerHelper(activity, TrackApplication.background, true, instance, filter_type);
            }
        });

    }


    /**
     * Starts again at page 0 with the current filters. Rows are cleared and the error hidden
     * first, so old results do not stay on screen while the request runs. process(0) shows the
     * spinner.
     */
    public void getAttendanceReport() {
        pn = 0;
        employeeAttendances.clear();
        attendanceListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }


    /**
     * Unlike getAttendanceReport, this also drops the employee filter. Unless the call came from a
     * swipe, it also reloads the employee list from its first page, so two requests can be pending
     * and whichever answers first hides the spinner.
     */
    public void refreshPage() {
        pn = 0;
        employeeAttendances.clear();
        deviceIds.clear();
        attendanceListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        pb_attendance.setVisibility(View.VISIBLE);
        process(0);

        if (!isFromPullToRefresh) {
            pn_device = 0;
            process(1);
        }
    }


    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
        error_message.setTextColor(TrackApplication.primary);
    }


    @Override
    public void onResponse(GenericResponse response, APIError callError, int requestCode) {
        // These resets apply to both request codes and run even when the call failed.
        pb_attendance.setVisibility(View.GONE);
        loading = false;
        swipe_refresh_layout.setRefreshing(false);
        switch (requestCode) {
            case 1:

                loading = false;
                if (Utils.handleResponse(this, callError, response, activity, requestCode)) {

                    List<Asset> assetList = ((DeviceListResponse) response).getData();
                    // The first employee page replaces the list. The selector only appears once
                    // that page holds two or more employees, so with one employee it stays as the
                    // layout left it.
                    if (pn_device == 0) {
                        myAssets.clear();
                        if (assetList != null && assetList.size() > 1) {
                            rl_emp_selector.setVisibility(View.VISIBLE);
                        }
                    }
                    if (assetList != null) {
                        myAssets.addAll(assetList);
                    }
                    mAdapter.notifyDataSetChanged();

                }
                break;
            case 0:
                // pn 0 means a fresh load that rebuilds the header label and the list. Any other
                // page is appended below.
                if (pn == 0) {
                    if (Utils.handleResponse(this, callError, response, activity, false, requestCode)) {
                        // The header label follows the employee filter. No ids shows the
                        // all-employee text, one id shows that employee's title, and for example 3
                        // ids shows "3 " plus the localized employee_selected text.
                        if (deviceIds.size() == 0) {
                            tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
                        } else if (deviceIds.size() == 1) {
                            for (Asset asset : myAssets) {
                                if (asset.getId().equals(deviceIds.get(0))) {
                                    // If the one id matches no loaded employee, the label keeps
                                    // whatever text it had.
                                    tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                    break;
                                }
                            }
                        } else {
                            tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.employee_selected)));
                        }

                        EmployeeAttendanceResponse employeeAttendanceResponse = (EmployeeAttendanceResponse) response;
                        if (employeeAttendanceResponse.getData() != null && employeeAttendanceResponse.getData().size() > 0) {
                            // This first page replaces whatever the list holds.
                            employeeAttendances.clear();
                            for (EmployeeAttendance temp : employeeAttendanceResponse.getData()) {
                                // Records without a punch-in, or whose punch-in Utils cannot
                                // convert, get no day label here.
                                if (temp.getPunchIn() != null) {
                                    Calendar fromDateCalendar = Utils.getConvertDateFormat(temp.getPunchIn());
                                    if (fromDateCalendar != null) {
                                        temp.setDate(date_time.format(fromDateCalendar.getTime()));
                                    }
                                }
                            }

                            employeeAttendances.addAll(employeeAttendanceResponse.getData());
                            // The slide-in animation is skipped on swipe refreshes and when the
                            // fragment has no activity to load it from.
                            if (!isFromPullToRefresh && getActivity() != null) {
                                Animation slideUp = AnimationUtils.loadAnimation(getActivity(),
                                        R.anim.enter_in_up);
                                lv_attendance.startAnimation(slideUp);
                            }
                            attendanceListAdapter.notifyDataSetChanged();
                            hasNext = employeeAttendanceResponse.isHm();

                        } else {
                            // The error panel only shows when no rows are on screen. It uses the
                            // server's message from getEd when that is non-empty, and the
                            // localized no_emp_attnd_found text otherwise.
                            if (employeeAttendances.isEmpty()) {
                                String hasErrorMsg = response.getEd();
                                if (!Utils.isNotEmpty(hasErrorMsg)) {
                                    String errorMsg = Utils.getLocaleValue(activity, getResources().getString(R.string.no_emp_attnd_found));
                                    showError(errorMsg);
                                } else {
                                    showError(hasErrorMsg);
                                }
                            }
                        }
                    }
                } else {
                    // Later pages go through the other handleResponse overload and only append. An
                    // error here leaves the rows already shown and does not change hasNext.
                    if (Utils.handleResponse(this, callError, response, activity,  requestCode)) {
                        EmployeeAttendanceResponse re = (EmployeeAttendanceResponse) response;
                        // An empty later page appends nothing and ends paging.
                        if (!re.getData().isEmpty()) {
                            for (EmployeeAttendance temp : re.getData()) {
                                if (temp.getPunchIn() != null) {
                                    Calendar fromDateCalendar = Utils.getConvertDateFormat(temp.getPunchIn());
                                    if (fromDateCalendar != null) {
                                        temp.setDate(date_time.format(fromDateCalendar.getTime()));
                                    }
                                }
                            }

                            employeeAttendances.addAll(re.getData());
                            attendanceListAdapter.notifyDataSetChanged();
                            hasNext = re.isHm();

                        } else {
                            hasNext = false;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {

            case 1:
                // Only assets at the EMPLOYEE hierarchy level are requested for the sheet.
                List<String> hierarchyFilter = new ArrayList<>();
                hierarchyFilter.add("EMPLOYEE");
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), hierarchyFilter, requestCode);
                break;
            case 0:
                pb_attendance.setVisibility(View.VISIBLE);
                // Sends the current page, total, the range bounds (null when no range is set) and
                // the employee ids, so every filter change must be stored in these fields before
                // process(0) is called.
                TrackAPIManager.getInstance().employeeAttendance(instance, app.getCurrentUser(), pn, total, fromDateMilisec,  toDateMilisec, deviceIds, requestCode);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A new page is fetched only when no request is pending, rows exist, the server reported
        // more, and the last row is visible. For example, with firstVisibleItem 12,
        // visibleItemCount 8 and totalItemCount 20, 20 <= 20, so pn goes up by one and loading
        // blocks repeats until onResponse.
        if (!loading && totalItemCount != 2) {
            if (employeeAttendances.size() > 0 && hasNext) {
                if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                    if (total == 20) {
                        pb_attendance.setVisibility(View.VISIBLE);
                        loading = true;
                        pn += 1;
                        process(0);

                    } else {
                        pb_attendance.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * This overload and the four-argument one below do nothing. Only the version with from and to
     * labels and a filter type applies a range.
     */
    @Override
    public void applyDateFilter(Calendar fromCalendar, Calendar toCalendar, String fromDate,String toDate, String startDate, String endDate, boolean selectAll, boolean removeFilter, int filter_type, KeyValue option) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String text, LinkedHashMap<String, Object> objectObjectMap) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromLable, String toLable, int filterType, KeyValue option) {
        // Applying a range ends the reset state, so the getters return the new calendars again.
        resetDate = false;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.filter_type = filterType;
        // Widens the range to whole days: the start moves to 00:00:00 and the end to 23:59:59. The
        // caller's Calendar objects are changed in place, and they are the same objects the
        // getters return.
        if (fromDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);
        }
        if (toDate != null) {
            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }

        fromDateMilisec = fromDate != null ? fromDate.getTimeInMillis() : null;
        toDateMilisec = toDate != null ? toDate.getTimeInMillis() : null;
        rl_date_filter.setVisibility(View.VISIBLE);
        // The bar reads "fromLable - toLable" followed by the text Utils gives for the filter
        // type.
        tv_date_filter.setText(fromLable + " - " + toLable + Utils.getTypeText(activity, filterType));
        getAttendanceReport();
    }

    @Override
    public Calendar getFromDate() {
        // Returns the last applied start, or null after a reset until a new range is applied.
        // getToDate follows the same rule for the end.
        if (!resetDate) {
            return fromDate;
        } else {
            return null;
        }
    }

    @Override
    public Calendar getToDate() {
        if (!resetDate) {
            return toDate;
        } else {
            return null;
        }
    }


    @Override
    public Object getEntity(int requestCode) {
        return null;
    }


    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void applyDateFilter(int type) {
        // Keeps only the filter type and removes the range bounds. resetDate is left as it was, so
        // the getters still return the last calendars unless a reset happened.
        filter_type = type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_date_filter.setVisibility(View.GONE);
        getAttendanceReport();
    }


    /**
     * True from the moment the sheet opens until its close animation ends. It is not cleared when
     * closing starts.
     */
    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * With apply true, pending sheet choices become the employee filter and the list reloads
     * after the sheet slides away. With false the sheet just closes. Assets are then marked
     * again from the employee filter in force, so the sheet matches the list.
     */
    public void closeBottomSheet(final boolean apply) {

        // Pending choices are first merged onto the assets, and then deviceIds is rebuilt from
        // every asset that ends up marked, including ones marked before this opening.
        if (apply) {
            deviceIds.clear();
            for (Asset asset : myAssets) {
                if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }

            for (Asset asset : myAssets) {
                if (asset.isSelected()) {
                    deviceIds.add(asset.getId());
                }
            }

        }
        Animation transition = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        transition.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (apply) {
                    // every employee selected is the same as no employee filter
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }
                    // Same reset as getAttendanceReport, plus the spinner, so the new employee
                    // filter loads from page 0.
                    employeeAttendances.clear();
                    pn = 0;
                    attendanceListAdapter.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    pb_attendance.setVisibility(View.VISIBLE);
                    process(0);
                } else {
                    // Without apply, pending marks are thrown away and each asset is marked again
                    // only if its id is in the filter currently in force.
                    for (Asset asset : myAssets) {
                        asset.setSelected(deviceIds.contains(asset.getId()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        ll_bottom_sheet.startAnimation(transition);
    }

}
