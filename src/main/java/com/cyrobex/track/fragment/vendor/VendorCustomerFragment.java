/*
 * Lists the customers attached to a vendor as a paged, pull-to-refresh list inside
 * VendorDetailActivity. getVendorCustomer resets to page 0 and calls process, which sends a
 * TableState with offset, limit and any active table filter, along with the page number, page size
 * and vendor id, to TrackAPIManager. onResponse replaces the list with the first page, or appends
 * later pages, rolling the page number back when a later page fails. onScroll asks for the next
 * page when the last row is visible, guarded by the loading flag. Each row shows name, status,
 * start date and a detach action, plus either a Picasso thumbnail or a two-letter badge whose
 * random colour is kept in labelMap per customer id.
 */
package com.cyrobex.track.fragment.vendor;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.EmpCustomer;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.EmpCustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorCustomerFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

	/**
	 * Hosting activity; it supplies the filter view, the vendor id and the attach/detach dialog.
	 */
	private VendorDetailActivity baseActivity;
	private VendorCustomerFragment instance;
	private View error_layout;
	private FontTextView error_message;
	private SwipeRefreshLayout swipe_refresh_layout;
	private EmpCustomerAdaptor customerAdaptor;
	private ProgressBar pb_loader;
	/**
	 * Zero-based page index; page 3 with total 20 sends offset 60 and limit 20.
	 */
	private int pageNumber = 0;
	private int total = 20;
	/**
	 * True from process until the end of onResponse; while it is set, onScroll sends no further
	 * page request.
	 */
	private boolean loading = true;
	private boolean hasNext = false;
	private List<EmpCustomer> customerList = new ArrayList<>();
	/**
	 * Per-customer-id badge colours stored as "#RRGGBB" strings, so a row keeps the same colour
	 * when it is redrawn; it is cleared in buildViews, so colours are picked again whenever the
	 * views are rebuilt.
	 */
	private Map<String, String> labelMap = new HashMap<>();
	/**
	 * Tab position of this fragment, reported to the activity through filterVisibility.
	 */
	private int position;

	public VendorCustomerFragment() {}

	public VendorCustomerFragment(int position) {
		this.position = position;
	}

	@Override
	public Object getEntity(int index) {

		return null;
	}

	@Override
	protected void refreshFragment() {
		getVendorCustomer();
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_vendor_history, container, false);
		baseActivity = (VendorDetailActivity) getActivity();
		instance = this;
	}

	@Override
	public void buildViews() {
		labelMap.clear();
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = (FontTextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		ListView list_view = (ListView) findViewById(R.id.list_view);

		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getVendorCustomer();
			}
		});
		customerAdaptor = new EmpCustomerAdaptor();
		list_view.setAdapter(customerAdaptor);
		customerAdaptor.notifyDataSetChanged();
		list_view.setOnScrollListener(instance);
	}
	/**
	 * Refreshes only when isAvailable() returns true; otherwise the list and the page number are
	 * left untouched.
	 */
	private void getVendorCustomer(){
		if (isAvailable()) {
			pageNumber = 0;
			customerList.clear();
			customerAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			process(0);
		}
	}
	@Override
	public void onResponse(GenericResponse response, APIError error, int requestType) {
		pb_loader.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);

		// The first-page branch is chosen by pageNumber, which only onScroll raises, and only
		// before it sends its request.
		if (pageNumber == 0) {
			if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
				EmpCustomerResponse customerResponse = (EmpCustomerResponse) response;
				// Replaces the list with the response's list object; the adapter reads this field
				// on every call, so it picks up the new list after notifyDataSetChanged.
				customerList = customerResponse.getData();
				hasNext = customerResponse.isHm();

				// An empty first page shows the server's error text, or the localized "no
				// customers" string when the server sends none.
				if (customerList.isEmpty()) {
					String msg = response.getEd();
					if (!Utils.isNotEmpty(msg))
						msg = Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_cust_found));
					showError(msg);
				}
				
				customerAdaptor.notifyDataSetChanged();
				// Runs only on a successful first page, so the activity updates the tab's filter
				// columns once per refresh.
				baseActivity.filterVisibility(true, position, customerResponse.getColumns());
			}
		} else {
			if (Utils.handleResponse(this, error, response, baseActivity, false, requestType)) {
				EmpCustomerResponse customerResponse = (EmpCustomerResponse) response;
				if (!customerResponse.getData().isEmpty()) {
					customerList.addAll(customerResponse.getData());
					customerAdaptor.notifyDataSetChanged();
				}
				hasNext = customerResponse.isHm();
			} else {
				// Reverts the increment made in onScroll, so the failed page is requested again on
				// the next scroll to the end.
				pageNumber--;
			}
		}
		// Cleared last, after the list and hasNext are updated, so onScroll never sees stale
		// paging state while it is false.
		loading = false;
	}
	
	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {

	}


	private void showError(String msg) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}

	@Override
	public void process(int requestType) {
		loading = true;
		pb_loader.setVisibility(View.VISIBLE);
		TableState state = new TableState();
		state.setPagination(new TableState.Pagination(pageNumber * total, total));
		// The table filter is attached only when the activity's selected filter view has a
		// non-empty map; otherwise the request carries only pagination.
		if (baseActivity.getGenericFilterSelectedView() != null && baseActivity.getGenericFilterSelectedView().getTableFilterMap() != null && !baseActivity.getGenericFilterSelectedView().getTableFilterMap().isEmpty())
			state.setTableFilter(baseActivity.getGenericFilterSelectedView().getTableFilterMap());
		// The page number and page size are sent both inside TableState, as offset and limit, and
		// as separate arguments, together with the vendor id from the activity.
		TrackAPIManager.getInstance().vendorCustomerList(instance, state, app.getCurrentUser(), pageNumber, total, requestType, baseActivity.getVendorGetResponse().getId());
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Load the next page once the end of the list is visible
		if (!loading && totalItemCount != 2) {
			if (customerList.size() > 0 && hasNext) {
				// The end is reached when the visible rows cover the last index, for example
				// firstVisibleItem 15 plus visibleItemCount 5 with 20 rows.
				if (totalItemCount > 0 && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
					if (total == 20) {
						pb_loader.setVisibility(View.VISIBLE);
						loading = true;
						// Incremented before process, because process turns pageNumber into the
						// request offset.
						pageNumber++;
						process(0);
					} else
						pb_loader.setVisibility(View.GONE);

				}
			}
		}
	}

	/**
	 * Adapter over the fragment's customerList field, read fresh on each call, so reassigning the
	 * list in onResponse is seen after a notify.
	 */
	public class EmpCustomerAdaptor extends BaseAdapter {
		InfoHolder infoHolder = new InfoHolder();

		@Override
		public int getCount() {

			return customerList.size();
		}

		@Override
		public EmpCustomer getItem(int position) {

			return customerList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final EmpCustomer customer = getItem(position);
			// View-holder pattern: new rows cache their child views in the tag, and recycled rows
			// fetch them back instead of calling findViewById again.
			if (convertView == null) {
				convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_vendor_customer, null);
				infoHolder = new InfoHolder();
				infoHolder.customerIconView = (ImageView) convertView.findViewById(R.id.iv_customer_icon);
				infoHolder.statusView = (FontTextView) convertView.findViewById(R.id.tv_status);
				infoHolder.circleView = (ImageView) convertView.findViewById(R.id.iv_circle);
				infoHolder.textIconLayout = (RelativeLayout) convertView.findViewById(R.id.rl_text_icon);
				infoHolder.attachDateView = (FontTextView) convertView.findViewById(R.id.tv_attach_date);
				infoHolder.customerTitleView = (FontBoldTextView) convertView.findViewById(R.id.tv_customer_title);
				infoHolder.nameView = (FontTextView) convertView.findViewById(R.id.tv_name);
				infoHolder.actionView = (FontTextView) convertView.findViewById(R.id.tv_action);
				convertView.setTag(infoHolder);
			} else {
				infoHolder = (InfoHolder) convertView.getTag();
			}
			infoHolder.nameView.setText(customer.getName());
			infoHolder.statusView.setText(customer.getStatus());
			// The start-date line is hidden when the customer has no created value, so recycled
			// rows do not keep an old date.
			if (Utils.isNotEmpty(customer.getCreated())) {
				infoHolder.attachDateView.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.started_date)) + " : " + customer.getCreated());
				infoHolder.attachDateView.setVisibility(View.VISIBLE);
			} else
				infoHolder.attachDateView.setVisibility(View.GONE);
			int bgColor;
			if (app.getConfig().getUi().isBg()) {
				bgColor = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg());
			} else {
				bgColor = Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider());
			}
			// A parsed header colour of 0, which is fully transparent black, is swapped for a
			// fixed green so the action button stays visible.
			if(bgColor==0)
				bgColor = Color.parseColor("#388e3c");

			Drawable roundedBox = Utils.roundedBox(bgColor, 5, 0, bgColor);
			infoHolder.actionView.setBackground(roundedBox);
			// The action text is white on dark backgrounds and black on light ones, so it stays
			// readable on the button.
			if (Utils.isColorDark(bgColor))
				infoHolder.actionView.setTextColor(Color.WHITE);
			else
				infoHolder.actionView.setTextColor(Color.BLACK);
			
			// Shown or hidden according to the permission named by the detach string resource.
			infoHolder.actionView.setVisibility(Utils.getPermissionVisibility(baseActivity, getResources().getString(R.string.domestic_help_dettach_customer)));
			
			infoHolder.actionView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The detach dialog opens only when both the id and createdT are present;
					// otherwise the tap does nothing.
					if (customer.getId() != null && customer.getCreatedT() != null) {
						baseActivity.showAttachDetachDialog(customer.getId(), customer.getCreatedT(), 1);
					}

				}
			});

			// A non-null thumbnail URL is loaded into the icon and the badge is hidden; without
			// one, the badge is shown and the icon is hidden.
			if (customer.getThumb() != null) {
				infoHolder.textIconLayout.setVisibility(View.GONE);
				infoHolder.customerIconView.setVisibility(View.VISIBLE);
				Picasso.with(baseActivity).load(customer.getThumb()).fit().centerCrop().placeholder(getResources().getDrawable(R.drawable.default_user)).transform(new RoundedTransformation(300, 1)).into(infoHolder.customerIconView);
			} else {
				infoHolder.textIconLayout.setVisibility(View.VISIBLE);
				infoHolder.customerIconView.setVisibility(View.GONE);
				String labelColor = null;
				// The map is only read when it already holds entries; with an empty map the colour
				// stays null and a new one is picked.
				if (labelMap.size() > 0)
					labelColor = labelMap.get(customer.getId());

				Integer pickRandomColor;

				// Remember a random label colour per customer so it stays stable across redraws
				if (labelColor == null) {
					pickRandomColor = Utils.randomColorGen();
					// The mask drops the alpha byte before formatting, so a colour 0xFF1E88E5 is
					// stored as "#1E88E5" and parses back as an opaque colour.
					labelMap.put(customer.getId(), String.format("#%06X", (0xFFFFFF & pickRandomColor)));
				} else
					pickRandomColor = Color.parseColor(labelColor);
				infoHolder.circleView.setColorFilter(pickRandomColor);
				// The badge text colour follows the badge's darkness, white on dark and black on
				// light.
				if (Utils.isColorDark(pickRandomColor)) {
					infoHolder.customerTitleView.setTextColor(Color.WHITE);
				} else {
					infoHolder.customerTitleView.setTextColor(Color.BLACK);
				}
				// The badge text comes from Utils.firstTWoCharString applied to the customer's
				// name.
				infoHolder.customerTitleView.setText(Utils.firstTWoCharString(customer.getName()));

			}

			return convertView;
		}

		/**
		 * Cached child views of one row, stored as the row's tag.
		 */
		class InfoHolder {
			ImageView customerIconView;
			ImageView circleView;
			RelativeLayout textIconLayout;
			FontTextView statusView;
			FontTextView attachDateView;
			FontTextView actionView;
			FontTextView nameView;
			FontBoldTextView customerTitleView;
		}
	}

}
