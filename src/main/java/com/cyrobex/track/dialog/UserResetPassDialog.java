/*
 * Sets a new password for the user given by userId through a dialog with two validated password
 * fields, press-to-reveal icons and a force-logout checkbox whose row shows only with the matching
 * permission. onCreate wires the views when userId is non-empty and otherwise dismisses. The
 * update button runs validatePassword, which checks the fields in order, toasts the first problem,
 * and when both match builds a UserResetPassRequest and calls process(0). process shows a progress
 * indicator and sends the request with this dialog as callback; onResponse hides it and dismisses
 * on a handled, non-null success.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.request.UserResetPassRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.GenericToast;

public class UserResetPassDialog extends Dialog implements APICallBack {
    private UserResetPassDialog instance = this;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private UserResetPassRequest userResetPassRequest;
    private String userId;
    private CheckBox cb_force_logout;

    public UserResetPassDialog(@NonNull Context context, String userId) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.userId = userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_reset_password);
        // Full width, height wrapping the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without a user id there is nothing to reset, so the views are left unwired and the
        // dialog closes.
        if (Utils.isNotEmpty(userId)) {
            View ll_driver_main = findViewById(R.id.rl_pwd_main);
            ll_driver_main.setBackgroundColor(TrackApplication.background);
            final AutoValidationEditText et_new_pass = (AutoValidationEditText) findViewById(R.id.et_new_pass);
            et_new_pass.setCustomValidator(new PasswordValidator());
            // Original typefaces are kept so onTouchEditPass can restore them after each
            // input-type switch.
            final Typeface et_new_pass_tf = et_new_pass.getTypeface();
            final AutoValidationEditText et_repeat_pass = (AutoValidationEditText) findViewById(R.id.et_repeat_pass);
            et_repeat_pass.setCustomValidator(new PasswordValidator());
            final Typeface et_repeat_pass_tf = et_repeat_pass.getTypeface();

            // Each eye icon reveals its own field only while it is pressed.
            findViewById(R.id.iv_new_pass).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return onTouchEditPass(motionEvent, et_new_pass, et_new_pass_tf);
                }
            });
            findViewById(R.id.iv_repeat_pass).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return onTouchEditPass(motionEvent, et_repeat_pass, et_repeat_pass_tf);
                }
            });

            findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validatePassword(et_new_pass, et_repeat_pass);

                }
            });
            findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    instance.dismiss();
                }
            });
            cb_force_logout = findViewById(R.id.cb_force_logout);
            // The row is hidden without the permission, but the checkbox is still read at submit,
            // so its state still reaches the request.
            findViewById(R.id.rl_force_logout).setVisibility(Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.customer_user_force_logout)));
        } else {
            instance.dismiss();
        }
    }

    /**
     * Pressing switches the field to visible-password text and releasing or cancelling switches it
     * back; the saved typeface is reapplied and the cursor moved to the end after each switch.
     * Returning true on ACTION_DOWN claims the gesture so the matching up or cancel event arrives
     * to mask the text again.
     */
    private boolean onTouchEditPass(MotionEvent event, EditText editText, Typeface typeface) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setTypeface(typeface);
                editText.setSelection(editText.getText().length());
                return true;

            // Falls through to ACTION_CANCEL so a normal release and an interrupted press both
            // hide the password.
            case MotionEvent.ACTION_UP:
                // Stop displaying the password...
            case MotionEvent.ACTION_CANCEL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(typeface);
                editText.setSelection(editText.getText().length());
                return true;
            default:
                return false;
        }
    }

    /**
     * Checks run in a fixed order: new empty, new invalid, repeat empty, repeat invalid, mismatch;
     * only the first failure is toasted. Emptiness ignores surrounding spaces but the match
     * compares the raw text, so "abc " and "abc" count as different.
     */
    private void validatePassword(AutoValidationEditText et_new_pass, AutoValidationEditText et_repeat_pass) {
        if (!et_new_pass.getText().toString().trim().isEmpty()) {
            if (et_new_pass.hasValidInput()) {
                if (!et_repeat_pass.getText().toString().trim().isEmpty()) {
                    if (et_repeat_pass.hasValidInput()) {
                        if (et_new_pass.getText().toString().equals(et_repeat_pass.getText().toString())) {
                            // The two fields are equal at this point, so the repeat field's text
                            // is used for both password arguments of the request.
                            userResetPassRequest = new UserResetPassRequest(et_repeat_pass.getText().toString(), et_repeat_pass.getText().toString(),userId,cb_force_logout.isChecked());
                            process(0);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.not_match)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_pass_can_empty)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.new_empty)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int taskId) {
        Utils.hideProgress(baseActivity);
        // The activity, not the dialog, is passed as the first argument to handleResponse.
        boolean success = Utils.handleResponse(baseActivity, error, response, baseActivity, taskId);
        // The dialog closes only on a handled success with a non-null response; on failure it
        // stays open so the user can retry.
        if (success && response != null) {
            instance.dismiss();
        }
    }


    @Override
    public void onLogOut(int taskId) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(final int taskId) {
        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
        // Sends the request built in validatePassword, the only caller of process, so
        // userResetPassRequest is always set first.
        TrackAPIManager.getInstance().userResetPassword(instance, userResetPassRequest, application.getCurrentUser(), taskId);
    }

    @Override
    public Object getEntity(int taskId) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
