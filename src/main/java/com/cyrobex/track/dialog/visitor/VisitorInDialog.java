/*
 * Runs a dialog in which a gate user checks in a visitor for one flat and then follows that
 * visitor request until someone acts on it. Choosing a flat sets flatId and calls visibleFields,
 * which shows only the inputs the VisitorType flags switch on and may load companies (request 0).
 * The button, or Go on the OTP field, runs validateRequest and then saveData, which may first
 * upload the photo through S3Uploader and then sends request 1. A returned request fills the
 * details panel through detailsView, locks the inputs and may start a countdown plus status
 * polling (request 2) on two Handlers. Action buttons send a status update (request 3). Every
 * server call goes through process(int) and returns to onResponse under the same requestID.
 */
package com.cyrobex.track.dialog.visitor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.CompanyAdapter;
import com.cyrobex.track.adapter.FlatAdapter;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnNoSearchFound;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.GenericDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.request.visitor.VisitorCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.visitor.VisitorCompanyResponse;
import com.cyrobex.track.response.visitor.VisitorRequestResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.otpview.OtpView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own listener for several roles: view clicks, server results (APICallBack),
 * empty-search reports from the adapters (OnNoSearchFound) and the camera-permission result passed
 * on by the host activity (PermissionReceiver).
 */
public class VisitorInDialog extends GenericDialog implements View.OnClickListener, APICallBack, OnNoSearchFound, PermissionReceiver {

    /**
     * Holds this dialog and is passed wherever a listener or callback is needed. onResponse case 3
     * sets it to null once the dialog has dismissed itself.
     */
    private VisitorInDialog instance;
    private BaseActivity baseActivity;
    private TrackApplication application;

    private FontEditTextView et_name;
    private AutoCompleteTextView et_flat;
    private FontEditTextView et_contact;
    private AutoCompleteTextView et_company;
    private FontButton button;
    private OtpView et_otp;
    private OtpView et_cab_no;
    private LinearLayout ll_contact;
    private LinearLayout ll_name;
    private LinearLayout ll_company;
    private LinearLayout ll_cab_no;
    private LinearLayout ll_otp;
    private LinearLayout ll_thumb;
    private ProgressBar pb_loader;
    private ImageView iv_company_arrow;
    private ImageView iv_flat_search;
    private ImageView iv_thumb;
    private ImageView iv_boarder;
    private RelativeLayout rl_camera;
    private FontTextView tv_have_otp;

    /**
     * Refilled in place by each company response (request 0), and the same list object is given to
     * the new CompanyAdapter.
     */
    private List<VisitorCompany> visitorCompanies = new ArrayList<>();
    /**
     * The dialog's own ArrayList, filled from the constructor argument, so adding or removing
     * entries in the caller's list does not change what the flat adapter holds.
     */
    private List<KeyValue> flatData;

    /**
     * One uploader per dialog, created in the constructor against the host activity.
     * uploadImageTos3 reuses it for every attempt, retries included.
     */
    private S3Uploader s3uploaderObj;
    /**
     * Photo state. Opening the camera stores the target Uri here. uploadImage replaces it with the
     * compressed copy and its paths, and a successful upload replaces it with the uploader's
     * returned data. saveData reads getUri and getUrl from it to choose between uploading and
     * attaching a url. The OTP toggle clears it.
     */
    private MulImageData mulImageData;

    /**
     * Built fresh by validateRequest on every submit and filled by saveData. process(1) sends
     * whatever it holds at that moment.
     */
    private VisitorCreateRequest visitorCreateRequest;
    /**
     * Visitor type whose flags (isOtp, isIden, isCompany, isName, isContact, isThumb) decide which
     * inputs visibleFields shows, which field focusKeypad picks and which checks saveData runs.
     */
    private VisitorType item;

    private ScrollView sv_reff;

    /**
     * Primary and secondary header colours from the app config, assigned in onCreate. enable(),
     * the action fallback status colour and the theming all pass them to Color.parseColor, so they
     * must be set before those calls run.
     */
    private String color = null;
    private String subColor = null;
    private LinearLayout ll_details_view;
    private RelativeLayout rl_timer;
    private FontTextView tv_message;

    /**
     * Key of the flat picked from the dropdown. Null means no flat is chosen. validateRequest
     * refuses to submit without it, and noSearchFound resets it when the flat search matches
     * nothing.
     */
    private String flatId = null;
    /**
     * Id of the current visitor request, stored by detailsView and used by the status poll
     * (request 2) and the status update (request 3).
     */
    private String visitorId = null;
    /**
     * Action key and chosen reason for request 3. status is written by every action click. reason
     * is written only by the reason dialog.
     */
    private String status = null;
    private String reason = null;
    /**
     * Seconds left on the waiting countdown. detailsView loads it from the config,
     * mStatusCheckerTimer lowers it and tv_timer shows it.
     */
    private int timeCount = 0;

    /**
     * Messages shown by noSearchFound when typed flat or company text matches no entry.
     */
    private FontTextView tv_no_flat_search;
    private FontTextView tv_no_company_search;
    /**
     * Tells onResponse case 0 whether to pop the company dropdown open. visibleFields sets it in
     * flag order (thumb, contact, name, company, iden, otp), so the last set flag wins. Example: a
     * type with isCompany and isIden ends false, so the list loads but is not opened; a type with
     * only isCompany ends true.
     */
    private boolean company = false;
    private FontBoldTextView tv_timer;


    /**
     * The context must be a BaseActivity, because it is cast to one and used for resources,
     * permissions, loaders and starting activities. A different context fails the cast here.
     */
    public VisitorInDialog(@NonNull Context context, final List<KeyValue> data, VisitorType item) {
        super(context);
        // The window feature is requested in the constructor, before onCreate calls
        // setContentView; Android rejects feature requests after content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard open while the dialog has focus, so the flat field, which takes
        // focus in onCreate, can be typed into at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        instance = this;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication)
                baseActivity.getApplicationContext();
        flatData = new ArrayList<>();
        flatData.addAll(data);
        this.item = item;
        s3uploaderObj = new S3Uploader(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_visitor);
        RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        ImageView iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
        iv_dismiss.setOnClickListener(instance);
        ImageView iv_circle_outline = (ImageView) findViewById(R.id.iv_circle_outline);
        ImageView iv_type = (ImageView) findViewById(R.id.iv_type);
        FontTextView tv_type_name = (FontTextView) findViewById(R.id.tv_type_name);
        FontTextView tv_reset = (FontTextView) findViewById(R.id.tv_reset);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        iv_flat_search = (ImageView) findViewById(R.id.iv_flat_search);
        et_cab_no = (OtpView) findViewById(R.id.et_cab_no);
        iv_company_arrow = (ImageView) findViewById(R.id.iv_company_arrow);
        ll_cab_no = (LinearLayout) findViewById(R.id.ll_cab_no);
        ll_company = (LinearLayout) findViewById(R.id.ll_company);
        button = (FontButton) findViewById(R.id.button);
        // The submit button stays hidden until a flat is picked. visibleFields makes it visible.
        button.setVisibility(View.GONE);
        button.setOnClickListener(instance);

        ll_details_view = (LinearLayout) findViewById(R.id.ll_details_view);

        ll_name = (LinearLayout) findViewById(R.id.ll_name);
        et_name = (FontEditTextView) findViewById(R.id.et_name);

        ll_contact = (LinearLayout) findViewById(R.id.ll_contact);
        et_contact = (FontEditTextView) findViewById(R.id.et_contact);

        ll_thumb = (LinearLayout) findViewById(R.id.ll_thumb);
        iv_thumb = (ImageView) findViewById(R.id.iv_thumb);
        iv_thumb.setOnClickListener(instance);

        iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);

        tv_message = (FontTextView) findViewById(R.id.tv_message);
        sv_reff = (ScrollView) findViewById(R.id.sv_reff);
        tv_no_flat_search = (FontTextView) findViewById(R.id.tv_no_flat_search);
        tv_no_company_search = (FontTextView) findViewById(R.id.tv_no_company_search);
        ll_otp = (LinearLayout) findViewById(R.id.ll_otp);
        et_otp = (OtpView) findViewById(R.id.et_otp);
        tv_no_company_search.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_company_found)));
        tv_have_otp = (FontTextView) findViewById(R.id.tv_have_otp);
        tv_have_otp.setOnClickListener(instance);
        tv_no_flat_search.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_flat_found)));
        et_flat = (AutoCompleteTextView) findViewById(R.id.et_flat);
        et_flat.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_enter_flat)));
        et_flat.requestFocus();
        // With a threshold of 1, flat suggestions appear after the first typed character.
        et_flat.setThreshold(1);
        FlatAdapter adapterCategory = new FlatAdapter(baseActivity, R.layout.dialog_visitor, R.id.tv_title, flatData, instance);
        et_flat.setAdapter(adapterCategory);
        et_flat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back from the adapter because the position refers to the
                // dropdown's current filtered entries, not to flatData's order.
                KeyValue keyValue = (KeyValue) parent.getAdapter().getItem(position);
                flatId = keyValue.getKey();
                // Each flat pick rebuilds the input set, and for company types it reloads the
                // company list for the new flatId.
                visibleFields();
            }
        });
        et_company = (AutoCompleteTextView) findViewById(R.id.et_company);
        et_company.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_company)));
        // Moves focus to the next empty field once the identifier reaches four characters.
        // Example: typing "1234" hits length 4 and calls focusKeypad, which may jump to the
        // company, name or contact field.
        et_cab_no.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 4) {
                    focusKeypad();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        et_company.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VisitorCompany visitorCompany = (VisitorCompany) parent.getAdapter().getItem(position);
                // Stores the picked company; saveData requires its id for company types. Typing
                // text alone does not set it.
                VisitorInDialog.this.visitorCompany = visitorCompany;
                focusKeypad();
            }
        });

        et_contact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the contact field only closes the keyboard and does not submit; the user
                // still taps the button.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    hideKeyboard(false);
                    return true;
                }
                return false;
            }
        });

        et_otp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Go on the OTP field submits directly, but only for types with the contact flag;
                // otherwise the key event is not consumed and the button must be used.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (item.isContact()) {
                        validateRequest();
                        return true;
                    }
                }
                return false;
            }
        });

        // isBg decides which header colour is primary. Example: isBg true gives color = bg and
        // subColor = slider; false swaps them, so text and icons always contrast with the header
        // background.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            subColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            subColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }


        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so the
        // configured header colours must be valid colour strings.
        tv_reset.setTextColor(Color.parseColor(subColor));

        iv_dismiss.setColorFilter(Color.parseColor(subColor));
        iv_circle_outline.setColorFilter(Color.parseColor(subColor));

        tv_type_name.setTextColor(Color.parseColor(subColor));
        rl_header.setBackgroundColor(Color.parseColor(color));

        iv_camera_bg.setColorFilter(Color.parseColor(color));
        iv_camera.setColorFilter(Color.parseColor(subColor));

        et_cab_no.setTextColor(Color.BLACK);
        et_otp.setTextColor(Color.BLACK);
        tv_have_otp.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));
        tv_have_otp.setTextColor(Color.parseColor(color));
        // Applies the theme colours and unlocks every input; it relies on color and subColor
        // assigned just above.
        enable();
        if (item != null) {
            if (Utils.isNotEmpty(item.getIcon())) {
                Picasso.with(baseActivity)
                        .load(item.getIcon())
                        .fit().centerCrop().transform(new RoundedTransformation(300, 1))
                        .into(iv_type);
            } else {
                // Without an icon url, a default drawable is shown. In both config branches its
                // tint works out to the same value as subColor: slider when isBg is true, bg
                // otherwise.
                iv_type.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.ic_visitor));
                if (application.getConfig().getUi().isBg()) {
                    iv_type.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                } else {
                    iv_type.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                }

            }
            tv_type_name.setText(item.getTitle());
        }

    }

    /**
     * act true changes the window's soft-input mode to hidden, which acts through the window
     * rather than at once. act false asks InputMethodManager to hide the keyboard for the focused
     * view right away. If nothing has focus, the exception is swallowed and the call does nothing.
     * The assert only runs when assertions are enabled.
     */
    private void hideKeyboard(boolean act) {
        if (act) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            try {
                InputMethodManager methodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                assert methodManager != null;
                methodManager.hideSoftInputFromWindow(instance.getCurrentFocus().getWindowToken(), 0);
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Focuses the first empty field in a fixed order: OTP (only while its panel is visible),
     * identifier, company (also opening the dropdown), name, contact. If all of these are filled,
     * it hides the keyboard. Example: an identifier-and-name type with the cab number filled moves
     * focus to the name field.
     */
    private void focusKeypad() {
        if (item.isOtp() && et_otp.getText().toString().isEmpty() && ll_otp.getVisibility() == View.VISIBLE) {
            et_otp.requestFocus();
        } else if (item.isIden() && et_cab_no.getText().toString().isEmpty()) {
            et_cab_no.requestFocus();
        } else if (item.isCompany() && et_company.getText().toString().isEmpty()) {
            et_company.requestFocus();
            et_company.showDropDown();
        } else if (item.isName() && et_name.getText().toString().isEmpty()) {
            et_name.requestFocus();
        } else if (item.isContact() && et_contact.getText().toString().isEmpty()) {
            et_contact.requestFocus();
        } else {
            hideKeyboard(false);
        }
    }

    /**
     * Everything is hidden first, then re-shown per flag, so no field left from an earlier mode
     * stays visible. Each branch calls requestFocus, so the last visible field in flag order ends
     * up focused unless the OTP branch hands over to focusKeypad.
     */
    private void visibleFields() {

        ll_otp.setVisibility(View.GONE);
        ll_cab_no.setVisibility(View.GONE);
        ll_contact.setVisibility(View.GONE);
        ll_name.setVisibility(View.GONE);
        ll_company.setVisibility(View.GONE);
        button.setVisibility(View.VISIBLE);
        tv_have_otp.setVisibility(View.GONE);
        ll_thumb.setVisibility(View.GONE);

        if (item != null) {
            if (item.isThumb()) {
                company = false;
                ll_thumb.setVisibility(View.VISIBLE);
            }

            if (item.isContact()) {
                company = false;
                ll_contact.setVisibility(View.VISIBLE);
                et_contact.requestFocus();
            }

            if (item.isName()) {
                company = false;
                ll_name.setVisibility(View.VISIBLE);
                et_name.requestFocus();
            }

            if (item.isCompany()) {
                company = true;
                // Requests the company list (request 0) for this type and flat every time fields
                // are rebuilt, for example after another flat pick or after leaving OTP mode.
                process(0);
                ll_company.setVisibility(View.VISIBLE);
                et_company.requestFocus();
            }

            if (item.isIden()) {
                company = false;
                ll_cab_no.setVisibility(View.VISIBLE);
                et_cab_no.requestFocus();
            }

            // For OTP types, the "have OTP" toggle is shown so the user can switch to entering a
            // code instead of filling the fields.
            if (item.isOtp()) {
                company = false;
                tv_have_otp.setVisibility(View.VISIBLE);
                tv_have_otp.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_have_otp)));
                if (ll_otp.getVisibility() == View.VISIBLE) {
                    et_otp.requestFocus();
                } else
                    focusKeypad();
            }
        }
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestID) {
        // All three loaders are closed before dispatching, whatever the requestID and whether or
        // not the call succeeded.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        baseActivity.genericLoaderClose();
        switch (requestID) {
            case 0:
                // Each branch proceeds only when Utils.handleResponse returns true; otherwise the
                // result is dropped and the inputs keep their state.
                if (Utils.handleResponse(baseActivity, apiError, genericResponse, baseActivity, requestID)) {
                    VisitorCompanyResponse response = (VisitorCompanyResponse) genericResponse;
                    visitorCompanies.clear();
                    visitorCompanies.addAll(response.getData());
                    ll_company.setVisibility(View.VISIBLE);
                    et_company.setThreshold(1);
                    CompanyAdapter adapterCategory = new CompanyAdapter(baseActivity, R.layout.dialog_visitor, R.id.tv_company, visitorCompanies, item, instance);
                    et_company.setAdapter(adapterCategory);

                    if (company) {
                        // The dropdown is opened 100 ms later rather than at once, and only when
                        // the company flag is set.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                et_company.showDropDown();
                            }
                        }, 100);
                    }
                }
                break;
            case 1:
                if (Utils.handleResponse(baseActivity, apiError, genericResponse, baseActivity, requestID)) {
                    VisitorRequestResponse response = (VisitorRequestResponse) genericResponse;
                    // A not-found reply with a message shows that message in red and leaves the
                    // inputs unlocked so the user can correct them. Any other reply opens the
                    // details panel.
                    if (response.isNotFound() && Utils.isNotEmpty(response.getMsg())) {
                        tv_message.setVisibility(View.VISIBLE);
                        tv_message.setText(response.getMsg());
                        tv_message.setTextColor(baseActivity.getResources().getColor(R.color.red));
                    } else
                        detailsView(response);
                }
                break;
            case 2:
                if (Utils.handleResponse(baseActivity, apiError, genericResponse, baseActivity, requestID)) {
                    VisitorRequestResponse response = (VisitorRequestResponse) genericResponse;
                    // A poll reply refreshes the panel only once isTimer is false. While the
                    // server still reports waiting, the view and the running countdown stay as
                    // they are and polling goes on.
                    if (response != null && !response.isTimer()) {
                        detailsView(response);
                    }
                }
                break;
            case 3:
                if (Utils.handleResponse(baseActivity, apiError, genericResponse, baseActivity, requestID)) {
                    if (genericResponse != null) {
                        // After a successful status update, the reason dialog and then this dialog
                        // are dismissed; dismiss() also stops both handlers.
                        if (dialogReason != null && dialogReason.isShowing()) {
                            dialogReason.dismiss();
                            dialogReason = null;
                        }
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void process(int requestID) {
        switch (requestID) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().visitorsCompany(instance, application.getCurrentUser(), item.getId(), requestID, flatId);
                break;
            case 1:
                TrackAPIManager.getInstance().visitorFindRequest(instance, visitorCreateRequest, application.getCurrentUser(), requestID);
                break;
            case 2:
                TrackAPIManager.getInstance().checkStatus(instance, application.getCurrentUser(), visitorId, requestID);
                break;
            case 3:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updateStatus(instance, application.getCurrentUser(), visitorId, status, reason, requestID);
                break;
        }
    }

    /**
     * Builds one tappable row per server action. Old rows are removed first, so calling
     * detailsView again replaces the rows instead of adding more. A tap on an action with reasons
     * opens the reason dialog with dialogMsg; a tap without reasons sends status request 3 at
     * once. A null or empty list hides both the container and its divider view.
     */
    private void action(List<VisitorAction> actions, LinearLayout ll_actions, View view, final String dialogMsg) {
        ll_actions.removeAllViews();
        if (actions != null && !actions.isEmpty()) {
            ll_actions.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            for (final VisitorAction action : actions) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View item_view = inflater.inflate(R.layout.visitor_action_item, null);
                ImageView iv_action = (ImageView) item_view.findViewById(R.id.iv_action);
                FontTextView tv_action = (FontTextView) item_view.findViewById(R.id.tv_action);
                RelativeLayout rl_action = (RelativeLayout) item_view.findViewById(R.id.rl_action);
                tv_action.setText(action.getValue());
                if (action.getBgColor() != null) {
                    rl_action.setBackground(Utils.roundedBox(Color.parseColor(action.getBgColor()), 20, 2, Color.parseColor(action.getBgColor())));
                    // The icon tint follows the row colour's brightness: white on a dark
                    // background, black on a light one.
                    if (Utils.isColorDark(Color.parseColor(action.getBgColor()))) {
                        iv_action.setColorFilter(Color.WHITE);
                    } else {
                        iv_action.setColorFilter(Color.BLACK);
                    }
                }
                // The key "CANCELED" gets the cancel icon; every other key gets the check-in icon.
                if (action.getKey().equals("CANCELED"))
                    iv_action.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.visitor_cancel));
                else
                    iv_action.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.visitor_in));
                rl_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (action.getReasons() != null && !action.getReasons().isEmpty()) {
                            reasonDialog(action, dialogMsg);
                        } else {
                            status = action.getKey();
                            process(3);
                        }
                    }
                });
                ll_actions.addView(item_view);
            }
        } else {
            view.setVisibility(View.GONE);
            ll_actions.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        // Both self-rescheduling runnables are removed before closing. Without this, polling and
        // the countdown would keep posting to the handlers after the dialog is gone.
        removeCallBackTimer();
        removeCallBack();
        super.dismiss();
    }

    /**
     * Shows a visitor request in the details panel and locks the entry fields with disable(). It
     * saves the request id for polling and updates, and starts or stops the countdown and polling
     * according to isTimer. A null response hides the panel.
     */
    private void detailsView(final VisitorRequestResponse response) {
        if (response != null) {
            tv_have_otp.setVisibility(View.GONE);
            visitorId = response.getId();
            disable();
            ll_details_view.setVisibility(View.VISIBLE);
            CustomImageView iv_type_icon = (CustomImageView) findViewById(R.id.iv_type_icon);
            FontTextView tv_type_title = (FontTextView) findViewById(R.id.tv_type_title);
            FontTextView tv_status = (FontTextView) findViewById(R.id.tv_status);
            LinearLayout ll_flat = (LinearLayout) findViewById(R.id.ll_flat);
            ll_details_view = (LinearLayout) findViewById(R.id.ll_details_view);
            FontTextView tv_flat_number = (FontTextView) findViewById(R.id.tv_flat_number);

            LinearLayout ll_company_data = (LinearLayout) findViewById(R.id.ll_company_data);
            ImageView iv_company = (ImageView) findViewById(R.id.iv_company);
            FontTextView tv_company_name = (FontTextView) findViewById(R.id.tv_company_name);

            LinearLayout ll_actions = (LinearLayout) findViewById(R.id.ll_actions);
            View view_action = findViewById(R.id.view_action);
            rl_timer = (RelativeLayout) findViewById(R.id.rl_timer);
            tv_timer = (FontBoldTextView) findViewById(R.id.tv_timer);
            if (response.getTypeIcon() != null) {
                Picasso.with(baseActivity)
                        .load(response.getTypeIcon())
                        .fit().centerCrop()
                        .placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_visitor))
                        .into(iv_type_icon);
                iv_type_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showImageDialog(response.getTypeIcon());
                    }
                });
            }
            tv_type_title.setText(response.getTitle());
            // When the server returns an identifier, it is appended to the title. Example: title
            // "Cab" with iden "1234" reads "Cab (<localized visitor_no> : 1234)".
            if (response.getIden() != null)
                tv_type_title.setText(response.getTitle() + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no)) + " : " + response.getIden() + ")");
            if (response.getFlat() != null) {
                ll_flat.setVisibility(View.VISIBLE);
                tv_flat_number.setText(response.getFlat());
            } else {
                ll_flat.setVisibility(View.GONE);
            }

            if (response.getCompany() != null) {
                ll_company_data.setVisibility(View.VISIBLE);
                tv_company_name.setText(response.getCompany());
                if (response.getCompanyIcon() != null)
                    Picasso.with(baseActivity)
                            .load(response.getCompanyIcon())
                            .fit().centerCrop()
                            .placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_company))
                            .into(iv_company);
            } else {
                ll_company_data.setVisibility(View.GONE);
            }
            tv_status.setText(response.getStatus());
            if (response.getStatusColor() != null) {
                tv_status.setTextColor(Color.parseColor(response.getStatusColor()));
            } else {
                // Without a status colour from the server, the status falls back to the primary
                // header colour.
                tv_status.setTextColor(Color.parseColor(color));
            }

            if (response.isTimer()) {
                rl_timer.setVisibility(View.VISIBLE);
                // The countdown starts at the configured waiting time. Example: a config value of
                // 60 shows "60"; the first tick is posted at once, so it reads 59 almost
                // immediately.
                timeCount = application.getConfig().getCustomer().getVisitorWaitingTime();
                tv_timer.setText(String.valueOf(timeCount));
                startRepeatingTimer();
                startRepeating();
            } else {
                rl_timer.setVisibility(View.GONE);
                // A reply without a timer stops the countdown, hides the timer panel and ends
                // polling.
                removeCallBackTimer();
                removeCallBack();
            }

            if (Utils.isNotEmpty(response.getMsg())) {
                tv_message.setVisibility(View.VISIBLE);
                tv_message.setText(response.getMsg());
                // The server's label string is used as the message colour and must be parseable by
                // Color.parseColor.
                if (response.getLabel() != null) {
                    tv_message.setTextColor(Color.parseColor(response.getLabel()));
                }
            } else {
                tv_message.setVisibility(View.GONE);
            }

            action(response.getActions(), ll_actions, view_action, response.getDialogMsg());
            // Uses the window-mode form of hiding, since the inputs have just been disabled.
            hideKeyboard(true);
            // The scroll to the bottom is posted 100 ms later, so it runs after this method
            // returns and the new panel content is in the layout.
            sv_reff.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sv_reff.fullScroll(View.FOCUS_DOWN);
                }
            }, 100L);
        } else {
            ll_details_view.setVisibility(View.GONE);
        }
    }

    /**
     * Greys out and disables every input, the button and the camera tile once a request exists, so
     * the shown request cannot be edited. enable() reverses each of these settings.
     */
    private void disable() {
        et_name.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.caldroid_darker_gray), 10, 2, Color.WHITE));
        et_contact.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.caldroid_darker_gray), 10, 2, Color.WHITE));
        et_flat.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.caldroid_darker_gray), 10, 2, Color.WHITE));
        iv_flat_search.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        et_company.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.caldroid_darker_gray), 10, 2, Color.WHITE));
        iv_company_arrow.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        et_cab_no.setLineColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        et_cab_no.setCursorColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        et_otp.setLineColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        et_otp.setCursorColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        button.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.caldroid_darker_gray), 10, 0, baseActivity.getResources().getColor(R.color.caldroid_darker_gray)));
        button.setTextColor(Color.WHITE);
        button.setEnabled(false);

        et_flat.setEnabled(false);
        et_cab_no.setEnabled(false);
        et_otp.setEnabled(false);
        et_company.setEnabled(false);
        et_name.setEnabled(false);
        et_contact.setEnabled(false);
        et_cab_no.setCursorVisible(false);
        et_otp.setCursorVisible(false);

        iv_flat_search.setVisibility(View.GONE);
        iv_company_arrow.setVisibility(View.GONE);
        iv_boarder.setColorFilter(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        rl_camera.setVisibility(View.GONE);
    }

    /**
     * Called once from onCreate. Recolours and enables every input with the theme colours and
     * shows the search icons and camera tile.
     */
    private void enable() {
        et_flat.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));
        iv_flat_search.setColorFilter(Color.parseColor(color));
        et_company.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));
        iv_company_arrow.setColorFilter(Color.parseColor(color));
        et_cab_no.setLineColor(Color.parseColor(color));
        et_cab_no.setCursorColor(Color.parseColor(color));
        et_otp.setLineColor(Color.parseColor(color));
        et_otp.setCursorColor(Color.parseColor(color));
        button.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 0, Color.parseColor(color)));
        button.setTextColor(Color.parseColor(subColor));
        button.setEnabled(true);

        et_flat.setEnabled(true);
        et_cab_no.setEnabled(true);
        et_otp.setEnabled(true);
        et_company.setEnabled(true);
        et_name.setEnabled(true);
        et_contact.setEnabled(true);
        et_cab_no.setCursorVisible(true);
        et_otp.setCursorVisible(true);
        iv_flat_search.setVisibility(View.VISIBLE);
        iv_company_arrow.setVisibility(View.VISIBLE);
        et_name.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));
        et_contact.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));
        iv_boarder.setColorFilter(Color.parseColor(color));
        rl_camera.setVisibility(View.VISIBLE);
    }

    /**
     * The company picked in the dropdown. The OTP toggle and a company search with no match reset
     * it to null.
     */
    private VisitorCompany visitorCompany;

    /**
     * A flat must be picked before anything else is checked. Each submit builds a new request, so
     * values from an earlier failed attempt are not carried over.
     */
    private void validateRequest() {
        if (flatId != null) {
            visitorCreateRequest = new VisitorCreateRequest();
            visitorCreateRequest.setTypeId(item.getId());
            visitorCreateRequest.setEmpCustomerId(flatId);
            saveData();
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_flat)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * OTP path: for an OTP type with a code typed, only the code is sent, and only when it is
     * exactly 6 characters. Example: "12345" shows a toast, "123456" sends request 1. Otherwise
     * each enabled field is checked in order (identifier, company, name, contact), and the first
     * failure shows a toast and skips the rest. A photo is optional: a local Uri is uploaded first
     * and saveData runs again from the upload callback; a url is attached directly.
     */
    private void saveData() {
        boolean flag = true;
        if (item.isOtp() && !et_otp.getText().toString().isEmpty()) {
            if (et_otp.getText().length() == 6) {
                visitorCreateRequest.setOtp(et_otp.getText().toString());
                process(1);
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_enter_valid_otp)), Toast.LENGTH_SHORT);
            }
        } else {
            if (item.isIden()) {
                if (Utils.isNotEmpty(et_cab_no.getText().toString())) {
                    visitorCreateRequest.setIden(et_cab_no.getText().toString());
                } else {
                    flag = false;
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_enter_valid_cab_no)), Toast.LENGTH_SHORT);
                }
            }
            if (flag && item.isCompany()) {
                if (visitorCompany != null && visitorCompany.getId() != null) {
                    visitorCreateRequest.setCompanyId(visitorCompany.getId());
                } else {
                    flag = false;
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_company)), Toast.LENGTH_SHORT);
                }
            }
            if (flag && item.isName()) {
                if (Utils.isNotEmpty(et_name.getText().toString())) {
                    visitorCreateRequest.setName(et_name.getText().toString());
                } else {
                    flag = false;
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_name)), Toast.LENGTH_SHORT);
                }
            }
            if (flag && item.isContact()) {
                if (Utils.isNotEmpty(et_contact.getText().toString())) {
                    visitorCreateRequest.setContact(et_contact.getText().toString());
                } else {
                    flag = false;
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_contact)), Toast.LENGTH_SHORT);
                }
            }
            if (flag && item.isThumb() && mulImageData != null) {
                if (mulImageData.getUri() != null) {
                    // Sending is held back here; the upload success callback stores the uploader's
                    // data and calls saveData again to send the request.
                    flag = false;
                    baseActivity.genericLoaderStart();
                    uploadImageTos3(mulImageData);
                } else if (mulImageData.getUrl() != null) {
                    visitorCreateRequest.setThumb(mulImageData.getUrl());
                    flag = true;
                }
            }
            if (flag) {
                baseActivity.genericLoaderStart();
                process(1);
            }
        }
    }

    /**
     * Opens ImageViewer with the server url as "data" and, when a captured photo exists, its local
     * Uri as "path". The thumbnail click passes a null url, so only the path is supplied.
     */
    private void showImageDialog(String url) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", url);
        if (mulImageData != null && mulImageData.getUri() != null) {
            intent.putExtra("path", mulImageData.getUri().toString());
        }
        baseActivity.startActivity(intent);
    }

    /**
     * Prefers the stored file path and resolves one from the Uri only when none is stored. With
     * neither, no upload starts. Files go under "visitor/profile" as type "IMAGE".
     */
    private void uploadImageTos3(final MulImageData mulImageData) {
        String imagePath = mulImageData.getPath();
        if (imagePath == null) {
            if (mulImageData.getUri() != null) {
                imagePath = Utils.getRealPathFromUri(baseActivity, mulImageData.getUri());
            }
        }
        if (imagePath != null) {
            s3uploaderObj.initUpload(imagePath, mulImageData, "visitor/profile", "IMAGE");
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData data) {
                    // Only a response string equal to "Success", ignoring case, counts as done and
                    // triggers the second saveData.
                    if (response.equalsIgnoreCase("Success")) {
                        VisitorInDialog.this.mulImageData = data;
                        saveData();
                    }

                }

                @Override
                public void onUploadError(String response, final MulImageData failedData) {
                    ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            // Retry re-uploads the failed data only when it still has a Uri.
                            // Declining closes the loader that saveData opened.
                            if (failedData != null && failedData.getUri() != null)
                                uploadImageTos3(failedData);
                        }

                        @Override
                        public void onNo() {
                            baseActivity.genericLoaderClose();
                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed))
                            , Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again))
                            , Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
                    confirmDialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        }

    }

    @Override
    public Object getEntity(int requestID) {
        // No request entity is supplied through this callback for any requestID.
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Returns false for every call.
        return false;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int requestID) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dismiss:
                dismiss();
                break;
            case R.id.rl_camera:
                // The camera needs both camera and storage permission. Without them the activity
                // asks with REQUEST_PERMISSION_CAMERA and hands the result back through permissionReceived to
                // onPermissionReceived.
                int permissionCheck = PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA);
                int permissionCheckStorage = PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck == PackageManager.PERMISSION_GRANTED && permissionCheckStorage == PackageManager.PERMISSION_GRANTED) {
                    Uri uri = ImagePickHelper.cameraOpen(baseActivity);
                    // The target Uri is stored before the camera returns, because onActivityResult
                    // reads it back from mulImageData.
                    mulImageData = new MulImageData(uri, null, null, false);
                } else {
                    // Registers this dialog on the activity, which has to pass the permission
                    // result back through this field.
                    baseActivity.permissionReceived = instance;
                    ActivityCompat.requestPermissions(baseActivity,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            Constants.REQUEST_PERMISSION_CAMERA);
                }
                break;
            case R.id.iv_thumb:
                // The full-size view opens only when a captured photo exists.
                if (mulImageData != null && mulImageData.getUri() != null) {
                    showImageDialog(null);
                }
                break;
            case R.id.tv_have_otp:
                tv_message.setVisibility(View.GONE);
                // Toggles OTP mode. When the OTP panel is showing, the code is cleared and the
                // type's normal fields are restored. Otherwise every other field, the picked
                // company and the photo are cleared and hidden, the OTP panel is shown, the toggle
                // is relabelled "create new" and the keyboard is opened on the OTP field.
                if (ll_otp.getVisibility() == View.VISIBLE) {
                    et_otp.setText("");
                    visibleFields();
                } else {
                    et_otp.setText("");
                    ll_otp.setVisibility(View.VISIBLE);
                    ll_cab_no.setVisibility(View.GONE);
                    ll_company.setVisibility(View.GONE);
                    ll_name.setVisibility(View.GONE);
                    ll_contact.setVisibility(View.GONE);
                    ll_thumb.setVisibility(View.GONE);
                    et_cab_no.setText("");
                    et_company.setText("");
                    visitorCompany = null;
                    et_name.setText("");
                    et_contact.setText("");
                    mulImageData = null;
                    tv_have_otp.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_create_new)));
                    et_otp.requestFocus();
                    InputMethodManager methodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    assert methodManager != null;
                    methodManager.showSoftInput(et_otp, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case R.id.button:
                validateRequest();
                break;
        }
    }


    @Override
    public void onPermissionReceived(int requestId) {
        // For the camera request code, opens the camera the same way as a direct tap when
        // permission was already granted.
        if (requestId == Constants.REQUEST_PERMISSION_CAMERA) {
            Uri uri = ImagePickHelper.cameraOpen(baseActivity);
            mulImageData = new MulImageData(uri, null, null, false);
        }
    }

    /**
     * Dialog has no onActivityResult of its own, so this runs only if the host activity forwards
     * the result. Only CAMERA_CODE with RESULT_OK is handled, and it needs the mulImageData
     * set when the camera was opened.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            // Hands the stored camera Uri on for compression and display.
            uploadImage(mulImageData.getUri());
        }
    }

    /**
     * Replaces the raw capture with the Uri returned by ImagePickHelper.comparesImage and pairs it
     * with ImagePickHelper.getPaths(). The rounded result is shown in the thumbnail.
     */
    private void uploadImage(Uri uri) {
        Uri urinew = ImagePickHelper.comparesImage(uri, baseActivity);
        mulImageData = new MulImageData(urinew, ImagePickHelper.getPaths(), null, false, "IMAGE");
        Picasso.with(baseActivity)
                .load(urinew)
                .fit().centerCrop().transform(new RoundedTransformation(300, 1))
                .into(iv_thumb);
        disableField();
    }

    private void disableField() {
        // On versions below Android 7.0 (API 24), the keyboard is hidden through the window's
        // soft-input mode after a photo is taken.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
            hideKeyboard(true);
    }

    private void startRepeatingTimer() {
        // post runs the first tick on the next loop pass; each tick then reschedules itself one
        // second later.
        mHandlerTimer.post(mStatusCheckerTimer);
    }

    private void removeCallBackTimer() {
        if (mHandlerTimer != null) {
            // Hides the timer panel together with stopping the ticks. rl_timer is null until
            // detailsView has run once.
            if (rl_timer != null)
                rl_timer.setVisibility(View.GONE);
            mHandlerTimer.removeCallbacks(mStatusCheckerTimer);
        }
    }

    private void startRepeating() {
        // Runs the first poll on the next loop pass; each poll then reschedules itself.
        handler.post(runnable);
    }

    private void removeCallBack() {
        if (handler != null)
            handler.removeCallbacks(runnable);
    }

    @Override
    public void noSearchFound(boolean flag, String type) {
        // flag true means the typed text matched nothing. The matching selection (flatId or
        // visitorCompany) is then cleared, so an id for text no longer in the field cannot be
        // submitted. The message stays hidden while the field is empty. flag false hides the
        // message for that type. Only the types "FLAT" and "COMPANY" are handled.
        if (flag) {
            if (type != null && type.equals("FLAT")) {
                tv_no_flat_search.setVisibility(View.VISIBLE);
                flatId = null;
                if (et_flat.getText().length() == 0)
                    tv_no_flat_search.setVisibility(View.GONE);
            } else if (type != null && type.equals("COMPANY")) {
                tv_no_company_search.setVisibility(View.VISIBLE);
                visitorCompany = null;
                if (et_company.getText().length() == 0)
                    tv_no_company_search.setVisibility(View.GONE);
            }
        } else {
            if (type != null && type.equals("FLAT"))
                tv_no_flat_search.setVisibility(View.GONE);
            else if (type != null && type.equals("COMPANY"))
                tv_no_company_search.setVisibility(View.GONE);
        }
    }


    /**
     * One reason dialog object, created on first use and kept after closing so later action taps
     * reuse it.
     */
    private Dialog dialogReason;

    /**
     * Returns early while the dialog is already showing, so repeated taps cannot stack copies. The
     * layout is reset on each open, so every open starts with fresh views and listeners.
     */
    private void reasonDialog(final VisitorAction action, String dialogMsg) {
        if (dialogReason != null && dialogReason.isShowing())
            return;
        if (dialogReason == null) {
            dialogReason = new Dialog(baseActivity);
            dialogReason.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogReason.setContentView(R.layout.dialog_visitor_reason);
        dialogReason.show();
        dialogReason.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogReason.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Spinner spinner = (Spinner) dialogReason.findViewById(R.id.spn_reason);
        ImageView iv_arrow = (ImageView) dialogReason.findViewById(R.id.iv_arrow);
        LinearLayout ll_button = (LinearLayout) dialogReason.findViewById(R.id.ll_button);
        ImageView iv_action_icon = (ImageView) dialogReason.findViewById(R.id.iv_action_icon);
        FontTextView tv_button = (FontTextView) dialogReason.findViewById(R.id.tv_button);

        final List<String> reasons = new ArrayList<>();
        // Position 0 is a localized prompt and the server reasons follow it. Example: reasons
        // ["Wrong flat", "Left"] give [prompt, "Wrong flat", "Left"], and picking position 2 sends
        // "Left".
        reasons.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_select_reason)));
        reasons.addAll(action.getReasons());

        FontBoldTextView tv_header_title = (FontBoldTextView) dialogReason.findViewById(R.id.tv_header_title);
        ImageView iv_icon = (ImageView) dialogReason.findViewById(R.id.iv_icon);
        ImageView iv_close = (ImageView) dialogReason.findViewById(R.id.iv_close);
        tv_header_title.setTextColor(baseActivity.getResources().getColor(R.color.black_light));
        iv_icon.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));
        iv_close.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));

        FontTextView tv_dialogMessage = (FontTextView) dialogReason.findViewById(R.id.tv_dialogMessage);
        if (Utils.isNotEmpty(dialogMsg)) {
            tv_dialogMessage.setText(dialogMsg);
        } else {
            tv_dialogMessage.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_reason)));
        }
        if (!reasons.isEmpty()) {
            final ObjectSpinnerAdapter adapter = new ObjectSpinnerAdapter(new ArrayList<>(reasons), baseActivity, 6, true);
            spinner.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        tv_button.setText(action.getValue());
        if (action.getKey().equals("CANCELED"))
            iv_action_icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.visitor_cancel));
        else
            iv_action_icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.visitor_in));
        if (action.getBgColor() != null) {
            ll_button.setBackground(Utils.roundedBox(Color.parseColor(action.getBgColor()), 10, 0, Color.parseColor(action.getBgColor())));
            if (Utils.isColorDark(Color.parseColor(action.getBgColor()))) {
                tv_button.setTextColor(Color.WHITE);
                iv_action_icon.setColorFilter(Color.WHITE);
            } else {
                tv_button.setTextColor(Color.BLACK);
                iv_action_icon.setColorFilter(Color.BLACK);
            }
        }
        spinner.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.black_light), 10, 2, Color.WHITE));
        iv_arrow.setColorFilter(baseActivity.getResources().getColor(R.color.black_light));
        dialogReason.findViewById((R.id.iv_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the dialog; the object is kept for the next open.
                dialogReason.dismiss();
            }
        });
        ll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0, the prompt, is rejected with a toast that names the action; any
                // other choice sends the status update with that reason text.
                if (spinner.getSelectedItemPosition() != 0 && !reasons.isEmpty()) {
                    status = action.getKey();
                    reason = reasons.get(spinner.getSelectedItemPosition());
                    process(3);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_reason)) + " " + action.getValue(), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // Counts the waiting time down once per second.
    private Handler mHandlerTimer = new Handler();
    /**
     * Lowers the count once per second. Reaching 0, the decrement gives -1, which is set back to
     * 0, so the display stays at 0. The countdown ends when dismiss or a detailsView call without
     * a timer removes it.
     */
    private Runnable mStatusCheckerTimer = new Runnable() {
        @Override
        public void run() {
            try {
                timeCount = timeCount - 1;
                if (timeCount == -1)
                    timeCount = 0;
                tv_timer.setText(String.valueOf(timeCount));
            } finally {
                if (timeCount > -1) {
                    // Removing before posting keeps at most one tick pending, so starting the
                    // countdown again from another detailsView call does not speed it up.
                    mHandlerTimer.removeCallbacks(mStatusCheckerTimer);
                    mHandlerTimer.postDelayed(mStatusCheckerTimer, 1000);
                } else {
                    removeCallBackTimer();
                    removeCallBack();
                }
            }
        }
    };

    // Polls the visitor request status at the configured interval.
    private Handler handler = new Handler();
    /**
     * Sends a status poll (request 2). The finally block reschedules even if process throws, so
     * polling continues until removeCallBack is called. The delay is the configured seconds times
     * 1000; a setting of 5 polls every 5000 ms.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            try {
                process(2);
            } finally {
                // Removing first leaves only one poll pending, even when startRepeating has been
                // called more than once.
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, application.getConfig().getCustomer().getVisitorDetailTime() * 1000);
            }
        }
    };
}
