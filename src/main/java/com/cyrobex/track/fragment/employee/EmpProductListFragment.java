/*
 * Shows an employee's product list, loaded page by page through TrackAPIManager, with a text
 * search and a status filter. Search, filter, reset and refresh actions all go through
 * getProducts, which returns to page 0, clears the list and calls process. onScroll asks for later
 * pages by raising pn and calling process directly. Every reply comes back through onResponse,
 * which uses pn to tell a first page from a later one. process reads query, statusFilter and pn at
 * the moment it is called, so these must be set before any reload starts.
 */
package com.cyrobex.track.fragment.employee;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Product;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ProductResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class EmpProductListFragment extends GenericFragment implements  AbsListView.OnScrollListener, APICallBack {

	private ListView lv_product;
	/**
	 * Zero-based page index sent with each request. getProducts resets it to 0, onScroll raises
	 * it, and onResponse lowers it again when a later page fails.
	 */
	private int pn = 0;
	/**
	 * Page size sent to the API. onScroll only asks for another page while this equals 20.
	 */
	private int total = 20;
	/**
	 * Starts true, so onScroll cannot page before the first reply arrives. onScroll sets it again
	 * while a next page is in flight, and onResponse clears it on every reply.
	 */
	private boolean loading = true;
	/**
	 * Copied from the reply's isHm flag. onScroll only pages while it is true.
	 */
	private boolean hasNext = false;
	private ProgressBar pb_loader;
	private List<Product> productList = new ArrayList<>();
	private SwipeRefreshLayout swipe_refresh_layout;
	private RelativeLayout error_layout;
	private FontTextView error_message;
	private ProductAdaptor productAdaptor;
	/**
	 * Null means no search text. The TextWatcher updates it on every keystroke, but it only takes
	 * effect when a request is made.
	 */
	private String query = null;
	private FontEditTextView et_search;
	private RelativeLayout rl_search;
	/**
	 * Set to this in init and passed as both the scroll listener and the API callback.
	 */
	private EmpProductListFragment instance;
	private RelativeLayout rl_filter;
	private FlowLayout ll_filter_list;
	/**
	 * Status keys now applied. They are sent with every request and drawn as removable chips when
	 * a first page succeeds.
	 */
	private List<String> statusFilter = new ArrayList<>();
	/**
	 * The filter dialog, if one is open. showFilter checks it to avoid opening a second one, and
	 * onResponse dismisses it and nulls it after a first page succeeds.
	 */
	private Dialog dialogFilter;
	/**
	 * Set true by the swipe listener and false by refreshFragment. onResponse skips the entry
	 * animation while it is true.
	 */
	private boolean isFromPullToRefresh;

	@Override
	protected void refreshFragment() {
		isFromPullToRefresh = false;
		getProducts();
	}
	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_product, container, false);
		instance = this;
	}

	@Override
	public void buildViews() {
		// Starts every view build with no status filter applied.
		statusFilter.clear();
		swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		lv_product = (ListView) findViewById(R.id.lv_product);
		pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_message = (FontTextView) findViewById(R.id.error_message);
		productAdaptor = new ProductAdaptor();
		lv_product.setAdapter(productAdaptor);
		lv_product.setOnScrollListener(instance);
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isFromPullToRefresh = true;
				getProducts();
			}
		});
		rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);
		ll_filter_list = (FlowLayout) findViewById(R.id.ll_filter_list);
		ImageView iv_filter_reset = (ImageView) findViewById(R.id.iv_filter_reset);
		iv_filter_reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the chips and keys before reloading. The page-0 reply then also keeps
				// rl_filter hidden, because statusFilter is empty.
				ll_filter_list.removeAllViews();
				statusFilter.clear();
				rl_filter.setVisibility(View.GONE);
				getProducts();
			}
		});
		rl_search = (RelativeLayout) findViewById(R.id.rl_search);
		et_search = (FontEditTextView) findViewById(R.id.et_search);
		final ImageView searchIcon = (ImageView) findViewById(R.id.search);
		final ImageView resetIcon = (ImageView) findViewById(R.id.reset);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Only records the text. A search request is sent only from the IME search action
				// below.
				query = s.toString();
			}
		});
		resetIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
				// setText("") fires onTextChanged, which sets query to the empty string, so it is
				// set back to null afterwards.
				query = null;
				getProducts();
				resetIcon.setVisibility(View.GONE);
				searchIcon.setVisibility(View.VISIBLE);
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// Reloads with the current query. After text is typed and deleted, query is ""
					// rather than null, and that goes out as it is.
					getProducts();
					if (query != null && query.length() > 0) {
						resetIcon.setVisibility(View.VISIBLE);
						searchIcon.setVisibility(View.GONE);
					}
					else {
						resetIcon.setVisibility(View.GONE);
						searchIcon.setVisibility(View.VISIBLE);
					}
					// Hides the keyboard after a search. Returning true consumes the search
					// action; other actions return false and are left to the default handling.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
	}
	@Override
	public void onPause() {
		super.onPause();
		// Clears the search when paused. The watcher first sets query to "", and the next line
		// then sets it to null. The search and reset icons are left as they are.
		et_search.setText("");
		query = null;
	}

	private void getProducts() {
		pn = 0;
		productList.clear();
		// Notifies the adapter at once, so the cleared list is drawn while the new request is
		// pending.
		productAdaptor.notifyDataSetChanged();
		error_layout.setVisibility(View.GONE);
		process(0);
	}

	@Override
	public Object getEntity(int requestId) {
		// Returns null for every request id.
		return null;
	}

	private void showError(String msg) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requestId) {
		// Runs for success and failure alike, so the spinners always stop and onScroll can page
		// again.
		pb_loader.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		loading = false;
		// pn is still 0 after a fresh load, so this branch handles first pages. Here
		// handleResponse gets an extra false argument that the later-page call does not pass.
		if (pn == 0) {
			if (Utils.handleResponse(this, error, response, activity, false, requestId)) {
				ProductResponse productResponse = (ProductResponse) response;
				if (dialogFilter != null && dialogFilter.isShowing()) {
					dialogFilter.dismiss();
					dialogFilter = null;
				}
				// Rebuilds the chips from scratch on each first page, so removed filters
				// disappear.
				if(statusFilter.size() > 0){
					ll_filter_list.removeAllViews();
					rl_filter.setVisibility(View.VISIBLE);
					for(final String filter : statusFilter){
						View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
						TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
						ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
						iv_remove_geo.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Removes the key and reloads; the chip row is redrawn when that
								// reply arrives.
								statusFilter.remove(filter);
								getProducts();
							}
						});
						// The chip label is found by matching the key in the configured item
						// statuses. If no key matches, the text stays as the layout left it.
						if (app.getConfig().getCustomer().getItemStatus() != null && app.getConfig().getCustomer().getItemStatus().size() > 0) {
							for (KeyValue keyValue : app.getConfig().getCustomer().getItemStatus()) {
								if (keyValue.getKey().equals(filter)) {
									tv_geo_title.setText(keyValue.getValue());
									break;
								}
							}
						}
						ll_filter_list.addView(view);
					}
				}
				else{
					ll_filter_list.removeAllViews();
					rl_filter.setVisibility(View.GONE);
				}
				// getProducts cleared the list, so after addAll it holds exactly this page.
				hasNext = productResponse.isHm();
				productList.addAll(productResponse.getData());
				// Shows the server's ed message, or a localized fallback when it is empty.
				// rl_search is only made visible here, when results exist.
				if (productList.isEmpty()) {
					String ed = response.getEd();
					if(!Utils.isNotEmpty(ed)){
						ed = Utils.getLocaleValue(activity, getResources().getString(R.string.no_product_found));
					}
					showError(ed);
				} else {
					rl_search.setVisibility(View.VISIBLE);
				}
				// The getActivity check avoids loading the animation when the fragment is no
				// longer attached.
				if(!isFromPullToRefresh && getActivity() != null){
					final Animation layoutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
					lv_product.startAnimation(layoutAnimation);
				}
				productAdaptor.notifyDataSetChanged();
			}
		} else {
			if(Utils.handleResponse(this, error, response, activity, requestId)){
				ProductResponse productResponse = (ProductResponse) response;
				// An empty later page leaves the list unchanged but still updates hasNext.
				if (!productResponse.getData().isEmpty()) {
					productList.addAll(productResponse.getData());
					productAdaptor.notifyDataSetChanged();
				}
				hasNext = productResponse.isHm();
			} else {
				// A failed later page rolls pn back, so the next scroll asks for the same page
				// again. For example, onScroll moves pn from 2 to 3; the request fails; pn returns
				// to 2; the next scroll to the end asks for 3 again.
				pn--;
			}
		}
	}

	@Override
	public void process(int requestId) {
		// Shows the loader and sends the current pn, total, query and statusFilter. The reply
		// comes back to onResponse with the same requestId.
		pb_loader.setVisibility(View.VISIBLE);
		TrackAPIManager.getInstance().productList(instance, app.getCurrentUser(), pn, total, query, statusFilter, requestId);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Loads the next page once the end of the list is visible
		if(!loading && totalItemCount != 2 && productList.size() > 0 && hasNext && totalItemCount > 0 && totalItemCount <= (firstVisibleItem + visibleItemCount)){
			// total is only assigned where it is declared, so as written this branch is the one
			// taken.
			if(total == 20){
				pb_loader.setVisibility(View.VISIBLE);
				loading = true;
				pn++;
				process(0);
			}
			else {
				pb_loader.setVisibility(View.GONE);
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
	public class ProductAdaptor extends BaseAdapter {

		/**
		 * Replaced on each bind, either by a new holder or by the one taken from the recycled
		 * row's tag.
		 */
		InfoHolder holder = new InfoHolder();

		@Override
		public int getCount() {
			return productList.size();
		}

		@Override
		public Product getItem(int position) {
			return productList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Product product = getItem(position);
			// Inflates a new row and caches its views in a holder tag. A recycled row reuses its
			// cached views instead.
			if (convertView == null) {
				convertView = activity.getLayoutInflater().inflate(R.layout.product_item, null);
				holder = new InfoHolder();
				holder.title = (FontBoldTextView) convertView.findViewById(R.id.tv_title);
				holder.salePrice = (FontTextView) convertView.findViewById(R.id.tv_sale_price);
				holder.openingStock = (FontTextView) convertView.findViewById(R.id.tv_opening_stock);
				holder.status = (FontTextView) convertView.findViewById(R.id.tv_status);
				holder.created = (FontTextView) convertView.findViewById(R.id.tv_created);
				holder.dateIcon = (ImageView) convertView.findViewById(R.id.iv_date_icon);
				holder.createDate = (RelativeLayout) convertView.findViewById(R.id.rl_create_date);
				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}
			holder.title.setText(product.getTitle());
			// A null sale price or opening stock is shown as "---".
			if (product.getSalePrice() != null) {
				holder.salePrice.setText(String.valueOf(product.getSalePrice()));
			}
			else{
				holder.salePrice.setText("---");
			}
			if (product.getOpeningStock() != null) {
				holder.openingStock.setText(String.valueOf(product.getOpeningStock()));
			}
			else{
				holder.openingStock.setText("---");
			}
			if (product.getStatus() != null) {
				holder.status.setText(product.getStatus());
			}
			// The date row is hidden when there is no creation value, so recycled rows do not keep
			// an old date.
			if (product.getCreate() != null) {
				holder.createDate.setVisibility(View.VISIBLE);
				holder.created.setText(product.getCreate());
			}
			else {
				holder.createDate.setVisibility(View.GONE);
			}
			// The listener is set again on each bind, so a recycled row opens the dialog for the
			// product it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.showProductDialog(product.getId());
				}
			});
			return convertView;
		}

		class InfoHolder {
			FontBoldTextView title;
			FontTextView salePrice;
			FontTextView openingStock;
			FontTextView status;
			FontTextView created;
			ImageView dateIcon;
			RelativeLayout createDate;
		}
	}
	/**
	 * Builds a dialog with one checkbox per configured item status. Choices go into a working
	 * list, selected, so closing the dialog leaves statusFilter unchanged; only Apply copies them
	 * in and reloads. If no statuses are configured, the dialog still shows, but no close, clear
	 * or apply listeners are attached.
	 */
	public void showFilter(){
		// Keeps a second dialog from stacking on one that is already open.
		if (dialogFilter != null && dialogFilter.isShowing()) {
			return;
		}
		dialogFilter = new Dialog(activity);
		dialogFilter.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogFilter.setContentView(R.layout.layout_alert_filter);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		Window window = dialogFilter.getWindow();
		lp.copyFrom(window.getAttributes());
		// Makes the dialog full width and as tall as its content.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		dialogFilter.show();
		LinearLayout ll_filter = (LinearLayout) dialogFilter.findViewById(R.id.ll_filter);
		final FontLightTextView tv_apply = (FontLightTextView) dialogFilter.findViewById(R.id.tv_apply);
		final FontLightTextView tv_clear = (FontLightTextView) dialogFilter.findViewById(R.id.tv_clear);
		final List<CheckBox> checkBoxes = new ArrayList<>();
		final List<String> selected = new ArrayList<>();
		// The working selection starts as a copy of the filters already applied.
		selected.addAll(statusFilter);
		if(app.getConfig().getCustomer().getItemStatus() != null && app.getConfig().getCustomer().getItemStatus().size() > 0) {
			for(KeyValue keyValue : app.getConfig().getCustomer().getItemStatus()){
				LayoutInflater inflater = LayoutInflater.from(activity);
				View view = inflater.inflate(R.layout.item_filter,null);
				final FontLightTextView tv_filter = (FontLightTextView) view.findViewById(R.id.tv_filter_name);
				final CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_filter);
				checkBox.setTag(keyValue.getKey());
				checkBoxes.add(checkBox);
				// Checked state is set before the listener is attached, so pre-checking does not
				// add duplicate keys to selected.
				if(statusFilter.contains(keyValue.getKey())){
					checkBox.setChecked(true);
				}
				else{
					checkBox.setChecked(false);
				}
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if(isChecked){
							selected.add((String) checkBox.getTag());
						}
						else {
							// The contains check makes unchecking a key that is not in selected do
							// nothing.
							if(selected.contains(checkBox.getTag())){
								selected.remove(checkBox.getTag());
							}
						}
					}
				});
				tv_filter.setText(keyValue.getValue());
				ll_filter.addView(view);
				// Tapping anywhere on the row toggles the checkbox, which runs the listener above.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						checkBox.setChecked(!checkBox.isChecked());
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
					// Empties selected first. The unchecking that follows then fires listeners
					// whose removals find nothing left to remove.
					selected.clear();
					for(CheckBox checkBox : checkBoxes){
						checkBox.setChecked(false);
					}
				}
			});
			tv_apply.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replaces the applied filter with the working selection and reloads.
					// onResponse also dismisses the dialog if it is still showing.
					statusFilter.clear();
					statusFilter.addAll(selected);
					getProducts();
					dialogFilter.dismiss();
				}
			});
		}
	}
}
