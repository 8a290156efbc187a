/*
 * Drives one form through three modes: adding a user, looking one up by email or mobile before
 * adding, and editing an existing one, either as an own account or under an employee customer when
 * empCustId is set. The type_temp counter picks the mode, and validate reads it to decide which
 * request to build. Every server call goes through process(code), which passes this dialog and the
 * same code to TrackAPIManager, and onResponse switches on that code to run the next step. The
 * chained steps are lookup, role list, fill the form, load assets and geo targets, save, and
 * optionally attach the new user to a route. The asset and geo id lists are shared between the
 * chip views, the picker dialogs and the save requests.
 */
package com.cyrobex.track.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.EmpCustCreateUser;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.model.UserAddRequest;
import com.cyrobex.track.model.UserResponse;
import com.cyrobex.track.model.UserRole;
import com.cyrobex.track.request.RouteUserAttach;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.response.RoleResponse;
import com.cyrobex.track.response.UserRoleResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own API callback and as the receiver for asset and geo selections. Each request code
 * used in process is answered by the case with the same number in onResponse.
 */
public class AddUserDialog extends GenericDialog implements View.OnClickListener, APICallBack, OnSelectAssetData {

    private LinearLayout ll_container, ll_time;
    private RelativeLayout rl_user_pass, rl_dar, rl_asset, rl_geo_target;
    private EditText et_first_name, et_last_name, et_class;
    private ProgressBar pb_email;
    private Spinner spinner_role;
    private ImageView iv_pass_show;
    private AutoValidationEditText et_email, et_pass;
    private FontTextView tv_start_time, tv_end_time;
    private LinearLayout ll_school_user;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Self-reference used as the callback in every process call. It is set to null after the
     * dialog closes itself, so later isShowing checks skip a second dismiss.
     */
    private AddUserDialog instance;
    private String email;
    private FontBoldTextView tv_create;
    /**
     * 1 means add mode before the email lookup, 2 means after a lookup (create or update the found
     * user), and 0 means editing the user passed to the constructor.
     */
    private int type_temp;
    /**
     * Placeholder put into the masked password field of an existing user. It is never sent,
     * because saveAddUser sets a password only when the id is null.
     */
    private final String FAKE_PASSWORD = "123456";
    /**
     * Minimum password length checked in validate; a 5-character password fails with the more_ch
     * toast, while 6 passes.
     */
    private final int MIN_LENGTH = 6;
    private String route_id;
    /**
     * Built in onResponse from the id the create call returns, then read by process(11) to attach
     * that user to route_id.
     */
    private RouteUserAttach routeUserAttach;
    /**
     * 12-hour display format, so 14:05 shows as "02:05 PM"; Locale.ENGLISH keeps the AM/PM marker
     * in English whatever the device language.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.ENGLISH);
    /**
     * One request object reused across save attempts; saveAddUser only calls setters for values
     * that are present, so a field set on an earlier attempt keeps its value.
     */
    private UserAddRequest userAddRequest = new UserAddRequest();
    /**
     * Non-null switches the whole dialog to employee-customer users: roleList instead of
     * userRoleList, the cust* API calls, and a single name field.
     */
    private String empCustId = null;
    /**
     * Scratch store keyed by the current type_temp. Key 1 holds the email string that process(2)
     * and process(5) cast back, and saveAddUser stores the UserAddRequest that process(1) casts
     * back. The stored type must match what the reader casts to.
     */
    private Map<Integer, Object> temp = new HashMap<>();

    private FlowLayout ll_asset_share_details, ll_geo_share_details;
    private List<Asset> assets = new ArrayList<>();
    /**
     * Ids of the asset chips currently shown; buildData rebuilds it from the displayed map, and it
     * is sent in the add and update requests.
     */
    private List<String> assetIdsList = new ArrayList<>();
    private List<String> geoIdsList = new ArrayList<>();
    /**
     * Asset ids the user already had when assets were loaded, filled by selectedAsset. validate
     * diffs it against assetIdsList to decide whether an edit changed anything.
     */
    private List<String> localListId = new ArrayList<>();
    private List<String> localGeoListId = new ArrayList<>();
    private GeoTargetDialog geoTargetDialog;
    private List<GeoTargetResponse> geoTargetResponses = new ArrayList<>();
    private AssetShareListingDialog assetDialog;
    private Calendar startTime, endTime;
    /**
     * Set by the reset-time button so an edit counts as a time change even after both times are
     * cleared; process(1) recomputes it before sending.
     */
    private boolean resetTime = false;
    /**
     * Employee-customer roles, with a placeholder at index 0 so a spinner position maps straight
     * to a list index.
     */
    private List<Role> roleList = new ArrayList<>();
    private List<UserRole> userRoleList = new ArrayList<>();
    /**
     * The user being edited or the result of a lookup; replaced by the response in onResponse
     * cases 2, 5 and 6.
     */
    private UserResponse userResponse;
    private EmpCustCreateUser empCustCreateUser;
    private CheckBox cb_dar;

    /**
     * A null userResponse means add mode, which moves type_temp from 0 to 1. Otherwise type_temp
     * stays 0 for editing.
     */
    public AddUserDialog(Context context, UserResponse userResponse, String empCustId, String route_id) {
        super(context);
        instance = this;
        this.userResponse = userResponse;
        if (this.userResponse == null) {
            ++type_temp;
        }
        // The no-title feature must be requested before onCreate calls setContentView, or Android
        // throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // The context must be a BaseActivity; the cast throws ClassCastException for any other
        // context.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.empCustId = empCustId;
        this.route_id=route_id;
    }

    /**
     * Binds the views, tints them from the app config, sets the title and button for the mode, and
     * starts the first request: none in add mode, and a role list in edit mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_add_user);
        startTime = null;
        endTime = null;
        ll_container = findViewById(R.id.ll_container);
        ll_time = findViewById(R.id.ll_time);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);
        findViewById(R.id.rl_root).setBackgroundColor(application.background);
        tv_create = findViewById(R.id.tv_create);
        rl_user_pass = findViewById(R.id.rl_user_pass);
        iv_pass_show = findViewById(R.id.iv_pass_show);
        iv_pass_show.setVisibility(View.GONE);
        FontBoldTextView tv_title = findViewById(R.id.tv_title);
        pb_email = findViewById(R.id.pb_email);
        et_first_name = findViewById(R.id.et_first_name);
        et_last_name = findViewById(R.id.et_last_name);
        et_pass = findViewById(R.id.et_pass);
        // The original typeface is captured before any input-type change, so onTouchEditPass can
        // put it back after toggling visibility.
        final Typeface typeface = et_pass.getTypeface();
        iv_pass_show.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onTouchEditPass(event, et_pass, typeface);
            }
        });
        spinner_role = findViewById(R.id.spinner_role);
        et_email = findViewById(R.id.et_email);
        rl_asset = findViewById(R.id.rl_asset);
        rl_geo_target = findViewById(R.id.rl_geo_target);
        ll_asset_share_details = findViewById(R.id.ll_asset_share_details);
        ll_geo_share_details = findViewById(R.id.ll_geo_share_details);
        ImageView iv_back = findViewById(R.id.iv_back_btn);
        FontTextView tv_reset = findViewById(R.id.tv_reset_password);
        ll_school_user = findViewById(R.id.ll_school_user);
        et_class = findViewById(R.id.et_class);
        rl_dar = findViewById(R.id.rl_dar);
        cb_dar = findViewById(R.id.cb_dar);
        tv_reset.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.user_reset_pass)) + "?");

        // The config's isBg flag decides whether the header background colour or the slider colour
        // tints the divider, title, buttons and spinner; the two branches apply the same set of
        // tints.
        if (application.getConfig().getUi().isBg()) {
            spinner_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_divider).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_create.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_reset.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            findViewById(R.id.view_divider).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_create.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_reset.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spinner_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the edited user's id; the link is hidden in add mode, where userResponse
                // is null.
                baseActivity.showUserResetPassDialog(AddUserDialog.this.userResponse.getId());
            }
        });

        et_email.setCustomValidator(new EmailOrMobileValidator());
        et_pass.setCustomValidator(new PasswordValidator());

        // Add mode shows only the email step; the other fields stay hidden until enableOtherFields
        // runs after the lookup.
        if (type_temp == 1) {
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_user)));
            tv_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.process)));
            ll_container.setVisibility(View.VISIBLE);
            // The reset link needs the id of a user being edited; a user being added has none.
            tv_reset.setVisibility(View.GONE);
        } else {
            // Editing keeps the keyboard hidden on open, since the email is prefilled and locked
            // rather than typed.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (empCustId != null) {
                // Reset and update visibility come from the logged-in user's permissions, using
                // the customer-user permission keys when empCustId is set.
                tv_reset.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.customer_user_password_reset)));
                // The create button is made INVISIBLE rather
                // than GONE, so it keeps its place in the layout.
                tv_create.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.customer_user_update)) == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            } else
                tv_create.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.user_update)) == View.VISIBLE ? View.VISIBLE : View.INVISIBLE);
            ll_container.setVisibility(View.GONE);
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.up_user)));
            tv_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
            // Marks the record as one opened for editing; onResponse case 8 reads this to fetch
            // its details with process(6), and validate reads it to choose the update path.
            if (userResponse != null)
                this.userResponse.setGetAPI(true);
            // Own-account users load user roles (code 10), and employee-customer users load roles
            // (code 8).
            if (empCustId == null)
                process(10);
            else
                process(8);
        }


        // Role-based field toggling applies only to own-account users, because only userRoleList
        // holds UserRole objects with the asset, geofence, time and class flags.
        spinner_role.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (empCustId == null) {
                    UserRole obj = (UserRole) parent.getItemAtPosition(position);
                    filterRoleView(obj);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // All remaining taps route through onClick by view id.
        tv_create.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        findViewById(R.id.iv_add_asset_list).setOnClickListener(this);
        findViewById(R.id.iv_add_geo_target).setOnClickListener(this);
        findViewById(R.id.tv_reset_time).setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
    }

    /**
     * Dispatches taps by view id. The create button goes to validate, which branches by mode.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_add_asset_list:
                // The picker opens even with an empty list; it simply shows nothing selected.
                if (assets != null)
                    showAssetListDialog(assets);
                break;
            case R.id.iv_add_geo_target:
                if (geoTargetResponses != null)
                    showGeoListDialog(geoTargetResponses);
                break;
            case R.id.iv_back_btn:
                dismiss();
                break;
            case R.id.tv_create:
                validate();
                break;
            case R.id.tv_end_time:
                timePickerEnd();
                break;
            case R.id.tv_reset_time:
                // Clears both times and restores the hint text. resetTime makes the next edit
                // count as changed, even if the user had no stored times.
                resetTime = true;
                startTime = null;
                endTime = null;
                tv_start_time.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.start_time)));
                tv_end_time.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.end_time)));
                tv_start_time.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                tv_end_time.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                break;
            case R.id.tv_start_time:
                timePickerStart();
                break;
        }
    }

    /**
     * Shows or hides the asset, geofence, time-window and class sections for the chosen role. It
     * starts loading the asset and geo lists the role needs, and their results fill the chips in
     * onResponse cases 3 and 4.
     */
    private void filterRoleView(UserRole userRole) {
        // Null roles or roles without an id change nothing, so the sections keep their previous
        // visibility.
        if (userRole != null && userRole.getId() != null) {
            if (userRole.isAsset())
                process(3);
            else {
                ll_asset_share_details.setVisibility(View.GONE);
                rl_asset.setVisibility(View.GONE);
            }

            if (userRole.isGeofence()) {
                process(4);
            } else {
                ll_geo_share_details.setVisibility(View.GONE);
                rl_geo_target.setVisibility(View.GONE);
            }

            if (userRole.isTimeRestriction()) {
                ll_time.setVisibility(View.VISIBLE);
                // Times are filled only when a user record exists. A time picked earlier in this
                // session wins over the stored start and end, so switching roles does not discard
                // it.
                if (userResponse != null) {
                    if (startTime != null && endTime != null) {
                        tv_start_time.setText(timeFormat.format(startTime.getTime()));
                        tv_start_time.setTextColor(Color.BLACK);
                        tv_end_time.setText(timeFormat.format(endTime.getTime()));
                        tv_end_time.setTextColor(Color.BLACK);
                    } else {
                        if (userResponse.getStart() != null) {
                            startTime = Calendar.getInstance();
                            startTime.setTimeInMillis(userResponse.getStart());
                            tv_start_time.setText(timeFormat.format(startTime.getTime()));
                            tv_start_time.setTextColor(Color.BLACK);
                        }
                        if (userResponse.getEnd() != null) {
                            endTime = Calendar.getInstance();
                            endTime.setTimeInMillis(userResponse.getEnd());
                            tv_end_time.setText(timeFormat.format(endTime.getTime()));
                            tv_end_time.setTextColor(Color.BLACK);
                        }
                    }
                }
            } else
                ll_time.setVisibility(View.GONE);
            // The class field is shown only for roles whose className flag is set; its value is
            // sent by saveAddUser only for such roles.
            if (userRole.isClassName())
                ll_school_user.setVisibility(View.VISIBLE);
            else
                ll_school_user.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the form for the current mode and starts the matching request. A failed check shows a
     * toast and sends nothing. Mode 1 looks up the email, mode 2 creates or updates the found
     * user, and mode 0 saves edits only when something differs from the stored user.
     */
    private void validate() {
        // First step of adding: the lookup id is stashed in temp under key 1 for process(2) or
        // process(5) to read.
        if (type_temp == 1) {
            if (et_email.hasValidInput()) {
                email = et_email.getText().toString();
                temp.put(type_temp, email);
                pb_email.setVisibility(View.VISIBLE);
                if (empCustId == null)
                    process(2);
                else
                    process(5);
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
                et_email.requestFocus();
            }
        } else if (type_temp == 2) {
            // Accepts input that passes the field's email-or-mobile validator, or any non-empty
            // text that matches Android's phone pattern.
            if (et_email.hasValidInput() || (et_email.getText().length() > 0 && isValidMobile(et_email.getText().toString()))) {
                if (empCustId == null) {
                    // Route users skip the role check, because enableOtherFields hides the role
                    // spinner when route_id is set.
                    if (route_id != null) {
                        if (!et_first_name.getText().toString().isEmpty() && !et_last_name.getText().toString().isEmpty()) {
                            if (!et_pass.getText().toString().isEmpty()) {
                                // Checked in order: both names, a non-empty password, then a
                                // length of at least MIN_LENGTH. The first failure shows a toast.
                                // A found user still passes its id, and saveAddUser then leaves
                                // the password unset.
                                if (et_pass.getText().length() >= MIN_LENGTH) {
                                    saveAddUser(userResponse != null ? userResponse.getId() : null, et_first_name.getText().toString(), et_last_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_LONG);
                                    et_pass.requestFocus();
                                }
                            } else
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                        } else
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.user_empty)), Toast.LENGTH_LONG);
                    } else {
                        // size greater than 1 means at least one real role besides the
                        // placeholder, and position 0 is the placeholder, so an unpicked role is
                        // rejected.
                        if (userRoleList != null && userRoleList.size() > 1 && spinner_role.getSelectedItemPosition() != 0) {
                            if (!et_first_name.getText().toString().isEmpty() && !et_last_name.getText().toString().isEmpty()) {
                                if (!et_pass.getText().toString().isEmpty()) {
                                    if (et_pass.getText().length() >= MIN_LENGTH) {
                                        saveAddUser(userResponse != null ? userResponse.getId() : null, et_first_name.getText().toString(), et_last_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_LONG);
                                        et_pass.requestFocus();
                                    }
                                } else
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                            } else
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.user_empty)), Toast.LENGTH_LONG);
                        } else
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_role)), Toast.LENGTH_LONG);
                    }
                } else {
                    // Employee-customer path. Editing an existing record (isGetAPI true) sends
                    // process(9) only when the chosen role differs from the stored one; with the
                    // same role nothing is sent and no toast appears. A record found by lookup
                    // (isGetAPI false) is saved through saveCustAddUser with its id.
                    if (roleList != null && roleList.size() > 1 && spinner_role.getSelectedItemPosition() != 0) {
                        if (userResponse != null && userResponse.getId() != null) {
                            if (userResponse.isGetAPI() && userResponse != null && userResponse.getRoleId() != null) {
                                if (!userResponse.getRoleId().equals(this.roleList.get(spinner_role.getSelectedItemPosition()).getId()))
                                    process(9);
                            } else
                                saveCustAddUser(userResponse.getId(), et_first_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                        } else {
                            // A new employee-customer user needs only a name and a password; there
                            // is no last name field in this mode.
                            if (!et_first_name.getText().toString().isEmpty()) {
                                if (!et_pass.getText().toString().isEmpty()) {
                                    if (et_pass.getText().length() >= MIN_LENGTH) {
                                        saveCustAddUser(null, et_first_name.getText().toString(), et_email.getText().toString(), et_pass.getText().toString());
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more_ch)), Toast.LENGTH_LONG);
                                        et_pass.requestFocus();
                                    }
                                } else
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pass_can)), Toast.LENGTH_LONG);
                            } else
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.user_empty)), Toast.LENGTH_LONG);
                        }
                    } else
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_role)), Toast.LENGTH_LONG);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_email_or_mobile)), Toast.LENGTH_LONG);
                et_email.requestFocus();
            }
        } else {
            // Symmetric differences between the current chips and the baseline ids. For example, a
            // baseline of [a,b] and chips [b,c] give output3=[c] and output2=[a], so the asset set
            // counts as changed.
            List<String> output3 = new ArrayList<>(assetIdsList);
            output3.removeAll(localListId);

            List<String> output2 = new ArrayList<>(localListId);
            output2.removeAll(assetIdsList);

            List<String> geo3 = new ArrayList<>(geoIdsList);
            geo3.removeAll(localGeoListId);

            List<String> geo2 = new ArrayList<>(localGeoListId);
            geo2.removeAll(geoIdsList);

            // userResponse must be non-null here; edit mode always has it from the constructor.
            if (userRoleList != null && userRoleList.size() > 1 && spinner_role.getSelectedItemPosition() != 0 && userResponse != null) {
                // The same role saves only if assets, geo targets, times, class or the DAR box
                // changed. A different role always saves.
                if (userRoleList.get(spinner_role.getSelectedItemPosition()).getId().equalsIgnoreCase(userResponse.getRoleId())) {
                    if (output3.size() > 0 || output2.size() > 0 || geo3.size() > 0 || geo2.size() > 0 || isTimeUpdate() || isClassUpdate() || cb_dar.isChecked() != userResponse.isDar())
                        saveAddUser(userResponse.getId(), userResponse.getFirstName(), userResponse.getLastName(), userResponse.getEmail(), null);
                } else {
                    // Names and email come from the stored user, not the fields, since those
                    // fields are locked in edit mode.
                    saveAddUser(userResponse.getId(), userResponse.getFirstName(), userResponse.getLastName(), userResponse.getEmail(), null);
                }
            } else
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_role)), Toast.LENGTH_LONG);
        }
    }

    /**
     * Compares the trimmed class field with the stored class name. Stored "5A" with field " 5A "
     * is no change; stored "5A" with an empty field is a change; a missing stored class counts as
     * changed only when the field has text.
     */
    private boolean isClassUpdate() {
        if (userResponse.getClassName() != null) {
            if (et_class.getText().toString().trim().isEmpty())
                return true;
            else
                return !userResponse.getClassName().equals(et_class.getText().toString().trim());
        } else {
            return !et_class.getText().toString().trim().isEmpty();
        }
    }

    /**
     * Reports whether the start or end time differs from the stored millis, or whether resetTime
     * is set. Clearing a stored time alone does not count, but the reset button sets resetTime. A
     * time picked in the dialog carries today's date and the current seconds, so it rarely equals
     * the stored millis even at the same clock time.
     */
    private boolean isTimeUpdate() {
        boolean output = false;
        if (userResponse.getStart() != null) {
            if (startTime != null)
                output = !userResponse.getStart().equals(startTime.getTimeInMillis());
        } else {
            if (startTime != null)
                output = true;
        }

        if (userResponse.getEnd() != null) {
            if (endTime != null && !userResponse.getEnd().equals(endTime.getTimeInMillis()))
                output = true;
        } else {
            if (endTime != null)
                output = true;
        }

        if (resetTime)
            output = true;

        return output;
    }

    /**
     * Uses Android's Patterns.PHONE as a looser fallback for mobile numbers the field validator
     * rejects.
     */
    private boolean isValidMobile(String phone) {
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Reveals the password while the eye icon is held and masks it again on release or cancel.
     * Returning true consumes the gesture so the following UP event arrives.
     */
    private boolean onTouchEditPass(MotionEvent event, EditText editText, Typeface current) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                // Changing the input type can swap the field's typeface, so the captured original
                // is restored each time.
                editText.setTypeface(current);
                // Changing the input type resets the cursor, so it is moved back to the end of the
                // text.
                editText.setSelection(editText.getText().length());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setTypeface(current);
                editText.setSelection(editText.getText().length());
                return true;
        }
        // Other actions such as MOVE are not consumed.
        return false;
    }

    /**
     * Fills the shared userAddRequest and sends it: mode 2 creates via process(0), and any other
     * mode stores the request in temp and updates via process(1). Route users send only names,
     * email and the throughRoute flag, with no role data.
     */
    private void saveAddUser(String id, String first_name, String last_name, String email, String Password) {
        userAddRequest.setId(id);
        userAddRequest.setFirstName(first_name);
        userAddRequest.setLastName(last_name);
        userAddRequest.setEmail(email);

        if (route_id != null) {
            userAddRequest.setThroughRoute(true);
        } else {
            // The spinner position indexes userRoleList directly, because the placeholder sits at
            // index 0 in both.
            UserRole userRole = userRoleList.get(spinner_role.getSelectedItemPosition());
            userAddRequest.setRoleId(userRole.getId());
            userAddRequest.setDar(cb_dar.isChecked());

            // If the role has no time window, the local times and reset flag are dropped so a
            // later check does not send them.
            if (userRole.isTimeRestriction()) {
                if (startTime != null)
                    userAddRequest.setStart(startTime.getTimeInMillis());
                if (endTime != null)
                    userAddRequest.setEnd(endTime.getTimeInMillis());
            } else {
                // Clearing these also makes isTimeUpdate return false on a later save for this
                // role.
                startTime = null;
                endTime = null;
                resetTime = false;
            }

            if (userRole.isGeofence()) {
                if (geoIdsList != null && geoIdsList.size() > 0)
                    userAddRequest.setGeoFenceIds(geoIdsList);
            } else {
                // Roles without geofences or assets clear the shared id lists, so the update in
                // process(1) sends empty lists.
                geoIdsList.clear();
            }

            if (userRole.isAsset()) {
                if (assetIdsList != null && assetIdsList.size() > 0)
                    userAddRequest.setAssetIds(assetIdsList);
            } else {
                assetIdsList.clear();
            }

            if (userRole.isClassName()) {
                if (!et_class.getText().toString().isEmpty())
                    userAddRequest.setClassName(et_class.getText().toString().trim());
            }
        }

        // A password goes only with a brand-new user; a found or edited user keeps theirs.
        if (id == null && Password != null)
            userAddRequest.setPassword(Password);

        // Type 2 comes after a lookup, so a create request is sent; otherwise this is an edit.
        if (type_temp == 2)
            process(0);
        else {
            temp.put(type_temp, userAddRequest);
            process(1);
        }
    }

    /**
     * Builds a fresh employee-customer user and sends it with process(7). An existing id is sent
     * without a password, and a new user is sent with one.
     */
    private void saveCustAddUser(String id, String first_name, String email, String Password) {
        empCustCreateUser = new EmpCustCreateUser();
        empCustCreateUser.setName(first_name);
        empCustCreateUser.setEmail(email);
        empCustCreateUser.setEmpCustomerId(empCustId);
        // Read from roleList by spinner position; the placeholder at 0 is excluded by validate.
        empCustCreateUser.setRoleId(roleList.get(spinner_role.getSelectedItemPosition()).getId());

        if (id != null)
            empCustCreateUser.setId(id);
        else
            empCustCreateUser.setPassword(Password);
        process(7);
    }

    /**
     * Handles every result from process. Progress is hidden and the button re-enabled first, and
     * Utils.handleResponse decides whether the response is usable. Only then does the code run the
     * step for that request: close and refresh, fill from a lookup, load a role list, fill chips,
     * or attach to a route.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int responseId) {
        Utils.hideProgress(baseActivity);
        pb_email.setVisibility(View.INVISIBLE);
        tv_create.setEnabled(true);
        if (Utils.handleResponse(baseActivity, error, response, baseActivity, responseId)) {
            switch (responseId) {
                case 0:
                case 9:
                case 7:
                    pb_email.setVisibility(View.INVISIBLE);
                    if (empCustId == null) {
                        // A user created from a route screen is attached to that route next, using
                        // the id returned in the response's d field. If d is null nothing further
                        // happens and the dialog stays open.
                        if (route_id != null) {
                            if (response != null) {
                                if (response.getD() != null) {
                                    routeUserAttach = new RouteUserAttach();
                                    routeUserAttach.setRouteId(route_id);
                                    List<String> user = new ArrayList<>();
                                    user.add(response.getD());
                                    routeUserAttach.setAdd(user);
                                    Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.user_attaching)), false, baseActivity);
                                    process(11);
                                }
                            }
                        } else {
                            // Dismisses once and clears instance, so a later response for this
                            // dialog does not try to dismiss again.
                            if (instance != null && instance.isShowing()) {
                                instance.dismiss();
                                instance = null;
                            }
                            baseActivity.showListUserFragment();
                        }
                    } else {
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        // For employee customers the detail fragment is refreshed instead of the
                        // user list, when it exists.
                        if (baseActivity.empCustomerDetailFragment != null)
                            baseActivity.empCustomerDetailFragment.refreshEmpCustDetailsList();
                    }
                    break;
                // Answer to the edit update from process(1).
                case 1:
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    baseActivity.showListUserFragment();
                    break;
                case 2:
                case 5:
                case 6:
                    // Lookups (2, 5) mark the result as not fetched for editing, so validate
                    // treats a found user as one to create or attach; a detail fetch (6) marks it
                    // as fetched.
                    userResponse = (UserResponse) response;
                    if (responseId == 2 || responseId == 5)
                        this.userResponse.setGetAPI(false);
                    else
                        this.userResponse.setGetAPI(true);
                    // A lookup that finds nobody returns no id; the form is then left empty for a
                    // new user.
                    if (userResponse.getId() != null) {
                        autoFillUserData();
                    }
                    enableOtherFields();
                    // From here validate runs the create or update branch.
                    type_temp = 2;
                    // Own-account lookups reload user roles (code 10) unless the user belongs to a
                    // route, which has no role spinner. Only case 5 loads employee-customer roles,
                    // since case 6 is itself a result of the role-list load.
                    if (empCustId == null) {
                        if (route_id == null)
                            process(10);
                        et_last_name.setVisibility(View.VISIBLE);
                        et_first_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.first_name)));
                    } else {
                        et_last_name.setVisibility(View.GONE);
                        et_first_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_name)));
                        if (responseId == 5)
                            process(8);
                    }
                    // The button reads Update only after a detail fetch and Create after a lookup.
                    if (responseId == 6)
                        tv_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
                    else
                        tv_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)));
                    break;
                case 3:
                    DeviceListResponse listResponse = (DeviceListResponse) response;
                    assets.clear();
                    // Replaces the asset list with the server's data; localListId is reset because
                    // selectedAsset rebuilds the baseline.
                    assets = listResponse.getData();
                    localListId.clear();
                    ll_asset_share_details.setVisibility(View.VISIBLE);
                    rl_asset.setVisibility(View.VISIBLE);
                    selectedAsset();
                    break;
                case 4:
                    GeoResponse geoResponse = (GeoResponse) response;
                    geoTargetResponses = geoResponse.getData();
                    localGeoListId.clear();
                    ll_geo_share_details.setVisibility(View.VISIBLE);
                    rl_geo_target.setVisibility(View.VISIBLE);
                    selectedGeo();
                    break;
                case 8:
                    RoleResponse roleResponse = (RoleResponse) response;
                    roleList.clear();
                    // Placeholder role at index 0, matching the spinner-position checks in
                    // validate and saveCustAddUser.
                    roleList.add(new Role("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_role))));
                    roleList.addAll(roleResponse.getData());
                    ObjectSpinnerAdapter spinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(roleList), baseActivity, 0);
                    spinner_role.setAdapter(spinnerAdapter);
                    spinnerAdapter.notifyDataSetChanged();
                    // For an existing employee-customer user, the full record is fetched only
                    // after the roles exist, so autoFillUserData can select the user's role in the
                    // spinner.
                    if (userResponse != null && userResponse.getId() != null && userResponse.isGetAPI())
                        process(6);
                    break;
                case 10:
                    UserRoleResponse userRoleResponse = (UserRoleResponse) response;
                    userRoleList.clear();
                    // Same placeholder-at-0 layout for user roles. The autofill below selects the
                    // stored role, which fires onItemSelected and filterRoleView.
                    userRoleList.add(new UserRole("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_role))));
                    userRoleList.addAll(userRoleResponse.getData());
                    ObjectSpinnerAdapter userSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(userRoleList), baseActivity, 1);
                    spinner_role.setAdapter(userSpinnerAdapter);
                    userSpinnerAdapter.notifyDataSetChanged();
                    autoFillUserData();
                    enableOtherFields();
                    break;
                case 11:
                    if (response != null) {
                        // Raised only after a successful attach; process(11) lowers it before the
                        // call.
                        Constants.REFRESH_DATA = true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Decides which asset chips to show and sets the baseline localListId. If chips were already
     * picked and assets are loaded, those chips are kept and intersected with the loaded assets.
     * Otherwise the user's stored assets are shown. A user without stored assets keeps any
     * matching picks, but with no baseline.
     */
    private void selectedAsset() {
        if (userResponse.getAssets() != null && userResponse.getAssets().size() > 0) {
            // Happens when the role is chosen again after chips exist. Only picked ids still
            // present in the loaded list survive, and they become the baseline.
            if (assets.size() > 0 && assetIdsList != null && assetIdsList.size() > 0) {
                LinkedHashMap<String, String> selected = new LinkedHashMap<>();
                if (assets.size() > 0 && assetIdsList != null && assetIdsList.size() > 0) {
                    for (String id : assetIdsList) {
                        for (Asset asset : assets) {
                            if (id != null && id.equals(asset.getId())) {
                                selected.put(asset.getId(), asset.getTitle());
                                localListId.add(asset.getId());
                            }
                        }
                    }
                }
                buildData(selected);
            } else {
                // The stored map itself becomes the chip source, so removing a chip later deletes
                // from that map.
                for (Map.Entry<String, String> entry : userResponse.getAssets().entrySet()) {
                    localListId.add(entry.getKey());
                }
                buildData(userResponse.getAssets());
            }
        } else {
            // Without stored assets localListId stays empty, so any chip shown counts as a change
            // in validate.
            LinkedHashMap<String, String> selected = new LinkedHashMap<>();
            if (assets.size() > 0 && assetIdsList != null && assetIdsList.size() > 0) {
                for (String id : assetIdsList) {
                    for (Asset asset : assets) {
                        if (id != null && id.equals(asset.getId()))
                            selected.put(asset.getId(), asset.getTitle());
                    }
                }
            }
            buildData(selected);
        }
    }

    /**
     * Same logic as selectedAsset for geo targets, using geoIdsList, localGeoListId and
     * buildDataGeo.
     */
    private void selectedGeo() {
        if (userResponse.getGeoTargets() != null && userResponse.getGeoTargets().size() > 0) {
            if (geoTargetResponses.size() > 0 && geoIdsList != null && geoIdsList.size() > 0) {
                LinkedHashMap<String, String> selected = new LinkedHashMap<>();
                if (geoTargetResponses.size() > 0 && geoIdsList != null && geoIdsList.size() > 0) {
                    for (String id : geoIdsList) {
                        for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                            if (id != null && id.equals(geoTargetResponse.getId())) {
                                selected.put(geoTargetResponse.getId(), geoTargetResponse.getTitle());
                                localGeoListId.add(geoTargetResponse.getId());
                            }
                        }
                    }
                }
                buildDataGeo(selected);
            } else {
                for (Map.Entry<String, String> entry : userResponse.getGeoTargets().entrySet()) {
                    localGeoListId.add(entry.getKey());
                }
                buildDataGeo(userResponse.getGeoTargets());
            }
        } else {
            LinkedHashMap<String, String> selected = new LinkedHashMap<>();
            if (geoTargetResponses.size() > 0 && geoIdsList != null && geoIdsList.size() > 0) {
                for (String id : geoIdsList) {
                    for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                        if (id != null && id.equals(geoTargetResponse.getId()))
                            selected.put(geoTargetResponse.getId(), geoTargetResponse.getTitle());
                    }
                }
            }
            buildDataGeo(selected);
        }
    }

    /**
     * Marks the loaded assets that match the current chips, then opens a fresh picker. Type 1
     * makes the picker's callback land in the asset branch of selectAssetData.
     */
    private void showAssetListDialog(List<Asset> assets) {
        if (assets != null && assets.size() > 0) {
            // Flags are reset only when chips exist; with no chips, flags left from an earlier
            // pick stay as they were.
            if (assetIdsList != null && assetIdsList.size() > 0) {
                for (Asset asset : assets) {
                    if (asset.isSelectedAsset())
                        asset.setSelectedAsset(false);
                }
                for (Asset asset : assets) {
                    for (String id : assetIdsList) {
                        if (asset.getId().equals(id)) {
                            asset.setSelectedAsset(true);
                        }
                    }
                }
            }
        }
        // Any open picker is closed first, so only one is ever shown.
        if (assetDialog != null) {
            assetDialog.dismiss();
            assetDialog = null;
        }
        assetDialog = new AssetShareListingDialog(baseActivity, assets, this, 1);
        assetDialog.show();
    }

    private void showGeoListDialog(List<GeoTargetResponse> geoTargetResponses) {
        if (geoTargetResponses != null && geoTargetResponses.size() > 0) {
            if (geoIdsList != null && geoIdsList.size() > 0) {
                for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                    if (geoTargetResponse.isSelectedAsset())
                        geoTargetResponse.setSelectedAsset(false);
                }
                for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                    for (String id : geoIdsList) {
                        if (geoTargetResponse.getId().equals(id)) {
                            geoTargetResponse.setSelectedAsset(true);
                        }
                    }
                }
            }
        }
        if (geoTargetDialog != null) {
            geoTargetDialog.dismiss();
            geoTargetDialog = null;
        }
        geoTargetDialog = new GeoTargetDialog(baseActivity, geoTargetResponses, this);
        geoTargetDialog.show();
    }

    /**
     * Unlocks the second step: the email is locked and the name and password fields appear. The
     * role spinner shows except for route users, and the password row shows only for a user
     * without an id.
     */
    private void enableOtherFields() {
        et_email.setEnabled(false);
        et_email.setBackgroundResource(R.drawable.rounded_corner_diff_color);
        et_first_name.setVisibility(View.VISIBLE);
        et_last_name.setVisibility(View.VISIBLE);
        if (route_id == null)
            spinner_role.setVisibility(View.VISIBLE);
        else
            spinner_role.setVisibility(View.GONE);
        et_pass.setVisibility(View.VISIBLE);
        iv_pass_show.setVisibility(View.VISIBLE);
        if (userResponse != null && userResponse.getId() != null)
            rl_user_pass.setVisibility(View.GONE);
        else
            rl_user_pass.setVisibility(View.VISIBLE);
        tv_create.setEnabled(true);
        // The DAR option is offered only when the customer config enables it and the user is
        // neither an employee-customer user nor a route user.
        if (application.getConfig().getCustomer().isDarEnable() && empCustId == null && route_id == null)
            rl_dar.setVisibility(View.VISIBLE);
        else
            rl_dar.setVisibility(View.GONE);
    }

    /**
     * Starts the request for one code; the same code comes back as responseId in onResponse. 0
     * add, 1 update, 2 and 5 lookup, 3 assets, 4 geo list, 6 fetch a customer user, 7 add a
     * customer user, 8 and 10 role lists, 9 update a customer user role, 11 attach to a route.
     */
    @Override
    public void process(int responseId) {
        switch (responseId) {
            case 0:
                // The button is disabled while the create runs; onResponse enables it again.
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                tv_create.setEnabled(false);
                TrackAPIManager.getInstance().userAdd(instance, userAddRequest, application.getConfig().getUrls().get("user/add"), application.getCurrentUser(), 0);
                break;
            case 1:
                tv_create.setEnabled(false);
                // Reads the request that saveAddUser stored under the current type_temp.
                UserAddRequest request = (UserAddRequest) temp.get(type_temp);
                // The reset flag is sent whenever either time is missing, so the server can clear
                // a window that is only partly set.
                if (startTime != null && endTime != null)
                    resetTime = false;
                else
                    resetTime = true;
                TrackAPIManager.getInstance().userUpdate(instance, application.getConfig().getUrls().get("user/update"), application.getCurrentUser(), request.getId(),
                        userRoleList.get(spinner_role.getSelectedItemPosition()).getId(), assetIdsList, geoIdsList, startTime != null ? Long.valueOf(startTime.getTimeInMillis()) : null,
                        endTime != null ? Long.valueOf(endTime.getTimeInMillis()) : null, resetTime, request.getClassName(), cb_dar.isChecked(), responseId);
                break;
            case 2:
                // Looks up by the email stored in temp under key 1 in validate.
                TrackAPIManager.getInstance().userFind(instance, application.getConfig().getUrls().get("user/find"), application.getCurrentUser(), (String) temp.get(type_temp), responseId);
                tv_create.setEnabled(false);
                break;
            case 3:
                // Loads every asset of these three types for the asset picker.
                List<String> assetType = new ArrayList<>();
                assetType.add("VEHICLE");
                assetType.add("ASSET");
                assetType.add("EMPLOYEE");
                TrackAPIManager.getInstance().assetsLoadAll(instance, application.getCurrentUser(), assetType, responseId);
                break;
            case 4:
                TrackAPIManager.getInstance().geoList(instance, application.getConfig().getUrls().get("geo/list"), application.getCurrentUser(), 0, 100, responseId, null, null, null, true);
                break;
            case 5:
                TrackAPIManager.getInstance().custUserFind(instance, application.getCurrentUser(), (String) temp.get(type_temp), empCustId, responseId);
                tv_create.setEnabled(false);
                break;
            case 6:
                TrackAPIManager.getInstance().custGetUser(instance, application.getCurrentUser(), userResponse.getId(), empCustId, responseId);
                break;
            case 7:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().custUserAdd(instance, empCustCreateUser, application.getCurrentUser(), responseId);
                break;
            case 8:
                TrackAPIManager.getInstance().roleList(instance, application.getCurrentUser(), responseId);
                break;
            case 9:
                TrackAPIManager.getInstance().custUserUpdate(instance, application.getCurrentUser(), empCustId,
                        this.roleList.get(spinner_role.getSelectedItemPosition()).getId(), userResponse.getId(), responseId);
                break;
            case 10:
                TrackAPIManager.getInstance().userRoleList(instance, application.getCurrentUser(), responseId);
                break;
            case 11:
                // Lowered before the attach and raised in onResponse case 11 after it succeeds.
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().routeUserAttach(instance, routeUserAttach, application.getCurrentUser(), responseId);
                break;
        }
    }

    /**
     * Receives the picks from the asset or geo picker. Type 0 rebuilds the geo chips; any other
     * type rebuilds the asset chips.
     */
    @Override
    public void selectAssetData(HashMap<String, String> assetIds, int type) {
        if (type == 0) {
            buildDataGeo(assetIds);
        } else {
            buildData(assetIds);
        }
    }

    /**
     * Part of the callback interface; this dialog supplies no entity and reports itself
     * unavailable.
     */
    @Override
    public Object getEntity(int mode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int responseId) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onRequestTimeOut() {
    }

    /**
     * Copies a found or edited user into the form and locks the name and password fields. It also
     * restores the stored times and class and selects the user's role in the spinner.
     */
    private void autoFillUserData() {
        if (userResponse != null && userResponse.getId() != null) {
            ll_container.setVisibility(View.VISIBLE);
            this.userResponse = userResponse;
            // Existing users' names and passwords are not editable here; only the role and its
            // extras change.
            et_pass.setEnabled(false);
            et_first_name.setEnabled(false);
            et_last_name.setEnabled(false);
            rl_user_pass.setBackgroundResource(R.drawable.rounded_corner_pass);
            et_last_name.setBackgroundResource(R.drawable.rounded_corner_diff_color);
            et_first_name.setBackgroundResource(R.drawable.rounded_corner_diff_color);
            if (userResponse.getStart() != null) {
                startTime = Calendar.getInstance();
                startTime.setTimeInMillis(userResponse.getStart());
                tv_start_time.setText(timeFormat.format(startTime.getTime()));
                tv_start_time.setTextColor(Color.BLACK);
            }
            if (userResponse.getEnd() != null) {
                endTime = Calendar.getInstance();
                endTime.setTimeInMillis(userResponse.getEnd());
                tv_end_time.setText(timeFormat.format(endTime.getTime()));
                tv_end_time.setTextColor(Color.BLACK);
            }
            et_email.setText(userResponse.getEmail());
            // The masked field shows the placeholder so it does not look empty; the real password
            // is never loaded.
            et_pass.setText(FAKE_PASSWORD);
            if (userResponse.getClassName() != null) {
                et_class.setText(userResponse.getClassName());
                et_class.setSelection(et_class.getText().length());
            }
            // index counts every entry, placeholder included, so it equals the spinner position.
            // With roles [placeholder, A, B] and a stored role B, selection is 2.
            int index = 0;
            if (empCustId == null) {
                et_first_name.setText(userResponse.getFirstName());
                if (userRoleList != null && userRoleList.size() > 0) {
                    if (userResponse.getRoleId() != null) {
                        for (UserRole userRole : userRoleList) {
                            // Nothing breaks out of the loop; if several entries match, the last
                            // one stays selected.
                            if (userRole.getId().equals(userResponse.getRoleId())) {
                                spinner_role.setSelection(index);
                            }
                            ++index;
                        }
                    }
                }
            } else {
                et_first_name.setText(userResponse.getName());
                if (roleList != null && roleList.size() > 0) {
                    if (userResponse.getRoleId() != null) {
                        for (Role role : roleList) {
                            if (role.getId().equals(userResponse.getRoleId())) {
                                spinner_role.setSelection(index);
                            }
                            ++index;
                        }
                    }
                }
            }
            et_last_name.setText(userResponse.getLastName());
            cb_dar.setChecked(userResponse.isDar());
        }
    }

    /**
     * Redraws the asset chips from a map of id to title and rebuilds assetIdsList from its keys,
     * so the list always matches what is shown. An empty or null map shows a hint instead.
     */
    private void buildData(HashMap<String, String> assetList) {
        ll_asset_share_details.removeAllViews();
        // Cleared before the loop so removed chips do not leave ids behind.
        assetIdsList.clear();
        if (assetList != null && assetList.size() > 0) {
            for (final Map.Entry entry : assetList.entrySet()) {
                final View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                ((TextView) view.findViewById(R.id.tv_geo_title)).setText((String) entry.getValue());
                assetIdsList.add((String) entry.getKey());
                ll_asset_share_details.addView(view);
                view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Removal edits the passed map in place, drops the id, clears its
                                // selection flag for the picker, and redraws from the same map.
                                assetList.remove(entry.getKey());
                                assetIdsList.remove(entry.getKey());
                                for (Asset asset : assets) {
                                    if (asset != null && asset.getId().equals(entry.getKey())) {
                                        asset.setSelectedAsset(false);
                                    }
                                }
                                buildData(assetList);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + entry.getValue() + "\"", null)
                                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            // Hint shown when there are no chips; its height is 40dp converted to pixels, for
            // example 80px at density 2.0.
            FontTextView tv = new FontTextView(baseActivity);
            tv.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_assets)));
            tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            ll_asset_share_details.addView(tv);
        }
    }

    /**
     * Geo-target version of buildData, keeping geoIdsList in step with the shown chips and the
     * geoTargetResponses selection flags.
     */
    private void buildDataGeo(HashMap<String, String> geoList) {
        ll_geo_share_details.removeAllViews();
        geoIdsList.clear();
        if (geoList != null && geoList.size() > 0) {
            for (final Map.Entry entry : geoList.entrySet()) {
                final View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                ((TextView) view.findViewById(R.id.tv_geo_title)).setText((String) entry.getValue());
                geoIdsList.add((String) entry.getKey());
                ll_geo_share_details.addView(view);
                view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                geoList.remove(entry.getKey());
                                geoIdsList.remove(entry.getKey());
                                for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                                    if (geoTargetResponse != null && geoTargetResponse.getId().equals(entry.getKey()))
                                        geoTargetResponse.setSelectedAsset(false);
                                }
                                buildDataGeo(geoList);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + entry.getValue() + "\"", null)
                                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            FontTextView tv = new FontTextView(baseActivity);
            tv.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_geo)));
            tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            tv.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            ll_geo_share_details.addView(tv);
        }
    }

    /**
     * Opens a 12-hour picker starting at the chosen start time or the current time. The result
     * keeps today's date and current seconds with the picked hour and minute; picking 9:30 shows
     * "09:30 AM".
     */
    private void timePickerStart() {
        Calendar calendar = Calendar.getInstance();
        // Only read for its hour and minute, so the stored start is not changed until a new time
        // is set.
        if (startTime != null)
            calendar = startTime;
        TimePickerDialog mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // A new Calendar replaces startTime instead of editing it, so a cancelled picker
                // leaves the old value untouched.
                Calendar startTemp = Calendar.getInstance();
                startTemp.set(Calendar.HOUR_OF_DAY, hourOfDay);
                startTemp.set(Calendar.MINUTE, minute);
                tv_start_time.setText(timeFormat.format(startTemp.getTime()));
                tv_start_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                startTime = startTemp;
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
        mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTimePicker.setTitle("");
        mTimePicker.show();
    }

    /**
     * An end time can only be chosen after a start time; otherwise a toast asks for the start
     * first. Nothing checks that the end comes after the start.
     */
    private void timePickerEnd() {
        if (startTime != null) {
            Calendar calendar = Calendar.getInstance();
            if (endTime != null)
                calendar = endTime;
            TimePickerDialog mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    Calendar endTemp = Calendar.getInstance();
                    endTemp.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    endTemp.set(Calendar.MINUTE, minute);
                    tv_end_time.setText(timeFormat.format(endTemp.getTime()));
                    tv_end_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    endTime = endTemp;
                }
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mTimePicker.setTitle("");
            mTimePicker.show();
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_time)), Toast.LENGTH_SHORT);
        }
    }
}
