/*
 * Lets the user draw one geofence on a Google map, either as a circle or as a polygon, and passes
 * the result to the host activity. init reads the "type" argument and, when a "data" JSON string
 * is given, a stored fence. buildViews wires the controls, and refreshFragment starts the map.
 * When the map is ready, the camera either moves to the device's last known position (type 1) or
 * draws the stored fence (any other type). Map taps and marker drags build the shape in the shared
 * fields shape, circleLatLng, polygonMarkerList and polygonSortLatLng, which sendRequest reads.
 * process and onResponse run the delete and address-search calls, keyed by the what codes 0 and 1.
 */
package com.cyrobex.track.fragment;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.ConvexHullSorting;
import com.cyrobex.track.model.Bounds;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.GeoTargetCircle;
import com.cyrobex.track.model.GeoTargetPolygon;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.MapCoordinate;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment registers itself, through the instance field, as the map-click and marker-drag
 * listener, and as the callback for every TrackAPIManager call it makes.
 */
public class GeoFenceCreateFragment extends GenericFragment implements APICallBack, GoogleMap.OnMapClickListener, GoogleMap.OnMarkerDragListener {

    /**
     * Null until onMapReady assigns it. Most methods below dereference it without a check, so they
     * depend on the map having loaded first.
     */
    private GoogleMap googleMap;
    /**
     * Centre of the circle last drawn by drawCircle. reset sets it back to null, and sendRequest
     * then falls back to the stored circle for type 2.
     */
    private LatLng circleLatLng = null;
    private SupportMapFragment mapFragment;
    /**
     * Read from the "type" argument, which defaults to 1. Type 1 starts from the user's location.
     * mapReady treats every other value as an edit of the stored fence, but initializeMap installs
     * the tap and drag listeners only for 1, and for 2 when the update permission is visible.
     */
    private int actionType;
    private Button btn_add;
    private Button btn_circle;
    private Button btn_polygon;
    private Button btn_reset;
    private Polygon polygon;
    private PolygonOptions polygonOptions;
    /**
     * Markers for the polygon vertices currently on the map. Taps append to it, and drawPolygon
     * rebuilds it after sorting.
     */
    private List<Marker> polygonMarkerList = null;
    /**
     * Vertex order produced by ConvexHullSorting, or the stored order from drawViewUpdate.
     * sendRequest sends this list. drawPolygon replaces the list object and reset empties it.
     */
    private List<LatLng> polygonSortLatLng = null;
    private Circle circle;
    private SeekBar seekBarRadius;
    private TextView tv_current_radius;
    /**
     * The values the shape field and the response type are compared against. shape holds one of
     * them, or null when no shape has been chosen.
     */
    public static final String POLYGON = "POLYGON";
    public static final String CIRCLE = "CIRCLE";
    private ImageView iv_help;

    /**
     * The seek bar range is 0 to MAX_RADIUS (2000), and its progress is used directly as the
     * circle radius in metres. PROGRESS (50) is both the starting radius and the smallest radius
     * sendRequest accepts.
     */
    private static int MAX_RADIUS;
    private static int PROGRESS;

    static {
        MAX_RADIUS = 2000;
        PROGRESS = 50;
    }

    private LinearLayout ll_polygon_instr;
    private LinearLayout ll_circle_instr;
    private LinearLayout ll_radius_show;

    /**
     * Both fields are rebuilt from scratch on every sendRequest call. The values set in init are
     * only an initial copy of the stored shape.
     */
    private GeoTargetCircle geoTargetCircle = null;
    private GeoTargetPolygon geoTargetPolygon = null;
    /**
     * Either the fence passed in "data" or an empty instance. drawViewUpdate redraws from it and
     * geoFenceDelete sends its id.
     */
    private GeoTargetResponse geoTargetResponse = null;

    /**
     * Lets the anonymous listener classes pass the fragment, not themselves, as the callback.
     */
    private GeoFenceCreateFragment instance;
    private RelativeLayout rl_search_top;
    private LinearLayout ll_address;
    private FontEditTextView et_search;
    private ImageView search;
    private ImageView searchReset;
    private ProgressBar search_loader;
    private View iv_satelite_loc_container;
    private ImageView iv_satellite;
    private LinearLayout ll_btn;
    /**
     * Mirrors the search field through the text watcher. setText("") leaves it as "", and only the
     * search-reset button sets it back to null.
     */
    private String searchQuery = null;

    /**
     * While this is null, map taps, marker drags and the reset button do nothing, and sendRequest
     * shows nothing.
     */
    private String shape = null;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lists are created before the arguments are parsed, so the drawing and reset code can
        // clear and append to them without null checks.
        rootView = inflater.inflate(R.layout.fragment_geo_fence_create, container, false);
        instance = this;
        geoTargetResponse = new GeoTargetResponse();
        polygonMarkerList = new ArrayList<>();
        polygonSortLatLng = new ArrayList<LatLng>();

        Bundle bundle = getArguments();
        if(bundle != null){
            // Any shape type other than CIRCLE, including an unexpected string, is read as a
            // polygon.
            actionType = bundle.getInt("type", 1);
            String response = bundle.getString("data", null);
            if(response != null){
                geoTargetResponse = new Gson().fromJson(response, GeoTargetResponse.class);
                if(geoTargetResponse != null){
                    shape = geoTargetResponse.getType();
                    if(shape != null){
                        if(shape.equals(CIRCLE)){
                            geoTargetCircle = geoTargetResponse.getCircle();
                        } else {
                            geoTargetPolygon = geoTargetResponse.getPolygon();
                        }
                    }
                }
            }
        }

    }

    @Override
    public void buildViews() {
        rl_search_top = (RelativeLayout) findViewById(R.id.rl_search_top);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        et_search = (FontEditTextView) findViewById(R.id.et_search);

        search = (ImageView) findViewById(R.id.search);
        searchReset = (ImageView) findViewById(R.id.reset);
        search_loader = (ProgressBar) findViewById(R.id.search_loader);

        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);

        iv_help = (ImageView) findViewById(R.id.iv_help);

        btn_add = (Button) findViewById(R.id.btn_add);
        btn_reset = (Button) findViewById(R.id.btn_clear);

        ll_circle_instr = (LinearLayout) findViewById(R.id.ll_circle_instr);
        ll_polygon_instr = (LinearLayout) findViewById(R.id.ll_polygon_instr);

        btn_circle = (Button) findViewById(R.id.btn_circle);
        btn_polygon = (Button) findViewById(R.id.btn_polygon);

        seekBarRadius = (SeekBar) findViewById(R.id.skbar_radius);
        tv_current_radius = (TextView) findViewById(R.id.tv_current_radius);
        ll_radius_show = (LinearLayout) findViewById(R.id.ll_radius_show);

        iv_satelite_loc_container = findViewById(R.id.iv_satelite_loc_container);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);

        // Set before the listener is attached, so this initial setProgress does not reach the
        // listener.
        seekBarRadius.setMax(MAX_RADIUS);
        seekBarRadius.setProgress(PROGRESS);
        seekBarRadius.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Moving the bar before a circle exists changes only the progress. The next tap
                // then draws the circle with that radius, and the label is not updated until then.
                if (circle != null) {
                    circle.setRadius(seekBar.getProgress());
                    tv_current_radius.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.radius)) + " " + seekBar.getProgress());
                }
            }
        });

        // Dismissing either instruction panel brings back the help icon, which reopens the panel
        // for the current shape.
        findViewById(R.id.tv_polygon_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ll_polygon_instr.setVisibility(View.GONE);
                iv_help.setVisibility(View.VISIBLE);
            }
        });

        iv_help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the circle instructions only for CIRCLE, compared without regard to case.
                // A null shape or a polygon opens the polygon instructions.
                if(shape != null){
                    if(shape.equalsIgnoreCase(CIRCLE)){
                        ll_circle_instr.setVisibility(View.VISIBLE);
                    } else {
                        ll_polygon_instr.setVisibility(View.VISIBLE);
                    }
                } else {
                    ll_polygon_instr.setVisibility(View.VISIBLE);
                }

                iv_help.setVisibility(View.GONE);
            }
        });

        findViewById(R.id.tv_circle_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                ll_circle_instr.setVisibility(View.GONE);
                iv_help.setVisibility(View.VISIBLE);
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                sendRequest();
            }
        });

        btn_reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Ignored until a shape is chosen. The map and shape state are then cleared. Type
                // 1 recentres on the device location at zoom 15, and other types redraw the stored
                // fence so the edit starts over. shape itself is not cleared here.
                if(shape != null){
                    et_search.setText("");
                    reset();
                    invisibleAll();
                    resetShape();
                    searchReset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                    if (actionType == 1) {
                        Location location = getLastKnownLocation();
                        if (location != null) {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                        }
                    } else {
                        drawViewUpdate();
                    }
                }
            }
        });

        // Makes the keyboard show a search action, which the editor-action listener below handles.
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Only this callback updates the query, so sending the query always uses the text
                // as it was at the last edit.
                searchQuery = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // Unlike the reset button, this works even when no shape is chosen. It also empties the
        // list of search results.
        searchReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                searchQuery = null;
                ll_address.removeAllViews();
                reset();
                invisibleAll();
                resetShape();
                if (actionType == 1) {
                    Location location = getLastKnownLocation();
                    if (location != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    }
                } else {
                    drawViewUpdate();
                }
                searchReset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });



        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty query only hides the keyboard. When nothing is drawn the search
                    // runs at once. Otherwise the user must confirm, because the search path wipes
                    // the current drawing.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        if (circle == null && polygon == null) {
                            process(1);
                            searchReset.setVisibility(View.VISIBLE);
                            search.setVisibility(View.GONE);
                        } else {
                            ConfirmDialog
                                    .newInstance(
                                            new ConfirmDialogCallBack() {

                                                @Override
                                                public void onYes() {
                                                    // reset clears the map and point lists. clearSearch
                                                    // then drops the circle and polygon references and
                                                    // starts the address lookup.
                                                    reset();
                                                    clearSearch();
                                                }

                                                @Override
                                                public void onNo() {
                                                }

                                            },Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(activity, getResources().getString(R.string.geo_fence_clear_search)), null)
                                    .show(activity.getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
                        }
                    }
                    // The keyboard is hidden for every search action. Returning true marks the
                    // action as handled.
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * googleMap.clear removes the overlays from the map but leaves these fields set. Nulling them
     * matters, because the search and seek-bar code test circle and polygon for null to decide
     * whether a shape exists.
     */
    private void resetShape() {
        if(circle != null){
            circle.remove();
            circle = null;
        }

        if(polygon != null){
            polygon.remove();
            polygon = null;
        }
    }

    /**
     * Builds a fresh GeoTargetResponse from the current drawing. It checks the circle radius and
     * centre, or the polygon vertex count, and opens the activity's save dialog only when they
     * pass. Otherwise it shows a toast.
     */
    private void sendRequest() {
        geoTargetCircle = null;
        geoTargetPolygon = null;

        GeoTargetResponse request = new GeoTargetResponse();
        // Only an edit carries over the stored title and id, so the activity can update that fence
        // instead of adding a new one.
        if(actionType == 2 && geoTargetResponse != null){
            request.setTitle(geoTargetResponse.getTitle());
            request.setId(geoTargetResponse.getId());
        }

        if (shape != null) {
            if (shape.equals(CIRCLE)) {
                if (circleLatLng != null) {
                    // The radius is the bar's current value. For example, a progress of 300 sends
                    // a 300 m circle centred on the last tap or drag point.
                    geoTargetCircle = new GeoTargetCircle(new MapCoordinate(circleLatLng), seekBarRadius.getProgress());
                } else {
                    if(actionType == 2 && geoTargetResponse != null && geoTargetResponse.getCircle() != null){
                        LatLng latlang = new LatLng(geoTargetResponse.getCircle().getCenter().getLatitude(),geoTargetResponse.getCircle().getCenter().getLongitude());
                        geoTargetCircle = new GeoTargetCircle(new MapCoordinate(latlang), geoTargetResponse.getCircle().getRadius());
                    }
                }

            } else {
                List<MapCoordinate> mapCoordinate = new ArrayList<>();
                // This list is filled only once drawPolygon has run (three or more points) or a
                // stored polygon was drawn. After two taps it is empty: type 2 then resends the
                // stored coordinates, and type 1 sends an empty list.
                if(polygonSortLatLng != null && polygonSortLatLng.size() > 0){
                    for (LatLng latlang : polygonSortLatLng) {
                        mapCoordinate.add(new MapCoordinate(latlang));
                    }
                } else {
                    if(actionType == 2 && geoTargetResponse != null && geoTargetResponse.getPolygon() != null){
                        mapCoordinate.addAll(geoTargetResponse.getPolygon().getCoordinate());
                    }
                }

                geoTargetPolygon = new GeoTargetPolygon(mapCoordinate);
            }
        }

        // With a null shape the request is built but neither branch below runs, so nothing is
        // shown.
        request.setCircle(geoTargetCircle);
        request.setPolygon(geoTargetPolygon);
        request.setType(shape);
        if (shape != null) {
            if (shape.equals(CIRCLE)) {
                // A circle fence needs a radius of at least PROGRESS, which is also the default.
                // This check reads the SeekBar even when the center falls back to the stored
                // circle.
                if (seekBarRadius.getProgress() < PROGRESS) {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.min_radius)), Toast.LENGTH_SHORT);
                } else {
                    if(request.getCircle() != null){
                        if(request.getCircle() != null && request.getCircle().getCenter() != null){
                            activity.showAddGeoFenceDialog(request, false);
                        }else {
                            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.circle_position)), Toast.LENGTH_SHORT);
                        }
                    }else{
                        GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.circle_position)), Toast.LENGTH_SHORT);
                    }
                }

            } else if (shape.equals(POLYGON)) {
                // Example: two taps on a new fence give 0 coordinates and the toast. A third tap
                // triggers drawPolygon, which fills polygonSortLatLng, so the request gets its
                // vertices.
                if (request.getPolygon().getCoordinate().size() >= 3) {
                    activity.showAddGeoFenceDialog(request, false);
                } else {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.more_than_three)), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Runs after a confirmed search. It leaves the add and clear buttons visible even though the
     * drawing has just been removed.
     */
    private void clearSearch() {
        resetShape();
        invisibleAll();
        process(1);
        searchReset.setVisibility(View.VISIBLE);
        search.setVisibility(View.GONE);
        btn_add.setVisibility(View.VISIBLE);
        btn_reset.setVisibility(View.VISIBLE);
    }

    /**
     * Clears every marker, circle and polygon from the map and empties the point lists. The circle
     * and polygon fields still point at the removed overlays until resetShape or the draw methods
     * replace them.
     */
    private void reset() {
        googleMap.clear();
        polygonSortLatLng.clear();
        polygonMarkerList.clear();
        circleLatLng = null;
    }

    @Override
    protected void refreshFragment() {
        ll_btn.setVisibility(View.VISIBLE);
        rl_search_top.setVisibility(View.VISIBLE);
        // For a new fence the add and clear buttons stay hidden until the first map tap shows
        // them.
        if (actionType == 1) {
            btn_add.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.add)));
            btn_add.setVisibility(View.GONE);
            btn_reset.setVisibility(View.GONE);
        } else {

            if(shape.equals(CIRCLE)){
                btn_circle.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                btn_polygon.setTextColor(TrackApplication.buttonText);
            }else{
                btn_polygon.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                btn_circle.setTextColor(TrackApplication.buttonText);
            }

            btn_add.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.update)));
        }

        // The label starts at the default radius. drawViewUpdate overwrites it with the stored
        // radius for an edit.
        tv_current_radius.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.radius)) + PROGRESS);
        // The location may be null. mapReady then leaves the camera where it is for type 1.
        initializeMap(getLastKnownLocation());

        // Viewing a stored fence without update permission hides every editing control. The tap
        // and drag listeners are not installed in that case either.
        if(actionType == 2 && Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_update)) == View.GONE){
            ll_btn.setVisibility(View.GONE);
            rl_search_top.setVisibility(View.GONE);

            iv_help.setVisibility(View.GONE);
            ll_circle_instr.setVisibility(View.GONE);
            ll_polygon_instr.setVisibility(View.GONE);
            ll_radius_show.setVisibility(View.GONE);
        }
    }

    /**
     * Checks every enabled provider and keeps the fix with the smallest accuracy radius. For
     * example, a GPS fix of 12 m beats a network fix of 40 m. The result is null if no provider
     * has a cached fix.
     */
    private Location getLastKnownLocation() {
        LocationManager mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    private void initializeMap(final Location location) {
        // The map fragment is looked up only while no map has been obtained. Later refreshes reuse
        // the stored reference and re-add it with replace.
        if (googleMap == null) {
            mapFragment = ((SupportMapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.map_geo_fence));
        }
            getChildFragmentManager().beginTransaction().replace(R.id.map_geo_fence, mapFragment).commit();
            // Everything that needs the map, including listener setup and the satellite toggle,
            // happens inside this asynchronous callback.
            mapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap googleMapReady) {
                    googleMap = googleMapReady;

                    if(activity.customerShowTraffic()){
                        googleMap.setTrafficEnabled(true);
                    }
                    // Adds 65 dp of padding at the top and at the bottom, converted to pixels. At
                    // density 2.0 this is 130 px on each side, and camera moves and bounds fitting
                    // stay within the remaining area.
                    googleMap.setPadding(0, (int) (65 * getResources().getDisplayMetrics().density), 0, (int) (65 * getResources().getDisplayMetrics().density));

                    // Move the map's location button to the bottom
                    View locationButton = mapFragment.getView();
                    // If the first lookup returns null, the layout is left unchanged. The margins
                    // are in pixels: 20 on the right and 90 at the bottom.
                    if (locationButton != null && locationButton.findViewById(Integer.parseInt("1")) != null) {
                        View parent = (View) locationButton.findViewById(Integer.parseInt("1")).getParent();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) parent.findViewById(Integer.parseInt("2")).getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        layoutParams.setMargins(0, 0, 20, 90);
                    }

                    // The camera move or stored-shape drawing happens before the tap and drag
                    // listeners are installed.
                    mapReady(location);
                    // When editing, the my-location layer and button are turned off. When
                    // creating, both are turned on.
                    if (actionType == 2 && Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_update)) == View.VISIBLE) {
                        googleMap.setOnMapClickListener(instance);
                        googleMap.setOnMarkerDragListener(instance);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                        googleMap.setMyLocationEnabled(false);
                    } else if (actionType == 1) {
                        googleMap.setOnMapClickListener(instance);
                        googleMap.setOnMarkerDragListener(instance);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                        googleMap.setMyLocationEnabled(true);
                    }

                    // Switches between satellite and normal map types, and recolours the icon and
                    // its background to match.
                    iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (googleMap.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                                googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                iv_satellite.setColorFilter(Color.WHITE);
                                iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                            } else {
                                iv_satellite.setColorFilter(Color.BLACK);
                                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                            }
                        }
                    });

                }
            });
    }

    /**
     * Proceeds only when isAvailable() is true and the map exists. handleLocationMap is called
     * first so the circle and polygon buttons get their handlers.
     */
    private void mapReady(Location location) {
        if (isAvailable()) {
            if (googleMap != null) {
                handleLocationMap();
                if (actionType == 1) {
                    if (location != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
                    }
                } else {
                    // Clearing first means the stored vertices are appended to empty lists, not
                    // added after leftover points.
                    reset();
                    drawViewUpdate();
                }
            }
        }
    }

    /**
     * Redraws the fence held in geoTargetResponse and moves the camera to it. It also sets shape
     * and the button colours from the stored type.
     */
    private void drawViewUpdate() {
        btn_add.setVisibility(View.VISIBLE);
        btn_reset.setVisibility(View.VISIBLE);
        iv_help.setVisibility(View.VISIBLE);
        if(actionType == 2 && Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_update)) == View.GONE){
            iv_help.setVisibility(View.GONE);
        } else {
            iv_help.setVisibility(View.VISIBLE);
        }

        if (geoTargetResponse.getType() != null && geoTargetResponse != null) {
            // A CIRCLE type without circle data falls through to the polygon branch.
            if (geoTargetResponse.getType().equals(CIRCLE) && geoTargetResponse.getCircle() != null) {
                shape = CIRCLE;
                btn_circle.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                btn_polygon.setTextColor(TrackApplication.buttonText);
                if(actionType == 2 && Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_update)) == View.GONE){
                    ll_radius_show.setVisibility(View.VISIBLE);
                } else {
                    ll_radius_show.setVisibility(View.VISIBLE);
                }
                ll_circle_instr.setVisibility(View.GONE);
                LatLng latlang = new LatLng(geoTargetResponse.getCircle().getCenter().getLatitude(), geoTargetResponse.getCircle().getCenter().getLongitude());
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latlang, 15);
                googleMap.moveCamera(cameraUpdate);
                // The bar takes an int, so a stored radius of 250.7 shows as 250. The circle
                // itself is drawn with the full stored value.
                seekBarRadius.setProgress((int) geoTargetResponse.getCircle().getRadius());
                tv_current_radius.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.radius)) + " " + geoTargetResponse.getCircle().getRadius());
                drawCircle(latlang, geoTargetResponse.getCircle().getRadius());
            } else {
                // The bounds cover every stored vertex, so the camera below can fit the whole
                // polygon.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                if (geoTargetResponse.getPolygon() != null) {
                    shape = POLYGON;
                    btn_polygon.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
                    btn_circle.setTextColor(TrackApplication.buttonText);
                    for (MapCoordinate coordinate : geoTargetResponse.getPolygon().getCoordinate()) {
                        LatLng latlang = new LatLng(coordinate.getLatitude(), coordinate.getLongitude());
                        Marker marker = drawMarker(latlang);
                        // Tagging each marker with itself lets onMarkerDragStart find it again by
                        // tag.
                        marker.setTag(marker);

                        // Stored vertices keep their saved order and are not re-sorted here.
                        polygonSortLatLng.add(latlang);
                        polygonMarkerList.add(marker);

                        builder.include(latlang);
                    }
                }

                polygonOptions = new PolygonOptions().addAll(polygonSortLatLng).strokeColor(Color.BLUE);
                polygonOptions.fillColor(Color.parseColor("#00b6c6"));
                polygonOptions.strokeWidth(2);
                polygon = googleMap.addPolygon(polygonOptions);


                // The padding is 10% of the screen width, for example 108 px on a 1080 px wide
                // screen.
                int padding_map = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(builder.build(), padding_map);
                googleMap.moveCamera(cameraUpdate);
            }
        }
    }


    /**
     * Hides the action buttons, the help icon and every instruction or radius panel. Callers then
     * show only what applies.
     */
    private void invisibleAll() {
        iv_help.setVisibility(View.GONE);
        btn_add.setVisibility(View.GONE);
        btn_reset.setVisibility(View.GONE);

        ll_circle_instr.setVisibility(View.GONE);
        ll_polygon_instr.setVisibility(View.GONE);
        ll_radius_show.setVisibility(View.GONE);
    }

    /**
     * The circle and polygon buttons get their click handlers only on the first camera-change
     * event. Each later event replaces them with equivalent handlers.
     */
    public void handleLocationMap() {

        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

            @Override
            public void onCameraChange(CameraPosition arg0) {
                btn_circle.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        selectCircle();
                    }
                });

                btn_polygon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        selectPolygon();
                    }
                });
            }
        });
    }

    /**
     * Clears any drawing and returns the radius to the default before circle mode starts. The
     * polygon reference is removed here because reset leaves it set.
     */
    private void selectCircle() {
        invisibleAll();
        reset();
        seekBarRadius.setProgress(PROGRESS);
        tv_current_radius.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.radius)) + " " + PROGRESS);
        shape = CIRCLE;

        btn_circle.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
        btn_polygon.setTextColor(TrackApplication.buttonText);

        ll_circle_instr.setVisibility(View.VISIBLE);
        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }
    }

    /**
     * Same as selectCircle, but for the polygon: any circle reference is dropped, and the radius
     * bar is left as it was.
     */
    private void selectPolygon() {
        invisibleAll();
        reset();
        shape = POLYGON;

        btn_polygon.setTextColor(getResources().getColor(R.color.caldroid_darker_gray));
        btn_circle.setTextColor(TrackApplication.buttonText);

        ll_polygon_instr.setVisibility(View.VISIBLE);
        if (circle != null) {
            circle.remove();
            circle = null;
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Taps are ignored until a shape button or a stored fence has set shape.
        if (shape != null) {

            btn_add.setVisibility(View.VISIBLE);
            btn_reset.setVisibility(View.VISIBLE);

            if (shape.equals(POLYGON)) {
                polygonMarkerList.add(drawMarker(latLng));
                // Example: taps one and two only place markers. The third tap makes drawPolygon
                // replace them with an ordered triangle, and each later tap rebuilds the polygon
                // from all the markers.
                if (polygonMarkerList.size() >= 3) {
                    drawPolygon();
                }
            } else {
                // A circle tap replaces any earlier circle, centred on the tap and using the
                // current bar value as its radius.
                drawCircle(latLng, seekBarRadius.getProgress());
            }
        }
    }

    /**
     * Every vertex and circle centre is draggable, so dragging can reshape the fence through the
     * marker-drag callbacks.
     */
    private Marker drawMarker(LatLng latLng) {
        return googleMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.select_marker)).draggable(true));
    }

    /**
     * Rebuilds the polygon from the current markers. It copies their positions, clears the map,
     * orders the points with ConvexHullSorting, and redraws tagged markers and one polygon.
     */
    private void drawPolygon() {
        List<LatLng> latlngs = new ArrayList<>();
        for (Marker m : polygonMarkerList) {
            // Positions are copied before reset, because reset empties polygonMarkerList.
            latlngs.add(m.getPosition());
            m.remove();
        }
        reset();
        // The sorted list becomes polygonSortLatLng, which sendRequest reads.
        polygonSortLatLng = new ConvexHullSorting().convexHullSorting(new ArrayList<>(latlngs));

        if (polygon != null) {
            polygon.remove();
            polygon = null;
        }

        polygonOptions = new PolygonOptions();
        for (LatLng latlng : polygonSortLatLng) {
            Marker m = drawMarker(latlng);
            m.setTag(m);
            polygonMarkerList.add(m);
            polygonOptions.add(latlng);
        }
        polygonOptions.strokeColor(Color.BLUE);
        polygonOptions.fillColor(Color.parseColor("#00b6c6"));
        polygonOptions.strokeWidth(2);
        polygon = googleMap.addPolygon(polygonOptions);
    }

    /**
     * Clearing the map first keeps exactly one centre marker and one circle. The centre marker is
     * not kept in polygonMarkerList, so dragging it goes through the circle branch of
     * onMarkerDragEnd.
     */
    private void drawCircle(LatLng latLng, float radius) {
        reset();
        drawMarker(latLng);
        circleLatLng = latLng;
        if (circle != null) {
            circle.remove();
            circle = null;
        }

        circle = googleMap.addCircle(new CircleOptions().center(circleLatLng).radius(radius).strokeWidth(2).strokeColor(Color.BLUE).fillColor(Color.parseColor("#00b6c6")));

        ll_circle_instr.setVisibility(View.GONE);
        // Without update permission on an edit, the help icon and radius panel stay hidden even
        // after a circle is drawn.
        if(actionType == 2 && Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_update)) == View.GONE){
            iv_help.setVisibility(View.GONE);
            ll_radius_show.setVisibility(View.GONE);
        } else {
            iv_help.setVisibility(View.VISIBLE);
            ll_radius_show.setVisibility(View.VISIBLE);
        }
    }

    public void geoFenceDelete() {
        // Asks for confirmation and names the fence title between typographic quotes rendered by
        // Html.fromHtml.
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

            @Override
            public void onYes() {
                Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)),false, getActivity());
                // The fence is stored under key 0 so process(0) can read its id back by the same
                // what code.
                data.put(0, geoTargetResponse);
                process(0);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(activity, getResources().getString(R.string.confirm_delete)) + Html.fromHtml("&ldquo;" + geoTargetResponse.getTitle() + "&rdquo;") + ".", null)
                .show(activity.getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
    }

    @Override
    public Object getEntity(int data) {
        return null;
    }

    @Override
    public void process(int what) {
        // The what code selects the call and is passed to the API, so onResponse can tell which
        // call answered: 0 deletes the fence and 1 looks up addresses for searchQuery.
        switch (what) {
        case 0:
            TrackAPIManager.getInstance().geoDelete(instance, app.getConfig().getUrls().get("geo/delete"), app.getCurrentUser(), ((GeoTargetResponse) data.get(what)).getId(), what);
            break;
        case 1:
            search_loader.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().getAddress(instance, app.getCurrentUser(), searchQuery, what);
            break;
        default:
            break;
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int what) {
        // The loader is hidden for every response, including a delete that never showed it.
        search_loader.setVisibility(View.GONE);
        // Results are handled only when Utils.handleResponse returns true. On a successful delete,
        // the activity reopens its current channel.
        if (Utils.handleResponse(this, error, response, activity, what)) {
            switch (what) {
            case 0:
                activity.onMenuItemSelected(activity.getCurrentChannel());
                break;
            case 1:
                List<GeoFence> list = ((PlaceSearchResponse) response).getGeoFence();
                showSearchData(list);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Several results become a tappable list. A single result moves the camera straight there. An
     * empty or null list hides the result area.
     */
    private void showSearchData(final List<GeoFence> list) {
        ll_address.removeAllViews();
        if (list != null) {
            if (list.size() > 1) {
                ll_address.setVisibility(View.VISIBLE);
                for (final GeoFence geoFence : list) {
                    View itemView = LayoutInflater.from(activity).inflate(R.layout.place_search_item, null);
                    RelativeLayout rl_conatiner = (RelativeLayout) itemView.findViewById(R.id.rl_conatiner);
                    FontTextView tv_title = (FontTextView) itemView.findViewById(R.id.tv_title);
                    tv_title.setText(geoFence.getGeoData().getAddress());

                    rl_conatiner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Picking a result puts its address in the field, shows the reset
                            // icon, fits the camera to the result's bounds and empties the list.
                            et_search.setText(geoFence.getGeoData().getAddress());
                            et_search.setSelection(et_search.getText().length());
                            searchReset.setVisibility(View.VISIBLE);
                            search.setVisibility(View.GONE);
                            int padding_map = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(getLatLngBounds(geoFence.getBound()), padding_map);
                            googleMap.moveCamera(cameraUpdate);
                            ll_address.removeAllViews();
                        }
                    });

                    ll_address.addView(itemView);
                }
            } else if (list.size() == 1) {
                // A single result first moves to its point at zoom 15. If it has bounds, a second
                // move fits them, so the bounds win. A result with neither gets a toast and no
                // move.
                if (list.get(0).getGeoData() != null) {
                    int padding_map = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(list.get(0).getGeoData().getLat(), list.get(0).getGeoData().getLng()), 15);
                    googleMap.moveCamera(cameraUpdate);
                } else {
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.no_place_found)), Toast.LENGTH_SHORT);
                }

                if (list.get(0).getBound() != null) {
                    int padding_map = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(getLatLngBounds(list.get(0).getBound()), padding_map);
                    googleMap.moveCamera(cameraUpdate);
                } else if (list.get(0).getGeoData() != null) {
                    int padding_map = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(list.get(0).getGeoData().getLat(), list.get(0).getGeoData().getLng()), 15);
                    googleMap.moveCamera(cameraUpdate);
                }
            } else {
                ll_address.setVisibility(View.GONE);
            }

        } else {
            ll_address.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a result's northeast and southwest corners into map bounds, then pushes each corner
     * outward by the same distance. This gives even a single-point result some area around it.
     */
    private LatLngBounds getLatLngBounds(Bounds bound) {
        List<LatLng> list = new ArrayList<LatLng>();
        list.add(new LatLng(bound.getNortheast().getLat(), bound.getNortheast().getLng()));
        list.add(new LatLng(bound.getSouthwest().getLat(), bound.getSouthwest().getLng()));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng latLng : list) {
            builder.include(latLng);
        }

        LatLngBounds latLngBounds = builder.build();
        // pythagoras sqrt(a squre + b squre)
        LatLng northeast = SphericalUtil.computeOffset(latLngBounds.northeast, Math.sqrt(2.0d) * 104.52d, 45);
        LatLng southwest = SphericalUtil.computeOffset(latLngBounds.southwest, Math.sqrt(2.0d) * 104.52d, 225);

        // Both offset points lie outside the original box, so including them widens it. Headings
        // 45 and 225 move the corners about 104.52 m north-east and south-west on each axis, a
        // diagonal of about 147.8 m.
        builder.include(northeast);
        builder.include(southwest);

        latLngBounds = builder.build();

        return latLngBounds;
    }

    @Override
    public void onMarkerDrag(Marker arg0) {
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        if (shape != null) {
            // Dragging a vertex rebuilds the whole polygon, so its point order can change after
            // the drop.
            if (shape.equals(POLYGON)) {
                // The dragged marker already holds the drop position, and drawPolygon then
                // rebuilds from the whole list.
                if (!polygonMarkerList.contains(marker)) {
                    Marker m = drawMarker(marker.getPosition());
                    polygonMarkerList.add(m);
                }
                if (polygonMarkerList.size() >= 3) {
                    drawPolygon();
                }
            } else {
                // Dragging the circle's centre redraws the circle at the drop point, using the
                // bar's current radius.
                drawCircle(marker.getPosition(), seekBarRadius.getProgress());
            }
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Tags are set only by drawPolygon and drawViewUpdate, and each marker's tag is the marker
        // itself. The null check skips untagged markers placed by taps.
        if (polygonMarkerList != null && polygonMarkerList.size() > 0) {
            for (Marker m : polygonMarkerList) {
                if (m.getTag() != null && m.getTag().equals(marker.getTag())) {
                    m.setPosition(marker.getPosition());
                }
            }
        }
    }

    /**
     * Timeouts and network-error closes have no extra effect here. Only onResponse hides the
     * search loader.
     */
    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the field makes the text watcher set searchQuery to "" before the fragment
        // comes back.
        et_search.setText("");
    }
}
