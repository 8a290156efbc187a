/*
 * Displays one alert's location full screen on a Google map, with a single marker whose info
 * window shows the alert detail and date or, without a detail, an address. The alert travels as
 * Gson JSON in the fragment arguments: newInstance writes it, and onCreateDialog reads it back
 * before onCreateView builds the header, the map and the satellite toggle. A static instance keeps
 * at most one dialog object alive until it is dismissed. The map-ready callback stores the map
 * reference, which the satellite toggle also uses.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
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

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Alert;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;

public class AlertMapDialog extends DialogFragment implements
		GoogleMap.InfoWindowAdapter {
	private GoogleMap map;
	/**
	 * Shared single instance; newInstance sets it and onDismiss clears it.
	 */
	private static AlertMapDialog instance;
	private Dialog dialog;
	private TrackApplication application;
	private Alert alert;
	private TrackOlapActivity activity;
	private ImageView iv_satellite;
	private View iv_satelite_loc_container;

	/**
	 * While an instance exists, the alert argument is ignored and the existing dialog is returned
	 * with its original alert; a new alert is taken only after the previous dialog is dismissed.
	 */
	public static AlertMapDialog newInstance(Alert alert) {
		if (instance == null) {
			instance = new AlertMapDialog();
			Bundle b = new Bundle();
			b.putString("alert", new Gson().toJson(alert));
			instance.setArguments(b);
			return instance;
		} else {
			return instance;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			int width = ViewGroup.LayoutParams.MATCH_PARENT;
			int height = ViewGroup.LayoutParams.MATCH_PARENT;
			// Done in onStart, once the dialog window exists, so the window fills the screen in
			// both directions.
			dialog.getWindow().setLayout(width, height);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		application = (TrackApplication) getActivity()
				.getApplicationContext();
		// The host must be a TrackOlapActivity; the traffic check in onMapReady further tells
		// BaseActivity and AssetDetailActivity hosts apart.
		activity = (TrackOlapActivity) getActivity();
		alert = new Gson().fromJson(getArguments().getString("alert"),
				Alert.class);
		dialog = new Dialog(getActivity(),
				android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_map_alert, container,
				false);
		FontTextView title = (FontTextView) view.findViewById(R.id.title);
		// The title is set only when the alert has coordinates: "location" when it has no detail
		// text, "alert details" when it has one.
		if (alert != null && alert.getGeoData() != null) {
			if (alert.getDetail() == null)
				title.setText(Utils.getLocaleValue(getActivity(), getActivity()
						.getResources().getString(R.string.location)));
			else
				title.setText(Utils.getLocaleValue(getActivity(), getActivity()
						.getResources().getString(R.string.alert_details)));
		}
		RelativeLayout sub_container = (RelativeLayout) view
				.findViewById(R.id.sub_container);

		iv_satellite = (ImageView) view.findViewById(R.id.iv_satellite);
		final ImageView btnHome = (ImageView) view.findViewById(R.id.btnHome);
		View headerHomeLogo = view.findViewById(R.id.header_home_logo);

		headerHomeLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		iv_satelite_loc_container = view
				.findViewById(R.id.iv_satelite_loc_container);

		// Header background, title colour and home icon tint all come from the header colours in
		// the application config.
		Utils.setBackground(application.getConfig().getUi().getColors()
				.getHeader().getBg(), sub_container);
		Utils.setTextColor(application.getConfig().getUi().getColors()
				.getHeader().getTitle(), title);

		btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi()
				.getColors().getHeader().getSlider()));

		SupportMapFragment frg = ((SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map));

		// The map arrives asynchronously, so map stays null until this callback runs; the
		// satellite toggle checks for that.
		frg.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) {
				LatLng latLng = new LatLng(alert.getGeoData().getLat(), alert
						.getGeoData().getLng());
				map = googleMap;
				Marker marker = map.addMarker(new MarkerOptions()
						.position(latLng));
				// Registering this fragment as the adapter before showInfoWindow makes the opened
				// window use getInfoContents.
				map.setInfoWindowAdapter(AlertMapDialog.this);
				map.getUiSettings().setCompassEnabled(true);
				map.getUiSettings().setMapToolbarEnabled(true);
				map.getUiSettings().setZoomControlsEnabled(true);
				map.getUiSettings().setZoomGesturesEnabled(true);
				map.getUiSettings().setCompassEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);
				marker.showInfoWindow();
				// Traffic is turned on only if the host activity, of either type, reports that the
				// customer shows traffic.
				if (activity instanceof BaseActivity) {
					BaseActivity baseActivity = (BaseActivity) activity;
					if (baseActivity.customerShowTraffic()) {
						googleMap.setTrafficEnabled(true);
					}
				} else if (activity instanceof AssetDetailActivity) {
					AssetDetailActivity assetDetailActivity = (AssetDetailActivity) activity;
					if (assetDetailActivity.customerShowTraffic()) {
						googleMap.setTrafficEnabled(true);
					}
				}
				// Bounds built from one point span only the marker, so the camera is centred on
				// it; the padding is 10% of the screen width, for example 108 px on a 1080 px wide
				// screen.
				LatLngBounds.Builder builder = new LatLngBounds.Builder();
				builder.include(latLng);
				LatLngBounds bounds = builder.build();
				CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,
						getResources().getDisplayMetrics().widthPixels,
						getResources().getDisplayMetrics().heightPixels,
						getResources().getDisplayMetrics().widthPixels * 10
								/ 100);
				map.moveCamera(cu);
			}
		});

		iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before the map is ready do nothing.
				if (map == null)
					return;
				// Satellite mode gets a white icon on the selected background, and normal mode a
				// black icon on the plain background.
				if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					iv_satellite.setColorFilter(Color.WHITE);
					iv_satelite_loc_container
							.setBackgroundResource(R.drawable.bg_locator_selected);
				} else {
					iv_satellite.setColorFilter(Color.BLACK);
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					iv_satelite_loc_container
							.setBackgroundResource(R.drawable.bg_locator);
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Removes the map fragment when the view goes away; any failure, such as a missing
			// fragment or a commit after state was saved, is ignored.
			Fragment f = getFragmentManager().findFragmentById(
					R.id.map);
			FragmentTransaction ft = getActivity().getSupportFragmentManager()
					.beginTransaction();
			ft.remove(f);
			ft.commit();
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return prepareInfoView();
	}

	/**
	 * Builds the info window body: the title, place icon and add-place views are always hidden,
	 * and the address text holds either the alert detail or a location address.
	 */
	private View prepareInfoView() {
		View markerInfo = LayoutInflater.from(getActivity()).inflate(
				R.layout.map_info_fixed_marker, null);
		TextView title = (TextView) markerInfo.findViewById(R.id.title);
		TextView address = (TextView) markerInfo.findViewById(R.id.address);
		TextView time = (TextView) markerInfo
				.findViewById(R.id.tv_trip_marker_time);
		View addPlace = markerInfo
				.findViewById(R.id.tv_trip_marker_add_place);

		ImageView placeMarkerIcon = (ImageView) markerInfo
				.findViewById(R.id.iv_trip_marker_place);

		title.setVisibility(View.GONE);
		placeMarkerIcon.setVisibility(View.GONE);

		// With a detail, the time line shows the alert date; without one, the time is hidden and
		// the stored address is used, with reverse geocoding of the coordinates as the fallback.
		if (alert.getDetail() != null) {
			address.setText(alert.getDetail());
			time.setVisibility(View.VISIBLE);
			time.setText(alert.getDate());
		} else {
			time.setVisibility(View.GONE);
			if (alert.getGeoData() != null) {
				if (alert.getGeoData().getAddress() != null)
					address.setText(alert.getGeoData().getAddress());
				else
					address.setText(getAddress(alert.getGeoData().getLat(),
							alert.getGeoData().getLng()));
			}
		}

		addPlace.setVisibility(View.GONE);

		return markerInfo;
	}

	/**
	 * Reverse geocodes synchronously, asking for at most one result, and returns its first address
	 * line and locality joined by a comma, or null when nothing is found or the lookup throws.
	 */
	private String getAddress(Double lat, Double lon) {
		Geocoder geocoder = new Geocoder(getActivity());
		String strAdd = null;
		try {
			Address obj = null;
			List<Address> addresses = geocoder.getFromLocation(lat, lon, 1);
			obj = addresses.isEmpty() ? null : addresses.get(0);
			if (obj != null) {
				strAdd = obj.getAddressLine(0) + ", " + obj.getLocality();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strAdd;
	}

	/**
	 * Returning null keeps the map's default window frame, filled with the view from
	 * getInfoContents.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
}
