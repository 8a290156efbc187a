/*
 * Shows a paged list of customer support rows whose layout comes from the server, with an optional
 * header of tappable summary boxes. getCustomerSupport resets to page 0 and calls process, which
 * builds a TableState with offset pn * total and size total and sends it with the current query.
 * onResponse fills or appends layouts, keeps isHm as hasNext and, on page 0, rebuilds the header.
 * inFlight and refreshPending hold back a reload asked for during a request until that reply
 * arrives; the reply is then dropped and the reload runs. Tapping a summary box sets query and
 * reloads; scrolling to the end loads the next page.
 */
package com.cyrobex.track.fragment.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.Summary;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the scroll listener of lv_data and passed as the callback of every customerSupport
 * request.
 */
public class CustomerSupportFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private CustomerSupportFragment instance;
    private View error_layout;
    private FontTextView error_message;
    private ProgressBar pb_loader;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ListView lv_data;
    /**
     * loading starts true and is cleared in onResponse, so no scroll paging can begin before the
     * first reply.
     */
    private boolean loading = true, hasNext = false;
    /**
     * inFlight is true while a page request is out. A reload asked for meanwhile sets
     * refreshPending and runs when that reply arrives.
     */
    private boolean inFlight = false, refreshPending = false;
    /**
     * pn is the zero-based page; process turns it into an offset, e.g. pn 2 with total 20 asks for
     * 20 rows from offset 40.
     */
    private int pn = 0, total = 20;
    private LayoutAdapter layoutAdapter;
    /**
     * Built when a summary box is tapped; null until then and sent with every later request,
     * including next pages.
     */
    private String query;
    /**
     * The header currently attached to lv_data; removed and rebuilt on each first-page reply.
     */
    private LinearLayout header;
    /**
     * Shared with the adapter and passed back to it in updateList, so appends here are what the
     * list shows.
     */
    private List<Layout> layouts = new ArrayList<>();

    @Override
    protected void refreshFragment() {
        getCustomerSupport();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_customer_support, container, false);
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
        lv_data = (ListView) findViewById(R.id.lv_data);

        // The same "LAYOUT_SUPPORT" tag is passed again on every updateList call below.
        layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_SUPPORT");

        lv_data.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();

        lv_data.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCustomerSupport();
            }
        });
    }

    /**
     * Every request goes through process(0), which sets inFlight, so a reload asked for while any
     * page is loading is only recorded and run by onResponse.
     */
    private void getCustomerSupport(){
        if(inFlight) {
            refreshPending = true;
            return;
        }
        // When isAvailable() is false nothing is reset or requested.
        if(isAvailable()) {
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    private void showError(String msg){
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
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

    @Override
    public void onResponse(GenericResponse resp, APIError err, int requestCode) {
        // Cleared before the pending check so the deferred reload below passes the inFlight test.
        inFlight = false;
        // The reply belongs to the request the reload replaces, so it is dropped; loading is
        // cleared so paging is not left blocked if isAvailable() stops the reload.
        if(refreshPending) {
            refreshPending = false;
            loading = false;
            getCustomerSupport();
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // Only code 0 is handled, and process only sends code 0.
        if(requestCode == 0){
            if(pn == 0) {
                if(Utils.handleResponse(this, err, resp, activity, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) resp;
                    // layouts was emptied by getCustomerSupport, so this fills the first page.
                    layouts.addAll(layoutResponse.getData());
                    hasNext = layoutResponse.isHm();
                    // An empty first page shows the server's ed text or the localized fallback;
                    // the adapter and header are still updated below.
                    if(layouts.isEmpty()) {
                        String msg = resp.getEd();
                        showError(Utils.isNotEmpty(msg) ? msg : Utils.getLocaleValue(activity, getResources().getString(R.string.no_emp_customer_found)));
                    }
                    layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_SUPPORT");
                    layoutAdapter.notifyDataSetChanged();
                    buildSummaryView(layoutResponse);
                }
            }else{
                // Later pages are appended and always update hasNext. A failed page steps pn back.
                if(Utils.handleResponse(this, err, resp, activity, false, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) resp;
                    if(!layoutResponse.getData().isEmpty()) {
                        layouts.addAll(layoutResponse.getData());
                        layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_SUPPORT");
                        layoutAdapter.notifyDataSetChanged();
                    }
                    hasNext = layoutResponse.isHm();
                } else {
                    pn--;
                }
            }
        }
    }

    /**
     * Drops the old header, then adds one horizontal row per boxes entry and one box per Summary
     * in it, each filled with one text view per Summary.Text. The header is attached only when
     * there is at least one boxes entry. header is null on the first call, and any exception from
     * the removal is ignored.
     */
    private void buildSummaryView(final LayoutResponse layoutResponse){
        try {
            lv_data.removeHeaderView(header);
        } catch (Exception e) {
            //IGNORE
        }
        if(layoutResponse != null && layoutResponse.getSummary() != null){
            // Inflated with no parent; only the ll_header child is kept and emptied before
            // filling.
            header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ll_header_layout, null).findViewById(R.id.ll_header);
            header.removeAllViews();
            if(layoutResponse.getSummary().getBoxes().size() > 0) {
                for (List<Summary> summariesArr : layoutResponse.getSummary().getBoxes()) {
                    View vertical_view = LayoutInflater.from(activity).inflate(R.layout.ll_reff_horizontal, null);
                    LinearLayout linearLayoutH = vertical_view.findViewById(R.id.ll_reff_horizontal);
                    for (final Summary summary : summariesArr) {
                        View box_view = LayoutInflater.from(activity).inflate(R.layout.ll_reff_box_vertical, null);
                        LinearLayout ll_reff = box_view.findViewById(R.id.ll_reff);

                        LinearLayout ll_box_view = box_view.findViewById(R.id.ll_box);
                        // The box background is built from the summary's border and color values.
                        ll_box_view.setBackground(Utils.getSelectorDrawable(summary.getBorder(), summary.getColor()));

                        for (Summary.Text text : summary.getTexts()) {
                            FontLightTextView textView = new FontLightTextView(activity);
                            // The value is rendered as HTML and the size and color are taken from
                            // the text entry as given.
                            textView.setText(Html.fromHtml(text.getValue()));
                            textView.setTextSize(text.getSize());
                            textView.setTextColor(Color.parseColor(text.getColor()));

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                            // Alignment 0, 1 and 2 map to left, center and right; any other value
                            // keeps the default gravity.
                            switch (text.getAlignment()) {
                                case 0:
                                    params.gravity = Gravity.LEFT;
                                    break;
                                case 1:
                                    params.gravity = Gravity.CENTER;
                                    break;
                                case 2:
                                    params.gravity = Gravity.RIGHT;
                                    break;
                                default:
                                    break;
                            }

                            ll_reff.addView(textView, params);
                        }

                        box_view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // With state "s=1", append "filter" and query "open" this gives
                                // "s=1&filter=open"; a null state gives "filter=open". The reload
                                // then starts at page 0 or waits for a pending reply.
                                query = (layoutResponse.getSummary().getState() == null ? "" : layoutResponse.getSummary().getState() + "&") + layoutResponse.getSummary().getAppend() + "=" + summary.getQuery();
                                getCustomerSupport();
                            }
                        });

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        // Each box takes its four margins from its Summary and shares the row
                        // width equally by weight 1.
                        params.setMargins(summary.getLeftMargin(), summary.getTopMargin(), summary.getRightMargin(), summary.getBottomMargin());

                        linearLayoutH.addView(box_view, params);
                    }

                    header.addView(vertical_view);
                }
                // Added once, after every row has been built.
                lv_data.addHeaderView(header);
            }
        }
    }

    @Override
    public void process(int requestCode) {
        loading = true;
        if(requestCode == 0) {
            inFlight = true;
            TableState ts = new TableState();
            ts.setPagination(new TableState.Pagination(pn * total, total));
            TrackAPIManager.getInstance().customerSupport(instance, app.getCurrentUser(), ts, requestCode, query);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // i is the first visible position, i1 the visible count and i2 the total item count. With
        // first visible 35, 6 visible and 41 items, 35 + 6 = 41 >= 41, so pn goes from 1 to 2 and
        // offset 40 is requested.
        if (!loading && (i2 != (2)) && layouts.size() > 0 && hasNext && i2 > 0 && (i+i1) >= i2) {
            if(total == 20) {
                pb_loader.setVisibility(View.VISIBLE);
                // Set before process so scroll events during the call do not request the same page
                // twice.
                loading = true;
                pn = pn + 1;
                process(0);
            } else
                pb_loader.setVisibility(View.GONE);
        }
    }
}
