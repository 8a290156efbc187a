/*
 * Loads an employee's general settings (organisation name, selectable date ranges, half-day leave
 * flag), shows them in a form, and posts edits back. buildViews binds and themes the views, gates
 * editing on a permission, and starts the load with process(0). onResponse with request code 0
 * fills the form and dateRangeList. Apply runs sendData, which builds a request and posts it with
 * process(1), and a successful post reloads with process(0). The session field holds the chosen
 * range string and is set both by the load and by SessionListDialog through sessionRangeSelection.
 */
package com.cyrobex.track.fragment.employee;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSessionSelect;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.dialog.SessionListDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.EmpDateRange;
import com.cyrobex.track.request.EmpGeneralSettingRequest;
import com.cyrobex.track.response.EmpGeneralSettingResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class EmpGeneralSettingFragment extends GenericFragment implements APICallBack, OnSessionSelect {

    private FontTextView tv_session_list;
    /**
     * Cleared and refilled on each load, and read by the session row's click handler, so it stays
     * empty until the first load succeeds.
     */
    private List<EmpDateRange> dateRangeList = new ArrayList();
    private ProgressBar pb_loader;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private FontEditTextView et_organization;
    private LinearLayout ll_container;
    private CheckBox cb_half_day;
    private SessionListDialog sessionListDialog;
    /**
     * Built fresh by sendData and read by process(1), so process(1) must only run after sendData.
     */
    private EmpGeneralSettingRequest empGeneralSettingRequest;
    /**
     * Set in init and passed to TrackAPIManager as the callback target, so API results arrive in
     * onResponse.
     */
    private EmpGeneralSettingFragment instance;
    /**
     * Date range text of the selected entry; it stays null until a load or a dialog pick marks an
     * entry selected, and sendData leaves it out of the request while null or empty.
     */
    private String session = null;

    public EmpGeneralSettingFragment() {
    }

    public static Fragment newInstance() {
        return new EmpGeneralSettingFragment();
    }

    @Override
    public void buildViews() {
        tv_session_list = (FontTextView) findViewById(R.id.tv_session_list);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        et_organization = (FontEditTextView) findViewById(R.id.et_organization);
        FontButton btn_apply = (FontButton) findViewById(R.id.btn_apply);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        RelativeLayout rl_session = (RelativeLayout) findViewById(R.id.rl_session);
        ImageView iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        RelativeLayout rl_half_day_leave = (RelativeLayout) findViewById(R.id.rl_half_day_leave);
        cb_half_day = (CheckBox) findViewById(R.id.cb_half_day);
        // Starts the settings load as soon as the views are bound. process(0) shows pb_loader,
        // which has already been bound above.
        process(0);
        RelativeLayout rl_leave_profile = (RelativeLayout) findViewById(R.id.rl_leave_profile);
        ImageView iv_leave_profile = (ImageView) findViewById(R.id.iv_leave_profile);
        // isBg picks the header bg colour over the slider colour for every row background and the
        // arrow tint. Color.parseColor throws IllegalArgumentException if the configured string is
        // not a parsable colour.
        if (app.getConfig().getUi().isBg()) {
            rl_session.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
            et_organization.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            rl_half_day_leave.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
            rl_leave_profile.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            rl_session.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
            et_organization.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_half_day_leave.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_leave_profile.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // One permission check drives both the Apply button's visibility and whether the fields
        // accept input, so users without it see the values read-only.
        btn_apply.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_update)));
        if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_update)) == View.VISIBLE) {
            et_organization.setEnabled(true);
            tv_session_list.setEnabled(true);
            cb_half_day.setEnabled(true);
            rl_session.setEnabled(true);
        } else {
            et_organization.setEnabled(false);
            tv_session_list.setEnabled(false);
            cb_half_day.setEnabled(false);
            rl_session.setEnabled(false);
        }
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendData();
            }
        });
        rl_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker only once a load has filled the list; a tap before that, or on
                // an empty list, does nothing.
                if (dateRangeList != null && dateRangeList.size() > 0) {
                    showSessionRangeDialog(dateRangeList);
                }
            }
        });
        rl_leave_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showLeaveProfileDialog();
            }
        });
    }

    /**
     * The organisation name is sent only when the field is non-empty, and it is trimmed. For
     * example, "  Org  " is sent as "Org", while a field holding only spaces passes the length
     * check and is sent as an empty string. The half-day flag is sent every time.
     */
    private void sendData() {
        empGeneralSettingRequest = new EmpGeneralSettingRequest();
        if (et_organization.getText().length() > 0) {
            empGeneralSettingRequest.setOrgName(et_organization.getText().toString().trim());
        }
        if (session != null && session.length() > 0) {
            empGeneralSettingRequest.setDateRange(session);
        }
        empGeneralSettingRequest.setHalfLeaveEnable(cb_half_day.isChecked());
        Utils.showProgress(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.loading)), false, activity);
        process(1);
    }

    public void showSessionRangeDialog(List<EmpDateRange> empDateRangeList) {
        // Closes any open picker first, so repeated taps never stack dialogs.
        if (sessionListDialog != null) {
            sessionListDialog.dismiss();
            sessionListDialog = null;
        }
        sessionListDialog = new SessionListDialog(activity, empDateRangeList, this);
        sessionListDialog.show();
    }

    @Override
    public void init(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens and resizes the window when it does
        // appear.
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootView = layoutInflater.inflate(R.layout.fragment_emp_general_setting, viewGroup, false);
        instance = this;
    }

    @Override
    public Object getEntity(int viewType) {
        return null;
    }

    @Override
    protected void refreshFragment() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Both spinners are hidden before any branching, so they are cleared for either request
        // code and on error paths too.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(activity);
        // Result handling runs only when Utils.handleResponse accepts the response for this
        // request code.
        if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
            switch (requestCode) {
                case 0:
                    EmpGeneralSettingResponse employeeResponse = (EmpGeneralSettingResponse) response;
                    // A null load result shows the "no data found" message in place of the form.
                    if (employeeResponse == null) {
                        ll_container.setVisibility(View.GONE);
                        error_layout.setVisibility(View.VISIBLE);
                        error_message.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.no_data_found)));
                    } else {
                        error_layout.setVisibility(View.GONE);
                        ll_container.setVisibility(View.VISIBLE);
                        dateRangeList.clear();
                        dateRangeList.addAll(employeeResponse.getDateRanges());
                        cb_half_day.setChecked(employeeResponse.isHalfLeaveEnable());
                        if (employeeResponse.getOrgName() != null) {
                            et_organization.setText(employeeResponse.getOrgName());
                            // Moves the cursor to the end of the loaded name.
                            et_organization.setSelection(employeeResponse.getOrgName().length());
                        } else {
                            // Without a stored name the field shows a localised hint instead of
                            // text.
                            et_organization.setHint(Utils.getLocaleValue(activity, getResources().getString(R.string.org_name)));
                        }
                        // The loop does not stop at the first match, so if entries 1 and 3 are
                        // both marked selected, the text and session end up as entry 3's range. If
                        // none is marked, the previous session value is kept.
                        for (EmpDateRange empDateRange : dateRangeList) {
                            if (empDateRange.isSelected()) {
                                tv_session_list.setText(empDateRange.getDateRange());
                                tv_session_list.setTextColor(getResources().getColor(R.color.black));
                                session = empDateRange.getDateRange();
                            }
                        }
                    }
                    break;
                case 1:
                    // A non-null reply to the save triggers a fresh load, so the form shows the
                    // stored values.
                    if (response != null) {
                        process(0);
                    }
                    break;
            }
        }
    }

    @Override
    public void process(int networkCode) {
        // Codes 0 and 1 are also passed as the request code, which is how onResponse tells a load
        // from a save. Any other code does nothing.
        switch (networkCode) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getEmpSetting(instance, app.getCurrentUser(), networkCode);
                break;
            case 1:
                TrackAPIManager.getInstance().postEmpSetting(instance, empGeneralSettingRequest, app.getCurrentUser(), networkCode);
                break;
        }
    }

    @Override
    public void sessionRangeSelection(List<EmpDateRange> empDateRangeList) {
        if (empDateRangeList != null && empDateRangeList.size() > 0) {
            for (EmpDateRange empDateRange : empDateRangeList) {
                if (empDateRange.isSelected()) {
                    tv_session_list.setText(empDateRange.getDateRange());
                    tv_session_list.setTextColor(getResources().getColor(R.color.black));
                    session = empDateRange.getDateRange();
                }
            }
        }
    }
}
