/*
 * Builds a full-screen map dialog that creates a route, or edits one when a RouteGetResponse is
 * given. Tapping the map appends path points while line mode is on, and drops numbered stop
 * markers while stop mode is on. A form below the map gathers the name, schedule, days, start and
 * end time and the show-on-screen flag. The button checks the drawn path and stops first, then the
 * form fields, and then sends a create or update request whose callback comes back to this
 * fragment. The lists polyLines, fakeMarkers and markers, the bounds builder and the Route config
 * are shared by the map callbacks, the click handlers and the request builder. A successful
 * response dismisses the dialog, and onDismiss hands the response back to the activity and clears
 * the shared instance.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MarkerTagObject;
import com.cyrobex.track.model.Route;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.model.Schedule;
import com.cyrobex.track.model.ScheduleData;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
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
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Full-screen dialog for creating a route or, when given a RouteGetResponse, editing one. Path
 * points and stops are drawn on a map, and a schedule and times are picked in a form. A single
 * shared instance is kept in a static field; the fragment itself is the listener for clicks, map
 * events and API callbacks.
 */
public class RouteMapDialog extends DialogFragment implements DialogInterface.OnDismissListener, View.OnClickListener, APICallBack, GoogleMap.InfoWindowAdapter, GoogleMap.OnMapClickListener {
    /**
     * Built in onCreateDialog and read again in onCreateView to size the window, so the dialog
     * must exist before the view is created, which is the order DialogFragment uses.
     */
    private Dialog dialog;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * The one shared dialog. newInstance sets it, and both onDismiss and a successful onResponse
     * set it back to null so the next call builds a fresh dialog.
     */
    private static RouteMapDialog instance;
    /**
     * Counter behind generateViewId. It starts at 1 so that 0, which is never a valid view id, is
     * never handed out.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private GoogleMap map;
    private Polyline polyline;
    private LinearLayout ll_create,ll_draw_line,ll_draw_stoppage,ll_cancel;
    private FontEditTextView et_route_name;
    private ScrollView ll_create_view;
    private Route route;
    private ImageView iv_add_arrow;
    private RouteCreateRequest routeCreateRequest;
    private RouteGetResponse routeGetResponse;
    private Calendar startTime,endTime;
    private FontTextView tv_start_time,tv_end_time;
    private RelativeLayout rl_satellite,rl_loc_bound;
    private CheckBox cb_show_on_screen;
    private ImageView iv_satellite;
    /**
     * Set by daysView when the checked schedule carries day data. validate reads it to decide
     * whether at least one day must be ticked.
     */
    private boolean dayRequired;
    /**
     * Three-state drawing mode: null means no mode and map taps are ignored, true appends path
     * points, and false places stops.
     */
    private Boolean line;
    /**
     * Creates the shared dialog only when none exists. Otherwise it returns the existing instance
     * unchanged, and the response passed in is not stored. A null response means create mode.
     */
    public static RouteMapDialog newInstance(RouteGetResponse routeGetResponse) {
        if(instance == null){
            instance = new RouteMapDialog();
            instance.routeGetResponse=routeGetResponse;
            return instance;
        }
        return instance;
    }
    /**
     * Collects every path point and stop that is added, so the camera can later be fitted around
     * all of them.
     */
    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Path points in drawing order. They are sent as the request coordinates and rebuilt from
     * handle positions after a handle is dragged or deleted.
     */
    private List<LatLng> polyLines = new ArrayList<>();
    private Location location;
    /**
     * Draggable handles for the path points, shown only in line mode. Their null title is what
     * sets them apart from stop markers in the map callbacks.
     */
    private List<Marker> fakeMarkers = new ArrayList<>();
    /**
     * Stop markers in order. Each one's number icon matches its position in this list, and
     * getStops turns them into RouteStops in this order.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * The header colour chosen in onCreateView. It is reused whenever a mode button's background
     * is reset.
     */
    private String color;
    /**
     * Suffix for the next stop title. It only goes up, so deleting a stop does not free its
     * number.
     */
    private int count=1;

    /**
     * Hands out unique view ids without a lock. It reads the counter, works out the next value and
     * commits it with compare-and-set. For example, with a counter of 5 it returns 5 and leaves 6.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // Fails if another thread moved the counter after the read, and the loop then reads it
            // again, so two callers never get the same id.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
    private ProgressBar pb_loader;
    /**
     * Stretches the window to full screen every time the fragment starts. getDialog returns null
     * when the fragment is not shown as a dialog, and then nothing is done.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Caches the host activity and the application. Both casts assume the host is a BaseActivity
     * running in a TrackApplication, and any other host throws ClassCastException.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        baseActivity = ((BaseActivity) getActivity());
        application = ((TrackApplication) baseActivity.getApplicationContext());
        dialog = new Dialog(baseActivity, R.style.full_screen_without_status_bar);
        // Window features must be requested before any content is added to the window, so this
        // call comes before the dialog gets its view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
    /**
     * Hands the response back to the activity before the base class finishes the dismiss. In
     * create mode that response is null. Clearing instance afterwards lets newInstance build a new
     * dialog next time.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        baseActivity.refreshRoute(routeGetResponse);
        super.onDismiss(dialog);
        instance =null;
    }
    /**
     * Asks each enabled provider for its last fix and keeps the one with the smallest error
     * radius. It returns null when no provider has a fix. Android throws SecurityException here
     * when location permission is not granted.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // getAccuracy is an error radius in metres, so a smaller value is a better fix. For
            // example, a 12 m fix replaces a 40 m one.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
    /**
     * Inflates the form, colours it from the app config, wires the listeners, fills in the fields
     * in edit mode, and then starts the map and the schedule picker.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_create_route, container, false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(dialog);
        // A fresh Route for each created view. It collects the schedule, days and times that
        // validate checks and saveData sends.
        route=new Route();
        FontTextView tv_title=(FontTextView)rootView.findViewById(R.id.title);
        RelativeLayout rl_sub_container=(RelativeLayout)rootView.findViewById(R.id.sub_container);
        rl_satellite = (RelativeLayout) rootView.findViewById(R.id.rl_satellite);
        iv_satellite = (ImageView) rootView.findViewById(R.id.iv_satellite);
        rootView.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_sub_container);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        ImageView toolbarIcon = (ImageView) rootView.findViewById(R.id.btnHome);
        // Color.parseColor throws IllegalArgumentException for a colour string it cannot parse.
        // The same holds for every config colour parsed below.
        toolbarIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        // Read once here. The map-loaded callback uses it to centre the camera in create mode.
        location = getLastKnownLocation();
        et_route_name =(FontEditTextView)rootView.findViewById(R.id.et_route_name);
        ll_draw_line = (LinearLayout) rootView.findViewById(R.id.ll_draw_line);
        FontTextView tv_draw_line = (FontTextView) rootView.findViewById(R.id.tv_draw_line);
        ll_draw_stoppage = (LinearLayout) rootView.findViewById(R.id.ll_draw_stoppage);
        FontTextView tv_draw_stoppage = (FontTextView) rootView.findViewById(R.id.tv_draw_stoppage);
        LinearLayout ll_draw_bottom = (LinearLayout) rootView.findViewById(R.id.ll_draw_bottom);
        ll_create = (LinearLayout) rootView.findViewById(R.id.ll_create);
        FontTextView tv_add_route=(FontTextView)rootView.findViewById(R.id.tv_add_route);
        iv_add_arrow=(ImageView) rootView.findViewById(R.id.iv_add_arrow);
        ll_cancel=(LinearLayout) rootView.findViewById(R.id.ll_cancel);
        ImageView iv_cancel = (ImageView) rootView.findViewById(R.id.iv_cancel);
        ll_create_view=(ScrollView)rootView.findViewById(R.id.ll_create_view);
        RelativeLayout rl_schedule=(RelativeLayout)rootView.findViewById(R.id.rl_schedule);
        FlowLayout ll_days=(FlowLayout)rootView.findViewById(R.id.ll_days);
        LinearLayout ll_time=(LinearLayout)rootView.findViewById(R.id.ll_time);
        RelativeLayout rl_start_time=(RelativeLayout)rootView.findViewById(R.id.rl_start_time);
        tv_start_time=(FontTextView)rootView.findViewById(R.id.tv_start_time);
        RelativeLayout rl_end_time=(RelativeLayout)rootView.findViewById(R.id.rl_end_time);
        tv_end_time=(FontTextView)rootView.findViewById(R.id.tv_end_time);
        FontButton btn_create=(FontButton)rootView.findViewById(R.id.btn_create);
        rl_loc_bound=(RelativeLayout)rootView.findViewById(R.id.rl_loc_bound);
        cb_show_on_screen=(CheckBox)rootView.findViewById(R.id.cb_show_on_screen);
        pb_loader=(ProgressBar)rootView.findViewById(R.id.pb_loader);
        // The create header starts with the fixed highlight background that is also used to mark
        // the active mode button.
        ll_create.setBackgroundColor(Color.parseColor("#aaaaaa"));
        tv_add_route.setTextColor(Color.WHITE);
        iv_add_arrow.setColorFilter(Color.WHITE);
        String sliderColor;
        // isBg chooses which of the two header colours fills the mode buttons and which one
        // colours their text. The two roles swap when it is false.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            sliderColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            sliderColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }
        ll_draw_line.setBackgroundColor(Color.parseColor(color));
        ll_draw_stoppage.setBackgroundColor(Color.parseColor(color));
        tv_draw_line.setTextColor(Color.parseColor(sliderColor));
        tv_draw_stoppage.setTextColor(Color.parseColor(sliderColor));
        ll_draw_bottom.setBackgroundColor(Color.parseColor(sliderColor));
        iv_cancel.setColorFilter(Color.parseColor(color));

        // Listeners are this fragment.
        ll_draw_line.setOnClickListener(this);
        ll_draw_stoppage.setOnClickListener(this);
        ll_create.setOnClickListener(this);
        ll_cancel.setOnClickListener(this);
        btn_create.setOnClickListener(this);
        rl_start_time.setOnClickListener(this);
        rl_end_time.setOnClickListener(this);
        rl_loc_bound.setOnClickListener(this);
        // Edit mode. The saved times are copied into route so that validate passes without picking
        // them again. The loader stays visible until drawMarkerRoute hides it.
        if(routeGetResponse!=null){
            et_route_name.setText(routeGetResponse.getTitle());
            // Puts the cursor after the filled-in name.
            et_route_name.setSelection(et_route_name.getText().length());
            // DateFormat.format also accepts a Number, which it reads as epoch milliseconds, so
            // the stored Long is formatted directly.
            tv_start_time.setText(Constants.timeFormat.format(routeGetResponse.getStartTime()));
            tv_end_time.setText(Constants.timeFormat.format(routeGetResponse.getEndTime()));
            tv_start_time.setTextColor(Color.BLACK);
            tv_end_time.setTextColor(Color.BLACK);
            route.setStartTime(routeGetResponse.getStartTime());
            route.setEndTime(routeGetResponse.getEndTime());
            cb_show_on_screen.setChecked(routeGetResponse.isShowOnScreen());
            tv_add_route.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_route)));
            // Shows the route title followed by its status value in parentheses.
            tv_title.setText(routeGetResponse.getTitle()+" ("+routeGetResponse.getStatus().getValue()+")");
            btn_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
        }else{
            // Create mode has nothing to load from the server, so the loader is hidden at once.
            pb_loader.setVisibility(View.GONE);
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_route)));
        }
        initializeMap();
        // Needs route to exist already, because a preselected schedule writes its key and days
        // into it.
        scheduleView(rl_schedule,ll_time,ll_days);

        return rootView;
    }
    /**
     * Routes every click wired in onCreateView by view id. The satellite toggle and the header
     * logo have their own listeners.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_create:
                // Toggles the form panel and turns the arrow to match its new state.
                if(ll_create_view.getVisibility()==View.VISIBLE) {
                    Utils.collapseText(ll_create_view);
                    Utils.rotateArrow(iv_add_arrow, true);
                }else{
                    Utils.expandText(ll_create_view);
                    Utils.rotateArrow(iv_add_arrow, false);
                }
                break;
            case R.id.rl_start_time:
                timePicker(true);
                break;
            case R.id.rl_end_time:
                timePicker(false);
                break;
            // The map checks (path and stops) run before the form checks. See validatePathStop.
            case R.id.btn_create:
                validatePathStop();
                break;
            // Leaves both modes, so later map taps are ignored. Path handles already on the map
            // stay where they are.
            case R.id.ll_cancel:
                line=null;
                ll_cancel.setVisibility(View.GONE);
                ll_draw_line.setBackgroundColor(Color.parseColor(color));
                ll_draw_stoppage.setBackgroundColor(Color.parseColor(color));
                break;
            // Rebuilds the handles from polyLines so each existing point can be dragged. Removing
            // the old ones first keeps handle i paired with point i and avoids duplicates.
            case R.id.ll_draw_line:
                removeFakeMarker();
                drawFakeMarker();
                line=true;
                ll_draw_line.setBackgroundColor(Color.parseColor("#aaaaaa"));
                ll_draw_stoppage.setBackgroundColor(Color.parseColor(color));
                break;
            // Hides the handles but keeps polyLines and the drawn line, so the path is kept while
            // stops are placed.
            case R.id.ll_draw_stoppage:
                removeFakeMarker();
                line=false;
                ll_draw_line.setBackgroundColor(Color.parseColor(color));
                ll_draw_stoppage.setBackgroundColor(Color.parseColor("#aaaaaa"));
                break;
            case R.id.rl_loc_bound:
                if(boundsBuilder!=null && map!=null) {
                    // The padding is a tenth of the screen width. For example, 1080 px wide gives
                    // 108 px around the fitted bounds.
                    int padding = (getResources().getDisplayMetrics().widthPixels) * 10 / 100;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
                    map.moveCamera(cu);
                }
                break;
        }
    }
    /**
     * Copies the path points, in drawing order, into request coordinates.
     */
    private List<Coordinate> getCoordinates(){
        List<Coordinate> coordinates=new ArrayList<>();
        for (LatLng latLng : polyLines) {
            coordinates.add(new Coordinate(latLng.latitude, latLng.longitude));
        }
        return coordinates;
    }
    /**
     * Builds one RouteStop per stop marker, in list order. The time comes from the marker snippet
     * when it has one. Otherwise it is the given start time, or today at 08:00 when start is null.
     */
    private List<RouteStop> getStops(Long start){
        Calendar cal=Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 8);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Long time=null;
        List<RouteStop> routeStops= new ArrayList<>();
        for (Marker marker : markers) {
            if(marker.getSnippet()!=null){
                Calendar timeCal = Calendar.getInstance();
                // If the snippet does not parse, time keeps the value from the previous stop,
                // which is null for the first one.
                try {
                    timeCal.setTime(Constants.timeFormat.parse(marker.getSnippet()));
                    time=timeCal.getTimeInMillis();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                   // New stops have no snippet, so they take the route start time when one is set.
                   if(start!=null){
                       time=start;
                   }else{
                       time=cal.getTimeInMillis();
                   }
            }
            routeStops.add(new RouteStop(marker, marker.getTitle(), marker.getPosition().latitude,marker.getPosition().longitude, time));
        }
        return routeStops;
    }
    private void saveData(){
        // The day flag is cleared here; validate decides whether days are required from
        // dayRequired.
        route.setDay(null);
        routeCreateRequest=new RouteCreateRequest();
        routeCreateRequest.setTitle(et_route_name.getText().toString().trim());
        routeCreateRequest.setConfiguration(route);
        // The checkbox call below sets the final value of this flag.
        routeCreateRequest.setShowOnScreen(false);
        routeCreateRequest.setCoordinates(getCoordinates());
        routeCreateRequest.setStops(getStops(route.getStartTime()));
        routeCreateRequest.setShowOnScreen(cb_show_on_screen.isChecked());
        // Stays on screen until onResponse hides it.
        Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
        // An update keeps the route's current status key and uses request code 1. A create uses 0.
        // process dispatches on that code.
        if(routeGetResponse!=null) {
            routeCreateRequest.setStatus(routeGetResponse.getStatus().getKey());
            process(1);
        }else{
            process(0);
        }
    }
    /**
     * Checks, in this order, the name, the schedule, the start time, the end time and, when
     * dayRequired is set, at least one day. The first check that fails shows its toast and stops.
     * saveData runs only when all of them pass. The name check looks only at whether the raw text
     * is empty.
     */
    private void validate(){
        if (!et_route_name.getText().toString().isEmpty()) {
            if (route != null && route.getSchedule() !=null) {
                    if (route.getStartTime() != null) {
                        if (route.getEndTime() != null) {
                            if (dayRequired) {
                                if (route.getDays() != null && !route.getDays().isEmpty()) {
                                    saveData();
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_min_one_day)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                saveData();
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_end_time)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_time)), Toast.LENGTH_SHORT);
                    }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_schedule)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_name)), Toast.LENGTH_SHORT);
        }
    }
    /**
     * Needs at least two path points and at least two stops before the form fields are checked.
     * Fewer of either shows a toast and returns.
     */
    private void validatePathStop(){
        if(polyLines!=null && polyLines.size()>1){
            if(markers!=null && markers.size()>1){
                validate();
            }else{
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_min_two_stoppage)), Toast.LENGTH_SHORT);
            }
        }else{
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_draw_route_path)), Toast.LENGTH_SHORT);
        }
    }
    /**
     * Opens a time picker set to the stored time. In edit mode the stored time comes from
     * routeGetResponse, otherwise from route. With no stored time it starts at the current time.
     * The chosen time is written to the matching label and to route.
     */
    private void timePicker(final boolean start) {
        final Calendar calendar = Calendar.getInstance();
        if(routeGetResponse!=null){
            if(start && routeGetResponse.getStartTime()!=null){
                calendar.setTimeInMillis(routeGetResponse.getStartTime());
            }else if (!start  && routeGetResponse.getEndTime()!=null){
                calendar.setTimeInMillis(routeGetResponse.getEndTime());
            }
        }else if(route!=null){
            if(start  && route.getStartTime()!=null){
                calendar.setTimeInMillis(route.getStartTime());
            }else if(!start && route.getEndTime()!=null){
                calendar.setTimeInMillis(route.getEndTime());
            }
        }
        int hour=calendar.get(Calendar.HOUR_OF_DAY);
        int minute=calendar.get(Calendar.MINUTE);
        TimePickerDialog calenderDayPickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                Calendar time = Calendar.getInstance();
                // Keeps the seed date and sets the picked hour and minute. Seconds and
                // milliseconds stay at the current clock values. For example, a seed of today and
                // a pick of 14:30 gives today at 14:30.
                time.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),i,i1);
                if(start){
                    startTime=time;
                    tv_start_time.setText(Constants.timeFormat.format(startTime.getTime()));
                    tv_start_time.setTextColor(getResources().getColor(R.color.black));
                    route.setStartTime(startTime.getTime().getTime());
                }
                else{
                    endTime=time;
                    tv_end_time.setText(Constants.timeFormat.format(endTime.getTime()));
                    tv_end_time.setTextColor(getResources().getColor(R.color.black));
                    route.setEndTime(endTime.getTime().getTime());
                }
            }
        }, hour, minute, false);
        calenderDayPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        calenderDayPickerDialog.setTitle("");
        calenderDayPickerDialog.show();
    }
    /**
     * Fills the schedule radio group from the route's own schedules in edit mode, otherwise from
     * the customer's configured list. Each button's tag holds its ScheduleData, and a selected
     * schedule is written into route and its days are built. With no schedules nothing is added,
     * route's schedule stays null, and validate stops at the schedule check.
     */
    private void scheduleView(RelativeLayout rl_schedule, final LinearLayout ll_time, final FlowLayout ll_days){
        rl_schedule.removeAllViews();
        final RadioGroup rg = new RadioGroup(baseActivity);
        rg.setOrientation(RadioGroup.HORIZONTAL);
        rg.setPadding(21,0,0,0);
        List<Schedule> schedules=new ArrayList<>();
        if(routeGetResponse!=null && routeGetResponse.getSchedule()!=null && !routeGetResponse.getSchedule().isEmpty()){
            schedules.addAll(routeGetResponse.getSchedule());
        }else if(application.getConfig().getCustomer().getRouteSchedule()!=null && !application.getConfig().getCustomer().getRouteSchedule().isEmpty()){
            schedules.addAll(application.getConfig().getCustomer().getRouteSchedule());
            // addAll copies references, so this selected flag is set on the configuration's own
            // first schedule object.
            schedules.get(0).getSchedule().setSelected(true);
        }
        if (!schedules.isEmpty()) {
            ll_time.setVisibility(View.VISIBLE);
            for (Schedule schedule : schedules) {
                RadioButton rdbtn = new RadioButton(baseActivity);
                // RadioGroup tracks the checked button by id, and the listener looks the button up
                // by that id, so each button needs a unique one.
                rdbtn.setId(generateViewId());
                rdbtn.setText(schedule.getSchedule().getValue());
                rdbtn.setButtonDrawable(R.drawable.radio_btn_selector);
                rdbtn.setTextColor(getResources().getColor(R.color.black));
                rdbtn.setTag(schedule.getSchedule());
                rdbtn.setPadding(baseActivity.DP_10, baseActivity.DP_5, baseActivity.DP_10, baseActivity.DP_5);
                // The button is checked before the change listener is attached, so the listener
                // does not fire here. daysView is therefore called directly.
                if(schedule.getSchedule().isSelected()){
                    rdbtn.setChecked(true);
                    route.setSchedule(schedule.getSchedule().getKey());
                    daysView(ll_days,rdbtn);
                }
                rg.addView(rdbtn);
            }
            rl_schedule.addView(rg, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Fires when the user picks another schedule. When the selection is cleared the id is
            // -1, the lookup returns null, and daysView only empties the day list.
            rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    RadioButton checkedRadioButton = (RadioButton) radioGroup.findViewById(i);
                    daysView(ll_days,checkedRadioButton);
                }
            });
        }
    }
    /**
     * Rebuilds the day checkboxes for the checked schedule, whose ScheduleData sits in the button
     * tag. A schedule with day data sets the day flag and replaces route's days with its preselected ones. One
     * without day data clears both and hides the day list.
     */
    private void daysView(FlowLayout ll_days,RadioButton checkedRadioButton){
        ll_days.removeAllViews();
        // A null or unchecked button only clears the day views.
        if(checkedRadioButton!=null && checkedRadioButton.isChecked()){
            final ScheduleData scheduleData = (ScheduleData) checkedRadioButton.getTag();
            if (scheduleData != null) {
                route.setSchedule(scheduleData.getKey());
                if(scheduleData.getData()!=null && !scheduleData.getData().isEmpty()) {
                    route.setDay(true);
                    dayRequired=true;
                    route.setDays(new ArrayList<>());
                    ll_days.setVisibility(View.VISIBLE);
                    for (final KeyValue keyValue : scheduleData.getData()) {
                        // Inflating with a null parent drops the item root's layout params, so
                        // FlowLayout applies its defaults.
                        View view = LayoutInflater.from(baseActivity).inflate(R.layout.route_schedule_item, null);
                        final CheckBox cb_day = (CheckBox) view.findViewById(R.id.check_box);
                        FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                        tv_title.setText(keyValue.getValue());
                        // Days flagged as selected in the schedule data start ticked and are added
                        // to route.
                        if(keyValue.isSelected()){
                            cb_day.setChecked(true);
                            route.getDays().add(keyValue.getKey());
                        }
                        ll_days.addView(view);
                        // Attached after the initial setChecked, so a preselected day is not added
                        // a second time.
                        cb_day.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                // Copies the current days, adds or removes this day's key, and
                                // stores the new list. For example, with days [A], ticking B gives
                                // [A, B], and then unticking A gives [B].
                                List<String> days=new ArrayList<>();
                                if(route!=null && route.getDays()!=null && !route.getDays().isEmpty()){
                                    days.addAll(route.getDays());
                                }

                                if(b){
                                    days.add(keyValue.getKey());
                                }else if(!days.isEmpty()){
                                    // List.remove takes out only the first matching key.
                                    days.remove(keyValue.getKey());
                                }
                                route.setDays(days);
                            }
                        });
                    }
                }else{
                    route.setDay(false);
                    dayRequired=false;
                    route.setDays(new ArrayList<>());
                    ll_days.setVisibility(View.GONE);
                }
            }
        }
    }
    /**
     * Runs once the map has loaded in edit mode. It draws the saved path into polyLines and a
     * line, and adds numbered stops to markers, each with its time as snippet and a tag that
     * carries the stop id. Then it fits the camera around all of them. While the map is null
     * nothing is drawn and the loader stays visible.
     */
    private void drawMarkerRoute(RouteGetResponse routeGetResponse){
        if(routeGetResponse!=null) {
            if(map!=null) {
                pb_loader.setVisibility(View.GONE);
                if (routeGetResponse.getCoordinates() != null && !routeGetResponse.getCoordinates().isEmpty()) {
                    PolylineOptions lineOptions = new PolylineOptions();
                    List<LatLng> points = new ArrayList<>();
                    for (Coordinate coordinate : routeGetResponse.getCoordinates()) {
                        LatLng position = new LatLng(coordinate.getLat(), coordinate.getLng());
                        polyLines.add(position);
                        points.add(position);
                        boundsBuilder.include(position);
                    }
                    lineOptions.addAll(points);
                    // Saved paths are drawn 10 px wide. Lines the user draws are redrawn at 15 px.
                    lineOptions.width(10);
                    // Geodesic segments follow the earth's curve instead of straight screen lines.
                    lineOptions.geodesic(true);
                    lineOptions.color(Color.parseColor("#4682b4"));
                    polyline = map.addPolyline(lineOptions);
                }
                if (routeGetResponse.getStops() != null && !routeGetResponse.getStops().isEmpty()) {
                    // With three loaded stops count becomes 4, so the first stop added afterwards
                    // is titled "Stoppage 4".
                    count=routeGetResponse.getStops().size()+1;
                }
                if(routeGetResponse.getStops()!=null && !routeGetResponse.getStops().isEmpty()){
                    int i=1;
                    for (RouteStop routeStop:routeGetResponse.getStops()){
                        LatLng position = new LatLng(routeStop.getLat(), routeStop.getLng());
                        LayoutInflater inflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.custom_marker_layout, null);
                        FontTextView num_txt = (FontTextView) view.findViewById(R.id.num_txt);
                        // Stop icons are numbered from 1 in the order the server returns the
                        // stops.
                        num_txt.setText(String.valueOf(i));
                        MarkerOptions stopPoint = new MarkerOptions();
                        stopPoint.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(baseActivity, view)));
                        stopPoint.position(position);
                        stopPoint.title(routeStop.getName());
                        if(routeStop.getTime()!=null){
                            // The snippet uses the same time format that getStops parses back when
                            // saving.
                            stopPoint.snippet(Constants.timeFormat.format(routeStop.getTime()));
                        }
                        Marker marker = map.addMarker(stopPoint);
                        // A non-null tag is what the info window and the delete handler require.
                        // The stop id ties the marker to the saved stop.
                        marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), routeStop.getId()));
                        markers.add(marker);
                        boundsBuilder.include(position);
                        i=i+1;
                    }
                }
                if(boundsBuilder!=null && map!=null) {
                    int padding = (getResources().getDisplayMetrics().widthPixels) * 10 / 100;
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding);
                    map.moveCamera(cu);
                }
            }
        }
    }
    /**
     * Always stamps the given time. The id is set only when it is non-empty, so newly placed
     * markers carry no id.
     */
    private MarkerTagObject buildTag(long time,String id) {
        MarkerTagObject obj = new MarkerTagObject();
        if (Utils.isNotEmpty(id)) {
            obj.setId(id);
        }
        obj.setTime(time);
        return obj;
    }
    /**
     * Renders a view that is not attached to any window into a bitmap for a marker icon. The
     * context must be an Activity, because it is cast to one to read the display size.
     */
    public Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Raw pixel counts passed as measure specs carry the UNSPECIFIED mode bits, so the view
        // measures to its natural wrap size. That measured size then sets the bitmap size.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
    /**
     * Finds the nested map fragment among the child fragments and requests the map asynchronously.
     * All map setup happens in the ready callback.
     */
    private void initializeMap(){
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap googleMap) {
                map=googleMap;
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.setTrafficEnabled(false);
                // Clears the map and resets the shared lists so a recreated view starts empty
                // before the saved route is drawn again.
                googleMap.clear();
                if(polyline!=null){
                    polyline.remove();
                }
                polyLines.clear();
                fakeMarkers.clear();
                markers.clear();

                // Waits until the map has loaded. Fitting the camera to bounds needs a map that
                // has already been laid out.
                map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        if(routeGetResponse!=null) {
                            drawMarkerRoute(routeGetResponse);
                        }else{
                            if(location!=null) {
                                // Create mode centres the camera on the last known fix at zoom 15,
                                // or leaves the camera alone when there is none.
                                CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15);
                                map.moveCamera(cu);
                            }
                        }
                    }
                });

                // Switches between the satellite and normal map types and restyles the button to
                // match.
                rl_satellite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
                            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                            iv_satellite.setColorFilter(Color.WHITE);
                            rl_satellite.setBackgroundResource(R.drawable.bg_locator_selected);
                        } else {
                            iv_satellite.setColorFilter(Color.BLACK);
                            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                            rl_satellite.setBackgroundResource(R.drawable.bg_locator);
                        }
                    }
                });

                // Uses the first stop, or the first path point when there are no stops, as an
                // anchor. The re-fit button is shown only while that anchor is outside the visible
                // region.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        LatLng center= null;
                        if(markers!=null && !markers.isEmpty()){
                            center = markers.get(0).getPosition();
                        }else if(polyLines !=null && !polyLines.isEmpty()){
                            center=polyLines.get(0);
                        }
                        if(center!=null && map!=null) {
                            LatLngBounds bounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
                            if (bounds.contains(center)) {
                                rl_loc_bound.setVisibility(View.GONE);
                            } else {
                                rl_loc_bound.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });

                // Map taps go to onMapClick, and info-window content comes from getInfoContents on
                // this fragment.
                map.setOnMapClickListener(RouteMapDialog.this);
                map.setInfoWindowAdapter(RouteMapDialog.this);
                // Tapping an info window deletes its marker, and only tagged markers are deleted.
                // A stop is removed and the remaining stops are renumbered. A handle is removed
                // and the path is rebuilt from the handles that remain.
                googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        if(marker.getTag() !=null){
                            if(marker.getTitle()!=null){
                                markers.remove(marker);
                                marker.remove();
                                // Renumbers the icons from 1 in list order. For example, deleting
                                // stop 2 of 3 turns the old 3 into 2, while its title stays as it
                                // was.
                                int i=1;
                                if(!markers.isEmpty()){
                                    for (Marker mark: markers){
                                        mark.setIcon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(baseActivity, marketViewUpdate(i))));
                                        i=i+1;
                                    }
                                }
                            }else {
                                fakeMarkers.remove(marker);
                                marker.remove();
                                drawPolyLine(null);
                            }
                        }
                    }
                });

                // Only the end of a drag matters. A dragged handle rebuilds the path from the
                // current handle positions. A dragged stop only moves, and getStops reads its new
                // position when saving.
                map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
                    @Override
                    public void onMarkerDragStart(Marker marker) {
                    }
                    @Override
                    public void onMarkerDrag(Marker marker) {
                    }
                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        if(marker.getTitle() == null && marker.getTag()!=null) {
                            drawPolyLine(null);
                        }
                    }
                });
            }
        });
    }
    /**
     * Removes the map fragment through the activity's fragment manager when the view goes away.
     * Any exception raised on the way is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            Fragment fragment = getFragmentManager().findFragmentById(R.id.map);
            FragmentTransaction ft = baseActivity.getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {
        }
    }
    /**
     * With a null point, rebuilds polyLines from the handles in order and draws the line only when
     * there are at least two points. With a point, appends it, adds a draggable handle for it,
     * redraws the whole line and adds the point to the bounds.
     */
    private void drawPolyLine(LatLng loc){
        // The line is always redrawn as a whole, so the old one is removed first to avoid stacked
        // copies.
        if(polyline!=null){
            polyline.remove();
        }
        if(loc==null){
            polyLines.clear();
            for (Marker marker:fakeMarkers){
                polyLines.add(marker.getPosition());
            }
            if(polyLines.size()>1) {
                polyline = map.addPolyline(new PolylineOptions().addAll(polyLines).color(Color.parseColor("#4682b4")).width(15f));
            }
        }else {
            polyLines.add(loc);
            Marker marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.point)).position(loc).anchor(0.5f, 0.5f).draggable(true));
            marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), null));
            fakeMarkers.add(marker);
            if (polyLines.size() > 1) {
                polyline = map.addPolyline(new PolylineOptions().addAll(polyLines).color(Color.parseColor("#4682b4")).width(15f));
            }
            boundsBuilder.include(loc);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Ignored while no mode is active. In line mode the tap appends a path point. In stop mode it
     * adds a draggable stop whose icon number is the list size plus one and whose title uses
     * count. After deleting one of three stops the icon shows 3 while the title reads Stoppage 4.
     */
    @Override
    public void onMapClick(LatLng loc) {
        if(line!=null && loc!=null && map!=null) {
            ll_cancel.setVisibility(View.VISIBLE);
            if (line) {
                drawPolyLine(loc);
            }else{
                int i=markers.size();
                i=i+1;
                MarkerOptions mo = new MarkerOptions();
                mo.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(baseActivity, marketViewUpdate(i))));
                mo.position(loc);
                mo.draggable(true);
                mo.title("Stoppage " + count);
                Marker marker = map.addMarker(mo);
                marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), null));
                markers.add(marker);
                boundsBuilder.include(loc);
                count=count+1;
            }
        }
    }
    /**
     * Inflates the numbered marker layout, not attached to any parent, for createDrawableFromView
     * to turn into an icon.
     */
    private View marketViewUpdate(int num){
        LayoutInflater inflater = (LayoutInflater)baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.custom_marker_layout, null);
        FontTextView num_txt = (FontTextView) view.findViewById(R.id.num_txt);
        num_txt.setText(String.valueOf(num));
        return view;
    }
    /**
     * Removes every handle from the map and empties the list. polyLines and the drawn line are
     * left as they are.
     */
    private void removeFakeMarker(){
        if(!fakeMarkers.isEmpty()){
            for(Marker marker:fakeMarkers){
                marker.remove();
            }
        }
        fakeMarkers.clear();
    }
    /**
     * Adds one handle per path point in the same order, so handle i always sits on polyLines point
     * i.
     */
    private void drawFakeMarker(){
        if(!polyLines.isEmpty()){
            for(LatLng polyline:polyLines){
                Marker marker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.point)).position(polyline).anchor(0.5f, 0.5f).draggable(true));
                marker.setTag(buildTag(Calendar.getInstance().getTimeInMillis(), null));
                fakeMarkers.add(marker);
            }
        }
    }
    /**
     * Returning null keeps the default info-window frame, and getInfoContents supplies only what
     * goes inside it.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }
    @Override
    public View getInfoContents(Marker marker) {
        View v = prepareInfoView(marker);
        return v;
    }
    /**
     * Builds the delete view for tagged markers. A stop shows its title. A handle shows the whole
     * kilometres from the previous handle, and hides the label when that value is 0. Untagged
     * markers get null, which leaves the default contents.
     */
    private View prepareInfoView(Marker marker){
        View v = null;
        if (marker.getTag() != null) {
            if (marker.getTitle() != null) {
                v = LayoutInflater.from(baseActivity).inflate(R.layout.route_marker_delete, null);
                FontTextView title = (FontTextView) v.findViewById(R.id.title);
                title.setText(marker.getTitle());
            } else {
                v = LayoutInflater.from(baseActivity).inflate(R.layout.route_marker_delete, null);
                FontTextView title = (FontTextView) v.findViewById(R.id.title);
                title.setVisibility(View.GONE);
                int distance = getDistance(marker);
                if (distance > 0) {
                    title.setVisibility(View.VISIBLE);
                    // For example, a distance of 3 is shown as 3KM.
                    title.setText(String.valueOf(distance + "KM"));
                } else {
                    title.setVisibility(View.GONE);
                }
            }
        }
        return v;
    }
    /**
     * Haversine great-circle distance between two points, returned in whole kilometres.
     * DecimalFormat rounds half to even by default, so 2.5 km gives 2 and 3.6 km gives 4. Anything
     * under half a kilometre becomes 0.
     */
    public int CalculationByDistance(LatLng StartP, LatLng EndP) {
        int Radius = 6371;// radius of earth in Km
        double lat1 = StartP.latitude;
        double lat2 = EndP.latitude;
        double lon1 = StartP.longitude;
        double lon2 = EndP.longitude;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // a is the haversine of the central angle, and c is that angle in radians. Multiplying by
        // the earth radius gives kilometres.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.asin(Math.sqrt(a));
        double valueResult = Radius * c;
        double km = valueResult / 1;
        DecimalFormat newFormat = new DecimalFormat("####");
        int kmInDec = Integer.valueOf(newFormat.format(km));
        double meter = valueResult % 1000;
        int meterInDec = Integer.valueOf(newFormat.format(meter));
        return kmInDec;
    }
    // Distance from the fake marker placed before the given one.
    private int getDistance(Marker marker) {
        // The marker is matched by identity in the handle list. The first handle has no
        // predecessor and yields 0.
        if (fakeMarkers != null && !fakeMarkers.isEmpty()) {
            int index = 0;
            for (Marker fakeMarker : fakeMarkers) {
                if (fakeMarker.getTag() != null && fakeMarker.equals(marker) && index > 0) {
                    return CalculationByDistance(fakeMarkers.get(index - 1).getPosition(), marker.getPosition());
                }
                index = index + 1;
            }
        }
        return 0;
    }
    /**
     * Returns the tag as a MarkerTagObject, or a new empty one when the tag is null or of another
     * type.
     */
    private MarkerTagObject fetchTag(Object object) {
        return (object instanceof MarkerTagObject) ? (MarkerTagObject) object : new MarkerTagObject();
    }

    /**
     * The progress dialog is hidden on every response. Only a handled, non-null response marks
     * data for refresh and dismisses this dialog, which triggers onDismiss.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        // Only a response that handleResponse accepts and that is not null counts as a successful
        // save.
        if (Utils.handleResponse(this,error,response,baseActivity,requestCode)) {
            if(response!=null){
                // process cleared this flag before the request was sent, so it is true only after
                // a successful save.
                com.cyrobex.track.commons.Constants.REFRESH_DATA=true;
                dismiss();
                instance = null;
            }
        }
    }

    /**
     * The logout, network-error-close and timeout callbacks take no action in this dialog.
     */
    @Override
    public void onLogOut(int requestCode) {

    }

    /**
     * Clears the refresh flag and then sends request code 0 as a create or 1 as an update of this
     * route's id. Any other code sends nothing. This fragment is passed as the callback, so
     * onResponse gets the same request code back.
     */
    @Override
    public void process(int requestCode) {
        com.cyrobex.track.commons.Constants.REFRESH_DATA=false;
        switch (requestCode){
            case 0:
                TrackAPIManager.getInstance().routeCreate(this, routeCreateRequest, application.getCurrentUser(), requestCode);
                break;
            case 1:
                TrackAPIManager.getInstance().routeUpdate(this,routeCreateRequest,application.getCurrentUser(),routeGetResponse.getId(),requestCode);
                break;
        }
    }
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }
}
