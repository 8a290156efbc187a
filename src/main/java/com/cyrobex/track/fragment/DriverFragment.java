/*
 * Shows the driver list page by page and opens a driver dialog from the header add icon.
 * getDrivers clears the list and calls process for page 0; process sends a TableState window
 * through TrackAPIManager.driverList, and onResponse adds the rows to the layouts list shown by
 * the LayoutAdapter. onScroll requests the next page once the list end is visible and the last
 * reply set hasNext. A pull-to-refresh that arrives while a request is pending is held in
 * refreshPending and replayed when that reply comes back.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class DriverFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private ProgressBar pb_loader;
    private SwipeRefreshLayout swipe_refresh_layout;
    private FontTextView error_message;
    private View error_layout;
    private DriverFragment instance;

    /**
     * Zero-based page; each request's window starts at pn * total.
     */
    private int pn = 0;
    private int total = 20;
    /**
     * Set by process and cleared by onResponse; it starts true, so no scroll paging happens before
     * the first reply.
     */
    private boolean loading = true;
    /**
     * Set when a pull-to-refresh arrives while loading; onResponse then discards the reply and
     * reloads.
     */
    private boolean refreshPending = false;
    private boolean hasNext = false;

    private LayoutAdapter layoutAdapter;

    /**
     * The same list object goes to the adapter and to each updateList call.
     */
    private List<Layout> layouts = new ArrayList<>();

    public DriverFragment() {
    }

    @Override
    protected void refreshFragment() {
        // Unlike the swipe handler, this path does not check loading and calls getDrivers straight
        // away.
        getDrivers();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_generic_list, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        ListView list_view = (ListView) findViewById(R.id.list_view);
        layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_DRIVER");
        list_view.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(instance);
        // Passes the localized add-driver label to the host activity's createIconVisibility; the
        // icon's click is handled in onClick.
        activity.createIconVisibility(Utils.getLocaleValue(activity, getResources().getString(R.string.add_driver)));

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A page still loading would be appended to the refreshed list, so the refresh
                // waits for its response.
                if (loading) {
                    refreshPending = true;
                    return;
                }
                getDrivers();
            }
        });

    }

    private void getDrivers() {
        // Does nothing when isAvailable is false; otherwise page 0 is loaded into an emptied list.
        if(isAvailable()){
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();

            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The reply of the request that was pending during the refresh is thrown away, and loading
        // is cleared before getDrivers sends page 0.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            getDrivers();
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        if (requestCode == 0) {
            // Only the first page shows the empty message. A later page adds rows only when it
            // brings them, and always updates hasNext.
            if(pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;

                    layouts.addAll(layoutResponse.getData());
                    hasNext = layoutResponse.isHm();

                    if (layouts.isEmpty()) {
                        String erm = response.getEd();
                        if(!Utils.isNotEmpty(erm)) {
                            erm = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_driver_found));
                        }
                        showError(erm);
                    }

                    layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_DRIVER");
                    layoutAdapter.notifyDataSetChanged();
                }
            } else {
                if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;

                    if (!layoutResponse.getData().isEmpty()) {
                        layouts.addAll(layoutResponse.getData());
                        layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_DRIVER");
                        layoutAdapter.notifyDataSetChanged();
                    }
                    hasNext = layoutResponse.isHm();
                } else {
                    // A failed later page steps pn back, so the next scroll to the end requests
                    // the same page again.
                    pn--;
                }
            }
        }
    }


    /**
     * The header's add icon opens an empty driver dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_add) {
            activity.showDriverDialog(null, true);
        }
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void process(int requestCode) {
        loading = true;

        TableState state = new TableState();
        // pn 1 gives a window starting at 20 with 20 rows.
        TableState.Pagination pagination = new TableState.Pagination(pn * total, total);
        state.setPagination(pagination);
        // The requestCode comes back in onResponse, which acts only on 0.
        TrackAPIManager.getInstance().driverList(instance, state, app.getCurrentUser(), requestCode);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // No paging while a request is pending, while the list is empty, or when the total item
        // count is 2.
        if (!loading && totalItemCount != 2 && layouts.size() > 0) {
            // True when the last visible position reaches the end, e.g. 12 + 8 visible against 20
            // items.
            if (hasNext && totalItemCount > 0 && (totalItemCount <= firstVisibleItem + visibleItemCount)) {

                if (total == 20) {
                    pb_loader.setVisibility(View.VISIBLE);
                    // Raised here as well as in process, so the flag is up before the request
                    // starts.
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
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }
}
