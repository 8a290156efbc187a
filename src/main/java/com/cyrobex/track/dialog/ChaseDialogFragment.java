/*
 * Map dialog for chasing one asset. When the map is ready it places the asset marker, takes the
 * user's last location and then requests the route with request code 0, so nothing is drawn before
 * the map exists. Each route reply replaces the drawn line, moves the user marker and refits the
 * camera. Each asset pushed through updatedLiveData moves the asset marker and requests the route
 * again, and the asset, map, markers and line are the state these callbacks share.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.AssetDirectionResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen map to chase an asset: from the user's last known location it asks the server for
 * the way to the asset ("asset/direction") and draws it with the distance and time left. The live
 * tab passes each reloaded asset through updatedLiveData, which moves the asset's marker and asks
 * for the way again. Closing it clears the live tab's reference to it.
 */
public class ChaseDialogFragment extends DialogFragment implements APICallBack {

    private Asset asset;
    /**
     * Set only by newInstance and not kept in the fragment's arguments, so these fields exist only
     * on the instance that newInstance returned.
     */
    private AssetLiveFragment liveFragment;
    private TrackApplication application;
    /**
     * Null until onMapReady; the methods that draw return early while it is null.
     */
    private GoogleMap googleMap;
    private Marker assetMarker, userMarker;
    private Polyline pathLine;
    /**
     * Stays null when the last location is unknown or not allowed; the route request then sends no
     * start point.
     */
    private LatLng userLocation;
    private TextView tv_distance, tv_time;
    private ProgressBar pb_loader;

    /**
     * asset may be null when the live tab has not kept one yet; the host's asset is used then.
     */
    public static ChaseDialogFragment newInstance(Asset asset, AssetLiveFragment liveFragment) {
        ChaseDialogFragment fragment = new ChaseDialogFragment();
        fragment.asset = asset;
        fragment.liveFragment = liveFragment;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Assigned here because DialogFragment builds the dialog before onCreateView, which
        // already reads the config through it.
        application = (TrackApplication) getActivity().getApplication();
        // Falls back to the host activity's asset only when the host is AssetDetailActivity;
        // otherwise asset may stay null and no route is requested.
        if (asset == null && getActivity() instanceof AssetDetailActivity) {
            asset = ((AssetDetailActivity) getActivity()).getAsset();
        }
        Dialog dialog = new Dialog(getActivity(), R.style.full_screen_without_status_bar);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            // Set in onStart, once the dialog's window is showing, so the dialog fills the screen.
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_chase_map, container, false);
        view.findViewById(R.id.sub_container).setBackgroundColor(TrackApplication.headerBg);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        if (asset != null) {
            tv_title.setText(asset.getTitle());
        }
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_distance = (TextView) view.findViewById(R.id.tv_distance);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        pb_loader = (ProgressBar) view.findViewById(R.id.pb_loader);

        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        // commitNow attaches the map fragment at once, before getMapAsync is called on it.
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commitNow();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                // The asset marker is placed before the route is requested, so the first route
                // reply can include it in the camera bounds.
                showAsset();
                findUserAndProcess();
            }
        });
        return view;
    }

    /**
     * Takes the user's last known location (none when it is unknown or not allowed, and the server
     * then picks the start) and asks for the way.
     */
    private void findUserAndProcess() {
        try {
            LocationServices.getFusedLocationProviderClient(getActivity()).getLastLocation()
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // A failed or empty result leaves userLocation unchanged, which is
                            // null on the first run.
                            if (task.isSuccessful() && task.getResult() != null) {
                                userLocation = new LatLng(task.getResult().getLatitude(), task.getResult().getLongitude());
                            }
                            process(0);
                        }
                    });
        } catch (SecurityException e) {
            // Without location permission the call throws SecurityException, and the route is
            // still requested with no start point.
            process(0);
        }
    }

    /**
     * Called by the live tab with each reloaded asset.
     */
    public void updatedLiveData(Asset asset) {
        this.asset = asset;
        // Before the map is ready, only the asset is stored and onMapReady shows it later; after
        // the dialog is detached, nothing is drawn.
        if (isAdded() && googleMap != null) {
            showAsset();
            process(0);
        }
    }

    private void showAsset() {
        // An asset without geo data gets no marker.
        if (asset == null || asset.getGeoData() == null || googleMap == null) {
            return;
        }
        LatLng position = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
        if (assetMarker == null) {
            assetMarker = googleMap.addMarker(new MarkerOptions().position(position).title(asset.getTitle()));
            // Only the first placement moves the camera, to zoom 15; later moves keep the current
            // view until a route reply refits it.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15));
        } else {
            assetMarker.setPosition(position);
        }
    }

    @Override
    public void process(int requestCode) {
        // Nothing is requested without an asset, and the loader then stays hidden.
        if (asset == null) {
            return;
        }
        pb_loader.setVisibility(View.VISIBLE);
        // Boxed nulls are sent for the latitude and longitude when the user's location is unknown.
        TrackAPIManager.getInstance().getAssetDirection(this, application.getCurrentUser(),
                userLocation != null ? userLocation.latitude : null, userLocation != null ? userLocation.longitude : null, asset.getId(), requestCode);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // A reply that arrives after the dialog has closed is dropped, because its views may be
        // gone.
        if (!isAdded()) {
            return;
        }
        // The loader is hidden before handleResponse, so it also hides on errors.
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, response, getActivity(), requestCode)) {
            drawPath((AssetDirectionResponse) response);
        }
    }

    /**
     * Draws the way, marks the user where it starts (or where the user is), and fits the camera to
     * it.
     */
    private void drawPath(AssetDirectionResponse response) {
        // The distance and time are shown even when the map is not ready.
        tv_distance.setText(response.getDistance());
        tv_time.setText(response.getTime());
        if (googleMap == null) {
            return;
        }
        // The old line is removed first, so a reply with fewer than two points leaves no line
        // drawn.
        if (pathLine != null) {
            pathLine.remove();
        }
        List<LatLng> points = new ArrayList<>();
        for (AssetDirectionResponse.RouteData data : response.getPath()) {
            points.add(new LatLng(data.getLat(), data.getLng()));
        }
        // The start is the user's location when known, else the route's first point. For example,
        // with no location and a path A, B, C, the azure marker goes at A; with no location and an
        // empty path, no marker is placed.
        LatLng start = userLocation != null ? userLocation : points.isEmpty() ? null : points.get(0);
        if (start != null) {
            if (userMarker == null) {
                userMarker = googleMap.addMarker(new MarkerOptions().position(start)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            } else {
                userMarker.setPosition(start);
            }
        }
        // A line and bounds need at least two points, so with one or none the camera is left as it
        // is.
        if (points.size() < 2) {
            return;
        }
        pathLine = googleMap.addPolyline(new PolylineOptions().addAll(points).width(8).color(Color.parseColor(
                application.getConfig().getUi().getColors().getHeader().getBg())));
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (LatLng point : points) {
            builder.include(point);
        }
        if (assetMarker != null) {
            builder.include(assetMarker.getPosition());
        }
        // The padding is 40 dp in pixels; for example, a display density of 2.0 gives 80 px.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), (int) (40 * getResources().getDisplayMetrics().density)));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The reference is cleared only if it still points here, so a newer chase dialog the live
        // tab holds is kept.
        if (liveFragment != null && liveFragment.newFragment == this) {
            liveFragment.newFragment = null;
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public boolean isAvailable() {
        // Reports false once the fragment is detached.
        return isAdded();
    }

    @Override
    public void onLogOut(int requestCode) {
        // Logout works only when the host is AssetDetailActivity.
        if (getActivity() instanceof AssetDetailActivity) {
            ((AssetDetailActivity) getActivity()).logout();
        }
    }
}
