/*
 * Shows one tab of reports as a paged list. Each reply from the report list call is appended to
 * reportsList, which the inner adapter renders. getReports resets to page zero, and process(0)
 * sends the request, adding the type and subtype keys from the parent ReportsFragment when one is
 * set. onResponse handles both list pages and deletes, and onScroll asks for the next page once
 * the last row is visible. The loading, pn, hasNext and refreshPending fields gate these calls,
 * and a delete confirmed from a row reloads the list when its reply arrives.
 */
package com.cyrobex.track.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.ReportDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Reports;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ReportsResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ReportListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

	private static final String MMM_DD_YYYY_HH_MM_SS_AAA = "MMM dd, yyyy hh:mm:ss aaa";
	private static final String OWN = "Own";
	/**
	 * Zero-based page index sent with each list request. Each scroll fetch raises it by one, and a
	 * failed later page lowers it by one, so the next scroll retries that page.
	 */
	private int                   pn                       = 0;
	/**
	 * Page size sent with each list request; onScroll fetches more only while it equals 20.
	 */
	private int                   total                    = 20;
	private ListView              lv_reports;
	/**
	 * Starts true so onScroll fetches nothing before the first reply arrives. process(0) sets it,
	 * and each list reply clears it.
	 */
	private boolean               loading                  = true;
	/**
	 * Copied from the reply's isHm flag. While it is false, scrolling to the end fetches nothing
	 * more.
	 */
	private boolean               hasNext                  = false;
	/**
	 * A reload asked for while a later page is in flight; it runs when that reply arrives.
	 */
	private boolean               refreshPending           = false;
	/**
	 * True when the reload came from the swipe gesture; such a first-page reply skips the list's
	 * enter animation.
	 */
	private boolean				  isFromPullToRefresh;
	private boolean               shared					= false;
	/**
	 * Set in init and used as the scroll listener and as the callback for every API call.
	 */
	private ReportListFragment    instance;
	private RelativeLayout        error_layout;
	private FontTextView          error_message;
	private ProgressBar           pb_loader;
	private SwipeRefreshLayout    swipe_refresh_layout;
	private ReportsAdaptor        reportsAdaptor;
	private List<Reports>         reportsList              = new ArrayList<Reports>();
	/**
	 * Id of the report confirmed for deletion, read by process(1). There is one field, so a second
	 * confirm before the reply replaces it.
	 */
	private String 				  report_id				   = null;
	/**
	 * Parent whose current type and subtype are read on each page request. When it is null,
	 * requests carry no filters.
	 */
	private ReportsFragment reportsFragment;

    public static Fragment newInstance(String tabName, ReportsFragment reportsFragment) {
		return new ReportListFragment(tabName, reportsFragment);
	}

    public ReportListFragment() {
    }

    /**
     * Only the exact tab name "Own" gives shared = false; any other name lists shared reports. A
     * null name throws here. The flag is also kept in the arguments, since Android recreates a
     * fragment through the no-argument constructor and init reads it back from there; the parent
     * is not kept, so a recreated list loads without its filters.
     */
    public ReportListFragment(String name, ReportsFragment reportsFragment){
        if (name.equals(OWN)){
            this.shared = false;
        } else{
            this.shared = true;
        }
        this.reportsFragment = reportsFragment;
        Bundle args = new Bundle();
        args.putBoolean("shared", shared);
        setArguments(args);
    }

	@Override
	protected void refreshFragment() {
		// Clears the swipe flag so this reload plays the enter animation.
		isFromPullToRefresh = false;
		getReports();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_report_list, container,
				false);
		if (getArguments() != null) {
			shared = getArguments().getBoolean("shared");
		}
		instance = this;
	}

	@Override
	public void buildViews() {
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		lv_reports = (ListView) this.findViewById(R.id.lv_reports);
		pb_loader = (ProgressBar) this.findViewById(R.id.pb_loader);
		error_layout = (RelativeLayout) this.findViewById(R.id.error_layout);
		error_message = (FontTextView) this.findViewById(R.id.error_message);

		reportsAdaptor = new ReportsAdaptor();
		lv_reports.setAdapter(reportsAdaptor);
		// Relies on init having set instance; this listener drives the paging in onScroll.
		lv_reports.setOnScrollListener(instance);

		swipe_refresh_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						isFromPullToRefresh = true;
						getReports();
					}
				});
	}

	private void getReports() {
		// A later page still in flight would be taken for the new first page, so the reload
		// waits for its reply.
		if (loading && pn > 0) {
			refreshPending = true;
			return;
		}
		// Clearing and notifying before the request empties the list at once, so old rows are not
		// shown while page zero loads.
		pn = 0;
		reportsList.clear();
		reportsAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
		process(0);
	}

	private void showError(String text){
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(text);
	}

	/**
	 * Renders reportsList directly, so every change to that list must be followed by
	 * notifyDataSetChanged, as getReports and onResponse do.
	 */
	public class ReportsAdaptor extends BaseAdapter {

		/**
		 * getView assigns this on every call before reading it, so the initial holder is never
		 * read.
		 */
		InfoHolder holder = new InfoHolder();

		@Override
		public int getCount() {
			return reportsList.size();
		}

		@Override
		public Reports getItem(int position) {
			return reportsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Reports report = getItem(position);

			// A new row inflates its views once and stores them in its tag; a recycled row reuses
			// them. That is why every text, icon, visibility and listener below is set again for
			// the current report.
			if (convertView == null) {

				convertView = activity.getLayoutInflater().inflate(
                        R.layout.reports_item, null);
				holder = new InfoHolder();
				holder.title = (FontBoldTextView) convertView
						.findViewById(R.id.tv_title);
                holder.editIcon = (ImageView) convertView
                        .findViewById(R.id.iv_edit);
				holder.deleteIcon = (ImageView) convertView
						.findViewById(R.id.iv_delete);
                holder.middleContainer = (LinearLayout) convertView.findViewById(R.id.ll_middle_container);
				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}

			holder.title.setText(report.getTitle());

			holder.middleContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen only when the permission lookup returns View.VISIBLE.
                    Integer visibility = Utils.getPermissionVisibility(activity, activity.getResources().getString(R.string.report_detail_view));
                    if (visibility == View.VISIBLE) {
                        Intent intent = new Intent(activity, ReportDetailActivity.class);
                        intent.putExtra("id", report.getId());
                        intent.putExtra("title", report.getTitle());
                        activity.startActivity(intent);
                    }
                }
            });

            // Both branches set both icons because rows are recycled: editable reports show the
            // edit icon and delete, and others show the view icon with delete hidden.
            if (report.isEdit()) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
            } else {
                holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_view));
                holder.deleteIcon.setVisibility(View.GONE);
            }
			holder.editIcon.setColorFilter(TrackApplication.primary);
			holder.deleteIcon.setColorFilter(TrackApplication.primary);
			holder.editIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

                    activity.showReportDialog(report.getId(), report.isEdit());
				}
			});
			
			holder.deleteIcon.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

						@Override
						public void onYes() {
							// Stores the id in the field that process(1) reads; a null id sends
							// nothing and shows no progress.
							report_id = report.getId();
							if (report_id != null){
								Utils.showProgress(
										Utils.getLocaleValue(
												activity,
												getResources().getString(
														R.string.loading)),
										false, activity);
								process(1);
							}
						}
						
						@Override
						public void onNo() {
							
						}
					}, Utils.getLocaleValue(activity, getResources().getString(R.string.are_sure)),   Utils.getLocaleValue(activity, getResources().getString(R.string.confirm_delete)) + " \"" + report.getTitle() + "\"" ,null ).show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity, getResources().getString(R.string.confirm)));
				}
			});

			// Clearing the container when info is null keeps a recycled row from showing the
			// previous report's pairs.
			if (report.getInfo() != null){
                moreView(holder.middleContainer, report.getInfo());
			} else {
				holder.middleContainer.removeAllViews();
			}

			return convertView;
		}

		class InfoHolder {

			FontBoldTextView title;
            ImageView editIcon;
			ImageView deleteIcon;
            LinearLayout middleContainer;
		}
	}

	/**
	 * Request 0 carries list pages, and request 1 carries delete replies.
	 */
	@Override
	public void onResponse(GenericResponse response, APIError error, int requestId) {
		switch (requestId) {
		case 0:
			// A reload was asked for while this later page loaded. The reply is dropped, loading
			// is cleared so getReports passes its guard, and page zero is fetched instead.
			if (refreshPending) {
				refreshPending = false;
				loading = false;
				getReports();
				break;
			}
			pb_loader.setVisibility(View.GONE);
			swipe_refresh_layout.setRefreshing(false);
			loading = false;
			// Page zero goes through handleResponse with an extra false flag. If the rows come
			// back empty, the reply's ed text is shown, or the localized no-reports message when
			// that text is empty.
			if (pn == 0) {
				boolean status = Utils.handleResponse(ReportListFragment.this,
						error, response, activity, false, requestId);
				if (status) {
					ReportsResponse reportsResponse = (ReportsResponse) response;
					hasNext = reportsResponse.isHm();
					reportsList.addAll(reportsResponse.getData());
                    if (reportsList.isEmpty()) {
						String text = response.getEd();
						if (!Utils.isNotEmpty(text)) {
							text = Utils.getLocaleValue(activity, getResources()
									.getString(R.string.no_report_found));
						}
						showError(text);
					}
				
					// getActivity is null when the fragment is not attached, and the animation is
					// skipped then.
					if (!isFromPullToRefresh && getActivity() != null){
						Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
						lv_reports.startAnimation(animation);
					}
					reportsAdaptor.notifyDataSetChanged();
				}
			} else {
				boolean status = Utils.handleResponse(ReportListFragment.this,
						error, response, activity, requestId);
				if (status) {
					ReportsResponse reportsResponse = (ReportsResponse) response;
					// An empty later page adds nothing and leaves hasNext unchanged.
					if (!reportsResponse.getData().isEmpty()) {
						reportsList.addAll(reportsResponse.getData());
						reportsAdaptor.notifyDataSetChanged();
						hasNext = reportsResponse.isHm();
					}
				} else {
					// Winding pn back makes the next scroll to the end ask for the same page
					// again.
					pn = pn - 1;
				}

			}
			break;
            case 1:
                Utils.hideProgress(activity);
                // A null delete reply triggers no reload, so the deleted row stays until the list
                // is next reloaded.
                if (response != null) {
                    getReports();
                }
                break;
		}
	}

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void process(int requestId) {
		switch (requestId) {
		case 0:
			// Setting loading here as well as in onScroll means a reload from getReports also
			// blocks scroll fetches until its reply.
			loading = true;
			pb_loader.setVisibility(View.VISIBLE);
            // Filter keys are read from the parent on every request, so a changed filter applies
            // to the next page fetched. Null is sent for any filter that is unset.
            if (reportsFragment != null){
                TrackAPIManager.getInstance().reportList(instance,
                        app.getCurrentUser(), pn, total, shared, reportsFragment.getType() != null? reportsFragment.getType().getKey() : null, reportsFragment.getSubType() != null? reportsFragment.getSubType().getKey() : null, requestId);
            } else {
                TrackAPIManager.getInstance().reportList(instance,
                        app.getCurrentUser(), pn, total, shared, null, null, requestId);
            }
			break;
        case 1:
            TrackAPIManager.getInstance().reportDelete(instance, app.getCurrentUser(), report_id, requestId);
            break;
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
		// The next page is fetched only when no request is in flight, rows exist, the server
		// reported more, and the last row is visible. For example, with 20 rows, the first visible
		// at 12 and 8 visible, 20 <= 12 + 8, so page pn + 1 is requested.
		if (!loading && totalItemCount != 2) {
			if (reportsList.size() > 0 && hasNext) {
				if (totalItemCount > 0) {
					if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
						if (total == 20) {
							pb_loader.setVisibility(View.VISIBLE);
							loading = true;
							pn = pn + 1;
							process(0);
						} else {
							pb_loader.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

    /**
     * Rebuilds the pairs from scratch, inflating one report_list_sub_items view per KeyValue. An
     * empty list leaves the container empty without changing its visibility.
     */
    private void moreView(LinearLayout middleContainer, List<KeyValue> list){
        middleContainer.removeAllViews();
        if (list != null && list.size() > 0) {
            middleContainer.setVisibility(View.VISIBLE);
            for (KeyValue information : list) {
                View view = LayoutInflater.from(activity).inflate(R.layout.report_list_sub_items, null);
                FontTextView tv_key = (FontTextView) view.findViewById(R.id.tv_key);
                FontTextView tv_value = (FontTextView) view.findViewById(R.id.tv_value);

                tv_key.setText(information.getKey());
                tv_value.setText(information.getValue());

                middleContainer.addView(view);
            }

        }
    }

    @Override
    public Object getEntity(int id) {
        return null;
    }
}
