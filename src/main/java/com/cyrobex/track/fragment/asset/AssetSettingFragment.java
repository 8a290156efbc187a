/*
 * Shows and edits the settings of the asset held by the hosting AssetDetailActivity: alert
 * switches with a max speed and a parking window, tracker attach and detach, immobilizer commands,
 * a ride share link, share notifications and driver attachment. buildViews binds the layout views
 * and wires their listeners. refreshFragment later copies the activity's current Asset into those
 * views, but the form part only runs while isRefresh is set, so later calls do not overwrite what
 * the user has typed. User actions fill shared fields (alert, immobilize, startTime, endTime and
 * the data map) and call process with an integer request code, which starts the matching
 * TrackAPIManager call. onResponse receives the same code back and either updates views directly
 * or sets isRefresh and asks the activity to run its own request 0. The listeners of cb_share and
 * cb_notification are detached while their state is restored, so a refresh sends no request.
 */
package com.cyrobex.track.fragment.asset;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.AssetGeoTargetDialog;
import com.cyrobex.track.dialog.AttachListAssetDialog;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.TrackerAttachDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Command;
import com.cyrobex.track.model.CommandRequest;
import com.cyrobex.track.model.DeviceAlert;
import com.cyrobex.track.model.Time;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontRadioButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.Calendar;

/**
 * Serves as its own OnClickListener for the two parking time views and as the
 * OnCheckedChangeListener for cb_share. It is also the APICallBack whose process and onResponse
 * share integer request codes, and the OnRouteAttachData target handed to AttachListAssetDialog,
 * which calls back through attachDriver.
 */
public class AssetSettingFragment extends GenericFragment implements OnClickListener, OnCheckedChangeListener, APICallBack, OnRouteAttachData
{
    /**
     * Values of type. refreshFragment stores DEATTACH when the asset reports an attached tracker
     * and ATTACH otherwise, and the attach button's click handler branches on it. Because ATTACH
     * is 0, which is also the int default of type, a click before the first refresh takes the
     * attach path.
     */
    private final int ATTACH = 0;
    private final int DEATTACH = 1;
    private FontTextView tv_attached_attached, tv_asset_status;
    private FontTextView tv_setting_alert, tv_speed, tv_immobilizer, tv_max_speed, tv_Kmh, tv_engine, tv_parking, tv_geofence, tv_setting_device, tv_subscription, tv_geo_sett;
    private FontBoldTextView tv_start, tv_end;
    private AssetDetailActivity baseActivity;
    private CheckBox cb_speed, cb_immobilizer_settings, cb_ignition, cb_parking, cb_geofence, cb_share, cb_notification;
    private EditText et_maxSpeed;
    private RelativeLayout rl_maxSpeed;
    private RelativeLayout rl_reff_immobilizer_settings;
    /**
     * Alert settings of the shown asset. refreshFragment takes them from the asset, and the apply
     * button reads their max speed, so apply depends on an earlier refresh. saveDeviceSetting
     * replaces this field with a DeviceAlert built from the form, and process(0) sends whatever
     * the field holds at that moment.
     */
    private DeviceAlert alert;
    private int type;
    private FontTextView tv_starting_date, tv_end_date;
    private FontTextView tv_link_text, tv_save_notification_setting, tv_link_heading;
    private LinearLayout ll_reff_alert_settings;
    private ImageView iv_alert_setting_arrow, iv_device_immobilizer_arrow;
    private ImageView iv_device_setting_arrow;
    private FontRadioButton rb_parking_all, rb_parking_custom;
    private View rl_parking;
    private LinearLayout ll_reff_device_settings, ll_reff_notification_settings, ll_immobilize_command;
    private LinearLayout ll_reff_immobilizer_settings;
    private TrackerAttachDialog trackerAttachDialog;
    /**
     * Tracker list returned by request 2, kept so showAvailableTracker can pass it to a new
     * TrackerAttachDialog.
     */
    private TrackerResponse trackerResponse;
    private AutoValidationEditText et_notification_title;
    private AssetGeoTargetDialog geoDeviceSettingsDialog;
    private View rl_ignition;
    private View rl_geofence;
    /**
     * Chosen parking window; null means no time has been picked. The pickers supply only the hour
     * and minute, so the date part is the day of picking or, after parkingTimeFillData, the date
     * inside the stored millis. saveDeviceSetting needs both values for a custom window.
     */
    private Calendar startTime;
    private Calendar endTime;
    /**
     * Immobilizer command built in the password dialog. process(1) sends this field, so it must be
     * assigned before that call.
     */
    private CommandRequest immobilize;
    /**
     * Password dialog, created on first use and then reused for every immobilizer command button.
     */
    private Dialog dialogImmobilizePass;
    private View rl_speed_parent;
    private FontTextView tv_regenerate_link;
    private FontTextView tv_setting_share;
    private View cv_geofence_settings;
    private LinearLayout ll_reff_share_settings, ll_reff_notification, ll_reff_link;
    private ImageView iv_share_setting_arrow, iv_tracker_notification_arrow;
    private View alert_container_parent;
    /**
     * Gate for the form fill in refreshFragment. It starts true, is cleared at the end of each
     * gated pass, and is set again before any action that asks the activity to run its request 0.
     * That way only the first refresh, and refreshes after a change, overwrite the form.
     */
    private boolean isRefresh = true;
    private CardView cv_immobilizer, cv_share_container_parent, cv_device_settings, cv_tracker_notification_parent;
    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The fragment calls AssetDetailActivity methods such as getAsset, process and
        // showDriverDialog, so it can only be hosted by that activity; any other host fails this
        // cast.
        baseActivity = (AssetDetailActivity) getActivity();
        // Inflated without a parent, so the layout root's own layout params are not resolved
        // against container.
        rootView = inflater.inflate(R.layout.fragmnet_device_setting, null);
    }


    @Override
    public void buildViews()
    {
        // Drops any parking window kept from an earlier view so that stale picks are not sent.
        // parkingTimeFillData sets both again from the asset when the parking alert is offered.
        startTime = null;
        endTime = null;
        et_notification_title = (AutoValidationEditText) findViewById(R.id.et_notification_title);
        rl_reff_immobilizer_settings = (RelativeLayout) findViewById(R.id.rl_reff_immobilizer_settings);
        ll_immobilize_command = (LinearLayout) findViewById(R.id.ll_immobilize_command);
        alert_container_parent = findViewById(R.id.alert_container_parent);
        cv_geofence_settings = findViewById(R.id.cv_geofence_settings);
        rl_speed_parent = findViewById(R.id.rl_speed_parent);
        rl_ignition = findViewById(R.id.rl_ignition);
        rl_parking = findViewById(R.id.rl_parking);
        rl_geofence = findViewById(R.id.rl_geofence);
        cb_share = (CheckBox) findViewById(R.id.cb_share);
        cb_notification = (CheckBox) findViewById(R.id.cb_notification);
        ll_reff_link = (LinearLayout) findViewById(R.id.ll_reff_link);
        iv_share_setting_arrow = (ImageView) findViewById(R.id.iv_share_setting_arrow);
        iv_tracker_notification_arrow = (ImageView) findViewById(R.id.iv_tracker_notification_arrow);

        ll_reff_share_settings = (LinearLayout) findViewById(R.id.ll_reff_share_settings);
        ll_reff_notification_settings = (LinearLayout) findViewById(R.id.ll_reff_notification_settings);
        ll_reff_notification = (LinearLayout) findViewById(R.id.ll_reff_notification);
        iv_alert_setting_arrow = (ImageView) findViewById(R.id.iv_alert_setting_arrow);
        iv_device_setting_arrow = (ImageView) findViewById(R.id.iv_device_setting_arrow);
        ll_reff_alert_settings = (LinearLayout) findViewById(R.id.ll_reff_alert_settings);
        RelativeLayout rl_device_settings = (RelativeLayout) findViewById(R.id.rl_device_settings);
        cv_device_settings = (CardView) findViewById(R.id.cv_device_settings);
        cv_share_container_parent = (CardView) findViewById(R.id.cv_share_container_parent);
        cv_tracker_notification_parent = (CardView) findViewById(R.id.cv_tracker_notification_parent);
        tv_setting_share = (FontTextView) findViewById(R.id.tv_setting_share);
        cv_immobilizer = (CardView) findViewById(R.id.cv_immobilizer);
        tv_link_heading = (FontTextView) findViewById(R.id.tv_link_heading);

        RelativeLayout rl_share_settings = (RelativeLayout) findViewById(R.id.rl_share_settings);
        RelativeLayout rl_tracker_notification = (RelativeLayout) findViewById(R.id.rl_tracker_notification);
        tv_starting_date = (FontTextView) findViewById(R.id.tv_starting_date);
        tv_end_date = (FontTextView) findViewById(R.id.tv_end_date);

        ll_reff_device_settings = (LinearLayout) findViewById(R.id.ll_reff_device_settings);


        RelativeLayout rl_alert_settings = (RelativeLayout) findViewById(R.id.rl_alert_settings);
        Button btn_apply = (Button) findViewById(R.id.btn_apply);
        iv_device_immobilizer_arrow = (ImageView) findViewById(R.id.iv_device_immobilizer_arrow);
        RelativeLayout rl_immobilizer_settings = (RelativeLayout) findViewById(R.id.rl_immobilizer_settings);
        ll_reff_immobilizer_settings = (LinearLayout) findViewById(R.id.ll_reff_immobilizer_settings);
        rl_maxSpeed = (RelativeLayout) findViewById(R.id.rl_maxSpeed);
        et_maxSpeed = (EditText) findViewById(R.id.etv_maxSpeed);
        cb_speed = (CheckBox) findViewById(R.id.cb_speed);
        cb_geofence = (CheckBox) findViewById(R.id.cb_geofence);
        cb_ignition = (CheckBox) findViewById(R.id.cb_ignition);
        cb_parking = (CheckBox) findViewById(R.id.cb_parking);
        cb_immobilizer_settings = (CheckBox) findViewById(R.id.cb_immobilizer_settings);
        tv_attached_attached = (FontTextView) findViewById(R.id.tv_attached_attached);
        tv_regenerate_link = (FontTextView) findViewById(R.id.tv_regenerate_link);
        tv_save_notification_setting = (FontTextView) findViewById(R.id.tv_save_notification_setting);

        tv_asset_status = (FontTextView) findViewById(R.id.tv_asset_status);
        tv_setting_alert = (FontTextView) findViewById(R.id.tv_setting_alert);
        tv_speed = (FontTextView) findViewById(R.id.tv_speed);
        tv_max_speed = (FontTextView) findViewById(R.id.tv_max_speed);
        tv_Kmh = (FontTextView) findViewById(R.id.tv_Kmh);
        tv_immobilizer = (FontTextView) findViewById(R.id.tv_immobilizer);
        tv_geo_sett = (FontTextView) findViewById(R.id.tv_geo_sett);
        tv_subscription = (FontTextView) findViewById(R.id.tv_subscription);
        tv_setting_device = (FontTextView) findViewById(R.id.tv_setting_device);
        tv_geofence = (FontTextView) findViewById(R.id.tv_geofence);
        tv_parking = (FontTextView) findViewById(R.id.tv_parking);
        tv_engine = (FontTextView) findViewById(R.id.tv_engine);
        tv_end = (FontBoldTextView) findViewById(R.id.tv_end);
        tv_start = (FontBoldTextView) findViewById(R.id.tv_start);
        tv_link_text = (FontTextView) findViewById(R.id.tv_link_text);


        final RadioGroup rb_parking_type = (RadioGroup) findViewById(R.id.radioGroup);
        // These time views are declared further down but bound here. Clicks on them reach this
        // class's onClick, which opens the matching picker.
        tv_start_time = (FontTextView) findViewById(R.id.tv_start_time);
        tv_end_time = (FontTextView) findViewById(R.id.tv_end_time);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        final LinearLayout ll_parking_date = (LinearLayout) findViewById(R.id.ll_parking_date);
        rb_parking_custom = (FontRadioButton) findViewById(R.id.rb_parking_custom);
        rb_parking_all = (FontRadioButton) findViewById(R.id.rb_parking_all);
        // The two radio listeners keep the date row in step with the parking choice: custom shows
        // ll_parking_date and all hides it. A programmatic setChecked, as in parkingTimeFillData,
        // runs them too.
        rb_parking_custom.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    ll_parking_date.setVisibility(View.VISIBLE);
                }
                else
                {
                    ll_parking_date.setVisibility(View.GONE);
                }
            }
        });

        rb_parking_all.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (!isChecked)
                {
                    ll_parking_date.setVisibility(View.VISIBLE);
                }
                else
                {
                    ll_parking_date.setVisibility(View.GONE);
                }
            }
        });


        // Without the asset_alert_update permission, the alert boxes and the max speed field are
        // disabled and apply is hidden, which makes the alert form read-only. With the permission,
        // the same views are enabled and apply is shown.
        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_alert_update)) == View.GONE)
        {
            btn_apply.setVisibility(View.GONE);
            cb_speed.setEnabled(false);
            cb_geofence.setEnabled(false);
            cb_ignition.setEnabled(false);
            cb_parking.setEnabled(false);
            et_maxSpeed.setEnabled(false);
        }
        else
        {
            btn_apply.setVisibility(View.VISIBLE);
            cb_speed.setEnabled(true);
            cb_geofence.setEnabled(true);
            cb_ignition.setEnabled(true);
            cb_parking.setEnabled(true);
            et_maxSpeed.setEnabled(true);
        }

        // The attach or detach button is shown or hidden according to the asset_device_attach
        // permission. Its label and its behaviour are set later in refreshFragment through type.
        tv_attached_attached.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_device_attach)));

        findViewById(R.id.iv_copy).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Copies whatever link text refreshFragment or the share response last put into
                // tv_link_text.
                Utils.copyToClipboard(baseActivity, tv_link_text.getText().toString(), Utils.getLocaleValue(baseActivity, getResources().getString(R.string.link_copied)));
            }
        });

        findViewById(R.id.iv_share).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Sends the asset's ride share description as plain text through the system
                // chooser. The text comes from the asset the activity holds at click time, not
                // from tv_link_text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, baseActivity.getAsset().getRideShareDesc());
                startActivity(Intent.createChooser(sendIntent, Utils.getLocaleValue(baseActivity, getResources().getString(R.string.share_via))));
            }
        });

        tv_attached_attached.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ATTACH asks the server for available trackers through request 2, and onResponse
                // then opens the tracker dialog with the result. DEATTACH sends request 3 only
                // after the user confirms.
                if (type == ATTACH)
                {
                    process(2);
                }
                else if (type == DEATTACH)
                {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack()
                    {
                        @Override
                        public void onYes()
                        {
                            process(3);
                        }

                        @Override
                        public void onNo()
                        {
                        }
                    }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, getResources().getString(R.string.confirm_deattch)), null).show(getActivity().getSupportFragmentManager(),
                                    Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
                }
            }
        });


        // Shows the max speed row only while the speed alert is on. The setChecked call in
        // refreshFragment also runs this listener, so the row follows the stored alert.
        cb_speed.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    rl_maxSpeed.setVisibility(View.VISIBLE);
                }
                else
                {
                    rl_maxSpeed.setVisibility(View.GONE);

                }
            }
        });

        // Turning parking on shows the radio group, and shows the date row only when custom is
        // selected; with rb_parking_all checked, the row ends up hidden. Turning parking off hides
        // both.
        cb_parking.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    rb_parking_type.setVisibility(View.VISIBLE);
                    ll_parking_date.setVisibility(View.VISIBLE);

                    if (rb_parking_all.isChecked())
                    {
                        ll_parking_date.setVisibility(View.GONE);
                    }
                    else
                    {
                        ll_parking_date.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    rb_parking_type.setVisibility(View.GONE);
                    ll_parking_date.setVisibility(View.GONE);
                }
            }
        });

        btn_apply.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // An empty max speed is refilled from the stored alert, so a stored 80 becomes the
                // text 80 and saveDeviceSetting has a number to parse. This reads alert, which
                // refreshFragment sets from the asset.
                if (et_maxSpeed.getText() == null || et_maxSpeed.getText().toString().isEmpty())
                {
                    et_maxSpeed.setText("" + alert.getMaxSpeed());
                    et_maxSpeed.setSelection(et_maxSpeed.getText().length());
                }

                saveDeviceSetting();
            }
        });

        // Regenerating the link runs the same expiry flow as ticking the share box, ending in
        // request 4 with a new expiry time.
        tv_regenerate_link.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                shareAsset();
            }
        });

        // Tapping this header toggles ll_reff_device_settings through Utils.collapseText or
        // Utils.expandText, depending on its current visibility, and rotates its arrow, passing
        // true when collapsing. The next three header handlers follow the same pattern for their
        // own body and arrow.
        rl_alert_settings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ll_reff_device_settings.getVisibility() == View.VISIBLE)
                {
                    Utils.collapseText(ll_reff_device_settings);
                    Utils.rotateArrow(iv_alert_setting_arrow, true);
                }
                else
                {
                    Utils.expandText(ll_reff_device_settings);
                    Utils.rotateArrow(iv_alert_setting_arrow, false);
                }
            }
        });

        rl_immobilizer_settings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ll_reff_immobilizer_settings.getVisibility() == View.VISIBLE)
                {
                    Utils.collapseText(ll_reff_immobilizer_settings);
                    Utils.rotateArrow(iv_device_immobilizer_arrow, true);
                }
                else
                {
                    Utils.expandText(ll_reff_immobilizer_settings);
                    Utils.rotateArrow(iv_device_immobilizer_arrow, false);
                }
            }
        });

        rl_share_settings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ll_reff_share_settings.getVisibility() == View.VISIBLE)
                {
                    Utils.collapseText(ll_reff_share_settings);
                    Utils.rotateArrow(iv_share_setting_arrow, true);
                }
                else
                {
                    Utils.expandText(ll_reff_share_settings);
                    Utils.rotateArrow(iv_share_setting_arrow, false);
                }
            }
        });

        rl_tracker_notification.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ll_reff_notification_settings.getVisibility() == View.VISIBLE)
                {
                    Utils.collapseText(ll_reff_notification_settings);
                    Utils.rotateArrow(iv_tracker_notification_arrow, true);
                }
                else
                {
                    Utils.expandText(ll_reff_notification_settings);
                    Utils.rotateArrow(iv_tracker_notification_arrow, false);
                }
            }
        });

        // A non-empty title is required. Request 7 reads the checkbox and the title when it is
        // sent, so the saved values are whatever the form shows at this tap.
        tv_save_notification_setting.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (Utils.isNotEmpty(et_notification_title.getText().toString()))
                {
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                    process(7);
                }
                else
                {
                    GenericToast.getInstance(baseActivity).show(getResources().getString(R.string.enter_title), Toast.LENGTH_SHORT);
                }
            }
        });

        rl_device_settings.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (ll_reff_alert_settings.getVisibility() == View.VISIBLE)
                {
                    Utils.collapseText(ll_reff_alert_settings);
                    Utils.rotateArrow(iv_device_setting_arrow, true);
                }
                else
                {
                    Utils.expandText(ll_reff_alert_settings);
                    Utils.rotateArrow(iv_device_setting_arrow, false);
                }
            }
        });

        // The geofence card opens a fresh AssetGeoTargetDialog. refreshFragment hides the card
        // unless both the asset key and the account feature allow geofencing.
        findViewById(R.id.cv_geofence_settings).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showGeoTargetDialog();
            }
        });

        iv_attach_driver = (ImageView) findViewById(R.id.iv_attach_driver);
        cv_driver_settings = (CardView) findViewById(R.id.cv_driver_settings);
        iv_reset_driver = (ImageView) findViewById(R.id.iv_reset_driver);
        tv_driver_name = (FontTextView) findViewById(R.id.tv_driver_name);
        RelativeLayout rl_driver = (RelativeLayout) findViewById(R.id.rl_driver);

        // Opens the list dialog with this fragment as its OnRouteAttachData target, so a finished
        // attach arrives in attachDriver.
        iv_attach_driver.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showRouteListingDialog(1);
            }
        });

        iv_reset_driver.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Detaching needs the asset id and an attached driver with an id, since request 6
                // sends both. The confirmation text is the localized detach message followed by
                // the driver's name in double quotes.
                if (baseActivity.getAsset().getId() != null && baseActivity.getAsset().getDriver() != null && baseActivity.getAsset().getDriver().getId() != null)
                {

                    ConfirmDialog.newInstance(new ConfirmDialogCallBack()
                    {
                        @Override
                        public void onYes()
                        {
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            process(6);

                        }

                        @Override
                        public void onNo()
                        {

                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + baseActivity.getAsset().getDriver().getName() + "\"", null).show(baseActivity.getSupportFragmentManager(),
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

                }

            }
        });

        // Tapping the driver row opens the activity's driver dialog for the attached driver.
        // Nothing happens when no driver with an id is set.
        rl_driver.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (baseActivity.getAsset().getDriver() != null && baseActivity.getAsset().getDriver().getId() != null)
                {
                    baseActivity.showDriverDialog(baseActivity.getAsset().getDriver().getId(), false);
                }
            }
        });
    }

    /**
     * Driver card views, bound in buildViews and shown or hidden by refreshDriver.
     */
    private CardView cv_driver_settings;
    private ImageView iv_attach_driver;
    private ImageView iv_reset_driver;
    private FontTextView tv_driver_name, tv_start_time, tv_end_time;
    /**
     * Current attach list dialog. showRouteListingDialog dismisses it before opening another, so
     * at most one is open from this fragment.
     */
    private AttachListAssetDialog attachListAssetDialog;

    /**
     * The int is passed unchanged to AttachListAssetDialog; the only caller in this class passes
     * 1.
     */
    private void showRouteListingDialog(int i)
    {
        if (attachListAssetDialog != null)
        {
            attachListAssetDialog.dismiss();
            attachListAssetDialog = null;
        }
        attachListAssetDialog = new AttachListAssetDialog(baseActivity, this, i);
        attachListAssetDialog.show();

    }

    /**
     * Rebuilds the command buttons from the asset's immobilizer commands. Calling removeAllViews
     * first keeps repeated refreshes from stacking duplicate buttons. Each command gets one
     * inflated row whose button shows the command's label and, when clicked, opens the password
     * dialog for that command's cmd string.
     */
    private void immobilizerCommandView()
    {
        ll_immobilize_command.removeAllViews();
        if (baseActivity.getAsset().getImCommands() != null)
        {
            for (final Command command : baseActivity.getAsset().getImCommands())
            {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.immobilize_command_view, null);
                FontButton btn_immobilize_apply = (FontButton) view.findViewById(R.id.btn_immobilize_apply);
                btn_immobilize_apply.setText(command.getLabel());
                btn_immobilize_apply.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        createDialogImmobilizePass(command.getCmd());
                    }
                });

                ll_immobilize_command.addView(view);
            }
        }
    }

    /**
     * Only the two time views are registered with this listener, and the base class handles the
     * click first.
     */
    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.tv_start_time:
                timePickerStart();
                break;

            case R.id.tv_end_time:
                timePickerEnd();
                break;
        }
    }

    /**
     * Opens a 12-hour picker seeded from the last start time, or from the current time when none
     * is set.
     */
    private void timePickerStart()
    {
        Calendar calendar = Calendar.getInstance();
        if (startTime != null)
        {
            calendar = startTime;
        }
        TimePickerDialog gpsTimePickerDialog = new TimePickerDialog(baseActivity, new OnTimeSetListener()
        {

            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute)
            {
                // The result is today's date with the picked hour and minute, while seconds and
                // milliseconds keep the current clock: picking 9:30 at 14:05:12 gives today at
                // 09:30:12. The text turns black to leave the hint styling.
                Calendar calender = Calendar.getInstance();
                calender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calender.set(Calendar.MINUTE, minute);
                tv_start_time.setText(Constants.timeFormatS.format(calender.getTime()));
                tv_start_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                startTime = calender;

            }

        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        // Title removal has to be requested before the dialog is shown.
        gpsTimePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        gpsTimePickerDialog.setTitle("");
        gpsTimePickerDialog.show();
    }

    /**
     * The end picker opens only after a start time exists; otherwise a toast asks for the start
     * time first. It is seeded from the last end time, or from now, and builds its result the same
     * way the start picker does.
     */
    private void timePickerEnd()
    {
        if (startTime != null)
        {
            Calendar calendar = Calendar.getInstance();
            if (endTime != null)
            {
                calendar = endTime;
            }
            TimePickerDialog gpsTimePickerDialog = new TimePickerDialog(baseActivity, new OnTimeSetListener()
            {

                public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute)
                {
                    Calendar calender = Calendar.getInstance();
                    calender.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    calender.set(Calendar.MINUTE, minute);
                    tv_end_time.setText(Constants.timeFormatS.format(calender.getTime()));
                    tv_end_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    endTime = calender;
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            gpsTimePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            gpsTimePickerDialog.setTitle("");
            gpsTimePickerDialog.show();
        }
        else
        {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_time)), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Hides progress, then fills the form from the activity's asset only while isRefresh is set.
     * Section visibility follows the asset's alertsAvai keys and the features of the asset and
     * account. Checkbox and text values follow the asset, and labels are localized through
     * Utils.getLocaleValue. The driver card is refreshed on every call.
     */
    @Override
    public void refreshFragment()
    {
        if (isRefresh)
        {
            Utils.hideProgress(baseActivity);

            if (baseActivity != null && baseActivity.getAsset() != null)
            {

                // Expects a non-null list of available alert keys. The container is also hidden
                // further below when none of the four known keys is present.
                if (baseActivity.getAsset().getAlertsAvai().isEmpty())
                {
                    alert_container_parent.setVisibility(View.GONE);
                }
                else
                {
                    boolean isAlertAvail = false;
                    alert_container_parent.setVisibility(View.VISIBLE);
                    if (baseActivity.getAsset().getAlertsAvai().contains("speed"))
                    {
                        isAlertAvail = true;
                        rl_speed_parent.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        rl_speed_parent.setVisibility(View.GONE);
                    }

                    if (baseActivity.getAsset().getAlertsAvai().contains("ignition"))
                    {
                        isAlertAvail = true;
                        findViewById(R.id.rl_ignition_line).setVisibility(View.VISIBLE);
                        rl_ignition.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        findViewById(R.id.rl_ignition_line).setVisibility(View.GONE);
                        rl_ignition.setVisibility(View.GONE);
                    }

                    if (baseActivity.getAsset().getAlertsAvai().contains("parking"))
                    {
                        isAlertAvail = true;
                        findViewById(R.id.rl_parking_line).setVisibility(View.VISIBLE);
                        rl_parking.setVisibility(View.VISIBLE);
                        // Fills the parking window before cb_parking is restored further below.
                        // If that restore changes the parking box, its listener then reapplies the
                        // date row visibility from the radio state.
                        parkingTimeFillData();
                    }
                    else
                    {
                        findViewById(R.id.rl_parking_line).setVisibility(View.GONE);
                        rl_parking.setVisibility(View.GONE);

                    }

                    // Geofencing needs both the asset key and the account's geo tag feature. With
                    // the key but without the feature, the card and row stay hidden and geofencing
                    // does not count toward isAlertAvail.
                    if (baseActivity.getAsset().getAlertsAvai().contains("geoFence") && app.getCurrentUser().getAccount().getFeatures().isGeoTag())
                    {
                        isAlertAvail = true;
                        cv_geofence_settings.setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_geofence_line).setVisibility(View.VISIBLE);
                        rl_geofence.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        cv_geofence_settings.setVisibility(View.GONE);
                        findViewById(R.id.rl_geofence_line).setVisibility(View.GONE);
                        rl_geofence.setVisibility(View.GONE);
                    }

                    if (!isAlertAvail)
                    {
                        alert_container_parent.setVisibility(View.GONE);
                    }
                }


                // The asset must carry alerts here, because their max speed is read at once; a max
                // speed of 80 becomes the text 80.
                alert = baseActivity.getAsset().getAlerts();
                et_maxSpeed.setText("" + alert.getMaxSpeed());

                tv_setting_alert.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.setting_alert)));
                tv_speed.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.speed)));
                tv_max_speed.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.max_speed)));
                tv_Kmh.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.Kmh)));
                tv_engine.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.engine)));
                tv_parking.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.parking)));
                tv_geofence.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geofence)));
                tv_setting_device.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.setting_device)));
                tv_subscription.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.subscription)));
                tv_start.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.start)));
                tv_end.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.end)));
                tv_immobilizer.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.immobilizer)));
                tv_geo_sett.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geo_sett)));
                // Puts the cursor after the restored number.
                et_maxSpeed.setSelection(et_maxSpeed.getText().length());
                // Restoring cb_speed runs its listener, so the max speed row shows or hides to
                // match.
                cb_speed.setChecked(alert.isSpeed());
                cb_share.setOnCheckedChangeListener(null);
                cb_share.setChecked(baseActivity.getAsset().isShared());


                tv_link_text.setText(baseActivity.getAsset().getRideURL());
                tv_link_heading.setText(baseActivity.getAsset().getLinkString());

                // The link row shows only for a shared asset, which matches the restored state of
                // cb_share.
                if (baseActivity.getAsset().isShared())
                {
                    ll_reff_link.setVisibility(View.VISIBLE);
                }
                else
                {
                    ll_reff_link.setVisibility(View.GONE);
                }

                // Attached only after cb_share has been set from the asset above, so restoring
                // saved state never sends a share or unshare request.
                cb_share.setOnCheckedChangeListener(this);
                // These boxes keep their listeners while being restored. The cb_parking listener
                // resets the parking rows, while cb_ignition and cb_geofence have no listener set
                // in this class.
                cb_ignition.setChecked(alert.isIgnition());
                cb_geofence.setChecked(alert.isGeoFence());
                cb_parking.setChecked(alert.isParking());
                // The subscription card shows only when the asset has a subscription, with its
                // start and end dates displayed as given.
                if (baseActivity.getAsset().getSubscription() != null)
                {
                    cv_device_settings.setVisibility(View.VISIBLE);
                    tv_end_date.setText(baseActivity.getAsset().getSubscription().getEndDate());
                    tv_starting_date.setText(baseActivity.getAsset().getSubscription().getStartDate());
                }
                else
                {
                    cv_device_settings.setVisibility(View.GONE);
                }

                if (baseActivity.getAsset().isShowState())
                {
                    rl_reff_immobilizer_settings.setVisibility(View.VISIBLE);
                }
                else
                {
                    rl_reff_immobilizer_settings.setVisibility(View.GONE);
                }

                if (baseActivity.getAsset().getImCommands() != null)
                {
                    immobilizerCommandView();
                }

                // The immobilizer card needs the feature on both the asset and the current
                // account, and only then is the immobilizer checkbox restored.
                if (baseActivity.getAsset().getFeatures().isImmobilizer() && app.getCurrentUser().getAccount().getFeatures().isImmobilizer())
                {
                    cv_immobilizer.setVisibility(View.VISIBLE);
                    cb_immobilizer_settings.setChecked(baseActivity.getAsset().isImmobilizerState());
                }
                else
                {
                    cv_immobilizer.setVisibility(View.GONE);
                }

                if (baseActivity.getAsset().getFeatures().isShare())
                {
                    cv_share_container_parent.setVisibility(View.VISIBLE);
                    tv_setting_share.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.share)));
                }
                else
                {
                    cv_share_container_parent.setVisibility(View.GONE);
                }

                if (baseActivity.getAsset().getFeatures().isShareNotification())
                {
                    cv_tracker_notification_parent.setVisibility(View.VISIBLE);
                }
                else
                {
                    cv_tracker_notification_parent.setVisibility(View.GONE);
                }

                // The attach state picks the button text and the value of type used by the
                // button's click handler. It also shows the subscription data only when a tracker
                // is attached.
                if (baseActivity.getAsset().isAttach())
                {
                    tv_asset_status.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.trcker_attch)));
                    tv_attached_attached.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.deattach)));
                    type = DEATTACH;
                    findViewById(R.id.ll_reff_subscription_data).setVisibility(View.VISIBLE);
                }

                else
                {
                    tv_asset_status.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.no_trckr_attch)));
                    tv_attached_attached.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.geo_attach)));
                    type = ATTACH;
                    findViewById(R.id.ll_reff_subscription_data).setVisibility(View.GONE);
                }

                // Button backgrounds come from the app config and text colours from
                // TrackApplication, applied to the attach, regenerate and save buttons.
                Utils.setBackground(app.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_attached_attached);
                tv_attached_attached.setTextColor(TrackApplication.buttonText);
                Utils.setBackground(app.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_regenerate_link);
                tv_regenerate_link.setTextColor(TrackApplication.buttonText);

                // Detached before restoring, so the listener set by an earlier refresh does not
                // run on this setChecked.
                cb_notification.setOnCheckedChangeListener(null);
                cb_notification.setChecked(baseActivity.getAsset().isNotification());
                Utils.setBackground(app.getConfig().getUi().getColors().getCommon().getButtonbck(), tv_save_notification_setting);
                tv_save_notification_setting.setTextColor(TrackApplication.buttonText);

                et_notification_title.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                et_notification_title.setHint(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.enter_title)));


                // This follows the same order as cb_share: the state is restored above before
                // this listener exists, so a refresh does not fire process(7). When the user
                // unticks the box, the disabled setting is sent at once. Ticking only reveals the
                // title field; saving then goes through tv_save_notification_setting.
                cb_notification.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        if (isChecked)
                        {
                            ll_reff_notification.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            ll_reff_notification.setVisibility(View.GONE);
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                            process(7);
                        }
                    }
                });

                // The saved title is restored after the listener is in place; setting text does
                // not touch the checkbox.
                et_notification_title.setText(baseActivity.getAsset().getnMsg());
            }
            // Cleared even when no asset was available. In that case the form stays unfilled until
            // some action sets isRefresh again.
            isRefresh = false;
        }
        // Runs outside the gate, so driver changes show on every refresh.
        if (baseActivity != null && baseActivity.getAsset() != null)
            refreshDriver(baseActivity.getAsset().getDriver(), baseActivity.getAsset().getAttachDriver());
    }

    /**
     * Shows the driver card only when the asset reports an attachDriver value. With true, attach
     * is hidden, reset is shown and a known name X appears as (X); with false, only attach is
     * shown. The Boolean is unboxed, and its one caller passes the same asset value that is
     * checked for null here.
     */
    private void refreshDriver(DriverGetResponse driverGetResponse, Boolean attachDriver)
    {
        Utils.hideProgress(baseActivity);
        if (baseActivity.getAsset().getAttachDriver() != null)
        {
            cv_driver_settings.setVisibility(View.VISIBLE);
            if (attachDriver)
            {
                iv_attach_driver.setVisibility(View.GONE);
                iv_reset_driver.setVisibility(View.VISIBLE);
                if (driverGetResponse != null)
                {
                    tv_driver_name.setText("(" + driverGetResponse.getName() + ")");
                    tv_driver_name.setVisibility(View.VISIBLE);
                }
                else
                {
                    tv_driver_name.setVisibility(View.GONE);
                }
            }
            else
            {
                iv_attach_driver.setVisibility(View.VISIBLE);
                iv_reset_driver.setVisibility(View.GONE);
                tv_driver_name.setVisibility(View.GONE);


            }
        }
        else
        {
            cv_driver_settings.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any open tracker dialog with a new one built from trackerResponse. Its close
     * callback ignores the chosen name, id and index; it asks the activity to run request 0, marks
     * the form for refresh and shows progress.
     */
    private void showAvailableTracker()
    {
        if (trackerAttachDialog != null)
        {
            trackerAttachDialog.dismiss();
            trackerAttachDialog = null;
        }
        trackerAttachDialog = new TrackerAttachDialog(baseActivity, new OnDialogCloseListener()
        {
            @Override
            public void onClose(String name, String id, int index)
            {
                baseActivity.process(0);
                isRefresh = true;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
            }
        }, trackerResponse, baseActivity.getAsset().getId());
        trackerAttachDialog.show();
    }

    /**
     * Returns at once while the dialog is showing, so a second tap does not reopen it. The
     * no-title feature is requested only when the dialog is created, before any content is set.
     * Because setContentView runs on every call and creates fresh views, the password field starts
     * empty and the buttons bind to the current command.
     */
    private void createDialogImmobilizePass(final String command)
    {

        if (dialogImmobilizePass != null && dialogImmobilizePass.isShowing())
        {
            return;
        }

        if (dialogImmobilizePass == null)
        {
            dialogImmobilizePass = new Dialog(baseActivity);
            dialogImmobilizePass.requestWindowFeature(Window.FEATURE_NO_TITLE);

        }
        dialogImmobilizePass.setContentView(R.layout.dialog_immobilize_pass);
        LinearLayout ll_immobilize_main = (LinearLayout) dialogImmobilizePass.findViewById(R.id.ll_immobilize_main);
        // The dialog background follows the colour in TrackApplication.background.
        ll_immobilize_main.setBackgroundColor(TrackApplication.background);
        dialogImmobilizePass.show();
        View btn_immobilize_cancel = dialogImmobilizePass.findViewById(R.id.btn_immobilize_cancel);
        btn_immobilize_cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                dialogImmobilizePass.dismiss();
            }
        });
        final FontEditTextView et_immobile_pass = (FontEditTextView) dialogImmobilizePass.findViewById(R.id.et_immobilize_pass);
        View btn_immobilize_post_apply = dialogImmobilizePass.findViewById(R.id.btn_immobilize_post_apply);
        btn_immobilize_post_apply.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // A non-empty password builds the CommandRequest before process(1), which sends
                // the immobilize field. The dialog then closes and progress shows until onResponse
                // arrives.
                if (Utils.isNotEmpty(et_immobile_pass.getText().toString()))
                {
                    immobilize = new CommandRequest();
                    immobilize.setCommand(command);
                    immobilize.setPassword(et_immobile_pass.getText().toString());
                    immobilize.setAssetId(baseActivity.getAsset().getId());
                    process(1);
                    dialogImmobilizePass.dismiss();
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                }
                else
                {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.pass_proceed)), Toast.LENGTH_SHORT);
                }
            }

        });
    }

    /**
     * Builds a new alert from the form and sends it as request 0. With parking on and custom
     * chosen, both times must be set, or a toast shows and nothing is sent; the window is stored
     * as the two calendars' epoch millis. With parking on and all chosen, timeR is set instead.
     * With parking off, no time is attached.
     */
    private void saveDeviceSetting()
    {
        alert = new DeviceAlert();
        alert.setSpeed(cb_speed.isChecked());
        alert.setIgnition(cb_ignition.isChecked());
        alert.setParking(cb_parking.isChecked());
        alert.setGeoFence(cb_geofence.isChecked());
        // The apply handler has already refilled an empty field from the stored alert, so this
        // parses either the typed number or the restored one.
        alert.setMaxSpeed(Integer.parseInt(et_maxSpeed.getText().toString()));

        if (cb_parking.isChecked())
        {
            if (rb_parking_custom.isChecked())
            {
                if (startTime == null)
                {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.select_start_time)), Toast.LENGTH_SHORT);
                    return;
                }
                if (endTime == null)
                {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.pl_sl_end_time)), Toast.LENGTH_SHORT);
                    return;
                }

                alert.setTime(new Time(startTime.getTimeInMillis(), endTime.getTimeInMillis()));

            }
            else
            {
                alert.setTimeR(true);
            }
        }

        process(0);
        Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);

    }

    /**
     * Progress is hidden for every reply. Utils.handleResponse decides whether the reply is
     * applied, and only then does the switch act on the same code that process sent.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType)
    {
        Utils.hideProgress(baseActivity);

        if (Utils.handleResponse(this, error, response, baseActivity, requestType))
        {
            switch (requestType)
            {
                // A saved alert update stores the returned asset and redraws the parking window
                // from it without setting isRefresh, so the other fields keep what the user
                // entered.
                case 0:
                    if (response != null)
                    {
                        Asset asset = (Asset) response;
                        baseActivity.setAsset(asset);
                        parkingTimeFillData();
                    }
                    break;
                // The tracker list arrives here and the attach dialog opens with it.
                case 2:
                    trackerResponse = (TrackerResponse) response;
                    showAvailableTracker();
                    break;

                // After a tracker detach, the form is marked for refresh and the activity runs its
                // request 0 while progress is shown.
                case 3:
                    isRefresh = true;
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                    baseActivity.process(0);

                    break;

                // The reply's d value is the new ride link, and without one the link row hides.
                // isRefresh is set first so that the next refreshFragment call restores cb_share
                // and reattaches its listener.
                case 4:

                    isRefresh = true;

                    if (response.getD() != null)
                    {
                        ll_reff_link.setVisibility(View.VISIBLE);
                        tv_link_text.setText(response.getD());
                    }
                    else
                    {
                        ll_reff_link.setVisibility(View.GONE);
                    }
                    baseActivity.process(0);
                    break;
                // Falls through to case 6, so both show the server message when there is one and a
                // local success text otherwise. The asset is then reloaded and the form rebuilt.
                case 5:

                case 6:
                    if (response != null)
                    {
                        if (response.getMsg() != null)
                        {
                            GenericToast.getInstance(baseActivity).show(response.getMsg(),
                                            Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            if (requestType == 6)
                            {
                                GenericToast.getInstance(baseActivity).show("Driver detached successfully", Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.route_detach_suc)), Toast.LENGTH_SHORT);
                            }
                        }
                        // the reloaded asset rebuilds the form, the driver card with it
                        isRefresh = true;
                        baseActivity.process(0);
                    }
                    break;
                // After the notification setting is saved, the same refresh sequence as after a
                // tracker detach runs.
                case 7:
                    isRefresh = true;
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                    baseActivity.process(0);
                    break;
            }
        }
        else
        {
            // On a failed or rejected response the share listener is put back, because a share
            // request may have detached it in shareAsset. For other request types this
            // reattaches the same listener, so nothing changes.
            cb_share.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Loads the stored parking window into the pickers. With a stored Time, both calendars come
     * from its start and end millis, the texts show them through Constants.timeFormatS and custom
     * is selected. Without one, both times are null, the hint texts return and all is selected.
     * The setChecked calls run the radio listeners, which set the date row's visibility.
     */
    private void parkingTimeFillData()
    {
        if (baseActivity.getAsset().getAlerts() != null && baseActivity.getAsset().getAlerts().getTime() != null)
        {
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(baseActivity.getAsset().getAlerts().getTime().getStart());
            startTime = startCal;
            Calendar endCal = Calendar.getInstance();
            endCal.setTimeInMillis(baseActivity.getAsset().getAlerts().getTime().getEnd());
            endTime = endCal;
            tv_start_time.setText(Constants.timeFormatS.format(startTime.getTimeInMillis()));
            tv_end_time.setText(Constants.timeFormatS.format(endTime.getTimeInMillis()));
            tv_start_time.setTextColor(Color.BLACK);
            tv_end_time.setTextColor(Color.BLACK);
            rb_parking_custom.setChecked(true);
            rb_parking_all.setChecked(false);
        }
        else
        {
            startTime = null;
            endTime = null;
            tv_start_time.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.start_time)));
            tv_end_time.setText(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.end_time)));
            tv_start_time.setTextColor(getResources().getColor(R.color.textHint));
            tv_end_time.setTextColor(getResources().getColor(R.color.textHint));
            rb_parking_custom.setChecked(false);
            rb_parking_all.setChecked(true);
        }
    }

    /**
     * Dismisses any earlier geofence dialog so only one is open, then shows a new one.
     */
    private void showGeoTargetDialog()
    {
        if (geoDeviceSettingsDialog != null)
        {
            geoDeviceSettingsDialog.dismiss();
            geoDeviceSettingsDialog = null;
        }
        geoDeviceSettingsDialog = new AssetGeoTargetDialog(baseActivity);
        geoDeviceSettingsDialog.show();
    }

    /**
     * Starts the API call for a request code and passes the code along so onResponse can branch on
     * it: 0 saves alert, 1 sends immobilize to the configured command URL, 2 lists trackers, 3
     * detaches the tracker, 4 shares, 6 detaches the driver and 7 saves the notification setting.
     * Any other code does nothing.
     */
    @Override
    public void process(int requestType)
    {
        switch (requestType)
        {
            case 0:
                TrackAPIManager.getInstance().updateDeviceSettings(this, alert, app.getCurrentUser(), baseActivity.getAsset().getId(), requestType);
                break;
            case 1:
                TrackAPIManager.getInstance().command(this, immobilize, app.getConfig().getUrls().get("command"), app.getCurrentUser(), requestType);
                break;
            case 2:
                TrackAPIManager.getInstance().trackers(this, app.getCurrentUser(), requestType, baseActivity.getAsset().getId());
                break;
            case 3:
                TrackAPIManager.getInstance().deattach(this, app.getCurrentUser(), requestType, baseActivity.getAsset().getTrackerId(), baseActivity.getAsset().getId());
                break;
            case 4:
                // data holds the expiry millis at key 0, null when unsharing, and the shared flag
                // at key 1. onCheckedChanged and shareAsset fill both before calling this.
                TrackAPIManager.getInstance().share(this, app.getCurrentUser(), requestType, baseActivity.getAsset().getId(), data.get(0), (Boolean) data.get(1));
                break;

            case 6:
                // Needs an attached driver; the reset button's handler checks this before it asks
                // for confirmation.
                TrackAPIManager.getInstance().driverDetach(this, app.getCurrentUser(), baseActivity.getAsset().getDriver().getId(), baseActivity.getAsset().getId(), requestType);
                break;
            case 7:
                // Sends the checkbox state and the title as they are at the moment of the call.
                TrackAPIManager.getInstance().notificationSetting(this, app.getCurrentUser(), requestType, baseActivity.getAsset().getId(), cb_notification.isChecked(), et_notification_title.getText().toString());
                break;
        }

    }

    @Override
    public void onNetworkErrorClose()
    {

    }

    @Override
    public void onRequestTimeOut()
    {

    }

    /**
     * Refreshes only when a change has marked the form; otherwise nothing runs, including the
     * driver refresh.
     */
    public void refreshFragmentNoData()
    {
        if (isRefresh)
        {
            refreshFragment();
        }
    }

    @Override
    public Object getEntity(int fromPosition)
    {
        return null;
    }

    /**
     * Only cb_share is handled here. Unticking sends request 4 with no expiry and false, and
     * ticking hands over to shareAsset so the user can pick an expiry.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        if (buttonView.getId() == cb_share.getId())
        {
            if (isChecked)
            {
                cb_share.setChecked(false);
                shareAsset();
            }
            else
            {
                data.put(0, null);
                data.put(1, false);
                Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                process(4);
            }
        }

    }

    /**
     * Asks for confirmation, then has the user pick an expiry date no earlier than today plus an
     * hour and minute, and sends request 4 with that expiry. If it is 10:15 now, the date picker
     * opens on tomorrow's date and the time picker at 10:15.
     */
    private void shareAsset()
    {
        // Default expiry offered to the user is one day from now
        final Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        ConfirmDialog.newInstance(new ConfirmDialogCallBack()
        {
            @Override
            public void onYes()
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day)
                    {
                        int hour = calendar.get(Calendar.HOUR_OF_DAY);
                        int minute = calendar.get(Calendar.MINUTE);

                        TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener()
                        {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour)
                            {
                                Calendar cal = Calendar.getInstance();
                                // month is the picker's zero-based month, which is what
                                // Calendar.set expects; seconds and milliseconds keep the current
                                // clock.
                                cal.set(year, month, day, hourOfDay, minuteOfHour);
                                data.put(0, cal.getTimeInMillis());
                                data.put(1, true);
                                // The share listener stays detached while the share request runs.
                                // It is put back in onResponse if the response fails, or in
                                // refreshFragment when it next runs with isRefresh set.
                                cb_share.setOnCheckedChangeListener(null);
                                Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
                                process(4);

                            }
                        }, hour, minute, false);
                        timePickerDialog.setTitle(Utils.getLocaleValue(getActivity(), getResources().getString(R.string.select_time)));
                        timePickerDialog.show();
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                // Dates before today cannot be chosen.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
            }

            @Override
            public void onNo()
            {

            }
        }, Utils.getLocaleValue(getActivity(), getResources().getString(R.string.share_dialog_title)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.share_dialog_info)), Utils.getLocaleValue(getActivity(), getResources().getString(R.string.proceed))).show(getActivity().getSupportFragmentManager(),
                        Utils.getLocaleValue(getActivity(), getResources().getString(R.string.confirm)));
    }

    /**
     * Called after AttachListAssetDialog attaches a driver. It shows progress, marks the form for
     * refresh and asks the activity to run its request 0.
     */
    @Override
    public void attachDriver()
    {
        Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.update)), false, baseActivity);
        isRefresh = true;
        baseActivity.process(0);
    }
}
