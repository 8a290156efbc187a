/*
 * Lists vendors in a paged, pull-to-refreshable list with a tappable summary header, a row of
 * active filter chips and per-row actions. getVendors resets to page 0, and process sends a
 * TableState (offset, page size, selected filters) plus a query string to
 * TrackAPIManager.vendorList. onResponse replaces the list with the first page, rebuilding the
 * summary header and the filter helper from that reply, or appends a later page. Scrolling to the
 * end, tapping a summary box, changing filters, pulling to refresh and resuming with the shared
 * Constants.REFRESH_DATA flag set each lead back to getVendors or the next page. VendorAdaptor
 * reads the vendors field directly, so replacing that list is enough for it to see new data.
 */
package com.cyrobex.track.fragment.vendor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFilterRemove;
import com.cyrobex.track.api.listeners.OnFilterSelected;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.vendor.GenericFilterHelper;
import com.cyrobex.track.dialog.vendor.GenericFilterSelectedView;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Summary;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.model.vendor.Vendor;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorsFragment extends GenericFragment implements View.OnClickListener, AbsListView.OnScrollListener, APICallBack, OnFilterRemove, OnFilterSelected {

    private VendorsFragment instance;
    private ListView list_view;
    private View error_layout;
    private FontBoldTextView error_message;
    private SwipeRefreshLayout swipe_refresh_layout;
    private List<Vendor> vendors = new ArrayList<>();

    /**
     * Zero-based page index; page n is requested at offset n*total, so page 3 starts at row 60.
     */
    private int pn = 0;
    private int total = 20;
    /**
     * True while a request is in flight; it starts true so onScroll cannot page before the first
     * reply arrives.
     */
    private boolean loading = true;
    /**
     * Taken from the server's isHm flag; for later pages it is updated only when the page had
     * rows.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    /**
     * Built from the columns of each first-page reply; until one arrives, showFilter does nothing.
     */
    private GenericFilterHelper genericFilterHelper;
    private LinearLayout ll_filters;
    /**
     * Holds the current filter selection; process reads its table filter map and showFilter copies
     * its filter map.
     */
    private GenericFilterSelectedView genericFilterSelectedView;
    /**
     * The summary header attached to the list, kept so the next first page can remove it before
     * adding a new one.
     */
    private LinearLayout header;
    /**
     * Extra query sent with every list request; it starts empty, is set by tapping a summary box,
     * and is then kept for all later reloads, including pull-to-refresh and filter changes.
     */
    private String query = "";
    private VendorAdaptor vendorAdaptor;
    private ProgressBar pb_loader;

    @Override
    protected void refreshFragment() {
        getVendors();
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vendors, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        // Created before any request, so process and the filter callbacks can read it from the
        // start.
        genericFilterSelectedView = new GenericFilterSelectedView(activity);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontBoldTextView) findViewById(R.id.error_message);
        error_message.setTextColor(Color.WHITE);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        list_view = (ListView) findViewById(R.id.list_view);
        // The adapter reads the outer vendors field on every call, so onResponse may replace that
        // list and only needs to notify.
        vendorAdaptor = new VendorAdaptor();
        list_view.setAdapter(vendorAdaptor);
        vendorAdaptor.notifyDataSetChanged();
        list_view.setOnScrollListener(this);
        ll_filters = (LinearLayout) findViewById(R.id.ll_filters);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVendors();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // REFRESH_DATA is a static flag shared beyond this fragment; clearing it before reloading
        // means one set of the flag causes one reload.
        if (Constants.REFRESH_DATA) {
            Constants.REFRESH_DATA = false;
            getVendors();
        }
    }

    public void getVendors() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // Resetting pn makes process ask for offset 0; rows and the error panel are cleared first
        // so stale content does not show while loading.
        pn = 0;
        vendors.clear();
        vendorAdaptor.notifyDataSetChanged();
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
        // This reply belongs to the superseded page fetch and is dropped unapplied; clearing
        // loading lets the deferred getVendors pass its guard and restart from page 0, and nothing
        // reloads if the fragment is no longer available.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            if (isAvailable()) {
                getVendors();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        // Replies for any mode other than 0 are not applied here, matching process, which sends
        // requests only for mode 0.
        if (mode == 0) {
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, mode)) {
                    VendorResponse vendorResponse = (VendorResponse) response;
                    hasNext = vendorResponse.isHm();
                    // The first page replaces the list object instead of filling it; the list
                    // emptied by getVendors is simply dropped.
                    vendors = vendorResponse.getData();
                    // The header is rebuilt before the emptiness check, so summary boxes still
                    // show when no vendor matches.
                    buildSummaryView(vendorResponse);
                    if (vendors.isEmpty()) {
                        String error_detail = response.getEd();
                        // Without an error detail from the server, a localized no-vendors message
                        // is shown instead.
                        if (!Utils.isNotEmpty(error_detail)) {
                            error_detail = Utils.getLocaleValue(activity, getResources().getString(R.string.no_vendor_found));
                        }
                        showError(error_detail);
                    }
                    vendorAdaptor.notifyDataSetChanged();
                    // A new helper is made from this reply's columns on every first page, so the
                    // filter dialog follows the columns the server sent last.
                    genericFilterHelper = new GenericFilterHelper(activity, vendorResponse.getColumns());
                }
            } else {
                if (Utils.handleResponse(this, error, response, activity, false, mode)) {
                    VendorResponse vendorResponse = (VendorResponse) response;
                    // An empty later page changes neither the list nor hasNext.
                    if (!vendorResponse.getData().isEmpty()) {
                        vendors.addAll(vendorResponse.getData());
                        vendorAdaptor.notifyDataSetChanged();
                        hasNext = vendorResponse.isHm();
                    }
                } else {
                    // A failed later page rolls pn back, so the next scroll to the end asks for
                    // the same page again.
                    pn = pn - 1;
                }
            }
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void process(int mode) {
        loading = true;

        // Only mode 0 builds and sends a request; for any other mode only loading is set.
        if (mode == 0) {
            pb_loader.setVisibility(View.VISIBLE);
            TableState tableState = new TableState();
            // With pn 2 and total 20 this asks for 20 rows from offset 40.
            tableState.setPagination(new TableState.Pagination(pn * total, total));
            // Filters are attached only when the selected view holds a non-empty table filter map;
            // otherwise the request is unfiltered.
            if (genericFilterSelectedView != null && genericFilterSelectedView.getTableFilterMap() != null && !genericFilterSelectedView.getTableFilterMap().isEmpty()) {
                tableState.setTableFilter(genericFilterSelectedView.getTableFilterMap());
            }
            TrackAPIManager.getInstance().vendorList(instance, tableState, app.getCurrentUser(), query, mode);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2 && vendors.size() > 0 && hasNext) {

            // load the next page once the end of the list is visible
            if (totalItemCount > 0) {
                // With totalItemCount 20, firstVisibleItem 14 and visibleItemCount 6, 14+6 reaches
                // 20 and page pn+1 is requested; a count of exactly 2 never pages.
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

    @Override
    public void getFilterSelected(Map<String, GenericSubFilter> mGenericSubFilterMap) {
        if (genericFilterSelectedView != null) {
            ll_filters.removeAllViews();
            if (mGenericSubFilterMap == null || mGenericSubFilterMap.isEmpty()) {
                ll_filters.setVisibility(View.GONE);
            } else {
                ll_filters.setVisibility(View.VISIBLE);
            }
            ll_filters.addView(genericFilterSelectedView.filterView(mGenericSubFilterMap, instance));
            getVendors();
        }
    }

    @Override
    public void removeFilter(Map<String, GenericSubFilter> mGenericSubFilterMap) {
        if (genericFilterSelectedView != null) {
            ll_filters.removeAllViews();
            if (mGenericSubFilterMap == null || mGenericSubFilterMap.isEmpty()) {
                ll_filters.setVisibility(View.GONE);
            } else {
                ll_filters.setVisibility(View.VISIBLE);
            }
            ll_filters.addView(genericFilterSelectedView.filterView(mGenericSubFilterMap, instance));
            getVendors();
        }
    }

    /**
     * Opens the vendor's detail screen with its id and name as extras; the host activity starts it
     * with request code 2, so the result goes to that activity.
     */
    private void openDetail(String vendorId, String vendorName) {
        Intent intent = new Intent(activity, VendorDetailActivity.class);
        intent.putExtra("id", vendorId);
        intent.putExtra("name", vendorName);
        activity.startActivityForResult(intent, 2);
    }


    /**
     * Adapter over the outer vendors field, with the position as item id. Rows are recycled, so
     * every visibility, colour and click listener is set again on each bind.
     */
    public class VendorAdaptor extends BaseAdapter {

        /**
         * Overwritten on each getView with the holder of the new or recycled row.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return vendors.size();
        }

        @Override
        public Vendor getItem(int position) {
            return vendors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Vendor vendor = getItem(position);

            // A new row inflates vendor_item and keeps its child views in an InfoHolder tag, so
            // recycled rows skip the findViewById lookups.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.vendor_item, null);
                holder = new InfoHolder();

                holder.workerIcon = (ImageView) convertView.findViewById(R.id.iv_worker_icon);
                holder.titleText = (FontBoldTextView) convertView.findViewById(R.id.tv_title);
                holder.ratingText = (FontTextView) convertView.findViewById(R.id.tv_rating);
                holder.typeText = (FontTextView) convertView.findViewById(R.id.tv_type);
                holder.callingIcon = (ImageView) convertView.findViewById(R.id.iv_calling);
                holder.ratingIcon = (ImageView) convertView.findViewById(R.id.iv_rating);
                holder.ratingLayout = (LinearLayout) convertView.findViewById(R.id.ll_rating);
                holder.callText = (FontTextView) convertView.findViewById(R.id.tv_call);
                holder.callingLayout = (LinearLayout) convertView.findViewById(R.id.ll_calling);
                holder.sinceStartText = (FontTextView) convertView.findViewById(R.id.tv_since_start);
                holder.attachView = convertView.findViewById(R.id.view_attach);
                holder.lastSeenText = (FontTextView) convertView.findViewById(R.id.tv_last_seen);

                holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_container);
                holder.identifierText = (FontBoldTextView) convertView.findViewById(R.id.tv_identifier);
                holder.entryStatusIcon = (ImageView) convertView.findViewById(R.id.iv_entry_status);
                holder.statusText = (FontTextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            int color = 0;

            // The accent colour is the app config's header background or slider colour string,
            // chosen by its isBg flag; Color.parseColor throws on a string it cannot parse.
            if (app.getConfig().getUi().isBg()) {
                color = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg());
            } else {
                color = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider());
            }

            // parseColor gives 0 only for a fully transparent value such as "#00000000"; then a
            // fixed colour is used instead.
            if (color == 0) {
                color = Color.parseColor("#388e3c");
            }

            // With no thumb, the default image is shown.
            if (vendor.getThumb() != null) {
                Picasso.with(activity).load(vendor.getThumb()).fit().centerCrop().placeholder(getResources().getDrawable(R.drawable.default_user)).transform(new RoundedTransformation(300, 1)).into(holder.workerIcon);
            } else {
                // Cancelling any load still pending on this recycled ImageView stops an earlier
                // vendor's photo from arriving after the default is set.
                Picasso.with(activity).cancelRequest(holder.workerIcon);
                holder.workerIcon.setImageResource(R.drawable.default_user);
            }

            // The listener captures this row's vendor, so it is set again on every bind to point
            // at the vendor now shown.
            holder.workerIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(vendor.getId(), vendor.getName());
                }
            });

            holder.titleText.setText(vendor.getName());
            holder.titleText.setTextColor(Color.BLACK);

            holder.identifierText.setText(vendor.getIden());

            // The vendor's type list is shown as one string joined with ", ".
            holder.typeText.setText(TextUtils.join(", ", vendor.getType()));
            holder.typeText.setTextColor(color);

            holder.statusText.setText(vendor.getStatus());

            // Each optional line is hidden when empty, since a recycled row may still show the
            // previous vendor's value.
            if (Utils.isNotEmpty(vendor.getCreated())) {
                holder.sinceStartText.setVisibility(View.VISIBLE);
                holder.sinceStartText.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.working_since)) + " : " + vendor.getCreated());
            } else {
                holder.sinceStartText.setVisibility(View.GONE);
            }

            if (Utils.isNotEmpty(vendor.getLastSeen())) {
                holder.lastSeenText.setVisibility(View.VISIBLE);
                holder.lastSeenText.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.last_seen)) + " : " + vendor.getLastSeen());
            } else {
                holder.lastSeenText.setVisibility(View.GONE);
            }


            // The call button appears only with a mobile number; it is tinted with the accent
            // colour and tapping it hands that number to Utils.calling.
            if (Utils.isNotEmpty(vendor.getMobile())) {
                holder.callingLayout.setVisibility(View.VISIBLE);
                holder.callingLayout.setBackground(Utils.roundedBox(color, 8, 2, Color.WHITE));
                holder.callingIcon.setColorFilter(color);
                holder.callText.setTextColor(color);
                holder.callingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.calling(vendor.getMobile(), activity);
                    }
                });
            } else {
                holder.callingLayout.setVisibility(View.GONE);
            }

            // The rating chip shows only when an average rating exists; tapping it opens the
            // activity's review dialog for this vendor.
            if (vendor.getAvgRating() != null) {
                holder.ratingLayout.setVisibility(View.VISIBLE);
                holder.ratingLayout.setBackground(Utils.roundedBox(color, 8, 2, Color.WHITE));
                holder.ratingText.setText(String.valueOf(vendor.getAvgRating()));
                holder.ratingText.setTextColor(color);
                holder.ratingIcon.setColorFilter(color);
                holder.ratingLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showVendorReviewDialog(vendor.getId(), vendor.getName());
                    }
                });
            } else {
                holder.ratingLayout.setVisibility(View.GONE);
            }


            // Clearing the filter when there is no entry colour stops a recycled row keeping the
            // previous vendor's tint; a given colour string must parse.
            if (Utils.isNotEmpty(vendor.getEntryColor())) {
                holder.entryStatusIcon.setColorFilter(Color.parseColor(vendor.getEntryColor()));
            } else {
                holder.entryStatusIcon.clearColorFilter();
            }
            // The listener is always set, but it shows a popup only when the vendor has an entry
            // hint.
            holder.entryStatusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.isNotEmpty(vendor.getEntryHint())) {
                        AndroidUtils.popUpWindow(v, vendor.getEntryHint(), activity, app, 0);
                    }
                }
            });

            // The attach marker shows in the accent colour only for vendors flagged as attached.
            if (vendor.isAttach()) {
                holder.attachView.setBackgroundColor(color);
                holder.attachView.setVisibility(View.VISIBLE);
            } else {
                holder.attachView.setVisibility(View.GONE);
            }


            // Tapping anywhere in the row opens the detail screen, just as tapping the photo does.
            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail(vendor.getId(), vendor.getName());
                }
            });

            return convertView;

        }
    }


    /**
     * Per-row cache of vendor_item's child views, stored as the row's tag.
     */
    class InfoHolder {
        ImageView workerIcon;
        ImageView callingIcon;
        ImageView ratingIcon;
        ImageView entryStatusIcon;
        FontTextView ratingText;
        FontTextView typeText;
        FontTextView callText;
        FontTextView sinceStartText;
        FontTextView lastSeenText;
        FontTextView statusText;
        LinearLayout ratingLayout;
        LinearLayout callingLayout;
        LinearLayout containerLayout;
        View attachView;
        FontBoldTextView titleText,identifierText;
    }


    /**
     * Rebuilds the summary header from a first-page reply. Boxes are laid out as rows of
     * horizontal layouts, each styled from its border, colour, texts and margins; tapping a box
     * that has a query reloads the list with that query.
     */
    private void buildSummaryView(final VendorResponse response) {
        // Removes the header added for an earlier first page so only one stays attached; any
        // exception from this removal is ignored.
        try {
            list_view.removeHeaderView(header);
        } catch (Exception e) {
        }
        if (response != null && response.getSummary() != null) {
            View view_header = LayoutInflater.from(activity).inflate(R.layout.ll_header_layout, null);
            header = (LinearLayout) view_header.findViewById(R.id.ll_header);
            header.removeAllViews();
            // The header is attached only when the summary has at least one row of boxes;
            // otherwise the list is left with no header.
            if (response.getSummary().getBoxes().size() > 0) {
                for (final List<Summary> boxes : response.getSummary().getBoxes()) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.ll_reff_horizontal, null);
                    LinearLayout ll_reff_horizontal = (LinearLayout) view.findViewById(R.id.ll_reff_horizontal);
                    for (final Summary box : boxes) {
                        View boxView = LayoutInflater.from(activity).inflate(R.layout.ll_reff_box_vertical, null);
                        LinearLayout ll_reff = (LinearLayout) boxView.findViewById(R.id.ll_reff);
                        LinearLayout ll_box = (LinearLayout) boxView.findViewById(R.id.ll_box);
                        ll_box.setBackground(Utils.getSelectorDrawable(box.getBorder(), box.getColor()));
                        for (Summary.Text text : box.getTexts()) {
                            FontLightTextView textView = new FontLightTextView(activity);
                            // Each text is rendered from HTML, and its colour string must parse.
                            textView.setText(Html.fromHtml(text.getValue()));
                            textView.setTextSize(text.getSize());
                            textView.setTextColor(Color.parseColor(text.getColor()));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                            // Alignment 0, 1 and 2 give left, centre and right; any other value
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
                            }
                            ll_reff.addView(textView, params);
                        }

                        if (box.getQuery() != null) {
                            boxView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // With state "a=1", append "b" and box query "c", query
                                    // becomes "a=1&b=c"; with no state it is just "b=c".
                                    query = (response.getSummary().getState()!= null? response.getSummary().getState()+"&" : "") + response.getSummary().getAppend()+"="+box.getQuery();
                                    getVendors();
                                }
                            });
                        }

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        params.setMargins(box.getLeftMargin(),box.getTopMargin(),box.getRightMargin(),box.getBottomMargin());
                        ll_reff_horizontal.addView(boxView, params);
                    }
                    header.addView(view);
                }
                list_view.addHeaderView(header);
            }
        }
    }

    /**
     * Opens the filter dialog seeded with a copy of the current selection, so the selected view's
     * own map is not handed over; it does nothing until a first page has created the helper.
     */
    public void showFilter() {
        if (genericFilterHelper != null) {
            Map<String, GenericSubFilter> filtersListMap = new HashMap<>();
            if (genericFilterSelectedView != null) {
                filtersListMap.putAll(genericFilterSelectedView.getFilterMap());
            }
            genericFilterHelper.showFilterView(instance, filtersListMap);
        }
    }
}
