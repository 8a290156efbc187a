/*
 * Shows one customer's tasks as a paged list that reloads whenever the status chip, form-type
 * filter or date range changes. Every reload goes through getTaskData, which clears the list and
 * requests page 0 through process. onResponse replaces the list for page 0 or appends rows for
 * later pages, and onScroll asks for the next page of 20 when the bottom of the list is reached
 * and the server reported more. The filter state lives in fields (status, formIds, start_date,
 * end_date) that process reads at request time, so each filter handler updates its field before
 * reloading. The loading and reloadPending flags keep a reload from overlapping an in-flight
 * later-page request.
 */
package com.cyrobex.track.fragment.employee;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.TaskAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnEmpFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.TaskFormFilterDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.TaskList;
import com.cyrobex.track.model.TrackStatus;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Serves as its own scroll listener, API callback, date-filter target and form-filter target; the
 * instance field holds this so that anonymous listeners and helpers receive the fragment.
 */
public class CustomerTaskFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack,
        OnDateFilter, OnEmpFilterData {

    private TaskAdapter taskListAdaptor;
    private ProgressBar pb_task;
    /**
     * Zero-based page index sent with each request; getTaskData sets it back to 0 and onScroll
     * increments it.
     */
    private int pn = 0;
    /**
     * Page size sent with each request.
     */
    private int total = 20;
    /**
     * Starts true and is cleared only in onResponse, so onScroll cannot ask for a further page
     * before the first response arrives.
     */
    private boolean loading = true;
    /**
     * Mirrors the isHm flag of the latest page response that updated it.
     */
    private boolean hasNext = false;
    /**
     * Backs the adapter and is cleared and refilled in place.
     */
    private List<TaskList> taskLists = new ArrayList<>();

    private RelativeLayout rl_form_filter, rl_date_filter, error_layout;
    /**
     * Date filter kind handed to DatePickerHelper; buildViews and openDateFilter set it back to 7.
     */
    public int filter_type = 7;
    private List<FormType> formTypeList;
    /**
     * IDs sent as the form filter, rebuilt from the chosen form types in refreshFormView.
     */
    private List<String> formIds;
    private FlowLayout ll_selected_type;
    /**
     * Set by the reset cross so that a later openDateFilter starts again from filter type 7.
     */
    public boolean selectTodayDate = false;
    private FontTextView error_message, tv_date_filter;
    /**
     * hh is the 12-hour field and aaa adds the marker, so 14:30 prints as "02:30 PM".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa",
            Locale.ENGLISH);
    private TaskFormFilterDialog taskFormFilterDialog;
    private HorizontalScrollView hsv;
    private LinearLayout ll_types;
    /**
     * Status key sent with each request; it stays null until buildViews picks the first configured
     * status.
     */
    private String status = null;
    /**
     * Customer whose tasks are listed; process sends it as the only element of the ID list.
     */
    private String empCustId = null;
    private CustomerTaskFragment instance;
    private Calendar start_date = null;
    private Calendar end_date = null;
    /**
     * While true, getFromDate and getToDate report no range. The reset cross sets it and the full
     * applyDateFilter overload clears it.
     */
    private boolean resetDate = false;
    /**
     * Marks a reload that was asked for while a later page was loading; onResponse runs it once
     * that page's response arrives.
     */
    private boolean reloadPending = false;
    private SwipeRefreshLayout swipe_refresh_layout;

    /**
     * Needed for framework recreation; empCustId then comes back from the arguments in init.
     */
    public CustomerTaskFragment() {
    }

    /**
     * Keeps the id in the field and in the arguments bundle, so the id survives recreation through
     * the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public CustomerTaskFragment(String id) {
        this.empCustId = id;
        Bundle args = new Bundle();
        args.putString("empCustId", id);
        setArguments(args);
    }

    public static Fragment newInstance(String id) {
        return new CustomerTaskFragment(id);
    }

    @Override
    protected void refreshFragment() {
        getTaskData();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_task_list, container, false);
        // Arguments are read only when the field is still null, which is the case after recreation
        // through the empty constructor.
        if (empCustId == null && getArguments() != null) {
            empCustId = getArguments().getString("empCustId");
        }
        instance = this;
    }

    @Override
    public void buildViews() {
        // Date and form filters are reset each time views are built, while a status already chosen
        // is kept.
        filter_type = 7;
        start_date = null;
        end_date = null;
        formTypeList = new ArrayList<>();
        formIds = new ArrayList<>();

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,
                TrackApplication.background);
        swipe_refresh_layout.setVisibility(View.VISIBLE);

        ListView listView = (ListView) findViewById(R.id.lv_task);
        pb_task = (ProgressBar) findViewById(R.id.pb_task);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);


        taskListAdaptor = new TaskAdapter(taskLists, activity);
        listView.setAdapter(taskListAdaptor);
        // onScroll drives the paging of this list.
        listView.setOnScrollListener(instance);

        hsv = (HorizontalScrollView) findViewById(R.id.hsv);
        ll_types = (LinearLayout) findViewById(R.id.ll_types);
        pb_task = (ProgressBar) findViewById(R.id.pb_task);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTaskData();

            }
        });

        // Falls back to the first configured status only when none is chosen yet, so an earlier
        // chip choice survives rebuilt views.
        if (app.getConfig().getCustomer().getTaskStatus() != null && !app.getConfig().getCustomer().getTaskStatus().isEmpty() && status == null) {
            status = app.getConfig().getCustomer().getTaskStatus().get(0).getKey();
        }


        rl_form_filter = (RelativeLayout) rootView.findViewById(R.id.rl_form_filter);
        ImageView iv_close = (ImageView) rootView.findViewById(R.id.iv_close);
        ll_selected_type = (FlowLayout) rootView.findViewById(R.id.ll_selected_type);
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);

        ImageView iv_reset_filter = (ImageView) findViewById(R.id.iv_reset_filter);
        iv_reset_filter.setColorFilter(getResources().getColor(R.color.white));
        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // resetDate hides the old range from getFromDate and getToDate, and the reload
                // then runs with no date bounds.
                resetDate = true;
                start_date = null;
                end_date = null;
                selectTodayDate = true;
                rl_date_filter.setVisibility(View.GONE);
                getTaskData();
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker calls back into this fragment, so the chosen range arrives through
                // applyDateFilter.
                new DatePickerHelper(activity, TrackApplication.background, true,
                        instance, false, filter_type);
            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both lists and redrawing hides the filter bar and reloads, because
                // refreshFormView always ends in getTaskData.
                formTypeList.clear();
                formIds.clear();
                refreshFormView(formTypeList);
            }
        });
    }

    private void getTaskData() {
        // A reload asked for while a later page (pn > 0) is loading is deferred rather than sent
        // in parallel; onResponse runs it after that page arrives. While pn is 0 this guard does
        // not apply.
        if (loading && pn > 0) {
            reloadPending = true;
            return;
        }
        // The page index and the list are reset before the request so onResponse treats the reply
        // as a fresh first page; the adapter is notified at once so old rows disappear while
        // loading.
        pn = 0;
        taskLists.clear();
        taskListAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    /**
     * Rebuilds one chip per configured status. It runs after each first-page response, so the
     * highlighted chip follows the status that request used.
     */
    private void statusView() {
        ll_types.removeAllViews();

        if (app.getConfig().getCustomer().getTaskStatus() != null && !app.getConfig().getCustomer().getTaskStatus().isEmpty()) {
            hsv.setVisibility(View.VISIBLE);

            for (final TrackStatus trackStatus : app.getConfig().getCustomer().getTaskStatus()) {
                View view = LayoutInflater.from(activity).inflate(
                        R.layout.task_status_item, null);
                final FontTextView tv_status = (FontTextView) view
                        .findViewById(R.id.tv_status);

                tv_status.setText(trackStatus.getValue());
                // The ui bg flag picks which header color (bg or slider) tints the chips. The
                // selected chip passes that color as both color arguments of roundedBox and uses
                // the other header color for its text. The other chips pass white as the second
                // color and use the tint for their text.
                if (app.getConfig().getUi().isBg()) {
                    if (status != null && status.equals(trackStatus.getKey())) {
                        tv_status
                                .setBackground(Utils.roundedBox(Color.parseColor(app
                                                .getConfig().getUi().getColors().getHeader()
                                                .getBg()), 8, 2, Color
                                        .parseColor(app.getConfig().getUi().getColors()
                                                .getHeader().getBg())));
                        tv_status.setTextColor(Color.parseColor(
                                app.getConfig().getUi().getColors().getHeader().getSlider()));

                    } else {
                        tv_status
                                .setBackground(Utils.roundedBox(Color.parseColor(app
                                                .getConfig().getUi().getColors().getHeader()
                                                .getBg()), 8, 2,
                                        Color.WHITE));
                        tv_status.setTextColor(Color.parseColor(
                                app.getConfig().getUi().getColors().getHeader().getBg()));
                    }

                } else {
                    if (status != null && status.equals(trackStatus.getKey())) {
                        tv_status
                                .setBackground(Utils.roundedBox(Color.parseColor(app
                                                .getConfig().getUi().getColors().getHeader()
                                                .getSlider()), 8, 2, Color
                                        .parseColor(app.getConfig().getUi().getColors()
                                                .getHeader().getSlider())));
                        tv_status.setTextColor(Color.parseColor(
                                app.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        tv_status
                                .setBackground(Utils.roundedBox(Color.parseColor(app
                                                .getConfig().getUi().getColors().getHeader()
                                                .getSlider()), 8, 2,
                                        Color.WHITE));
                        tv_status.setTextColor(Color.parseColor(
                                app.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                }

                // Tapping a chip sets the status and reloads from page 0; the highlight changes
                // when statusView runs again on the response.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        status = trackStatus.getKey();
                        getTaskData();
                    }
                });

                ll_types.addView(view);
            }

        } else {
            // With no statuses configured, the chip strip is hidden.
            hsv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Spinners and the loading flag are cleared for every response, including failed ones, so
        // scrolling can ask for a page again.
        pb_task.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // A deferred reload takes priority over this response: its data is dropped and page 0 is
        // requested with the current filters.
        if (reloadPending) {
            reloadPending = false;
            getTaskData();
            return;
        }
        if (requestType == 0) {
            // For page 0 the list is replaced. If it comes back empty, the response's ed text is
            // shown, or the localized no-task string when that text is empty. The status chips are
            // then redrawn.
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, false,
                        requestType)) {
                    TaskListResponse taskListResponse = ((TaskListResponse) response);
                    hasNext = taskListResponse.isHm();
                    taskLists.clear();
                    taskLists.addAll(taskListResponse.getData());

                    if (taskLists.isEmpty()) {
                        String msg = response.getEd();
                        if (!Utils.isNotEmpty(msg)) {
                            msg = Utils.getLocaleValue(
                                    activity,
                                    getResources().getString(
                                            R.string.no_task_found));
                        }

                        showError(msg);
                    }

                    taskListAdaptor.updateTaskList(taskLists);
                    taskListAdaptor.notifyDataSetChanged();
                    statusView();
                }
            } else {
                // Later pages append only non-empty results; an empty page leaves both the list
                // and hasNext unchanged.
                if (Utils.handleResponse(this, error, response, activity,
                        requestType)) {
                    TaskListResponse taskListResponse = ((TaskListResponse) response);
                    if (!taskListResponse.getData().isEmpty()) {
                        taskLists.addAll(taskListResponse.getData());
                        taskListAdaptor.updateTaskList(taskLists);
                        taskListAdaptor.notifyDataSetChanged();
                        hasNext = taskListResponse.isHm();
                    }
                }

            }

        }

    }

    @Override
    public void process(int requestType) {
        // Requests page pn of size total. Each end of the range is sent as epoch millis, or as
        // null when it is open, together with the status, the form IDs and this fragment's single
        // customer ID. The reply comes back to onResponse with request type 0.
        if (requestType == 0) {
            pb_task.setVisibility(View.VISIBLE);
            List<String> empCustIds = new ArrayList<>();
            empCustIds.add(empCustId);
            TrackAPIManager.getInstance().taskList(instance, app.getCurrentUser(), pn, total, start_date != null ? start_date.getTimeInMillis() : null, end_date != null ? end_date.getTimeInMillis() : null, null, status, formIds, null, empCustIds, requestType);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // More rows are requested only when nothing is loading, the list has rows and the last
        // page said more exist; a totalItemCount of 2 is excluded. For example, with 20 rows,
        // first visible 12 and 8 visible, 20 <= 20 holds, so page pn + 1 is requested.
        if (!loading && totalItemCount != 2) {
            if (taskLists.size() > 0 && hasNext) {
                if (totalItemCount > 0 && totalItemCount <= firstVisibleItem
                        + visibleItemCount) {
                    if (total == 20) {
                        pb_task.setVisibility(View.VISIBLE);
                        // Loading is set before the request so that further scroll callbacks
                        // during the fetch do nothing.
                        loading = true;
                        pn += 1;
                        process(0);
                    } else {
                        pb_task.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public void showTaskFormFilterDialog() {
        // The dialog works on a copy, so its edits reach formTypeList only through getFormData.
        List<FormType> tempFormType = new ArrayList<>();
        tempFormType.addAll(formTypeList);
        // A dialog that is still open is dismissed first, so only one is shown.
        if (taskFormFilterDialog != null) {
            taskFormFilterDialog.dismiss();
            taskFormFilterDialog = null;
        }
        boolean customerVisible = false;
        taskFormFilterDialog = new TaskFormFilterDialog(activity, instance,
                tempFormType, null, null, 0,
                "TASK", false, customerVisible, null);
        taskFormFilterDialog.show();
    }

    @Override
    public void getFormData(List<FormType> listFormType, List<Place> listPlaces,
                            List<OrderFormOp> listOrderFormOp, Filters filters) {
        // Copies the chosen types into the field and redraws the chips, which also rebuilds
        // formIds and reloads.
        formTypeList.clear();
        formTypeList.addAll(listFormType);
        refreshFormView(listFormType);

    }

    @Override
    public void applyDateFilter(Calendar calendarRef, Calendar calendarRef2, String start, String end, int filter, KeyValue extra) {
        // Clearing resetDate lets getFromDate and getToDate report the new range again.
        resetDate = false;
        filter_type = filter;
        // The start moves to 00:00:00 and the end to 23:59:59 of their days, with milliseconds
        // left as passed, so the range covers whole days. In the label format the start therefore
        // prints as "12:00 AM" and the end as "11:59 PM".
        if (calendarRef != null) {
            calendarRef.set(Calendar.HOUR_OF_DAY, 0);
            calendarRef.set(Calendar.MINUTE, 0);
            calendarRef.set(Calendar.SECOND, 0);
        }
        if (calendarRef2 != null) {
            calendarRef2.set(Calendar.HOUR_OF_DAY, 23);
            calendarRef2.set(Calendar.MINUTE, 59);
            calendarRef2.set(Calendar.SECOND, 59);
        }

        start_date = calendarRef;
        end_date = calendarRef2;

        rl_date_filter.setVisibility(View.VISIBLE);
        String format_date_range = null;
        // The label shows both ends joined by " To ", or a single end after its localized caption.
        // With neither end set, the label text is set to null while the bar stays visible.
        if (start_date != null && end_date != null) {
            format_date_range = dateFormat.format(start_date.getTime()) + " To "
                    + dateFormat.format(end_date.getTime());
        } else if (start_date != null) {
            format_date_range = Utils.getLocaleValue(
                    activity,
                    getResources().getString(R.string.start_date))
                    + " : "
                    + dateFormat.format(start_date.getTime());
        } else if (end_date != null) {
            format_date_range = Utils.getLocaleValue(
                    activity,
                    getResources().getString(R.string.end_date))
                    + " : "
                    + dateFormat.format(end_date.getTime());
        }

        tv_date_filter.setText(format_date_range);

        getTaskData();
    }

    @Override
    public Calendar getFromDate() {
        // Reports no start while resetDate is set; otherwise returns the current start, which may
        // itself be null.
        return resetDate ? null : start_date;
    }

    @Override
    public Calendar getToDate() {
        return resetDate ? null : end_date;
    }

    /**
     * This overload and the next one do nothing here. Only the (start, end, texts, filter, extra)
     * overload and the int overload change the filter.
     */
    @Override
    public void applyDateFilter(Calendar calendarRef, Calendar calendarRef2, String start, String end, String suffix, String tabuniqkey, boolean lastweek, boolean lastmonth, int filtertype, KeyValue filterOption) {
    }

    @Override
    public void applyDateFilter(Calendar calendarRef, Calendar calendarRef2, String classname, LinkedHashMap<String, Object> linkedHashMap) {
    }

    @Override
    public void applyDateFilter(int filter_type) {
        // "All dates": the range goes, as with the reset cross.
        this.filter_type = filter_type;
        // Unlike the full overload, this one leaves resetDate as it is.
        start_date = null;
        end_date = null;
        rl_date_filter.setVisibility(View.GONE);
        getTaskData();
    }

    private void refreshFormView(List<FormType> formTypeList) {
        // formIds is rebuilt from scratch in the order of the given list.
        formIds.clear();
        if (!formTypeList.isEmpty()) {
            rl_form_filter.setVisibility(View.VISIBLE);

            ll_selected_type.removeAllViews();
            for (final FormType formType : formTypeList) {
                View geoTagsView = LayoutInflater.from(activity).inflate(
                        R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) geoTagsView
                        .findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) geoTagsView
                        .findViewById(R.id.iv_remove_geo);
                formIds.add(formType.getId());

                tv_geo_title.setText(formType.getTitle());

                ll_selected_type.addView(geoTagsView);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removing a chip deselects its type, drops it from the field list and
                        // redraws from that list, which reloads the tasks.
                        formType.setSelected(false);
                        CustomerTaskFragment.this.formTypeList.remove(formType);
                        refreshFormView(CustomerTaskFragment.this.formTypeList);
                    }
                });
            }
        } else {
            rl_form_filter.setVisibility(View.GONE);
        }

        // Runs for empty and non-empty lists alike, so every change of form filter reloads from
        // page 0.
        getTaskData();
    }

    public void openDateFilter() {
        // After the reset cross, the picker opens with filter type 7 instead of the last applied
        // type.
        if (selectTodayDate) {
            filter_type = 7;
        }
        new DatePickerHelper(activity, TrackApplication.background,
                true, instance, filter_type);
    }

    @Override
    public Object getEntity(int request) {
        // No entity is supplied for any request type.
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }
}
