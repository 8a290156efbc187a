/*
 * Shows a paged list of employee leave records and lets the user narrow it by employee, by date
 * range and by leave status. Every fetch goes through process with request type 0 (a leave page)
 * or 1 (the employee list), and both answers come back through onResponse, which switches on the
 * same type. Each filter works in two stages: a pending selection (the bottom sheet's map, the
 * dialog's leaveStatus) is edited first, then committed (deviceIds, leaveStatusSelected) and
 * followed by a reload from page 0. init must run before buildViews, because buildViews registers
 * the self reference that init stores as a listener.
 */
package com.cyrobex.track.fragment.employee;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmployeeChooseAdapter;
import com.cyrobex.track.adapter.LeaveListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.EmployeeLeave;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LeaveStatusFilter;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.EmployeeLeaveResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the list's scroll listener for paging, as the API callback for both request types, and
 * as the date picker's OnDateFilter target.
 */
public class EmpLeaveFragment extends GenericFragment implements AbsListView.OnScrollListener,
        APICallBack, OnDateFilter {

    /**
     * Self reference handed out as scroll listener, picker listener and API callback; it is null
     * until init runs.
     */
    private EmpLeaveFragment instance;

    /**
     * Backing list shared with LeaveListAdapter; it is cleared and refilled in place so the
     * adapter keeps the same list object.
     */
    private List<EmployeeLeave> employeeLeaves = new ArrayList<>();
    private ListView lv_leave;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Zero-based page index sent with each leave request; onScroll advances it, every reload
     * resets it to 0, and a failed later page steps it back.
     */
    private int pn = 0;
    /**
     * Page size sent with each leave request, and the value onScroll checks before asking for
     * another page.
     */
    private int total = 20;
    private ProgressBar pb_attendance;
    /**
     * Starts true so onScroll cannot request a second page before the first response has arrived;
     * onResponse clears it.
     */
    private boolean loading = true;
    private LeaveListAdapter leaveListAdapter;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private AppBarLayout appbar;

    private View view_overlay;
    private LinearLayout ll_bottom_sheet;
    private RelativeLayout rl_emp_selector;
    private boolean isBottomSheetVisible = false;
    /**
     * Employee list shared with EmployeeChooseAdapter; each asset's selected flag marks it in the
     * bottom sheet.
     */
    private List<Asset> myAssets = new ArrayList<>();
    private EmployeeChooseAdapter mAdapter;
    private int pt_device = 20;
    /**
     * When 0, the next employee-list response replaces myAssets instead of appending to it.
     */
    private int pn_device = 0;
    /**
     * True when a reload came from the swipe gesture; it suppresses the list entry animation and,
     * in refreshPage, the employee-list reload.
     */
    private boolean isFromPullToRefresh;
    private FontTextView tv_device_selected_name;
    /**
     * While true, getFromDate and getToDate report no range; the date reset icon sets it and
     * applying a range clears it.
     */
    private boolean resetDate = false;
    private RelativeLayout rl_date_filter;
    private FontTextView tv_date_filter;
    /**
     * Bounds in milliseconds passed to the leave request; null means that bound is not applied.
     */
    private Long fromDateMilisec;
    private Long toDateMilisec;
    private Calendar fromDate;
    private Calendar toDate;


    /**
     * Committed employee selection sent with each leave request; empty stands for all employees,
     * both in the request and in the label.
     */
    private List<String> deviceIds = new ArrayList<>();
    public boolean selectTodayDate = false;
    /**
     * Range type handed to the date picker and to Utils.getTypeText; it keeps the last value
     * picked, starting from 7.
     */
    public int filter_type = 7;
    private String startDate = null;
    private String endDate = null;
    /**
     * Taken from isHm of the latest non-empty page; onScroll asks for more only while it is true.
     */
    private boolean hasNext = false;

    @Override
    protected void refreshFragment() {
        // Forced false so refreshPage also reloads the employee list.
        isFromPullToRefresh = false;
        refreshPage();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_employee_leave, container, false);
        instance = this;
    }


    /**
     * Full reload: drops the employee selection, shows the spinner and fetches leave page 0, and
     * unless the call came from a pull-to-refresh, also refetches the employee list from its first
     * page.
     */
    public void refreshPage() {
        pn = 0;
        employeeLeaves.clear();
        deviceIds.clear();
        leaveListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        pb_attendance.setVisibility(View.VISIBLE);
        process(0);

        if (!isFromPullToRefresh) {
            pn_device = 0;
            process(1);
        }
    }

    /**
     * Kept so showFilter can tell whether a dialog is already on screen and avoid opening a second
     * one.
     */
    private Dialog dialogFilter;
    private FlowLayout flowLayout;
    private RelativeLayout rl_status_filter;

    /**
     * Working copy of the status filter, keyed by the status key from the customer config; the
     * dialog edits it and process reads it.
     */
    private Map<String, LeaveStatusFilter> leaveStatus = new HashMap<>();
    /**
     * Committed copy of the status filter; it backs the chips and is what showFilter and Cancel
     * restore the working copy from.
     */
    private Map<String, LeaveStatusFilter> leaveStatusSelected = new HashMap<>();

    @Override
    public void buildViews() {
        // Each rebuild of the views starts with no employee, date or status filter.
        filter_type = 7;
        deviceIds.clear();
        fromDateMilisec = null;
        toDateMilisec = null;
        leaveStatus.clear();
        leaveStatusSelected.clear();

        flowLayout = (FlowLayout) findViewById(R.id.ll_filter_list);
        rl_status_filter = (RelativeLayout) findViewById(R.id.rl_status_filter);
        ImageView iv_filter_reset = rootView.findViewById(R.id.iv_filter_reset);
        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        tv_date_filter = rootView.findViewById(R.id.tv_date_filter);
        FontTextView tv_select_device = rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        rl_emp_selector = (RelativeLayout) findViewById(R.id.rl_emp_selector);
        appbar = rootView.findViewById(R.id.appbar);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        ImageView filter = (ImageView) findViewById(R.id.iv_reset_filter);
        filter.setColorFilter(getResources().getColor(R.color.white));
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        lv_leave = (ListView) findViewById(R.id.lv_leave);
        pb_attendance = (ProgressBar) findViewById(R.id.pb_attendance);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        leaveListAdapter = new LeaveListAdapter(employeeLeaves, activity);
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        // The date chip stays hidden until a range is applied.
        rl_date_filter.setVisibility(View.GONE);
        lv_leave.setAdapter(leaveListAdapter);
        // Relies on instance having been set by init.
        lv_leave.setOnScrollListener(instance);


        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only the leave list, keeping the current employee, date
                // and status filters.
                isFromPullToRefresh = true;
                getLeave();
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                animation.setInterpolator(new LinearInterpolator());
                // Pending choices from any earlier sheet visit are dropped, so the sheet opens on
                // the committed flags of myAssets.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(animation);

            }
        });
        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // Confirming the sheet commits the pending choices and reloads.
        rootView.findViewById(R.id.tv_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBottomSheet(true);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        recyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new EmployeeChooseAdapter(myAssets);
        recyclerView.setAdapter(mAdapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Pending choices live in the adapter's map keyed by asset id; while the list
                // scrolls they are copied onto the assets, and ids absent from the map keep their
                // flag.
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
                // Unchecks every asset directly and drops the pending map; if the sheet is then
                // dismissed without confirming, closeBottomSheet restores the flags from
                // deviceIds.
                for (Asset asset : myAssets) {
                    if (asset.isSelected()) {
                        asset.setSelected(false);
                    }
                }
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the date range: the picker getters now report null, the request bounds
                // are cleared, the chip is hidden and page 0 is reloaded; filter_type is left as
                // it was.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_date_filter.setVisibility(View.GONE);
                isFromPullToRefresh = false;
                getLeave();
                selectTodayDate = true;
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the date picker with this fragment passed in as its OnDateFilter, along
                // with the current filter_type.
                new DatePickerHelper(activity, TrackApplication.background, true, instance, false, filter_type);
            }
        });

        iv_filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes every status chip and both status maps, so the reload sends an empty
                // status list.
                flowLayout.removeAllViews();
                leaveStatus.clear();
                leaveStatusSelected.clear();
                rl_status_filter.setVisibility(View.GONE);
                getLeave();
            }
        });
    }

    /**
     * Reloads from page 0 with every current filter kept; unlike refreshPage it leaves deviceIds
     * and the employee list alone, and the spinner is shown by process.
     */
    public void getLeave() {
        pn = 0;
        employeeLeaves.clear();
        leaveListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
        error_message.setTextColor(TrackApplication.primary);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Spinner and swipe indicator are stopped and loading cleared for every response, success
        // or failure, before the request type is examined.
        pb_attendance.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        switch (requestType) {
            case 1:
                loading = false;
                if (Utils.handleResponse(this, error, response, activity, requestType)) {
                    List<Asset> assets = ((DeviceListResponse) response).getData();
                    // Only a response fetched with pn_device at 0 replaces the list; the selector
                    // row is made visible only when more than one employee comes back.
                    if (pn_device == 0) {
                        myAssets.clear();
                        if (assets != null && assets.size() > 1) {
                            rl_emp_selector.setVisibility(View.VISIBLE);
                        }
                    }
                    if (assets != null) {
                        myAssets.addAll(assets);
                    }
                    mAdapter.notifyDataSetChanged();
                }
                break;

            case 0:
                // First page: the employee label, the status chips and the whole list are rebuilt
                // from this response.
                if (pn == 0) {
                    if (Utils.handleResponse(this, error, response, activity, false, requestType)) {
                        // Label text: none selected reads as all employees, one shows that
                        // employee's title, and more shows the count, e.g. 3 picked gives "3"
                        // followed by the localized employee-selected text.
                        if (deviceIds.size() == 0) {
                            tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
                        } else if (deviceIds.size() == 1) {
                            // If no loaded asset has the selected id, the label keeps its previous
                            // text.
                            for (Asset asset : myAssets) {
                                if (asset.getId().equals(deviceIds.get(0))) {
                                    tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                    break;
                                }
                            }
                        } else {
                            tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.employee_selected)));
                        }
                        // A successful first page is the point at which the working status filter
                        // becomes the committed one and its chips are redrawn.
                        statusSelectedFilter();
                        EmployeeLeaveResponse employeeLeaveResponse = (EmployeeLeaveResponse) response;
                        if (employeeLeaveResponse.getData() != null && employeeLeaveResponse.getData().size() > 0) {
                            // Replaces rather than appends, because page 0 starts a new list.
                            employeeLeaves.clear();
                            employeeLeaves.addAll(employeeLeaveResponse.getData());
                            if (!isFromPullToRefresh && getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                                lv_leave.startAnimation(animation);
                            }
                            leaveListAdapter.notifyDataSetChanged();
                            hasNext = employeeLeaveResponse.isHm();
                        } else if (employeeLeaves.isEmpty()) {
                            String noLeave;
                            String errorDetail = response.getEd();

                            if (Utils.isNotEmpty(errorDetail)) {
                                noLeave = errorDetail;
                            } else {
                                noLeave = Utils.getLocaleValue(activity, getResources().getString(R.string.no_emp_leave_found));
                            }

                            showError(noLeave);
                        }
                    }
                } else {
                    // Later page: rows are appended and hasNext refreshed; an empty page leaves
                    // hasNext unchanged.
                    if (Utils.handleResponse(this, error, response, activity, requestType)) {
                        EmployeeLeaveResponse employeeLeaveResponse = (EmployeeLeaveResponse) response;
                        if (!employeeLeaveResponse.getData().isEmpty()) {
                            employeeLeaves.addAll(employeeLeaveResponse.getData());
                            leaveListAdapter.notifyDataSetChanged();
                            hasNext = employeeLeaveResponse.isHm();
                        }
                    } else {
                        // Undoes the increment from onScroll so the next scroll asks for the same
                        // page again, e.g. a failed page 2 sets pn back to 1 and the next trigger
                        // requests 2 again.
                        pn = pn - 1;
                    }
                }
                break;
        }
    }

    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 1:
                // Type 1 asks for asset titles limited to the EMPLOYEE asset type; onResponse
                // fills myAssets from the reply.
                List<String> assetTypes = new ArrayList<>();
                assetTypes.add("EMPLOYEE");

                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), assetTypes, requestType);
                break;

            case 0:
                List<String> leaveStatusList = new ArrayList<>();
                // Only statuses whose flag is set are sent; entries unchecked in the dialog stay
                // in the map with a false flag and are skipped, so an empty list goes out when
                // none is checked.
                if(leaveStatus.size() > 0) {
                    for (Map.Entry<String, LeaveStatusFilter> leaveStatusFilterEntry : leaveStatus.entrySet()) {
                        LeaveStatusFilter sourceLeaveStatusFilter = leaveStatusFilterEntry.getValue();
                        if (sourceLeaveStatusFilter != null && sourceLeaveStatusFilter.isSelected()) {
                            leaveStatusList.add(leaveStatusFilterEntry.getKey().toString());
                        }
                    }
                }
                pb_attendance.setVisibility(View.VISIBLE);
                // requestType is passed along so onResponse can tell a leave page from the
                // employee list.
                TrackAPIManager.getInstance().employeeLeave(instance, app.getCurrentUser(),
                        pn, total, fromDateMilisec, toDateMilisec, deviceIds, leaveStatusList, requestType);
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging needs a finished previous request, rows already shown, a server report of more
        // data, and a row count other than 2.
        if (!loading && totalItemCount != 2 && employeeLeaves.size() > 0 && hasNext) {
            // True once the last row is on screen, e.g. 20 rows with row 14 first and 6 visible
            // gives 20 <= 20.
            if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                if (total == 20) {
                    pb_attendance.setVisibility(View.VISIBLE);
                    // Set before the request so further scroll events do not send the same page
                    // twice.
                    loading = true;
                    pn = pn + 1;
                    process(0);
                } else {
                    // With any other page size no further page is requested and only the spinner
                    // is hidden.
                    pb_attendance.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {
        //ignore
    }

    @Override
    public void onRequestTimeOut() {
        //ignore
    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * With buttonClick true, the pending choices are committed to deviceIds and the list reloads.
     * Otherwise the sheet closes and the assets are marked again from deviceIds.
     */
    public void closeBottomSheet(boolean buttonClick) {
        if (buttonClick) {
            deviceIds.clear();
            for (Asset asset : myAssets) {
                // Pending choices are copied onto the flags first, so the collection pass below
                // sees the final state.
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

        // The rest of the work waits for the exit animation, so the sheet is hidden before the
        // list reloads.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;

                if (buttonClick) {
                    // Picking every employee is stored as an empty selection, which the request
                    // and the label treat as all employees, e.g. 5 of 5 picked leaves deviceIds
                    // empty.
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }
                    employeeLeaves.clear();
                    pn = 0;
                    leaveListAdapter.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    pb_attendance.setVisibility(View.VISIBLE);

                    process(0);
                } else {
                    // When the sheet is dismissed, the assets get back the flags of the committed
                    // selection.
                    for (Asset asset : myAssets) {
                        asset.setSelected(deviceIds.contains(asset.getId()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ll_bottom_sheet.startAnimation(animation);
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateLabel, String toDateLabel,
                                String fromDateApi, String toDateApi, boolean isBarGraph, boolean isPieGraph,
                                int filter_type, KeyValue selectedRadioDateFilter) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String startDate, String endDate, int filter_type, KeyValue selectedRadioDateFilter) {
        resetDate = false;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.filter_type = filter_type;

        // Widens the range to whole days, from 00:00:00 of the first day to 23:59:59 of the last,
        // so a single day picked as both ends covers that entire day; the Calendar objects passed
        // in are changed in place and kept in fromDate and toDate.
        if (fromDate != null && toDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);

            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);

        }
        // A missing end of the range becomes null, which leaves that bound off the request.
        fromDateMilisec = fromDate != null ? fromDate.getTimeInMillis() : null;
        toDateMilisec = toDate != null ? toDate.getTimeInMillis() : null;
        rl_date_filter.setVisibility(View.VISIBLE);
        // The chip shows the two labels joined by " - ", followed by the text Utils.getTypeText
        // gives for filter_type.
        tv_date_filter.setText(startDate + " - " + endDate + Utils.getTypeText(activity, filter_type));
        getLeave();
    }

    @Override
    public void applyDateFilter(int filter_type) {
        this.filter_type = filter_type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_date_filter.setVisibility(View.GONE);
        getLeave();
    }

    @Override
    public Calendar getFromDate() {
        // Reports no range after a reset, so the getters do not hand back a range that was
        // cleared.
        return resetDate ? null : fromDate;
    }

    @Override
    public Calendar getToDate() {
        return resetDate ? null : toDate;
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String startDate, LinkedHashMap<String, Object> filterMap) {

    }

    /**
     * Commits the working status filter by copying leaveStatus into leaveStatusSelected, then
     * draws one removable chip per selected status and shows the chip row only if at least one was
     * drawn.
     */
    private void statusSelectedFilter() {
        leaveStatusSelected.clear();
        leaveStatusSelected.putAll(leaveStatus);
        boolean selected = false;
        flowLayout.removeAllViews();
        if (leaveStatusSelected.size() > 0) {
            for (Map.Entry<String, LeaveStatusFilter> leaveStatusFilterEntry : leaveStatusSelected.entrySet()) {
                LeaveStatusFilter sourceLeaveStatusFilter = leaveStatusFilterEntry.getValue();
                if (sourceLeaveStatusFilter != null && sourceLeaveStatusFilter.isSelected()) {
                    selected = true;
                    View child = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                    TextView tv_geo_title = (TextView) child.findViewById(R.id.tv_geo_title);
                    ImageView iv_remove_geo = (ImageView) child.findViewById(R.id.iv_remove_geo);
                    tv_geo_title.setText(sourceLeaveStatusFilter.getTitle());
                    iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing a chip drops that key from the working filter, redraws the
                            // chips from it (which commits the removal), and reloads.
                            leaveStatus.remove(leaveStatusFilterEntry.getKey().toString());
                            statusSelectedFilter();
                            getLeave();
                        }
                    });
                    flowLayout.addView(child);
                }
            }
        }
        if (selected) {
            rl_status_filter.setVisibility(View.VISIBLE);
        } else {
            rl_status_filter.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the status dialog. The working copy is first reset to the committed filter, so checks
     * left unapplied in an earlier dialog are discarded.
     */
    public void showFilter() {
        leaveStatus.clear();
        leaveStatus.putAll(leaveStatusSelected);
        // This early return happens after that reset, so an open dialog's unapplied checks are
        // discarded even though no new dialog is shown.
        if (dialogFilter != null) {
            if (dialogFilter.isShowing()) {
                return;
            }
        }
        dialogFilter = new Dialog(activity);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.dialog_leave_status_filter);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogFilter.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        dialogFilter.show();

        LinearLayout ll_filter = dialogFilter.findViewById(R.id.ll_filter);
        FontButton btn_apply = dialogFilter.findViewById(R.id.btn_apply);
        FontButton btn_cancel = dialogFilter.findViewById(R.id.btn_cancel);
        // Rows come from the customer config's leave statuses, one checkbox per entry; without
        // that config the dialog shows only its buttons.
        if (app.getConfig() != null && app.getConfig().getCustomer() != null && app.getConfig().getCustomer().getLeaveStatus() != null && app.getConfig().getCustomer().getLeaveStatus().size() > 0) {
            LayoutInflater inflater = LayoutInflater.from(activity);

            for (Map.Entry<?, ?> entry : app.getConfig().getCustomer().getLeaveStatus().entrySet()) {
                View child = inflater.inflate(R.layout.item_filter, null);
                FontLightTextView tv_filter_name = child.findViewById(R.id.tv_filter_name);
                CheckBox cb_filter = child.findViewById(R.id.cb_filter);

                tv_filter_name.setText(entry.getValue().toString());
                if (leaveStatus.size() > 0) {
                    LeaveStatusFilter sourceLeaveStatusFilter = leaveStatus.get(entry.getKey().toString());
                    if (sourceLeaveStatusFilter != null && sourceLeaveStatusFilter.isSelected()) {
                        // A row starts checked only if its key is selected in the working copy and
                        // the stored title still matches the config's text.
                        if (sourceLeaveStatusFilter.getTitle().equals(entry.getValue().toString())) {
                            cb_filter.setChecked(true);
                        }
                    }
                }

                cb_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            // Each toggle replaces the entry with a new LeaveStatusFilter holding
                            // the flag and title, so unchecking keeps the key with a false flag.
                            leaveStatus.put(entry.getKey().toString(), new LeaveStatusFilter(true, entry.getValue().toString()));
                        } else {
                            leaveStatus.put(entry.getKey().toString(), new LeaveStatusFilter(false, entry.getValue().toString()));
                        }
                    }
                });

                ll_filter.addView(child);
            }
        }

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel throws away the dialog's edits by restoring the committed filter.
                leaveStatus.clear();
                leaveStatus.putAll(leaveStatusSelected);
                dialogFilter.dismiss();
            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply reloads with the working filter; it becomes committed only when that first
                // page succeeds and statusSelectedFilter runs.
                getLeave();
                dialogFilter.dismiss();
            }
        });
    }

}
