/*
 * Runs a dialog that adds, shows or edits a driver record, with helper and attendant fields, a
 * status and a profile photo. With a driver id it hides the form, fetches the record (request 1)
 * and fills the fields from the reply; without one it opens an empty add form. Tapping done or
 * confirming a status action runs validate, which builds a DriverRequest and either sends it
 * (create 0 or update 2) or first uploads a newly picked photo, whose uploadSuccess callback calls
 * validate again. onResponse handles all three request codes, filling the form after a fetch and,
 * after a save, setting Constants.REFRESH_DATA and closing the dialog.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.request.DriverRequest;
import com.cyrobex.track.response.DriverGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.MobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The dialog is its own callback target for API replies (APICallBack), photo picking (OnAddPhoto)
 * and image uploads (OnImageUpload), so all these flows report back into the methods below.
 */
public class DriverDialog extends GenericDialog implements APICallBack, OnAddPhoto, OnImageUpload {

    private RelativeLayout rl_camera, rl_done;
    private FragmentActivity baseActivity;
    private ProgressBar pb_loader;
    private LinearLayout ll_actions;
    /**
     * Self-reference for use inside anonymous listeners and as the callback passed to the API and
     * upload helpers; onResponse sets it to null after a successful save closes the dialog.
     */
    private DriverDialog instance = this;
    private ImageView iv_driver_pic;
    /**
     * Holds the current photo: a local Uri that has not been uploaded yet, or the remote URL taken
     * from a fetched record; null when there is no photo.
     */
    private MulImageData mulImageData;
    private FontBoldTextView tv_header_title;
    private FontEditTextView et_name, et_address,
            et_helper_name, et_attendant_name;
    private AutoValidationEditText et_contact, et_he_contact;
    private ScrollView sv_container;
    /**
     * Rebuilt on each validate pass and read by process for create and update calls.
     */
    private DriverRequest driverRequest;
    private ImageView iv_he_contact;
    private FloatingActionButton fab_call;
    /**
     * The retry dialog shown after a failed upload; kept so an older one is dismissed before a new
     * one is shown.
     */
    private ConfirmDialog newFragment;
    /**
     * Edit permission; null is treated like false, which makes a fetched record read-only in
     * autoFillData.
     */
    private Boolean update;

    private TrackApplication application;
    /**
     * Null means add mode; set means the record is fetched on open and later saves go out as
     * updates.
     */
    private String driver_id;

    /**
     * The context must be a FragmentActivity and its application a TrackApplication, otherwise the
     * casts below throw ClassCastException.
     */
    public DriverDialog(@NonNull Context context, String driver_id, Boolean update) {
        super(context);
        // requestFeature has to run before any content is set, which is why it is here and not in
        // onCreate after setContentView.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.driver_id = driver_id;
        this.update = update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_driver);

        pb_loader = findViewById(R.id.pb_loader);
        ll_actions = findViewById(R.id.ll_actions);
        iv_driver_pic = findViewById(R.id.iv_driver_pic);
        ImageView iv_boarder = findViewById(R.id.iv_boarder);
        rl_camera = findViewById(R.id.rl_camera);
        ImageView iv_camera_bg = findViewById(R.id.iv_camera_bg);
        ImageView iv_camera = findViewById(R.id.iv_camera);
        ImageView iv_dismiss = findViewById(R.id.iv_dismiss);
        rl_done = findViewById(R.id.rl_done);
        ImageView iv_fill_done = findViewById(R.id.iv_fill_done);
        ImageView iv_done = findViewById(R.id.iv_done);
        tv_header_title = findViewById(R.id.tv_header_title);
        ImageView iv_name_icon = findViewById(R.id.iv_name_icon);
        et_name = findViewById(R.id.et_name);
        ImageView iv_contact_icon = findViewById(R.id.iv_contact_icon);
        et_contact = findViewById(R.id.et_contact);
        // Gives the contact field a mobile-number validator; validate later checks it through
        // hasValidInput.
        et_contact.setCustomValidator(new MobileValidator());
        ImageView iv_address_icon = findViewById(R.id.iv_address_icon);
        et_address = findViewById(R.id.et_address);
        sv_container = findViewById(R.id.sv_container);
        fab_call = findViewById(R.id.fab_call);
        RelativeLayout rl_overlay = findViewById(R.id.rl_overlay);
        et_helper_name = findViewById(R.id.et_helper_name);
        et_he_contact = findViewById(R.id.et_he_contact);
        et_he_contact.setCustomValidator(new MobileValidator());
        et_attendant_name = findViewById(R.id.et_attendant_name);
        iv_he_contact = findViewById(R.id.iv_he_contact);

        String primary, secondary;

        // The header colours swap roles with the isBg flag: when it is true, primary is the header
        // bg colour and secondary the slider colour; when false, the other way round.
        // Color.parseColor throws IllegalArgumentException if either config string is not a valid
        // colour.
        if (application.getConfig().getUi().isBg()) {
            primary = application.getConfig().getUi().getColors().getHeader().getBg();
            secondary = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            primary = application.getConfig().getUi().getColors().getHeader().getSlider();
            secondary = application.getConfig().getUi().getColors().getHeader().getBg();
        }

        rl_overlay.setBackgroundColor(Color.parseColor(primary));

        iv_boarder.setColorFilter(Color.parseColor(secondary));
        iv_camera_bg.setColorFilter(Color.parseColor(secondary));
        iv_camera.setColorFilter(Color.parseColor(primary));
        iv_done.setColorFilter(Color.parseColor(primary));
        iv_dismiss.setColorFilter(Color.parseColor(secondary));
        iv_fill_done.setColorFilter(Color.parseColor(secondary));
        iv_he_contact.setColorFilter(Color.parseColor(primary));
        tv_header_title.setTextColor(Color.parseColor(secondary));

        fab_call.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(primary)));
        fab_call.setColorFilter(Color.parseColor(secondary));

        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        rl_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null status means the form is saved without a status change; status actions
                // pass their key instead.
                validate(null);
            }
        });


        rl_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo picker only opens when the host is a BaseActivity or
                // AssetDetailActivity; for any other host the tap does nothing.
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                } else if (baseActivity instanceof AssetDetailActivity) {
                    ((AssetDetailActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                }
            }
        });

        iv_driver_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageDialog();
            }
        });

        // Edit or view mode: the form stays hidden behind the loader until the fetch reply arrives
        // in onResponse. The title set here may later be replaced by the read-only title in
        // autoFillData.
        if (driver_id != null) {
            tv_header_title.setText(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.update_driver)));
            sv_container.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);

            process(1);
        } else {
            sv_container.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);

            tv_header_title.setText(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.add_driver)));
        }

        // The school-user section is shown in every mode.
        findViewById(R.id.ll_school_user).setVisibility(View.VISIBLE);

        iv_he_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contact = et_he_contact.getText().toString().trim();

                // Dials only once the trimmed helper number has at least 10 characters.
                if (!contact.isEmpty() && contact.length() >= 10) {
                    Utils.calling(contact, baseActivity);
                }
            }
        });

        et_he_contact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String contact = s.toString();
                // Uses the raw, untrimmed text, so "98765 4321" (10 characters) already shows the
                // call icon, while a 9-character entry hides it.
                if (contact.length() >= 10) {
                    iv_he_contact.setVisibility(View.VISIBLE);
                } else {
                    iv_he_contact.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Opens the viewer only when there is an image. A local Uri wins over a URL and is sent as the
     * "path" extra, while a URL goes in the "data" extra.
     */
    private void showImageDialog() {
        if (mulImageData != null && (mulImageData.getUri() != null || mulImageData.getUrl() != null)) {
            Intent intent = new Intent(baseActivity, ImageViewer.class);

            if (mulImageData.getUri() != null) {
                intent.putExtra("path", mulImageData.getUri().toString());
            } else if (mulImageData.getUrl() != null) {
                intent.putExtra("data", mulImageData.getUrl());
            }
            baseActivity.startActivity(intent);
        }
    }

    /**
     * Checks the form in order (name, contact, optional helper number), then builds a
     * DriverRequest and chooses between uploading the photo, creating and updating. The done
     * button is disabled right away so a second tap can't start a second save, and each failure
     * branch enables it again.
     */
    private void validate(String status) {
        rl_done.setEnabled(false);
        // The name is checked untrimmed, so a name of only spaces passes here even though a
        // trimmed value is stored.
        if (!et_name.getText().toString().isEmpty()) {
            if (!et_contact.getText().toString().isEmpty() && et_contact.hasValidInput()) {

                boolean done = true;

                // The helper number is optional, but once anything is typed it must pass the
                // validator or the save stops with a toast.
                if (!et_he_contact.getText().toString().isEmpty()) {
                    if (!et_he_contact.hasValidInput()) {
                        done = false;
                        GenericToast.getInstance(baseActivity)
                                .show("Please enter valid helper number", Toast.LENGTH_SHORT);
                    }
                }
                if (done) {
                    // Starts the host's loader; it stays open during a photo upload and is closed
                    // by onResponse or uploadError.
                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).genericLoaderStart();
                    } else if (baseActivity instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) baseActivity).genericLoaderStart();
                    }

                    driverRequest = new DriverRequest();
                    driverRequest.setName(et_name.getText().toString().trim());
                    driverRequest.setContact(et_contact.getText().toString().trim());

                    // Optional fields are set only when non-empty, so empty inputs are left unset
                    // on the request.
                    if (!et_address.getText().toString().isEmpty()) {
                        driverRequest.setAddress(et_address.getText().toString().trim());
                    }

                    if (!et_helper_name.getText().toString().isEmpty()) {
                        driverRequest.setHelperName(et_helper_name.getText().toString().trim());
                    }

                    if (!et_he_contact.getText().toString().isEmpty()) {
                        driverRequest.setHelperNo(et_he_contact.getText().toString().trim());
                    }

                    if (!et_attendant_name.getText().toString().isEmpty()) {
                        driverRequest.setAttendantName(et_attendant_name.getText().toString().trim());
                    }

                    if (Utils.isNotEmpty(status)) {
                        driverRequest.setStatus(status);
                    }

                    if (mulImageData != null) {

                        // A local Uri means a newly picked photo. It is uploaded first, and the
                        // status is stored on the image data so uploadSuccess can hand it back to
                        // validate when it runs again.
                        if (mulImageData.getUri() != null) {

                            if (Utils.isNotEmpty(status)) {
                                mulImageData.setStatus(status);
                            }

                            ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData,
                                    "driver/profile");
                        } else {
                            if (mulImageData.getUrl() != null) {
                                if (driver_id != null) {
                                    // For an existing driver, the thumb goes out as JSON of a
                                    // MultiplePicture made from the action type and URL; for a new
                                    // driver it is the bare URL string.
                                    driverRequest.setThumb(new Gson().toJson(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl())));
                                    process(2);
                                } else {
                                    driverRequest.setThumb(mulImageData.getUrl());
                                    process(0);
                                }
                            } else {
                                // No photo to send: the request goes out with only the field
                                // values.
                                if (driver_id != null) {
                                    process(2);
                                } else {
                                    process(0);
                                }
                            }

                        }
                    } else {
                        if (driver_id != null) {
                            process(2);
                        } else {
                            process(0);
                        }
                    }
                } else {
                    rl_done.setEnabled(true);
                }
            } else {
                rl_done.setEnabled(true);
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_contact)), Toast.LENGTH_SHORT);
            }
        } else {
            rl_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_name)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // This cleanup runs for every reply, success or error: the form shows again, done is
        // re-enabled and the host loader closes.
        pb_loader.setVisibility(View.GONE);
        sv_container.setVisibility(View.VISIBLE);
        rl_done.setEnabled(true);
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderClose();
        }

        // Results are dispatched only when Utils.handleResponse returns true for this error and
        // response.
        if (Utils.handleResponse(this, error, response, null, true, requestType)) {
            switch (requestType) {
                case 1:
                    // A fetch reply is cast to DriverGetResponse, so the driverGet call must
                    // answer with that type.
                    DriverGetResponse driver = (DriverGetResponse) response;

                    sv_container.setVisibility(View.VISIBLE);
                    pb_loader.setVisibility(View.GONE);

                    autoFillData(driver);
                    break;
                case 0:
                case 2:
                    // After a create or update, REFRESH_DATA is set to true (process cleared it
                    // before the call). The isShowing check skips the dismiss when the dialog has
                    // already closed.
                    if (response != null) {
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

    private void autoFillData(DriverGetResponse driver) {
        // Adopts the id from the server reply, so a later save updates this record.
        driver_id = driver.getId();

        et_name.setText(driver.getName());
        // Each setSelection moves the cursor to the end of the text just filled in.
        et_name.setSelection(et_name.getText().length());

        if (driver.getAddress() != null) {
            et_address.setText(driver.getAddress());
            et_address.setSelection(et_address.getText().length());
        }

        if (driver.getHelperName() != null) {
            et_helper_name.setText(driver.getHelperName());
            et_helper_name.setSelection(et_helper_name.getText().length());
        }

        // Uses Utils.isNotEmpty, not a null check, so an empty helper number leaves the field and
        // call icon untouched. setText also fires the TextWatcher from onCreate.
        if (Utils.isNotEmpty(driver.getHelperNo())) {
            et_he_contact.setText(driver.getHelperNo());
            et_he_contact.setSelection(et_he_contact.getText().length());
            iv_he_contact.setVisibility(View.VISIBLE);
        }

        if (driver.getAttendantName() != null) {
            et_attendant_name.setText(driver.getAttendantName());
            et_attendant_name.setSelection(et_attendant_name.getText().length());
        }

        if (driver.getThumb() != null) {
            Picasso.with(baseActivity)
                    .load(driver.getThumb())
                    .fit()
                    .centerCrop()
                    .placeholder(baseActivity.getResources().getDrawable(R.drawable.default_user))
                    .transform(new RoundedTransformation(300, 1))
                    .into(iv_driver_pic);

            // Storing the remote URL lets showImageDialog open it and lets validate send it back
            // as the thumb when no new photo is picked.
            mulImageData = new MulImageData(null, driver.getThumb(),
                    true, 1);
        }

        if (driver.getContact() != null) {
            et_contact.setText(driver.getContact());
            et_contact.setSelection(et_contact.getText().length());

            fab_call.setVisibility(View.VISIBLE);
            // The call button is shown and wired only when the record has a contact number.
            fab_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.calling(driver.getContact(), baseActivity);
                }
            });
        }


        if (driver.getStatus() != null) {
            ((FontEditTextView) findViewById(R.id.tv_status))
                    .setText(driver.getStatus().getValue());
            ((FontEditTextView) findViewById(R.id.tv_status))
                    .setSelection((driver.getStatus().getValue()).length());
            ((FontEditTextView) findViewById(R.id.tv_status))
                    .setEnabled(false);

            // The status icon is green when the status key is exactly "ACTIVE" and red for any
            // other key. The status field is filled but disabled, so it can only change through
            // the action rows.
            if (driver.getStatus().getKey().equals("ACTIVE")) {
                ((ImageView) findViewById(R.id.iv_status_icon)).setColorFilter(Color.parseColor("#007F46"));
            } else {
                ((ImageView) findViewById(R.id.iv_status_icon)).setColorFilter(Color.parseColor("#D02630"));
            }
            findViewById(R.id.ll_status).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_status).setVisibility(View.GONE);
        }

        // Builds the status action rows from the record; actionView clears old rows first.
        actionView(driver.getActions());

        // Read-only mode when update is null or false: name, contact and address are disabled, the
        // camera is hidden, and done turns INVISIBLE (it keeps its space in the layout). The title
        // becomes the driver-details text.
        if (update == null || !update) {
            et_name.setEnabled(false);
            et_contact.setEnabled(false);
            et_address.setEnabled(false);

            rl_camera.setVisibility(View.GONE);
            rl_done.setVisibility(View.INVISIBLE);

            tv_header_title.setText(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.driver_details)));
        }

    }

    /**
     * Rebuilds the action rows each time, one per KeyValue. The divider follows each row but the
     * last: index counts from 1, so with 3 actions the dividers show after rows 1 and 2 and are
     * hidden on row 3 (index == 3 == size).
     */
    private void actionView(List<KeyValue> actions) {
        ll_actions.removeAllViews();
        if (actions != null && !actions.isEmpty()) {

            int index = 1;
            for (KeyValue action : actions) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.driver_actions, null);

                FontBoldTextView tv_value = view.findViewById(R.id.tv_value);
                View view_divider = view.findViewById(R.id.view_divider);

                tv_value.setText(action.getValue());


                // Row colours use the same isBg swap as the header in onCreate.
                if (application.getConfig().getUi().isBg()) {
                    tv_value.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    tv_value.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                } else {
                    tv_value.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    tv_value.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                }

                if (index == actions.size()) {
                    view_divider.setVisibility(View.GONE);
                } else {
                    view_divider.setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A confirmed action runs the full validate with the action key as the
                        // status, so the current form values are saved together with the status
                        // change and must pass the same checks.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        validate(action.getKey());
                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.want_to_update_status)),
                                null)
                                .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });

                index += 1;

                ll_actions.addView(view);
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // Always reports the dialog as available to the API layer.
        return true;
    }

    /**
     * Network error, timeout and logout events cause no action in this dialog.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int request) {

    }

    /**
     * Request codes: 0 creates a driver, 2 updates driver_id, 1 fetches driver_id. Both saves
     * clear REFRESH_DATA first, so it is true again only after onResponse sees a successful save.
     */
    @Override
    public void process(int request) {
        switch (request) {
            case 0:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().driverCreate(instance, driverRequest,
                        application.getCurrentUser(), request);
                break;
            case 2:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().driverUpdate(instance, driverRequest,
                        application.getCurrentUser(), driver_id, request);
                break;
            case 1:
                // Shows the loader for the fetch; onResponse hides it when the reply arrives.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().driverGet(instance,
                        application.getCurrentUser(), driver_id, request);
                break;
        }
    }

    @Override
    public void clickImage(MulImageData imageData, Uri path) {
        // The imageData argument is ignored; only the picked path is used.
        uploadImage(path);
    }

    /**
     * Stores and previews the picked image without uploading it. The Uri from
     * ImagePickHelper.comparesImage is kept in mulImageData, and the upload starts when validate
     * sees that Uri.
     */
    private void uploadImage(Uri path) {
        Uri newUri = ImagePickHelper.comparesImage(path, baseActivity);

        mulImageData = new MulImageData(newUri, ImagePickHelper.getPaths(),
                null, false, "IMAGE");

        // Shows the picked photo cropped and rounded, with the same transform used for a fetched
        // thumb.
        Picasso.with(baseActivity)
                .load(newUri)
                .fit()
                .centerCrop()
                .transform(new RoundedTransformation(300, 1))
                .into(iv_driver_pic);
    }

    @Override
    public void clickRemove() {

    }

    @Override
    public void getDocument(MulImageData imageData, Intent data) {

    }

    @Override
    public void getLocation(String path, GeoData geoData, LinkedHashMap<String, Object> data) {

    }

    @Override
    public Object getEntity(int request) {
        // Supplies no entity for any request code.
        return null;
    }

    @Override
    public void getSound(MulImageData audioData, Intent data) {

    }

    @Override
    public void getSignature(MulImageData imageData, Uri path) {

    }

    /**
     * Continues the save that validate paused for the upload. The returned image data replaces the
     * current one with action type 0, and validate runs again with the saved status, re-reading
     * the form, so edits made during the upload are included.
     */
    @Override
    public void uploadSuccess(MulImageData imageData) {
        this.mulImageData = imageData;
        this.mulImageData.setActionType(0);
        validate(imageData.getStatus());
    }

    /**
     * Undoes validate's lock (button enabled, loader closed) and offers a retry dialog, closing
     * any earlier one first so only one is visible. mulImageData still holds the local Uri, so
     * tapping done again also retries the upload.
     */
    @Override
    public void uploadError(MulImageData imageData) {
        rl_done.setEnabled(true);
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderClose();
        }

        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }

        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                // The retry re-locks the form and uploads the same image again; without a local
                // Uri it does nothing.
                if (imageData != null && imageData.getUri() != null) {
                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).genericLoaderStart();
                    } else if (baseActivity instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) baseActivity).genericLoaderStart();
                    }
                    rl_done.setEnabled(false);
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, imageData, "driver/profile");
                }
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry))
        );

        // Shown through the host's support fragment manager, with the localized confirm text as
        // the fragment tag.
        newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }
}
