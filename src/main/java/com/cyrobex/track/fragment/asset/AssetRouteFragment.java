/*
 * Fetches the route of the asset shown by the hosting detail screen and draws it on a Google map:
 * start and end flags, a polyline of route points and numbered stop markers. refreshFragment calls
 * process, which shows a spinner and sends the route request. onResponse keeps the result and
 * passes it to initializeMap, which waits for the map, draws everything and fits the camera. The
 * map, marker-to-stop table, bounds and padding set there are then read by the recenter, satellite
 * and info-window handlers. The fragment also acts as the map's info-window adapter, so only stop
 * markers get the custom popup.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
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
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AssetRouteFragment extends GenericFragment implements APICallBack,GoogleMap.InfoWindowAdapter{
	private View
			iv_satelite_loc_container;
	private ImageView
            iv_satellite;
	private RelativeLayout
			iv_current_loc_container,
			rl_container;

	/**
	 * Null until onMapReady runs, so every click handler that uses it checks for null first.
	 */
	private GoogleMap googleMap;
	private ProgressBar
			pb_route_detail;

	/**
	 * Set in init by casting the host activity, so the fragment only works inside
	 * AssetDetailActivity; any other host throws ClassCastException there.
	 */
	private AssetDetailActivity baseActivity;
	private AssetRouteFragment instance;
	/**
	 * After drawing, this holds the marker of the last stop in list order; the camera listener
	 * uses it to decide whether the recenter button shows.
	 */
	private Marker locationMarker=null;
	/**
	 * Covers only route points and stops, never the start or end flags; null when neither list has
	 * entries.
	 */
	private LatLngBounds
			bounds;
	private FontButton btn_info;
	/**
	 * Camera padding in pixels, 10% of screen width, computed per map load.
	 */
	private int padding;
	/**
	 * Last successful route result, used by the info button; the button does nothing until one
	 * arrives.
	 */
	private AssetRouteResponse response;
	/**
	 * Links each stop marker to its stop so the info-window adapter can find the data; start and
	 * end markers are never put here.
	 */
	private Map<Marker, RouteStop> markerMap = new HashMap<Marker, RouteStop>();
	/**
	 * Picasso keeps only a weak reference to a Target, so these fields hold the flag targets to
	 * keep them from being collected before the bitmap arrives.
	 */
	private Target startFlagTarget, endFlagTarget;
	@Override
	protected void refreshFragment() {
		// Sends no request while the asset has no id.
		if (baseActivity.getAsset().getId() != null)
			process(0);
	}

	@Override
	public void init(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_route_map, container,
				false);
		instance=this;
		baseActivity = (AssetDetailActivity) getActivity();
	}

	@Override
	public void buildViews() {
		// Must run before any response arrives, since initializeMap and process use these views.
		btn_info=(FontButton)findViewById(R.id.btn_info);
		rl_container = (RelativeLayout)findViewById(R.id.rl_container);
		iv_current_loc_container = (RelativeLayout) findViewById(R.id.iv_current_loc_container);
		pb_route_detail = (ProgressBar) findViewById(R.id.pb_route_detail);
		iv_satelite_loc_container = findViewByIdOnClick(R.id.iv_satelite_loc_container);
        iv_satellite = (ImageView) findViewById(R.id.iv_satellite);

		iv_current_loc_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-fits the camera to the whole route; bounds is null before a route has been
				// drawn, so clicks then are ignored.
				if (bounds != null) {
					CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);
					googleMap.moveCamera(cu);
				}
			}
		});
		btn_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(response!=null)
					baseActivity.showRouteInfoDialog(response);
			}
		});
		// The config flag swaps which header color is the background and which is the text.
		// Color.parseColor throws IllegalArgumentException if the configured strings are not valid
		// colors.
		if(app.getConfig().getUi().isBg()){
			btn_info.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
			btn_info.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
		}else{
			btn_info.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
			btn_info.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
		}
	}

	/**
	 * Runs on each successful route response and redraws everything from scratch, since the map is
	 * cleared first.
	 */
	private void initializeMap(final AssetRouteResponse routeResponse) {
		SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);
		supportMapFragment.getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap map) {
				// Hides the spinner that process showed and reveals the map controls.
				pb_route_detail.setVisibility(View.GONE);
				rl_container.setVisibility(View.VISIBLE);
				btn_info.setVisibility(View.VISIBLE);
				googleMap = map;
				googleMap.getUiSettings().setRotateGesturesEnabled(false);
				googleMap.getUiSettings().setScrollGesturesEnabled(true);
				// Waits for layout so the button has a measured height. The bottom map padding is
				// that height plus 20, for example 120 + 20 = 140 pixels, so map content is not
				// hidden behind the button. The listener removes itself after the first run.
				btn_info.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if(googleMap != null)
                            googleMap.setPadding(10,10,10,btn_info.getMeasuredHeight() + 10 + 10);
                        btn_info.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
				
				if (googleMap != null) {
					googleMap.clear();
					// Cleared together with the map so stale markers never resolve to old stops.
					markerMap.clear();
					LatLngBounds.Builder builder=new LatLngBounds.Builder();
					if (routeResponse!=null) {
						if (routeResponse.getStart()!=null && routeResponse.getStart().getGeo()!=null){
							// With an icon URL the flag marker is added only once Picasso delivers
							// the bitmap, so it may appear after the camera has moved; if loading
							// fails, no start marker is added. Without a URL the bundled flag
							// drawable is used straight away.
							if(routeResponse.getStart().getIcon()!=null){
								Picasso
								.with(baseActivity)
								.load(routeResponse.getStart().getIcon())
								.placeholder(baseActivity.getResources().getDrawable(R.drawable.starting_flag))
								.into(startFlagTarget = new com.squareup.picasso.Target() {
							        @Override
							        public void onPrepareLoad(Drawable drawable) {
							        }
							        @Override
							        public void onBitmapLoaded(Bitmap bitmap,
							        		com.squareup.picasso.Picasso.LoadedFrom from) {
							        	googleMap.addMarker(new MarkerOptions()
												.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
												.position(new LatLng(routeResponse.getStart().getGeo().getLat(), routeResponse.getStart().getGeo().getLng())).title(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.started))));
							        }
							        @Override
							        public void onBitmapFailed(Drawable drawable) {
							        }
							    });
							}else{
								googleMap.addMarker(new MarkerOptions()
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.starting_flag))
												.position(new LatLng(routeResponse.getStart().getGeo().getLat(), routeResponse.getStart().getGeo().getLng())).title(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.started))));
							}
						}
							
						// Same handling as the start flag, with the destination drawable and the
						// finished title.
						if(routeResponse.getEnd()!=null && routeResponse.getEnd().getGeo()!=null){
							if(routeResponse.getEnd().getIcon()!=null){
								Picasso
								.with(baseActivity)
								.load(routeResponse.getEnd().getIcon())
								.placeholder(baseActivity.getResources().getDrawable(R.drawable.destination_flag))
								.into(endFlagTarget = new com.squareup.picasso.Target() {
							        @Override
							        public void onPrepareLoad(Drawable drawable) {
							        }
							        @Override
							        public void onBitmapLoaded(Bitmap bitmap,
							        		com.squareup.picasso.Picasso.LoadedFrom from) {
							        	googleMap.addMarker(new MarkerOptions()
										.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
										.position(new LatLng(routeResponse.getEnd().getGeo().getLat(), routeResponse.getEnd().getGeo().getLng())).title(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.finished))));
							        }
							        @Override
							        public void onBitmapFailed(Drawable drawable) {
							        }
							    });
							}else{
								googleMap.addMarker(new MarkerOptions()
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.destination_flag))
								.position(new LatLng(routeResponse.getEnd().getGeo().getLat(), routeResponse.getEnd().getGeo().getLng())).title(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.finished))));
							}
						}
							
						if (routeResponse.getCoordinates()!=null && !routeResponse.getCoordinates().isEmpty()){
							PolylineOptions options = new PolylineOptions();
							List<LatLng> coordinate = new ArrayList<LatLng>();
							// Each point goes both into the polyline and into the bounds builder.
							for (Coordinate coord: routeResponse.getCoordinates()) {
								LatLng latLong = new LatLng(coord.getLat(), coord.getLng());
								coordinate.add(latLong);
								builder.include(latLong);
							}
							options.addAll(coordinate);
							options.width(10);
							options.geodesic(true);
							options.color(Color.parseColor("#4682b4"));
							googleMap.addPolyline(options);
						}
						if (routeResponse.getStops()!=null && !routeResponse.getStops().isEmpty()) {
							if (routeResponse.getStops() != null && !routeResponse.getStops().isEmpty()) {
								// Stop labels count from 1 in list order, so the third stop shows
								// 3.
								int i = 1;
								for (RouteStop stop : routeResponse.getStops()) {
									LatLng latLong = new LatLng(stop.getLat(), stop.getLng());
									LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									View markerView = inflater.inflate(R.layout.custom_marker_layout, null);
									FontTextView numTxt = (FontTextView) markerView.findViewById(R.id.num_txt);
									numTxt.setText(String.valueOf(i));
									MarkerOptions options = new MarkerOptions();
									// Each stop's marker icon is the inflated layout rendered to a
									// bitmap, since marker icons must be bitmaps.
									options.icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(baseActivity, markerView)));
							        options.position(latLong);
									locationMarker = googleMap.addMarker(options);
									markerMap.put(locationMarker, stop);
									// Makes this fragment the adapter so getInfoContents builds
									// the stop popup.
									googleMap.setInfoWindowAdapter(instance);
									builder.include(latLong);
									i++;
								}
							}
						}
						// With no route points and no stops there is nothing to fit, so the camera stays.
						bounds = (routeResponse.getCoordinates()!=null && !routeResponse.getCoordinates().isEmpty())
								|| (routeResponse.getStops()!=null && !routeResponse.getStops().isEmpty()) ? builder.build() : null;
						// Integer math multiplies first, so a 1080-pixel-wide screen gives
						// 1080*10/100 = 108 pixels of padding.
						padding = getResources().getDisplayMetrics().widthPixels*10/100;
						if (bounds != null) {
							CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,padding);
							googleMap.moveCamera(cu);
						}
						
						// Shows the recenter button only while the last stop marker is off screen,
						// and hides it once that marker is visible again.
						googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
							@Override
							public void onCameraChange(CameraPosition arg0) {
								if(locationMarker!=null && googleMap!=null){
									boolean visible = googleMap.getProjection().getVisibleRegion().latLngBounds.contains(locationMarker.getPosition());
									if (visible)
										iv_current_loc_container.setVisibility(View.GONE);
									else
										iv_current_loc_container.setVisibility(View.VISIBLE);
								}
							}
						});
						
						// The listener is set when the map is ready, so the satellite button does
						// nothing before the first route loads. Any map type other than satellite
						// switches to satellite.
						iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (googleMap!=null) {
									if(googleMap.getMapType()==GoogleMap.MAP_TYPE_SATELLITE){
										googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
										iv_satellite.setColorFilter(Color.BLACK);
										iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
									}else{
										googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
										iv_satellite.setColorFilter(Color.WHITE);
										iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);
									}
								}
							}
						});
					}
				} else {
					// Shown when the map object passed to onMapReady is null.
					Toast.makeText(
							baseActivity,
							Utils.getLocaleValue(baseActivity,getResources().getString(
									R.string.unable_maps)), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Lays the view out against the screen size and draws it onto a bitmap of the view's measured
	 * width and height, giving the stop marker icon.
	 */
	private Bitmap createDrawableFromView(Context context, View view) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
		view.layout(0, 0, displayMetrics.widthPixels,
				displayMetrics.heightPixels);
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(),
				view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	/**
	 * Hides the progress dialog whatever the result and acts only when Utils.handleResponse
	 * accepts the response.
	 */
	@Override
	public void onResponse(GenericResponse response, APIError error, int requestCode) {
		Utils.hideProgress(baseActivity);
		if (Utils.handleResponse(this, error, response,baseActivity,requestCode)) {
			// Request code 0 is the route request, the only one process sends.
			if (requestCode == 0){
				this.response=(AssetRouteResponse) response;
				if (this.response != null)
					initializeMap(this.response);
			}
		}
	}
	
	/**
	 * Request code 0 shows the route spinner and asks the API manager for the current user's route
	 * of this asset, with this fragment as the callback; other codes are ignored.
	 */
	@Override
	public void process(int requestCode) {
		if (requestCode == 0) {
			pb_route_detail.setVisibility(View.VISIBLE);
			TrackAPIManager.getInstance().getAssetRoute(instance,app.getCurrentUser(),baseActivity.getAsset().getId(), requestCode);
		}
	}

	/**
	 * Returning null here, as happens for the start and end flags, makes the map fall back to its
	 * default popup showing the marker title.
	 */
	@Override
	public View getInfoContents(Marker marker) {
		return prepareInfoView(marker);
	}
	
	/**
	 * Builds the popup for a stop marker from its RouteStop: name as title, with the time and
	 * address rows hidden when those values are null.
	 */
	private View prepareInfoView(Marker marker) {
		View infoView = null;
		if (markerMap != null && !markerMap.isEmpty()) {
			RouteStop stop = markerMap.get(marker);
			if(stop!=null){
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				infoView = inflater.inflate(R.layout.route_info_item, null);
				FontTextView  title = (FontTextView) infoView.findViewById(R.id.title);
				FontTextView  time = (FontTextView) infoView.findViewById(R.id.tv_time);
				FontTextView  address = (FontTextView) infoView.findViewById(R.id.tv_address);
				RelativeLayout rl_time = (RelativeLayout) infoView.findViewById(R.id.rl_time);
				RelativeLayout rl_address = (RelativeLayout) infoView.findViewById(R.id.rl_address);	
				ImageView iv_add = (ImageView)infoView.findViewById(R.id.iv_address);
				iv_add.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));
				ImageView iv_time = (ImageView)infoView.findViewById(R.id.iv_time);
				iv_time.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));
				title.setText(stop.getName());
				if(stop.getDate()!=null){
					rl_time.setVisibility(View.VISIBLE);
					time.setText(stop.getDate());
				}else
					rl_time.setVisibility(View.GONE);
				if(stop.getAddress()!=null){
					rl_address.setVisibility(View.VISIBLE);
					address.setText(stop.getAddress());
				}else
					rl_address.setVisibility(View.GONE);
			}
		}
		return infoView;
	}
	
	/**
	 * Returning null keeps the default info-window frame, so the map calls getInfoContents for the
	 * inner view.
	 */
	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onNetworkErrorClose() {
		
	}

	@Override
	public void onRequestTimeOut() {
		
	}

	/**
	 * No request entity is supplied for any request code.
	 */
	@Override
	public Object getEntity(int requestCode) {
		return null;
	}

}
