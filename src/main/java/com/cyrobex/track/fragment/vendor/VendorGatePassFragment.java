/*
 * Shows a vendor's gate passes as a paged list that loads twenty rows per request, and opens a
 * pass as a PDF when its row is tapped. Pull-to-refresh and refreshFragment both go through
 * getPass, which clears the list and calls process for page zero. When the last row is visible,
 * onScroll raises pn and calls process for the next page. process and onResponse share the loading
 * flag, pn and hasNext: process sets loading before each request, and onResponse clears it,
 * appends the rows and records whether more exist. Tapping a row checks the storage permissions,
 * downloads the pass by its identifier and hands the file to a PDF viewer through
 * downloadResponse.
 */
package com.cyrobex.track.fragment.vendor;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnReportPostResult;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.model.vendor.VendorGetPass;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorGetPassResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VendorGatePassFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {
    /**
     * Set in init to this fragment and passed as the listener to TrackAPIManager and
     * Utils.downloadFile, including from inside the adapter's click listener.
     */
    private VendorGatePassFragment instance;
    private VendorDetailActivity baseActivity;
    /**
     * Handed to baseActivity.filterVisibility with the columns of each successful first-page
     * reply; the no-argument constructor leaves it at 0.
     */
    private int position;
    private ProgressBar pb_loader;
    /**
     * Zero-based page number; process turns it into an offset of pn * total, so page 2 starts at
     * row 40.
     */
    private int pn = 0;
    private GetPassAdaptor getPassAdaptor;
    private SwipeRefreshLayout swipe_refresh_layout;
    private List<VendorGetPass> vendorGetPasses = new ArrayList<>();
    /**
     * Page size sent with every request; onScroll only pages while it equals 20.
     */
    private int total = 20;
    /**
     * Starts true so onScroll cannot ask for a second page before the first reply has arrived;
     * process sets it and onResponse clears it.
     */
    private boolean loading = true;
    /**
     * Copied from the reply's isHm flag; onScroll fetches another page only while it is true.
     */
    private boolean hasNext = false;
    /**
     * A reload asked for while a later page is in flight; it runs when that reply arrives.
     */
    private boolean refreshPending = false;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    /**
     * Request code passed to ActivityCompat.requestPermissions when a row is tapped without both
     * storage permissions.
     */
    public static final int REQUEST_PERMISSION = 1;

    public VendorGatePassFragment(int position) {
        this.position = position;
    }

    public VendorGatePassFragment() {
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_vendor_history, container, false);
        instance = this;
        baseActivity = (VendorDetailActivity) getActivity();
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView list = (ListView) findViewById(R.id.list_view);
        getPassAdaptor = new GetPassAdaptor();
        list.setAdapter(getPassAdaptor);
        getPassAdaptor.notifyDataSetChanged();
        list.setOnScrollListener(this);
        // A pull on the list restarts from the first page.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPass();
            }
        });
    }

    @Override
    protected void refreshFragment() {
        getPass();
    }

    private void getPass() {
        // A later page still in flight would be taken for the new first page, so the reload
        // waits for its reply.
        if (loading && pn > 0) {
            refreshPending = true;
            return;
        }
        // Resetting pn before process makes the request start at offset 0 and sends the reply into
        // onResponse's first-page branch.
        pn = 0;
        // Clearing the rows and telling the adapter before the request keeps stale passes off
        // screen while page zero loads.
        vendorGetPasses.clear();
        getPassAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        process(0);
    }

    private void showError(String text) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(text);
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestCode) {
        // A parked reload drops this reply's rows. loading is cleared first so that getPass passes
        // its in-flight check and starts over at page zero, but only while isAvailable reports the
        // fragment usable.
        if (refreshPending) {
            refreshPending = false;
            loading = false;
            if (isAvailable()) {
                getPass();
            }
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // First page: rows go into the list that getPass cleared. If none arrive, the server's ed
        // text is shown, or a localized fallback when ed is empty.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, genericResponse, baseActivity, requestCode)) {
                VendorGetPassResponse vendorGetPassResponse = (VendorGetPassResponse) genericResponse;
                hasNext = vendorGetPassResponse.isHm();
                vendorGetPasses.addAll(vendorGetPassResponse.getData());
                if (vendorGetPasses.isEmpty()) {
                    String ed = genericResponse.getEd();
                    showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_domestic_help_gate_pass_found)));
                }
                getPassAdaptor.notifyDataSetChanged();
                // Runs only after a successful first page, so later pages never call
                // filterVisibility.
                baseActivity.filterVisibility(true, position, vendorGetPassResponse.getColumns());
            }
        } else {
            if (Utils.handleResponse(this, error, genericResponse, baseActivity, false, requestCode)) {
                VendorGetPassResponse vendorGetPassResponse = (VendorGetPassResponse) genericResponse;
                // An empty later page leaves the list as it was but still updates hasNext.
                if (!vendorGetPassResponse.getData().isEmpty()) {
                    vendorGetPasses.addAll(vendorGetPassResponse.getData());
                    getPassAdaptor.notifyDataSetChanged();
                }
                hasNext = vendorGetPassResponse.isHm();
            } else {
                // A failed later page rolls pn back, so the next scroll to the end asks for the
                // same page again. For example, if pn 3 fails it drops to 2, and the next onScroll
                // raises it back to 3 and retries.
                pn--;
            }
        }
    }

    @Override
    public void process(int requestCode) {
        // Set before the request so that onScroll does not start another page while this one is
        // outstanding.
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        TableState tableState = new TableState();
        // The offset is pn * total and the size is total: pn 0 asks for rows 0-19, and pn 1 asks
        // for rows 20-39.
        tableState.setPagination(new TableState.Pagination(pn * total, total));
        // The activity's filter map is attached only when a filter view is selected and its map
        // has entries; otherwise the request goes without a table filter.
        if (baseActivity.getGenericFilterSelectedView() != null && baseActivity.getGenericFilterSelectedView().getTableFilterMap() != null && !baseActivity.getGenericFilterSelectedView().getTableFilterMap().isEmpty())
            tableState.setTableFilter(baseActivity.getGenericFilterSelectedView().getTableFilterMap());
        // The vendor id comes from the activity's vendor response.
        TrackAPIManager.getInstance().vendorGetPass(instance, tableState, app.getCurrentUser(), baseActivity != null ? baseActivity.getVendorGetResponse().getId() : null, requestCode);
    }

    @Override
    public Object getEntity(int position) {
        return null;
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
        // load the next page once the end of the list is visible
        if (!loading && totalItemCount != 2) {
            if (vendorGetPasses.size() > 0) {
                if (hasNext) {
                    if (totalItemCount > 0 && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                        if (total == 20) {
                            pb_loader.setVisibility(View.VISIBLE);
                            // pn is raised before process so that both the request offset and
                            // onResponse's later-page branch see the new page.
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

    public class GetPassAdaptor extends BaseAdapter {
        /**
         * A single holder field shared by all rows; getView replaces it on each call with the
         * holder of the new or recycled row, so it is only meaningful during that call.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return vendorGetPasses.size();
        }

        @Override
        public VendorGetPass getItem(int i) {
            return vendorGetPasses.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int pos, View view, final ViewGroup viewGroup) {
            // Recycles row views through the holder: a new row is inflated and its views are
            // looked up once, while a recycled row gets them back from its tag.
            final VendorGetPass getPass = getItem(pos);
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.vendor_get_pass_item, null);
                holder = new InfoHolder();
                holder.identifier = (FontBoldTextView) view.findViewById(R.id.tv_identifier);
                holder.startDate = (FontTextView) view.findViewById(R.id.tv_start_date);
                holder.status = (FontTextView) view.findViewById(R.id.tv_status);
                // Captured once for each inflated row; after setTextColor has been called, it is
                // the only record of the layout's original status color.
                holder.statusDefaultColors = holder.status.getTextColors();
                holder.endDate = (FontTextView) view.findViewById(R.id.tv_end_date);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }
            holder.identifier.setTextColor(Color.BLACK);
            holder.identifier.setText(getPass.getIden());
            holder.status.setText(getPass.getStatus());
            holder.startDate.setText(getPass.getStarted());
            holder.endDate.setText(getPass.getExpired());
            // Color.parseColor throws IllegalArgumentException on a malformed string. Without a
            // color the status text gets back the color it had when inflated.
            if (Utils.isNotEmpty(getPass.getStatusColor())) {
                holder.status.setTextColor(Color.parseColor(getPass.getStatusColor()));
            } else {
                holder.status.setTextColor(holder.statusDefaultColors);
            }
            // The listener is set on every bind, so a recycled row downloads the pass it now
            // shows, captured through the final getPass.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both storage permissions must be granted; if either is missing, the click
                    // only asks for them and starts no download.
                    if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // The progress dialog stays up until downloadResponse hides it.
                        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_wait)), false, baseActivity);
                        // The pass identifier names the file to fetch; the result arrives in
                        // sendResult and is forwarded to downloadResponse.
                        Utils.downloadFile(instance, app.getCurrentUser(), getPass.getIden(), baseActivity, new OnReportPostResult() {
                            @Override
                            public void sendResult(boolean isSuccess, String fileName) {
                                downloadResponse(isSuccess, fileName);
                            }
                        });
                    } else {
                        ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                    }
                }
            });
            return view;
        }

    }

    /**
     * Hides the progress shown at click time whatever the outcome. On success it opens the file,
     * looked for in the public Downloads directory under fileName, with an app that views PDFs.
     */
    private void downloadResponse(boolean isSuccess, String fileName) {
        Utils.hideProgress(baseActivity);
        if (isSuccess) {
            String targetPdf = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName;
            File file = new File(targetPdf);

            // AndroidUtils.getURIFromFile turns the file into a Uri for the viewer, and
            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
            Uri uri = AndroidUtils.getURIFromFile(baseActivity,file);
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "application/pdf");
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.rp_no_reader_found)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Cache of one row's item views, stored as that row's tag so a recycled row skips the lookups.
     */
    class InfoHolder {
        FontBoldTextView identifier;
        FontTextView startDate;
        FontTextView status;
        ColorStateList statusDefaultColors;
        FontTextView endDate;
    }
}
