/*
 * Loads a paged list of entries from TrackAPIManager.custUserLeave into a LayoutAdapter, 20 rows
 * per request. getLeaves resets to page 0 and reloads. onScroll asks for the next page when the
 * last row comes into view and the previous reply's isHm flag said there were more. The loading
 * flag keeps requests from overlapping. A refresh started while a request is running sets
 * refreshPending, so the late reply is thrown away and the reload runs instead.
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

public class CustUserLeaveFragment extends GenericFragment implements AbsListView.OnScrollListener,APICallBack {


    private ProgressBar pb_loader;
    private CustUserLeaveFragment instance;
    private FontTextView error_message;
    private SwipeRefreshLayout swipe_refresh_layout;
    private View error_layout;
    private LayoutAdapter layoutAdapter;
    /**
     * Zero-based page index; the request offset is pn * total, so pn 2 asks for rows 40 to 59.
     */
    private int pn = 0;
    /**
     * Page size sent with each request.
     */
    private int total = 20;
    /**
     * True from process until onResponse, so scrolling cannot start a second request while one is
     * running.
     */
    private boolean loading = false;
    /**
     * Taken from the last reply's isHm flag; onScroll loads more only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Marks that a refresh was asked for during a running request, so its reply must be dropped.
     */
    private boolean refreshPending = false;

    private List<Layout> layouts = new ArrayList<>();

    @Override
    protected void refreshFragment() {
        getLeaves();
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
        layoutAdapter = new LayoutAdapter(layouts,activity,1,"LAYOUT_CUST_USER_LEAVE");
        list_view.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getLeaves();
            }
        });
    }

    private void getLeaves() {
        // Does nothing unless isAvailable() holds.
        if (isAvailable()) {
            // Clearing the list now would mix with the running request's reply, so the reload
            // waits until that reply arrives.
            if (loading) {
                refreshPending = true;
                return;
            }
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void onResponse(GenericResponse response,APIError error,int code) {
        // The stale reply is dropped without touching the list. loading is cleared first so the
        // call to getLeaves reloads instead of deferring again.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            getLeaves();
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // Every request here uses cType 0, so other codes are ignored.
        if (code == 0) {
            // The first page uses the four-argument handleResponse and can show the empty-state
            // message. Later pages use the overload with false and only append rows.
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, code)) {
                    LayoutResponse response1 = (LayoutResponse) response;
                    layouts.addAll(response1.getData());
                    hasNext = response1.isHm();
                    if (layouts.isEmpty()) {
                        String err = response.getEd();
                        showError((!Utils.isNotEmpty(err))?Utils.getLocaleValue(activity,activity.getResources().getString(R.string.no_leave_found)):err);
                    }
                    layoutAdapter.updateList(layouts, response1.getLayout(), "LAYOUT_CUST_USER_LEAVE");
                    layoutAdapter.notifyDataSetChanged();
                }
            } else {
                if (Utils.handleResponse(this, error, response, activity, false, code)) {
                    LayoutResponse response1 = (LayoutResponse) response;
                    // An empty later page changes neither the list nor hasNext.
                    if (!response1.getData().isEmpty()) {
                        layouts.addAll(response1.getData());
                        layoutAdapter.updateList(layouts, response1.getLayout(), "LAYOUT_CUST_USER_LEAVE");
                        layoutAdapter.notifyDataSetChanged();
                        hasNext = response1.isHm();
                    }
                } else {
                    // Going back one page means the next scroll to the bottom asks for the same
                    // page again.
                    pn--;
                }
            }
        }
    }

    private void showError(String err) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(err);
    }

    @Override
    public Object getEntity(int cType) {
        return null;
    }

    @Override
    public void process(int cType) {
        // Set here as well as in onScroll, so the first-page request also blocks scroll-triggered
        // loading.
        loading = true;
        TableState tableState =new TableState();
        tableState.setPagination(new TableState.Pagination(pn * total, total));
        TrackAPIManager.getInstance().custUserLeave(instance, tableState, app.getCurrentUser(), cType);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No paging while a request is running or while the list is still empty.
        if (!loading && totalItemCount != 2 && layouts.size() > 0) {
            if (hasNext) {
                // Fires when the last visible row reaches the end, for example 20 rows with the
                // first visible at 14 and 6 visible gives 20 ≤ 20.
                if (totalItemCount > 0 && (totalItemCount <= firstVisibleItem + visibleItemCount)) {
                    if (total == 20) {
                        pb_loader.setVisibility(View.VISIBLE);
                        loading = true;
                        pn++;
                        process(0);
                    } else {
                        pb_loader.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onRequestTimeOut() {

    }
}
