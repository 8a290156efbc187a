/*
 * Shows a vendor's history as a paged list of entries, each with an optional customer name,
 * attached and detached events and a duration badge. Pull-to-refresh and refreshFragment call
 * getHistory, which clears the list and calls process for page zero. When the last row is visible,
 * onScroll raises pn and calls process for each further page. process sets the shared loading flag
 * and sends the request; onResponse clears the flag, fills or extends vendorHistories and reads
 * hasNext. A reload asked for while a later page is in flight is held in refreshPending and run
 * when that reply arrives.
 */
package com.cyrobex.track.fragment.vendor;

import android.annotation.SuppressLint;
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
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.vendor.VendorHistory;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorHistoryResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class VendorHistoryFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {
    private VendorHistoryFragment instance;
    private VendorDetailActivity baseActivity;
    private ProgressBar pb_loader;
    /**
     * Zero-based page number; process sends pn * total as the offset, so pn 1 starts at row 20.
     */
    private int pn = 0;
    private HistoryAdaptor historyAdaptor;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Replaced outright by the list in each successful first-page reply; later pages are appended
     * to whichever list it then holds.
     */
    private List<VendorHistory> vendorHistories = new ArrayList<>();
    /**
     * Page size sent with every request; onScroll only pages while it equals 20.
     */
    private int total = 20;
    /**
     * Starts true so onScroll cannot request a second page before the first reply arrives; process
     * sets it and onResponse clears it.
     */
    private boolean loading = true;
    /**
     * Copied from the reply's isHm flag; onScroll fetches another page only while it is true.
     */
    private boolean hasNext = false;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    /**
     * Passed to baseActivity.filterVisibility after each successful first page; it stays 0 when
     * the no-argument constructor is used.
     */
    private int position;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;

    public VendorHistoryFragment(int position) {
        this.position = position;
    }

    public VendorHistoryFragment() {
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the list layout and caches the host activity; the cast requires the host to be
        // a VendorDetailActivity, or it throws ClassCastException.
        rootView = inflater.inflate(R.layout.fragment_vendor_history, container, false);
        instance = this;
        baseActivity = (VendorDetailActivity) getActivity();
    }

    @Override
    public void buildViews() {
        // Finds the views that getHistory, process and onResponse all use, so this must run before
        // any of them.
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView list = (ListView) findViewById(R.id.list_view);
        historyAdaptor = new HistoryAdaptor();
        list.setAdapter(historyAdaptor);
        historyAdaptor.notifyDataSetChanged();
        list.setOnScrollListener(this);
        // A pull on the list restarts from the first page.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistory();
            }
        });
    }

    @Override
    protected void refreshFragment() {
        getHistory();
    }

    private void getHistory() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // Resetting pn before process makes the request start at offset 0 and sends the reply into
        // onResponse's first-page branch.
        pn = 0;
        // Clearing the rows and telling the adapter before the request keeps old entries off
        // screen while page zero loads.
        vendorHistories.clear();
        historyAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String text) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(text);
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        // A parked reload drops this reply's rows. loading is cleared first so that getHistory
        // passes its in-flight check and starts over at page zero, but only while isAvailable
        // reports the fragment usable.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            if (isAvailable()) {
                getHistory();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        if (pn == 0) {
            if (Utils.handleResponse(this, error, genericResponse, baseActivity, requestCode)) {
                VendorHistoryResponse vendorHistoryResponse = (VendorHistoryResponse) genericResponse;
                hasNext = vendorHistoryResponse.isHm();
                // The adapter reads vendorHistories on every call, so swapping the reference is
                // enough for notifyDataSetChanged to show the new rows. An empty list shows the
                // server's ed text, or a localized fallback when ed is empty.
                vendorHistories = vendorHistoryResponse.getData();
                if (vendorHistories.isEmpty()) {
                    String ed = genericResponse.getEd();
                    showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_history_found)));
                }
                historyAdaptor.notifyDataSetChanged();
                // Runs only after a successful first page, so later pages never call
                // filterVisibility.
                baseActivity.filterVisibility(true, position, vendorHistoryResponse.getColumns());
            }
        } else {
            if (Utils.handleResponse(this, error, genericResponse, baseActivity, false, requestCode)) {
                VendorHistoryResponse vendorHistoryResponse = (VendorHistoryResponse) genericResponse;
                // Rows and hasNext change only when the later page has rows; an empty page leaves
                // hasNext at its previous value.
                if (!vendorHistoryResponse.getData().isEmpty()) {
                    vendorHistories.addAll(vendorHistoryResponse.getData());
                    historyAdaptor.notifyDataSetChanged();
                    hasNext = vendorHistoryResponse.isHm();
                }
            } else {
                // A failed later page rolls pn back, so the next scroll to the end retries the
                // same page. For example, if pn 2 fails it drops to 1, and the next onScroll
                // raises it back to 2.
                pn--;
            }
        }
    }

    @Override
    public void process(int requestCode) {
        // Set before the request so that onScroll does not start another page while this one is
        // outstanding.
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        TableState tableState = new TableState();
        // The offset is pn * total and the size is total: pn 0 asks for rows 0-19, and pn 2 asks
        // for rows 40-59.
        tableState.setPagination(new TableState.Pagination(pn * total, total));
        // The activity's filter map is attached only when a filter view is selected and its map
        // has entries; otherwise the request goes without a table filter.
        if (baseActivity.getGenericFilterSelectedView() != null && baseActivity.getGenericFilterSelectedView().getTableFilterMap() != null && !baseActivity.getGenericFilterSelectedView().getTableFilterMap().isEmpty())
            tableState.setTableFilter(baseActivity.getGenericFilterSelectedView().getTableFilterMap());
        // The vendor id comes from the activity's vendor response.
        TrackAPIManager.getInstance().vendorHistory(instance, tableState, app.getCurrentUser(), baseActivity != null ? baseActivity.getVendorGetResponse().getId() : null, requestCode);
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

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // load the next page once the end of the list is visible
        if (!loading && totalItemCount != 2) {
            if (vendorHistories.size() > 0) {
                if (hasNext) {
                    if (totalItemCount > 0 && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                        if (total == 20) {
                            pb_loader.setVisibility(View.VISIBLE);
                            // pn is raised before process so that both the request offset and
                            // onResponse's later-page branch see the new page.
                            pn++;
                            process(0);
                        } else {
                            pb_loader.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    public class HistoryAdaptor extends BaseAdapter {
        /**
         * A single holder field shared by all rows; getView replaces it on each call with the
         * holder of the new or recycled row, so it is only meaningful during that call.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return vendorHistories.size();
        }

        @Override
        public VendorHistory getItem(int i) {
            return vendorHistories.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int pos, View view, final ViewGroup viewGroup) {
            // Recycles row views through the holder: a new row is inflated and its twelve views
            // are looked up once, while a recycled row gets them back from its tag.
            final VendorHistory vendorHistory = getItem(pos);
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.vendor_history_item, null);
                holder = new InfoHolder();
                holder.attachedCircle = (ImageView) view.findViewById(R.id.iv_attached_circle);
                holder.detachedCircle = (ImageView) view.findViewById(R.id.iv_detached_circle);
                holder.attachedView = (LinearLayout) view.findViewById(R.id.ll_attached_view);
                holder.detachedView = (LinearLayout) view.findViewById(R.id.ll_detached_view);
                holder.attachedDate = (FontTextView) view.findViewById(R.id.tv_attached_date);
                holder.attachedCreator = (FontTextView) view.findViewById(R.id.tv_attached_creator);
                holder.detachedDate = (FontTextView) view.findViewById(R.id.tv_detached_date);
                holder.detachedCreator = (FontTextView) view.findViewById(R.id.tv_detached_creator);
                holder.duration = (FontBoldTextView) view.findViewById(R.id.duration);
                holder.attachedLayout = (RelativeLayout) view.findViewById(R.id.rl_attached_view);
                holder.detachedLayout = (RelativeLayout) view.findViewById(R.id.rl_detached_view);
                holder.customerName = (FontTextView) view.findViewById(R.id.tv_cust_name);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            // The customer line is hidden when the name is empty, so a recycled row never keeps
            // another entry's customer.
            if(Utils.isNotEmpty(vendorHistory.getCustomerName())) {
                holder.customerName.setVisibility(View.VISIBLE);
                // The text reads as the localized customer label, then " : ", then the name.
                holder.customerName.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.emp_customer)) + " : " +vendorHistory.getCustomerName());
            } else {
                holder.customerName.setVisibility(View.GONE);
            }

            holder.duration.setTextColor(Color.WHITE);
            // Each event section shows only when that event exists. Its creator line reads as
            // label : createBy (creator), and its circle is tinted with the event's color string
            // through Color.parseColor.
            if (vendorHistory.getAttached() != null) {
                holder.attachedLayout.setVisibility(View.VISIBLE);
                holder.attachedDate.setText(vendorHistory.getAttached().getTime());
                holder.attachedCreator.setText(vendorHistory.getAttached().getLabel() + " : " + vendorHistory.getAttached().getCreateBy() + " (" + vendorHistory.getAttached().getCreator() + ")");
                holder.attachedCircle.setColorFilter(Color.parseColor(vendorHistory.getAttached().getColor()));
            } else {
                holder.attachedLayout.setVisibility(View.GONE);
            }
            // The detached section follows the same rules as the attached one, and it is hidden on
            // its own when there is no detached event.
            if (vendorHistory.getDetached() != null) {
                holder.detachedLayout.setVisibility(View.VISIBLE);
                holder.detachedDate.setText(vendorHistory.getDetached().getTime());
                holder.detachedCreator.setText(vendorHistory.getDetached().getLabel() + " : " + vendorHistory.getDetached().getCreateBy() + " (" + vendorHistory.getDetached().getCreator() + ")");
                holder.detachedCircle.setColorFilter(Color.parseColor(vendorHistory.getDetached().getColor()));
            } else {
                holder.detachedLayout.setVisibility(View.GONE);
            }

            // When a detached event exists the duration badge takes the detached event's color.
            // Otherwise it takes the attached event's color, or no background when neither exists.
            if (vendorHistory.getDetached() != null) {
                holder.duration.setBackground(Utils.roundedBox(Color.parseColor(vendorHistory.getDetached() != null ? vendorHistory.getDetached().getColor() : null), 5, 0, Color.parseColor(vendorHistory.getDetached() != null ? vendorHistory.getDetached().getColor() : null)));
            } else if (vendorHistory.getAttached() != null) {
                holder.duration.setBackground(Utils.roundedBox(Color.parseColor(vendorHistory.getAttached() != null ? vendorHistory.getAttached().getColor() : null), 5, 0, Color.parseColor(vendorHistory.getAttached() != null ? vendorHistory.getAttached().getColor() : null)));
            } else {
                holder.duration.setBackground(null);
            }

            // The duration text is set for every row, whether or not the badge got a background.
            holder.duration.setText(vendorHistory.getDuration());
            return view;
        }

    }

    /**
     * Cache of one row's views, stored as that row's tag; the attached and detached layouts are
     * the parts shown or hidden for each entry.
     */
    class InfoHolder {
        ImageView attachedCircle;
        ImageView detachedCircle;
        LinearLayout attachedView;
        LinearLayout detachedView;
        FontTextView attachedDate;
        FontTextView attachedCreator;
        FontTextView detachedDate;
        FontTextView detachedCreator;
        FontBoldTextView duration;
        RelativeLayout attachedLayout;
        RelativeLayout detachedLayout;
        FontTextView customerName;
    }
}
