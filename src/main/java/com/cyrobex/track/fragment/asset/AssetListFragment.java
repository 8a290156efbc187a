/*
 * Loads assets page by page from TrackAPIManager into one list that both the adapter and the map
 * read. A new search, filter, refresh or resume calls getAssets, which empties the list, bumps
 * generation and asks for the first page; onScroll asks for later pages under the same generation.
 * onResponse drops any reply whose request code is not the current generation, so replies to an
 * older search never mix into the new list. The map is built lazily by toggleMap and redrawn from
 * the whole list by drawMarkers after every page, but only while it is showing.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetAdaptor;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAssetFilterClose;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AssetFilter;
import com.cyrobex.track.dialog.VehicleFilterDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.model.ClusterView;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the vehicles, assets or employees (by the "assetType" argument: "VEHICLE", "ASSET"
 * or "EMPLOYEE"), loaded 20 a page, with a search field, the group filter of VehicleFilterDialog,
 * and a map view showing the loaded ones as markers, clustered when the app's setting for the type
 * says so. A row opens AssetDetailActivity; the header's add icon opens the create dialog.
 */
public class AssetListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnAssetFilterClose {

    /**
     * Set to this in init and passed on as the scroll listener, the API callback and the filter
     * dialog's target.
     */
    private AssetListFragment instance;
    private String assetType;

    private SwipeRefreshLayout swipe_refresh_layout;
    private ListView lv_assets;
    private AssetAdaptor assetAdaptor;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private ProgressBar pb_loader;
    private EditText et_search;
    private ImageView iv_map_toggle;
    private View map_container;
    /**
     * Backing list given to AssetAdaptor; each change to it here is followed by
     * notifyDataSetChanged.
     */
    private List<Asset> assets = new ArrayList<>();

    /**
     * The filter sent with each request: the search text and the selected asset groups.
     */
    private String query;
    private List<String> groupIds = new ArrayList<>();
    private List<AssetGroupResponse> groups = new ArrayList<>();

    /**
     * pn is sent as the page argument and total as the page size; pn resets to 0 for a new list
     * and otherwise equals the number of full pages already loaded.
     */
    private int pn = 0, total = 20;
    /**
     * loading blocks a second page request while one is out; hasNext records whether the last page
     * was full; isFromPullToRefresh keeps the progress bar hidden while the swipe indicator
     * already shows.
     */
    private boolean loading = true, hasNext = false, isFromPullToRefresh;
    /**
     * Counter sent as the request code and echoed back; only replies carrying the latest value are
     * used.
     */
    private int generation = 0;

    private GoogleMap googleMap;
    /**
     * Created only when clustering is on for the type at the moment the map first becomes ready;
     * while null, drawMarkers adds plain markers instead.
     */
    private ClusterManager<ClusterView> clusterManager;

    public static AssetListFragment newInstance(String assetType) {
        AssetListFragment fragment = new AssetListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("assetType", assetType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        // Without arguments the fragment treats the list as vehicles.
        assetType = getArguments() != null ? getArguments().getString("assetType") : "VEHICLE";
        rootView = inflater.inflate(R.layout.fragment_asset_list, container, false);
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        lv_assets = (ListView) findViewById(R.id.lv_assets);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setHint(Utils.getLocaleValue(activity, getResources().getString(R.string.search)));
        iv_map_toggle = (ImageView) findViewById(R.id.iv_map_toggle);
        map_container = findViewById(R.id.map_container);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getAssets();
            }
        });
        // The adapter is given the same assets list that getAssets and onResponse change before
        // calling notifyDataSetChanged.
        assetAdaptor = new AssetAdaptor(assets, activity, app, assetType);
        lv_assets.setAdapter(assetAdaptor);
        lv_assets.setOnScrollListener(instance);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Both the search and the done key run the search; returning true consumes the
                // action so the keyboard's default handling does not also run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewByIdOnClick(R.id.iv_search);
        findViewByIdOnClick(R.id.iv_filter);
        findViewByIdOnClick(R.id.iv_map_toggle);
        activity.createIconVisibility(getResources().getString(R.string.asset_add));
    }

    @Override
    protected void refreshFragment() {
        // Not a pull, so getAssets shows the progress bar.
        isFromPullToRefresh = false;
        getAssets();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set when the detail screen deleted or changed an asset.
        if (Constants.REFRESH_DATA && swipe_refresh_layout != null) {
            // The flag is cleared before reloading so one change causes one reload; the null check
            // above skips this before buildViews has run.
            Constants.REFRESH_DATA = false;
            getAssets();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_search) {
            search();
        } else if (id == R.id.iv_filter) {
            // The dialog gets copies of the group lists, so edits made there reach this fragment
            // only through onClose.
            new VehicleFilterDialog(activity, instance, query, new ArrayList<>(groupIds), new ArrayList<>(groups)).show();
        } else if (id == R.id.iv_map_toggle) {
            toggleMap();
        } else if (id == R.id.iv_header_add) {
            activity.showAddVehicleDialog(null, assetType);
        }
    }

    private void search() {
        hideKeyboard();
        // Trimmed so surrounding spaces do not change the query; an empty field sends an empty
        // query.
        query = et_search.getText().toString().trim();
        getAssets();
    }

    /**
     * Applies what VehicleFilterDialog returns: its query replaces the search text.
     */
    @Override
    public void onClose(AssetFilter assetFilter) {
        query = assetFilter.getQuery();
        // From here on the fragment keeps the dialog's own lists as its filter.
        groupIds = assetFilter.getIds();
        groups = assetFilter.getAssetGroupResponses();
        // Keeps the search field in step with the query the next request sends.
        et_search.setText(query);
        getAssets();
    }

    public void getAssets() {
        // Restarts from the first page and empties the shown list before the request, so old rows
        // are not shown while the new ones load.
        pn = 0;
        assets.clear();
        assetAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        if (!isFromPullToRefresh) {
            pb_loader.setVisibility(View.VISIBLE);
        }
        // Any reply still in flight for the previous value is now ignored by onResponse.
        generation++;
        process(generation);
    }

    @Override
    public void process(int requestCode) {
        // Cleared in onResponse; until then onScroll sends no further page request.
        loading = true;
        TrackAPIManager.getInstance().assets(instance, app.getCurrentUser(), assetType, requestCode, pn, total, query, groupIds, false, null);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // A reply to an older search, refresh or filter; its rows do not belong to the current
        // list. Example: search A sends generation 3, search B sends 4, then A's reply arrives
        // with 3 and is dropped.
        if (requestCode != generation) {
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // The first page and later pages are checked as TrackerListFragment checks them.
        boolean success = pn == 0 ? Utils.handleResponse(instance, error, response, activity, false, requestCode)
                : Utils.handleResponse(instance, error, response, activity, requestCode);
        if (success) {
            List<Asset> data = ((DeviceListResponse) response).getData();
            // A null or empty page adds nothing. With total 20, a page of 20 rows leaves hasNext
            // true and a page of 15 or none sets it false, so a last page of exactly 20 costs one
            // more request that returns nothing.
            if (data != null && !data.isEmpty()) {
                assets.addAll(data);
                assetAdaptor.notifyDataSetChanged();
            }
            // A full page means there may be more.
            hasNext = data != null && data.size() >= total;
            // Shown only when nothing at all is loaded; the response's getEd() text, when not
            // empty, wins over the type's own empty message.
            if (assets.isEmpty()) {
                String ed = response.getEd();
                showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(activity, getResources().getString(emptyText())));
            }
            // Redraws every loaded asset, not only this page; does nothing while the map is
            // hidden.
            drawMarkers();
        }
    }

    private int emptyText() {
        // Only VEHICLE is matched ignoring case; ASSET must match exactly, and any other type
        // falls through to the employee message. isClustered chooses the same way.
        if ("VEHICLE".equalsIgnoreCase(assetType)) {
            return R.string.no_vehicle_found;
        } else if ("ASSET".equals(assetType)) {
            return R.string.no_asset_fd;
        }
        return R.string.no_employee_found;
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page once the end of the list becomes visible.
        if (!loading && hasNext && totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
            // The guard above fires only once the last row is on screen, e.g. first row 30 plus 10
            // visible reaches 40 of 40, and never on an empty list or while a page is loading.
            pb_loader.setVisibility(View.VISIBLE);
            // Example: 40 rows loaded with total 20 gives 2, the third page counting from 0.
            pn = assets.size() / total;
            // Same generation as the first page, so its reply is accepted and appended.
            process(generation);
        }
    }

    /**
     * Switches between the list and the map; the map is created the first time it is shown.
     */
    private void toggleMap() {
        // Back to the list: the map stays built and keeps its markers until it is shown again.
        if (map_container.getVisibility() == View.VISIBLE) {
            map_container.setVisibility(View.GONE);
            swipe_refresh_layout.setVisibility(View.VISIBLE);
            iv_map_toggle.setImageResource(R.drawable.ic_marker);
            return;
        }
        map_container.setVisibility(View.VISIBLE);
        swipe_refresh_layout.setVisibility(View.GONE);
        error_layout.setVisibility(View.GONE);
        iv_map_toggle.setImageResource(R.drawable.list);
        // The map is built once; later shows reuse it and only redraw.
        if (googleMap == null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            // commitNow runs the transaction at once so the map fragment is attached before
            // getMapAsync is called on it.
            getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commitNow();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;
                    // Clustering is chosen once, when the map is first ready; clusterManager is
                    // not rebuilt afterwards.
                    if (isClustered()) {
                        clusterManager = new ClusterManager<>(activity, googleMap);
                        // clusterManager and googleMap must both be assigned before AssetRenderer
                        // is built, since its constructor passes both fields to the base renderer.
                        clusterManager.setRenderer(new AssetRenderer());
                        // The cluster manager gets camera changes, so it can regroup markers as
                        // the zoom changes, and marker clicks.
                        googleMap.setOnCameraChangeListener(clusterManager);
                        googleMap.setOnMarkerClickListener(clusterManager);
                    }
                    // Assets that arrived before the map was ready are drawn now.
                    drawMarkers();
                }
            });
        } else {
            drawMarkers();
        }
    }

    private boolean isClustered() {
        if ("VEHICLE".equalsIgnoreCase(assetType)) {
            return app.isVehicleClusterView();
        } else if ("ASSET".equals(assetType)) {
            return app.isAssetClusterView();
        }
        return app.isEmployeeClusterView();
    }

    /**
     * Puts a marker for each loaded asset that has a position, and fits the camera to them.
     */
    private void drawMarkers() {
        // Skipped while hidden; toggleMap draws again when the map is shown, so pages loaded
        // meanwhile still appear.
        if (googleMap == null || map_container.getVisibility() != View.VISIBLE) {
            return;
        }
        // Starts from an empty map each time, so rows dropped by a new search leave no markers
        // behind.
        googleMap.clear();
        if (clusterManager != null) {
            clusterManager.clearItems();
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int count = 0;
        for (Asset asset : assets) {
            // Assets without geo data are left off the map and out of the camera bounds.
            if (asset.getGeoData() == null) {
                continue;
            }
            LatLng position = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
            if (clusterManager != null) {
                clusterManager.addItem(new ClusterView(asset));
            } else {
                googleMap.addMarker(new MarkerOptions().position(position).title(asset.getTitle()).snippet(asset.getNumber()));
            }
            builder.include(position);
            count++;
        }
        // A single point gives bounds with no size, so the camera centres on it at zoom 14
        // instead.
        if (count == 1) {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(builder.build().getCenter(), 14));
        } else if (count > 1) {
            // Padding of 40 times dm.density, truncated: at density 2.0 markers stay 80 pixels
            // from the edges. With no positioned assets the camera is left where it is.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) (40 * dm.density)));
        }
        if (clusterManager != null) {
            // Cluster items only appear once cluster() runs, so it comes after every addItem call.
            clusterManager.cluster();
        }
    }

    /**
     * Titles each single asset's marker with the asset's title and number.
     */
    private class AssetRenderer extends DefaultClusterRenderer<ClusterView> {
        AssetRenderer() {
            super(activity, googleMap, clusterManager);
        }

        @Override
        protected void onBeforeClusterItemRendered(ClusterView item, MarkerOptions markerOptions) {
            // Same title and snippet as the plain markers in drawMarkers.
            markerOptions.title(item.getAsset().getTitle()).snippet(item.getAsset().getNumber());
        }
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }
}
