/*
 * Shows a paged list of geofences from the API, with pull-to-refresh, load-more on scroll, and
 * delete behind a confirm dialog. Every request goes through process(type), where type 0 lists a
 * page and type 1 deletes; onResponse gets the same type back. pn is the page index: page 0
 * replaces the list and later pages append to it. The loading flag keeps scrolling from firing
 * overlapping page requests. After a successful delete, the list is reloaded from page 0.
 */
package com.cyrobex.track.fragment;

import android.Manifest;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    private GeoFenceListFragment instance;
    private GeoFenceAdaptor geoFenceAdaptor;
    private ListView lv_geo_fence;
    /**
     * When true, the enter animation is skipped for the first page.
     */
    private boolean isFromPullToRefresh;
    private ProgressBar progressBar;
    private List<GeoTargetResponse> geoTargetResponses = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * pn is the page sent to geoList and total is the page size, fixed at 20.
     */
    private int pn = 0, total = 20;
    /**
     * Starts true so onScroll cannot request a page before the first response arrives.
     */
    private boolean loading = true;
    private View error_layout;
    private TextView error_message;
    /**
     * Taken from isHm of the latest response and gates onScroll paging.
     */
    private boolean hasNext = false;

    @Override
    protected void refreshFragment() {
        isFromPullToRefresh = false;
        getGeoFences();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_geo_fence, container, false);
        // instance is the scroll listener and the API callback for every request.
        instance = this;
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(app.primary, app.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(app.primary);
        progressBar = (ProgressBar) findViewById(R.id.geo_fence_progressbar);
        lv_geo_fence = (ListView) findViewById(R.id.lv_geo_fence);
        geoFenceAdaptor = new GeoFenceAdaptor();
        lv_geo_fence.setAdapter(geoFenceAdaptor);
        lv_geo_fence.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getGeoFences();
            }
        });
    }

    /**
     * Resets to page 0 and empties the list before requesting, so the old rows vanish while the
     * progress bar shows. Does nothing when detached.
     */
    public void getGeoFences() {
        if (isAvailable()) {
            pn = 0;
            geoTargetResponses.clear();
            geoFenceAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void onResponse(final GenericResponse response, APIError error, int type) {
        Utils.hideProgress(activity);
        switch (type) {
            case 0:
                progressBar.setVisibility(View.GONE);
                swipe_refresh_layout.setRefreshing(false);
                // Page 0 replaces the whole list. If it comes back empty, the server's ed text is
                // shown when it is non-empty, and the localized no-geofence string otherwise.
                if (pn == 0) {
                    if (Utils.handleResponse(this, error, response, activity, type)) {
                        data.clear();
                        // Replaces the list reference; the adapter reads the field on each call,
                        // so it sees the new list after notifyDataSetChanged.
                        geoTargetResponses = ((GeoResponse) response).getData();
                        hasNext = ((GeoResponse) response).isHm();
                        if (geoTargetResponses.isEmpty()) {
                            String ed = response.getEd();
                            showError(!Utils.isNotEmpty(ed) ? Utils.getLocaleValue(activity, getResources().getString(R.string.no_geo_found)) : ed);
                        }
                        if (!isFromPullToRefresh) {
                            if (getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                                lv_geo_fence.startAnimation(animation);
                            }
                        }
                        geoFenceAdaptor.notifyDataSetChanged();
                    }
                } else if (Utils.handleResponse(this, error, response, activity, false, type)) {
                    data.clear();
                    // An empty later page leaves both the list and hasNext as they were.
                    if (!((GeoResponse) response).getData().isEmpty()) {
                        geoTargetResponses.addAll(((GeoResponse) response).getData());
                        geoFenceAdaptor.notifyDataSetChanged();
                        hasNext = ((GeoResponse) response).isHm();
                    }
                } else {
                    pn--;
                }
                // Cleared after success or failure, which lets onScroll request the next page.
                loading = false;
                break;
            case 1:
                Utils.hideProgress(activity);
                loading = false;
                // A successful delete clears the stored item and reloads page 0, so the deleted
                // row disappears.
                if (Utils.handleResponse(this, error, response, activity, type)) {
                    data.clear();
                    pn = 0;
                    process(0);
                }
            default:
                break;
        }
    }


    @Override
    public void process(final int type) {
        // Set for both request types, so onScroll stays quiet while a delete is pending.
        loading = true;
        switch (type) {
            case 0:
                // The URL comes from the config under "geo/list", with page pn and size total.
                TrackAPIManager.getInstance().geoList(instance, app.getConfig().getUrls().get("geo/list"), app.getCurrentUser(), pn, total, type, null, false);
                break;
            case 1:
                // Reads the item that geoFenceDelete put under key 1. Without it, the cast yields
                // null and getId throws.
                TrackAPIManager.getInstance().geoDelete(instance, app.getConfig().getUrls().get("geo/delete"), app.getCurrentUser(), ((GeoTargetResponse) data.get(type)).getId(), type);
                break;
            default:
                break;
        }

    }

    @Override
    public Object getEntity(int position) {
        return data.get(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads the next page only when no request is in flight, the server reported more, and the
        // last row is visible. For example, 20 rows with first visible 14 and 6 visible gives 20
        // <= 20, so pn goes from 0 to 1. A total count of exactly 2 never triggers a load.
        if (!loading && totalItemCount != 2) {
            if (hasNext && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                loading = true;
                pn++;
                process(0);
            }
        }
    }

    public class GeoFenceAdaptor extends BaseAdapter implements ListAdapter {

        /**
         * Reassigned on every getView call, so it only holds the last row bound.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return geoTargetResponses.size();
        }

        @Override
        public GeoTargetResponse getItem(int position) {
            return geoTargetResponses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final GeoTargetResponse item = getItem(position);
            if (view == null) {
                // Inflated without a parent, so the list sets the row's layout params.
                view = activity.getLayoutInflater().inflate(R.layout.item_geo_list, null);
                holder = new InfoHolder();
                holder.title = (TextView) view.findViewById(R.id.tv_geofence_title);
                holder.type = (TextView) view.findViewById(R.id.tv_geofence_type);
                holder.deleteButton = (ImageView) view.findViewById(R.id.iv_geo_fence_delete);
                holder.time = (TextView) view.findViewById(R.id.tv_geofence_time);
                holder.container = (RelativeLayout) view.findViewById(R.id.rl_geo_container);
                holder.image = (ImageView) view.findViewById(R.id.iv_geo_fence_img);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }
            // The delete icon is shown or hidden by the geofence delete permission.
            holder.deleteButton.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_delete)));
            // Listeners are set again on each bind, so a recycled row acts on its current item and
            // not the one it first showed.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    geoFenceDelete(item);
                }
            });

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does nothing without the view permission. Location mode -1 requests
                    // fine location with request code 1, the off and battery-saving modes show a
                    // message, and any other mode opens the create fragment in mode 2 with this item.
                    if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.geofence_view)) == View.VISIBLE) {
                        int locationMode = Utils.getLocationMode(activity);
                        if (locationMode == -1) {
                            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        } else if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                            Utils.buildMapNoGps(Utils.getLocaleValue(activity, getResources().getString(R.string.location_disabled)), activity);
                        } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                            Utils.buildMapNoGps(Utils.getLocaleValue(activity, getResources().getString(R.string.GPS_battery_mode)), activity);
                        } else {
                            activity.showGeoFenceCreateFragment(2, item);
                        }

                    }
                }
            });
            // Any type other than "CIRCLE" gets the polygon icon. A null type throws here.
            if (item.getType().equals("CIRCLE")) {
                holder.image.setImageResource(R.drawable.circle);
            } else {
                holder.image.setImageResource(R.drawable.polygon);
            }
            holder.title.setText(item.getTitle());
            holder.type.setText(item.getType());
            holder.time.setText(item.getCreateTime());
            return view;
        }

        /**
         * Asks for confirmation with the item's title in curly quotes. On yes, it shows a
         * non-cancelable-style progress with false, stores the item under key 1 and sends the
         * delete; on no, nothing happens.
         */
        public void geoFenceDelete(final GeoTargetResponse item) {
            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                @Override
                public void onYes() {
                    Utils.showProgress(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.loading)), false, getActivity());
                    GeoFenceListFragment.this.data.put(1, item);
                    process(1);
                }

                @Override
                public void onNo() {

                }

            }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(activity, getResources().getString(R.string.confirm_delete)) + (Html.fromHtml(" &ldquo;" + item.getTitle() + "&rdquo;")), null).show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
        }

        /**
         * Caches a row's child views in its tag so recycled rows skip findViewById.
         */
        class InfoHolder {

            TextView title;
            TextView type;
            TextView time;
            ImageView deleteButton;
            RelativeLayout container;
            ImageView image;
        }
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onRequestTimeOut() {
    }

    /**
     * Request code 1 matches the location request made on a row tap. Once granted, the create
     * fragment opens in mode 1 with no item, instead of mode 2 with the tapped item.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 1) {
            activity.showGeoFenceCreateFragment(1, null);
        }
    }
}
