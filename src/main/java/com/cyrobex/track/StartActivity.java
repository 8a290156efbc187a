/*
 * Runs the splash screen. It reads login and share values from the launch extras or a deep-link
 * URI, plays either a spinning loader or a logo-and-car animation depending on resource flags, and
 * 4000 ms after onStart asks TrackAPIManager for the config. The config comes back through
 * onResponse as request type 0 and is stored on the application together with a permission-key
 * index table. continueBuildingIntent then picks the next screen: block, share, home or login. In
 * school-user mode that screen starts at once. Otherwise the logo image is downloaded first, and
 * exitSplash either shows a notification dialog or starts the screen and finishes.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.DownloadCallBack;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.helper.ImageHelper;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.response.ConfigResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;
import com.taldator.sdk.TaldatorSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StartActivity extends AppCompatActivity implements APICallBack, TrackOlapActivity {

    /**
     * Delay in milliseconds between onStart and the process(0) call that sends the config request.
     */
    public static final int ANIMATION_DELAY = 4000;
    /**
     * Extra key that continueBuildingIntent removes from the launch intent once the home-screen
     * intent has been built.
     */
    public static String ACTION_EXT = "mx-ext";
    /**
     * Holds this activity, so process(0) registers it as the listener and config results arrive in
     * onResponse.
     */
    APICallBack apiCallBack;
    TrackApplication trackApplication;
    ImageView logoView;
    ImageView wheelOneView;
    ImageView wheelTwoView;
    LocalePreferences localePreferences;
    private MultiUserDialog multiUserDialog;
    private NotificationDialogHelper notificationDialogHelper;
    private String username = null;
    private String password = null;
    private String shareCode;
    private String shareMedium;
    /**
     * This field and rotateAnimation are only assigned in the school-user layout, and
     * continueBuildingIntent only touches them under the same flag.
     */
    private ImageView iv_loader;
    private RotateAnimation rotateAnimation;
    /**
     * Set by continueBuildingIntent and later read by exitSplash; while it is null, exitSplash
     * does nothing.
     */
    private ConfigResponse configResponse;
    /**
     * Bound to the looper of the thread that constructs the activity, which is the main thread, so
     * the delayed process(0) runs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        apiCallBack = this;
        // The cast requires the manifest's application class to be TrackApplication; otherwise it
        // throws ClassCastException at startup.
        trackApplication = (TrackApplication) this.getApplication();
        fullscreen();
        localePreferences = new LocalePreferences(StartActivity.this);
        if (getIntent() != null) {
            // Missing keys fall back to null, so each absent extra leaves its field null.
            if (getIntent().getExtras() != null) {
                username = getIntent().getExtras().getString("username", null);
                password = getIntent().getExtras().getString("password", null);
                shareCode = getIntent().getExtras().getString("share_code", null);
                shareMedium = getIntent().getExtras().getString("share_medium", null);

            }
            // Query parameters are read after the extras, so any data URI overwrites all four
            // fields, including with null. For example, extras carrying username "a" plus a URI
            // without a username leaves username null.
            Uri uri = getIntent().getData();
            if (uri != null) {
                username = uri.getQueryParameter("username");
                password = uri.getQueryParameter("password");
                shareCode = uri.getQueryParameter("share_code");
                shareMedium = uri.getQueryParameter("share_medium");
            }
        }

        // The same school_user flag is checked again in continueBuildingIntent, which keeps the
        // loader fields in step with the layout that created them.
        if (getResources().getBoolean(R.bool.school_user)) {
            setContentView(R.layout.activity_start_school_user);
            iv_loader = findViewById(R.id.iv_loader);

            // Pivots at the image centre (0.5 of its own width and height) and turns a full 360
            // degrees every 1000 ms at constant speed. It repeats until continueBuildingIntent
            // cancels it.
            rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            iv_loader.startAnimation(rotateAnimation);
        } else {
            setContentView(R.layout.activity_start);
            logoView = findViewById(R.id.iv_logo);
            Animation logoAnim = AnimationUtils.loadAnimation(StartActivity.this, R.anim.logo_anim);

            // Loaded before the listener is attached and declared final so the anonymous listener
            // can start it when the logo animation ends.
            final Animation carAnimation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.enter_in_left);

            logoAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The car group only appears after the logo animation finishes, so the two
                    // animations play one after the other.
                    if (getResources().getBoolean(R.bool.animate_car)) {
                        findViewById(R.id.rl_car_parent).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_car_parent).startAnimation(carAnimation);
                    } else {
                        findViewById(R.id.rl_car_parent).setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // With animate_car on, the progress bar is hidden and the spinning wheels act as the
            // loading indicator; with it off, the plain progress bar is shown instead.
            if (getResources().getBoolean(R.bool.animate_car)) {
                findViewById(R.id.pb).setVisibility(View.GONE);
                wheelOneView = findViewById(R.id.iv_wheel_1);
                wheelTwoView = findViewById(R.id.iv_wheel_2);

                // Both wheels and the car body are tinted with the same car_bg colour.
                wheelOneView.setColorFilter(ContextCompat.getColor(this, R.color.car_bg));
                wheelTwoView.setColorFilter(ContextCompat.getColor(this, R.color.car_bg));
                ((ImageView) findViewById(R.id.iv_car_splash)).setColorFilter(ContextCompat.getColor(this, R.color.car_bg));

                // Both wheels share one Animation instance, so they rotate in step.
                Animation animation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.rotate);
                wheelOneView.startAnimation(animation);
                wheelTwoView.startAnimation(animation);
            } else {
                findViewById(R.id.pb).setVisibility(View.VISIBLE);
            }
            // Started last, because its end is what triggers the car entry.
            logoView.startAnimation(logoAnim);
        }
        TaldatorSDK.getInstance(this).screen("Start");
        Utils.fetchLocation(this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TaldatorSDK.getInstance(this).onStart();
        // Every onStart posts a new delayed call, and onStop removes a call that has not run yet.
        // Coming back to the foreground therefore sends the config request again after another 4000 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                process(0);
            }
        }, ANIMATION_DELAY);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null clears every pending callback on this handler, and the only one it holds is
        // the delayed process(0).
        handler.removeCallbacksAndMessages(null);
        TaldatorSDK.getInstance(this).onStop();
    }

    public void fullscreen() {

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Nothing proceeds unless Utils.handleResponse accepts the response. Only request type 0
        // is handled, and its response is cast to ConfigResponse.
        if (Utils.handleResponse(this, error, response, StartActivity.this, true, requestType)) {
            if (requestType == 0) {
                ConfigResponse resp = (ConfigResponse) response;
                trackApplication.setConfig(resp);
                // The permission table is built before navigation starts, so it is already on the
                // application when the next screen opens.
                permissionKeyData();
                // Both branches end in continueBuildingIntent. Only the analytics user mapping
                // differs: id and email are mapped when a customer exists, and the user is
                // unmapped otherwise.
                if (resp.getCustomer() != null) {
                    Map<String, String> properties = new HashMap<>();
                    properties.put("id", resp.getCustomer().getId());
                    properties.put("email", resp.getCustomer().getEmail());
                    TaldatorSDK.getInstance(this).mapUser(properties);
                    continueBuildingIntent(resp);
                } else {
                    TaldatorSDK.getInstance(this).unMapUser();
                    continueBuildingIntent(resp);
                }
            }
        }
    }

    /**
     * Launch share values take priority. Stored preference values are used only when the launch
     * values do not qualify, and they are cleared once used, so they redirect a single time. The
     * medium must equal "share" ignoring case: medium "SHARE" with code "x1" gives ShareActivity
     * with shareCode "x1". If neither source qualifies, null is returned.
     */
    private Intent checkForShare() {
        Intent intent = null;
        if (Utils.isNotEmpty(shareCode) && Utils.isNotEmpty(shareMedium) && shareMedium.equalsIgnoreCase("share")) {
            intent = new Intent(StartActivity.this, ShareActivity.class);
            intent.putExtra("shareCode", shareCode);
        } else if (Utils.isNotEmpty(localePreferences.getShareCodeIntent()) && Utils.isNotEmpty(localePreferences.getShareMediumIntent()) && localePreferences.getShareMediumIntent().equalsIgnoreCase("share")) {
            // Read the stored code before the stored params are cleared
            String storedShareCode = localePreferences.getShareCodeIntent();
            localePreferences.unsetIntentParams();
            intent = new Intent(StartActivity.this, ShareActivity.class);
            intent.putExtra("shareCode", storedShareCode);
        }
        return intent;
    }

    /**
     * Precedence is block screen, then share screen, then login state. A null config is treated
     * like a logged-in one and leads to BaseActivity. Any intent from checkForShare is discarded
     * when the config carries a block.
     */
    private void continueBuildingIntent(ConfigResponse resp) {
        Intent intent = checkForShare();
        this.configResponse = resp;
        if (resp != null && resp.getBlock() != null) {
            intent = new Intent(StartActivity.this, AppBlockActivity.class);
        } else {
            if (intent == null) {
                if (resp == null || resp.isLoggedIn()) {
                    intent = new Intent(StartActivity.this, BaseActivity.class);
                    // The action extra is copied into a fresh Bundle and attached to the home
                    // intent.
                    if (getIntent().getStringExtra(BaseActivity.ACTION_EXT) != null) {
                        Bundle extras = new Bundle();
                        extras.putString(BaseActivity.ACTION_EXT, getIntent().getStringExtra(BaseActivity.ACTION_EXT));
                        intent.putExtras(extras);
                        getIntent().removeExtra(StartActivity.ACTION_EXT);
                    }
                } else {
                    // The login screen receives the launch username and password, either of which
                    // may be null.
                    intent = new Intent(StartActivity.this, LoginActivity.class);
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                }
            }
        }
        // School-user mode skips the logo download and exitSplash, so no notification dialog is
        // shown on this path.
        if (getResources().getBoolean(R.bool.school_user)) {
            rotateAnimation.cancel();
            rotateAnimation.reset();
            iv_loader.setVisibility(View.GONE);

            final Intent finalIntent3 = intent;
            startActivity(finalIntent3);
            overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
            StartActivity.this.finish();
        } else {
            // The download callback continues on both success and failure, so a failed logo
            // download still leaves the splash screen.
            List<String> imageUrls = new ArrayList<>();
            imageUrls.add(configResponse.getUi().getImages().getLogo());
            // Copied to a local variable the compiler treats as final, so the anonymous callback
            // can capture it.
            Intent finalIntent = intent;
            new ImageHelper().getInstance(StartActivity.this, new DownloadCallBack() {
                @Override
                public void onSuccess() {
                    exitSplashScreen(finalIntent);
                }

                @Override
                public void onFailed() {
                    exitSplashScreen(finalIntent);
                }
            }).downloadImages(imageUrls);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onNetworkErrorClose() {
        finish();
    }

    @Override
    public boolean isAvailable() {
        return !isFinishing();
    }

    @Override
    public void process(int phase) {
        if (phase == 0) {
            TrackAPIManager.getInstance().init(apiCallBack);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Left empty: the splash screen takes no action on logout.
     */
    @Override
    public void logout() {

    }

    @Override
    public void onLogOut(int code) {

    }

    /**
     * Any earlier dialog is dismissed and released before the new one is created, so at most one
     * is held. exitSplash calls this instead of starting the next screen, so the activity stays
     * open while the dialog is visible.
     */
    public void showNotificationDialog(CustomerResponse customer, Intent intent, String customerId) {

        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
            notificationDialogHelper = null;
        }
        notificationDialogHelper = new NotificationDialogHelper(StartActivity.this, customer, intent, customerId);
        notificationDialogHelper.show();
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int entityType) {
        return null;
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public boolean loaded() {
        return true;
    }

    /**
     * Follows the same replace-then-show pattern as the notification dialog. It also sets the
     * application's multi-user selection flag before the dialog appears.
     */
    public void showMutliUserDialog(Intent intent) {
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
        trackApplication.setSelectMultiUser(true);
        multiUserDialog = new MultiUserDialog(StartActivity.this, null, intent);
        multiUserDialog.show();
    }

    /**
     * With animate_car on, the car slides out and its group is hidden when the slide ends before
     * moving on; with it off, the splash exits immediately.
     */
    private void exitSplashScreen(Intent finalIntent) {
        if (getResources().getBoolean(R.bool.animate_car)) {
            final Intent finalIntent3 = finalIntent;
            Animation carAnimation = AnimationUtils.loadAnimation(StartActivity.this, R.anim.exit_in_right);
            carAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    findViewById(R.id.rl_car_parent).setVisibility(View.GONE);
                    exitSplash(finalIntent3);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            findViewById(R.id.rl_car_parent).startAnimation(carAnimation);
        } else {
            exitSplash(finalIntent);
        }
    }

    /**
     * A logged-in config whose customer has a notification shows the dialog and carries the
     * already built intent into it. Every other non-null config starts the intent with a fade and
     * finishes. A logged-in config must carry a customer, because getCustomer() is dereferenced
     * without a check.
     */
    private void exitSplash(Intent finalIntent2) {
        if (configResponse != null) {
            if (configResponse.isLoggedIn()) {
                if (configResponse.getCustomer().getNotification() != null) {
                    showNotificationDialog(configResponse.getCustomer(), finalIntent2, configResponse.getCustomer().getCustomerId());
                } else {
                    startActivity(finalIntent2);
                    overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
                    StartActivity.this.finish();
                }
            } else {
                startActivity(finalIntent2);
                overridePendingTransition(R.anim.start_animation_fade_in, R.anim.start_animation_fade_out);
                StartActivity.this.finish();
            }
        }
    }

    /**
     * Builds an ordered table from permission key to its position in the list below, and stores it
     * on the application each time a config arrives. Appending a key keeps every existing index;
     * inserting or removing one in the middle shifts all later indices.
     */
    private void permissionKeyData() {
        List<String> keys = new ArrayList<>();
        // The first key gets index 0: asset_view is 0, asset_detail is 1 and insight_view is 18.
        keys.add("asset_view");
        keys.add("asset_detail");
        keys.add("asset_add");
        keys.add("asset_update");
        keys.add("asset_delete");
        keys.add("asset_live");
        keys.add("asset_playback");
        keys.add("asset_setting_view");
        keys.add("asset_setting_update");
        keys.add("asset_device_attach");
        keys.add("asset_geo_attach");
        keys.add("asset_summary_view");
        keys.add("asset_trip_view");
        keys.add("asset_alert_view");
        keys.add("asset_alert_update");
        keys.add("asset_report_view");
        keys.add("asset_share");
        keys.add("asset_immobilizer");
        keys.add("insight_view");
        keys.add("employee_track");

        // Numbering simply continues: customer_view gets index 20, because twenty asset and
        // employee keys come before it.
        keys.add("customer_view");
        keys.add("customer_add");
        keys.add("customer_update");
        keys.add("customer_user_view");
        keys.add("customer_user_add");
        keys.add("customer_user_update");
        keys.add("customer_user_delete");

        keys.add("task_type_view");
        keys.add("task_type_add");
        keys.add("task_type_update");
        keys.add("task_view");
        keys.add("task_add");
        keys.add("task_update");

        keys.add("expense_type_view");
        keys.add("expense_type_add");
        keys.add("expense_type_update");
        keys.add("expense_view");
        keys.add("expense_add");
        keys.add("expense_update");
        keys.add("expense_comment");

        keys.add("service_request_type_view");
        keys.add("service_request_type_add");
        keys.add("service_request_type_update");
        keys.add("service_request_view");
        keys.add("service_request_add");
        keys.add("service_request_update");
        keys.add("service_request_notes");
        keys.add("service_request_stage_update");

        keys.add("broadcast_view");
        keys.add("broadcast_add");
        keys.add("broadcast_update");
        keys.add("broadcast_delete");
        keys.add("broadcast_msg_view");
        keys.add("broadcast_msg_send");
        keys.add("broadcast_msg_delete");
        keys.add("chat_view");
        keys.add("chat_msg_send");
        keys.add("chat_msg_view");

        keys.add("attendance_view");
        keys.add("attendance_add");
        keys.add("attendance_update");
        keys.add("leave_view");
        keys.add("leave_update");
        keys.add("leave_summary_view");

        keys.add("feed_view");

        keys.add("group_view");
        keys.add("group_add");
        keys.add("group_update");

        keys.add("place_view");
        keys.add("place_add");
        keys.add("place_update");
        keys.add("place_delete");

        keys.add("geofence_view");
        keys.add("geofence_add");
        keys.add("geofence_update");
        keys.add("geofence_delete");

        keys.add("report_view");
        keys.add("report_add");
        keys.add("report_update");
        keys.add("report_delete");
        keys.add("report_detail_view");

        keys.add("route_view");

        keys.add("user_view");
        keys.add("user_add");
        keys.add("user_update");
        keys.add("user_delete");

        keys.add("workflow_view");
        keys.add("workflow_add");
        keys.add("workflow_update");
        keys.add("workflow_stage_add");
        keys.add("workflow_stage_update");
        keys.add("workflow_stage_delete");
        keys.add("workflow_stage_swap");

        keys.add("org_setting_view");
        keys.add("org_setting_update");
        keys.add("org_setting_leave_view");
        keys.add("org_setting_leave_add");
        keys.add("org_setting_leave_update");
        keys.add("org_setting_leave_delete");
        keys.add("org_setting_holiday_view");
        keys.add("org_setting_holiday_add");
        keys.add("org_setting_holiday_update");
        keys.add("org_setting_holiday_delete");
        keys.add("org_setting_non_working_view");
        keys.add("org_setting_non_working_add");
        keys.add("org_setting_non_working_update");
        keys.add("org_setting_non_working_delete");
        keys.add("org_setting_tag_view");
        keys.add("org_setting_tag_add");
        keys.add("org_setting_tag_update");

        keys.add("tracker_view");
        keys.add("tracker_update");
        keys.add("fuel_setting_view");
        keys.add("fuel_setting_update");
        keys.add("settings_profile_update");
        keys.add("settings_password_update");
        keys.add("setting_stoppage_update");
        keys.add("asset_speed");
        keys.add("asset_filter_limited");
        keys.add("asset_route_attach");

        keys.add("vehicle_view");
        keys.add("asset_edit");

        keys.add("domestic_type_view");
        keys.add("domestic_type_add");
        keys.add("domestic_type_update");
        keys.add("domestic_help_view");
        keys.add("domestic_help_add");
        keys.add("domestic_help_update");
        keys.add("domestic_help_attach_customer");
        keys.add("domestic_help_dettach_customer");
        keys.add("domestic_help_gate_pass");
        keys.add("domestic_help_entry");
        keys.add("domestic_help_upload_document");
        keys.add("domestic_help_update_document");
        keys.add("domestic_help_document_view");
        keys.add("domestic_help_customer_view");
        keys.add("domestic_help_attendance_view");
        keys.add("domestic_help_review");
        keys.add("domestic_help_history");

        keys.add("document_type_view");
        keys.add("document_type_add");
        keys.add("document_type_update");


        // Single-key groups still take one index each, the same as keys inside larger groups.
        keys.add("billing");

        keys.add("onboard");

        keys.add("customer_delete");
        keys.add("customer_user_password_reset");
        keys.add("customer_user_force_logout");
        keys.add("visitor_view");
        keys.add("visitor_add");
        keys.add("visitor_update");
        keys.add("visitor_entry_in");
        keys.add("visitor_entry_out");
        keys.add("visitor_type_view");
        keys.add("visitor_type_add");
        keys.add("visitor_type_update");
        keys.add("vistor_add");
        keys.add("visitor_company_view");
        keys.add("visitor_company_add");
        keys.add("visitor_company_update");
        keys.add("employee_gate_pass");

        keys.add("expense_advance_payment_view");
        keys.add("expense_advance_payment_add");
        keys.add("expense_advance_payment_update");
        keys.add("expense_payment_type_view");
        keys.add("expense_payment_type_create");
        keys.add("expense_payment_type_update");

        keys.add("order_view");
        keys.add("order_create");
        keys.add("order_update");
        keys.add("order_type_view");
        keys.add("order_type_create");
        keys.add("order_type_update");
        keys.add("product_view");
        keys.add("produc_create");
        keys.add("product_update");

        keys.add("driver_view");
        keys.add("driver_create");
        keys.add("driver_update");
        keys.add("driver_attach");
        keys.add("driver_dettach");

        keys.add("vehicle_document_view");
        keys.add("vehicle_document_upload");
        keys.add("vehicle_document_update");
        keys.add("employee_document_view");
        keys.add("employee_document_upload");
        keys.add("employee_document_update");
        keys.add("emp_customer_document_view");
        keys.add("emp_customer_document_upload");
        keys.add("emp_customer_document_update");
        keys.add("asset_document_view");
        keys.add("asset_document_upload");
        keys.add("asset_document_update");

        keys.add("route_update");
        keys.add("route_create");
        keys.add("route_user_attach");
        keys.add("route_stoppage_user_attach");

        keys.add("daily_activity_report");

        keys.add("customer_user_leave_view");
        keys.add("customer_user_leave_add");
        keys.add("customer_user_leave_update");
        keys.add("customer_user_leave_remove");

        keys.add("emp_leads_view");
        keys.add("emp_leads_add");
        keys.add("emp_leads_update");
        keys.add("emp_leads_stage_update");
        keys.add("emp_leads_task_view");
        keys.add("emp_lead_contact_view");
        keys.add("emp_lead_contact_add");
        keys.add("emp_lead_contact_update");
        keys.add("emp_leads_source_view");
        keys.add("emp_leads_source_add");
        keys.add("emp_leads_source_update");
        keys.add("emp_leads_document_view");
        keys.add("emp_leads_document_upload");
        keys.add("emp_leads_document_update");

        keys.add("task_delete");
        keys.add("task_uploaded_data_edit");

        keys.add("employee_imei_unlock");

        keys.add("customer_user_support_view");
        keys.add("customer_user_support_add");
        keys.add("customer_user_support_update");

        // LinkedHashMap keeps the list's order, so iterating the table gives back the keys in
        // index order.
        LinkedHashMap<String, Integer> permissionKeys = new LinkedHashMap<>();

        // If a key appeared twice, put would keep the key's first position in the map but
        // overwrite its index with the later one.
        for (int i = 0; i < keys.size(); i++) {
            permissionKeys.put(keys.get(i), i);
        }
        // The complete table replaces whatever the application held from an earlier config.
        trackApplication.setPermissionKeys(permissionKeys);
    }

}
