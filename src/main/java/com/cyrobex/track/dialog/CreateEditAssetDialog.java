/*
 * Runs the full-screen form used to create, edit or delete one tracked item, where ass_type picks
 * the vehicle, employee or plain-asset field set. The constructor copies a given Asset into
 * assetCreateRequest_temp and sets type to 1 for edits or 0 for new items; onCreate binds the
 * views, shows the matching fields and starts loading lists. Requests go out through process(code)
 * with this dialog as callback and come back to onResponse under the same code; for employees the
 * chain runs shifts (7), leave profiles (8), filters (9), tags (5, create only) and then
 * fetchVehicleSpec, which reaches autoPopulateData once the shift and leave lists exist. Saving
 * validates step by step, rebuilds assetCreateRequest, and sends either the whole request (code 1)
 * or a map of changed field paths (code 2). The filter editor keeps pending values in tagValues
 * and finished stages in tagsDetailsFull, both keyed by filter type.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnGroupSelect;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ColorPicker;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.helper.TagHelper;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.AssetCreateRequest;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.BroadcastFilters;
import com.cyrobex.track.model.BroadcastTags;
import com.cyrobex.track.model.EmpManager;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Manufacturer;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.VehicleSpecMeta;
import com.cyrobex.track.model.VehicleSpecMetaResponse;
import com.cyrobex.track.model.WorkFlowAuthentication;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.EmpManagerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.validators.PasswordValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class CreateEditAssetDialog extends GenericDialog implements APICallBack, OnAddPhoto, OnGetLocation, OnGroupSelect, PermissionReceiver {
    /**
     * Host activity, taken by casting the constructor's context, so that context must be a
     * FragmentActivity. Code below branches on whether it is an AssetDetailActivity or a
     * BaseActivity when opening the map or the photo dialog and when refreshing after a save or
     * delete.
     */
    private FragmentActivity baseActivity;
    private ImageView iv_profile_pic;

    /**
     * tv_place_name shows the chosen home address. tv_dob and tv_doj show picked dates as
     * yyyy-MM-dd text, while the values that are actually sent live in dob and doj.
     */
    private FontTextView tv_place_name, tv_dob, tv_doj;

    /**
     * et_vehicle_name and et_vehicle_no hold the name and the number or identifier for every kind;
     * onCreate only changes their hints and labels. Email, password and address are shown for
     * employees only.
     */
    private AutoValidationEditText et_vehicle_name,
            et_vehicle_no, et_mileage, et_email, et_password, et_address;
    /**
     * Birth and joining dates as epoch milliseconds. 0 means not picked, and validateEmployee
     * refuses to continue until both are non-zero.
     */
    private long dob, doj;

    private TextView tv_color, tv_more;
    private ImageView iv_done, iv_delete;
    private Spinner spn_year, spn_type, spn_manufacture,
            spn_model, spn_fuel_type, spn_emp_role, spn_emp_bgrp, spn_emp_gender, spn_emp_manager;
    private FontTextView tv_spn_manager;
    private LinearLayout ll_disable_manpower, ll_filter_view, ll_add_tags_mandatory, ll_add_tags_optional, optional, ll_op_emp, ll_op_veh;
    private ScrollView sv_root;
    private CheckBox cb_tracker, cb_tracker_visibility, cb_auto_punch_out, cb_manpower;
    private RelativeLayout rl_tracker_visibility, rl_manpower_status;

    /**
     * Backing lists for the string spinners. Each gets a prompt text at index 0, so a selected
     * position of 0 means nothing chosen, and positions above 0 index straight back into the same
     * list when the form is saved.
     */
    private List<String> types = new ArrayList<>(), years = new ArrayList<>(),
            spn_list_manufacturers = new ArrayList<>(), spn_list_model = new ArrayList<>(),
            spn_list_role = new ArrayList<>(), spn_list_fuel = new ArrayList<>(), spn_list_bgrp = new ArrayList<>();

    /**
     * Groups from the last group-list response. The entry whose selection flag is set is the
     * chosen group, and it is read again the next time the group row is tapped.
     */
    private List<AssetGroupResponse> assetGroupResponses = new ArrayList<>();
    /**
     * Tags already on the edited asset, filled in the constructor and handed to TagHelper in the
     * filter response when editing.
     */
    private List<TagList> assetTagList = new ArrayList<>();
    /**
     * Smallest password length accepted when creating an employee. emailValidate compares the
     * untrimmed text length, so 6 characters pass and 5 are refused.
     */
    private final int MIN_LENGTH = 6;
    /**
     * Home location sent with employees. It starts from the edited asset and is replaced by
     * getLocationAddress whenever a place is picked on the map.
     */
    private GeoData geo;
    /**
     * Inline spinner shown by request codes 5, 7, 8 and 9 and hidden at the start of every
     * onResponse call.
     */
    private ProgressBar pb_loader;

    /**
     * Manager choices read directly by ManagerSpinnerAdapter. Response 6 puts a placeholder with a
     * null id at index 0, so only indexes above 0 are real managers; after each change the adapter
     * must be told with notifyDataSetChanged.
     */
    private List<EmpManager> empManagers = new ArrayList<>();

    private Spinner spn_shift;
    private FontTextView tv_shift;
    /**
     * Shifts from response 7. With two or more, initShiftSpinner inserts a placeholder at index 0
     * so list indexes equal spinner positions; with exactly one there is no placeholder and that
     * single entry is used without asking.
     */
    private List<KeyValue> shiftValues = new ArrayList<>();

    private Spinner spn_leave_profile;
    private FontTextView tv_leave_profile;
    /**
     * Leave profiles from response 8, laid out with the same placeholder rule as shiftValues.
     */
    private List<KeyValue> leaveProfileValues = new ArrayList<>();

    private RelativeLayout rl_asset_group, rl_camera;
    private FontTextView tv_asset_groups, tv_asset_group;
    /**
     * Values typed or chosen for the filter stage being built, per filter type. The add button
     * copies them into a stage and then clears this list.
     */
    private Map<String, List<String>> tagValues = new HashMap<>();
    /**
     * Finished filter stages per filter type. Each key carries tag id, operation key and values,
     * which createEmployeeData sends; each value carries tag name and operation label, which
     * stagesView displays.
     */
    private Map<String, Map<WorkFlowAuthentication, KeyValue>> tagsDetailsFull = new HashMap<>();
    /**
     * Filter definitions from response 9: per type, the tags and operations offered.
     * createEmployeeData walks its types in order to build the filter map.
     */
    private BroadcastFilterResponse broadcastFilterResponse;
    private AssetGroupListDialog assetGroupListDialog;
    /**
     * Inflated filter editor view per filter type.
     */
    private Map<String, View> filterView = new HashMap<>();
    /**
     * Single reusable dialog for entering one filter value; tagValuesDialog creates it once and
     * refills its content on each open.
     */
    private Dialog addTagValueDialog;
    /**
     * Built when tag fields are drawn. Its validate call fills the tag map sent with an employee;
     * while it is null, createEmployeeData skips tag validation.
     */
    private TagHelper tagHelper;

    private ManagerSpinnerAdapter spn_manager_adapter;
    /**
     * Calendar shared by both date pickers; opening a picker and picking a date each replace it.
     */
    private Calendar newCalendar;

    /**
     * Spinner adapter over a list of Object that renders items by kind: type 0 casts each item to
     * BroadcastTags and shows its name, type 1 casts to KeyValue and shows its value, and any
     * other type leaves the text empty. Row 0 is drawn in the hint color as the prompt. update
     * adds a down arrow to the closed view. A new TextView is made on every call; convertView is
     * not reused.
     */
    public class SpinnerDataAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<Object> broadcastFilters;
        private int type;
        private boolean update;

        private SpinnerDataAdapter(List<Object> broadcastFilters, int type, boolean update) {
            this.broadcastFilters = broadcastFilters;
            this.type = type;
            this.update = update;
        }

        /**
         * Swaps in a new backing list; the caller must call notifyDataSetChanged afterwards.
         * stagesView always passes a copy, so spinner positions match broadcastTagList only as of
         * the last update.
         */
        private void updateList(List<Object> broadcastFilters) {
            this.broadcastFilters = broadcastFilters;
        }

        @Override
        public int getCount() {
            return broadcastFilters.size();
        }

        @Override
        public Object getItem(int i) {
            return broadcastFilters.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Dropdown row: padded text on a white background, with the prompt row in hint color and
         * others in black.
         */
        @Override
        public View getDropDownView(int i, View view, ViewGroup viewGroup) {
            TextView tv = new TextView(baseActivity);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            if (type == 0) {
                tv.setText(((BroadcastTags) getItem(i)).getName());
            } else if (type == 1) {
                tv.setText(((KeyValue) getItem(i)).getValue());
            }
            if (i == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            tv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return tv;
        }

        /**
         * Closed spinner view, with the same text rules as the dropdown but no background, and a
         * trailing arrow when update is set.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView tv = new TextView(baseActivity);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            tv.setTextSize(15);
            if (update) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }
            if (type == 0) {
                tv.setText(((BroadcastTags) getItem(i)).getName());
            } else if (type == 1) {
                tv.setText(((KeyValue) getItem(i)).getValue());
            }
            if (i == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return tv;
        }
    }

    /**
     * Plain string spinner adapter: row 0 is the prompt in hint color, other rows are black, and
     * dropdown rows are padded on a white background.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> spn_list;

        public CustomSpinnerAdapter(List<String> spn_list) {
            this.spn_list = spn_list;
        }

        @Override
        public int getCount() {
            return spn_list.size();
        }

        @Override
        public String getItem(int i) {
            return spn_list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(baseActivity);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            tv.setText(spn_list.get(position));
            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            tv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(baseActivity);
            tv.setGravity(Gravity.LEFT);
            tv.setTextSize(16);
            tv.setText(spn_list.get(position));
            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return tv;
        }
    }

    /**
     * Manager spinner adapter that holds no list of its own: count, items and titles come from the
     * outer empManagers, so it reflects that list after notifyDataSetChanged. Row 0, the
     * placeholder added by response 6, is drawn in hint color, and the closed view always has an
     * arrow.
     */
    public class ManagerSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        public ManagerSpinnerAdapter() {
        }

        @Override
        public int getCount() {
            return empManagers.size();
        }

        @Override
        public EmpManager getItem(int i) {
            return empManagers.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(baseActivity);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            tv.setText(empManagers.get(position).getTitle());

            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            tv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return tv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = new TextView(baseActivity);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            tv.setTextSize(15);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);

            tv.setText(empManagers.get(position).getTitle());

            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return tv;
        }
    }

    /**
     * Fuel display text mapped to its config key. The fuel listener stores the key in fuelType,
     * and the prompt, having no entry, yields null.
     */
    private Map<String, String> rMFuel = new HashMap<>();
    /**
     * Gender display text mapped to its config key, with the prompt first. LinkedHashMap keeps
     * insertion order, matching the spinner list, so autoPopulateData can turn an entry index into
     * a spinner position.
     */
    private LinkedHashMap<String, String> empGender = new LinkedHashMap<>();
    /**
     * Current selections. fuelType, emp_role and emp_gender hold config keys, emp_bgrp holds the
     * shown text, and vehicleColor holds a #rrggbb string; null means nothing chosen and stops
     * validation where the value is required.
     */
    private String fuelType, vehicleColor, emp_role, emp_bgrp, emp_gender;
    /**
     * Kind and filter-value type names compared with ass_type and with BroadcastTags.getType.
     */
    private static final String EMPLOYEE = "EMPLOYEE", TEXT = "TEXT", NUMBER = "NUMBER", LIST = "LIST";
    private static final int MIN_LIST_SIZE = 1;

    /**
     * Vehicle type, manufacturer and model metadata, taken from the local cache or from request 0.
     */
    private VehicleSpecMetaResponse vehicleSpecMetaResponse = null;
    private LocalePreferences localePreferences;
    /**
     * Role display text mapped to its config key, filled by initRoleSpinner. emp_role receives the
     * key, which is then compared with the literals Admin, Manpower and Manager.
     */
    private Map<String, String> empRoles = new HashMap<>();

    private TrackApplication application;
    /**
     * Reference to this dialog for anonymous listeners and API calls; set to null once the dialog
     * is dismissed after a save or delete.
     */
    private CreateEditAssetDialog instance;

    private Asset asset;
    /**
     * assetCreateRequest_temp is the snapshot of the edited item, or null when creating; only the
     * constructor assigns it, and its being non-null is what marks edit mode in the save and
     * populate code. assetCreateRequest is the request actually sent and is rebuilt on every save.
     */
    private AssetCreateRequest assetCreateRequest_temp, assetCreateRequest;
    /**
     * Changed fields for a vehicle update, keyed by plain names such as model or year.
     */
    private Map<String, String> assetUpdate = new HashMap<>();
    /**
     * Changed fields for employee and plain-asset updates, keyed by dotted paths such as
     * employeeSpecification.label. Entries persist for the life of the dialog; each save
     * overwrites the keys it sets, and clickRemove adds its own.
     */
    private Map<String, Object> assetTypeUpdate = new HashMap<>();
    /**
     * Profile photo state. key holds a newly picked photo as a string from Utils.bitMapToString,
     * and value holds the stored thumb of the edited employee. The camera, viewer and remove logic
     * branch on which one is set.
     */
    private KeyValue image;
    /**
     * 0 for create, 1 for edit; set once in the constructor.
     */
    private int type;
    /**
     * ass_type is VEHICLE, EMPLOYEE or anything else, which gets the plain asset form; it must not
     * be null, since onCreate compares it without a check. assetGroupId is the group picked in the
     * group dialog, or null.
     */
    private String ass_type, assetGroupId;
    /**
     * Parses the dob and doj strings of the edited Asset in yyyy-MM-dd'T'HH:mm:ss form, in the
     * default time zone.
     */
    private final SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    /**
     * How far back the purchase year spinner reaches. In year Y the list holds the prompt, then Y,
     * Y-1 down to Y-50: 52 entries in all.
     */
    private final Integer MAX_ASSET_LIFE_SUPPORT_YRS = 50;

    /**
     * Manufacturers of the currently chosen vehicle type. The same list object is cleared and
     * refilled, and the type listener compares it with a spec's list to skip a needless reset.
     */
    private List<Manufacturer> manufacturerList = new ArrayList<>();

    /**
     * One-shot flags. When editing, the saved manufacturer and model are selected the first time
     * they appear in a rebuilt list and never again, so later rebuilds keep the user's own choice.
     */
    private boolean modelBuild, manufactureBuild;

    /**
     * Copies an existing Asset into assetCreateRequest in the shape of its kind, then aliases it
     * as assetCreateRequest_temp. With asset null, both stay null and the dialog opens in create
     * mode. Views do not exist yet; onCreate and autoPopulateData read these copies later.
     */
    public CreateEditAssetDialog(Context context, Asset asset, String ass_type) {
        super(context);

        // Keeps the soft keyboard closed when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.baseActivity = (FragmentActivity) context;
        instance = this;
        application = (TrackApplication) baseActivity.getApplication();
        // Starts with empty tag, filter and value state for this dialog.
        assetTagList.clear();
        tagValues.clear();
        tagsDetailsFull.clear();
        filterView.clear();

        // image is not null after this, so later checks on it differ only by key and value.
        image = new KeyValue();
        if (asset != null) {
            this.asset = asset;
            // The kind decides which specification object is filled; ass_type must be non-null
            // here.
            if (ass_type.equals("VEHICLE")) {
                assetCreateRequest = new AssetCreateRequest();
                assetCreateRequest.setName(asset.getTitle());
                assetCreateRequest.setId(asset.getId());
                assetCreateRequest.setNumber(asset.getNumber());
                assetCreateRequest.setAssetGroupId(asset.getGroupId());
                assetCreateRequest.setType(AssetCreateRequest.AssetType.VEHICLE);
                // Specification classes are inner classes of AssetCreateRequest, so a throwaway
                // outer instance is created just to build one; the result is attached to
                // assetCreateRequest by the setter.
                AssetCreateRequest.VehicleSpecification vehicleSpecification = new AssetCreateRequest().new VehicleSpecification();
                vehicleSpecification.setType(asset.getType());
                vehicleSpecification.setColor(asset.getColor());
                vehicleSpecification.setModel(asset.getModel());
                vehicleSpecification.setManufacture(asset.getManufacture());
                vehicleSpecification.setYear(asset.getPurchaseYear());
                vehicleSpecification.setMileage(asset.getMileage());
                vehicleSpecification.setFuelType(asset.getFuelType());
                assetCreateRequest.setSpecification(vehicleSpecification);
            } else if (ass_type.equals("EMPLOYEE")) {
                assetCreateRequest = new AssetCreateRequest();
                assetCreateRequest.setName(asset.getTitle());
                assetCreateRequest.setId(asset.getId());
                assetCreateRequest.setNumber(asset.getNumber());
                assetCreateRequest.setType(AssetCreateRequest.AssetType.EMPLOYEE);
                assetCreateRequest.setAssetGroupId(asset.getGroupId());
                AssetCreateRequest.EmployeeSpecification employeeSpecification = new AssetCreateRequest().new EmployeeSpecification();
                employeeSpecification.setEmail(asset.getEmail());
                employeeSpecification.setRole(asset.getRole());
                employeeSpecification.setAddr(asset.getAddr());
                employeeSpecification.setHomeLocation(asset.getHomeLocation());
                // geo also feeds the place row, and it is sent again on save unless a new place is
                // picked.
                geo = asset.getHomeLocation();
                employeeSpecification.setThumb(asset.getThumb());
                // The stored thumb goes in image.value, which marks that a photo exists without a
                // new one having been picked.
                image.setValue(asset.getThumb());
                employeeSpecification.setGender(asset.getGender());
                employeeSpecification.setLabel(asset.getColor());
                employeeSpecification.setTrack(asset.isTrack());
                employeeSpecification.setBgrp(asset.getBgrp());
                employeeSpecification.setFilter(asset.getFilter());
                employeeSpecification.setParentId(asset.getParentId());
                // Shift, leave profile and manpower are copied only when present, so a missing one
                // leaves the field null and autoPopulateData skips selecting it.
                if (asset.getEmpShift() != null) {
                    employeeSpecification.setEmpShiftId(asset.getEmpShift().getKey());
                }
                if (asset.getLeaveProfile() != null) {
                    employeeSpecification.setLeaveProfileId(asset.getLeaveProfile().getKey());
                }
                if (asset.getManpower() != null) {
                    employeeSpecification.setManpower(asset.getManpower());
                }
                employeeSpecification.setAutoPunchOutDisable(asset.isAutoPunchOutDisable());
                AssetCreateRequest.AppSettings appSettings = new AssetCreateRequest().new AppSettings();
                // Existing tags are kept for the filter response, where TagHelper draws them for
                // editing.
                assetTagList.addAll(asset.getTag());
                appSettings.setControlTrack(asset.isControlTrack());
                employeeSpecification.setAppSettings(appSettings);
                // A date that dt cannot parse is dropped and dob stays 0, which validateEmployee
                // treats as not picked.
                if (asset.getDob() != null) {
                    try {
                        Date tDate;
                        tDate = dt.parse(asset.getDob());
                        employeeSpecification.setDob(tDate.getTime());
                        dob = employeeSpecification.getDob();
                    } catch (Exception ignored) {
                    }
                }
                if (asset.getDoj() != null) {
                    try {
                        Date tDate;
                        tDate = dt.parse(asset.getDoj());
                        employeeSpecification.setDoj(tDate.getTime());
                        doj = employeeSpecification.getDoj();
                    } catch (Exception ignored) {
                    }
                }
                assetCreateRequest.setEmployeeSpecification(employeeSpecification);
            } else {
                // Any other kind is kept as a plain asset with only type and color.
                assetCreateRequest = new AssetCreateRequest();
                assetCreateRequest.setName(asset.getTitle());
                assetCreateRequest.setId(asset.getId());
                assetCreateRequest.setNumber(asset.getNumber());
                assetCreateRequest.setType(AssetCreateRequest.AssetType.ASSET);
                assetCreateRequest.setAssetGroupId(asset.getGroupId());
                AssetCreateRequest.AssetSpecification assetSpecification = new AssetCreateRequest().new AssetSpecification();
                assetSpecification.setType(asset.getType());
                assetSpecification.setColor(asset.getColor());
                assetCreateRequest.setAssetSpecification(assetSpecification);
            }
        }
        // In edit mode both fields point to the same object until a save rebuilds
        // assetCreateRequest.
        assetCreateRequest_temp = assetCreateRequest;
        this.ass_type = ass_type;
        // 0 creates a new asset, 1 edits the given one
        if (assetCreateRequest_temp == null) {
            type = 0;
        } else {
            type = 1;
        }
    }

    private int mPickedColor = -1;

    /**
     * Binds every view, themes it, shows the fields of the current kind and starts loading.
     * Non-employee kinds load specs at once through fetchVehicleSpec; employees hide the form and
     * start the request chain at code 7, and the form reappears in response 5 or 9.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.add_vehicle_dialog);
        pb_loader = findViewById(R.id.pb_loader);
        tv_shift = findViewById(R.id.tv_shift);
        ll_filter_view = findViewById(R.id.ll_filter_view);
        tv_leave_profile = findViewById(R.id.tv_leave_profile);
        RelativeLayout rl_auto_punch_out = findViewById(R.id.rl_auto_punch_out);

        ll_add_tags_mandatory = findViewById(R.id.ll_add_tags_mandatory);
        ll_add_tags_optional = findViewById(R.id.ll_add_tags_optional);
        ll_op_emp = findViewById(R.id.ll_op_emp);
        ll_op_veh = findViewById(R.id.ll_op_veh);
        rl_asset_group = findViewById(R.id.rl_asset_group);
        tv_asset_groups = findViewById(R.id.tv_asset_groups);
        RelativeLayout rl_tracker = findViewById(R.id.rl_tracker);
        ImageView iv_camera_bg = findViewById(R.id.iv_camera_bg);
        rl_camera = findViewById(R.id.rl_camera);
        ImageView iv_camera = findViewById(R.id.iv_camera);
        iv_camera.setColorFilter(Color.parseColor("#ffffff"));
        rl_tracker_visibility = findViewById(R.id.rl_tracker_visibility);

        cb_auto_punch_out = findViewById(R.id.cb_auto_punch_out);

        View rl_tracker_parent = findViewById(R.id.rl_tracker_parent);
        FontTextView tv_spn_year = findViewById(R.id.tv_spn_year);
        cb_tracker_visibility = findViewById(R.id.cb_tracker_visibility);
        FontTextView tv_spn_manufacture = findViewById(R.id.tv_spn_manufacture);
        FontTextView tv_model = findViewById(R.id.tv_model);
        tv_spn_fuel_type = findViewById(R.id.tv_spn_fuel_type);
        tv_mileage = findViewById(R.id.tv_mileage);
        tv_asset_group = findViewById(R.id.tv_asset_group);
        FontTextView tv_title_name = findViewById(R.id.tv_title_name);
        FontTextView tv_vehicle_no = findViewById(R.id.tv_vehicle_no);
        sv_root = findViewById(R.id.sv_root);
        tv_place_name = findViewById(R.id.tv_place_name);
        sv_root.setBackgroundColor(TrackApplication.background);
        et_vehicle_name = findViewById(R.id.et_vehicle_name);
        et_vehicle_no = findViewById(R.id.et_vehicle_no);
        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        ImageView iv_boarder = findViewById(R.id.iv_boarder);
        et_mileage = findViewById(R.id.et_mileage);
        FontTextView tv_color_heading = findViewById(R.id.tv_color_heading);
        et_email = findViewById(R.id.et_email);
        et_email.setCustomValidator(new EmailOrMobileValidator());
        et_address = findViewById(R.id.et_address);
        et_password = findViewById(R.id.et_password);
        et_password.setCustomValidator(new PasswordValidator());
        View headerLayout = findViewById(R.id.header_layout);
        spn_type = findViewById(R.id.spn_type);
        spn_emp_role = findViewById(R.id.spn_emp_role);
        spn_emp_gender = findViewById(R.id.spn_emp_gender);
        spn_emp_bgrp = findViewById(R.id.spn_emp_bgrp);
        tv_dob = findViewById(R.id.tv_dob);
        tv_doj = findViewById(R.id.tv_doj);
        spn_year = findViewById(R.id.spn_year);
        FontTextView tv_place_heading = findViewById(R.id.tv_place_heading);
        RelativeLayout rl_place = findViewById(R.id.rl_place);
        spn_manufacture = findViewById(R.id.spn_manufacture);
        spn_model = findViewById(R.id.spn_model);
        spn_fuel_type = findViewById(R.id.spn_fuel_type);
        iv_done = findViewById(R.id.iv_done);
        tv_spn_manager = findViewById(R.id.tv_spn_manager);
        spn_emp_manager = findViewById(R.id.spn_emp_manager);
        tv_color = findViewById(R.id.tv_color);
        iv_delete = findViewById(R.id.iv_delete);
        cb_tracker = findViewById(R.id.cb_tracker);
        ll_disable_manpower = findViewById(R.id.ll_disable_manpower);
        rl_manpower_status = findViewById(R.id.rl_manpower_status);
        cb_manpower = findViewById(R.id.cb_manpower);

        spn_shift = findViewById(R.id.spn_shift);
        spn_leave_profile = findViewById(R.id.spn_leave_profile);
        LinearLayout ll_shift_leave = findViewById(R.id.ll_shift_leave);
        // In edit mode, delete and save follow the user's delete and update permissions; delete
        // asks for confirmation, shows progress and sends request 4.
        if (type == 1) {
            iv_delete.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_delete)));
            iv_done.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)));

            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            process(4);
                        }

                        @Override
                        public void onNo() {
                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils
                            .getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null)
                            .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
            // Without update permission the whole form becomes read only.
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)) == View.GONE) {
                disableField();
            }
        } else {
            // New items can be saved but not deleted from here.
            iv_delete.setVisibility(View.GONE);
            iv_done.setVisibility(View.VISIBLE);
        }

        // Field outlines use the header background color when the UI config sets bg, and the
        // slider color otherwise; the chosen string must be a color that Color.parseColor accepts.
        if (application.getConfig().getUi().isBg()) {
            tv_dob.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_doj.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_manager.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_gender.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_emp_bgrp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_year.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_manufacture.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_model.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_fuel_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_vehicle_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_password.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_address.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_vehicle_no.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_mileage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_color.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_tracker.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_tracker_visibility.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_auto_punch_out.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_asset_group.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_manpower_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_leave_profile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_shift.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            tv_dob.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_doj.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_manager.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_gender.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_emp_bgrp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_year.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_manufacture.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_model.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_fuel_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_vehicle_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_address.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_password.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_vehicle_no.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_mileage.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_color.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_tracker.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_tracker_visibility.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_auto_punch_out.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_asset_group.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_manpower_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_leave_profile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_shift.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_done)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_delete)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // Opens the map picker for the home location only after confirmLocEnable reports that
        // location is usable; the map calls back into getLocationAddress through instance.
        rl_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmLocEnable()) {
                    if (baseActivity instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) baseActivity).showOnLocMap(geo, instance, null);
                    } else if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).showOnLocMap(geo, instance, null);
                    }
                }
            }
        });

        // Save runs the validation chain; nothing is sent until every check for the current kind
        // passes.
        findViewById(R.id.iv_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createVehicleAsset();
            }
        });
        Utils.setBackground(this.application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        TextView title = findViewById(R.id.title);
        Utils.setTextColor(this.application.getConfig().getUi().getColors().getHeader().getTitle(), title);

        // The header logo closes the dialog without saving.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        tv_more = findViewById(R.id.tv_more);
        stringUnderline();

        // optional holds the secondary fields. This first toggle, like the tv_more handler, swaps
        // it between collapsed with an underlined blue more link and expanded with a black hide
        // link.
        optional = findViewById(R.id.optional);
        if (optional.getVisibility() == View.VISIBLE) {
            stringUnderline();
            Utils.collapseText(optional);
        } else {
            tv_more.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.hide)));
            tv_more.setTextColor(Color.BLACK);
            Utils.expandText(optional);
        }

        // Vehicle form: manufacturer, model, year and the vehicle part of the optional block are
        // shown; filters, tracking and shift fields are hidden.
        if (ass_type.equalsIgnoreCase("VEHICLE")) {
            ll_filter_view.setVisibility(View.GONE);
            spn_manufacture.setVisibility(View.VISIBLE);
            tv_spn_manufacture.setVisibility(View.VISIBLE);
            spn_model.setVisibility(View.VISIBLE);
            tv_model.setVisibility(View.VISIBLE);
            tv_more.setVisibility(View.VISIBLE);
            optional.setVisibility(View.VISIBLE);
            ll_op_veh.setVisibility(View.VISIBLE);
            ll_op_emp.setVisibility(View.GONE);
            spn_year.setVisibility(View.VISIBLE);
            tv_spn_year.setVisibility(View.VISIBLE);
            rl_tracker_parent.setVisibility(View.GONE);
            et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_name)));
            et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_no)));
            tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_name)));
            tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.vehicle_no)));
            if (type == 0) {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_vehicle)));
            } else {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.up_vehicle)));
            }
            ll_shift_leave.setVisibility(View.GONE);
        } else if (ass_type.equalsIgnoreCase(EMPLOYEE)) {
            // Employee form: place, filters and shift and leave fields are shown. process(7)
            // starts the shift, leave profile, filter and tag chain, which ends in
            // fetchVehicleSpec and so in autoPopulateData after the lists it selects from are
            // loaded.
            rl_place.setVisibility(View.VISIBLE);
            tv_place_heading.setVisibility(View.VISIBLE);
            ll_filter_view.setVisibility(View.VISIBLE);
            ll_shift_leave.setVisibility(View.VISIBLE);
            // Hidden until response 5 or 9 shows it, so the form cannot be edited before its lists
            // exist.
            sv_root.setVisibility(View.GONE);
            process(7);

            spn_manufacture.setVisibility(View.GONE);
            tv_spn_manufacture.setVisibility(View.GONE);
            spn_model.setVisibility(View.GONE);
            tv_model.setVisibility(View.GONE);
            tv_more.setVisibility(View.GONE);
            spn_year.setVisibility(View.GONE);
            tv_spn_year.setVisibility(View.GONE);
            optional.setVisibility(View.VISIBLE);
            ll_op_veh.setVisibility(View.GONE);
            ll_op_emp.setVisibility(View.VISIBLE);

            // Tracking options appear only when the account has the employee tracking feature; the
            // visibility sub option follows the tracker box.
            if (application.getCurrentUser().getAccount().getFeatures().isEmployeeTrack()) {
                rl_tracker_parent.setVisibility(View.VISIBLE);
                rl_tracker.setVisibility(View.VISIBLE);
                if (cb_tracker.isChecked()) {
                    rl_tracker_visibility.setVisibility(View.VISIBLE);
                } else {
                    rl_tracker_visibility.setVisibility(View.GONE);
                }
            }
            rl_auto_punch_out.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_dob_heading).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_doj_heading).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_title_email).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_profile_image).setVisibility(View.VISIBLE);
            iv_profile_pic.setVisibility(View.VISIBLE);
            FontTextView tv_title_address = findViewById(R.id.tv_title_address);
            tv_title_address.setVisibility(View.VISIBLE);
            tv_title_address.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.address)));
            FontTextView tv_password = findViewById(R.id.tv_password);
            tv_password.setVisibility(View.VISIBLE);
            // When editing, the password label is marked optional, matching emailValidate, which
            // demands a password only when creating.
            if (type != 0) {
                tv_password.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.password)) + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
            }
            et_email.setVisibility(View.VISIBLE);
            et_address.setVisibility(View.VISIBLE);
            et_password.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_spn_emp_role).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_spn_emp_gender).setVisibility(View.VISIBLE);
            FontTextView tv_spn_emp_bgrp = findViewById(R.id.tv_spn_emp_bgrp);
            tv_spn_emp_bgrp.setVisibility(View.VISIBLE);
            tv_spn_emp_bgrp.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)));
            spn_emp_gender.setVisibility(View.VISIBLE);
            spn_emp_role.setVisibility(View.VISIBLE);
            spn_emp_bgrp.setVisibility(View.VISIBLE);
            tv_dob.setVisibility(View.VISIBLE);
            tv_dob.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDob();
                }
            });
            tv_doj.setVisibility(View.VISIBLE);
            tv_doj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectDoj();
                }
            });
            tv_color_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_label)));
            tv_color.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_label)));
            et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_name)));
            et_email.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.email_or_mobile)));
            et_address.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_address)));
            et_password.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.password)));
            et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.employee_id)));
            tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_name)));
            spn_type.setVisibility(View.GONE);
            findViewById(R.id.tv_spn_type).setVisibility(View.GONE);
            tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));
            if (type == 0) {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_employee)));
            } else {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_employee)));
            }
            // Role, gender and blood group spinners are built now from config; shift and leave
            // spinners wait for their responses.
            initRoleSpinner();
            initGenderSpinner();
            initBloodGroupSpinner();
            // Calling setChecked with the state the box already has does not fire the listener
            // again, so these handlers do not loop. The tracker box also shows or hides its
            // visibility option.
            cb_tracker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_tracker.setChecked(isChecked);
                    if (isChecked) {
                        rl_tracker_visibility.setVisibility(View.VISIBLE);
                    } else {
                        rl_tracker_visibility.setVisibility(View.GONE);
                    }
                }
            });
            cb_tracker_visibility.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_tracker_visibility.setChecked(isChecked);
                }
            });
            cb_auto_punch_out.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    cb_auto_punch_out.setChecked(isChecked);
                }
            });
        } else {
            // Plain asset form: only name, identifier, type and color remain, plus the optional
            // block.
            ll_filter_view.setVisibility(View.GONE);
            ll_shift_leave.setVisibility(View.GONE);
            spn_manufacture.setVisibility(View.GONE);
            rl_tracker.setVisibility(View.GONE);
            rl_tracker_visibility.setVisibility(View.GONE);
            rl_auto_punch_out.setVisibility(View.GONE);
            tv_spn_manufacture.setVisibility(View.GONE);
            spn_model.setVisibility(View.GONE);
            tv_model.setVisibility(View.GONE);
            tv_more.setVisibility(View.GONE);
            spn_year.setVisibility(View.GONE);
            tv_spn_year.setVisibility(View.GONE);
            optional.setVisibility(View.VISIBLE);
            et_vehicle_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name)));
            et_vehicle_no.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));
            tv_title_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name)));
            tv_vehicle_no.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.identifier)));
            if (type == 0) {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_ass)));
            } else {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.up_ass)));
            }
        }

        // Same collapse and expand toggle as above, run on each tap.
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optional.getVisibility() == View.VISIBLE) {
                    stringUnderline();
                    Utils.collapseText(optional);
                } else {
                    tv_more.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.hide)));
                    tv_more.setTextColor(Color.BLACK);
                    Utils.expandText(optional);
                }
            }
        });

        // Opens a grid of colors; a pick sets the swatch, chooses white or black text by the
        // color's darkness and stores the color as #rrggbb.
        tv_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final GridView colorPicker = (GridView) ColorPicker.getColorPicker(baseActivity);
                AlertDialog.Builder colorPickerDialogBuilder = new AlertDialog.Builder(baseActivity);
                colorPickerDialogBuilder.setView(colorPicker);
                final AlertDialog colorPickerDialog = colorPickerDialogBuilder.create();
                colorPickerDialog.show();
                colorPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent,
                                            final View view, int position, long id) {
                        // Each grid item is an int color; for example 0xFF336699 becomes ff336699
                        // in hex and #336699 after the first two characters are dropped.
                        mPickedColor = (int) parent.getItemAtPosition(position);
                        tv_color.setBackgroundColor(mPickedColor);
                        tv_color.setTextColor(Utils.isColorDark(mPickedColor) ? Color.WHITE : Color.BLACK);
                        vehicleColor = "#" + Integer.toHexString(mPickedColor).substring(2); // +2 to trim Alpha part of HexColor
                        colorPickerDialog.dismiss();
                    }
                });
            }
        });

        // Employees load specs at the end of their request chain instead.
        if (ass_type != null && !ass_type.equals(EMPLOYEE)) {
            fetchVehicleSpec();
        }

        // Touching manufacturer or model while its list holds only the prompt shows what to pick
        // first; returning false lets the spinner still handle the touch.
        spn_manufacture.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (spn_list_manufacturers.size() <= 1) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.err_vh_type)), Toast.LENGTH_SHORT);
                }
                return false;
            }
        });

        spn_model.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (spn_list_model.size() <= 1) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.err_vh_manu)), Toast.LENGTH_SHORT);
                }
                return false;
            }
        });

        // The photo dialog's first argument is true when a photo exists, either newly picked or
        // stored. Its results come back to clickImage and clickRemove.
        rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (image != null && (image.getKey() != null | image.getValue() != null)) {
                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).showAddPhotoDialog(true, true, instance);
                    } else if (baseActivity instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) baseActivity).showAddPhotoDialog(true, true, instance);
                    }
                } else {
                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                    } else if (baseActivity instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                    }
                }
            }
        });
        // Remembers the group currently flagged in the last list, then fetches the list again with
        // request 3; the response resets the flags and opens the chooser.
        rl_asset_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (assetGroupResponses != null && assetGroupResponses.size() > 0) {
                    for (AssetGroupResponse assetGroupResponse : assetGroupResponses) {
                        if (assetGroupResponse.isSelection()) {
                            assetGroupId = assetGroupResponse.getId();
                            break;
                        }
                    }
                    process(3);
                } else {
                    process(3);
                }
            }
        });
        // Group row visibility depends on the account feature and is set last, so it overrides the
        // per-kind settings above.
        groupView();
    }

    /**
     * Shows the asset group row only when the account has the asset group feature. For non-vehicle
     * kinds it also keeps the optional block open and hides fuel type and mileage inside it.
     */
    private void groupView() {
        if (application.getCurrentUser().getAccount().getFeatures().isAssetGroup()) {
            if (ass_type.equalsIgnoreCase("VEHICLE")) {
                rl_asset_group.setVisibility(View.VISIBLE);
                tv_asset_group.setVisibility(View.VISIBLE);
            } else {
                if (application.getCurrentUser().getAccount().getFeatures().isAssetGroup()) {
                    optional.setVisibility(View.VISIBLE);
                    spn_fuel_type.setVisibility(View.GONE);
                    tv_spn_fuel_type.setVisibility(View.GONE);
                    et_mileage.setVisibility(View.GONE);
                    tv_mileage.setVisibility(View.GONE);
                } else {
                    optional.setVisibility(View.GONE);
                }
                rl_asset_group.setVisibility(View.VISIBLE);
                tv_asset_group.setVisibility(View.VISIBLE);
            }
        } else {
            rl_asset_group.setVisibility(View.GONE);
            tv_asset_group.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only when location can be used. Mode -1 requests fine location with request
     * code 1 and registers this dialog, so onPermissionReceived case 1 checks again. Location off
     * and battery-saving mode show a message and return false.
     */
    private boolean confirmLocEnable() {
        boolean flag = false;
        int locationMode = Utils.getLocationMode(baseActivity);

        if (locationMode == -1) {
            if (baseActivity instanceof AssetDetailActivity) {
                ((AssetDetailActivity) baseActivity).permissionReceived = this;
            } else if (baseActivity instanceof BaseActivity) {
                ((BaseActivity) baseActivity).permissionReceived = this;
            }
            // Request code 1 must match the case handled in onPermissionReceived.
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled)), baseActivity);
        } else if (locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode)), baseActivity);
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Opens ImageViewer on the current photo: a newly picked one is passed as bitmapData and takes
     * precedence over the stored thumb passed as data. With neither, nothing happens. It is wired
     * to the profile picture only when editing an employee.
     */
    private void showImageDialog() {
        if (image != null && (image.getKey() != null || image.getValue() != null)) {
            Intent intent = new Intent(baseActivity, ImageViewer.class);
            if (image.getKey() != null) {
                intent.putExtra("bitmapData", image.getKey());
            } else if (image.getValue() != null) {
                intent.putExtra("data", image.getValue());
            }
            baseActivity.startActivity(intent);
        }
    }

    /**
     * Opens a date picker at the current dob or today. The pick is applied to a fresh Calendar, so
     * the time of day is the moment of picking, not midnight; dob gets that instant in
     * milliseconds and tv_dob the yyyy-MM-dd text.
     */
    private void selectDob() {
        newCalendar = Calendar.getInstance();
        if (dob != 0L) {
            newCalendar.setTimeInMillis(dob);
        }

        // Locale.US keeps ASCII digits in the shown date whatever the device language.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar = Calendar.getInstance();
                // DatePicker months start at 0, as Calendar.MONTH does, so the value passes
                // straight through.
                newCalendar.set(year, monthOfYear, dayOfMonth);
                tv_dob.setText(dateFormatter.format(newCalendar.getTime()));
                tv_dob.setTextColor(Color.BLACK);
                dob = newCalendar.getTimeInMillis();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The latest choosable day is one second before now, which still allows today and blocks
        // future dates.
        datePicker.setMaxDate(System.currentTimeMillis() - 1000);

        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Same flow as selectDob for the joining date, but with no upper limit, so a future joining
     * date can be picked.
     */
    private void selectDoj() {
        newCalendar = Calendar.getInstance();
        if (doj != 0L) {
            newCalendar.setTimeInMillis(doj);
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                newCalendar = Calendar.getInstance();
                newCalendar.set(year, monthOfYear, dayOfMonth);
                tv_doj.setText(dateFormatter.format(newCalendar.getTime()));
                tv_doj.setTextColor(Color.BLACK);
                doj = newCalendar.getTimeInMillis();
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Checks the form of the current kind top down and shows a toast for the first missing item.
     * Vehicles need name, number, purchase year, type, manufacturer, model and color; employees
     * need name, identifier and role, plus a manager for Manpower, before validateEmployee; plain
     * assets need name, number, type and color. Spinner position 0 is the prompt, so 0 counts as
     * missing.
     */
    private void createVehicleAsset() {
        if (ass_type.equalsIgnoreCase("VEHICLE")) {
            if (!et_vehicle_name.getText().toString().isEmpty()) {
                if (!et_vehicle_no.getText().toString().isEmpty()) {
                    if (spn_year != null && spn_year.getSelectedItemPosition() != 0) {
                        if (spn_type != null && spn_type.getSelectedItemPosition() != 0) {
                            if (spn_manufacture != null && spn_manufacture.getSelectedItemPosition() != 0) {
                                if (spn_model != null && spn_model.getSelectedItemPosition() != 0) {
                                    if (vehicleColor != null) {
                                        // Positions index the same lists the adapters show; for
                                        // example position 3 of spn_year is years.get(3), two
                                        // years before the current one.
                                        createVehicle(et_vehicle_name.getText().toString().trim(), types.get(spn_type.getSelectedItemPosition()), spn_list_manufacturers.get(spn_manufacture.getSelectedItemPosition()), spn_list_model.get(spn_model.getSelectedItemPosition()),
                                                years.get(spn_year.getSelectedItemPosition()), et_vehicle_no.getText().toString().trim(), vehicleColor);
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                                .getString(R.string.vehicle_color)), Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                            .getString(R.string.valid_veh_model)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                        .getString(R.string.valid_veh_manu)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                    .getString(R.string.valid_veh_type)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.valid_purchs_yr_le)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.valid_veh_no)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                        .getString(R.string.valid_veh_name)), Toast.LENGTH_SHORT);
            }
        } else if (ass_type.equalsIgnoreCase(EMPLOYEE)) {
            if (!et_vehicle_name.getText().toString().isEmpty()) {
                if (!et_vehicle_no.getText().toString().isEmpty()) {
                    if (emp_role != null) {
                        // Manpower must have a manager, so the manager spinner must be past its
                        // placeholder; other roles treat the manager as optional.
                        if (emp_role.equals("Manpower")) {
                            if (spn_emp_manager.getSelectedItemPosition() != 0) {
                                validateEmployee();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                                .getString(R.string.emp_valid_role_manager)),
                                        Toast.LENGTH_SHORT);
                            }
                        } else {
                            validateEmployee();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.emp_valid_role)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.valid_emp_no)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                        .getString(R.string.valid_emp_name)), Toast.LENGTH_SHORT);
            }
        } else {
            if (!et_vehicle_name.getText().toString().isEmpty()) {
                if (!et_vehicle_no.getText().toString().isEmpty()) {
                    if (spn_type != null && spn_type.getSelectedItemPosition() != 0) {
                        if (vehicleColor != null) {
                            createAssetData(et_vehicle_name.getText().toString().trim(), types.get(spn_type.getSelectedItemPosition()),
                                    et_vehicle_no.getText().toString().trim(), vehicleColor);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                    .getString(R.string.ast_color)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.valid_ast_type)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.valid_ast_no)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                        .getString(R.string.valid_ast_name)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Continues the employee checks in order: gender, label color, birth date, joining date, then
     * shift and leave profile. Manpower is saved without email or password; every other role goes
     * on to emailValidate.
     */
    private void validateEmployee() {
        if (emp_gender != null) {
            if (vehicleColor != null) {
                if (dob != 0L) {
                    if (doj != 0L) {
                        if (isShiftLeaveEnable()) {
                            if (emp_role != null && emp_role.equals("Manpower")) {
                                createEmployeeData(et_vehicle_name.getText().toString().trim(), et_vehicle_no.getText().toString().trim(),
                                        vehicleColor, emp_role, emp_gender, null, null);
                            } else {
                                emailValidate();
                            }
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.emp_valid_doj)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.emp_valid_dob)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                        .getString(R.string.emp_valid_label)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.emp_valid_gender)), Toast.LENGTH_SHORT);
        }
    }

    private boolean isShiftLeaveEnable() {
        // && binds tighter than ||, so each test reads as one value with position 0, or any
        // position other than 0. With three shifts the list holds four entries after its
        // placeholder; position 0 fails and position 2 passes.
        boolean isShiftEnable = false, isLeaveEnable = false;
        // a hidden spinner (no or a single choice) reports an invalid position, which passes
        if (shiftValues != null && !shiftValues.isEmpty() && shiftValues.size() == 1 && spn_shift.getSelectedItemPosition() == 0
                || spn_shift.getSelectedItemPosition() != 0) {
            isShiftEnable = true;
        }
        if (!isShiftEnable) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.plz_select_working_shift)), Toast.LENGTH_SHORT);
            return false;
        }
        // The leave profile uses the same test as the shift.
        if (leaveProfileValues != null && !leaveProfileValues.isEmpty() && leaveProfileValues.size() == 1 && spn_leave_profile.getSelectedItemPosition() == 0
                || spn_leave_profile.getSelectedItemPosition() != 0) {
            isLeaveEnable = true;
        }
        if (!isLeaveEnable) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.plz_select_leave_profile)), Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * The email field accepts an email or a mobile number and must pass EmailOrMobileValidator.
     * New employees also need a password of at least MIN_LENGTH characters; on edit the password
     * may stay empty and is then left out of the update map.
     */
    private void emailValidate() {
        if (!et_email.getText().toString().isEmpty()) {
            if (et_email.hasValidInput()) {
                if (type == 0) {
                    if (!et_password.getText().toString().isEmpty()) {
                        if (et_password.getText().length() >= MIN_LENGTH) {
                            createEmployeeData(et_vehicle_name.getText().toString().trim(), et_vehicle_no.getText().toString().trim(),
                                    vehicleColor, emp_role, emp_gender, et_email.getText().toString().trim(), et_password.getText().toString().trim());
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                    .getString(R.string.more_ch)), Toast.LENGTH_LONG);
                            // Focus moves to the password so it can be corrected at once.
                            et_password.requestFocus();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                                .getString(R.string.emp_valid_password)), Toast.LENGTH_SHORT);
                    }
                } else {
                    createEmployeeData(et_vehicle_name.getText().toString().trim(), et_vehicle_no.getText().toString().trim(),
                            vehicleColor, emp_role, emp_gender, et_email.getText().toString().trim(), et_password.getText().toString().trim());
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                        .getString(R.string.valid_email_or_mobile)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                    .getString(R.string.emp_email_phone_empty)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds a plain asset request from the form. When editing it keeps the original id and
     * records name, number, type, color and group under dotted paths in assetTypeUpdate, then
     * sends an update with code 2; otherwise it sends a create with code 1.
     */
    private void createAssetData(String ast_name, String ast_type, String ast_no, String ast_color) {
        assetCreateRequest = new AssetCreateRequest();
        assetCreateRequest.setName(ast_name);
        assetCreateRequest.setNumber(ast_no);
        assetCreateRequest.setType(AssetCreateRequest.AssetType.ASSET);
        assetCreateRequest.setAssetGroupId(assetGroupId);
        AssetCreateRequest.AssetSpecification assetSpecification = new AssetCreateRequest().new AssetSpecification();
        assetSpecification.setType(ast_type);
        assetSpecification.setColor(ast_color);
        if (assetCreateRequest_temp != null) {
            assetCreateRequest.setId(assetCreateRequest_temp.getId());
        }
        assetCreateRequest.setAssetSpecification(assetSpecification);
        if (assetCreateRequest_temp != null) {
            assetTypeUpdate.put("assetSpecification.type", assetSpecification.getType());
            assetTypeUpdate.put("assetSpecification.color", assetSpecification.getColor());
            assetTypeUpdate.put("number", ast_no);
            assetTypeUpdate.put("name", ast_name);
            if (assetGroupId != null) {
                assetTypeUpdate.put("assetGroupId", assetGroupId);
            }
            process(2);
        } else {
            process(1);
        }
    }

    /**
     * Builds the employee request after TagHelper validation, which also fills tags; when
     * validation fails it returns without sending. The request carries role settings, filters,
     * shift, leave profile, manager, address, photo, blood group and both dates. In edit mode the
     * same data is also written to assetTypeUpdate under dotted paths before request 2; otherwise
     * request 1 sends the whole request.
     */
    private void createEmployeeData(String ast_name, String ast_no, String ast_color, String ast_role, String ast_gender, String ast_email, String ast_password) {
        boolean validated = true;
        LinkedHashMap<String, String> tags = new LinkedHashMap<>();
        if (tagHelper != null) {
            validated = tagHelper.validate(tags);
        }

        if (validated) {
            assetCreateRequest = new AssetCreateRequest();
            assetCreateRequest.setName(ast_name);
            assetCreateRequest.setNumber(ast_no);
            assetCreateRequest.setType(AssetCreateRequest.AssetType.EMPLOYEE);
            assetCreateRequest.setAssetGroupId(assetGroupId);
            AssetCreateRequest.EmployeeSpecification employeeSpecification = new AssetCreateRequest().new EmployeeSpecification();
            employeeSpecification.setLabel(ast_color);
            employeeSpecification.setRole(ast_role);
            employeeSpecification.setHomeLocation(geo);
            // Manpower does not track and has no app settings or manpower flag; other roles take
            // the checkboxes, and only Manager carries the manpower flag.
            if (ast_role != null && ast_role.equals("Manpower")) {
                employeeSpecification.setTrack(false);
                employeeSpecification.setAutoPunchOutDisable(false);
                employeeSpecification.setAppSettings(null);
                employeeSpecification.setManpower(null);
            } else {
                employeeSpecification.setTrack(cb_tracker.isChecked());
                employeeSpecification.setAutoPunchOutDisable(cb_auto_punch_out.isChecked());
                AssetCreateRequest.AppSettings appSettings = new AssetCreateRequest().new AppSettings();
                appSettings.setControlTrack(cb_tracker_visibility.isChecked());
                employeeSpecification.setAppSettings(appSettings);
                if (ast_role != null && ast_role.equals("Manager")) {
                    employeeSpecification.setManpower(cb_manpower.isChecked());
                } else {
                    employeeSpecification.setManpower(null);
                }
            }

            employeeSpecification.setPassword(ast_password);
            employeeSpecification.setEmail(ast_email);
            // Filters are built per type in the order of the filter response, and a type with no
            // stages is left out. Each stage key becomes a BroadcastFilter of tag id, values and
            // operation.
            if (broadcastFilterResponse != null && broadcastFilterResponse.getData() != null && broadcastFilterResponse.getData().size() > 0) {
                if (tagsDetailsFull != null && tagsDetailsFull.size() > 0) {
                    Map<String, List<BroadcastFilter>> filters = new HashMap<>();
                    for (BroadcastFilters broadcastFilters : broadcastFilterResponse.getData()) {
                        Map<WorkFlowAuthentication, KeyValue> tagsDetail = tagsDetailsFull.get(broadcastFilters.getType());
                        if (tagsDetail != null && tagsDetail.size() > 0) {
                            List<BroadcastFilter> broadcastFilter_2 = new ArrayList<>();
                            for (Map.Entry<WorkFlowAuthentication, KeyValue> stageDetail : tagsDetail.entrySet()) {
                                WorkFlowAuthentication workFlowAuthentication = stageDetail.getKey();
                                if (workFlowAuthentication != null) {
                                    broadcastFilter_2.add(new BroadcastFilter(workFlowAuthentication.getTagId(),
                                            workFlowAuthentication.getValues(), workFlowAuthentication.getOperation()));
                                }
                            }
                            filters.put(broadcastFilters.getType(), broadcastFilter_2);
                        }
                    }
                    employeeSpecification.setFilter(filters);
                }
            }
            // A single shift is assigned without asking; with several, position 0 is the
            // placeholder and leaves the shift unset.
            if (shiftValues != null && shiftValues.size() > 0) {
                if (shiftValues.size() == 1) {
                    employeeSpecification.setEmpShiftId(shiftValues.get(0).getKey());
                } else if (spn_shift.getSelectedItemPosition() != 0) {
                    employeeSpecification.setEmpShiftId(shiftValues.get(spn_shift.getSelectedItemPosition()).getKey());
                }
            }
            // The leave profile follows the same rule as the shift.
            if (leaveProfileValues != null && leaveProfileValues.size() > 0) {
                if (leaveProfileValues.size() == 1) {
                    employeeSpecification.setLeaveProfileId(leaveProfileValues.get(0).getKey());
                } else if (spn_leave_profile.getSelectedItemPosition() != 0) {
                    employeeSpecification.setLeaveProfileId(leaveProfileValues.get(spn_leave_profile.getSelectedItemPosition()).getKey());
                }
            }

            if (tags.size() > 0) {
                employeeSpecification.setTags(tags);
            }

            // A manager is linked only for non-Admin roles, only when the list holds entries
            // beyond the placeholder, and only when the selected one has an id; the placeholder's
            // null id leaves parentId unset.
            if (!"Admin".equals(ast_role) && empManagers != null && empManagers.size() > 1 && empManagers.get(spn_emp_manager.getSelectedItemPosition()).getId() != null) {
                employeeSpecification.setParentId(empManagers.get(spn_emp_manager.getSelectedItemPosition()).getId());
            }

            if (!et_address.getText().toString().isEmpty()) {
                employeeSpecification.setAddr(et_address.getText().toString());
            }
            employeeSpecification.setGender(ast_gender);
            // Only a newly picked photo is sent; a stored thumb is not resent.
            if (image != null && image.getKey() != null) {
                employeeSpecification.setThumb(image.getKey());
            }

            // Dates are sent twice: as dd/MM/yyyy strings in the device time zone and as epoch
            // milliseconds. validateEmployee has already ruled out 0.
            assetCreateRequest.setEmpDobS(DateFormat.format("dd/MM/yyyy", new Date(dob)).toString());
            assetCreateRequest.setEmpDojS(DateFormat.format("dd/MM/yyyy", new Date(doj)).toString());
            assetCreateRequest.setEmpDob(dob);
            assetCreateRequest.setEmpDoj(doj);
            if (assetCreateRequest_temp != null) {
                assetCreateRequest.setId(assetCreateRequest_temp.getId());
            }
            // emp_bgrp holds the shown text, so the prompt is filtered out by comparing with the
            // prompt string.
            if (emp_bgrp != null && !emp_bgrp.equalsIgnoreCase(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)))) {
                employeeSpecification.setBgrp(emp_bgrp);
            }
            assetCreateRequest.setEmployeeSpecification(employeeSpecification);

            // Edit mode: optional fields go into the map only when set, while label, role, track,
            // gender, both dates and auto punch out are always written; booleans and numbers are
            // sent as strings.
            if (assetCreateRequest_temp != null) {
                assetTypeUpdate.put("employeeSpecification.label", employeeSpecification.getLabel());
                if (employeeSpecification.getPassword() != null && !employeeSpecification.getPassword().isEmpty()) {
                    assetTypeUpdate.put("employeeSpecification.password", employeeSpecification.getPassword());
                }
                if (employeeSpecification.getEmail() != null && !employeeSpecification.getEmail().isEmpty()) {
                    assetTypeUpdate.put("employeeSpecification.email", employeeSpecification.getEmail());
                }
                if (!et_address.getText().toString().isEmpty()) {
                    assetTypeUpdate.put("employeeSpecification.addr", employeeSpecification.getAddr());
                }
                if (employeeSpecification.getParentId() != null) {
                    assetTypeUpdate.put("employeeSpecification.parentId", employeeSpecification.getParentId());
                }
                if (emp_bgrp != null && !emp_bgrp.equalsIgnoreCase(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)))) {
                    assetTypeUpdate.put("employeeSpecification.bgrp", emp_bgrp);
                }
                if (employeeSpecification.getThumb() != null) {
                    assetTypeUpdate.put("employeeSpecification.thumb", employeeSpecification.getThumb());
                }
                if (employeeSpecification.getManpower() != null) {
                    // For example a Manager with the box checked sends manpower as the string
                    // true.
                    assetTypeUpdate.put("employeeSpecification.manpower", String.valueOf(employeeSpecification.getManpower()));
                }
                if (geo != null) {
                    // homeLocation is sent as the Gson JSON of the GeoData.
                    assetTypeUpdate.put("employeeSpecification.homeLocation", new Gson().toJson(geo));
                }
                assetTypeUpdate.put("employeeSpecification.role", employeeSpecification.getRole());
                assetTypeUpdate.put("employeeSpecification.track", String.valueOf(employeeSpecification.isTrack()));
                if (employeeSpecification.getAppSettings() != null) {
                    assetTypeUpdate.put("employeeSpecification.appSettings.controlTrack", String.valueOf(employeeSpecification.getAppSettings().isControlTrack()));
                }
                assetTypeUpdate.put("employeeSpecification.gender", employeeSpecification.getGender());
                assetTypeUpdate.put("employeeSpecification.dobS", String.valueOf(DateFormat.format("dd/MM/yyyy", new Date(dob))));
                assetTypeUpdate.put("employeeSpecification.dojS", String.valueOf(DateFormat.format("dd/MM/yyyy", new Date(doj))));
                assetTypeUpdate.put("employeeSpecification.dob", String.valueOf(dob));
                assetTypeUpdate.put("employeeSpecification.doj", String.valueOf(doj));
                assetTypeUpdate.put("employeeSpecification.autoPunchOutDisable", String.valueOf(employeeSpecification.isAutoPunchOutDisable()));
                if (employeeSpecification.getFilter() != null && !employeeSpecification.getFilter().isEmpty()) {
                    // The filter map is put as an object, unlike tags, which are put as a JSON
                    // string.
                    assetTypeUpdate.put("employeeSpecification.filter", employeeSpecification.getFilter());
                }
                if (tags.size() > 0) {
                    assetTypeUpdate.put("employeeSpecification.tags", new Gson().toJson(employeeSpecification.getTags()));
                }
                if (shiftValues != null && shiftValues.size() > 0) {
                    if (shiftValues.size() == 1) {
                        assetTypeUpdate.put("employeeSpecification.empShiftId", shiftValues.get(0).getKey());
                    } else if (spn_shift.getSelectedItemPosition() != 0) {
                        assetTypeUpdate.put("employeeSpecification.empShiftId", shiftValues.get(spn_shift.getSelectedItemPosition()).getKey());
                    }
                }
                if (leaveProfileValues != null && leaveProfileValues.size() > 0) {
                    if (leaveProfileValues.size() == 1) {
                        assetTypeUpdate.put("employeeSpecification.leaveProfileId", leaveProfileValues.get(0).getKey());
                    } else if (spn_leave_profile.getSelectedItemPosition() != 0) {
                        assetTypeUpdate.put("employeeSpecification.leaveProfileId", leaveProfileValues.get(spn_leave_profile.getSelectedItemPosition()).getKey());
                    }
                }

                assetTypeUpdate.put("number", ast_no);
                assetTypeUpdate.put("name", ast_name);
                if (assetGroupId != null) {
                    assetTypeUpdate.put("assetGroupId", assetGroupId);
                }
                process(2);
            } else {
                process(1);
            }
        }
    }

    /**
     * Loads vehicle spec metadata from LocalePreferences, using the URL of the vehicle/specs
     * config entry as the cache key. On a miss it sends request 0, whose response stores the data
     * and continues; on a hit it builds the spinners and fills the form at once. Both paths end in
     * autoPopulateData.
     */
    private void fetchVehicleSpec() {
        localePreferences = new LocalePreferences(baseActivity);
        vehicleSpecMetaResponse = localePreferences.getVehicleSpec(application.getConfig().getUrls()
                .get("vehicle/specs").getUrl());

        if (vehicleSpecMetaResponse == null) {
            process(0);
            Log.e("API call for spec", "api");
        } else {
            initSpinnerData();
            autoPopulateData();
            Log.e("API call for spec", "cache");
        }
    }

    /**
     * Edit mode only: fills the form from assetCreateRequest_temp and makes it the current request
     * again. Spinners are matched by a case-insensitive text scan or a key scan over their lists,
     * and a value with no match leaves the prompt selected. Saved colors must be strings
     * Color.parseColor accepts.
     */
    private void autoPopulateData() {
        if (assetCreateRequest_temp != null) {
            assetCreateRequest = assetCreateRequest_temp;
            et_vehicle_name.setText(assetCreateRequest_temp.getName());
            et_vehicle_name.setSelection(assetCreateRequest_temp.getName().length());
            et_vehicle_no.setText(assetCreateRequest_temp.getNumber());
            if (assetCreateRequest_temp.getAssetGroupId() != null) {
                // The group title comes from the original Asset, since the request only holds the
                // group id.
                tv_asset_groups.setText(asset.getGroupT());
                tv_asset_groups.setTextColor(Color.BLACK);
            }
            if (ass_type.equalsIgnoreCase("VEHICLE")) {
                vehicleColor = assetCreateRequest_temp.getSpecification().getColor();
                tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getSpecification().getColor()));
                tv_color.setTextColor(Utils.isColorDark(Color.parseColor(assetCreateRequest_temp.getSpecification().getColor())) ? Color.WHITE : Color.BLACK);
                if (assetCreateRequest_temp.getSpecification().getMileage() != 0) {
                    et_mileage.setText(assetCreateRequest_temp.getSpecification().getMileage() + "");
                }
                // Selecting the saved type fires the type listener, which loads that type's
                // manufacturers; setManufacturerData then selects the saved manufacturer, whose
                // listener loads models, and setModelData selects the saved model after its delay.
                int index_vc = 0;
                for (String type : types) {
                    if (assetCreateRequest_temp.getSpecification().getType().equalsIgnoreCase(type)) {
                        spn_type.setSelection(index_vc);
                        break;
                    }
                    index_vc++;
                }

                index_vc = 0;
                for (String year : years) {
                    if (assetCreateRequest_temp.getSpecification().getYear().equalsIgnoreCase(year)) {
                        spn_year.setSelection(index_vc);
                        break;
                    }
                    index_vc++;
                }
                if (assetCreateRequest_temp.getSpecification().getFuelType() != null) {
                    index_vc = 0;
                    for (String f_type : spn_list_fuel) {
                        if (f_type.equalsIgnoreCase(assetCreateRequest_temp.getSpecification().getFuelType())) {
                            spn_fuel_type.setSelection(index_vc);
                            break;
                        }
                        index_vc++;
                    }
                }
            } else if (ass_type.equalsIgnoreCase(EMPLOYEE)) {
                vehicleColor = assetCreateRequest_temp.getEmployeeSpecification().getLabel();
                et_email.setText(assetCreateRequest_temp.getEmployeeSpecification().getEmail());
                cb_tracker.setChecked(assetCreateRequest_temp.getEmployeeSpecification().isTrack());
                cb_auto_punch_out.setChecked(assetCreateRequest_temp.getEmployeeSpecification().isAutoPunchOutDisable());
                cb_tracker_visibility.setChecked(assetCreateRequest_temp.getEmployeeSpecification().getAppSettings().isControlTrack());
                if (assetCreateRequest_temp.getEmployeeSpecification().getAddr() != null && !assetCreateRequest_temp.getEmployeeSpecification().getAddr().isEmpty()) {
                    et_address.setText(assetCreateRequest_temp.getEmployeeSpecification().getAddr());
                }
                et_password.setText(assetCreateRequest_temp.getEmployeeSpecification().getPassword());
                // Tapping the picture opens the full image viewer; this is wired only when editing
                // an employee.
                iv_profile_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageDialog();
                    }
                });
                if (geo != null) {
                    tv_place_name.setText(geo.getAddress());
                    tv_place_name.setTextColor(Color.BLACK);
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getDob() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    tv_dob.setText(sdf.format(new Date(assetCreateRequest_temp.getEmployeeSpecification().getDob())));
                    tv_dob.setTextColor(Color.BLACK);
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getDoj() != null) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    tv_doj.setText(sdf.format(new Date(assetCreateRequest_temp.getEmployeeSpecification().getDoj())));
                    tv_doj.setTextColor(Color.BLACK);
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getLabel() != null) {
                    tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getEmployeeSpecification().getLabel()));
                    tv_color.setTextColor(Utils.isColorDark(Color.parseColor(assetCreateRequest_temp.getEmployeeSpecification().getLabel())) ? Color.WHITE : Color.BLACK);
                }
                // emp_role first takes the stored role. When the matched role has a linked
                // manager, emp_role becomes the config key for that entry, the manager spinner is
                // shown and request 6 loads managers so that response 6 can select the saved
                // parent.
                if (assetCreateRequest_temp.getEmployeeSpecification().getRole() != null) {
                    int index_vc = 0;
                    emp_role = assetCreateRequest_temp.getEmployeeSpecification().getRole();
                    for (String role : spn_list_role) {
                        if (role.equalsIgnoreCase(assetCreateRequest_temp.getEmployeeSpecification().getRole())) {

                            spn_emp_role.setSelection(index_vc);
                            if (assetCreateRequest_temp.getEmployeeSpecification().getParentId() != null) {
                                emp_role = empRoles.get(role);
                                spn_emp_manager.setVisibility(View.VISIBLE);
                                tv_spn_manager.setVisibility(View.VISIBLE);
                                process(6);
                            } else {
                                spn_emp_manager.setVisibility(View.GONE);
                                tv_spn_manager.setVisibility(View.GONE);
                            }
                            break;
                        }
                        index_vc++;
                    }
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getManpower() != null) {
                    cb_manpower.setChecked(assetCreateRequest_temp.getEmployeeSpecification().getManpower());
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getGender() != null) {
                    int index_vc = 0;
                    // Entry index equals spinner position because empGender and the spinner list
                    // were filled in the same order, prompt first; entries are matched on the
                    // config key stored with the employee.
                    for (Map.Entry<String, String> stringObjectEntry : empGender.entrySet()) {
                        if (stringObjectEntry.getValue().toString().equalsIgnoreCase(assetCreateRequest_temp.getEmployeeSpecification().getGender())) {
                            spn_emp_gender.setSelection(index_vc);
                            break;
                        }
                        index_vc++;
                    }
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getBgrp() != null) {
                    int index_vc = 0;
                    for (String bgrp : spn_list_bgrp) {
                        if (bgrp.equalsIgnoreCase(assetCreateRequest_temp.getEmployeeSpecification().getBgrp())) {
                            spn_emp_bgrp.setSelection(index_vc);
                            break;
                        }
                        index_vc++;
                    }
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getEmpShiftId() != null) {
                    int index_vc = 0;
                    // shiftValues includes the placeholder when there are several shifts, so the
                    // index found is the spinner position; the same holds for leave profiles
                    // below.
                    for (KeyValue keyValue : shiftValues) {
                        if (keyValue.getKey().equals(assetCreateRequest_temp.getEmployeeSpecification().getEmpShiftId())) {
                            spn_shift.setSelection(index_vc);
                            break;
                        }
                        index_vc++;
                    }
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getLeaveProfileId() != null) {
                    int index_vc = 0;
                    for (KeyValue keyValue : leaveProfileValues) {
                        if (keyValue.getKey().equals(assetCreateRequest_temp.getEmployeeSpecification().getLeaveProfileId())) {
                            spn_leave_profile.setSelection(index_vc);
                            break;
                        }
                        index_vc++;
                    }
                }
                if (assetCreateRequest_temp.getEmployeeSpecification().getThumb() != null) {
                    // The stored thumb is loaded by URL, cropped to fit and rounded, with the
                    // default user icon shown until it arrives.
                    Picasso.with(baseActivity).load(assetCreateRequest_temp.getEmployeeSpecification().getThumb()).fit()
                            .centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.user)).transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
                } else {
                    iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.user));
                }
            } else {
                // Plain asset: only color and type are restored.
                vehicleColor = assetCreateRequest_temp.getAssetSpecification().getColor();
                tv_color.setBackgroundColor(Color.parseColor(assetCreateRequest_temp.getAssetSpecification().getColor()));
                tv_color.setTextColor(Utils.isColorDark(Color.parseColor(assetCreateRequest_temp.getAssetSpecification().getColor())) ? Color.WHITE : Color.BLACK);
                int index_vc = 0;
                for (String type : types) {
                    if (assetCreateRequest_temp.getAssetSpecification().getType().equalsIgnoreCase(type)) {
                        spn_type.setSelection(index_vc);
                        break;
                    }
                    index_vc++;
                }
            }
        }
    }

    /**
     * Builds the role spinner from the config's employee roles: the prompt, then each display
     * value, with empRoles mapping display value to key. Its listener shapes the manager and
     * manpower fields for the chosen role and reloads managers for any non-Admin role. The manager
     * spinner gets its adapter here, empty until response 6.
     */
    private void initRoleSpinner() {
        Iterator it = application.getConfig().getCustomer().getEmployeeRoles().entrySet().iterator();
        spn_list_role = new ArrayList<>();
        spn_list_role.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_role)));
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            empRoles.put(pairs.getValue() + "", pairs.getKey() + "");
            spn_list_role.add(pairs.getValue() + "");
        }

        AddVehicleSpinnerAdapter adapterRole = new AddVehicleSpinnerAdapter(spn_list_role, baseActivity, assetCreateRequest_temp);
        spn_emp_role.setAdapter(adapterRole);

        spn_emp_role.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String temperTypeSelect = parent.getItemAtPosition(position).toString();
                if (empRoles.get(temperTypeSelect) != null) {
                    emp_role = empRoles.get(temperTypeSelect);
                    // Admin has no manager, so its spinner is hidden; Manpower needs one and its
                    // label drops the optional mark; Manager also gets the manpower checkbox.
                    if (emp_role != null && (emp_role.equals("Admin"))) {
                        spn_emp_manager.setVisibility(View.GONE);
                        tv_spn_manager.setVisibility(View.GONE);
                        ll_disable_manpower.setVisibility(View.VISIBLE);
                        rl_manpower_status.setVisibility(View.GONE);
                    } else {
                        if (emp_role != null && (emp_role.equals("Manpower"))) {
                            tv_spn_manager.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manager)));
                            ll_disable_manpower.setVisibility(View.GONE);
                            rl_manpower_status.setVisibility(View.GONE);
                        } else {
                            tv_spn_manager.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manager)) + " (" +
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
                            ll_disable_manpower.setVisibility(View.VISIBLE);
                            if (emp_role != null && (emp_role.equals("Manager"))) {
                                rl_manpower_status.setVisibility(View.VISIBLE);
                            } else {
                                rl_manpower_status.setVisibility(View.GONE);
                            }
                        }
                        // Selection goes back to the placeholder before the list is reloaded by
                        // request 6.
                        spn_emp_manager.setSelection(0);
                        spn_emp_manager.setVisibility(View.VISIBLE);
                        tv_spn_manager.setVisibility(View.VISIBLE);
                        process(6);
                    }
                } else {
                    // The prompt has no key, so the role is cleared and the manager fields are
                    // hidden.
                    emp_role = null;
                    ll_disable_manpower.setVisibility(View.VISIBLE);
                    spn_emp_manager.setVisibility(View.GONE);
                    tv_spn_manager.setVisibility(View.GONE);
                    rl_manpower_status.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spn_manager_adapter = new ManagerSpinnerAdapter();
        spn_emp_manager.setAdapter(spn_manager_adapter);
        spn_manager_adapter.notifyDataSetChanged();
    }

    private FontTextView tv_mileage;
    private FontTextView tv_spn_fuel_type;

    /**
     * Sets tv_more to the localized more text, underlined over its whole length and blue, the look
     * it has while optional is collapsed.
     */
    private void stringUnderline() {
        SpannableString content = new SpannableString(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.more)));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tv_more.setText(content);
        tv_more.setTextColor(Color.BLUE);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }

    /**
     * Sends the request for a code, passing this dialog as callback and the code itself as request
     * code so onResponse can dispatch on it. 1 creates, 2 updates, 3 lists groups, 0 loads vehicle
     * specs, 4 deletes, 5 loads employee tags, 6 loads managers, 7 shifts, 8 leave profiles and 9
     * the SERVICE form filters. Codes 5, 7, 8 and 9 show the inline loader; 1 and 2 show a
     * progress dialog.
     */
    @Override
    public void process(int code) {
        switch (code) {
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().createAsset(instance, assetCreateRequest, application.getCurrentUser(), code);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Vehicle updates send assetUpdate; employee and plain asset updates send
                // assetTypeUpdate; both also pass the rebuilt request.
                if (ass_type.equalsIgnoreCase("VEHICLE")) {
                    TrackAPIManager.getInstance().updateAsset(instance, assetUpdate, assetCreateRequest, application.getCurrentUser(), code);
                } else {
                    TrackAPIManager.getInstance().updateAsset(instance, assetTypeUpdate, assetCreateRequest, application.getCurrentUser(), code);
                }
                break;
            case 3:
                TrackAPIManager.getInstance().assetGroupList(instance, application.getConfig()
                        .getUrls().get("asset/group/list"), application.getCurrentUser(), 0, 20, true, code);
                break;
            case 0:
                TrackAPIManager.getInstance().getVehicleSpec(instance, application.getCurrentUser(), code);
                break;
            case 4:
                // Deletes by the id in assetCreateRequest, which in edit mode carries the edited
                // item's id whether or not a save rebuilt it.
                TrackAPIManager.getInstance().deleteAsset(instance, application.getConfig()
                        .getUrls().get("asset/delete"), application.getCurrentUser(), assetCreateRequest.getId(), code);
                break;
            case 5:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().tagSearchList(instance, application.getCurrentUser(), "EMPLOYEE", code);
                break;
            case 6:
                TrackAPIManager.getInstance().empManagers(instance, application.getCurrentUser(), code);
                break;
            case 7:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().shiftSearchList(instance, application.getCurrentUser(), code);
                break;
            case 8:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().leaveProfileSearchList(instance, application.getCurrentUser(), code);
                break;
            case 9:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().formInit(instance, application.getCurrentUser(), "SERVICE", code);
                break;
        }
    }

    /**
     * Handles every request's answer. Both loaders are hidden first whatever the outcome, and the
     * code-specific work runs only when Utils.handleResponse returns true. Codes 7, 8 and 9 each
     * start the next request, so the employee lists arrive in a fixed order.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(instance, error, response, null, requestCode)) {
            switch (requestCode) {
                case 0:
                    // Fresh specs are cached under the same URL key that fetchVehicleSpec reads.
                    vehicleSpecMetaResponse = (VehicleSpecMetaResponse) response;
                    localePreferences.setVehicleSpec(vehicleSpecMetaResponse, application.getConfig().getUrls().get("vehicle/specs").getUrl());
                    initSpinnerData();
                    autoPopulateData();
                    break;

                case 3:
                    assetGroupResponses = ((AssetGroupListResponse) response).getData();

                    // Flags follow the edited item's original group id, not a group picked earlier
                    // in this dialog; when creating, every flag is cleared. The picked id is
                    // passed to the chooser separately.
                    for (AssetGroupResponse assetGroupResponse : assetGroupResponses) {
                        if (assetCreateRequest_temp != null) {
                            if (assetGroupResponse.getId().equals(assetCreateRequest_temp.getAssetGroupId())) {
                                assetGroupResponse.setSelection(true);
                            } else {
                                assetGroupResponse.setSelection(false);
                            }
                        } else {
                            assetGroupResponse.setSelection(false);
                        }
                    }

                    if (assetGroupResponses != null) {
                        showGroupListDialog(assetGroupResponses, assetGroupId);
                    }
                    break;
                case 1:
                case 2:
                    // After create or update the dialog closes and the host refreshes: a
                    // BaseActivity shows the list for the current kind, and any other host is
                    // treated as AssetDetailActivity and reloads with process(0).
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    if (baseActivity instanceof BaseActivity) {
                        if (ass_type.equals("VEHICLE")) {
                            ((BaseActivity) baseActivity).showVehicleFragment();
                        } else if (ass_type.equals(EMPLOYEE)) {
                            ((BaseActivity) baseActivity).showEmployeeFragment();
                        } else {
                            ((BaseActivity) baseActivity).showAssetFragment();
                        }
                    } else {
                        ((AssetDetailActivity) baseActivity).process(0);
                    }
                    break;
                case 4:
                    // After delete, a BaseActivity host shows the list for the kind and the dialog
                    // closes; an AssetDetailActivity host sets Constants.REFRESH_DATA, closes the
                    // dialog and finishes.
                    if (baseActivity instanceof BaseActivity) {
                        if (ass_type.equals("VEHICLE")) {
                            ((BaseActivity) baseActivity).showVehicleFragment();
                        } else if (ass_type.equals(EMPLOYEE)) {
                            ((BaseActivity) baseActivity).showEmployeeFragment();
                        } else if (ass_type.equals("ASSET")) {
                            ((BaseActivity) baseActivity).showAssetFragment();
                        }
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    } else if (baseActivity instanceof AssetDetailActivity) {
                        Constants.REFRESH_DATA = true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        baseActivity.finish();
                    }
                    break;
                case 5:
                    // Create-mode tags: the form becomes visible, old tag views are removed and
                    // TagHelper draws the fields, read only without update permission. Specs are
                    // then loaded, which also runs autoPopulateData.
                    TagResponse tagResponse = (TagResponse) response;
                    sv_root.setVisibility(View.VISIBLE);
                    ll_add_tags_optional.removeAllViews();
                    ll_add_tags_mandatory.removeAllViews();
                    if (tagResponse.getData() != null && tagResponse.getData().size() > 0) {
                        ll_add_tags_optional.setVisibility(View.VISIBLE);
                        ll_add_tags_mandatory.setVisibility(View.VISIBLE);
                        boolean appplyReadOnly = false;
                        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)) == View.GONE) {
                            appplyReadOnly = true;
                        }
                        tagHelper = new TagHelper(baseActivity).buildView(tagResponse.getData(), ll_add_tags_mandatory,
                                ll_add_tags_optional, appplyReadOnly);
                    } else {
                        ll_add_tags_optional.setVisibility(View.GONE);
                        ll_add_tags_mandatory.setVisibility(View.GONE);
                    }
                    fetchVehicleSpec();
                    break;
                case 6:
                    // The manager list is rebuilt with the placeholder first, so spinner position
                    // 0 means none chosen; in edit mode the saved parent is then selected by id.
                    EmpManagerResponse empManagerResponse = (EmpManagerResponse) response;
                    empManagers.clear();
                    empManagers.add(0, new EmpManager(null, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_manager)),
                            null, null, null));
                    empManagers.addAll(empManagerResponse.getData());
                    spn_manager_adapter.notifyDataSetChanged();
                    if (assetCreateRequest_temp != null && assetCreateRequest_temp.getEmployeeSpecification().getParentId() != null && empManagers != null && empManagers.size() > 1) {
                        int index = 0;
                        for (EmpManager item : empManagers) {
                            if (assetCreateRequest_temp.getEmployeeSpecification().getParentId().equals(item.getId())) {
                                spn_emp_manager.setSelection(index);
                                break;
                            }
                            index++;
                        }
                    }
                    break;
                case 9:
                    // Filter definitions are stored for createEmployeeData and filterView. Create
                    // mode goes on to load tags with request 5; edit mode draws the asset's own
                    // tags and loads specs. Either way the filter editor is drawn from this
                    // response.
                    BroadcastFilterResponse broadcastFilterResponse = (BroadcastFilterResponse) response;
                    this.broadcastFilterResponse = broadcastFilterResponse;
                    if (instance.type == 0) {
                        process(5);
                    } else {
                        sv_root.setVisibility(View.VISIBLE);
                        ll_add_tags_optional.removeAllViews();
                        ll_add_tags_mandatory.removeAllViews();
                        if (assetTagList != null && assetTagList.size() > 0) {
                            ll_add_tags_optional.setVisibility(View.VISIBLE);
                            ll_add_tags_mandatory.setVisibility(View.VISIBLE);
                            boolean appplyReadOnly = false;
                            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)) == View.GONE) {
                                appplyReadOnly = true;
                            }
                            tagHelper = new TagHelper(baseActivity).buildView(assetTagList, ll_add_tags_mandatory,
                                    ll_add_tags_optional, appplyReadOnly);
                        } else {
                            ll_add_tags_optional.setVisibility(View.GONE);
                            ll_add_tags_mandatory.setVisibility(View.GONE);
                        }
                        fetchVehicleSpec();
                    }
                    filterView(broadcastFilterResponse.getData(), true);
                    break;
                case 7:
                    // Shifts replace any earlier list, then the spinner is built and leave
                    // profiles are requested.
                    KeyValueResponse shiftsData = (KeyValueResponse) response;
                    shiftValues.clear();
                    shiftValues.addAll(shiftsData.getData());
                    initShiftSpinner();
                    process(8);
                    break;
                case 8:
                    // Leave profiles replace any earlier list, then the spinner is built and
                    // filters are requested with code 9.
                    KeyValueResponse leaveProfileData = (KeyValueResponse) response;
                    leaveProfileValues.clear();
                    leaveProfileValues.addAll(leaveProfileData.getData());
                    initLeaveProfileSpinner();
                    process(9);
                    break;
            }
        }
    }

    /**
     * Adds the type prompt and the types: vehicle types from the spec response, other kinds from
     * the keys of the config's asset types. initSpinnerType runs even when the spec response is
     * null.
     */
    private void initSpinnerData() {
        if (vehicleSpecMetaResponse != null) {
            types.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.type)));
            if (ass_type.equalsIgnoreCase("VEHICLE")) {
                for (VehicleSpecMeta data : vehicleSpecMetaResponse.getData()) {
                    types.add(data.getType());
                }
            } else {
                Iterator it = application.getConfig().getCustomer().getAssetTypes().entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pairs = (Map.Entry) it.next();
                    types.add(pairs.getKey() + "");
                }
            }
        }
        initSpinnerType();
    }

    /**
     * Clears and refills years with the prompt, then the current year counting down
     * MAX_ASSET_LIFE_SUPPORT_YRS years, newest first, and attaches a new adapter.
     */
    private void initSpinnerYear() {
        years.clear();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        years.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.purchase_year)));
        for (int i = year; i >= year - MAX_ASSET_LIFE_SUPPORT_YRS; i--) {
            years.add(i + "");
        }
        AddVehicleSpinnerAdapter adapterYear = new AddVehicleSpinnerAdapter(years, baseActivity);
        spn_year.setAdapter(adapterYear);
    }

    /**
     * Attaches the type adapter and the manufacturer and model adapters, each list starting with
     * its prompt, and wires the cascade in which type fills manufacturers and manufacturer fills
     * models. It also builds the fuel spinner and finally the year spinner. The manufacturer and
     * model adapters are kept in fields so later list changes can be announced.
     */
    private void initSpinnerType() {
        AddVehicleSpinnerAdapter adapterType = new AddVehicleSpinnerAdapter(types, baseActivity);
        spn_type.setAdapter(adapterType);

        spn_list_manufacturers.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manufacture)));
        spn_list_model.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.model)));

        spn_manufacturer_adapter = new AddVehicleSpinnerAdapter(spn_list_manufacturers, baseActivity);
        spn_manufacture.setAdapter(spn_manufacturer_adapter);

        spn_model_adapter = new AddVehicleSpinnerAdapter(spn_list_model, baseActivity);
        spn_model.setAdapter(spn_model_adapter);

        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String select = adapterView.getItemAtPosition(i).toString();
                // the same type chosen again keeps its listed manufacturers and the choice made
                for (VehicleSpecMeta data : vehicleSpecMetaResponse.getData()) {
                    if (data.getType().equals(select) && data.getManufacturerList() != null && data.getManufacturerList().equals(manufacturerList)) {
                        return;
                    }
                }
                // A new type resets both dependent spinners to their prompts. For a type whose
                // spec lists manufacturers A and B, the manufacturer list becomes prompt, A, B and
                // the models go back to just the prompt; a type with no list leaves only the
                // prompt.
                spn_manufacture.setSelection(0);
                spn_model.setSelection(0);
                for (VehicleSpecMeta data : vehicleSpecMetaResponse.getData()) {
                    if (data.getType().equals(select)) {
                        setModelData(new ArrayList<String>());
                        if (data.getManufacturerList() != null) {
                            if (manufacturerList != null) {
                                manufacturerList.clear();
                            }
                            manufacturerList.addAll(data.getManufacturerList());
                            setManufacturerData(manufacturerList);
                        } else {
                            manufacturerList.clear();
                            setManufacturerData(manufacturerList);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spn_manufacture.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Choosing a manufacturer resets the model to the prompt and empties its list,
                // then fills it with that manufacturer's models when it has any; the prompt
                // matches no manufacturer and leaves models empty.
                String select = adapterView.getItemAtPosition(i).toString();
                spn_model.setSelection(0);
                setModelData(new ArrayList<String>());
                for (Manufacturer manufacturer : manufacturerList) {
                    if (select.equals(manufacturer.getName())) {
                        if (manufacturer.getModels() != null) {
                            setModelData(manufacturer.getModels());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Fuel spinner: prompt first, then each configured display value, with rMFuel mapping each
        // value back to its key.
        Iterator it = application.getConfig().getCustomer().getFuel().entrySet().iterator();
        spn_list_fuel = new ArrayList<>();
        spn_list_fuel.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.fuel_type)));
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            rMFuel.put(pairs.getValue() + "", pairs.getKey() + "");
            spn_list_fuel.add(pairs.getValue() + "");
        }

        AddVehicleSpinnerAdapter adapterFuel = new AddVehicleSpinnerAdapter(spn_list_fuel, baseActivity);
        spn_fuel_type.setAdapter(adapterFuel);

        spn_fuel_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String temperTypeSelect = parent.getItemAtPosition(position).toString();

                if (rMFuel.get(temperTypeSelect) != null) {
                    fuelType = rMFuel.get(temperTypeSelect);
                } else {
                    fuelType = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        initSpinnerYear();
    }

    /**
     * Builds the gender spinner from config: empList holds the display texts, and empGender maps
     * each text to its key in the same order.
     */
    private void initGenderSpinner() {
        Iterator it = application.getConfig().getCustomer().getGender().entrySet().iterator();
        List<String> empList = new ArrayList<>();
        empList.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_gender)));
        empGender.clear();
        // The prompt is stored under its own key rather than its text. Selecting it normally finds
        // nothing, so emp_gender becomes null and validateEmployee asks for a gender.
        empGender.put("emp_gender", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_gender)));
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            empGender.put(pairs.getValue() + "", pairs.getKey() + "");
            empList.add(pairs.getValue() + "");
        }

        AddVehicleSpinnerAdapter adapterGender = new AddVehicleSpinnerAdapter(empList, baseActivity);
        spn_emp_gender.setAdapter(adapterGender);
        spn_emp_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String temperTypeSelect = parent.getItemAtPosition(position).toString();

                // The chosen display text is mapped to its key; a text with no entry clears
                // emp_gender.
                if (empGender.get(temperTypeSelect) != null) {
                    emp_gender = empGender.get(temperTypeSelect);
                } else {
                    emp_gender = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fills the blood group list with its prompt first and the configured groups after it, and
     * stores the selected text, prompt included, in emp_bgrp.
     */
    private void initBloodGroupSpinner() {
        spn_list_bgrp.add(0, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_bgrp)));
        spn_list_bgrp.addAll(application.getConfig().getCustomer().getBloodgrp());
        AddVehicleSpinnerAdapter adapterBloodGroup = new AddVehicleSpinnerAdapter(spn_list_bgrp, baseActivity);
        spn_emp_bgrp.setAdapter(adapterBloodGroup);
        spn_emp_bgrp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String temperTypeSelect = parent.getItemAtPosition(position).toString();
                emp_bgrp = temperTypeSelect;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows the shift spinner only with two or more shifts; a placeholder is then inserted into
     * shiftValues itself at index 0 and the adapter gets a copy. For three shifts shiftValues
     * grows to four, and position 2 maps to shiftValues.get(2), the second shift. With one shift
     * or none, spinner and label are hidden and no adapter is set.
     */
    private void initShiftSpinner() {
        if (shiftValues != null && shiftValues.size() > 0) {
            if (shiftValues.size() == 1) {
                spn_shift.setVisibility(View.GONE);
                tv_shift.setVisibility(View.GONE);
            } else {
                spn_shift.setVisibility(View.VISIBLE);
                tv_shift.setVisibility(View.VISIBLE);
                shiftValues.add(0, new KeyValue("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_working_shift))));
                ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(shiftValues), baseActivity, 5);
                spn_shift.setAdapter(objectSpinnerAdapter);
            }
        } else {
            spn_shift.setVisibility(View.GONE);
            tv_shift.setVisibility(View.GONE);
        }
    }

    /**
     * Same layout as initShiftSpinner for leave profiles: two or more show a spinner over a
     * placeholder-first copy, fewer hide it.
     */
    private void initLeaveProfileSpinner() {
        if (leaveProfileValues != null && leaveProfileValues.size() > 0) {
            if (leaveProfileValues.size() == 1) {
                spn_leave_profile.setVisibility(View.GONE);
                tv_leave_profile.setVisibility(View.GONE);
            } else {
                spn_leave_profile.setVisibility(View.VISIBLE);
                tv_leave_profile.setVisibility(View.VISIBLE);
                leaveProfileValues.add(0, new KeyValue("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_leave_profile))));
                ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(leaveProfileValues), baseActivity, 5);
                spn_leave_profile.setAdapter(objectSpinnerAdapter);
            }
        } else {
            spn_leave_profile.setVisibility(View.GONE);
            tv_leave_profile.setVisibility(View.GONE);
        }
    }

    /**
     * Manufacturer and model adapters over lists that are refilled in place, so
     * notifyDataSetChanged is enough to show new contents.
     */
    private AddVehicleSpinnerAdapter spn_manufacturer_adapter, spn_model_adapter;

    /**
     * Refills the manufacturer list in place with the prompt and each name. In edit mode, and only
     * the first time the saved manufacturer appears, it selects it, which fires the manufacturer
     * listener and loads that manufacturer's models.
     */
    private void setManufacturerData(List<Manufacturer> data) {
        spn_list_manufacturers.clear();
        spn_list_manufacturers.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.manufacture)));
        for (Manufacturer manufacturer : data) {
            spn_list_manufacturers.add(manufacturer.getName());
        }
        spn_manufacturer_adapter.notifyDataSetChanged();
        if (assetCreateRequest_temp != null && !manufactureBuild) {
            int index_menu = spn_list_manufacturers.indexOf(assetCreateRequest_temp.getSpecification().getManufacture());
            if (index_menu != -1) {
                manufactureBuild = true;
                spn_manufacture.setSelection(index_menu);
            }
        }
    }

    /**
     * Refills the model list in place with the prompt and the given models. In edit mode a task
     * posted 200 ms later selects the saved model once, after the current selection callbacks
     * finish. On an empty list the saved model is absent, indexOf gives -1 and modelBuild stays
     * false, so a later call with the real models can still select it.
     */
    private void setModelData(List<String> data) {
        spn_list_model.clear();
        spn_list_model.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.model)));
        if (data.size() != 0) {
            spn_list_model.addAll(data);
        }
        spn_model_adapter.notifyDataSetChanged();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (assetCreateRequest_temp != null && assetCreateRequest_temp.getSpecification() != null && !modelBuild) {
                    int index_menu = spn_list_model.indexOf(assetCreateRequest_temp.getSpecification().getModel());
                    if (index_menu != -1) {
                        modelBuild = true;
                        spn_model.setSelection(index_menu);
                    }
                }
            }
        }, 200);
    }

    /**
     * Builds the vehicle request from the validated values plus fuel type and mileage. Create mode
     * sends it with request 1; edit mode keeps the original id and sends request 2 with
     * assetUpdate, where fuel type, mileage and group are included only when set.
     */
    private void createVehicle(String vh_name, String vh_type, String vh_manu, String vh_model,
                               String vh_year, String vh_no, String vh_color) {
        assetCreateRequest = new AssetCreateRequest();
        assetCreateRequest.setName(vh_name);
        assetCreateRequest.setNumber(vh_no);
        assetCreateRequest.setType(AssetCreateRequest.AssetType.VEHICLE);
        assetCreateRequest.setAssetGroupId(assetGroupId);
        AssetCreateRequest.VehicleSpecification vehicleSpecification = new AssetCreateRequest().new VehicleSpecification();
        vehicleSpecification.setType(vh_type);
        vehicleSpecification.setYear(vh_year);
        vehicleSpecification.setColor(vh_color);
        vehicleSpecification.setModel(vh_model);
        vehicleSpecification.setManufacture(vh_manu);
        vehicleSpecification.setFuelType(fuelType);
        if (assetCreateRequest_temp != null) {
            assetCreateRequest.setId(assetCreateRequest_temp.getId());
        }
        if (!et_mileage.getText().toString().isEmpty()) {
            // Mileage text is parsed with Float.valueOf, so it must be a number; an empty field
            // leaves mileage unset.
            vehicleSpecification.setMileage(Float.valueOf(et_mileage.getText().toString()));
        }

        assetCreateRequest.setSpecification(vehicleSpecification);

        if (assetCreateRequest_temp != null) {
            assetUpdate.put("manufacture", vehicleSpecification.getManufacture());
            assetUpdate.put("number", vh_no);
            assetUpdate.put("name", vh_name);
            assetUpdate.put("model", vehicleSpecification.getModel());
            assetUpdate.put("type", vehicleSpecification.getType());
            assetUpdate.put("year", vehicleSpecification.getYear());
            assetUpdate.put("color", vehicleSpecification.getColor());

            if (vehicleSpecification.getFuelType() != null) {
                assetUpdate.put("fuelType", vehicleSpecification.getFuelType());
            }
            // Mileage 0 is not sent; 12.5 is sent as the string 12.5.
            if (vehicleSpecification.getMileage() != 0) {
                assetUpdate.put("mileage", "" + vehicleSpecification.getMileage());
            }
            if (assetCreateRequest.getAssetGroupId() != null) {
                assetUpdate.put("assetGroupId", "" + assetCreateRequest.getAssetGroupId());
            }
            process(2);
        } else {
            process(1);
        }
    }

    /**
     * Takes a picked image Uri, gets a compressed Bitmap from ImagePickHelper, keeps its string
     * form in image.key for the next save, and shows it in the profile circle through a Uri that
     * ImagePickHelper makes for the bitmap.
     */
    private void uploadImage(Uri mImageUri) {
        Bitmap bitmap = ImagePickHelper.comparesBitmap(mImageUri, baseActivity);
        if (image != null) {
            image.setKey(Utils.bitMapToString(bitmap));
        }
        Picasso.with(baseActivity).load(ImagePickHelper.getImageUri(baseActivity, bitmap)).fit()
                .centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
    }

    /**
     * Closes any earlier group chooser before opening a new one, so only one is on screen; the
     * chooser reports back through selectGroup.
     */
    private void showGroupListDialog(List<AssetGroupResponse> assetGroupResponses, String id) {
        if (assetGroupListDialog != null) {
            assetGroupListDialog.dismiss();
            assetGroupListDialog = null;
        }
        assetGroupListDialog = new AssetGroupListDialog(baseActivity, assetGroupResponses, this, id);
        assetGroupListDialog.show();
    }

    @Override
    public void selectGroup(List<AssetGroupResponse> assetGroupResponses) {
        if (assetGroupResponses != null && assetGroupResponses.size() > 0) {
            for (AssetGroupResponse assetGroupResponse : assetGroupResponses) {
                if (assetGroupResponse.isSelection()) {
                    tv_asset_groups.setText(assetGroupResponse.getTitle());
                    tv_asset_groups.setTextColor(Color.BLACK);
                    assetGroupId = assetGroupResponse.getId();
                }
            }
        }
    }

    /**
     * Read-only mode for users without update permission: save and delete follow permissions,
     * editable fields and checkboxes are disabled, and the photo control is hidden.
     */
    private void disableField() {
        if (type == 0) {
            iv_done.setVisibility(View.VISIBLE);
        } else {
            iv_done.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_update)));
        }
        iv_delete.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_delete)));
        et_vehicle_name.setEnabled(false);
        et_vehicle_no.setEnabled(false);
        spn_year.setEnabled(false);
        spn_emp_gender.setEnabled(false);
        spn_emp_bgrp.setEnabled(false);
        spn_type.setEnabled(false);
        spn_manufacture.setEnabled(false);
        spn_model.setEnabled(false);
        tv_color.setEnabled(false);
        tv_dob.setEnabled(false);
        tv_doj.setEnabled(false);
        et_email.setEnabled(false);
        et_password.setEnabled(false);
        et_address.setEnabled(false);

        cb_tracker.setEnabled(false);
        cb_tracker_visibility.setEnabled(false);
        cb_auto_punch_out.setEnabled(false);

        spn_fuel_type.setEnabled(false);
        et_mileage.setEnabled(false);
        rl_asset_group.setEnabled(false);
        rl_camera.setEnabled(false);
        rl_camera.setVisibility(View.GONE);
        spn_emp_manager.setEnabled(false);
    }

    @Override
    public void clickImage(MulImageData mulImageData, Uri imageUri) {
        uploadImage(imageUri);
    }

    @Override
    public void getDocument(MulImageData mulImageData, Intent intent) {

    }

    @Override
    public void getSignature(MulImageData mulImageData, Uri imageUri) {

    }

    @Override
    public void getSound(MulImageData mulImageData, Intent intent) {

    }

    /**
     * Asks for confirmation, then removes the photo. A newly picked photo is just dropped, falling
     * back to the stored thumb or the default icon, with no request. With only a stored thumb, the
     * default icon is shown and an update is sent at once with employeeSpecification.rthumb set to
     * true, plus the group when one is chosen.
     */
    @Override
    public void clickRemove() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (image != null && image.getKey() != null) {
                    image.setKey(null);
                    if (image.getValue() != null) {
                        Picasso.with(baseActivity).load(image.getValue()).fit()
                                .centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
                    } else {
                        iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_user));
                    }
                } else if (image != null && image.getValue() != null) {
                    iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_user));
                    assetTypeUpdate.put("employeeSpecification.rthumb", "true");
                    if (assetGroupId != null) {
                        assetTypeUpdate.put("assetGroupId", assetGroupId);
                    }
                    process(2);
                }
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils
                .getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.delete_profilre_image)), null)
                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

    }

    /**
     * Draws the filter editor in two steps. In edit mode it first rebuilds tagsDetailsFull from
     * the saved filters, looking up each stage's tag name and operation label in the filter
     * response. It then inflates an editor only for the CUSTOMER type, with tag and condition
     * spinners, a value area and an add button; stages of other types stay in tagsDetailsFull and
     * are still sent on save. An empty or null list hides the area.
     */
    private void filterView(final List<BroadcastFilters> typeTags, boolean editable) {
        if (assetCreateRequest_temp != null && assetCreateRequest_temp.getEmployeeSpecification().getFilter() != null
                && !assetCreateRequest_temp.getEmployeeSpecification().getFilter().isEmpty()
                && broadcastFilterResponse != null) {

            for (Map.Entry<String, List<BroadcastFilter>> stringListEntry : assetCreateRequest_temp.getEmployeeSpecification().getFilter().entrySet()) {
                Map<WorkFlowAuthentication, KeyValue> tagsDetail = new HashMap<>();
                Map.Entry<String, List<BroadcastFilter>> entry = stringListEntry;
                List<BroadcastFilter> tempList = entry.getValue();
                for (BroadcastFilters item : broadcastFilterResponse.getData()) {
                    if (item.getType().equals(entry.getKey().toString())) {
                        if (tempList != null) {
                            for (BroadcastFilter stage : tempList) {
                                // A stage whose tag id or operation is missing from the response
                                // keeps a null name or label.
                                KeyValue keyValue = new KeyValue();
                                for (BroadcastTags broadcastTags : item.getTags()) {
                                    if (stage.getTagId().equals(broadcastTags.getId())) {
                                        keyValue.setKey(broadcastTags.getName());
                                        break;
                                    }
                                }
                                for (KeyValue keyValue1 : item.getOperations()) {
                                    if (stage.getOperation().equals(keyValue1.getKey())) {
                                        keyValue.setValue(keyValue1.getValue());
                                        break;
                                    }
                                }
                                tagsDetail.put(new WorkFlowAuthentication(stage.getTagId(), stage.getOperation(), stage.getValues()), keyValue);
                            }
                            tagsDetailsFull.put(entry.getKey().toString(), tagsDetail);
                        }
                    }
                }
            }
        }
        ll_filter_view.removeAllViews();
        if (typeTags != null && typeTags.size() > 0) {
            ll_filter_view.setVisibility(View.VISIBLE);
            for (final BroadcastFilters item : typeTags) {
                if (item.getType().equals("CUSTOMER")) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_filter_view, null);
                    FontBoldTextView tv_filter_title = view.findViewById(R.id.tv_filter_title);
                    final LinearLayout ll_added_filter = view.findViewById(R.id.ll_added_filter);
                    LinearLayout ll_add_filter = view.findViewById(R.id.ll_add_filter);
                    final Spinner spn_tags = view.findViewById(R.id.spn_tags);
                    final Spinner spn_condition = view.findViewById(R.id.spn_condition);
                    final FlowLayout ll_add_tag_value = view.findViewById(R.id.ll_add_tag_value);
                    RelativeLayout rl_add_tag_value = view.findViewById(R.id.rl_add_tag_value);
                    ImageView iv_add_icon = view.findViewById(R.id.iv_add_icon);
                    FontButton btn_add = view.findViewById(R.id.btn_add);
                    // The map is keyed by type, so drawing again replaces the earlier CUSTOMER
                    // view.
                    filterView.put(item.getType(), view);

                    if (application.getConfig().getUi().isBg()) {
                        spn_tags.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        ll_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        spn_tags.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        ll_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    tv_filter_title.setText(item.getType() + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");

                    final List<BroadcastTags> broadcastTagList = new ArrayList<>();
                    // Tag spinner list: a placeholder first, then this type's tags. The adapter
                    // gets a copy, and stagesView keeps both in step, because spinner positions
                    // index broadcastTagList.
                    broadcastTagList.add(0, new BroadcastTags("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag))));
                    broadcastTagList.addAll(item.getTags());
                    final SpinnerDataAdapter customSpinnerAdapterType = new SpinnerDataAdapter(new ArrayList<Object>(broadcastTagList), 0, editable);
                    spn_tags.setAdapter(customSpinnerAdapterType);
                    customSpinnerAdapterType.notifyDataSetChanged();

                    final List<KeyValue> conditions = new ArrayList<>();
                    // The condition list starts with a placeholder, so spinner position p is
                    // operations index p - 1: with operations eq and ne, position 2 selects ne.
                    conditions.add(0, new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition)),
                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition))));
                    conditions.addAll(item.getOperations());
                    final SpinnerDataAdapter customSpinnerAdapterCondition = new SpinnerDataAdapter(new ArrayList<Object>(conditions), 1, editable);
                    spn_condition.setAdapter(customSpinnerAdapterCondition);
                    customSpinnerAdapterCondition.notifyDataSetChanged();

                    // Draws this type's pending values, or the empty hint.
                    buildValueData(ll_add_tag_value, item.getType());

                    // A non-editable editor hides adding values and stages and locks both
                    // spinners.
                    if (!editable) {
                        btn_add.setVisibility(View.GONE);
                        spn_tags.setEnabled(false);
                        spn_condition.setEnabled(false);
                        rl_add_tag_value.setVisibility(View.GONE);
                    }

                    // Adding a value needs a tag first, since the tag decides whether the value
                    // comes from a list or a text box.
                    rl_add_tag_value.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (spn_tags.getSelectedItemPosition() != 0) {
                                tagValuesDialog(broadcastTagList.get(spn_tags.getSelectedItemPosition()), ll_add_tag_value, item.getType());
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
                            }
                        }
                    });

                    // Draws the stages already present, which also removes their tags from the
                    // spinner.
                    stagesView(ll_added_filter, item.getType(), true, customSpinnerAdapterType, broadcastTagList, ll_add_filter, item.getTags());
                    btn_add.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Adds a stage only with a tag, a condition and at least one pending
                            // value. Pending values are copied so that clearing them afterwards
                            // does not empty the stage; the type's map is copied, extended and
                            // stored back; then the stage list is redrawn and the inputs reset.
                            if (spn_tags.getSelectedItemPosition() != 0) {
                                if (spn_condition.getSelectedItemPosition() != 0) {
                                    if (tagValues != null && tagValues.get(item.getType()) != null && tagValues.get(item.getType()).size() > 0) {
                                        List<String> tempList = new ArrayList<>();
                                        tempList.addAll(tagValues.get(item.getType()));
                                        Map<WorkFlowAuthentication, KeyValue> tagsDetail = new HashMap<>();
                                        if (tagsDetailsFull != null && tagsDetailsFull.get(item.getType()) != null) {
                                            tagsDetail.putAll(tagsDetailsFull.get(item.getType()));
                                        }
                                        tagsDetail.put(new WorkFlowAuthentication(broadcastTagList.get(spn_tags.getSelectedItemPosition()).getId(),
                                                        item.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getKey(), tempList),
                                                new KeyValue(broadcastTagList.get(spn_tags.getSelectedItemPosition()).getName(),
                                                        item.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getValue()));
                                        tagsDetailsFull.put(item.getType(), tagsDetail);
                                        stagesView(ll_added_filter, item.getType(), true, customSpinnerAdapterType, broadcastTagList,
                                                ll_add_filter, item.getTags());
                                        tagValues.get(item.getType()).clear();
                                        spn_tags.setSelection(0);
                                        spn_condition.setSelection(0);
                                        buildValueData(ll_add_tag_value, item.getType());
                                    } else {
                                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_tag_value)), Toast.LENGTH_SHORT);
                                    }
                                } else {
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_condition)), Toast.LENGTH_SHORT);
                                }
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
                            }
                        }
                    });

                    ll_filter_view.addView(view);
                }
            }
        } else {
            ll_filter_view.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the stage rows of one filter type, each with tag name, condition label and value
     * chips without remove buttons. Tags used by a stage are taken out of the tag spinner, and
     * when only the placeholder is left the add area is hidden. A type with no entry in
     * tagsDetailsFull leaves the container untouched; an empty map hides it.
     */
    private void stagesView(LinearLayout container, String type, boolean editable, SpinnerDataAdapter customSpinnerAdapterType, List<BroadcastTags> broadcastTagList, LinearLayout ll_add_filter, List<BroadcastTags> tags) {
        if (tagsDetailsFull.get(type) != null) {
            Map<WorkFlowAuthentication, KeyValue> tagsDetail = tagsDetailsFull.get(type);
            container.removeAllViews();
            if (!tagsDetail.isEmpty()) {
                container.setVisibility(View.VISIBLE);
                for (Map.Entry<WorkFlowAuthentication, KeyValue> entry : tagsDetail.entrySet()) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.workflow_stage_auth_view, null);
                    FontTextView tv_tags = view.findViewById(R.id.tv_tags);
                    FontTextView tv_condition = view.findViewById(R.id.tv_condition);
                    FlowLayout ll_add_tag_value = view.findViewById(R.id.ll_add_tag_value);
                    ll_add_tag_value.removeAllViews();
                    FontButton btn_remove = view.findViewById(R.id.btn_remove);
                    LinearLayout ll_add_stage = view.findViewById(R.id.ll_add_stage);
                    tv_tags.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    tv_condition.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    ll_add_tag_value.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    ll_add_stage.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    KeyValue keyValue = entry.getValue();
                    tv_tags.setText(keyValue.getKey());
                    tv_condition.setText(keyValue.getValue());
                    final WorkFlowAuthentication workFlowAuthentication = entry.getKey();
                    ll_add_tag_value.removeAllViews();
                    if (workFlowAuthentication != null && workFlowAuthentication.getValues() != null && !workFlowAuthentication.getValues().isEmpty()) {
                        for (final String value : workFlowAuthentication.getValues()) {
                            View tagValue = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                            TextView tv_geo_title = tagValue.findViewById(R.id.tv_geo_title);
                            tv_geo_title.setText(value);
                            ImageView iv_remove_geo = tagValue.findViewById(R.id.iv_remove_geo);
                            iv_remove_geo.setVisibility(View.GONE);
                            ll_add_tag_value.addView(tagValue);
                        }
                        // tags already used by a stage are taken out of the tag spinner
                        if (workFlowAuthentication.getTagId() != null && tags != null && !tags.isEmpty()) {
                            for (BroadcastTags item : tags) {
                                if (workFlowAuthentication.getTagId().equals(item.getId())) {
                                    broadcastTagList.remove(item);
                                    customSpinnerAdapterType.updateList(new ArrayList<Object>(broadcastTagList));
                                    customSpinnerAdapterType.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // The placeholder is recognised by its id; a list of one entry with
                            // that id means every tag is already used.
                            if (broadcastTagList.size() == 1 && broadcastTagList.get(0).getId().equals("12345")) {
                                ll_add_filter.setVisibility(View.GONE);
                            } else {
                                ll_add_filter.setVisibility(View.VISIBLE);
                            }
                        } else {
                            ll_add_filter.setVisibility(View.VISIBLE);
                        }
                    }

                    btn_remove.setVisibility(View.VISIBLE);
                    btn_remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Removing a stage puts its tag back at the end of the spinner list,
                            // drops the stage and redraws the type.
                            if (workFlowAuthentication != null && workFlowAuthentication.getTagId() != null) {
                                if (tags != null && !tags.isEmpty() && broadcastTagList != null) {
                                    for (BroadcastTags item : tags) {
                                        if (workFlowAuthentication.getTagId().equals(item.getId())) {
                                            broadcastTagList.add(item);
                                            customSpinnerAdapterType.updateList(new ArrayList<Object>(broadcastTagList));
                                            customSpinnerAdapterType.notifyDataSetChanged();
                                            tagsDetailsFull.get(type).remove(workFlowAuthentication);
                                            stagesView(container, type, true, customSpinnerAdapterType, broadcastTagList, ll_add_filter, tags);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
                    if (!editable) {
                        btn_remove.setVisibility(View.GONE);
                    }
                    container.addView(view);
                }
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Redraws the pending value chips of one type, each with a remove button behind a
     * confirmation; removal edits tagValues and redraws, and the loop runs over a copy. With no
     * values a centred placeholder text is shown, 40 dp high, which is 80 pixels on a screen of
     * density 2.
     */
    private void buildValueData(FlowLayout ll_add_tag_value, final String type) {
        ll_add_tag_value.removeAllViews();
        if (tagValues != null && !tagValues.isEmpty() && tagValues.get(type) != null && tagValues.get(type).size() > 0) {
            List<String> templateData = new ArrayList<>();
            templateData.addAll(tagValues.get(type));
            for (final String item : templateData) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                final TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(item);
                final ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                ll_add_tag_value.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                tagValues.get(type).remove(item);
                                buildValueData(ll_add_tag_value, type);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils
                                .getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + item, null)
                                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            TextView noValue = new TextView(baseActivity);
            noValue.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_value)));
            noValue.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            noValue.setGravity(Gravity.CENTER);
            noValue.setPadding(10, 10, 10, 10);
            noValue.setTextSize(15);
            FlowLayout.LayoutParams ll_distance = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40f * baseActivity.getResources().getDisplayMetrics().density));
            noValue.setLayoutParams(ll_distance);
            ll_add_tag_value.addView(noValue);
        }
    }

    /**
     * Opens the shared value dialog for one tag unless it is already showing. LIST tags offer a
     * spinner of the tag's values minus those already pending; NUMBER tags get a numeric text box,
     * other types a plain one. Add appends the value to this type's pending list, redraws the
     * chips and closes; cancel just closes.
     */
    private void tagValuesDialog(BroadcastTags broadcastTags, final FlowLayout ll_add_tag_value, final String type) {
        if (addTagValueDialog == null || !addTagValueDialog.isShowing()) {
            if (addTagValueDialog == null) {
                this.addTagValueDialog = new Dialog(baseActivity);
                addTagValueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // Content is set again on each open, so the views and listeners below are fresh and
            // bound to the current tag.
            addTagValueDialog.setContentView(R.layout.dialog_form_list_data);
            addTagValueDialog.show();
            LinearLayout ll_cancel = addTagValueDialog.findViewById(R.id.ll_cancel);
            final LinearLayout ll_add = addTagValueDialog.findViewById(R.id.ll_add);
            FontTextView tv_cancel = addTagValueDialog.findViewById(R.id.tv_cancel);
            FontTextView tv_add = addTagValueDialog.findViewById(R.id.tv_add);

            final FontEditTextView et_list_data = addTagValueDialog.findViewById(R.id.et_list_data);
            View view_divider = addTagValueDialog.findViewById(R.id.view_divider);
            final Spinner spn_list = addTagValueDialog.findViewById(R.id.spn_list);

            final List<String> spinnerData = new ArrayList<>();
            if (broadcastTags != null && broadcastTags.getType() != null) {
                if (broadcastTags.getType().equals(LIST)) {
                    FontBoldTextView tv_add_list_heading = addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_vlaue)));
                    spn_list.setVisibility(View.VISIBLE);
                    et_list_data.setVisibility(View.GONE);
                    List<String> templateValuesRemove = new ArrayList<>();
                    spinnerData.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_value)));
                    spinnerData.addAll(broadcastTags.getData());
                    // Values already pending are left out of the spinner, so the same list value
                    // cannot be added twice to one stage.
                    if (type != null && tagValues.get(type) != null) {
                        for (String item : tagValues.get(type)) {
                            for (String item1 : broadcastTags.getData()) {
                                if (item.equals(item1)) {
                                    templateValuesRemove.add(item1);
                                }
                            }
                        }
                    }
                    spinnerData.removeAll(templateValuesRemove);
                    final AddVehicleSpinnerAdapter customSpinnerAdapter = new AddVehicleSpinnerAdapter(spinnerData, baseActivity, true);
                    spn_list.setAdapter(customSpinnerAdapter);
                    customSpinnerAdapter.notifyDataSetChanged();
                } else {
                    FontBoldTextView tv_add_list_heading = addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_tag_value)));
                    spn_list.setVisibility(View.GONE);
                    et_list_data.setVisibility(View.VISIBLE);
                    if (broadcastTags.getType().equals(NUMBER)) {
                        et_list_data.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        et_list_data.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }

            String filterColor = null;
            if (application.getConfig().getUi().isBg()) {
                filterColor = application.getConfig().getUi().getColors().getHeader().getBg();
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                spn_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                filterColor = application.getConfig().getUi().getColors().getHeader().getSlider();
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                spn_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            // Button text is white on a dark theme color and black otherwise.
            if (filterColor != null && Utils.isColorDark(Color.parseColor(filterColor))) {
                tv_cancel.setTextColor(Color.WHITE);
                tv_add.setTextColor(Color.WHITE);
            } else {
                tv_cancel.setTextColor(Color.BLACK);
                tv_add.setTextColor(Color.BLACK);
            }

            ll_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addTagValueDialog.dismiss();
                }
            });

            ll_add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (broadcastTags != null && broadcastTags.getType() != null) {
                        if (broadcastTags.getType().equals(LIST)) {
                            if (spn_list.getSelectedItemPosition() != 0) {
                                List<String> tempList = new ArrayList<>();
                                if (tagValues != null && tagValues.get(type) != null) {
                                    tempList.addAll(tagValues.get(type));
                                }
                                // The position indexes spinnerData, the same list the adapter
                                // shows, so the prompt at 0 is never added.
                                tempList.add(spinnerData.get(spn_list.getSelectedItemPosition()));
                                tagValues.put(type, tempList);
                                buildValueData(ll_add_tag_value, type);
                                addTagValueDialog.dismiss();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_valid_value)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // The keyboard is closed before the text is read, so it does not stay
                            // open after the dialog closes.
                            View view = baseActivity.findViewById(android.R.id.content);
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            if (et_list_data.getText().length() > 0) {
                                List<String> tempList = new ArrayList<>();
                                if (tagValues != null && tagValues.get(type) != null) {
                                    tempList.addAll(tagValues.get(type));
                                }
                                tempList.add(et_list_data.getText().toString());
                                tagValues.put(type, tempList);
                                buildValueData(ll_add_tag_value, type);
                                addTagValueDialog.dismiss();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_en_valid_value)), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the address callback is used by this dialog.
     */
    @Override
    public void getLocation(String flag, GeoData geo, LinkedHashMap<String, Object> mapData) {
    }

    @Override
    public void getLocationAddress(GeoData locationAddress, LinkedHashMap<String, Object> mapData) {
        this.geo = locationAddress;
        tv_place_name.setText(locationAddress.getAddress());
        tv_place_name.setTextColor(Color.BLACK);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int permissionId) {
        return null;
    }

    /**
     * Network error, timeout and logout callbacks need no action here.
     */
    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onLogOut(int permissionId) {
    }

    /**
     * Result for request code 1 from confirmLocEnable: location is checked again, and the map
     * opens when it is now usable.
     */
    @Override
    public void onPermissionReceived(int code) {
        switch (code) {
            case 1:
                if (confirmLocEnable()) {
                    if (baseActivity instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) baseActivity).showOnLocMap(geo, instance, null);
                    } else if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).showOnLocMap(geo, instance, null);
                    }
                }
                break;
        }
    }
}
