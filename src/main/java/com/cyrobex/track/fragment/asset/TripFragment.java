/*
 * Shows a paged list of trips in a sticky-header list, with a vehicle chooser in a bottom sheet
 * and a date filter that narrow the trip query. Every request goes through process: type 0 fetches
 * one trip page using pageNumber, total, deviceIds and the two millisecond bounds, and type 1
 * fetches one page of vehicle assets using pn_device and pt_device. Both kinds of answer arrive in
 * onResponse, which switches on the request type; trip page 0 replaces the list and later pages
 * are appended. The loading flag is shared by both request kinds and stops both scroll listeners
 * from starting another page while a request is pending. buildViews must run before getTrips, the
 * filter callbacks or closeBottomSheet, because they use the views and adapters it creates.
 */
package com.cyrobex.track.fragment.asset;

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
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.adapter.TripListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TripResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class TripFragment extends GenericFragment implements AbsListView.OnScrollListener, TripListAdapter.OnItemClickListener, APICallBack, OnDateFilter {

    /**
     * Vehicles shown in the bottom sheet, filled by type 1 responses; the first asset page
     * (pn_device 0) replaces the list and later pages are appended.
     */
    List<Asset> assets = new ArrayList<>();

    private StickyListHeadersListView rv_list;
    private TripListAdapter tripListAdapter;
    /**
     * Zero-based trip page sent with type 0 requests; onScroll increments it, getTrips,
     * refreshFragmentNoChange and closeBottomSheet reset it to 0, and a failed later page steps it
     * back.
     */
    private int pageNumber = 0;
    /**
     * Page size sent with each trip request; onScroll asks for further pages only while it equals
     * 20.
     */
    private int total = 20;
    /**
     * True from process until the next onResponse of either type; it starts true so no scroll can
     * request a page before the first answer arrives.
     */
    private boolean loading = true;
    /**
     * Taken from the server's isHm flag on each trip page; onScroll loads more only while it is
     * true.
     */
    private boolean hasNext = false;
    private List<Trip> trips = new ArrayList<>();
    private AssetChooserAdapter mAdapter;

    private ImageView iv_reset_filter;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * True when the swipe gesture started the reload; getTrips then skips reloading the assets and
     * onResponse skips the slide-up animation.
     */
    private boolean isFromPullToRefresh;
    /**
     * Set to this in init so anonymous listeners can pass the fragment itself as scroll listener,
     * date callback and API callback.
     */
    private TripFragment instance;
    /**
     * Calendars last chosen in the date filter; getFromDate and getToDate return them unless
     * resetDate is set.
     */
    private Calendar fromDate;
    private Calendar toDate;
    private RelativeLayout rl_reff_date_filter, rl_reff_selector;
    private View view_overlay;
    private FontTextView tv_select_device, tv_device_selected_name;
    private ProgressBar progressBar;
    private LinearLayout ll_bottom_sheet;
    /**
     * Bounds sent with every trip request; null is sent when no date range is active.
     */
    private Long fromDateMilisec, toDateMilisec;

    private boolean isBottomSheetVisible = false;
    /**
     * Ids of the chosen vehicles sent with each trip request; an empty list shows the all-vehicles
     * label, and closeBottomSheet empties it when every loaded asset is chosen.
     */
    private List<String> deviceIds = new ArrayList<>();


    /**
     * Page size and zero-based page number for the asset request.
     */
    private int pt_device = 20;
    private int pn_device = 0;
    /**
     * Set by the reset button and cleared by the dated applyDateFilter; while true the getters
     * hand back null instead of the stored calendars.
     */
    private boolean resetDate = false;
    private FontTextView tv_date_filter, error_message;
    private View error_layout;
    /**
     * Gate for refreshFragmentNoChange; it is set back to true by any trip response, so repeated
     * calls before that are ignored.
     */
    private boolean refreshComplete = true;
    private AppBarLayout appbar;

    public boolean selectTodayDate = false;
    /**
     * Filter type passed to DatePickerHelper; buildViews sets it to 7 and each applyDateFilter
     * call replaces it with the chosen value.
     */
    public int filter_type = 7;

    @Override
    public void refreshFragment() {
        isFromPullToRefresh = false;
        getTrips();
    }

    /**
     * Re-requests the first trip page with the current device ids and dates without clearing the
     * list first; the page 0 response replaces the list.
     */
    public void refreshFragmentNoChange() {

        if (refreshComplete) {
            refreshComplete = false;
            pageNumber = 0;

            isFromPullToRefresh = false;
            tripListAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_trip_listing, null);
        title = "Trips";
    }

    @Override
    public void buildViews() {
        filter_type = 7;
        deviceIds.clear();
        fromDateMilisec = null;
        toDateMilisec = null;
        FontTextView clearView = (FontTextView) findViewById(R.id.tv_clear);
        tv_date_filter = rootView.findViewById(R.id.tv_date_filter);
        rl_reff_date_filter = rootView.findViewById(R.id.rl_reff_date_filter);
        rl_reff_date_filter.setVisibility(View.GONE);
        iv_reset_filter = rootView.findViewById(R.id.iv_reset_filter);
        tv_select_device = rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,TrackApplication.background);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        appbar = rootView.findViewById(R.id.appbar);

        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressBar = (ProgressBar) findViewById(R.id.trip_progressbar);
        rv_list = (StickyListHeadersListView) findViewById(R.id.rv_list);
        // The adapter is given the trips list itself, so later clear and addAll calls show up
        // after notifyDataSetChanged.
        tripListAdapter = new TripListAdapter(trips, true, app);
        rv_list.setAdapter(tripListAdapter);
        tripListAdapter.notifyDataSetChanged();
        rv_list.setOnScrollListener(instance);
        tripListAdapter.setOnItemClickListener(this);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads trip page 0 only; the asset list stays as it is.
                isFromPullToRefresh = true;
                getTrips();
            }
        });

        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;

                // Expands the app bar so the sheet opens with the header fully visible.
                appbar.setExpanded(true);

                Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                slideUpAnimation.setInterpolator(new LinearInterpolator());
                // Drops pending choices so the sheet starts from the selection flags already
                // stored on each asset.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(slideUpAnimation);

            }
        });

        TextView tv_selected = ((TextView) rootView.findViewById(R.id.tv_selected));

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomSheet(true);
            }
        });

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rv_layout = rootView.findViewById(R.id.rv_layout);
        rv_layout.setLayoutManager(layoutManager);

        mAdapter = new AssetChooserAdapter(assets, activity);
        rv_layout.setAdapter(mAdapter);

        rv_layout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Copies pending choices from asset_temp_list, keyed by asset id, onto the assets;
                // a null entry means that asset has no pending change.
                for (Asset asset : assets) {
                    Boolean temp = mAdapter.asset_temp_list.get(asset.getId());
                    if (temp != null) {
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                    }

                }
                // Loads the next asset page once the last row is on screen: with 20 rows, first
                // visible 14 and 6 visible, 14 + 6 >= 20, so pn_device goes up by one and type 1
                // is requested.
                if (dy > 0) //check for scroll down
                {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

                    if (!loading && visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        //scroll to last item so get next page
                        loading = true;
                        pn_device++;
                        process(1);
                    }
                }
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the stored flags and the pending map; deviceIds stays as it was
                // until the sheet is applied.
                for (Asset asset : assets) {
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
            public void onClick(View v) {
                // Nulling both bounds and reloading drops the date range from the query; resetDate
                // also makes the getters return null from now on.
                resetDate = true;
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getTrips();
                selectTodayDate = true;
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper receives the fragment as its OnDateFilter callback together with the
                // current filter type.
                new DatePickerHelper(activity, TrackApplication.background, true, instance, filter_type);
            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void getTrips() {
        // Starts a fresh query from page 0 and clears deviceIds as well, so any vehicle filter is
        // dropped from the trip request.
        pageNumber = 0;
        trips.clear();
        deviceIds.clear();

        tripListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);

        // Asset page 0 is also requested unless the reload came from the swipe gesture; pn_device
        // is reset so that response replaces the asset list.
        if (!isFromPullToRefresh) {
            pn_device = 0;
            process(1);
        }


    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestType) {
        // Any response, of either type and successful or not, hides the spinners and clears
        // loading.
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        if (requestType == 0) {
            // Any trip response reopens the gate used by refreshFragmentNoChange, even a failed
            // one.
            refreshComplete = true;
            if (pageNumber == 0) {
                if (Utils.handleResponse(this, error, genericResponse, activity, false, requestType)) {
                    // Header label: no ids shows all vehicles, one id shows the matching asset's
                    // title, more shows the count, e.g. 3 ids gives "3 " plus the
                    // vehicles-selected text.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_vehicles));
                    } else if (deviceIds.size() == 1) {
                        for (Asset asset : assets) {
                            if (asset.getId() == deviceIds.get(0)) {
                                tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(activity,getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.vehicles_selected)));
                    }

                    TripResponse response = (TripResponse) genericResponse;
                    refreshComplete = true;
                    // A non-empty first page replaces the whole list, which is why
                    // refreshFragmentNoChange can leave old trips in place until the answer
                    // arrives.
                    if (response.getData() != null && response.getData().size() > 0) {
                        trips.clear();
                        trips.addAll(response.getData());
                        tripListAdapter.notifyDataSetChanged();
                        // hasNext follows the server flag when the page has data; an empty page
                        // clears it.
                        hasNext = response.isHm();
                        if (!isFromPullToRefresh && getActivity()!=null) {
                            Animation slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                            rv_list.startAnimation(slideUpAnimation);
                        }
                        tripListAdapter.notifyDataSetChanged();
                    } else {
                        hasNext = false;
                        // The error view appears only when no trips remain, using the server's ed
                        // text or the no-trip string when that is empty; after
                        // refreshFragmentNoChange the old trips stay on screen instead.
                        if(trips.isEmpty()) {
                            String error_message = genericResponse.getEd();
                            if (!Utils.isNotEmpty(error_message)) {
                                error_message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_trip));
                            }
                            showError(error_message);
                        }
                    }
                }
            } else {

                // Later pages are appended; on failure pageNumber goes back, so if page 2 fails it
                // returns to 1 and the next scroll to the end asks for page 2 again.
                if (Utils.handleResponse(this, error, genericResponse, activity, requestType)) {
                    TripResponse response = (TripResponse) genericResponse;
                    if (!response.getData().isEmpty()) {
                        trips.addAll(response.getData());
                        tripListAdapter.notifyDataSetChanged();
                    }
                    hasNext = response.isHm();
                } else {
                    pageNumber--;
                }
            }
        } else if (requestType == 1) {
            loading = false;
            if (Utils.handleResponse(this, error, genericResponse, activity, requestType)) {
                List<Asset> datas = ((DeviceListResponse) genericResponse).getData();
                // The first asset page replaces the list; the selector row is made visible only
                // when that page holds more than one asset.
                if (pn_device == 0) {
                    assets.clear();
                    if (datas != null && datas.size() > 1) {
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    }
                }

                if (datas != null) {
                    assets.addAll(datas);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public void process(int REQ_TYPE) {
        // Marks a request as pending before either call so the scroll listeners wait for its
        // response.
        loading = true;
        switch (REQ_TYPE) {
            case 0:
                TrackAPIManager.getInstance().trips(this, app.getConfig().getUrls().get("trips"), app.getCurrentUser(), pageNumber, total, deviceIds, fromDateMilisec, toDateMilisec);
                break;
            case 1:
                TrackAPIManager.getInstance().assets(instance, app.getCurrentUser(), "VEHICLE", REQ_TYPE, pn_device, pt_device, null, null, false, null);
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2) {
            //Call next page
            if (hasNext && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                if (total == 20) {
                    progressBar.setVisibility(View.VISIBLE);
                    loading = true;
                    pageNumber++;
                    process(0);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public Object getEntity(int position) {
        return null;
    }


    @Override
    public void applyDateFilter(Calendar fromCal, Calendar toCal, String startLabel, String endLabel, String weekStartLabel, String weekEndLabel, boolean isWeekRange, boolean isCurrentDate, int position, KeyValue option) {

    }


    @Override
    public void applyDateFilter(Calendar fromCal, Calendar toCal, String label, LinkedHashMap<String, Object> filterHashMap) {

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
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }


    private void showError(String error_message_) {
        // Shows the message in the error layout; the trip list itself is left as it is.
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error_message_);
    }

    @Override
    public void onItemClick(Trip trip) {
        // Opens the trip on the map only when the trip-view permission resolves to VISIBLE.
        Integer visibility = Utils.getPermissionVisibility(activity, getResources().getString(R.string.asset_trip_view));
        if (visibility == View.VISIBLE) {
            activity.showMap(trip);
        }
    }

    @Override
    public void applyDateFilter(Calendar fromCal, Calendar toCal, String startLabel, String endLabel, int filter_type, KeyValue defaultValues) {
        resetDate = false;
        fromDate = fromCal;
        toDate = toCal;

        this.filter_type = filter_type;

        // Mutates the given calendars: the start becomes 00:00:00 and the end 23:59:59 of its day,
        // so a range from day A to day B covers all of both days; milliseconds are left as they
        // were.
        if (fromCal != null && toCal != null) {
            fromCal.set(Calendar.HOUR_OF_DAY, 0);
            fromCal.set(Calendar.MINUTE, 0);
            fromCal.set(Calendar.SECOND, 0);

            toCal.set(Calendar.HOUR_OF_DAY, 23);
            toCal.set(Calendar.MINUTE, 59);
            toCal.set(Calendar.SECOND, 59);
        }

        fromDateMilisec = fromCal != null ? Long.valueOf(fromCal.getTimeInMillis()) : null;
        toDateMilisec = toCal != null ? Long.valueOf(toCal.getTimeInMillis()) : null;

        rl_reff_date_filter.setVisibility(View.VISIBLE);
        // Label is the start and end labels joined by a dash, followed by the text for the filter
        // type.
        tv_date_filter.setText(startLabel + " - " + endLabel + Utils.getTypeText(activity, filter_type));

        getTrips();
    }

    @Override
    public void applyDateFilter(int position) {
        filter_type = position;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getTrips();
    }

    public boolean isBottomSheetOpened() {
        // Reports whether the vehicle sheet is open; it turns false only when the closing
        // animation ends.
        return isBottomSheetVisible;
    }

    public void closeBottomSheet(boolean apply) {
        // With apply true, pending choices from asset_temp_list are written onto the assets and
        // deviceIds is rebuilt from every selected asset; with false, deviceIds keeps its earlier
        // value and the assets are marked again from it.
        if (apply) {
            deviceIds.clear();
            for (Asset asset : assets) {
                Boolean temp = mAdapter.asset_temp_list.get(asset.getId());
                if (temp != null) {
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }
            for (Asset s : assets) {
                if (s.isSelected())
                    deviceIds.add(s.getId());
            }
        }
        // State changes and the reload wait until the slide-down animation ends, so the sheet
        // stays marked open while it animates.
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (apply) {
                    // all devices selected means no filter
                    if (deviceIds.size() == assets.size()) {
                        deviceIds.clear();
                    }
                    // Restarts the trip query at page 0 with the new deviceIds; the asset list is
                    // not reloaded.
                    trips.clear();
                    pageNumber = 0;
                    tripListAdapter.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    process(0);

                } else {
                    // Without apply, pending choices are discarded by setting each asset's flag
                    // from whether its id is in deviceIds.
                    for (Asset asset : assets) {
                        asset.setSelected(deviceIds.contains(asset.getId()));
                    }
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_bottom_sheet.startAnimation(slideDownAnimation);

    }
}
