/*
 * Shows the current user's working shifts as a paged list that loads further pages as the user
 * scrolls. It reloads from page zero on pull-to-refresh or refreshFragment. getShifts clears the
 * list and calls process, which sends a table-state request with offset-based pagination.
 * onResponse fills the first page or appends a later one. The adapter is built from the first
 * successful first-page reply, using the layout that reply carries.
 */
package com.cyrobex.track.fragment.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EmpWorkingShiftFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack{

	private View error_layout;
	private TextView error_message;
	private ListView list_view;
	private int pn=0, total = 20;
	/**
	 * loading starts true so onScroll cannot ask for a page before the first reply; hasNext is
	 * taken from each successful reply.
	 */
	private boolean loading = true, hasNext = false;
	private List<Layout> layouts = new ArrayList<>();
	private ProgressBar progressbar;
	/**
	 * Stays null until the first successful first page; later pages can rely on it because paging
	 * needs a non-empty list, which only that first page can fill.
	 */
	private LayoutAdapter layoutAdapter;
	private EmpWorkingShiftFragment instance;
	private SwipeRefreshLayout swipe_refresh_layout;

	
	public static Fragment newInstance() {
		return new EmpWorkingShiftFragment();
	}
	
	@Override
	protected void refreshFragment() {
		getShifts();
	}
    
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		this.rootView = inflater.inflate(R.layout.fragment_working_shift, container, false);
        instance = this;
		
	}

	@Override
	public void buildViews() {
		
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
		list_view = (ListView) findViewById(R.id.list_view);
		
		// instance is set in init, which must run first for scroll paging to take effect.
		list_view.setOnScrollListener(instance);
		
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getShifts();
			}
		});
	}
	
	private void showError(String err){
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(err);
	}
	
   public void getShifts(){
	     pn=0;
	     layouts.clear();
		  // The adapter is null before the first successful load, so the clear is only announced
		  // when one exists.
		  if(layoutAdapter != null){
			layoutAdapter.notifyDataSetChanged();
		  }
		  error_layout.setVisibility(View.GONE);
		  progressbar.setVisibility(View.VISIBLE);
		  process(0);
	}
	
	@Override
	public void onResponse(GenericResponse response, APIError error,int requestId) {
      
		progressbar.setVisibility(View.GONE);
 		swipe_refresh_layout.setRefreshing(false);
 		this.loading = false;
 		
		// pn is still 0 only for a reply to getShifts, because onScroll increments it before
		// requesting.
		if(pn == 0){
			
			if(Utils.handleResponse(this,error, response, activity, requestId)){
				LayoutResponse workingShiftResponse = (LayoutResponse) response;
				layouts.addAll(workingShiftResponse.getData());
				hasNext = workingShiftResponse.isHm();
				
                if(layouts.isEmpty()){
					String errorMsg = response.getEd();
					if(!Utils.isNotEmpty(errorMsg)){
						errorMsg = activity.getResources().getString(R.string.no_working_shift_found);
						errorMsg = Utils.getLocaleValue(activity, errorMsg);
					}
					showError(errorMsg);
   				}
				// Created once, with the first reply's layout and the "SHIFT" tag; later reloads
				// reuse it and that layout.
				if(layoutAdapter == null){
					layoutAdapter = new LayoutAdapter(layouts, activity, workingShiftResponse.getLayout(),"SHIFT");
					list_view.setAdapter(layoutAdapter);
				}
				layoutAdapter.notifyDataSetChanged();
			}
			
		} else {
			
            if(Utils.handleResponse(this,error,response, activity,false,requestId)){
            	LayoutResponse workingShiftResponse = (LayoutResponse) response;
				hasNext = workingShiftResponse.isHm();
 				if(!workingShiftResponse.getData().isEmpty()){
					layouts.addAll(workingShiftResponse.getData());
					layoutAdapter.notifyDataSetChanged();
				}
			} else {
				// Stepping back after a failed later page makes the next scroll retry that same
				// page.
				pn--;
			}
		}
		
	}
	

	@Override
	public void process(int requestId) {
		
		loading = true;

		TableState tableState = new TableState();
		// Pagination takes an offset and a count: page 2 with total 20 gives offset 40 and 20
		// rows.
		TableState.Pagination pagination = new TableState.Pagination(pn * total, total);
		tableState.setPagination(pagination);

		TrackAPIManager.getInstance().workingShiftList(instance, tableState, app.getCurrentUser(), requestId);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		// Loads the next page only when no request is out, the list has rows, hasNext is set and
		// the last row is visible. process sets loading, so scroll events before the reply cannot
		// send the same page again.
		if (!loading && totalItemCount!=2 && layouts.size() > 0) {
			if (hasNext && totalItemCount > 0 && (totalItemCount) <= (firstVisibleItem + visibleItemCount)) {
				if(total == 20){
					progressbar.setVisibility(View.VISIBLE);
					pn++;
					process(0);
				}else{
					progressbar.setVisibility(View.GONE);
				}
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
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
