/*
 * Shows leave records for the asset of the hosting AssetDetailActivity in a paged list, with
 * date-range and status filters and a server-supplied summary header. buildViews wires the views
 * and listeners, and every filter change goes through getLeave, which resets to page zero and
 * calls process. process sends the request through TrackAPIManager with this fragment as the
 * callback, and onResponse then fills the list, the header and the status chips. Scrolling to the
 * end asks for further pages while the server reports more. Status filters live in two maps:
 * leaveStatus holds pending edits and is sent with each request, while leaveStatusSelected is the
 * copy taken when a first-page response succeeds.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import com.cyrobex.track.adapter.LeaveListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.EmployeeLeave;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LeaveStatusFilter;
import com.cyrobex.track.model.Summary;
import com.cyrobex.track.response.EmployeeLeaveResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class AssetLeaveFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnDateFilter {

	private AssetLeaveFragment instance;
	private AssetDetailActivity baseActivity;
	private RelativeLayout error_layout,rl_date_filter,rl_status_filter;
	private ProgressBar pb_attendance;
	private SwipeRefreshLayout swipe_refresh_layout;
	private FontTextView error_message,tv_date_filter;
	private List<EmployeeLeave> employeeLeaves = new ArrayList<>();
	private LeaveListAdapter leaveListAdapter;
	private ListView lv_leave;
	public int filter_type = 7;
	/**
	 * Zero-based page index; getLeave resets it, onScroll increments it, and a failed later page
	 * decrements it again.
	 */
	private int pageNumber = 0;
	/**
	 * Page size sent with each request; onScroll only asks for another page while this is 20.
	 */
	private int total = 20;
	private LinearLayout header;
	/**
	 * Range bounds in epoch milliseconds sent with the request; null means no date limit.
	 */
	private Long fromDateMilisec, toDateMilisec;
	private Dialog dialogFilter;
	private FlowLayout flowLayout;
	private SimpleDateFormat date_time = new SimpleDateFormat("dd-MMM-yyy", Locale.ENGLISH);
	private Calendar fromDate,toDate;
	/**
	 * isFromPullToRefresh skips the slide-up animation for swipe reloads; resetDate makes
	 * getFromDate and getToDate return null until the next applyDateFilter.
	 */
	private boolean isFromPullToRefresh,resetDate = false;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	private String startDate = null;
	private String endDate = null;
	public boolean selectTodayDate = false;
	private String query = "";
	private boolean hasNext = false;
	/**
	 * Working status filter keyed by status key; the dialog edits it, and process sends its
	 * selected keys.
	 */
	private Map<String,LeaveStatusFilter>	leaveStatus = new HashMap<>();
	/**
	 * Snapshot of leaveStatus taken after a successful first page; chips are drawn from it, and
	 * the dialog's cancel button restores leaveStatus from it.
	 */
	private Map<String,LeaveStatusFilter>	leaveStatusSelected = new HashMap<>();


	@Override
	protected void refreshFragment() {
		isFromPullToRefresh = false;
		getLeave();
	}

	/**
	 * True until the first response arrives and again while a next page is in flight, so onScroll
	 * cannot start a second request meanwhile.
	 */
	private boolean loading = true;

	public void refreshFragmentNoData() {
		// Reloads only if the list is empty and no response has come back yet, because onResponse
		// clears loading on every reply.
		if (employeeLeaves.size() <= 0 && loading) {
			refreshFragment();
		}
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		instance = this;
		baseActivity = (AssetDetailActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_employee_leave, container, false);
	}

	@Override
	public void buildViews() {
		// Clears range and status state so a rebuilt view starts unfiltered, matching the empty
		// chip area.
		fromDateMilisec = null;
		toDateMilisec = null;
		leaveStatus.clear();
		leaveStatusSelected.clear();
		flowLayout = (FlowLayout) findViewById(R.id.ll_filter_list);
		rl_status_filter = (RelativeLayout)findViewById(R.id.rl_status_filter);

		ImageView iv_filter_reset = (ImageView)rootView.findViewById(R.id.iv_filter_reset);
		// The layout's bar (back arrow, employee selector) is the leave channel's; the asset's header goes back here.
		findViewById(R.id.appbar).setVisibility(View.GONE);
		rl_date_filter = (RelativeLayout)findViewById(R.id.rl_date_filter);
		rl_date_filter.setVisibility(View.GONE);
		tv_date_filter = (FontTextView)rootView.findViewById(R.id.tv_date_filter);

		final ImageView iv_reset_filter = (ImageView)findViewById(R.id.iv_reset_filter);

		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		iv_reset_filter.setColorFilter(getResources().getColor(R.color.white));
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		lv_leave = (ListView) findViewById(R.id.lv_leave);
		pb_attendance = (ProgressBar) findViewById(R.id.pb_attendance);
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_message = (FontTextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		leaveListAdapter = new LeaveListAdapter(employeeLeaves, baseActivity);
		lv_leave.setAdapter(leaveListAdapter);
		leaveListAdapter.notifyDataSetChanged();
		// The fragment is its own scroll listener; onScroll drives paging.
		lv_leave.setOnScrollListener(instance);
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isFromPullToRefresh = true;
				getLeave();
			}
		});
		iv_reset_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isFromPullToRefresh = false;
				// resetDate makes the picker's getters return null, so the next picker opens
				// without the old range.
				resetDate = true;
				fromDateMilisec = null;
				toDateMilisec = null;
				rl_date_filter.setVisibility(View.GONE);
				getLeave();
				selectTodayDate = true;
			}
		});

		tv_date_filter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The helper reports back through this fragment's OnDateFilter methods, normally
				// the six-argument applyDateFilter.
				new DatePickerHelper(baseActivity, TrackApplication.background, true, instance, false, filter_type);
			}
		});
		iv_filter_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops every status chip and both maps, then reloads with no status filter.
				flowLayout.removeAllViews();
				leaveStatus.clear();
				leaveStatusSelected.clear();
				rl_status_filter.setVisibility(View.GONE);
				getLeave();
			}
		});

	}

	private void getLeave() {
		// Starts over from page zero; the adapter is notified right away so stale rows vanish
		// before the new request returns.
		pageNumber = 0;
		employeeLeaves.clear();
		leaveListAdapter.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		process(0);
	}

	private void showError(String message) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(message);
		error_message.setTextColor(TrackApplication.primary);
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int service_id) {
		// Progress, refresh spinner and loading flag are reset for every reply, success or error,
		// so paging is unblocked even after a failure.
		pb_attendance.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		loading = false;
		switch (service_id) {
			case 0: {
				// A first-page reply replaces the list; later pages append to it.
				if (pageNumber == 0) {
					if (Utils.handleResponse(instance, error, response, baseActivity, false, service_id)) {
						// Copies the filters just sent into leaveStatusSelected and redraws the
						// chips, so chips match the results now shown.
						statusSelectedFilter();
						EmployeeLeaveResponse leaveResponse = (EmployeeLeaveResponse) response;
						if (leaveResponse.getData() != null && leaveResponse.getData().size() > 0) {
							employeeLeaves.clear();
							employeeLeaves.addAll(leaveResponse.getData());
							// The summary header is rebuilt only when data came back; an empty
							// reply keeps the previous header.
							buildSummaryView(leaveResponse);
							if (!isFromPullToRefresh) {
								if (getActivity() != null) {
									Animation slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
									lv_leave.startAnimation(slide_up);
								}
							}
							leaveListAdapter.notifyDataSetChanged();
							hasNext = leaveResponse.isHm();
						} else {
							// With no rows, shows the server's message, or a localized no-leave
							// text when that message is empty.
							if (employeeLeaves.isEmpty()) {
								String msg = response.getEd();
								if (!Utils.isNotEmpty(msg)) {
									msg = Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_emp_leave_found));

								}
								showError(msg);
							}
						}
					}
				} else {
					if (Utils.handleResponse(instance, error, response, baseActivity, service_id)) {
						EmployeeLeaveResponse leaveResponse = (EmployeeLeaveResponse) response;
						if (!leaveResponse.getData().isEmpty()) {
							employeeLeaves.addAll(leaveResponse.getData());
							leaveListAdapter.notifyDataSetChanged();
							hasNext = leaveResponse.isHm();
						}
					} else {
						// Steps back so the next scroll retries the same page; for example a
						// failed page 2 sets pageNumber to 1, and the next scroll raises it to 2
						// again.
						pageNumber--;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int i) {

	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Load the next page once the end of the list is reached
		if (!loading && totalItemCount != 2 && employeeLeaves.size() > 0 && hasNext) {
			// True once the last visible row is the list's last item; header views are counted in
			// totalItemCount too.
			if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
				if (total == 20) {
					pb_attendance.setVisibility(View.VISIBLE);
					loading = true;
					pageNumber++;
					process(0);
				} else {
					pb_attendance.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void process(int service_id) {
		switch (service_id) {
			case 0: {
				// Collects only keys whose entry is marked selected; entries stored with false by
				// unchecked boxes are left out.
				List<String> states = new ArrayList<>();
				if (leaveStatus.size() > 0){
					for (Map.Entry<String, LeaveStatusFilter> entry : leaveStatus.entrySet()) {
						LeaveStatusFilter filter = entry.getValue();
						if (filter != null && filter.isSelected()){
							states.add(entry.getKey().toString());
						}
					}
				}
				pb_attendance.setVisibility(View.VISIBLE);
				List<String> assetIds = new ArrayList<>();
				// Results are limited to the one asset shown by the hosting activity.
				assetIds.add(baseActivity.getAsset().getId());
				// filter_type is not sent here; only the millisecond bounds, asset id list and
				// status keys narrow the query.
				TrackAPIManager.getInstance().employeeLeave(instance, app.getCurrentUser(), pageNumber, total, fromDateMilisec, toDateMilisec, assetIds, states, service_id);
				break;
			}
		}
	}

	@Override
	public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromLabel, LinkedHashMap<String, Object> weekDisabled) {

	}


	@Override
	public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromLabel, String endLabel,
			String fromTime, String toTime, boolean slot, boolean slottime,int filter_type, KeyValue keyValue) {

	}

	/**
	 * Called by DatePickerHelper with the chosen range; the Calendars are stored and also changed
	 * in place.
	 */
	@Override
	public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromLabel, String endLabel, int filter_type, KeyValue keyValue) {
		this.resetDate = false;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.filter_type = filter_type;
		if (fromDate != null && toDate != null) {
			// Widens the range to whole days in the Calendar's time zone: picking the 3rd to the
			// 5th covers 00:00:00 on the 3rd through 23:59:59 on the 5th. The millisecond field is
			// left as it was.
			fromDate.set(Calendar.HOUR_OF_DAY, 0);
			fromDate.set(Calendar.MINUTE, 0);
			fromDate.set(Calendar.SECOND, 0);

			toDate.set(Calendar.HOUR_OF_DAY, 23);
			toDate.set(Calendar.MINUTE, 59);
			toDate.set(Calendar.SECOND, 59);

		}
		// A null Calendar gives a null bound, which means no limit on that side.
		fromDateMilisec = fromDate == null ? null : Long.valueOf(fromDate.getTimeInMillis());
		toDateMilisec = toDate == null ? null : Long.valueOf(toDate.getTimeInMillis());

		rl_date_filter.setVisibility(View.VISIBLE);
		// Label reads "from - end" followed by the text Utils derives for the filter type.
		tv_date_filter.setText( fromLabel +" - "+ endLabel + Utils.getTypeText(baseActivity, filter_type));
		getLeave();
	}

	@Override
	public Calendar getFromDate() {
		// After the reset icon, the picker is given no starting range.
		if(!resetDate) {
			return fromDate;
		} else {
			return null;
		}
	}

	@Override
	public Calendar getToDate() {
		if(!resetDate) {
			return toDate;
		} else {
			return null;
		}
	}

	@Override
	public Object getEntity(int position) {
		return null;
	}

	@Override
	public void applyDateFilter(int type) {
		filter_type = type;
		fromDateMilisec = null;
		toDateMilisec = null;
		rl_date_filter.setVisibility(View.GONE);
		getLeave();
	}

	private void statusSelectedFilter(){
		leaveStatusSelected.clear();
		// Every entry is copied, unselected ones included, but only selected ones get a chip
		// below.
		leaveStatusSelected.putAll(leaveStatus);
		boolean visible = false;
		flowLayout.removeAllViews();
		if(leaveStatusSelected.size() > 0) {
			// Each entry's key is captured in the chip's listener so its remove icon can delete
			// exactly that status.
			for (final Map.Entry<String, LeaveStatusFilter> entry : leaveStatusSelected.entrySet()) {
				LeaveStatusFilter filter = entry.getValue();
				if(filter != null && filter.isSelected()){
					visible = true;
					View statusTagView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
					TextView tv_geo_title = (TextView)statusTagView.findViewById(R.id.tv_geo_title);
					ImageView iv_remove_geo = (ImageView)statusTagView.findViewById(R.id.iv_remove_geo);

					tv_geo_title.setText(filter.getTitle());
					iv_remove_geo.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Removes the status from the working map, redraws chips from it, and
							// reloads with the narrower filter.
							leaveStatus.remove(entry.getKey().toString());
							statusSelectedFilter();
							getLeave();
						}
					});
					flowLayout.addView(statusTagView);
				}
			}
		}
		if(visible){
			rl_status_filter.setVisibility(View.VISIBLE);
		} else {
			rl_status_filter.setVisibility(View.GONE);
		}

	}

	public void showFilter() {
		// Starts editing from the last applied filters, dropping any edits left from a cancelled
		// dialog.
		leaveStatus.clear();
		leaveStatus.putAll(leaveStatusSelected);
		if (dialogFilter != null && dialogFilter.isShowing())
			return;
		dialogFilter = new Dialog(baseActivity);
		dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFilter.setContentView(R.layout.dialog_leave_status_filter);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialogFilter.getWindow();
		lp.copyFrom(window.getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialogFilter.show();

		LinearLayout ll_filter = (LinearLayout) dialogFilter.findViewById(R.id.ll_filter);
		FontButton btn_apply = (FontButton) dialogFilter.findViewById(R.id.btn_apply);
		FontButton btn_cancel = (FontButton) dialogFilter.findViewById(R.id.btn_cancel);
		// Options come from the customer config's status map, key to label; without it the dialog
		// shows only its buttons.
		if(app.getConfig() != null && app.getConfig().getCustomer() != null && app.getConfig().getCustomer().getLeaveStatus() != null && app.getConfig().getCustomer().getLeaveStatus().size() > 0) {
			LayoutInflater layoutInflater = LayoutInflater.from(baseActivity);
			for (final Map.Entry<String, String> entry : app.getConfig().getCustomer().getLeaveStatus().entrySet()) {
				View filterView = layoutInflater.inflate(R.layout.item_filter, null);
				FontLightTextView tv_filter_name = (FontLightTextView)filterView.findViewById(R.id.tv_filter_name);
				CheckBox cb_filter = (CheckBox)filterView.findViewById(R.id.cb_filter);
				tv_filter_name.setText(entry.getValue().toString());
				if(leaveStatus.size() > 0) {
					LeaveStatusFilter filter = leaveStatus.get(entry.getKey().toString());
					// A box starts checked only if the saved entry is selected and its title still
					// equals the config's label for that key.
					if (filter != null && filter.isSelected() && filter.getTitle().equals(entry.getValue().toString())) {
						cb_filter.setChecked(true);
					}
				}
				// The listener is attached after the initial setChecked, so pre-checking does not
				// write into leaveStatus.
				cb_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							// Unchecking stores a false entry instead of removing the key; process
							// and the chips skip such entries.
							leaveStatus.put(entry.getKey().toString(), new LeaveStatusFilter(true,entry.getValue().toString()));
						} else {
							leaveStatus.put(entry.getKey().toString(), new LeaveStatusFilter(false,entry.getValue().toString()));
						}
					}
				});

				ll_filter.addView(filterView);
			}
		}

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Discards the dialog's edits by restoring the applied snapshot.
				leaveStatus.clear();
				leaveStatus.putAll(leaveStatusSelected);
				dialogFilter.dismiss();
			}
		});
		btn_apply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The edits already sit in leaveStatus, so reloading sends them; onResponse copies
				// them into leaveStatusSelected once the first page succeeds.
				getLeave();
				dialogFilter.dismiss();
			}
		});

	}

	private void buildSummaryView(EmployeeLeaveResponse leaveResponse) {
		try {
			// Drops the previous header before a new one is built; on the first call header is
			// still null, and any exception here is ignored.
			lv_leave.removeHeaderView(header);
		} catch (Exception e) {

		}

		if (leaveResponse != null && leaveResponse.getSummary() != null) {
			header = (LinearLayout) LayoutInflater.from(baseActivity)
					.inflate(R.layout.ll_header_layout, null)
					.findViewById(R.id.ll_header);
			header.removeAllViews();

			// Each inner list of boxes becomes one horizontal row, and each Summary in it becomes
			// a box with equal weight 1.
			if (leaveResponse.getSummary().getBoxes().size() > 0) {
				for (List<Summary> summaries : leaveResponse.getSummary().getBoxes()) {
					View wVerticalView = LayoutInflater.from(baseActivity).inflate(R.layout.ll_reff_horizontal, null);
					LinearLayout ll_reff = (LinearLayout) wVerticalView.findViewById(R.id.ll_reff_horizontal);
					for (final Summary summary : summaries) {
						View wHorizontalListenerView = LayoutInflater.from(baseActivity).inflate(R.layout.ll_reff_box_vertical, null);
						final LinearLayout ll_refferral = (LinearLayout) wHorizontalListenerView.findViewById(R.id.ll_reff);
						final LinearLayout ll_box = (LinearLayout) wHorizontalListenerView.findViewById(R.id.ll_box);
						ll_box.setBackground(Utils.getSelectorDrawable(summary.getBorder(),
								summary.getColor()));
						for (Summary.Text text : summary.getTexts()) {
							FontLightTextView txtView = new FontLightTextView(baseActivity);
							txtView.setText(Html.fromHtml(text.getValue()));
							txtView.setTextSize(text.getSize());
							txtView.setTextColor(Color.parseColor(text.getColor()));
							LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
							// Alignment 0 is left, 1 is center, 2 is right; any other value keeps
							// the default gravity.
							switch (text.getAlignment()) {
								case 0: {
									layoutParams1.gravity = Gravity.LEFT;
									break;
								}
								case 1: {
									layoutParams1.gravity = Gravity.CENTER;
									break;
								}
								case 2: {
									layoutParams1.gravity = Gravity.RIGHT;
									break;
								}
							}
							ll_refferral.addView(txtView, layoutParams1);
						}
						if (summary.getQuery() != null) {
							wHorizontalListenerView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Builds a query string from the summary's state, append name
									// and the box's query: state "s", append "a" and query "q"
									// give "s&a=q", and a null state gives "a=q".
									query = (leaveResponse.getSummary().getState() == null ? "" : leaveResponse.getSummary().getState()+"&") + leaveResponse.getSummary().getAppend() + "=" + summary.getQuery();
								}
							});
						}

						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f);
						layoutParams.setMargins(summary.getLeftMargin(), summary.getTopMargin(), summary.getRightMargin(), summary.getBottomMargin());
						ll_reff.addView(wHorizontalListenerView, layoutParams);
					}
					header.addView(wVerticalView);
				}
				// The header is attached only when at least one box row exists.
				lv_leave.addHeaderView(header);
			}
		}
	}

}
