/*
 * Shows a form dialog for adding or editing one document of the vendor shown by
 * VendorDetailActivity, with type, title, expiry date, comment and photos. Numbered requests drive
 * the flow: process starts call 0 (type list), 2 (load the existing document when docId is set), 1
 * (create) or 3 (update), and onResponse handles each reply by the same number. Photos come from
 * the camera, go through UCrop cropping and land in docImages, and buildDocImageContainer redraws
 * the thumbnail row from that list. On done, validate checks the fields, then saveData uploads
 * local photos to S3 one per pass, re-entering itself after each success, and sends the request
 * once every entry has a link. Camera and crop results reach the dialog only when the host
 * activity passes them to onActivityResult, and permission results come in through
 * onPermissionReceived.
 */
package com.cyrobex.track.dialog.vendor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.GenericDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.DocTypeSearch;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.request.VendorDocUploadRequest;
import com.cyrobex.track.response.DocGetResponse;
import com.cyrobex.track.response.DocTypeSearchResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Acts as its own API callback, date listener and permission receiver, so each request, picker and
 * permission prompt it starts reports back to this same object.
 */
public class VendorDocumentDialog extends GenericDialog implements View.OnClickListener, APICallBack, OnDate, PermissionReceiver {

    /**
     * Self reference handed to API calls, the date picker and the activity; set to null once a
     * successful save has dismissed the dialog.
     */
    private VendorDocumentDialog instance = this;
    private VendorDetailActivity baseActivity;
    private ScrollView sv_root;
    private ProgressBar pb_loader;
    private ImageView iv_done;

    private FontEditTextView et_title;
    private Spinner spn_type;
    private FontTextView tv_expiry_date;
    /**
     * Chosen expiry date; null until the picker or a loaded document sets it, and validate refuses
     * to save while it is null.
     */
    private Calendar expCalendar;
    private TrackApplication application;
    /**
     * Document types for the spinner; index 0 is a placeholder built from the select-type string,
     * so spinner positions map straight onto this list and position 0 means no type chosen.
     */
    private List<DocTypeSearch> typeList;
    /**
     * Built fresh by saveData each time every photo has a link, then read by process for codes 1
     * and 3.
     */
    private VendorDocUploadRequest vendorDocUploadRequest;
    /**
     * Empty or null means add mode; otherwise the id of the document to load and update.
     */
    private String docId;
    private FontEditTextView et_comment;
    private LinearLayout ll_doc_images;
    /**
     * Photo entries in display order; saveData treats entries with a uri as local photos still to
     * upload and entries with only a url as already remote.
     */
    private List<MulImageData> docImages;
    private S3Uploader s3uploaderObj;
    /**
     * Retry prompt shown after a failed S3 upload; kept so an older prompt can be dismissed before
     * a new one is shown.
     */
    private ConfirmDialog newFragment;

    /**
     * The context is cast to VendorDetailActivity, so construction fails with any other context.
     */
    public VendorDocumentDialog(@NonNull Context context, String docId) {
        super(context);
        // The window feature is requested here, before setContentView runs in onCreate, because
        // Android rejects it once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;

        baseActivity = (VendorDetailActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        s3uploaderObj = new S3Uploader(baseActivity);
        docImages = new ArrayList<>();
        this.docId = docId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_vendor_document);


        View vw_header = findViewById(R.id.header_layout);
        ImageView imgBtnHome = (ImageView) findViewById(R.id.btnHome);
        // Header colors are config strings parsed by Color.parseColor, which throws on a malformed
        // color string.
        imgBtnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), vw_header);
        TextView tv_title = (TextView) findViewById(R.id.title);
        // The title reflects the mode: update when a docId was given, add otherwise.
        if (Utils.isNotEmpty(docId)) {
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_document)));
        } else {
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_document)));
        }
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        findViewById(R.id.header_home_logo).setOnClickListener(this);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);

        et_title = (FontEditTextView) findViewById(R.id.et_title);
        spn_type = (Spinner) findViewById(R.id.spn_type);

        RelativeLayout rl_expiry_date = (RelativeLayout) findViewById(R.id.rl_expiry_date);
        rl_expiry_date.setOnClickListener(this);
        tv_expiry_date = (FontTextView) findViewById(R.id.tv_expiry_date);
        ImageView iv_arrow_other = (ImageView) findViewById(R.id.iv_arrow);
        RelativeLayout rl_comment_box = (RelativeLayout) findViewById(R.id.rl_comment_box);
        et_comment = (FontEditTextView) findViewById(R.id.et_comment);
        FontTextView tv_comment_heading = (FontTextView) findViewById(R.id.tv_comment_heading);
        RelativeLayout rl_document_box = (RelativeLayout) findViewById(R.id.rl_document_box);
        LinearLayout ll_add_doc = (LinearLayout) findViewById(R.id.ll_add_doc);
        ll_add_doc.setOnClickListener(this);
        ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
        FontTextView tv_add_photo = (FontTextView) findViewById(R.id.tv_add_photo);
        ll_doc_images = (LinearLayout) findViewById(R.id.ll_doc_images);
        FontTextView tv_document_heading = (FontTextView) findViewById(R.id.tv_document_heading);


        sv_root = (ScrollView) findViewById(R.id.sv_root);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        // isBg picks which header color themes the form fields, bg when true and slider otherwise;
        // buildDocImageContainer makes the same choice for each thumbnail.
        if (application.getConfig().getUi().isBg()) {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_expiry_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_comment_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_document_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_arrow_other.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_comment_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_document_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_expiry_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_comment_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_document_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_arrow_other.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_comment_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_document_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }
        // Every flow starts by loading the document types; that reply decides whether to fetch an
        // existing document or show the empty form.
        process(0);
    }

    @Override
    public void onClick(View v) {
        // header_home_logo closes without saving, iv_done runs validate, rl_expiry_date opens the
        // picker with expCalendar (null on a fresh form) and this dialog as listener so the choice
        // arrives in getDate, and ll_add_doc opens the camera.
        switch (v.getId()) {
            case R.id.header_home_logo:
                dismiss();
                break;
            case R.id.iv_done:
                validate();
                break;
            case R.id.rl_expiry_date:
                Utils.getDatePicker(expCalendar, baseActivity, instance,
                        false, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)), null);
                break;
            case R.id.ll_add_doc:
                // The camera opens only when both camera and storage write permissions are held;
                // the returned uri is kept in cameraUri so the crop step can find the photo.
                if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                    cameraUri = ImagePickHelper.cameraOpen(baseActivity);
                } else {
                    // The activity hands the permission result back through this field. Request
                    // code REQUEST_PERMISSION_CAMERA must match the check in onPermissionReceived.
                    baseActivity.permissionReceived = instance;
                    ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_CAMERA);
                }
                break;
        }
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestCode) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        baseActivity.genericLoaderClose();
        iv_done.setEnabled(true);
        switch (requestCode) {
            // Code 0, document types arrived: the placeholder goes first, then the server list; in
            // edit mode the form stays hidden until the document itself arrives under code 2.
            case 0:
                if (Utils.handleResponse(instance, apiError, genericResponse, baseActivity, requestCode)) {
                    DocTypeSearchResponse response = (DocTypeSearchResponse) genericResponse;
                    typeList = new ArrayList<>();
                    typeList.add(new DocTypeSearch(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), false));
                    typeList.addAll(response.getData());
                    if (Utils.isNotEmpty(docId)) {
                        process(2);
                    } else {
                        sv_root.setVisibility(View.VISIBLE);
                        iv_done.setVisibility(View.VISIBLE);
                        // The adapter gets a new ArrayList copied from typeList, so later changes
                        // to typeList don't reach the spinner.
                        ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(typeList), baseActivity, 9);
                        spn_type.setAdapter(objectSpinnerAdapter);
                        objectSpinnerAdapter.notifyDataSetChanged();
                    }
                }

                break;
            // Codes 1 (create) and 3 (update) share handling: REFRESH_DATA, cleared in process
            // before the call, turns true only here on success, and the dialog closes.
            case 1:
            case 3:
                if (Utils.handleResponse(instance, apiError, genericResponse, baseActivity, true, requestCode)) {
                    if (genericResponse != null) {
                        Constants.REFRESH_DATA = true;
                        // After dismissing, instance is set to null, so the showing check and null
                        // guard stop a repeated reply from dismissing again.
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                }
                break;
            // Code 2, the existing document arrived and fills the form.
            case 2:
                if (Utils.handleResponse(instance, apiError, genericResponse, baseActivity, requestCode)) {
                    DocGetResponse response = (DocGetResponse) genericResponse;
                    autoFillData(response);
                }
                break;
        }

    }

    /**
     * Fills the form from a loaded document. The spinner is locked because saveData sends no type
     * on update, and the done button shows only if the permission check for updating documents
     * allows it.
     */
    private void autoFillData(DocGetResponse response) {
        if (response != null) {
            sv_root.setVisibility(View.VISIBLE);
            iv_done.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.domestic_help_update_document)));
            ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(typeList), baseActivity, 9, true);
            spn_type.setAdapter(objectSpinnerAdapter);
            spn_type.setEnabled(false);
            objectSpinnerAdapter.notifyDataSetChanged();
            et_title.setText(response.getTitle());
            et_title.setSelection(et_title.getText().length());
            // Finds the type whose key matches and selects its index; with typeList [placeholder,
            // A, B] and a response type key equal to B's key, pos reaches 2. With no match the
            // spinner stays at position 0, which validate rejects.
            if (!typeList.isEmpty() && response.getType() != null) {
                int pos = 0;
                for (DocTypeSearch item : typeList) {
                    if (response.getType().getKey().equals(item.getKey())) {
                        spn_type.setSelection(pos);
                        break;
                    }
                    ++pos;
                }
            }
            // Expiry comes as epoch milliseconds; it seeds expCalendar so validate passes without
            // reopening the picker, and the label turns black like a picked date.
            if (response.getExpireDate() != null) {
                expCalendar = Calendar.getInstance();
                expCalendar.setTimeInMillis(response.getExpireDate());
                tv_expiry_date.setTextColor(Color.BLACK);
                tv_expiry_date.setText(com.cyrobex.track.helper.Constants.dateFormat.format(expCalendar.getTimeInMillis()));
            }
            if (Utils.isNotEmpty(response.getComment())) {
                et_comment.setText(response.getComment());
                et_comment.setSelection(et_comment.getText().length());
            }
            // Thumbs from the server replace any current entries, each wrapped as a MulImageData
            // built from the thumb string; with no thumbs the list stays empty and validate will
            // ask for images.
            docImages.clear();
            if (response.getThumb() != null && !response.getThumb().isEmpty()) {
                for (String item : response.getThumb()) {
                    docImages.add(new MulImageData(null, item, false, 1));
                }
                buildDocImageContainer(docImages);

            }

        }
    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0: {
                pb_loader.setVisibility(View.VISIBLE);
                // The type search is limited to the DOMESTIC_HELP category.
                TrackAPIManager.getInstance().documentTypeSearch(instance, application.getCurrentUser(), "DOMESTIC_HELP", requestCode);
                break;
            }
            case 1: {
                // REFRESH_DATA is cleared before the save so it turns true only if this save
                // succeeds.
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().vendorDocUpload(instance, vendorDocUploadRequest, application.getCurrentUser(), requestCode);
                break;
            }
            case 2: {
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().vendorGetDocument(instance, application.getCurrentUser(), docId, requestCode);
                break;
            }
            case 3: {
                Constants.REFRESH_DATA = false;
                // The update call takes the vendor id from the host activity plus docId; the
                // request body itself carries no type or vendor id.
                TrackAPIManager.getInstance().vendorDocUpdate(instance, vendorDocUploadRequest, application.getCurrentUser(), baseActivity.getVendorGetResponse().getId(), docId, requestCode);
                break;
            }
        }
    }

    /**
     * Logout, timeout and network-error-close callbacks are left empty, so those cases take no
     * action in this dialog.
     */
    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Returns true whether or not the dialog is showing.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Uri the camera was told to write to; set when the camera opens and read when its result
     * comes back, so it must keep its value between those two calls.
     */
    private Uri cameraUri;

    /**
     * A Dialog gets no activity results of its own, so this runs only when the host activity
     * forwards its results here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CAMERA_CODE: photo taken with the camera, hand it over to the cropper
        if (requestCode == com.cyrobex.track.helper.Constants.CAMERA_CODE && resultCode == Activity.RESULT_OK) {

            // Crop output always goes to the same cache file named cropped, overwriting the
            // previous crop; the maximum size comes from the customer image width and height in
            // config.
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(cameraUri, destinationUri)
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(baseActivity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == Activity.RESULT_OK) {
                uploadImage(UCrop.getOutput(data));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                if (data != null && UCrop.getError(data) != null && UCrop.getError(data).getMessage() != null) {
                    GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
                }
            }
        }
    }

    /**
     * Appends one cropped photo after the existing entries and redraws the row. The uri goes
     * through ImagePickHelper.comparesImage first, and the new entry is built from the returned
     * uri and ImagePickHelper.getPaths().
     */
    private void uploadImage(Uri uri) {
        List<MulImageData> imgList = new ArrayList<>();
        Uri uriNew = ImagePickHelper.comparesImage(uri, baseActivity);
        if (!docImages.isEmpty()) {
            imgList.addAll(docImages);
        }
        imgList.add(new MulImageData(null, null, uriNew, ImagePickHelper.getPaths(), null, false, "IMAGE", 2));
        docImages.clear();
        docImages.addAll(imgList);
        buildDocImageContainer(docImages);
    }

    /**
     * Rebuilds the thumbnail row from scratch: all views are removed, then one item_upload view is
     * inflated per entry. With an empty list the row is simply cleared.
     */
    private void buildDocImageContainer(List<MulImageData> list) {
        ll_doc_images.removeAllViews();
        if (!list.isEmpty()) {
            List<MulImageData> actList = new ArrayList<>();
            actList.addAll(list);
            for (MulImageData item : actList) {
                // Each thumbnail gets a 20 pixel right margin to space the row.
                LinearLayout.LayoutParams raprms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                raprms.setMargins(0, 0, 20, 0);
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
                ImageView iv_delete = (ImageView) v.findViewById(R.id.iv_delete);
                ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
                ImageView iv_uploaded_file = (ImageView) v.findViewById(R.id.iv_uploaded_file);
                RelativeLayout rl_upload_image = (RelativeLayout) v.findViewById(R.id.rl_upload_image);
                if (application.getConfig().getUi().isBg()) {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                iv_delete.setColorFilter(Color.parseColor("#FF0000"));
                // The preview prefers the local uri and falls back to the url; an entry with
                // neither shows an empty image.
                if (item.getUri() != null) {
                    Picasso.with(baseActivity).load(item.getUri()).into(iv_uploaded_file);
                } else if (item.getUrl() != null) {
                    Picasso.with(baseActivity).load(item.getUrl()).into(iv_uploaded_file);
                }

                iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping opens ImageViewer; here the url is checked first and sent under
                        // the data key, while a local uri goes as a string under the path key.
                        if (item.getUrl() != null) {
                            showURIImageDialog(item.getUrl());
                        } else if (item.getUri() != null) {
                            showImageDialog(String.valueOf(item.getUri()));
                        }
                    }
                });
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Delete removes the entry from docImages, matched by equals, then redraws
                        // the whole row so the views stay in step with the list.
                        docImages.remove(item);
                        buildDocImageContainer(docImages);
                    }
                });
                ll_doc_images.addView(v, raprms);
            }

        }
    }

    private void showImageDialog(String uri) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("path", uri);
        baseActivity.startActivity(intent);
    }

    private void showURIImageDialog(String uri) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", uri);
        baseActivity.startActivity(intent);
    }

    @Override
    public void getDate(Calendar cal, String dateStr) {
        expCalendar = cal;
        if (expCalendar != null) {
            tv_expiry_date.setText(com.cyrobex.track.helper.Constants.dateFormat.format(expCalendar.getTimeInMillis()));
            tv_expiry_date.setTextColor(Color.BLACK);
        }
    }

    /**
     * Checks type, title, expiry and images in that order and stops at the first failure with a
     * toast. The done button is disabled first so a double tap can't start two saves; each failure
     * path re-enables it, and on success it stays off until onResponse or the upload retry prompt
     * turns it back on.
     */
    private void validate() {
        iv_done.setEnabled(false);
        // Position 0 is the placeholder. Before the type list loads the spinner has no adapter, so
        // its position is -1 and typeList is still null, which the second test catches.
        if (spn_type.getSelectedItemPosition() == 0 || typeList == null) {
            iv_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_document_type)), Toast.LENGTH_SHORT);
        } else if (et_title.getText().toString().trim().isEmpty()) {
            iv_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
        } else if (expCalendar == null) {
            iv_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.document_expiry_date)), Toast.LENGTH_SHORT);
        } else if (docImages != null && docImages.size() > 0) {
            saveData();
        } else {
            iv_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_doc_images)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == com.cyrobex.track.helper.Constants.REQUEST_PERMISSION_CAMERA) {
            cameraUri = ImagePickHelper.cameraOpen(baseActivity);
        }
    }

    @Override
    public Object getEntity(int resultIntent) {
        return null;
    }

    /**
     * Builds the link list, stopping at the first local entry to upload it; uploadImageTos3 calls
     * back in here on success, so each pass handles one more photo. The loader started here is
     * closed by onResponse or by an upload error.
     */
    private void saveData() {
        baseActivity.genericLoaderStart();
        List<String> img_link = new ArrayList<>();
        for (MulImageData item : docImages) {
            if (item != null) {
                if (item.getUri() != null) {
                    // upload one local image at a time; saveData runs again once it is done
                    uploadImageTos3(item);
                    return;
                } else if (item.getUrl() != null) {
                    if (item.getUrl() != null) {
                        if (Utils.isNotEmpty(docId)) {
                            if (item.getUrl().startsWith("https")) {
                                img_link.add(new Gson().toJson(new MultiplePicture(item.getActionType(), item.getUrl())));
                            } else {
                                img_link.add(new Gson().toJson(new MultiplePicture(item.getActionType(), item.getUrl())));
                            }
                        } else {
                            img_link.add(item.getUrl());
                        }
                    }
                }
            }
        }
        // Sends only when every entry gave one link; a null entry, or one with neither uri nor
        // url, leaves the counts unequal and no request goes out. For example, three entries that
        // all have urls give three links and the request is sent.
        if (docImages.size() == img_link.size()) {
            vendorDocUploadRequest = new VendorDocUploadRequest();
            vendorDocUploadRequest.setTitle(et_title.getText().toString().trim());
            // Expiry is sent as epoch milliseconds in string form.
            vendorDocUploadRequest.setExpireDate(String.valueOf(expCalendar.getTimeInMillis()));
            if (!et_comment.getText().toString().trim().isEmpty()) {
                vendorDocUploadRequest.setComment(et_comment.getText().toString().trim());
            }
            vendorDocUploadRequest.setThumb(img_link);
            // Edit mode goes out as code 3 with the ids passed to the call; add mode puts the
            // vendor id and the selected type key in the body and uses code 1. The type is read
            // from typeList at the spinner position, which validate has kept above 0.
            if (Utils.isNotEmpty(docId)) {
                process(3);
            } else {
                vendorDocUploadRequest.setDomesticHelpId(baseActivity.getVendorGetResponse().getId());
                vendorDocUploadRequest.setDocumentTypeId(typeList.get(spn_type.getSelectedItemPosition()).getKey());
                process(1);
            }


        }
    }

    /**
     * Uploads one local photo to the domestic_help/document folder as IMAGE. If the uri has no
     * resolvable path, no upload starts and saveData is not run again.
     */
    private void uploadImageTos3(MulImageData item) {
        String path = Utils.getRealPathFromUri(baseActivity, item.getUri());
        if (path != null) {
            s3uploaderObj.initUpload(path, item, "domestic_help/document", "IMAGE");
            // The listener is replaced on each call, so only the current upload's outcome drives
            // the next step.
            s3uploaderObj.setOns3UploadDone(new S3Uploader.S3UploadInterface() {
                @Override
                public void onUploadSuccess(String response, MulImageData dat) {
                    // Only a Success reply, ignoring case, moves on to the next pass; any other
                    // success text ends the chain.
                    if (response.equalsIgnoreCase("Success")) {
                        saveData();
                    }
                }

                @Override
                public void onUploadError(String response, MulImageData dat) {
                    baseActivity.genericLoaderClose();
                    if (newFragment != null && newFragment.isVisible()) {
                        newFragment.dismiss();
                    }
                    newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            saveData();
                        }

                        @Override
                        public void onNo() {
                            iv_done.setEnabled(true);
                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),
                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
                    newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
        }
    }
}
