/*
 * Shows a full-screen sound setting with an on/off checkbox and one row per ringtone entry in the
 * customer's app settings, each row labelled with its chosen tone number. Tapping a row opens a
 * second dialog of nine radio buttons that previews each tone through a single shared MediaPlayer.
 * Submit stores the picked index in settingRequestMap under the ringtone's key. The update button
 * sends that map through TrackAPIManager with this dialog as the callback. onResponse then copies
 * the returned customer data and app settings into the application and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Ringtone;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements APICallBack so the dialog itself can be handed to TrackAPIManager as the listener for
 * the settings update.
 */
public class RingtoneSettingDialog extends Dialog implements  APICallBack {
    private BaseActivity baseActivity;
    private Dialog dialogTones;
    private TrackApplication application;
    /**
     * Only one player exists at a time: soundManager releases the previous one before creating the
     * next, and the tone picker's dismiss listener releases it and sets it back to null.
     */
    private MediaPlayer mp = null;
    /**
     * Holds each ringtone key mapped to a tone index from 0 to 8, plus the "sound" flag; the whole
     * map is sent as the update request body.
     */
    private Map<String, Object> settingRequestMap = new HashMap<>();
    /**
     * Used by the listeners and callbacks in place of this; onResponse sets it to null after
     * dismissing.
     */
    private RingtoneSettingDialog instance = this;
    private LinearLayout ll_ringtone;
    /**
     * Index of the radio button last checked in the tone picker; submit reads it.
     */
    private int selectedTone;
    /**
     * Static, so the id counter is shared by every instance of the dialog; it starts at 1.
     */
    private final static AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // application and baseActivity are already set by the constructor when this runs, and the
        // header colours below are read from the loaded config.
        setContentView(R.layout.dialog_rintone_settings);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View header = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header);
        TextView titleTxt = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), titleTxt);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        titleTxt.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ringtone_setting)));
        ll_ringtone = (LinearLayout) findViewById(R.id.ll_ringtone);
        ProgressBar pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        pb_loader.setVisibility(View.GONE);
        FontTextView tvRemainder = (FontTextView) findViewById(R.id.tv_sound_push);
        CheckBox tbNotification = (CheckBox) findViewById(R.id.tb_notification);
        // drawView runs only when the ringtone list is non-empty, and it also seeds
        // settingRequestMap with each ringtone's configured value.
        if (application.getConfig().getCustomer().getAppSettings() != null && application.getConfig().getCustomer().getAppSettings().getRingtone() != null
                && application.getConfig().getCustomer().getAppSettings().getRingtone().size() > 0) {
            drawView();
        }
        // The checkbox and the visibility of the ringtone rows start from the saved sound setting;
        // without it, both keep their layout defaults.
        if (application.getConfig().getCustomer().getAppSettings() != null && application.getConfig().getCustomer().getAppSettings().getSound() != null) {
            tvRemainder.setText(application.getConfig().getCustomer().getAppSettings().getSound().getTitle());
            tbNotification.setChecked(application.getConfig().getCustomer().getAppSettings().getSound().isEnable());
            if (application.getConfig().getCustomer().getAppSettings().getSound().isEnable()) {
                ll_ringtone.setVisibility(View.VISIBLE);
            } else {
                ll_ringtone.setVisibility(View.GONE);
            }
        }
        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tbNotification.isChecked()) {
                    // Re-seeds any ringtone entries dropped by an earlier "sound off" update.
                    drawView();
                    settingRequestMap.put("sound", tbNotification.isChecked());
                    // The request is sent only when the map holds exactly one entry per ringtone
                    // plus "sound". For example, with two ringtones it needs three entries; any
                    // other size sends nothing and shows nothing.
                    if ((application.getConfig().getCustomer().getAppSettings().getRingtone().size() + 1) == settingRequestMap.size()) {
                        process(0);
                    }
                } else {
                    // A fresh map means a "sound off" update carries only the flag, and any
                    // ringtone choices picked since opening are dropped.
                    settingRequestMap = new HashMap<>();
                    settingRequestMap.put("sound", false);
                    process(0);
                }
            }
        });
        // Toggling the checkbox only shows or hides the rows; nothing is saved until the update
        // button is pressed.
        tbNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ll_ringtone.setVisibility(View.VISIBLE);
                } else {
                    ll_ringtone.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The context must be a BaseActivity, or the cast throws. The window feature is requested here
     * because requestFeature must come before any content is set.
     */
    public RingtoneSettingDialog(@NonNull Context context) {
        super(context, R.style.full_screen_dialog);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
    }

    /**
     * Returns the current counter value and advances it atomically. If another thread changed the
     * counter between get and compareAndSet, the loop retries. For example, a counter of 5 returns
     * 5 and stores 6, while 0xFFFFFF (16777215) is returned and the counter goes back to 1.
     */
    private static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // Keep generated ids within 24 bits.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Rebuilds every ringtone row from scratch. Each label shows the stored index plus one, so a
     * stored 2 shows the ringtone string followed by 3. Keys not yet in the map get the ringtone's
     * configured value added.
     */
    private void drawView() {
        ll_ringtone.removeAllViews();
        if (!application.getConfig().getCustomer().getAppSettings().getRingtone().isEmpty()) {
            for (final Ringtone ringtone : application.getConfig().getCustomer().getAppSettings().getRingtone()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.ringtone_view, null);
                RelativeLayout rl_ringtone = (RelativeLayout) view.findViewById(R.id.rl_ringtone);
                FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                FontTextView tv_ringtone = (FontTextView) view.findViewById(R.id.tv_ringtone);
                ImageView ivIcon = (ImageView) view.findViewById(R.id.iv_icon);
                // The icon is loaded only when the ringtone has one, with the tones drawable as
                // placeholder while it loads; otherwise the layout's own image stays.
                if (ringtone.getIcon() != null) {
                    Picasso.with(baseActivity).load(ringtone.getIcon()).placeholder(baseActivity.getResources().getDrawable(R.drawable.tones)).into(ivIcon);
                }
                tv_title.setText(ringtone.getName());
                rl_ringtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createDialogTones(ringtone);
                    }
                });
                // A key already in the map means the user picked a tone, or it was seeded earlier,
                // so that value wins over the config value.
                if (settingRequestMap.get(ringtone.getKey()) != null) {
                    tv_ringtone.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ringtone)) + " " + ((int) settingRequestMap.get(ringtone.getKey()) + 1));
                } else {
                    settingRequestMap.put(ringtone.getKey(), ringtone.getValue());
                    tv_ringtone.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ringtone)) + " " + (ringtone.getValue() + 1));
                }
                ll_ringtone.addView(view);
            }
        }
    }

    /**
     * One tones dialog is reused across taps. A tap while it is already showing returns at once,
     * so two pickers never stack.
     */
    private void createDialogTones(final Ringtone ringtone) {
        if (dialogTones != null && dialogTones.isShowing()) {
            return;
        }
        if (dialogTones == null) {
            dialogTones = new Dialog(baseActivity);
            dialogTones.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Setting the content again replaces the previous views and listeners with fresh ones for
        // this ringtone.
        dialogTones.setContentView(R.layout.dialog_ringtones);
        dialogTones.show();
        dialogTones.findViewById(R.id.rl_root).setBackgroundColor(TrackApplication.background);
        ((FontBoldTextView) dialogTones.findViewById(R.id.tv_title)).setText(ringtone.getName());
        RelativeLayout rl_ringtone_selector = (RelativeLayout) dialogTones.findViewById(R.id.rl_ringtone_selector);
        rl_ringtone_selector.removeAllViews();
        RadioGroup rg = new RadioGroup(baseActivity);
        rg.setPadding(21, 0, 0, 0);
        // The starting tone is the value already in the map, or the ringtone's config value when
        // the key is absent.
        final int currentTone = settingRequestMap.get(ringtone.getKey()) != null ? (int) settingRequestMap.get(ringtone.getKey()) : ringtone.getValue();
        // Nine buttons, indexes 0 to 8, matching the nine cases in soundManager; the tag carries
        // the index and the generated id lets RadioGroup report which one is checked.
        for (int i = 0; i < 9; i++) {
            RadioButton button = new RadioButton(baseActivity);
            button.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ringtone)) + " " + (i + 1));
            button.setId(generateViewId());
            button.setButtonDrawable(R.drawable.radio_btn_selector);
            button.setTextColor(baseActivity.getResources().getColor(R.color.black));
            button.setTag(i);
            if (currentTone == i) {
                // The change listener is attached only after the loop, so this initial check does
                // not trigger it; soundManager is called directly to preview the current tone on
                // open.
                button.setChecked(true);
                soundManager(currentTone);
                // The picker starts from the value already in settingRequestMap, or from the
                // ringtone's config value when there is none.
                selectedTone = i;
            }
            button.setPadding(baseActivity.DP_10, baseActivity.DP_5, baseActivity.DP_10, baseActivity.DP_5);

            rg.addView(button);
        }

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton selectedButton = group.findViewById(checkedId);
                // The tag is the button's index; soundManager plays that tone and returns the same
                // index, which becomes the pending choice.
                selectedTone = soundManager((int) selectedButton.getTag());
            }
        });
        rl_ringtone_selector.addView(rg, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT));
        // Cancel, submit or back all stop playback and release the player.
        dialogTones.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mp != null && mp.isPlaying()) {
                    mp.stop();
                }
                if (mp != null) {
                    mp.release();
                    mp = null;
                }
            }
        });
        // Cancel leaves settingRequestMap unchanged, so a previewed tone is discarded.
        dialogTones.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogTones.dismiss();
            }
        });
        dialogTones.findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is written before drawView so the redrawn row label shows the new
                // tone number.
                settingRequestMap.put(ringtone.getKey(), selectedTone);
                drawView();
                dialogTones.dismiss();
            }
        });

    }

    /**
     * Releases any existing player, then creates and starts the raw tone for index 0 to 8 (ring1
     * to ring9). It returns its argument unchanged, so callers can play and store in one step.
     */
    private int soundManager(int currentTone) {
        if (mp != null) {
            // The player is reset before release so a tone still playing is cut off when the
            // selection changes.
            mp.reset();
            mp.release();
        }
        switch (currentTone) {
            case 0:

                mp = MediaPlayer.create(baseActivity, R.raw.ring1);
                mp.start();
                break;
            case 1:

                mp = MediaPlayer.create(baseActivity, R.raw.ring2);
                mp.start();
                break;
            case 2:
                mp = MediaPlayer.create(baseActivity, R.raw.ring3);
                mp.start();
                break;
            case 3:
                mp = MediaPlayer.create(baseActivity, R.raw.ring4);
                mp.start();
                break;
            case 4:
                mp = MediaPlayer.create(baseActivity, R.raw.ring5);
                mp.start();
                break;
            case 5:
                mp = MediaPlayer.create(baseActivity, R.raw.ring6);
                mp.start();
                break;
            case 6:
                mp = MediaPlayer.create(baseActivity, R.raw.ring7);
                mp.start();
                break;
            case 7:
                mp = MediaPlayer.create(baseActivity, R.raw.ring8);
                mp.start();
                break;
            case 8:
                mp = MediaPlayer.create(baseActivity, R.raw.ring9);
                mp.start();
                break;

            default:
                break;
        }
        return currentTone;
    }


    /**
     * Always reports the listener as available to receive the response.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int requestCode) {

    }
    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Progress is hidden first, whatever the outcome. Utils.handleResponse decides whether the
     * response is usable; only then is it treated as a CustomerResponse.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        boolean handled = Utils.handleResponse(instance, error, response, baseActivity, requestCode);
        if (handled &&  response != null) {
            CustomerResponse customerResponse = (CustomerResponse) response;
            application.getCurrentUser().setFirstName(customerResponse.getFirstName());
            application.getCurrentUser().setLastName(customerResponse.getLastName());
            // Every account whose customer id equals the current user's is set on the user, so
            // with several matches the last one wins.
            for (Account account : customerResponse.getAccounts()) {
                if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                    application.getCurrentUser().setAccount(account);
                }
            }
            // The new app settings are stored both in the config and in the application, so a
            // later opening of this dialog reads the saved values.
            application.getConfig().getCustomer().setAppSettings(customerResponse.getAppSettings());
            application.setSettings(customerResponse.getAppSettings());
            // The dialog is dismissed only if still showing; instance is cleared afterwards.
            if (instance != null && instance.isShowing()) {
                instance.dismiss();
                instance = null;
            }
        }

    }

    @Override
    public void process(int requestCode) {
        // The map is sent to the URL stored under "update_settings" in the config's url map, along
        // with the current user and the request code passed in.
        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_wait)), false, baseActivity);
        TrackAPIManager.getInstance().updateSettings(instance, settingRequestMap, application.getConfig().getUrls().get("update_settings"), application.getCurrentUser(),
                requestCode);
    }

    @Override
    public Object getEntity(int type) {
        // No entity is supplied to the API layer; the request data goes through settingRequestMap
        // instead.
        return null;
    }


}
