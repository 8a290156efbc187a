/*
 * Shows and edits account settings through one fetch-and-save cycle. The form stays hidden until a
 * fetch succeeds; fillData then stores the reply in settings and fills every control from it.
 * Apply runs sendData, which builds accountSettingRequest from the controls and only then calls
 * process(1), which sends that field; a successful save calls process(0) so the form is refilled
 * from the server. settings decides both which optional sections fillData shows and which parts
 * sendData sends, so the two stay in step.
 */
package com.cyrobex.track.fragment.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.request.AccountSettingRequest;
import com.cyrobex.track.response.AccountSettingResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Account-wide settings (employee settings, ACCOUNT_SETTINGS tab): time zone, daily activity
 * report and its hour, the share notification message when the account offers it, and the API
 * call back when the account has API access. Request 0 fetches them and 1 saves them.
 */
public class AccountSettingsFragment extends GenericFragment implements APICallBack {

    /**
     * Set to this in init and passed to TrackAPIManager as the callback.
     */
    private AccountSettingsFragment instance;
    private ProgressBar pb_loader;
    private RelativeLayout error_layout;
    private FontTextView error_message, tv_distance_unit;
    private LinearLayout ll_container, ll_dar_hour, ll_share_notification, ll_api_config;
    /**
     * spn_dar_hour holds the 24 hour strings built in buildViews; spn_time_zone holds the KeyValue
     * entries of timeZones.
     */
    private Spinner spn_time_zone, spn_dar_hour;
    private CheckBox cb_dar, cb_share_notification, cb_call_back;
    private FontEditTextView et_notification_msg, et_call_back_url;
    /**
     * Refilled from each fetch reply; the time zone spinner's adapter is built from it.
     */
    private List<KeyValue> timeZones = new ArrayList<>();
    /**
     * Last fetched settings; null until the first fetch succeeds, and sendData does nothing while
     * it is null.
     */
    private AccountSettingResponse settings;
    /**
     * Built by sendData and read by process(1), so a save must go through sendData first.
     */
    private AccountSettingRequest accountSettingRequest;

    public static Fragment newInstance() {
        return new AccountSettingsFragment();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_settings, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        // Hidden until fillData has real values to show.
        ll_container.setVisibility(View.GONE);
        tv_distance_unit = (FontTextView) findViewById(R.id.tv_distance_unit);
        spn_time_zone = (Spinner) findViewById(R.id.spn_time_zone);
        cb_dar = (CheckBox) findViewById(R.id.cb_dar);
        ll_dar_hour = (LinearLayout) findViewById(R.id.ll_dar_hour);
        spn_dar_hour = (Spinner) findViewById(R.id.spn_dar_hour);
        ll_share_notification = (LinearLayout) findViewById(R.id.ll_share_notification);
        cb_share_notification = (CheckBox) findViewById(R.id.cb_share_notification);
        et_notification_msg = (FontEditTextView) findViewById(R.id.et_notification_msg);
        ll_api_config = (LinearLayout) findViewById(R.id.ll_api_config);
        cb_call_back = (CheckBox) findViewById(R.id.cb_call_back);
        et_call_back_url = (FontEditTextView) findViewById(R.id.et_call_back_url);
        FontButton btn_apply = (FontButton) findViewById(R.id.btn_apply);

        ((FontTextView) findViewById(R.id.tv_time_zone_heading)).setText(Utils.getLocaleValue(activity, getResources().getString(R.string.time_zone)));
        ((FontTextView) findViewById(R.id.tv_distance_unit_heading)).setText(Utils.getLocaleValue(activity, getResources().getString(R.string.distance_unit)));
        ((FontTextView) findViewById(R.id.tv_dar_hour_heading)).setText(Utils.getLocaleValue(activity, getResources().getString(R.string.report_hour)));
        cb_dar.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.daily_activity_report)));
        cb_share_notification.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.share_notification)));
        et_notification_msg.setHint(Utils.getLocaleValue(activity, getResources().getString(R.string.notification_message)));
        cb_call_back.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.call_back)));
        et_call_back_url.setHint(Utils.getLocaleValue(activity, getResources().getString(R.string.call_back_url)));
        btn_apply.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.update)));

        // Hours of the day for the daily report, "00:00" to "23:00"; the position is the hour.
        List<Object> hours = new ArrayList<>();
        for (int hour = 0; hour < 24; hour++) {
            // %02d pads to two digits: 7 becomes "07:00".
            hours.add(String.format("%02d:00", hour));
        }
        spn_dar_hour.setAdapter(new ObjectSpinnerAdapter(hours, activity, 6, false, true));
        cb_dar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The hour picker shows only while the report is on, matching sendData, which
                // sends an hour only then.
                ll_dar_hour.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        cb_call_back.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The URL field follows the call back switch; fillData also sets both directly.
                et_call_back_url.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Fields are editable only when the update button is shown.
        int update = Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_update));
        // getPermissionVisibility yields the button's visibility directly; GONE or INVISIBLE both
        // leave every control below read-only.
        btn_apply.setVisibility(update);
        boolean editable = update == View.VISIBLE;
        spn_time_zone.setEnabled(editable);
        cb_dar.setEnabled(editable);
        spn_dar_hour.setEnabled(editable);
        cb_share_notification.setEnabled(editable);
        et_notification_msg.setEnabled(editable);
        cb_call_back.setEnabled(editable);
        et_call_back_url.setEnabled(editable);
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });
    }

    /**
     * Sends only what the account shows: the share notification and call back parts go out only
     * when the fetched settings offer them. A call back that is on needs its URL.
     */
    private void sendData() {
        // Nothing fetched yet, so it is unknown which optional parts the account has.
        if (settings == null) {
            return;
        }
        // A fresh request each time, so no field from an earlier save carries over.
        accountSettingRequest = new AccountSettingRequest();
        Object timeZone = spn_time_zone.getSelectedItem();
        // instanceof also rules out null, which getSelectedItem returns when the time zone list is
        // empty; the time zone is then left unset.
        if (timeZone instanceof KeyValue) {
            accountSettingRequest.setTimeZoneId(((KeyValue) timeZone).getKey());
        }
        accountSettingRequest.setDar(cb_dar.isChecked());
        if (cb_dar.isChecked()) {
            // The position is sent as the hour: the item "07:00" sits at position 7 and sends 7.
            accountSettingRequest.setDarhourOfDay(spn_dar_hour.getSelectedItemPosition());
        }
        if (settings.isShareNotificationShow()) {
            accountSettingRequest.setShareNotification(cb_share_notification.isChecked());
            accountSettingRequest.setnMsg(et_notification_msg.getText().toString().trim());
        }
        if (settings.isApiConfig()) {
            String url = et_call_back_url.getText().toString().trim();
            // Stops before the progress dialog and the request, leaving the form as it is for the
            // user to correct.
            if (cb_call_back.isChecked() && url.isEmpty()) {
                GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.plz_enter_call_back_url)), Toast.LENGTH_SHORT);
                return;
            }
            accountSettingRequest.setCallBackSwitch(cb_call_back.isChecked());
            // The URL is sent whether the switch is on or off, and may be empty when it is off.
            accountSettingRequest.setCallBackURL(url);
        }
        // The dialog is closed in onResponse for either request code.
        Utils.showProgress(Utils.getLocaleValue(activity, getResources().getString(R.string.loading)), false, activity);
        process(1);
    }

    private void fillData(AccountSettingResponse response) {
        settings = response;
        error_layout.setVisibility(View.GONE);
        ll_container.setVisibility(View.VISIBLE);
        // Shown as text only; the distance unit is never part of the request.
        tv_distance_unit.setText(response.getDistanceUnit() != null ? response.getDistanceUnit().getValue() : "");

        timeZones.clear();
        if (response.getTimeZoneList() != null) {
            timeZones.addAll(response.getTimeZoneList());
        }
        // A new adapter on each fetch; its selection starts at the first entry, which stays if no
        // key matches below.
        spn_time_zone.setAdapter(new ObjectSpinnerAdapter(new ArrayList<Object>(timeZones), activity, 5, false, true));
        if (response.getTimeZone() != null) {
            for (int i = 0; i < timeZones.size(); i++) {
                // Matched by key, not by position; the first entry whose key equals the reply's
                // time zone key is selected.
                if (timeZones.get(i).getKey() != null && timeZones.get(i).getKey().equals(response.getTimeZone().getKey())) {
                    spn_time_zone.setSelection(i);
                    break;
                }
            }
        }

        // setChecked calls the listeners only when the state changes, so the hour row's and the
        // URL field's visibility is also set directly here and below.
        cb_dar.setChecked(response.isDar());
        ll_dar_hour.setVisibility(response.isDar() ? View.VISIBLE : View.GONE);
        Integer hour = response.getDarhourOfDay();
        // The hour picker holds only 0 to 23; a null or out-of-range hour leaves the current
        // selection.
        if (hour != null && hour >= 0 && hour < 24) {
            spn_dar_hour.setSelection(hour);
        }

        // The share notification and API sections appear only when the account offers them; their
        // values are filled even while hidden.
        ll_share_notification.setVisibility(response.isShareNotificationShow() ? View.VISIBLE : View.GONE);
        cb_share_notification.setChecked(response.isShareNotification());
        et_notification_msg.setText(response.getnMsg());

        ll_api_config.setVisibility(response.isApiConfig() ? View.VISIBLE : View.GONE);
        cb_call_back.setChecked(response.isCallBackSwitch());
        et_call_back_url.setVisibility(response.isCallBackSwitch() ? View.VISIBLE : View.GONE);
        et_call_back_url.setText(response.getCallBackURL());
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Both indicators are hidden first, whichever request replied.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(activity);
        switch (requestCode) {
            case 0:
                if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                    // A successful check with no body is shown as no data instead of an empty
                    // form.
                    if (response == null) {
                        ll_container.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        error_message.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.no_data_found)));
                    } else {
                        fillData((AccountSettingResponse) response);
                    }
                }
                break;
            case 1:
                // The saved settings are fetched again so the form shows what the server stored.
                if (Utils.handleResponse(this, error, response, activity, true, requestCode) && response != null) {
                    process(0);
                }
                break;
        }
    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                // Only the fetch shows the inline loader; the save relies on the dialog opened in
                // sendData.
                pb_loader.setVisibility(View.VISIBLE);
                // The reply arrives in onResponse with code 0.
                TrackAPIManager.getInstance().accSettingDetail(instance, app.getCurrentUser(), requestCode);
                break;
            case 1:
                TrackAPIManager.getInstance().updateAccSettings(instance, accountSettingRequest, app.getCurrentUser(), requestCode);
                break;
        }
    }

    @Override
    protected void refreshFragment() {
        // Refetches and refills every control, replacing any unsaved edits.
        process(0);
    }

    @Override
    public Object getEntity(int entityType) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }
}
