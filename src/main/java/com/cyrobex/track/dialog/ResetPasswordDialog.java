/*
 * Runs a three-step password reset inside a full-screen dialog opened from a LoginActivity: the
 * user enters a login id, then the OTP sent for it, then a new password twice. One button drives
 * every step, and its click is routed by the state that earlier server replies leave behind:
 * verifyEmailResponse and verifyOTP after the login id is accepted, and transactionId after the
 * OTP is accepted. Each server call goes through process with a request code, and the reply comes
 * back to onResponse with the same code, which switches the visible layout to the next step. A
 * CountDownTimer holds back the resend-OTP link, and a second small dialog confirms a resend.
 * Colours for icons, dividers and the OTP boxes come from the application config.
 */
package com.cyrobex.track.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.request.ResetPasswordRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.VerifyEmailResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.otpview.OtpView;

/**
 * Acts as its own click listener for the fixed widgets and as the APICallBack that TrackAPIManager
 * reports back to, so all request results arrive in onResponse on this object.
 */
public class ResetPasswordDialog extends Dialog implements View.OnClickListener, APICallBack {
    private OtpView otpView;
    private FontTextView tv_resend_counter;
    private FontTextView tv_otp_message;
    private LinearLayout ll_resend_otp;
    /**
     * Resend countdown; it is null while no countdown runs, and cancelResendCount is the one place
     * that stops it and clears it.
     */
    private CountDownTimer countDownTimer;
    private LoginActivity loginActivity;
    private TrackApplication application;
    /**
     * Confirmation popup for resending the OTP; it is created lazily and kept for reuse until a
     * resend succeeds.
     */
    private Dialog resendOTP;
    private FontTextView tv_error_msg;
    private FontBoldTextView tv_header_title;
    private FontButton btn_sign_up;
    private FontTextView tv_sign_up;
    private LinearLayout ll_otp_view;
    private ImageView iv_mail_edit;
    private AutoValidationEditText email;
    private LinearLayout ll_email_details;
    private RelativeLayout rl_reset_pass;
    /**
     * Reply to the login-id check or to a resend; the OTP and resend steps read its transaction
     * id, login id and OTP length, so those steps need a successful code-3 reply first.
     */
    private VerifyEmailResponse verifyEmailResponse;
    /**
     * True once the OTP step is shown; it is cleared only by the mail-edit icon and stays true
     * after the OTP is verified.
     */
    private boolean verifyOTP = false;
    /**
     * Set from the verify-OTP reply; once it is non-empty the main button submits the new
     * password.
     */
    private String transactionId;
    /**
     * Built by validatePassword just before process(6) sends it.
     */
    private ResetPasswordRequest resetPasswordRequest;
    private LinearLayout ll_container;
    private RelativeLayout rl_success;
    private FontTextView tv_success_message;

    /**
     * The context must be a LoginActivity, because the cast below throws ClassCastException for
     * any other Context.
     */
    public ResetPasswordDialog(@NonNull Context context) {
        super(context, R.style.full_screen_dialog_with_status_bar);
        // Window features have to be requested before any content view is set, so this runs in the
        // constructor ahead of onCreate's setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        loginActivity = (LoginActivity) context;
        application = (TrackApplication) loginActivity.getApplication();
    }

    /**
     * Refers to the dialog itself and is passed as the callback in process and to the status-bar
     * helper.
     */
    private ResetPasswordDialog instance = this;

    /**
     * Binds the views, applies the config's label text and colours, clears the error line whenever
     * either input changes, and then wires the password step through resetPasswordView.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_forget_password);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        otpView = (OtpView) findViewById(R.id.otp_view);
        tv_resend_counter = (FontTextView) findViewById(R.id.tv_resend_counter);
        ll_resend_otp = (LinearLayout) findViewById(R.id.ll_resend_otp);
        FontTextView tv_resend_code = (FontTextView) findViewById(R.id.tv_resend_code);
        email = (AutoValidationEditText) findViewById(R.id.email);
        // The login-id field's hint is replaced only when the config gives a non-empty label, so
        // otherwise the layout's own hint stays.
        if (Utils.isNotEmpty(application.getConfig().getSignupThrough())) {
            email.setHint(application.getConfig().getSignupThrough());
        }
        tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        tv_header_title.setTextColor(Color.BLACK);
        tv_header_title.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.reset_password)));
        btn_sign_up = (FontButton) findViewById(R.id.btn_sign_up);
        tv_sign_up = (FontTextView) findViewById(R.id.tv_sign_up);
        ll_otp_view = (LinearLayout) findViewById(R.id.ll_otp_view);
        iv_mail_edit = (ImageView) findViewById(R.id.iv_mail_edit);
        iv_mail_edit.setOnClickListener(this);
        tv_sign_up.setOnClickListener(this);
        btn_sign_up.setOnClickListener(this);
        ll_resend_otp.setOnClickListener(this);
        tv_error_msg = (FontTextView) findViewById(R.id.tv_error_msg);
        View view_divider = findViewById(R.id.view_divider);
        View view_dividers = findViewById(R.id.view_dividers);
        ll_email_details = (LinearLayout) findViewById(R.id.ll_email_details);
        rl_reset_pass = (RelativeLayout) findViewById(R.id.rl_reset_pass);
        FontBoldTextView tv_otp_title = (FontBoldTextView) findViewById(R.id.tv_otp_title);
        tv_otp_title.setTextColor(Color.BLACK);
        tv_otp_message = (FontTextView) findViewById(R.id.tv_otp_message);
        // A null OTP label or hint keeps the layout's text; a later verify reply can still replace
        // the hint in refreshView.
        if (application.getConfig().getOtpLabel() != null) {
            tv_otp_title.setText(application.getConfig().getOtpLabel());
        }
        if (application.getConfig().getOtpHint() != null) {
            tv_otp_message.setText(application.getConfig().getOtpHint());
        }
        btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.process)));
        // isBg picks the header background colour, otherwise the header slider colour; either
        // string must be one Color.parseColor accepts, such as "#RRGGBB", or it throws
        // IllegalArgumentException.
        if (application.getConfig().getUi().isBg()) {
            otpView.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            otpView.setLineColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            otpView.setCursorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_resend_code.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ImageView iv_reff_mail = (ImageView) findViewById(R.id.iv_reff_mail);
            iv_reff_mail.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_mail_edit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_dividers.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            otpView.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            otpView.setLineColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            otpView.setCursorColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_resend_code.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ImageView iv_reff_mail = (ImageView) findViewById(R.id.iv_reff_mail);
            iv_reff_mail.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_mail_edit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_dividers.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Any edit to the login id hides a stale server error, so the message shown always belongs
        // to the last request.
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_error_msg.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Typing in the OTP boxes likewise hides the previous server error.
        otpView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_error_msg.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The password views are bound here even though they stay hidden until the OTP is
        // verified, so validatePassword can read them later.
        resetPasswordView();
    }

    private AutoValidationEditText et_new_pass;
    private AutoValidationEditText et_confirm_pass;

    /**
     * Binds the new-password and confirm fields with a PasswordValidator each, the press-to-show
     * eye icons, the close link and the success panel, and tints the icons with the same config
     * colour choice as onCreate.
     */
    private void resetPasswordView() {
        ImageView iv_new_pass = (ImageView) findViewById(R.id.iv_new_pass);
        et_new_pass = (AutoValidationEditText) findViewById(R.id.et_new_pass);
        // The field's starting typeface is captured so onTouchEditPass can put it back after each
        // input-type change.
        Typeface typeface = et_new_pass.getTypeface();
        et_new_pass.setCustomValidator(new PasswordValidator());
        ImageView iv_confirm_pass = (ImageView) findViewById(R.id.iv_confirm_pass);
        et_confirm_pass = (AutoValidationEditText) findViewById(R.id.et_confirm_pass);
        Typeface typeface1 = et_confirm_pass.getTypeface();
        et_confirm_pass.setCustomValidator(new PasswordValidator());
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        rl_success = (RelativeLayout) findViewById(R.id.rl_success);
        tv_success_message = (FontTextView) findViewById(R.id.tv_success_message);
        // Each eye icon drives its own field and passes along that field's saved typeface.
        findViewById(R.id.iv_new_pass_eye).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_new_pass, typeface);
            }
        });
        findViewById(R.id.iv_confirm_pass_eye).setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_confirm_pass, typeface1);
            }
        });
        findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The same isBg choice as in onCreate, so the icons on this step match the colours of the
        // login-id step.
        if (application.getConfig().getUi().isBg()) {
            iv_new_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_confirm_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView) findViewById(R.id.iv_new_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView) findViewById(R.id.iv_confirm_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView) findViewById(R.id.iv_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_new_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_confirm_pass.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView) findViewById(R.id.iv_new_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView) findViewById(R.id.iv_confirm_pass_eye)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView) findViewById(R.id.iv_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a toast: new password empty,
     * then new password invalid, then confirmation empty, then confirmation invalid, then the two
     * differing. Emptiness is tested on trimmed text, so a password of spaces only counts as
     * empty.
     */
    private void validatePassword() {
        if (!et_new_pass.getText().toString().trim().isEmpty()) {
            if (et_new_pass.hasValidInput()) {
                if (!et_confirm_pass.getText().toString().trim().isEmpty()) {
                    if (et_confirm_pass.hasValidInput()) {
                        // The comparison uses the untrimmed text, so "abc1" and "abc1 " count as
                        // different.
                        if (et_new_pass.getText().toString().equals(et_confirm_pass.getText().toString())) {
                            // The request carries the transaction id from the verify-OTP reply,
                            // which ties this reset to the OTP the user just confirmed.
                            resetPasswordRequest = new ResetPasswordRequest(et_confirm_pass.getText().toString(), et_confirm_pass.getText().toString(), transactionId);
                            process(6);
                        } else {
                            GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.not_match)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.confirm_pass_can_empty)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.new_empty)), Toast.LENGTH_SHORT);
        }
    }

    // Shows the password while the eye icon is pressed and hides it again on release or cancel.
    private boolean onTouchEditPass(MotionEvent event, EditText et, Typeface typeface) {
        // Returning true for the press consumes the gesture, so the release or cancel events reach
        // this listener as well.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Changing the input type can change the field's font for password variations, so
                // the saved typeface is set again right after.
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                et.setTypeface(typeface);
                // The caret is moved to the end after the type change, so the user keeps typing
                // where they left off.
                et.setSelection(et.getText().length());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et.setTypeface(typeface);
                et.setSelection(et.getText().length());
                return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only these four view ids are registered with this listener; the close link and the
        // resend popup use their own listeners.
        switch (v.getId()) {
            case R.id.tv_sign_up:
                cancelResendCount();
                dismiss();
                break;
            case R.id.btn_sign_up:
                tv_error_msg.setVisibility(View.GONE);
                // transactionId is tested before verifyOTP because verifyOTP stays true after the
                // OTP succeeds; testing it first would send the user back to the OTP check on the
                // password step.
                if (Utils.isNotEmpty(transactionId)) {
                    validatePassword();
                } else if (verifyOTP) {
                    otpValidate();
                } else {
                    validateEmail();
                }
                break;
            // Returns to the login-id step by undoing what refreshView did: it stops the
            // countdown, hides the OTP area and unlocks the field at its editable size.
            // verifyEmailResponse is kept, so a resend before a new check would still use the
            // previous transaction id.
            case R.id.iv_mail_edit:
                tv_error_msg.setVisibility(View.GONE);
                cancelResendCount();
                verifyOTP = false;
                ll_otp_view.setVisibility(View.GONE);
                btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.process)));
                email.setSingleLine(true);
                // An IME option of 0 clears the no-enter flag that refreshView set while the field
                // was locked.
                email.setImeOptions(0);
                email.setEnabled(true);
                iv_mail_edit.setVisibility(View.GONE);
                email.setSelection(email.getText().length());
                email.setTextSize(15);
                break;
            case R.id.ll_resend_otp:
                resendOTPDialog();
                break;
        }
    }

    /**
     * The trimmed text decides emptiness, and process(3) also sends the trimmed value; the
     * empty-input toast starts with the config's label for the login id.
     */
    private void validateEmail() {
        if (!email.getText().toString().trim().isEmpty()) {
            process(3);
        } else {
            GenericToast.getInstance(loginActivity).show(application.getConfig().getSignupThrough() + " " +
                    Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.can_not_empty)), Toast.LENGTH_LONG);
            email.requestFocus();
        }
    }

    /**
     * It does nothing unless a verify reply with a transaction id exists. The entered code must
     * have exactly the length the server gave, so with an OTP length of 6 the input "12345" only
     * shows a toast and no request is made.
     */
    private void otpValidate() {
        if (verifyEmailResponse != null && Utils.isNotEmpty(verifyEmailResponse.getTransactionId())) {
            if (verifyEmailResponse.getOtpLength() == otpView.getText().toString().trim().length()) {
                process(5);
            } else {
                GenericToast.getInstance(loginActivity).show(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.pl_en_valid_otp)), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * The countdown is stopped whenever the dialog closes, so its ticks never update views of a
     * closed dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        cancelResendCount();
    }

    /**
     * Cancelling gets the same timer cleanup as dismissing.
     */
    @Override
    public void cancel() {
        super.cancel();
        cancelResendCount();
    }

    /**
     * Results are applied only when Utils.handleResponse returns true; in each handled case a
     * non-empty getEd() is shown on the error line and the dialog stays on its current step.
     */
    @Override
    public void onResponse(GenericResponse base, APIError error, int requestsCode) {
        // The progress indicator that process showed is hidden first, whatever the outcome.
        Utils.hideProgress(loginActivity);
        if (Utils.handleResponse(this, error, base, loginActivity, true, requestsCode)) {
            switch (requestsCode) {
                // A successful login-id check moves the dialog to the OTP step through
                // refreshView.
                case 3:
                    verifyEmailResponse = (VerifyEmailResponse) base;
                    if (verifyEmailResponse != null) {
                        if (Utils.isNotEmpty(verifyEmailResponse.getEd())) {
                            tv_error_msg.setVisibility(View.VISIBLE);
                            tv_error_msg.setText(verifyEmailResponse.getEd());
                        } else {
                            tv_error_msg.setVisibility(View.GONE);
                            refreshView();
                        }
                    }
                    break;
                // A resend reply is handled like the first check: it replaces verifyEmailResponse,
                // and so the transaction id, and restarts the OTP step. The popup closes only when
                // the reply object is not null.
                case 4:
                    verifyEmailResponse = (VerifyEmailResponse) base;
                    if (verifyEmailResponse != null) {
                        if (Utils.isNotEmpty(verifyEmailResponse.getEd())) {
                            tv_error_msg.setVisibility(View.VISIBLE);
                            tv_error_msg.setText(verifyEmailResponse.getEd());
                        } else {
                            tv_error_msg.setVisibility(View.GONE);
                            refreshView();
                        }
                        // The popup is also nulled, so the next resend builds a fresh one.
                        if (resendOTP != null && resendOTP.isShowing()) {
                            resendOTP.dismiss();
                            resendOTP = null;
                        }
                    }
                    break;
                // A verified OTP stops the countdown; only a non-null getD() moves the dialog on,
                // by hiding the login-id area, showing the password area and storing the
                // transaction id that routes the next click to validatePassword.
                case 5:
                    if (Utils.isNotEmpty(base.getEd())) {
                        tv_error_msg.setVisibility(View.VISIBLE);
                        tv_error_msg.setText(base.getEd());
                    } else {
                        cancelResendCount();
                        tv_error_msg.setVisibility(View.GONE);
                        if (base.getD() != null) {
                            ll_email_details.setVisibility(View.GONE);
                            rl_reset_pass.setVisibility(View.VISIBLE);
                            transactionId = base.getD();
                            btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.update)));
                        }
                    }
                    break;
                // A successful reset hides the header, the buttons and the form and shows the
                // success panel with the server's message; only the close link remains to leave.
                case 6:
                    if (base != null) {
                        if (Utils.isNotEmpty(base.getEd())) {
                            tv_error_msg.setVisibility(View.VISIBLE);
                            tv_error_msg.setText(base.getEd());
                        } else {
                            tv_error_msg.setVisibility(View.GONE);
                            tv_sign_up.setVisibility(View.GONE);
                            btn_sign_up.setVisibility(View.GONE);
                            tv_header_title.setVisibility(View.GONE);
                            ll_container.setVisibility(View.GONE);
                            rl_success.setVisibility(View.VISIBLE);
                            tv_success_message.setText(base.getMsg());
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Shows the OTP area with an empty input and either starts the resend countdown or, when the
     * config's resend time is 0 or below, shows the resend link at once. It then fills the
     * login-id field with the id the server returned, sizes the OTP boxes, sets verifyOTP and
     * locks the field.
     */
    private void refreshView() {
        ll_otp_view.setVisibility(View.VISIBLE);
        otpView.setText("");
        // While the countdown runs the resend link stays hidden, so a resend cannot be asked for
        // before the configured wait ends.
        if (application.getConfig().getResendTime() > 0) {
            ll_resend_otp.setVisibility(View.GONE);
            tv_resend_counter.setVisibility(View.VISIBLE);
            // A running countdown from an earlier reply is stopped first, so two timers never
            // write to the same label.
            cancelResendCount();
            // The resend time is taken as seconds: a value of 30 gives a 30000 ms countdown that
            // ticks once per second.
            countDownTimer = new CountDownTimer(application.getConfig().getResendTime() * 1000, 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {
                    // The seconds shown are truncated by integer division, so 29999 ms left reads
                    // as 29.
                    tv_resend_counter.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.resend_otp_sec)) + " : " + millisUntilFinished / 1000);

                }

                @Override
                public void onFinish() {
                    tv_resend_counter.setVisibility(View.GONE);
                    ll_resend_otp.setVisibility(View.VISIBLE);
                    // After the countdown ends it swaps the counter for the resend link.
                    countDownTimer.cancel();
                }
            }.start();
        } else {
            ll_resend_otp.setVisibility(View.VISIBLE);
            tv_resend_counter.setVisibility(View.GONE);
        }
        // A hint in the reply replaces the OTP message; a null hint keeps the current text.
        if (verifyEmailResponse.getOtpHint() != null) {
            tv_otp_message.setText(verifyEmailResponse.getOtpHint());
        }
        email.setText(verifyEmailResponse.getLoginId());
        // The number of OTP boxes follows the server's OTP length, the same value otpValidate
        // checks the input against.
        otpView.setItemCount(verifyEmailResponse.getOtpLength());
        verifyOTP = true;
        btn_sign_up.setText(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.verify_otp)));
        email.setSingleLine(false);
        email.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
        email.setEnabled(false);
        email.setTextSize(13);
        iv_mail_edit.setVisibility(View.VISIBLE);
    }

    /**
     * Stops and clears the countdown; it is safe to call repeatedly because it does nothing when
     * no timer is set.
     */
    private void cancelResendCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Always returns true.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    // Request codes: 3 verify e-mail, 4 resend OTP, 5 verify OTP, 6 reset password.
    @Override
    public void process(int requestsCode) {
        // The progress indicator appears before the switch, and onResponse hides it.
        Utils.showProgress(Utils.getLocaleValue(loginActivity, loginActivity.getResources().getString(R.string.please_wait)), false, loginActivity);
        switch (requestsCode) {
            case 3:
                // The login id is sent trimmed, the same way validateEmail tested it.
                TrackAPIManager.getInstance().fpVerifyEmail(instance, application.getCurrentUser(), email.getText().toString().trim(), requestsCode);
                break;
            case 5:
                // Both the OTP check and the resend (code 4) read the transaction id from
                // verifyEmailResponse, so they need a prior code-3 or code-4 reply.
                TrackAPIManager.getInstance().fpVerifyOTP(instance, application.getCurrentUser(), otpView.getText().toString().trim(), verifyEmailResponse.getTransactionId(), requestsCode);
                break;
            case 4:
                TrackAPIManager.getInstance().fpResendOTP(instance, application.getCurrentUser(), verifyEmailResponse.getTransactionId(), requestsCode);
                break;
            case 6:
                TrackAPIManager.getInstance().resetPassword(instance, resetPasswordRequest, application.getCurrentUser(), requestsCode);
                break;
        }

    }

    /**
     * Opens the resend popup over this dialog and shows the current login id read-only; its resend
     * button sends request code 4, and onResponse closes the popup after a reply.
     */
    @SuppressLint("SetTextI18n")
    private void resendOTPDialog() {
        // A second tap while the popup is showing is ignored, so only one popup exists at a time.
        if (resendOTP != null && resendOTP.isShowing()) {
            return;
        }
        // The popup object is reused after Cancel, because Cancel only dismisses it; it is nulled
        // only after a resend reply.
        if (resendOTP == null) {
            resendOTP = new Dialog(loginActivity);
            resendOTP.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // The content view is set again on every opening, so the views found below and their
        // listeners are fresh each time.
        resendOTP.setContentView(R.layout.dialog_resend_otp);
        resendOTP.show();
        resendOTP.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        resendOTP.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This local field belongs to the popup and hides the dialog's own email field inside this
        // method.
        AutoValidationEditText email = (AutoValidationEditText) resendOTP.findViewById(R.id.email);

        View view_divider = resendOTP.findViewById(R.id.view_divider);
        ImageView iv_reff_mail = (ImageView) resendOTP.findViewById(R.id.iv_reff_mail);
        FontTextView tv_cancel = (FontTextView) resendOTP.findViewById(R.id.tv_cancel);
        FontTextView tv_resend = (FontTextView) resendOTP.findViewById(R.id.tv_resend);
        FontTextView tv_heading = (FontTextView) resendOTP.findViewById(R.id.tv_heading);

        if (application.getConfig().getUi().isBg()) {
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_reff_mail.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_cancel.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_resend.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_reff_mail.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_cancel.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_resend.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        if (Utils.isNotEmpty(application.getConfig().getSignupThrough())) {
            tv_heading.setText(application.getConfig().getSignupThrough() + " : ");
        }
        // verifyEmailResponse must already be set here; the resend link only becomes visible from
        // refreshView, which runs after a verify reply.
        email.setText(verifyEmailResponse.getLoginId());
        email.setSelection(email.getText().length());
        email.setEnabled(false);
        // Cancel closes the popup but keeps the object, so the next opening reuses it.
        resendOTP.findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendOTP.dismiss();
            }
        });
        // A resend shows progress and leaves the popup open until onResponse handles code 4.
        resendOTP.findViewById(R.id.ll_resend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process(4);
            }
        });
    }

    /**
     * Left empty: a closed network-error prompt needs no action here.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Left empty: no logout handling is done from this dialog.
     */
    @Override
    public void onLogOut(int requestsCode) {

    }

    /**
     * Left empty: a timeout causes no extra action in this dialog.
     */
    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Always returns null.
     */
    @Override
    public Object getEntity(int requestsCode) {
        return null;
    }
}
