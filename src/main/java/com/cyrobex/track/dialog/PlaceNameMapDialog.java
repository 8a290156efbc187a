/*
 * Shows a full-screen map for choosing a point for a new place, starting at the most accurate
 * last-known location of the device. Each camera move records the map centre and looks up its
 * address on a worker thread, and a reply is shown only if the centre has not moved since. The
 * done button passes the recorded point and address to the activity's place-create dialog.
 * newInstance hands out one shared object until it is dismissed, and onCreateDialog must set the
 * activity, application and dialog fields before onCreateView reads them.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

public class PlaceNameMapDialog extends DialogFragment {

    /**
     * Shared object returned by newInstance, reset to null in onDismiss.
     */
    private static PlaceNameMapDialog instance;
    private BaseActivity baseActivity;
    private Dialog dialog;
    private TrackApplication application;
    private GoogleMap googleMap;
    private Location location;
    private RelativeLayout rl_address_details;
    private FontTextView tv_address;
    private String addressTitle = null;
    private LatLng latLng = null;
    private ImageView iv_place_marker;

    public PlaceNameMapDialog() {

    }

    /**
     * Returns the same object on every call until the dialog is dismissed, so a second show before
     * dismissal reuses it.
     */
    public static PlaceNameMapDialog newInstance() {

        if (instance == null) {
            instance = new PlaceNameMapDialog();
            return instance;
        } else {
            return instance;
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DialogFragment calls onCreateDialog before onCreateView, which relies on these fields
        // being set here.
        baseActivity = (BaseActivity) getActivity();
        application = (TrackApplication) getActivity().getApplication();
        dialog = new Dialog(getActivity(), R.style.full_screen_without_status_bar);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;

    }

    @Override
    public void onStart() {
        // Sets the window to full size again once it is shown, after the setLayout in
        // onCreateView.
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.dialog_create_place_name, container, false);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);

        Utils.setStatusBarColorDialog(dialog);
        // Read once when the view is built; it is null if no enabled provider has a last fix, and
        // the map then stays at its default position.
        location = getLastKnownLocation();

        View header_layout = view.findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) view.findViewById(R.id.btnHome);
        ImageView iv_done = (ImageView) view.findViewById(R.id.iv_done);
        View view_boarder = view.findViewById(R.id.view_boarder);
        iv_done.setVisibility(View.VISIBLE);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        TextView tv_title = (TextView) view.findViewById(R.id.title);
        tv_title.setText(com.cyrobex.track.util.Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_place_name)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);

        view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        iv_place_marker = (ImageView) view.findViewById(R.id.iv_place_marker);
        rl_address_details = (RelativeLayout) view.findViewById(R.id.rl_address_details);
        tv_address = (FontTextView) view.findViewById(R.id.tv_address);
        ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
        iv_icon.setColorFilter(getResources().getColor(R.color.black_light));


        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The border uses the header background or slider colour, matching the choice made in
        // PlaceListDialog.
        if (application.getConfig().getUi().isBg()) {
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        initilizeMap();

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // latLng stays null until the camera has moved at least once, and addressTitle
                // until the lookup of such a move has come back.
                baseActivity.showPlaceCreateDialog(null, latLng, new Place(addressTitle), 1);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Lets the next newInstance call build a new object.
        instance = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the map fragment from the activity's fragment manager; any exception from
            // the lookup or removal is caught and ignored.
            Fragment fragment = (Fragment) getFragmentManager()
                    .findFragmentById(R.id.map_view);
            FragmentTransaction ft = getActivity().getSupportFragmentManager()
                    .beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {
        }

    }

    @SuppressLint("MissingPermission")
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) baseActivity.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            if (bestLocation == null
                    || l.getAccuracy() <
                    bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @SuppressLint("MissingPermission")
    private void initilizeMap() {
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_view);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                googleMap = map;
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                // enable myLocation layer
                googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                googleMap.setMyLocationEnabled(true);
                // The my-location layer stays on while its button is turned off again.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                if (baseActivity.customerShowTraffic()) {
                    googleMap.setTrafficEnabled(true);
                }
                googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        // Zoom level 15 is used only when a location exists; the centre marker is
                        // shown either way.
                        if (location != null)
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                    new LatLng(
                                            location.getLatitude(),
                                            location.getLongitude()),
                                    15));


                        iv_place_marker.setVisibility(View.VISIBLE);

                    }
                });

                // Fires on every camera move, including the initial moveCamera, so the point and
                // address follow the map centre.
                googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        rl_address_details.setVisibility(View.VISIBLE);
                        latLng = new LatLng(
                                cameraPosition.target.latitude,
                                cameraPosition.target.longitude);
                        getCompleteAddressString(latLng.latitude, latLng.longitude);
                    }
                });


            }
        });

    }
    /**
     * Looks the point up on a separate thread, as the lookup can wait on the network, and shows
     * the address on the main thread if the camera has not moved on meanwhile.
     */
    private void getCompleteAddressString(final double LATITUDE, final double LONGITUDE) {
        final Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays empty if the lookup throws, so the address view is cleared for that point.
                String title = "";
                try {
                    // Asks for at most one result for the point.
                    List<Address> addresses = geocoder.getFromLocation(LATITUDE, LONGITUDE, 1);
                    if (addresses != null) {
                        Address returnedAddress = addresses.get(0);
                        title = returnedAddress.getAddressLine(0);
                        Log.w("Current loction", "" + title);
                    } else {
                        title = "";
                        Log.w("Current loction", "No Address returned!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.w("Current loction", "Canont get Address!");
                }
                // Copied to a final variable so the main-thread runnable can read it.
                final String found = title;
                baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set even when geocoding fails, so a failed lookup clears the previous
                        // address. A reply for a point the camera has since left is dropped.
                        if (latLng.latitude == LATITUDE && latLng.longitude == LONGITUDE) {
                            addressTitle = found;
                            tv_address.setText(addressTitle);
                        }
                    }
                });
            }
        }).start();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


}
