/*
 * Shows a paged, filterable list of tickets along with a bottom sheet for choosing which employees
 * the tickets must be assigned to. process builds each request: request code 0 asks
 * TrackAPIManager for one page of tickets with the current filters, and request code 1 asks for
 * the employee asset titles. onResponse receives both, filling either the ticket list or the
 * employee sheet. Filters come from the TaskFormFilterDialog through getFormData, from the chip
 * close buttons and from the employee sheet through closeBottomSheet, and each of these ends in a
 * reload from page 0. The fields pn, loading and hasNext are shared by onScroll, process and
 * onResponse, so scrolling appends later pages and does not start a new page while a request is
 * pending.
 */
package com.cyrobex.track.fragment.employee;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmployeeChooseAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnEmpFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.dialog.TaskFormFilterDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FilterOperation;
import com.cyrobex.track.model.FilterType;
import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.TableFilter;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.Tickets;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TicketResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class TicketListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnEmpFilterData {

    /**
     * Zero-based page index. process(0) passes pn * total as the pagination offset, so page 2 with
     * a size of 20 starts at 40. Every full reload resets it to 0, and a failed later page takes
     * it back by one.
     */
    private int pn = 0;
    /**
     * Page size sent with every ticket request and used to compute the offset. onScroll only
     * fetches further pages while it equals 20.
     */
    private int total = 20;
    /**
     * Set by process and cleared by onResponse for either request code. onScroll starts no page
     * while it is true. Its initial true value blocks paging until the first response arrives.
     */
    private boolean loading = true;
    /**
     * Server flag from the last ticket response saying whether more pages exist. An empty later
     * page forces it to false, which ends paging.
     */
    private boolean hasNext = false;
    private ListView lv_ticket;
    private TicketAdaptor ticketAdaptor;
    /**
     * Rows drawn by TicketAdaptor. The first page replaces this reference with the response's own
     * list and later pages append to it, so the adapter reads the field on every call and never
     * keeps a copy.
     */
    private List<Tickets> tickets = new ArrayList<>();
    private ProgressBar pb_loader;
    /**
     * Tracks whether the employee sheet is open, for callers of isBottomSheetOpened. It turns
     * false only when the closing animation ends.
     */
    private boolean isBottomSheetVisible = false;
    private FontTextView tv_error_emp;
    private TextView error_message;
    private LinearLayout ll_bottom_sheet;
    private FlowLayout ll_type_container, ll_customer_container;
    private View error_layout, view_overlay;
    private AppBarLayout appbar;
    /**
     * Set to this fragment in init, then passed as the callback to API calls, the employee adapter
     * and the filter dialog.
     */
    private TicketListFragment instance;
    private SwipeRefreshLayout swipe_refresh_layout;
    private EmployeeChooseAdapter mAdapter;
    private FontTextView tv_employee_selected_name, tv_status, tv_reopen, tv_priority, tv_date, tv_search;
    private FontEditTextView et_search;
    /**
     * Ids of the employees applied as the assignTo filter. When empty, no employee filter is sent
     * and the label reads all employees. When every employee is chosen, the list is emptied again
     * after closeBottomSheet.
     */
    private List<String> deviceIds = new ArrayList<>();
    /**
     * Form type ids sent as serviceFormId. refreshFormView rebuilds them from formTypeList, so
     * edit the list and call that method rather than changing these ids directly.
     */
    private List<String> typeIds = new ArrayList<>();

    /**
     * Customer ids sent as empCustomerId, rebuilt from customerList by refreshFormView in the same
     * way as typeIds.
     */
    private List<String> customerIds = new ArrayList<>();
    /**
     * Each of these rows shows one active filter as a chip row, or the employee selector, and is
     * hidden when its filter is unset.
     */
    private RelativeLayout rl_reff_selector, rl_status_filter, rl_priority_filter, rl_reopen_filter, rl_date_filter, rl_type_filter, rl_search_filter, rl_customer_filter;
    /**
     * Employee list behind EmployeeChooseAdapter, filled by the request-code-1 response. Each
     * asset's selected flag holds the applied choice, and the adapter's asset_temp_list holds
     * pending toggles by id.
     */
    private List<Asset> myAssets = new ArrayList<>();
    /**
     * True when the swipe gesture started the reload. onResponse then skips the slide-up
     * animation, and refreshPage skips reloading the employee list.
     */
    private boolean isFromPullToRefresh;
    /**
     * Chosen form types and customers shown as removable chips. getFormData replaces both lists,
     * and showTaskFormFilterDialog hands copies of them to the dialog.
     */
    private List<FormType> formTypeList = new ArrayList<>();
    private List<OrderFormOp> customerList = new ArrayList<>();
    private String empCustId = null;
    /**
     * Passed to TaskFormFilterDialog as one of its constructor arguments when the filter dialog
     * opens.
     */
    public static final String SERVICE = "SERVICE";
    private TaskFormFilterDialog taskFormFilterDialog;
    /**
     * Holds the search, status, priority, date range and reopen values that process(0) turns into
     * table filters. getFormData replaces the whole object, and the chip close buttons clear it
     * one field at a time.
     */
    private Filters filters;

    /**
     * Needed so the framework can recreate the fragment. In that case empCustId is null here and
     * init reads it back from the arguments.
     */
    public TicketListFragment() {
    }

    /**
     * empCustId is passed to the ticket list request and to the detail dialog; it stays null with
     * the no-argument constructor unless arguments from this one are restored.
     */
    public TicketListFragment(String empCustId) {
        this.empCustId = empCustId;
        Bundle args = new Bundle();
        args.putString("empCustId", empCustId);
        setArguments(args);
    }

    public static Fragment newInstance(String empCustId) {
        return new TicketListFragment(empCustId);
    }

    @Override
    protected void refreshFragment() {
        isFromPullToRefresh = false;
        refreshPage();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_service_request, container, false);
        // Only fills empCustId while the field is still null, which happens after recreation
        // through the no-argument constructor. A value set by the one-argument constructor is
        // kept.
        if (empCustId == null && getArguments() != null) {
            empCustId = getArguments().getString("empCustId");
        }
        instance = this;
    }

    @Override
    public void buildViews() {
        deviceIds.clear();
        typeIds.clear();
        customerIds.clear();
        filters = new Filters();
        rl_reopen_filter = (RelativeLayout) findViewById(R.id.rl_reopen_filter);
        tv_reopen = (FontTextView) findViewById(R.id.tv_reopen);
        tv_priority = (FontTextView) findViewById(R.id.tv_priority);
        tv_date = (FontTextView) findViewById(R.id.tv_date);
        rl_priority_filter = (RelativeLayout) findViewById(R.id.rl_priority_filter);
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        rl_status_filter = (RelativeLayout) findViewById(R.id.rl_status_filter);
        tv_status = (FontTextView) findViewById(R.id.tv_status);
        tv_search = (FontTextView) findViewById(R.id.tv_search);
        rl_type_filter = (RelativeLayout) findViewById(R.id.rl_type_filter);
        rl_search_filter = (RelativeLayout) findViewById(R.id.rl_search_filter);
        rl_customer_filter = (RelativeLayout) findViewById(R.id.rl_customer_filter);
        ll_type_container = (FlowLayout) findViewById(R.id.ll_type_container);
        ll_customer_container = (FlowLayout) findViewById(R.id.ll_customer_container);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        lv_ticket = (ListView) findViewById(R.id.lv_serReq);
        ticketAdaptor = new TicketAdaptor();
        lv_ticket.setAdapter(ticketAdaptor);
        ticketAdaptor.notifyDataSetChanged();
        // The fragment's own onScroll drives paging for the ticket list.
        lv_ticket.setOnScrollListener(this);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks this reload as pull-to-refresh so onResponse skips the animation. Only
                // tickets are reloaded, and every filter stays in place.
                isFromPullToRefresh = true;
                getServiceRequest();
            }
        });

        FontTextView tv_select_employee = rootView.findViewById(R.id.tv_select_employee);
        tv_employee_selected_name = rootView.findViewById(R.id.tv_employee_selected_name);
        ll_bottom_sheet = rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        appbar = rootView.findViewById(R.id.appbar);

        tv_select_employee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the employee sheet over an overlay. Clearing the adapter's pending toggles
                // first means the sheet starts from each asset's applied selected flag, not from
                // toggles left over after a cancel.
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                animation.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(animation);
            }
        });

        ImageView iv_search = (ImageView) rootView.findViewById(R.id.iv_search);
        iv_search.setColorFilter(Color.BLACK);
        RelativeLayout rl_search = (RelativeLayout) rootView.findViewById(R.id.rl_search);
        View view_divider = rootView.findViewById(R.id.view_divider);
        tv_error_emp = rootView.findViewById(R.id.tv_error_emp);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the employee search row and its divider together.
                if (rl_search.getVisibility() == View.VISIBLE) {
                    rl_search.setVisibility(View.GONE);
                    view_divider.setVisibility(View.GONE);

                } else {
                    rl_search.setVisibility(View.VISIBLE);
                    view_divider.setVisibility(View.VISIBLE);
                }
            }
        });

        TextView tv_selected = (TextView) rootView.findViewById(R.id.tv_selected);
        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the selected button applies the sheet's choices and reloads the
                // tickets.
                closeBottomSheet(true);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        rv.setLayoutManager(layoutManager);
        // The adapter shares myAssets, so after myAssets changes a notify on it is enough. It must
        // exist before any click or response that touches mAdapter.
        mAdapter = new EmployeeChooseAdapter(myAssets, instance);
        rv.setAdapter(mAdapter);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // While the sheet scrolls, pending toggles stored in asset_temp_list by id are
                // copied onto the assets. Assets with no entry keep their current flag.
                for (Asset device : myAssets) {
                    if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                        device.setSelected(mAdapter.asset_temp_list.get(device.getId()));
                    }

                }
            }
        });
        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unselects every employee and empties deviceIds at once. The ticket list is
                // reloaded only when the sheet closes with apply, which rebuilds deviceIds from
                // the flags.
                for (Asset device : myAssets) {
                    if (device.isSelected()) {
                        device.setSelected(false);
                    }
                }
                deviceIds.clear();
                mAdapter.notifyDataSetChanged();

            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        findViewById(R.id.iv_type_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing every form type goes through refreshFormView. That method hides the
                // type section and reloads page 0.
                formTypeList.clear();
                typeIds.clear();
                refreshFormView(formTypeList, customerList);
            }
        });

        findViewById(R.id.iv_customer_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the type close button, but for customers: it clears the list and ids,
                // then redraws and reloads.
                customerList.clear();
                customerIds.clear();
                refreshFormView(formTypeList, customerList);
            }
        });

        // Each close button from here on clears one field of filters, hides its chip, and reloads
        // from page 0 with the filters that remain.
        findViewById(R.id.iv_search_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setSearch(null);
                rl_search_filter.setVisibility(View.GONE);
                getServiceRequest();
            }
        });

        findViewById(R.id.iv_status_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setStatus(null);
                rl_status_filter.setVisibility(View.GONE);
                getServiceRequest();
            }
        });

        findViewById(R.id.iv_date_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both ends are cleared together because process only sends the date range when
                // both are set.
                filters.setStart(null);
                filters.setEnd(null);
                rl_date_filter.setVisibility(View.GONE);
                getServiceRequest();
            }
        });

        findViewById(R.id.iv_priority_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setPriority(null);
                rl_priority_filter.setVisibility(View.GONE);
                getServiceRequest();
            }
        });

        findViewById(R.id.iv_reopen_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filters.setReopenStatus(null);
                rl_reopen_filter.setVisibility(View.GONE);
                getServiceRequest();
            }
        });

        et_search = (FontEditTextView) findViewById(R.id.et_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);

        // Typing filters the employee list in the bottom sheet, not the tickets. While text is
        // present the search icon is swapped for the reset icon, and an empty field swaps them
        // back.
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // filter here
                mAdapter.getFilter().filter(s.toString());
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }


        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which clears the employee filter before
                // the icons are reset and the keyboard is hidden.
                et_search.setText("");
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
                InputMethodManager inputManager = (InputMethodManager) getActivity().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        });

        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Only the Done action is consumed, just to hide the keyboard. Any other action
                // returns false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Shows the localized no-employee message when the given list is null or empty, and hides it
     * otherwise.
     */
    public void showEmpFilterError(List<Asset> assetList) {
        if (assetList != null && assetList.size() > 0) {
            tv_error_emp.setVisibility(View.GONE);
        } else {
            tv_error_emp.setVisibility(View.VISIBLE);
            tv_error_emp.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.no_employee_found)));
        }
    }

    /**
     * Opens a new filter dialog after dismissing any one still open. The dialog gets copies of the
     * chosen form types and customers, so its edits reach this fragment only through getFormData.
     * The current filters object itself is passed, and toShow is handed on unchanged.
     */
    public void showTaskFormFilterDialog(boolean toShow) {
        List<FormType> oldForms = new ArrayList<>();
        oldForms.addAll(formTypeList);

        List<OrderFormOp> oldCustomer = new ArrayList<>();
        oldCustomer.addAll(customerList);

        if (taskFormFilterDialog != null) {
            taskFormFilterDialog.dismiss();
            taskFormFilterDialog = null;
        }
        taskFormFilterDialog = new TaskFormFilterDialog(activity, instance, oldForms, null, oldCustomer, 0, SERVICE, false, toShow, filters);
        taskFormFilterDialog.show();
    }

    /**
     * Full reload. It drops the employee filter and the loaded tickets, then requests page 0.
     * Unless the swipe gesture started it, it also requests the employee list. Search, status and
     * the other filters are kept.
     */
    public void refreshPage() {
        pn = 0;
        tickets.clear();
        deviceIds.clear();
        ticketAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        // Both requests may be pending at the same time, and whichever response arrives first
        // clears loading.
        process(0);
        if (!isFromPullToRefresh) {
            process(1);
        }
    }

    /**
     * Reloads tickets from page 0 with every current filter and keeps the employee selection. Each
     * filter change ends here.
     */
    public void getServiceRequest() {
        pn = 0;
        tickets.clear();
        ticketAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    /**
     * Shows the error layout with the message. Each reload hides it again before its request.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        switch (requestCode) {
            case 0:
                // Page 0 replaces the whole list and refreshes the employee label. Later pages
                // only append to the list.
                if (pn == 0) {
                    if (Utils.handleResponse(this, apiError, response, activity, requestCode)) {
                        // The label reflects the applied employee filter. No ids means all
                        // employees. One id sets the title of the asset that the loop matches, and
                        // keeps the earlier text if there is no match. More ids show the count
                        // followed by the localized selected text.
                        if (deviceIds.size() == 0) {
                            tv_employee_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
                        } else if (deviceIds.size() == 1) {
                            for (Asset myAsset : myAssets) {
                                if (myAsset.getId() == deviceIds.get(0)) {
                                    tv_employee_selected_name.setText(myAsset.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                    break;
                                }
                            }
                        } else {
                            tv_employee_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.employee_selected)));
                        }
                        TicketResponse ticketResponse = (TicketResponse) response;
                        // The response's list becomes the tickets field itself, so the clear call
                        // only empties the previous list.
                        hasNext = ticketResponse.isHm();
                        tickets.clear();
                        tickets = ticketResponse.getData();
                        // An empty first page shows the server's message from getEd, or the
                        // localized no-ticket text when that message is empty.
                        if (tickets.isEmpty()) {
                            String message = response.getEd();
                            if (!Utils.isNotEmpty(message)) {
                                message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_ticket_found));
                            }
                            showError(message);
                        }
                        if (!isFromPullToRefresh && getActivity() != null) {
                            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                            lv_ticket.startAnimation(slideUp);
                        }
                        ticketAdaptor.notifyDataSetChanged();
                    }
                } else {
                    // A later page that fails keeps the rows already loaded.
                    if (Utils.handleResponse(this, apiError, response, activity, false, requestCode)) {
                        TicketResponse ticketResponse = (TicketResponse) response;
                        // An empty later page ends paging and does not touch the list.
                        if (!ticketResponse.getData().isEmpty()) {
                            tickets.addAll(ticketResponse.getData());
                            ticketAdaptor.notifyDataSetChanged();
                            hasNext = ticketResponse.isHm();
                        } else {
                            hasNext = false;
                        }
                    } else {
                        // Undoes the pn increment made in onScroll, so the next scroll asks for
                        // the same page again.
                        pn--;
                    }
                }
                break;
            case 1:

                // Handles the employee list response. The selector row is made visible only for
                // two or more employees; with one or none it keeps its current visibility. A null
                // list leaves myAssets empty.
                if (Utils.handleResponse(this, apiError, response, activity, requestCode)) {
                    List<Asset> assetList = ((DeviceListResponse) response).getData();
                    myAssets.clear();
                    if (assetList != null && assetList.size() > 1) {
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    }
                    if (assetList != null) {
                        myAssets.addAll(assetList);
                    }
                    mAdapter.notifyDataSetChanged();
                    // Resetting the search text re-runs the adapter filter through the text
                    // watcher, so the new list appears unfiltered.
                    et_search.setText("");
                }
                break;

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && totalItemCount != 2) {
            if (tickets.size() > 0 && hasNext) {
                if (totalItemCount > 0 && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                    if (total == 20) {
                        pb_loader.setVisibility(View.VISIBLE);
                        // process sets loading right away, so the scroll events that follow cannot
                        // send a second request for the same page.
                        pn++;
                        process(0);
                    } else {
                        pb_loader.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void process(int requestCode) {
        loading = true;
        switch (requestCode) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TableState state = new TableState();
                state.setPagination(new TableState.Pagination(pn * total, total));
                Map<String, TableFilter> tableFilterMap = new HashMap<>();
                if (filters != null) {
                    // Each entry is added only when its value is set, so unset filters add no key
                    // to the map.
                    if (Utils.isNotEmpty(filters.getSearch())) {
                        // The search text is trimmed and matched with CONTAINS against the title
                        // column.
                        tableFilterMap.put("title", new TableFilter(FilterType.STATIC, FilterOperation.CONTAINS, filters.getSearch().trim()));
                    }

                    if (filters.getStatus() != null && filters.getStatus().getValue() != null) {
                        tableFilterMap.put("open", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, String.valueOf(filters.getStatus().getValue())));
                    }

                    if (filters.getPriority() != null) {
                        tableFilterMap.put("priority", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, filters.getPriority().getKey()));
                    }

                    if (deviceIds != null && !deviceIds.isEmpty()) {
                        // Several ids are joined with commas and marked MULTIPLE; for example, ids
                        // a and b are sent as a,b.
                        tableFilterMap.put("assignTo", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, TextUtils.join(",", deviceIds), FilterType.MULTIPLE));
                    }

                    if (customerIds != null && !customerIds.isEmpty()) {
                        tableFilterMap.put("empCustomerId", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, TextUtils.join(",", customerIds), FilterType.MULTIPLE));
                    }

                    if (typeIds != null && !typeIds.isEmpty()) {
                        tableFilterMap.put("serviceFormId", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, TextUtils.join(",", typeIds), FilterType.MULTIPLE));
                    }

                    if (filters.getStart() != null && filters.getEnd() != null) {
                        // Start and end are joined by a hyphen into one DATE_RANGE value, sent
                        // only when both are present.
                        tableFilterMap.put("lastUpdate", new TableFilter(FilterType.STATIC, FilterType.DATE, FilterOperation.DATE_RANGE, String.valueOf(filters.getStart() + "-" + filters.getEnd())));
                    }

                    if (filters.getReopenStatus() != null && filters.getReopenStatus().getValue() != null) {
                        tableFilterMap.put("reopen", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, String.valueOf(filters.getReopenStatus().getValue())));
                    }
                }

                state.setTableFilter(tableFilterMap);
                TrackAPIManager.getInstance().ticketList(instance, app.getCurrentUser(), state, empCustId, requestCode);
                break;


            case 1:
                List<String> types = new ArrayList<>();
                types.add("EMPLOYEE");
                TrackAPIManager.getInstance().assetTitles(instance, app.getCurrentUser(), types, requestCode);
                break;
        }
    }

    /**
     * No entity is supplied for any route.
     */
    @Override
    public Object getEntity(int route) {
        return null;
    }

    /**
     * Network error close and timeout need no action in this fragment.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }


    /**
     * Cached view lookups for one ticket row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    class InfoHolder {

        FontTextView customerNameView;
        FontTextView stageView;
        FontTextView timeView;
        FontBoldTextView summaryView;
        FontBoldTextView identifierView;
        FontBoldTextView customerTitleView;
        View topLine;
        LinearLayout ratingContainer;

        ImageView customerIcon, circleOutline, statusIcon, circleIcon;
        LinearLayout topContainer, infoContainer;
        RelativeLayout textIconContainer;

    }

    /**
     * Reads the fragment's tickets field on every call, so calling notifyDataSetChanged after the
     * list or its reference changes is enough. The item id is simply the position.
     */
    public class TicketAdaptor extends BaseAdapter {

        /**
         * Shared field that getView reassigns on every call; while a row is being bound it holds
         * that row's tag.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return tickets.size();
        }

        @Override
        public Tickets getItem(int position) {
            return tickets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Tickets ticket = getItem(position);
            View view = convertView;
            if (view == null) {
                // Inflated without a parent; the holder is built once per new row and attached as
                // its tag.
                view = activity.getLayoutInflater().inflate(R.layout.ticket_item, null);
                holder = new InfoHolder();

                holder.customerNameView = view.findViewById(R.id.tv_customer_name);
                holder.identifierView = view.findViewById(R.id.tv_identifier);
                holder.stageView = view.findViewById(R.id.tv_stage);
                holder.customerIcon = view.findViewById(R.id.iv_customer_icon);
                holder.summaryView = view.findViewById(R.id.tv_summary);
                holder.topLine = view.findViewById(R.id.view_line_top);
                holder.topContainer = view.findViewById(R.id.ll_top_container);
                holder.circleOutline = view.findViewById(R.id.iv_circle_outline);
                holder.statusIcon = view.findViewById(R.id.iv_status);
                holder.timeView = view.findViewById(R.id.tv_time);
                holder.textIconContainer = view.findViewById(R.id.rl_text_icon);
                holder.circleIcon = view.findViewById(R.id.iv_circle);
                holder.customerTitleView = view.findViewById(R.id.tv_customer_title);
                holder.infoContainer = view.findViewById(R.id.ll_info);
                holder.ratingContainer = view.findViewById(R.id.ll_rating);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            holder.stageView.setText(ticket.getStage());
            // Picks the row colour: the ticket's stage label when set, otherwise the config header
            // bg colour if the ui bg flag is on, or else the header slider colour.
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            String color = null;
            if (ticket.getStageLabel() != null) {
                color = ticket.getStageLabel();
            } else if (app.getConfig().getUi().isBg()) {
                color = app.getConfig().getUi().getColors().getHeader().getBg();
            } else {
                color = app.getConfig().getUi().getColors().getHeader().getSlider();
            }

            // The background is reset to the rounded drawable before the cast, and the cast relies
            // on that resource being a GradientDrawable.
            holder.stageView.setBackgroundResource(R.drawable.rounded_corner_tciket);

            GradientDrawable gradientDrawable = (GradientDrawable) holder.stageView.getBackground();
            gradientDrawable.setColor(Color.parseColor(color));
            // Dark stage colours get white text and light ones get black. The same result is
            // reused for the initials text below.
            boolean isDarkColor = Utils.isColorDark(Color.parseColor(color));
            if (isDarkColor) {
                holder.stageView.setTextColor(Color.WHITE);
            } else {
                holder.stageView.setTextColor(Color.BLACK);
            }

            holder.topLine.setBackgroundColor(Color.parseColor(color));

            holder.circleOutline.setColorFilter(Color.parseColor(color));

            holder.identifierView.setText(ticket.getIden());
            holder.identifierView.setTextColor(Color.BLACK);

            holder.timeView.setText(ticket.getCreated());

            holder.summaryView.setText(ticket.getTitle());
            holder.summaryView.setTextColor(Color.BLACK);

            // With a thumbnail, the round image is loaded through Picasso and a tap opens
            // ImageViewer with the thumbnail. Without one, a tinted circle with text derived from
            // the customer is shown instead.
            if (ticket.getThumb() != null) {
                holder.textIconContainer.setVisibility(View.GONE);
                holder.customerIcon.setVisibility(View.VISIBLE);
                Picasso.with(activity).load(ticket.getThumb()).fit().centerCrop().placeholder(getResources().getDrawable(R.drawable.default_user))
                        .transform(new RoundedTransformation(300, 1)).into(holder.customerIcon);


                holder.customerIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageViewer.class);
                        intent.putExtra("data", ticket.getThumb());
                        activity.startActivityForResult(intent, 0);
                    }
                });

            } else {
                holder.textIconContainer.setVisibility(View.VISIBLE);
                holder.customerIcon.setVisibility(View.GONE);
                // The text is cleared first because the row may be recycled and the customer can
                // be null, or can yield no text.
                holder.customerTitleView.setText("");
                if (ticket.getCustomer() != null) {
                    String customerTitle = Utils.firstTWoCharString(ticket.getCustomer());
                    if (customerTitle != null) {
                        holder.customerTitleView.setText(customerTitle.toUpperCase());
                    }
                }

                // The circle and its text use the stage label's colour when it is set, and
                // otherwise the row colour with the contrast already computed.
                if (ticket.getStageLabel() != null) {
                    if (Utils.isColorDark(Color.parseColor(ticket.getStageLabel()))) {
                        holder.customerTitleView.setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        holder.customerTitleView.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                    holder.circleIcon.setColorFilter(Color.parseColor(ticket.getStageLabel()));
                } else {
                    holder.customerTitleView.setTextColor(activity.getResources().getColor(isDarkColor ? R.color.white : R.color.black));
                    holder.circleIcon.setColorFilter(Color.parseColor(color));
                }
            }


            holder.customerNameView.setText(ticket.getCustomer());

            // Rebuilds the key/value rows for this ticket and hides them when there are none.
            infoView(ticket.getInfo(), holder.infoContainer);

            holder.topContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the ticket detail, passing empCustId, only when the service request
                    // view permission resolves to VISIBLE. Otherwise the tap does nothing.
                    int serviceViewVisibility = Utils.getPermissionVisibility(activity, getResources().getString(R.string.service_request_view));
                    if (serviceViewVisibility == View.VISIBLE) {
                        activity.showServiceReqDialog(ticket.getId(), empCustId);
                    }

                }
            });

            // The status dot uses the ticket's own status colour when given, and otherwise green
            // for open and red for closed.
            if (ticket.getStatusColor() != null) {
                holder.statusIcon.setColorFilter(Color.parseColor(ticket.getStatusColor()));
            } else if (ticket.isOpen()) {
                holder.statusIcon.setColorFilter(Color.GREEN);
            } else {
                holder.statusIcon.setColorFilter(Color.RED);
            }

            holder.statusIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap shows a popup with the localized status label followed by the ticket's
                    // open status.
                    AndroidUtils.popUpWindow(v, Utils.getLocaleValue(activity, getResources().getString(R.string.status)) + " : " + ticket.getOpenStatus(), activity, app, 0);
                }
            });

            // Draws the star rating, or hides it when there is no rating.
            ratingView(ticket.getRating(), holder.ratingContainer);
            return view;
        }
    }

    @Override
    public void getFormData(List<FormType> formTypes, List<Place> place, List<OrderFormOp> orderFormOps, Filters filter) {
        formTypeList.clear();
        formTypeList.addAll(formTypes);

        customerList.clear();
        customerList.addAll(orderFormOps);

        rl_status_filter.setVisibility(View.GONE);
        rl_search_filter.setVisibility(View.GONE);
        rl_priority_filter.setVisibility(View.GONE);
        rl_date_filter.setVisibility(View.GONE);
        rl_reopen_filter.setVisibility(View.GONE);
        filters = filter;

        if (filter != null) {
            if (!filter.getSearch().isEmpty()) {
                rl_search_filter.setVisibility(View.VISIBLE);
                tv_search.setText(filter.getSearch());
            }
            if (filter.getStatus() != null) {
                tv_status.setText(filter.getStatus().getStatus());
                rl_status_filter.setVisibility(View.VISIBLE);
            }

            if (filter.getPriority() != null) {
                tv_priority.setText(filter.getPriority().getValue());
                rl_priority_filter.setVisibility(View.VISIBLE);
            }

            if (filter.getStart() != null && filter.getEnd() != null) {
                // Both dates are shown as day/month/year, joined by a spaced hyphen.
                tv_date.setText(new SimpleDateFormat("dd/MM/yyyy").format(filter.getStart()) + " - " + new SimpleDateFormat("dd/MM/yyyy").format(filter.getEnd()));
                rl_date_filter.setVisibility(View.VISIBLE);
            }

            if (filter.getReopenStatus() != null) {
                tv_reopen.setText(filter.getReopenStatus().getStatus());
                rl_reopen_filter.setVisibility(View.VISIBLE);
            }
        }

        refreshFormView(formTypes, orderFormOps);

    }

    /**
     * Rebuilds typeIds and customerIds from the given lists and redraws their chips, and an empty
     * list hides its section. Each chip's remove icon unselects its item, removes it from the
     * fragment's list and calls this method again. The method always ends in getServiceRequest, so
     * every change here reloads tickets from page 0.
     */
    private void refreshFormView(List<FormType> formTypes, List<OrderFormOp> orderFormOps) {
        typeIds.clear();
        if (!formTypes.isEmpty()) {
            rl_type_filter.setVisibility(View.VISIBLE);
            // Old chips are removed before new ones are added so the container matches the list.
            // When the list is empty, the section is only hidden.
            ll_type_container.removeAllViews();
            for (FormType formType : formTypes) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);

                typeIds.add(formType.getId());
                tv_geo_title.setText(formType.getTitle());
                ll_type_container.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formType.setSelected(false);
                        formTypeList.remove(formType);
                        refreshFormView(formTypeList, customerList);
                    }
                });
            }
        } else {
            rl_type_filter.setVisibility(View.GONE);
        }

        customerIds.clear();
        if (!orderFormOps.isEmpty()) {
            rl_customer_filter.setVisibility(View.VISIBLE);
            ll_customer_container.removeAllViews();
            for (OrderFormOp customer : orderFormOps) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);

                customerIds.add(customer.getId());
                tv_geo_title.setText(customer.getName());
                ll_customer_container.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customer.setSelected(false);
                        customerList.remove(customer);
                        refreshFormView(formTypeList, customerList);
                    }
                });
            }
        } else {
            rl_customer_filter.setVisibility(View.GONE);
        }

        getServiceRequest();
    }

    /**
     * Rebuilds one row's key/value lines, with one inflated item per entry. Removing all views
     * first is needed because rows are recycled. Null or empty info hides the container.
     */
    private void infoView(List<KeyValue> info, LinearLayout infoContainer) {
        infoContainer.removeAllViews();
        if (info != null && info.size() > 0) {
            infoContainer.setVisibility(View.VISIBLE);
            for (KeyValue keyValue : info) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.key_value_items, null);

                FontTextView keyText = (FontTextView) itemView.findViewById(R.id.tv_key);
                FontTextView valueText = (FontTextView) itemView.findViewById(R.id.tv_value);

                keyText.setText(keyValue.getKey());
                valueText.setText(keyValue.getValue());

                infoContainer.addView(itemView);
            }
        } else {
            infoContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Draws five stars: selected up to and including the rating, unselected after it. With a
     * rating of 3, stars 1 to 3 are selected, isRatingDone turns true at i = 3, and stars 4 and 5
     * are unselected. A rating above 5 selects all five, and zero or less hides the container.
     */
    private void ratingView(int rating, LinearLayout ratingContainer) {
        ratingContainer.removeAllViews();
        if (rating > 0) {
            ratingContainer.setVisibility(View.VISIBLE);
            boolean isRatingDone = false;
            for (int i = 1; i <= 5; i++) {
                View itemView = LayoutInflater.from(activity).inflate(R.layout.image_view, null);

                ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                // Each star is fixed at 60 by 60 pixels, and the layout weight of 1 spreads the
                // five stars evenly across the row.
                imageView.getLayoutParams().height = 60;
                imageView.getLayoutParams().width = 60;
                if (!isRatingDone) {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_select));
                    if (rating == i) isRatingDone = true;
                } else {
                    imageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.star_unselect));
                }
                ratingContainer.addView(itemView, param);
            }
        } else {
            ratingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reports whether the employee sheet is open. It stays true during the closing animation.
     */
    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * Closes the employee sheet with a slide-down animation. With apply, the pending toggles are
     * copied onto the assets, and deviceIds is rebuilt at once from every selected asset; the
     * tickets reload from page 0 after the animation ends. Without apply, the assets get back the
     * selection held in deviceIds.
     */
    public void closeBottomSheet(boolean apply) {
        if (apply) {
            deviceIds.clear();
            for (Asset device : myAssets) {
                if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                    device.setSelected(mAdapter.asset_temp_list.get(device.getId()));
                }
            }
            for (Asset device : myAssets) {
                if (device.isSelected()) {
                    deviceIds.add(device.getId());
                }
            }
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The overlay, the sheet and its flag change only when the animation ends.
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (apply) {
                    // Choosing every employee is stored as no filter. For example, 4 of 4 selected
                    // clears deviceIds, so no assignTo filter is sent and the label reads all
                    // employees.
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }
                    tickets.clear();
                    pn = 0;
                    ticketAdaptor.notifyDataSetChanged();
                    error_layout.setVisibility(View.GONE);
                    pb_loader.setVisibility(View.VISIBLE);
                    process(0);
                } else {
                    // On cancel, every asset that was toggled in the sheet gets back its applied
                    // selection.
                    for (Asset device : myAssets) {
                        if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                            device.setSelected(deviceIds.contains(device.getId()));
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_bottom_sheet.startAnimation(anim);
    }

}
