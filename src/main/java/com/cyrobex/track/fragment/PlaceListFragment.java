/*
 * Shows a paged, searchable list of saved places and lets the user edit or delete each one, or add
 * a geofence around it. getPlaces resets the page counter and the list, then process(0) asks
 * TrackAPIManager for a page of 20. onResponse replaces the list for page 0 and appends later
 * pages, while onScroll raises pn and requests the next page when the list bottom is reached and
 * hasNext is set. The loading flag is set in process and cleared by each page response, which
 * keeps onScroll from sending overlapping page requests. Deletes pass the row's Place to
 * process(1) through the shared data map under key 1, and a successful delete reloads from page 0.
 */
package com.cyrobex.track.fragment;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.GeoTargetCircle;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.MapCoordinate;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PlaceListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {


    private PlacesAdaptor myPlacesAdaptor;
    /**
     * Rows shown by the adapter, which reads this field on every call, so replacing the list
     * object in onResponse is enough for the adapter to see new data.
     */
    private List<Place> placeList = new ArrayList<>();
    private EditText et_ast_gr_search;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipe_refresh_layout;
    private View error_layout;
    private RelativeLayout rl_search;
    private TextView error_message;
    private String searchQuery;
    /**
     * Same object as this, kept so anonymous listeners and API calls can pass the fragment as the
     * callback.
     */
    private PlaceListFragment instance;
    /**
     * Zero-based page number sent with each list request; reset to 0 by getPlaces and by a
     * successful delete.
     */
    private int pn = 0;
    /**
     * Place whose edit or open was last tapped, kept so onPermissionReceived can open it once
     * location permission is granted.
     */
    private Place place;
    /**
     * loading starts true so onScroll cannot ask for a next page before the first page-0 response
     * clears it; hasNext mirrors isHm() of the latest accepted page.
     */
    private boolean loading = true, hasNext = false;
    public static final String CIRCLE = "CIRCLE";


    @Override
    protected void refreshFragment() {
        getPlaces();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout only; the views are looked up later in buildViews, which needs
        // rootView and instance set here.
        rootView = inflater.inflate(R.layout.fragment_places, container, false);
        instance = PlaceListFragment.this;
    }


    @Override
    public void buildViews() {
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.places_progressbar);
        ListView myListView = (ListView) findViewById(R.id.lv_places);
        myPlacesAdaptor = new PlacesAdaptor();
        myListView.setAdapter(myPlacesAdaptor);
        myPlacesAdaptor.notifyDataSetChanged();
        // The fragment itself handles scrolling, and onScroll drives paging.
        myListView.setOnScrollListener(instance);

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
            }
        });
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPlaces();
            }
        });

        et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);
        final ImageView button = (ImageView) findViewById(R.id.search);
        final ImageView button1 = (ImageView) findViewById(R.id.reset);
        et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Each keystroke only stores the query; nothing is requested until the search action or
        // the reset icon fires.
        et_ast_gr_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The reset icon clears the query before getPlaces so the reload is unfiltered, then swaps
        // back to the search icon.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_ast_gr_search.setText("");
                searchQuery = null;
                getPlaces();
                button1.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
            }
        });
        et_ast_gr_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getPlaces();
                    // The reset icon is shown only while a non-empty query is active; an empty
                    // search shows the search icon again.
                    if (searchQuery != null && searchQuery.length() > 0) {
                        button1.setVisibility(View.VISIBLE);
                        button.setVisibility(View.GONE);
                    } else {
                        button1.setVisibility(View.GONE);
                        button.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            et_ast_gr_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the text and query here means the next request after returning to the fragment
        // is not filtered by an old search.
        et_ast_gr_search.setText("");
        searchQuery = null;
    }

    public void getPlaces() {
        // Does nothing unless isAvailable() is true, so the list and page counter stay as they
        // were.
        if (isAvailable()) {
            pn = 0;
            placeList.clear();
            // The list is emptied and the adapter notified before the request, so stale rows
            // vanish while the progress bar shows.
            myPlacesAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            this.process(0);
        }
    }


    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Request codes map to actions: 0 is a page of places, 1 is a delete.
        Utils.hideProgress(activity);
        switch (requestCode) {
            case 0:
                progressBar.setVisibility(View.GONE);
                swipe_refresh_layout.setRefreshing(false);
                // pn tells which page this response answers, because process(0) sent the current
                // pn.
                if (pn == 0) {
                    // First page
                    if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
                        data.clear();
                        PlacesResponse placesResponse = (PlacesResponse) response;
                        // The list is replaced rather than appended, so a first page always starts
                        // the list afresh.
                        placeList = placesResponse.getData();
                        hasNext = placesResponse.isHm();
                        if (placeList.isEmpty()) {
                            String message = response.getEd();
                            // When the server gives no message for an empty list, a localized
                            // fallback text is shown instead.
                            if (!Utils.isNotEmpty(message)) {
                                message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_place_found));
                            }
                            showError(message);
                        } else {
                            rl_search.setVisibility(View.VISIBLE);
                        }
                        myPlacesAdaptor.notifyDataSetChanged();
                    }
                } else {
                    // Page Two or more
                    if (Utils.handleResponse(instance, error, response, activity, false, requestCode)) {
                        data.clear();
                        PlacesResponse placesResponse = (PlacesResponse) response;
                        // A later page is appended only when it has rows. Every later page
                        // updates hasNext, and a failed one steps pn back.
                        if (!placesResponse.getData().isEmpty()) {
                            placeList.addAll(placesResponse.getData());
                            myPlacesAdaptor.notifyDataSetChanged();
                        }
                        hasNext = placesResponse.isHm();
                    } else {
                        // Undoes the increment from onScroll, e.g. pn 1 fails, pn goes back to 0,
                        // and the next scroll to the bottom asks for page 1 again.
                        pn--;
                    }
                }
                // This runs after any response to request 0, whether or not handleResponse accepted
                // it, so paging is never left blocked by a failed page.
                loading = false;
                break;
            // A delete went through: the stored place is dropped from data and the list is
            // requested again from page 0.
            case 1:
                Utils.hideProgress(activity);
                if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
                    data.clear();
                    // With pn at 0 the reload takes the first-page branch above, so the deleted
                    // place disappears when the list is replaced.
                    pn = 0;
                    this.process(0);
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void process(int requestCode) {
        // Set before any request so onScroll sends nothing until a page response clears it.
        loading = true;
        switch (requestCode) {
            case 0:
                // Asks for page pn with 20 rows, filtered by searchQuery, which is null after a
                // reset or pause.
                TrackAPIManager.getInstance().placeList(instance, app.getConfig().getUrls().get("place/list"), app.getCurrentUser(), pn, 20, false, searchQuery, requestCode);
                break;
            case 1:
                // The request code doubles as the map key: the delete confirmation stores the
                // Place under key 1 before calling process(1).
                TrackAPIManager.getInstance().placeDelete(instance, app.getConfig().getUrls().get("place/delete"), app.getCurrentUser(), ((Place) data.get(requestCode)).getId(), requestCode);
                break;

        }
    }


    public class PlacesAdaptor extends BaseAdapter implements ListAdapter {

        /**
         * One holder object that getView reassigns to the holder of whichever row it is binding.
         */
        InfoHolder holder;

        public PlacesAdaptor() {
            holder = new InfoHolder();
        }

        @Override
        public int getCount() {
            return placeList.size();
        }

        @Override
        public Place getItem(int position) {
            return placeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change when rows are deleted or the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Place item = getItem(position);
            // Rows are recycled: a new row gets its child views looked up once and stored in the
            // tag, a reused row takes them back from the tag.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(
                        R.layout.item_places, null);
                holder = new InfoHolder();
                holder.title = (TextView) convertView.findViewById(R.id.tv_place_title);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_place_img);
                holder.address = (TextView) convertView.findViewById(R.id.tv_address);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_place_delete);
                holder.card = (CardView) convertView.findViewById(R.id.cv_place_list);
                holder.editButton = (ImageView) convertView.findViewById(R.id.iv_place_edit);
                holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
                holder.geoFenceButton = (ImageView) convertView.findViewById(R.id.iv_geo_fence);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            // Uses the configured PLACES image URL when present, with the bundled drawable as
            // placeholder; otherwise only the drawable.
            if (app.getConfig().getUi().getImages().getGlobal() != null && app.getConfig().getUi().getImages().getGlobal().get("PLACES") != null) {
                Picasso.with(activity).load(app.getConfig().getUi().getImages().getGlobal().get("PLACES")).placeholder(R.drawable.places).into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.places);
            }
            // The icon is tinted with the header background or slider color, chosen by the isBg
            // setting; Color.parseColor throws IllegalArgumentException on a string it cannot
            // parse.
            if (app.getConfig().getUi().isBg()) {
                holder.image.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                holder.image.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));

            }
            holder.title.setText(item.getTitle());
            if (Utils.isNotEmpty(item.getAddress())) {
                holder.address.setText(item.getAddress());
                holder.address.setVisibility(View.VISIBLE);
            } else {
                holder.address.setVisibility(View.GONE);
            }
            holder.editButton.setVisibility(View.VISIBLE);
            // Listeners are set on every bind because a recycled row must act on the item now at
            // its position, not the one it showed before.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The place is remembered before the location check, so if a permission
                    // request starts, onPermissionReceived can still open it.
                    place = item;
                    if (isLocEnable()) {
                        activity.showPlaceCreateFragment(item.getId());
                    }
                }
            });

            // Both buttons are shown or hidden according to the user's permissions, as
            // Utils.getPermissionVisibility reports.
            holder.geoFenceButton.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_add)));
            holder.deleteButton.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.place_delete)));


            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.newInstance(
                            new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)), false,
                                            getActivity());
                                    // The item must be in data under key 1 before process(1),
                                    // which reads it from there to get the id to delete.
                                    data.put(1, item);
                                    process(1);
                                }

                                @Override
                                public void onNo() {
                                }
                            },
                            Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)),
                            Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm_delete)) + " \"" + item.getTitle() + "\"",
                            null).show(getActivity().getSupportFragmentManager(),
                            Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
                }
            });
            holder.geoFenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A geofence is offered only when both coordinates are present, since LatLng
                    // needs two primitive doubles and unboxing null would throw.
                    if (item.getLng() != null && item.getLat() != null) {
                        GeoTargetResponse geoTargetResponse = new GeoTargetResponse();
                        geoTargetResponse.setType(CIRCLE);
                        // Builds a CIRCLE geofence centred on the place, with 50f as the circle's
                        // second argument.
                        geoTargetResponse.setCircle(new GeoTargetCircle(new MapCoordinate(new LatLng(item.getLat(), item.getLng())), 50f));
                        activity.showAddGeoFenceDialog(geoTargetResponse, true);
                    }
                }
            });
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    place = item;
                    if (isLocEnable()) {
                        // Opening a place from the row body needs the place_view permission as
                        // well as usable location; the edit button checks location only.
                        if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.place_view)) == View.VISIBLE) {
                            activity.showPlaceCreateFragment(item.getId());
                        }
                    }
                }
            });
            return convertView;
        }


        class InfoHolder {
            TextView title;
            TextView address;
            ImageView image, deleteButton, editButton, geoFenceButton;
            CardView card;
            LinearLayout container;
        }

    }

    @Override
    public Object getEntity(int i) {
        // Returns whatever is stored in the shared data map under i, such as the Place put under
        // key 1 for a delete.
        return data.get(i);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Load the next page once the last item is visible.
        if (totalItemCount != 2 && loading == false && hasNext == true) {
            // Fires when the last visible row reaches the end of the list, e.g. 20 rows with first
            // visible 14 and 6 visible gives 20 <= 20.
            if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                // loading is raised at once so further scroll events cannot send a second request
                // for the same page.
                loading = true;
                pn++;
                this.process(0);
            }

        }

    }

    @Override
    public void onPermissionReceived(int requestCode) {
        switch (requestCode) {
            case 1:
                // Request code 1 matches the permission request in isLocEnable; with no remembered
                // place id, the create screen opens with null.
                if (place != null && place.getId() != null) {
                    activity.showPlaceCreateFragment(place.getId());
                } else {
                    activity.showPlaceCreateFragment(null);
                }
                break;
        }
    }

    private boolean isLocEnable() {
        int mode = Utils.getLocationMode(activity);
        // Mode -1 leads to a fine-location permission request, and this fragment is registered so
        // the activity can pass the result to onPermissionReceived.
        if (mode == -1) {
            activity.permissionReceived = instance;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (mode == Settings.Secure.LOCATION_MODE_OFF) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, getResources().getString(R.string.location_disabled)), activity);
        } else if (mode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            Utils.buildMapNoGps(Utils.getLocaleValue(activity, getResources().getString(R.string.GPS_battery_mode)), activity);
        } else {
            return true;
        }
        return false;
    }
}
