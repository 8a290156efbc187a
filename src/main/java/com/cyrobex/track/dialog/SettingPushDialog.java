/*
 * Lets the user turn one category of push notifications on or off, fleet when pushType is 1 and
 * employee when it is 0, along with per-item toggles. buildPush seeds the shared map
 * pushFleetSettings from the application's stored master flag and per-item settings. Every
 * checkbox listener writes its new state back into that same map. The update button trims the map
 * when the master flag is off, then process sends it to the configured update_settings URL with
 * this dialog as callback. onResponse copies the returned customer's name, matching account and
 * app settings into the application, refreshes the menu and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PushSettings;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SettingPushDialog extends Dialog implements APICallBack {

    /**
     * Lets the anonymous listeners refer to the dialog; onResponse sets it to null after
     * dismissing, so that dismiss happens at most once.
     */
    private SettingPushDialog instance = this;
    private String headerTitle;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private LinearLayout ll_push_fleet, ll_notification;
    /**
     * Request body for updateSettings: the master flag under "push" or "emp_push" plus one Boolean
     * per PushSettings key. buildPush refills it and the checkbox listeners update it in place.
     */
    private Map<String, Object> pushFleetSettings = new HashMap<>();
    private CheckBox tb_notification;
    /**
     * Chooses both the data source and the master key: 1 means fleet and "push", 0 means employee
     * and "emp_push".
     */
    private int pushType = -1;

    public SettingPushDialog(Context c, String headerTitle, int pushType) {
        super(c, android.R.style.Theme_Black_NoTitleBar);
        // Android requires window features to be requested before any content is set, so this runs
        // in the constructor, ahead of setContentView in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity; any other Context fails here with
        // ClassCastException.
        baseActivity = ((BaseActivity) c);
        application = (TrackApplication) baseActivity.getApplication();
        this.headerTitle = headerTitle;
        this.pushType = pushType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_push_fleet);
        View header = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        View viewBoarder = findViewById(R.id.view_boarder);
        // Header colours come as strings from the app config; Color.parseColor below throws
        // IllegalArgumentException if one is not a valid colour.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader()
                .getBg(), header);
        TextView tv_title = findViewById(R.id.title);
        tv_title.setText(headerTitle);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
                .getSlider()));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader()
                .getTitle(), tv_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        // The border under the header takes the header background colour when the UI bg flag is
        // set, otherwise the slider colour.
        if (application.getConfig().getUi().isBg()) {
            viewBoarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            viewBoarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        ll_push_fleet = findViewById(R.id.ll_push_fleet);
        tb_notification = findViewById(R.id.tb_notification);
        ll_notification = findViewById(R.id.ll_notification);
        FontButton btn_update = findViewById(R.id.btn_update);
        FontTextView tv_push_title = findViewById(R.id.tv_push_title);
        // For any pushType other than 0 or 1 nothing is built, so the map stays empty and the
        // layout keeps its default rows.
        if (pushType == 1) {
            buildPush(application.getFleetPush(), application.getFleetPushSettings());
            tv_push_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.push_fleet)));
        } else if (pushType == 0) {
            buildPush(application.getEmployeePush(), application.getEmpPushSettings());
            tv_push_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_push)));
        }
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pushType == 1) {
                    // Compares the master flag that buildPush stored, which may be absent. When the
                    // master flag is off, the per-item flags are dropped so only {"push": false} (or
                    // {"emp_push": false}) is sent.
                    if (Boolean.FALSE.equals(pushFleetSettings.get("push"))) {
                        pushFleetSettings.clear();
                        pushFleetSettings.put("push", false);
                    }
                } else {
                    // Same trimming for the employee key; every pushType other than 1 lands in
                    // this branch.
                    if (Boolean.FALSE.equals(pushFleetSettings.get("emp_push"))) {
                        pushFleetSettings.clear();
                        pushFleetSettings.put("emp_push", false);
                    }
                }
                // Request code 0 is the only one this dialog sends, and onResponse does not check
                // it.
                process(0);
            }
        });
    }

    /**
     * Rebuilds the rows from scratch. When isEnabled is null the whole notification section is
     * hidden and the map stays empty, so Update would send an empty map. Example: isEnabled true
     * with entries k1=false and k2=true yields {"push": true, k1: false, k2: true}; unchecking the
     * master box and pressing Update then sends only {"push": false}.
     */
    private void buildPush(Boolean isEnabled, Map<String, PushSettings> map) {
        ll_push_fleet.removeAllViews();
        pushFleetSettings.clear();
        if (isEnabled != null) {
            ll_notification.setVisibility(View.VISIBLE);
            if (pushType == 1) {
                pushFleetSettings.put("push", isEnabled);
            } else {
                pushFleetSettings.put("emp_push", isEnabled);
            }
            // The listener is attached before setChecked so the initial state can drive expand or
            // collapse. CompoundButton calls it only when the checked state really changes, so if
            // the box already matches isEnabled no expand or collapse runs.
            tb_notification.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        Utils.expandText(ll_push_fleet);
                    } else {
                        Utils.collapseText(ll_push_fleet);
                    }
                    if (pushType == 1) {
                        pushFleetSettings.put("push", b);
                    } else {
                        pushFleetSettings.put("emp_push", b);
                    }
                }
            });
            tb_notification.setChecked(isEnabled);
            if (map != null && !map.isEmpty()) {
                ll_push_fleet.setVisibility(View.VISIBLE);
                for (Map.Entry<String, PushSettings> entry : map.entrySet()) {
                    // Seeding from the stored state means untouched items are still sent with
                    // their current value.
                    pushFleetSettings.put(entry.getKey(), entry.getValue().isEnable());
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_push_notification, null);
                    FontTextView tv_notification_name = view.findViewById(R.id.tv_notification_name);
                    CheckBox cb_notification = view.findViewById(R.id.cb_notification);
                    // Every inflated row carries the same checkbox id from the layout; a fresh id
                    // keeps the rows distinct for Android's id-keyed view state saving.
                    cb_notification.setId(generateViewId());
                    tv_notification_name.setText(entry.getValue().getTitle());
                    cb_notification.setChecked(entry.getValue().isEnable());
                    cb_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            // Each listener captures its own entry, so it updates only that item's
                            // key.
                            pushFleetSettings.put(entry.getKey(), b);
                        }
                    });
                    ll_push_fleet.addView(view);
                }
            } else {
                ll_push_fleet.setVisibility(View.GONE);
            }
        } else {
            ll_notification.setVisibility(View.GONE);
        }
    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Hands out ids from 1 up to 0x00FFFFFF without locking: it reads the counter, computes the
     * next value and publishes it with compareAndSet. Example: when the counter holds 0x00FFFFFF,
     * that value is returned and the counter becomes 1.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // Keep generated IDs within the lower 24 bits.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            // compareAndSet fails if another thread moved the counter after the read. The loop
            // then retries with the fresh value, so concurrent callers never receive the same id
            // before a wrap.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        if (Utils.handleResponse(instance, apiError, response, baseActivity, requestCode)) {
            if (response != null) {
                // The cast assumes updateSettings replies with a CustomerResponse; any other
                // subtype would throw ClassCastException.
                CustomerResponse res = (CustomerResponse) response;
                application.getCurrentUser().setFirstName(res.getFirstName());
                application.getCurrentUser().setLastName(res.getLastName());
                // Only the account whose customer id matches the current user's is stored. If
                // several match, the last one wins; if none match, the user's account is left
                // unchanged.
                for (Account account : res.getAccounts()) {
                    if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                        application.getCurrentUser().setAccount(account);
                    }
                }
                application.setSettings(res.getAppSettings());
                baseActivity.refreshMenuUser();
                // Dismisses only if still open, then drops the reference so a later response
                // cannot dismiss again.
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                    instance = null;
                }
            }
        }
    }

    @Override
    public void process(int requestCode) {
        // Sends pushFleetSettings as edited by the checkboxes and the Update trimming, with the
        // URL looked up under the "update_settings" key of the configured URL map.
        TrackAPIManager.getInstance().updateSettings(instance, pushFleetSettings,
                application.getConfig().getUrls().get("update_settings"), application.getCurrentUser(), requestCode);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

}
