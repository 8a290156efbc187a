/*
 * Shows a searchable, pull-to-refresh list of either customers or employees for one form, and
 * hands the picked entry back through OnSerReqCusEmp. onCreate builds and themes the views, then
 * getCustomer clears the lists and calls process, which asks TrackAPIManager for the form's
 * entries with this dialog as the callback. onResponse fills data, re-marks the earlier selection
 * and copies the result into backUpList. The adapter draws data, while the search filter always
 * reads backUpList and replaces data with its matches. Tapping a row marks it and shows the done
 * icon, and done delivers selectedData and closes the dialog.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is both the API callback for its own request and an OnSuccess listener whose
 * success() reloads the list; the add icon passes this same instance to showEmpCustomerDialog.
 */
public class CustomerEmployeeDialog extends GenericDialog implements APICallBack, OnSuccess {

    private View error_layout;
    private TextView error_message;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;
    private ImageView iv_done;
    private CustomerListAdaptor customerListAdaptor;
    private FontEditTextView et_search;
    /**
     * Header colour string used for the selected row's text; set in onCreate from the header bg or
     * slider colour, and while it is null a selected row is drawn like any other.
     */
    private String color = null;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Rows the adapter currently shows; after a search this becomes the filter's result list
     * rather than the list filled by onResponse.
     */
    private List<OrderFormOp> data = new ArrayList<>();
    /**
     * Full list from the last response that every search runs against; it holds the same
     * OrderFormOp objects as data, so a selected flag set through one list is seen through the
     * other.
     */
    private List<OrderFormOp> backUpList = new ArrayList<>();
    /**
     * Starts as the entry passed in by the caller and then follows the last tapped row; the done
     * icon does nothing while it is null.
     */
    private OrderFormOp selectedData;
    /**
     * Gives the anonymous listeners a direct reference to the dialog for dismiss and for passing
     * it on.
     */
    private CustomerEmployeeDialog instance = this;
    private OnSerReqCusEmp onSerReqCusEmp;
    private String formId;
    private String screenType;

    /**
     * The context must be a BaseActivity or the cast below throws; requestFeature runs here
     * because Android only accepts it before setContentView, which onCreate calls.
     */
    public CustomerEmployeeDialog(Context context, OnSerReqCusEmp onSerReqCusEmp, OrderFormOp selectedData, String formId, String screenType) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onSerReqCusEmp = onSerReqCusEmp;
        this.selectedData = selectedData;
        this.formId = formId;
        this.screenType = screenType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_place_list);
        int primary = TrackApplication.primary;
        int background = TrackApplication.background;

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(primary, background);

        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        View view_boarder = findViewById(R.id.view_boarder);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        TextView title = (TextView) findViewById(R.id.title);

        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);

        // Only the exact value "CUSTOMER" selects the customer title and add icon; any other
        // screenType is treated as the employee list.
        if (screenType.equals("CUSTOMER")) {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_customer)));
            iv_add.setVisibility(View.VISIBLE);
        } else {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_employee)));
            iv_add.setVisibility(View.GONE);
        }

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);

        // The header logo closes the dialog without handing anything back to the caller.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        findViewById(R.id.view_divider).setVisibility(View.VISIBLE);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        et_search = (FontEditTextView) findViewById(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);

        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        // Each text change re-runs the filter and swaps the search icon for the reset icon while
        // the query is non-empty.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence query, int arg1, int arg2, int arg3) {
                // Filter runs asynchronously, so the list and error view update later in
                // publishResults; the adapter exists by then because it is created further down in
                // onCreate.
                customerListAdaptor.getFilter().filter(query.toString());
                if (query.toString().length() > 0) {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                } else {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with "", and since every name contains
                // the empty string the filter returns the full backUpList.
                et_search.setText("");
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action hides the keyboard and is consumed; returning false for
                // other actions leaves them to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager)
                            baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

                    return true;

                }
                return false;
            }
        });
        ListView lv_place = (ListView) findViewById(R.id.lv_place);
        customerListAdaptor = new CustomerListAdaptor();
        lv_place.setAdapter(customerListAdaptor);

        // The header slider colour tints the back, done and add icons.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_add.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The ui bg flag decides whether the header bg or the slider colour themes the search
        // field, border, search and reset icons, and the selected-row text through color.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs both a listener and a selection; the keyboard is hidden before the
                // customer or employee callback so it does not stay up after dismiss.
                if (onSerReqCusEmp != null && selectedData != null) {
                    InputMethodManager imm = (InputMethodManager)
                            baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            et_search.getWindowToken(), 0);
                    if (screenType.equals("CUSTOMER")) {
                        onSerReqCusEmp.getCustomer(selectedData);
                    } else {
                        onSerReqCusEmp.getEmployee(selectedData);
                    }
                    instance.dismiss();
                }
            }
        });

        // Pull-to-refresh runs the same full reload as the first load.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getCustomer();
            }
        });

        // Loads the list as soon as the dialog is created. A swipe refresh repeats the same full
        // reload.
        getCustomer();

        // On the customer list the permission check decides whether the add icon shows. The
        // employee list keeps the icon hidden as chosen from screenType above.
        if (screenType.equals("CUSTOMER")) {
            // getPermissionVisibility supplies the visibility constant for the customer_add
            // permission, overriding the VISIBLE set earlier.
            iv_add.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.customer_add)));
        }
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.showEmpCustomerDialog(instance);
            }
        });
    }

    /**
     * isAvailable always returns true here, so the reload always runs with request code 0. data is
     * cleared in place and backUpList is swapped for a new empty list, so the list shows empty
     * under the spinner until onResponse arrives.
     */
    public void getCustomer() {
        if (isAvailable()) {
            data.clear();
            backUpList = new ArrayList<>();
            customerListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        // Both the loader and the refresh spinner stop whatever the outcome, so a failed call does
        // not leave either running.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // handleResponse decides success; only then is the response cast, and the same response
        // type carries both customer and employee lists.
        if (Utils.handleResponse(this, error, genericResponse, baseActivity, requestCode)) {
            TicketCustEmpResponse response = (TicketCustEmpResponse) genericResponse;
            if (screenType.equals("CUSTOMER")) {
                data.addAll(response.getCustomers());
            } else {
                data.addAll(response.getEmployees());
            }
            // An empty result shows the localized not-found text for whichever list this screen
            // loads.
            if (this.data == null || this.data.isEmpty()) {
                if (screenType.equals("CUSTOMER")) {
                    showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_cust_found)));
                } else {
                    showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));
                }
            } else {
                if (selectedData != null) {
                    if (data != null && data.size() > 0) {
                        // Mark the previously selected entry in the fresh list
                        for (OrderFormOp op : data) {
                            // Matches by id only, so a selection with a null id marks nothing;
                            // break stops at the first match, so with two entries sharing id 5
                            // only the earlier one is marked.
                            if (selectedData.getId() != null && selectedData.getId().equals(op.getId())) {
                                op.setSelected(true);
                                break;
                            }
                        }
                    }
                }
            }
            // A copy, so a later search that replaces data leaves this full list untouched; the
            // entries themselves are shared.
            backUpList = new ArrayList<>(data);
            customerListAdaptor.notifyDataSetChanged();
        }
    }


    /**
     * The error layout stays visible until getCustomer hides it or a search returns at least one
     * row.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void process(int requestCode) {
        // This dialog is the callback, so the result arrives in onResponse with the same request
        // code.
        TrackAPIManager.getInstance().ticketCustEmp(instance, application.getCurrentUser(), formId, requestCode);
    }

    @Override
    public void success() {
        // Reloads the whole list.
        getCustomer();
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Reads and draws the outer data list directly, so any change to data needs
     * notifyDataSetChanged to show.
     */
    public class CustomerListAdaptor extends BaseAdapter implements Filterable {
        /**
         * Holder is reused across getView calls and reassigned for each row, either from a new
         * inflation or from the recycled view's tag.
         */
        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public OrderFormOp getItem(int arg0) {
            return data.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Position doubles as the id, so ids are not stable across filtering.
            return arg0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            final OrderFormOp item = getItem(i);
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.place_item, null);
                holder = new InfoHolder();
                holder.titleText = (TextView) view.findViewById(R.id.tv_title);
                holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);

                view.setTag(holder);
            } else {
                this.holder = (InfoHolder) view.getTag();
            }
            holder.titleText.setText(item.getName());

            // A selected row gets the theme colour text on the hint background only when color is
            // set; every other row is reset to black on white, which matters for recycled views.
            if (item.isSelected() && color != null) {
                holder.titleText.setTextColor(Color.parseColor(color));
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                holder.titleText.setTextColor(Color.BLACK);
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            }
            // Set on every getView call so the listener captures the item now bound to this
            // possibly recycled view.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag in the full list, so that only one row stays marked,
                    // including rows hidden by the current search.
                    for (OrderFormOp op : backUpList) {
                        op.setSelected(false);
                    }
                    item.setSelected(true);

                    selectedData = item;
                    customerListAdaptor.notifyDataSetChanged();
                    // The done icon appears after the first tap and stays visible from then on.
                    iv_done.setVisibility(View.VISIBLE);
                }
            });

            return view;
        }

        class InfoHolder {
            TextView titleText;
            LinearLayout titleLayout;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * performFiltering runs on a worker thread and publishResults on the UI thread, so only
         * publishResults touches views.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match in the default locale: query "ANN" becomes
                // "ann" and matches "Joanna", but not "Jo Ann".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Reads backUpList, so each query filters the full loaded list, not the result of
                // the previous query.
                final List<OrderFormOp> list = backUpList;
                int count = list.size();
                OrderFormOp item;
                final ArrayList<OrderFormOp> filteredList = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    item = list.get(i);
                    if (item.getName().toLowerCase().contains(filterString))
                        filteredList.add(item);

                }
                results.values = filteredList;
                results.count = filteredList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the reference rather than the contents, so data now points at the
                // filtered list until the next search or reload.
                data = (ArrayList<OrderFormOp>) results.values;
                customerListAdaptor.notifyDataSetChanged();
                // No matches shows the same not-found text as an empty load; any match hides it
                // again.
                if (data.size() == 0) {
                    if (screenType.equals("CUSTOMER")) {
                        showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_cust_found)));
                    } else {
                        showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));
                    }

                } else {
                    error_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
