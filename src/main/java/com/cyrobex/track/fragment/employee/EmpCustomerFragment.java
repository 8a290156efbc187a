/*
 * Lists employee customers page by page in a ListView, with a search box, a show-deleted toggle
 * and pull-to-refresh. getEmpCustomer clears the rows, resets to page 0 and calls process, which
 * marks loading and asks TrackAPIManager for a page with the current query and statuses.
 * onResponse appends the rows, records whether more exist and clears loading. onScroll asks for
 * the next page once the end of the list is visible. Through the loading and refreshPending flags,
 * a reload or next page requested from this screen while a request is out is held back, and a held
 * reload is sent when the outstanding reply arrives.
 */
package com.cyrobex.track.fragment.employee;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class EmpCustomerFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private SwipeRefreshLayout swipe_refresh_layout;
    private View error_layout;
    private FontTextView error_message;
    private ListView lv_emp_customer;
    private ProgressBar pb_loader;
    private LayoutAdapter layoutAdapter;
    private EmpCustomerFragment instance;
    /**
     * Zero-based page number sent with each request. getEmpCustomer resets it to 0, onScroll
     * raises it before each next page, and onResponse lowers it again when that page fails.
     */
    private int pn = 0;
    /**
     * Page size sent with each request; onScroll only pages while it is 20, and nothing in this
     * class changes it.
     */
    private int total = 20;
    /**
     * True while a request is out: process sets it and onResponse clears it, so onScroll cannot
     * request a next page meanwhile.
     */
    private boolean loading = false;
    /**
     * Copied from the reply's isHm; onScroll asks for more pages only while it is true.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a request is out; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    /**
     * When true, process asks for DELETED customers as well as ACTIVE ones.
     */
    private boolean deleted = false;
    /**
     * Follows the box text as typed, but it only reaches the server when a request goes out:
     * search action, reset, toggle or refresh.
     */
    private String searchQuery = null;
    private FontEditTextView et_search;
    private RelativeLayout rl_search;
    /**
     * Rows of every page fetched so far, in order. It is given to the adapter at construction and
     * again through updateList after each reply.
     */
    private List<Layout> layouts = new ArrayList<>();

    @Override
    protected void refreshFragment() {
        getEmpCustomer();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_customer, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        lv_emp_customer = (ListView) findViewById(R.id.lv_emp_customer);
        // The adapter is built with mode 1 and the key "LAYOUT_CUSTOMER"; onResponse passes the
        // same key to updateList.
        layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_CUSTOMER");
        lv_emp_customer.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();
        lv_emp_customer.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no connection the spinner is stopped here at once, since no reply will come
                // to stop it.
                if (isAvailable()) {
                    getEmpCustomer();
                } else {
                    swipe_refresh_layout.setRefreshing(false);
                }
            }
        });

        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_search = (FontEditTextView) findViewById(R.id.et_search);

        ImageView reset = (ImageView) findViewById(R.id.reset);
        ImageView search = (ImageView) findViewById(R.id.search);

        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                // Only the query is tracked here; nothing is fetched per keystroke.
                searchQuery = charSequence.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText runs onTextChanged, which leaves searchQuery as an empty string. It is
                // then set to null, so the reload goes out with no query rather than an empty one.
                et_search.setText("");
                searchQuery = null;
                getEmpCustomer();
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key is handled; returning false leaves other actions
                // to default handling. For example, searching with an empty box reloads the full
                // list and keeps the search icon showing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getEmpCustomer();
                    if (searchQuery != null && searchQuery.length() > 0) {
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    } else {
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager)
                            getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                } else {
                    return false;
                }
            }
        });

        final FontTextView tv_show_deleted = (FontTextView) findViewById(R.id.tv_show_deleted);
        final ImageView iv_show_deleted = (ImageView) findViewById(R.id.iv_show_deleted);

        // The isBg setting decides whether the header background or the slider colour tints the
        // toggle.
        if (app.getConfig().getUi().isBg()) {
            tv_show_deleted.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            iv_show_deleted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            tv_show_deleted.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_show_deleted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_show_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the flag and its icon, then reloads from page 0 so the rows match
                // the new status set.
                if (deleted) {
                    deleted = false;
                    iv_show_deleted.setImageDrawable(getResources().getDrawable(R.drawable.check));
                } else {
                    deleted = true;
                    iv_show_deleted.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                }
                getEmpCustomer();
            }
        });
    }

    public void getEmpCustomer() {
        // A request still out would be taken for the new first page, so the reload waits for its
        // reply.
        if (loading) {
            refreshPending = true;
            return;
        }
        // Without a connection nothing changes: the current rows, error view and loader stay as
        // they are.
        if (isAvailable()) {
            // pn is reset before process so onResponse takes the first-page branch and can show
            // the empty message.
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    /**
     * The keyboard is hidden only when the search bar is hidden.
     */
    public void searchView(boolean visible) {
        if (visible) {
            rl_search.setVisibility(View.VISIBLE);
        } else {
            rl_search.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the search text and query. A filtered list is fetched again
        // without the query.
        et_search.setText("");
        searchQuery = null;
        View reset = findViewById(R.id.reset);
        // A visible reset icon means a non-empty search was applied, so only then is the list
        // reloaded. Text typed but never searched is dropped without a request.
        if (reset.getVisibility() == View.VISIBLE) {
            reset.setVisibility(View.GONE);
            findViewById(R.id.search).setVisibility(View.VISIBLE);
            getEmpCustomer();
        }
    }

    @Override
    public Object getEntity(int request) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * getEmpCustomer hides the error view again on the next reload.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The reply to the superseded request is dropped unread, error or not. loading is cleared
        // first so this getEmpCustomer call is not held back again, and the loader stays up until
        // the new reply.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            getEmpCustomer();
            return;
        }
        // Past a pending reload, this runs for every response, including errors, so loading is
        // cleared and scrolling can ask for a page again.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // process sends a request only for code 0, so any other code just clears the loading state
        // above.
        if (requestCode == 0) {
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;
                    layouts.addAll(layoutResponse.getData());
                    hasNext = layoutResponse.isHm();
                    // An empty first page shows the reply's ed text, or a localized default
                    // message when that text is empty.
                    if (layouts.isEmpty()) {
                        String message = response.getEd();
                        if (!Utils.isNotEmpty(message)) {
                            message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_emp_customer_found));
                        }
                        showError(message);
                    }
                    layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_CUSTOMER");
                    layoutAdapter.notifyDataSetChanged();
                }
            } else {
                if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                    LayoutResponse layoutResponse = (LayoutResponse) response;
                    // A non-empty later page is appended and hasNext updated; an empty one leaves
                    // the rows and hasNext as they were.
                    if (!layoutResponse.getData().isEmpty()) {
                        layouts.addAll(layoutResponse.getData());
                        layoutAdapter.updateList(layouts, layoutResponse.getLayout(), "LAYOUT_CUSTOMER");
                        layoutAdapter.notifyDataSetChanged();
                        hasNext = layoutResponse.isHm();
                    }
                } else {
                    // A failed later page undoes onScroll's increment, so the next scroll asks for
                    // the same page again. For example, page 3 fails, pn goes back to 2, and the
                    // next scroll raises it to 3 again.
                    pn--;
                }
            }
        }
    }

    @Override
    public void process(int requestCode) {
        loading = true;
        if (requestCode == 0) {
            // ACTIVE is always requested; DELETED is added only while the toggle is on.
            List<String> status = new ArrayList<>();
            status.add("ACTIVE");
            if (deleted) {
                status.add("DELETED");
            }
            TrackAPIManager.getInstance().empCustomerList(instance, app.getCurrentUser(), pn, total, searchQuery, status, requestCode);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging needs no request in flight, rows already shown, hasNext true and the last item
        // visible. For example, with 20 rows, the first visible at 14 and 6 visible, 20 <= 20
        // holds, so page pn+1 is asked for.
        if (!loading && totalItemCount != 2) {
            if (layouts.size() > 0) {
                if (hasNext) {
                    if (totalItemCount > 0) {
                        if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                            if(total == 20) {
                                pb_loader.setVisibility(View.VISIBLE);
                                // loading is set before process is called, so the many onScroll
                                // calls during one fling send only one request.
                                loading = true;
                                pn++;
                                process(0);
                            } else {
                                pb_loader.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }
}
