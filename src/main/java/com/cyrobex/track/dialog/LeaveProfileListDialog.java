/*
 * Shows a full-screen, paged list of leave profiles fetched through TrackAPIManager, with
 * pull-to-refresh and an add icon shown or hidden by a permission. getLeaveProfile resets to page
 * 0, and process requests one page of total rows starting at pn * total, passing the page number
 * as the request code. onScroll asks for the next page when the list reaches its end, no page
 * request is pending and the server reported more rows. onResponse appends each page to the shared
 * layouts list behind one LayoutAdapter. The loading, pn and hasNext fields together stop the
 * scroll listener from sending a second page request while one is pending, and let a failed later
 * page be requested again.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class LeaveProfileListDialog extends Dialog implements AbsListView.OnScrollListener, APICallBack {

    private ListView lv_profile;
    private List<Layout> layouts = new ArrayList<>();
    private LayoutAdapter layoutAdapter;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private ProgressBar pb_loader;
    /**
     * Zero-based index of the page last requested; the offset sent is pn * total.
     */
    private int pn = 0;
    /**
     * Page size; with total at 20, page 2 starts at offset 40.
     */
    private int total = 20;
    /**
     * True from process until onResponse handles the reply for the current page, and onScroll does
     * nothing while it is set; it starts true because onCreate requests page 0 at once.
     */
    private boolean loading = true;
    /**
     * Set from the server's isHm flag; onScroll only requests another page while it is true.
     */
    private boolean hasNext = false;
    private SwipeRefreshLayout swipe_refresh_layout;
    private LeaveProfileListDialog instance = this;
    private BaseActivity baseActivity;
    private TrackApplication application;

    public LeaveProfileListDialog(@NonNull Context context) {
        // Uses a full-screen theme; requestFeature below must run before content is set, so it
        // stays in the constructor.
        super(context, R.style.full_screen_without_status_bar);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // context must be a BaseActivity or the cast throws ClassCastException.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_leave_profile_list);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Header colors come from the application's UI config; Color.parseColor throws
        // IllegalArgumentException if a configured color string cannot be parsed.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.leave_profile)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        View back_ll = findViewById(R.id.header_home_logo);
        back_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        // The add icon's visibility follows the org setting update permission, so users without it
        // have no add button here.
        iv_add.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.org_setting_update)));
        iv_add.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        lv_profile = (ListView) findViewById(R.id.lv_leave_profile);
        // The dialog is its own scroll listener, and onScroll drives the paging.
        lv_profile.setOnScrollListener(instance);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LeaveProfileListDialog.this.getLeaveProfile();
            }
        });
        // Loads page 0 as soon as the views exist; it must come after the lookups above because
        // getLeaveProfile touches error_layout and pb_loader.
        getLeaveProfile();

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.showLeaveProfileDialog(null);
            }
        });


    }

    /**
     * Resets paging and empties the list before reloading, both on create and on pull-to-refresh;
     * the adapter is told about the clear, so old rows disappear while page 0 loads.
     */
    public void getLeaveProfile() {
        pn = 0;
        layouts.clear();
        if (layoutAdapter != null) {
            layoutAdapter.notifyDataSetChanged();
        }
        error_layout.setVisibility(View.GONE);
        pb_loader.setVisibility(View.VISIBLE);
        // pn is 0 here, so the request code passes the page check in onResponse.
        process(0);
    }

    private void showError(String errorMsg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMsg);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int i) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int i) {

        return null;
    }

    @Override
    public void process(int i) {
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        TableState tableState = new TableState();
        // Pagination takes an offset and a count; for example, pn 1 gives offset 20 and count 20.
        tableState.setPagination(new TableState.Pagination(pn * total, total));
        // The request code i comes back as i in onResponse, where it is compared with pn.
        TrackAPIManager.getInstance().leaveProfile(this, tableState, application.getCurrentUser(), i);
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int i) {
        // i carries the page index the request was sent for; a reply for another page is stale.
        if (i != pn) {
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // Page 0 fills the emptied list and may show the error view, while later pages only
        // append.
        if (pn == 0) {
            if (Utils.handleResponse(this, apiError, genericResponse, baseActivity, i)) {
                LayoutResponse layoutResponse = (LayoutResponse) genericResponse;
                layouts.addAll(layoutResponse.getData());
                hasNext = layoutResponse.isHm();
                // An empty first page shows the server's message from getEd, or the localized
                // no-profile text when that message is empty.
                if (layouts.isEmpty()) {
                    String error = genericResponse.getEd();
                    if (!Utils.isNotEmpty(error)) {
                        error = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_leave_profile_found));
                    }
                    showError(error);
                }
                // The adapter is built once over the layouts list itself, so later pages and
                // refreshes only need notifyDataSetChanged.
                if (layoutAdapter == null) {
                    layoutAdapter = new LayoutAdapter(layouts, baseActivity, layoutResponse.getLayout(), "LEAVE_PROFILE");
                    lv_profile.setAdapter(layoutAdapter);
                }
                layoutAdapter.notifyDataSetChanged();
            }
        } else {
            // Later pages use the handleResponse overload that takes an extra false argument.
            if (Utils.handleResponse(this, apiError, genericResponse, baseActivity, false, i)) {
                LayoutResponse layoutResponse = (LayoutResponse) genericResponse;

                if (!layoutResponse.getData().isEmpty()) {
                    layouts.addAll(layoutResponse.getData());
                    layoutAdapter.notifyDataSetChanged();
                    hasNext = layoutResponse.isHm();
                }
            } else {
                // A failed page moves pn back so the next scroll to the end requests the same page
                // again: if page 3 fails, pn returns to 2 and the next trigger sends 3.
                pn--;
            }

        }

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // loading blocks a second request while a page is pending.
        if (!loading && totalItemCount != 2) {
            if (layouts.size() > 0 && hasNext) {
                // True once the last visible row reaches the last item, that is, when the list is
                // scrolled to its end.
                if (totalItemCount > 0 && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                    if (total == 20) {
                        pb_loader.setVisibility(View.VISIBLE);
                        // pn is advanced before the call, so the request code equals the new page
                        // and passes the page check in onResponse.
                        pn++;
                        process(pn);
                    } else {
                        pb_loader.setVisibility(View.GONE);
                    }
                }
            }

        }
    }
}
