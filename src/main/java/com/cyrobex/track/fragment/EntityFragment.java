/*
 * Lists the entities under one entity id, page by page. refreshFragment takes the id from the
 * arguments, and getEntity loads page 0 only when that id is non-empty. process sends the id with
 * a TableState window to TrackAPIManager.entityList, and onResponse fills the layouts list shown
 * by the LayoutAdapter. onScroll fetches the next page at the list end while hasNext holds. There
 * is no deferred refresh here, so a pull-to-refresh calls getEntity directly even while a page is
 * loading.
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

public class EntityFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private ProgressBar pb_loader;
    private SwipeRefreshLayout swipe_refresh_layout;
    private FontTextView error_message;
    private View error_layout;
    private EntityFragment instance;

    /**
     * Zero-based page; each request's window starts at pn * total.
     */
    private int pn = 0;
    private int total = 20;
    /**
     * Set by process and cleared by onResponse; it starts true, so scroll paging waits for the
     * first reply.
     */
    private boolean loading = true;
    private boolean hasNext = false;

    private LayoutAdapter layoutAdapter;

    private List<Layout> layouts = new ArrayList<>();
    /**
     * Read from the "entityId" argument on each refreshFragment; a null or empty value blocks
     * loading.
     */
    private String entityId;

    public EntityFragment() {

    }

    @Override
    protected void refreshFragment() {
        // Arguments are read again on every refresh; without arguments the previous id stays.
        Bundle arguments = getArguments();
        if(arguments != null) {
            entityId = arguments.getString("entityId", null);
        }
        getEntity();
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
        layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_ENTITY");
        list_view.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEntity();
            }
        });

    }

    /**
     * Overload of getEntity(int); this one starts the load.
     */
    private void getEntity() {
        if(isAvailable()&& Utils.isNotEmpty(entityId)){
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();

            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        } else if (swipe_refresh_layout != null) {
            swipe_refresh_layout.setRefreshing(false);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        if (requestCode == 0) {
            if(pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;

                    layouts.addAll(layoutResponse.getData());
                    hasNext = layoutResponse.isHm();

                    // For an empty first page the server's ed text is shown, or the localized
                    // no-entity string when ed is empty.
                    if (layouts.isEmpty()) {
                        String erm = response.getEd();
                        if(!Utils.isNotEmpty(erm)) {
                            erm = Utils.getLocaleValue(activity, getResources().getString(R.string.no_entity_found));
                        }
                        showError(erm);
                    }

                    layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_ENTITY");
                    layoutAdapter.notifyDataSetChanged();
                }
            } else {
                if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;

                    // Here hasNext changes only when the page brings rows; an empty later page
                    // keeps the earlier value.
                    if (!layoutResponse.getData().isEmpty()) {
                        layouts.addAll(layoutResponse.getData());
                        layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_ENTITY");
                        layoutAdapter.notifyDataSetChanged();
                        hasNext = layoutResponse.isHm();
                    }
                } else {
                    // Steps pn back so the next scroll to the end asks for the same page.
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
        // e.g. pn 3 passes 60 and 20.
        TableState.Pagination pagination = new TableState.Pagination(pn * total, total);
        state.setPagination(pagination);
        TrackAPIManager.getInstance().entityList(instance, state, app.getCurrentUser(), entityId,  requestCode);
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Paging needs no pending request and a non-empty list; a total item count of 2 is
        // skipped.
        if (!loading && totalItemCount != 2 && layouts.size() > 0) {
            // Fires when the last visible position reaches the item count while hasNext is set.
            if (hasNext && totalItemCount > 0 && (totalItemCount <= firstVisibleItem + visibleItemCount)) {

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
