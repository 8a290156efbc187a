/*
 * Runs the dialog that creates a broadcast, shows one read-only, or updates one; a broadcast has a
 * title, a description, an optional thumbnail, a type, tag filters and, for CUSTOMER types, role
 * filters. onCreate binds the views and requests the list of types (step 0). With a broadcastId,
 * that response then fetches the broadcast (step 2), and autoFillData refills the form; for
 * CUSTOMER it also asks for roles (step 4). The user builds one filter at a time in tagValues,
 * getTagData moves it into tagsDetails, and stagesView draws tagsDetails while keeping the tag
 * spinner's list in step. Saving runs validate, sendData, an optional image upload and then
 * sendDataWithoutPic, which sends a create (step 1) or an update (step 3); process starts each
 * step and onResponse handles its result.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.api.listeners.OnRole;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.BroadcastFilters;
import com.cyrobex.track.model.BroadcastTags;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.model.WorkFlowAuthentication;
import com.cyrobex.track.request.BroadcastRequest;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.BroadcastGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RoleResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The dialog implements the listener interfaces so it can pass itself as the callback for API
 * requests (process and onResponse), for the add-photo dialog (clickImage and clickRemove), for
 * image uploads (uploadSuccess and uploadError) and for the role picker (getRole).
 */
public class BroadcastDialog extends GenericDialog implements View.OnClickListener, APICallBack, OnAddPhoto, OnImageUpload, OnRole {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private ImageView iv_profile_pic;
    private RelativeLayout rl_camera;
    private MulImageData mulImageData;
    /**
     * Backing list of spn_tags. Index 0 is a hint entry with id "12345", followed by those tags of
     * the selected type that are not yet used by a filter. Because the adapter holds a copy,
     * spinner row p is tags index p, and onClick and getTagData read tags at the selected
     * position.
     */
    private List<BroadcastTags> tags;
    /**
     * Values collected for the tag now chosen in spn_tags. They are kept only until getTagData
     * stores them in tagsDetails, or until a new type or tag selection clears them.
     */
    private List<String> tagValues = new ArrayList<>();
    private Spinner spn_tags, spn_condition, spn_type;
    private FlowLayout ll_add_tag_value, ll_add_cust_role;
    private ProgressBar pb_loader;
    private FontEditTextView et_title, et_description;
    private LinearLayout ll_actions, ll_add_type, ll_type_data, ll_container, ll_add_type_data, ll_customer_role;
    /**
     * Adapter of spn_tags, kept in a field so stagesView and its remove buttons can give it a new
     * copy of tags whenever a tag is used or freed.
     */
    private SpinnerDataAdapter spinnerDataAdapter1;
    /**
     * Built anew before every create or update: in sendDataWithoutPic, in the action buttons and
     * in clickRemove. process reads it for steps 1 and 3, so it must be set before those steps
     * run.
     */
    private BroadcastRequest broadcastRequest;
    /**
     * The type entry selected in spn_type. Its tags and operations feed spn_tags and
     * spn_condition, and its getType() value is sent as the broadcast type.
     */
    private BroadcastFilters broadcastFilters;
    /**
     * Step 0 result, with a hint entry inserted at index 0. The rows of spn_type therefore match
     * the indexes of getData(), and autoFillData relies on that when it looks up the saved type.
     */
    private BroadcastFilterResponse broadcastFilterResponse;
    private FontTextView tv_broadcast_auth;
    /**
     * Null means create mode. Otherwise it holds the id that is fetched in step 2 and updated in
     * step 3, and it hides the spinner arrows.
     */
    private String broadcastId = null;
    /**
     * The retry prompt from uploadError. It is kept so that an older prompt is dismissed before a
     * new one is shown.
     */
    private ConfirmDialog newFragment;
    /**
     * Created once and reused on each tag value entry; tagValuesDialog resets its content view on
     * every opening.
     */
    private Dialog addTagValueDialog;
    /**
     * Filters added so far. The key carries what is sent (tag id, operation key, values) and the
     * value carries what is shown (tag name, operation label). As a HashMap it has no fixed order,
     * so the cards and the request filters follow hash order, not the order in which they were
     * added.
     */
    private Map<WorkFlowAuthentication, KeyValue> tagsDetails = new HashMap<>();
    private TextView header_title;
    private List<Role> roles = new ArrayList<>();
    /**
     * Ids of the chosen roles. Replaced by the server list in autoFillData and by a copy of the
     * picker's result in getRole; the remove icon on a chip shrinks it.
     */
    private List<String> selectRoles = new ArrayList<>();
    private ImageView iv_done;
    private RelativeLayout rl_add_cust_role;
    /**
     * Whether the broadcast may be changed. It stays true in create mode and is set from the
     * fetched broadcast in autoFillData. When false, role chips lose their remove icon and
     * stagesView stops showing the add row.
     */
    private boolean edit = true;

    /**
     * Casts the context to BaseActivity, so callers must pass one or the cast throws
     * ClassCastException. A null broadcastId opens the dialog in create mode.
     */
    public BroadcastDialog(Context context, String broadcastId) {
        super(context);

        // Window.requestFeature must run before any content is set, so it stays in the
        // constructor, ahead of the setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard closed when the dialog first opens, even though et_title may
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.broadcastId = broadcastId;
    }

    /**
     * Anonymous listeners below use instance, because inside them this would mean the listener
     * object and not the dialog.
     */
    private BroadcastDialog instance = this;

    /**
     * Binds and colors the views, then requests the types (step 0). The form itself is only made
     * visible by later response handling, and the spinner listeners tie type, tag and value
     * selection together.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_broadcast);
        View header_layout = findViewById(R.id.header_layout);
        ImageView header_home_logo = (ImageView) findViewById(R.id.btnHome);
        // All colors come from the app config as strings. Color.parseColor throws
        // IllegalArgumentException if a string is not a valid color.
        header_home_logo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        header_home_logo.setOnClickListener(this);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);

        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);

        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        tv_broadcast_auth = (FontTextView) findViewById(R.id.tv_broadcast_auth);
        iv_profile_pic.setOnClickListener(this);
        ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        et_title = (FontEditTextView) findViewById(R.id.et_title);
        RelativeLayout rl_description_box = (RelativeLayout) findViewById(R.id.rl_description_box);
        et_description = (FontEditTextView) findViewById(R.id.et_description);

        ll_type_data = (LinearLayout) findViewById(R.id.ll_type_data);
        ll_add_type_data = (LinearLayout) findViewById(R.id.ll_add_type_data);
        ll_add_type = (LinearLayout) findViewById(R.id.ll_add_type);
        spn_tags = (Spinner) findViewById(R.id.spn_tags);
        spn_condition = (Spinner) findViewById(R.id.spn_condition);
        ll_add_tag_value = (FlowLayout) findViewById(R.id.ll_add_tag_value);


        RelativeLayout rl_add_tag_value = (RelativeLayout) findViewById(R.id.rl_add_tag_value);
        rl_add_tag_value.setOnClickListener(this);
        FontButton btn_add = (FontButton) findViewById(R.id.btn_add);
        ll_actions = (LinearLayout) findViewById(R.id.ll_actions);

        btn_add.setOnClickListener(this);

        spn_type = (Spinner) findViewById(R.id.spn_type);
        ll_customer_role = (LinearLayout) findViewById(R.id.ll_customer_role);
        ll_add_cust_role = (FlowLayout) findViewById(R.id.ll_add_cust_role);
        rl_add_cust_role = (RelativeLayout) findViewById(R.id.rl_add_cust_role);
        rl_add_cust_role.setOnClickListener(instance);

        // Two color schemes: with isBg the header background color tints the fields and borders
        // and the slider color tints the camera icon; otherwise the two are swapped. Both branches
        // style the same views.
        if (application.getConfig().getUi().isBg()) {
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

            spn_tags.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView) findViewById(R.id.iv_add_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

            ll_add_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

            ll_add_cust_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ((ImageView) findViewById(R.id.iv_role_add_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_cust_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {

            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

            spn_tags.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView) findViewById(R.id.iv_add_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_tag_value.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_add_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

            ll_add_cust_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ((ImageView) findViewById(R.id.iv_role_add_icon)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_cust_role.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }

        // Requests the broadcast types. onResponse step 0 fills spn_type, and in create mode it
        // also reveals the form and the done button.
        process(0);


        // Changing the type discards every filter and pending value, because tagsDetails and
        // tagValues are cleared before anything else. Row 0 is the hint entry, so choosing it only
        // hides the type-specific section.
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                broadcastFilters = (BroadcastFilters) arg0.getItemAtPosition(arg2);
                tagsDetails.clear();
                tagValues.clear();
                if (arg2 != 0) {
                    ll_type_data.setVisibility(View.VISIBLE);
                    if (broadcastFilters != null && broadcastFilters.getType() != null) {
                        tags = new ArrayList<>();
                        // Hint row with the fixed id "12345"; stagesView checks for this id to
                        // tell when every real tag has been used.
                        tags.add(0, new BroadcastTags("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag))));
                        tags.addAll(broadcastFilters.getTags());

                        // A copy goes to the adapter, so later changes to tags reach the spinner
                        // only through updateList followed by notifyDataSetChanged.
                        spinnerDataAdapter1 = new SpinnerDataAdapter(new ArrayList<>(tags), 1, broadcastId);
                        spn_tags.setAdapter(spinnerDataAdapter1);
                        spinnerDataAdapter1.notifyDataSetChanged();

                        List<KeyValue> tempList = new ArrayList<KeyValue>();
                        // Condition hint row. Its key and value are both the localized hint text,
                        // so getTagData subtracts 1 from the selected row to index
                        // getOperations().
                        tempList.add(0, new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition))));
                        tempList.addAll(broadcastFilters.getOperations());

                        SpinnerDataAdapter mSpinnerDataAdapter = new SpinnerDataAdapter(new ArrayList<>(tempList), 2, broadcastId);
                        spn_condition.setAdapter(mSpinnerDataAdapter);
                        mSpinnerDataAdapter.notifyDataSetChanged();

                        // With the values and filters just cleared, this shows the empty value
                        // placeholder, hides the filter cards and, when editable, shows the add
                        // row again.
                        buildValueData();
                        stagesView(true);
                        // Only CUSTOMER types use role filters. The first time, roles are empty,
                        // so refreshStatusData(null) just shows the placeholder and step 4 loads
                        // the roles; later it redraws the chips from selectRoles.
                        if (broadcastFilters.getType().equals("CUSTOMER")) {
                            ll_customer_role.setVisibility(View.VISIBLE);

                            if (roles.isEmpty()) {
                                refreshStatusData(null);
                                process(4);
                            } else {
                                refreshStatusData(selectRoles);
                            }
                        } else {
                            ll_customer_role.setVisibility(View.GONE);
                        }

                    }

                } else {
                    ll_type_data.setVisibility(View.GONE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });
        // Loads no data; it only decides whether the values typed for the previous tag still apply
        // after a tag is picked.
        spn_tags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Pending values belong to one tag. They are kept only when the selected tag's id
                // equals the entry of broadcastFilters.getTags() that the row stands for (the
                // spinner's row 0 is the hint row, so row p is entry p - 1).
                BroadcastTags broadcastTags = (BroadcastTags) arg0.getItemAtPosition(arg2);
                // It is first time or first item
                if (arg2 == 0 || broadcastTags == null || broadcastTags.getId() == null || broadcastFilters == null || broadcastFilters.getTags() == null || broadcastFilters.getTags().size() <= 0) {
                    tagValues.clear();
                    buildValueData();

                } else {// it is item selection
                    // Example: the type has tags A, B and C, so the spinner shows hint, A, B, C.
                    // Picking B at row 2 compares it with getTags().get(1), which is B, so the
                    // values stay. Once A is used in a filter, the spinner shows hint, B, C.
                    // Picking B at row 1 now compares it with getTags().get(0), which is A, so the
                    // values are cleared.
                    if (broadcastTags == null || !broadcastTags.getId().equals(broadcastFilters.getTags().get(spn_tags.getSelectedItemPosition() - 1).getId())) {
                        tagValues.clear();
                        buildValueData();
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        // The header reads "update" when an existing broadcast is opened and "create" otherwise.
        // autoFillData may change it again to the detail title.
        if (broadcastId != null) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_broadcast)));
        }
    }

    /**
     * One handler for every clickable view set up in onCreate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Done runs validate, which leads through sendData to the create or update request.
            case R.id.iv_done:
                validate();
                break;
            // Opens the image viewer only if there is a picture. A newly picked local image is
            // passed as "path" and wins over the server image, which is passed as "data".
            case R.id.iv_profile_pic:
                if (mulImageData != null && (mulImageData.getUri() != null || mulImageData.getUrl() != null)) {
                    Intent imageViewer = new Intent(baseActivity, ImageViewer.class);
                    if (mulImageData.getUri() != null) {
                        imageViewer.putExtra("path", mulImageData.getUri().toString());
                    } else if (mulImageData.getUrl() != null) {
                        imageViewer.putExtra("data", mulImageData.getUrl());
                    }
                    baseActivity.startActivity(imageViewer);
                }
                break;
            case R.id.btnHome:
                dismiss();
                break;
            case R.id.header_home_logo:
                dismiss();
                break;
            // The value dialog needs a real tag. Row p of spn_tags is tags index p, so the
            // selected tag is read straight from tags.
            case R.id.rl_add_tag_value:
                if (spn_tags.getSelectedItemPosition() != 0)
                    tagValuesDialog(tags.get(spn_tags.getSelectedItemPosition()));
                else
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);

                break;
            case R.id.btn_add:
                getTagData();
                break;
            // The first flag is true only when the current picture is a server image with no local
            // replacement. The resulting choices come back through clickImage or clickRemove.
            case R.id.rl_camera:
                if (mulImageData != null && mulImageData.getUrl() != null && mulImageData.getUri() == null) {
                    baseActivity.showAddPhotoDialog(true, true, instance);
                } else {
                    baseActivity.showAddPhotoDialog(false, true, instance);
                }

                break;
            // The role picker opens only after step 4 has loaded roles; its selection comes back
            // through getRole.
            case R.id.rl_add_cust_role:
                if (roles != null && !roles.isEmpty())
                    baseActivity.showRoleListDialog(roles, instance, selectRoles);

                break;
        }
    }


    /**
     * Despite the name, nothing is uploaded here. The picked image goes through
     * ImagePickHelper.comparesImage, is stored in mulImageData with that uri and is previewed. The
     * upload happens in sendData when the user saves.
     */
    private void uploadImage(Uri path) {

        Uri uri = ImagePickHelper.comparesImage(path, baseActivity);

        mulImageData = new MulImageData(uri, ImagePickHelper.getPaths(), null, false, "IMAGE");

        Picasso.with(baseActivity).load(uri).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);

    }

    /**
     * Every response first hides the inline loader and closes the activity's generic loader. The
     * step-specific handling runs only when Utils.handleResponse accepts the response.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int step) {
        pb_loader.setVisibility(View.GONE);
        baseActivity.genericLoaderClose();
        if (Utils.handleResponse(this, apiError, genericResponse, baseActivity, step)) {
            switch (step) {
                case 0:
                    // Inserting the hint entry at index 0 keeps getData() aligned with the spinner
                    // rows, because the adapter below is built from the same list.
                    broadcastFilterResponse = (BroadcastFilterResponse) genericResponse;
                    broadcastFilterResponse.getData().add(0, new BroadcastFilters(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type))));
                    // In create mode the empty form is shown at once. With an id, the broadcast is
                    // fetched first (step 2), and the form appears once autoFillData, or for
                    // CUSTOMER the role response, has run.
                    if (broadcastId == null) {

                        iv_done.setVisibility(View.VISIBLE);
                        ll_container.setVisibility(View.VISIBLE);
                    } else {
                        process(2);
                    }

                    SpinnerDataAdapter spinnerDataAdapter = new SpinnerDataAdapter(new ArrayList<Object>(broadcastFilterResponse.getData()), 0, broadcastId);
                    spn_type.setAdapter(spinnerDataAdapter);
                    spinnerDataAdapter.notifyDataSetChanged();

                    break;
                case 2:
                    BroadcastGetResponse response = (BroadcastGetResponse) genericResponse;
                    if (response != null) {

                        autoFillData(response);
                    }
                    break;

                // Both a create and an update close the dialog and show the broadcast list. Step 3
                // is also used by the action buttons and by thumbnail removal, so those close the
                // dialog too.
                case 1:
                case 3:

                    if (genericResponse != null) {
                        instance.dismiss();
                        baseActivity.showBroadcastFragment();
                    }
                    break;

                // Stores the roles. In edit mode this is where a CUSTOMER broadcast's form becomes
                // visible, and the chips are drawn from the ids set by autoFillData. In create
                // mode the placeholder stays until the user picks roles.
                case 4:
                    RoleResponse roleResponse = (RoleResponse) genericResponse;
                    roles = new ArrayList<>();
                    roles.addAll(roleResponse.getData());
                    if (broadcastId != null) {
                        iv_done.setVisibility(View.VISIBLE);
                        ll_container.setVisibility(View.VISIBLE);

                        refreshStatusData(selectRoles);
                    }
                    break;
                default:
                    break;

            }
        }
    }


    /**
     * Starts the request for a step and names this dialog as the callback, so each result comes
     * back to onResponse with the same step number.
     */
    @Override
    public void process(int step) {
        switch (step) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().broadcastTags(instance, application.getCurrentUser(), step);
                break;
            // Steps 1 and 3 do not show pb_loader. For a save, sendData has already started the
            // activity's generic loader, and onResponse closes it.
            case 1:
                TrackAPIManager.getInstance().createBroadcast(instance, broadcastRequest, application.getCurrentUser(), step);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getBroadcast(instance, application.getCurrentUser(), broadcastId, step);
                break;
            case 3:
                TrackAPIManager.getInstance().updateBroadcast(instance, broadcastRequest, application.getCurrentUser(), broadcastId, step);
                break;
            case 4:
                pb_loader.setVisibility(View.VISIBLE);

                TrackAPIManager.getInstance().roleList(instance, application.getCurrentUser(), step);
                break;
            default:


        }
    }

    /**
     * Copies a fetched broadcast into the form. It runs only for step 2, after step 0 has filled
     * broadcastFilterResponse, so the type lookup below has a list to search.
     */
    private void autoFillData(final BroadcastGetResponse response) {

        tagsDetails.clear();
        et_title.setText(response.getTitle());
        et_description.setText(response.getDesc());

        if (response.getThumb() != null) {

            Picasso.with(baseActivity).load(response.getThumb()).fit().centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.ic_group_user)).transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);

            // Marks the picture as a server image (a URL with no uri). sendData then reuses the
            // URL instead of uploading again, and rl_camera offers the remove option.
            mulImageData = new MulImageData(null, response.getThumb(), true);
        }

        // For CUSTOMER the form stays hidden until the roles arrive. Step 4's response draws the
        // chips from selectRoles, so the ids from the server are stored here for that.
        if (response.getType() != null && response.getType().equals("CUSTOMER")) {
            ll_customer_role.setVisibility(View.VISIBLE);
            process(4);
            if (response.getRoleFilter() != null && !response.getRoleFilter().isEmpty())
                selectRoles = response.getRoleFilter();
        } else {
            iv_done.setVisibility(View.VISIBLE);
            ll_container.setVisibility(View.VISIBLE);
            ll_customer_role.setVisibility(View.GONE);
        }

        // Finds the spn_type row whose type matches the saved one. childposition counts from the
        // hint entry at 0, so it equals the spinner row. The type is then locked.
        if (response.getFilter() != null && broadcastFilterResponse != null) {
            int childposition = 0;
            for (final BroadcastFilters b : broadcastFilterResponse.getData()) {
                if (b.getType().equals(response.getType())) {
                    spn_type.setSelection(childposition);
                    spn_type.setEnabled(false);
                    // Setting the selection makes the spn_type listener run; it clears tagsDetails
                    // and creates spinnerDataAdapter1. The filters are therefore rebuilt in a
                    // Runnable posted 200 ms later, and the code relies on that delay so that the
                    // listener runs first and stagesView finds the adapter.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            for (BroadcastFilter bf : response.getFilter()) {
                                KeyValue operations = null;
                                String values = null;

                                // Turns the stored operation key and tag id back into their
                                // display labels by searching the type's lists. If no match is
                                // found, the label stays null.
                                if (bf.getOperation() != null) {
                                    for (KeyValue kv : b.getOperations()) {
                                        if (kv.getKey().equals(bf.getOperation())) {
                                            operations = kv;
                                            break;
                                        }
                                    }
                                }

                                if (bf.getTagId() != null) {
                                    for (BroadcastTags bt : b.getTags()) {
                                        if (bt.getId().equals(bf.getTagId())) {
                                            values = bt.getName();
                                            break;
                                        }
                                    }
                                }

                                List<String> valuesArray = new ArrayList<>();
                                if (bf.getValues() != null)
                                    valuesArray.addAll(bf.getValues());

                                tagsDetails.put(new WorkFlowAuthentication(bf.getTagId(), bf.getOperation(), valuesArray), new KeyValue(values, operations != null ? operations.getValue() : null));

                                // The cards are drawn once, when the map holds as many entries as
                                // the response has filters. isEdit decides whether they get remove
                                // buttons.
                                if (response.getFilter().size() == tagsDetails.size()) {
                                    stagesView(response.isEdit());
                                }
                            }
                        }
                    }, 200);
                }
                childposition++;
            }
        }
        edit = response.isEdit();
        // Read-only mode: it disables or hides every editing control, and it hides the filter
        // heading when there are no filters to show.
        if (!response.isEdit()) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.detail)));
            iv_done.setVisibility(View.GONE);
            rl_camera.setVisibility(View.GONE);
            et_title.setEnabled(false);
            et_description.setEnabled(false);
            spn_type.setEnabled(false);
            ll_add_type.setVisibility(View.GONE);
            if (response.getFilter() == null || response.getFilter() != null && response.getFilter().size() == 0) {
                tv_broadcast_auth.setVisibility(View.GONE);
            }
            rl_add_cust_role.setVisibility(View.GONE);
        } else {
            // In edit mode the type is locked, and the grey background shows that. Server-defined
            // actions, if any, become buttons.
            spn_type.setBackgroundColor(Color.LTGRAY);
            if (response.getActions() != null && response.getActions().size() > 0) {
                actionButtonView(response.getActions());
            }
        }

    }

    /**
     * Rebuilds the action buttons. Each one asks for confirmation and then sends an update whose
     * request holds only the action's key as status. Other form edits are not included, and on
     * success the dialog closes.
     */
    private void actionButtonView(List<KeyValue> actions) {
        ll_actions.removeAllViews();
        if (actions != null && actions.size() > 0) {
            ll_actions.setVisibility(View.VISIBLE);
            for (final KeyValue action : actions) {
                View button_view = LayoutInflater.from(baseActivity).inflate(R.layout.fom_button_view, null);

                FontButton fom_button_view = (FontButton) button_view.findViewById(R.id.btn);
                fom_button_view.setText(action.getValue());

                if (application.getConfig().getUi().isBg()) {
                    fom_button_view.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    fom_button_view.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getButtonText()));
                } else {
                    fom_button_view.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    fom_button_view.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getCommon().getButtonText()));
                }

                fom_button_view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

                            @Override
                            public void onYes() {
                                broadcastRequest = new BroadcastRequest();
                                broadcastRequest.setStatus(action.getKey());
                                process(3);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_to_proceed)), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
                ll_actions.addView(button_view);
            }

        }

    }

    /**
     * Draws one chip for each loaded role whose id is in roleFilter, in the order of roles, and
     * shows the placeholder when nothing is selected. Callers pass null only while roles is empty,
     * when the loop is skipped.
     */
    private void refreshStatusData(List<String> roleFilter) {
        ll_add_cust_role.removeAllViews();

        if (roles != null && !roles.isEmpty()) {
            for (final Role role : roles) {
                if (roleFilter.contains(role.getId())) {
                    View geoView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                    TextView tv_geo_title = (TextView) geoView.findViewById(R.id.tv_geo_title);
                    tv_geo_title.setText(role.getTitle());
                    ll_add_cust_role.addView(geoView);
                    if (!edit)
                        geoView.findViewById(R.id.iv_remove_geo).setVisibility(View.GONE);

                    geoView.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Removes the id from selectRoles itself and redraws from that same
                            // list, so the chip and the request data stay in step.
                            selectRoles.remove(role.getId());
                            refreshStatusData(selectRoles);
                        }
                    });
                }

            }

            if (roleFilter == null || roleFilter.isEmpty())
                noRoleSelect();
        } else {
            if (roleFilter == null || roleFilter.isEmpty())
                noRoleSelect();
        }

    }

    /**
     * Placeholder shown in the role area. It uses the hint text from the config when there is one,
     * otherwise a localized default. The height is 40 dp turned into pixels: at density 2.0 that
     * is 80 px. The padding is in raw pixels.
     */
    private void noRoleSelect() {
        FontTextView roleGet = new FontTextView(baseActivity);
        if (Utils.isNotEmpty(application.getConfig().getCustomer().getBroadcastRoleFilterHint())) {
            roleGet.setText(application.getConfig().getCustomer().getBroadcastRoleFilterHint());
        } else {
            roleGet.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_role)));
        }
        roleGet.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        roleGet.setGravity(Gravity.CENTER);
        roleGet.setTextSize(15f);
        roleGet.setPadding(13, 3, 3, 3);
        FlowLayout.LayoutParams layoutParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
        roleGet.setLayoutParams(layoutParam);
        ll_add_cust_role.addView(roleGet);
    }

    /**
     * Keeps a copy of the picker's list, so later chip removals change only this dialog's list and
     * not the caller's.
     */
    @Override
    public void getRole(List<String> selectRoles) {
        this.selectRoles = new ArrayList<>(selectRoles);
        refreshStatusData(selectRoles);
    }


    /**
     * One adapter for four kinds of row, chosen by type: 0 shows a BroadcastFilters type, 1 a
     * BroadcastTags name, 2 a KeyValue value and 3 a Role title. Row 0 is always drawn in the hint
     * color, which is why every list given to it starts with a hint entry.
     */
    public class SpinnerDataAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<Object> broadcastFilters;
        private int type;
        /**
         * A null id means create mode, in which the closed spinner shows a down arrow.
         */
        private String broadcastId;

        public SpinnerDataAdapter(List<Object> data, int type, String broadcastId) {
            this.broadcastFilters = data;
            this.type = type;
            this.broadcastId = broadcastId;
        }

        /**
         * Swaps in a new list without refreshing; callers follow it with notifyDataSetChanged.
         */
        private void updateList(List<Object> data) {
            this.broadcastFilters = data;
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

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built for every row and convertView is not reused. Each row is a
            // plain white text line whose label is picked by type.
            TextView textView = new TextView(baseActivity);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            textView.setTextSize(15);

            textView.setGravity(Gravity.LEFT);

            if (type == 0) {
                textView.setText(((BroadcastFilters) getItem(position)).getType());
            } else if (type == 1) {
                BroadcastTags tags = (BroadcastTags) getItem(position);
                textView.setText(tags.getName());
            } else if (type == 2) {
                KeyValue keyValue = (KeyValue) getItem(position);
                textView.setText(keyValue.getValue());
            } else if (type == 3) {
                textView.setText(((Role) getItem(position)).getTitle());
            }

            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }

            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));

            return textView;
        }

        /**
         * The closed spinner view. It is styled like the dropdown rows but has no white
         * background, and it shows the arrow only in create mode.
         */
        @Override
        public View getView(int position, View currentView, ViewGroup parent) {

            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.LEFT);
            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            textView.setTextSize(15);
            if (broadcastId == null)
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);

            if (type == 0) {
                textView.setText(((BroadcastFilters) getItem(position)).getType());
            } else if (type == 1) {
                BroadcastTags tags = (BroadcastTags) getItem(position);
                textView.setText(tags.getName());
            } else if (type == 2) {

                KeyValue keyValue = (KeyValue) getItem(position);
                textView.setText(keyValue.getValue());
            } else if (type == 3) {
                textView.setText(((Role) getItem(position)).getTitle());
            }


            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }

            return textView;
        }

    }

    /**
     * The picked path is all that is used; the passed image data is ignored.
     */
    @Override
    public void clickImage(MulImageData mulImageData, Uri path) {
        uploadImage(path);
    }

    @Override
    public Object getEntity(int i) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int i) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void getLocation(String fromTag, GeoData geoData, LinkedHashMap<String, Object> infoWindow) {

    }

    /**
     * After confirmation, asks the server to drop the thumbnail only if the current picture has a
     * URL. The request carries just the rThumb flag, and on success the dialog closes.
     */
    @Override
    public void clickRemove() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

            @Override
            public void onYes() {
                if (mulImageData != null && mulImageData.getUrl() != null) {
                    broadcastRequest = new BroadcastRequest();
                    broadcastRequest.setrThumb(true);
                    process(3);
                }
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.remove_thumb_confirm)), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    @Override
    public void getDocument(MulImageData mulImageData, Intent path) {

    }

    @Override
    public void getSignature(MulImageData mulImageData, Uri path) {

    }

    @Override
    public void getSound(MulImageData mulImageData, Intent path) {

    }

    /**
     * Receives the stored image data. With a URL present, the broadcast is sent with that URL as
     * its thumbnail. With only a local uri, the upload runs again. With neither, the loader is
     * closed and nothing is sent.
     */
    @Override
    public void uploadSuccess(MulImageData mulImageData) {
        this.mulImageData = mulImageData;
        if (mulImageData != null) {
            if (mulImageData.getUrl() != null) {
                sendDataWithoutPic(mulImageData.getUrl());
            } else if (mulImageData.getUri() != null) {
                // upload image to s3
                ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "broadcast");
            } else {
                baseActivity.genericLoaderClose();
            }
        } else {
            baseActivity.genericLoaderClose();
        }
    }

    /**
     * Closes the loader and replaces any earlier retry prompt with a new one. Retrying restarts
     * the loader and the upload, but only for an image with a local uri; declining leaves the form
     * as it is, unsaved.
     */
    @Override
    public void uploadError(final MulImageData mulImageData) {
        baseActivity.genericLoaderClose();
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }
        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (mulImageData != null && mulImageData.getUri() != null) {
                    baseActivity.genericLoaderStart();
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "broadcast");
                }

            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
        newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Redraws the value chips from a copy of tagValues, or a 40 dp placeholder when there are
     * none. Each chip's remove action confirms, removes the first equal string and redraws; with
     * values "5" and "5", one removal leaves one "5".
     */
    private void buildValueData() {

        ll_add_tag_value.removeAllViews();
        if (tagValues != null && !tagValues.isEmpty()) {
            List<String> deepCopyTagValues = new ArrayList<>();
            deepCopyTagValues.addAll(tagValues);

            for (final String tagValue : deepCopyTagValues) {
                View geoView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) geoView.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(tagValue);
                ImageView iv_remove_geo = (ImageView) geoView.findViewById(R.id.iv_remove_geo);
                ll_add_tag_value.addView(geoView);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

                            @Override
                            public void onYes() {
                                tagValues.remove(tagValue);
                                buildValueData();
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + tagValue, null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            TextView tv_geo_title = new TextView(baseActivity);
            tv_geo_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_value)));
            tv_geo_title.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv_geo_title.setGravity(Gravity.CENTER);
            tv_geo_title.setPadding(10, 10, 10, 10);
            tv_geo_title.setTextSize(15);

            FlowLayout.LayoutParams layoutParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            tv_geo_title.setLayoutParams(layoutParam);
            ll_add_tag_value.addView(tv_geo_title);
        }
    }

    /**
     * Saving needs a title and a real type (not row 0). A missing piece shows a toast and sends
     * nothing.
     */
    private void validate() {

        if (!et_title.getText().toString().isEmpty()) {
            if (spn_type.getSelectedItemPosition() == 0 || broadcastFilters == null) {

                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_pl_sl_type)), Toast.LENGTH_SHORT);
            } else {
                sendData();
            }
        } else {

            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
        }
    }


    /**
     * Starts the generic loader, which onResponse or uploadError closes. A new local image is
     * uploaded first, and the request follows from uploadSuccess; an existing URL is reused; with
     * no image the request is sent without a thumbnail.
     */
    private void sendData() {

        baseActivity.genericLoaderStart();

        if (mulImageData != null) {
            if (mulImageData.getUri() != null) {
                // upload image to s3
                ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "broadcast");

            } else if (mulImageData.getUrl() != null) {
                sendDataWithoutPic(mulImageData.getUrl());
            } else {
                sendDataWithoutPic(null);
            }
        } else {
            sendDataWithoutPic(null);
        }
    }

    /**
     * Builds the full create or update request from the form. The description is set only when it
     * is not empty, and each tagsDetails key becomes one filter.
     */
    private void sendDataWithoutPic(String image) {

        broadcastRequest = new BroadcastRequest();
        broadcastRequest.setTitle(et_title.getText().toString().trim());

        if (!et_description.getText().toString().isEmpty()) {
            broadcastRequest.setDesc(et_description.getText().toString().trim());
        }

        broadcastRequest.setType(broadcastFilters.getType());

        if (tagsDetails != null && !tagsDetails.isEmpty()) {
            List<BroadcastFilter> filter = new ArrayList<>();
            for (Map.Entry<WorkFlowAuthentication, KeyValue> entrySet : tagsDetails.entrySet()) {
                WorkFlowAuthentication wfa = entrySet.getKey();
                if (wfa != null) {
                    filter.add(new BroadcastFilter(wfa.getTagId(), wfa.getValues(), wfa.getOperation()));
                }
            }
            broadcastRequest.setFilter(filter);
        }


        // Role filters apply only to CUSTOMER and only once roles are loaded. Chosen ids are sent
        // as the filter; with none chosen, the role-filter flag is set to true instead. If roles
        // never loaded, neither field is set.
        if (broadcastFilters != null && broadcastFilters.getType().equals("CUSTOMER")) {
            if (roles != null && !roles.isEmpty()) {
                if (selectRoles != null && !selectRoles.isEmpty())
                    broadcastRequest.setRoleFilter(selectRoles);
                else
                    broadcastRequest.setRoleFilterR(true);
            }
        }

        if (image != null)
            broadcastRequest.setThumb(image);

        // The same request becomes an update (step 3) when an id exists and a create (step 1)
        // otherwise.
        if (broadcastId != null) {
            process(3);
        } else {
            process(1);
        }
    }

    /**
     * Adds the pending tag, condition and values as one filter. Each check shows a toast and
     * stops, in this order: tag, then condition, then at least one value.
     */
    private void getTagData() {

        if (spn_tags.getSelectedItemPosition() == 0) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);

        } else if (spn_condition.getSelectedItemPosition() == 0) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_condition)), Toast.LENGTH_SHORT);

        } else if (tagValues != null && tagValues.size() > 0) {
            List<String> deepCopyTagValues = new ArrayList<>();
            deepCopyTagValues.addAll(tagValues);
            // Condition row p maps to getOperations().get(p - 1) because of the hint row; for
            // example, row 2 is operation 1. The values are copied, so clearing tagValues below
            // does not empty the stored filter.
            tagsDetails.put(new WorkFlowAuthentication(tags.get(spn_tags.getSelectedItemPosition()).getId(), broadcastFilters.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getKey(), deepCopyTagValues), new KeyValue(tags.get(spn_tags.getSelectedItemPosition()).getName(), broadcastFilters.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getValue()));

            // Redrawing removes the used tag from spn_tags. Resetting both spinners to their hint
            // rows after that fires the tag listener, which clears the pending values again.
            stagesView(true);

            tagValues.clear();
            spn_tags.setSelection(0);
            spn_condition.setSelection(0);
            buildValueData();

        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_tag_value)), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Redraws every filter card from a copy of tagsDetails. While doing so it removes each used
     * tag from tags and the spinner, and it hides the add row once only the hint is left. For
     * example, tags of hint, A and B become just the hint after filters for A and B exist.
     */
    private void stagesView(boolean isEdit) {
        Map<WorkFlowAuthentication, KeyValue> deepCopyTagsDetails = new HashMap<>();
        deepCopyTagsDetails.putAll(tagsDetails);

        ll_add_type_data.removeAllViews();
        if (deepCopyTagsDetails != null && !deepCopyTagsDetails.isEmpty()) {
            ll_add_type_data.setVisibility(View.VISIBLE);
            for (Map.Entry<WorkFlowAuthentication, KeyValue> entrySet : deepCopyTagsDetails.entrySet()) {
                View stagesView = LayoutInflater.from(baseActivity).inflate(R.layout.workflow_stage_auth_view, null);
                FontTextView tv_tags = (FontTextView) stagesView.findViewById(R.id.tv_tags);
                FontTextView tv_condition = (FontTextView) stagesView.findViewById(R.id.tv_condition);
                FlowLayout ll_add_tag_value = (FlowLayout) stagesView.findViewById(R.id.ll_add_tag_value);
                ll_add_tag_value.removeAllViews();
                FontButton btn_remove = (FontButton) stagesView.findViewById(R.id.btn_remove);
                LinearLayout ll_add_stage = (LinearLayout) stagesView.findViewById(R.id.ll_add_stage);
                tv_tags.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                tv_condition.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                ll_add_tag_value.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                ll_add_stage.setBackground(Utils.getSelectorDrawable("#aaaaaa"));

                final KeyValue data = entrySet.getValue();
                tv_tags.setText(data.getKey());
                tv_condition.setText(data.getValue());

                final WorkFlowAuthentication auth = entrySet.getKey();

                ll_add_tag_value.removeAllViews();
                if (auth != null && auth.getValues() != null && !auth.getValues().isEmpty()) {
                    for (String value : auth.getValues()) {
                        View geoView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                        TextView tv_geo_title = (TextView) geoView.findViewById(R.id.tv_geo_title);
                        tv_geo_title.setText(value);
                        ImageView removeGeo = (ImageView) geoView.findViewById(R.id.iv_remove_geo);
                        removeGeo.setVisibility(View.GONE);
                        ll_add_tag_value.addView(geoView);
                    }

                    // Only tags of the current type are matched. The add row's visibility depends
                    // on the last card drawn.
                    if (auth.getTagId() != null && broadcastFilters != null && broadcastFilters.getTags() != null && !broadcastFilters.getTags().isEmpty()) {
                        for (BroadcastTags bt : broadcastFilters.getTags()) {
                            if (auth.getTagId().equals(bt.getId())) {
                                tags.remove(bt);
                                spinnerDataAdapter1.updateList(new ArrayList<Object>(tags));
                                spinnerDataAdapter1.notifyDataSetChanged();
                                break;
                            }
                        }
                        if (tags.size() == 1 && tags.get(0).getId().equals("12345")) {
                            ll_add_type.setVisibility(View.GONE);
                        } else {
                            ll_add_type.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_add_type.setVisibility(View.VISIBLE);
                    }
                }

                // The remove button appears only when editable: always true from the listeners and
                // getTagData, and the broadcast's edit flag from autoFillData.
                if (isEdit) {
                    btn_remove.setVisibility(View.VISIBLE);
                } else {
                    btn_remove.setVisibility(View.GONE);
                }

                btn_remove.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removing a filter puts its tag back at the end of tags, so it can be
                        // chosen again. It then drops the entry and redraws, which leaves the tag
                        // order changed.
                        if (auth != null && auth.getTagId() != null && broadcastFilters != null && broadcastFilters.getTags() != null && tags != null) {
                            for (BroadcastTags bt : broadcastFilters.getTags()) {
                                if (auth.getTagId().equals(bt.getId())) {
                                    tags.add(bt);
                                    spinnerDataAdapter1.updateList(new ArrayList<Object>(tags));
                                    spinnerDataAdapter1.notifyDataSetChanged();
                                    tagsDetails.remove(auth);
                                    stagesView(isEdit);
                                    break;
                                }
                            }
                        }

                    }
                });
                // The cards follow the HashMap's iteration order, not the order in which the
                // filters were added.
                ll_add_type_data.addView(stagesView);
            }
        } else {
            // With no filters the card list is hidden; the add row comes back only if the
            // broadcast can be edited.
            ll_add_type_data.setVisibility(View.GONE);
            if (edit)
                ll_add_type.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Opens the value entry for one tag and reuses a single Dialog; if it is already showing,
     * nothing happens. The content view is reset on each opening, so the views found below are
     * fresh and carry no text or listeners from a previous opening.
     */
    private void tagValuesDialog(final BroadcastTags data) {

        if (addTagValueDialog == null || !addTagValueDialog.isShowing()) {

            if (addTagValueDialog == null) {
                addTagValueDialog = new Dialog(baseActivity);
                addTagValueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            addTagValueDialog.setContentView(R.layout.dialog_form_list_data);
            addTagValueDialog.show();

            final LinearLayout ll_cancel = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_cancel);
            final LinearLayout ll_add = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_add);

            FontTextView tv_cancel = (FontTextView) addTagValueDialog.findViewById(R.id.tv_cancel);
            FontTextView tv_add = (FontTextView) addTagValueDialog.findViewById(R.id.tv_add);

            final FontEditTextView et_list_data = (FontEditTextView) addTagValueDialog.findViewById(R.id.et_list_data);
            View view_divider = addTagValueDialog.findViewById(R.id.view_divider);
            final Spinner spn_list = (Spinner) addTagValueDialog.findViewById(R.id.spn_list);

            List<String> enumData = new ArrayList<>();
            if (data != null && data.getType() != null) {
                // A LIST tag offers its fixed values in a spinner. Any other type gets a text
                // field, which uses the number keyboard for NUMBER tags.
                if (data.getType().equals("LIST")) {
                    FontBoldTextView tv_add_list_heading = (FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_vlaue)));
                    spn_list.setVisibility(View.VISIBLE);
                    et_list_data.setVisibility(View.GONE);
                    List<String> valueList = new ArrayList<>();

                    enumData.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_value)));
                    // The spinner shows a hint row followed by the tag's fixed values. Values
                    // already chosen are removed, so enumData positions match spinner positions.
                    enumData.addAll(data.getData());

                    // Collects the fixed values already in tagValues, so they can be removed and
                    // no value is offered twice. For example, data Red, Blue, Green with Blue
                    // chosen gives hint, Red, Green.
                    for (String tv : tagValues) {
                        for (String ld : data.getData()) {
                            if (tv.equals(ld)) {
                                valueList.add(ld);
                            }
                        }
                    }

                    // The same enumData list backs the adapter, so the spinner position read when
                    // Add is pressed indexes it directly.
                    enumData.removeAll(valueList);
                    AddVehicleSpinnerAdapter adapter = new AddVehicleSpinnerAdapter(enumData, baseActivity, true);
                    spn_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    FontBoldTextView tv_add_list_heading = (FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                    tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_tag_value)));
                    spn_list.setVisibility(View.GONE);
                    et_list_data.setVisibility(View.VISIBLE);

                    if (data.getType().equals("NUMBER")) {
                        et_list_data.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        et_list_data.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                }
            }

            // Tints the dialog with the same config color as the form. The button text is white on
            // a dark color and black otherwise.
            String txtColor = null;
            if (application.getConfig().getUi().isBg()) {
                txtColor = application.getConfig().getUi().getColors().getHeader().getBg();
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                spn_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                txtColor = application.getConfig().getUi().getColors().getHeader().getSlider();
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                spn_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            if (txtColor != null && Utils.isColorDark(Color.parseColor(txtColor))) {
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

                    // A tag with no type gets neither branch, so Add does nothing and the dialog
                    // stays open.
                    if (data != null && data.getType() != null) {
                        if (data.getType().equals("LIST")) {
                            // Row 0 is the hint, so it is refused. A chosen value is appended, the
                            // chips are redrawn and the dialog closes.
                            if (spn_list.getSelectedItemPosition() != 0) {
                                tagValues.add(enumData.get(spn_list.getSelectedItemPosition()));
                                buildValueData();
                                addTagValueDialog.dismiss();

                            } else {

                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_valid_value)), Toast.LENGTH_SHORT);
                            }

                        } else {

                            // Hides the keyboard before the dialog closes, so it does not stay on
                            // screen over the form.
                            if (baseActivity.findViewById(android.R.id.content) != null) {
                                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }

                            // Any non-empty text is accepted as typed, without trimming, and the
                            // same value can be added more than once.
                            if (et_list_data.getText().length() > 0) {

                                tagValues.add(et_list_data.getText().toString());
                                buildValueData();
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


}
