/*
 * Shows a paged list of orders for one employee or customer id (empCustId), loaded from
 * TrackAPIManager.ordersList in pages of total rows, with optional date bounds and form-type
 * filters. Each request goes out through process, and its result comes back to onResponse, which
 * either replaces ordersList (page 0) or appends to it. onScroll asks for the next page when the
 * last row is visible. The date picker reports back through the applyDateFilter overloads, and the
 * reset icon and form chips change the filter state, then call the inherited refresh().
 * OrdersAdaptor draws each order with its totals, an expandable timeline and a start/middle/end
 * tracking bar.
 */
package com.cyrobex.track.fragment.employee;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderTimeline;
import com.cyrobex.track.model.Orders;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.OrdersResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own list scroll listener for paging, as the APICallBack for order requests and as
 * the OnDateFilter listener handed to DatePickerHelper, so all of these work on the same fields.
 */
public class OrderListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnDateFilter, OnFilterData {
    private SwipeRefreshLayout swipe_refresh_layout;
    private OrdersAdaptor ordersAdaptor;
    private ProgressBar pb_loader;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private OrderListFragment instance;
    private LinearLayout ll_filter;
    private FlowLayout ll_group_container;
    private List<FormType> typeOrderList;
    /**
     * Filter type id last chosen in the picker. It is passed back into DatePickerHelper each time
     * the picker opens, and the value 0 also sets selectTodayDate.
     */
    public int filter_type = 7;
    private FontTextView tv_date_filter;
    /**
     * Set true by the reset icon and by filter type 0, and false by any other filter type.
     */
    public boolean selectTodayDate = false;
    private List<String> formIds;
    private Calendar start_date = null;
    private Calendar end_date = null;
    /**
     * Zero-based page index sent with each request. It is reset to 0 by getOrders and advanced by
     * onScroll.
     */
    private int pn = 0;
    /**
     * Page size sent with each request. onScroll asks for another page only while this equals 20.
     */
    private int total = 20;
    /**
     * hh is the 12-hour field and aaa appends the am/pm marker. Locale.ENGLISH keeps that marker
     * in English whatever the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa", Locale.ENGLISH);
    /**
     * While true, getFromDate and getToDate return null even if calendars are still stored. The
     * date applyDateFilter clears it again.
     */
    private boolean resetDate = false;
    /**
     * Epoch-millisecond bounds that process sends to the server. They are null when no bound is
     * set.
     */
    private Long fromDateMilisec = null;
    private Long toDateMilisec = null;

    /**
     * Starts true, so scrolling cannot request a page before the first response arrives. It is set
     * again by onScroll before each later page.
     */
    private boolean loading = true;
    /**
     * Copied from the response's isHm flag. Scrolling requests another page only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Backing list for OrdersAdaptor, so any change must be followed by notifyDataSetChanged.
     */
    private List<Orders> ordersList = new ArrayList<>();

    /**
     * Sent with every orders request. It stays null when the fragment is built with the empty
     * constructor and has no arguments.
     */
    private String empCustId = null;

    public OrderListFragment() {
    }

    /**
     * empCustId is also kept in the fragment arguments, which init reads back when the framework
     * recreates the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public OrderListFragment(String empCustId) {
        this.empCustId = empCustId;
        Bundle args = new Bundle();
        args.putString("empCustId", empCustId);
        setArguments(args);
    }

    /**
     * Goes through the constructor that stores the id in the arguments, so the id survives a
     * recreation of the fragment.
     */
    public static Fragment newInstance(String empCustId) {
        return new OrderListFragment(empCustId);
    }

    @Override
    protected void refreshFragment() {
        // Restarts loading from page 0 with the current filters.
        getOrders();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_orders, container, false);
        // The field is filled from the arguments only when the constructor did not already set it,
        // which is the case after the framework recreates the fragment.
        if (empCustId == null && getArguments() != null) {
            empCustId = getArguments().getString("empCustId");
        }
        // Kept so the anonymous listeners and process can hand this fragment to DatePickerHelper
        // and TrackAPIManager as the callback.
        instance = this;
    }

    @Override
    public void buildViews() {

        // Each time the views are built, the filter state goes back to empty: no form types, no
        // form ids, no date bounds.
        typeOrderList = new ArrayList<>();
        formIds = new ArrayList<>();

        start_date = null;
        end_date = null;

        fromDateMilisec = null;
        toDateMilisec = null;

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        ListView orderListView = (ListView) findViewById(R.id.lv_orders);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        // A pull to refresh reloads from page 0 through getOrders, which also clears the current
        // rows and the error layout.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getOrders();
            }
        });
        ordersAdaptor = new OrdersAdaptor();
        orderListView.setAdapter(ordersAdaptor);
        orderListView.setOnScrollListener(this);
        // The adapter starts with whatever ordersList holds. It stays empty until the first
        // response is added to it.
        ordersAdaptor.notifyDataSetChanged();

        ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        ll_group_container = (FlowLayout) findViewById(R.id.ll_group_container);
        tv_date_filter = (FontTextView) findViewById(R.id.tv_date_filter);
        ImageView iv_reset_filter = (ImageView) findViewById(R.id.iv_reset_filter);

        // getColor(int) is the older Resources call without a theme argument. It tints the reset
        // icon white.
        iv_reset_filter.setColorFilter(getResources().getColor(R.color.white));

        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reset sets resetDate, so the getters report no dates. It clears both the
                // calendars and the millisecond bounds that go to the server, empties the chosen
                // form types and hides the filter bar.
                resetDate = true;
                start_date = null;
                end_date = null;
                fromDateMilisec = null;
                toDateMilisec = null;
                typeOrderList.clear();
                selectTodayDate = true;
                ll_filter.setVisibility(View.GONE);
                // Passing an empty list clears formIds and the chips, then triggers refresh().
                refreshFormView(new ArrayList<>());
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets this fragment as its listener, and the current filter_type as
                // its starting type. Its choice comes back through one of the applyDateFilter
                // overloads.
                new DatePickerHelper(activity, TrackApplication.background, true, instance, false, filter_type);
            }
        });

        int foreColor;
        // The FAB color comes from the header background color when the config's isBg flag is set,
        // and otherwise from the slider color. Color.parseColor throws IllegalArgumentException if
        // the configured string cannot be parsed.
        if (app.getConfig().getUi().isBg()) {
            foreColor = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg());
        } else {
            foreColor = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider());
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab_add);
        fab.setBackgroundTintList(ColorStateList.valueOf(foreColor));

        // The icon is white on a dark tint and black on a light one, so it stays readable against
        // the configured color.
        if (Utils.isColorDark(foreColor)) {
            fab.setColorFilter(Color.WHITE);
        } else {
            fab.setColorFilter(Color.BLACK);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order dialog with both arguments null.
                activity.showOrderDialog(null, null);
            }
        });
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        // Both loaders are hidden before the result is looked at, so they go away on success and
        // on error alike.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);

        // pn 0 marks a first page, from the initial load, a pull to refresh or a filter change.
        // For a first page the list is replaced, and an empty result shows the server's ed text
        // or, when that is empty, the localized no_order_found string. Later pages only append,
        // and a later page updates hasNext.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, genericResponse, activity, false, requestCode)) {
                OrdersResponse ordersResponse = (OrdersResponse) genericResponse;
                // hasNext is taken from the first page even when that page is empty.
                hasNext = ordersResponse.isHm();
                ordersList.clear();
                ordersList.addAll(ordersResponse.getData());
                if (ordersList.isEmpty()) {
                    String errorDetail = genericResponse.getEd();
                    if (!Utils.isNotEmpty(errorDetail)) {
                        errorDetail = Utils.getLocaleValue(activity, getResources().getString(R.string.no_order_found));
                    }
                    // The error layout is shown over the list, and getOrders hides it again on the
                    // next reload.
                    showError(errorDetail);
                }

                // Notifying even for an empty first page makes rows from the previous load
                // disappear.
                ordersAdaptor.notifyDataSetChanged();
            }
        } else {
            if (Utils.handleResponse(this, error, genericResponse, activity, requestCode)) {
                OrdersResponse ordersResponse = (OrdersResponse) genericResponse;
                if (!ordersResponse.getData().isEmpty()) {
                    ordersList.addAll(ordersResponse.getData());
                    ordersAdaptor.notifyDataSetChanged();
                }
                hasNext = ordersResponse.isHm();
            } else {
                // Stepping back means the next scroll to the bottom asks for the same page again
                // instead of skipping it.
                pn--;
            }
        }

        // loading is cleared on every outcome, errors included, so scrolling can ask for another
        // page afterwards. A failed later page steps pn back.
        loading = false;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    private void getOrders() {
        // Every full reload starts from the first page. Clearing the list and notifying the
        // adapter right away empties the screen before the new data arrives.
        pn = 0;
        ordersList.clear();
        ordersAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        // Passes 0 as the id argument of process.
        process(0);
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void getFilterData(String s, String s1, HashMap<String, String> map) {

    }

    /*
     * SHOW ERROR
     */
    private void showError(String errorMessage) {
        // Only shows the message. getOrders is what hides the layout again.
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }

    /*
     * PROCESS
     */
    @Override
    public void process(int id) {
        // The same loader serves both the first load and later pages, and onResponse hides it.
        pb_loader.setVisibility(View.VISIBLE);
        // The request carries the current page, the page size, the millisecond bounds, the id
        // argument, empCustId and the selected form ids. The result comes back to this fragment's
        // onResponse.
        TrackAPIManager.getInstance().ordersList(instance, app.getCurrentUser(), pn, total, getFromDateMilisec(), getToDateMilisec(), id, empCustId, formIds);
    }

    /*
     * ON SCROLL
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Paging runs only when no request is in flight, the list already has rows and the server
        // reported more pages. A totalItemCount of exactly 2 is also excluded.
        if (!loading && totalItemCount != 2 && ordersList.size() > 0 && hasNext) {
            // The last row is on screen when firstVisibleItem + visibleItemCount reaches
            // totalItemCount. For example, with 20 rows, first visible 15 and 5 visible: 20 <= 20,
            // so pn goes from 0 to 1 and page 1 is requested.
            if (totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
                if (total == 20) {
                    pb_loader.setVisibility(View.VISIBLE);
                    // loading is set before the request, because onScroll fires many times while
                    // the list settles and would otherwise ask for the same page more than once.
                    loading = true;
                    pn++;
                    process(0);
                } else {
                    pb_loader.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void applyDateFilter(Calendar start_date, Calendar end_date, String period, String period2, int filter_type, KeyValue dateFilter) {
        // A date choice ends a reset, so getFromDate and getToDate again return the stored
        // calendars.
        resetDate = false;
        this.start_date = start_date;
        this.end_date = end_date;
        this.filter_type = filter_type;
        selectTodayDate = false;
        if (filter_type == 0) {
            selectTodayDate = true;
        }
        // When both ends are given, the range is widened to whole days, from 00:00:00 of the start
        // to 23:59:59 of the end. Milliseconds are left as they were. These calls change the
        // Calendar objects that the caller passed in.
        if (start_date != null && end_date != null) {
            start_date.set(Calendar.HOUR_OF_DAY, 0);
            start_date.set(Calendar.MINUTE, 0);
            start_date.set(Calendar.SECOND, 0);
            end_date.set(Calendar.HOUR_OF_DAY, 23);
            end_date.set(Calendar.MINUTE, 59);
            end_date.set(Calendar.SECOND, 59);
        }
        // A missing end stays null here, while the other end is still converted.
        fromDateMilisec = start_date != null ? start_date.getTimeInMillis() : null;
        toDateMilisec = end_date != null ? end_date.getTimeInMillis() : null;
        ll_filter.setVisibility(View.VISIBLE);

        String txt = null;
        if (this.start_date != null && this.end_date != null) {
            // With both ends, the label reads "start To end" in dateFormat. With one end, it uses
            // the localized start_date or end_date label, then " : " and that date. With neither
            // end, the text is set to null.
            txt = dateFormat.format(this.start_date.getTime()) + " To " + dateFormat.format(this.end_date.getTime());
        } else {
            if (this.start_date != null) {
                txt = Utils.getLocaleValue(activity, getResources().getString(R.string.start_date)) + " : " + dateFormat.format(this.start_date.getTime());
            } else if (this.end_date != null) {
                txt = Utils.getLocaleValue(activity, getResources().getString(R.string.end_date)) + " : " + dateFormat.format(this.end_date.getTime());
            }
        }
        tv_date_filter.setVisibility(View.VISIBLE);
        tv_date_filter.setText(txt);

        // The inherited refresh() runs after the new bounds are stored.
        refresh();

    }

    @Override
    public Calendar getFromDate() {
        // Returns null after a reset even if a calendar is still held.
        if (!resetDate) {
            return start_date;
        } else {
            return null;
        }
    }

    @Override
    public Calendar getToDate() {
        if (!resetDate) {
            return end_date;
        } else {
            return null;
        }
    }

    @Override
    public void applyDateFilter(Calendar start_date, Calendar end_date, String period, String period2, String s2, String s3,
                                boolean z, boolean z1, int i, KeyValue dateFilter) {

    }

    @Override
    public void applyDateFilter(Calendar start_date, Calendar end_date, String period, LinkedHashMap<String, Object> fieldsMap) {

    }

    @Override
    public void applyDateFilter(int id) {
        // This overload picks a filter type with no explicit range. It clears the millisecond
        // bounds but leaves start_date and end_date as they are.
        this.filter_type = id;
        selectTodayDate = false;
        if (id == 0) {
            selectTodayDate = true;
        }
        fromDateMilisec = null;
        toDateMilisec = null;
        tv_date_filter.setVisibility(View.GONE);
        // The filter bar stays visible while form chips are still selected.
        if (formIds.isEmpty()) {
            ll_filter.setVisibility(View.GONE);
        }
        refresh();
    }

    public Long getFromDateMilisec() {
        return fromDateMilisec;
    }

    public Long getToDateMilisec() {
        return toDateMilisec;
    }

    /**
     * Rebuilds the form-type chips from the given list and rebuilds formIds to match, so the ids
     * sent by process always follow the chips on screen. It ends with refresh().
     */
    private void refreshFormView(List<FormType> formTypeList) {
        formIds.clear();
        if (!formTypeList.isEmpty()) {
            ll_group_container.setVisibility(View.VISIBLE);
            ll_filter.setVisibility(View.VISIBLE);
            ll_group_container.removeAllViews();
            for (final FormType formType : formTypeList) {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // Each chip is inflated without a parent and then added to the FlowLayout.
                View itemView = inflater.inflate(R.layout.item_geo_tag_listing, null);

                TextView tvGeoTitle = itemView.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = itemView.findViewById(R.id.iv_remove_geo);
                formIds.add(formType.getId());
                tvGeoTitle.setText(formType.getTitle());
                ll_group_container.addView(itemView);
                // Removing a chip deselects its form type, drops it from typeOrderList, and
                // rebuilds the whole row from typeOrderList, which also refreshes the orders.
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formType.setSelected(false);
                        typeOrderList.remove(formType);
                        refreshFormView(typeOrderList);
                    }
                });
            }
        } else {
            // With no chips left, the whole filter bar is hidden only when there is no end-date
            // bound. Otherwise only the chip row is hidden, so the date label stays.
            if (getToDateMilisec() == null) {
                ll_filter.setVisibility(View.GONE);
                ll_group_container.setVisibility(View.GONE);
            } else {
                ll_group_container.setVisibility(View.GONE);
            }
        }
        // Runs for both the empty and the non-empty case.
        refresh();
    }

    /**
     * Adds one inflated row per timeline entry to the given container. The caller must clear that
     * container first, or the entries of recycled rows pile up.
     */
    private void timelineView(List<OrderTimeline> timelines, LinearLayout ll_timeline_view) {

        // A 1-based counter, so it equals timelines.size() exactly on the last entry. For 3
        // entries, the lines are shown after entries 1 and 2 and hidden after entry 3.
        int i = 1;

        for (OrderTimeline timeline : timelines) {

            LayoutInflater inflater = LayoutInflater.from(activity);
            View timeline_view = inflater.inflate(R.layout.order_timeline_view, null);

            FontTextView tv_date = (FontTextView) timeline_view.findViewById(R.id.tv_date);
            FontTextView tv_status = (FontTextView) timeline_view.findViewById(R.id.tv_status);
            View view_line = timeline_view.findViewById(R.id.view_line);

            // the connecting line is hidden after the last entry
            if (timelines.size() == i) {
                view_line.setVisibility(View.GONE);
            } else {
                view_line.setVisibility(View.VISIBLE);
            }

            tv_date.setText(timeline.getTime());
            // A null stage leaves the status text as inflated.
            if (timeline.getStage() != null) {
                tv_status.setText(timeline.getStage());
            }

            i++;
            ll_timeline_view.addView(timeline_view);
        }

    }

    /**
     * Renders ordersList one row at a time and reuses recycled rows through InfoHolder. Because
     * rows are reused, every bind resets texts, visibility and listeners for the current order.
     */
    public class OrdersAdaptor extends BaseAdapter {

        /**
         * A single holder field that each getView call reassigns, either to a new holder or to the
         * recycled row's tag.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return ordersList.size();
        }

        @Override
        public Orders getItem(int i) {
            return ordersList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions double as ids, so an id changes when rows before it change.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Orders order = getItem(i);

            View row = view;
            // A new row is inflated without a parent, and its child views are looked up once and
            // stored in the row's tag for later binds.
            if (row == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                row = inflater.inflate(R.layout.order_items, null);
                holder = new InfoHolder();

                holder.tvTitle = (FontBoldTextView) row.findViewById(R.id.tv_title);
                holder.tvOrderType = (FontTextView) row.findViewById(R.id.tv_order_type);
                holder.tvSubTotal = (FontTextView) row.findViewById(R.id.tv_sub_total);
                holder.tvDiscount = (FontTextView) row.findViewById(R.id.tv_discount);
                holder.tvTotal = (FontTextView) row.findViewById(R.id.tv_total);
                holder.tvTotalProduct = (FontTextView) row.findViewById(R.id.tv_total_product);

                holder.tvStage = (FontBoldTextView) row.findViewById(R.id.tv_stage);
                holder.llTimeline = (LinearLayout) row.findViewById(R.id.ll_timeline);
                holder.llTimelineView = (LinearLayout) row.findViewById(R.id.ll_timeline_view);
                holder.ivArrow = (ImageView) row.findViewById(R.id.iv_arrow);

                holder.llFirstTimelineD = (LinearLayout) row.findViewById(R.id.ll_first_timeline_d);
                holder.llSecondTimelineD = (LinearLayout) row.findViewById(R.id.ll_second_timeline_d);
                holder.tvFirstStageTitle = (FontBoldTextView) row.findViewById(R.id.tv_first_stage_title);
                holder.tvFirstTime = (FontTextView) row.findViewById(R.id.tv_first_time);
                holder.tvSecondStageTitle = (FontBoldTextView) row.findViewById(R.id.tv_second_stage_title);
                holder.tvSecondTime = (FontTextView) row.findViewById(R.id.tv_second_time);
                holder.rlTrackingView = (RelativeLayout) row.findViewById(R.id.rl_tracking_view);
                holder.ivStart = (ImageView) row.findViewById(R.id.iv_start);
                holder.ivEnd = (ImageView) row.findViewById(R.id.iv_end);
                holder.viewFirst = row.findViewById(R.id.view_first);
                holder.viewSecond = row.findViewById(R.id.view_second);
                holder.ivCenterDot = (ImageView) row.findViewById(R.id.iv_center_dot);
                holder.ivCenterDoted = (ImageView) row.findViewById(R.id.iv_center_doted);
                holder.tvOrderNo = (FontTextView) row.findViewById(R.id.tv_order_no);

                holder.llTopContainer = (LinearLayout) row.findViewById(R.id.ll_top_container);
                holder.llCenterImage = (LinearLayout) row.findViewById(R.id.ll_center_image);
                holder.rlCenterReff = (LinearLayout) row.findViewById(R.id.rl_center_reff);
                holder.tvCenterStatus = (FontTextView) row.findViewById(R.id.tv_center_status);
                holder.tvCenterTime = (FontTextView) row.findViewById(R.id.tv_center_time);
                holder.viewFirstReff = row.findViewById(R.id.view_first_reff);
                holder.viewSecondReff = row.findViewById(R.id.view_second_reff);

                row.setTag(holder);
            } else {
                holder = (InfoHolder) row.getTag();
            }

            holder.tvTitle.setText(order.getTitle());

            holder.tvOrderType.setText(order.getOrderFormTitle());
            holder.tvSubTotal.setText(String.valueOf(order.getSubTotal()));
            holder.tvDiscount.setText(String.valueOf(order.getDiscount()));
            holder.tvTotal.setText(String.valueOf(order.getTotal()));
            holder.tvStage.setText(String.valueOf(order.getStage()));
            holder.tvTotalProduct.setText(String.valueOf(order.getTotalProducts()));
            // The order number comes from getIden, not getId. getId is what the detail dialog
            // receives.
            holder.tvOrderNo.setText(String.valueOf(order.getIden()));

            // Listeners are set again on every bind, so a recycled row opens the details of the
            // order it currently shows.
            holder.llTopContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showOrderDetailDialog(order.getId());
                }
            });
            holder.ivArrow.setColorFilter(getResources().getColor(R.color.caldroid_darker_gray));

            // Clearing first keeps a recycled row from showing the previous order's timeline
            // entries.
            holder.llTimeline.removeAllViews();

            if (order.getTimeline() != null && !order.getTimeline().isEmpty()) {
                holder.ivArrow.setVisibility(View.VISIBLE);
                // Timeline rows go into llTimeline, while the arrow below toggles the
                // llTimelineView container.
                timelineView(order.getTimeline(), holder.llTimeline);
            } else {
                holder.ivArrow.setVisibility(View.GONE);
            }

            // Storing the container in the arrow's tag lets one listener expand or collapse the
            // right row: expand while it is GONE, collapse otherwise, and turn the arrow either
            // way.
            holder.ivArrow.setTag(holder.llTimelineView);

            holder.ivArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View descView = (View) v.getTag();
                    if (descView.getVisibility() == View.GONE) {
                        Utils.expandText(descView);
                        Utils.rotateArrow180(v, false);
                    } else {
                        Utils.collapseText(descView);
                        Utils.rotateArrow180(v, true);
                    }
                }
            });

            // The tracking bar needs at least two entries, so index 1 and the last index always
            // exist in this branch. Its titles and times come from the first and the last entry.
            if (order.getTracking() != null && order.getTracking().size() > 1) {
                holder.rlTrackingView.setVisibility(View.VISIBLE);

                holder.tvFirstStageTitle.setText(order.getTracking().get(0).getStage());
                holder.tvSecondStageTitle.setText(order.getTracking().get(order.getTracking().size() - 1).getStage());

                // A null time hides the time view, so a recycled row does not show another order's
                // time.
                if (order.getTracking().get(0).getTime() != null) {
                    holder.tvFirstTime.setVisibility(View.VISIBLE);
                    holder.tvFirstTime.setText(order.getTracking().get(0).getTime());
                } else {
                    holder.tvFirstTime.setVisibility(View.GONE);
                }

                if (order.getTracking().get(order.getTracking().size() - 1).getTime() != null) {
                    holder.tvSecondTime.setVisibility(View.VISIBLE);
                    holder.tvSecondTime.setText(order.getTracking().get(order.getTracking().size() - 1).getTime());
                } else {
                    holder.tvSecondTime.setVisibility(View.GONE);
                }

                // When the current stage equals the total stage, the order is complete. The line
                // is drawn as one full-width colored segment, with the end marker selected and no
                // middle marker or center label.
                if (order.getTotalStage() == order.getCurrentStage()) {

                    // The width is 0 with weight 1.0, so the segment takes all spare width in its
                    // LinearLayout. The height is 3 pixels.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 3, 1.0f);
                    holder.viewFirst.setVisibility(View.VISIBLE);
                    holder.viewFirst.setLayoutParams(layoutParams);
                    holder.viewFirst.setBackgroundColor(getResources().getColor(R.color.caldroid_darker_gray));
                    holder.viewSecond.setVisibility(View.GONE);
                    holder.ivCenterDot.setVisibility(View.GONE);
                    holder.ivCenterDoted.setVisibility(View.GONE);

                    holder.ivStart.setImageDrawable(getResources().getDrawable(R.drawable.radio_btn_unselect));
                    holder.ivEnd.setImageDrawable(getResources().getDrawable(R.drawable.radio_btn_select));
                    if (app.getConfig().getUi().isBg()) {
                        holder.ivStart.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                        holder.ivEnd.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                        holder.viewFirst.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        holder.ivStart.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                        holder.ivEnd.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                        holder.viewFirst.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                    holder.rlCenterReff.setVisibility(View.GONE);
                } else {
                    // weight of the passed part of the tracking line (integer division as in the stage counts)
                    float reff = (order.getTotalStage() - 1) / order.getCurrentStage();
                    // refWeight is the share of the line given to the first, colored segment. With
                    // totalStage 5 and currentStage 2: reff = 4 / 2 = 2 and refWeight = 1 - 2/4 =
                    // 0.5. With currentStage 4: reff = 1 and refWeight = 0.75. With currentStage
                    // 1: reff = 4 and refWeight = 0.
                    float refWeight = 1.0f - reff / (order.getTotalStage() - 1);

                    // A weight of 0 means no progress past the start. Only a grey full-width
                    // second segment is shown, the start marker is selected and colored, the
                    // dotted center is shown and the center label is hidden.
                    if (refWeight == 0.0f) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 3, 1.0f);
                        holder.viewSecond.setLayoutParams(layoutParams);
                        holder.viewSecond.setBackgroundColor(getResources().getColor(R.color.caldroid_darker_gray));
                        holder.viewFirst.setVisibility(View.GONE);
                        holder.viewSecond.setVisibility(View.VISIBLE);
                        holder.ivCenterDoted.setVisibility(View.VISIBLE);
                        holder.ivCenterDot.setVisibility(View.GONE);

                        holder.ivStart.setImageDrawable(getResources().getDrawable(R.drawable.radio_btn_select));
                        holder.ivEnd.setImageDrawable(getResources().getDrawable(R.drawable.radio_btn_unselect));

                        if (app.getConfig().getUi().isBg()) {
                            holder.ivStart.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                            holder.ivCenterDoted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                        } else {
                            holder.ivStart.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                            holder.ivCenterDoted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                        }
                        holder.ivEnd.setColorFilter(getResources().getColor(R.color.caldroid_darker_gray));
                        holder.rlCenterReff.setVisibility(View.GONE);
                    } else {
                        // A weight between the ends splits the line into a colored first part
                        // (refWeight) and a grey second part (1 - refWeight), with both center
                        // markers shown and both end markers unselected.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 3, refWeight);
                        holder.viewFirst.setVisibility(View.VISIBLE);
                        holder.viewFirst.setLayoutParams(layoutParams);
                        if (app.getConfig().getUi().isBg()) {
                            holder.viewFirst.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                            holder.ivCenterDot.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                            holder.ivCenterDoted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                            holder.ivStart.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                        } else {
                            holder.viewFirst.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                            holder.ivCenterDot.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                            holder.ivCenterDoted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                            holder.ivStart.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                        }

                        holder.viewSecond.setVisibility(View.VISIBLE);
                        holder.ivCenterDot.setVisibility(View.VISIBLE);
                        holder.ivCenterDoted.setVisibility(View.VISIBLE);
                        layoutParams = new LinearLayout.LayoutParams(0, 3, 1.0f - refWeight);
                        holder.viewSecond.setLayoutParams(layoutParams);
                        holder.viewSecond.setBackgroundColor(getResources().getColor(R.color.caldroid_darker_gray));
                        holder.ivStart.setImageDrawable(getResources().getDrawable(R.drawable.radio_btn_unselect));
                        holder.ivEnd.setImageDrawable(getResources().getDrawable(R.drawable.radio_btn_unselect));
                        holder.ivEnd.setColorFilter(getResources().getColor(R.color.caldroid_darker_gray));
                        // Tapping the center marker shows a popup with the second tracking entry's
                        // stage and time in parentheses.
                        holder.llCenterImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AndroidUtils.popUpWindow(v, order.getTracking().get(1).getStage()
                                        + " (" + order.getTracking().get(1).getTime() + ")", activity, app, 0);
                            }
                        });
                        holder.rlCenterReff.setVisibility(View.VISIBLE);
                        holder.tvCenterStatus.setText(order.getTracking().get(1).getStage());
                        if (order.getTracking().get(1).getTime() != null) {
                            // The center time is written only when the second entry has a time.
                            holder.tvCenterTime.setText(" (" + order.getTracking().get(1).getTime() + ")");
                        }

                        // The lines under the center label use the same split as the bar above, so
                        // the label lines up with the middle marker.
                        LinearLayout.LayoutParams reffLayoutParams = new LinearLayout.LayoutParams(0, 3, refWeight);
                        holder.viewFirstReff.setVisibility(View.VISIBLE);
                        holder.viewFirstReff.setLayoutParams(reffLayoutParams);
                        holder.viewSecondReff.setVisibility(View.VISIBLE);
                        reffLayoutParams = new LinearLayout.LayoutParams(0, 3, 1.0f - refWeight);
                        holder.viewSecondReff.setLayoutParams(reffLayoutParams);
                    }
                }
            } else {
                // An order with fewer than two tracking entries, or none at all, hides the whole
                // tracking bar.
                holder.rlTrackingView.setVisibility(View.GONE);
            }
            return row;
        }

        /**
         * Holds the child views of one order row, stored as the row's tag so that recycled rows
         * skip the findViewById lookups.
         */
        class InfoHolder {
            FontBoldTextView tvTitle;
            FontBoldTextView tvFirstStageTitle;
            FontBoldTextView tvSecondStageTitle;
            FontTextView tvOrderType;
            FontTextView tvSubTotal;
            FontTextView tvOrderNo;
            FontTextView tvDiscount;
            FontTextView tvTotal;
            FontTextView tvFirstTime;
            FontTextView tvSecondTime;
            FontTextView tvTotalProduct;
            FontTextView tvCenterStatus;
            FontTextView tvCenterTime;
            FontBoldTextView tvStage;
            LinearLayout llTimeline;
            LinearLayout llTimelineView;
            LinearLayout llFirstTimelineD;
            LinearLayout llSecondTimelineD;
            LinearLayout llTopContainer;
            LinearLayout llCenterImage;
            LinearLayout rlCenterReff;

            ImageView ivArrow;
            ImageView ivStart;
            ImageView ivEnd;
            RelativeLayout rlTrackingView;

            View viewFirst;
            View viewSecond;
            ImageView ivCenterDot;
            ImageView ivCenterDoted;

            View viewFirstReff;
            View viewSecondReff;
        }
    }
}
