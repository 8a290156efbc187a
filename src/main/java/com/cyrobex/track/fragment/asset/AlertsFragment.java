/*
 * Shows a paged list of alerts for the current user that can be narrowed by device, date range and
 * alert type. Each load goes through process(0), which sends the page index pn, the page size, the
 * device ids, the date bounds and the type keys to TrackAPIManager. onResponse then handles the
 * result by request code: 0 for alerts, 1 for the asset titles that fill the device sheet. A page
 * 0 result replaces the list and redraws the device label and type chips. Later pages are asked
 * for by onScroll when the last row is visible and the server reports more, and they are appended.
 * The loading flag is set before each request and cleared in onResponse, so onScroll never asks
 * for a page while another is in flight.
 */
package com.cyrobex.track.fragment.asset;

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
import com.cyrobex.track.adapter.AlertAdapter;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.AlertListResponse;
import com.cyrobex.track.response.DeviceListResponse;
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

public class AlertsFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnDateFilter {

    private ListView listView;
    private ProgressBar progressBar;
    private View error_layout;
    private FontTextView error_message;
    /**
     * Zero-based page index sent with each alert request. At 0 the response replaces the list, and
     * above 0 it appends. onScroll increments it, and onResponse steps it back when a later page
     * fails.
     */
    private int pn = 0;
    /**
     * Page size passed to the alerts call. onScroll also checks it and only asks for more pages
     * while it equals 20.
     */
    private int total = 20;
    /**
     * True from process() until onResponse, and onScroll requests nothing while it is set. It
     * starts true, so scroll events before the first response are ignored.
     */
    private boolean loading = true;
    /**
     * Copied from the response's isHm flag; onScroll fetches another page only while it is true.
     */
    private boolean hasNext = false;
    private AlertAdapter myAlertAdapter;
    /**
     * Backing list handed to AlertAdapter in buildViews. It is changed in place, so every change
     * must be followed by notifyDataSetChanged for the list to redraw.
     */
    private List<Alert> alerts = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    private boolean isFromPullToRefresh;
    /**
     * Set to this in init and passed as the callback for the alerts request and for
     * DatePickerHelper.
     */
    private AlertsFragment instance;
    private Dialog dialogFilter;
    private boolean isBottomSheetVisible = false;
    private View view_overlay;
    private AssetChooserAdapter mAdapter;
    private LinearLayout ll_bottom_sheet;
    private FontTextView tv_select_device,tv_date_filter, tv_device_selected_name;
    /**
     * Ids sent as the device filter, where empty means no device filter. closeBottomSheet rebuilds
     * it from the asset flags, and it is emptied again when every asset is chosen.
     */
    private List<String> deviceIds = new ArrayList<>();
    private List<Asset> myAssets = new ArrayList<>();
    private AppBarLayout appbar;
    private RelativeLayout rl_reff_date_filter, rl_reff_selector;
    private ImageView iv_filter_reset;
    private ImageView iv_reset_filter;
    private FlowLayout flowLayout;
    private int pt_device = 20;
    /**
     * While 0, an asset-title response replaces myAssets instead of adding to it.
     */
    private int pn_device = 0;
    private Calendar fromDate;
    private Calendar toDate;
    /**
     * Date bounds in epoch milliseconds sent with the alert request; null means that bound is left
     * out.
     */
    private Long fromDateMilisec;
    private Long toDateMilisec;
    /**
     * Keys of the chosen alert types, taken from the customer's alert-filter map in the config.
     * After page 0 loads, each key is drawn as a removable chip in flowLayout.
     */
    private List<String> alertTypeList = new ArrayList<>();
    /**
     * Set by the date-reset icon and cleared by the dated applyDateFilter. While true, getFromDate
     * and getToDate return null.
     */
    private boolean resetDate = false;
    public int filter_type = 7;
    public boolean selectTodayDate = false;

    @Override
    public void refreshFragment() {
        isFromPullToRefresh = false;
        refreshPage();
    }

    /**
     * Reloads from the current pn with every filter kept. It does not reset pn or clear alerts
     * itself, so its callers (chip removal and the type dialog's Apply) do both first.
     */
    public void refreshFragmentNoChange(){
        isFromPullToRefresh = false;
        myAlertAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_alert, null);
        title = "Alerts";
    }

    @Override
    public void buildViews() {
        // A rebuilt view starts with filter_type back at 7 and with no device or date filter.
        // alertTypeList is not cleared here.
        filter_type = 7;
        deviceIds.clear();
        fromDateMilisec = null;
        toDateMilisec = null;

        iv_reset_filter = rootView.findViewById(R.id.iv_reset_filter);
        tv_select_device = rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = rootView.findViewById(R.id.ll_bottom_sheet);

        view_overlay = rootView.findViewById(R.id.view_overlay);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);


        iv_filter_reset = rootView.findViewById(R.id.iv_filter_reset);
        iv_filter_reset.setVisibility(View.GONE);
        tv_date_filter = rootView.findViewById(R.id.tv_date_filter);
        rl_reff_date_filter = rootView.findViewById(R.id.rl_reff_date_filter);
        rl_reff_date_filter.setVisibility(View.GONE);

        flowLayout = (FlowLayout) findViewById(R.id.ll_filter_list);
        flowLayout.setVisibility(View.GONE);

        appbar = rootView.findViewById(R.id.appbar);

        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressBar = (ProgressBar) findViewById(R.id.alerts_progressbar);
        listView = (ListView) findViewById(R.id.alerts_listView);

        // The adapter and this fragment share the alerts list, so clearing or filling it here
        // changes what the ListView shows.
        myAlertAdapter = new AlertAdapter(alerts, this.activity);
        listView.setAdapter(myAlertAdapter);
        myAlertAdapter.notifyDataSetChanged();
        listView.setOnScrollListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 0 with every filter kept. The flag only makes
                // onResponse skip the slide-up animation.
                isFromPullToRefresh = true;
                getAlerts();
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation bottomUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                bottomUp.setInterpolator(new LinearInterpolator());
                // asset_temp_list is the map that closeBottomSheet and tv_clear treat as per-asset
                // pending choices. Clearing it here makes each opening start from the flags
                // already stored on the Asset objects.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(bottomUp);
            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);

        TextView tv_selected = rootView.findViewById(R.id.tv_selected);

        iv_filter_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops every alert-type filter and its chips, then reloads page 0.
                flowLayout.removeAllViews();
                alertTypeList.clear();
                iv_filter_reset.setVisibility(View.GONE);
                flowLayout.setVisibility(View.GONE);
                getAlerts();
            }
        });

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Applying turns the sheet's pending choices into deviceIds; the reload itself
                // waits until the slide-down animation ends.
                closeBottomSheet(true);
            }
        });

        RecyclerView recyclerView;
        LinearLayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView = rootView.findViewById(R.id.rv_layout);
        recyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AssetChooserAdapter(myAssets, activity);
        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Copies each pending choice in asset_temp_list onto its Asset as the sheet
                // scrolls. Assets with no entry in the map keep their current flag.
                for (Asset asset : myAssets) {
                    if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                    }
                }
            }
        });


        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselects every asset and records false for each one in the pending map. A later
                // apply then leaves deviceIds empty, and the label reads all assets.
                for (Asset asset : myAssets) {
                    if (asset.isSelected()) {
                        asset.setSelected(false);
                    }
                    mAdapter.asset_temp_list.put(asset.getId(), false);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops both date bounds and hides the date chip. resetDate makes getFromDate and
                // getToDate report no range until a new one is applied.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getAlerts();
                selectTodayDate = true;
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker gets this fragment as its OnDateFilter together with the current
                // filter_type, and reports back through the applyDateFilter overloads.
                new DatePickerHelper(activity, TrackApplication.background, true, instance, filter_type);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshPage() {
        // Resets paging and the device filter, then reloads alerts. Unless the call comes from
        // pull-to-refresh, it also resets pn_device and reloads the asset titles (request 1),
        // which then replace myAssets.
        pn = 0;
        alerts.clear();
        deviceIds.clear();
        myAlertAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
        if (!isFromPullToRefresh) {
            pn_device = 0;
            process(1);
        }
    }

    public void getAlerts() {
        // Reloads page 0 with all filters kept. Every date or type filter change ends here.
        pn = 0;
        alerts.clear();
        myAlertAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public void onResponse(GenericResponse responseValue, APIError error, int request) {
        // Every response, whether success or failure, hides the spinners and clears loading, so
        // onScroll can ask for a page again.
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        if (request == 0) {
            // Page 0 is the only case that redraws the device label and the type chips, so they
            // always match the filters of the last fresh load.
            if (pn == 0) {
                if (Utils.handleResponse(this, error, responseValue, activity, false, request)) {
                    // An empty deviceIds means no device filter, so the label shows the localized
                    // all-assets text.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                    } else if (deviceIds.size() == 1) {
                        // With one id, the label uses a title from myAssets. If no asset matches,
                        // the label keeps its previous text.
                        for (Asset asset : myAssets) {
                            if (asset.getId() == deviceIds.get(0)) {
                                tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        // With several ids, only the count is shown: three ids give "3" followed
                        // by the localized assets-selected text.
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.assets_selected)));
                    }


                    if (alertTypeList.size() > 0) {
                        // The chips are rebuilt from scratch on each page 0 response, one per key
                        // in alertTypeList, with the reset icon shown beside them.
                        flowLayout.removeAllViews();
                        flowLayout.setVisibility(View.VISIBLE);
                        iv_filter_reset.setVisibility(View.VISIBLE);
                        for (String type : alertTypeList) {
                            View geoItem = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                            TextView tv_geo_title = geoItem.findViewById(R.id.tv_geo_title);
                            ImageView iv_remove_geo = geoItem.findViewById(R.id.iv_remove_geo);
                            iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Removing a chip removes its key and reloads page 0. The next
                                    // response redraws the chips without it.
                                    alertTypeList.remove(type);
                                    pn = 0;
                                    alerts.clear();
                                    refreshFragmentNoChange();
                                }
                            });
                            // The chip text is the value mapped to this key in the config's
                            // alert-filter map.
                            tv_geo_title.setText(app.getConfig().getCustomer().getAlertFilters().get(type));
                            flowLayout.addView(geoItem);
                        }
                    } else {
                        flowLayout.removeAllViews();
                        flowLayout.setVisibility(View.GONE);
                        iv_filter_reset.setVisibility(View.GONE);
                    }


                    AlertListResponse alertListResponse = (AlertListResponse) responseValue;
                    // A non-empty page 0 replaces the list. An empty or null page leaves the list
                    // as it is. If the list is then empty, the server's ed message is shown, or
                    // the localized no-alerts text when ed is empty.
                    if (alertListResponse.getData() != null && !alertListResponse.getData().isEmpty()) {
                        alerts.clear();
                        alerts.addAll(alertListResponse.getData());
                        myAlertAdapter.notifyDataSetChanged();

                        hasNext = alertListResponse.isHm();
                        // The slide-up animation runs only on loads that did not come from
                        // pull-to-refresh, and only while the fragment is attached to an activity.
                        if (!isFromPullToRefresh) {
                            if (getActivity() != null) {
                                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                                listView.startAnimation(slideUp);
                            }
                        }
                        myAlertAdapter.notifyDataSetChanged();
                    } else {
                        if (alerts.isEmpty()) {
                            String message = responseValue.getEd();
                            if (!Utils.isNotEmpty(message)) {
                                message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_alerts_found));
                            }
                            showError(message);
                        }
                    }
                }
            } else {
                // Later pages only append. An empty page adds nothing, but hasNext is still
                // updated from isHm.
                if (Utils.handleResponse(this, error, responseValue, activity, request)) {
                    AlertListResponse alertListResponse = (AlertListResponse) responseValue;
                    if (!alertListResponse.getData().isEmpty()) {
                        alerts.addAll(alertListResponse.getData());
                        myAlertAdapter.notifyDataSetChanged();
                    }
                    hasNext = alertListResponse.isHm();
                } else {
                    // A failed page is undone so the next scroll asks for it again. For example,
                    // if page 2 fails, pn goes back to 1 and the next scroll raises it to 2.
                    pn--;
                }
            }
        } else if (request == 1) {
            loading = false;

            if (Utils.handleResponse(this, error, responseValue, activity, request)) {
                List<Asset> fetchedDeviceList = ((DeviceListResponse) responseValue).getData();

                if (pn_device == 0) {
                    // A fresh asset load replaces the sheet's list, so assets that no longer exist
                    // do not linger.
                    myAssets.clear();

                    // The device selector row is shown only when more than one asset comes back.
                    // With one or none, it keeps its layout visibility.
                    if (fetchedDeviceList != null && fetchedDeviceList.size() > 1) {
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    }
                }
                if (fetchedDeviceList != null) {
                    myAssets.addAll(fetchedDeviceList);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void process(int type) {
        loading = true;
        switch (type) {
            case 0:
                TrackAPIManager.getInstance().alerts(instance, app.getConfig().getUrls().get("alerts"), app.getCurrentUser(), pn, total, deviceIds, fromDateMilisec, toDateMilisec, alertTypeList);
                break;
            case 1:
                List<String> assetTypes = new ArrayList<>();
                assetTypes.add("VEHICLE");
                assetTypes.add("ASSET");
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), assetTypes, type);
                break;
        }
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateString, String toDateString, int filter_type, KeyValue selectedEndDateValue) {
        resetDate = false;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.filter_type = filter_type;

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

        rl_reff_date_filter.setVisibility(View.VISIBLE);
        // The date chip shows both date strings followed by the text Utils gives for filter_type.
        tv_date_filter.setText(fromDateString + " - " + toDateString + Utils.getTypeText(activity, filter_type));
        getAlerts();
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateString, String toDateString, String startDate, String endDate, boolean isDateRangeType, boolean showEndDateFilter, int filter_type, KeyValue selectedEndDateValue) {

    }

    @Override
    public void applyDateFilter(int filter_type) {
        this.filter_type = filter_type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getAlerts();
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateString, LinkedHashMap<String, Object> extraFilter) {

    }

    @Override
    public Calendar getFromDate() {
        if (!resetDate) {
            return fromDate;
        }
        return null;
    }

    @Override
    public Calendar getToDate() {
        if (!resetDate) {
            return toDate;
        }
        return null;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading || totalItemCount == 2) {
            return;
        }

        int l = firstVisibleItem + visibleItemCount;

        if ((alerts.size() > 0 && hasNext && totalItemCount <= l)) {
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

    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int request) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * With apply, each pending choice is first written onto its Asset, and deviceIds is rebuilt
     * from every selected flag. Without apply, deviceIds is left as it was. Hiding the sheet and
     * the reload both wait until the slide-down animation ends.
     */
    public void closeBottomSheet(boolean apply) {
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

                // For example, with 4 assets and all 4 chosen, deviceIds is emptied, and the label
                // after the reload reads all assets.
                if (apply) {
                    // selecting every asset is the same as no asset filter
                    if(deviceIds.size() == myAssets.size()){
                        deviceIds.clear();
                    }
                    // A changed device filter makes the old rows stale, so the list is cleared and
                    // page 0 is fetched again.
                    alerts.clear();
                    pn = 0;
                    myAlertAdapter.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    process(0);

                } else {
                    // On cancel, assets touched in the sheet get back the flag of the device
                    // filter in force. This stops a dismissed choice from showing as selected the
                    // next time the sheet opens.
                    for (Asset asset : myAssets) {
                        if (mAdapter.asset_temp_list.get(asset.getId()) != null) {
                            asset.setSelected(deviceIds.contains(asset.getId()));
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

    public void showFilter() {

        // Returns while the dialog is already showing, so repeated taps never stack dialogs.
        if (dialogFilter != null && dialogFilter.isShowing()) {
            return;
        }
        dialogFilter = new Dialog(activity);
        dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogFilter.setContentView(R.layout.layout_alert_filter);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogFilter.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialogFilter.show();
        LinearLayout ll_geo_tags = (LinearLayout) dialogFilter.findViewById(R.id.ll_filter);
        FontLightTextView tv_apply = (FontLightTextView) dialogFilter.findViewById(R.id.tv_apply);
        FontLightTextView tv_clear = (FontLightTextView) dialogFilter.findViewById(R.id.tv_clear);
        final List<CheckBox> list = new ArrayList<>();
        // Choices are made on a copy of alertTypeList. Closing the dialog discards them, and only
        // Apply writes them back.
        final List<String> selectedTypes = new ArrayList<>();
        selectedTypes.addAll(alertTypeList);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Builds one row per key in the config's alert-filter map. The key becomes the CheckBox
        // tag, and its mapped value is the visible title.
        for (String name : app.getConfig().getCustomer().getAlertFilters().keySet()) {
            View tagView = inflater.inflate(R.layout.item_filter, null);
            FontLightTextView tv_geo_tag_title = (FontLightTextView) tagView.findViewById(R.id.tv_filter_name);
            CheckBox cb_geotag = (CheckBox) tagView.findViewById(R.id.cb_filter);
            cb_geotag.setTag(name);
            list.add(cb_geotag);
            if (alertTypeList.contains(name)) {
                cb_geotag.setChecked(true);
            } else {
                cb_geotag.setChecked(false);
            }
            // The listener is attached after the initial check state is set. Keys already copied
            // from alertTypeList are therefore not added to selectedTypes a second time.
            cb_geotag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedTypes.add((String) cb_geotag.getTag());
                    } else {
                        if (selectedTypes.contains((String) cb_geotag.getTag())) {
                            selectedTypes.remove((String) cb_geotag.getTag());
                        }
                    }
                }
            });
            tv_geo_tag_title.setText(app.getConfig().getCustomer().getAlertFilters().get(name));
            ll_geo_tags.addView(tagView);

            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere on the row flips the box, which fires the listener above
                    // and updates selectedTypes.
                    cb_geotag.setChecked(!cb_geotag.isChecked());
                }
            });
        }
        (dialogFilter.findViewById(R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFilter.dismiss();
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the working copy and unchecks every box; alertTypeList stays unchanged
                // until Apply.
                selectedTypes.clear();
                for (CheckBox checkBox : list) {
                    checkBox.setChecked(false);
                }
            }
        });

        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the type filter with the dialog's choices, resets to page 0 with an
                // empty list, and reloads. The next page 0 response redraws the chips.
                alertTypeList.clear();
                alertTypeList.addAll(selectedTypes);
                pn = 0;
                alerts.clear();
                refreshFragmentNoChange();
                dialogFilter.dismiss();
            }
        });
    }
}
