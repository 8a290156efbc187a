/*
 * Shows the current user's workflows as a paged list that grows as the user scrolls. The list can
 * be reloaded by pull-to-refresh or refreshFragment and filtered by a typed search. getWorkFlow
 * resets to page zero and clears the list, process sends the request with this fragment as the
 * callback, and onResponse either fills the first page or appends a later one. pn, workFlows and
 * hasNext are shared between the scroll handler and the reply handler. buildViews must run before
 * any of these, since they all use the views and adapter it binds.
 */
package com.cyrobex.track.fragment.employee;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.WorkFlow;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.WorkFlowResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class EmpWorkFlowFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

	/**
	 * pn is the zero-based page number sent with each request and total is the page size; onScroll
	 * only loads more while total is 20.
	 */
	private int pn = 0, total = 20;

	private RelativeLayout rl_search,error_layout;
	private FontTextView error_message;
	
	private ProgressBar pb_loader;
	/**
	 * True while a request is out: process sets it and onResponse clears it, so onScroll cannot
	 * request a page meanwhile. refreshPending is a reload asked for meanwhile; it runs when that
	 * reply arrives.
	 */
	private boolean loading = false, hasNext = false, refreshPending = false;
	private List<WorkFlow> workFlows = new ArrayList<>();
	private SwipeRefreshLayout swipe_refresh_layout;
	private ListView lv_work_flow;

	private WorkFlowAdaptor workFlowAdaptor;
	private EmpWorkFlowFragment instance;
	/**
	 * Set by the swipe listener and cleared by refreshFragment; when true, the first-page reply
	 * skips the list's entry animation.
	 */
	private boolean isFromPullToRefresh;
	/**
	 * Follows every edit of the search box, but a new query only reaches the server when
	 * getWorkFlow runs next, from the search key or the reset icon.
	 */
	private String searchQuery;
	private EditText et_search;

	@Override
	protected void refreshFragment() {
		// A programmatic refresh is not a pull, so the entry animation plays on the reply.
		isFromPullToRefresh = false;
		getWorkFlow();
	}
	
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		this.rootView = inflater.inflate(R.layout.fragment_work_flow, container, false);
		instance = this;
	}

	@Override
	public void buildViews() {

		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		
		error_message = (FontTextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		
		lv_work_flow = (ListView) findViewById(R.id.lv_work_flow);

		workFlowAdaptor = new WorkFlowAdaptor();
		lv_work_flow.setAdapter(workFlowAdaptor);
		// instance is only set in init, so init must run first for scroll paging to work.
		lv_work_flow.setOnScrollListener(instance);

		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isFromPullToRefresh = true;
				getWorkFlow();
			}
		});
		
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		et_search = (EditText) findViewById(R.id.et_search);
		ImageView searchIcon = (ImageView) findViewById(R.id.search);
		ImageView resetIcon = (ImageView) findViewById(R.id.reset);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
							  int count) {
				// Only stores the text; no request is made while typing.
				searchQuery = s.toString();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
						      int after) {

			}

			@Override
			public void afterTextChanged(Editable search) {
			}
		});
		
		resetIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setText fires the watcher above, which sets searchQuery to an empty string; it
				// is then set to null so the reload sends no query.
				et_search.setText("");
				searchQuery = null;
				getWorkFlow();
				resetIcon.setVisibility(View.GONE);
				searchIcon.setVisibility(View.VISIBLE);
				
			}
		});
      
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					getWorkFlow();
					// The reload runs first with the current query; the icons then show reset only
					// when a non-empty query was sent.
					if(searchQuery != null && searchQuery.length() > 0){
						resetIcon.setVisibility(View.VISIBLE);
						searchIcon.setVisibility(View.GONE); 
					}else{
						resetIcon.setVisibility(View.GONE);
						searchIcon.setVisibility(View.VISIBLE); 
					}
					
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
						      Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
						return true;
					}
				
				
				// Other editor actions are not consumed here.
				return false;
			}
		});
	}

	/**
	 * Hiding the bar only hides it and the keyboard; the current query stays and still applies to
	 * later requests.
	 */
	public void searchView(boolean visiblity) {
		if (visiblity) {
			rl_search.setVisibility(View.VISIBLE);
		} else {
			rl_search.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)activity.getSystemService(
				      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
		}
	}

	public void getWorkFlow() {
		// A request still out would be taken for the new first page, so the reload waits for its
		// reply.
		if (loading) {
			refreshPending = true;
			return;
		}
		pn=0;
		workFlows.clear();
		workFlowAdaptor.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		process(0);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the box makes the watcher set searchQuery to an empty string, but nothing
		// reloads, so the list keeps its filtered rows until the next fetch.
		et_search.setText("");
	}
	
	private void showError(String err){
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(err);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
		// Paging needs no request out, a non-empty list, another page on the server and the last
		// row on screen. For example, with 20 rows, firstVisibleItem 14 and visibleItemCount 6, 20
		// <= 14 + 6, so page pn + 1 is requested.
		if (!loading && totalItemCount != 2 && workFlows.size() > 0) {
			if (hasNext && totalItemCount > 0 && (totalItemCount) <= (firstVisibleItem + visibleItemCount)) {
				if(total == 20){
					pb_loader.setVisibility(View.VISIBLE);
					loading = true;
					this.pn++;
					process(0);
				}else{
					pb_loader.setVisibility(View.GONE);
				}
			}
		}
		
	}

	public class WorkFlowAdaptor extends BaseAdapter {

		/**
		 * Replaced on every getView call, so this field only holds the holder of the last bound
		 * row.
		 */
		InfoHolder holder = new InfoHolder();

		@Override
		public int getCount() {
			return workFlows.size();
		}

		@Override
		public WorkFlow getItem(int position) {
			return workFlows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final WorkFlow workFlow = getItem(position);
			
			if (convertView == null) {
				LayoutInflater layoutinflater = activity.getLayoutInflater();
				convertView = layoutinflater.inflate(R.layout.workflow_item, null);
				// New rows keep their holder as the view tag so recycled rows skip the
				// findViewById lookups.
				holder = new InfoHolder();
				holder.titleView = (FontBoldTextView) convertView.findViewById(R.id.tv_title);
				holder.statusView = (FontTextView) convertView.findViewById(R.id.tv_status);
				holder.stageView = (FontTextView) convertView.findViewById(R.id.tv_stage);
				convertView.setTag(holder);
			}else{
				holder = (InfoHolder) convertView.getTag();
			}

			holder.titleView.setText(workFlow.getTitle()); 
			holder.statusView.setText(workFlow.getStatus());
			holder.stageView.setText(String.valueOf(workFlow.getStages()));

			// The listener is set on every bind because a recycled row must open the workflow it
			// now shows, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog opens only when the workflow view permission resolves to VISIBLE;
					// otherwise the click does nothing.
					if(Utils.getPermissionVisibility(activity, getResources().getString(R.string.workflow_view)) == View.VISIBLE){
						activity.showWorkFlowDialog(workFlow.getId());
					}
				}
			});
			
			return convertView;
		}

		class InfoHolder {
			FontBoldTextView titleView;
			FontTextView statusView;
			FontTextView stageView;
		}

	}

	@Override
	public void onResponse(GenericResponse response,APIError error,int requestId){
		// This reply belongs to the list from before the reload, so it is dropped; loading is
		// cleared first because getWorkFlow returns early while it is set.
		if (refreshPending) {
			refreshPending = false;
			loading = false;
			if (isAvailable()) {
				getWorkFlow();
			}
			return;
		}

		pb_loader.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		this.loading = false;

		// pn is still 0 only for a reply to getWorkFlow, because onScroll increments it before
		// requesting.
		if (pn == 0) {
			if (Utils.handleResponse(this, error, response, activity,false, requestId)) {
				WorkFlowResponse workFlowResponse = (WorkFlowResponse) response;
				hasNext = workFlowResponse.isHm();
				workFlows.addAll(workFlowResponse.getData());
				
				// An empty first page shows the reply's ed text, or the localized no-workflow
				// message when that text is empty.
				if(workFlows.isEmpty()){
					String errorMsg = response.getEd();
					if(!Utils.isNotEmpty(errorMsg)){
						errorMsg = getResources().getString(R.string.no_workflow_found);
						errorMsg = Utils.getLocaleValue(activity, errorMsg);
					}
					showError(errorMsg);
				}
				
				// getActivity is checked because the reply can arrive after the fragment has left
				// its activity.
				if(!isFromPullToRefresh && getActivity() != null){
					Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
					lv_work_flow.startAnimation(animation);
				}
				
				workFlowAdaptor.notifyDataSetChanged();
			}
		} else {
			if (Utils.handleResponse(this, error, response, activity,requestId)) {
				WorkFlowResponse workFlowResponse = (WorkFlowResponse) response;
				// An empty later page adds nothing but still updates hasNext.
				if (!workFlowResponse.getData().isEmpty()) {
					workFlows.addAll(workFlowResponse.getData());
					workFlowAdaptor.notifyDataSetChanged();
				}
				hasNext = workFlowResponse.isHm();
			} else {
				// A failed later page steps pn back so the next scroll to the end asks for the
				// same page again.
				pn--;
			}

		}

	}

	@Override
	public void process(int requestId) {
		loading = true;
		pb_loader.setVisibility(View.VISIBLE);
		// The server gets the page number pn and the page size total, not an offset, plus the
		// current search text, which may be null or empty.
		TrackAPIManager.getInstance().workFlowList(instance, app.getCurrentUser(), pn, total,	searchQuery, requestId);
	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	@Override
	public void onNetworkErrorClose() {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	
	@Override
	public void onRequestTimeOut() {
	}
	
}
