/*
 * Shows a vendor's attendance records as a paged, pull-to-refresh list inside
 * VendorDetailActivity. A refresh, from a swipe or refreshFragment, resets to page 0, clears the
 * list and calls process. process builds a TableState with offset pageNumber*total plus any active
 * table filter, then asks TrackAPIManager for that page with this fragment as the callback.
 * onResponse either fills the first page, showing a message when it is empty, or appends a later
 * page. onScroll requests the next page once the last row is visible and hasNext is set, and the
 * loading flag keeps a second request from starting while one is pending.
 */
package com.cyrobex.track.fragment.vendor;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.vendor.VendorAttendance;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorAttendanceResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class VendorAttendanceFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {
    private VendorDetailActivity baseActivity;
    private VendorAttendanceFragment instance;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    /**
     * Backing list for the adapter; refreshes clear it and each response appends to it, so rows
     * always appear in page order.
     */
    private List < VendorAttendance > vendorAttendances = new ArrayList < VendorAttendance > ();
    private SwipeRefreshLayout swipe_refresh_layout;
    private AttendanceListAdaptor attendanceListAdaptor;
    private ProgressBar pb_report;
    /**
     * Zero-based page index; with total = 20, page 2 asks for offset 40 and limit 20.
     */
    private int pageNumber = 0;
    private int total = 20;
    /**
     * True while a request is in flight, from process until onResponse; onScroll starts no new
     * page while it is set.
     */
    private boolean loading = true;
    /**
     * Taken from the response's isHm flag; onScroll only pages further while it is true.
     */
    private boolean hasNext = false;
    /**
     * Tab position of this fragment, passed back to the activity in filterVisibility so it knows
     * which tab's columns it received.
     */
    private int position;

    public VendorAttendanceFragment() {}
    public VendorAttendanceFragment(int position) {
        this.position = position;
    }
    @Override
    protected void refreshFragment() {
        getAttendance();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vendor_attendance, container, false);
        instance = this;
        // The hosting activity must be a VendorDetailActivity, because its filter view and vendor
        // id are read in process.
        baseActivity = (VendorDetailActivity) getActivity();
    }

    @Override
    public void buildViews() {
        LinearLayout headerLayout = (LinearLayout) findViewById(R.id.ll_header);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        ListView lv = (ListView) findViewById(R.id.lv_attendance);
        pb_report = (ProgressBar) findViewById(R.id.pb_report);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        attendanceListAdaptor = new AttendanceListAdaptor();
        lv.setAdapter(attendanceListAdaptor);
        // The fragment itself is the scroll listener that drives infinite paging.
        lv.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getAttendance();
            }
        });
        if (app.getConfig().getUi().isBg()) {
            headerLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            headerLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }

    }

    private void getAttendance() {
        // Resetting the page to 0 makes onResponse take the first-page branch, which shows the
        // empty message and updates the activity's filter columns.
        pageNumber = 0;
        vendorAttendances.clear();
        // The adapter is notified right after clearing, so the ListView never draws rows for items
        // that have been removed.
        attendanceListAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        pb_report.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Cleared before the response is handled, so a failed request also lets scrolling try
        // again.
        loading = false;

        // pageNumber tells a first-page reply apart from an appended one; it only changes in
        // onScroll, before the matching request is sent.
        if (pageNumber == 0) {
            if (Utils.handleResponse(this, error, response, baseActivity, false, requestType)) {

                VendorAttendanceResponse vendorResponse = (VendorAttendanceResponse) response;
                hasNext = vendorResponse.isHm();
                vendorAttendances.addAll(vendorResponse.getData());

                // An empty first page shows the server's error text if there is any, otherwise the
                // localized default message.
                if (vendorAttendances.isEmpty()) {
                    String msg = response.getEd();
                    if (!Utils.isNotEmpty(msg))
                        msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_domestic_help_attendance_found));
                    showError(msg);
                }

                attendanceListAdaptor.notifyDataSetChanged();
                // Runs only on a successful first page, so the activity updates its filter columns
                // once per refresh and not for each appended page.
                baseActivity.filterVisibility(true, position, vendorResponse.getColumns());
            }
        } else {
            if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
                VendorAttendanceResponse vendorResponse = (VendorAttendanceResponse) response;
                if (!vendorResponse.getData().isEmpty()) {
                    vendorAttendances.addAll(vendorResponse.getData());
                    attendanceListAdaptor.notifyDataSetChanged();
                }
                hasNext = vendorResponse.isHm();

            } else {
                // Undoes the increment made in onScroll, so the next scroll asks for the same page
                // again; for example, a failed page 3 sets pageNumber back to 2.
                pageNumber--;
            }
        }

    }

    @Override
    public void process(int requestType) {
        // Set here as well as in onScroll, so refresh-triggered requests also block paging until
        // the reply arrives.
        loading = true;
        pb_report.setVisibility(View.VISIBLE);
        TableState state = new TableState();
        state.setPagination(new TableState.Pagination(pageNumber * total, total));
        // A filter is attached only when the activity has a selected filter view whose map is
        // non-null and non-empty; otherwise the request is sent unfiltered.
        if (baseActivity.getGenericFilterSelectedView() != null && baseActivity.getGenericFilterSelectedView().getTableFilterMap() != null && !baseActivity.getGenericFilterSelectedView().getTableFilterMap().isEmpty())
            state.setTableFilter(baseActivity.getGenericFilterSelectedView().getTableFilterMap());
        TrackAPIManager.getInstance().vendorAttendance(instance, state, app.getCurrentUser(), (baseActivity != null)
                ? baseActivity.getVendorGetResponse().getId() : null, requestType);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Load the next page once the end of the list is visible
        if (!loading && totalItemCount != 2) {
            if (vendorAttendances.size() > 0 && hasNext) {
                // Fires when the last row is on screen: with 20 rows, firstVisibleItem 14 and
                // visibleItemCount 6 give 20, which is not less than totalItemCount.
                if (totalItemCount > 0 && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                    if (total == 20) {
                        pb_report.setVisibility(View.VISIBLE);
                        loading = true;
                        // Advances the page before process, because process reads pageNumber to
                        // compute the offset.
                        pageNumber++;
                        process(0);
                    } else
                        pb_report.setVisibility(View.GONE);

                }
            }
        }

    }

    @Override
    public Object getEntity(int index) {

        return null;
    }

    /**
     * Adapter that reads the fragment's vendorAttendances directly, so notifyDataSetChanged is
     * enough to show any change to that list.
     */
    public class AttendanceListAdaptor extends BaseAdapter {
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public int getCount() {

            return vendorAttendances.size();
        }

        @Override
        public VendorAttendance getItem(int position) {

            return vendorAttendances.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final VendorAttendance attendance = getItem(position);

            // View-holder pattern: a new row is inflated and its child views are cached in the
            // tag, while a recycled row reuses the cached views and skips findViewById.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.vendor_attendance_item, null);
                infoHolder = new InfoHolder();
                infoHolder.punchInTimeView = (FontTextView) convertView.findViewById(R.id.tv_punch_in_time);
                infoHolder.punchOutTimeView = (FontTextView) convertView.findViewById(R.id.tv_punch_out_time);
                infoHolder.durationView = (FontTextView) convertView.findViewById(R.id.tv_duration);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }
            // Duration is concatenated with an empty string so a numeric value reaches setText as
            // text.
            infoHolder.durationView.setText(attendance.getDuration()+"");
            // Times are cleared explicitly when empty, so a recycled row never shows the previous
            // record's punch time.
            if (Utils.isNotEmpty(attendance.getEntryIn())) {
                infoHolder.punchInTimeView.setText(attendance.getEntryIn());
            } else {
                infoHolder.punchInTimeView.setText("");
            }
            if (Utils.isNotEmpty(attendance.getEntryOut())) {
                infoHolder.punchOutTimeView.setText(attendance.getEntryOut());
            } else {
                infoHolder.punchOutTimeView.setText("");
            }

            return convertView;
        }

        class InfoHolder {
            FontTextView punchInTimeView;
            FontTextView punchOutTimeView;
            FontTextView durationView;
        }

    }
}
