/*
 * Shows a dashboard of labelled value tiles grouped into rows, filtered by a chosen set of assets.
 * refreshFragment clears the filter and sends two requests: the asset list (code 1) and the
 * dashboard data (code 0). onResponse routes each reply by its code, either filling myAssets for
 * the asset chooser or rebuilding the rows. In the bottom sheet the user ticks assets; those
 * pending choices stay in the adapter's asset_temp_list until closeBottomSheet(true) copies them
 * onto the assets, collects the ticked ids into deviceIds and requests the dashboard again.
 * deviceIds is the filter sent with each dashboard request, and an empty list is shown as all
 * assets.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.DashboardResponse;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.DifferentEntity;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DashboardFragment extends GenericFragment implements APICallBack {


    /**
     * Ids of the assets whose dashboard is requested; rebuilt from the selected assets when the
     * sheet is applied, and emptied to request all assets.
     */
    private List<String> deviceIds = new ArrayList<>();
    /**
     * Asset list filled by request 1 and handed to the chooser adapter; onResponse adds to it and
     * then notifies the adapter.
     */
    private List<Asset> myAssets = new ArrayList<>();
    private ProgressBar pb;
    private FontTextView tv_device_selected_name;
    private AssetChooserAdapter mAdapter;
    private LinearLayout ll_bottom_sheet, dashboard_data_container;
    /**
     * True from the moment the sheet is opened until its closing animation ends, not when closing
     * starts.
     */
    private boolean isBottomSheetVisible = false;
    private View view_overlay;
    private AppBarLayout appbar;
    /**
     * Checked when the asset list arrives: at 0 the new list replaces myAssets instead of being
     * appended; refreshFragment sets it back to 0.
     */
    private int pn = 0;
    private RelativeLayout rl_reff_selector;
    /**
     * Set to this in init and passed as the callback for dashboard requests.
     */
    private DashboardFragment instance;

    @Override
    public void refreshFragment() {
        // The filter is emptied before the requests, so the dashboard request asks for all assets
        // and the chooser list is loaded again from page 0.
        deviceIds.clear();
        pn=0;
        process(1);
        process(0);
    }

    /**
     * Reloads the dashboard with the current filter and leaves the asset list as it is.
     */
    public void refreshFragmentNoChange() {
        process(0);
    }


    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance=this;
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);
        title="Dashboard";
    }

    @Override
    public void buildViews() {
        // A rebuilt view starts with no filter.
        deviceIds.clear();
        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        FontTextView tv_select_device =  rootView.findViewById(R.id.tv_select_device);
        ll_bottom_sheet =  rootView.findViewById(R.id.ll_bottom_sheet);
        appbar =  rootView.findViewById(R.id.appbar);
        tv_device_selected_name = rootView.findViewById(R.id.tv_device_selected_name);
        dashboard_data_container = (LinearLayout) findViewById(R.id.dashboard_data_container);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);

        view_overlay =  rootView.findViewById(R.id.view_overlay);
        pb =  rootView.findViewById(R.id.pb);

        TextView tv_selected =  rootView.findViewById(R.id.tv_selected);
        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                // Opening the sheet also expands the app bar.
                appbar.setExpanded(true);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                animation.setInterpolator(new LinearInterpolator());

                // Pending choices from an earlier opening are discarded, so the chooser starts
                // from each asset's applied selected flag.
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();

                ll_bottom_sheet.startAnimation(animation);
            }
        });

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomSheet(true);
            }
        });

        RecyclerView recyclerView =  rootView.findViewById(R.id.rv_layout);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));


        mAdapter = new AssetChooserAdapter(myAssets, activity);
        recyclerView.setAdapter(mAdapter);

        // On each scroll, pending choices in asset_temp_list are copied onto the matching Asset
        // objects; ids with no entry keep their current flag.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for(Asset asset:myAssets){
                    if(mAdapter.asset_temp_list.get(asset.getId())!=null){
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                    }
                }
            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // Clear unticks every asset and empties both the filter and the pending choices, but it
        // neither closes the sheet nor reloads the dashboard; the empty filter is sent with the
        // next dashboard request.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(Asset asset:myAssets){
                    if(asset.isSelected()){
                        asset.setSelected(false);
                    }
                }

                deviceIds.clear();
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Old rows are removed first, then one row is added for each map entry, in the map's iteration
     * order; an empty map leaves the container empty.
     */
    private void buildDashboard(DashboardResponse data) {
        dashboard_data_container.removeAllViews();
        Map<String, List<DifferentEntity>> dashboardData = data.getData();
        if (dashboardData.entrySet().iterator().hasNext()) {
            for (Map.Entry<String, List<DifferentEntity>> entry : dashboardData.entrySet()) {
                String dKey = entry.getKey();
                List<DifferentEntity> entityList = entry.getValue();
                buildDashboardRow(dKey, entityList);
            }
        }
    }

    private void buildDashboardRow(String dKey, List<DifferentEntity> entityList) {
        // Skipped when the fragment has no context, so a reply that arrives after detaching adds
        // nothing.
        if (getContext() != null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View rowContainer = inflater.inflate(R.layout.dashboard_row_container, dashboard_data_container, false);
            ((TextView) rowContainer.findViewById(R.id.dashboard_item_label)).setText(dKey);
            ((TextView) rowContainer.findViewById(R.id.dashboard_item_label)).setTextColor(TrackApplication.secondary);

            LinearLayout childRowContainer = rowContainer.findViewById(R.id.dashboard_child_container);
            // Tiles are added into the row's horizontal scroll container before the row itself is
            // attached.
            buildChildItems(childRowContainer, entityList, rowContainer);
            HorizontalScrollView hs = rowContainer.findViewById(R.id.h_s_view);
            hs.setHorizontalScrollBarEnabled(false);
            dashboard_data_container.addView(rowContainer);
        }
    }

    private void buildChildItems(LinearLayout childRowContainer, List<DifferentEntity> entityList, View rowContainer) {
        if (getContext() != null) {
            LayoutInflater childInflater = LayoutInflater.from(getContext());
            for (DifferentEntity entity : entityList) {
                View childItem = childInflater.inflate(R.layout.dashboard_row_child_item, childRowContainer, false);
                // Minimum tile width is the screen width divided by 3.8; for example 1080 px gives
                // 284.2, rounded to 284, so about 3.8 tiles fit across and the rest scroll
                // sideways.
                childItem.setMinimumWidth(Math.round((float)(dm.widthPixels/3.8)));
                ((TextView) childItem.findViewById(R.id.dashboard_item_value)).setText(entity.getValue().toString());
                ((TextView) childItem.findViewById(R.id.dashboard_item_labelBottom)).setText(entity.getLabelBottom().toString());
                ((TextView) childItem.findViewById(R.id.dashboard_item_labelBottom)).setTextColor(TrackApplication.secondary);
                ((TextView) childItem.findViewById(R.id.dashboard_label_top)).setText(entity.getLabelTop().toString());
                ((TextView) childItem.findViewById(R.id.dashboard_label_top)).setTextColor(TrackApplication.secondary);
                childRowContainer.addView(childItem);
            }
        }
    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * apply true applies the pending choices and reloads the dashboard. apply false only hides the
     * sheet.
     */
    public void closeBottomSheet(final boolean apply) {

        // Pending choices are copied onto the assets first; deviceIds is then rebuilt from every
        // selected asset, including ones selected earlier and not touched this time.
        if(apply){
            deviceIds.clear();
            for(Asset asset:myAssets){
                if(mAdapter.asset_temp_list.get(asset.getId())!=null){
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }


            for(Asset asset:myAssets){
                if(asset.isSelected()){
                    deviceIds.add(asset.getId());
                }
            }

        }

        // Hiding the sheet and reloading wait until the exit animation ends; isBottomSheetVisible
        // stays true until then.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;


                if(apply) {
                    // every asset selected is sent as no filter
                    if(deviceIds.size() == myAssets.size())
                        deviceIds.clear();
                    process(0);
                }
                else{
                    // With no filter applied, every asset touched in the sheet is reset to
                    // unselected, so choices that were not applied do not persist; untouched
                    // assets keep their flag.
                    if(deviceIds.size() == 0){
                        for(Asset asset:myAssets){
                            if(mAdapter.asset_temp_list.get(asset.getId())!=null){
                                asset.setSelected(false);
                            }
                        }
                    }
                    else{
                        // With a filter applied, changed choices go back to the applied selection.
                        for(Asset asset:myAssets){
                            if(mAdapter.asset_temp_list.get(asset.getId())!=null){
                                asset.setSelected(deviceIds.contains(asset.getId()));
                            }
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ll_bottom_sheet.startAnimation(animation);
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        // The loader is hidden for every reply, whatever its code or outcome.
        pb.setVisibility(View.GONE);
        if (Utils.handleResponse(this, apiError, response, activity, requestCode)) {
            switch (requestCode) {
                case 0:

                    // The label reflects the filter at the time of the reply: 0 ids shows the
                    // all-assets text, 1 id shows the matching asset's title, and more shows the
                    // count, e.g. 3 gives "3 " followed by the assets-selected text. If no asset
                    // matches the single id, the label stays unchanged.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                    } else if (deviceIds.size() == 1) {
                        for (Asset c : myAssets) {
                            if (c.getId() == deviceIds.get(0)) {
                                tv_device_selected_name.setText(c.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.assets_selected)));
                    }

                    // onResponse treats code 0 as the dashboard reply.
                    DashboardResponse d = (DashboardResponse) response;
                    buildDashboard(d);

                    break;
                case 1:
                    if (Utils.handleResponse(this, apiError, response, activity, requestCode)) {

                    DeviceListResponse deviceListResponse = (DeviceListResponse) response;
                    List<Asset> newAssetList = deviceListResponse.getData();
                    // On the first page, a list with more than one asset reveals the asset
                    // selector; with a single asset the selector keeps its layout visibility.
                    if (pn == 0) {
                        myAssets.clear();
                        if(newAssetList != null && newAssetList.size()>1)
                            rl_reff_selector.setVisibility(View.VISIBLE);
                    }

                    if(newAssetList != null)
                        myAssets.addAll(newAssetList);
                    mAdapter.notifyDataSetChanged();
                }
                    break;
            }
        }
    }


    @Override
    public void process(int index) {
        switch (index) {
            case 0:
                pb.setVisibility(View.VISIBLE);
                // The dashboard URL is read from the configured URL map under the key "dashboard",
                // and deviceIds is sent as the filter.
                TrackAPIManager.getInstance().dashboard(instance, app.getConfig().getUrls().get("dashboard"), app.getCurrentUser(), deviceIds);
                break;
            case 1:
                List<String> entity = new ArrayList<>();
                // Both vehicle and asset entities are requested; the index 1 passed as the request
                // code makes the reply land in case 1 of onResponse.
                entity.add("VEHICLE");
                entity.add("ASSET");

                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), entity, index);
                break;
        }
    }

    /**
     * Timeouts and network error dialogs need no extra handling here.
     */
    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * No entity is supplied for any index.
     */
    @Override
    public Object getEntity(int index) {
        return null;
    }
}
