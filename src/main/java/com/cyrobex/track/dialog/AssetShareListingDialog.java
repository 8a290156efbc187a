/*
 * Shows a full-screen dialog listing employees or assets, each with a checkbox, and lets the user
 * tick several, filter them by title and hand the choice back through OnSelectAssetData. The
 * caller passes in the list, a listener and a type (0 for employees, anything else for assets).
 * The type picks the title and the empty-list messages. Selection is kept in two places: the
 * selectedAsset flag on each Asset and the selectAsset map from id to title. The row click handler
 * and the clear button update both. The map is passed to the listener when the user confirms.
 * AssetListAdaptor draws the rows, and its ItemFilter swaps in a filtered sub-list while always
 * searching the full list.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssetShareListingDialog extends Dialog{

	private FontEditTextView et_search;
	private AssetShareListingDialog instance;
	private ListView lv_asset;
	private RelativeLayout error_layout;
	private FontTextView error_message;
	private OnSelectAssetData onSelectAssetData;
	/**
	 * Ids of the chosen items mapped to their titles. The same map object is handed to the
	 * listener on confirm, so later clears also empty the caller's reference.
	 */
	private HashMap<String,String> selectAsset = new HashMap<String,String>();
	/**
	 * The unfiltered list that ItemFilter searches. The constructor points it at the same list
	 * object as assets, so flags changed through either name are shared.
	 */
	private List<Asset> assetList = new ArrayList<Asset>();
	private AssetListAdaptor assetListAdaptor;
	private TrackApplication application;
	private List<Asset> assets;
	private BaseActivity baseActivity;
	/**
	 * 0 selects the employee wording for the title and the empty messages; any other value selects
	 * the asset wording.
	 */
	private int type;


	/**
	 * The context must be a BaseActivity or the cast below throws. Its application must be a
	 * TrackApplication, which supplies the colour configuration.
	 */
	public AssetShareListingDialog(final Context context,List<Asset> assets,final OnSelectAssetData onSelectAssetData, int type) {
		super(context, R.style.full_screen_dialog);
		getWindow().getAttributes().windowAnimations =R.style.CalenderAnimation;
		// requestFeature only works before content is set, so it runs here rather than in
		// onCreate, where setContentView is called.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.baseActivity = (BaseActivity) context;
		this.application = (TrackApplication)this.baseActivity.getApplication();
		instance = this;
		this.assets = assets;
		this.assetList = assets;
		this.onSelectAssetData = onSelectAssetData;
		this.type = type;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_share_asset_via_user);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		final RelativeLayout rl_search = (RelativeLayout)findViewById(R.id.rl_search);
		error_layout = (RelativeLayout) findViewById(R.id.error_layout);
		error_message = (FontTextView) findViewById(R.id.error_message);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.asset_progressbar);
		final ImageView iv_close = (ImageView)findViewById(R.id.iv_back_btn);
		FontBoldTextView tv_selected = (FontBoldTextView)findViewById(R.id.tv_selected);
		FontBoldTextView tv_clear = (FontBoldTextView)findViewById(R.id.tv_clear);
		lv_asset = (ListView)findViewById(R.id.lv_asset);
		FontBoldTextView title = (FontBoldTextView)findViewById(R.id.tv_title);
		if(type==0){
			title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_employee)));
		} else{
			title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_assets)));
		}
		et_search = (FontEditTextView)findViewById(R.id.et_search);
		

		View view_sp  = findViewById(R.id.view_sp);
		View view_sp_next  = findViewById(R.id.view_sp_next);
		// The config flag picks which header colour (bg or slider) tints the dividers, title,
		// icons, buttons and search box. Color.parseColor throws if the configured string is not a
		// valid colour.
		if(application.getConfig().getUi().isBg()){
			view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			iv_close.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
			rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
		}else{
			view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			iv_close.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
			rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
		}
		
		
		// Items already flagged as selected seed the map, so confirming without touching anything
		// still returns them. With no items, no adapter is created and the error view is shown
		// instead.
		if(assets!=null && assets.size()>0){
			lv_asset.setVisibility(View.VISIBLE);
			error_layout.setVisibility(View.GONE);
			for(Asset asset:assets){
				if(asset.isSelectedAsset()){
					selectAsset.put(asset.getId(), asset.getTitle());
				}
			}
			assetListAdaptor = new AssetListAdaptor(assets);
			lv_asset.setAdapter(assetListAdaptor);
			assetListAdaptor.notifyDataSetChanged();
		}else{
			lv_asset.setVisibility(View.GONE);
			error_layout.setVisibility(View.VISIBLE);
			if(type==0){
				error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));
			}else{
				error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_asset_fd)));
			}

			error_message.setTextColor(TrackApplication.primary);
		}
		
		progressBar.setVisibility(View.GONE);
		
		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AssetShareListingDialog.this.dismiss();
				
			}
		});
		
		tv_selected.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Confirms the current selection. The map covers ticks made while a filter hid
				// some rows, since it is keyed by id rather than by visible position.
				onSelectAssetData.selectAssetData(selectAsset,type);	
				AssetShareListingDialog.this.dismiss();
				
			}
		});
		
		tv_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the flag on every item in the full list, not only the filtered rows, then
				// redraws and empties the map.
				for(Asset asset:assets){
					asset.setSelectedAsset(false);
				}
				if(assetListAdaptor != null){
					assetListAdaptor.notifyDataSetChanged();
				}
				selectAsset.clear();
				
			}
		});
		final ImageView searchIco = (ImageView)findViewById(R.id.search);
		final ImageView reset = (ImageView)findViewById(R.id.reset);
		
		et_search.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			
				// no adapter exists when the dialog was opened with an empty list
				if(assetListAdaptor != null){
					// Filtering runs on a background thread and the result reaches publishResults
					// later on the UI thread, so the list may briefly show the old rows.
					assetListAdaptor.getFilter().filter(s.toString());
				}
				// An empty query shows the search icon; any text shows the reset icon in its
				// place.
				if(s.length() == 0){
					reset.setVisibility(View.GONE);
					searchIco.setVisibility(View.VISIBLE);
				}else{
					reset.setVisibility(View.VISIBLE);
					searchIco.setVisibility(View.GONE);
				}

				reset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the text fires onTextChanged again with an empty string, which
						// refilters to the whole list and restores the icons.
						et_search.setText("");
						reset.setVisibility(View.GONE);
						searchIco.setVisibility(View.VISIBLE);
					}
				});
			}		
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
	}
	
	/**
	 * Draws one row per item in assetsList. That list starts as the full list and is replaced by
	 * ItemFilter results, so positions refer to the current filtered view.
	 */
	public class AssetListAdaptor extends BaseAdapter implements Filterable{
		List<Asset> assetsList;
		InfoHolder holder =  new InfoHolder();
		private ItemFilter mFilter = new ItemFilter();
		
		
		public AssetListAdaptor(List<Asset> assetsList) {
			this.assetsList = assetsList;
		}
		
		class InfoHolder {
			FontTextView nameText;
			FontTextView numberText;
			ImageView selectorImage;
			ImageView assetIcon;
			LinearLayout itemParent;
			RelativeLayout employeeIconLayout;
			FontTextView employeeTitle;
			ImageView circularIcon;
			FontTextView typeText;
		}

		@Override
		public int getCount() {
			return assetsList.size();
		}

		@Override
		public Asset getItem(int position) {
			return assetsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position in the current filtered list, not the asset's own id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Asset asset = getItem(position);
			// Row views are recycled: a new row gets its child views looked up once and stored as
			// the tag, and a reused row reads them back.
			if(convertView == null){
				convertView = baseActivity.getLayoutInflater().inflate(R.layout.asset_share_item, null);
				holder = new InfoHolder();
				holder.nameText = (FontTextView)convertView.findViewById(R.id.tv_asset_name);
				holder.numberText = (FontTextView)convertView.findViewById(R.id.tv_asset_number);
				holder.selectorImage = (ImageView)convertView.findViewById(R.id.iv_selector);
				holder.assetIcon = (ImageView)convertView.findViewById(R.id.iv_asset_icon);
				holder.itemParent = (LinearLayout)convertView.findViewById(R.id.ll_item_parent);
				holder.employeeTitle = (FontTextView)convertView.findViewById(R.id.tv_employee_title);
				holder.employeeIconLayout = (RelativeLayout)convertView.findViewById(R.id.rl_employee_icon);
				holder.circularIcon = (ImageView)convertView.findViewById(R.id.iv_circuler_icon);
				holder.typeText =(FontTextView)convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
				
			}else{
				holder = (InfoHolder) convertView.getTag();
			}

			// Every text field is set on every call, empty when null, so a recycled row never
			// shows the previous item's text.
			if(asset.getAssetType()!=null)
				holder.typeText.setText(asset.getAssetType());
			else
				holder.typeText.setText("");

			if(asset.getTitle()!=null)
				holder.nameText.setText(asset.getTitle());
			else
				holder.nameText.setText("");

			if(asset.getNumber()!=null){
				holder.numberText.setText(asset.getNumber());
			}else{
				holder.numberText.setText("");
			}
			
			if(asset.isSelectedAsset()){
				holder.selectorImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
				// Assets that arrive already flagged as selected are put into selectAsset in
				// onCreate; putting them again here when their row is drawn changes nothing.
				selectAsset.put(asset.getId(), asset.getTitle());
			}else{
				holder.selectorImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
			}
			
			// Row icon depends on the type string. VEHICLE gets a type-specific vehicle image,
			// ASSET gets the default asset drawable, and anything else gets a photo or an initial.
			if("VEHICLE".equals(asset.getAssetType())){
				holder.employeeIconLayout.setVisibility(View.GONE);
				holder.assetIcon.setVisibility(View.VISIBLE);

				// Cancels any Picasso load still pending for this recycled ImageView, so an
				// earlier row's thumbnail cannot arrive later and replace this icon.
				Picasso.with(baseActivity).cancelRequest(holder.assetIcon);
				Utils.getVehicleImgTypeDevice(asset.getType(), holder.assetIcon);

				// A colour, when present, tints the icon; otherwise any tint left from a recycled
				// row is removed.
				if(asset.getColor()!=null){
					holder.assetIcon.setColorFilter(Color.parseColor(asset.getColor()));
				}else{
					holder.assetIcon.clearColorFilter();
				}
			
			}else if("ASSET".equals(asset.getAssetType())){
				holder.employeeIconLayout.setVisibility(View.GONE);
				holder.assetIcon.setVisibility(View.VISIBLE);
				Picasso.with(baseActivity).cancelRequest(holder.assetIcon);
				
				if(asset.getColor()!=null){
					holder.assetIcon.setColorFilter(Color.parseColor(asset.getColor()));
				}else{
					holder.assetIcon.clearColorFilter();
				}
				
				holder.assetIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_asset));
				
				
			}else{
		   
			    // With a thumbnail, it is loaded and rounded by Picasso. Without one, a coloured
			    // circle shows the title's first letter in upper case, for example "anna" gives
			    // "A".
			    if(asset.getThumb()!=null){
					Picasso.with(baseActivity).load(asset.getThumb()).transform(new RoundedTransformation(300, 1))
		            .into(holder.assetIcon);
			    	holder.assetIcon.setVisibility(View.VISIBLE);
					holder.employeeIconLayout.setVisibility(View.GONE);
			    }else{
			    	holder.assetIcon.setVisibility(View.GONE);
					holder.employeeIconLayout.setVisibility(View.VISIBLE);
					holder.employeeTitle.setText(""+asset.getTitle().toUpperCase().charAt(0));
					if(asset.getColor()!=null){
						// Picks white text on a dark circle colour and black on a light one, so
						// the initial stays readable.
						if(Utils.isColorDark(Color.parseColor(asset.getColor()))){
							holder.employeeTitle.setTextColor(baseActivity.getResources().getColor(R.color.white));
						} else{
							holder.employeeTitle.setTextColor(baseActivity.getResources().getColor(R.color.black));
						}
						
						holder.circularIcon.setColorFilter(Color.parseColor(asset.getColor()));
					}

			    }
				
			}
			
			// Tapping a row toggles the item's flag and its map entry together, keeping the two in
			// step. notifyDataSetChanged then redraws the rows so each checkbox matches its item's
			// flag.
			holder.itemParent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(asset.isSelectedAsset()){
						asset.setSelectedAsset(false);
						holder.selectorImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
						selectAsset.remove(asset.getId());
					}else{
						asset.setSelectedAsset(true);
						holder.selectorImage.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
						selectAsset.put(asset.getId(), asset.getTitle());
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
		
		
		private class ItemFilter extends Filter {
	        @Override
	        protected FilterResults performFiltering(CharSequence constraint) {

	            String filterString = constraint.toString().toLowerCase();

	            FilterResults results = new FilterResults();

	            // Reads from the outer full list rather than assetsList, so narrowing and then
	            // widening a query brings back rows that an earlier filter removed.
	            final List<Asset> list = assetList;

	            int count = list.size();
	            // Sized to the full count, the most that can match.
	            final ArrayList<Asset> nlist = new ArrayList<Asset>(count);

	            Asset filterableString;

	            for (int i = 0; i < count; i++) {
	                filterableString = list.get(i);
	                if (filterableString.getTitle().toLowerCase().contains(filterString)) {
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
	            // Replaces the adapter's list with the matches before redrawing. No matches swaps
	            // the list view for the type-specific "not found" message, tinted with the app's
	            // primary colour.
	            assetsList = (ArrayList<Asset>) results.values;
	            notifyDataSetChanged();
	            if (assetsList.size() == 0) {
	                lv_asset.setVisibility(View.GONE);
					error_layout.setVisibility(View.VISIBLE);
					if(type==0){
						error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));
					}else{
						error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_asset_fd)));
					}
					error_message.setTextColor(TrackApplication.primary);
	            } else {
					lv_asset.setVisibility(View.VISIBLE);
					error_layout.setVisibility(View.GONE);
	            }
	        }
	    }
	}

}
