/*
 * Shows a paged, swipe-refreshable list of expense entries fetched through TrackAPIManager,
 * filtered by key and, when a parent EmpExpenseFragment is held, by its date range, device ids and
 * task type ids. getExpenseData resets to page 0 and calls process, which sends the request;
 * onScroll asks for the next page once the list end shows; onResponse merges each reply into
 * expenseLists, the list the adapter reads. The loading, pn, hasNext and refreshPending fields
 * carry paging state between these calls, so a reload waits for an in-flight later page instead of
 * mixing with it.
 */
package com.cyrobex.track.fragment.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmpExpenseListAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.ExpenseList;
import com.cyrobex.track.response.EmpExpenseResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class EmpExpenseListFragment extends GenericFragment implements
        AbsListView.OnScrollListener, APICallBack {
    /**
     * Stays null until init sets it to this; buildViews and process hand it out as scroll listener
     * and API callback, so init has to run before them.
     */
    private EmpExpenseListFragment instance;

    private SwipeRefreshLayout swipe_refresh_layout;
    private EmpExpenseFragment empExpenseFragment;
    private EmpExpenseListAdapter expenseListAdaptor;
    private ProgressBar pb_loader;
    private RelativeLayout error_layout;
    private FontTextView error_message;

    /**
     * Zero-based page number sent with each request; onScroll raises it and a failed later page
     * lowers it again.
     */
    private int pn = 0;
    private int total = 20;
    /**
     * Starts true so onScroll asks for nothing before the first reply clears it.
     */
    private boolean loading = true;
    /**
     * Copied from the hm flag of a reply; onScroll pages further only while it is true.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    /**
     * The adapter is built on this same list object, so it is cleared and filled in place and each
     * change needs notifyDataSetChanged; putting a new list here would leave the adapter showing
     * the old one.
     */
    private List<ExpenseList> expenseLists = new ArrayList<>();

    /**
     * Sent with every request; restored from the arguments in init when the no-argument
     * constructor was used.
     */
    private String key;

    /**
     * For the system when it recreates the fragment; init takes key back from the arguments. The
     * parent is not kept, so a recreated list loads without its filters.
     */
    public EmpExpenseListFragment() {
    }

    /**
     * Key goes into the arguments as well as the field so a system-recreated instance can read it
     * back.
     */
    public EmpExpenseListFragment(String key, EmpExpenseFragment empExpenseFragment) {
        this.key = key;
        this.empExpenseFragment = empExpenseFragment;
        Bundle args = new Bundle();
        args.putString("key", key);
        setArguments(args);
    }

    public static Fragment newInstance(String key, EmpExpenseFragment fragment) {
        return new EmpExpenseListFragment(key, fragment);
    }

    @Override
    protected void refreshFragment() {
        getExpenseData();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expense_list, container, false);
        // The field is null only when the fragment was built without arguments' help, as after
        // recreation.
        if (key == null && getArguments() != null) {
            key = getArguments().getString("key");
        }
        instance = this;
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        StickyListHeadersListView mLvTask = (StickyListHeadersListView) findViewById(R.id.lv_task);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        // Adapter and fragment share expenseLists.
        expenseListAdaptor = new EmpExpenseListAdapter(expenseLists, activity);
        mLvTask.setAdapter(expenseListAdaptor);
        mLvTask.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getExpenseData();
                    }
                }
        );

    }

    private void getExpenseData() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // Page, rows and error view are reset before the request so the reply is handled as a
        // fresh first page.
        pn = 0;
        expenseLists.clear();
        expenseListAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list becomes visible
        if (!loading && totalItemCount != 2) {
            if (expenseLists.size() > 0) {
                if (hasNext) {
                    if (totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
                        if (total == 20) {

                            pb_loader.setVisibility(View.VISIBLE);
                            // Set before the request so further scroll events during it request
                            // nothing.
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

    @Override
    public void onResponse(GenericResponse response, APIError error,
                           int caseCode) {
        // The reply belongs to a page loaded before the reload, so it is dropped; loading is
        // cleared first so getExpenseData does not defer again, and the reload runs only while the
        // fragment is still available.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            if (isAvailable()) {
                getExpenseData();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        switch (caseCode) {
            case 0:
                // A first page replaces the rows; an empty one shows the server's ed text, or the
                // localized no_expense_found text when ed is empty.
                if (pn == 0) {
                    if (Utils.handleResponse(instance, error, response, activity,
                            false, caseCode)) {
                        EmpExpenseResponse expenseResponse = (EmpExpenseResponse) response;

                        if (expenseResponse.getData() != null && expenseResponse.getData().size() > 0) {
                            error_layout.setVisibility(View.GONE);
                            hasNext = expenseResponse.isHm();
                            expenseLists.clear();
                            expenseLists.addAll(expenseResponse.getData());
                        } else {
                            String msg = response.getEd();
                            if (!Utils.isNotEmpty(msg)) {
                                msg = Utils.getLocaleValue(activity, getResources().getString(R.string.no_expense_found));
                            }
                            showError(msg);
                        }
                        expenseListAdaptor.notifyDataSetChanged();
                    }
                } else {
                    // Later pages are appended to what is already shown.
                    if (Utils.handleResponse(instance, error, response, activity, caseCode)) {
                        EmpExpenseResponse expenseResponse = (EmpExpenseResponse) response;
                        if (expenseResponse.getData() != null && !expenseResponse.getData().isEmpty()) {
                            expenseLists.addAll(expenseResponse.getData());
                            expenseListAdaptor.notifyDataSetChanged();
                        }
                        // hasNext follows the hm flag of the latest page, empty or not.
                        hasNext = expenseResponse.isHm();
                    } else {
                        // Steps the page back so the next scroll retries it, e.g. a failed page 2
                        // returns pn to 1 and the next scroll asks for 2 again.
                        pn--;
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void process(int caseCode) {
        switch (caseCode) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                // Without a parent the filters go as null and only key narrows the list.
                TrackAPIManager.getInstance().empExpanseList(instance, app.getCurrentUser(), pn, total,
                        empExpenseFragment != null ? empExpenseFragment.getFromDateMilisec() : null,
                        empExpenseFragment != null ? empExpenseFragment.getToDateMilisec() : null,
                        empExpenseFragment != null ? empExpenseFragment.getDeviceIds() : null,
                        empExpenseFragment != null ? empExpenseFragment.getTaskTypeIds() : null, key, caseCode);

                break;
        }

    }

    @Override
    public Object getEntity(int caseCode) {

        // No entity is supplied for any case code.
        return null;
    }

}
