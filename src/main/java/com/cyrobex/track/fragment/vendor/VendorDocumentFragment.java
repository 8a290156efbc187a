/*
 * Shows a vendor's documents as a paged, pull-to-refresh list with one colored card per document.
 * init inflates the layout and keeps the host activity, buildViews wires the adapter, scroll
 * listener and refresh gesture, and getDocuments resets to page zero and calls process. process
 * builds a TableState from the page number and any active filter, then sends the request with this
 * fragment as the callback. onResponse replaces the list for page zero or appends a later page,
 * and onScroll asks for the next page once the last row shows. The fields loading, pn and
 * refreshPending are shared by these paths so that a reload never overlaps a later page still in
 * flight.
 */
package com.cyrobex.track.fragment.vendor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.cyrobex.track.model.vendor.VendorDocument;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorDocumentResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorDocumentFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private SwipeRefreshLayout swipe_refresh_layout;
    private DocumentsAdaptor documentsAdaptor;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private ProgressBar pb_loader;
    private VendorDocumentFragment instance;
    private VendorDetailActivity baseActivity;
    private List<VendorDocument> vendorDocuments = new ArrayList<>();
    /**
     * pn is the zero-based page index and total the page size; process passes pn*total and total,
     * so page 2 gives 40 and 20.
     */
    private int pn = 0, total = 20;
    /**
     * loading starts true so onScroll cannot page before the first reply; hasNext comes from the
     * response's isHm flag.
     */
    private boolean loading = true, hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    /**
     * Tab index handed to filterVisibility; only the second constructor sets it, so the
     * no-argument constructor leaves 0.
     */
    private int position;
    /**
     * Maps document id to a "#RRGGBB" string so a row keeps its color when views are recycled;
     * buildViews clears it.
     */
    private Map<String, String> labelMap = new HashMap<>();

    public VendorDocumentFragment() {
    }

    public VendorDocumentFragment(int position) {
        this.position = position;
    }

    @Override
    protected void refreshFragment() {
        getDocuments();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_vendor_history, container, false);
        // Kept so process can pass this fragment to TrackAPIManager as the listener for
        // onResponse.
        this.instance = this;
        // The host must be a VendorDetailActivity, or this cast throws ClassCastException.
        this.baseActivity = (VendorDetailActivity) this.getActivity();
    }

    @Override
    public void buildViews() {
        labelMap.clear();
        swipe_refresh_layout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = (RelativeLayout) this.findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) this.findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        pb_loader = (ProgressBar) this.findViewById(R.id.pb_loader);
        ListView list_view = (ListView) this.findViewById(R.id.list_view);
        documentsAdaptor = new DocumentsAdaptor();
        list_view.setAdapter(documentsAdaptor);
        documentsAdaptor.notifyDataSetChanged();
        list_view.setOnScrollListener(this);

        swipe_refresh_layout.setOnRefreshListener(() -> {
            getDocuments();
        });
    }

    public void getDocuments() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // Page zero is cleared from the screen before the request, so stale rows vanish and the
        // error panel is hidden until the new reply decides.
        this.pn = 0;
        vendorDocuments.clear();
        documentsAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);

    }

    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    @Override
    public void onResponse(GenericResponse objectResponse, APIError APIError, int req_code) {
        // The reply belongs to the stale later page, so it is dropped; clearing loading lets the
        // getDocuments check pass, and getDocuments itself resets pn to 0.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            if (isAvailable()) {
                getDocuments();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // A page-zero reply replaces the whole list, while any later page is appended below.
        if (pn == 0) {
            if (Utils.handleResponse(this, APIError, objectResponse, baseActivity, req_code)) {
                VendorDocumentResponse documentResponse = (VendorDocumentResponse) objectResponse;
                hasNext = documentResponse.isHm();
                // The field is reassigned rather than filled; the adapter reads the field on each
                // call, so it sees the new list.
                vendorDocuments = documentResponse.getData();
                // An empty first page shows the server's ed text, or the localized no-document
                // message when that is blank.
                if (vendorDocuments.isEmpty()) {
                    String errorDetail = objectResponse.getEd();
                    if (!Utils.isNotEmpty(errorDetail)) {
                        errorDetail = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_document_found));
                    }
                    showError(errorDetail);
                }
                documentsAdaptor.notifyDataSetChanged();
                // Lets the activity show the filter control for this tab, using the columns the
                // server returned.
                baseActivity.filterVisibility(true, position, documentResponse.getColumns());
            }
        } else {
            if (Utils.handleResponse(this, APIError, objectResponse, baseActivity, false, req_code)) {
                VendorDocumentResponse documentResponse = (VendorDocumentResponse) objectResponse;
                // Rows are appended and hasNext updated only when the page has data.
                if (!documentResponse.getData().isEmpty()) {
                    vendorDocuments.addAll(documentResponse.getData());
                    documentsAdaptor.notifyDataSetChanged();
                    hasNext = documentResponse.isHm();
                }
            } else {
                // Undoing the increment from onScroll makes the next scroll ask for the same page
                // again.
                pn--;
            }
        }
    }

    @Override
    public void process(int req_code) {
        // Set before the request goes out so onScroll cannot start a second page while this one is
        // pending.
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        TableState tableState = new TableState();
        tableState.setPagination(new TableState.Pagination((pn * total), total));

        // The filter map is attached only when the activity has a selected filter view with a
        // non-empty map.
        if (baseActivity.getGenericFilterSelectedView() != null && baseActivity.getGenericFilterSelectedView().getTableFilterMap() != null && !baseActivity.getGenericFilterSelectedView().getTableFilterMap().isEmpty()) {
            tableState.setTableFilter(baseActivity.getGenericFilterSelectedView().getTableFilterMap());
        }

        TrackAPIManager.getInstance().vendorDocuments(instance, tableState, app.getCurrentUser(), baseActivity != null ? baseActivity.getVendorGetResponse().getId() : null, req_code);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging is considered only while no request is pending.
        if (!loading) {
            if (totalItemCount == 2) {
                return;
            }
            // Fires when the last row is on screen: with 20 rows, first visible 14 and 6 visible,
            // 20 <= 20 holds.
            if ((vendorDocuments.size() > 0) && (hasNext == true) && (totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount)) {
                // total is never changed in this class, so the first branch is the one taken here.
                if (total == 20) {
                    pb_loader.setVisibility(View.VISIBLE);
                    loading = true;
                    // pn is raised before process so the request covers the next page, 20 rows
                    // after the last.
                    pn++;
                    process(0);
                } else {
                    pb_loader.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public Object getEntity(int reqCode) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    public class DocumentsAdaptor extends BaseAdapter {

        public DocumentsAdaptor() {
        }

        /**
         * One holder field shared across calls; getView reassigns it on every bind before use.
         */
        InfoHolder infoHolder = new InfoHolder();

        class InfoHolder {
            RelativeLayout container;
            FontBoldTextView title;
            FontTextView type;
            FontTextView expiredDate;
        }

        @Override
        public int getCount() {
            return vendorDocuments.size();
        }

        @Override
        public VendorDocument getItem(int pos) {
            return vendorDocuments.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final VendorDocument temp = getItem(pos);
            // A new row is inflated once and its child views cached in the tag; recycled rows read
            // the holder back from the tag.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.vendor_document_item, null);
                infoHolder = new InfoHolder();
                infoHolder.title = (FontBoldTextView) convertView.findViewById(R.id.tv_title);
                infoHolder.type = (FontTextView) convertView.findViewById(R.id.tv_type);
                infoHolder.expiredDate = (FontTextView) convertView.findViewById(R.id.tv_expired_date);
                infoHolder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }
            String labelColor = null;
            if (labelMap.size() > 0) {
                labelColor = labelMap.get(temp.getId());
            }

            Integer color;
            // A document without a stored color gets a random one, redrawn up to two more times
            // while Utils.isColorDark rejects it.
            if (labelColor == null) {
                // Up to three attempts to get a dark random color
                color = Utils.randomColorGen();
                if (!Utils.isColorDark(color)) {
                    color = Utils.randomColorGen();
                    if (!Utils.isColorDark(color))
                        color = Utils.randomColorGen();
                }
                // The mask drops alpha and the format yields six hex digits, so 0xFF123456 becomes
                // "#123456", which parseColor later reads back as opaque.
                labelColor = String.format("#%06X", (0xFFFFFF & color));
                labelMap.put(temp.getId(), labelColor);
            } else {
                color = Color.parseColor(labelColor);
            }

            infoHolder.container.setBackgroundColor(color);
            infoHolder.title.setText(temp.getTitle());
            infoHolder.title.setTextColor(Color.BLACK);
            infoHolder.type.setText(temp.getType());
            infoHolder.type.setTextColor(color);
            // The label comes from the localized "expired" string, followed by " : " and the
            // document's expired value.
            infoHolder.expiredDate.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.expired))+" : "+temp.getExpired());

            // The listener is set on every bind because a recycled view would otherwise still open
            // the dialog for its previous document.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    baseActivity.showVendorDocumentDialog(temp.getId());
                }
            });
            return convertView;
        }

    }
}
