/*
 * Shows a full-screen dialog that fetches domestic types through TrackAPIManager, lets the user
 * narrow them with a text search and tick rows, and hands the chosen rows to an OnDomesticType
 * callback. The constructor turns the incoming KeyValues into excludeId keys, which count as
 * ticked. onCreate builds the header, search box and list, then calls getDomesticType, which
 * resets both lists and starts the request through process. onResponse fills domesticTypes, the
 * list the adapter shows, and copies it into domesticTypesLocal, the unfiltered source that
 * ItemFilter searches. The done button collects every row that is ticked or still in excludeId.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.DocTypeSearch;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.DocTypeSearchResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements APICallBack so that the dialog itself is passed to TrackAPIManager and receives the
 * result in onResponse.
 */
public class VendorTypeDialog extends Dialog implements APICallBack {

	private View error_layout, view_divider;
	private SwipeRefreshLayout swipe_refresh_layout;
	private TextView error_message;

	private ProgressBar pb_loader;
	/**
	 * Lets the anonymous listeners and the API call refer to the dialog object.
	 */
	private VendorTypeDialog instance;
	private FragmentActivity baseActivity;
	private TrackApplication application;
	private DomesticTypeAdaptor domesticTypeAdaptor;
	private FontEditTextView et_search;
	/**
	 * Both lists hold the same DocTypeSearch objects, because the copy and the filter only copy
	 * references, so ticking a row in a filtered view also changes that row in domesticTypesLocal.
	 */
	private List<DocTypeSearch> domesticTypes =  new ArrayList<>(), domesticTypesLocal = new ArrayList<>();
	private OnDomesticType onDomesticType;
	/**
	 * Keys passed in as already chosen; a row whose key is here is drawn ticked even when its own
	 * selected flag is false.
	 */
	private List<String> excludeId;
	
	public VendorTypeDialog(Context context, OnDomesticType onDomesticType, List<KeyValue> selectedTypes) {
		super(context, R.style.full_screen_dialog);
		// requestFeature has to run before setContentView in onCreate, otherwise Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		instance=this;
		// The context must be a FragmentActivity whose application is a TrackApplication,
		// otherwise these casts throw ClassCastException.
		baseActivity=(FragmentActivity) context;
		this.application = (TrackApplication) baseActivity.getApplication();
		this.onDomesticType = onDomesticType;
		excludeId = new ArrayList<>();
		// A null or empty selection leaves excludeId empty, so no row starts ticked.
		if(selectedTypes != null && !selectedTypes.isEmpty()) {
			for(KeyValue type : selectedTypes) {
				excludeId.add(type.getKey());
			}
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		
		setContentView(R.layout.dialog_place_list);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		view_divider=findViewById(R.id.view_divider);

		swipe_refresh_layout=(SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
		
		View header_layout=findViewById(R.id.header_layout);
		ImageView btnHome=(ImageView) findViewById(R.id.btnHome);
		ImageView done=(ImageView) findViewById(R.id.iv_done);
		done.setVisibility(View.VISIBLE);
		View viewBoarder=findViewById(R.id.view_boarder);
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);	
		
		TextView tvTitle=(TextView) findViewById(R.id.title);
		tvTitle.setText("Select Domestic Type");
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tvTitle);
		// Closing through the header logo skips the callback, so nothing is returned to the
		// caller.
		findViewById(R.id.header_home_logo).setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instance.dismiss();
			}
		});
		
		error_layout=findViewById(R.id.error_layout);
		error_layout.setVisibility(View.GONE);
		error_message=(TextView) findViewById(R.id.error_message);
		error_message.setTextColor(TrackApplication.primary);		
		pb_loader=(ProgressBar) findViewById(R.id.pb_loader);
	
		et_search=(FontEditTextView) findViewById(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		final ImageView ivSearch=(ImageView) findViewById(R.id.search);
		final ImageView ivReset=(ImageView) findViewById(R.id.reset);

		
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, int arg1, int arg2,final int arg3) {
				// Filter runs performFiltering on a worker thread and publishResults on the UI
				// thread, so the list updates a moment after each keystroke.
				domesticTypeAdaptor.getFilter().filter(s.toString());
				if(s.toString().length()>0){
					ivReset.setVisibility(View.VISIBLE);
					ivSearch.setVisibility(View.GONE);
				} else {
					ivReset.setVisibility(View.GONE);
					ivSearch.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			 
			@Override
			public void afterTextChanged(Editable s) {				
				
			}
		});
		
		ivReset.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting the text also fires the watcher above, which filters again and swaps the
				// icons.
				et_search.setText("");
				domesticTypeAdaptor.getFilter().filter("");
				ivReset.setVisibility(View.GONE);
				ivSearch.setVisibility(View.VISIBLE);
			}
		});
	
		ListView lv_place=(ListView) findViewById(R.id.lv_place);
		
		domesticTypeAdaptor = new DomesticTypeAdaptor();
		lv_place.setAdapter(domesticTypeAdaptor);

		btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		
			
		// isBg decides which header colour tints the search field, border and icons: the header
		// background when true, the slider colour otherwise.
		if(application.getConfig().getUi().isBg()){	
			et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
			viewBoarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			ivSearch.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			ivReset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

		}else{
			et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
			viewBoarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			ivSearch.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			ivReset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		}

		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				List<KeyValue> keyValues = new ArrayList<>();
				// Every fetched row is scanned, so ticked rows hidden by an active search are
				// still returned.
				for(DocTypeSearch type : domesticTypesLocal) {
					// A preselected row the user never touched is added with isSelected false,
					// because only its key is in excludeId; a row the user unticked is left out,
					// because unticking clears both marks.
					if(type.isSelected() || excludeId.contains(type.getKey())) {
						keyValues.add(new KeyValue(type.getKey(), type.getValue(), type.isSelected()));
					}
				}

				// With a null callback the dialog stays open and the collected list is discarded.
				if(onDomesticType !=null) {
					onDomesticType.getType(keyValues);
					dismiss();
				}
			}
		});
		
		
		
		// Pull-to-refresh fetches again; onResponse stops the spinner.
		swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getDomesticType();
			}
		});
		

		getDomesticType();
	}	
	
	private void getDomesticType() {

		// isAvailable in this class always returns true.
		if(isAvailable()) {

			// The shown list is emptied and the filter source replaced first because onResponse
			// appends with addAll; a refresh would otherwise duplicate every item.
			domesticTypes.clear();
			domesticTypesLocal = new ArrayList<>();

			domesticTypeAdaptor.notifyDataSetChanged();
			error_layout.setVisibility(View.GONE);
			// Request code 0 is passed through to onResponse.
			process(0);
		}
	}

	@Override
	public void onLogOut(int requestCode) {
		
	}
	
	@Override
	public void onNetworkErrorClose() {
		
	}
	
	@Override
	public void onRequestTimeOut() {
	}
	
	
	public class DomesticTypeAdaptor extends BaseAdapter implements Filterable{
		/**
		 * Overwritten on every getView call; each row keeps its own holder as its view tag.
		 */
		InfoHolder holder=new InfoHolder();
		private ItemFilter mFilter = new ItemFilter();
		@Override
		public int getCount() {
			return domesticTypes.size();
		}

		@Override
		public DocTypeSearch getItem(int position) {
			return domesticTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final DocTypeSearch item = this.getItem(position);
			if (v==null) {
                // Rows are inflated once and then reused through the holder in the else branch.
                v = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
				holder=new InfoHolder();
				holder.rowContainer=(RelativeLayout)v.findViewById(R.id.rl_container);
				holder.titleView=(FontTextView)v.findViewById(R.id.tv_title);
				holder.selectedIcon=(ImageView)v.findViewById(R.id.iv_selected);
				v.setTag(holder);
			} else {
				holder = (InfoHolder) v.getTag();
			}

			holder.titleView.setText(item.getValue());

			 // Uses the same ticked test as the done button, so what is drawn matches what will be
			 // returned.
			 if(item.isSelected() || excludeId.contains(item.getKey())){
				holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
			 } else {
				 holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
			 }
			
			holder.rowContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: a preselected key A with flag false shows ticked; the first tap
					// clears the flag and removes A from excludeId, so it shows unticked; a second
					// tap sets the flag, so it shows ticked.
					if(item.isSelected() || excludeId.contains(item.getKey())) {
						item.setSelected(false);
						excludeId.remove(item.getKey());
					} else {
						item.setSelected(true);
					}
					// Redraws the list so that the row's icon reflects the new state.
					DomesticTypeAdaptor.this.notifyDataSetChanged();
				}
			});

			return v;
		}
		

		@Override
		public Filter getFilter() {
			return mFilter ;
		}

		private class ItemFilter extends Filter {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Lower-casing both sides makes the match case-insensitive substring search:
				// typing AIR matches a value such as Repair.
				String filterString = constraint.toString().toLowerCase();

				FilterResults results = new FilterResults();

				// Always reads the full fetched set, so deleting characters widens the results
				// again instead of searching the previous matches.
				List<DocTypeSearch> domesticTypesFiltered = domesticTypesLocal;

				int count = domesticTypesFiltered.size();
				final ArrayList<DocTypeSearch> nlist = new ArrayList<>(count);

				DocTypeSearch filterableData;

				for (int i = 0; i < count; i++) {
					filterableData = domesticTypesFiltered.get(i);
					if (filterableData.getValue().toLowerCase().contains(filterString)) {
						nlist.add(filterableData);
					}
				}

				results.values = nlist;
				results.count = nlist.size();


				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				
				// Replaces the shown list with the match list, so a later clear and addAll in
				// getDomesticType and onResponse act on this new list object.
				domesticTypes = (ArrayList<DocTypeSearch>) results.values;
				DomesticTypeAdaptor.this.notifyDataSetChanged();
				
				// Zero matches shows the localised no-type message over the list; any match hides
				// the error layout.
				if(domesticTypes.size() == 0){
					showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_type_found)));
				} else {
					error_layout.setVisibility(View.GONE);
				}
			}

		}

				
		class InfoHolder{
			RelativeLayout rowContainer;
			FontTextView titleView;
			ImageView selectedIcon;
		}
	}

	@Override
	public void onResponse(GenericResponse response, APIError error,
			int requestCode) {
		// The loader and refresh spinner are stopped before the response is checked, so they stop
		// whether or not it succeeds.
		pb_loader.setVisibility(View.GONE);
		swipe_refresh_layout.setRefreshing(false);
		// The body runs only when Utils.handleResponse returns true, and the response is then
		// expected to be a DocTypeSearchResponse.
		if(Utils.handleResponse(this, error, response, null, requestCode)){
			DocTypeSearchResponse data = (DocTypeSearchResponse)response;
			view_divider.setVisibility(View.VISIBLE);
			// Appends to the emptied shown list, then rebuilds domesticTypesLocal from it so later
			// searches cover every fetched row.
			this.domesticTypes.addAll(data.getData());
			this.domesticTypesLocal = new ArrayList<>(this.domesticTypes);

			if(domesticTypes.isEmpty()){
				view_divider.setVisibility(View.GONE);
				String errorDetail = response.getEd();
				// An empty ed field in the response falls back to a fixed message.
				if(!Utils.isNotEmpty(errorDetail)){
					errorDetail = "No Domestic Type Found";
				}
				showError(errorDetail);
			}
			domesticTypeAdaptor.notifyDataSetChanged();
			// Re-applies any text still in the search box, so a refresh shows only rows matching
			// the visible query.
			if(et_search.getText().length() > 0) {
				domesticTypeAdaptor.getFilter().filter(et_search.getText().toString());
			}
		}
	}
	
	/**
	 * Only shows the error layout and its text; the list stays as it is.
	 */
	private void showError(String error) {
		error_layout.setVisibility(View.VISIBLE);
		error_message.setText(error);
	}

	@Override
	public void process(int requestCode) {
		pb_loader.setVisibility(View.VISIBLE);
		// Passes the dialog as callback, along with the current user from the application, so that
		// the result arrives in onResponse.
		TrackAPIManager.getInstance().domesticTypeList(instance, application.getCurrentUser(), requestCode);
	}

	@Override
	public Object getEntity(int index) {
		// Always returns null in this dialog.
		return null;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
