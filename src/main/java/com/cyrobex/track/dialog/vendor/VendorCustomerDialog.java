/*
 * Shows a full-screen, searchable list of customers fetched from the server, and hands the one the
 * user picks back through an OnSerReqCusEmp callback. onCreate wires up the views and ends by
 * calling getVendorCustomer, which clears both lists and calls process to show the loader and
 * start the request. onResponse later fills both lists and marks the row whose id matches the
 * customer passed in. customersLocal keeps every fetched row, while customers holds what the
 * adapter shows, and searching replaces customers with a subset of customersLocal that shares the
 * same objects. The customer field tracks the current pick, which row taps set and the done button
 * reads.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Activity;
import android.app.Dialog;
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

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.OrderFormOpResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own APICallBack, so the API manager reports the customer list straight to
 * onResponse.
 */
public class VendorCustomerDialog extends Dialog implements APICallBack {

    /**
     * Cast from the constructor's context, so the dialog must be built with a
     * VendorDetailActivity. It is used for inflating rows, locale strings and the input method
     * service.
     */
    private VendorDetailActivity baseActivity;
    private TrackApplication application;
    /**
     * Current pick: starts as the caller's value, which may be null, is replaced on each row tap,
     * and is what the done button returns.
     */
    private OrderFormOp customer;
    /**
     * Rows the adapter shows. After a search this field is replaced by the filter's result list,
     * which holds the same objects as customersLocal.
     */
    private List<OrderFormOp> customers = new ArrayList<OrderFormOp>();
    /**
     * Every row from the responses since the last reload, and the list the filter always searches.
     */
    private List<OrderFormOp> customersLocal = new ArrayList<OrderFormOp>();
    private ProgressBar pb_loader;
    private OnSerReqCusEmp onSerReqCusEmp;
    /**
     * Lets the anonymous listeners dismiss the dialog through a plain field reference.
     */
    private VendorCustomerDialog instance = this;
    private CustomerAdapter customerAdapter;
    private ImageView iv_search;
    /**
     * Text typed so far, applied only when the keyboard search action fires. It is null after
     * reset and before any typing.
     */
    private String searchQuery;
    private FontTextView error_msg;


    /**
     * The window animation and no-title feature are set here because requestFeature must run
     * before content is added, which onCreate does with setContentView.
     */
    public VendorCustomerDialog(Context context,OrderFormOp customer, OnSerReqCusEmp onSerReqCusEmp) {
        super(context,R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity= (VendorDetailActivity) context;
        this.application= (TrackApplication) baseActivity.getApplication();
        this.customer = customer;
        this.onSerReqCusEmp = onSerReqCusEmp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_report_filter_list);
        // Sizes the window to fill the screen once its content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ListView listView = (ListView) findViewById(R.id.lv_session);
        customerAdapter = new CustomerAdapter();
        listView.setAdapter(customerAdapter);
        customerAdapter.notifyDataSetChanged();
        ImageView img_back = (ImageView) findViewById(R.id.iv_back);
        ImageView img_done= (ImageView) findViewById(R.id.iv_done);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setVisibility(View.VISIBLE);
        error_msg= (FontTextView) findViewById(R.id.error_msg);
        final RelativeLayout rl_search= (RelativeLayout) findViewById(R.id.rl_search);
        final FontEditTextView et_search= (FontEditTextView) findViewById(R.id.et_search);
        final ImageView search= (ImageView) findViewById(R.id.search);
        final ImageView reset= (ImageView) findViewById(R.id.reset);

        pb_loader= (ProgressBar) findViewById(R.id.pb_loader);

        FontBoldTextView tv_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_emp_customer)));
        // isBg picks which header colour tints the icons, search field and divider.
        // Color.parseColor throws IllegalArgumentException if the configured string is not a
        // colour.
        if (application.getConfig().getUi().isBg()) {
            img_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            img_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_divider_first).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else{
            img_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            img_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            findViewById(R.id.view_divider_first).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        img_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the tap does nothing and the dialog stays open. Otherwise the
                // current pick, which is null if none was given or tapped, is handed back before
                // dismissing.
                if (onSerReqCusEmp != null) {
                    onSerReqCusEmp.getCustomer(customer);
                    instance.dismiss();
                }
            }
        });



        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only records the text, so the list does not refilter on every keystroke.
                searchQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering on an empty string restores every row, since every name contains the
                // empty string.
                et_search.setText("");
                searchQuery = null;
                customerAdapter.getFilter().filter("");
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });


        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {


                // Filters on the recorded query, then swaps the icons: a query such as "ab" shows
                // reset, while an empty or null query shows search.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    customerAdapter.getFilter().filter(searchQuery);
                    if (searchQuery != null && searchQuery.length() > 0) {
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    } else {
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) baseActivity
                            .getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    // Returning true consumes the search action; any other editor action is left
                    // to the default handling.
                    return true;
                }
                return false;
            }
        });


        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the bar keeps the typed text and the current filter in place.
                if(rl_search.getVisibility()==View.VISIBLE){
                    rl_search.setVisibility(View.GONE);
                } else {
                    rl_search.setVisibility(View.VISIBLE);

                }
            }
        });
        // Loading starts only after the adapter and loader exist, because getVendorCustomer and
        // process both use them.
        getVendorCustomer();
    }

    /**
     * Emptying both lists first stops a reload from appending to earlier results. The request code
     * 0 is what onResponse later receives.
     */
    public void getVendorCustomer() {
        customers.clear();
        customersLocal.clear();
        customerAdapter.notifyDataSetChanged();
        this.process(0);

    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The loader is hidden on every response, success or error, before Utils.handleResponse
        // decides whether the data is used.
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response,baseActivity, requestCode)) {
            // Assumes that a response accepted for this request is an OrderFormOpResponse.
            OrderFormOpResponse orderFormOpResponse = (OrderFormOpResponse) response;
            customers.addAll(orderFormOpResponse.getData());
            // keep the full list so the search filter has something to filter from
            customersLocal.addAll(orderFormOpResponse.getData());
            // Pre-marks the row whose id equals the incoming customer's id, stopping at the first
            // match; a null id marks nothing. The mark is set on the shared object, so it also
            // holds in customersLocal.
            if(customer!=null && customers!=null && customers.size()>0) {
                for (OrderFormOp op : customers) {
                    if (customer.getId() != null && customer.getId().equals(op.getId())) {
                        op.setSelected(true);
                        break;
                    }
                }
            }
            customerAdapter.notifyDataSetChanged();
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
        // Shows the loader, then requests the current user's customer list with this dialog as the
        // callback, so onResponse receives requestId as its request code.
        pb_loader.setVisibility(View.VISIBLE);
        TrackAPIManager.getInstance().custSearchList(this,application.getCurrentUser(), requestId);
    }

    @Override
    public void onLogOut(int requestCode) {

    }


    /**
     * Reads the customers field for counts, items and views, so reassigning that field in
     * publishResults changes what the list shows.
     */
    private class CustomerAdapter extends BaseAdapter implements Filterable {
        /**
         * Used as a scratch slot by getView; each inflated row keeps its own holder in its tag.
         */
        InfoHolder infoHolder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return customers.size();
        }

        @Override
        public OrderFormOp getItem(int position) {
            return customers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids follow positions, so they change when a search narrows the list.
            return position;
        }

        class InfoHolder {
            FontTextView textView;
            ImageView selectedIcon;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            final OrderFormOp item = getItem(pos);
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.emp_session_spn_item, null);
                infoHolder = new InfoHolder();
                infoHolder.textView = (FontTextView) convertView.findViewById(R.id.tv_calendar);
                infoHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }
            infoHolder.textView.setText(item.getName());
            // INVISIBLE rather than GONE keeps the icon's space, so chosen and unchosen rows lay
            // out the same.
            if (item.isSelected()) {
                infoHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                infoHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }
            if (application.getConfig().getUi().isBg()) {
                infoHolder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            }else{
                infoHolder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping makes this row the single selection among all rows, shown or hidden.
                    for(OrderFormOp op:customersLocal){
                        op.setSelected(false);
                    }
                    // item is captured per bind, so a tap selects the object the row showed when
                    // it was last bound.
                    customer=item;
                    item.setSelected(true);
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

                // Lower-casing both sides makes the match case-insensitive. A null constraint
                // becomes an empty string, which matches every row.
                String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // Starts from the full list each time, so a new query is not narrowed by the
                // previous one: "an" then "jo" finds every name containing "jo".
                final List<OrderFormOp> list = customersLocal;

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

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs after performFiltering and swaps in the matched list. When nothing matches,
                // such as "zz" with no such name, the no-customers message is shown.
                customers = (ArrayList<OrderFormOp>) results.values;
                notifyDataSetChanged();
                if (customers.size() == 0) {
                    error_msg.setVisibility(View.VISIBLE);
                    error_msg.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_customers_found)));
                }else{
                    error_msg.setVisibility(View.GONE);
                }
            }
        }
    }
}
