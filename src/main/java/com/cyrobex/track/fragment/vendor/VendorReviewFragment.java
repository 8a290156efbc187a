/*
 * Shows one vendor's reviews as a paged list with pull-to-refresh. getReviews empties the list and
 * asks for page 0. process builds a TableState with offset pn*total and the host activity's
 * selected table filters, and sends it through TrackAPIManager with this fragment as the callback.
 * onResponse either fills the first page, showing an empty-state message when nothing came back
 * and handing the reply's columns to the activity, or appends a later page. onScroll asks for the
 * next page when the last row is visible, no request is in flight and the server reported more,
 * while loading, pn and refreshPending keep a reload and a page fetch from mixing their replies.
 */
package com.cyrobex.track.fragment.vendor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.adapter.VendorReviewAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.vendor.VendorReview;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorReviewResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class VendorReviewFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private VendorReviewFragment instance;
    private VendorDetailActivity baseActivity;
    private SwipeRefreshLayout swipe_refresh_layout;
    private List<VendorReview> vendorReviews = new ArrayList<>();
    private ProgressBar pb_loader;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    /**
     * Zero-based page index; page n is requested from row n*total, so page 2 asks for rows 40 to
     * 59.
     */
    private int pn = 0;
    /**
     * Page size sent with every request; nothing in this class changes it.
     */
    private int total = 20;
    /**
     * True while a request is in flight; it starts true so onScroll cannot page before the first
     * reply has arrived.
     */
    private boolean loading = true;
    /**
     * Taken from the server's isHm flag on each applied reply; onScroll pages only while it is
     * true.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    private VendorReviewAdapter vendorReviewAdapter;
    /**
     * Passed unchanged to the activity's filterVisibility call along with the first page's
     * columns.
     */
    private int position;

    public VendorReviewFragment() {
    }

    public VendorReviewFragment(int position) {
        super();
        this.position = position;
    }

    @Override
    protected void refreshFragment() {
        getReviews();
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vendor_history, container, false);
        instance = this;
        // The host must be a VendorDetailActivity, since it supplies the vendor id and the filter
        // state for each request; any other host fails this cast.
        baseActivity = (VendorDetailActivity) getActivity();
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView list_view = (ListView) findViewById(R.id.list_view);
        // The adapter keeps this same vendorReviews list, which is only ever cleared and appended
        // in place, so notifyDataSetChanged is enough to show every change.
        vendorReviewAdapter = new VendorReviewAdapter(vendorReviews, baseActivity);
        list_view.setAdapter(vendorReviewAdapter);
        vendorReviewAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(this);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReviews();
            }
        });
    }

    private void getReviews() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // Resetting pn makes process ask for offset 0; rows and the error panel are cleared first
        // so stale content does not show while the new first page loads.
        pn = 0;
        vendorReviews.clear();
        vendorReviewAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int mode) {
        // This reply belongs to the superseded page fetch, so it is dropped unapplied; clearing
        // loading lets the deferred getReviews pass its guard and restart from page 0, and nothing
        // reloads if the fragment is no longer available.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            if (isAvailable()) {
                getReviews();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        if (pn == 0) {
            if (Utils.handleResponse(this, error, response, baseActivity, mode)) {
                VendorReviewResponse vendorReviewResponse = (VendorReviewResponse) response;
                vendorReviews.addAll(vendorReviewResponse.getData());
                hasNext = vendorReviewResponse.isHm();
                if (vendorReviews.isEmpty()) {
                    String error_detail = response.getEd();
                    // Without an error detail from the server, a localized no-reviews message is
                    // shown instead.
                    if (!Utils.isNotEmpty(error_detail)) {
                        error_detail = Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_review_rating_found));
                    }
                    showError(error_detail);
                }
                vendorReviewAdapter.notifyDataSetChanged();
                // Only first-page replies tell the activity, with this fragment's position, to
                // show its filter built from the reply's columns.
                baseActivity.filterVisibility(true, position, vendorReviewResponse.getColumns());
            }
        } else {
            if (Utils.handleResponse(this, error, response, baseActivity, false, mode)) {
                VendorReviewResponse vendorReviewResponse = (VendorReviewResponse) response;
                // An empty later page leaves the list as it was.
                if (!vendorReviewResponse.getData().isEmpty()) {
                    vendorReviews.addAll(vendorReviewResponse.getData());
                    vendorReviewAdapter.notifyDataSetChanged();
                }
                hasNext = vendorReviewResponse.isHm();
            } else {
                // A failed later page rolls pn back, so the next scroll to the bottom asks for the
                // same page again.
                pn = pn - 1;
            }
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void process(int mode) {
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        TableState tableState = new TableState();
        // Offset and count, so pn 1 with total 20 gives (20, 20).
        tableState.setPagination(new TableState.Pagination(pn * total, total));
        // Filters are attached only when the activity's selected-filter view holds a non-empty
        // table filter map; otherwise the request is unfiltered.
        if (baseActivity.getGenericFilterSelectedView() != null && baseActivity.getGenericFilterSelectedView().getTableFilterMap() != null && !baseActivity.getGenericFilterSelectedView().getTableFilterMap().isEmpty()) {
            tableState.setTableFilter(baseActivity.getGenericFilterSelectedView().getTableFilterMap());
        }
        TrackAPIManager.getInstance().vendorReview(instance, tableState, app.getCurrentUser(), baseActivity != null ? baseActivity.getVendorGetResponse().getId() : null, mode);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2 && vendorReviews.size() > 0 && hasNext) {

            // load the next page once the end of the list is visible
            if (totalItemCount > 0) {
                // With 20 rows, firstVisibleItem 12 and visibleItemCount 8 give 20 <= 20, so page
                // pn+1 is requested; a list reporting exactly 2 items never pages.
                if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                    if (total == 20) {
                        pb_loader.setVisibility(View.VISIBLE);
                        pn = pn + 1;
                        process(0);
                    } else {
                        pb_loader.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}
