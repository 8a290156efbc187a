/*
 * Shows a paged list of document rows, either for a customer when built with an id or for the
 * asset of a hosting AssetDetailActivity. getDocuments clears the list and calls process for page
 * 0. process builds a TableState page window and asks TrackAPIManager for the list, and onResponse
 * appends the returned rows to the layouts list that the LayoutAdapter shows. Scrolling to the end
 * while hasNext is set raises pn and fetches the next page, and the loading flag stops scroll from
 * starting another page while one is pending.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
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

public class DocumentListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private ProgressBar pb_loader;
    private SwipeRefreshLayout swipe_refresh_layout;
    private FontTextView error_message;
    private View error_layout;
    /**
     * Set to this in init, then passed as the scroll listener and as the API callback.
     */
    private DocumentListFragment instance;

    /**
     * Zero-based page number; each request's window starts at pn * total.
     */
    private int pn = 0;
    /**
     * Page size sent with each request.
     */
    private int total = 20;
    /**
     * Set by process and cleared by onResponse; it starts true, so onScroll pages nothing before
     * the first reply.
     */
    private boolean loading = true;
    /**
     * Copied from the reply's isHm flag; onScroll fetches another page only while it is set.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;

    private LayoutAdapter layoutAdapter;

    /**
     * The same list object is handed to the adapter and to each updateList call, and pages are
     * appended to it in place.
     */
    private List<Layout> layouts = new ArrayList<>();
    private FragmentActivity activity;
    /**
     * Non-null makes this a customer document list; getType and getAssetId check it first.
     */
    private String empCustId;

    public DocumentListFragment() {
    }

    /**
     * empCustId is also kept in the arguments, since Android recreates a fragment through the
     * no-argument constructor and init reads it back from there.
     */
    public DocumentListFragment(String empCustId) {
        this.empCustId =  empCustId;
        Bundle args = new Bundle();
        args.putString("empCustId", empCustId);
        setArguments(args);
    }

    public static Fragment newInstance(String empCustId) {
        return new DocumentListFragment(empCustId);
    }

    @Override
    protected void refreshFragment() {
        getDocuments();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_generic_list, container, false);
        // Arguments fill empCustId only when the constructor did not set it, as after the system
        // recreates the fragment.
        if (empCustId == null && getArguments() != null) {
            empCustId = getArguments().getString("empCustId");
        }
        activity = getActivity();
        instance = this;
    }
    /**
     * Returns "CUSTOMER" when empCustId is set, else the host asset's type on an
     * AssetDetailActivity, else null; the value reaches the adapter in buildViews.
     */
    private String getType() {
        if(empCustId != null) {
            return "CUSTOMER";
        }
        if(activity instanceof AssetDetailActivity) {
            return ((AssetDetailActivity)activity).getAsset().getAssetType();
        }
        return null;
    }
    /**
     * Pairs with getType: empCustId first, then the host asset's id, else null.
     */
    private String getAssetId() {
        if(empCustId != null) {
            return empCustId;
        }
        if(activity instanceof AssetDetailActivity) {
            return ((AssetDetailActivity)activity).getAsset().getId();
        }
        return null;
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
        // Type and id are passed as values once, when the view is built.
        layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_DOCUMENTS", getType(), getAssetId());
        list_view.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });

    }

    private void getDocuments() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // When isAvailable is false the list and page number stay untouched.
        if(isAvailable()){
            // Clearing before the call lets the first-page reply refill an empty list rather than
            // append to old rows.
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();

            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    /**
     * Reloads only when nothing is listed and no request is pending; otherwise it does nothing.
     */
    public void refreshFragmentNoData() {
        if(layouts.size() <= 0) {
            if (!loading) {
                refreshFragment();
            }
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The held reply belongs to the superseded page, so it is dropped; clearing loading lets
        // getDocuments pass its guard and start again from page 0.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            getDocuments();
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        if (requestCode == 0) {
            // pn still holds the page that was requested, since only onScroll raises it before
            // calling process.
            if(pn == 0) {
                if (Utils.handleResponse(this, error, response, null, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;

                    layouts.addAll(layoutResponse.getData());
                    hasNext = layoutResponse.isHm();

                    // For an empty first page the server's ed text is shown, or the localized
                    // no-document string when ed is empty.
                    if (layouts.isEmpty()) {
                        String erm = response.getEd();
                        if(!Utils.isNotEmpty(erm)) {
                            erm = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_document_found));
                        }
                        showError(erm);
                    }

                    layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_DOCUMENTS");
                    layoutAdapter.notifyDataSetChanged();
                }
            } else {
                if (Utils.handleResponse(this, error, response, null, false, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;

                    // An empty later page leaves the list as it is, but hasNext still takes the
                    // reply's value, which ends paging when it is false.
                    if (!layoutResponse.getData().isEmpty()) {
                        layouts.addAll(layoutResponse.getData());
                        layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_DOCUMENTS");
                        layoutAdapter.notifyDataSetChanged();
                    }
                    hasNext = layoutResponse.isHm();
                } else {
                    // Rolls the page back so the next scroll to the end asks for it again; a
                    // failed page 3 leaves pn at 2, and the retry sends 3.
                    pn--;
                }
            }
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
        // Window for page pn, e.g. pn 2 passes 40 and 20.
        TableState.Pagination pagination = new TableState.Pagination(pn * total, total);
        state.setPagination(pagination);
        String type = null;
        // Customer default, replaced below on an asset screen.
        String entityId = empCustId;

        // On an asset screen the asset's own id is sent in place of empCustId, and its type picks
        // the endpoint path. An unknown or null type sends a null path.
        if(activity instanceof AssetDetailActivity) {
            type =  ((AssetDetailActivity)activity).getAsset().getAssetType();
            entityId = ((AssetDetailActivity)activity).getAsset().getId();
            if(type != null) {
                if(type.equals("VEHICLE")) {
                    type ="vehicle/document/list";
                } else if(type.equals("EMPLOYEE")) {
                    type ="employee/document/list";
                } else if(type.equals("ASSET")) {
                    type ="asset/document/list";
                } else {
                    type = null;
                }
            }
        } else {
            // Off an asset screen the customer path is used, with empCustId as the id.
            type ="emp/customer/document/list";
        }

        TrackAPIManager.getInstance().documentList(instance, state, app.getCurrentUser(), type, entityId, requestCode);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Paging needs no pending request and a non-empty list; a total item count of 2 is also
        // skipped.
        if (!loading && totalItemCount != 2 && layouts.size() > 0) {
            // Fires when the last visible position reaches the item count, e.g. first 15 plus 5
            // visible against 20 items.
            if (hasNext && totalItemCount > 0 && (totalItemCount <= firstVisibleItem + visibleItemCount)) {

                if (total == 20) {
                    pb_loader.setVisibility(View.VISIBLE);
                    // loading is raised before process so later scroll events in the same fling do
                    // not request the page again.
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
