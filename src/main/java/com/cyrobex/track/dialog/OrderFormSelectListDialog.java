/*
 * Shows a searchable list of OrderFormOp items in a dialog, lets the user mark items selected, and
 * reports the choice to one of two callbacks on save. The constructor keeps the caller's list and
 * remembers its first selected item. onCreate then builds the list adapter, tints the controls
 * from the app config and wires the back, save, search and reset controls. The adapter displays
 * orderFormOps, which its filter swaps for a filtered copy, while taps and filtering always work
 * on orderFormOpsLoc, the full list. The type value picks the header text, the empty-result
 * message, whether taps toggle or pick one item, and which callback method receives the result.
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnFormSelectData;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection state lives in the isSelected flags of the OrderFormOp objects themselves, so flag
 * changes made here stay on the caller's items even when the dialog is closed with back instead of
 * save.
 */
public class OrderFormSelectListDialog extends GenericDialog {

	private BaseActivity baseActivity;

	/**
	 * The list the adapter currently shows; it starts as the caller's list and is replaced by each
	 * filter result.
	 */
	private List<OrderFormOp> orderFormOps;

	/**
	 * Full, unfiltered list; filtering reads from it and single-choice taps clear flags across it.
	 */
	private List<OrderFormOp> orderFormOpsLoc;

	/**
	 * The last tapped item, or else the first selected item found by the constructor; null if none
	 * started selected and nothing was tapped. Passed to onSerReqCusEmp on save.
	 */
	private OrderFormOp orderFormOp = null;

	private TrackApplication application;

	private OnFormSelectData orderFormSelect;

	private OrderFormSelectListDialog instance = this;

	/**
	 * Text last typed in the search box; updated on every keystroke but applied only when the
	 * keyboard search action fires, and set to null by reset.
	 */
	private String searchQuery;

	private FontTextView error_msg;
	
	private OnSerReqCusEmp onSerReqCusEmp;
	
	/**
	 * 1 means customers and 2 employees, both single-choice; 0 lets taps toggle items freely; any
	 * value other than 1 or 2 uses the product header and message.
	 */
	private int type;
	
	public OrderFormSelectListDialog(Context context, List<OrderFormOp> orderFormOps, OnFormSelectData orderFormSelect, OnSerReqCusEmp onSerReqCusEmp, int type){
		
		super(context);
		// Window settings are applied in the constructor because requestFeature must run before
		// any content view is set, and that happens in onCreate.
		getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		baseActivity = (BaseActivity)context;
		application = (TrackApplication)baseActivity.getApplication();
		
		// Both list fields end up pointing at the caller's list object, not at the new ArrayLists,
		// so the selection flags set later change the caller's items.
		this.orderFormOps = new ArrayList<>();
		this.orderFormOps = orderFormOps;
		
		orderFormOpsLoc = new ArrayList<>();
		orderFormOpsLoc = orderFormOps;
		
		this.orderFormSelect = orderFormSelect;
		
		this.onSerReqCusEmp = onSerReqCusEmp;
		
		this.type = type;
	
		// Takes the first selected item: flags [false, true, true] give the second item; with no
		// item selected orderFormOp stays null.
		for (OrderFormOp op : orderFormOps) {

			if(op.isSelected()){
			
				orderFormOp = op;
				
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.dialog_report_filter_list); 

		ListView sessionListView = (ListView) findViewById(R.id.lv_session);

		// The adapter reads the dialog's fields directly, so no data is handed to it here.
		final SessionListAdapter adapter = new SessionListAdapter();

		sessionListView.setAdapter(adapter);

		adapter.notifyDataSetChanged();

		ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
		
		ImageView ivSave = (ImageView) findViewById(R.id.iv_done);
		
		final ImageView ivSearch = (ImageView) findViewById(R.id.iv_search);
		
		ivSearch.setVisibility(View.VISIBLE);
		
		error_msg = (FontTextView) findViewById(R.id.error_msg);
		
		final RelativeLayout rlSearch = (RelativeLayout)findViewById(R.id.rl_search);
		
		final FontEditTextView etSearch = (FontEditTextView)findViewById(R.id.et_search);
		
		final ImageView ivVoiceSearch = (ImageView)findViewById(R.id.search);
		
		final ImageView ivRemoveSearch = (ImageView)findViewById(R.id.reset);
		
		// Type 1 and 2 get the customer and employee titles; every other type falls through to the
		// product list title.
		if(type == 1){
			
			((FontBoldTextView)findViewById(R.id.tv_header_title)).setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_customer)));
		}else if(type == 2){
			
			((FontBoldTextView)findViewById(R.id.tv_header_title)).setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_employee)));
		}else{
			
			((FontBoldTextView)findViewById(R.id.tv_header_title)).setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.product_list)));
		}
		
		// When the config's isBg flag is set, the header bg color tints the icons, search field
		// and divider; otherwise the slider color does. Color.parseColor throws
		// IllegalArgumentException on a malformed color string.
		if(application.getConfig().getUi().isBg()){
			
			ivBack.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			
			ivSearch.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			
			ivSave.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			
			etSearch.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
				
			findViewById(R.id.view_divider_first).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			
		}else{
			
			ivBack.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
				
			ivSave.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			
			etSearch.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
				
			findViewById(R.id.view_divider_first).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			
			ivSearch.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		}
		

		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				OrderFormSelectListDialog.this.dismiss();
			}
		});

		ivSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// orderFormSelect takes priority and receives the whole unfiltered list, whose
				// items carry the flags; only without it is onSerReqCusEmp called, and only for
				// type 1 or 2, so other types send nothing there. The dialog closes in every case.
				if(orderFormSelect != null){
					
					orderFormSelect.getSelectedData(orderFormOpsLoc);
				
				}else if(onSerReqCusEmp != null){
					
					if(type == 1){
						
						// orderFormOp is null here if no item started selected and none was
						// tapped.
						onSerReqCusEmp.getCustomer(orderFormOp);
					}else if(type == 2){
						
						onSerReqCusEmp.getEmployee(orderFormOp);
					}
				}
				
				instance.dismiss();
			}
		});
		
		// Only records the query; filtering waits for the keyboard search action.
		etSearch.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2,int arg3) {
                // When user changed the Text
            	searchQuery = cs.toString();
            }
            
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {}
            
            @Override
            public void afterTextChanged(Editable arg0) {}
        });
		
		// Reset clears the field, forgets the query and filters with an empty string, which
		// matches every name, restoring the full list and hiding the no-result message.
		ivRemoveSearch.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                
                etSearch.setText("");
                
                searchQuery = null;
                
                adapter.getFilter().filter("");

                ivRemoveSearch.setVisibility(View.GONE);
                
                ivVoiceSearch.setVisibility(View.VISIBLE);
                
            }
        });
		
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        
		        @Override
		        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            // Other editor actions return false so their default handling still runs.
		            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
		            
		            	// Filtering is asynchronous: results arrive later in publishResults, while
		            	// the icon swap below happens at once. A null query is handled inside the
		            	// filter.
		            	adapter.getFilter().filter(searchQuery);
		            	
		            	if(searchQuery != null && searchQuery.length() > 0){
							
		            		ivRemoveSearch.setVisibility(View.VISIBLE);
							
		            		ivVoiceSearch.setVisibility(View.GONE);
							
						}else{
							
							ivRemoveSearch.setVisibility(View.GONE);
								
		            		ivVoiceSearch.setVisibility(View.VISIBLE);
							
						}
		            	
		            	// Hides the soft keyboard once a search is submitted.
		            	InputMethodManager imm = (InputMethodManager)baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		            	imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
		            	
		            	return true;
		            }
		            return false;
		        }
		    });

		// Only shows or hides the search bar; hiding it keeps the current query and filtered list.
		ivSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(rlSearch.getVisibility() == View.VISIBLE){
					
					rlSearch.setVisibility(View.GONE);
					
				}else{
					
					rlSearch.setVisibility(View.VISIBLE);	
				}
			}
		});
	}

	private class SessionListAdapter extends BaseAdapter implements Filterable{

		/**
		 * This initial holder is replaced in getView for every row.
		 */
		InfoHolder holder = new InfoHolder();
		
		private ItemFilter mFilter = new ItemFilter();

		/**
		 * Counts orderFormOps, so after filtering only matches are counted and positions index
		 * into the filtered list.
		 */
		public int getCount() {

			return orderFormOps.size();
		}

		public OrderFormOp getItem(int position) {

			return orderFormOps.get(position);
		}

		public long getItemId(int position) {

			return position;
		}

		/**
		 * Recycled rows reuse their InfoHolder tag, so inflating and findViewById run only for new
		 * rows; text, check icon and tint are set on every bind because a recycled row still shows
		 * its previous item.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			final OrderFormOp item = getItem(position);

			if (convertView == null) {

				convertView = baseActivity.getLayoutInflater().inflate(R.layout.emp_session_spn_item, null);

				holder = new InfoHolder();

				holder.nameText = (FontTextView) convertView.findViewById(R.id.tv_calendar);

				holder.selectedIcon = (ImageView)convertView.findViewById(R.id.iv_selected);

				convertView.setTag(holder);
			} else {

				holder = (InfoHolder) convertView.getTag();
			}

			holder.nameText.setText(item.getName());

			if (item.isSelected()) {

				holder.selectedIcon.setVisibility(View.VISIBLE);

			}else{

				holder.selectedIcon.setVisibility(View.INVISIBLE);
			}

			if(application.getConfig().getUi().isBg()){

				holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			}else{

				holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			}

			// A new listener on each bind captures this row's item, so a recycled row never acts
			// on the item it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Type 0 toggles the tapped item. Other types clear all items first, so
					// at most one of them stays selected.
					if (type == 0) {
							
							if (item.isSelected()) {
	
								item.setSelected(false);	
	
							} else {
								
									item.setSelected(true);	
							}
						
					} else {
						
						// Clears flags across the full list, not just visible rows, so a selection
						// hidden by the current filter is dropped too.
						for (OrderFormOp op : orderFormOpsLoc) {
	
							op.setSelected(false);
						}
	
						item.setSelected(true);
					}
					
					// Set in both branches, so for type 0 it holds the last tapped item even if
					// that tap cleared its flag.
					orderFormOp = null;
					
					orderFormOp = item;	

					// Redraws the rows so the check icons match the new flags.
					SessionListAdapter.this.notifyDataSetChanged();

				}
			});

			return convertView;
		}
		
		@Override
        public Filter getFilter() {
            return mFilter;
        }
		
		class InfoHolder{

			FontTextView nameText;

			ImageView selectedIcon;
		}
		
		/**
		 * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
		 * thread.
		 */
		private class ItemFilter extends Filter {
            
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                
                // A null query (search pressed before typing) matches everything
                String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
                
                FilterResults results = new FilterResults();
                
                // Always starts from the full list, so a new query is not narrowed by the previous
                // one.
                final List<OrderFormOp> list = orderFormOpsLoc;
                
                int count = list.size();
                
                final ArrayList<OrderFormOp> nlist = new ArrayList<OrderFormOp>(count);
                
                OrderFormOp filterableString;
                
                for (int i = 0; i < count; i++) {
                    
                    filterableString = list.get(i);
                    
                    // Case-insensitive substring match: query "AP" becomes "ap", so "Apple" and
                    // "Grape" match but "Banana" does not; an empty query matches every name.
                    if (filterableString.getName().toLowerCase().contains(filterString)) {
                        
                        nlist.add(filterableString);
                    }
                }
                
                results.values = nlist;
                
                results.count = nlist.size();
                
                return results;
            }
            
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                
            	// Swaps in the new filtered ArrayList; the caller's list stays whole in
            	// orderFormOpsLoc.
            	orderFormOps = (ArrayList<OrderFormOp>) results.values;
                
                notifyDataSetChanged();
                
                // No match shows a type-specific message, e.g. type 2 shows the no_employee_found
                // text; any match hides it again.
                if(orderFormOps.size() == 0){
                	
                	error_msg.setVisibility(View.VISIBLE);
                	
                	if(type == 1){
                		
                		error_msg.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_customers_found)));
                	
                	}else if(type == 2){
                		
                		error_msg.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));	
                	
                	}else{
                		
                		error_msg.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_product_found)));
                	}
                	
                }else{
                	
                	error_msg.setVisibility(View.GONE);
                }
            }
        }
	}
}
