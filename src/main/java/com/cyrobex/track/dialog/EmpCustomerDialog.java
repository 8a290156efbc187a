/*
 * Shows a dialog form for creating, viewing or editing an employee customer record, or for sending
 * one of its status actions, and sends the result to the server through TrackAPIManager. Every
 * server call goes through process(requestType), and each reply comes back to onResponse with the
 * same code: 0 creates, 1 loads an existing record, 2 updates, 3 loads tag definitions and 4 sends
 * a chosen status action. Loading a record fills the fields, then shows the record's own tags or,
 * if it has none, asks for tag definitions before the scroll view is shown. The photo picker and
 * the map call back into this dialog, leaving the picture in image and the address in place;
 * sendData later copies both into the request.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.helper.TagHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.request.EmpCustomerRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetEmpCustomerResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailOrMobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Acts as its own API listener, photo receiver, location receiver and permission receiver, so each
 * reply and picker result lands back in this object.
 */
public class EmpCustomerDialog extends GenericDialog implements View.OnClickListener, APICallBack, OnAddPhoto, OnGetLocation, PermissionReceiver {

    private TextView header_title;
    private RelativeLayout rl_camera, rl_place;
    private ProgressBar pb_loader;
    private ImageView iv_profile_pic, iv_done, iv_arrow;
    private LinearLayout ll_tags;
    private AutoValidationEditText et_emp_cust_name, et_mobile, et_email;
    private ScrollView sv_root;
    private FontTextView tv_place_name;
    /**
     * Address chosen on the map or loaded from the server; it is sent only when it is non-null.
     */
    private GeoData place;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Tags that came with a loaded record; when this stays empty, onResponse falls back to asking
     * for tag definitions with code 3.
     */
    private List<TagList> assetTagList = new ArrayList<>();
    /**
     * Self-reference passed as the listener to every API and picker call; onResponse sets it to
     * null after dismissing on a successful save.
     */
    private EmpCustomerDialog instance = this;
    /**
     * Rebuilt on every submit in sendData, and on its own in clickRemove when only the server
     * thumbnail is removed, so no field carries over between requests.
     */
    private EmpCustomerRequest empCustomerRequest;
    /**
     * Null means the dialog creates a record; once set, submits update it and status actions
     * become possible. autoFillData overwrites it with the id the server returns.
     */
    private String emp_customer_id;
    /**
     * Decides whether the done button is shown, whether tags can be edited and whether
     * autoFillData locks the fields.
     */
    private Boolean edit;
    /**
     * Set once the tag views are built; sendData skips tag validation while it is still null.
     */
    private TagHelper tagHelper;
    private boolean detailScreen;
    /**
     * Callback used after a successful save; when it is null, onResponse refreshes the detail
     * fragment or opens the list fragment instead.
     */
    private OnSuccess onSuccess;
    /**
     * Key holds the encoded bitmap of a newly picked photo and value holds the thumbnail returned
     * by the server. Where a choice is made, the key is preferred, since it is the newer picture.
     */
    private KeyValue image;
    /**
     * Key of the action chosen in customerDelete; process(4) sends it with the id.
     */
    private String status;

    /**
     * Opens the form for a new record: emp_customer_id stays null, so onCreate asks for tag
     * definitions (code 3), and editing is always allowed.
     */
    public EmpCustomerDialog(Context context, OnSuccess onSuccess) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.onSuccess = onSuccess;
        image = new KeyValue();
        edit = true;
    }

    /**
     * Opens an existing record. A null edit argument means the caller leaves the choice to the
     * customer_update permission: edit becomes true only when that permission's view visibility is
     * VISIBLE. A non-null value is used as given.
     */
    public EmpCustomerDialog(Context context, String emp_customer_id, Boolean edit, boolean detailScreen) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.emp_customer_id = emp_customer_id;
        this.detailScreen = detailScreen;
        if (edit == null) {
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.customer_update)) == View.VISIBLE) {
                this.edit = true;
            } else {
                this.edit = false;
            }
        } else {
            this.edit = edit;
        }
        image = new KeyValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_emp_customer);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done = findViewById(R.id.iv_done);
        findViewById(R.id.header_home_logo).setOnClickListener(this);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        header_title = findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        ll_tags = findViewById(R.id.ll_tags);
        ImageView iv_camera_bg = findViewById(R.id.iv_camera_bg);
        ImageView iv_boarder = findViewById(R.id.iv_boarder);
        ImageView iv_camera = findViewById(R.id.iv_camera);
        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        rl_camera = findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        pb_loader = findViewById(R.id.pb_loader);
        et_emp_cust_name = findViewById(R.id.et_emp_cust_name);
        et_email = findViewById(R.id.et_email);
        et_email.setCustomValidator(new EmailOrMobileValidator());
        et_mobile = findViewById(R.id.et_mobile);
        rl_place = findViewById(R.id.rl_place);
        rl_place.setOnClickListener(this);
        iv_arrow = findViewById(R.id.iv_arrow);
        tv_place_name = findViewById(R.id.tv_place_name);
        sv_root = findViewById(R.id.sv_root);
        FontTextView tv_title_heading = findViewById(R.id.tv_title_heading);
        tv_title_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.company_name)) + "*");
        // When the config's bg flag is on, the header background colour tints the fields and icons
        // and the slider colour tints the camera glyph. Otherwise the two colours swap roles, so
        // the camera icon always contrasts with its backdrop.
        if (application.getConfig().getUi().isBg()) {
            et_emp_cust_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        } else {
            et_emp_cust_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_place.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_boarder.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // An id means an existing record, so the update title is shown and the record is fetched
        // (code 1). With no id, only the tag definitions are needed (code 3).
        if (emp_customer_id != null) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_emp_customer)));
            process(1);
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_emp_customer)));
            process(3);
        }
        // Tapping the picture opens a full-size viewer; showImageDialog does nothing when no
        // picture is set.
        iv_profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDialog();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.header_home_logo:
                dismiss();
                break;
            case R.id.iv_done:
                validate();
                break;
            case R.id.rl_camera:
                // The first argument to showAddPhotoDialog is true whenever either a new photo or
                // a server thumbnail exists, and false when the dialog has no picture.
                if (image != null && (image.getValue() != null || image.getKey() != null)) {
                    baseActivity.showAddPhotoDialog(true, true, instance);
                } else {
                    baseActivity.showAddPhotoDialog(false, true, instance);
                }
                break;
            case R.id.rl_place:
                // The map opens only when confirmLocEnable returns true. When it asks for
                // permission instead, onPermissionReceived opens the map later.
                if (confirmLocEnable()) {
                    baseActivity.showOnLocMap(place, instance, null);
                }
                break;
        }
    }

    /**
     * Asks for confirmation before sending a status action. The message is the localized prompt
     * followed by the action's label, and only a yes stores the action key and sends code 4.
     */
    private void customerDelete(KeyValue keyValue) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                status = keyValue.getKey();
                process(4);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_to)) + " " + keyValue.getValue(), null)
                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Compresses the picked image, keeps it as an encoded string in image's key so sendData sends
     * it as the thumbnail, and shows a rounded preview built from the same bitmap.
     */
    private void uploadImage(Uri uri) {
        Bitmap bitmap = ImagePickHelper.comparesBitmap(uri, baseActivity);
        if (image != null) {
            image.setKey(Utils.bitMapToString(bitmap));
        }
        Picasso.with(baseActivity).load(ImagePickHelper.getImageUri(baseActivity, bitmap)).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
    }

    /**
     * Returns true only when a usable location mode is reported. A mode of -1 registers this
     * dialog for the permission result and asks for fine location with request code 1. Off and
     * battery-saving modes show a dialog and return false, so for example battery-saving mode
     * never opens the map from here.
     */
    private boolean confirmLocEnable() {
        boolean visible = true;
        int mod = Utils.getLocationMode(baseActivity);
        if (mod == -1) {
            baseActivity.permissionReceived = this;
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            visible = false;
        } else if (mod == Settings.Secure.LOCATION_MODE_OFF) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled)), baseActivity);
            visible = false;
        } else if (mod == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode)), baseActivity);
            visible = false;
        }
        return visible;
    }

    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 1) {
            if (confirmLocEnable()) {
                baseActivity.showOnLocMap(place, instance, null);
            }

        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Both the blocking progress and the inline loader are hidden first, so the screen never
        // stays busy, whatever the outcome.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        switch (requestType) {
            // Create, update and status-action replies share one path. Only when handleResponse
            // accepts the reply is the dialog closed and exactly one follow-up chosen: the
            // caller's onSuccess, then a detail refresh when opened from the detail screen, and
            // otherwise the list fragment.
            case 0:
            case 2:
            case 4:
                if (Utils.handleResponse(instance, error, response, null, true, requestType)) {
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    if (onSuccess != null) {
                        onSuccess.success();
                    } else if (detailScreen) {
                        if (baseActivity.empCustomerDetailFragment != null) {
                            baseActivity.empCustomerDetailFragment.process(0);
                        }
                    } else {
                        baseActivity.showEmpCustomerFragment();
                    }
                }
                break;
            // A loaded record fills the form first, because autoFillData is what fills
            // assetTagList. The form shows those tags when any exist, or else asks for the tag
            // definitions.
            case 1:
                if (Utils.handleResponse(instance, error, response, null, requestType)) {
                    autoFillData((GetEmpCustomerResponse) response);
                    if (assetTagList != null && !assetTagList.isEmpty()) {
                        showVisibilityTag(assetTagList);
                    } else {
                        process(3);
                    }
                }
                break;
            case 3:
                if (Utils.handleResponse(instance, error, response, null, requestType)) {
                    showVisibilityTag(((TagResponse) response).getData());
                }
                break;
        }

    }

    /**
     * Shows the form's scroll view only once tags are ready, then builds the tag views with the
     * current edit flag.
     */
    private void showVisibilityTag(List<TagList> tagLists) {
        sv_root.setVisibility(View.VISIBLE);
        formDetailsView(tagLists, ll_tags, edit);
    }

    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empCustomerCreate(instance, empCustomerRequest, application.getCurrentUser(), requestType);
                break;
            case 1:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getEmpCustomer(instance, application.getCurrentUser(), emp_customer_id, requestType);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empCustomerUpdate(instance, empCustomerRequest, application.getCurrentUser(), emp_customer_id, requestType);
                break;
            case 3:
                pb_loader.setVisibility(View.VISIBLE);
                // Asks for the tag definitions that belong to employee customers.
                TrackAPIManager.getInstance().tagSearchList(instance, application.getCurrentUser(), "EMP_CUSTOMER", requestType);
                break;
            case 4:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empCustDelete(instance, application.getCurrentUser(), emp_customer_id, status, requestType);
                break;
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * The done button is only ever made visible here, never hidden. Old tag views are removed
     * first, so rebuilding after a second load does not duplicate them.
     */
    private void formDetailsView(List<TagList> tagLists, LinearLayout ll_tags, boolean editable) {
        if (editable) {
            iv_done.setVisibility(View.VISIBLE);
        }
        ll_tags.removeAllViews();
        // tags are built read-only when the form is not editable
        tagHelper = new TagHelper(baseActivity).buildView(tagLists, ll_tags, ll_tags, !editable);

    }

    /**
     * A newly picked photo is sent to the viewer as encoded bitmap data under bitmapData, taking
     * priority over the server thumbnail, which goes under data.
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

    @Override
    public Object getEntity(int code) {
        return null;
    }

    @Override
    public void getSound(MulImageData data, Intent intent) {

    }

    @Override
    public void getDocument(MulImageData data, Intent intent) {

    }

    @Override
    public void getSignature(MulImageData data, Uri contactUri) {

    }

    @Override
    public void getLocation(String reLocation, GeoData place, LinkedHashMap<String, Object> response) {

    }

    @Override
    public void getLocationAddress(GeoData place, LinkedHashMap<String, Object> response) {
        this.place = place;
        tv_place_name.setText(this.place.getAddress());
        tv_place_name.setTextColor(Color.BLACK);
    }

    @Override
    public void clickImage(MulImageData data, Uri data1) {
        uploadImage(data1);
    }

    @Override
    public void clickRemove() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (image != null && image.getKey() != null) {
                    image.setKey(null);
                    if (image.getValue() != null) {
                        Picasso.with(baseActivity).load(image.getValue()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
                    } else {
                        iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_user));
                    }
                } else if (image != null && image.getValue() != null) {
                    iv_profile_pic.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_user));
                    empCustomerRequest = new EmpCustomerRequest();
                    empCustomerRequest.setRemoveThumb(true);
                    process(2);
                }
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.delete_profilre_image)), null)
                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }


    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Builds one button per server-supplied action and hides the horizontal strip when the list is
     * null or empty. Each button only acts when a record id is set.
     */
    private void actionView(List<KeyValue> actions, LinearLayout layout, HorizontalScrollView hs_view) {
        layout.removeAllViews();
        if (actions != null && !actions.isEmpty()) {
            hs_view.setVisibility(View.VISIBLE);
            for (final KeyValue keyValue : actions) {

                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View view_action_status_btn = inflater.inflate(R.layout.sign_up_status_item, null);
                FontButton btn_action = view_action_status_btn.findViewById(R.id.btn_action);
                btn_action.setText(keyValue.getValue());
                btn_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (emp_customer_id != null) {
                            customerDelete(keyValue);
                        }
                    }
                });
                layout.addView(view_action_status_btn);
            }
        } else {
            hs_view.setVisibility(View.GONE);
        }
    }


    /**
     * Copies a loaded record into the form. The address is restored only when the address,
     * latitude and longitude are all present, so a partial location leaves place null. Tags are
     * cleared before copying, so a repeated load does not duplicate them.
     */
    private void autoFillData(GetEmpCustomerResponse response) {
        if (response != null) {
            emp_customer_id = response.getId();
            HorizontalScrollView hs_view = findViewById(R.id.horizontal_scrollview);
            LinearLayout ll_actions = findViewById(R.id.ll_actions);
            actionView(response.getActions(), ll_actions, hs_view);
            LinearLayout lp_status = findViewById(R.id.ll_status);
            FontTextView tv_status = findViewById(R.id.tv_status);
            if (response.getStatus() != null) {
                lp_status.setVisibility(View.VISIBLE);
                tv_status.setText(response.getStatus());
            } else {
                lp_status.setVisibility(View.GONE);
            }
            et_emp_cust_name.setText(response.getName());
            et_mobile.setText(response.getMobile());
            et_email.setText(response.getEmail());
            if (response.getAddress() != null && response.getLat() != null && response.getLng() != null) {
                tv_place_name.setText(response.getAddress());
                tv_place_name.setTextColor(Color.BLACK);
                place = new GeoData(response.getLat(), response.getLng(), response.getAddress());
            }
            // The thumbnail address is stored as image's value, which the viewer, the remove flow
            // and sendData fall back on when no new photo was picked.
            if (response.getThumb() != null) {
                image.setValue(response.getThumb());
                Picasso.with(baseActivity).load(response.getThumb()).centerCrop().fit().placeholder(baseActivity.getResources().getDrawable(R.drawable.default_user)).transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
            }
            assetTagList.clear();
            assetTagList.addAll(response.getTag());
            // A read-only record hides the done button and the camera row and disables every field
            // and the place row. This leaves tags as the only part built by formDetailsView, which
            // also honours edit.
            if (!edit) {
                iv_done.setVisibility(View.GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_customer)));
                rl_camera.setVisibility(View.GONE);
                et_mobile.setEnabled(false);
                et_emp_cust_name.setEnabled(false);
                et_email.setEnabled(false);
                rl_place.setEnabled(false);
                iv_arrow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The name is required. The email field is optional, but when filled it must pass its
     * EmailOrMobileValidator before anything is sent.
     */
    private void validate() {
        if (!et_emp_cust_name.getText().toString().isEmpty()) {
            if (!et_email.getText().toString().isEmpty()) {
                if (et_email.hasValidInput()) {
                    sendData();
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_email)), Toast.LENGTH_SHORT);
                }
            } else {
                sendData();
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_empty_company)), Toast.LENGTH_SHORT);
        }
    }

    private void sendData() {
        // The tag helper fills this map as it validates. An invalid tag stops the submit, and no
        // tag check runs when the tag views were never built.
        LinkedHashMap<String, String> tags = new LinkedHashMap<>();
        boolean validated = true;
        if (tagHelper != null) {
            validated = tagHelper.validate(tags);
        }
        if (validated) {
            empCustomerRequest = new EmpCustomerRequest();
            empCustomerRequest.setName(et_emp_cust_name.getText().toString().trim());
            // Mobile and email are added only when their fields are not empty, so blank fields are
            // left out of the request.
            if (!et_mobile.getText().toString().isEmpty()) {
                empCustomerRequest.setMobile(et_mobile.getText().toString().trim());
            }
            if (!et_email.getText().toString().isEmpty()) {
                empCustomerRequest.setEmail(et_email.getText().toString().trim());
            }
            if (place != null) {
                empCustomerRequest.setAddress(place.getAddress());
                empCustomerRequest.setLat(place.getLat());
                empCustomerRequest.setLng(place.getLng());
            }
            // A new photo wins over the server thumbnail. With neither present, no thumbnail is
            // set.
            if (image != null && image.getKey() != null) {
                empCustomerRequest.setThumb(image.getKey());
            } else if (image != null && image.getValue() != null) {
                empCustomerRequest.setThumb(image.getValue());
            }
            if (tags.size() > 0) {
                empCustomerRequest.setTags(tags);
            }
            // The record id picks the request: update (code 2) when it exists and create (code 0)
            // when it does not.
            if (emp_customer_id != null) {
                process(2);
            } else {
                process(0);
            }
        }
    }
}
