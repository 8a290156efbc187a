/*
 * Shows a paged, filterable list of visitor entries, fetching twenty rows per request through
 * TrackAPIManager and receiving replies in onResponse. Pull-to-refresh, filter changes and
 * summary-box clicks all go through getVisitorList, which resets to page 0. Reaching the end of
 * the list in onScroll asks for the next page and appends it. The fields pn, loading, hasNext and
 * refreshPending are shared by these paths and keep a reload from mixing with a later page still
 * in flight. Status and flat filters chosen in VisitorFilterDialog come back through getFilters,
 * are drawn as removable chips, and are sent with each request together with the query string
 * built from the summary header.
 */
package com.cyrobex.track.fragment.visitor;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnVisitorFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.visitor.VisitorFilterDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.model.FilterOperation;
import com.cyrobex.track.model.FilterType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Summary;
import com.cyrobex.track.model.TableFilter;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.visitor.Visitors;
import com.cyrobex.track.response.visitor.VisitorsResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class VisitorsFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnVisitorFilter {

    /**
     * Same object as this; set in init and handed to the API manager, the scroll listener and the
     * filter dialog as the callback.
     */
    private VisitorsFragment instance;
    /**
     * Rows backing VisitorsAdaptor; cleared on every reload from page 0 and extended as later
     * pages arrive.
     */
    private List<Visitors> visitors = new ArrayList<>();
    private ListView list_view;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private ProgressBar pb_loader;
    private SwipeRefreshLayout swipe_refresh_layout;
    private VisitorsAdaptor visitorAdapter;
    /**
     * Zero-based page number; process turns it into an offset of pn * total, and it is rolled back
     * by one when a later page fails.
     */
    private int pn = 0;
    /**
     * True while a later page is in flight, which stops onScroll from asking again and makes
     * getVisitorList defer. It starts true so no scroll-triggered load can run before the first
     * reply; onResponse clears it.
     */
    private boolean loading = true;
    /**
     * Whether the server reported more rows (isHm) after the last successful page; onScroll loads
     * further pages only while it is true.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    /**
     * Page size and the limit sent in each request; onScroll only loads more while it equals 20.
     */
    private int total = 20;
    private VisitorFilterDialog visitorFilterDialog;
    private RelativeLayout rl_status_filter;
    private RelativeLayout rl_flat_filter;
    private FlowLayout ll_status_container;
    private FlowLayout ll_flat_container;
    /**
     * Filter selections whose keys are sent in process and whose values label the chips;
     * getFilters may replace both references with the dialog's lists.
     */
    private List<KeyValue> selectedStatus = new ArrayList<>();
    private List<KeyValue> selectedFlats = new ArrayList<>();

    private LinearLayout header;
    /**
     * Extra query sent with each request; set only by a summary box click and kept across later
     * reloads and filter changes.
     */
    private String query = "";

    /**
     * Reload hook from GenericFragment; starts again at page 0 through getVisitorList.
     */
    @Override
    protected void refreshFragment() {
        getVisitorList();
    }

    /**
     * Inflates the layout, wires the list to the adapter and to this fragment's scroll callbacks,
     * and hooks up pull-to-refresh and the two filter close buttons; no request is sent here.
     */
    @Override
    public void init(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = layoutInflater.inflate(R.layout.fragment_visitor_entry, viewGroup, false);
        instance = this;

        list_view = (ListView) findViewById(R.id.list_view);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVisitorList();
            }
        });

        visitorAdapter = new VisitorsAdaptor();
        list_view.setAdapter(visitorAdapter);
        // Scroll events drive paging; see onScroll.
        list_view.setOnScrollListener(instance);

        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        rl_status_filter = (RelativeLayout) findViewById(R.id.rl_status_filter);
        rl_flat_filter = (RelativeLayout) findViewById(R.id.rl_flat_filter);

        ll_status_container = (FlowLayout) findViewById(R.id.ll_status_container);
        ll_flat_container = (FlowLayout) findViewById(R.id.ll_flat_container);

        // Clearing a whole filter group goes through refreshFilterView, which redraws the chips
        // and then reloads from page 0.
        findViewById(R.id.iv_status_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedStatus.clear();
                refreshFilterView(selectedStatus, selectedFlats);
            }
        });

        findViewById(R.id.iv_flat_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFlats.clear();
                refreshFilterView(selectedStatus, selectedFlats);
            }
        });
    }

    @Override
    public void buildViews() {

    }

    /**
     * The error layout stays visible until the next getVisitorList hides it.
     */
    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    /**
     * Restarts the list at page 0: clears the rows so the adapter shows nothing, hides any error,
     * shows the loader and sends the request. When the reload is deferred, refreshPending makes
     * onResponse call this method again once the pending page returns.
     */
    private void getVisitorList() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // isAvailable comes from GenericFragment; when it returns false nothing is reset or sent.
        if (isAvailable()) {
            // onScroll stays quiet during a page-0 request because visitors is empty until the
            // reply arrives, even though loading is not set here.
            pn = 0;
            visitors.clear();
            visitorAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            // Request type 0 is the only one this fragment sends.
            process(0);
        }
    }

    /**
     * Handles every visitor list reply. A deferred reload wins: the reply to the later page is
     * dropped and page 0 is fetched. Otherwise a page-0 reply replaces the rows and rebuilds the
     * summary header, and later pages are appended.
     */
    @Override
    public void onResponse(final GenericResponse response, final APIError APIError, final int requestType) {
        if (refreshPending) {
            refreshPending = false;
            // loading has to be cleared first, or getVisitorList would see loading with pn > 0 and
            // defer again instead of reloading.
            loading = false;
            if (isAvailable()) {
                getVisitorList();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // pn still names the page that was requested, since only getVisitorList and onScroll
        // change it, and both do so just before sending.
        if (pn == 0) {
            // Utils.handleResponse decides whether the reply is usable; on false the rows stay
            // empty from getVisitorList.
            if (Utils.handleResponse(this, APIError, response, activity, requestType)) {
                final VisitorsResponse res = (VisitorsResponse) response;
                visitors.clear();
                visitors.addAll(res.getData());
                hasNext = res.isHm();
                if (visitors.isEmpty()) {
                    // The server-supplied message (getEd) is preferred; when it is empty the
                    // localized no_visitor_found string is shown.
                    String msg = response.getEd();
                    showError(!Utils.isNotEmpty(msg) ? Utils.getLocaleValue(activity,
                            activity.getResources().getString(R.string.no_visitor_found)) : msg);
                }
                visitorAdapter.notifyDataSetChanged();
                // The summary header is rebuilt only for page 0, so it reflects the current
                // filters and query.
                buildSummaryView(res);
            }
        } else {
            // This call passes an extra false that the page-0 call does not; its effect lies
            // inside Utils.handleResponse.
            if (Utils.handleResponse(this, APIError, response, activity, false, requestType)) {
                VisitorsResponse res = (VisitorsResponse) response;
                // An empty later page adds nothing and leaves hasNext as it was.
                if (!res.getData().isEmpty()) {
                    visitors.addAll(res.getData());
                    visitorAdapter.notifyDataSetChanged();
                    hasNext = res.isHm();
                }
            } else {
                // Stepping back lets the next scroll ask for the same page again: a failed page 3
                // makes pn 2, and the next trigger raises it back to 3.
                pn = pn - 1;
            }
        }
        loading = false;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Requests the next page when the last row comes into view. Example: totalItemCount 21,
     * firstVisibleItem 12 and visibleItemCount 9 give 21 <= 21, so pn rises from 0 to 1 and
     * process asks for offset 20. ListView's totalItemCount also counts any header added by
     * buildSummaryView. loading is set before sending, so further scroll callbacks during the
     * request do nothing.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2 && visitors.size() > 0 && hasNext && totalItemCount > 0 && (totalItemCount <= firstVisibleItem + visibleItemCount)) {
            if (total == 20) {
                pb_loader.setVisibility(View.VISIBLE);
                loading = true;
                pn = pn + 1;
                process(0);
            } else {
                pb_loader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the request from the current state: a pagination offset of pn * total with limit
     * total (page 2 gives offset 40, limit 20), plus one filter per non-empty selection whose
     * value is the comma-joined keys, e.g. keys 3 and 7 give "3,7". Sends it with query through
     * the TrackAPIManager singleton, with this fragment as the callback for onResponse.
     */
    @Override
    public void process(int requestType) {
        TableState filter = new TableState();
        filter.setPagination(new TableState.Pagination(pn * total, total));
        Map<String, TableFilter> filterMap = new HashMap<>();
        if (selectedStatus != null && !selectedStatus.isEmpty()) {
            List<Object> keyList = new ArrayList<>();
            for (KeyValue keyValue : selectedStatus) {
                keyList.add(keyValue.getKey());
            }
            // An empty selection sends no entry at all rather than an empty filter.
            filterMap.put("status", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, TextUtils.join(",", keyList), FilterType.MULTIPLE));
        }

        if (selectedFlats != null && !selectedFlats.isEmpty()) {
            List<Object> keyList = new ArrayList<>();
            for (KeyValue keyValue : selectedFlats) {
                keyList.add(keyValue.getKey());
            }
            filterMap.put("empCustomerId", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, TextUtils.join(",", keyList), FilterType.MULTIPLE));
        }

        filter.setTableFilter(filterMap);
        TrackAPIManager.getInstance().visitorList(instance, filter, app.getCurrentUser(), query, requestType);
    }

    /**
     * Called back by VisitorFilterDialog with the chosen lists; the fields then point at those
     * lists, and the redraw reloads page 0.
     */
    @Override
    public void getFilters(List<KeyValue> selectedStatus, List<KeyValue> selectedFlats) {
        this.selectedStatus = selectedStatus;
        this.selectedFlats = selectedFlats;
        refreshFilterView(selectedStatus, selectedFlats);
    }

    /**
     * Only one dialog exists at a time; any open one is dismissed before a new one is given the
     * current selections.
     */
    public void showVisitorFilterDialog() {
        if (visitorFilterDialog != null) {
            visitorFilterDialog.dismiss();
            visitorFilterDialog = null;
        }
        visitorFilterDialog = new VisitorFilterDialog(activity, instance, selectedStatus, selectedFlats);
        visitorFilterDialog.show();
    }

    /**
     * Redraws the chip rows for both groups from scratch, hiding a group when its list is null or
     * empty, and always ends with getVisitorList. Each chip's remove button takes its entry out of
     * the field list with List.remove, which matches by equals, and then calls this method again.
     */
    private void refreshFilterView(List<KeyValue> statuses, List<KeyValue> flats) {

        ll_status_container.removeAllViews();
        if (statuses != null && !statuses.isEmpty()) {
            rl_status_filter.setVisibility(View.VISIBLE);
            for (final KeyValue keyValue : statuses) {
                // The chip layout is inflated without a parent; addView then attaches it.
                View layout = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_tag_title = (TextView) layout.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) layout.findViewById(R.id.iv_remove_geo);
                tv_geo_tag_title.setText(keyValue.getValue());
                ll_status_container.addView(layout);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedStatus.remove(keyValue);
                        refreshFilterView(selectedStatus, selectedFlats);
                    }
                });
            }
        } else {
            rl_status_filter.setVisibility(View.GONE);
        }

        ll_flat_container.removeAllViews();
        if (flats != null && !flats.isEmpty()) {
            rl_flat_filter.setVisibility(View.VISIBLE);
            for (final KeyValue keyValue : flats) {
                View layout = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_tag_title = (TextView) layout.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) layout.findViewById(R.id.iv_remove_geo);
                tv_geo_tag_title.setText(keyValue.getValue());
                ll_flat_container.addView(layout);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedFlats.remove(keyValue);
                        refreshFilterView(selectedStatus, selectedFlats);
                    }
                });
            }
        } else {
            rl_flat_filter.setVisibility(View.GONE);
        }
        // Every filter change, including a removed chip, restarts paging with the new filters.
        getVisitorList();
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Adapter over visitors using the view-holder pattern: each inflated row keeps its InfoHolder
     * in its tag. Rows are recycled, so getView sets or resets every field on each call and
     * nothing from a previous visitor remains.
     */
    public class VisitorsAdaptor extends BaseAdapter {
        /**
         * Shared scratch field, overwritten on every getView call.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            // Total Items Required to show
            return visitors.size();
        }

        @Override
        public Visitors getItem(int position) {
            return visitors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id.
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            Visitors visitor = getItem(position);

            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.visitor_items, null);
                holder = new InfoHolder();

                holder.statusText = (FontTextView) view.findViewById(R.id.tv_status);
                holder.cabNo = (FontTextView) view.findViewById(R.id.tv_cab_no);
                holder.expireDate = (FontTextView) view.findViewById(R.id.tv_expire_date);
                holder.issuedBy = (FontTextView) view.findViewById(R.id.tv_issued_by);
                holder.visitorType = (FontBoldTextView) view.findViewById(R.id.tv_visitor_type);
                holder.visitorTypeIcon = (CustomImageView) view.findViewById(R.id.iv_visitor_type_icon);
                holder.container = (LinearLayout) view.findViewById(R.id.ll_container);
                holder.companyLayout = (LinearLayout) view.findViewById(R.id.ll_company);
                holder.companyIcon = (ImageView) view.findViewById(R.id.iv_company_icon);
                holder.companyName = (FontTextView) view.findViewById(R.id.tv_company_name);
                holder.flatNumber = (FontTextView) view.findViewById(R.id.tv_flat_number);
                holder.flatLayout = (LinearLayout) view.findViewById(R.id.ll_flat);
                holder.issuedByLayout = (LinearLayout) view.findViewById(R.id.ll_issued_by);
                holder.checked = (FontBoldTextView) view.findViewById(R.id.tv_checked);
                holder.checkedDefaultColors = holder.checked.getTextColors();
                holder.dateLayout = (LinearLayout) view.findViewById(R.id.ll_date);
                holder.reasonLayout = (LinearLayout) view.findViewById(R.id.ll_reason);
                holder.reasonIcon = (ImageView) view.findViewById(R.id.iv_reason);
                holder.reason = (FontTextView) view.findViewById(R.id.tv_reason);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            // The default tint comes from the app config: the header background when isBg is true,
            // otherwise the slider colour. A visitor's own status colour overrides it.
            String color = app.getConfig().getUi().isBg() ? app.getConfig().getUi().getColors().getHeader().getBg() : app.getConfig().getUi().getColors().getHeader().getSlider();
            holder.statusText.setText(visitor.getStatus());

            if (visitor.getStatusColor() != null) {
                color = visitor.getStatusColor();
            }

            if (visitor.getFlat() != null) {
                holder.flatNumber.setText(visitor.getFlat());
                holder.flatLayout.setVisibility(View.VISIBLE);
            } else {
                holder.flatLayout.setVisibility(View.GONE);
            }

            // Color.parseColor throws IllegalArgumentException on strings it cannot read, so both
            // config and status colours must be in its formats, such as "#RRGGBB".
            holder.container.setBackgroundColor(Color.parseColor(color));
            // Setting the resource on every bind supplies the GradientDrawable that is then
            // tinted; the cast requires the resource to be a shape drawable.
            holder.statusText.setBackgroundResource(R.drawable.rounded_corner_tciket);
            GradientDrawable drawable = (GradientDrawable) holder.statusText.getBackground();
            drawable.setColor(Color.parseColor(color));

            // The text colour follows the tint's darkness so the status stays readable.
            if (Utils.isColorDark(Color.parseColor(color))) {
                holder.statusText.setTextColor(Color.WHITE);
            } else {
                holder.statusText.setTextColor(Color.BLACK);
            }

            holder.visitorType.setText(visitor.getTitle());
            holder.visitorType.setTextColor(Color.BLACK);

            if (visitor.getIden() != null) {
                holder.cabNo.setVisibility(View.VISIBLE);
                // Shown after the title in brackets, e.g. " (AB12)".
                holder.cabNo.setText(" (" + visitor.getIden() + ")");
            } else {
                holder.cabNo.setVisibility(View.GONE);
            }

            if (visitor.getTypeIcon() != null) {
                // The placeholder shows ic_visitor until the image loads.
                Picasso.with(activity).load(visitor.getTypeIcon()).fit().centerCrop().placeholder(activity.getResources().getDrawable(R.drawable.ic_visitor)).into(holder.visitorTypeIcon);
            } else {
                // Cancelling keeps a load started for a recycled row's previous visitor from
                // landing on this row later.
                Picasso.with(activity).cancelRequest(holder.visitorTypeIcon);
                holder.visitorTypeIcon.setImageResource(R.drawable.ic_visitor);
            }

            if (Utils.isNotEmpty(visitor.getExpired())) {
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.expireDate.setText(visitor.getExpired());
            } else {
                holder.dateLayout.setVisibility(View.GONE);
            }

            if (visitor.getIssuedBy() != null) {
                holder.issuedByLayout.setVisibility(View.VISIBLE);
                holder.issuedBy.setText(visitor.getIssuedBy());
            } else {
                holder.issuedByLayout.setVisibility(View.GONE);
            }

            // The company row shows if either the name or the icon exists; otherwise the name is
            // blanked below so recycled text does not remain.
            if (visitor.getCompany() != null || visitor.getCompanyIcon() != null) {
                holder.companyLayout.setVisibility(View.VISIBLE);
            } else {
                holder.companyLayout.setVisibility(View.GONE);
            }

            if (visitor.getCompany() != null)
                holder.companyName.setText(visitor.getCompany());
            else
                holder.companyName.setText("");

            if (visitor.getCompanyIcon() != null) {
                Picasso.with(activity).load(visitor.getCompanyIcon()).fit().centerCrop().placeholder(activity.getResources().getDrawable(R.drawable.ic_company)).into(holder.companyIcon);
            } else {
                Picasso.with(activity).cancelRequest(holder.companyIcon);
                holder.companyIcon.setImageResource(R.drawable.ic_company);
            }

            holder.checked.setText(visitor.getState());

            // The state colour is parsed only when non-empty. Otherwise the text colour from the
            // layout is restored.
            if (Utils.isNotEmpty(visitor.getStateColor())) {
                holder.checked.setTextColor(Color.parseColor(visitor.getStateColor()));
            } else {
                holder.checked.setTextColor(holder.checkedDefaultColors);
            }

            if (Utils.isNotEmpty(visitor.getReason())) {
                holder.reasonLayout.setVisibility(View.VISIBLE);
                holder.reason.setText(visitor.getReason());
                // The reason icon gets the black_light tint each time it is shown.
                holder.reasonIcon.setColorFilter(getResources().getColor(R.color.black_light));
            } else {
                holder.reasonLayout.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Cached child views for one row, plus checkedDefaultColors, the state text's colours from
         * the layout, saved at inflate time.
         */
        class InfoHolder {
            FontTextView statusText;
            FontTextView cabNo;
            FontTextView expireDate;
            FontTextView issuedBy;
            FontBoldTextView visitorType;
            CustomImageView visitorTypeIcon;
            LinearLayout container;
            LinearLayout companyLayout;
            ImageView companyIcon;
            FontTextView companyName;
            FontTextView flatNumber;
            LinearLayout flatLayout;
            LinearLayout issuedByLayout;
            FontBoldTextView checked;
            ColorStateList checkedDefaultColors;
            LinearLayout dateLayout;
            LinearLayout reasonLayout;
            ImageView reasonIcon;
            FontTextView reason;
        }
    }

    /**
     * Replaces the list header with summary boxes from a page-0 reply. Each entry of getBoxes
     * becomes one horizontal row, and each Summary in it becomes a weighted box whose background
     * comes from its border and colour and whose texts are drawn as HTML. A null response or
     * summary leaves the list with no header.
     */
    private void buildSummaryView(final VisitorsResponse response) {

        try {
            // Any exception from removing the old header is swallowed, so the rebuild goes on,
            // including on the first call before header has been set.
            list_view.removeHeaderView(header);
        } catch (Exception e) {
        }

        if (response == null || response.getSummary() == null)
            return;

        header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.ll_header_layout, null).findViewById(R.id.ll_header);

        header.removeAllViews();

        // With no boxes the header is built but never added, so the list has none.
        if (response.getSummary().getBoxes().size() > 0) {

            for (List<Summary> boxes : response.getSummary().getBoxes()) {

                View ll_reff_horizontal = LayoutInflater.from(activity).inflate(R.layout.ll_reff_horizontal, null);
                LinearLayout ll_reff_horizontal_internal = (LinearLayout) ll_reff_horizontal.findViewById(R.id.ll_reff_horizontal);

                for (final Summary summary : boxes) {

                    View ll_reff_box_vertical = LayoutInflater.from(activity).inflate(R.layout.ll_reff_box_vertical, null);
                    LinearLayout ll_reff = (LinearLayout) ll_reff_box_vertical.findViewById(R.id.ll_reff);
                    LinearLayout ll_box = (LinearLayout) ll_reff_box_vertical.findViewById(R.id.ll_box);
                    ll_box.setBackground(Utils.getSelectorDrawable(summary.getBorder(), summary.getColor()));

                    for (Summary.Text text : summary.getTexts()) {
                        FontLightTextView textView = new FontLightTextView(activity);
                        textView.setText(Html.fromHtml(text.getValue()));
                        textView.setTextSize(text.getSize());
                        // The colour string must be one Color.parseColor accepts, or this throws.
                        textView.setTextColor(Color.parseColor(text.getColor()));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                        // Alignment 0, 1 and 2 map to left, centre and right; other values keep
                        // the default gravity.
                        switch (text.getAlignment()) {
                            case 0:
                                lp.gravity = Gravity.LEFT;
                                break;
                            case 1:
                                lp.gravity = Gravity.CENTER;
                                break;
                            case 2:
                                lp.gravity = Gravity.RIGHT;
                                break;
                        }
                        ll_reff.addView(textView, lp);
                    }

                    ll_reff_box_vertical.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Builds the query as "[state&]append=query". Example: state "a=1",
                            // append "type" and box query "in" give "a=1&type=in"; a null state
                            // gives "type=in". The reload sends it with the current filters.
                            query = (response.getSummary().getState() == null ? "" : response.getSummary().getState() + "&") + response.getSummary().getAppend() + "=" + summary.getQuery();
                            getVisitorList();
                        }
                    });

                    // An equal weight of 1 shares the row width among its boxes, and each box's
                    // margins come from its summary.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    lp.setMargins(summary.getLeftMargin(), summary.getTopMargin(), summary.getRightMargin(), summary.getBottomMargin());
                    ll_reff_horizontal_internal.addView(ll_reff_box_vertical, lp);
                }
                header.addView(ll_reff_horizontal);
            }
            list_view.addHeaderView(header);
        }
    }
}
