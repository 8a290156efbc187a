/*
 * Shows the entry and exit geo targets attached to the current asset and lets the user attach or
 * detach them. buildData renders the asset's GtEnter and GtExit maps (key to title) as rows in two
 * flow layouts, each row with a remove button behind a confirmation. The add buttons open an
 * AssetGeoTargetAttachDialog with this dialog as its close listener, and the confirmed choice
 * comes back through onClose, which sends the request. Attach and detach calls use request type 0
 * for entry and 1 for exit. onResponse uses that type to replace the matching map on the asset and
 * then rebuilds both lists.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoTargetActionResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class AssetGeoTargetDialog extends Dialog implements APICallBack, OnDialogCloseListener {

    private AssetDetailActivity baseActivity;
    private TrackApplication application;
    /**
     * Self reference passed as the API callback and close listener from inside anonymous
     * listeners, where this would mean the listener.
     */
    private AssetGeoTargetDialog instance;
    /**
     * The attach dialog opened last, kept so that a new one replaces it instead of stacking.
     */
    private AssetGeoTargetAttachDialog geoDeviceSettingsListDialog;
    private FlowLayout ll_entry_list;
    private FlowLayout ll_exit_list;
   private TextView textView_cat;
   private TextView tv_geotarget_title;

    /**
     * Uses the login_dialog theme; the cast to AssetDetailActivity throws ClassCastException for
     * any other context.
     */
    public AssetGeoTargetDialog(Context context) {
        super(context, R.style.login_dialog);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (AssetDetailActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_geo_device_settings);
        setupView();
    }

    private void setupView() {
        ImageView iv_add_entry = findViewById(R.id.iv_add_entry_list);
        ImageView iv_add_exit = findViewById(R.id.iv_add_exit_list);

        View ll_geo_main = findViewById(R.id.ll_geo_settings_main);
        ll_geo_main.setBackgroundColor(application.background);

        ll_entry_list = findViewById(R.id.ll_entry_list);
        tv_geotarget_title = findViewById(R.id.tv_geotarget_title);
        ll_exit_list = findViewById(R.id.ll_exit_list);


        findViewById(R.id.iv_geotarget_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Both add buttons follow the asset_geo_attach permission through
        // Utils.getPermissionVisibility, which yields a View visibility value.
        iv_add_entry.setVisibility(Utils.getPermissionVisibility(baseActivity ,baseActivity.getResources().getString(R.string.asset_geo_attach)));
        iv_add_exit.setVisibility(Utils.getPermissionVisibility(baseActivity ,baseActivity.getResources().getString(R.string.asset_geo_attach)));

        // Exit uses attach type "exit" with request type 1, and entry uses "entry" with 0; the
        // request type later decides which map onResponse replaces.
        iv_add_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_cat = findViewById(R.id.tv_geo_exit);
                showSelectionDialog("exit", 1);
            }
        });
        iv_add_entry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textView_cat = findViewById(R.id.tv_geo_entry);
                showSelectionDialog("entry", 0);

            }
        });

        // When isBg is set the header background color is used, otherwise the slider color, for
        // the divider, the title text and the back icon tint; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        if(application.getConfig().getUi().isBg()){
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),findViewById( R.id.v_geotarget_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(),tv_geotarget_title);
            ((ImageView) findViewById(R.id.iv_geotarget_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(),findViewById( R.id.v_geotarget_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getSlider(),tv_geotarget_title);
            ((ImageView) findViewById(R.id.iv_geotarget_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The first render happens here, after the views and colors are set up.
        buildData();
    }


    /**
     * Rebuilds both lists from the asset's current alerts; it runs once at setup and again after
     * every accepted attach or detach response.
     */
    private void buildData() {
        // Clears old rows first so that a rebuild does not duplicate them.
        ll_entry_list.removeAllViews();
        ll_exit_list.removeAllViews();

        // An empty map shows a single placeholder text instead of rows.
        if (baseActivity.getAsset().getAlerts().getGtEnter().isEmpty()) {
            TextView textView = new TextView(baseActivity);
            // Users allowed to attach see the blank_geo hint, and others see blank_geo_default.
            if(Utils.getPermissionVisibility(baseActivity ,baseActivity.getResources().getString(R.string.asset_geo_attach))==View.VISIBLE){
                textView.setText(Utils.getLocaleValue(baseActivity  , baseActivity.getResources().getString(R.string.blank_geo)));
            }else {
                textView.setText(Utils.getLocaleValue(baseActivity  , baseActivity.getResources().getString(R.string.blank_geo_default)));
            }

            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            // Height is 40 dp converted to pixels and truncated by the cast, e.g. density 1.5
            // gives 60 px and 2.625 gives 105 px.
            FlowLayout.LayoutParams layoutParams =new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int) (40 * (baseActivity.getResources().getDisplayMetrics().density)));

            textView.setLayoutParams(layoutParams);
            ll_entry_list.addView(textView);
        } else {
            // Each map entry becomes one row, with the value shown as title and the key sent as
            // the target id on removal; entry is final so each remove listener keeps its own pair.
            for(final Map.Entry<String,String> entry : baseActivity.getAsset().getAlerts().getGtEnter().entrySet()){
                LayoutInflater vi = LayoutInflater.from(baseActivity);
                View view = vi.inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                // The remove button follows the same attach permission as the add buttons.
                iv_remove_geo.setVisibility(Utils.getPermissionVisibility(baseActivity ,baseActivity.getResources().getString(R.string.asset_geo_attach)));
                tv_geo_title.setText(entry.getValue());
                ll_entry_list.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation text is the confirm_detach string, a space, and the
                        // title in double quotes.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                // Detaches this key from the asset's entry targets with request
                                // type 0, so onResponse replaces GtEnter; the progress shown above
                                // is hidden in onResponse.
                                TrackAPIManager.getInstance().geoDeattach(instance, application.getConfig().getUrls().get("geo/deattach"), application.getCurrentUser(), entry.getKey(), baseActivity.getAsset().getId(),"entry",0);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.confirm_detach))+" \"" + entry.getValue() + "\"", null)   .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.confirm)));

                    }
                });

            }
        }


        // Same placeholder handling as the entry block, applied to the exit map.
        if (baseActivity.getAsset().getAlerts().getGtExit().isEmpty()) {
            TextView textView = new TextView(baseActivity);
            if(Utils.getPermissionVisibility(baseActivity ,baseActivity.getResources().getString(R.string.asset_geo_attach))==View.VISIBLE){
                textView.setText(Utils.getLocaleValue(baseActivity  , baseActivity.getResources().getString(R.string.blank_geo)));
            }else {
                textView.setText(Utils.getLocaleValue(baseActivity  , baseActivity.getResources().getString(R.string.blank_geo_default)));
            }

            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            FlowLayout.LayoutParams layoutParams  =new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,(int) (40 * (baseActivity.getResources().getDisplayMetrics().density)));
            textView.setLayoutParams(layoutParams);
            ll_exit_list.addView(textView);
        } else {
            // Same row building as for entry targets, but removals use attach type "exit".
            for(final Map.Entry<String,String> entry : baseActivity.getAsset().getAlerts().getGtExit().entrySet()){
                LayoutInflater vi = LayoutInflater.from(baseActivity);
                View view = vi.inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(entry.getValue());
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                iv_remove_geo.setVisibility(Utils.getPermissionVisibility(baseActivity ,baseActivity.getResources().getString(R.string.asset_geo_attach)));
                ll_exit_list.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                // Request type 1 sends the response to the GtExit branch; this
                                // message adds the title without quotes.
                                TrackAPIManager.getInstance().geoDeattach(instance, application.getConfig().getUrls().get("geo/deattach"), application.getCurrentUser(), entry.getKey(), baseActivity.getAsset().getId(), "exit",1);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.confirm_detach)) +" " + entry.getValue(), null)   .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.confirm)));

                    }
                });
            }
        }

    }


    /**
     * Dismisses any previous attach dialog before opening a new one, so at most one is tracked;
     * the new dialog reports back through onClose.
     */
    private void showSelectionDialog(String attachType, int processType) {
        if (geoDeviceSettingsListDialog != null) {
            geoDeviceSettingsListDialog.dismiss();
            geoDeviceSettingsListDialog = null;
        }
        geoDeviceSettingsListDialog = new AssetGeoTargetAttachDialog(baseActivity,attachType,instance,processType);
        geoDeviceSettingsListDialog.show();
    }


    @Override
    public void process(int requestType) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse entity, APIError error, int requestType) {
        // The progress from a confirmed attach or detach is hidden for every response before the
        // response is checked.
        Utils.hideProgress(baseActivity);
        // Only a response accepted by Utils.handleResponse changes the asset's alerts.
        if (Utils.handleResponse(this, error, entity, baseActivity, false, false, false, requestType,true,null)) {
            // Request types 0 and 1 are the only handled cases, and any other type is ignored.
            switch (requestType) {
                case 0: {
                    GeoTargetActionResponse geoResponse = (GeoTargetActionResponse) entity;
                    // The response data replaces the entry map as a whole, then both lists are
                    // redrawn from the asset.
                    baseActivity.getAsset().getAlerts().setGtEnter(geoResponse.getData());
                    buildData();
                    break;
                }
                case 1: {
                    GeoTargetActionResponse geoResponse = (GeoTargetActionResponse) entity;
                    // Same as the entry case, but the data replaces the exit map.
                    baseActivity.getAsset().getAlerts().setGtExit(geoResponse.getData());
                    buildData();
                    break;
                }
            }

        }

    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public Object getEntity(int request) {
        return null;
    }

    @Override
    public void onClose(String type, String id, int requestType) {
        TrackAPIManager.getInstance().geoDeattach(instance, application.getConfig().getUrls().get("geo/attach"), application.getCurrentUser(), id, baseActivity.getAsset().getId(), type, requestType);
    }
}
