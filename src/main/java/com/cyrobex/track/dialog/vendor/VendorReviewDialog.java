/*
 * A full-screen dialog that lists the reviews for one vendor, loaded in pages of 20 through
 * TrackAPIManager.vendorReview, with the dialog itself acting as the APICallBack. pageNumber is
 * both the page index and the request identifier, so a response whose identifier no longer matches
 * the current page is dropped. Opening the dialog and pull-to-refresh both go through
 * getReviewRatings, which resets to page 0. Scrolling to the end of the list requests the next
 * page only when the last response reported more data and no request is in flight.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.VendorReviewAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.vendor.VendorReview;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorReviewResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class VendorReviewDialog extends Dialog implements View.OnClickListener, AbsListView.OnScrollListener, APICallBack {

    private int pageNumber = 0, pageSize = 20;
    /**
     * Starts true so onScroll cannot request another page before the first response has arrived.
     */
    private boolean loading = true;
    /**
     * Taken from the response's isHm flag and consulted by onScroll before paging further.
     */
    private boolean hasNext = false;
    private TrackApplication application;
    private VendorReviewAdapter vendorReviewAdapter;
    private List<VendorReview> vendorReviews = new ArrayList<>();
    private ProgressBar pb_loader;
    private BaseActivity baseActivity;
    private View error_layout;
    private TextView error_message;
    private VendorReviewDialog instance = this;
    private String vendor_id;
    private SwipeRefreshLayout swipe_refresh_layout;
    private String headerTitle;

    public VendorReviewDialog(@NonNull Context context, String vendor_id, String headerTitle) {
        super(context, R.style.full_screen_dialog);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.vendor_id = vendor_id;
        this.headerTitle = headerTitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_review_rating);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View headerLayout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Header colours come from the remote UI config; Color.parseColor throws
        // IllegalArgumentException if the slider colour string is not a valid colour.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);

        TextView textView = (TextView) findViewById(R.id.title);
        if (Utils.isNotEmpty(headerTitle)) {
            textView.setText(headerTitle);
        } else {
            textView.setText("Vendor Review & Rating");
        }
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), textView);
        findViewById(R.id.header_home_logo).setOnClickListener(this);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        ListView list_view = (ListView) findViewById(R.id.list_view);
        vendorReviewAdapter = new VendorReviewAdapter(vendorReviews, baseActivity);
        list_view.setAdapter(vendorReviewAdapter);
        vendorReviewAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(this);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getReviewRatings();
            }
        });

        getReviewRatings();
    }

    /**
     * Clearing the list and resetting pageNumber before the call means a still-pending later-page
     * response will carry a stale identifier and be ignored.
     */
    private void getReviewRatings() {
        pageNumber = 0;
        vendorReviews.clear();
        vendorReviewAdapter.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        pb_loader.setVisibility(View.VISIBLE);
        process(0);
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.header_home_logo) {
            dismiss();
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int identifier) {
        // A stale response, for example page 2 arriving after a refresh reset to page 0, is
        // discarded without touching the loader or the list.
        if (identifier != pageNumber) {
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Cleared on success and failure alike, so the next scroll to the end can request again.
        loading = false;
        if (pageNumber == 0) {
            if (Utils.handleResponse(this, apiError, response, baseActivity, identifier)) {
                VendorReviewResponse vendorReviewResponse = (VendorReviewResponse) response;
                // Page 0 replaces the list. The error view appears only when no data came back and
                // nothing is already shown, using the server's ed text when present.
                if (vendorReviewResponse.getData() != null && vendorReviewResponse.getData().size() > 0) {
                    vendorReviews.clear();
                    vendorReviews.addAll(vendorReviewResponse.getData());
                    vendorReviewAdapter.notifyDataSetChanged();
                    hasNext = vendorReviewResponse.isHm();
                } else if (vendorReviews.isEmpty()) {
                    String errorDetail = response.getEd();
                    showError(Utils.isNotEmpty(errorDetail) ? errorDetail : "No Review & Rating Found");
                }
            }
        } else {
            // Later pages append to the list. If handleResponse rejects the response, pageNumber
            // steps back, so the next scroll to the end asks for the same page again; for example,
            // a failed page 2 resets to 1 and the retry requests 2.
            if (Utils.handleResponse(this, apiError, response, baseActivity, false, identifier)) {
                VendorReviewResponse vendorReviewResponse = (VendorReviewResponse) response;
                if (vendorReviewResponse.getData() != null && !vendorReviewResponse.getData().isEmpty()) {
                    vendorReviews.addAll(vendorReviewResponse.getData());
                    vendorReviewAdapter.notifyDataSetChanged();
                    hasNext = vendorReviewResponse.isHm();
                }
            } else {
                pageNumber--;
            }
        }
    }

    @Override
    public Object getEntity(int identifier) {
        return null;
    }

    @Override
    public void process(int identifier) {
        // Setting loading first stops onScroll from firing duplicate requests while this one is
        // pending.
        loading = true;
        TableState tableState = new TableState();
        // The offset is pageNumber times pageSize, so page 3 starts at item 60 and asks for 20
        // items. The identifier is echoed back in onResponse for the stale check.
        TableState.Pagination pagination = new TableState.Pagination(pageNumber * pageSize, pageSize);
        tableState.setPagination(pagination);
        TrackAPIManager.getInstance().vendorReview(instance, tableState, application.getCurrentUser(), vendor_id, identifier);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load the next page once the end of the list is reached
        if (!loading) {
            if (totalItemCount == 2) {
                // nothing to load
            } else {
                if (vendorReviews.size() > 0) {
                    if (hasNext) {
                        if ((totalItemCount > 0) && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                            if (pageSize == 20) {
                                pb_loader.setVisibility(View.VISIBLE);
                                // Incremented before process so that both the request offset and
                                // the identifier use the new page number.
                                pageNumber++;
                                process(pageNumber);
                            } else {
                                pb_loader.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logout, timeout and network-close notifications take no action in this dialog.
     */
    @Override
    public void onLogOut(int identifier) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }
}
