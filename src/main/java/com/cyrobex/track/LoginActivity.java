/*
 * Signs a user in with an email-or-mobile name and password, then routes them onward from the
 * server's customer data. onCreate builds the screen only once the application config is loaded,
 * and setupViews wires the login button, keyboard action, terms link, password reveal and captcha
 * refresh. login checks the inputs and the terms box, saveData adds a captcha answer when one is
 * pending, and saveDataNext sends the request with this activity as the callback. onResponse
 * stores the customer, user and settings on success and picks the next screen, or on a refused
 * login shows the captcha the server returned; captchaId links these steps.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.MultiUserDialog;
import com.cyrobex.track.dialog.ResetPasswordDialog;
import com.cyrobex.track.dialog.WebDialog;
import com.cyrobex.track.helper.NotificationDialogHelper;
import com.cyrobex.track.model.User;
import com.cyrobex.track.request.LoginRequest;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.EmptyValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;
import com.taldator.sdk.TaldatorSDK;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends AppCompatActivity implements android.view.View.OnClickListener, APICallBack, TrackOlapActivity {

    /**
     * Set to this activity in onCreate and used as the Context for toasts, locale lookups, the
     * share launch and API calls.
     */
    private LoginActivity instance = null;
    private AutoValidationEditText email;
    private AutoValidationEditText et_password;
    private CheckBox cb_tnc;
    private ResetPasswordDialog resetPasswordDialog;
    private WebDialog webDialog;
    private TrackApplication application;
    private MultiUserDialog multiUserDialog;
    /**
     * Filled from the username and password intent extras; when both are present, setupViews fills
     * the form and logs in at once.
     */
    private String username = null;
    private String password = null;
    private NotificationDialogHelper notificationDialogHelper;
    private LinearLayout rl_captcha;
    private FontEditTextView et_captcha;
    private ImageView iv_captcha;
    /**
     * Null until a refused login returns a captcha. Once it is set, saveData sends nothing without
     * captcha text, and the refresh icon starts to act.
     */
    private String captchaId;

    /**
     * Task id for a captcha refresh, used by both process and onResponse, where id 0 belongs to
     * login.
     */
    private static final int REFRESH_CAPTCHA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        application = (TrackApplication) getApplication();

        setContentView(R.layout.activity_login);

        // Each extra is read with a null default, so a launch that carries only one of them does
        // not auto-login.
        if (getIntent() != null && getIntent().getExtras() != null) {
            username = getIntent().getExtras().getString("username", null);
            password = getIntent().getExtras().getString("password", null);
        }

        // setupViews reads the application config for the logo, the terms URL and asset sharing,
        // so the views are built only once the config is loaded. Otherwise StartActivity is
        // launched and this activity finishes.
        if (application.loaded()) {
            Utils.setTaskBarColored(this);
            setupViews();
        } else {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Repeats the loaded check on every start, so coming back to this screen without a loaded
        // config also goes to StartActivity.
        if (!application.loaded()) {
            startActivity(new Intent(this, StartActivity.class));
            finish();
        }


    }

    /**
     * Dismisses any reset dialog still open before showing a new one, so the field holds at most
     * one.
     */
    public void showResetPasswordDialog() {
        if (resetPasswordDialog != null) {
            resetPasswordDialog.dismiss();
            resetPasswordDialog = null;
        }

        resetPasswordDialog = new ResetPasswordDialog(this);
        resetPasswordDialog.show();
    }

    /**
     * Styles and wires each control from the application config and resource colors, then
     * auto-logs in when credentials came with the intent. email, et_password and cb_tnc must be
     * assigned before that final login call reads them.
     */
    private void setupViews() {


        ScrollView root_layout = (ScrollView) findViewById(R.id.root_layout);
        root_layout.setBackgroundColor(TrackApplication.background);

        final ImageView logoView = (ImageView) findViewById(R.id.login_logo);

        // A logo bitmap cached in locale preferences is used first; otherwise Picasso loads it
        // from the config's logo URL.
        if (application.localePreferences.containsBitmap(application.getConfig().getUi().getImages().getLogo())) {
            logoView.setImageBitmap(application.localePreferences.getBitmap(application.getConfig().getUi().getImages().getLogo()));
        } else {
            Picasso.with(this).load(application.getConfig().getUi().getImages().getLogo()).into(logoView);
        }


        TextView txt_forget_password = (TextView) findViewById(R.id.txt_forget_password);
        txt_forget_password.setOnClickListener(this);

        txt_forget_password.setTextColor(TrackApplication.primary);

        email = (AutoValidationEditText) findViewById(R.id.email);
        email.setCustomValidator(new EmailOrMobileValidator());
        et_password = (AutoValidationEditText) findViewById(R.id.password);

        FontLightTextView tv_track_ride = (FontLightTextView) findViewById(R.id.tv_track_ride);

        // The OR separator and the ride-tracking link appear only when the config allows asset
        // sharing.
        findViewById(R.id.tv_OR).setVisibility(application.getConfig().isAssetShare() ? View.VISIBLE : View.GONE);
        tv_track_ride.setVisibility(application.getConfig().isAssetShare() ? View.VISIBLE : View.GONE);

        tv_track_ride.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.this.startActivity(new Intent(instance, ShareActivity.class));
            }
        });
        et_password.setCustomValidator(new EmptyValidator());
        email.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);
        et_password.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);

        et_password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard Go action logs in with showTnC false, so an unchecked terms box
                // fails with no toast here, unlike the button path. Returning false lets the
                // editor go on with its default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    hideSoftInput(et_password);
                    login(false);
                }
                return false;
            }
        });

        final ImageView iv_pass = (ImageView) findViewById(R.id.iv_pass_show);

        final FontButton btn_login = (FontButton) findViewById(R.id.btn_login);

        btn_login.setOnClickListener(this);

        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removes every space as it is typed or pasted. setText re-enters this watcher,
                // but the second pass finds no spaces and stops. Example: "a b@c" becomes "ab@c",
                // with the cursor at index 4.
                String text = s.toString().replaceAll(" ", "");
                if (!s.toString().equals(text)) {
                    email.setText(text);
                    email.setSelection(text.length());
                }
            }
        });

        // Captured once so the reveal toggle can put back the same font after changing the input
        // type, which can replace the typeface.
        final Typeface customFont = et_password.getTypeface();

        iv_pass.setColorFilter(Color.parseColor("#086da8"));

        iv_pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_password, customFont);
            }
        });

        RelativeLayout rl_t_n_c = (RelativeLayout) findViewById(R.id.rl_t_n_c);
        cb_tnc = (CheckBox) findViewById(R.id.cb_tnc);
        // The box starts ticked or not according to the config; login reads it only when a terms
        // URL exists.
        cb_tnc.setChecked(application.getConfig().isTermCondition());

        // The terms row shows only when the terms URL is non-empty, the same test login uses
        // before it requires the box.
        if (Utils.isNotEmpty(application.getConfig().getTermConditionUrl())) {
            rl_t_n_c.setVisibility(View.VISIBLE);
        } else {
            rl_t_n_c.setVisibility(View.GONE);
        }

        FontTextView tv_t_n_c = (FontTextView) findViewById(R.id.tv_to_agree);

        String iAgreeTo = Utils.getLocaleValue(instance, getResources().getString(R.string.i_agree_to)) + " ";
        String termsOfCond = Utils.getLocaleValue(instance, getResources().getString(R.string.term_con));
        Spannable spannable = new
                SpannableString(iAgreeTo + termsOfCond);

        // The clickable span covers only the terms text after the prefix. For a prefix of length
        // 11 and terms of length 20, it spans characters 11 to 31, exclusive at both ends.
        spannable.setSpan(new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                hideSoftInput(et_password);
                showTermNCondDialog();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.trackolap_colorPrimary));
            }
        }, iAgreeTo.length(), iAgreeTo.length() + termsOfCond.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv_t_n_c.setText(spannable);
        // LinkMovementMethod routes taps to the ClickableSpan, and the transparent highlight keeps
        // a tapped link from showing a colored block.
        tv_t_n_c.setMovementMethod
                (LinkMovementMethod.getInstance());
        tv_t_n_c.setHighlightColor
                (Color.TRANSPARENT);

        rl_captcha = (LinearLayout) findViewById(R.id.rl_captcha);
        rl_captcha.setBackground(Utils.roundedBox(getResources().getColor(R.color.trackolap_colorPrimary), 0, 5, getResources().getColor(R.color.trackolap_colorPrimary)));

        iv_captcha = (ImageView) findViewById(R.id.iv_captcha);
        et_captcha = (FontEditTextView) findViewById(R.id.et_captcha);

        ImageView iv_captcha_refresh = (ImageView) findViewById(R.id.iv_captcha_refresh);
        iv_captcha_refresh.setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary));

        // The activity's own onClick handles the refresh icon, which acts only once a captchaId
        // exists.
        iv_captcha_refresh.setOnClickListener(instance);


        // Auto-login ticks the terms box first, so the terms check cannot stop it.
        if (username != null && password != null) {
            cb_tnc.setChecked(true);
            email.setText(username);
            et_password.setText(password);

            login(true);
        }
    }

    /**
     * Shows the password as plain text while the eye icon is held and masks it again on release or
     * cancel. After each input-type change it restores the typeface and puts the cursor at the
     * end. Returning true on ACTION_DOWN keeps the later up or cancel event coming to this
     * listener.
     */
    private boolean onTouchEditPass(MotionEvent event, EditText editText, Typeface tF) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                editText.setTypeface(tF);
                editText.setSelection(editText.getText().length());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(tF);
                editText.setSelection(editText.getText().length());
                return true;
        }
        return false;

    }

    /**
     * Opens the config's terms URL in a web dialog titled with the localized terms label, closing
     * any earlier one first.
     */
    public void showTermNCondDialog() {
        if (webDialog != null) {
            webDialog.dismiss();
            webDialog = null;
        }

        webDialog = new WebDialog(this, application.getConfig().getTermConditionUrl(), Utils.getLocaleValue(instance, getResources().getString(R.string.term_con)));
        webDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_forget_password:
                hideSoftInput(et_password);
                showResetPasswordDialog();
                break;
            // The login button passes showTnC true, so an unchecked terms box gets a toast.
            case R.id.btn_login:
                hideSoftInput(et_password);
                login(true);
                break;

            case R.id.iv_captcha_refresh:
                // A refresh needs an existing captchaId, which only a refused login sets.
                if (captchaId != null) {
                    process(REFRESH_CAPTCHA);
                }
        }
    }

    /**
     * Hides the keyboard for the window that holds the given field; a null field does nothing.
     */
    protected void hideSoftInput(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    private boolean isValidMobile(String phone) {
        boolean check;
        if (!Patterns.PHONE.matcher(phone).matches()) {
            check = false;
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Checks in order: a valid email or mobile, a password that passes its validator, then the
     * terms box, but only when a terms URL is set. A failed input check shows a toast and focuses
     * its field. A failed terms check shows a toast only when showTnC is true. When all checks
     * pass, saveData gets 0 if terms apply and 1 if they do not.
     */
    private void login(boolean showTnC) {
        if (email.hasValidInput()) {
            if (et_password.hasValidInput()) {
                if (Utils.isNotEmpty(application.getConfig().getTermConditionUrl())) {
                    if (cb_tnc.isChecked()) {
                        saveData(0);
                    } else {
                        if (showTnC)
                            GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.please_select_terms_and_cond)), Toast.LENGTH_LONG);
                    }
                } else {
                    saveData(1);
                }

            } else {
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                et_password.requestFocus();
            }
        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(this, getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
            email.requestFocus();
        }
    }

    /**
     * Attaches the pending captchaId and the trimmed captcha text. With a captchaId but an empty
     * captcha field, it only shows a toast and sends nothing. With no captchaId, the request goes
     * out without captcha fields.
     */
    private void saveData(int number) {
        LoginRequest loginRequest = new LoginRequest();
        if (captchaId != null) {
            loginRequest.setCaptchaId(captchaId);
            if (!et_captcha.getText().toString().isEmpty()) {
                loginRequest.setCaptchaText(et_captcha.getText().toString().trim());
                saveDataNext(number, loginRequest);
            } else {
                GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.plz_enter_captcha)), Toast.LENGTH_LONG);
            }
        } else {
            saveDataNext(number, loginRequest);
        }
    }

    /**
     * Shows a progress message, fills in the username and password as typed, and adds the terms
     * flag only for number 0, so a request sent when no terms URL is set carries no flag. The
     * reply comes back through onResponse, which hides the progress first.
     */
    private void saveDataNext(int number, LoginRequest loginRequest) {
        Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.logging_in)), false, LoginActivity.this);
        loginRequest.setUsername(email.getText().toString());
        loginRequest.setPassword(et_password.getText().toString());
        if (number == 0) {
            loginRequest.setTermCondition(cb_tnc.isChecked());
        }
        TrackAPIManager.getInstance().login(this, loginRequest, null);
    }

    private void forgetPassword() {
        if (email.hasValidInput() || (email.getText().length() > 0 && isValidMobile(email.getText().toString()))) {
            Utils.showProgress(Utils.getLocaleValue(this, getResources().getString(R.string.please_wait)), false, LoginActivity.this);

        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
            email.requestFocus();
        }

    }

    @Override
    public Object getEntity(int id) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Handles both login replies and captcha refreshes by task id, hiding the progress message
     * first in every case.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int currentTaskId) {
        Utils.hideProgress(this);
        switch (currentTaskId) {
            case 0:
                // Utils.handleResponse decides success. Only then is the response read as a
                // CustomerResponse and stored as the config customer, the current user and the
                // locale, in that order; the analytics step below reads the user set here.
                if (Utils.handleResponse(this, error, response, instance, currentTaskId)) {
                    CustomerResponse customerResponse = (CustomerResponse) response;
                    application.getConfig().setCustomer(customerResponse);
                    application.setUser(new User(customerResponse));
                    application.setLocale(application.getAppLocale());


                    //Taldator Analytics
                    Map<String, String> eventData = new HashMap<>();
                    eventData.put("id", application.getCurrentUser().getId());
                    eventData.put("email", application.getCurrentUser().getEmail());
                    TaldatorSDK.getInstance(this).mapUser(eventData);

                    // The cluster-view preference is saved from the server's app settings before
                    // the next screen is chosen.
                    application.saveClusterViewB(customerResponse.getAppSettings().isCluster());

                    // If the server's locale matches the current one, the user goes on to
                    // BaseActivity, or first sees the notification dialog if one is present, or
                    // picks one of several accounts in the chooser, which goes on to BaseActivity. A
                    // different locale sends the user through StartActivity instead.
                    if (customerResponse.getAppSettings().getLocale().equals(TrackApplication.getLocale())) {
                        application.setSettings(customerResponse.getAppSettings());
                        if (customerResponse.getNotification() != null) {
                            showNotificationDialog(customerResponse, null);
                        } else if (customerResponse.getAccounts() != null && customerResponse.getAccounts().size() > 1) {
                            showMutliUserDialog();
                        } else {
                            startActivity(new Intent(this, BaseActivity.class));
                            this.finish();
                        }
                    } else {
                        application.setSettings(customerResponse.getAppSettings());
                        startActivity(new Intent(this, StartActivity.class));
                        this.finish();
                    }
                } else {
                    // A refused login that carries both a captcha id and an image shows the
                    // captcha row, decodes the image from its string form and clears any old
                    // answer. From then on, saveData requires captcha text.
                    CustomerResponse customerResponse = (CustomerResponse) response;
                    if (response != null && !response.isS() && customerResponse.getCaptchaId() != null && customerResponse.getCaptchaImg() != null) {
                        captchaId = customerResponse.getCaptchaId();
                        rl_captcha.setVisibility(View.VISIBLE);
                        iv_captcha.setImageBitmap(Utils.StringToBitMap(customerResponse.getCaptchaImg()));
                        et_captcha.setText("");
                    }
                }
                break;
            case REFRESH_CAPTCHA:
                // A successful refresh keeps the same captchaId, replaces only the image (decoded
                // from the response's d field) and clears the typed answer.
                if (Utils.handleResponse(this, error, response, instance, currentTaskId)) {
                    if (response != null && response.getD() != null) {
                        rl_captcha.setVisibility(View.VISIBLE);
                        iv_captcha.setImageBitmap(Utils.StringToBitMap(response.getD()));
                        et_captcha.setText("");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps only channels that have a channel type. For parent channels it also keeps only the
     * sub-channels that have a type; any other kept channel gets an empty sub-channel list. The
     * kept list is sorted by AppChannel's natural order and saved to the config. Then the account
     * matching the current user's customer id becomes the user's account, and an open account
     * chooser is closed.
     */
    public void updateCustomerData(CustomerResponse customerResponse) {


        List<AppChannel> channels = new ArrayList<>();

        for (AppChannel channel : customerResponse.getChannels()) {
            boolean customerChannelAdded = false;
            if (channel.getChannelType() != null) {
                customerChannelAdded = true;
            }

            List<AppChannel> chil = new ArrayList<>();
            if (channel.getChannelType() == ChannelType.parent) {
                if (customerChannelAdded) {
                    for (AppChannel subChannel : channel.getSubChannels()) {
                        if (subChannel.getChannelType() != null) {
                            chil.add(subChannel);
                        }
                    }
                    if (!chil.isEmpty()) {
                        customerChannelAdded = true;
                    }
                }
            }
            if (customerChannelAdded) {
                channel.setSubChannel(chil);
                channels.add(channel);
            }
        }
        Collections.sort(channels);
        customerResponse.setChannels(channels);
        application.getConfig().setCustomer(customerResponse);


        // Each matching account is assigned in turn, so if several match, the last one wins.
        for (Account account : customerResponse.getAccounts()) {
            if (application.getCurrentUser().getCustomerId().equals(account.getCustomerId())) {
                application.getCurrentUser().setAccount(account);
            }
        }
        if (multiUserDialog != null && multiUserDialog.isShowing()) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }
    }

    /**
     * Replaces any open notification dialog with one built from this customer response and the
     * optional error text.
     */
    public void showNotificationDialog(CustomerResponse customerResponse, String error) {
        if (notificationDialogHelper != null) {
            notificationDialogHelper.dismiss();
            notificationDialogHelper = null;
        }

        notificationDialogHelper = new NotificationDialogHelper(instance, customerResponse, null, error);
        notificationDialogHelper.show();
    }

    /**
     * Marks multi-user selection on the application before opening the account chooser, replacing
     * any earlier chooser.
     */
    public void showMutliUserDialog() {
        if (multiUserDialog != null) {
            multiUserDialog.dismiss();
            multiUserDialog = null;
        }

        application.setSelectMultiUser(true);
        multiUserDialog = new MultiUserDialog(this, null, null);
        multiUserDialog.show();
    }

    /**
     * Reruns a task by id: 0 repeats login with the terms toast on, and REFRESH_CAPTCHA asks the
     * API for a new image for the current captchaId, passing 1 as the task id so onResponse routes
     * the reply.
     */
    @Override
    public void process(int process) {
        switch (process) {
            case 0:
                login(true);
                break;
            case REFRESH_CAPTCHA:
                TrackAPIManager.getInstance().refreshCaptcha(instance, application.getCurrentUser(), captchaId, process);
                break;
            default:
                break;
        }
    }

    @Override
    public Context getContext() {
        return instance;
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean loaded() {
        // Delegates to the application's loaded state, the same test that onCreate and onStart
        // use.
        return application.loaded();
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int errorCode) {
    }

    @Override
    public void logout() {
    }


}
