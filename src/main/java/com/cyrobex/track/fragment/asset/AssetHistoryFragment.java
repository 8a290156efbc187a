/*
 * Shows an asset's recorded trip for a chosen date range on a Google map and replays it with a
 * moving marker driven by a seek bar. The date dialog reports a range and filters through
 * applyDateFilter, which calls refreshFragment and process to request positions. onResponse then
 * draws start and end markers, per-point icon markers, colored route segments and the bottom
 * summary bar. Playback loops between onProgressChanged and animateMarker: a one-step change of
 * the seek bar animates the marker to that point, and the animation's end callback advances the
 * seek bar again while playing is true. The points and locs lists share indices, newindex is the
 * shared cursor, and googleMapInstance must be set by the asynchronous map callback in buildViews
 * before a response can be drawn.
 */
package com.cyrobex.track.fragment.asset;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnBitMapData;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.BatteryGraphDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.BitMapAsyncTask;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.DrawPlayBack;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.HistoryBottomBar;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LocationResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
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
import com.google.maps.android.ui.IconGenerator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AssetHistoryFragment extends GenericFragment implements SeekBar.OnSeekBarChangeListener, APICallBack, OnBitMapData, OnDateFilter, GoogleMap.InfoWindowAdapter {
    /**
     * Formats the default range label in resetDate as day-month-year with 24-hour time; the fixed
     * US locale keeps the digits the same whatever the device language.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
    /**
     * Length in milliseconds of one playback step, the time animateMarker takes to glide the
     * marker between two consecutive points, so a trip of 60 points plays in about a minute.
     */
    public static int DURATION = 1000;
    /**
     * Range bounds in epoch milliseconds that process sends with the request; resetDate and the
     * applyDateFilter overloads set them.
     */
    private Long fromDateMilisec;
    private Long toDateMilisec;
    private Calendar fromDate;
    private Calendar toDate;
    private AssetDetailActivity detailActivity;
    /**
     * Reference to this fragment, which inner listeners pass to DatePickerHelper and
     * BitMapAsyncTask as their callback target.
     */
    private AssetHistoryFragment instance;
    private FontTextView tv_date_filter;
    private View mapView;
    private SeekBar seekBar;
    /**
     * Animator of the current playback step; onProgressChanged strips its listeners before a new
     * step, so a superseded animation stops moving the marker or advancing playback.
     */
    private ValueAnimator valueAnimator = null;
    /**
     * Options of the moving playback marker; null means onProgressChanged must build the marker
     * again on its next call, and resetMap sets it to null for each new trip.
     */
    private MarkerOptions markerOptions = null;
    /**
     * Marker that moves along the route during playback; it stays null when the asset is neither
     * EMPLOYEE nor has both a color and a type, and animateMarker then does nothing.
     */
    private Marker locationMarker = null;
    /**
     * Route positions in response order; points and locs share indices, so points.get(i) is the
     * position of locs.get(i).
     */
    private List<LatLng> points = null;
    private List<Loc> locs = null;
    /**
     * Index of the point the marker is on or heading to; lastIndex keeps its value from before the
     * latest seek bar change, so onProgressChanged can tell a one-step move from a jump.
     */
    private int newindex;
    private int lastIndex;
    private TextView tv_speed;
    private ImageView pause_btn;
    private ImageView play_btn;
    private ImageView iv_marker;
    private RelativeLayout iv_additional_marker;
    private View iv_current_loc_container;
    private ImageView iv_current_loc;
    private ImageView iv_satellite;
    private View iv_satelite_loc_container;
    private ProgressBar progressBar;
    /**
     * Point the marker last arrived at; animateMarker computes the marker's heading from here to
     * the next point.
     */
    private Location prevLoc;
    /**
     * Holds only the most recently drawn route segment; earlier segments are removed by the map
     * clear in onResponse.
     */
    private Polyline polyline;
    private GoogleMap googleMapInstance;
    /**
     * Box around all route points, built in onResponse and reused by showDevice to frame the whole
     * trip again.
     */
    private LatLngBounds bounds;
    /**
     * Converts a platform Location into a map LatLng, keeping only latitude and longitude.
     */
    public static LatLng toLatLng(Location location) {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * Links each per-point icon marker to its Loc so prepareInfoView can build its info window;
     * cleared on every successful response.
     */
    private Map<Marker, Loc> allMarkersMap = new HashMap<>();
    /**
     * Icon bitmaps keyed by marker type, so later points of the same type reuse a downloaded image
     * instead of loading it again; a type is cached only once its first download has finished.
     */
    private Map<Integer, Bitmap> urlIconsSave = new HashMap<>();
    /**
     * Holds the Picasso targets of the icon downloads; Picasso keeps only weak references to
     * targets, so this list keeps them alive until their bitmaps arrive.
     */
    private List<Target> iconTargets = new ArrayList<>();
    /**
     * True while playback runs. The play button sets it and the pause
     * button clears it.
     */
    private boolean playing = false;
    private LinearLayout ll_empty_message;
    /**
     * False after a response with fewer than two points; the play button does nothing while it is
     * false.
     */
    private boolean dataAvailable = true;
    private ImageView iv_selector;
    private FontTextView tv_route;
    /**
     * Three-state route estimate flag sent with the request: null when the last response carried
     * none, otherwise the checkbox state.
     */
    private Boolean estimateRoute;
    private RelativeLayout rl_route_bottom_tab;
    /**
     * Open battery dialog, kept so showBatteryGraphDialog can dismiss it before showing a new one.
     */
    private BatteryGraphDialog batteryGraphDialog;
    /**
     * Last positions response, kept for the battery graph dialog.
     */
    private LocationResponse tripResponse;
    /**
     * Filter type chosen in the date dialog; it is handed back to the dialog and appended to the
     * range label through Utils.getTypeText.
     */
    public int filter_type;
    private FontTextView tv_no_data_found;
    /**
     * Speed limit of the last request that returned data; a failed request writes it back to the
     * activity so the speed filter reverts.
     */
    private String speedLimitFirst = null;
    /**
     * True from refreshFragment until the next response; refreshFragmentNoData skips a reload
     * while it is set.
     */
    private boolean loading;
    private LinearLayout ll_bottom_bar;
    private View view_divider;

    /**
     * Keeps this fragment in instance for callbacks, inflates the history layout and casts the
     * hosting activity to AssetDetailActivity, so the host must be one.
     */
    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_history, container, false);
        detailActivity = (AssetDetailActivity) getActivity();
        title = "History";
    }

    /**
     * Looks up the views, applies theme colors, wires the buttons and asks for the map
     * asynchronously; no trip is drawn until onResponse runs with the map ready.
     */
    @Override
    public void buildViews() {
        // Clears the range so resetDate below sets it to today.
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_route_bottom_tab = (RelativeLayout) findViewById(R.id.rl_route_bottom_tab);
        tv_route = (FontTextView) findViewById(R.id.tv_route);
        iv_selector = (ImageView) findViewById(R.id.iv_selector);
        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
        iv_current_loc_container = findViewById(R.id.iv_current_loc_container);
        iv_current_loc = (ImageView) findViewById(R.id.iv_current_loc);
        ll_bottom_bar = (LinearLayout) rootView.findViewById(R.id.ll_bottom_bar);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
        // Starts with today's range, from midnight to the current time, and writes its label.
        resetDate();
        ll_empty_message = (LinearLayout) rootView.findViewById(R.id.ll_empty_message);
        iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        RelativeLayout rl_battery_graph = (RelativeLayout) findViewById(R.id.rl_battery_graph);
        tv_no_data_found = (FontTextView) rootView.findViewById(R.id.tv_no_data_found);
        progressBar = (ProgressBar) rootView.findViewById(R.id.devices_progressbar);
        play_btn = (ImageView) rootView.findViewById(R.id.play);
        pause_btn = (ImageView) rootView.findViewById(R.id.pause);
        iv_additional_marker=(RelativeLayout)findViewById(R.id.iv_additional_marker);
        seekBar = (SeekBar) rootView.findViewById(R.id.seek_bar);
        tv_speed = (TextView) rootView.findViewById(R.id.tv_speed);
        iv_marker=(ImageView)rootView.findViewById(R.id.iv_marker);
        view_divider = findViewById(R.id.view_divider);
        // The seek bar stays hidden until a response with at least two points shows it.
        seekBar.setVisibility(View.INVISIBLE);
        // With a loaded config, controls take the header background color when the UI bg flag is
        // set and the header slider color otherwise; Color.parseColor throws on a string it cannot
        // read.
        if (app != null && app.getConfig() != null) {
            if (app.getConfig().getUi().isBg()) {
                play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), PorterDuff.Mode.SRC_IN);
                tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                view_divider.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), PorterDuff.Mode.SRC_IN);
                tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                view_divider.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            }
        }
        pause_btn.setVisibility(View.GONE);
        mapView = rootView.findViewById(R.id.map);
        // The map stays invisible until onResponse draws a trip on it.
        mapView.setVisibility(View.INVISIBLE);
        // Shows whichever of play or pause matches the current playing state.
        if(!playing)
        {
            play_btn.setVisibility(View.VISIBLE);
            pause_btn.setVisibility(View.GONE);

        }
        else{
            play_btn.setVisibility(View.GONE);
            pause_btn.setVisibility(View.VISIBLE);

        }
        play_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts playback only when a trip is loaded; the marker is shown because
                // getImageBitMap adds it hidden.
                if(dataAvailable && points != null) {
                    play_btn.setVisibility(View.GONE);
                    pause_btn.setVisibility(View.VISIBLE);
                    if (locationMarker != null) {
                        locationMarker.setVisible(true);
                    }

                    playing = true;
                    // On the last point it rewinds to 0; otherwise it steps newindex first, so
                    // onProgressChanged sees equal old and new indices and animates one step. For
                    // example, with newindex 3 it becomes 4, setProgress(4) runs, lastIndex and
                    // newindex are both 4, and animateMarker moves to point 4.
                    if (newindex == points.size() - 1) {
                        newindex = 0;
                        seekBar.setProgress(newindex);
                    } else {
                        seekBar.setProgress(++newindex);
                    }
                }


            }
        });
        // Toggles the asset's extra map markers, styling the button white on the selected
        // background while they are shown.
        iv_additional_marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extraMarkersHistory) {
                   extraMarkersHistory=false;
                   hideExtraMarkers();
                   iv_marker.setColorFilter(Color.BLACK);
                   iv_additional_marker.setBackgroundResource(R.drawable.bg_locator);
                } else {
                    extraMarkersHistory=true;
                    iv_marker.setColorFilter(Color.WHITE);
                    iv_additional_marker.setBackgroundResource(R.drawable.bg_locator_selected);
                    showExtraMarkers();
                }
            }

        });
        // Clearing playing lets the current step finish but keeps its end callback from advancing
        // the seek bar.
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playing = false;
                pause_btn.setVisibility(View.GONE);
                play_btn.setVisibility(View.VISIBLE);
            }
        });
        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the date and filter dialog seeded with the activity's current speed and
                // stoppage filters; it reports back through the applyDateFilter overloads.
                new DatePickerHelper(detailActivity, TrackApplication.background, instance, detailActivity.isSpeedFilterApplied, detailActivity.isStopageFilterApplied, detailActivity.speedLimit, detailActivity.stopageLimit, filter_type, detailActivity.getAsset().getFeatures().isFilterLimitor());
            }
        });
        // Hides the reset-filter control on this screen.
        findViewById(R.id.iv_reset_filter).setVisibility(View.GONE);

        // The map arrives asynchronously; googleMapInstance stays null until onMapReady runs, and
        // onResponse treats a null map like a failed request.
        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMapInstance = googleMap;
                googleMapInstance.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        // Only the start and end markers offer to create a place, and only when
                        // Utils.getPermissionVisibility returns View.VISIBLE for the place-add
                        // permission.
                        if(marker.getTitle()!=null && (marker.getTitle().equals("Trip Started") || marker.getTitle().equals("Trip Finished"))){
                            if(Utils.getPermissionVisibility(detailActivity,getResources().getString(R.string.place_add))==View.VISIBLE){
                                detailActivity.showPlaceCreateDialog(null,marker.getPosition(),null,2);
                            }
                        }
                    }
                });
                // Pads the map 110 pixels at the top, so camera fits and map controls keep that
                // strip free.
                googleMap.setPadding(0, 110, 0, 0);
                googleMapInstance.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                       // Shows the button that recenters on the trip only while the moving marker
                       // is outside the visible region.
                       if(locationMarker!=null && googleMapInstance!=null){
                            LatLngBounds bounds = googleMapInstance.getProjection().getVisibleRegion().latLngBounds;

                            if (bounds.contains(locationMarker.getPosition())) {
                                iv_current_loc_container.setVisibility(View.GONE);
                            } else {
                                iv_current_loc_container.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            }
        });

        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between satellite and normal map type and highlights the button while
                // satellite is on; it needs the map to be ready.
                if (googleMapInstance.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                    googleMapInstance.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {
                    googleMapInstance.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satellite.setColorFilter(Color.BLACK);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });

        // The battery graph entry appears only for assets with the battery chart flag.
        if (detailActivity != null && detailActivity.getAsset() != null && detailActivity.getAsset().isBatteryChart()) {
            rl_battery_graph.setVisibility(View.VISIBLE);
            rl_battery_graph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   showBatteryGraphDialog();
                }
            });
        } else {
            rl_battery_graph.setVisibility(View.GONE);
        }
    }

    /**
     * Whether the extra markers are shown; toggled by the marker button and cleared by
     * hideExtraMarkers.
     */
    private boolean extraMarkersHistory=false;
    /**
     * Key-value data of each extra marker, read by prepareInfoView for its info window.
     */
    private Map<Marker, List<KeyValue>> extraMarkerMap = new HashMap<>();

    /**
     * Removes the extra markers from the map, resets the toggle's look and state, and drops their
     * info-window data; onResponse also calls it, so a new trip starts with them hidden.
     */
    private void hideExtraMarkers() {

        if (!additionalMarkers.isEmpty()) {
            for (Marker marker : additionalMarkers)
            {
                marker.remove();
            }
        }
        iv_marker.setColorFilter(Color.BLACK);
        iv_additional_marker.setBackgroundResource(R.drawable.bg_locator);
        extraMarkersHistory = false;
        extraMarkerMap.clear();
    }



    /**
     * Adds one map marker per GeoData of the asset. A marker with an icon URL is added once
     * Picasso finishes, with the downloaded image or, if the download fails, the current_loc icon;
     * one without a URL gets current_loc at once. Each marker's key-value data goes into
     * extraMarkerMap for its info window and the marker into additionalMarkers so hideExtraMarkers
     * can remove it.
     */
    private void showExtraMarkers() {
        if(detailActivity.getAsset()!=null && detailActivity.getAsset().getMarkers()!=null && !detailActivity.getAsset().getMarkers().isEmpty())
        {
            for (final GeoData geoData : detailActivity.getAsset().getMarkers()) {

                if (geoData.getIcon() != null) {
                    Picasso.with(detailActivity).load(geoData.getIcon()).placeholder(detailActivity.getResources().getDrawable(R.drawable.location_marker)).into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Marker mark = googleMapInstance.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap))

                                    .position(new LatLng(geoData.getLat(), geoData.getLng())));
                            extraMarkerMap.put(mark, geoData.getAddInfo());
                            additionalMarkers.add(mark);


                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            Marker mark = googleMapInstance.addMarker(new MarkerOptions().position(new LatLng(geoData.getLat(), geoData.getLng()))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc)));
                            extraMarkerMap.put(mark, geoData.getAddInfo());
                            additionalMarkers.add(mark);

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                } else {

                    Marker mark = googleMapInstance.addMarker(new MarkerOptions().position(new LatLng(geoData.getLat(), geoData.getLng()))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.current_loc)));
                    extraMarkerMap.put(mark, geoData.getAddInfo());
                    additionalMarkers.add(mark);

                }
            }
        }

    }


    /**
     * Extra markers added to the map, which hideExtraMarkers removes.
     */
    private List<Marker> additionalMarkers = new ArrayList<>();


    /**
     * Shows battery levels of the loaded trip; does nothing before a response, and dismisses an
     * open dialog first so only one is shown.
     */
    public void showBatteryGraphDialog() {
        if (tripResponse == null) {
            return;
        }
        if (batteryGraphDialog != null) {
            batteryGraphDialog.dismiss();
            batteryGraphDialog = null;
        }
        batteryGraphDialog = new BatteryGraphDialog(detailActivity, tripResponse.getData());
        batteryGraphDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Applies the response's route-estimate flag and optional bottom tab. Tab text, text color and
     * background come from the response. Tapping the checkbox flips estimateRoute, treating null
     * as false so the first tap sets true, and requests the trip again with the new value.
     */
    private void routeBottomTabView(LocationResponse response) {
        if (response.getEstimateRoute() != null) {
            estimateRoute = response.getEstimateRoute();
            if (estimateRoute) {
                iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.chkbox_selector));
            } else {
                iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }
        } else {
            estimateRoute=null;
        }
        if (response.getBottomTab() != null) {
            rl_route_bottom_tab.setVisibility(View.VISIBLE);
            tv_route.setText(response.getBottomTab().getText());
            tv_route.setTextColor(Color.parseColor(response.getBottomTab().getTextColor()));
            rl_route_bottom_tab.setBackgroundColor(Color.parseColor(response.getBottomTab().getBgcolor()));
            iv_selector.setColorFilter(Color.parseColor(response.getBottomTab().getTextColor()));
            iv_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Boolean.TRUE.equals(estimateRoute)) {
                        estimateRoute = false;
                        iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                    } else {
                        estimateRoute = true;
                        iv_selector.setImageDrawable(detailActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                    }
                    process(0);
                }
            });

        } else {
            rl_route_bottom_tab.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilds the summary bar from a list of rows: each inner list becomes one horizontal row and
     * each item a cell of weight 1, so a row of three items gives each a third of the width. A
     * null or empty list hides the bar and its divider.
     */
    private void buildBottomBar(List<List<HistoryBottomBar>> list) {
        ll_bottom_bar.removeAllViews();
        if (list != null && !list.isEmpty()) {
            ll_bottom_bar.setVisibility(View.VISIBLE);
            view_divider.setVisibility(View.VISIBLE);
            for (List<HistoryBottomBar> historyBottomBarList : list) {
                View outView = LayoutInflater.from(detailActivity).inflate(R.layout.ll_reff_horizontal, null);
                LinearLayout ll_ref = (LinearLayout) outView.findViewById(R.id.ll_reff_horizontal);
                for (HistoryBottomBar bottomBar : historyBottomBarList) {
                    View inView = LayoutInflater.from(detailActivity).inflate(R.layout.item_text_summary, null);
                    TextView tv_value = (TextView) inView.findViewById(R.id.tv_value);
                    TextView tv_key = (TextView) inView.findViewById(R.id.tv_key);
                    final ImageView typeIcon = (ImageView) inView.findViewById(R.id.iv_type);
                    // The icon loads asynchronously, with a placeholder shown meanwhile.
                    Picasso.with(detailActivity).load(bottomBar.getIcon()).placeholder(getResources().getDrawable(R.drawable.image_place_holder)).into(typeIcon);

                    tv_key.setText(bottomBar.getTitle());
                    tv_value.setText(bottomBar.getValue());
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
                    // Tapping a cell shows its hint in a popup anchored at the cell's icon.
                    inView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtils.popUpWindow(typeIcon, bottomBar.getHint(), detailActivity, app, 1);
                        }
                    });
                    ll_ref.addView(inView, param);
                }
                ll_bottom_bar.addView(outView);
            }
        } else {
            ll_bottom_bar.setVisibility(View.GONE);
            view_divider.setVisibility(View.GONE);
        }
    }
    /**
     * Handles the positions request. On failure, or while the map is not ready, it reopens the
     * date dialog and restores the last working speed limit. On success it clears the map and
     * playback, then draws the trip when at least two points arrived, or shows the no-data message
     * otherwise.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        loading = false;
        if (requestType == 0) {
            // Ignores responses that arrive after the fragment has left its activity.
            if (!isAdded() || getActivity() == null) {
                return;
            }
            if (!Utils.handleResponse(this, error, response, detailActivity, 0) || googleMapInstance == null) {
                progressBar.setVisibility(View.GONE);
                new DatePickerHelper(detailActivity, TrackApplication.background, instance, detailActivity.isSpeedFilterApplied, detailActivity.isStopageFilterApplied, detailActivity.speedLimit, detailActivity.stopageLimit, filter_type, detailActivity.getAsset().getFeatures().isFilterLimitor());
                detailActivity.speedLimit = speedLimitFirst;
                return;
            }
            // Remembers the speed limit that produced data so a later failed request can restore
            // it.
            speedLimitFirst = detailActivity.speedLimit;
            // Clearing the map removes every route segment and marker of the previous trip before
            // resetMap resets playback.
            googleMapInstance.clear();
            resetMap();
            allMarkersMap.clear();
            progressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            mapView.setVisibility(View.VISIBLE);
            play_btn.setVisibility(View.VISIBLE);

            tripResponse = (LocationResponse) response;
            ll_bottom_bar.removeAllViews();
            // The icon cache and its targets belong to one response, so they start empty.
            urlIconsSave.clear();
            iconTargets.clear();
            if (tripResponse != null) {
                buildBottomBar(tripResponse.getBottomBar());
                routeBottomTabView(tripResponse);
                ll_empty_message.setVisibility(View.GONE);
                // A single point counts as no data, since a route needs two positions.
                if (tripResponse.getData() != null && tripResponse.getData().size() > 1) {
                    view_divider.setVisibility(View.VISIBLE);

                    playing = false;
                    dataAvailable=true;
                    locs = tripResponse.getData();
                    points = new ArrayList<>();
                    LatLng start = null, end;
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    googleMapInstance.clear();
                    LatLng lastPosition = null;
                    List<DrawPlayBack> drawPlayBackList = new ArrayList<>();
                    // One pass builds the playback segments, the bounds, the points list and the
                    // icon markers; the first point also gets the start marker.
                    for (final Loc loc : tripResponse.getData()) {
                        LatLng position = new LatLng(loc.getLat(), loc.getLng());
                        drawPlayBackList.add(new DrawPlayBack(position, Color.parseColor(loc.getColor()), loc.getSid()));

                        if (start == null) {
                            start = position ;
                            googleMapInstance.addMarker(new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.start_marker))
                                    .position(start).title("Trip Started"));
                        }
                        points.add(position);
                        builder.include(position);
                        lastPosition = position;
                        // A point with a marker icon reuses the cached bitmap for its type when
                        // there is one; otherwise it downloads the icon and, on success, adds the
                        // marker and caches the bitmap. Downloads still running cannot help each
                        // other, so several early points of one type may each load the icon.
                        if (loc.getMarker() != null && loc.getMarker().getIcon() != null) {
                            if (urlIconsSave != null && urlIconsSave.size() > 0 && urlIconsSave.get(loc.getMarker().getType()) != null) {
                                Marker marker = googleMapInstance.addMarker(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromBitmap(urlIconsSave.get(loc.getMarker().getType())))
                                        .position(position));
                                allMarkersMap.put(marker, loc);
                            } else {
                                Target iconTarget = new Target() {
                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                        Marker marker = googleMapInstance.addMarker(new MarkerOptions()
                                                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                                                .position(position));
                                        allMarkersMap.put(marker, loc);
                                        urlIconsSave.put(loc.getMarker().getType(), bitmap);
                                    }

                                    @Override
                                    public void onBitmapFailed(Drawable errorDrawable) {

                                    }

                                    @Override
                                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                                    }
                                };
                                iconTargets.add(iconTarget);
                                Picasso.with(activity).load(loc.getMarker().getIcon()).into(iconTarget);
                            }
                        }
                    }
                    end = lastPosition;
                    googleMapInstance.addMarker(new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.end_marker))
                            .position(end).title("Trip Finished"));
                    // From here on the map asks this fragment's getInfoContents for every marker's
                    // info window.
                    googleMapInstance.setInfoWindowAdapter(this);
                    showPolyline(drawPlayBackList, googleMapInstance);
                    bounds = builder.build();
                    // Fits the whole trip with a margin of a tenth of the screen width, for
                    // example 108 pixels on a screen 1080 pixels wide.
                    int padding = getResources().getDisplayMetrics().widthPixels * 10 / 100;
                    CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    googleMapInstance.moveCamera(update);

                    // Playback headings start from the first point.
                    prevLoc = new Location("google");
                    prevLoc.setLatitude(points.get(0).latitude);
                    prevLoc.setLongitude(points.get(0).longitude);

                    // The max equals the point count, one past the last index; onProgressChanged
                    // ignores that value, so the end of the bar means playback finished.
                    seekBar.setMax(tripResponse.getData().size());
                    seekBar.setProgress(0);
                    seekBar.setOnSeekBarChangeListener(this);
                    seekBar.setVisibility(View.VISIBLE);
                    tv_speed.setVisibility(View.VISIBLE);
                    // Steps newindex before setting progress, so the first onProgressChanged call
                    // builds the marker at point 0 and animates to that index instead of jumping;
                    // a newindex equal to the point count starts over at 0.
                    if (newindex == points.size()) {
                        newindex = 0;
                        seekBar.setProgress(newindex);
                    } else {
                        seekBar.setProgress(++newindex);
                    }
                    // The extra-marker toggle appears only when the asset has extra markers, and
                    // they start hidden.
                    if(detailActivity.getAsset().getMarkers()!=null && !detailActivity.getAsset().getMarkers().isEmpty())
                    {
                        iv_additional_marker.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        iv_additional_marker.setVisibility(View.GONE);
                    }

                    hideExtraMarkers();
                } else {
                    // No usable data: hides playback controls and the toggle, shows the no-data
                    // message, and detaches the seek bar listener so progress changes no longer
                    // drive playback.
                    iv_additional_marker.setVisibility(View.GONE);
                    view_divider.setVisibility(View.GONE);
                    ll_empty_message.setVisibility(View.VISIBLE);
                    tv_no_data_found.setText(Utils.getLocaleValue(detailActivity, getResources().getString(R.string.no_data_found_date_range)));
                    play_btn.setVisibility(View.GONE);
                    pause_btn.setVisibility(View.GONE);
                    dataAvailable=false;
                    if (locationMarker != null) {
                        // Drops the reference; the map clear above has already taken that marker
                        // off the map.
                        locationMarker = null;
                    }
                    seekBar.setOnSeekBarChangeListener(null);
                    seekBar.setVisibility(View.GONE);
                    tv_speed.setVisibility(View.GONE);
                    hideExtraMarkers();
                }
            }
        }
    }


    // A new line segment starts whenever the segment id changes.
    private boolean skipLine(String sid, String previousSid) {
        // Two null ids count as the same segment, and a null next to a non-null id counts as a
        // change.
        if (sid == null && previousSid == null) {
            return false;
        } else if (sid != null && previousSid == null) {
            return true;
        } else if (sid == null && previousSid != null) {
            return true;
        } else if (!sid.equals(previousSid)) {
            return true;
        }
        return false;
    }


    /**
     * Draws the route as one polyline per run of consecutive points with the same segment id, 10
     * pixels wide in the color of the run's first point. For ids A, A, B, B it draws p0 to p1 in
     * p0's color and p2 to p3 in p2's color; the change point opens the new run, so no line joins
     * p1 and p2. Fewer than two points, or no map, draws nothing.
     */
    private void showPolyline(List<DrawPlayBack> drawPlayBackList, GoogleMap googleMap) {
        if (drawPlayBackList != null && drawPlayBackList.size() > 0 && googleMap != null) {
            if (drawPlayBackList.size() < 2)
                return;
            DrawPlayBack point = drawPlayBackList.get(0);
            int color = point.color;
            String previousSid = point.sid;
            List<LatLng> pointList = new ArrayList<>();
            pointList.add(point.position);
            for (int i = 1; i < drawPlayBackList.size(); i++) {
                point = drawPlayBackList.get(i);
                String sid = point.sid;
                if (skipLine(sid, previousSid)) {
                    PolylineOptions polylineOptions = new PolylineOptions()
                            .addAll(pointList)
                            .color(color)
                            .width(10);
                    // Closes the finished run and opens the next one at the current point with
                    // that point's color.
                    polyline = googleMap.addPolyline(polylineOptions);
                    color = point.color;
                    previousSid = sid;
                    pointList.clear();
                    pointList.add(point.position);

                } else {
                    pointList.add(point.position);
                }
            }

            // The last run has no following change, so it is drawn after the loop.
            PolylineOptions polylineOptions = new PolylineOptions()
                    .addAll(pointList)
                    .color(color)
                    .width(10);
            polyline = googleMap.addPolyline(polylineOptions);

        }
    }


    /**
     * Moves the camera back to the whole last-drawn trip with the same tenth-of-width margin as
     * onResponse.
     */
    public void showDevice() {
        int padding = getResources().getDisplayMetrics().widthPixels * 10 / 100;
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, padding);
        googleMapInstance.moveCamera(update);
    }
    /**
     * Makes a tinted copy of the marker image: the personal device image, or for vehicle assets
     * the image Utils.getVehicleImgType picks for the type. Drawing the bitmap onto itself through
     * a SRC_IN filter replaces the color of every visible pixel but keeps its alpha, so the shape
     * stays and only the fill changes.
     */
    private Bitmap changeBitmapColor(int color, String type) {
        int sourceId = R.drawable.prsnl_dvc_marker;
        if (detailActivity.getAsset().getAssetType().equalsIgnoreCase("vehicle")) {
            sourceId = Utils.getVehicleImgType(type);
        }
        // copy makes the decoded image mutable, which a Canvas needs for drawing into it.
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), sourceId).copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint();
        p.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        Canvas canvas = new Canvas(sourceBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, p);
        return sourceBitmap;
    }

    /**
     * Handles only request type 0: it shows the progress bar and asks for the asset's positions
     * between the two range bounds, with the activity's speed and stoppage filters and the
     * estimateRoute flag; the reply arrives in onResponse.
     */
    @Override
    public void process(int requestType) {
        if (requestType == 0) {
            progressBar.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().positions(this, app.getConfig().getUrls().get("positions"), app.getCurrentUser(), detailActivity.getAsset().getId(), null, requestType, fromDateMilisec, toDateMilisec, detailActivity.isSpeedFilterApplied, detailActivity.isStopageFilterApplied, detailActivity.speedLimit, detailActivity.stopageLimit, estimateRoute);
        }
    }

    /**
     * Runs one playback step from the marker's current position to points.get(newindex) over
     * DURATION milliseconds and labels tv_speed with that point's data. Its end callback advances
     * the seek bar while playing is set, which calls onProgressChanged and so this method again,
     * giving the step-by-step loop.
     */
    public synchronized void animateMarker() {
        try {
            if (locationMarker != null) {
                final LatLng startPosition = locationMarker.getPosition();
                // Interpolates linearly between the start and target positions.
                final AssetLiveFragment.LatLngInterpolator latLngInterpolator = new AssetLiveFragment.LatLngInterpolator.LinearFixed();
                final Location nextLoc = new Location("google");
                nextLoc.setLatitude(points.get(newindex).latitude);
                nextLoc.setLongitude(points.get(newindex).longitude);
                String speedString = "";
                // Speed, date and appended text are each added only when non-empty, the first two
                // followed by a space.
                if (Utils.isNotEmpty(locs.get(newindex).getSpeed())) {
                    speedString += locs.get(newindex).getSpeed() + " ";
                }
                if (Utils.isNotEmpty(locs.get(newindex).getDate())) {
                    speedString += locs.get(newindex).getDate() + " ";
                }
                if (Utils.isNotEmpty(locs.get(newindex).getAppend())) {
                    speedString += locs.get(newindex).getAppend();
                }
                tv_speed.setText(speedString);
                valueAnimator = new ValueAnimator();
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        try {
                            // Frames that arrive after the fragment is detached are ignored.
                            if (isAvailable()) {
                                if (locationMarker == null) {
                                    return;
                                }
                                float v = animation.getAnimatedFraction();
                                // The heading runs from the previous arrival point to the target,
                                // not from the interpolated position, so it stays fixed during a
                                // step.
                                float bearing = getBearing(toLatLng(prevLoc), toLatLng(nextLoc));
                                LatLng newPosition = latLngInterpolator.interpolate(v, startPosition, toLatLng(nextLoc));
                                // EMPLOYEE markers stay upright; others turn to face the direction
                                // of travel.
                                if (!detailActivity.getAsset().getAssetType().equals("EMPLOYEE")) {
                                    locationMarker.setRotation(bearing);
                                }
                                locationMarker.setPosition(newPosition);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (isAvailable()) {
                            // Before the last point, the arrival becomes prevLoc for the next
                            // heading.
                            if (newindex < points.size() - 1) {
                                prevLoc = nextLoc;
                                // playing is set true by the play button and false by the pause
                                // button. Only while it is true does a finished step move on to
                                // the next point, so clearing it stops playback after the current
                                // step.
                                if (playing) {
                                    newindex++;
                                    seekBar.setProgress(newindex);
                                }
                            } else {
                                // On the last point playback stops, the heading origin returns to
                                // the first point and the bar moves to its max, one past the last
                                // index, which onProgressChanged ignores. Pressing play then finds
                                // newindex on the last index and rewinds.
                                playing = false;
                                play_btn.setVisibility(View.VISIBLE);
                                pause_btn.setVisibility(View.GONE);
                                locationMarker.hideInfoWindow();
                                prevLoc = new Location("google");
                                prevLoc.setLatitude(points.get(0).latitude);
                                prevLoc.setLongitude(points.get(0).longitude);
                                seekBar.setProgress(newindex + 1);
                            }
                        }
                    }
                });
                // Fractions from 0 to 1 drive the interpolation.
                valueAnimator.setFloatValues(0, 1);
                valueAnimator.setDuration(DURATION);
                valueAnimator.start();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the heading in degrees clockwise from north from the first position to the second,
     * treating latitude and longitude differences as flat distances; each branch covers one
     * quadrant. North-east from (0,0) to (1,1) gives atan(1/1) = 45. East from (0,0) to (0,1)
     * divides by a zero latitude difference, atan of infinity is 90, and the second branch returns
     * 90 - 90 + 90 = 90. Due north yields 360 from the last branch.
     */
    private float getBearing(LatLng latLng, LatLng latLng1) {
        double opp;
        double adj;
        double angle;
        opp = Math.abs(latLng.latitude - latLng1.latitude);
        adj = Math.abs(latLng.longitude - latLng1.longitude);
        if (latLng.latitude < latLng1.latitude && latLng.longitude < latLng1.longitude) {
            angle = Math.toDegrees(Math.atan(adj / opp));
            return (float) angle;
        } else if (latLng.latitude >= latLng1.latitude && latLng.longitude < latLng1.longitude) {
            angle = 90 - Math.toDegrees(Math.atan(adj / opp));
            return (float) (angle + 90);
        } else if (latLng.latitude >= latLng1.latitude && latLng.longitude >= latLng1.longitude) {
            angle = Math.toDegrees(Math.atan(adj / opp));
            return (float) (angle + 180);
        } else if (latLng.latitude < latLng1.latitude && latLng.longitude >= latLng1.longitude) {
            angle = 90 - Math.toDegrees(Math.atan(adj / opp));
            return (float) (angle + 270);
        }
        return -1;
    }

    /**
     * Reacts to every progress change, from the user or from code; a value equal to the point
     * count is ignored. It builds the moving marker on first use, stores the old index in
     * lastIndex and takes progress as newindex. A change of at most one step animates; a larger
     * jump places the marker straight on the new point and, while playing, moves one more index in
     * the direction of the jump.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        if (progress < points.size()) {
            // The marker is built once per trip at the first point, centered and flat. EMPLOYEE
            // assets with a thumbnail get their icon later through BitMapAsyncTask and
            // getImageBitMap, EMPLOYEE assets without one get a labeled placeholder, and other
            // assets need both a color and a type for a tinted icon.
            if (markerOptions == null) {
                markerOptions = new MarkerOptions();
                markerOptions.position(points.get(0));
                markerOptions.anchor(0.5f, 0.5f);
                markerOptions.flat(true);
                if (detailActivity.getAsset() != null && detailActivity.getAsset().getAssetType().equals("EMPLOYEE")) {
                    if (detailActivity.getAsset().getThumb() != null) {
                        // The task reports the loaded thumbnail back through getImageBitMap, which
                        // adds the marker; until then locationMarker stays null.
                        new BitMapAsyncTask(instance).execute(detailActivity.getAsset().getThumb());
                    } else {
                        IconGenerator iconGenerator = new IconGenerator(detailActivity);
                        View marker = LayoutInflater.from(detailActivity).inflate(R.layout.custom_marker, null);
                        ImageView imgEmp = (ImageView) marker.findViewById(R.id.iv_marker);
                        FontTextView tvEmp = (FontTextView) marker.findViewById(R.id.tv_veh_number);
                        if (detailActivity.getAsset().getColor() != null) {
                            tvEmp.setBackgroundColor(Color.parseColor(detailActivity.getAsset().getColor()));
                            // Label text is white on a dark asset color and black on a light one.
                            if (Utils.isColorDark(Color.parseColor(detailActivity.getAsset().getColor()))) {
                                tvEmp.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                tvEmp.setTextColor(getResources().getColor(R.color.black));
                            }
                        }
                        if (detailActivity.getAsset().getTitle() != null) {
                            tvEmp.setText(detailActivity.getAsset().getTitle());
                        }
                        Bitmap imgPlaceHolder = BitmapFactory.decodeResource(this.getResources(), R.drawable.user);
                        int iconSize = getResources().getDimensionPixelSize(R.dimen.emp_icon_size);
                        Bitmap empIcon = Bitmap.createScaledBitmap(imgPlaceHolder, iconSize, iconSize, true);
                        imgEmp.setImageBitmap(empIcon);
                        iconGenerator.setContentView(marker);
                        iconGenerator.setBackground(null);

                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
                        iv_current_loc.setImageBitmap(empIcon);
                        locationMarker = googleMapInstance.addMarker(markerOptions);
                        locationMarker.setVisible(true);
                    }
                } else if (detailActivity.getAsset().getColor() != null && detailActivity.getAsset().getType() != null) {
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(changeBitmapColor(Color.parseColor(detailActivity.getAsset().getColor()), detailActivity.getAsset().getType())));
                    iv_current_loc.setImageBitmap(changeBitmapColor(Color.parseColor(detailActivity.getAsset().getColor()), detailActivity.getAsset().getType()));

                    locationMarker = googleMapInstance.addMarker(markerOptions);
                    locationMarker.setVisible(true);
                }
            }


            if (newindex >= 0) {
                // Shows the speed and date of the point being left; animateMarker then replaces it
                // with the target's text.
                tv_speed.setText(locs.get(newindex).getSpeed() + " " + locs.get(newindex).getDate());
            }
            lastIndex = newindex;

            newindex = progress;
            // Detaches the running step so its end callback cannot advance playback and its
            // updates no longer move the marker.
            if (valueAnimator != null) {
                valueAnimator.removeAllUpdateListeners();
                valueAnimator.removeAllListeners();
                valueAnimator = null;
            }

            // Forward jump of more than one point, for example from 2 to 7: the marker is set on
            // point 7 without animation and prevLoc becomes point 7.
            if (newindex > lastIndex && newindex - lastIndex > 1) {
                for (int i = lastIndex; i < newindex; i++) {
                    final Location nextLoc = new Location("google");
                    nextLoc.setLatitude(points.get(newindex).latitude);
                    nextLoc.setLongitude(points.get(newindex).longitude);
                    locationMarker.setPosition(toLatLng(nextLoc));
                    prevLoc = nextLoc;
                }
                if (playing) {
                    seekBar.setProgress(++newindex);
                }
            } else if (lastIndex > newindex && lastIndex - newindex > 1) {
                for (int j = newindex; j < lastIndex; j++) {
                    final Location nextLoc = new Location("google");
                    nextLoc.setLatitude(points.get(newindex).latitude);
                    nextLoc.setLongitude(points.get(newindex).longitude);
                    locationMarker.setPosition(toLatLng(nextLoc));
                    prevLoc = nextLoc;
                }
                if (playing) {
                    seekBar.setProgress(--newindex);
                }
            } else {
                // A change of zero or one point animates; zero happens when the caller moved
                // newindex before calling setProgress.
                animateMarker();
            }

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }


    /**
     * Returning null keeps the map's default window frame and asks getInfoContents for the
     * contents.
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
     * Builds info-window contents by looking the marker up first among per-point icon markers,
     * then among extra markers. A point marker shows its bold title and, for marker type 2 only,
     * one row per label; an extra marker shows each key in bold black above its value in gray.
     * Start and end markers match neither and get null, so the map shows their default title
     * window.
     */
    private View prepareInfoView(Marker marker) {
        Loc loc = allMarkersMap.get(marker);
        List<KeyValue> extraMarkers = (extraMarkerMap.get(marker));

        if (loc != null) {
            if (loc.getMarker() != null) {
                View infoView = LayoutInflater.from(getActivity()).inflate(R.layout.map_marker_details_view, null);
                FontTextView title = (FontTextView) infoView.findViewById(R.id.title);
                LinearLayout ll_details = (LinearLayout) infoView.findViewById(R.id.ll_details);
                if (loc.getMarker().getTitle() != null) {
                    title.setText(loc.getMarker().getTitle());
                }
                title.setTypeface(null, Typeface.BOLD);
                if (loc.getMarker().getType() == 2) {
                    ll_details.setVisibility(View.VISIBLE);
                    ll_details.removeAllViews();
                    for (String labels : loc.getMarker().getLabels()) {
                        View infoViewLabel = LayoutInflater.from(getActivity()).inflate(R.layout.text_view, null);
                        FontTextView tv_title = (FontTextView) infoViewLabel.findViewById(R.id.tv_title);
                        if (labels != null) {
                            tv_title.setText(labels);
                        }
                        ll_details.addView(infoViewLabel);
                    }
                    return infoView;
                } else {
                    ll_details.setVisibility(View.GONE);
                    return infoView;
                }
            }
        } else if (extraMarkers != null && !extraMarkers.isEmpty()) {

            LinearLayout ll = new LinearLayout(detailActivity);
            ll.setOrientation(LinearLayout.VERTICAL);
            View view = ll;

            for (KeyValue field : extraMarkers) {

                TextView key = new TextView(detailActivity);
                key.setTextColor(Color.BLACK);
                key.setGravity(Gravity.CENTER);
                key.setTypeface(null, Typeface.BOLD);
                key.setText(field.getKey());

                TextView value = new TextView(detailActivity);
                value.setTextColor(Color.GRAY);
                value.setText(field.getValue());
                ll.addView(key);
                ll.addView(value);
                view = ll;

            }
            return view;
        }
        return null;
    }




    /**
     * Counts the fragment as available only while it is attached; animation callbacks check it
     * before touching the marker.
     */
    @Override
    public boolean isAvailable() {
        return isAdded();
    }

    @Override
    public void onLogOut(int requestType) {
        detailActivity.logout();
    }

    /**
     * Reloads the trip for the current range: sets the current-location icon and its recenter
     * action, marks a load in progress, requests positions when the asset has an id, and reapplies
     * theme colors.
     */
    @Override
    protected void refreshFragment() {
        if (detailActivity.getAsset() != null && detailActivity.getAsset().getColor() != null && detailActivity.getAsset().getType() != null) {
            iv_current_loc.setImageBitmap(changeBitmapColor(Color.parseColor(detailActivity.getAsset().getColor()), detailActivity.getAsset().getType()));
        }
        iv_current_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDevice();
            }
        });
        // onResponse clears this; refreshFragmentNoData checks it to avoid a second request.
        loading = true;
        if (detailActivity != null && detailActivity.getAsset() != null && detailActivity.getAsset().getId() != null) {
            process(0);
        }

        if(app.getConfig().getUi().isBg()) {
            play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), PorterDuff.Mode.SRC_IN);
            tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        }else{
            play_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            pause_btn.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            seekBar.getProgressDrawable().setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), PorterDuff.Mode.SRC_IN);
            tv_speed.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));

        }
    }

    @Override
    public Object getEntity(int pos) {
        return null;
    }

    /**
     * Stores the chosen range as calendars and epoch milliseconds, shows it with the filter type
     * text and reloads; the activity's speed and stoppage filters are left as they were.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromText, String toText, int type, KeyValue selectedKeyValueForVia) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateMilisec = fromDate.getTimeInMillis();
        this.toDateMilisec = toDate.getTimeInMillis();
        tv_date_filter.setText(fromText + " - " + toText + Utils.getTypeText(detailActivity, type));
        this.filter_type = type;
        refreshFragment();
    }
    /**
     * Same as the overload above, and also writes the speed and stoppage filter settings to the
     * activity, where process reads them for the next request.
     */
    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromText, String toText, String speedLimit, String stopageLimit, boolean isSpeedFilterApplied, boolean isStopageFilterApplied, int type, KeyValue selectedKeyValueForVia) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.fromDateMilisec = fromDate.getTimeInMillis();
        this.toDateMilisec = toDate.getTimeInMillis();
        tv_date_filter.setText(fromText + " - " + toText + Utils.getTypeText(detailActivity, type));
        detailActivity.isSpeedFilterApplied=isSpeedFilterApplied;
        detailActivity.isStopageFilterApplied=isStopageFilterApplied;
        this.filter_type = type;
        detailActivity.speedLimit = speedLimit;
        detailActivity.stopageLimit = stopageLimit;
        refreshFragment();
    }

    @Override
    public void applyDateFilter(int type) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String text, LinkedHashMap<String, Object> mapData) {

    }

    @Override
    public Calendar getFromDate() {
        return fromDate;
    }

    @Override
    public Calendar getToDate() {
        return toDate;
    }

    /**
     * Sets the range from midnight today to now and writes its label in dd-MM-yyyy HH:mm form,
     * followed by the filter type text.
     */
    private void resetDate() {
        fromDate = Calendar.getInstance();
        setStartTime(fromDate);
        toDate = Calendar.getInstance();
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();
        tv_date_filter.setText(dateFormatter.format(fromDate.getTime()) + " - " + dateFormatter.format(toDate.getTime()) + Utils.getTypeText(detailActivity, filter_type));
    }

    /**
     * Moves the calendar to 00:00:00 of its day, keeping the date.
     */
    private void setStartTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {
    }

    /**
     * Returns playback to its start before a new trip is drawn: stops playing, rewinds and hides
     * the seek bar, hides the map and controls, and takes the moving marker off the map. Setting
     * markerOptions to null makes onProgressChanged build a fresh marker for the new trip.
     */
    private void resetMap() {
        ll_empty_message.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (polyline != null) {
            polyline.remove();
        }
        playing = false;
        pause_btn.setVisibility(View.GONE);
        play_btn.setVisibility(View.VISIBLE);
        seekBar.setProgress(0);
        seekBar.setVisibility(View.INVISIBLE);
        tv_speed.setVisibility(View.GONE);
        mapView.setVisibility(View.INVISIBLE);
        // Play stays hidden here; onResponse shows it again once the map is visible.
        play_btn.setVisibility(View.INVISIBLE);
        markerOptions = null;
        if (locationMarker != null) {
            locationMarker.remove();
        }
    }

    /**
     * Reloads only when no request is pending, so repeated calls during a load do not start
     * another.
     */
    public void refreshFragmentNoData() {
        if (!loading) {
            refreshFragment();
        }
    }

    /**
     * Receives the loaded thumbnail from BitMapAsyncTask, scales it to emp_icon_size, crops it
     * with Utils.getCroppedBitmap and puts it in a labeled marker built like the placeholder one.
     * It relies on markerOptions, which onProgressChanged set before starting the task. The marker
     * is added hidden, and the play button makes it visible.
     */
    @Override
    public void getImageBitMap(Bitmap imgBitmap) {

        IconGenerator iconGenerator = new IconGenerator(detailActivity);
        View marker = LayoutInflater.from(detailActivity).inflate(R.layout.custom_marker, null);
        ImageView imgEmp = (ImageView) marker.findViewById(R.id.iv_marker);
        FontTextView tvEmp = (FontTextView) marker.findViewById(R.id.tv_veh_number);
        if (detailActivity.getAsset().getColor() != null) {
            tvEmp.setBackgroundColor(Color.parseColor(detailActivity.getAsset().getColor()));
            if (Utils.isColorDark(Color.parseColor(detailActivity.getAsset().getColor()))) {
                tvEmp.setTextColor(getResources().getColor(R.color.white));
            } else {
                tvEmp.setTextColor(getResources().getColor(R.color.black));
            }
        }
        if (detailActivity.getAsset().getTitle() != null) {
            tvEmp.setText(detailActivity.getAsset().getTitle());
        }
        int iconSize = getResources().getDimensionPixelSize(R.dimen.emp_icon_size);
        Bitmap bitMapEmp = Bitmap.createScaledBitmap(imgBitmap, iconSize, iconSize, true);
        Bitmap empIcon = Utils.getCroppedBitmap(bitMapEmp);
        imgEmp.setImageBitmap(empIcon);
        iconGenerator.setContentView(marker);
        iconGenerator.setBackground(null);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
        iv_current_loc.setImageBitmap(empIcon);
        locationMarker = googleMapInstance.addMarker(markerOptions);
        locationMarker.setVisible(false);
    }
}
