/*
 * Full-screen dialog in which the user picks a point on a Google map and gets back that point with
 * a resolved address. The starting point is a GeoData passed as JSON in the arguments, or else the
 * most accurate last-known device location. Once the map is ready, any camera movement sets the
 * reverse flag, and each camera change while it is set sends a reverse-geocode request (action 1)
 * whose response fills the address. Typing a query and pressing the search key sends a place
 * search (action 0). Both requests go out through process and return through onResponse, keyed by
 * action id.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.List;

public class LocationSearchMapDialog extends DialogFragment implements APICallBack{


	/**
	 * Shared by newInstance and cleared in onDismiss, so newInstance returns the same object until
	 * the dialog is dismissed.
	 */
	private static LocationSearchMapDialog instance;

	private Dialog dialog;
	private FragmentActivity baseActivity;
	private TrackApplication application;
	private TrackOlapActivity activity;

	private View iv_satelite_loc_container;
	private ImageView iv_satellite;
	private LinearLayout ll_address;

	/**
	 * Point being edited: lat/lng follow the camera, and address stays null while a reverse lookup
	 * is pending, which is what makes the done button refuse.
	 */
	private GeoData geoData;
	private OnGetLocation onGetLocation;

	private SupportMapFragment mapFragment;
	private GoogleMap map;
	private FontEditTextView et_search;
	private ProgressBar search_loader;
	private FontTextView tv_address;
	/**
	 * Passed unchanged to onGetLocation together with the chosen point.
	 */
	private LinkedHashMap<String, Object> formDetailsData;
	private ImageView iv_done;
	/**
	 * Latest text of the search field, kept by the TextWatcher; null until the user first types.
	 */
	private String searchQuery = null;
	/**
	 * Gates reverse geocoding on camera changes: false after the initial move to a provided point
	 * so its stored address is kept, true once the camera is moved by the user, a search or the
	 * device location.
	 */
	private boolean reverse = false;



	public static LocationSearchMapDialog newInstance(GeoData geoData, OnGetLocation onGetLocation,LinkedHashMap<String, Object> formDetailsData){

		// While an instance exists the arguments of later calls are ignored and the existing
		// dialog is returned as it is.
		if(instance == null)
		{
			instance = new LocationSearchMapDialog();
			instance.onGetLocation = onGetLocation;
			instance.formDetailsData = formDetailsData;
			Bundle bundle = new Bundle();
			// Gson writes a null geoData as "null", which fromJson reads back as null, sending
			// onMapReady to the device-location branch.
			bundle.putString("model", new Gson().toJson(geoData));
			instance.setArguments(bundle);
		}
		return instance;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		if (dialog != null)
		{
			// Stretches the dialog window to fill the screen each time the fragment starts.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// onCreateDialog runs before onCreateView, so these fields and geoData are ready when the
		// views and map use them; the casts throw if the activity or application context is of
		// another type.
		application = (TrackApplication) getActivity().getApplicationContext();
		activity = (TrackOlapActivity) getActivity();
		baseActivity = getActivity();

		geoData = new Gson().fromJson(getArguments().getString("model"), GeoData.class);
		dialog = new Dialog(getActivity(), R.style.full_screen_without_status_bar);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {


		View v = inflater.inflate(R.layout.dialog_loc_search, container, false);
		// Uses the dialog field built in onCreateDialog.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		Utils.setStatusBarColorDialog(dialog);
		FontTextView title = (FontTextView) v.findViewById(R.id.title);
		title.setText(Utils.getLocaleValue(getContext(), getResources().getString(R.string.select_location)));
		RelativeLayout sub_container = (RelativeLayout) v.findViewById(R.id.sub_container);
		RelativeLayout rl_done = (RelativeLayout) v.findViewById(R.id.rl_done);
		iv_done = (ImageView) v.findViewById(R.id.iv_done);
		rl_done.setVisibility(View.VISIBLE);
		iv_satellite = (ImageView) v.findViewById(R.id.iv_satellite);
		View headerLogo = v.findViewById(R.id.header_home_logo);
		headerLogo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ll_address=(LinearLayout) v.findViewById(R.id.ll_address);
		tv_address=(FontTextView) v.findViewById(R.id.tv_address);
		iv_satelite_loc_container=v.findViewById(R.id.iv_satelite_loc_container);

		// Header colours come from the app config as colour strings; Color.parseColor throws on a
		// value it cannot parse.
		Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), sub_container);
		Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
		((ImageView) v.findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
		iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

		iv_satelite_loc_container.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Taps before the map is ready do nothing.
				if(map == null)
					return;
				if(map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE){
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					iv_satellite.setColorFilter(Color.WHITE);
					iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
				}
				else{
					iv_satellite.setColorFilter(Color.BLACK);
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
				}

			}
		});

		search_loader = (ProgressBar) v.findViewById(R.id.search_loader);
		et_search = (FontEditTextView) v.findViewById(R.id.et_search);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs for every change, including setText calls from a tapped result and the
				// clear after a search, so searchQuery becomes empty after each search.
				searchQuery = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}

			@Override
			public void afterTextChanged(Editable s) 
			{

			}
		});
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					// An empty or never-typed query sends nothing, but the keyboard is still
					// hidden and the action is consumed.
					if(searchQuery != null && searchQuery.length()>0)
						process(0);
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		rl_done.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Accepted only once an address exists; because reverseAPi nulls the address while
				// its lookup runs, tapping during a pending lookup shows the no-address toast
				// instead.
				if(onGetLocation!=null && geoData!=null && geoData.getAddress()!=null) 
				{
					onGetLocation.getLocationAddress(geoData, formDetailsData);
					dismiss();
				}
				else {
					GenericToast.getInstance(getContext()).show(Utils.getLocaleValue(getContext(), getResources().getString(R.string.no_address_found)), Toast.LENGTH_SHORT);
				}

			}
		});
		initilizeMap();
		return v;
	}
	private void initilizeMap(){

		// The map fragment comes from the inflated dialog layout, so it is found through the child
		// fragment manager; getMapAsync delivers the map later on the main thread.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);


		mapFragment.getMapAsync(new OnMapReadyCallback() {

			@Override
			public void onMapReady(GoogleMap googleMap) 
			{

				map =googleMap;

				map.getUiSettings().setZoomGesturesEnabled(true);
				map.getUiSettings().setMyLocationButtonEnabled(true);

				View mapView = mapFragment.getView();
				// Looks up views by numeric ids inside the map's view; only when the first is
				// found is its sibling with the second id moved to the bottom, with 30 px right
				// and 60 px bottom margins.
				if (mapView != null && mapView.findViewById(Integer.parseInt("1")) != null) {
					View locationButton = ((View) mapView.findViewById(Integer.parseInt("1"))
							.getParent()).findViewById(Integer.parseInt("2")); 

					RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) locationButton.getLayoutParams(); 
					// position on right bottom
					rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0); 
					rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE); 
					rlp.setMargins(0, 0, 30, 60);
				}

				// Provided point: camera centred on it at zoom 15 with its stored address shown,
				// and reverse left false so this move does not replace that address.
				if(geoData != null){
					reverse = false;
					CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(geoData.getLat(), geoData.getLng()), 15);
					map.moveCamera(zoom);
					tv_address.setText(geoData.getAddress());
				}else{
					// Without a point a fresh GeoData is seeded from the last known location; if
					// there is none the camera stays put and geoData gets coordinates only when
					// the user moves the map.
					geoData = new GeoData();
					Location location = getLastKnownLocation();
					if(location != null){
						reverse = true;
						geoData.setLat(location.getLatitude());
						geoData.setLng(location.getLongitude());
						CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(geoData.getLat(), geoData.getLng()), 15);
						map.moveCamera(zoom);
					}
				}
				// Registered last because the listeners dereference map, which is only set above.
				handleLocationMap();
			}

		});

	}
	public void handleLocationMap(){

		// Each camera change while reverse is true re-geocodes the centre; dragging to 12.97,
		// 77.59 stores those coordinates in geoData and requests their address.
		map.setOnCameraChangeListener(new OnCameraChangeListener(){

			@Override
			public void onCameraChange(CameraPosition position) {

				if(reverse){
					reverseAPi(position.target.latitude, position.target.longitude);
				}
			}
		});
		map.setOnCameraMoveStartedListener(new OnCameraMoveStartedListener() {

			@Override
			public void onCameraMoveStarted(int reason) {

				// Any camera movement start, whatever its reason, enables reverse lookup for the
				// camera changes that follow.
				reverse = true;

			}
		});
	}

	private void showSearchData(List<GeoFence> data)
	{

		// Cleared first, so each search replaces the rows of the previous one.
		ll_address.removeAllViews();
		if(data != null){
			// Several results become tappable rows; a tap puts that address in the search box,
			// reverse-geocodes its coordinates directly and clears the list.
			if(data.size() >1){
				ll_address.setVisibility(View.VISIBLE);
				for (final GeoFence geoFence : data)
				{

					View addressView = LayoutInflater.from(getContext()).inflate(R.layout.place_search_item, null);
					RelativeLayout rl_conatiner = (RelativeLayout) addressView.findViewById(R.id.rl_conatiner);
					FontTextView tv_title = (FontTextView) addressView.findViewById(R.id.tv_title);
					tv_title.setText(geoFence.getGeoData().getAddress());
					rl_conatiner.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v)
						{
							et_search.setText(geoFence.getGeoData().getAddress());
							et_search.setSelection(et_search.getText().length());
							reverse = true;
							reverseAPi(geoFence.getGeoData().getLat(), geoFence.getGeoData().getLng());
							ll_address.removeAllViews();

						}
					});
					ll_address.addView(addressView);

				}
			}else if(data.size() == 1){
				// A single result moves the camera there with reverse set, so the camera change
				// listener then requests its address; a result without GeoData shows the no-place
				// toast.
				if(data.get(0).getGeoData()!= null){
					reverse = true;
					CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(new LatLng(data.get(0).getGeoData().getLat(), data.get(0).getGeoData().getLng()), 15);
					map.moveCamera(zoom);
				}else{
					GenericToast.getInstance(getContext()).show(Utils.getLocaleValue(getContext(), getResources().getString(R.string.no_place_found)), Toast.LENGTH_SHORT);
				}
			}else{
				// An empty result list hides the panel.
				ll_address.setVisibility(View.GONE);
			}

		}
		else{
			ll_address.setVisibility(View.GONE);
		}

	}


	private void reverseAPi(Double lat, Double lng){
		// Hides done and shows the fetching text until the response arrives; nulling the address
		// keeps the done button from accepting stale data, and process(1) reads the coordinates
		// stored here.
		iv_done.setVisibility(View.GONE); 
		tv_address.setText(Utils.getLocaleValue(getContext(), getResources().getString(R.string.feteching)));
		geoData.setLat(lat);
		geoData.setLng(lng);
		geoData.setAddress(null);
		process(1);
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		try {
			// Removes the map fragment through the activity's fragment manager; any exception
			// thrown here is caught and ignored.
			FragmentManager fragmentManager = getFragmentManager();
			Fragment fragment = (fragmentManager.findFragmentById(R.id.map));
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
	private Location getLastKnownLocation() {
		// Needs location permission, as getLastKnownLocation throws SecurityException without it.
		LocationManager mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// Only enabled providers are asked; the fix with the smallest accuracy radius wins, so gps
		// at 12 m beats network at 40 m, and null comes back when no provider has a fix.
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

	@Override
	public void onNetworkErrorClose() {

	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void onResponse(GenericResponse response, APIError errorDetails,int actionId) {

		// The loader is hidden for every response, success or failure, before Utils.handleResponse
		// decides whether to go on.
		search_loader.setVisibility(View.GONE);
		if(Utils.handleResponse(this,errorDetails, response, activity, actionId)) 
		{
			switch (actionId) {
				case 0:
					PlaceSearchResponse data = (PlaceSearchResponse) response;
					showSearchData(data.getGeoFence());
					// Clearing the box also resets searchQuery through the TextWatcher.
					et_search.setText(""); 
					break;
				case 1:
					// This local shadows the field, so the reverse flag is left as it is.
					Reverse reverse = (Reverse) response;
					geoData.setAddress(reverse.getAddress());
					tv_address.setText(geoData.getAddress());
					// The address is now set, so done accepts the point again.
					iv_done.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}

	}

	@Override
	public void process(int actionId) 
	{
		// Action 0 searches for searchQuery; action 1 looks up the geoData coordinates using the
		// "reverse" URL from config; each response comes back to onResponse with the same id.
		switch (actionId) 
		{
			case 0:
				search_loader.setVisibility(View.VISIBLE);
				TrackAPIManager.getInstance().getAddress(
						this,
						application.getCurrentUser(),
						searchQuery, 
						actionId);
				break;
			case 1:
				search_loader.setVisibility(View.VISIBLE); 
				TrackAPIManager.getInstance().placeReverse(
						this,
						application.getConfig().getUrls().get("reverse"),
						application.getCurrentUser(), 
						geoData.getLat(), 
						geoData.getLng(), 
						actionId);
				break;
			default:
				break;
		}

	}

	@Override
	public boolean isAvailable() {
		// Always reports itself as available.
		return true;
	}

	@Override
	public void onLogOut(int actionID) {

	}

	@Override
	public  Object getEntity(int actionId) {
		// Returns null for every action id.
		return null;
	}
}
