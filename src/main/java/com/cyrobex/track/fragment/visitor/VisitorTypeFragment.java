/*
 * Shows a filterable list of visitor types that loads 20 rows at a time as the user scrolls to its
 * end. process(0) sends a TableState with offset pn*total and size total, plus any selected
 * filters. onResponse either replaces the list when pn is 0 or appends the page that arrived.
 * loading, pn, hasNext and refreshPending coordinate this: scrolling fetches a further page only
 * when nothing is in flight and the last reply reported more, and a reload asked for during a
 * later-page fetch waits for that reply. Choosing or removing filters rebuilds the chip row and
 * reloads from page 0.
 */
package com.cyrobex.track.fragment.visitor;

import android.graphics.Color;
import android.os.Bundle;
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFilterRemove;
import com.cyrobex.track.api.listeners.OnFilterSelected;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.vendor.GenericFilterHelper;
import com.cyrobex.track.dialog.vendor.GenericFilterSelectedView;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.visitor.VisitorTypeResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitorTypeFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnFilterRemove, OnFilterSelected {

    private SwipeRefreshLayout swipe_refresh_layout;
    private List<VisitorType> visitorTypes = new ArrayList<>();
    /**
     * Zero-based page number, which sets the row offset. For example, pn 2 with total 20 asks for
     * rows from offset 40, 20 of them.
     */
    private int pn = 0;
    /**
     * Page size sent with each request. onScroll only fetches further pages while it equals 20.
     */
    private int total = 20;
    /**
     * Starts true, so onScroll fetches nothing before the first reply. process sets it and
     * onResponse clears it.
     */
    private boolean loading = true;
    /**
     * Taken from isHm of the reply, and required by onScroll before it fetches a further page.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    private ProgressBar pb_loader;
    private VisitorTypeAdaptor visitorTypeAdaptor;
    private VisitorTypeFragment instance;
    private View error_layout;
    private FontBoldTextView error_message;
    private GenericFilterHelper genericFilterHelper;
    private GenericFilterSelectedView genericFilterSelectedView;
    private LinearLayout ll_filters;

    @Override
    protected void refreshFragment() {
        getVisitorTypes();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_generic_layout, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        // Created before anything else, so the filter check in process and the filter callbacks
        // never find it null after buildViews.
        genericFilterSelectedView = new GenericFilterSelectedView(activity);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontBoldTextView) findViewById(R.id.error_message);
        error_message.setTextColor(Color.WHITE);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView listView = (ListView) findViewById(R.id.list_view);
        visitorTypeAdaptor = new VisitorTypeAdaptor();
        listView.setAdapter(visitorTypeAdaptor);
        visitorTypeAdaptor.notifyDataSetChanged();

        // The fragment itself receives scroll events, which drive the paging in onScroll.
        listView.setOnScrollListener(this);

        ll_filters = (LinearLayout) findViewById(R.id.ll_filters);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVisitorTypes();
            }
        });
    }

    public void getVisitorTypes() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // Back to the first page, so onResponse takes the replace branch rather than the append
        // branch.
        pn = 0;
        visitorTypes.clear();
        visitorTypeAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The deferred reload drops this reply entirely. loading is cleared first so the reload's
        // check lets it through, and the reload runs only while isAvailable() returns true.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            if (isAvailable()) {
                getVisitorTypes();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Cleared before the reply is handled, so a failed page does not block later scroll
        // fetches.
        loading = false;
        switch (requestCode) {
            case 0:
                if (pn == 0) {
                    if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
                        VisitorTypeResponse visitorTypeResponse = (VisitorTypeResponse) response;
                        hasNext = visitorTypeResponse.isHm();
                        // The field is pointed at the reply's data list, and later pages are
                        // appended to that same list. The adapter reads the field, so it shows the
                        // new list.
                        visitorTypes = visitorTypeResponse.getData();
                        if (visitorTypes.isEmpty()) {
                            String message = response.getEd();
                            if (!Utils.isNotEmpty(message)) {
                                message = Utils.getLocaleValue(activity, getResources().getString(R.string.visitor_not_type_found));
                            }
                            showError(message);
                        }
                        visitorTypeAdaptor.notifyDataSetChanged();
                        // Rebuilt from each first-page reply's columns. Until this happens,
                        // showFilter does nothing.
                        genericFilterHelper = new GenericFilterHelper(activity, visitorTypeResponse.getColumns());
                    }
                } else {
                    // Later pages use the handleResponse overload that takes an extra false
                    // argument.
                    if (Utils.handleResponse(instance, error, response, activity, false, requestCode)) {
                        VisitorTypeResponse visitorTypeResponse = (VisitorTypeResponse) response;
                        if (!visitorTypeResponse.getData().isEmpty()) {
                            visitorTypes.addAll(visitorTypeResponse.getData());
                            visitorTypeAdaptor.notifyDataSetChanged();
                            hasNext = visitorTypeResponse.isHm();
                        }

                    } else {
                        // Steps back after a failed page, so the next scroll asks for the same
                        // page again. For example, a failure at pn 3 returns it to 2, and the next
                        // fetch raises it to 3 once more.
                        pn--;
                    }
                }
                break;

        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int requestCode) {
        // Set for every request code before sending, which keeps onScroll from firing a second
        // fetch while this one is out.
        loading = true;
        switch (requestCode) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TableState state = new TableState();
                state.setPagination(new TableState.Pagination(pn * total, total));
                // Filters are attached only when the selected map is non-empty; otherwise the
                // request is unfiltered.
                if (genericFilterSelectedView != null && genericFilterSelectedView.getTableFilterMap() != null && !genericFilterSelectedView.getTableFilterMap().isEmpty()) {
                    state.setTableFilter(genericFilterSelectedView.getTableFilterMap());
                }
                TrackAPIManager.getInstance().visitorType(instance, state, app.getCurrentUser(), requestCode);
                break;
            default:
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Returns while a request is out, and also when the list reports exactly two items.
        if (loading || totalItemCount == 2)
            return;

        // Fetches only when the last visible row reaches the end. For example, with 20 rows, first
        // visible 15 and 5 visible, 20 <= 20 holds and page pn+1 is requested.
        if (visitorTypes.size() > 0 && hasNext && totalItemCount > 0 && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
            if (total == 20) {
                pb_loader.setVisibility(View.VISIBLE);
                pn++;
                process(0);
            } else {
                pb_loader.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Row views found once per inflated row and kept in its tag for later binds.
     */
    class InfoHolder {
        ImageView editIcon;
        FontTextView title, status, createDate;
        RelativeLayout createDateLayout;
        CustomImageView typeIcon;
    }

    @Override
    public void getFilterSelected(Map<String, GenericSubFilter> tableFilterMap) {
        if (genericFilterSelectedView != null) {
            ll_filters.removeAllViews();
            if (tableFilterMap != null && !tableFilterMap.isEmpty()) {
                ll_filters.setVisibility(View.VISIBLE);
            } else {
                ll_filters.setVisibility(View.GONE);
            }
            ll_filters.addView(genericFilterSelectedView.filterView(tableFilterMap, instance));
            getVisitorTypes();
        }
    }

    @Override
    public void removeFilter(Map<String, GenericSubFilter> tableFilterMap) {
        if (genericFilterSelectedView != null) {
            ll_filters.removeAllViews();
            if (tableFilterMap != null && !tableFilterMap.isEmpty()) {
                ll_filters.setVisibility(View.VISIBLE);
            } else {
                ll_filters.setVisibility(View.GONE);
            }
            ll_filters.addView(genericFilterSelectedView.filterView(tableFilterMap, instance));
            getVisitorTypes();
        }
    }

    public void showFilter() {
        // Nothing is shown until a first page has created the helper. The helper gets a fresh map
        // holding the current selection.
        if (genericFilterHelper != null) {
            Map<String, GenericSubFilter> filterSelectedMap = new HashMap<>();
            if (genericFilterSelectedView != null) {
                filterSelectedMap.putAll(genericFilterSelectedView.getFilterMap());
            }
            genericFilterHelper.showFilterView(instance, filterSelectedMap);
        }
    }

    public class VisitorTypeAdaptor extends BaseAdapter {
        /**
         * Reassigned on every getView, either from a new inflate or from the recycled row's tag.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return visitorTypes.size();
        }

        @Override
        public VisitorType getItem(int i) {
            return visitorTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            final VisitorType visitorType = getItem(i);
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.visitor_type_item, null);
                holder = new InfoHolder();
                holder.editIcon = (ImageView) convertView
                        .findViewById(R.id.iv_edit);
                holder.title = (FontTextView) convertView
                        .findViewById(R.id.tv_title);
                holder.status = (FontTextView) convertView
                        .findViewById(R.id.tv_status);
                holder.createDate = (FontTextView) convertView
                        .findViewById(R.id.tv_create_date);
                holder.createDateLayout = (RelativeLayout) convertView
                        .findViewById(R.id.rl_create_date);
                holder.typeIcon = (CustomImageView) convertView
                        .findViewById(R.id.iv_type_icon);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            // The icon loads through Picasso, fitted and centre-cropped over the ic_visitor
            // placeholder.
            if (visitorType.getIcon() != null) {
                Picasso.with(activity)
                        .load(visitorType.getIcon())
                        .fit()
                        .centerCrop()
                        .placeholder(
                                activity.getResources().getDrawable(
                                        R.drawable.ic_visitor)).into(holder.typeIcon);
            } else {
                // Cancels any load still pending for this recycled image view, so an earlier row's
                // icon cannot land after the default is set.
                Picasso.with(activity).cancelRequest(holder.typeIcon);
                holder.typeIcon.setImageResource(R.drawable.ic_visitor);
            }

            holder.title.setText(visitorType.getTitle());

            // Status and date are hidden when null, so a recycled row never shows another type's
            // values.
            if (visitorType.getStatus() != null) {
                holder.status.setVisibility(View.VISIBLE);
                holder.status.setText(visitorType.getStatus());
            } else {
                holder.status.setVisibility(View.GONE);
            }

            if (visitorType.getCreateTime() != null) {
                holder.createDateLayout.setVisibility(View.VISIBLE);
                holder.createDate.setText(Constants.date_time.format(visitorType.getCreateTime()));
            } else {
                holder.createDateLayout.setVisibility(View.GONE);
            }

            // Set on every bind, so a recycled row opens the dialog for the id of the type it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showVisitorTypeDialog(visitorType.getId());
                }
            });
            return convertView;
        }
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }
}
