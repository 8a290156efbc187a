/*
 * Shows a full-screen, searchable checklist of users for a route, or for one stoppage on a route,
 * and sends the user's additions and removals to the server. onCreate wires the views and starts a
 * load request. onResponse fills both the shown list and a backup copy, and seeds the add list
 * from entries the server already marks selected. Tapping a row flips its selection and moves its
 * key between the add and remove lists. The done icon builds a RouteUserAttach from these lists
 * and posts it. Request codes pair up: 0 loads and 1 saves for a route, and 2 loads and 3 saves
 * for a stoppage; a null stoppage_id picks route mode.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.request.RouteUserAttach;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class RouteUserAttachDialog extends GenericDialog implements APICallBack {
	private TrackApplication application;
	private ProgressBar pb_loader;
	private BaseActivity baseActivity;
	private ImageView iv_done;
	private FontEditTextView et_search;
	private RelativeLayout rl_search;
	/**
	 * The list the adapter shows; the filter replaces it with its results, while backUpKeyValues
	 * keeps the full server list that every filter pass searches.
	 */
	private List<KeyValue> keyValues;
	private View error_layout;
	private TextView error_message;
	private ListAdaptor listAdaptor;
	private String stoppage_id,route_id;
	private List<KeyValue> backUpKeyValues;
	private OnSuccess onSuccess;
	private RouteUserAttach routeUserAttach;
	/**
	 * Keys to attach (addIds) and detach (removeIds); each row tap moves the tapped key out of one
	 * list and into the other.
	 */
	private List<String> addIds = new ArrayList<String>();
	private List<String> removeIds = new ArrayList<String>();
	/**
	 * Lets listeners and API calls refer to the dialog; it is set to null after a successful save
	 * so the dismiss runs only once.
	 */
	private RouteUserAttachDialog instance = this;
	/**
	 * The context must be a BaseActivity because it is cast to one; a null stoppage_id selects
	 * route mode, otherwise stoppage mode.
	 */
	public RouteUserAttachDialog(@NonNull Context context, String route_id, OnSuccess onSuccess, String stoppage_id) {
		super(context);
		// Android throws unless requestFeature runs before setContentView, which happens later in
		// onCreate.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		this.baseActivity = (BaseActivity) context;
		this.application = (TrackApplication) baseActivity.getApplication();
		keyValues = new ArrayList<>();
		backUpKeyValues= new ArrayList<>();
		this.onSuccess=onSuccess;
		this.route_id=route_id;
		this.stoppage_id=stoppage_id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.dialog_multiple_values);
		this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		rl_search = findViewById(R.id.rl_search);
		et_search = findViewById(R.id.et_search);
		ImageView search_btn = findViewById(R.id.search);
		ImageView reset_btn = findViewById(R.id.reset);
		View header_layout = findViewById(R.id.header_layout);
		ImageView back_btn = findViewById(R.id.btnHome);
		iv_done = findViewById(R.id.iv_done);
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),header_layout);
		TextView heaser_title=findViewById(R.id.title);
		heaser_title.setText("Manage User");
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),heaser_title);
		View backLay  =  findViewById(R.id.header_home_logo);
		backLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				instance.dismiss();
			}
		});

		error_layout = findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message = findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);
		pb_loader = findViewById(R.id.pb_loader);
		ListView lv_list = findViewById(R.id.lv_list);
		listAdaptor = new ListAdaptor();
		lv_list.setAdapter(listAdaptor);
		listAdaptor.notifyDataSetChanged();
		iv_done.setVisibility(View.GONE);
		// Color.parseColor throws IllegalArgumentException if the configured header color string
		// cannot be parsed.
		iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		if (application.getConfig().getUi().isBg()) {
			et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

		} else {
			et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

		}

		iv_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Nothing is sent when both lists are empty, and an empty list is left unset on
				// the request rather than sent as empty.
				if (!addIds.isEmpty() ||  !removeIds.isEmpty()) {
					routeUserAttach = new RouteUserAttach();
					routeUserAttach.setRouteId(route_id);
					if (addIds != null && !addIds.isEmpty()) {
						routeUserAttach.setAdd(addIds);
					}
					if (removeIds != null && !removeIds.isEmpty()) {
						routeUserAttach.setRemove(removeIds);
					}
					// This blocking progress is hidden again in onResponse through
					// Utils.hideProgress, on failure as well as success.
					Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
					if(stoppage_id !=null){
						routeUserAttach.setStoppageId(stoppage_id);
						process(3);
					}else {
						process(1);
					}
				}
			}
		});


		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int count,
					int after) {
				// Every keystroke reruns the filter over the full backup list; empty text matches
				// every entry because contains("") is true, which brings the whole list back.
				listAdaptor.getFilter().filter(sequence.toString());
				if (sequence.length() == 0) {
					reset_btn.setVisibility(View.GONE);
					search_btn.setVisibility(View.VISIBLE);

				} else {
					reset_btn.setVisibility(View.VISIBLE);
					search_btn.setVisibility(View.GONE);
				}

			}

			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		reset_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
				InputMethodManager inputManager = (InputMethodManager) baseActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(et_search.getWindowToken(),
						0);

			}
		});

		et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key only hides the keyboard; returning true consumes the action.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// hide virtual keyboard
					InputMethodManager inputManager = (InputMethodManager) baseActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(et_search.getWindowToken(),
							0);
					return true;
				}
				return false;
			}
		});
		// Starts the first load; the reply comes back to onResponse with the same request code.
		if(stoppage_id !=null) {
			process(2);
		}else{

			process(0);
		}
	}
	private void showError(String msg){
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(msg);
	}
	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onLogOut(int requestCode) {

	}




	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onResponse(GenericResponse response, APIError error, int requestCode) {
		// Both progress indicators are cleared before the outcome is checked, so they disappear
		// even when the request fails.
		pb_loader.setVisibility(View.GONE);
		Utils.hideProgress(baseActivity);
		// The switch runs only when Utils.handleResponse returns true for this response.
		if (Utils.handleResponse(this,error, response, baseActivity, requestCode)) {
			switch (requestCode) {
				case 0:
				case 2:
					KeyValueResponse keyValueResponse = (KeyValueResponse) response;
					// Both lists are cleared before refilling, so a reload replaces entries
					// instead of appending them.
					keyValues.clear();
					backUpKeyValues.clear();
					keyValues.addAll(keyValueResponse.getData());
					backUpKeyValues.addAll(keyValueResponse.getData());
					if (keyValues.isEmpty()) {
						rl_search.setVisibility(View.GONE);
						iv_done.setVisibility(View.GONE);
						// A message from the server is preferred; the localized no-user text is
						// used only when that message is empty.
						String mgs=response.getEd();
						if(!Utils.isNotEmpty(mgs)) {
							mgs=Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_user_found));
						}
						showError(mgs);
					}
					else{
						iv_done.setVisibility(View.VISIBLE);
						rl_search.setVisibility(View.VISIBLE);
					}
					// Entries the server returns as already selected go into addIds, so a save
					// sends them again as additions; for example, if A and B come back selected
					// and the user unticks B, the request carries add [A] and remove [B].
					for(KeyValue keyValue: keyValues){
						if(keyValue.isSelected()){
							addIds.add(keyValue.getKey());
						}
					}

					listAdaptor.notifyDataSetChanged();
					break;
				case 1:
				case 3:
					// After a save, the caller is notified before the dialog closes.
					if (response != null) {
						onSuccess.success();
						if (instance != null && instance.isShowing()) {
							instance.dismiss();
							instance = null;
						}
					}
					break;
			}
		}
	}

	@Override
	public void process(int requestCode) {
		switch (requestCode){
			case 0:
				pb_loader.setVisibility(View.VISIBLE);
				// The inline progress bar is shown only for the load codes, because the save codes
				// run under the blocking progress started by the done click.
				TrackAPIManager.getInstance().manageUsers(instance,application.getCurrentUser(),route_id,requestCode);
				break;
			case 1:
				TrackAPIManager.getInstance().routeUserAttach(instance,routeUserAttach,application.getCurrentUser(),requestCode);
				break;
			case 2:
				pb_loader.setVisibility(View.VISIBLE);
				TrackAPIManager.getInstance().manageUserStoppageList(instance,application.getCurrentUser(),route_id,stoppage_id,requestCode);
				break;
			case 3:
				TrackAPIManager.getInstance().routeUserStopAttach(instance,routeUserAttach,application.getCurrentUser(),requestCode);
				break;
		}
	}

	@Override
	public Object getEntity(int requestCode) {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}



	/**
	 * Reads keyValues on every call instead of keeping its own copy, so when the filter swaps in a
	 * new list the rows change after notifyDataSetChanged.
	 */
	public class ListAdaptor extends BaseAdapter implements Filterable {
		InfoHolder holder = new InfoHolder();
		private ItemFilter mFilter = new ItemFilter();

		@Override
		public int getCount() {
			return keyValues.size();
		}

		@Override
		public KeyValue getItem(int position) {
			return keyValues.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position,  View convertView, ViewGroup parent) {
			// The item is captured per bind and the click listener is set again each time, so a
			// recycled row toggles the item it now shows.
			final KeyValue keyValue = getItem(position);
			if (convertView == null) {
				convertView = baseActivity.getLayoutInflater().inflate(
						R.layout.task_filter_items, null);

				holder = new InfoHolder();
				holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.rl_container);
				holder.titleView = (FontTextView) convertView.findViewById(R.id.tv_title);
				holder.selectedIcon = (ImageView)convertView.findViewById(R.id.iv_selected);
				convertView.setTag(holder);
			} else {
				holder = (InfoHolder) convertView.getTag();
			}
			holder.titleView.setText(keyValue.getValue());

			if(keyValue.isSelected()){
				holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
			}else{
				holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
			}
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Filtered and backup lists hold the same KeyValue objects, so a selection
					// made while searching is kept when the search is cleared.
					if(!keyValue.isSelected()) {
						keyValue.setSelected(true);
						addIds.add(keyValue.getKey());
						removeIds.remove(keyValue.getKey());
					}else{
						keyValue.setSelected(false);
						removeIds.add(keyValue.getKey());
						addIds.remove(keyValue.getKey());
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
		@Override
		public Filter getFilter() {
			return mFilter;
		}
		class InfoHolder {
			RelativeLayout rowLayout;
			FontTextView titleView;
			ImageView selectedIcon;
		}
		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Case-insensitive substring match; for example, "an" matches both "Anita" and
				// "Ryan".
				String filterString = constraint.toString().toLowerCase();
				FilterResults results = new FilterResults();
				// The filter always searches the backup list rather than the current results, so
				// widening the search text brings back entries that a narrower search hid.
				final List<KeyValue> list = backUpKeyValues;
				int count = list.size();
				final ArrayList<KeyValue> nlist = new ArrayList<KeyValue>(count);
				for (int i = 0; i < count; i++) {
					KeyValue keyValue = list.get(i);
					if (keyValue.getValue().toLowerCase().contains(filterString)) {
						nlist.add(keyValue);
					}
				}
				results.values = nlist;
				results.count = nlist.size();

				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Android's Filter calls publishResults on the UI thread after performFiltering
				// runs in the background, so the adapter list is replaced here.
				keyValues = (ArrayList<KeyValue>) results.values;
				notifyDataSetChanged();
				// An empty result shows the no-user message; any match hides the error layout
				// again.
				if (keyValues.size() == 0) {
					showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_user_found)));
				} else {
					error_layout.setVisibility(View.GONE);
				}
			}
		}
	}
}
