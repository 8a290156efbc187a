/*
 * Shows the routes returned by the API as a paged list, with pull-to-refresh and more pages loaded
 * as the list scrolls to its end. `buildViews` wires the adapter and listeners. `getRoutes` resets
 * to page 0 and calls `process`, which sets `loading` and requests page `pn`. `onResponse` clears
 * `loading`, appends rows to `layouts` (the list the adapter holds) and records in `hasNext`
 * whether more pages exist. `onScroll` reads `loading`, `hasNext` and `pn` to decide when to ask
 * for the next page, and `refreshPending` defers a refresh until the request in flight has
 * answered.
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

public class RouteFragment extends GenericFragment implements  AbsListView.OnScrollListener, APICallBack {

	private LayoutAdapter layoutAdapter;

	/**
	 * Zero-based page index; the request offset is pn*total, so pn=2 with total=20 asks for rows
	 * 40 to 59.
	 */
	private int pn = 0;
	private int total = 20;
	/**
	 * True from `process` until `onResponse`; while set, scroll paging stops and refreshes are
	 * deferred.
	 */
	private boolean loading = false;
	private boolean hasNext = false;
	/**
	 * Set when a refresh arrives mid-request; the next response is then discarded and the refresh
	 * runs instead.
	 */
	private boolean refreshPending = false;

	/**
	 * The same list instance is handed to the adapter, so `clear` and `addAll` show up after
	 * `notifyDataSetChanged`.
	 */
	private List<Layout> layouts = new ArrayList<Layout>();


	private FontTextView error_message;

	private View error_layout;

	private ProgressBar pb_loader;

	private SwipeRefreshLayout swipe_refresh_layout;

	private RouteFragment instance;

	@Override
	protected void refreshFragment(){
		getRoutes();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_generic_list,
				container, false);
		instance = this;
	}

	@Override
	public void buildViews() {
		swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (FontTextView)findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		pb_loader = (ProgressBar)findViewById(R.id.pb_loader);
		
		ListView list_view = (ListView)findViewById(R.id.list_view);
		layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_ROUTE");
		list_view.setAdapter(layoutAdapter);
		layoutAdapter.notifyDataSetChanged();
		list_view.setOnScrollListener(instance);
		
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getRoutes();
			}
		});
	}

	private void getRoutes(){
		// A page request still in flight would be appended to the refreshed list, so the refresh
		// waits for its response.
		if(loading) {
			refreshPending = true;
			return;
		}
		// When `isAvailable()` is false, the list, page index and loaders are left as they were.
		if(isAvailable()) {
			// The page is reset and the list cleared before the request, so the first response
			// replaces the old rows rather than extending them.
			pn = 0;
			layouts.clear();
			layoutAdapter.notifyDataSetChanged();

			error_layout.setVisibility(View.GONE);
			pb_loader.setVisibility(View.VISIBLE);

			process(0);
		}
	}

	@Override
	public void onResponse(GenericResponse t, APIError apiError, int requestCode) {
		// `loading` is cleared first because `getRoutes` returns early while it is true; the stale
		// response never touches the list.
		if(refreshPending) {
			refreshPending = false;
			loading = false;
			getRoutes();
			return;
		}
		// Both loaders are hidden for every response that is not discarded, failed ones included.
		pb_loader.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		loading = false;
		if(requestCode == 0){
			if(pn == 0){
				if(Utils.handleResponse(this, apiError, t, activity, requestCode)){
					LayoutResponse layoutresponse = (LayoutResponse)t;

					layouts.addAll(layoutresponse.getData());
					hasNext = layoutresponse.isHm();

					// The error text falls back to the localized no_route string when the server's
					// `getEd()` is empty.
					if(layouts.isEmpty()){
						String emsg = t.getEd();
						showError(!Utils.isNotEmpty(emsg)?Utils.getLocaleValue(activity,activity.getResources().getString(R.string.no_route)):emsg);
					}
					layoutAdapter.updateList(layouts, layoutresponse.getLayout(), "LAYOUT_ROUTE");
					layoutAdapter.notifyDataSetChanged();
				}
			}
			else{
				// For later pages, a failed response steps `pn` back so the next scroll to the
				// bottom requests the same page again; an empty page leaves `hasNext` as it was.
				if(Utils.handleResponse(this, apiError, t, activity,false,requestCode)){
					LayoutResponse layoutresponse = (LayoutResponse)t;

					if(!layoutresponse.getData().isEmpty()){
						layouts.addAll(layoutresponse.getData());
						layoutAdapter.updateList(layouts, layoutresponse.getLayout(), "LAYOUT_ROUTE");
						layoutAdapter.notifyDataSetChanged();
						hasNext = layoutresponse.isHm();
					}
				}
				else
					pn = pn - 1;

			}
		}
	}

	private void showError(String msg){
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}

	@Override
	public void process(int requestCode) {
		loading = true;
		TableState tableState = new TableState();
		// The pagination object gets the row offset and the page size.
		tableState.setPagination(new TableState.Pagination(pn*total, total));
		TrackAPIManager.getInstance().routeList(instance, tableState, app.getCurrentUser(), requestCode);
	}

	@Override
	public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// No paging while a request is in flight, while the list is empty, or once the server has
		// reported no more pages.
		if(loading || totalItemCount == 2 || layouts.size() <= 0 || !hasNext)
			return;

		// The bottom is reached when the visible range covers the last row, e.g. first 15 + 5
		// visible >= 20 rows.
		if(totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount){
			if(total == 20){
				pb_loader.setVisibility(View.VISIBLE);
				loading = true;
				pn = pn + 1;
				process(0);
			} else
				pb_loader.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onPermissionReceived(int requestCode){
		// Request code 1 opens the route-creation map with no route.
		if(requestCode == 1){
			activity.showCreateRouteMap(null);
		}

	}

	@Override
	public void onNetworkErrorClose() {}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	@Override
	public void onRequestTimeOut() {}
}
