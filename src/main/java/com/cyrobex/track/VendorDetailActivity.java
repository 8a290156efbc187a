/*
 * Fetches one vendor with request code 0, and the first usable reply builds a tab pager from that
 * reply's tab list, while later replies only refresh what is on screen. The header icons follow
 * the selected tab: tabs report their filter columns through filterVisibility, the filter dialogs
 * call back into getFilterSelected or removeFilter, and the chosen filters live in one shared
 * GenericFilterSelectedView that the tabs read when they reload. A page change drops those filters
 * and reloads the tab they were chosen on. Closing a dialog opened here either reloads the current
 * tab or fetches the vendor again when Constants.REFRESH_DATA is set, and camera, crop and
 * permission results are routed to the dialog waiting for them.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.adapter.VendorDetailPagerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.api.listeners.OnFilterListValue;
import com.cyrobex.track.api.listeners.OnFilterRemove;
import com.cyrobex.track.api.listeners.OnFilterSelected;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.OnVendorRefresh;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ForceInOutDialog;
import com.cyrobex.track.dialog.vendor.AttachDetachDialog;
import com.cyrobex.track.dialog.vendor.GenericFilterHelper;
import com.cyrobex.track.dialog.vendor.GenericFilterSelectedView;
import com.cyrobex.track.dialog.vendor.GenericMultipleValuesDialog;
import com.cyrobex.track.dialog.vendor.IssueGatePassDialog;
import com.cyrobex.track.dialog.vendor.VendorCustomerDialog;
import com.cyrobex.track.dialog.vendor.VendorDocumentDialog;
import com.cyrobex.track.dialog.vendor.VendorTypeDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.vendor.VendorDetailFragment;
import com.cyrobex.track.helper.AddPhotoDialog;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.vendor.EntryActions;
import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.model.vendor.VendorDetailTabs;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.VendorGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one vendor (domestic help) as tabs. It reads the "id" and "name" extras, fetches the
 * vendor and builds one tab per entry of the vendor's tab list. The header offers the filter of
 * the current tab (once the tab reports its columns) and its add action (gate pass, customer,
 * document).
 */
public class VendorDetailActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity,
        OnFilterSelected, OnFilterRemove, OnVendorRefresh {

    /**
     * Set by a dialog before it asks for a permission; the result is handed back to it.
     */
    public PermissionReceiver permissionReceived;

    /**
     * This activity itself, kept so inner listeners can pass it as context or callback.
     */
    private VendorDetailActivity instance;
    private TrackApplication application;
    /**
     * Taken from the "id" extra and sent with every vendor fetch; it is null when the extra is
     * missing.
     */
    private String vendorId;
    /**
     * Null until the first usable reply, and addAction does nothing while it is null.
     */
    private VendorGetResponse vendorGetResponse;
    private TextView header_title;
    private ProgressBar pb_generic_loader;
    private ImageView iv_filter, iv_add;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LinearLayout ll_filters;
    /**
     * Null until the first usable reply; getTab and onRefreshTab treat null as no tabs yet, and
     * onResponse uses it to tell the first reply from later ones.
     */
    private VendorDetailPagerAdapter pagerAdapter;
    /**
     * The tab list the pager was built from; a later vendor reply does not change the tabs.
     */
    private List<VendorDetailTabs> tabs;
    /**
     * Created once in onCreate and shared with the tabs and filter dialogs for the life of the
     * activity.
     */
    private GenericFilterSelectedView genericFilterSelectedView;
    /**
     * The tab whose list was last loaded with the selected filters.
     */
    private GenericFragment filteredTab;
    /**
     * The last photo dialog opened; it gets activity results only when no document dialog is
     * showing.
     */
    private AddPhotoDialog addPhotoDialog;
    /**
     * The document dialog last opened; it gets the camera and crop results.
     */
    private VendorDocumentDialog vendorDocumentDialog;

    /**
     * Refreshes the current tab after a dialog that marks the lists for refresh closes.
     */
    private final DialogInterface.OnDismissListener refreshOnDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // This listener only reads the global flag and does not clear it.
            if (Constants.REFRESH_DATA) {
                onRefreshTab();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // The cast needs TrackApplication as the app's Application class, or it throws
        // ClassCastException; the config, current user and loaded state all come from it.
        application = (TrackApplication) getApplication();
        vendorId = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_vendor_detail);

        // The slider colour tints the home, filter and add icons, and Color.parseColor throws on a
        // colour string it can't parse.
        String slider = application.getConfig().getUi().getColors().getHeader().getSlider();
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.header_layout));
        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(slider));
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        // Shows the extra's name until the reply brings the vendor's own name; a missing or empty
        // extra falls back to the localized "detail" string.
        refresh(getIntent().getStringExtra("name"));
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pb_generic_loader = (ProgressBar) findViewById(R.id.pb_generic_loader);
        iv_filter = (ImageView) findViewById(R.id.iv_filter);
        iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_filter.setColorFilter(Color.parseColor(slider));
        iv_add.setColorFilter(Color.parseColor(slider));
        // Both icons stay hidden until the pager exists and headerIcons decides for each tab.
        iv_filter.setVisibility(View.GONE);
        iv_add.setVisibility(View.GONE);
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilter();
            }
        });
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAction();
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        ll_filters = (LinearLayout) findViewById(R.id.ll_filters);
        // Hidden until at least one filter is selected.
        ll_filters.setVisibility(View.GONE);
        // Created before the fetch starts, so it exists before any tab loads and asks for its
        // table filters.
        genericFilterSelectedView = new GenericFilterSelectedView(instance);
        // Request code 0 is the only code that process and onResponse act on.
        process(0);
    }

    /**
     * Shows the vendor's name in the header.
     */
    public void refresh(String name) {
        header_title.setText(Utils.isNotEmpty(name) ? name : Utils.getLocaleValue(instance, getResources().getString(R.string.detail)));
    }

    public VendorGetResponse getVendorGetResponse() {
        return vendorGetResponse;
    }

    public void setVendorGetResponse(VendorGetResponse vendorGetResponse) {
        this.vendorGetResponse = vendorGetResponse;
    }

    /**
     * Holds the filters selected for the current tab; the tabs send its table filters with their
     * list requests.
     */
    public GenericFilterSelectedView getGenericFilterSelectedView() {
        return genericFilterSelectedView;
    }

    public void genericLoaderStart() {
        pb_generic_loader.setVisibility(View.VISIBLE);
    }

    /**
     * onResponse calls this first for every reply, failed ones included, so a reply always hides
     * the loader.
     */
    public void genericLoaderClose() {
        pb_generic_loader.setVisibility(View.GONE);
    }

    /**
     * Runs once, on the first usable reply; the tab list, adapter and page listener are set up
     * only here.
     */
    private void setUpViewPager() {
        tabs = vendorGetResponse.getTabs();
        pagerAdapter = new VendorDetailPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        String title = application.getConfig().getUi().getColors().getHeader().getTitle();
        tabLayout.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        // Unselected tabs use the title colour at alpha 200 of 255, and the selected tab uses the
        // full title colour.
        tabLayout.setTabTextColors(Utils.setAlpha(title, 200, instance), Color.parseColor(title));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(title));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Filters belong to the tab they were chosen on: they are dropped, and that tab,
                // while the pager keeps it, reloads without them.
                clearFilters();
                headerIcons(position);
                // clearFilters has to run before this refresh, or the old tab would reload with
                // the filters it is losing.
                if (filteredTab != null && filteredTab.isAvailable()) {
                    filteredTab.refresh();
                }
                // Reset so that a later page change does not reload the same tab again.
                filteredTab = null;
            }
        });
        // ViewPager does not call onPageSelected for the page it starts on, so the icons for page
        // 0 are set here.
        headerIcons(0);
    }

    private void clearFilters() {
        // The selected map is replaced with a new one, while the table filter map is cleared in
        // place, so anything holding that map sees it empty.
        genericFilterSelectedView.setFilterMap(new HashMap<String, GenericSubFilter>());
        genericFilterSelectedView.getTableFilterMap().clear();
        ll_filters.removeAllViews();
        ll_filters.setVisibility(View.GONE);
    }

    private VendorDetailTabs getTab(int position) {
        // Null means there is no pager yet or the index is out of range; callers then hide the
        // icons or do nothing.
        if (pagerAdapter == null || position < 0 || position >= pagerAdapter.getCount()) {
            return null;
        }
        return tabs.get(position);
    }

    /**
     * Shows the filter icon when the tab has reported filter columns, and the add icon for the
     * tabs that create something, when the user may.
     */
    private void headerIcons(int position) {
        VendorDetailTabs tab = getTab(position);
        if (tab == null) {
            iv_filter.setVisibility(View.GONE);
            iv_add.setVisibility(View.GONE);
            return;
        }
        // The icon needs all three conditions: the tab's filter flag, a non-null column list and a
        // non-empty column list. A tab that has not reported yet keeps the icon hidden.
        iv_filter.setVisibility(tab.isFilter() && tab.getFilterMap() != null && !tab.getFilterMap().isEmpty() ? View.VISIBLE : View.GONE);
        // A value of 0 means the tab has no add action. For example, key "CUSTOMER" maps to the
        // attach-customer permission string, and Utils.getPermissionVisibility then gives the
        // icon's visibility.
        int permission = "GATEPASS".equals(tab.getKey()) ? R.string.domestic_help_gate_pass
                : "CUSTOMER".equals(tab.getKey()) ? R.string.domestic_help_attach_customer
                : "DOCUMENT".equals(tab.getKey()) ? R.string.domestic_help_upload_document : 0;
        iv_add.setVisibility(permission != 0 ? Utils.getPermissionVisibility(instance, getResources().getString(permission)) : View.GONE);
    }

    /**
     * Called by a tab with the filter columns of its list reply.
     */
    public void filterVisibility(boolean visible, int position, List<GenericFilter> columns) {
        // Positions outside the pager are ignored.
        VendorDetailTabs tab = getTab(position);
        if (tab != null) {
            tab.setFilter(visible);
            tab.setFilterMap(columns);
            // A tab that is not on screen only stores its columns; its icons are set when it is
            // selected.
            if (viewPager.getCurrentItem() == position) {
                headerIcons(position);
            }
        }
    }

    private void showFilter() {
        VendorDetailTabs tab = getTab(viewPager.getCurrentItem());
        if (tab != null && tab.getFilterMap() != null) {
            // A copy, so the filter view edits its own map and the shown selection changes only
            // through the two callbacks.
            Map<String, GenericSubFilter> filtersListMap = new HashMap<>();
            if (genericFilterSelectedView.getFilterMap() != null) {
                filtersListMap.putAll(genericFilterSelectedView.getFilterMap());
            }
            new GenericFilterHelper(instance, tab.getFilterMap()).showFilterView(instance, filtersListMap);
        }
    }

    @Override
    public void getFilterSelected(Map<String, GenericSubFilter> filters) {
        // Selecting and removing a filter both end in the same rebuild and reload.
        showSelectedFilters(filters);
    }

    @Override
    public void removeFilter(Map<String, GenericSubFilter> filters) {
        showSelectedFilters(filters);
    }

    /**
     * Rebuilds the row of selected filters (which also sets their table filters) and reloads the
     * current tab with them.
     */
    private void showSelectedFilters(Map<String, GenericSubFilter> filters) {
        ll_filters.removeAllViews();
        // A null or empty map hides the row, but the filter view is still built and added, which
        // also resets the table filters.
        ll_filters.setVisibility(filters == null || filters.isEmpty() ? View.GONE : View.VISIBLE);
        ll_filters.addView(genericFilterSelectedView.filterView(filters, instance));
        // Remembers which tab holds the filters, so a page change can reload it without them.
        filteredTab = pagerAdapter.getCurrentFragment();
        onRefreshTab();
    }

    private void addAction() {
        VendorDetailTabs tab = getTab(viewPager.getCurrentItem());
        // The add icon does nothing before the vendor has loaded.
        if (tab == null || vendorGetResponse == null) {
            return;
        }
        if ("GATEPASS".equals(tab.getKey())) {
            new IssueGatePassDialog(instance, instance).show();
        } else if ("CUSTOMER".equals(tab.getKey())) {
            // A null customer and date with type 0 opens the dialog to attach a new customer.
            showAttachDetachDialog(null, null, 0);
        } else if ("DOCUMENT".equals(tab.getKey())) {
            showVendorDocumentDialog(null);
        }
    }

    /**
     * Reloads the tab on screen.
     */
    @Override
    public void onRefreshTab() {
        // The adapter may have no current fragment yet, and then nothing reloads.
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().refresh();
        }
    }

    public void showAddPhotoDialog(boolean remove, boolean gallery, OnAddPhoto onAddPhoto) {
        // Kept in a field so onActivityResult can hand it the camera or gallery result.
        addPhotoDialog = new AddPhotoDialog(instance, remove, gallery, onAddPhoto);
        addPhotoDialog.show();
    }

    /**
     * Type 0 attaches a customer to the vendor, type 1 detaches the given one.
     */
    public void showAttachDetachDialog(String customer, Long startDate, int type) {
        new AttachDetachDialog(instance, instance, customer, startDate, type).show();
    }

    /**
     * Sends the vendor's entry action; once it is done the vendor is fetched again.
     */
    public void showForceCheckDialog(EntryActions entryActions, String id, int type) {
        ForceInOutDialog dialog = new ForceInOutDialog(instance, entryActions, id, type);
        // Unlike the document dialog, this one fetches the whole vendor again through process(0).
        // That reply then updates the detail tab or reloads the current one.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (Constants.REFRESH_DATA) {
                    process(0);
                }
            }
        });
        dialog.show();
    }

    /**
     * A null docId adds a document, otherwise that document is edited.
     */
    public void showVendorDocumentDialog(String docId) {
        vendorDocumentDialog = new VendorDocumentDialog(instance, docId);
        // Shares the listener that reloads the current tab when REFRESH_DATA is set.
        vendorDocumentDialog.setOnDismissListener(refreshOnDismiss);
        vendorDocumentDialog.show();
    }

    /**
     * Picks one of the customers a vendor can be attached to.
     */
    public void showCustomerDialog(OrderFormOp customer, OnSerReqCusEmp onSerReqCusEmp) {
        new VendorCustomerDialog(instance, customer, onSerReqCusEmp).show();
    }

    public void showVendorTypeDialog(OnDomesticType onDomesticType, List<KeyValue> selectedTypes) {
        new VendorTypeDialog(instance, onDomesticType, selectedTypes).show();
    }

    public void showMultipleValuesDialog(GenericSubFilter data, GenericSubFilter selectedData, OnFilterListValue onFilterListValue) {
        new GenericMultipleValuesDialog(instance, data, selectedData, onFilterListValue).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A showing document dialog takes every result first; otherwise the last photo dialog gets
        // it, even if that dialog has already closed.
        if (vendorDocumentDialog != null && vendorDocumentDialog.isShowing()) {
            vendorDocumentDialog.onActivityResult(requestCode, resultCode, data);
        } else if (addPhotoDialog != null) {
            addPhotoDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission's result is checked. A denial, or an empty result from a
        // cancelled request, calls nothing.
        if (permissionReceived != null && grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            permissionReceived.onPermissionReceived(requestCode);
        }
    }

    /**
     * The first reply builds the tabs; a later one (after an entry action) refreshes the tab on
     * screen, the detail tab from the new reply.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        genericLoaderClose();
        // Only request code 0 is handled, and Utils.handleResponse decides from the error and the
        // reply whether the reply can be used.
        if (requestCode == 0 && Utils.handleResponse(this, error, response, instance, requestCode)) {
            vendorGetResponse = (VendorGetResponse) response;
            refresh(vendorGetResponse.getName());
            // A null adapter means this is the first usable reply.
            if (pagerAdapter == null) {
                setUpViewPager();
            } else {
                GenericFragment fragment = pagerAdapter.getCurrentFragment();
                // The detail tab redraws from the new reply, and any other tab reloads its list.
                if (fragment instanceof VendorDetailFragment) {
                    ((VendorDetailFragment) fragment).updateData();
                } else {
                    onRefreshTab();
                }
            }
        }
    }

    @Override
    public void process(int requestCode) {
        // Other request codes do nothing.
        if (requestCode == 0) {
            genericLoaderStart();
            TrackAPIManager.getInstance().getVendorDetail(instance, application.getCurrentUser(), vendorId, requestCode);
        }
    }

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public Object getEntity(int entityType) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Reports false once finish has been called.
        return !isFinishing();
    }

    @Override
    public boolean loaded() {
        // Needs both a current user and the application's loaded state.
        return application.getCurrentUser() != null && application.loaded();
    }

    @Override
    public void handleMemory() {
        // Starts again from StartActivity and closes this screen.
        startActivity(new Intent(instance, StartActivity.class));
        finish();
    }

    @Override
    public void logout() {
        // The stored user is removed first, then the in-memory user, and then login starts in a
        // new task that clears the back stack.
        TrackAPIManager.getInstance().removeUserFromPref(instance);
        application.setUser(null);
        Intent logoutIntent = new Intent(instance, LoginActivity.class);
        logoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(logoutIntent);
        finish();
    }

    @Override
    public void onLogOut(int requestCode) {
        logout();
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }
}
