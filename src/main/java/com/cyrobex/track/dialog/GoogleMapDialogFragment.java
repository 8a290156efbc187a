/*
 * Shows one trip on a full-screen Google Map dialog and replays the vehicle's path along it. The
 * trip is passed in as JSON and rebuilt in onCreateDialog. onStart asks for the trip's positions,
 * and onResponse draws the route, the start and end markers and the seek bar. After that, seek bar
 * changes drive onProgressChanged and animateMarker, which share newindex, prevLoc, points and
 * locs. While the pause field is true, each finished animation moves the progress on by one, and
 * that starts the next step.
 */
package com.cyrobex.track.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.fragment.asset.AssetTripFragment;
import com.cyrobex.track.fragment.asset.TripFragment;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.PlaceGeoResponse;
import com.cyrobex.track.model.Trip;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LocationResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleMapDialogFragment extends DialogFragment implements SeekBar.OnSeekBarChangeListener, APICallBack,GoogleMap.InfoWindowAdapter {
	private GoogleMap map;
	/**
	 * Only one dialog exists at a time: newInstance reuses this value until onDismiss sets it back
	 * to null.
	 */
	private static GoogleMapDialogFragment instance;

	private Dialog dialog;
	private ImageView iv_satellite,play_btn,pause_btn;
	private View  iv_satelite_loc_container;
	private View mapView;
	private TextView tv_speed;
	private TripFragment tripFragment;
	private AssetTripFragment assetTripFragment;
	private TrackApplication application;
	private TrackOlapActivity activity;
	private Trip trip;
	/**
	 * Stays null until the first seek bar change, which creates the vehicle marker from it, so it
	 * also marks whether that marker exists yet.
	 */
	private MarkerOptions markerOptions = null;
	/**
	 * points and locs are filled together from the same reply, so the same index gives a point's
	 * position in one and its speed and date in the other.
	 */
	private List<LatLng> points = null;
	private List<Loc> locs = null;
	/**
	 * Index in points of the point the vehicle marker is at or moving toward.
	 */
	private int newindex;
	/**
	 * Length of one marker step between two points, in milliseconds.
	 */
	private static int DURATION = 1000;
	/**
	 * Keyed by start and end markers and filled by prepareInfoView: false blocks opening the place
	 * dialog on an info window click, while true or no entry allows it.
	 */
	private Map<Marker, Boolean> markers = new HashMap<Marker,Boolean>();
	/**
	 * True while playback runs: the play button sets it and the pause button clears it.
	 */
	private boolean pause = false;
	private SeekBar seekBar;
	private Marker locationMarker = null;
	/**
	 * The last point the marker reached, used as the start of the bearing for the next step.
	 */
	private Location prevLoc;
	ValueAnimator markerAnimator = null;
	private ProgressBar  progressBar;
	/** A positions reply that came before the map was ready, drawn by onMapReady. */
	private GenericResponse pendingPositions;


	/**
	 * When a dialog already exists, it is returned as is and the given trip and fragments are
	 * ignored.
	 */
	public static GoogleMapDialogFragment newInstance(Trip trip,TripFragment tripFragment,AssetTripFragment assetTripFragment){
		if(instance == null) {
			instance = new GoogleMapDialogFragment();
			instance.tripFragment = tripFragment;
			instance.assetTripFragment = assetTripFragment;
			Bundle args = new Bundle();
			args.putString("trip", new Gson().toJson(trip));
			instance.setArguments(args);

			return instance;
		}else{
			return instance;
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Needs the "trip" argument written by newInstance; the host must be a TrackOlapActivity,
		// or the cast below throws.
		this.trip = new Gson().fromJson(getArguments().getString("trip"),Trip.class);
		this.activity = (TrackOlapActivity)getActivity();
		this.application = (TrackApplication) getActivity().getApplication();
		this.dialog = new Dialog(getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		// The window feature must be requested before any content is set on the dialog.
		this.dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		this.dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
		this.dialog.setCanceledOnTouchOutside(true);

		return this.dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		// When the activity reports it is not loaded, the dialog closes at once instead of
		// showing.
		if(activity.loaded()) {
			Dialog dialog = getDialog();
			if (dialog != null) {
				dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			}
			// Positions are fetched only while no route is loaded, so a restart after a good load
			// does not fetch them again.
			if (points == null || points.isEmpty()) {
				process(0);
			}
		}else{
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clearing the shared instance lets the next newInstance build a fresh dialog.
		instance=null;
		// The global flag is used once and reset, and it refreshes whichever parent fragments were
		// passed in.
		if(Constants.REFRESH_DATA) {
			Constants.REFRESH_DATA = false;
			if(assetTripFragment != null){
				assetTripFragment.refreshFragment();
			}
			if(tripFragment  !=null){
				tripFragment.refreshFragment();
			}
		}
	}


	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_google_map, container, false);
		RelativeLayout headerbg = (RelativeLayout) view.findViewById(R.id.sub_container);

		progressBar = (ProgressBar) view.findViewById(R.id.devices_progressbar);
		iv_satelite_loc_container = view.findViewById(R.id.iv_satelite_loc_container);
		iv_satellite = (ImageView) view.findViewById(R.id.iv_satellite);
		play_btn = (ImageView) view.findViewById(R.id.play);
		pause_btn = (ImageView) view.findViewById(R.id.pause);
		// Until positions arrive, the map, the seek bar and both playback buttons stay hidden.
		pause_btn.setVisibility(View.GONE);
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		seekBar.setVisibility(View.INVISIBLE);
		TextView tv_trip_dist = (TextView) view.findViewById(R.id.trip_distance);
		TextView tv_trip_speed = (TextView) view.findViewById(R.id.trip_speed);
		TextView tv_trip_idle = (TextView) view.findViewById(R.id.trip_idle);
		TextView tv_time_duration = (TextView) view.findViewById(R.id.trip_time);
		TextView tv_trip_max_speed = (TextView) view.findViewById(R.id.max_speed);
		mapView = view.findViewById(R.id.map);
		mapView.setVisibility(View.INVISIBLE);
		play_btn.setVisibility(View.GONE);
		tv_speed  = (TextView) view.findViewById(R.id.tv_speed);
		tv_speed.setTextColor(Color.WHITE);
		tv_trip_dist.setText(trip.getDistance());
		tv_trip_speed.setText(trip.getAvgSpeed());
		tv_trip_idle.setText(trip.getIdle());
		tv_time_duration.setText(trip.getTime());
		tv_trip_max_speed.setText(trip.getMxSpeed());
		// Starts playback. At the last point it restarts from index 0; otherwise it bumps newindex
		// before setting progress, so onProgressChanged sees no change of index and animates one
		// step. Example with 5 points at index 4: newindex becomes 0, and the marker moves back to
		// the first point.
		play_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				play_btn.setVisibility(View.GONE);
            	pause_btn.setVisibility(View.VISIBLE);
				pause=true;
				if (points != null && newindex == (points.size() - 1)) {
					newindex = 0;
					seekBar.setProgress(newindex);
				} else {
					seekBar.setProgress(++newindex);
				}
			}
		});

		// Stops the chain after the step now running: its end callback sees pause false and does
		// not move the progress on.
		pause_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pause=false;
				pause_btn.setVisibility(View.GONE);
				play_btn.setVisibility(View.VISIBLE);
			}
		});
		// Header colours and title are set only when the app config is loaded.
		if(this.application.getConfig() !=null){
			Utils.setBackground(this.application.getConfig().getUi().getColors().getHeader().getBg(), headerbg);
			((ImageView) view.findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(this.application.getConfig().getUi().getColors().getHeader().getSlider()));

			FontTextView titleView = (FontTextView) view.findViewById(R.id.title);
			titleView.setText(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.trip_detail)));
			Utils.setTextColor(this.application.getConfig().getUi().getColors().getHeader().getTitle(), titleView);
		}

		view.findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

        //Google Map get map for async task
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Any old marker flags belong to an earlier map, so they are dropped.
                map = googleMap;
				markers.clear();
				map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// A null flag or a true flag allows the permission check below; a false
						// flag skips it.
						Boolean isPlace = markers.get(marker);
						if(isPlace == null || isPlace)
                        if(Utils.getPermissionVisibility(getActivity(),getResources().getString(R.string.place_add)) == View.VISIBLE) {
							Place place;
							// The start or end address is chosen by comparing the marker title
							// with the localized strings; any other title gives a null place.
							if(marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.end)))) {
								place = new Place(trip.getLast().getAddress());
							}else if(marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.start)))){
								place = new Place(trip.getFirst().getAddress());
							}else{
								place = null;
							}
							// Only BaseActivity and AssetDetailActivity hosts open the place
							// dialog; any other host does nothing.
							if(activity instanceof  BaseActivity) {
								(( BaseActivity)activity).showPlaceCreateDialog(null, marker.getPosition(), place, 2);
							}else if(activity instanceof AssetDetailActivity){
								((AssetDetailActivity)activity).showPlaceCreateDialog(null, marker.getPosition(), place, 2);
							}

                        }
					}
				});
				// The 110-pixel top padding shifts the map's usable area and camera fitting down
				// by that band.
				googleMap.setPadding(0, 110, 0, 0);
				// A reply that came in before the map was ready is run again through the normal
				// path as request 0 with no error.
				if (pendingPositions != null) {
					onResponse(pendingPositions, null, 0);
					pendingPositions = null;
				}
            }
        });
		iv_satelite_loc_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until the map is ready.
				if (map == null)
					return;
				if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) {
					map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
					iv_satellite.setColorFilter(Color.WHITE);
					iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator_selected);

				} else {
					map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					iv_satellite.setColorFilter(Color.BLACK);
					iv_satelite_loc_container.setBackgroundResource(R.drawable.bg_locator);
				}
			}
		});
		return view;
	}

	@Override
	public void onResponse(GenericResponse result, APIError error, int requestType) {
		// Only the positions request is handled, and only while the fragment is attached.
		if(requestType == 0 && isAdded() && getActivity() !=null){
			progressBar.setVisibility(View.INVISIBLE);
			if(Utils.handleResponse(this, error, result, activity, 0)){
				// Without a map the reply is kept and drawn later by onMapReady.
				if (map == null) {
					pendingPositions = result;
					return;
				}
				markers.clear();
				mapView.setVisibility(View.VISIBLE);
				LocationResponse locs = (LocationResponse) result;
				// At least two positions are needed; with fewer the map is shown with no route,
				// markers or seek bar.
				if (locs != null && locs.getData() != null && locs.getData().size() > 1) {
					this.locs = locs.getData();
					PolylineOptions options = new PolylineOptions();
					points = new ArrayList<LatLng>();
					//add point to line string and draw
					LatLngBounds.Builder latLngBuilder = new LatLngBounds.Builder();
					LatLng startLatlng = null;
					LatLng endLatlng = null;
					// The loop collects every point for the line and the camera bounds;
					// startLatlng keeps the first point and endLatlng ends as the last.
					for (Loc loc : locs.getData()) {
						endLatlng = new LatLng(loc.getLat(), loc.getLng());
						if (startLatlng == null) {
							startLatlng = endLatlng;
						}
						points.add(endLatlng);
						latLngBuilder.include(endLatlng);
					}
					options.addAll(points);
					options.width(10);
					options.color(Color.BLUE);
					map.addPolyline(options);

					// Hue 0 gives a red end marker and hue 120 a green start marker.
					map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(0))
							.position(endLatlng)
							.title(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.end)))
							.snippet(trip.getLast().getAddress()));
					map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(120))
							.position(startLatlng)
							.title(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.start)))
							.snippet(trip.getFirst().getAddress()));
					// Lets getInfoContents build the start and end info views.
					map.setInfoWindowAdapter(this);
					// Padding is 10% of the screen width in integer pixels, e.g. 1080 * 10 / 100 =
					// 108.
					CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBuilder.build(),
							getResources().getDisplayMetrics().widthPixels * 10 / 100);
					map.moveCamera(cameraUpdate);

					// The first step's bearing is measured from the first point.
					prevLoc = new Location("google");
					prevLoc.setLatitude(points.get(0).latitude);
					prevLoc.setLongitude(points.get(0).longitude);
					// Max is the point count, not count minus one, so progress equal to the count
					// means the replay has ended. With 50 points, 0 to 49 are positions and 50 is
					// ignored by onProgressChanged.
					seekBar.setMax(locs.getData().size());
					seekBar.setProgress(0);
					// The listener is registered only here, after points is filled, so
					// onProgressChanged never sees a null list.
					seekBar.setOnSeekBarChangeListener(this);
					seekBar.setVisibility(View.VISIBLE);
					// Button state follows the pause flag, so a replay that was running keeps
					// showing the pause button.
					if(!pause){
						play_btn.setVisibility(View.VISIBLE);
						pause_btn.setVisibility(View.GONE);
					}else{
						play_btn.setVisibility(View.GONE);
						pause_btn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	/**
	 * Decodes the vehicle icon for the type and draws a mutable ARGB copy onto itself through an
	 * SRC_IN filter. Every pixel takes newColor but keeps its own alpha, so the shape and soft
	 * edges stay and only the colour changes.
	 */
	private Bitmap changeBitmapColor(int newColor, String type) {
		int resid =Utils.getVehicleImgType(type);
		Bitmap sourceBitmap = BitmapFactory.decodeResource(this.getResources(), resid);
		Bitmap resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
		Paint paint = new Paint();
		ColorFilter filter = new PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN);
		paint.setColorFilter(filter);

		Canvas canvas = new Canvas(resultBitmap);
		canvas.drawBitmap(resultBitmap, 0, 0, paint);
		return resultBitmap;
	}
	@Override
	public void onNetworkErrorClose() {
		dismiss();
	}
	@Override
	public boolean isAvailable() {
		return isAdded();
	}
	@Override
	public void onRequestTimeOut() {

	}
	@Override
	public void onLogOut(int requestCode) {
		dismiss();
		activity.logout();
	}
	@Override
	public Object getEntity(int index) {
		return null;
	}

	/**
	 * Looks up the map fragment and removes it in a transaction on the activity's fragment
	 * manager; any exception is ignored.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try{
			Fragment fragment = (getFragmentManager().findFragmentById(R.id.map));
			FragmentTransaction ft=getActivity().getSupportFragmentManager().beginTransaction();
			ft.remove(fragment);
			ft.commit();
		}catch (Exception e) {}
	}
	@Override
	public void process(int requstType) {
		if(requstType == 0) {
			TrackAPIManager.getInstance().positions(this, application.getConfig().getUrls().get("positions"), application.getCurrentUser(), trip.getAssetId(), trip.getId(), 0, null, null, false, false, null, null,null);
		}
	}
	/**
	 * Does nothing until onProgressChanged has created the vehicle marker. It moves the marker
	 * from where it is now to points[newindex] over DURATION with a linear interpolator, shows
	 * that point's speed and date, and turns the marker to face the bearing from prevLoc. Any
	 * exception ends the step quietly.
	 */
	public synchronized  void animateMarker() {
		try {

			if (locationMarker != null) {
				final LatLng startPos = locationMarker.getPosition();
				final AssetLiveFragment.LatLngInterpolator interpolator = new AssetLiveFragment.LatLngInterpolator.LinearFixed();
				final Location nextLoc = new Location("google");
				nextLoc.setLatitude(points.get(newindex).latitude);
				nextLoc.setLongitude(points.get(newindex).longitude);
				tv_speed.setText(locs.get(newindex).getSpeed() + " " + locs.get(newindex).getDate());
				markerAnimator  =  new ValueAnimator();
				markerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						try {
							if (isAvailable() && locationMarker != null) {
								float v = animation.getAnimatedFraction();
								// Both ends are fixed for this step, so every frame gets the same
								// bearing.
								float bearing = getBearing(toLatLng(prevLoc), toLatLng(nextLoc));
								LatLng newPosition = interpolator.interpolate(v, startPos, toLatLng(nextLoc));
								// When two points are the same, getBearing gives NaN (atan of
								// 0/0), and the marker keeps its last rotation.
								if (!Float.isNaN(bearing)) {
									locationMarker.setRotation(bearing);
								}
								locationMarker.setPosition(newPosition);
							}
						}catch (Exception e){}
					}
				});
				// Before the last point, prevLoc moves on, and while playing the progress bump
				// starts the next step. At the last point playback stops, prevLoc goes back to the
				// first point and progress is set past the end, which onProgressChanged ignores,
				// so newindex stays at the last index for play to restart from.
				markerAnimator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if(isAvailable()) {
							if (newindex < (points.size() - 1)) {
								prevLoc = nextLoc;
								if (pause) {
									seekBar.setProgress(++newindex);
								}
							} else {
								pause = false;
								play_btn.setVisibility(View.VISIBLE);
								pause_btn.setVisibility(View.GONE);
								locationMarker.hideInfoWindow();
								prevLoc = new Location("google");
								prevLoc.setLatitude(points.get(0).latitude);
								prevLoc.setLongitude(points.get(0).longitude);
								seekBar.setProgress(newindex + 1);
							}
						}
					}
				});
				markerAnimator.setFloatValues(0, 1);
				markerAnimator.setDuration(DURATION);
				markerAnimator.start();
			}
		}catch (Exception e){}
	}
	public static LatLng toLatLng(Location prev) {
		return new com.google.android.gms.maps.model.LatLng(prev.getLatitude(), prev.getLongitude());
	}
	/**
	 * Gives a compass bearing in degrees clockwise from north, worked out by quadrant from atan of
	 * the raw degree differences. Example: from (0,0) to (-1,1) falls in the second branch, 90 -
	 * 45 + 90 = 135. Due east, (0,0) to (0,1), divides by zero lat: atan of infinity is 90, giving
	 * 90 - 90 + 90 = 90.
	 */
	private float getBearing(com.google.android.gms.maps.model.LatLng begin, com.google.android.gms.maps.model.LatLng end) {
		double absLon = Math.abs(end.longitude - begin.longitude);
		double absLat = Math.abs(end.latitude - begin.latitude);
		if (begin.latitude < end.latitude && begin.longitude < end.longitude) {
			return (float) Math.toDegrees(Math.atan(absLon / absLat));
		} else if (begin.latitude >= end.latitude && begin.longitude < end.longitude) {
			return (float) ((90 - Math.toDegrees(Math.atan(absLon / absLat))) + 90);
		} else if (begin.latitude >= end.latitude && begin.longitude >= end.longitude) {
			return (float) (Math.toDegrees(Math.atan(absLon / absLat)) + 180);
		} else if (begin.latitude < end.latitude && begin.longitude >= end.longitude) {
			return (float) ((90 - Math.toDegrees(Math.atan(absLon / absLat))) + 270);
		}
		return -1;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
		Log.d("SeekBar", "" + i);
		// Progress at or beyond the point count is the end marker and is ignored.
		if(i < points.size()) {
			// The vehicle marker is created once, at the first point. It is recoloured to the
			// vehicle's colour, anchored at its centre and flat, so its rotation turns with the
			// map.
			if (markerOptions == null) {
				markerOptions = (new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(changeBitmapColor(Color.parseColor(trip.getVehicle().getColor()),trip.getVehicle().getType()))));
				markerOptions.position(points.get(0));
				markerOptions.anchor(0.5f, 0.5f);
				markerOptions.flat(true);
				locationMarker = map.addMarker(markerOptions);
			}
			int prev_index = newindex;
			newindex = i;
			// Detaching the listeners stops an older step from moving the marker or chaining
			// another progress change.
			if (markerAnimator != null) {
				markerAnimator.removeAllUpdateListeners();
				markerAnimator.removeAllListeners();
				markerAnimator = null;
			}
			// A jump of more than one point (a drag) puts the marker and prevLoc straight on the
			// target, while a one-point move animates. Example: a drag from 3 to 10 lands on point
			// 10, and if playing, progress 11 animates the next step.
			if (newindex > prev_index) {
				if((newindex - prev_index) > 1) {
					for (int j = prev_index; j < newindex; j++) {
						final Location nextLoc = new Location("google");
						nextLoc.setLatitude(points.get(newindex).latitude);
						nextLoc.setLongitude(points.get(newindex).longitude);
						locationMarker.setPosition(toLatLng(nextLoc));
						prevLoc = nextLoc;
					}
					// The pre-increment makes the next callback see an unchanged index, so it
					// takes the animating branch.
					if (pause) {
						seekBar.setProgress(++newindex);
					}
				}else{
					animateMarker();
				}
			}else if(prev_index > newindex){
				// Backward jumps of more than one point skip animation and place the marker at the
				// target. If playing, progress steps back by one.
				if((prev_index - newindex) > 1){
					for (int j = newindex; j < prev_index; j++) {
						final Location nextLoc = new Location("google");
						nextLoc.setLatitude(points.get(newindex).latitude);
						nextLoc.setLongitude(points.get(newindex).longitude);
						locationMarker.setPosition(toLatLng(nextLoc));
						prevLoc = nextLoc;
					}
					if (pause) {
						seekBar.setProgress(--newindex);
					}
				}else{
					animateMarker();
				}
			} else {
				// An unchanged index comes from play or from the animation chain, which bump
				// newindex before setting progress.
				animateMarker();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	@Override
	public View getInfoWindow(Marker marker) {
		// Returning null keeps the default window frame and uses getInfoContents for its inside.
		return null;
	}
	@Override
	public View getInfoContents(Marker marker) {
		return prepareInfoView(marker);
	}
	private View prepareInfoView(Marker marker){
		String title = marker.getTitle();
		View infoView = null;
		// Only the start and end markers get a custom view; the untitled vehicle marker and any
		// other title return null, so the map shows its default contents.
		if(title !=null && (marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.start))) || marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.end))))) {
			//Place or address
			infoView = LayoutInflater.from(getActivity()).inflate(R.layout.map_info_fixed_marker, null);
			TextView  titleUi  = ((TextView) infoView.findViewById(R.id.title));
			TextView  addressUi  = ((TextView) infoView.findViewById(R.id.address));
			TextView  timestampUi  =  ((TextView) infoView.findViewById(R.id.tv_trip_marker_time));
			View addPlaceUi = infoView.findViewById(R.id.tv_trip_marker_add_place);
			ImageView imageViewUi = ((ImageView) infoView.findViewById(R.id.iv_trip_marker_place));
			titleUi.setText(marker.getTitle());
			// Needs the app config here, since the tint comes from the header background colour.
			imageViewUi.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            PlaceGeoResponse placeGeoResponse;
            if(marker.getTitle().equalsIgnoreCase(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.start)))){
                placeGeoResponse = trip.getFirst();
                timestampUi.setText(trip.getStartDateTime());
            }else{
                timestampUi.setText(trip.getEndDateTime());
                placeGeoResponse = trip.getLast();
            }
			// The marker is flagged true, allowing place creation on click, only when the Places
			// feature is on and the point has no place title; otherwise it is flagged false.
			if(this.application.getCurrentUser().getAccount().getFeatures().isPlaces()) {
				if (Utils.isNotEmpty(placeGeoResponse.getPlaceTitle())) {
					imageViewUi.setImageResource(R.drawable.places);
					addressUi.setText(placeGeoResponse.getPlaceTitle());
					addPlaceUi.setVisibility(View.GONE);
					markers.put(marker, false);
				} else {
					imageViewUi.setImageResource(R.drawable.address_marker);
					addressUi.setText(placeGeoResponse.getAddress());
					addPlaceUi.setVisibility(View.VISIBLE);
					markers.put(marker, true);
				}
			}else{
				imageViewUi.setImageResource(R.drawable.address_marker);
				addressUi.setText(placeGeoResponse.getAddress());
				addPlaceUi.setVisibility(View.GONE);
				markers.put(marker, false);
			}
		}
		return infoView;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
