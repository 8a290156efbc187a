/*
 * Shows one route on a Google map, with the route's times, status, schedule, attach panel and
 * action buttons, and sends status changes and detach requests for it. The route arrives through
 * the constructor or updateData. After the system recreates the fragment, init reads it back from
 * JSON in the arguments, and refreshFragment draws the map and fills the panels only once the
 * route has an id. Drawing happens in the map-ready callback, which sets the bounds, the padding
 * and the last stop marker that the recenter button and the camera listener read later. Action and
 * detach clicks go through a confirm dialog to process; its callingId (0 for update, 1 for detach)
 * comes back to onResponse, which reports success to the callback given at construction.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.ActionButton;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.model.Schedule;
import com.cyrobex.track.request.RouteCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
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
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * ValidFragment lint is suppressed because the class has a constructor with arguments besides the
 * public no-argument one. The class is the API callback for its own requests, and it is also an
 * OnSuccess that forwards to the callback it was given.
 */
@SuppressLint("ValidFragment")
public class RouteMapFragment extends GenericFragment implements APICallBack, OnSuccess {

    private ImageView iv_schedule;
    private ImageView iv_satellite;
    private FontTextView tv_schedule;
    /**
     * Holds this fragment so anonymous listeners and dialog callbacks can pass it where "this"
     * would mean the inner class. It is set in init.
     */
    private RouteMapFragment instance;
    private FontTextView tv_schedule_days;
    private View iv_satelite_loc_container;
    private FontTextView tv_start_time, tv_end_time;
    private RelativeLayout iv_current_loc_container;
    /**
     * Null until onMapReady runs. Drawing, the recenter button and the satellite toggle all act on
     * it after that.
     */
    private GoogleMap googleMap;
    /**
     * Built anew in each confirmed action click with the chosen status key, then read by
     * process(0).
     */
    private RouteCreateRequest routeCreateRequest;
    /**
     * The route being shown. updateData replaces it, and init restores it from the arguments when
     * it is null.
     */
    private RouteGetResponse routeGetResponse;
    private LinearLayout ll_actions, ll_schedule, ll_status, ll_schedule_detail;
    private FontTextView tv_status, tv_attach_heading;
    private View view_divider, view_divider2;
    private RelativeLayout rl_container;
    private ProgressBar pb_route_detail;
    /**
     * After drawing, this holds the marker of the last stop in list order. The camera listener
     * tests whether it is visible.
     */
    private Marker locationMarker = null;
    /**
     * The box around all drawn points, set in drawMarkerRoute. It is null when the route has no
     * points, and then the recenter button does nothing.
     */
    private LatLngBounds bounds;
    /**
     * Kept in fields so the remote flag loads keep a strong reference. Picasso holds Target
     * objects only weakly and could drop them before the bitmap arrives.
     */
    private Target startFlagTarget, endFlagTarget;
    /**
     * Camera padding in pixels, 10 percent of the screen width; for example 108 on a screen 1080
     * pixels wide.
     */
    private int padding;
    private RelativeLayout ll_attach;
    private FontTextView btn_attach;
    /**
     * Notified after a successful update or detach, and by success() when this fragment is itself
     * called back. Only the argument constructor sets it.
     */
    private OnSuccess onSuccess;

    /**
     * Used by the system on recreation. The fields start empty, and init then restores the route
     * from the "route" argument.
     */
    public RouteMapFragment() {
    }

    /**
     * The route is kept in the arguments too, so a fragment the system recreates shows it again.
     */
    public RouteMapFragment(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        this.routeGetResponse = routeGetResponse;
        this.onSuccess = onSuccess;
        Bundle args = new Bundle();
        args.putString("route", new Gson().toJson(routeGetResponse));
        setArguments(args);
    }

    /**
     * Returns an instance built by the argument constructor, so the route is also saved into the
     * arguments.
     */
    public static Fragment newInstance(RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        return new RouteMapFragment(routeGetResponse, onSuccess);
    }

    /**
     * Renders a detached view to a bitmap for use as a marker icon. The view is measured and laid
     * out against the display size taken from the context, then drawn on a canvas over a bitmap of
     * its measured size. The context is cast to Activity, so passing any other context throws.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Gives the parentless view wrap-content layout params so it can be measured.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        // The bitmap takes the measured size produced by the measure pass. ARGB_8888 keeps
        // transparency around the marker shape.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    @Override
    protected void refreshFragment() {
        // Nothing is drawn or filled while the route is missing or has no id yet. Both calls use
        // views found in buildViews, so this must run after it.
        if (routeGetResponse != null && routeGetResponse.getId() != null) {
            initializeMap(routeGetResponse);
            autoFillData(routeGetResponse);
        }
    }

    /**
     * Replaces the shown route and redraws. initializeMap clears the map before drawing, so
     * markers from the old route do not stay.
     */
    public void updateData(RouteGetResponse routeGetResponse) {
        this.routeGetResponse = routeGetResponse;
        refreshFragment();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_route_map, container, false);
        instance = this;
        // After a recreation the route comes back from the arguments.
        if (routeGetResponse == null && getArguments() != null) {
            routeGetResponse = new Gson().fromJson(getArguments().getString("route"), RouteGetResponse.class);
        }
    }

    @Override
    public void buildViews() {
        findViewById(R.id.btn_info).setVisibility(View.GONE);
        ll_schedule = rootView.findViewById(R.id.ll_schedule);
        tv_schedule_days = rootView.findViewById(R.id.tv_schedule_days);
        iv_schedule = rootView.findViewById(R.id.iv_schedule);
        tv_status = rootView.findViewById(R.id.tv_status);
        tv_schedule = rootView.findViewById(R.id.tv_schedule);
        tv_start_time = rootView.findViewById(R.id.tv_start_time);
        tv_end_time = rootView.findViewById(R.id.tv_end_time);
        ll_status = rootView.findViewById(R.id.ll_status);
        view_divider = rootView.findViewById(R.id.view_divider);
        ll_attach = rootView.findViewById(R.id.ll_attach);
        btn_attach = rootView.findViewById(R.id.btn_attach);
        tv_attach_heading = rootView.findViewById(R.id.tv_attach_heading);
        view_divider2 = rootView.findViewById(R.id.view_divider2);
        rl_container = rootView.findViewById(R.id.rl_container);
        iv_current_loc_container = rootView.findViewById(R.id.iv_current_loc_container);
        pb_route_detail = rootView.findViewById(R.id.pb_route_detail);
        // drawMarkerRoute later sets this view's click listener to the map type toggle, replacing
        // any listener set here.
        iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        ll_actions = rootView.findViewById(R.id.ll_actions);
        iv_satellite = rootView.findViewById(R.id.iv_satellite);
        ll_schedule_detail = rootView.findViewById(R.id.ll_schedule_detail);

        // Recenter button: refits the camera to the route bounds with the same padding as the
        // first fit. It does nothing until a route with points has been drawn.
        iv_current_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bounds != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                    googleMap.moveCamera(cameraUpdate);
                }
            }
        });

        findViewById(R.id.cv_time).setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the action bar from the route's actions. It clears old buttons, then inflates one
     * per action in list order. count runs from 1, so the last button, where count equals the list
     * size, has no trailing divider; with three actions only the first two show a divider. A null
     * or empty list leaves the bar empty.
     */
    private void actionView(List<ActionButton> actions) {
        ll_actions.removeAllViews();
        if (actions != null && !actions.isEmpty()) {

            int count = 1;
            for (final ActionButton actionButton : actions) {
                View child = LayoutInflater.from(activity).inflate(R.layout.driver_actions, null);
                final FontBoldTextView tv_value = child.findViewById(R.id.tv_value);
                final View view_divider = child.findViewById(R.id.view_divider);
                tv_value.setText(actionButton.getValue());
                // Custom styling needs both colours; if either is missing the button falls back to
                // a white background with black text and divider. Colour strings go to
                // Color.parseColor, which throws on text it cannot parse.
                if (actionButton.getBgColor() != null && actionButton.getTextColor() != null) {
                    tv_value.setBackgroundColor(Color.parseColor(actionButton.getBgColor()));
                    tv_value.setTextColor(Color.parseColor(actionButton.getTextColor()));
                    view_divider.setBackgroundColor(Color.parseColor(actionButton.getTextColor()));
                } else {
                    tv_value.setBackgroundColor(Color.WHITE);
                    tv_value.setTextColor(Color.BLACK);
                    view_divider.setBackgroundColor(Color.BLACK);
                }
                if (count == actions.size()) {
                    view_divider.setVisibility(View.GONE);
                } else {
                    view_divider.setVisibility(View.VISIBLE);
                }
                // A click asks for confirmation. On yes, the action's key becomes the new status,
                // a progress indicator is shown, and process(0) sends the update; onResponse hides
                // the progress later.
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Skipped when the route has no id, since the update request needs
                                // it.
                                if (routeGetResponse != null && routeGetResponse.getId() != null) {
                                    routeCreateRequest = new RouteCreateRequest();
                                    routeCreateRequest.setStatus(actionButton.getKey());
                                    Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
                                    process(0);
                                }
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(activity, activity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(activity, activity.getResources().getString(R.string.want_to_update_status)), null).show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity, activity.getResources().getString(R.string.confirm)));
                    }
                });
                count = count + 1;
                ll_actions.addView(child);
            }
        }
    }

    /**
     * Looks up the map fragment by id in the child fragment manager and requests the map
     * asynchronously. Drawing therefore happens later in the callback, and googleMap stays null
     * until then.
     */
    private void initializeMap(final RouteGetResponse route) {
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        fragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // The progress bar is swapped for the map container only now, when the map can be
                // shown.
                pb_route_detail.setVisibility(View.GONE);
                rl_container.setVisibility(View.VISIBLE);
                googleMap = map;
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                // Insets the area that camera moves and fits use, in pixels: 10 on the sides, 600
                // at the top and 130 at the bottom.
                googleMap.setPadding(10, 600, 10, 130);
                if (googleMap == null) {
                    Toast.makeText(activity, Utils.getLocaleValue(activity, getResources().getString(R.string.unable_maps)), Toast.LENGTH_SHORT).show();
                } else {
                    // Removes markers and the polyline from any earlier draw, so repeated
                    // refreshes do not stack them.
                    googleMap.clear();
                    drawMarkerRoute(route);
                }
            }
        });
    }

    /**
     * Adds the route to the map and fits the camera. Start, end, coordinates and stops are each
     * drawn only when present, and every drawn point also goes into the bounds builder so the fit
     * covers the whole route. It then installs the camera listener and the satellite toggle, which
     * read state set here.
     */
    private void drawMarkerRoute(final RouteGetResponse route) {
        if (route != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            if (route.getStart() != null && route.getStart().getGeo() != null) {
                builder.include(new LatLng(route.getStart().getGeo().getLat(), route.getStart().getGeo().getLng()));
                if (route.getStart().getIcon() != null) {
                    // The start marker with a remote icon is added only when Picasso delivers the
                    // bitmap, which can be after the camera has moved. If loading fails, no start
                    // marker is drawn. The start point is still added to the bounds builder.
                    Picasso.with(activity).load(route.getStart().getIcon()).placeholder(activity.getResources().getDrawable(R.drawable.starting_flag)).into(startFlagTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(new LatLng(route.getStart().getGeo().getLat(), route.getStart().getGeo().getLng())).title(Utils.getLocaleValue(activity, getResources().getString(R.string.started))));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                } else {
                    // Without a remote icon, the bundled start flag is added at once.
                    googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_flag)).position(new LatLng(route.getStart().getGeo().getLat(), route.getStart().getGeo().getLng())).title(Utils.getLocaleValue(activity, getResources().getString(R.string.started))));
                }
            }
            // The end marker follows the same pattern as the start: remote icon when given,
            // otherwise the bundled flag. It is also added to the bounds.
            if (route.getEnd() != null && route.getEnd().getGeo() != null) {
                builder.include(new LatLng(route.getEnd().getGeo().getLat(), route.getEnd().getGeo().getLng()));
                if (route.getEnd().getIcon() != null) {
                    Picasso.with(activity).load(route.getEnd().getIcon()).placeholder(activity.getResources().getDrawable(R.drawable.destination_flag)).into(endFlagTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(new LatLng(route.getEnd().getGeo().getLat(), route.getEnd().getGeo().getLng())).title(Utils.getLocaleValue(activity, getResources().getString(R.string.finished))));
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                } else {
                    googleMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_flag)).position(new LatLng(route.getEnd().getGeo().getLat(), route.getEnd().getGeo().getLng())).title(Utils.getLocaleValue(activity, getResources().getString(R.string.finished))));
                }
            }
            // The coordinate list becomes one polyline in list order, 10 px wide. Geodesic makes
            // long segments follow the earth's curve. Each point also widens the bounds.
            if (route.getCoordinates() != null && !route.getCoordinates().isEmpty()) {
                PolylineOptions polylineOptions = new PolylineOptions();
                List<com.google.android.gms.maps.model.LatLng> ltl = new ArrayList<>();
                for (Coordinate coordinate : route.getCoordinates()) {
                    com.google.android.gms.maps.model.LatLng ll = new com.google.android.gms.maps.model.LatLng(coordinate.getLat(), coordinate.getLng());
                    ltl.add(ll);
                    builder.include(ll);
                }
                polylineOptions.addAll(ltl);
                polylineOptions.width(10);
                polylineOptions.geodesic(true);
                polylineOptions.color(Color.parseColor("#4682b4"));
                googleMap.addPolyline(polylineOptions);
            }
            // Stops are numbered from 1 in list order, so the third stop shows 3. Each number is
            // written into an inflated marker layout, which is turned into a bitmap icon.
            if (route.getStops() != null && !route.getStops().isEmpty() && route.getStops() != null && !route.getStops().isEmpty()) {
                int count = 1;
                for (RouteStop routeStop : route.getStops()) {
                    com.google.android.gms.maps.model.LatLng latLng = new com.google.android.gms.maps.model.LatLng(routeStop.getLat(), routeStop.getLng());
                    LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View marker = layoutInflater.inflate(R.layout.custom_marker_layout, null);
                    FontTextView numTxt = marker.findViewById(R.id.num_txt);
                    numTxt.setText(String.valueOf(count));
                    MarkerOptions markerOptions = new MarkerOptions();
                    // A separate icon bitmap is rendered for each stop through
                    // createDrawableFromView, so activity must be the hosting Activity.
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(activity, marker)));
                    markerOptions.position(latLng);
                    if (routeStop.getName() != null) {
                        markerOptions.title(routeStop.getName());
                    }
                    // Name and time are each optional. When the time is present, the snippet shows
                    // it in Constants.timeFormat.
                    if (routeStop.getTime() != null) {
                        markerOptions.snippet(Constants.timeFormat.format(routeStop.getTime()));
                    }
                    // Overwritten on each pass, so after the loop it holds the last stop's marker.
                    locationMarker = googleMap.addMarker(markerOptions);
                    builder.include(latLng);
                    count = count + 1;
                }
            }
            // build() needs at least one included point. A route with no start or end point,
            // coordinates or stops has nothing to fit, so bounds is null and the camera stays.
            bounds = (route.getStart() != null && route.getStart().getGeo() != null) || (route.getEnd() != null && route.getEnd().getGeo() != null)
                    || (route.getCoordinates() != null && !route.getCoordinates().isEmpty()) || (route.getStops() != null && !route.getStops().isEmpty()) ? builder.build() : null;
            // 10 percent of the screen width in pixels: 1080 * 10 / 100 = 108. Integer division
            // truncates, so a width of 1079 gives 107.
            padding = (getResources().getDisplayMetrics().widthPixels * 10) / 100;
            // The camera does not move when bounds is null.
            if (bounds != null) {
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, padding);
                googleMap.moveCamera(cameraUpdate);
            }

            // On each camera change, the recenter button is hidden while locationMarker is inside
            // the visible region and shown once it leaves. While locationMarker is null, the
            // button's visibility is left unchanged.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (locationMarker != null && googleMap != null) {
                        if (googleMap.getProjection().getVisibleRegion().latLngBounds.contains(locationMarker.getPosition())) {
                            iv_current_loc_container.setVisibility(View.GONE);
                        } else {
                            iv_current_loc_container.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Toggles between satellite and normal map type. Satellite shows a white icon on the
            // selected background; normal shows a black icon on the plain background.
            iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int callingId) {
        Utils.hideProgress(activity);
        if (Utils.handleResponse(this, error, response, trackActivity, callingId)) {
            switch (callingId) {
                case 0:
                case 1: {
                    if (response != null) {
                        onSuccess.success();
                    }
                }
                break;
            }
        }
    }

    /**
     * Left empty: closing a network error causes no change here.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Left empty: a timeout causes no change here.
     */
    @Override
    public void onRequestTimeOut() {

    }

    @SuppressLint("SetTextI18n")
    private void autoFillData(final RouteGetResponse routeGetResponse) {
        tv_start_time.setText(Constants.timeFormat.format(routeGetResponse.getStartTime()));
        tv_end_time.setText(Constants.timeFormat.format(routeGetResponse.getEndTime()));
        if (routeGetResponse.getStatus() != null) {
            view_divider.setVisibility(View.VISIBLE);
            ll_status.setVisibility(View.VISIBLE);
            tv_status.setText(routeGetResponse.getStatus().getValue());
            // The status bgColor is used as the text colour here, not as a background.
            tv_status.setTextColor(Color.parseColor(routeGetResponse.getStatus().getBgColor()));
        } else {
            ll_status.setVisibility(View.GONE);
        }

        // Each selected schedule fills the schedule row; if more than one is selected, the last
        // one's values remain. Its selected day entries are joined with commas, for example "Mon"
        // and "Wed" give "Mon, Wed".
        if (routeGetResponse.getSchedule() != null) {
            for (Schedule schedule : routeGetResponse.getSchedule()) {
                if (schedule.getSchedule().isSelected()) {
                    view_divider.setVisibility(View.VISIBLE);
                    ll_schedule.setVisibility(View.VISIBLE);
                    tv_schedule.setText(schedule.getSchedule().getValue());
                    if (schedule.getSchedule().getData() != null && !schedule.getSchedule().getData().isEmpty()) {
                        List<String> list = new ArrayList<>();
                        for (KeyValue keyValue : schedule.getSchedule().getData()) {
                            if (keyValue.isSelected()) {
                                list.add(keyValue.getValue());
                            }
                        }
                        // With selected days, the row becomes a toggle. The days text starts
                        // hidden and the arrow is shown; each tap collapses or expands the text
                        // through Utils and swaps the arrow between right and down.
                        if (!list.isEmpty()) {
                            ll_schedule_detail.setEnabled(true);
                            iv_schedule.setVisibility(View.VISIBLE);
                            iv_schedule.setColorFilter(Color.BLACK);
                            tv_schedule_days.setVisibility(View.GONE);
                            tv_schedule_days.setText(TextUtils.join(", ", list));
                            ll_schedule_detail.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (tv_schedule_days.getVisibility() == View.VISIBLE) {
                                        Utils.collapseText(tv_schedule_days);
                                        iv_schedule.setImageDrawable(getResources().getDrawable(R.drawable.right_arrow));
                                    } else {
                                        Utils.expandText(tv_schedule_days);
                                        iv_schedule.setImageDrawable(getResources().getDrawable(R.drawable.down_arrow));
                                    }
                                }
                            });
                        } else {
                            // With no selected days the row is disabled and the arrow and days
                            // text are hidden, so there is nothing to expand.
                            ll_schedule_detail.setEnabled(false);
                            iv_schedule.setVisibility(View.GONE);
                            tv_schedule_days.setVisibility(View.GONE);
                        }
                    } else {
                        // Same disabled state when the schedule has no day data at all.
                        ll_schedule_detail.setEnabled(false);
                        iv_schedule.setVisibility(View.GONE);
                        tv_schedule_days.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            ll_schedule.setVisibility(View.GONE);
        }

        // getAttached is also used as a boolean below. A non-null value shows the panel in attach
        // or detach mode.
        if (routeGetResponse.getAttached() != null) {
            ll_attach.setVisibility(View.VISIBLE);
            view_divider2.setVisibility(View.VISIBLE);
            // The button is wired only when this returns View.VISIBLE. Otherwise
            // it is greyed out and has no click listener.
            if (Utils.getPermissionVisibility(activity, activity.getResources().getString(R.string.asset_route_attach)) == View.VISIBLE) {
                // The config's isBg flag swaps the header slider and bg colours between the first
                // and last colour arguments of roundedBox. The text takes the same colour as the
                // first argument.
                if (app.getConfig().getUi().isBg()) {
                    btn_attach.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
                    btn_attach.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                } else {
                    btn_attach.setBackground(Utils.roundedBox(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()), 10, 2, Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
                    btn_attach.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                }
                btn_attach.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The attached state is read at click time from the route captured when
                        // this panel was filled. If attached, a confirm dialog leads to
                        // process(1), and the message names the asset when present. If not
                        // attached, the activity's asset list dialog opens for this route with
                        // this fragment passed along.
                        if (routeGetResponse.getAttached()) {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
                                    process(1);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(activity, activity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(activity, activity.getResources().getString(R.string.confirm_detach)) + (routeGetResponse.getAsset() != null ? " \"" + routeGetResponse.getAsset().getValue() + "\"" : ""), null).show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity, activity.getResources().getString(R.string.confirm)));
                        } else {
                            activity.showAssetListRouteDialog(instance, routeGetResponse.getId());
                        }
                    }
                });
            } else {
                // Without the permission, the button is drawn in flat grey with white text and
                // gets no listener.
                btn_attach.setBackground(Utils.roundedBox(Color.parseColor("#dddddd"), 10, 2, Color.parseColor("#dddddd")));
                btn_attach.setTextColor(Color.WHITE);
            }

            // The button label and heading follow the attached state. When attached with an asset
            // that has both key and value, the key is stored under 0 in data for process(1) and
            // the name goes into the heading. Otherwise a detach sends whatever is already stored
            // under 0.
            if (routeGetResponse.getAttached()) {
                btn_attach.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.detach)));
                if (routeGetResponse.getAsset() != null && routeGetResponse.getAsset().getKey() != null && routeGetResponse.getAsset().getValue() != null) {
                    data.put(0, routeGetResponse.getAsset().getKey());
                    tv_attach_heading.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.do_you_want_detach_route)) + " ( " + routeGetResponse.getAsset().getValue() + " )");
                } else {
                    tv_attach_heading.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.do_you_want_detach_route)));
                }
            } else {
                btn_attach.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.attach)));
                tv_attach_heading.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.do_you_want_attach_route)));
            }
        } else {
            ll_attach.setVisibility(View.GONE);
            view_divider2.setVisibility(View.GONE);
        }
        // Runs on every fill, so the action buttons match the current route.
        actionView(routeGetResponse.getActions());
    }

    @Override
    public void process(int callingId) {
        switch (callingId) {
            case 0: {
                TrackAPIManager.getInstance().routeUpdate(instance, routeCreateRequest, app.getCurrentUser(), routeGetResponse.getId(), callingId);
            }
            break;
            case 1: {
                TrackAPIManager.getInstance().routeDetach(instance, app.getCurrentUser(), routeGetResponse != null ? routeGetResponse.getId() : null, (String) data.get(0), callingId);
            }
            break;
        }
    }

    @Override
    public void success() {
        onSuccess.success();
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }
}
