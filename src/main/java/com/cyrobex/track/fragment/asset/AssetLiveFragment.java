/*
 * Shows one tracked asset's live position on a Google map with a bottom sheet, and redraws it each
 * time the host AssetDetailActivity calls refreshFragment with newer asset data. The map arrives
 * asynchronously through initilizeMap. Once it is ready, setCurrentDeviceLocation places the
 * device marker, the driver panel and the planned route, and each later refresh slides that marker
 * from its old coordinates to the new ones. Toggle buttons switch satellite view, daily playback
 * polylines built from activity.locs, and extra markers; their on/off flags live on the activity,
 * so they survive refreshes. Reverse-geocode and timeline requests go out through process and come
 * back in onResponse, and the user's own position is fetched once through the fused location
 * client and framed together with the device.
 */
package com.cyrobex.track.fragment.asset;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ChaseDialogFragment;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.BitMapAsyncTask;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.DrawPlayBack;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.model.TopBarMenu;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TrackSummaryResponse;
import com.cyrobex.track.response.TrackWidget;
import com.cyrobex.track.response.TrackWidgetItem;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements APICallBack for the reverse-lookup and timeline requests, OnBitMapData for the
 * downloaded employee thumbnail, PermissionReceiver for location permission results, and
 * InfoWindowAdapter so route stops and extra markers can get custom info contents.
 */
public class AssetLiveFragment extends GenericFragment implements Animation.AnimationListener, APICallBack, OnBitMapData, PermissionReceiver, GoogleMap.InfoWindowAdapter {
    /**
     * Asset as of the previous refresh. refreshFragment compares its coordinates with the
     * activity's current asset to decide whether to animate the marker, then replaces it at the
     * end. It stays null until the first refresh or until setCurrentDeviceLocation runs.
     */
    private Asset asset;
    /**
     * Set to this in init. It is handed out as the callback for API calls, the chase dialog,
     * BitMapAsyncTask and setInfoWindowAdapter.
     */
    private AssetLiveFragment instance;
    /**
     * Chase dialog opened from the chase button. While it is non-null, every refreshFragment
     * pushes the newest asset into it through updatedLiveData.
     */
    public ChaseDialogFragment newFragment = null;
    /**
     * Bounds the route button zooms to. routeDraw sets them to the route, while showDevice and
     * drawCurrentMarker overwrite them with device-plus-user framing, so the button follows
     * whichever ran last.
     */
    private LatLngBounds boundsRoute = null;
    private LatLngBounds.Builder builder = new LatLngBounds.Builder();
    private FontTextView tv_driver_name;
    /**
     * Route coordinates and stop positions from routeDraw. routeIconVisible shows the route button
     * when any of them lies outside the visible region.
     */
    private List<LatLng> routeBoundFind = new ArrayList<>();
    /**
     * Options for the device marker, kept as a field because getImageBitMap finishes building the
     * employee marker after the thumbnail download returns.
     */
    private MarkerOptions markerOption;
    /**
     * Device marker on the map. It is null until setCurrentDeviceLocation or getImageBitMap
     * creates it, and refreshFragment retries creation while it stays null and the map is ready.
     */
    private Marker locationMarker;
    private AssetDetailActivity activity;
    private GoogleMap googleMap;
    /**
     * Latest device coordinate, used by showDevice as the camera target. refreshFragment updates
     * it only when the coordinates changed.
     */
    private LatLng currentDeviceLoc;
    private View v_seprator;
    private RelativeLayout iv_daily_playback;
    private RelativeLayout iv_additional_marker;
    private ImageView iv_playback;
    private ImageView iv_marker;
    private ImageView iv_btn_sheet_open;
    private LinearLayout ll_timeline;
    private View iv_satelite_loc_container;
    private FontTextView tv_error;
    private View iv_current_loc_container;
    private LatLngBounds lngBounds;
    /**
     * Most recently added playback segment. Every segment is also kept in polylines, which
     * hidePolyline walks to clear the map.
     */
    private Polyline polyline;
    private List<Polyline> polylines = new ArrayList<>();
    /**
     * One-shot guard so routeDraw draws the planned route only once, however many times
     * setCurrentDeviceLocation runs.
     */
    private boolean routeDrawn = false;
    private TextView tv_device_address;
    private LinearLayout device_address_layout;
    private View cv_parent_bottom;
    private LinearLayout bottom_sheet;
    private View cv_current_loc;
    private ImageView iv_refresh_address;
    private ImageView iv_satellite;
    private ImageView iv_driver_icon, iv_driver_calling;
    private ImageView iv_current_loc;
    private RelativeLayout rl_chase_view, rl_myloc_view;
    private RelativeLayout rl_route_view;
    private ImageView trip_marker;
    private LinearLayout ll_header_tab;
    /**
     * True after the current-location card is tapped, false after any map tap. It is read only
     * when the map becomes ready, to decide whether zoom gestures are switched on.
     */
    private boolean mapTab = false;
    /**
     * Route stop markers mapped to their stop data, used by prepareInfoView to fill the stop info
     * window. routeDraw clears it before drawing.
     */
    private Map<Marker, RouteStop> markerMap = new HashMap<>();
    /**
     * Extra markers mapped to their key/value info for the info window. refreshFragment also
     * treats an empty map as "extra markers not drawn yet".
     */
    private Map<Marker, List<KeyValue>> extraMarkerMap = new HashMap<>();
    private RelativeLayout rl_driver_details;
    private ImageView iv_my_loc;

    private LinearLayout ll_reff_top_bar;
    /**
     * Marker for the user's own position. While it exists, the my-location button acts as an "off"
     * switch, and showDevice frames both it and the device.
     */
    private Marker currentMarker = null;
    private LocationCallback mLocationCallback;

    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    /**
     * Guards startUpdatesLocHandler against a second start. It is cleared once updates are
     * removed, or when settings cannot be changed.
     */
    private boolean mRequestingLocationUpdates;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Request code passed to startResolutionForResult when location settings need the user to
     * change them; the result is delivered to the host activity.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Every extra marker currently on the map, so hideExtraMarkers can remove them and showDevice
     * can include them in its framing.
     */
    private List<Marker> additionalMarkers = new ArrayList<>();

    /**
     * Called for each new asset from the host activity. It syncs the button visibility and
     * highlight with the asset's feature flags and the activity's toggle flags, updates the
     * address line, and animates the marker from the previous asset's position. Finally it stores
     * the current asset as the new previous one. Nothing happens while the activity has no asset.
     */
    @Override
    public void refreshFragment() {
        if (activity.getAsset() != null) {
            if (activity.getAsset().getFeatures().isDir()) {
                rl_chase_view.setVisibility(View.VISIBLE);
            } else {
                rl_chase_view.setVisibility(View.GONE);
            }
            if (newFragment != null) {
                // Keeps an open chase dialog in step with the live data.
                newFragment.updatedLiveData(activity.getAsset());
            }

            if (activity.getAsset().getMarkers() != null && !activity.getAsset().getMarkers().isEmpty()) {
                iv_additional_marker.setVisibility(View.VISIBLE);
                // The activity flag decides the toggle state. If it is on but extraMarkerMap is
                // still empty, the markers are drawn now so the map matches the highlighted
                // button.
                if (activity.extraMarkers) {
                    iv_marker.setColorFilter(Color.WHITE);
                    iv_additional_marker.setBackgroundResource(R.drawable.bg_locator_selected);
                    if (extraMarkerMap.isEmpty()) {
                        showExtraMarkers();
                    }
                } else {
                    iv_marker.setColorFilter(Color.BLACK);
                    iv_additional_marker.setBackgroundResource(R.drawable.bg_locator);
                }
            } else {
                iv_additional_marker.setVisibility(View.GONE);
            }
            buildTopBar(activity.getAsset());

            // With isRl the address comes from an on-demand reverse lookup, process(0), started
            // from the refresh button, instead of from the geo data's address text.
            if (activity.getAsset().isRl()) {
                iv_refresh_address.setVisibility(View.VISIBLE);
                iv_refresh_address.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        process(0);
                    }
                });
            } else {
                iv_refresh_address.setVisibility(View.GONE);
            }

            if (activity.getAsset().isDpEnable()) {
                iv_daily_playback.setVisibility(View.VISIBLE);
                if (activity.showPolyline) {
                    iv_playback.setColorFilter(Color.WHITE);
                    iv_daily_playback.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    iv_playback.setColorFilter(Color.BLACK);
                    iv_daily_playback.setBackgroundResource(R.drawable.bg_locator);
                }
            } else {
                iv_daily_playback.setVisibility(View.GONE);
            }
            // The pin icon takes the configured header background color. A place title, when
            // present, wins over the street address and switches the icon to the places drawable.
            if (activity.getAsset().getGeoData() != null) {
                trip_marker.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                if (Utils.isNotEmpty(activity.getAsset().getGeoData().getPlaceTitle())) {
                    tv_device_address.setText(activity.getAsset().getGeoData().getPlaceTitle());
                    trip_marker.setImageResource(R.drawable.places);
                } else if (Utils.isNotEmpty(activity.getAsset().getGeoData().getAddress())) {
                    if (!activity.getAsset().isRl()) {
                        tv_device_address.setText(activity.getAsset().getGeoData().getAddress());
                        // The address text changes the height of the sheet's peek row, so the map
                        // padding is recomputed after the delay inside setPaddingGoogleIcon.
                        setPaddingGoogleIcon();
                    } else {
                        // With isRl, a lookup starts automatically only while the address view is
                        // still empty, so later refreshes keep the last looked-up text until the
                        // user presses refresh.
                        if(tv_device_address.getText() == null || tv_device_address.getText().toString().equals("")){
                            process(0);
                        }
                    }
                    trip_marker.setImageResource(R.drawable.address_marker);
                }
            }

            // Skipped on the very first refresh because there is no previous asset to animate from
            // yet; asset is filled in at the end of this method.
            if (asset != null) {
                // Only a change in latitude or longitude triggers animation. For example, previous
                // (12.970, 77.590) and new (12.971, 77.590) differ in latitude, so the marker
                // slides toward the new point, with its bearing computed from the previous point
                // to the new one.
                if (asset.getGeoData() != null && activity.getAsset().getGeoData() != null
                        && (asset.getGeoData().getLng() != activity.getAsset().getGeoData().getLng() || asset.getGeoData().getLat() != activity.getAsset().getGeoData().getLat())) {
                    Location startLoc = new Location("google");
                    startLoc.setLatitude(asset.getGeoData().getLat());
                    startLoc.setLongitude(asset.getGeoData().getLng());

                    Location endLoc = new Location("google");
                    endLoc.setLatitude(activity.getAsset().getGeoData().getLat());
                    endLoc.setLongitude(activity.getAsset().getGeoData().getLng());
                    // showDevice will now centre on the new position rather than the previous one.
                    this.currentDeviceLoc = toLatLng(endLoc);
                    builder.include(new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng()));
                    animateMarker(startLoc, endLoc);
                }

                // The "back to device" button is shown only while the device marker is outside the
                // visible region. The camera listener in initilizeMap applies the same rule on
                // every camera move.
                if (locationMarker != null && googleMap != null) {
                    LatLngBounds latLngBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                    if (latLngBounds.contains(locationMarker.getPosition())) {
                        iv_current_loc_container.setVisibility(View.GONE);
                    } else {
                        iv_current_loc_container.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The map is ready but no marker exists yet, for example when an earlier
                    // attempt had no geo data or the thumbnail download left it unset, so creation
                    // is tried again.
                    if (googleMap != null && locationMarker == null) {
                        setCurrentDeviceLocation();
                    }
                }
            }


            // Becomes the "previous" asset for the next refresh's comparison and for
            // animateMarker's asset-type check.
            asset = activity.getAsset();
            buildPadding();
        }
    }

    /**
     * Rebuilds the strip of top-bar items from the asset's list of rows. Each inner list becomes
     * one horizontal row whose cells share the width equally. Tapping a cell pops up its help text
     * anchored on its icon. With no rows, the strip and its separator are hidden.
     */
    private void buildTopBar(final Asset asset) {
        // Old rows are removed first, so repeated refreshes do not stack duplicate rows.
        ll_reff_top_bar.removeAllViews();
        ll_reff_top_bar.setVisibility(View.VISIBLE);
        findViewById(R.id.v_seprator).setVisibility(View.VISIBLE);
        if (asset != null && asset.getTopBar() != null && !asset.getTopBar().isEmpty()) {
            for (List<TopBarMenu> topBarMenus : asset.getTopBar()) {
                // Inflated without a parent, so the layout params come from the addView calls
                // below.
                View view = LayoutInflater.from(activity).inflate(R.layout.ll_reff_horizontal, null);
                final LinearLayout llReffHorizontal = (LinearLayout) view.findViewById(R.id.ll_reff_horizontal);
                for (final TopBarMenu menu : topBarMenus) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.item_top_bar, null);
                    final ImageView icon = (ImageView) v.findViewById(R.id.iv_src);
                    FontTextView title = (FontTextView) v.findViewById(R.id.tv_title);
                    Picasso.with(activity).
                            load(menu.getThumb()).
                            into(icon);
                    // A tint is applied only when a color string is given. Color.parseColor throws
                    // IllegalArgumentException for a string it cannot parse.
                    if (menu.getColor() != null) {
                        icon.setColorFilter(Color.parseColor(menu.getColor()));
                    }
                    title.setText(menu.getText());
                    title.setTextSize(TypedValue.COMPLEX_UNIT_SP, menu.getSize());
                    // Each cell gets weight 1, so n cells in a row each take 1/n of its width;
                    // with three cells, each gets a third.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1f);
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtils.popUpWindow(icon, menu.getHelp(), activity, app, 0);
                        }
                    });
                    llReffHorizontal.addView(v, params);
                }
                ll_reff_top_bar.addView(view);
            }

        } else {
            ll_reff_top_bar.setVisibility(View.GONE);
            findViewById(R.id.v_seprator).setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the layout and caches the host, cast to AssetDetailActivity; the cast throws
     * ClassCastException under any other activity. The instance reference used later as a callback
     * is set here too.
     */
    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_bottom, container, false);
        activity = ((AssetDetailActivity) getActivity());
        instance = this;
    }

    /**
     * Binds views and wires every button, starts the asynchronous map load, runs the first
     * refresh, attaches the bottom-sheet callback, and requests today's timeline when the asset
     * enables it. refreshFragment must come after all the lookups here because it touches
     * rl_chase_view, the toggle buttons and the address views.
     */
    @Override
    public void buildViews() {
        v_seprator = findViewById(R.id.v_seprator);
        device_address_layout = (LinearLayout) findViewById(R.id.device_address_layout);
        ll_header_tab = (LinearLayout) findViewById(R.id.ll_header_tab);
        rl_driver_details = (RelativeLayout) findViewById(R.id.rl_driver_details);
        iv_driver_icon = (ImageView) findViewById(R.id.iv_driver_icon);
        iv_driver_calling = (ImageView) findViewById(R.id.iv_driver_calling);
        tv_driver_name = (FontTextView) findViewById(R.id.tv_driver_name);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        iv_daily_playback = (RelativeLayout) findViewById(R.id.iv_daily_playback);
        iv_btn_sheet_open = (ImageView) findViewById(R.id.iv_btn_sheet_open);
        ll_timeline = (LinearLayout) findViewById(R.id.ll_timeline);
        iv_additional_marker = (RelativeLayout) findViewById(R.id.iv_additional_marker);
        tv_error = (FontTextView) findViewById(R.id.tv_error);
        iv_current_loc_container = findViewById(R.id.iv_current_loc_container);
        iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        iv_playback = (ImageView) findViewById(R.id.iv_playback);
        iv_marker = (ImageView) findViewById(R.id.iv_marker);
        iv_my_loc = (ImageView) findViewById(R.id.iv_my_loc);
        iv_current_loc = (ImageView) findViewById(R.id.iv_current_loc);
        ll_reff_top_bar = (LinearLayout) findViewById(R.id.ll_reff_top_bar);
        bottom_sheet = (LinearLayout) findViewById(R.id.bottom_sheet);
        iv_refresh_address = (ImageView) findViewById(R.id.iv_refresh_address);
        // Tints the refresh icon black at start-up.
        iv_refresh_address.setColorFilter(getResources().getColor(R.color.black));
        rl_route_view = (RelativeLayout) findViewById(R.id.rl_route_view);
        iv_current_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevice();
            }
        });
        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Before the map is ready the satellite button does nothing. Afterwards it flips
                // between satellite and normal map types and highlights itself while satellite is
                // on.
                if (googleMap != null) {
                    if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        iv_satellite.setColorFilter(Color.WHITE);
                        iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                    } else {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        iv_satellite.setColorFilter(Color.BLACK);
                        iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                    }
                }
            }
        });
        cv_current_loc = findViewById(R.id.cv_current_loc);
        cv_parent_bottom = findViewById(R.id.cv_parent_bottom);
        tv_device_address = (TextView) findViewById(R.id.tv_device_address);
        trip_marker = (ImageView) findViewById(R.id.iv_trip_end_marker);
        rl_route_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Padding is 10% of the screen width; on a 1080-pixel-wide screen that is 108
                // pixels around the route bounds. Nothing happens until routeDraw or a framing
                // method has set boundsRoute.
                if (boundsRoute != null) {
                    int padding = (activity.getResources().getDisplayMetrics().widthPixels) * 10 / 100;
                    CameraUpdate loc = CameraUpdateFactory.newLatLngBounds(boundsRoute, padding);
                    googleMap.moveCamera(loc);
                }
            }
        });
        initilizeMap();
        rl_chase_view = (RelativeLayout) findViewById(R.id.rl_chase_view);
        rl_myloc_view = (RelativeLayout) findViewById(R.id.rl_myloc_view);
        rl_chase_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmLocEnableNoMarker();
            }
        });
        rl_myloc_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle for the user's own position. With no marker, it runs the permission and
                // settings checks and then fetches a fix. With a marker, it removes it, recentres
                // on the device and clears the highlight.
                if (currentMarker == null) {
                    confirmLocEnable();
                } else {
                    currentMarker.remove();
                    currentMarker = null;
                    showDevice();
                    iv_my_loc.setColorFilter(Color.BLACK);
                    rl_myloc_view.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });
        cv_current_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapTab = true;
            }
        });
        iv_btn_sheet_open.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomSheet();
            }
        });
        iv_daily_playback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback toggle. Turning it off removes all segments and recentres on the
                // device. Turning it on draws activity.locs and frames them.
                if (activity.showPolyline) {
                    activity.showPolyline = false;
                    hidePolyline();
                    showDevice();
                    iv_playback.setColorFilter(Color.BLACK);
                    iv_daily_playback.setBackgroundResource(R.drawable.bg_locator);
                } else {
                    activity.showPolyline = true;
                    iv_playback.setColorFilter(Color.WHITE);
                    iv_daily_playback.setBackgroundResource(R.drawable.bg_locator_selected);
                    buildPolyLines(true);
                }

            }
        });
        iv_additional_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extra-marker toggle. The activity flag is flipped first, so refreshFragment sees
                // the same state on its next pass.
                if (activity.extraMarkers) {
                    activity.extraMarkers = false;
                    hideExtraMarkers();
                    iv_marker.setColorFilter(Color.BLACK);
                    iv_additional_marker.setBackgroundResource(R.drawable.bg_locator);
                } else {
                    activity.extraMarkers = true;
                    iv_marker.setColorFilter(Color.WHITE);
                    iv_additional_marker.setBackgroundResource(R.drawable.bg_locator_selected);
                    showExtraMarkers();
                }

            }
        });
        // Applies the current asset immediately, so the buttons show correct visibility before the
        // first live update.
        refreshFragment();
        addListnerForBottom();
        // The timeline request runs only for assets with the timeline feature; its answer arrives
        // in onResponse as type 1.
        if (activity.getAsset() != null && activity.getAsset().isTimelineEnable()) {
            process(1);
        }

    }

    /**
     * Removes every playback segment from the map and empties the list, so buildPolyLines always
     * starts from a blank map.
     */
    private void hidePolyline() {
        if (polyline != null) {
            polyline.remove();
        }
        for (Polyline line : polylines) {
            line.remove();
        }
        polylines.clear();
    }

    /**
     * Gate before opening the chase dialog. A location mode of -1 leads to a fine-location
     * permission request with request code 1, with this fragment registered as the activity's
     * permissionReceived. Location off or battery-saving mode shows a localized notice through
     * buildMapNoGps. Any other mode opens the dialog.
     */
    private void confirmLocEnableNoMarker() {
        int locationMode = Utils.getLocationMode(activity);
        if (locationMode == -1) {
            activity.permissionReceived = this;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.location_disabled)), activity);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.GPS_battery_mode)), activity);
        } else {
            // The dialog gets the asset field, which holds the last refreshed asset; newer data
            // reaches it later through updatedLiveData.
            newFragment = ChaseDialogFragment.newInstance(asset, instance);
            // Checked so a dialog that is already showing is not shown again.
            if (!newFragment.isAdded()) {
                newFragment.show(activity.getSupportFragmentManager(), "chaseMap");
            }
        }
    }

    /**
     * Same gate as confirmLocEnableNoMarker, but with request code 5, and its success path starts
     * a one-shot user location fetch through locationInit.
     */
    private void confirmLocEnable() {
        int locationMode = Utils.getLocationMode(activity);
        if (locationMode == -1) {
            activity.permissionReceived = this;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.location_disabled)), activity);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.GPS_battery_mode)), activity);
        } else {
            locationInit();
        }
    }

    /**
     * Re-runs the gate that issued the permission request. Type 1 mirrors confirmLocEnableNoMarker
     * and type 5 mirrors confirmLocEnable, so a mode still at -1 asks for permission again. Other
     * type values are ignored.
     */
    @Override
    public void onPermissionReceived(int type) {
        if (type == 1) {
            int locationMode = Utils.getLocationMode(activity);
            if (locationMode == -1) {
                activity.permissionReceived = this;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.location_disabled)), activity);
            } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.GPS_battery_mode)), activity);
            } else {
                newFragment = ChaseDialogFragment.newInstance(asset, instance);
                if (!newFragment.isAdded()) {
                    newFragment.show(activity.getSupportFragmentManager(), "chaseMap");
                }
            }
        }
        if (type == 5) {
            int locationMode = Utils.getLocationMode(activity);
            if (locationMode == -1) {
                activity.permissionReceived = this;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 5);
            } else if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.location_disabled)), activity);
            } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                Utils.buildMapNoGps(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.GPS_battery_mode)), activity);
            } else {
                locationInit();
            }
        }
    }

    /**
     * Fills the driver panel when the asset has a driver. This covers the name, the call button, a
     * rounded thumbnail that opens full screen when tapped, and optional helper and attendant rows
     * behind a show/hide toggle. Without a driver, the panel, its heading and its separator are
     * all hidden.
     */
    private void driverInfo(final Asset asset) {
        if (asset != null && asset.getDriver() != null) {
            rl_driver_details.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_driver_heading).setVisibility(View.VISIBLE);
            v_seprator.setVisibility(View.VISIBLE);
            tv_driver_name.setText(asset.getDriver().getName());
            iv_driver_calling.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The number is read at tap time from the asset captured when the panel was
                    // last built.
                    Utils.calling(asset.getDriver().getContact(), activity);
                }
            });
            // The thumbnail and its tap handler are set only for a non-empty URL, so a driver
            // without a photo keeps whatever the image view already shows.
            if (Utils.isNotEmpty(asset.getDriver().getThumb())) {
                Picasso.with(activity).
                        load(asset.getDriver().getThumb()).
                        placeholder(getResources().getDrawable(R.drawable.driver)).
                        fit().centerCrop().transform(new RoundedTransformation(300, 1)).
                        into(iv_driver_icon);
                iv_driver_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, ImageViewer.class);
                        intent.putExtra("data", asset.getDriver().getThumb());
                        startActivity(intent);
                    }
                });
            }

            // Declared final because the read-more listener below toggles this container's
            // visibility.
            final LinearLayout layout = (LinearLayout) findViewById(R.id.ll_helper_attendant);
            LinearLayout ll_helper = (LinearLayout) findViewById(R.id.ll_helper);
            FontTextView tv_helper_name = (FontTextView) findViewById(R.id.tv_helper_name);
            ImageView iv_helper_calling = (ImageView) findViewById(R.id.iv_helper_calling);
            LinearLayout ll_attendant = (LinearLayout) findViewById(R.id.ll_attendant);
            FontTextView tv_attendant_name = (FontTextView) findViewById(R.id.tv_attendant_name);
            final FontTextView tv_read_more = (FontTextView) findViewById(R.id.tv_read_more);

            if (Utils.isNotEmpty(asset.getDriver().getHelperName())) {
                ll_helper.setVisibility(View.VISIBLE);
                tv_helper_name.setText(asset.getDriver().getHelperName());
                // The helper's call button appears only when a helper number exists; a name alone
                // shows just the text.
                if (Utils.isNotEmpty(asset.getDriver().getHelperNo())) {
                    iv_helper_calling.setVisibility(View.VISIBLE);
                    iv_helper_calling.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.calling(asset.getDriver().getHelperNo(), activity);
                        }
                    });
                } else {
                    iv_helper_calling.setVisibility(View.GONE);
                }
            } else {
                ll_helper.setVisibility(View.GONE);
            }
            if (Utils.isNotEmpty(asset.getDriver().getAttendantName())) {
                ll_attendant.setVisibility(View.VISIBLE);
                tv_attendant_name.setText(asset.getDriver().getAttendantName());
            } else {
                ll_attendant.setVisibility(View.GONE);
            }
            // The read-more toggle is hidden when there is neither a helper nor an attendant to
            // reveal.
            if (!Utils.isNotEmpty(asset.getDriver().getHelperName()) && !Utils.isNotEmpty(asset.getDriver().getAttendantName())) {
                tv_read_more.setVisibility(View.GONE);
            } else {
                tv_read_more.setVisibility(View.VISIBLE);
                tv_read_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the container and swaps the link text between the
                        // localized "show" and "hide" strings.
                        if (layout.getVisibility() == View.VISIBLE) {
                            layout.setVisibility(View.GONE);
                            tv_read_more.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.show_more_info)));
                        } else {
                            layout.setVisibility(View.VISIBLE);
                            tv_read_more.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.hide_more_info)));
                        }
                    }
                });
            }


        } else {
            rl_driver_details.setVisibility(View.GONE);
            findViewById(R.id.tv_driver_heading).setVisibility(View.GONE);
            v_seprator.setVisibility(View.GONE);
        }

    }

    /**
     * Requests the map once. The callback stores it, turns on traffic if the customer setting
     * allows, sets the sheet padding, places the device marker, and installs the camera listener
     * that drives the device and route buttons. Until the callback runs, googleMap is null and the
     * methods that check it do nothing.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(
                    new OnMapReadyCallback() {

                        @Override
                        public void onMapReady(GoogleMap googleMap) {
                            AssetLiveFragment.this.googleMap = googleMap;
                            // Shows a localized toast if the map could not be provided, and skips
                            // all further setup.
                            if (AssetLiveFragment.this.googleMap == null) {
                                Toast.makeText(getActivity(), Utils.getLocaleValue(activity, getResources().getString(R.string.unable_maps)), Toast.LENGTH_SHORT).show();
                            } else {
                                if (activity.customerShowTraffic()) {
                                    AssetLiveFragment.this.googleMap.setTrafficEnabled(true);
                                }
                                buildPadding();
                                setPaddingGoogleIcon();
                                // Zoom gestures are enabled only when the current-location card
                                // has not been tapped before the map arrived.
                                if (!mapTab) {
                                    AssetLiveFragment.this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
                                }
                                setCurrentDeviceLocation();
                                // After every camera move, the visible region decides whether the
                                // "back to device" and "route" buttons are needed.
                                AssetLiveFragment.this.googleMap.setOnCameraChangeListener(
                                        new GoogleMap.OnCameraChangeListener() {

                                            @Override
                                            public void onCameraChange(CameraPosition position) {
                                                LatLngBounds latLngBounds = AssetLiveFragment.this.googleMap.getProjection().getVisibleRegion().latLngBounds;
                                                if (locationMarker != null && AssetLiveFragment.this.googleMap != null) {
                                                    if (latLngBounds.contains(locationMarker.getPosition())) {
                                                        iv_current_loc_container.setVisibility(View.GONE);
                                                    } else {
                                                        iv_current_loc_container.setVisibility(View.VISIBLE);
                                                    }
                                                }
                                                if (routeIconVisible(latLngBounds)) {
                                                    rl_route_view.setVisibility(View.VISIBLE);
                                                } else {
                                                    rl_route_view.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                // Clearing mapTab here means a later map load would enable zoom
                                // gestures again.
                                AssetLiveFragment.this.googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                    @Override
                                    public void onMapClick(LatLng latLng) {
                                        mapTab = false;
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Returns true when at least one route point lies outside the given bounds. With no route or
     * null bounds it returns false, so the route button stays hidden. For example, three route
     * points with one off-screen return true.
     */
    private boolean routeIconVisible(LatLngBounds latLngBounds) {
        if (routeBoundFind != null && !routeBoundFind.isEmpty() && latLngBounds != null) {
            for (LatLng latLng : routeBoundFind) {
                if (!latLngBounds.contains(latLng)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets the bottom sheet's peek height to the sum of the address row, the current-location card
     * and, when measured, the header tab. For example, 120 + 80 + 0 gives a 200-pixel peek. A zero
     * sum means nothing is laid out yet, so the current peek height is left as it is.
     */
    private void buildPadding() {
        if (cv_current_loc != null) {
            // The behaviour is taken from the parent of cv_parent_bottom, which must be the view
            // carrying the BottomSheetBehavior.
            BottomSheetBehavior bsb = BottomSheetBehavior.from((View) cv_parent_bottom.getParent());
            int measuredHeight = device_address_layout.getMeasuredHeight() + cv_current_loc.getMeasuredHeight() + ((ll_header_tab != null && ll_header_tab.getMeasuredHeight() > 0) ? ll_header_tab.getMeasuredHeight() : 0);
            if (measuredHeight > 0) {
                Log.e("measuredHeight", measuredHeight + "");
                bsb.setPeekHeight(measuredHeight);
            }
        }
    }

    /**
     * Waits 2000 ms so the sheet's rows have been measured. It then sets the peek height, pads the
     * map's bottom by the peek height plus 50, reveals the sheet and recentres on the device. For
     * example, a 200-pixel peek gives 250 pixels of bottom padding, keeping the map's centre and
     * logo above the sheet. The isAvailable check skips the work if the fragment is gone by then.
     */
    private void setPaddingGoogleIcon() {
        Handler refreshUI = new Handler();
        refreshUI.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (googleMap != null && cv_current_loc != null && isAvailable()) {
                    BottomSheetBehavior bsb = BottomSheetBehavior.from((View) cv_parent_bottom.getParent());
                    int peekHeight = device_address_layout.getMeasuredHeight() + cv_current_loc.getMeasuredHeight() + ((ll_header_tab != null && ll_header_tab.getMeasuredHeight() > 0) ? ll_header_tab.getMeasuredHeight() : 0);
                    bsb.setPeekHeight(peekHeight);
                    googleMap.setPadding(5, 5, 5, peekHeight + 50);
                    bottom_sheet.setVisibility(View.VISIBLE);
                    showDevice();
                }
            }
        }, 2000);
    }

    /**
     * Applies only the map's bottom padding, after a 100 ms delay. It is used from the sheet
     * callback, where the sheet state has just changed.
     */
    private void setPaddingGoogleIconOnly(final Integer peekHeight) {
        Handler refreshUI = new Handler();
        refreshUI.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (googleMap != null && cv_current_loc != null) {
                    googleMap.setPadding(5, 5, 5, peekHeight);
                }
            }
        }, 100);
    }

    /**
     * Brings a hidden sheet back to its collapsed peek state.
     */
    private void openBottomSheet() {
        BottomSheetBehavior.from((View) cv_parent_bottom.getParent()).setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Keeps the map padding in step with the sheet. When it is hidden, the reopen button appears
     * and the padding drops to 0. In any other state, the padding is the card height plus 50 plus
     * the header tab height; for example, 80 + 50 + 60 gives 190 pixels.
     */
    private void addListnerForBottom() {
        BottomSheetBehavior bsb = BottomSheetBehavior.from((View) cv_parent_bottom.getParent());
        bsb.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    iv_btn_sheet_open.setVisibility(View.VISIBLE);
                    setPaddingGoogleIconOnly(0);
                } else {
                    iv_btn_sheet_open.setVisibility(View.GONE);
                    int height = 0;
                    if (ll_header_tab != null && ll_header_tab.getMeasuredHeight() > 0) {
                        height = ll_header_tab.getMeasuredHeight();
                    }
                    final Integer peekHeight = cv_current_loc.getMeasuredHeight() + 50 + height;
                    setPaddingGoogleIconOnly(peekHeight);
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    /**
     * Draws the asset's planned route once: start and end flags, a fixed-color geodesic polyline,
     * and numbered stop markers. It also collects every coordinate and stop into routeBoundFind
     * and boundsRoute for the route button. routeDrawn is set only when a route exists, so an
     * asset without one lets a later asset draw.
     */
    private void routeDraw(final Asset asset) {
        if (googleMap != null && asset != null && !routeDrawn) {
            if (asset.getRoute() != null) {
                routeDrawn = true;
                // Route bookkeeping is reset before drawing. routeBoundFind drives the route
                // button's visibility, and markerMap drives the stop info windows.
                routeBoundFind.clear();
                boundsRoute = null;
                markerMap.clear();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if (asset.getRoute().getStart() != null && asset.getRoute().getStart().getGeo() != null) {
                    // With a custom icon, the start marker is added only when Picasso delivers the
                    // bitmap. onBitmapFailed is empty, so a failed download leaves no start
                    // marker.
                    if (asset.getRoute().getStart().getIcon() != null) {
                        Picasso.with(activity).
                                load(asset.getRoute().getStart().getIcon()).
                                placeholder(activity.getResources().getDrawable(R.drawable.starting_flag)).
                                into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        googleMap.addMarker(new MarkerOptions().
                                                icon(BitmapDescriptorFactory.fromBitmap(bitmap)).
                                                position(new LatLng(asset.getRoute().getStart().getGeo().getLat(), asset.getRoute().getStart().getGeo().getLng())).
                                                title(Utils.getLocaleValue(activity, getResources().getString(R.string.started))));
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                    } else {
                        googleMap.addMarker(new MarkerOptions().
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_flag)).
                                position(new LatLng(asset.getRoute().getStart().getGeo().getLat(), asset.getRoute().getStart().getGeo().getLng())).
                                title(Utils.getLocaleValue(activity, getResources().getString(R.string.started))));
                    }

                }
                // The end marker follows the same two paths as the start marker, with the
                // destination flag and the "finished" title.
                if (asset.getRoute().getEnd() != null) {
                    if (asset.getRoute().getEnd().getIcon() != null) {
                        Picasso.with(activity).
                                load(asset.getRoute().getEnd().getIcon()).
                                placeholder(activity.getResources().getDrawable(R.drawable.destination_flag)).
                                into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        googleMap.addMarker(new MarkerOptions().
                                                icon(BitmapDescriptorFactory.fromBitmap(bitmap)).
                                                position(new LatLng(asset.getRoute().getEnd().getGeo().getLat(), asset.getRoute().getEnd().getGeo().getLng())).
                                                title(Utils.getLocaleValue(activity, getResources().getString(R.string.finished))));
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                    } else {
                        googleMap.addMarker(new MarkerOptions().
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_flag)).
                                position(new LatLng(asset.getRoute().getEnd().getGeo().getLat(), asset.getRoute().getEnd().getGeo().getLng())).
                                title(Utils.getLocaleValue(activity, getResources().getString(R.string.finished))));
                    }
                }
                // Every route coordinate goes into routeBoundFind and the local bounds, so both
                // the route button's visibility and its zoom cover the whole line.
                if (asset.getRoute().getCoordinates() != null && !asset.getRoute().getCoordinates().isEmpty()) {
                    PolylineOptions polylineOptionsRoute = new PolylineOptions();
                    List<LatLng> latLngs = new ArrayList<>();
                    for (Coordinate coordinate : asset.getRoute().getCoordinates()) {
                        LatLng latLng = new LatLng(coordinate.getLat(), coordinate.getLng());
                        routeBoundFind.add(latLng);
                        latLngs.add(latLng);
                        builder.include(latLng);
                    }
                    polylineOptionsRoute.addAll(latLngs);
                    polylineOptionsRoute.width(10f);
                    polylineOptionsRoute.geodesic(true);
                    polylineOptionsRoute.color(Color.parseColor("#4682b4"));
                    googleMap.addPolyline(polylineOptionsRoute);
                }
                if (asset.getRoute().getStops() != null && !asset.getRoute().getStops().isEmpty()) {
                    if (asset.getRoute().getStops() != null && !asset.getRoute().getStops().isEmpty()) {
                        // Stop labels count from 1 in list order, so the third stop shows "3" in
                        // its marker.
                        int counter = 1;
                        for (RouteStop stop : asset.getRoute().getStops()) {
                            LatLng latLng =  new LatLng(stop.getLat(), stop.getLng());
                            routeBoundFind.add(latLng);
                            LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View v = vi.inflate(R.layout.custom_marker_layout, null);
                            FontTextView count_txt = (FontTextView) v.findViewById(R.id.num_txt);
                            count_txt.setText(String.valueOf(counter));
                            MarkerOptions markerOptions = new MarkerOptions();
                            // The inflated stop layout is rendered to a bitmap because map markers
                            // take bitmap icons, not views.
                            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(activity, v)));
                            markerOptions.position(latLng);
                            Marker marker = googleMap.addMarker(markerOptions);
                            // Maps the marker to its stop so prepareInfoView can show the stop's
                            // name, date and address.
                            markerMap.put(marker, stop);
                            // The same adapter, this fragment, is installed for every stop;
                            // setting it once per stop has the same effect as setting it once.
                            googleMap.setInfoWindowAdapter(instance);
                            builder.include(latLng);
                            counter++;
                        }
                    }
                }
                // LatLngBounds.Builder.build throws IllegalStateException when no point was
                // included, so bounds are built only when route points were collected. The start
                // and end flags are not part of these bounds.
                boundsRoute = routeBoundFind.isEmpty() ? null : builder.build();
            }
        }
    }

    /**
     * Removes every extra marker and clears both its list and its info map, so refreshFragment's
     * empty-map test reads as "not drawn".
     */
    private void hideExtraMarkers() {
        if (!additionalMarkers.isEmpty()) {
            for (Marker marker : additionalMarkers) {
                marker.remove();
            }
            additionalMarkers.clear();
        }
        extraMarkerMap.clear();
    }

    /**
     * Adds one marker per entry in the asset's marker list and records each in extraMarkerMap and
     * additionalMarkers. An entry without an icon gets the default current_loc drawable straight
     * away. An entry with an icon is added when Picasso finishes, with the default drawable on
     * failure, so these markers appear later and in completion order.
     */
    private void showExtraMarkers() {
        if (googleMap != null && activity.getAsset() != null && activity.getAsset().getMarkers() != null) {
            if (!activity.getAsset().getMarkers().isEmpty()) {
                for (final GeoData geo : activity.getAsset().getMarkers()) {
                    if (geo.getIcon() != null) {
                        Picasso.with(activity).
                                load(geo.getIcon()).
                                placeholder(activity.getResources().getDrawable(R.drawable.location_marker)).
                                into(new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        Marker marker = googleMap.addMarker(new MarkerOptions().
                                                icon(BitmapDescriptorFactory.fromBitmap(bitmap)).
                                                position(new LatLng(geo.getLat(), geo.getLng())));
                                        extraMarkerMap.put(marker, geo.getAddInfo());
                                        additionalMarkers.add(marker);
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {
                                        Marker marker = googleMap.addMarker(new MarkerOptions().
                                                position(new LatLng(geo.getLat(), geo.getLng())).
                                                icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc)));
                                        extraMarkerMap.put(marker, geo.getAddInfo());
                                        additionalMarkers.add(marker);
                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                });
                    } else {
                        Marker marker = googleMap.addMarker(new MarkerOptions().
                                position(new LatLng(geo.getLat(), geo.getLng())).
                                icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc)));
                        extraMarkerMap.put(marker, geo.getAddInfo());
                        additionalMarkers.add(marker);
                    }
                }
            }
        }
    }

    /**
     * Turns a view into a bitmap. It measures and lays the view out against the screen's pixel
     * size, then draws it onto an ARGB_8888 canvas of its measured size. The context must be an
     * Activity, because the display metrics come from its window manager.
     */
    private Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Centres the camera on the asset at zoom 15 and creates the device marker, anchored at its
     * centre and drawn flat. EMPLOYEE assets with a thumbnail get their marker later through
     * BitMapAsyncTask and getImageBitMap. Those without one get a default user icon under a title
     * badge. Other assets get a tinted vehicle icon, but only when both color and type are set.
     * Whatever the outcome, the driver panel and route are then refreshed.
     */
    private void setCurrentDeviceLocation() {
        if (activity != null) {
            // Needs a live fragment, an asset and its geo data. Without them no camera move or
            // marker happens, but driverInfo and routeDraw below still run.
            if (isAvailable() && activity.getAsset() != null && activity.getAsset().getGeoData() != null) {
                // Syncs the "previous" asset, so refreshFragment's next comparison starts from the
                // point where this marker was placed.
                asset = activity.getAsset();
                CameraUpdate myLoc = CameraUpdateFactory.newLatLngZoom(new LatLng(activity.getAsset().getGeoData().getLat(), activity.getAsset().getGeoData().getLng()), 15f);
                currentDeviceLoc = new LatLng(activity.getAsset().getGeoData().getLat(), activity.getAsset().getGeoData().getLng());
                googleMap.animateCamera(myLoc);
                markerOption = new MarkerOptions();
                markerOption.position(new LatLng(activity.getAsset().getGeoData().getLat(), activity.getAsset().getGeoData().getLng()));
                markerOption.anchor(0.5f, 0.5f);
                markerOption.flat(true);
                if (asset.getAssetType().equals("EMPLOYEE")) {
                    if (asset.getThumb() != null) {
                        // The download result comes back through getImageBitMap, which builds the
                        // marker from the markerOption prepared above.
                        new BitMapAsyncTask(instance).execute(asset.getThumb());
                    } else {
                        IconGenerator iconFactory = new IconGenerator(activity);
                        View myView = LayoutInflater.from(activity).inflate(R.layout.custom_marker, null);
                        ImageView marker_image = (ImageView) myView.findViewById(R.id.iv_marker);
                        FontTextView tv_veh_number = (FontTextView) myView.findViewById(R.id.tv_veh_number);
                        if (asset.getColor() != null) {
                            tv_veh_number.setBackgroundColor(Color.parseColor(asset.getColor()));
                            // The badge text is white on a dark asset color and black on a light
                            // one, to keep the title readable.
                            if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
                                tv_veh_number.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                tv_veh_number.setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                        if (asset.getTitle() != null) {
                            tv_veh_number.setText(asset.getTitle());
                        }
                        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.user);
                        // The default user image is scaled to a square of emp_icon_size on each
                        // side, the same size used for downloaded thumbnails.
                        Bitmap resized = Bitmap.createScaledBitmap(bm, getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);
                        marker_image.setImageBitmap(resized);
                        iconFactory.setContentView(myView);
                        iconFactory.setBackground(null);
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                        // The return-to-device button shows the same image as the marker.
                        iv_current_loc.setImageBitmap(resized);
                        locationMarker = googleMap.addMarker(markerOption);
                    }
                } else {
                    if (asset.getColor() != null && asset.getType() != null) {
                        // The tinted icon is generated twice, once for the marker and once for the
                        // return-to-device button.
                        markerOption.icon(BitmapDescriptorFactory.fromBitmap(changeBitmapColor(Color.parseColor(activity.getAsset().getColor()), asset.getType())));
                        iv_current_loc.setImageBitmap(changeBitmapColor(Color.parseColor(activity.getAsset().getColor()), asset.getType()));
                        locationMarker = googleMap.addMarker(markerOption);
                    }
                }
            }
            // Driver details are rebuilt even when the map or asset data was not ready for the
            // marker. routeDraw checks for the map itself and draws the route only once.
            driverInfo(activity.getAsset());
            routeDraw(activity.getAsset());
        }
    }

    /**
     * Converts a platform Location into a map LatLng, keeping only latitude and longitude.
     */
    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Builds a single-color marker bitmap. ASSET and EMPLOYEE types, compared without case, use
     * the personal-device drawable, and everything else uses the vehicle image for the given type.
     * The drawable is copied into a mutable ARGB bitmap and redrawn onto itself through a SRC_IN
     * filter. Every non-transparent pixel takes the given color while the transparency is kept, so
     * a red color gives a red silhouette of the icon.
     */
    private Bitmap changeBitmapColor(int color, String type) {
        Bitmap mutableBitmap;
        int img_type;
        if (activity.getAsset().getAssetType().equalsIgnoreCase("ASSET") || activity.getAsset().getAssetType().equalsIgnoreCase("EMPLOYEE")) {
            img_type = R.drawable.prsnl_dvc_marker;
        } else {
            img_type = Utils.getVehicleImgType(type);
        }
        Bitmap img = BitmapFactory.decodeResource(getResources(), img_type);
        mutableBitmap = img.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(mutableBitmap, 0, 0, paint);
        return mutableBitmap;
    }

    /**
     * Slides the device marker from its current on-screen position to endLocation over
     * TrackApplication.live milliseconds. startLocation is used only for the bearing, so the
     * rotation reflects the reported move even when an earlier animation left the marker between
     * points. Nothing happens while there is no device marker.
     */
    public void animateMarker(final Location startLocation, final Location endLocation) {

        if (locationMarker != null) {
            final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.LinearFixed();
            final ValueAnimator valueAnimator = new ValueAnimator();
            // Starting from the marker's actual position, rather than startLocation, avoids a jump
            // when a new update arrives before the previous animation ends.
            final LatLng startPosition = locationMarker.getPosition();
            final float bearing = getBearing(toLatLng(startLocation), toLatLng(endLocation));
            valueAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {

                            try {
                                // The marker can be removed while frames are still running, so
                                // each frame checks it first.
                                if (locationMarker == null) {
                                    return;
                                }
                                float v =
                                        valueAnimator.getAnimatedFraction();
                                // The animated fraction runs from 0 to 1. At 0.5 the marker sits
                                // halfway between its start and the target, taking the shorter way
                                // around the 180th meridian.
                                LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toLatLng(endLocation));
                                // EMPLOYEE markers keep their upright badge; other asset icons are
                                // rotated to face the direction of travel.
                                if (!asset.getAssetType().equals("EMPLOYEE")) {
                                    locationMarker.setRotation(bearing);
                                }
                                locationMarker.setPosition(newPosition);
                                // Any open info window is closed on each frame, since its content
                                // would otherwise stay anchored to an old position.
                                locationMarker.hideInfoWindow();
                            } catch (Exception e) {
                            }
                        }
                    });
            valueAnimator.setFloatValues(0, 1);
            valueAnimator.setDuration(TrackApplication.live);
            valueAnimator.start();
        }
    }

    /**
     * Method to find the bearing of the two latlng
     */
    private float getBearing(LatLng startPosition, LatLng endPosition) {

        // Gives a heading in degrees clockwise from north, chosen by quadrant from atan(longitude
        // difference / latitude difference). For example, (0,0) to (1,1) takes the first branch
        // and gives atan(1) = 45°, while (1,0) to (0,1) takes the second and gives (90 − 45) + 90
        // = 135°. Equal latitudes make the ratio infinite, so atan gives 90°; (0,0) to (0,1) then
        // yields 90°, due east.
        double diffLat = Math.abs(startPosition.latitude - endPosition.latitude);
        double diffLng = Math.abs(startPosition.longitude - endPosition.longitude);
        if (startPosition.latitude < endPosition.latitude && startPosition.longitude < endPosition.longitude) {
            return (float) (Math.toDegrees(Math.atan(diffLng / diffLat)));
        } else if (startPosition.latitude >= endPosition.latitude && startPosition.longitude < endPosition.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(diffLng / diffLat))) + 90);
        } else if (startPosition.latitude >= endPosition.latitude && startPosition.longitude >= endPosition.longitude) {
            return (float) (Math.toDegrees(Math.atan(diffLng / diffLat)) + 180);
        } else if (startPosition.latitude < endPosition.latitude && startPosition.longitude >= endPosition.longitude) {
            return (float) ((90 - Math.toDegrees(Math.atan(diffLng / diffLat))) + 270);
        }
        return -1;
    }

    /**
     * The three animation-listener hooks belong to the refresh icon's spin started in process(0).
     * That spin stops in onResponse, so no action is taken at its start, repeat or end.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    /**
     * The network-error and timeout hooks of APICallBack are left without action; the refresh icon
     * keeps spinning until onResponse runs.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Stops the refresh spin for every response. Type 0 writes the looked-up address and redoes
     * the sheet padding. Type 1 fills the header widgets and the timeline, using getMsg or else
     * getEd as the text shown when there are no items.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        iv_refresh_address.clearAnimation();
        switch (type) {
            case 0:
                // The response is cast to Reverse only after Utils.handleResponse accepts it.
                if (Utils.handleResponse(this, error, response, activity, type)) {
                    Reverse reverse = (Reverse) response;
                    if (reverse != null) {
                        tv_device_address.setText(reverse.getAddress());
                        // The new address can change the peek row's height, so the padding is
                        // measured again straight away and once more after the delay.
                        buildPadding();
                        setPaddingGoogleIcon();
                    }
                    break;
                }
                // an unhandled reverse lookup falls through to the timeline handling
            case 1:
                // The timeline call uses the longer handleResponse overload; the result is cast to
                // TrackSummaryResponse only when it is accepted.
                if (Utils.handleResponse(this, error, response, activity, false, false, true, type)) {
                    TrackSummaryResponse trackSummaryResponse = (TrackSummaryResponse) response;
                    buildSummaryView(trackSummaryResponse.getWidgets());
                    timeLine(trackSummaryResponse.getItems(), (trackSummaryResponse.getMsg() != null ? trackSummaryResponse.getMsg() : trackSummaryResponse.getEd()));
                    // The header tab just filled changes the peek height, so both padding passes
                    // run again.
                    buildPadding();
                    setPaddingGoogleIcon();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the day's timeline from scratch on every call. Each item becomes a row with a
     * colored connector and dot, a rounded colored box, an icon, a label, an optional date and
     * duration, an optional address and info chips. An empty or null list hides the timeline and
     * shows the error view; that view's text changes only when msg is non-empty.
     */
    private void timeLine(List<TrackWidgetItem> items, String msg) {
        ll_timeline.removeAllViews();
        if (items != null && !items.isEmpty()) {
            ll_timeline.setVisibility(View.VISIBLE);
            tv_error.setVisibility(View.GONE);
            for (final TrackWidgetItem item : items) {
                View view = LayoutInflater.from(activity).inflate(R.layout.track_summary_timeline_item, null);
                final ImageView next = (ImageView) view.findViewById(R.id.iv_arrow);
                final LinearLayout llBox = (LinearLayout) view.findViewById(R.id.ll_box);
                FontTextView label = (FontTextView) view.findViewById(R.id.tv_label);
                FontTextView tvDate = (FontTextView) view.findViewById(R.id.tv_date);
                LinearLayout llAddress = (LinearLayout) view.findViewById(R.id.ll_address);
                FontTextView tvAddress = (FontTextView) view.findViewById(R.id.tv_address);
                View vRound = view.findViewById(R.id.view_divider);
                ImageView ivDot = (ImageView) view.findViewById(R.id.iv_dot);
                final ImageView ivImage = (ImageView) view.findViewById(R.id.iv_image);
                LinearLayout llInfo = (LinearLayout) view.findViewById(R.id.ll_info);
                // Every color field goes through Color.parseColor, so each item needs parseable
                // iconBgColor, bgColor and textColor strings.
                vRound.setBackgroundColor(Color.parseColor(item.getIconBgColor()));
                ivDot.setColorFilter(Color.parseColor(item.getIconBgColor()));
                next.setColorFilter(Color.parseColor(item.getBgColor()));
                llBox.setBackground(Utils.roundedBox(Color.parseColor(item.getBgColor()), 10, 0, Color.parseColor(item.getBgColor())));
                Picasso.with(activity).
                        load(item.getIcon()).
                        placeholder(getResources().getDrawable(R.drawable.ic_marker)).
                        into(ivImage);
                label.setText(item.getLabel());
                label.setTextColor(Color.parseColor(item.getTextColor()));
                // The date line combines whatever is present. Date "10:30" with time taken "15
                // min" shows "10:30 ( 15 min )", and time taken alone shows just "15 min".
                if ((item.getDate() != null) || (item.getTimeTaken() != null)) {
                    tvDate.setVisibility(View.VISIBLE);
                    String date = "";
                    if (item.getDate() != null) {
                        date = item.getDate();
                    }
                    if (item.getTimeTaken() != null) {
                        if (item.getDate() != null) {
                            date += " ( " + item.getTimeTaken() + " )";
                        } else {
                            date = item.getTimeTaken();
                        }
                    }
                    tvDate.setText(date);
                    tvDate.setTextColor(Color.parseColor(item.getTextColor()));
                } else {
                    tvDate.setVisibility(View.GONE);
                }
                if (item.getAddress() != null) {
                    llAddress.setVisibility(View.VISIBLE);
                    tvAddress.setTextColor(Color.parseColor(item.getTextColor()));
                    tvAddress.setText(item.getAddress());
                } else {
                    llAddress.setVisibility(View.GONE);
                }
                infoView(item.getInfo(), llInfo);
                // The connector line is sized after layout, once the box's real height is known.
                setViewHeight(llBox, vRound);
                ll_timeline.addView(view);
            }

        } else {
            ll_timeline.setVisibility(View.GONE);
            tv_error.setVisibility(View.VISIBLE);
            if (Utils.isNotEmpty(msg)) {
                tv_error.setText(msg);
            }
        }
    }

    private void setViewHeight(final LinearLayout llBox, final View view) {
        llBox.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = llBox.getMeasuredHeight();
                // Sized already: setting the params again would ask for another layout, and so on.
                if (view.getLayoutParams() != null && view.getLayoutParams().height == height + 20) {
                    return;
                }
                // The params are created and then the centring rule is added; the cast below needs
                // the parent to accept RelativeLayout params.
                view.setLayoutParams(new RelativeLayout.LayoutParams(5, height + 20));
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                view.setLayoutParams(params);
            }
        });
    }

    /**
     * Fills one timeline item's info chips. An entry is skipped only when both value and icon are
     * null. An entry with empty strings still adds a row whose icon and text are hidden, because
     * the checks inside use isNotEmpty.
     */
    private void infoView(List<TrackWidget> info, LinearLayout llInfo) {
        llInfo.removeAllViews();
        if (info != null && !info.isEmpty()) {
            llInfo.setVisibility(View.VISIBLE);
            for (TrackWidget item : info) {
                if (item.getValue() != null || item.getIcon() != null) {
                    View v = LayoutInflater.from(activity).inflate(R.layout.track_summary_info_item, null);
                    ImageView icon = (ImageView) v.findViewById(R.id.iv_icon);
                    FontTextView value = (FontTextView) v.findViewById(R.id.tv_value);
                    if (Utils.isNotEmpty(item.getIcon())) {
                        icon.setVisibility(View.VISIBLE);
                        Picasso.with(activity).
                                load(item.getIcon()).
                                placeholder(getResources().getDrawable(R.drawable.default_user)).
                                into(icon);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                    if (Utils.isNotEmpty(item.getValue())) {
                        value.setVisibility(View.VISIBLE);
                        value.setText(item.getValue());
                        // Applied only when a value is shown, so entries with just an icon do not
                        // need a text color.
                        value.setTextColor(Color.parseColor(item.getTextColor()));
                    } else {
                        value.setVisibility(View.GONE);
                    }
                    llInfo.addView(v);
                }
            }
        } else {
            llInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the header tab with one equal-width cell per summary widget: width 0 and weight 1, so
     * four widgets each take a quarter. The label and value are colored, and a tap on the label
     * shows the widget's hint when there is one. The tab's measured height feeds the sheet's peek
     * height and the map padding.
     */
    private void buildSummaryView(List<TrackWidget> widgets) {
        ll_header_tab.removeAllViews();
        if (widgets != null && !widgets.isEmpty()) {
            for (final TrackWidget widget : widgets) {
                View view = LayoutInflater.from(activity).inflate(R.layout.track_summary_widget_item, null);
                FontTextView label = (FontTextView) view.findViewById(R.id.tv_label);
                FontTextView value = (FontTextView) view.findViewById(R.id.tv_text);
                LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
                label.setText(widget.getLabel());
                label.setTextColor(Color.parseColor(widget.getLabelC()));
                value.setTextColor(Color.parseColor(widget.getTextColor()));
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Utils.isNotEmpty(widget.getHint())) {
                            Utils.popUpWindow(v, widget.getHint(), activity, app);
                        }
                    }
                });
                // The cell border uses the widget's text color and the fill uses its icon
                // background color.
                llContainer.setBackground(Utils.roundedBox(Color.parseColor(widget.getTextColor()), 10, 1, Color.parseColor(widget.getIconBgColor())));
                value.setText(widget.getValue());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                ll_header_tab.addView(view, params);
            }

        }
    }

    /**
     * Starts one of the two requests, whose answers come back to onResponse under the same type.
     * Type 0 spins the refresh icon indefinitely, 400 ms per turn, and asks the configured
     * "reverse" URL for the address at the activity's asset coordinates. Type 1 asks for today's
     * timeline, formatted with Constants.dateFormat, but only when the asset and its id exist.
     * Other types do nothing.
     */
    @Override
    public void process(int type) {
        switch (type) {
            case 0:
                RotateAnimation anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
                        .5f);
                anim.setDuration(400);
                anim.setRepeatCount(Animation.INFINITE);
                anim.setInterpolator(activity, android.R.anim.linear_interpolator);
                anim.setAnimationListener(this);
                iv_refresh_address.startAnimation(anim);
                // Unlike type 1, this branch does not check for an asset or geo data, so callers
                // start it only after refreshFragment has confirmed they exist.
                TrackAPIManager.getInstance().placeReverse(instance, app.getConfig().getUrls().get("reverse"), app.getCurrentUser(), activity.getAsset().getGeoData().getLat(), activity.getAsset().getGeoData().getLng(), type);
                break;
            case 1:
                if ((activity.getAsset() != null) && (activity.getAsset().getId() != null)) {
                    TrackAPIManager.getInstance().assetTimeline(instance, app.getCurrentUser(), Constants.dateFormat.format(Calendar.getInstance().getTimeInMillis()), activity.getAsset().getId(), type);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Returns no entity for any request code.
     */
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Finishes the EMPLOYEE marker once BitMapAsyncTask delivers the thumbnail. The image is
     * scaled to emp_icon_size, cropped by Utils.getCroppedBitmap, placed in the badge layout and
     * rendered with IconGenerator. The markerOption prepared in setCurrentDeviceLocation is
     * reused.
     */
    @Override
    public void getImageBitMap(Bitmap bitmap) {
        if (isAvailable()) {
            IconGenerator iconFactory = new IconGenerator(activity);
            View myView = LayoutInflater.from(activity).inflate(R.layout.custom_marker, null);
            ImageView marker_image = (ImageView) myView.findViewById(R.id.iv_marker);
            FontTextView tv_veh_number = (FontTextView) myView.findViewById(R.id.tv_veh_number);
            if (asset.getColor() != null) {
                tv_veh_number.setBackgroundColor(Color.parseColor(asset.getColor()));
                if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
                    tv_veh_number.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_veh_number.setTextColor(getResources().getColor(R.color.black));
                }
            }
            if (asset.getTitle() != null) {
                tv_veh_number.setText(asset.getTitle());
            }
            // A null bitmap, or a marker that already exists, adds nothing. In the first case the
            // device marker stays missing until refreshFragment calls setCurrentDeviceLocation
            // again.
            if (bitmap != null && locationMarker == null) {
                Bitmap resized = Bitmap.createScaledBitmap(bitmap, getResources().getDimensionPixelSize(R.dimen.emp_icon_size), getResources().getDimensionPixelSize(R.dimen.emp_icon_size), true);
                Bitmap croppedBitmap = Utils.getCroppedBitmap(resized);
                marker_image.setImageBitmap(croppedBitmap);
                iconFactory.setContentView(myView);
                iconFactory.setBackground(null);
                markerOption.icon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                iv_current_loc.setImageBitmap(croppedBitmap);
                locationMarker = googleMap.addMarker(markerOption);
            }
        }
    }

    /**
     * When the user's position is shown, it frames the device, the user and every extra marker
     * with 10% padding and stores that framing in boundsRoute, so the route button returns to it.
     * Without a user marker, it centres on the device at zoom 15. With no device position at all,
     * it does nothing.
     */
    public void showDevice() {
        if (currentMarker != null && currentDeviceLoc != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(currentDeviceLoc);
            builder.include(currentMarker.getPosition());
            for (Marker marker : additionalMarkers) {
                builder.include(marker.getPosition());
            }
            boundsRoute = builder.build();
            int padding = (activity.getResources().getDisplayMetrics().widthPixels) * 10 / 100;
            CameraUpdate loc = CameraUpdateFactory.newLatLngBounds(boundsRoute, padding);
            googleMap.moveCamera(loc);
        } else if (currentDeviceLoc != null) {
            CameraUpdate loc = CameraUpdateFactory.newLatLngZoom(currentDeviceLoc, 15f);
            googleMap.moveCamera(loc);
        }
    }

    /**
     * Returning null keeps the map's default info-window frame; only the contents come from
     * getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return prepareInfoView(marker);
    }

    /**
     * A route stop marker gets the route_info_item layout with its name, plus date and address
     * rows shown only when present. An extra marker gets a vertical list of bold, centred keys,
     * each followed by its grey value. Both lookups run only while markerMap has entries. A null
     * result lets the map show its default contents.
     */
    private View prepareInfoView(Marker marker) {
        View v = null;
        if (markerMap != null && !markerMap.isEmpty()) {
            RouteStop stop = markerMap.get(marker);
            List<KeyValue> keyValues = extraMarkerMap.get(marker);
            if (stop != null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.route_info_item, null);
                FontTextView title = (FontTextView) v.findViewById(R.id.title);
                FontTextView tv_time = (FontTextView) v.findViewById(R.id.tv_time);
                FontTextView tv_address = (FontTextView) v.findViewById(R.id.tv_address);
                RelativeLayout rl_time = (RelativeLayout) v.findViewById(R.id.rl_time);
                RelativeLayout rl_address = (RelativeLayout) v.findViewById(R.id.rl_address);
                ImageView iv_address = (ImageView) v.findViewById(R.id.iv_address);
                ImageView iv_time = (ImageView) v.findViewById(R.id.iv_time);
                iv_address.setColorFilter(activity.getResources().getColor(R.color.black_light));
                iv_time.setColorFilter(activity.getResources().getColor(R.color.black_light));
                title.setText(stop.getName());

                if (stop.getDate() != null) {
                    rl_time.setVisibility(View.VISIBLE);
                    tv_time.setText(stop.getDate());
                } else {
                    rl_time.setVisibility(View.GONE);
                }
                if (stop.getAddress() != null) {
                    rl_address.setVisibility(View.VISIBLE);
                    tv_address.setText(stop.getAddress());
                } else {
                    rl_address.setVisibility(View.GONE);
                }
            } else {
                if (keyValues != null && !keyValues.isEmpty()) {
                    LinearLayout info = new LinearLayout(activity);
                    info.setOrientation(LinearLayout.VERTICAL);
                    for (KeyValue keyValue : keyValues) {
                        TextView title = new TextView(activity);
                        title.setTextColor(Color.BLACK);
                        title.setGravity(Gravity.CENTER);
                        title.setTypeface(null, Typeface.BOLD);
                        title.setText(keyValue.getKey());
                        TextView snippet = new TextView(activity);
                        snippet.setTextColor(Color.GRAY);
                        snippet.setText(keyValue.getValue());
                        info.addView(title);
                        info.addView(snippet);
                    }
                    v = info;
                }

            }
        }
        return v;
    }


    /**
     * Replaces the playback lines with ones built from activity.locs. Each point carries its own
     * color and sid, and the bounds cover every point plus the user marker, if present. When
     * focusDevice is true the camera then frames them. An empty list clears the lines and leaves
     * lngBounds unchanged.
     */
    public void buildPolyLines(boolean focusDevice) {
        hidePolyline();
        if (!activity.locs.isEmpty()) {
            List<DrawPlayBack> lineOptions = new ArrayList<>();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Loc loc : activity.locs) {
                LatLng latLng = new LatLng(loc.getLat(), loc.getLng());
                builder.include(latLng);
                lineOptions.add(new DrawPlayBack(latLng, Color.parseColor(loc.getColor()), loc.getSid()));
            }
            if (currentMarker != null) {
                builder.include(currentMarker.getPosition());
            }
            lngBounds = builder.build();
            showPolyline(lineOptions, googleMap);
            if (focusDevice) {
                showDeviceWithPoly();
            }
        }


    }


    /**
     * Frames the playback bounds with padding of 10% of the screen width. lngBounds is set only by
     * buildPolyLines, so it has to run first with at least one point.
     */
    public void showDeviceWithPoly() {
        if (isAvailable() && googleMap != null) {
            int padding = (getResources().getDisplayMetrics().widthPixels) * 10 / 100;
            CameraUpdate loc = CameraUpdateFactory.newLatLngBounds(lngBounds, padding);
            googleMap.moveCamera(loc);
        }
    }


    /**
     * Splits the points into runs of consecutive equal sid values and draws each run as a 10-pixel
     * line in the color of its first point. For example, sids A, A, B, B, B give [p0, p1] in A's
     * color and [p2, p3, p4] in B's color. Each run starts at the point where the sid changes, so
     * the step from p1 to p2 is not drawn. Fewer than two points draw nothing.
     */
    private void showPolyline(List<DrawPlayBack> mapPoints, GoogleMap googleMap) {
        if (mapPoints != null && mapPoints.size() > 0 && googleMap != null) {
            if (mapPoints.size() < 2) {
                return;
            }
            // Marks playback as shown whenever lines are actually drawn, keeping the activity flag
            // in step with the map.
            activity.showPolyline = true;
            DrawPlayBack firstPoint = mapPoints.get(0);
            int color = firstPoint.color;
            String currentLabel = firstPoint.sid;
            List<LatLng> points = new ArrayList<>();
            points.add(firstPoint.position);
            for (int i = 1; i < mapPoints.size(); i++) {
                DrawPlayBack nextPoint = mapPoints.get(i);
                if (skipLine(nextPoint.sid, currentLabel)) {
                    polyline = googleMap.addPolyline(new PolylineOptions().
                            addAll(points).color(color).width(10f));
                    polylines.add(polyline);
                    color = nextPoint.color;
                    currentLabel = nextPoint.sid;
                    points.clear();
                    points.add(nextPoint.position);
                } else {
                    points.add(nextPoint.position);
                }
            }
            polyline = googleMap.addPolyline(new PolylineOptions().
                    addAll(points).color(color).width(10f));
            polylines.add(polyline);
        }
    }

    /**
     * Reports whether a new run starts, which happens when the two sids differ. Two nulls count as
     * equal. For example, (null, "A") and ("B", "A") return true, while ("A", "A") and (null,
     * null) return false.
     */
    private boolean skipLine(String sid, String currentLabel) {
        if ((sid == null) && (currentLabel == null)) {
            return false;
        } else if ((sid != null) && (currentLabel == null)) {
            return true;
        } else if ((sid == null) && (currentLabel != null)) {
            return true;
        } else if (!sid.equals(currentLabel)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Interpolates a position between two points, used to animate the device marker.
     */

    public interface LatLngInterpolator {
        LatLng interpolate(float fraction, LatLng a, LatLng b);

        /**
         * Linear interpolation between two points. Latitude is blended directly, and a longitude
         * gap larger than 180° is taken the other way around the globe. For example, going from
         * longitude 170 to −170 gives a gap of −340, which becomes +20. At fraction 0.75 that
         * gives 185, and LatLng wraps that to −175.
         */
        class LinearFixed implements LatLngInterpolator {
            @Override
            public LatLng interpolate(float fraction, LatLng a, LatLng b) {
                double lat = (b.latitude - a.latitude) * fraction + a.latitude;
                double lngDelta = b.longitude - a.longitude;
                // Take the shortest path across the 180th meridian.
                if (Math.abs(lngDelta) > 180) {
                    lngDelta -= Math.signum(lngDelta) * 360;
                }
                double lng = lngDelta * fraction + a.longitude;
                return new LatLng(lat, lng);
            }
        }
    }

    /**
     * Starts location updates unless a request is already active; the flag stays set until the
     * updates are removed or settings cannot be changed.
     */
    public void startUpdatesLocHandler() {
        if (!mRequestingLocationUpdates) {
            mRequestingLocationUpdates = true;
            startLocationUpdates();
        }
    }

    /**
     * Prepares a fresh one-shot location fetch. It highlights the my-location button, drops any
     * earlier callback and creates new clients. The callback and the request must exist before the
     * settings request is built from them, and all three before startUpdatesLocHandler uses them.
     */
    private void locationInit() {
        iv_my_loc.setColorFilter(Color.WHITE);
        rl_myloc_view.setBackgroundResource(R.drawable.bg_locator_selected);
        removeLocationCallback();
        // Cleared so startUpdatesLocHandler always starts again after the old callback was
        // removed.
        mRequestingLocationUpdates = false;
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
        mSettingsClient = LocationServices.getSettingsClient(activity);
        createLocationCallback();
        createLocationRequest();
        buildLocationSettingsRequest();
        startUpdatesLocHandler();
    }

    /**
     * First checks that the device's location settings meet the request. On success, and only with
     * fine or coarse permission granted, it requests updates on the calling thread's looper. If
     * settings need changing, the system resolution dialog is shown, with its result going to the
     * activity. If they cannot be changed, the flag is cleared so a later tap can try again.
     */
    private void startLocationUpdates() {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(activity, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Failures from checkLocationSettings are ApiException instances, whose
                        // status code picks the branch below.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Show the dialog by calling startResolutionForResult().
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(activity, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {

                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                mRequestingLocationUpdates = false;
                        }
                    }
                });
    }

    /**
     * Removes the user-location callback if both it and the client exist, so it is safe to call
     * before any fetch has run.
     */
    private void removeLocationCallback() {
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
    }

    /**
     * Updates are removed before destruction, so no location result reaches the map or views after
     * the fragment is gone.
     */
    @Override
    public void onDestroy() {
        removeLocationCallback();
        super.onDestroy();
    }

    /**
     * The flag is cleared only once removal completes, so a tap during removal cannot start a
     * second request.
     */
    private void stopLocationUpdates() {
        if (!mRequestingLocationUpdates) {
            return;
        }
        mFusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mRequestingLocationUpdates = false;
            }
        });
    }

    /**
     * One-shot callback. The first result moves an existing user marker, or draws a new one when
     * the asset has an id, and then stops the updates. Each tap on the my-location button
     * therefore yields a single fix.
     */
    private void createLocationCallback() {
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location mCurrentLocation = locationResult.getLastLocation();
                if (currentMarker != null) {
                    currentMarker.setPosition(toLatLng(mCurrentLocation));
                }
                if ((mCurrentLocation != null) && (asset != null) && (asset.getId() != null)) {
                    drawCurrentMarker(mCurrentLocation);
                }
                stopLocationUpdates();
            }
        };
    }

    /**
     * Asks for high-accuracy fixes, reported after a move of at least 1 metre.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setSmallestDisplacement(1);
    }

    /**
     * Wraps the location request so the settings check tests the same priority the updates will
     * use.
     */
    private void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();
    }


    /**
     * Adds the user-location marker only when the map is ready and no user marker exists. It then
     * frames the device's geo position and the user's position with 10% padding and stores that
     * framing in boundsRoute. For example, on a 1080-pixel-wide screen the padding is 108 pixels.
     */
    private void drawCurrentMarker(Location mCurrentLocation) {
        if (googleMap != null && mCurrentLocation != null && currentMarker == null) {
            boundsRoute = null;
            currentMarker = googleMap.addMarker(new MarkerOptions().
                    position(toLatLng(mCurrentLocation)).
                    icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc)));
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The device position comes from the asset's geo data; without an asset, the bounds
            // hold only the user's point.
            if (asset != null) {
                builder.include(new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng()));
            }
            builder.include(toLatLng(mCurrentLocation));
            boundsRoute = builder.build();
            int padding = (activity.getResources().getDisplayMetrics().widthPixels) * 10 / 100;
            CameraUpdate loc = CameraUpdateFactory.newLatLngBounds(boundsRoute, padding);
            googleMap.moveCamera(loc);
        }
    }


}
