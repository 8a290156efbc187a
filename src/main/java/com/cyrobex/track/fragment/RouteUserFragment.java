/*
 * Shows the users attached to one route as a paged list of 20 rows per page. getUsers resets to
 * page 0 and calls process; onScroll asks for the next page when the last row comes into view and
 * the server reported more; onResponse replaces the list for page 0 or appends to it for later
 * pages. The loading flag ties these together: it is set before each request and cleared on each
 * reply, and it stops onScroll from sending a second page request. The route comes from the
 * constructor or, after the system recreates the fragment, from its JSON copy in the arguments.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RouteUserFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnSuccess {
	/**
	 * Zero-based page index used to build the request offset.
	 */
	private int pn = 0;
	/**
	 * Page size, sent as the limit of each request.
	 */
	private int total = 20;
	private List<Layout> layouts = new ArrayList<Layout>();
	private View error_layout;
	private FontTextView error_message;
	private ProgressBar pb_loader;
	private SwipeRefreshLayout swipe_refresh_layout;
	/**
	 * loading starts true, so onScroll stays idle until the first reply; hasNext holds the
	 * more-rows flag from the last good reply.
	 */
	private boolean loading = true, hasNext = false;
	/**
	 * A reload asked for while a later page is in flight; it runs when that reply arrives.
	 */
	private boolean refreshPending = false;
	private LayoutAdapter layoutAdapter;
	private RouteUserFragment instance;
	private OnSuccess onSuccess;
	private RouteGetResponse routeGetResponse;

	public RouteUserFragment(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
		this.routeGetResponse = routeGetResponse;
		this.onSuccess = onSuccess;
		// The route is kept in the arguments too, so a fragment the system recreates gets it back.
		Bundle args = new Bundle();
		args.putString("route", new Gson().toJson(routeGetResponse));
		setArguments(args);
	}

	/**
	 * Used by the system when it recreates the fragment; init reads the route from the arguments.
	 */
	public RouteUserFragment() {
	}

	public static Fragment newInstance(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
		return new RouteUserFragment(routeGetResponse, onSuccess);
	}

	@Override
	protected void refreshFragment() {
		// Reloads from page 0 through getUsers, so the reload is deferred while a later page is
		// loading.
		getUsers();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_route_user, container, false);
		instance = this;
		// The constructor's route wins; the arguments are read only when the fragment was rebuilt
		// through the no-argument constructor.
		if (routeGetResponse == null && getArguments() != null) {
			routeGetResponse = new Gson().fromJson(getArguments().getString("route"), RouteGetResponse.class);
		}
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
		ListView elistView = (ListView) findViewById(R.id.list_view);
		// layouts is the list handed to the adapter here and again in each updateList call.
		layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_ROUTE_USER");
		elistView.setAdapter(layoutAdapter);
		layoutAdapter.notifyDataSetChanged();
		elistView.setOnScrollListener(instance);
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getUsers();
			}
		});

		LinearLayout llCreate = (LinearLayout) findViewById(R.id.ll_create_user);
		FontTextView tvCreate = (FontTextView) findViewById(R.id.tv_create_user);
		LinearLayout llManage = (LinearLayout) findViewById(R.id.ll_manage_user);
		FontTextView tvManage = (FontTextView) findViewById(R.id.tv_manage_user);
		LinearLayout llUser = (LinearLayout) findViewById(R.id.ll_user);

		// When the config's bg flag is set, the buttons take the header background with
		// slider-coloured text and the user bar takes the slider colour; otherwise the two colours
		// swap.
		if (app.getConfig().getUi().isBg()) {
			llCreate.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			llManage.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			tvCreate.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
			tvManage.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
			llUser.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
		} else {
			llCreate.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
			llManage.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
			tvCreate.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			tvManage.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			llUser.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
		}

		llManage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showManageUserDialog(routeGetResponse.getId(), instance, null);
			}
		});

		llCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showAddUserDialog(null, null, routeGetResponse.getId());
			}
		});
		// Both buttons share the route_user_attach permission check for their visibility.
		llManage.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.route_user_attach)));
		llCreate.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.route_user_attach)));
	}

	private void getUsers() {
		// A later page still in flight would be taken for the new first page, so the reload
		// waits for its reply.
		if (loading && pn > 0) {
			refreshPending = true;
			return;
		}
		if (isAvailable()) {
			// The list is cleared and shown empty with the loader until the page 0 reply refills
			// it.
			pn = 0;
			layouts.clear();
			layoutAdapter.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			pb_loader.setVisibility(View.VISIBLE);
			process(0);
		}
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requestCode) {
		// The reply to the stale later page is dropped. loading is cleared first because pn is
		// still above 0, and getUsers would otherwise defer the reload again and never send it.
		if (refreshPending) {
			refreshPending = false;
			loading = false;
			getUsers();
			return;
		}
		pb_loader.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		loading = false;
		// Only request code 0 is handled; every process call in this class passes 0.
		if (requestCode == 0) {
			if (pn == 0) {
				// Page 0 replaces the whole list; an empty first page shows the server's ed
				// message, or the localized no-user text when that is empty.
				if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
					LayoutResponse empResponse = (LayoutResponse) response;
					layouts.clear();
					layouts.addAll(empResponse.getData());
					hasNext = empResponse.isHm();
					if (layouts.isEmpty()) {
						String message = response.getEd();
						message = !Utils.isNotEmpty(message) ? Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_user_found)) : message;
						showError(message);

					}
					layoutAdapter.updateList(layouts, empResponse.getLayout(), "LAYOUT_ROUTE_USER");
					layoutAdapter.notifyDataSetChanged();
				}
			} else {
				// A later page the handler rejects undoes the pn++ from onScroll, so the next
				// scroll asks for the same page again; a failed page 2 drops pn back to 1, and the
				// retry again uses offset 40.
				if (Utils.handleResponse(instance, error, response, activity, false, requestCode)) {
					LayoutResponse empResponse = (LayoutResponse) response;
					// An empty later page leaves the list unchanged; hasNext is always updated.
					if (!empResponse.getData().isEmpty()) {
						layouts.addAll(empResponse.getData());
						layoutAdapter.updateList(layouts, empResponse.getLayout(), "LAYOUT_ROUTE_USER");
						layoutAdapter.notifyDataSetChanged();
					}
					hasNext = empResponse.isHm();

				} else {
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
		TableState ts = new TableState();
		// Offset is pn * total: pn 3 with total 20 gives offset 60 and limit 20.
		ts.setPagination(new TableState.Pagination(pn * total, total));
		// Without a route the id sent is null.
		TrackAPIManager.getInstance().routeUserList(instance, ts, app.getCurrentUser(), routeGetResponse != null ? routeGetResponse.getId() : null, requestCode);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A page is requested only when no request is in flight, the list already has rows, the
		// last reply reported more, and the last row is visible.
		if (!loading && totalItemCount != 2) {
			if (layouts.size() > 0) {
				if (hasNext) {
					// With 20 rows, firstVisibleItem 12 and 8 visible, 20 <= 20 holds, so pn goes
					// from 0 to 1 and loading blocks repeat requests until the reply.
					if (totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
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
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void success() {
		// Called through OnSuccess, it reloads the list from page 0.
		getUsers();
	}

	@Override
	public Object getEntity(int pos) {
		return null;
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {
	}
}
