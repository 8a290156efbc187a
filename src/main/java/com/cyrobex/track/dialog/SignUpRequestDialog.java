/*
 * Shows the details of one sign-up request and the actions that can be taken on it. onCreate needs
 * a SignUp with an id: it styles the header and calls process(0), which shows the loader and
 * fetches the request through TrackAPIManager with this dialog as callback. onResponse hides the
 * loader and, on success, autoFillData fills the text fields, the form built by FormFieldsHelper
 * and one button per action. Each action button opens a status dialog through BaseActivity,
 * passing this dialog. Its success() raises the global refresh flag and fetches the details again.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.SignUp;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.SignUpGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class SignUpRequestDialog extends Dialog implements APICallBack, OnSuccess {

    private SignUpRequestDialog instance = this;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private ProgressBar pb_loader;
    private SignUp signUp;
    /**
     * Built once in the constructor and reused on every reload to render the form fields.
     */
    private FormFieldsHelper formFieldsHelper;
    private ScrollView sv_container;

    public SignUpRequestDialog(@NonNull Context context, SignUp signUp) {
        super(context, R.style.full_screen_without_status_bar);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity; any other Context throws ClassCastException here.
        baseActivity = ((BaseActivity) context);
        application = (TrackApplication) baseActivity.getApplication();
        this.signUp = signUp;
        formFieldsHelper = new FormFieldsHelper(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_sign_up_request);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        // Without an id there is nothing to fetch, so the dialog closes at once and no request is
        // sent; pb_loader and sv_container are then left unset.
        if (signUp != null && signUp.getId() != null) {
            View header = findViewById(R.id.header_layout);
            ImageView btnHome = findViewById(R.id.btnHome);
            btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader()
                    .getSlider()));
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader()
                    .getBg(), header);
            TextView tv_title = findViewById(R.id.title);
            // The title is the sign-up name followed by the localized detail word in parentheses.
            tv_title.setText(signUp.getName() + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.detail)) + ")");
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader()
                    .getTitle(), tv_title);
            findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instance.dismiss();
                }
            });
            sv_container = findViewById(R.id.sv_container);
            pb_loader = findViewById(R.id.pb_loader);
            // The fetch starts from onCreate, so the details load each time the dialog is created.
            process(0);
        } else {
            instance.dismiss();
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        // The loader is hidden for every response, including failures, before the result is
        // checked.
        pb_loader.setVisibility(View.GONE);
        if (requestCode == 0) {
            if (Utils.handleResponse(instance, apiError, response, baseActivity, requestCode)) {
                // The cast assumes request code 0 always answers with a SignUpGetResponse.
                autoFillData((SignUpGetResponse) response);
            }
        }
    }

    private void autoFillData(SignUpGetResponse response) {
        // A null response leaves the detail views as they were.
        if (response != null) {
            sv_container.setVisibility(View.VISIBLE);
            FontTextView tv_name = findViewById(R.id.tv_name);
            FontTextView tv_email = findViewById(R.id.tv_email);
            FontTextView tv_status = findViewById(R.id.tv_status);
            FontTextView tv_status_msg = findViewById(R.id.tv_status_msg);
            FontTextView tv_customer = findViewById(R.id.tv_customer);
            LinearLayout ll_forms = findViewById(R.id.ll_forms);
            LinearLayout ll_cust = findViewById(R.id.ll_cust);
            tv_name.setText(response.getName());
            tv_email.setText(response.getEmail());
            tv_status.setText(response.getStatus());
            // The reject message row and the customer row below are each shown only when their
            // text is non-empty.
            if (Utils.isNotEmpty(response.getRejectMsg())) {
                tv_status_msg.setVisibility(View.VISIBLE);
                tv_status_msg.setText(response.getRejectMsg());
            } else {
                tv_status_msg.setVisibility(View.GONE);
            }
            if (Utils.isNotEmpty(response.getCustomerName())) {
                ll_cust.setVisibility(View.VISIBLE);
                tv_customer.setText(response.getCustomerName());
            } else {
                ll_cust.setVisibility(View.GONE);
            }
            // Clearing first makes a reload after success() replace the form instead of adding a
            // second copy.
            ll_forms.removeAllViews();
            View view = formFieldsHelper.formFieldsView(response.getData(), false, null, null);
            ll_forms.addView(view);
            HorizontalScrollView hsv_bottom = findViewById(R.id.hsv_bottom);
            LinearLayout ll_actions = findViewById(R.id.ll_actions);
            actionView(response.getActions(), ll_actions, hsv_bottom);
        }
    }

    private void actionView(List<KeyValue> actions, LinearLayout linearLayout, HorizontalScrollView horizontalScrollView) {
        // Emptied for the same reason; with no actions the whole bottom bar is hidden.
        linearLayout.removeAllViews();
        if (actions != null && !actions.isEmpty()) {
            horizontalScrollView.setVisibility(View.VISIBLE);
            for (KeyValue kv : actions) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.sign_up_status_item, null);
                FontButton btn_action = view.findViewById(R.id.btn_action);
                btn_action.setText(kv.getValue());
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The action's key is passed with the sign-up id and this dialog, which
                        // implements OnSuccess.
                        baseActivity.showSignUpStatusDialog(kv.getKey(), signUp.getId(), instance);
                    }
                });
                linearLayout.addView(view);
            }
        } else {
            horizontalScrollView.setVisibility(View.GONE);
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
    public void process(int requestCode) {
        // Only request code 0 is handled; any other code does nothing.
        if (requestCode == 0) {
            pb_loader.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().getSignUpRequest(instance, application.getCurrentUser(),
                    signUp.getId(), requestCode);
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void success() {
        // Sets the global REFRESH_DATA flag and reloads, so the new status and its actions replace
        // the old ones.
        Constants.REFRESH_DATA = true;
        process(0);
    }

}
