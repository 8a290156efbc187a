/*
 * Shows a paged list of trips for the asset held by the hosting AssetDetailActivity, optionally
 * limited to a date range. getTrips resets paging and empties the list, then process asks for page
 * pn of size total, passing the asset id and the optional from/to milliseconds. onResponse
 * replaces the list when pn is 0, appends otherwise, and keeps the reply's isHm as hasNext.
 * onScroll asks for the next page once the last row is visible, guarded by loading. The date
 * filter callbacks set or clear the millisecond bounds and then restart from page zero.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.TripListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TripResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as its own scroll listener, row click listener, API callback and date filter target, so
 * every one of those callbacks reads and writes the fields below.
 */
public class AssetTripFragment extends GenericFragment implements AbsListView.OnScrollListener, TripListAdapter.OnItemClickListener, APICallBack, OnDateFilter {

    private AssetTripFragment instance;
    private AssetDetailActivity baseActivity;
    private View error_layout;
    private FontTextView error_message;
    private ProgressBar progressBar;
    private FontTextView tv_date_filter;
    private ImageView iv_reset_filter;
    /**
     * Null means no bound on that side and is passed as null to the trips request; applyDateFilter
     * sets both, and the reset button and the type-only filter clear both.
     */
    private Long fromDateMilisec, toDateMilisec;
    /**
     * Handed to DatePickerHelper when the picker opens and overwritten by both working
     * applyDateFilter overloads.
     */
    public int filter_type = 7;
    private StickyListHeadersListView rv_list;
    private RelativeLayout rl_reff_date_filter;
    private Calendar fromDate, toDate;
    private SwipeRefreshLayout swipe_refresh_layout;
    private TripListAdapter tripListAdapter;
    private boolean isFromPullToRefresh;
    /**
     * pn is the zero-based page sent with each request and total the page size; total is only
     * assigned here, so the check in onScroll always takes the loading branch.
     */
    private int pn=0, total=20;
    /**
     * loading is set by process and cleared at the end of onResponse, so onScroll cannot start a
     * second page while one is out; hasNext holds the last stored isHm.
     */
    private boolean loading = false, hasNext = false;
    /**
     * The same list object is given to the adapter and only ever cleared or appended to, so
     * notifyDataSetChanged is enough to show changes.
     */
    private List<Trip> trips = new ArrayList<>();

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        baseActivity = (AssetDetailActivity) getActivity();
        rootView = inflater.inflate(R.layout.fragment_trip_listing, container, false);
        title = "Trips";
    }

    @Override
    public void buildViews() {
        // Bounds are cleared whenever views are built, so the first load is unfiltered.
        fromDateMilisec = null;
        toDateMilisec = null;
        tv_date_filter = rootView.findViewById(R.id.tv_date_filter);
        rl_reff_date_filter = rootView.findViewById(R.id.rl_reff_date_filter);
        // The bar showing the chosen range stays hidden until applyDateFilter makes it visible.
        rl_reff_date_filter.setVisibility(View.GONE);
        iv_reset_filter = rootView.findViewById(R.id.iv_reset_filter);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        progressBar = (ProgressBar) findViewById(R.id.trip_progressbar);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        rv_list = (StickyListHeadersListView) findViewById(R.id.rv_list);

        tripListAdapter = new TripListAdapter(trips, false, app);
        tripListAdapter.setOnItemClickListener(this);

        rv_list.setOnScrollListener(instance);
        rv_list.setAdapter(tripListAdapter);
        tripListAdapter.notifyDataSetChanged();
        // Row taps reach onItemClick(Trip) through the adapter listener set above; this list
        // listener does nothing.
        rv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int pos, long arg3) {
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks the reload as a pull, which makes onResponse skip the entry animation.
                isFromPullToRefresh = true;
                getTrips();
            }
        });

        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fromDateMilisec = null;
                toDateMilisec = null;
                rl_reff_date_filter.setVisibility(View.GONE);
                getTrips();
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This fragment is the OnDateFilter target, so a picked range comes back through
                // applyDateFilter.
                new DatePickerHelper(baseActivity, TrackApplication.background, true, instance, filter_type);
            }
        });
    }

    @Override
    public void refreshFragment() {
        // A reload not started by a pull, so the list animates in when page 0 arrives.
        isFromPullToRefresh = false;
        getTrips();
    }

    /**
     * Setting pn to 0 before the request makes onResponse take the replacing branch; hasNext is
     * false until that reply says otherwise.
     */
    public void getTrips(){
        pn = 0;
        hasNext = false;
        trips.clear();
        tripListAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        process(0);
    }

    /**
     * Reloads only when nothing is shown and no request is out, so an open request is never
     * doubled.
     */
    public void refreshFragmentNoData() {
        if(trips.size() <= 0 && !loading){
            refreshFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    public Object getEntity(int pos) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Both spinners are hidden before anything else, whatever the outcome. Page 0 and later pages
     * call different handleResponse overloads; loading is cleared last so onScroll may page again.
     */
    public void onResponse(GenericResponse resp, APIError err, int requestCode) {
        progressBar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        if(pn == 0){
            if(Utils.handleResponse(this, err, resp, baseActivity, false, requestCode)) {
                TripResponse tripResponse = (TripResponse) resp;
                if(tripResponse.getData() != null && tripResponse.getData().size() > 0) {
                    trips.clear();
                    trips.addAll(tripResponse.getData());
                    tripListAdapter.notifyDataSetChanged();
                    // Only a non-empty first page updates hasNext; an empty one leaves the false
                    // set by getTrips, so no paging follows.
                    hasNext = tripResponse.isHm();
                    if (!isFromPullToRefresh && getActivity() != null) {
                        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                        rv_list.startAnimation(animation);
                    }
                    tripListAdapter.notifyDataSetChanged();
                }else{
                    if(trips.isEmpty()) {
                        String msg = resp.getEd();
                        // The server's ed text is shown when present; otherwise the localized
                        // no_trip string.
                        showError(Utils.isNotEmpty(msg) ? msg : Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_trip)));
                    }
                }
            }
        }else{
            if(Utils.handleResponse(this, err, resp, baseActivity, requestCode)) {
                TripResponse tripResponse = (TripResponse) resp;
                if(tripResponse.getData() != null && !tripResponse.getData().isEmpty()) {
                    trips.addAll(tripResponse.getData());
                    tripListAdapter.notifyDataSetChanged();
                }
                hasNext = tripResponse.isHm();
            }else{
                // Undoes the increment made in onScroll, so the next scroll to the end asks for
                // the same page again.
                pn--;
            }
        }
        loading = false;
    }

    private void showError(String msg){
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
        error_message.setTextColor(TrackApplication.primary);
    }

    /**
     * requestCode is not used here; the asset id is null when the activity holds no asset, and the
     * bounds are null when no range is set.
     */
    public void process(int requestCode) {
        loading = true;

        TrackAPIManager.getInstance().trips(this, app.getConfig().getUrls().get("trips"), app.getCurrentUser(), pn, total,
                baseActivity.getAsset() != null ? baseActivity.getAsset().getId() : null, fromDateMilisec, toDateMilisec);
    }

    /**
     * The Calendars are kept for getFromDate and getToDate; the label reads start, " - ", end and
     * the type text, and the list reloads from page 0.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String sDate, String eDate, int type, KeyValue extra) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();
        rl_reff_date_filter.setVisibility(View.VISIBLE);
        tv_date_filter.setText(sDate + " - " + eDate + Utils.getTypeText(baseActivity, type));
        filter_type = type;
        getTrips();
    }

    /**
     * A type chosen without a range drops any previous bounds and reloads unfiltered.
     */
    @Override
    public void applyDateFilter(int type) {
        filter_type = type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_reff_date_filter.setVisibility(View.GONE);
        getTrips();
    }

    @Override
    public Calendar getFromDate() {
        return fromDate;
    }

    @Override
    public Calendar getToDate() {
        return toDate;
    }

    @Override
    public void onItemClick(Trip trip) {
        // The map opens only when the permission check returns View.VISIBLE.
        if(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.asset_trip_view)) == View.VISIBLE)
            baseActivity.showMap(trip);
    }

    @Override
    public void applyDateFilter(Calendar from, Calendar to, String fdate, String tdate, String fromLong, String toLong, boolean isShowAll, boolean isShowEmptyAlert, int type, KeyValue extra) {

    }

    @Override
    public void applyDateFilter(Calendar from, Calendar to, String title, LinkedHashMap<String, Object> params) {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    /**
     * i is the first visible position, i1 the visible count and i2 the total item count. With 20
     * trips loaded, first visible 15 and 5 visible, 15 + 5 = 20 >= 20, so page pn + 1 is
     * requested.
     */
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        if (!loading && (i2 != (2)) && hasNext && (i + i1) >= i2) {
            if(total == 20) {
                progressBar.setVisibility(View.VISIBLE);
                // Set before process so scroll events arriving during the call are ignored.
                loading = true;
                pn = pn + 1;
                process(0);
            } else
                progressBar.setVisibility(View.GONE);
        }
    }

}
