/*
 * Shows one location on a Google map in a full-screen dialog fragment. The header is styled from
 * the app config colours, a button toggles satellite view, and the marker's info window shows
 * either a key/value list or the model's title and address. The MapModel travels as Gson JSON in
 * the arguments bundle and is decoded in onCreateDialog. onCreateView reads the dialog and model
 * fields that onCreateDialog sets, so it relies on DialogFragment calling onCreateDialog first. A
 * static instance keeps at most one dialog alive between newInstance and onDismiss. The map field
 * stays null until the async ready callback runs.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class GenericMapDialog extends DialogFragment implements GoogleMap.InfoWindowAdapter {
    /**
     * Set by newInstance and cleared in onDismiss, so a second newInstance call before dismissal
     * returns the first dialog with its first model.
     */
    private static GenericMapDialog instance;
    private MapModel model;
    private Dialog dialog;
    private TrackApplication application;
    private TrackOlapActivity activity;
    private GoogleMap map;
    private ImageView iv_satellite;
    private View iv_satelite_loc_container;
    /**
     * Rows for the info window. The list starts empty, which makes getInfoContents fall back to
     * the model's title and address. Only the two-argument newInstance assigns it, and it does so
     * directly on the field rather than through the arguments bundle.
     */
    private List<KeyValue> mapInfo = new ArrayList<>();
    /**
     * Stores the model as JSON under the "model" key. If an instance already exists, the given
     * model is ignored and that instance is returned unchanged.
     */
    public static GenericMapDialog newInstance(MapModel model) {
        if (instance == null) {
            instance = new GenericMapDialog();
            Bundle bundle = new Bundle();
            bundle.putString("model", new Gson().toJson(model));
            instance.setArguments(bundle);
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Works like the one-argument form but also keeps the given list reference as mapInfo. When an
     * instance already exists, both arguments are ignored.
     */
    public static GenericMapDialog newInstance(MapModel model, List<KeyValue> mapInfo) {
        if (instance == null) {
            instance = new GenericMapDialog();
            Bundle bundle = new Bundle();
            bundle.putString("model", new Gson().toJson(model));
            instance.mapInfo = mapInfo;
            instance.setArguments(bundle);
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Applies full-screen size once the dialog window is showing. getDialog returns null when the
     * fragment is not shown as a dialog, hence the check.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host must be a TrackOlapActivity whose application is a TrackApplication; any other
        // type fails the cast with ClassCastException.
        application = (TrackApplication) getActivity().getApplicationContext();
        activity = (TrackOlapActivity) getActivity();
        model = new Gson().fromJson(getArguments().getString("model"), MapModel.class);
        dialog = new Dialog(getActivity(), R.style.full_screen_without_status_bar);
        // requestFeature must come before any content is added to the window, so it runs right
        // after the Dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the singleton lets the next newInstance build a fresh dialog with the new
        // model.
        instance = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_map_alert, container,
                false);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(dialog);
        FontTextView title = (FontTextView) view.findViewById(R.id.title);
        // With no model title, the header shows the localized value of the location string
        // resource.
        if (model.getTitle() != null)
            title.setText(model.getTitle());
        else
            title.setText(Utils.getLocaleValue(getActivity(),getActivity().getResources().getString(R.string.location)));
        RelativeLayout sub_container = (RelativeLayout) view.findViewById(R.id.sub_container);
        iv_satellite = view.findViewById(R.id.iv_satellite);
        view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        iv_satelite_loc_container = view.findViewById(R.id.iv_satelite_loc_container);
        // Header background, title and home-button tint come from the config's header colours.
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), sub_container);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        ImageView btnHome = view.findViewById(R.id.btnHome);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        // The map fragment is found by R.id.map through the child fragment manager (the layout's
        // <fragment> tag is added there), not through this view.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);
        // The callback fires later on the main thread. Until then map is null, and the satellite
        // button returns early.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                LatLng latlng = new LatLng(model.getLat(), model.getLng());
                map = googleMap;
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(latlng));
                // This fragment supplies the info window through getInfoContents.
                map.setInfoWindowAdapter(GenericMapDialog.this);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(true);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setZoomGesturesEnabled(true);
                map.getUiSettings().setCompassEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                // The window opens on its own only when both title and address exist. This holds
                // even when mapInfo has rows, though those rows are then shown instead.
                if (model.getTitle() != null && model.getAddress() != null) {
                    marker.showInfoWindow();
                }
                // The traffic layer turns on only when the host is a BaseActivity or an
                // AssetDetailActivity and its customerShowTraffic returns true. Any other host
                // leaves traffic off.
                if (activity instanceof BaseActivity) {
                    if(((BaseActivity) activity).customerShowTraffic()) {
                        googleMap.setTrafficEnabled(true);
                    }
                } else if (activity instanceof AssetDetailActivity) {
                    if(((AssetDetailActivity) activity).customerShowTraffic()) {
                        googleMap.setTrafficEnabled(true);
                    }
                }

                // Zoom 12 is centred on the marker, and moveCamera jumps there with no animation.
                CameraUpdate center = CameraUpdateFactory
                        .newLatLngZoom(latlng, 12);
                map.moveCamera(center);
            }
        });
        // Any type other than hybrid switches to hybrid. For example, a map starting as NORMAL
        // goes to HYBRID on the first tap, with a white icon and the selected background, and back
        // to NORMAL with a black icon on the second tap.
        iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (map == null) {
                    return;
                }
                if (map.getMapType() != GoogleMap.MAP_TYPE_HYBRID) {
                    map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    iv_satellite.setColorFilter(Color.WHITE);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
                } else {

                    iv_satellite.setColorFilter(Color.BLACK);
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Removes the map fragment by id. Any exception from the lookup, cast or commit is
            // caught and ignored.
            Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // A non-empty mapInfo takes priority over the model's title and address.
        if (mapInfo != null && mapInfo.size() > 0) {
            return trackerInfoView();
        } else {
            return prepareInfoView();
        }
    }

    /**
     * Returns null when title or address is missing, and the map then uses its default contents.
     * Otherwise the address goes in the address field and the model title in the time field. The
     * layout's own title, place icon and add-place views are hidden.
     */
    private View prepareInfoView() {
        View v = null;
        if (model.getTitle() != null && model.getAddress() != null) {
            v = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_fixed_marker, null);
            TextView title = (TextView) v.findViewById(R.id.title);
            TextView address = (TextView) v.findViewById(R.id.address);
            TextView time = (TextView) v.findViewById(R.id.tv_trip_marker_time);
            View add_place = v.findViewById(R.id.tv_trip_marker_add_place);
            ImageView iv_place = (ImageView) v.findViewById(R.id.iv_trip_marker_place);
            title.setVisibility(View.GONE);
            iv_place.setVisibility(View.GONE);
            address.setText(model.getAddress());
            time.setText(model.getTitle());
            add_place.setVisibility(View.GONE);
        }
        return v;
    }

    /**
     * Inflates one trackers_info_item row per KeyValue into ll_info_view. For example, two entries
     * give two key/value rows. It returns null when mapInfo is null or empty.
     */
    private View trackerInfoView() {
        View v = null;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (mapInfo != null && mapInfo.size() > 0) {
            v = inflater.inflate(R.layout.tracker_map_info_view, null);
            LinearLayout ll_info_view = (LinearLayout) v.findViewById(R.id.ll_info_view);
            // Clears any child views the layout ships with, so only the mapInfo rows appear.
            ll_info_view.removeAllViews();
            for (KeyValue keyValue : mapInfo) {
                View info = inflater.inflate(R.layout.trackers_info_item, null);
                FontTextView tv_key = (FontTextView) info.findViewById(R.id.tv_key);
                FontTextView tv_value = (FontTextView) info.findViewById(R.id.tv_value);
                tv_key.setText(keyValue.getKey());
                tv_value.setText(keyValue.getValue());
                ll_info_view.addView(info);
            }
        }
        return v;
    }

}
