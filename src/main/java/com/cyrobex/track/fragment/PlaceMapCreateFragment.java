/*
 * Shows a map screen for creating a new place or for viewing and updating an existing one.
 * refreshFragment finds a device location and sets up the map. process and onResponse pair each
 * request code with its reply: 1 is a reverse address lookup, 3 a delete, 4 an address search and
 * 5 loading the place. With no place id the camera starts at the best last-known location, with a
 * handler task retrying the lookup; with an id the place is fetched and shown by showDetails. Once
 * camera tracking is on, each camera move stores the centre in latLng and fetches its address into
 * the shared place object, which the create dialog receives.
 */
package com.cyrobex.track.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.helper.SoftKeyboard;
import com.cyrobex.track.model.Bounds;
import com.cyrobex.track.model.GeoFence;
import com.cyrobex.track.model.MapCoordinate;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.Reverse;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlaceSearchResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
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
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaceMapCreateFragment extends GenericFragment implements APICallBack {

	/**
	 * Set in init and passed as the callback to every API request made in process.
	 */
	private PlaceMapCreateFragment instance;
	private GoogleMap googleMap;
	private SupportMapFragment mapFragment;
	/**
	 * Map centre last sent for reverse lookup, or the loaded place's point; read by the create
	 * dialog and by sharePlace.
	 */
	private LatLng latLng;
	/**
	 * Best last-known fix; getLastKnownLocation writes this field as well as returning it.
	 */
	private Location location;
	/**
	 * A null place_Id means a new place; it is set from the placeId argument or from a loaded
	 * place. searchQuery follows the search box text.
	 */
	private String place_Id = null, searchQuery = null;
	private ProgressBar pb_loader, search_loader;
	private FontEditTextView et_search;
	private RelativeLayout rl_search_top , rl_task_list;
	private CardView cv_map_places;
	private FontBoldTextView tv_places_add;
	private SoftKeyboard softKeyboard;
	private FontTextView tv_place_address;
	private ImageView iv_place_marker, iv_satellite, reset, search;
	/**
	 * Tags of the loaded place, handed to the create dialog; emptied in buildViews and refilled in
	 * showDetails.
	 */
	private List<TagList> assetTagList = new ArrayList<TagList>();
	/**
	 * Outline drawn for a chosen search result; removed before a new one is drawn and on reset.
	 */
	private Polygon polygon;
	private PolygonOptions polygonOptions;
	private View iv_satelite_loc_container;
	private LinearLayout ll_address;
	/**
	 * Place shown or edited: buildViews makes a fresh one holding only the id, a load (request 5)
	 * replaces it, and reverse lookups write its address.
	 */
	private Place place;

	@Override
	public void refreshFragment() {
		// The location is read before the map is ready so onMapReady can choose between loadMap
		// and the retry task.
		this.location = getLastKnownLocation();
		initilizeMap();
	}

	private Handler mHandler = new Handler();
	/**
	 * Number of lookups made by locationRetryTask; reset only in init.
	 */
	private int count = 0;
	/**
	 * The first run happens at once, then it reposts itself every second while there is no fix and
	 * count is at most 10. That gives at most 11 lookups over about 10 seconds: at count 10 with
	 * no fix it still reposts, at count 11 it takes the else branch.
	 */
	Runnable locationRetryTask = new Runnable() {
		@Override
		public void run() {
			try {
				count++;
				location = getLastKnownLocation();
			} finally {
				/* Retry every second until a location is found or the attempts run out */
				if (location == null && count <= 10) {
					mHandler.postDelayed(locationRetryTask, 1000);
				} else {
					stopLocationCheck();
					// If every lookup failed, fall back to the customer's configured coordinates
					// when both are set; with neither, location stays null and loadMap is not
					// called.
					if ((app.getConfig().getCustomer().getLat() != null
							&& app.getConfig().getCustomer().getLng() != null)
							&& location == null) {
						location = new Location("google");
						location.setLatitude(app.getConfig().getCustomer().getLat());
						location.setLongitude(app.getConfig().getCustomer().getLng());
					}
					if (location != null)
						loadMap();
				}
			}
		}
	};

	/**
	 * Runs the first attempt on the calling thread; later attempts come through mHandler.
	 */
	void runLocationCheck() {
		locationRetryTask.run();
	}

	void stopLocationCheck() {
		// Drops any pending retry, so no further lookup or loadMap comes from it after a pause.
		mHandler.removeCallbacks(locationRetryTask);
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_create_places, container, false);
		this.instance = this;
		this.count = 0;
		Bundle bundle = getArguments();
		if (bundle != null) {
			this.place_Id = bundle.getString("placeId", null);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing the box also fires the text watcher, which stores an empty string; searchQuery
		// is nulled afterwards so it ends as null.
		et_search.setText("");
		this.searchQuery = null;
		stopLocationCheck();
	}

	@Override
	public void buildViews() {
		// A new Place holding only the id; for an existing place it is replaced when request 5
		// returns.
		place = new Place();
		place.setId(place_Id);
		assetTagList.clear();
		this.pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
		this.tv_place_address = (FontTextView) findViewById(R.id.tv_places_address);
		this.rl_search_top = (RelativeLayout) findViewById(R.id.rl_search_top);
		this.cv_map_places = (CardView) findViewById(R.id.cv_map_places);
		this.iv_place_marker = (ImageView) findViewById(R.id.iv_place_marker);
		this.tv_places_add = (FontBoldTextView) findViewById(R.id.tv_places_add);
		this.iv_satelite_loc_container = findViewById(R.id.iv_satelite_loc_container);
		this.ll_address = (LinearLayout) findViewById(R.id.ll_address);
		this.iv_satellite = (ImageView) findViewById(R.id.iv_satellite);
		this.search_loader = (ProgressBar) findViewById(R.id.search_loader);
		// Toggles between satellite and normal map types and recolours the button to match; it
		// relies on googleMap having been set by onMapReady.
		iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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
		this.rl_task_list = (RelativeLayout) findViewById(R.id.rl_task_list);
		// This row is visible only when the loaded place has tasks (see showDetails).
		this.rl_task_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showPlaceTaskDialog(place_Id);
			}
		});
		this.et_search = (FontEditTextView) findViewById(R.id.et_search);
		this.search = (ImageView) findViewById(R.id.search);
		this.reset = (ImageView) findViewById(R.id.reset);
		et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps searchQuery in step with the box so the search action reads the current
				// text.
				searchQuery = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Clears the search state and the outline, then returns to the starting view. A new place
		// goes to the device location; an existing one goes to its stored coordinates, and a place
		// without them leaves the camera where it is.
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_search.setText("");
				searchQuery = null;
				ll_address.removeAllViews();
				polygonOptions = null;
				if (polygon != null) {
					polygon.remove();
				}
				if (place_Id == null) {
					location = getLastKnownLocation();
					if (location != null) {
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
					}
				} else {
					if(place!=null && place.getLat()!=null && place.getLng()!=null){
						googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLat(), place.getLng()), 15));
					}
				}

				reset.setVisibility(View.GONE);
				search.setVisibility(View.VISIBLE);
			}
		});
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty query only dismisses the keyboard; a non-empty one starts request 4 and
				// swaps the search icon for reset.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(searchQuery!=null && searchQuery.length() >0){
						process(4);
						reset.setVisibility(View.VISIBLE);
						search.setVisibility(View.GONE);
					}
					InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
					// Returning true consumes the search action so the editor does nothing more
					// with it.
					return true;
				}
				return false;
			}
		});

		RelativeLayout activityRootView = (RelativeLayout) findViewById(R.id.rl_main);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the create card and the centre marker while the keyboard is up, showing them again
		// when it closes; the view changes run on the UI thread.
		softKeyboard = new SoftKeyboard(activityRootView, imm);
		softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {
			@Override
			public void onSoftKeyboardHide() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cv_map_places.setVisibility(View.VISIBLE);
						iv_place_marker.setVisibility(View.VISIBLE);
					}
				});
			}

			@Override
			public void onSoftKeyboardShow() {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						cv_map_places.setVisibility(View.GONE);
						iv_place_marker.setVisibility(View.GONE);
					}
				});
			}
		});
		cv_map_places.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the create/update dialog with the current centre, tags and place; latLng
				// is null until a reverse lookup or a point place sets it.
				activity.showPlaceCreateDialog(assetTagList, latLng,place,0);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the keyboard callback so it no longer runs against this fragment's views.
		if (softKeyboard != null) {
			softKeyboard.unRegisterSoftKeyboardCallback();
		}
	}

	/**
	 * Asks each enabled provider for its last fix and keeps the one with the smallest accuracy
	 * value, i.e. the tightest radius; returns null if no provider has a fix. Example: fixes of 30
	 * m and 12 m keep the 12 m one.
	 */
	private Location getLastKnownLocation() {
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locationManager.getProviders(true);
		location = null;
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (location == null || l.getAccuracy() < location.getAccuracy()) {
				location = l;
			}
		}
		return location;
	}

	private void initilizeMap() {
		// mapFragment is looked up only while no map exists yet; later refreshes reuse the stored
		// fragment.
		if (googleMap == null) {
			mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_places));
		}
		getChildFragmentManager().beginTransaction().replace(R.id.map_places, mapFragment).commit();
		mapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				PlaceMapCreateFragment.this.googleMap = googleMap;
				PlaceMapCreateFragment.this.googleMap.getUiSettings().setZoomGesturesEnabled(true);
				PlaceMapCreateFragment.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
				PlaceMapCreateFragment.this.googleMap.setMyLocationEnabled(true);

				if (activity.customerShowTraffic()) {
					PlaceMapCreateFragment.this.googleMap.setTrafficEnabled(true);
				}
				// Move the map's my-location button to the bottom of its container
				View rootLayoutView = mapFragment.getView();
				if (rootLayoutView != null && rootLayoutView.findViewById(Integer.parseInt("1")) != null) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) rootLayoutView.findViewById(Integer.parseInt("1")).getParent()).findViewById(Integer.parseInt("2"))
							.getLayoutParams();
					// The top rule is cleared before the bottom rule is added so the two
					// alignments don't compete; the margins are in pixels, 30 on the right and 60
					// at the bottom.
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
					params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
					params.setMargins(0, 0, 30, 60);
				}
				// A new place centres on the device location, waiting through the retry task if
				// none is known yet. An existing one is fetched with request 5, and without update
				// permission every gesture and control is turned off so the map is view-only.
				if (place_Id == null) {
					if (isAvailable() && PlaceMapCreateFragment.this.googleMap != null) {
						if (null == location) {
							runLocationCheck();
						} else {
							loadMap();
						}
					}
				}else{
					process(5);
					if(Utils.getPermissionVisibility(activity,getResources().getString(R.string.place_update))==View.GONE){
						PlaceMapCreateFragment.this.googleMap.getUiSettings().setZoomGesturesEnabled(false); 
						PlaceMapCreateFragment.this.googleMap.getUiSettings().setScrollGesturesEnabled(false); 
						PlaceMapCreateFragment.this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
						PlaceMapCreateFragment.this.googleMap.getUiSettings().setCompassEnabled(false);
						PlaceMapCreateFragment.this.googleMap.getUiSettings().setRotateGesturesEnabled(false);
						PlaceMapCreateFragment.this.googleMap.getUiSettings().setTiltGesturesEnabled(false);
						PlaceMapCreateFragment.this.googleMap.getUiSettings().setZoomControlsEnabled(false);	
					}
				}
			}
		});
	}

	/**
	 * Needs googleMap and location to be set: shows the add controls, zooms to level 15 on the
	 * location, then starts tracking camera moves.
	 */
	private void loadMap() {
		this.tv_places_add.setVisibility(View.VISIBLE);
		this.rl_search_top.setVisibility(View.VISIBLE);
		this.tv_places_add.setText(Utils.getLocaleValue(activity,getResources().getString(R.string.add_place)));
		this.pb_loader.setVisibility(View.GONE);
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
		handleLocationMap();
	}

	/**
	 * Replaces everything on the map with the given place. A point place centres at zoom 15 with
	 * the marker and card shown. A polygon place has its outline drawn and the search bar, marker
	 * and card hidden. A place with neither keeps the marker and card.
	 */
	private void showDetails(Place place) {
		if (place != null && googleMap != null) {
			googleMap.clear();
			this.assetTagList.clear();
			this.assetTagList.addAll(place.getTag());
			this.place_Id = place.getId();
			// show is cleared only for polygon places, which this screen never offers for update.
			boolean show = true;
			if (place.getLat() != null && place.getLng() != null) {
				this.latLng = new LatLng(place.getLat(), place.getLng());
				CameraUpdate camera = CameraUpdateFactory.newLatLngZoom(latLng, 15);
				googleMap.moveCamera(camera);
				this.iv_place_marker.setVisibility(View.VISIBLE);
				this.cv_map_places.setVisibility(View.VISIBLE);
			}else if (place.getPolygon() != null && place.getPolygon().getCoordinate() != null && !place.getPolygon().getCoordinate().isEmpty()) {
				drawPolygon(place.getPolygon().getCoordinate());
				this.rl_search_top.setVisibility(View.GONE);
				this.iv_place_marker.setVisibility(View.GONE);
				this.cv_map_places.setVisibility(View.GONE);
				show = false;
			}else{
				this.iv_place_marker.setVisibility(View.VISIBLE);
				this.cv_map_places.setVisibility(View.VISIBLE);
			}
			
			if(place.isTask()){
				this.rl_task_list.setVisibility(View.VISIBLE);
			}else{
				this.rl_task_list.setVisibility(View.GONE);
			}
			
			if(place.getAddress()!=null && place.getAddress().length()>0){
				tv_place_address.setText(this.place.getAddress());
			}else{
				tv_place_address.setText(Utils.getLocaleValue(activity,getResources().getString(R.string.no_address_found)));
			}

			// Update controls and camera tracking appear only with update permission and a
			// non-polygon place; otherwise the place is shown read-only.
			if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.place_update)) == View.VISIBLE && show) {
				this.tv_places_add.setVisibility(View.VISIBLE);
				this.rl_search_top.setVisibility(View.VISIBLE);
				this.tv_places_add.setText(Utils.getLocaleValue(activity,getResources().getString(R.string.update_place)));
				handleLocationMap();
			}else{
				this.tv_places_add.setVisibility(View.GONE);
				this.rl_search_top.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Adds a draggable marker at each vertex, fills the polygon and fits the camera to all
	 * vertices. The padding is 10% of screen width, e.g. 1080 px gives 108 px. build() needs at
	 * least one point, which showDetails ensures by passing only a non-empty list.
	 */
	private void drawPolygon(List<MapCoordinate> latLngs) {
		PolygonOptions polygonOptions = new PolygonOptions();
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (MapCoordinate cl : latLngs) {
			LatLng coordinate = new LatLng(cl.getLatitude(), cl.getLongitude());
			drawMarker(coordinate);
			polygonOptions.add(coordinate);
			builder.include(coordinate);
		}
		LatLngBounds bounds = builder.build();
		polygonOptions.strokeColor(Color.BLUE);
		polygonOptions.fillColor(Color.parseColor("#00b6c6"));
		polygonOptions.strokeWidth(2);
		googleMap.addPolygon(polygonOptions);
		int width = getResources().getDisplayMetrics().widthPixels;
		int padding = (width * 10) / 100;
		googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, padding));
	}

	private void drawMarker(LatLng coordinate) {
		googleMap.addMarker(new MarkerOptions().position(coordinate).icon(BitmapDescriptorFactory.fromResource(R.drawable.select_marker)).draggable(true));
	}

	/**
	 * Replaces any earlier camera listener. Every camera change, including one from moveCamera,
	 * starts a reverse lookup of the new centre.
	 */
	public void handleLocationMap() {
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				reverseAPi(cameraPosition.target.latitude, cameraPosition.target.longitude);
			}
		});
	}

	/**
	 * Shows the fetching text, stores the point as latLng and sends request 1; the reply in
	 * onResponse fills in the address label and the place.
	 */
	private void reverseAPi(Double latitude, Double longitude) {
		tv_place_address.setText(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.feteching)));
		latLng = new LatLng(latitude, longitude);
		process(1);
	}

	/**
	 * Replaces the previous outline with a rectangle through the bounds' corners, listed NE, SE,
	 * SW, NW, then fits the camera to a widened copy of it. Null bounds only removes the old
	 * outline.
	 */
	private void drawBounds(Bounds bounds) {
		if (polygon != null) {
			polygon.remove();
		}
		if (polygonOptions != null) {
			polygonOptions = null;
		}
		if (bounds != null) {
			polygonOptions = new PolygonOptions().add(new LatLng(bounds.getNortheast().getLat(), bounds.getNortheast().getLng()))
					.add(new LatLng(bounds.getSouthwest().getLat(), bounds.getNortheast().getLng()))
					.add(new LatLng(bounds.getSouthwest().getLat(), bounds.getSouthwest().getLng()))
					.add(new LatLng(bounds.getNortheast().getLat(), bounds.getSouthwest().getLng())).strokeWidth(2).strokeColor(Color.BLUE)
					.fillColor(Color.parseColor("#00b6c6"));
			polygon = googleMap.addPolygon(polygonOptions);
			int width = getResources().getDisplayMetrics().widthPixels;
			int padding = (width * 10) / 100;
			googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getLatLngBounds(bounds), padding));
		}

	}

	/**
	 * Builds bounds from the two corners, then also includes points sqrt(2) × 104.52 ≈ 147.8
	 * metres beyond them at headings 45 and 225. The fitted view therefore keeps a margin around
	 * the rectangle before the screen padding is applied.
	 */
	private LatLngBounds getLatLngBounds(Bounds bounds) {
		List<LatLng> latLngList = new ArrayList<LatLng>();
		latLngList.add(new LatLng(bounds.getNortheast().getLat(), bounds.getNortheast().getLng()));
		latLngList.add(new LatLng(bounds.getSouthwest().getLat(), bounds.getSouthwest().getLng()));
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng latLng : latLngList) {
			builder.include(latLng);
		}
		LatLngBounds latLngBounds = builder.build();
		// Widen the bounds diagonally beyond both corners
		double dist = Math.sqrt(2) * 104.52;
		LatLng point1 = SphericalUtil.computeOffset(latLngBounds.northeast, dist, 45);
		LatLng point2 = SphericalUtil.computeOffset(latLngBounds.southwest, dist, 225);
		builder.include(point1);
		builder.include(point2);
		return builder.build();
	}

	@Override
	public void onResponse(GenericResponse genericResponse, APIError error, int what) {
		// Loaders are hidden before the result is checked so they also clear on errors; only
		// replies that Utils.handleResponse accepts reach the switch.
		Utils.hideProgress(activity);
		search_loader.setVisibility(View.GONE);
		this.pb_loader.setVisibility(View.GONE);
		if (Utils.handleResponse(this, error, genericResponse, activity, what)) {
			switch (what) {
			// Reverse lookup: reveals the card and marker and writes the address both to the label
			// and to place, which the create dialog later receives.
			case 1:
				Reverse reverse = (Reverse) genericResponse;
				this.iv_place_marker.setVisibility(View.VISIBLE);
				this.cv_map_places.setVisibility(View.VISIBLE);
				tv_place_address.setText(reverse.getAddress());
				place.setAddress(reverse.getAddress());
				break;
			case 4:
				// Address search: lists or applies the results and hides the card and marker until
				// a result is picked or looked up.
				PlaceSearchResponse addressResponse = (PlaceSearchResponse) genericResponse;
				showSearchData(addressResponse.getGeoFence());
				this.cv_map_places.setVisibility(View.GONE);
				this.iv_place_marker.setVisibility(View.GONE);
				break;
			case 3:
				// After a delete, returns to the screen of the current menu item.
				activity.onMenuItemSelected(activity.getCurrentChannel());
				break;
			case 5:
				PlacesResponse placesResponse = (PlacesResponse) genericResponse;
				// Only the first returned place is shown; an empty reply leaves the screen as it
				// was.
				if(placesResponse!=null && placesResponse.getData()!=null && !placesResponse.getData().isEmpty()){
					this.place = placesResponse.getData().get(0);
					showDetails(this.place);
				}
				
				break;
			}
		}
	}

	/**
	 * More than one result lists those with geo data as tappable rows, exactly one is applied at
	 * once, and none hides the list. A single result is looked up at its point if it has geo data,
	 * otherwise a toast is shown. It is then outlined by its bounds or, without bounds, zoomed to
	 * at level 15.
	 */
	private void showSearchData(List<GeoFence> geoFenceList) {
		ll_address.removeAllViews();
		if (geoFenceList != null) {
			if (geoFenceList.size() > 1) {
				ll_address.setVisibility(View.VISIBLE);
				for (final GeoFence geoFence : geoFenceList) {
					if (geoFence.getGeoData() == null) {
						continue;
					}
					View itemView = LayoutInflater.from(activity).inflate(R.layout.place_search_item, null);
					RelativeLayout rl_conatiner = (RelativeLayout) itemView.findViewById(R.id.rl_conatiner);
					FontTextView tv_title = (FontTextView) itemView.findViewById(R.id.tv_title);
					tv_title.setText(geoFence.getGeoData().getAddress());
					// Picking a row fills the box, looks up the point, outlines its bounds and
					// closes the list.
					rl_conatiner.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							et_search.setText(geoFence.getGeoData().getAddress());
							et_search.setSelection(et_search.getText().length());
							reset.setVisibility(View.VISIBLE);
							search.setVisibility(View.GONE);
							reverseAPi(geoFence.getGeoData().getLat(), geoFence.getGeoData().getLng());
							drawBounds(geoFence.getBound());
							ll_address.removeAllViews();
							cv_map_places.setVisibility(View.VISIBLE);
							iv_place_marker.setVisibility(View.VISIBLE);
						}
					});
					ll_address.addView(itemView);
				}

			} else if (geoFenceList.size() == 1) {
				if(geoFenceList.get(0).getGeoData()!=null){
					reverseAPi(geoFenceList.get(0).getGeoData().getLat(), geoFenceList.get(0).getGeoData().getLng());
				}else{
					GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity,getResources().getString(R.string.no_place_found)), Toast.LENGTH_SHORT);
				}
				if(geoFenceList.get(0).getBound()!=null){
					drawBounds(geoFenceList.get(0).getBound());
				}else if(geoFenceList.get(0).getGeoData()!=null){
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(geoFenceList.get(0).getGeoData().getLat(), geoFenceList.get(0).getGeoData().getLng()), 15));
				}
			} else {
				ll_address.setVisibility(View.GONE);
			}

		} else {
			ll_address.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onNetworkErrorClose() {
		
	}

	@Override
	public void onRequestTimeOut() {

	}

	@Override
	public void process(int what) {
		switch (what) {
		case 1:
			// Reverse lookup of latLng, which must be set first (reverseAPi does so); the URL
			// comes from the config's reverse entry.
			TrackAPIManager.getInstance().placeReverse(instance, app.getConfig().getUrls().get("reverse"), app.getCurrentUser(), latLng.latitude, latLng.longitude, 1);
			break;
		case 4:
			search_loader.setVisibility(View.VISIBLE);
			// Searches the current box text; the search action calls this only with non-empty
			// text.
			TrackAPIManager.getInstance().getAddress(instance, app.getCurrentUser(), searchQuery, what);
			break;
		case 3:
			Utils.showProgress(Utils.getLocaleValue(activity,getResources().getString(R.string.loading)), false, activity);
			// Deletes by place_Id behind a blocking progress dialog, which onResponse hides.
			TrackAPIManager.getInstance().placeDelete(instance, app.getConfig().getUrls().get("place/delete"), app.getCurrentUser(), place_Id, what);
			break;
		case 5:
			this.pb_loader.setVisibility(View.VISIBLE);
			// Loads place_Id; the reply is handled by case 5 of onResponse.
			TrackAPIManager.getInstance().getPlace(instance, app.getCurrentUser(), place_Id, what);
			break;
		}
	}
	
	/** The place on the map: the opened one once loaded, else the one being made. */
	public Place getPlace() {
		return place;
	}

	@Override
	public Object getEntity(int what) {
		return null;
	}
	/**
	 * Asks for confirmation, naming the place's title; only Yes sends the delete request.
	 */
	public void placeDelete() {
		ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                process(3);
            }
            @Override
            public void onNo() {
            }

        }, Utils.getLocaleValue(getActivity(),getResources().getString(R.string.are_sure)),Utils.getLocaleValue(getActivity(),getResources().getString(R.string.confirm_delete))+" " + place.getTitle(),null).show(getActivity().getSupportFragmentManager(),Utils.getLocaleValue(getActivity(),getResources().getString(R.string.confirm)));
	}

    /**
     * Shares the current latLng as a plain-text map link through a chooser; does nothing before
     * latLng is set.
     */
    public void sharePlace(){
		if (latLng != null) {
			String url = "http://maps.google.com/maps?q=loc:" + latLng.latitude + "," + latLng.longitude;
			Intent sharingIntent = new Intent(Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(Intent.EXTRA_TEXT, url);
			startActivity(Intent.createChooser(sharingIntent, Utils.getLocaleValue(activity,getResources().getString(R.string.share_via))));
		}
	}
}
