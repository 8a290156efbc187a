/*
 * Shows a confirmation dialog that approves or rejects a sign-up request, depending on key. For
 * "APPROVED" it loads customers first and then roles, chaining the two requests through
 * onResponse, and reveals the form only once the role spinner is filled. For "REJECTED" it shows
 * only a comment box. The yes button validates the inputs, builds a SignUpStatusRequest and sends
 * it as request type 2; on a successful reply it calls the OnSuccess callback and closes. Request
 * types 0, 1 and 2 are shared between process and onResponse and must stay in step.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.request.SignUpStatusRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.OrderFormOpResponse;
import com.cyrobex.track.response.RoleResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, API callback and customer picker callback, so every reply and
 * selection comes back to this instance.
 */
public class SignUpStatusDialog extends Dialog implements View.OnClickListener, APICallBack, OnSerReqCusEmp {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private FontTextView tv_customer;
    private Spinner spn_emp_role;
    private FontEditTextView et_comment;
    private String signUpRequestId;
    private SignUpStatusRequest signUpStatusRequest;
    private ProgressBar pb_loader;
    private LinearLayout ll_container;
    /**
     * Self reference handed to TrackAPIManager and the picker dialog as the callback target.
     */
    private SignUpStatusDialog instance = this;
    /**
     * Mirrors the role spinner: once roles load, index 0 holds a placeholder, so spinner positions
     * map directly onto this list.
     */
    private List<Role> roleList = new ArrayList<>();
    private List<OrderFormOp> customers = new ArrayList<>();
    /**
     * Customer chosen through getCustomer; it stays null until the user picks one, and validate
     * checks it for approvals.
     */
    private OrderFormOp customer;
    /**
     * Decision value: the code acts on "APPROVED" and "REJECTED", and an empty key closes the
     * dialog in onCreate.
     */
    private String key;
    private OnSuccess onSuccess;

    public SignUpStatusDialog(@NonNull Context context, String key, String signUpRequestId, OnSuccess onSuccess) {
        super(context);
        // Window features must be requested before content is set, so this runs in the
        // constructor, ahead of setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The context must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.key = key;
        this.signUpRequestId = signUpRequestId;
        this.onSuccess = onSuccess;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_sign_up_status_up);
        // Widens the dialog to full screen width once the content view exists, while keeping its
        // height to the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // With no key there is nothing to confirm, so the dialog closes at once without wiring any
        // views.
        if (Utils.isNotEmpty(key)) {
            ll_container = findViewById(R.id.ll_container);
            pb_loader = findViewById(R.id.pb_loader);
            FontTextView tv_message = findViewById(R.id.tv_message);
            LinearLayout ll_customer = findViewById(R.id.ll_customer);
            RelativeLayout rl_customer = findViewById(R.id.rl_customer);
            rl_customer.setOnClickListener(this);
            tv_customer = findViewById(R.id.tv_customer);
            ImageView iv_cust_arrow = findViewById(R.id.iv_cust_arrow);

            LinearLayout ll_role = findViewById(R.id.ll_role);
            spn_emp_role = findViewById(R.id.spn_emp_role);
            ImageView iv_role_arrow = findViewById(R.id.iv_role_arrow);
            LinearLayout ll_comment = findViewById(R.id.ll_comment);
            et_comment = findViewById(R.id.et_comment);

            if (key.equals("APPROVED")) {
                tv_message.setText(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.approve_confrim_msg)));
                // The form stays hidden but keeps its layout space until roles arrive in
                // onResponse; process(1) starts the chain of customers, then roles.
                ll_container.setVisibility(View.INVISIBLE);
                ll_customer.setVisibility(View.VISIBLE);
                ll_role.setVisibility(View.VISIBLE);
                ll_comment.setVisibility(View.GONE);
                process(1);
            } else if (key.equals("REJECTED")) {
                tv_message.setText(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.reject_confirm_msg)));
                ll_customer.setVisibility(View.GONE);
                ll_role.setVisibility(View.GONE);
                ll_comment.setVisibility(View.VISIBLE);
                ll_container.setVisibility(View.VISIBLE);
                // A rejection needs no server data, so the loader is hidden and the form is shown
                // at once.
                pb_loader.setVisibility(View.GONE);
            }

            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.rl_header));
            ((FontTextView) findViewById(R.id.tv_header_title)).setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));

            // The config flag picks which header colour tints the selector backgrounds and arrow
            // icons; each colour goes through Color.parseColor, which throws
            // IllegalArgumentException on a string it cannot parse.
            if (application.getConfig().getUi().isBg()) {
                rl_customer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_cust_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_role_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                rl_customer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_cust_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_role_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            findViewById(R.id.btn_no).setOnClickListener(this);
            findViewById(R.id.btn_yes).setOnClickListener(this);
        } else {
            dismiss();
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Every reply hides both the inline loader and the blocking progress that the submit
        // request shows.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        switch (requestType) {
            case 0:
                // handleResponse decides whether the reply is usable; when it returns false,
                // nothing more happens for this request type.
                if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
                    RoleResponse roleResponse = (RoleResponse) response;
                    roleList.clear();
                    // A placeholder prompt goes at position 0 so that an untouched spinner reads
                    // as no choice; validate rejects position 0.
                    roleList.add(0, new Role("12345", Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.select_emp_role))));
                    roleList.addAll(roleResponse.getData());
                    // The adapter gets its own copy of the list, yet its positions still line up
                    // with roleList, which saveData relies on.
                    ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<>(roleList), baseActivity, 0, true);
                    spn_emp_role.setAdapter(objectSpinnerAdapter);
                    objectSpinnerAdapter.notifyDataSetChanged();
                    ll_container.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
                    OrderFormOpResponse orderFormResponse = (OrderFormOpResponse) response;
                    customers.clear();
                    customers.addAll(orderFormResponse.getData());
                    // Roles load only after customers succeed, so a failed customer request leaves
                    // the form hidden.
                    process(0);
                }
                break;
            case 2:
                // The status update uses the handleResponse overload with an extra true flag; only
                // on success does the caller hear of it and the dialog close.
                if (Utils.handleResponse(this, error, response, baseActivity, true, requestType)) {
                    if (onSuccess != null) {
                        onSuccess.success();
                    }
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void process(int requestType) {
        // The inline loader shows for every request type, and onResponse hides it again.
        pb_loader.setVisibility(View.VISIBLE);
        switch (requestType) {
            case 0:
                TrackAPIManager.getInstance().roleList(instance, application.getCurrentUser(), requestType);
                break;
            case 1:
                TrackAPIManager.getInstance().custSearchList(instance, application.getCurrentUser(), requestType);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // signUpStatusRequest must already be built by saveData; this branch is reached
                // only through it.
                TrackAPIManager.getInstance().signUpStatusUpdate(instance, signUpStatusRequest, application.getCurrentUser(), requestType);
                break;
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_no:
                dismiss();
                break;
            case R.id.btn_yes:
                validate();
                break;
            case R.id.rl_customer:
                // The picker opens only after customers have loaded, and the choice comes back
                // through getCustomer.
                if (!customers.isEmpty()) {
                    baseActivity.showOrderFSelectDialog(customers, null, instance, 1);
                }
                break;
        }
    }

    @Override
    public void getEmployee(OrderFormOp employee) {

    }

    @Override
    public void getCustomer(OrderFormOp customer) {
        this.customer = customer;
        // The customer is stored even when null, but the label changes to the name in black only
        // when a name exists.
        if (this.customer != null && this.customer.getName() != null) {
            tv_customer.setText(this.customer.getName());
            tv_customer.setTextColor(Color.BLACK);
        }
    }

    private void validate() {
        // Without a request id or key the yes button does nothing and shows no message.
        if (signUpRequestId != null && key != null) {
            // An approval needs a customer with an id and a real role. For example, position 0 is
            // the placeholder and gets the role toast, while position 2 passes. Any other key
            // takes the comment branch, which needs non-blank text.
            if (key.equals("APPROVED")) {
                if (customer != null && Utils.isNotEmpty(customer.getId())) {
                    if (!roleList.isEmpty() && spn_emp_role.getSelectedItemPosition() != 0) {
                        saveData();
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.valid_role)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.pl_sl_customer)), Toast.LENGTH_SHORT);
                }
            } else {
                if (!et_comment.getText().toString().trim().isEmpty()) {
                    saveData();
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.enter_comment)), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    private void saveData() {
        // A fresh request is built on each submit, so fields from an earlier attempt never carry
        // over.
        signUpStatusRequest = new SignUpStatusRequest();
        signUpStatusRequest.setSignUpRequestId(signUpRequestId);
        signUpStatusRequest.setStatus(key);
        if (key.equals("APPROVED")) {
            signUpStatusRequest.setEmpCustomerId(customer.getId());
            // The position maps straight into roleList because index 0 is the same placeholder in
            // both the list and the adapter.
            signUpStatusRequest.setRoleId(roleList.get(spn_emp_role.getSelectedItemPosition()).getId());
        } else if (key.equals("REJECTED")) {
            // Trimmed so that the message sent matches the text validate checked.
            signUpStatusRequest.setRejectMsg(et_comment.getText().toString().trim());
        }
        process(2);
    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public boolean isAvailable() {
        // Always reports the dialog as able to receive API replies.
        return true;
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }
}
