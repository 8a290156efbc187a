/*
 * Shows a paged activity feed for the asset held by the hosting AssetDetailActivity, optionally
 * narrowed by a date range and by feed types. refreshFragment pins the request to the asset's id,
 * getFeeds resets to page 0, and process asks TrackAPIManager for the current page with this
 * fragment as the callback. onResponse replaces the list on page 0 or appends later pages, and
 * onScroll asks for the next page when the list end is visible and the server reported more. The
 * loading and reloadPending flags allow one request at a time: a reset made during a request waits
 * for its reply and then requests page 0. buildViews relies on rootView and baseActivity, which
 * init sets.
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
import com.cyrobex.track.adapter.FeedAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Feed;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.FeedResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class AssetFeedFragment extends GenericFragment implements
		AbsListView.OnScrollListener,APICallBack,OnDateFilter {
	private ListView listView;
	private AssetDetailActivity baseActivity;

	private Long fromDateMilisec;
	private Long toDateMilisec;
	private TextView tv_date_filter;
	private RelativeLayout rl_reff_date_filter;

	/**
	 * Zero-based page index sent with each request; reset to 0 on reloads, raised by onScroll, and
	 * lowered again when a later page fails.
	 */
	private int pn = 0;
	/**
	 * Page size sent to the server; onScroll only pages while it equals 20.
	 */
	private int total = 20;
	/**
	 * Set while a request is in flight so scrolling cannot start a second one. It is cleared at
	 * the end of every onResponse, including failures, unless a reload was waiting behind it.
	 */
	private boolean loading = false;
	/**
	 * Set when a reload is asked for during a request; onResponse then drops that reply and
	 * requests page 0.
	 */
	private boolean reloadPending = false;
	/**
	 * Copied from the reply's isHm flag; onScroll requests no further pages while it is false.
	 */
	private boolean hasNext = false;
	private FeedAdapter feedAdapter;
	/**
	 * Shared with FeedAdapter and changed in place, so every change must be followed by
	 * notifyDataSetChanged.
	 */
	private List<Feed> feedList = new ArrayList<Feed>();
	public int filter_type = 7;
	private AssetFeedFragment instance;
	private boolean isFromPullToRefresh;

	private Calendar fromDate;
	private Calendar toDate;
	private Dialog dialogFilter;
	/**
	 * Holds only the current asset's id once refreshFragment has run; process sends it unchanged.
	 */
	private List<String> deviceIds = new ArrayList<String>();
	private View error_layout;
	private ProgressBar progressBar;
	private FontTextView error_message;
	private SwipeRefreshLayout swipe_refresh_layout;
	private FlowLayout flowLayout;
	private ImageView iv_filter_reset;
	/**
	 * Selected feed-type keys from the customer config's feed-type map; sent with every request
	 * and shown as removable chips after a successful page-0 reply.
	 */
	private List<String> feedTypeList = new ArrayList<>();

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		instance = this;
		baseActivity = (AssetDetailActivity) getActivity();
		rootView = inflater.inflate(R.layout.fragment_feeds, container, false);
	}

	@Override
	public void buildViews() {

		// Null bounds mean no date range is sent with the request.
		fromDateMilisec = null;
		toDateMilisec = null;

		tv_date_filter = (FontTextView) rootView
				.findViewById(R.id.tv_date_filter);
		rl_reff_date_filter = (RelativeLayout) rootView
				.findViewById(R.id.rl_reff_date_filter);
		// The date bar stays hidden until applyDateFilter receives a range.
		rl_reff_date_filter.setVisibility(View.GONE);
		// The layout's bar (back arrow, employee selector) is the feed channel's; the asset's header goes back here.
		findViewById(R.id.appbar).setVisibility(View.GONE);

		flowLayout = (FlowLayout) findViewById(R.id.ll_filter_list);
		// Chips and the reset icon appear only after a page-0 reply while a type filter is set.
		flowLayout.setVisibility(View.GONE);

		iv_filter_reset = (ImageView) rootView.findViewById(R.id.iv_filter_reset);
		iv_filter_reset.setVisibility(View.GONE);

		ImageView iv_reset_filter = (ImageView) rootView
				.findViewById(R.id.iv_reset_filter);
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,
				TrackApplication.background);

		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (FontTextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		progressBar = (ProgressBar) findViewById(R.id.feed_progressbar);

		listView = (ListView) findViewById(R.id.feed_listView);
		feedAdapter = new FeedAdapter(feedList, baseActivity);
		// The fragment is its own scroll listener, so onScroll drives paging.
		listView.setOnScrollListener(instance);
		listView.setAdapter(feedAdapter);
		feedAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

			}
		});

		swipe_refresh_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Suppresses the entry animation in onResponse, since the swipe indicator
						// already shows progress.
						isFromPullToRefresh = true;
						getFeeds();
					}
				});

		// Clears only the date range; selected feed types stay applied.
		iv_reset_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				fromDateMilisec = null;
				toDateMilisec = null;

				rl_reff_date_filter.setVisibility(View.GONE);
				getFeeds();
			}
		});
		tv_date_filter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The helper receives this fragment, which implements OnDateFilter, along with the
				// current filter_type.
				new DatePickerHelper(baseActivity,
						TrackApplication.background, true, instance,
						filter_type);
			}
		});

		// Clears the type filter but keeps any date range, then reloads from page 0.
		iv_filter_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flowLayout.removeAllViews();
				feedTypeList.clear();
				iv_filter_reset.setVisibility(View.GONE);
				flowLayout.setVisibility(View.GONE);
				getFeeds();
			}
		});
	}

	@Override
	public void refreshFragment() {
		// Replaces any earlier id so requests cover only the asset currently shown.
		deviceIds.clear();
		deviceIds.add(baseActivity.getAsset().getId());
		isFromPullToRefresh = false;

		getFeeds();

	}

	/**
	 * Loads only when the list is empty and no request is running, so a list that already has data
	 * is kept.
	 */
	public void refreshFragmentNoData() {

		if (!(feedList.size() > 0) && !loading) {
			refreshFragment();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * The list is cleared and the spinner shown even when the request is deferred, so the old page
	 * never shows under the new filter.
	 */
	public void getFeeds() {
		pn = 0;
		feedList.clear();
		feedAdapter.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		if (loading) {
			reloadPending = true;
			return;
		}
		process(0);
	}

	/**
	 * Unlike getFeeds, this resets neither pn nor the list; both callers here clear them first.
	 */
	public void refreshFragmentNoChange() {
		isFromPullToRefresh = false;
		feedAdapter.notifyDataSetChanged();

		error_layout.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		if (loading) {
			reloadPending = true;
			return;
		}
		process(0);
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int apiCode) {
		if (reloadPending) {
			// This reply belongs to a request sent before the list was reset, so page 0 is
			// requested now instead.
			reloadPending = false;
			process(0);
			return;
		}

		// Reached by every reply that is not dropped, so both progress indicators stop whether it
		// succeeded or failed.
		progressBar.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		// pn still names the page that was requested, because only resets and onScroll change it
		// and neither runs while loading is set.
		if (pn == 0) {

			// The reply is read as a FeedResponse only when handleResponse returns true.
			if (Utils.handleResponse(instance, error, response, baseActivity,
					false, apiCode)) {

				// Chips are rebuilt from scratch on each page-0 success; removing one drops its
				// key and reloads through refreshFragmentNoChange.
				if (feedTypeList.size() > 0) {
					flowLayout.removeAllViews();
					flowLayout.setVisibility(View.VISIBLE);
					iv_filter_reset.setVisibility(View.VISIBLE);
					for (final String type : feedTypeList) {
						View view = LayoutInflater.from(baseActivity).inflate(
								R.layout.item_geo_tag_listing, null);
						TextView textView = (TextView) view
								.findViewById(R.id.tv_geo_title);
						ImageView imageView = (ImageView) view
								.findViewById(R.id.iv_remove_geo);

						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								feedTypeList.remove(type);
								pn = 0;
								feedList.clear();
								refreshFragmentNoChange();
							}
						});
						// The chip shows the display name mapped to the key in the customer
						// config.
						textView.setText(app.getConfig().getCustomer()
								.getFeedTypes().get(type));
						flowLayout.addView(view);
					}

				} else {
					flowLayout.removeAllViews();
					flowLayout.setVisibility(View.GONE);
					iv_filter_reset.setVisibility(View.GONE);
				}

				FeedResponse feedResponse = (FeedResponse) response;
				hasNext = feedResponse.isHm();
				// Cleared again so page 0 always replaces, never appends.
				feedList.clear();
				feedList.addAll(feedResponse.getData());
				// An empty first page shows the server's ed text if it has any, otherwise the
				// localized no_feed_found string.
				if (feedList.isEmpty()) {

					String errorMessage = response.getEd();

					if (!Utils.isNotEmpty(errorMessage)) {
						errorMessage = Utils.getLocaleValue(baseActivity,
								getResources().getString(
										R.string.no_feed_found));
					}

					showError(errorMessage);

				}

				// The getActivity check skips the animation when the fragment is no longer
				// attached.
				if (!isFromPullToRefresh && getActivity() != null) {
					Animation item_anim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.enter_in_up);
					listView.startAnimation(item_anim);
				}

				feedAdapter.notifyDataSetChanged();

			}
			// Reset on success and failure alike so the next reload animates.
			isFromPullToRefresh = false;
		} else {
			if (Utils.handleResponse(instance, error, response, baseActivity,
					apiCode)) {
				FeedResponse feedResponse = (FeedResponse) response;

				if (!feedResponse.getData().isEmpty()) {
					feedList.addAll(feedResponse.getData());
					feedAdapter.notifyDataSetChanged();
				}
				// hasNext follows the server on every page, including an empty one.
				hasNext = feedResponse.isHm();
			} else {
				// A failed page rolls pn back: with pages 0 and 1 loaded, failing page 2 leaves pn
				// at 1, so the next scroll asks for page 2 again.
				pn--;
			}
		}
		// Every path except the deferred reload clears the flag here, letting scrolling or a
		// reload start the next request.
		loading = false;
	}

	@Override
	public void process(int apiCode) {
		// apiCode is not used; the request always carries the current pn, total, deviceIds, date
		// bounds and feedTypeList.
		loading = true;
		TrackAPIManager.getInstance().empFeeds(instance, app.getCurrentUser(), pn, total, deviceIds,
				fromDateMilisec, toDateMilisec, feedTypeList);
	}



	@Override
	public void applyDateFilter(Calendar fromDate, Calendar toDate,
								String startLabel, String endLabel, int filter_type, KeyValue dateType) {

		// Kept so getFromDate and getToDate can return the chosen range.
		this.fromDate = fromDate;
		this.toDate = toDate;

		fromDateMilisec = fromDate.getTimeInMillis();
		toDateMilisec = toDate.getTimeInMillis();

		rl_reff_date_filter.setVisibility(View.VISIBLE);
		// The bar reads as startLabel, " - ", endLabel, followed by the text Utils gives for the
		// filter type.
		tv_date_filter.setText(startLabel + " - " + endLabel
				+ Utils.getTypeText(baseActivity, filter_type));
		this.filter_type = filter_type;
		getFeeds();

	}

	@Override
	public void applyDateFilter(int filter_type) {
		this.filter_type = filter_type;
		fromDateMilisec = null;
		toDateMilisec = null;

		rl_reff_date_filter.setVisibility(View.GONE);
		getFeeds();

	}

	@Override
	public Object getEntity(int apiCode) {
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

	// Loads the next page once the end of the list becomes visible
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Paging starts when the last row is visible: with 20 rows, first visible 15 and 5
		// visible, 20 <= 15 + 5 holds; a total count of exactly 2 never triggers it.
		if (!loading && totalItemCount != 2 && hasNext
				&& totalItemCount <= (firstVisibleItem + visibleItemCount)) {
			if (total == 20) {
				progressBar.setVisibility(View.VISIBLE);
				loading = true;
				// pn is raised before process, so the request asks for the next page.
				pn++;
				process(0);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {

	}

	/**
	 * Shown over the list for an empty first page; getFeeds hides it again on reload.
	 */
	private void showError(String errorMessage) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(errorMessage);
		error_message.setTextColor(TrackApplication.primary);

	}

	/**
	 * A second call while the dialog is open does nothing. Checkboxes edit a working copy, so
	 * closing without Apply leaves feedTypeList unchanged.
	 */
	public void showFilter() {
		if (dialogFilter != null && dialogFilter.isShowing()) {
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
		window.setAttributes(lp);

		dialogFilter.show();

		LinearLayout ll_filter = (LinearLayout) dialogFilter
				.findViewById(R.id.ll_filter);
		FontLightTextView tv_apply = (FontLightTextView) dialogFilter
				.findViewById(R.id.tv_apply);

		FontLightTextView tv_clear = (FontLightTextView) dialogFilter
				.findViewById(R.id.tv_clear);



		final List<CheckBox> checkBoxList = new ArrayList<>();
		final List<String> selectedTypes = new ArrayList<>();
		selectedTypes.addAll(feedTypeList);
		LayoutInflater inflater = LayoutInflater.from(baseActivity);
		// One row per feed-type key in the customer config, with the key kept as the checkbox tag.
		for (final String type : app.getConfig().getCustomer().getFeedTypes().keySet()) {
			View v = inflater.inflate(R.layout.item_filter, null);
			final FontLightTextView tv_filter_name = (FontLightTextView) v.findViewById(R.id.tv_filter_name);
			final CheckBox cb_filter = (CheckBox) v.findViewById(R.id.cb_filter);
			cb_filter.setTag(type);
			checkBoxList.add(cb_filter);
			// The check state is set before the listener is attached, so pre-checked types are not
			// added to selectedTypes a second time.
			if (feedTypeList.contains(type)) {
				cb_filter.setChecked(true);
			} else {
				cb_filter.setChecked(false);
			}
			cb_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					if (isChecked) {
						selectedTypes.add((String) cb_filter.getTag());
					} else {
						if (selectedTypes.contains(cb_filter.getTag())) {
							selectedTypes.remove(cb_filter.getTag());
						}

					}
				}

			});

			tv_filter_name.setText(app.getConfig().getCustomer().getFeedTypes()
					.get(type));
			ll_filter.addView(v);
			// Tapping anywhere on the row toggles the checkbox, which runs the listener above.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cb_filter.setChecked(!cb_filter.isChecked());
				}
			});

		}

		dialogFilter.findViewById(R.id.iv_close).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dialogFilter.dismiss();
					}
				});

		tv_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unchecking each box also runs its listener, which finds nothing left to remove.
				selectedTypes.clear();
				for (CheckBox checkBox : checkBoxList) {
					checkBox.setChecked(false);
				}

			}
		});

		tv_apply.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Apply copies the working selection into the live filter, then reloads page 0.
				feedTypeList.clear();
				feedTypeList.addAll(selectedTypes);

				pn = 0;
				feedList.clear();
				refreshFragmentNoChange();
				dialogFilter.dismiss();
			}
		});
	}

	/**
	 * This OnDateFilter overload does nothing here.
	 */
	@Override
	public void applyDateFilter(Calendar startCal, Calendar endCal, String startLabel, String endLabel, String date, String time, boolean isStartDate, boolean isEndDate, int flag, KeyValue dateType) {

	}

	@Override
	public void applyDateFilter(Calendar startCal, Calendar endCal, String startLabel, LinkedHashMap<String, Object> map) {

	}
}
