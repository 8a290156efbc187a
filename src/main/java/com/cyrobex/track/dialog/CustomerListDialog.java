/*
 * Shows a full-screen, searchable list of OrderFormOp entries where the user can tick several
 * items and hand back the picked ids and names. The constructor stores the caller's list in two
 * fields: customerList stays the full source for filtering, while customers is what the adapter
 * shows and is replaced by each filter result. Selection is kept both in each item's selected flag
 * and in selectCustomers, an id-to-name map, and row clicks, the clear button and row drawing keep
 * the two in step. Pressing the selected label passes the map and type to OnSelectAssetData and
 * closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomerListDialog extends Dialog {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private CustomerListDialog instance;
    private OnSelectAssetData onSelectAssetData;
    private List<OrderFormOp> customers;
    private FontEditTextView et_search;
    private ListView lv_asset;
    private String apiType;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private int type;
    private CustomerListAdapter customerListAdapter;
    /**
     * Keyed by item id, so two ticked items sharing an id leave one entry holding the name written
     * last.
     */
    private HashMap<String, String> selectCustomers = new HashMap<>();
    /**
     * Full source for filtering; the constructor points it at the same list as customers, and only
     * customers is swapped later by the filter.
     */
    private List<OrderFormOp> customerList = new ArrayList<>();

    public CustomerListDialog(Context context, List<OrderFormOp> customerResponses, OnSelectAssetData onSelectAssetData, int type, String apiType) {
        // The window animation and FEATURE_NO_TITLE are set here because requestFeature must run
        // before onCreate sets the content view.
        super(context, R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The context must be a BaseActivity or this cast throws ClassCastException; it is used
        // later for strings, the layout inflater and the application config.
        this.baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        // The caller's items are kept, not copied, so toggling selection in this dialog changes
        // the caller's OrderFormOp objects too.
        this.customers = customerResponses;
        customerList = customers;
        this.onSelectAssetData = onSelectAssetData;
        this.type = type;
        this.apiType = apiType;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_share_asset_via_user);
        // Stretches the window to the whole screen once the content view exists.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout rl_search = findViewById(R.id.rl_search);
        error_layout = findViewById(R.id.error_layout);
        error_message = findViewById(R.id.error_message);

        ProgressBar progressBar = findViewById(R.id.asset_progressbar);


        ImageView backButton = findViewById(R.id.iv_back_btn);


        FontBoldTextView tvSelected = findViewById(R.id.tv_selected);
        FontBoldTextView tvClear = findViewById(R.id.tv_clear);
        lv_asset = findViewById(R.id.lv_asset);
        FontBoldTextView tvTitle = findViewById(R.id.tv_title);
        // With a null apiType the title keeps the layout's own text; "SERVICE" picks the customer
        // title and any other value picks the product title.
        if (apiType != null) {
            if (apiType.equals("SERVICE")) {
                tvTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_customer)));
            } else {
                tvTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_products)));
            }
        }
        et_search = findViewById(R.id.et_search);
        View viewSP = findViewById(R.id.view_sp);
        View viewSPNext = findViewById(R.id.view_sp_next);
        // The config's isBg flag picks which header colour tints the separators, title, back
        // button, action labels and search box; Color.parseColor throws IllegalArgumentException
        // for a string it cannot read as a colour.
        if (application.getConfig().getUi().isBg()) {
            viewSP.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            viewSPNext.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tvTitle.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            backButton.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tvSelected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tvClear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            viewSP.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            viewSPNext.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tvTitle.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            backButton.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tvSelected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tvClear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The adapter is only built for a non-empty list, so the clear and search handlers check
        // customerListAdapter for null before using it.
        if (customers != null && customers.size() > 0) {
            lv_asset.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            // Seeds the map from items already flagged, so earlier picks are returned even if the
            // user never scrolls to them.
            for (OrderFormOp customer : customers) {
                if (customer.isSelected()) {
                    selectCustomers.put(customer.getId(), customer.getName());
                }
            }
            customerListAdapter = new CustomerListAdapter();
            lv_asset.setAdapter(customerListAdapter);
            customerListAdapter.notifyDataSetChanged();
        } else {
            lv_asset.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            if (apiType != null) {
                if (apiType.equals("SERVICE")) {
                    error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_customers_found)));
                } else {
                    error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_product_found)));
                }
            }
            error_message.setTextColor(TrackApplication.primary);
        }

        // Nothing is loaded in the background here, so the progress bar is hidden at once.
        progressBar.setVisibility(View.GONE);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        tvSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over the live map, not a copy, together with the type given to the
                // constructor.
                onSelectAssetData.selectAssetData(selectCustomers, type);
                dismiss();
            }
        });

        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the flags on the full list rather than the filtered one, so items hidden
                // by the current search are unselected too.
                if (customerList != null) {
                    for (OrderFormOp customerResponse : customerList) {
                        customerResponse.setSelected(false);
                    }
                }
                // the adapter only exists when the list was not empty
                if (customerListAdapter != null) {
                    customerListAdapter.notifyDataSetChanged();
                }
                // Every flag is now false, so rows drawn from here on add nothing back to the map.
                selectCustomers.clear();
            }
        });

        ImageView searchIcon = findViewById(R.id.search);
        ImageView resetIcon = findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (customerListAdapter != null) {
                    // Filtering runs asynchronously; an empty string is contained in every name,
                    // so clearing the box brings back the whole list.
                    customerListAdapter.getFilter().filter(s.toString());
                }
                if (s.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
                // The reset listener is set again on every change; clearing the text from it fires
                // onTextChanged with an empty string, which restores the full list and the search
                // icon.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_search.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Draws the current customers list, which the filter replaces, and takes each row's tick from
     * the item's selected flag.
     */
    private class CustomerListAdapter extends BaseAdapter implements Filterable {
        /**
         * getView reassigns this before every use, so the initial holder is never read.
         */
        InfoHolder holder = new InfoHolder();
        private CustomerListAdapter.ItemFilter mFilter = new CustomerListAdapter.ItemFilter();

        @Override
        public int getCount() {
            // Counts the filtered list, so positions index into customers, not customerList.
            return customers.size();
        }

        @Override
        public OrderFormOp getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final OrderFormOp sharesResponse = getItem(position);

            if (convertView == null) {
                // A row is inflated only when no recycled view is offered, and its child views are
                // kept in the tag so recycled rows skip findViewById.
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.emp_session_spn_item, null);
                holder = new InfoHolder();
                holder.nameText = convertView.findViewById(R.id.tv_calendar);
                holder.selectedIcon = convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            holder.nameText.setText(sharesResponse.getName());

            if (sharesResponse.isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                // Drawing a selected row also writes it into the map, so flags set before the
                // dialog opened end up in selectCustomers.
                selectCustomers.put(sharesResponse.getId(), sharesResponse.getName());
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            if (application.getConfig().getUi().isBg()) {
                holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }


            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Toggles the flag and the map entry together, then redraws so the tick icon
                    // follows; the item is captured per getView call, so a recycled view acts on
                    // the item it now shows.
                    if (sharesResponse.isSelected()) {
                        sharesResponse.setSelected(false);
                        selectCustomers.remove(sharesResponse.getId());
                    } else {
                        sharesResponse.setSelected(true);
                        selectCustomers.put(sharesResponse.getId(), sharesResponse.getName());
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
            FontTextView nameText;
            ImageView selectedIcon;
        }

        private class ItemFilter extends Filter {
            @SuppressLint("DefaultLocale")
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter's worker thread; query and names are lower-cased in the
                // default locale and matched as substrings, so "al" keeps "Alpha" and "Walnut" but
                // drops "Beta".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Always reads the full list, so both narrowing and widening a query start from
                // every item.
                List<OrderFormOp> list = customerList;
                int count = list.size();
                final ArrayList<OrderFormOp> nlist = new ArrayList<>(count);
                OrderFormOp filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getName().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressLint("DefaultLocale")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; replacing customers changes what getCount and getItem
                // return before the redraw.
                customers = (ArrayList<OrderFormOp>) results.values;
                notifyDataSetChanged();
                // A query with no match hides the list and shows the empty message, picked by
                // apiType the same way as in onCreate.
                if (customers.size() == 0) {
                    lv_asset.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    if (apiType != null) {
                        if (apiType.equals("SERVICE")) {
                            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_customers_found)));
                        } else {
                            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_product_found)));
                        }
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
