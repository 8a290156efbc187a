/*
 * Shows a paged, filterable list of alerts for the asset held by the hosting AssetDetailActivity.
 * getAlerts resets to page zero and process sends the request through TrackAPIManager; onResponse
 * receives the result, replacing the list for page zero and appending for later pages. Scrolling
 * to the end requests the next page while the server reports more data, and the loading flag stops
 * requests from overlapping. Date bounds and the selected alert types are kept in fields, are sent
 * with every request, and are changed by the date picker callbacks, the filter dialog and the
 * reset buttons, each of which starts again from page zero.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AlertAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.AlertListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class AssetAlertFragment extends GenericFragment
		implements AbsListView.OnScrollListener, APICallBack, OnDateFilter {

	private AssetDetailActivity baseActivity;
	private ListView listView;
	private SwipeRefreshLayout swipe_refresh_layout;
	private ProgressBar progressBar;
	/**
	 * Zero-based page index sent with each request; getAlerts resets it to 0 and onScroll moves it
	 * forward one page at a time.
	 */
	private int pn = 0; // page number
	/**
	 * Page size sent to the API; with 20, page pn covers rows pn*20 to pn*20+19.
	 */
	private int total = 20;

	private AlertAdapter myAlertAdapter;

	private View error_layout;
	private FontTextView error_message;
	/**
	 * True from process until onResponse, so onScroll and refreshFragmentNoData do not start a
	 * second request while one is pending.
	 */
	private boolean loading = false;
	/**
	 * Current date filter type; it is passed to DatePickerHelper and updated by both
	 * applyDateFilter callbacks that take a type.
	 */
	public int filter_type = 7;
	/**
	 * When true, onResponse skips the slide-up animation so a pull-to-refresh does not animate the
	 * list again.
	 */
	private boolean isFromPullToRefresh;

	private TextView tv_date_filter;
	private ImageView iv_reset_filter;
	private RelativeLayout rl_reff_date_filter;

	private Calendar fromDate;
	private Calendar toDate;
	/**
	 * A null bound is sent as no date limit; applyDateFilter sets both bounds from the chosen
	 * calendars, and the reset actions clear them.
	 */
	private Long fromDateMilisec;
	private Long toDateMilisec;
	private AssetAlertFragment instance;
	/**
	 * Set from the response's isHm flag; onScroll asks for another page only while it is true.
	 */
	private boolean hasNext = false;

	private List<Alert> alerts = new ArrayList<>();

	/**
	 * Holds at most one id, the hosting asset's; it is rebuilt on each refresh rather than added
	 * to.
	 */
	private List<String> deviceIds = new ArrayList<>();
	/**
	 * Keys of the customer's alert filter map chosen in the dialog; sent with the request and
	 * shown as removable chips.
	 */
	private List<String> alertTypeList = new ArrayList<>();
	private FlowLayout flowLayout;
	private ImageView iv_filter_reset;
	private Dialog dialogFilter;
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		// The fragment must be hosted by AssetDetailActivity, or this cast throws
		// ClassCastException.
		baseActivity =(AssetDetailActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_alert, container, false);

		this.title = "Alerts";
	}

	@Override
	public void buildViews() {
		fromDateMilisec = null;
		toDateMilisec = null;
		flowLayout = (FlowLayout)findViewById(R.id.ll_filter_list);
		flowLayout.setVisibility(View.GONE);
		iv_filter_reset = (ImageView) rootView.findViewById(R.id.iv_filter_reset);
		iv_filter_reset.setVisibility(View.GONE);

		tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
		rl_reff_date_filter = (RelativeLayout) rootView.findViewById(R.id.rl_reff_date_filter);
		rl_reff_date_filter.setVisibility(View.GONE);

		iv_reset_filter = (ImageView) rootView.findViewById(R.id.iv_reset_filter);
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,TrackApplication.background);

		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (FontTextView)findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);

		progressBar = (ProgressBar) findViewById(R.id.alerts_progressbar);
		listView = (ListView) findViewById(R.id.alerts_listView);

		// The adapter wraps the alerts list itself, so later changes to that list only appear
		// after notifyDataSetChanged.
		myAlertAdapter = new AlertAdapter(alerts, baseActivity);
		// The fragment listens to scrolling so that onScroll can load the next page.
		listView.setOnScrollListener(instance);
		listView.setAdapter(myAlertAdapter);
		myAlertAdapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View view, int position, long id) {

			}
		});

		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Set before getAlerts so that onResponse does not animate the refreshed list.
				isFromPullToRefresh = true;
				getAlerts();
			}
		});

		iv_reset_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fromDateMilisec = null;
				toDateMilisec = null;
				rl_reff_date_filter.setVisibility(View.GONE);
				getAlerts();
			}

		});

		tv_date_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The helper reports the user's choice back to this fragment through the
				// OnDateFilter applyDateFilter methods.
				new DatePickerHelper(baseActivity, TrackApplication.background,
						true, instance, filter_type);

			}


		});

		iv_filter_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the chips and the type list together keeps the shown chips in step with
				// the filter sent by the next getAlerts.
				flowLayout.removeAllViews();
				alertTypeList.clear();
				iv_filter_reset.setVisibility(View.GONE);
				flowLayout.setVisibility(View.GONE);
				getAlerts();
			}
		});
	}

	@Override
	public void refreshFragment() {
		deviceIds.clear();
		// Each link is checked for null, so without an asset id the request is sent with an empty
		// device list.
		if(baseActivity!=null && baseActivity.getAsset()!=null && baseActivity.getAsset().getId()!=null){
			deviceIds.add(baseActivity.getAsset().getId());
		}
		isFromPullToRefresh = false;
		getAlerts();
	}

	public void refreshFragmentNoData() {
		// Loads only when the list is empty and no request is pending, so a loaded list is not
		// fetched twice.
		if ( alerts.size() <= 0 && !loading ) {
			refreshFragment();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void getAlerts() {
		// Resetting pn to 0 makes onResponse take its first-page branch, which rebuilds the filter
		// chips and replaces the list.
		pn = 0;
		alerts.clear();
		myAlertAdapter.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		process(0);
	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error,
			int requestCode) {
		// The spinner and the refresh indicator are hidden on every response, whether it succeeded
		// or failed.
		progressBar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		if (pn == 0) {
			if (Utils.handleResponse(this, error, genericResponse, baseActivity,
					false, requestCode)) {

				// The chips are rebuilt from alertTypeList on every first-page response, so they
				// match the filter the request used.
				if(alertTypeList!=null && alertTypeList.size()>0){
					flowLayout.removeAllViews();
					flowLayout.setVisibility(View.VISIBLE);
					iv_filter_reset.setVisibility(View.VISIBLE);
					for(final String alertType : alertTypeList){
						View geoView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
						TextView tv_geo_title = (TextView) geoView.findViewById(R.id.tv_geo_title);
						ImageView iv_remove_geo = (ImageView) geoView.findViewById(R.id.iv_remove_geo);
						iv_remove_geo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removing a chip drops its type and reloads from page zero; the
								// loop variable is final so each listener removes its own type.
								alertTypeList.remove(alertType);
								pn = 0;
								alerts.clear();
								refreshFragmentNoChange();
							}
						});
						// The chip's label is the value stored under this type key in the
						// customer's alert filter map.
						tv_geo_title.setText(app.getConfig().getCustomer().getAlertFilters().get(alertType));
						flowLayout.addView(geoView);
					}
				}else{
					flowLayout.removeAllViews();
					flowLayout.setVisibility(View.GONE);
					iv_filter_reset.setVisibility(View.GONE);
				}

				AlertListResponse alertListResponse = (AlertListResponse) genericResponse;

				if (alertListResponse.getData() != null
						&& alertListResponse.getData().size() > 0) {

					// Clearing before addAll makes the first page replace whatever the list held,
					// rather than add to it.
					alerts.clear();
					alerts.addAll(alertListResponse.getData());
					myAlertAdapter.notifyDataSetChanged();

					hasNext = alertListResponse.isHm();

					if(!isFromPullToRefresh) {
						if (getActivity() != null) {
							Animation animSlideUp = AnimationUtils.loadAnimation(getActivity(),
									R.anim.enter_in_up);
							listView.startAnimation(animSlideUp);
						}
					}

					myAlertAdapter.notifyDataSetChanged();

				} else {
					// An empty first page shows the server's message when it is not empty, and
					// otherwise the localized no-alerts text.
					if (alerts.isEmpty()) {
						String noResultString = genericResponse.getEd();
						if(!Utils.isNotEmpty(noResultString)){
							noResultString = Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_alerts_found));
						}
						showError(noResultString);
					}
				}
			}
		} else {
			if (Utils.handleResponse(this, error, genericResponse, baseActivity,
					requestCode)) {
				AlertListResponse alertListResponse = (AlertListResponse) genericResponse;
				// Later pages are appended; an empty page leaves the list as it is, while hasNext
				// is still updated from the response.
				if (!alertListResponse.getData().isEmpty()) {
					alerts.addAll(alertListResponse.getData());
					myAlertAdapter.notifyDataSetChanged();
				}
				hasNext = alertListResponse.isHm();
			} else {
				// A failed page is undone, e.g. pn goes from 1 back to 0, so the next scroll to
				// the end asks for page 1 again.
				pn--;
			}
		}
		// Cleared after either branch, so paging and refreshFragmentNoData can go on even after an
		// error.
		loading = false;
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void process(int method) {
		// Set before the call, and onResponse clears it once the result arrives.
		loading = true;

		// The request uses the URL stored under the key "alerts" in the app config, along with the
		// current page, size, device ids, date bounds and alert types.
		TrackAPIManager.getInstance().alerts(instance,
				app.getConfig().getUrls().get("alerts"),
				app.getCurrentUser(),
				pn,
				total,
				deviceIds,fromDateMilisec,toDateMilisec,alertTypeList);
	}
	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void applyDateFilter(Calendar fromDate, Calendar toDate,
			String fromDateApi, String toDateApi, int type,KeyValue keyValue) {

		this.fromDate = fromDate;
		this.toDate = toDate;
		// Both calendars are converted to epoch milliseconds, the form process passes to the API.
		fromDateMilisec = fromDate.getTimeInMillis();
		toDateMilisec = toDate.getTimeInMillis();

		rl_reff_date_filter.setVisibility(View.VISIBLE);

		// The label joins the two API date strings with the text for the filter type, e.g. "from -
		// to" followed by that text.
		tv_date_filter.setText(fromDateApi + " - " + toDateApi + Utils.getTypeText(baseActivity, type));

		filter_type = type;
		getAlerts();

	}

	@Override
	public void applyDateFilter(int type) {
		filter_type = type;
		// Choosing a type with no custom range removes both bounds and hides the range label
		// before reloading.
		fromDateMilisec = null;
		toDateMilisec = null;
		rl_reff_date_filter.setVisibility(View.GONE);
		getAlerts();
	}

	@Override
	public void applyDateFilter(Calendar fromCal, Calendar toDate,
			String fromDateTitle, String fromDateApi, String toDateTitle,
			String toDateApi, boolean isToday, boolean isCustomDate, int type,KeyValue keyValue) {

	}

	@Override
	public void applyDateFilter(Calendar fromCal, Calendar toCal, String filterType,LinkedHashMap<String, Object> filterValue) {

	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	@Override
	public Calendar getFromDate() {
		return fromDate;
	}

	@Override
	public Calendar getToDate() {
		return toDate;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A page is requested once the last visible row reaches the end: first visible 15 plus 5
		// visible rows against 20 items gives 20 <= 20.
		if ( !loading && totalItemCount != 2
				&& hasNext
				&& totalItemCount <= (firstVisibleItem + visibleItemCount)) {
			if(total==20)
			{
				// The page number is advanced only after the loading flag is set, so further
				// scroll events during this request are ignored.
				progressBar.setVisibility(View.VISIBLE);
				loading = true;
				pn++;
				process(0);
			}
			else
			{
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// do nothing

	}

	private void showError(String errorMessage) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(errorMessage);
		error_message.setTextColor(TrackApplication.primary);
	}

	public void refreshFragmentNoChange() {

		deviceIds.clear();
		// Adds the asset id without the null checks done in refreshFragment, so the hosting
		// activity's asset must already be set.
		deviceIds.add(baseActivity.getAsset().getId());
		isFromPullToRefresh = false;
		getAlerts();

	}

	public void showFilter() {

		// Returns early when the dialog is already showing, so repeated taps do not stack dialogs.
		if(dialogFilter!=null && dialogFilter.isShowing()){
			return;
		}


		dialogFilter = new Dialog(baseActivity);
		dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFilter.setContentView(R.layout.layout_alert_filter);

		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialogFilter.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Setting MATCH_PARENT width makes the dialog span the screen width while its height
		// follows its content.
		window.setAttributes(lp);
		dialogFilter.show();

		LinearLayout ll_filter = (LinearLayout) dialogFilter.findViewById(R.id.ll_filter);
		FontLightTextView tv_apply = (FontLightTextView) dialogFilter.findViewById(R.id.tv_apply);
		FontLightTextView tv_clear = (FontLightTextView) dialogFilter.findViewById(R.id.tv_clear);


		final List<CheckBox> checkBoxes = new ArrayList<>();
		// Working copy of the selection; alertTypeList changes only on Apply, so closing the
		// dialog discards the edits.
		final List<String> selectedAlertTypeList = new ArrayList<>();

		selectedAlertTypeList.addAll(alertTypeList);

		LayoutInflater inflater = LayoutInflater.from(baseActivity);
		for (final String alertType : app.getConfig().getCustomer().getAlertFilters().keySet()) {
			View geoview = inflater.inflate(R.layout.item_filter, null);
			FontLightTextView tv_filter_name = (FontLightTextView) geoview.findViewById(R.id.tv_filter_name);
			final CheckBox cb_filter = (CheckBox) geoview.findViewById(R.id.cb_filter);
			cb_filter.setTag(alertType);
			checkBoxes.add(cb_filter);

			if(alertTypeList.contains(alertType)){
				// The initial state is set before the listener is attached, so pre-checked types
				// are not added to the working copy a second time.
				cb_filter.setChecked(true);
			}else {
				cb_filter.setChecked(false);
			}

			cb_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						selectedAlertTypeList.add((String)cb_filter.getTag());
					}else {
						// Unchecking removes the type only when it is present, so clearing boxes
						// that are already off changes nothing.
						if(selectedAlertTypeList.contains((String)cb_filter.getTag())) {
							selectedAlertTypeList.remove((String) cb_filter.getTag());
						}
					}
				}
			});

			tv_filter_name.setText(app.getConfig().getCustomer().getAlertFilters().get(alertType));
			ll_filter.addView(geoview);

			geoview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles the box, which fires the same listener
					// as tapping the box.
					cb_filter.setChecked(!cb_filter.isChecked());
				}
			});
		}

		dialogFilter.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogFilter.dismiss();
			}
		});

		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is cleared first and then every box is unchecked; the listener's
				// contains check makes those unchecks do nothing.
				selectedAlertTypeList.clear();
				for(CheckBox checkBox : checkBoxes){
					checkBox.setChecked(false);
				}

			}
		});

		tv_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertTypeList.clear();
				// Copying the working selection into alertTypeList before refreshFragmentNoChange
				// makes the reload send the new types.
				alertTypeList.addAll(selectedAlertTypeList);
				refreshFragmentNoChange();
				dialogFilter.dismiss();
			}
		});

	}
}
