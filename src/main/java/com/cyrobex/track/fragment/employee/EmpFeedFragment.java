/*
 * Shows an employee activity feed as a paged list, filtered by chosen employees, an optional date
 * range and a set of feed types. Every server request goes through process(pt): pt 0 asks for one
 * page of feeds built from the current pn, total, deviceIds, date bounds and feedTypeList, and pt
 * 1 asks for the employee list. onResponse routes each result by pt. A pn of 0 replaces the list
 * and redraws the selection label and type chips, while higher pages are appended. The bottom
 * sheet, the feed type dialog and the date picker each change that shared filter state and then
 * reload from page 0, so buildViews must run before any reload method.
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
import android.widget.AdapterView;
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
import com.cyrobex.track.adapter.FeedAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Feed;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.FeedResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class EmpFeedFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnDateFilter {
    /**
     * Feed page index sent with each pt 0 request. Every reload sets it to 0 and onScroll
     * increments it, and onResponse treats 0 as a first page that replaces the list.
     */
    private int pn = 0;
    /**
     * Page size passed to empFeeds. onScroll asks for another page only while this equals 20.
     */
    private int total = 20;
    private EmpFeedFragment instance;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipe_refresh_layout;
    private AppBarLayout appbar;
    private ListView listView;
    /**
     * Set true by process and onScroll and false by every response, so onScroll cannot start a
     * second page request while one is pending. Starting as true blocks paging until the first
     * response arrives.
     */
    private boolean loading = true;
    /**
     * Copied from the response's isHm flag. onScroll loads more only while it is true.
     */
    private boolean hasNext = false;
    private FeedAdapter feedAdapter;
    /**
     * The same list instance is held by FeedAdapter, so it is always cleared and refilled in place
     * and followed by notifyDataSetChanged.
     */
    private List<Feed> feedList = new ArrayList<Feed>();
    private View error_layout;
    private FontTextView error_message;
    private FontTextView tv_device_selected_name;
    private LinearLayout ll_bottom_sheet;
    private View view_overlay;
    private boolean isBottomSheetVisible = false;
    /**
     * Confirmed employee ids sent with feed requests. An empty list means no employee filter, and
     * the label then shows the all-employees text.
     */
    private List<String> deviceIds = new ArrayList<String>();
    /**
     * Employee assets loaded by the pt 1 request; also the backing list of EmployeeChooseAdapter,
     * with each asset's selected flag marking a confirmed choice.
     */
    private List<Asset> myAssets = new ArrayList<Asset>();
    private EmployeeChooseAdapter mAdapter;
    private int pt_device = 20;
    /**
     * Kept at 0 for each employee list load so the pt 1 response replaces myAssets instead of
     * adding to it.
     */
    private int pn_device = 0;
    /**
     * Date bounds in epoch milliseconds for feed requests; null sends no bound.
     */
    private Long fromDateMilisec, toDateMilisec;
    /**
     * True when a reload came from the swipe gesture. That skips the list animation and keeps
     * refreshPage from reloading the employee list.
     */
    private boolean isFromPullToRefresh;
    private ImageView iv_filter_reset;
    private FlowLayout flowLayout;
    private Dialog dialogFilter;
    /**
     * Selected feed type keys, taken from the keys of the customer's feed type map. They are sent
     * with each feed request and drawn as removable chips.
     */
    private List<String> feedTypeList = new ArrayList<>();
    private FontTextView tv_date_filter;
    private RelativeLayout rl_reff_date_filter,rl_reff_selector;
    /**
     * While true, getFromDate and getToDate return null. The reset icon sets it, and the range
     * form of applyDateFilter clears it.
     */
    private boolean resetDate = false;
    /**
     * Date filter type handed to DatePickerHelper and updated by both applyDateFilter forms that
     * carry a type; buildViews puts it back to 7.
     */
    public int filter_type = 7;
    public boolean selectTodayDate = false;

    @Override
    public void refreshFragment() {
        isFromPullToRefresh = false;
        refreshPage();
    }

    /**
     * Reloads with the current pn and filters and does not clear feedList itself. Both callers in
     * this class set pn to 0 and clear feedList before calling, so it acts as a first-page reload.
     */
    public void refreshFragmentNoChange() {
        isFromPullToRefresh = false;
        feedAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        // The stored reference lets anonymous listeners pass this fragment as the scroll listener
        // and as the date picker's OnDateFilter.
        instance = this;
        this.rootView = inflater.inflate(R.layout.fragment_feeds, null);
    }

    @Override
    public void buildViews() {
        // Each view build starts with no employee, date or chip state shown, so the first request
        // carries only the feed types still held in feedTypeList.
        filter_type = 7;
        deviceIds.clear();
        this.fromDateMilisec = null;
        this.toDateMilisec = null;
        FontTextView tv_reset = (FontTextView) findViewById(R.id.tv_clear);
        iv_filter_reset = (ImageView) rootView.findViewById(R.id.iv_filter_reset);
        iv_filter_reset.setVisibility(View.GONE);
        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
        rl_reff_date_filter = (RelativeLayout) rootView.findViewById(R.id.rl_reff_date_filter);
        rl_reff_date_filter.setVisibility(View.GONE);
        flowLayout = (FlowLayout) findViewById(R.id.ll_filter_list);
        flowLayout.setVisibility(View.GONE);
        ImageView iv_reset_filter = (ImageView) rootView.findViewById(R.id.iv_reset_filter);
        final FontTextView tv_select_device = (FontTextView) rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        this.rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);

        // Error view
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.feed_progressbar);
        listView = (ListView) findViewById(R.id.feed_listView);
        // The adapter is given feedList itself, which is why other methods mutate that list and
        // only notify.
        feedAdapter = new FeedAdapter(feedList, activity);
        listView.setAdapter(this.feedAdapter);
        this.feedAdapter.notifyDataSetChanged();
        listView.setOnScrollListener(instance);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
            }
        });
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before getFeeds so the resulting response skips the list animation. getFeeds
                // keeps every filter and leaves the employee list alone.
                isFromPullToRefresh = true;
                getFeeds();
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                animation.setInterpolator(new LinearInterpolator());
                // Pending choices left from an earlier opening are dropped, so the sheet starts
                // from the confirmed selected flags on the assets.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(animation);
            }
        });
        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        iv_filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops every feed type chip and filter, then reloads page 0 with the employee and
                // date filters unchanged.
                flowLayout.removeAllViews();
                feedTypeList.clear();
                iv_filter_reset.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
                getFeeds();
            }
        });
        TextView tv_selected = (TextView) rootView.findViewById(R.id.tv_selected);
        tv_selected.setOnClickListener(new View.OnClickListener() {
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
                // Copies each pending choice in asset_temp_list, keyed by asset id, onto the
                // asset's selected flag whenever the list scrolls, so the assets carry the pending
                // state.
                for (Asset trackerDetail : myAssets) {
                    if (mAdapter.asset_temp_list.get(trackerDetail.getId()) != null) {
                        trackerDetail.setSelected(mAdapter.asset_temp_list.get(trackerDetail.getId()));
                    }
                }
            }
        });
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This only clears selections and pending choices. Feeds reload once the sheet is
                // closed with the select action.
                for (Asset trackerDetail : myAssets) {
                    if (trackerDetail.isSelected()) {
                        trackerDetail.setSelected(false);
                    }
                }
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting resetDate makes the date getters return null, and clearing the millis
                // makes getFeeds send no date bounds.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getFeeds();
                selectTodayDate = true;
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this fragment as the OnDateFilter, whose applyDateFilter and
                // getFromDate/getToDate methods are defined below.
                new DatePickerHelper(activity, TrackApplication.background, true, instance, filter_type);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Full reload. It resets the page, drops the feed list and the employee filter, and asks for
     * page 0. Unless the reload came from pull-to-refresh, it also reloads the employee list from
     * its first page. The two requests are told apart in onResponse by pt.
     */
    public void refreshPage() {
        pn = 0;
        feedList.clear();
        deviceIds.clear();
        feedAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);

        if (!isFromPullToRefresh) {
            pn_device = 0;
            process(1);
        }
    }

    /**
     * Reloads page 0 and keeps every filter, including deviceIds, the date bounds and the feed
     * types; the employee list is not reloaded.
     */
    public void getFeeds() {
        pn = 0;
        feedList.clear();
        feedAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int pt) {
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        if (pt == 0) {
            // pn 0 marks a first page: the list is replaced and the selection label and chips are
            // redrawn. Any higher pn only appends.
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, false, pt)) {
                    // Label rules: no ids shows the all-employees text. One id shows that asset's
                    // title from myAssets plus the is_selected text, and stays unchanged if no
                    // asset matches. More ids show the count, so three ids give "3 " followed by
                    // the employee_selected text.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
                    } else if (deviceIds.size() == 1) {
                        for (Asset assets : myAssets) {
                            if (assets.getId() != null && assets.getId().equals(deviceIds.get(0))) {
                                tv_device_selected_name.setText(assets.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.employee_selected)));
                    }

                    // Chips are rebuilt from scratch on each first page. Each shows the display
                    // value that the customer's feed type map holds for its key.
                    if (feedTypeList.size() > 0) {
                        flowLayout.removeAllViews();
                        flowLayout.setVisibility(View.VISIBLE);
                        iv_filter_reset.setVisibility(View.VISIBLE);
                        for (String feedType : feedTypeList) {
                            final View item_feed = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                            TextView tv_geo_title = (TextView) item_feed.findViewById(R.id.tv_geo_title);
                            ImageView iv_remove_geo = (ImageView) item_feed.findViewById(R.id.iv_remove_geo);
                            iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Removes the chip's own type, then reloads page 0 with the
                                    // remaining types, and the response draws the new chip set.
                                    feedTypeList.remove(feedType);
                                    pn = 0;
                                    feedList.clear();
                                    refreshFragmentNoChange();
                                }
                            });
                            tv_geo_title.setText(app.getConfig().getCustomer().getFeedTypes().get(feedType));
                            flowLayout.addView(item_feed);
                        }
                    } else {
                        flowLayout.removeAllViews();
                        flowLayout.setVisibility(View.GONE);
                        iv_filter_reset.setVisibility(View.GONE);
                    }

                    FeedResponse feedResponse = (FeedResponse) response;
                    hasNext = feedResponse.isHm();
                    // Cleared again so the list holds only this first page, even if other pages
                    // were added after the request went out.
                    feedList.clear();
                    feedList.addAll(feedResponse.getData());
                    if (feedList.isEmpty()) {
                        String errormsg = response.getEd();
                        // Uses the server's ed text when it is not empty, and otherwise the
                        // localized no_feed_found text.
                        errormsg = !Utils.isNotEmpty(errormsg) ? Utils.getLocaleValue(activity, getResources().getString(R.string.no_feed_found)) : errormsg;
                        showError(errormsg);
                    }
                    if (!isFromPullToRefresh) {
                        // The animation is loaded only while the fragment has an activity, because
                        // the response can arrive after the fragment has been detached.
                        if (getActivity() != null) {
                            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                            listView.startAnimation(animation);
                        }
                    }
                    feedAdapter.notifyDataSetChanged();
                }
            } else {
                if (Utils.handleResponse(this, error, response, activity, pt)) {
                    FeedResponse feedResponse = (FeedResponse) response;
                    // hasNext is updated even for an empty page, so an empty last page with hm
                    // false stops further paging while the list stays as it was.
                    hasNext = feedResponse.isHm();
                    if (!feedResponse.getData().isEmpty()) {
                        feedList.addAll(feedResponse.getData());
                        feedAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (pt == 1) {
            loading = false;
            if (Utils.handleResponse(this, error, response, activity, pt)) {
                DeviceListResponse deviceListResponse = (DeviceListResponse) response;
                List<Asset> assets = deviceListResponse.getData();
                // A first page of employees replaces myAssets. The selector row is made visible
                // only when more than one employee comes back; this branch never hides it.
                if (pn_device == 0) {
                    myAssets.clear();
                    if (assets != null && assets.size() > 1) {
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    }
                }
                if (assets != null) {
                    myAssets.addAll(assets);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public Object getEntity(int pt) {
        return null;
    }

    @Override
    public void process(int pt) {
        // Set before any request so onScroll does not start a duplicate load. A pt other than 0 or
        // 1 sends nothing but still leaves loading true.
        loading = true;
        switch (pt) {
            case 0://feeds
                // Reads pn, total, deviceIds, the date millis and feedTypeList at call time, so
                // callers must update that state before calling.
                TrackAPIManager.getInstance().empFeeds(this, app.getCurrentUser(), this.pn, this.total, deviceIds, this.fromDateMilisec, this.toDateMilisec, feedTypeList);
                break;
            case 1://employee titles
                List<String> types = new ArrayList<>();
                types.add("EMPLOYEE");
                // Asks only for assets of the EMPLOYEE type, and passes pt so the response comes
                // back to onResponse as pt 1.
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), types, pt);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging needs no request pending, a non-empty list, a server signal that more pages
        // exist, and a totalItemCount other than 2.
        if (!loading && totalItemCount != 2 && feedList.size() > 0 && hasNext) {
            // Fires when the last row is in view. For example, with 20 rows, the first visible at
            // 14 and 6 visible, 20 <= 20 holds, so pn goes from 0 to 1 and the response appends
            // page 1.
            if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                /*Load next page*/
                if (total == 20) {
                    progressBar.setVisibility(View.VISIBLE);
                    loading = true;
                    pn++;
                    process(0);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showError(String msg) {
        // The error layout stays shown until a reload method hides it again.
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
        error_message.setTextColor(TrackApplication.primary);
    }

    public boolean isBottomSheetOpened() {
        // Becomes true when the sheet opens and false only after the close animation ends.
        return isBottomSheetVisible;
    }

    /**
     * With isSelected true, pending choices are first copied onto the assets, and deviceIds is
     * rebuilt from every asset now marked selected. With false, deviceIds is left as it was. In
     * both cases the sheet animates out and the rest happens when the animation ends.
     */
    public void closeBottomSheet(final boolean isSelected) {
        if (isSelected) {
            deviceIds.clear();
            for (Asset trackerDetail : myAssets) {
                if (mAdapter.asset_temp_list.get(trackerDetail.getId()) != null) {
                    trackerDetail.setSelected(mAdapter.asset_temp_list.get(trackerDetail.getId()));
                }
            }
            for (Asset trackerDetail : myAssets) {
                if (trackerDetail.isSelected()) {
                    deviceIds.add(trackerDetail.getId());
                }
            }
        }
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
                if (isSelected) {
                    // Choosing every employee counts as no filter: clearing deviceIds sends an
                    // empty list and makes the label read all employees. With five assets all
                    // selected, 5 == 5 and the list is cleared. Only the sizes are compared.
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }
                    // Same reset and request as getFeeds, run only after the sheet is hidden.
                    feedList.clear();
                    pn = 0;
                    feedAdapter.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    process(0);
                } else {
                    // On cancel, assets are marked again from the confirmed filter. This keeps an
                    // unconfirmed choice from showing as selected next time.
                    for (Asset trackerDetail : myAssets) {
                        trackerDetail.setSelected(deviceIds.contains(trackerDetail.getId()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_bottom_sheet.startAnimation(animation);
    }

    public void showFilter() {
        // Does nothing while a dialog is already showing. Otherwise it builds one checkbox row for
        // each key of the customer's feed type map.
        if (dialogFilter != null && dialogFilter.isShowing()) {
        } else {
            dialogFilter = new Dialog(activity);
            dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogFilter.setContentView(R.layout.layout_alert_filter);
            WindowManager.LayoutParams wmLp = new WindowManager.LayoutParams();
            Window window = dialogFilter.getWindow();
            wmLp.copyFrom(window.getAttributes());
            wmLp.width = WindowManager.LayoutParams.MATCH_PARENT;
            wmLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(wmLp);
            dialogFilter.show();
            LinearLayout ll_filter = (LinearLayout) dialogFilter.findViewById(R.id.ll_filter);
            FontLightTextView tv_apply = (FontLightTextView) dialogFilter.findViewById(R.id.tv_apply);
            FontLightTextView tv_clear = (FontLightTextView) dialogFilter.findViewById(R.id.tv_clear);
            final List<CheckBox> allCheckBoxList = new ArrayList<>();
            final List<String> selected = new ArrayList<>();
            // Ticks collect in this copy and reach feedTypeList only through apply, so closing the
            // dialog discards them.
            selected.addAll(feedTypeList);
            LayoutInflater inflater = LayoutInflater.from(activity);
            for (final String checkBox_title : this.app.getConfig().getCustomer().getFeedTypes().keySet()) {
                final View filter_item = inflater.inflate(R.layout.item_filter, null);
                FontLightTextView tv_filter_name = (FontLightTextView) filter_item.findViewById(R.id.tv_filter_name);
                final CheckBox checkBox = (CheckBox) filter_item.findViewById(R.id.cb_filter);
                checkBox.setTag(checkBox_title);
                allCheckBoxList.add(checkBox);
                // The check state is set before the listener is attached, so these calls do not
                // add keys that selected already holds.
                if (feedTypeList.contains(checkBox_title)) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }

                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            selected.add((String) checkBox.getTag());
                        } else {
                            if (selected.contains(checkBox.getTag())) {
                                selected.remove(checkBox.getTag());
                            }
                        }
                    }
                });
                tv_filter_name.setText(this.app.getConfig().getCustomer().getFeedTypes().get(checkBox_title));
                ll_filter.addView(filter_item);
                filter_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping anywhere on the row toggles the box, which runs the listener
                        // above.
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                });
            }

            dialogFilter.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogFilter.dismiss();
                }
            });
            tv_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unchecking each box runs its listener, which finds nothing left to remove.
                    // Clear does not reload; only apply does.
                    selected.clear();
                    for (CheckBox checkBox : allCheckBoxList) {
                        checkBox.setChecked(false);
                    }
                }
            });
            tv_apply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Commits the ticked types, then reloads page 0. The response redraws the
                    // chips from the new list.
                    feedTypeList.clear();
                    feedTypeList.addAll(selected);
                    pn = 0;
                    feedList.clear();
                    refreshFragmentNoChange();
                    dialogFilter.dismiss();
                }
            });
        }
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateStr, String toDateStr, String displayDateFrom, String displayDateTo, boolean fromLessThan2nd, boolean toNextDate, int filterType, KeyValue keyValue) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String displayDate, LinkedHashMap<String, Object> selectedDateType) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateStr, String toDateStr, int filterType, KeyValue keyValue) {
        // Stores the calendars as passed, which may be null, for the getters. The request bounds
        // default to today when both are null, running from 00:00:00 to 23:59:59 on the device
        // clock.
        resetDate = false;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.filter_type = filterType;
        if (fromDate == null && toDate == null) {
            // Default to the whole of today
            fromDate = Calendar.getInstance();
            toDate = Calendar.getInstance();
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }

        this.fromDateMilisec = fromDate.getTimeInMillis();
        this.toDateMilisec = toDate.getTimeInMillis();

        // The label shows fromDateStr, " - ", toDateStr and the text for the filter type.
        rl_reff_date_filter.setVisibility(View.VISIBLE);
        tv_date_filter.setText(fromDateStr + " - " + toDateStr + Utils.getTypeText(activity, filterType));
        getFeeds();
    }

    @Override
    public void applyDateFilter(int filter_type) {
        // Keeps only the type: the date bounds are dropped, the date label is hidden and page 0
        // reloads.
        this.filter_type = filter_type;
        this.fromDateMilisec = null;
        this.toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getFeeds();
    }

    /**
     * Last calendars given to the range form of applyDateFilter, returned by the getters unless
     * resetDate is set.
     */
    private Calendar fromDate, toDate;

    @Override
    public Calendar getFromDate() {
        return !resetDate ? fromDate : null;
    }

    @Override
    public Calendar getToDate() {
        return !resetDate ? toDate : null;
    }
}
