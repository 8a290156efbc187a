/*
 * Shows a full-screen list of geo targets with checkboxes, a search box and buttons to confirm or
 * clear, and hands the chosen targets back through an OnSelectAssetData callback. The constructor
 * stores the caller's list. onCreate themes the views from the application config, seeds the
 * selection map from targets already flagged selected, and wires the buttons and the search box.
 * The inner adapter draws rows and toggles each target's selected flag, keeping that flag and the
 * shared id-to-title map in step. Its filter narrows the rows by title and shows a "no geo"
 * message when nothing matches. The callback fires only from the confirm button.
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
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeoTargetDialog extends Dialog {

    private TrackApplication application;
    private BaseActivity baseActivity;
    private GeoTargetDialog instance;

    private FontEditTextView et_search;
    private ListView lv_asset;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private ProgressBar asset_progressbar;
    private OnSelectAssetData onSelectAssetData;

    private GeoTargetListAdaptor geoTargetListAdaptor;
    private List<GeoTargetResponse> geoTargetResponses = new ArrayList<>();
    /**
     * Maps target id to title for every target currently checked. This is the map handed to the
     * callback on confirm. Because keys are ids, a target appears at most once however often it is
     * put.
     */
    private HashMap<String, String> selectGeoTarget = new HashMap<>();
    /**
     * Holds the full, unfiltered list that the search filter always starts from. The constructor
     * points it at the same list object as geoTargetResponses, and filtering builds new lists
     * rather than changing this one.
     */
    private List<GeoTargetResponse> targetResponses = new ArrayList<>();

    /**
     * The context must be a BaseActivity whose application is a TrackApplication, since both are
     * cast here. A null list is allowed and leads to the empty message in onCreate. The window
     * feature is requested here because requestFeature must run before content is set, which
     * happens later in onCreate.
     */
    public GeoTargetDialog(Context context, List<GeoTargetResponse> geoTargetResponses,OnSelectAssetData onSelectAssetData) {
        super(context, R.style.full_screen_dialog_with_status_bar);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.geoTargetResponses = geoTargetResponses;
        this.onSelectAssetData = onSelectAssetData;
        this.targetResponses = geoTargetResponses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_share_asset_via_user);
        // Stretches the window to fill the screen in both directions once the content is set.
        this.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(this);

        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        asset_progressbar = (ProgressBar) findViewById(R.id.asset_progressbar);
        final ImageView iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        final FontBoldTextView tv_selected = (FontBoldTextView) findViewById(R.id.tv_selected);
        final FontBoldTextView tv_clear = (FontBoldTextView) findViewById(R.id.tv_clear);
        lv_asset = (ListView) findViewById(R.id.lv_asset);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        FontBoldTextView tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_geo)));

        View view_sp = findViewById(R.id.view_sp);
        View view_sp_next = findViewById(R.id.view_sp_next);
        // The header colour from config (bg when isBg is true, slider otherwise) tints the
        // dividers, title, back icon, both buttons and the search box background. Color.parseColor
        // throws IllegalArgumentException on a string it can't parse, so a bad config value stops
        // onCreate here.
        if (application.getConfig().getUi().isBg()) {
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The list is shown only when there is at least one target. With null or empty input no
        // adapter is created, which is why the clear and search handlers test it for null.
        if(geoTargetResponses != null && geoTargetResponses.size() >0) {
            lv_asset.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            geoTargetListAdaptor = new GeoTargetListAdaptor(geoTargetResponses);
            // Pre-checked targets go into the selection map now, so confirming right away still
            // returns them even if their rows have never been drawn.
            for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                if (geoTargetResponse.isSelectedAsset()) {
                    selectGeoTarget.put(geoTargetResponse.getId(), geoTargetResponse.getTitle());
                }
            }
            lv_asset.setAdapter(geoTargetListAdaptor);
            geoTargetListAdaptor.notifyDataSetChanged();
        }else{
            lv_asset.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            error_message.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_geo_found)));
            error_message.setTextColor(TrackApplication.primary);
        }

        // The items arrive ready-made from the caller, so the progress bar is hidden at once.
        asset_progressbar.setVisibility(View.GONE);

        iv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Confirm passes the live selection map itself to the callback and then closes the dialog.
        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSelectAssetData.selectAssetData(selectGeoTarget, 0);
                dismiss();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the adapter only exists when there are geo targets to show
                if (geoTargetListAdaptor != null) {
                    // Walks the full list passed in, not the filtered rows, so targets hidden by
                    // the current search are unchecked too. The map is cleared outside the adapter
                    // check, so it empties even when there is no adapter.
                    for (GeoTargetResponse geoTargetResponse : geoTargetResponses){
                        geoTargetResponse.setSelectedAsset(false);
                    }
                    geoTargetListAdaptor.notifyDataSetChanged();
                }
                selectGeoTarget.clear();

            }
        });

        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke reruns the filter on the whole text. For example, typing "zo" and
                // then "zon" filters the full list twice rather than refining the first result.
                if (geoTargetListAdaptor != null) {
                    geoTargetListAdaptor.getFilter().filter(s.toString());
                }

                // Swaps the search icon for a reset icon while any text is present.
                if(s.length() == 0){
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                }else{
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }

                // The reset listener is reattached on every change, each time replacing the last
                // one. Clearing the text with setText("") fires onTextChanged again, which reruns
                // the filter and switches the icons back.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                });
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Adapter over whichever list it currently holds: the caller's list at first, then each list
     * the filter publishes. Positions, and so item ids, refer to that current list.
     */
    public class GeoTargetListAdaptor extends BaseAdapter implements Filterable {


        private List<GeoTargetResponse> geoTargetResponseList;
        private ItemFilter mFilter = new ItemFilter();

        public GeoTargetListAdaptor(List<GeoTargetResponse> geoTargetResponseList) {
            this.geoTargetResponseList = geoTargetResponseList;
        }

        @Override
        public int getCount() {
            return geoTargetResponseList.size();
        }

        @Override
        public GeoTargetResponse getItem(int position) {
            return geoTargetResponseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reassigned on every getView call to the holder of the row being bound.
         */
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            final GeoTargetResponse item = getItem(position);

            // Rows are inflated only when the list view offers no recycled view. Recycled views
            // carry their holder in the tag, which saves the findViewById lookups.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.asset_share_item, null);
                infoHolder = new InfoHolder();
                infoHolder.nameView = (FontTextView) view.findViewById(R.id.tv_asset_name);
                infoHolder.numberView = (FontTextView) view.findViewById(R.id.tv_asset_number);
                infoHolder.selectorView = (ImageView) view.findViewById(R.id.iv_selector);
                infoHolder.iconView = (ImageView) view.findViewById(R.id.iv_asset_icon);
                infoHolder.parentLayout = (LinearLayout) view.findViewById(R.id.ll_item_parent);
                view.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) view.getTag();
            }

            if(item.getTitle()!= null)
                infoHolder.nameView.setText(item.getTitle());

            if(item.getType() != null){
                infoHolder.numberView.setText(item.getType());
            }

            // Only the exact, case-sensitive type "CIRCLE" gets the circle icon. Every other type,
            // including null, gets the polygon icon.
            if("CIRCLE".equals(item.getType())){
                infoHolder.iconView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.circle));
            }else{
                infoHolder.iconView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.polygon));
            }

            // Targets that arrive already marked selected are put into selectGeoTarget in onCreate
            // and again when their row is drawn. Putting an id that is already present just overwrites the title.
            if(item.isSelectedAsset()) {
                infoHolder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                selectGeoTarget.put(item.getId(),item.getTitle());
            }else {
                infoHolder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }

            // Tapping a row flips the target's selected flag and adds or removes its id in the
            // map. notifyDataSetChanged then redraws the rows so each checkbox icon follows its
            // target's flag.
            infoHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isSelectedAsset()) {
                        item.setSelectedAsset(false);
                        infoHolder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                        selectGeoTarget.remove(item.getId());
                    } else {
                        item.setSelectedAsset(true);
                        infoHolder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                        selectGeoTarget.put(item.getId(),item.getTitle());
                    }
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Caches a row's child views so a recycled row needn't look them up again.
         */
        class InfoHolder {
            FontTextView nameView;
            FontTextView numberView;
            ImageView iconView;
            ImageView selectorView;
            LinearLayout parentLayout;

        }

        /**
         * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
         * thread, so only publishResults touches views.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the title. For example, the
                // query "Zo" becomes "zo", which keeps "Home Zone" ("home zone") but drops
                // "Depot". A null title is treated as empty text.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Always filters from targetResponses, the unfiltered list, so each query is
                // independent of the previous one.
                final List<GeoTargetResponse> list = targetResponses;
                final int count = list.size();
                final ArrayList<GeoTargetResponse> nlist = new ArrayList<>(count);
                GeoTargetResponse filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if ((filterableString.getTitle() == null ? "" : filterableString.getTitle()).toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the adapter's list with the matches. The full list stays in
                // targetResponses, so later queries can bring rows back. With no match, the list
                // is hidden and the "no geo" message is shown, as onCreate does for empty input.
                geoTargetResponseList = (ArrayList<GeoTargetResponse>) results.values;
                notifyDataSetChanged();
                if (geoTargetResponseList.size() == 0) {
                    lv_asset.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_geo_found)));
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    lv_asset.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
