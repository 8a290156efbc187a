/*
 * Shows notification groups in a paged list with pull-to-refresh, rendered by a LayoutAdapter
 * together with the layout returned by the server. getNotificationGroup resets to page zero and
 * calls process, which sends an offset-and-count pagination for page pn. onResponse fills or
 * extends the list, and onScroll requests the next page when the end of the list is visible and
 * more exist. A refresh that arrives while a later page is still loading is deferred through
 * refreshPending and started from onResponse once that page's reply arrives.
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

public class NotificationGroupFragment  extends GenericFragment implements 
AbsListView.OnScrollListener,APICallBack{

	private int pn = 0;
	private int total = 20;
	private boolean loading = true;
	private boolean hasNext = false;
	/**
	 * Set when a refresh is requested during a later-page load; onResponse then drops that page's
	 * reply and starts the refresh.
	 */
	private boolean refreshPending = false;
	private List<Layout> layouts = new ArrayList<Layout>();
	private NotificationGroupFragment instance;
	private SwipeRefreshLayout swipe_refresh_layout;
	private View error_layout;
	private FontTextView error_message;
	private LayoutAdapter layoutAdapter;
	private ProgressBar pb_loader;
	
	@Override
	protected void refreshFragment() {
		getNotificationGroup();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_generic_list, container,false);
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

		ListView lv = (ListView) findViewById(R.id.list_view);

		layoutAdapter = new LayoutAdapter(layouts, activity,1, "LAYOUT_NOTI_GROUP");
		lv.setAdapter(layoutAdapter);
		layoutAdapter.notifyDataSetChanged();
		lv.setOnScrollListener(instance);

		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getNotificationGroup();
			}
		});
	}

	private void getNotificationGroup()
	{
		if(isAvailable())
		{
			// A later page is still in flight: restart once its response has arrived.
			if(loading && pn > 0)
			{
				refreshPending = true;
				return;
			}
			// Page-zero loads are not deferred, so a refresh during the first load clears the list
			// and sends another page-zero request.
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
		pb_loader.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		// loading is cleared before the pending check, so the deferred refresh passes the
		// in-flight guard in getNotificationGroup.
		loading = false;
		if(refreshPending)
		{
			refreshPending = false;
			getNotificationGroup();
			return;
		}
		// Only request code 0 is handled; process forwards its requestType as that code, and every
		// call shown passes 0.
		if(requestCode == 0)
		{
			if(pn == 0)
			{
				if(Utils.handleResponse(this, error, response, activity,requestCode))
				{
					LayoutResponse layoutResponse = (LayoutResponse) response;
					// Appended rather than assigned, relying on getNotificationGroup having
					// cleared the list. updateList then hands the adapter the list together with
					// the server's layout.
					layouts.addAll(layoutResponse.getData());
					hasNext = layoutResponse.isHm();
					if(layouts.isEmpty())
					{	
						String errorMsg = response.getEd();
						showError(Utils.isNotEmpty(errorMsg) ? errorMsg :  Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_notification_group_found)));
					}
					
					layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_NOTI_GROUP");
					layoutAdapter.notifyDataSetChanged();
				}
			}
			else 
			{
				if(Utils.handleResponse(this, error, response, activity,false,requestCode))
				{
					LayoutResponse layoutResponse = (LayoutResponse) response;
					if(!layoutResponse.getData().isEmpty())
					{
						layouts.addAll(layoutResponse.getData());
						layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_NOTI_GROUP");
						layoutAdapter.notifyDataSetChanged();
						hasNext = layoutResponse.isHm();
					}
				}
				else
				{
					// Undoes the increment from onScroll, so the failed page is requested again on
					// the next scroll to the bottom.
					pn--;
				}
			}
		}

	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	private void showError(String msg)
	{
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}

	@Override
	public void process(int requestType) {
		loading = true;
		TableState tableState = new TableState();
		// Pagination takes an offset and a count; for example, page 2 with total 20 gives offset
		// 40 and count 20.
		TableState.Pagination pagination = new TableState.Pagination(pn*total, total);
		tableState.setPagination(pagination);
		TrackAPIManager.getInstance().notificationGroup(instance, tableState, app.getCurrentUser(), requestType);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {


	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {

		// Nothing is paged while a request is in flight or before any rows have loaded.
		if(loading || totalItemCount ==2  || layouts.size() == 0)
			return;

		// Load the next page once the end of the list is visible
		if(!loading && hasNext && totalItemCount > 0 && (totalItemCount <= (firstVisibleItem+visibleItemCount)))
		{
			if(total == 20)
			{
				// The loader is shown for the page load and hidden again at the start of
				// onResponse.
				pb_loader.setVisibility(View.VISIBLE);
				loading = true;
				pn ++;
				process(0);
			}
			else
			{
				pb_loader.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {

	}
}
