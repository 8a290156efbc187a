/*
 * Shows a paged list of trackers fetched through TrackAPIManager, with pull-to-refresh, loading of
 * further pages on scroll, and an empty or error message. getTrackers resets the page state and
 * calls process, which sets loading and requests page pn of size total. The reply arrives in
 * onResponse, which appends rows to trackerses, the list the inner adapter reads. onScroll
 * advances pn and calls process again when the last row is visible, no request is pending and the
 * previous reply reported more rows. buildViews must run before getTrackers, because it creates
 * the views and the adapter that getTrackers touches.
 */
package com.cyrobex.track.fragment.asset;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.Trackers;
import com.cyrobex.track.model.TrackersIcons;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TrackersResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TrackerListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    /**
     * Set in init and passed both as the API callback and as the list's scroll listener, so
     * replies and scroll events come back to this same fragment.
     */
    private TrackerListFragment instance;

    private SwipeRefreshLayout swipe_refresh_layout;
    private ListView lv_trackers;
    private TrackersAdaptor trackersAdaptor;

    private RelativeLayout error_layout;
    private FontTextView error_message;
    private ProgressBar pb_loader;
    /**
     * Backing list read directly by TrackersAdaptor; getTrackers clears it and onResponse only
     * appends to it.
     */
    private List<Trackers> trackerses = new ArrayList<>();

    /**
     * pn is the zero-based page index sent with each request; total is the page size and stays 20
     * in the code shown.
     */
    private int pn = 0, total = 20;
    /**
     * loading starts true, so onScroll requests nothing before the first reply arrives;
     * isFromPullToRefresh tells onResponse to skip the enter animation.
     */
    private boolean loading = true, hasNext = false, isFromPullToRefresh;

    @Override
    protected void refreshFragment() {
        // A refresh that comes from refreshFragment is not a pull gesture, so a successful first
        // page plays the enter animation.
        isFromPullToRefresh = false;
        getTrackers();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        instance = this;
        rootView = inflater.inflate(R.layout.fragment_tracker_list, container,
                false);
    }

    @Override
    public void buildViews() {

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        lv_trackers = (ListView) findViewById(R.id.lv_trackers);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Marks the load as user-pulled; the spinner keeps showing until onResponse calls
                // setRefreshing(false).
                isFromPullToRefresh = true;
                getTrackers();
            }
        });

        trackersAdaptor = new TrackersAdaptor();
        lv_trackers.setAdapter(trackersAdaptor);
        lv_trackers.setOnScrollListener(instance);
    }

    public void getTrackers() {

        // Clearing and notifying before the request empties the list at once; setting hasNext to
        // false stops onScroll from asking for more pages until the first page answers.
        pn = 0;
        hasNext = false;
        trackerses.clear();
        trackersAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        pb_loader.setVisibility(View.VISIBLE);
        process(0);
    }

    private void showError(String message) {

        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error,
                           int requestCode) {

        // Runs for every reply, success or failure, so the loader and spinner always stop and
        // loading is cleared, which lets scrolling trigger requests again.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        // pn is 0 only for a fresh load from getTrackers, so only that branch shows the
        // empty-state message and the enter animation; a later page that returns nothing leaves
        // the list as it was but still updates hasNext.
        if (pn == 0) {
            // Only when handleResponse returns true is the reply cast to TrackersResponse; on
            // false the list stays empty and no message is set here.
            if (Utils.handleResponse(instance, error, response, activity, false,
                    requestCode)) {

                TrackersResponse trackersResponse = (TrackersResponse) response;

                if (trackersResponse.getData() != null && trackersResponse.getData().size() > 0) {

                    trackerses.addAll(trackersResponse.getData());
                    trackersAdaptor.notifyDataSetChanged();

                    hasNext = trackersResponse.isHm();

                    if (!isFromPullToRefresh && getActivity() != null) {

                        Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                R.anim.enter_in_up);
                        lv_trackers.startAnimation(animation);
                    }

                    trackersAdaptor.notifyDataSetChanged();

                } else if (trackerses.isEmpty()) {

                    String ed = response.getEd();

                    if (!Utils.isNotEmpty(ed)) {
                        // The server's ed text is preferred; the localized no_tracker string is
                        // used only when ed is empty.
                        ed = Utils.getLocaleValue(activity, getResources().getString(R.string.no_tracker));
                    }

                    showError(ed);
                }
            }

        } else {
            if (Utils.handleResponse(instance, error, response, activity,
                    requestCode)) {

                TrackersResponse trackersResponse = (TrackersResponse) response;

                if (trackersResponse.getData() != null && !trackersResponse.getData().isEmpty()) {

                    trackerses.addAll(trackersResponse.getData());
                    trackersAdaptor.notifyDataSetChanged();

                }
                // Set even when the page was empty, so a reply with isHm false stops further
                // scroll loads.
                hasNext = trackersResponse.isHm();
            } else {
                // The page was not loaded, so the next scroll asks for the same page again.
                pn--;
            }
        }
    }

    @Override
    public void process(int requestCode) {

        // Set here as well as in onScroll, so a fresh load from getTrackers also blocks scroll
        // requests until its reply arrives.
        loading = true;

        TrackAPIManager.getInstance().trackerList(instance, app.getCurrentUser(), pn,
                total, requestCode);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Load the next page once the end of the list becomes visible
        if (!loading && totalItemCount != 2 && hasNext
                && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {

            if (total == 20) {

                pb_loader.setVisibility(View.VISIBLE);
                loading = true;
                // pn moves forward before the request; the failure branch of onResponse moves it
                // back.
                pn++;
                process(0);

            } else {
                pb_loader.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads trackerses live instead of keeping a copy, so every change to that list must be
     * followed by notifyDataSetChanged.
     */
    public class TrackersAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            return trackerses.size();
        }

        @Override
        public Trackers getItem(int position) {
            return trackerses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        InfoHolder holder = new InfoHolder();

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final Trackers tracker = getItem(position);

            // Child views are looked up only when a row is first inflated and are kept in the
            // view's tag; recycled rows get them back through getTag.
            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(
                        R.layout.trackers_items, null);

                holder = new InfoHolder();
                holder.titleView = (FontBoldTextView) convertView
                        .findViewById(R.id.tv_title);
                holder.locationIcon = (ImageView) convertView.findViewById(R.id.iv_location);
                holder.iconsLayout = (LinearLayout) convertView.findViewById(R.id.ll_icons);
                holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info);
                holder.parentIconsLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent_icons);
                holder.detailsLayout = (RelativeLayout) convertView.findViewById(R.id.rl_details);

                convertView.setTag(holder);

            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            holder.titleView.setText(tracker.getTitle());

            // The map icon shows only when both coordinates are present; the listener is set again
            // on each bind because recycled rows would otherwise open the previous tracker.
            if (tracker.getLat() != null && tracker.getLng() != null) {

                holder.locationIcon.setVisibility(View.VISIBLE);
                holder.locationIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.showOnMapTracker(new MapModel(
                                        tracker.getLat(), tracker.getLng(), null,
                                        tracker.getTitle(), null),
                                tracker.getMapInfo());
                    }
                });
            } else {
                holder.locationIcon.setVisibility(View.GONE);
            }

            // Details show only when both info and icons are non-null; infoView and iconsView
            // clear their layouts first, so a recycled row does not keep an earlier row's entries.
            if (tracker.getInfo() != null && tracker.getIcons() != null) {

                holder.detailsLayout.setVisibility(View.VISIBLE);

                infoView(holder.infoLayout, tracker.getInfo());
                iconsView(holder.parentIconsLayout, holder.iconsLayout, tracker.getIcons());

            } else {
                holder.detailsLayout.setVisibility(View.GONE);
            }

            // Replaced on every bind, so the click always opens the tracker now shown in this row.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int visibility = Utils.getPermissionVisibility(activity, activity.getResources().getString(R.string.tracker_view));

                    // Details open only when the tracker_view permission resolves to visible.
                    if (visibility == View.VISIBLE) {
                        activity.showTrackerDetailsDialog(tracker.getId());
                    }
                }
            });

            return convertView;
        }

        class InfoHolder {
            FontBoldTextView titleView;
            ImageView locationIcon;
            LinearLayout parentIconsLayout, infoLayout, iconsLayout;
            RelativeLayout detailsLayout;
        }
    }

    /**
     * Adds one trackers_info_item per KeyValue, in list order; a null or empty list leaves the
     * layout empty after removeAllViews.
     */
    private void infoView(LinearLayout infoLayout, List<KeyValue> info) {

        infoLayout.removeAllViews();

        if (info != null && info.size() > 0) {

            for (KeyValue key_value : info) {

                View infoView = LayoutInflater.from(activity).inflate(
                        R.layout.trackers_info_item, null);

                FontTextView key = (FontTextView) infoView.findViewById(R.id.tv_key);
                FontTextView value = (FontTextView) infoView.findViewById(R.id.tv_value);

                key.setText(key_value.getKey());
                value.setText(key_value.getValue());

                infoLayout.addView(infoView);

            }
        }
    }

    /**
     * Builds one horizontal or vertical group per inner list and stacks the groups in
     * iconsParentLayout in the order of listList; each icon loads its image and shows its hint
     * when tapped.
     */
    private void iconsView(LinearLayout iconsParentLayout, LinearLayout iconsLayout, List<List<TrackersIcons>> listList) {

        iconsParentLayout.removeAllViews();

        if (listList != null && listList.size() > 0) {

            for (List<TrackersIcons> icons : listList) {

                // Clearing the parent detaches iconsLayout if it was its child, so the first group
                // reuses it; once added it has a parent, so later groups get new layouts that copy
                // its orientation and params. Adding a view that still has a parent would throw
                // IllegalStateException.
                LinearLayout groupLayout = iconsLayout;
                if (iconsLayout.getParent() != null) {
                    groupLayout = new LinearLayout(activity);
                    groupLayout.setOrientation(iconsLayout.getOrientation());
                    groupLayout.setLayoutParams(iconsLayout.getLayoutParams());
                }

                groupLayout.removeAllViews();

                for (final TrackersIcons icon : icons) {

                    View view = LayoutInflater.from(activity).inflate(
                            R.layout.trackers_icons_items, null);

                    ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);

                    // Picasso loads the image in the background, scaled to fill the view and
                    // cropped, and shows the online drawable until it arrives.
                    Picasso.with(activity)
                            .load(icon.getUrl())
                            .fit()
                            .centerCrop()
                            .placeholder(getResources().getDrawable(R.drawable.online))
                            .into(iconView);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so each icon's color must be a valid color string.
                    iconView.setColorFilter(Color.parseColor(icon.getColor()));

                    iconView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // A tap shows a popup only when the hint is non-null and non-empty;
                            // otherwise it does nothing.
                            if (icon.getHint() != null && icon.getHint().length() > 0) {
                                AndroidUtils.popUpWindow(v, icon.getHint(), activity, app, 0);
                            }
                        }
                    });

                    groupLayout.addView(view);

                }

                // Groups are appended in listList order, and each holds its icons in their list
                // order.
                iconsParentLayout.addView(groupLayout);
            }
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int position) {
        return null;
    }
}
