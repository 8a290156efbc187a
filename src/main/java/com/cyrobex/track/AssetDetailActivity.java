package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.adapter.DeviceDetailPagerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AddDocumentDialog;
import com.cyrobex.track.dialog.AttendanceDetailDialog;
import com.cyrobex.track.dialog.CheckInFormDialog;
import com.cyrobex.track.dialog.CreateEditAssetDialog;
import com.cyrobex.track.dialog.DriverDialog;
import com.cyrobex.track.dialog.GenericMapDialog;
import com.cyrobex.track.dialog.GoogleMapDialogFragment;
import com.cyrobex.track.dialog.LeaveDetailDialog;
import com.cyrobex.track.dialog.LocationSearchMapDialog;
import com.cyrobex.track.dialog.PlaceCreateDialog;
import com.cyrobex.track.dialog.RouteInfoDialog;
import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.asset.AssetAlertFragment;
import com.cyrobex.track.fragment.asset.AssetAttendanceFrag;
import com.cyrobex.track.fragment.asset.AssetFeedFragment;
import com.cyrobex.track.fragment.asset.AssetHistoryFragment;
import com.cyrobex.track.fragment.asset.AssetLeaveFragment;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.fragment.asset.AssetSettingFragment;
import com.cyrobex.track.fragment.asset.AssetTripFragment;
import com.cyrobex.track.helper.AddPhotoDialog;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetFeatures;
import com.cyrobex.track.model.EmployeeAttendance;
import com.cyrobex.track.model.EmployeeLeave;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LocationResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Detail screen of one asset, opened from the asset lists with the asset id in the "data" extra
 * (or, from ParkingAlertActivity, the alarm's JSON map holding it). It loads the asset, shows the
 * tabs its features allow through DeviceDetailPagerAdapter, reloads it every TrackApplication.live
 * ms while the live tab is shown, and opens the dialogs its tabs ask for.
 */
public class AssetDetailActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    /**
     * Request codes: 0 loads the asset, 1 loads today's positions for the live tab's day trail.
     */
    private static final int REQ_ASSET = 0, REQ_DAY_TRAIL = 1;

    public PermissionReceiver permissionReceived;
    /**
     * Choices kept across the tabs: the live tab's extra markers and day trail, and the history
     * tab's speed and stoppage filters.
     */
    public boolean extraMarkers, showPolyline, isSpeedFilterApplied, isStopageFilterApplied;
    public String speedLimit, stopageLimit;
    /**
     * Today's positions of the asset, drawn by the live tab as the day trail.
     */
    public List<Loc> locs = new ArrayList<>();

    private AssetDetailActivity instance;
    private TrackApplication application;
    private Asset asset;
    private String assetId;
    private TextView tv_title;
    private ImageView iv_edit, iv_filter;
    /**
     * The fragment names of the tabs, in their order.
     */
    private List<String> tabs;
    private ProgressBar pb_loader, pb_generic_loader;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DeviceDetailPagerAdapter pagerAdapter;
    private AddPhotoDialog addPhotoDialog;
    private final Handler liveHandler = new Handler(Looper.getMainLooper());
    private boolean resumed;

    /**
     * Reloads the asset while the screen is resumed and the live tab is shown.
     */
    private final Runnable liveRefresh = new Runnable() {
        @Override
        public void run() {
            if (resumed && pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof AssetLiveFragment) {
                process(REQ_ASSET);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();
        if (!application.loaded()) {
            handleMemory();
            return;
        }
        setContentView(R.layout.activity_asset_detail);
        assetId = readAssetId(getIntent().getStringExtra("data"));

        findViewById(R.id.header_layout).setBackgroundColor(TrackApplication.headerBg);
        tv_title = (TextView) findViewById(R.id.tv_header_title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        ImageView iv_back = (ImageView) findViewById(R.id.header_home_logo);
        iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iv_edit = (ImageView) findViewById(R.id.iv_asset_edit);
        iv_edit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (asset != null) {
                    CreateEditAssetDialog edit = new CreateEditAssetDialog(instance, asset, asset.getAssetType());
                    // the list behind this screen reloads on return (AssetListFragment.onResume), so it shows the change
                    edit.setOnDismissListener(d -> Constants.REFRESH_DATA = true);
                    edit.show();
                }
            }
        });
        iv_filter = (ImageView) findViewById(R.id.iv_asset_filter);
        iv_filter.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        iv_filter.setOnClickListener(v -> showTabFilter(pagerAdapter.getCurrentFragment()));
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        pb_generic_loader = (ProgressBar) findViewById(R.id.pb_generic_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        pb_loader.setVisibility(View.VISIBLE);
        process(REQ_ASSET);
    }

    /**
     * The "data" extra is the asset id, or the JSON map of a parking alarm holding the id under
     * ParkingAlertActivity.TRACK_ALARM_DEVICE_ID.
     */
    private String readAssetId(String data) {
        if (data != null && data.trim().startsWith("{")) {
            Map<String, String> map = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
            return map != null ? map.get(ParkingAlertActivity.TRACK_ALARM_DEVICE_ID) : null;
        }
        return data;
    }

    public Asset getAsset() {
        return asset;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
        tv_title.setText(asset.getTitle());
    }

    @Override
    public void process(int requestCode) {
        if (requestCode == REQ_ASSET) {
            TrackAPIManager.getInstance().device(instance, application.getConfig().getUrls().get("device/details"), application.getCurrentUser(), assetId, null);
        } else if (requestCode == REQ_DAY_TRAIL && asset != null) {
            Calendar dayStart = Calendar.getInstance();
            dayStart.set(Calendar.HOUR_OF_DAY, 0);
            dayStart.set(Calendar.MINUTE, 0);
            dayStart.set(Calendar.SECOND, 0);
            dayStart.set(Calendar.MILLISECOND, 0);
            TrackAPIManager.getInstance().positions(instance, application.getConfig().getUrls().get("positions"), application.getCurrentUser(), asset.getId(), null, requestCode,
                    dayStart.getTimeInMillis(), Calendar.getInstance().getTimeInMillis(), false, false, null, null, null);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        if (isFinishing()) {
            return;
        }
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(instance);
        if (requestCode == REQ_DAY_TRAIL) {
            if (Utils.handleResponse(this, error, response, instance, requestCode)) {
                locs = ((LocationResponse) response).getData();
                refreshLiveTab();
            }
            return;
        }
        // A failed reload keeps what is shown; a failed first load shows the error text.
        if (Utils.handleResponse(this, error, response, instance, requestCode)) {
            boolean first = asset == null;
            setAsset((Asset) response);
            iv_edit.setVisibility(Utils.getPermissionVisibility(instance, getResources().getString(R.string.asset_edit)));
            if (first) {
                buildTabs();
                if (asset.isDpEnable()) {
                    process(REQ_DAY_TRAIL);
                }
            } else {
                refreshTabs();
            }
        } else if (asset == null) {
            error_layout.setVisibility(View.VISIBLE);
            String ed = response != null ? response.getEd() : null;
            error_message.setText(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(instance, getResources().getString(R.string.no_asset_fd)));
        }
        scheduleLiveRefresh();
    }

    /**
     * One tab per feature of the asset, in the order live, trips, alerts (the "tabSelected"
     * positions the push intents use), then history, route, attendance, leave, feed, documents and
     * settings.
     */
    private void buildTabs() {
        List<String> titles = new ArrayList<>();
        List<String> fragments = new ArrayList<>();
        AssetFeatures features = asset.getFeatures();
        if (features != null) {
            addTab(features.isLive(), R.string.tab_live, "AssetLiveFragment", titles, fragments);
            addTab(features.isTrip(), R.string.tab_trips, "AssetTripFragment", titles, fragments);
            addTab(features.isAlert(), R.string.tab_alerts, "AssetAlertFragment", titles, fragments);
            addTab(features.isPositions(), R.string.tab_history, "AssetHistoryFragment", titles, fragments);
            addTab(features.isRoute(), R.string.tab_route, "AssetRouteFragment", titles, fragments);
            addTab(features.isAttendance(), R.string.tab_attendance, "AssetAttendanceFragment", titles, fragments);
            addTab(features.isLeaves(), R.string.leave, "AssetLeaveFragment", titles, fragments);
            addTab(features.isLeaves(), R.string.tab_leave_detail, "AssetLeaveDetailFragment", titles, fragments);
            addTab(features.isFeeds(), R.string.tab_feeds, "EmployeeFeedsFragment", titles, fragments);
            addTab(features.isDocuments() || features.isDocument(), R.string.documents, "DocumentListFragment", titles, fragments);
            addTab(features.isSettings(), R.string.tab_settings, "AssetSettingFragment", titles, fragments);
        }
        tabs = fragments;
        pagerAdapter = new DeviceDetailPagerAdapter(getSupportFragmentManager(), titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundColor(TrackApplication.headerBg);
        tabLayout.setTabTextColors(Utils.setAlpha(application.getConfig().getUi().getColors().getHeader().getTitle(), 200, instance), Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
        int tabSelected = getIntent().getIntExtra("tabSelected", 0);
        if (tabSelected > 0 && tabSelected < titles.size()) {
            viewPager.setCurrentItem(tabSelected);
        }
        showHeaderFilter(viewPager.getCurrentItem());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showHeaderFilter(position);
                refreshTabs();
                scheduleLiveRefresh();
            }
        });
    }

    /**
     * Shows the header's filter icon while the tab at the position lists by a date range.
     */
    private void showHeaderFilter(int position) {
        iv_filter.setVisibility(position < tabs.size() && Arrays.asList("AssetTripFragment", "AssetAlertFragment", "AssetAttendanceFragment",
                "AssetLeaveFragment", "EmployeeFeedsFragment").contains(tabs.get(position)) ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the filter of the tab shown, as BaseActivity does for the same lists: the date range,
     * with the alert or feed types or the leave statuses offered beside it where the tab has them.
     */
    private void showTabFilter(GenericFragment tab) {
        if (tab instanceof AssetTripFragment) {
            new DatePickerHelper(instance, TrackApplication.background, true, (AssetTripFragment) tab, ((AssetTripFragment) tab).filter_type);
        } else if (tab instanceof AssetAttendanceFrag) {
            new DatePickerHelper(instance, TrackApplication.background, true, (AssetAttendanceFrag) tab, ((AssetAttendanceFrag) tab).filter_type);
        } else if (tab instanceof AssetAlertFragment) {
            AssetAlertFragment alerts = (AssetAlertFragment) tab;
            showFilterOrRange(R.string.type, alerts::showFilter, () -> new DatePickerHelper(instance, TrackApplication.background, true, alerts, alerts.filter_type));
        } else if (tab instanceof AssetFeedFragment) {
            AssetFeedFragment feed = (AssetFeedFragment) tab;
            showFilterOrRange(R.string.type, feed::showFilter, () -> new DatePickerHelper(instance, TrackApplication.background, true, feed, feed.filter_type));
        } else if (tab instanceof AssetLeaveFragment) {
            AssetLeaveFragment leave = (AssetLeaveFragment) tab;
            showFilterOrRange(R.string.status, leave::showFilter, () -> new DatePickerHelper(instance, TrackApplication.background, true, leave, false, leave.filter_type));
        }
    }

    private void showFilterOrRange(int filter, Runnable showFilter, Runnable showRange) {
        new android.app.AlertDialog.Builder(instance).setItems(new String[]{Utils.getLocaleValue(instance, getResources().getString(filter)),
                Utils.getLocaleValue(instance, getResources().getString(R.string.rp_date_range))}, (d, which) -> (which == 0 ? showFilter : showRange).run()).show();
    }

    private void addTab(boolean enabled, int title, String fragment, List<String> titles, List<String> fragments) {
        if (enabled) {
            titles.add(Utils.getLocaleValue(instance, getResources().getString(title)));
            fragments.add(fragment);
        }
    }

    /**
     * Passes a reloaded asset to the tabs: the live tab redraws from it, the others load only what
     * they have not loaded yet.
     */
    private void refreshTabs() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment == null || !fragment.isAdded() || fragment.getView() == null) {
                continue;
            }
            if (fragment instanceof AssetLiveFragment) {
                ((AssetLiveFragment) fragment).refreshFragment();
            } else if (fragment instanceof AssetSettingFragment) {
                ((AssetSettingFragment) fragment).refreshFragmentNoData();
            } else if (fragment instanceof AssetTripFragment) {
                ((AssetTripFragment) fragment).refreshFragmentNoData();
            } else if (fragment instanceof AssetAlertFragment) {
                ((AssetAlertFragment) fragment).refreshFragmentNoData();
            } else if (fragment instanceof AssetHistoryFragment) {
                ((AssetHistoryFragment) fragment).refreshFragmentNoData();
            } else if (fragment instanceof AssetAttendanceFrag) {
                ((AssetAttendanceFrag) fragment).refreshFragmentNoData();
            } else if (fragment instanceof AssetLeaveFragment) {
                ((AssetLeaveFragment) fragment).refreshFragmentNoData();
            } else if (fragment instanceof AssetFeedFragment) {
                ((AssetFeedFragment) fragment).refreshFragmentNoData();
            } else if (fragment instanceof DocumentListFragment) {
                ((DocumentListFragment) fragment).refreshFragmentNoData();
            }
        }
    }

    private void refreshLiveTab() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AssetLiveFragment && fragment.getView() != null && showPolyline) {
                ((AssetLiveFragment) fragment).buildPolyLines(false);
            }
        }
    }

    private void scheduleLiveRefresh() {
        liveHandler.removeCallbacks(liveRefresh);
        if (resumed && asset != null) {
            liveHandler.postDelayed(liveRefresh, TrackApplication.live);
        }
    }

    /**
     * Reloads the tab shown, e.g. after an attendance entry changed.
     */
    public void refreshAttendanceView() {
        if (pagerAdapter != null && pagerAdapter.getCurrentFragment() != null) {
            pagerAdapter.getCurrentFragment().refresh();
        }
    }

    public void refreshLeaveView() {
        refreshAttendanceView();
    }

    public void genericLoaderStart() {
        pb_generic_loader.setVisibility(View.VISIBLE);
    }

    public void genericLoaderClose() {
        pb_generic_loader.setVisibility(View.GONE);
    }

    public boolean customerShowTraffic() {
        return application.getCurrentUser() != null && application.getCurrentUser().getAccount() != null
                && application.getCurrentUser().getAccount().getFeatures() != null && application.getCurrentUser().getAccount().getFeatures().isTraffic();
    }

    /**
     * Opens the photo picker; its result comes back through onActivityResult to the listener.
     */
    public void showAddPhotoDialog(boolean remove, boolean gallery, OnAddPhoto onAddPhoto) {
        addPhotoDialog = new AddPhotoDialog(this, remove, gallery, onAddPhoto);
        addPhotoDialog.show();
    }

    public void showOnMap(MapModel mapModel) {
        GenericMapDialog.newInstance(mapModel).show(getSupportFragmentManager(), "map");
    }

    public void showOnLocMap(GeoData geoData, OnGetLocation onGetLocation, LinkedHashMap<String, Object> formDetailsData) {
        LocationSearchMapDialog.newInstance(geoData, onGetLocation, formDetailsData).show(getSupportFragmentManager(), "location");
    }

    public void showMap(Trip trip) {
        GoogleMapDialogFragment.newInstance(trip, null, pagerAdapter != null && pagerAdapter.getCurrentFragment() instanceof AssetTripFragment
                ? (AssetTripFragment) pagerAdapter.getCurrentFragment() : null).show(getSupportFragmentManager(), "trip");
    }

    public void showAttendanceDialog(EmployeeAttendance attendance) {
        new AttendanceDetailDialog(this, attendance).show();
    }

    public void showLeaveDialog(EmployeeLeave employeeLeave) {
        new LeaveDetailDialog(this, employeeLeave).show();
    }

    public void showCheckInDialog(List<AddFormField> formDetails) {
        new CheckInFormDialog(this, formDetails).show();
    }

    /**
     * Opens the document; when the dialog closes having saved, the documents tab reloads.
     */
    public void showDocumentDialog(String docId, String actionType, String entityId, Boolean update) {
        AddDocumentDialog dialog = new AddDocumentDialog(this, docId, actionType, entityId, update);
        dialog.setOnDismissListener(d -> {
            if (Constants.REFRESH_DATA) {
                Constants.REFRESH_DATA = false;
                refreshAttendanceView();
            }
        });
        dialog.show();
    }

    public void showDriverDialog(String driverId, Boolean update) {
        new DriverDialog(this, driverId, update).show();
    }

    public void showRouteInfoDialog(AssetRouteResponse assetRouteResponse) {
        new RouteInfoDialog(this, assetRouteResponse).show();
    }

    public void showPlaceCreateDialog(List<TagList> data, LatLng currentLocation, Place place, int typeF) {
        new PlaceCreateDialog(this, data, currentLocation, place, typeF).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        scheduleLiveRefresh();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        liveHandler.removeCallbacks(liveRefresh);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (addPhotoDialog != null) {
            addPhotoDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionReceived != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionReceived.onPermissionReceived(requestCode);
        }
    }

    @Override
    public void logout() {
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

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return !isFinishing();
    }

    @Override
    public boolean loaded() {
        return application.getCurrentUser() != null && application.loaded();
    }

    @Override
    public void handleMemory() {
        startActivity(new Intent(this, StartActivity.class));
        finish();
    }
}
