/*
 * Shows a dialog in which the user adds, edits or views a document for a customer, vehicle,
 * employee or asset: a type, a title, an expiry date for types that expire, a comment and one or
 * more captioned images. Opening it starts a type search (action 0), and when a document id is
 * given that reply goes on to fetch the document (action 2), which autoFillData writes into the
 * form, editable only when update is true. Pressing done runs validate and then saveData, which
 * builds a DocRequest and hands images with a local Uri to ImagePickHelper for upload one at a
 * time. Each uploadSuccess rebuilds the file list, and the create (1) or update (3) request is
 * only sent once that list holds one entry per image. Every API reply comes back to onResponse
 * under the same action number, and typeList, docImages, expCalendar and docRequest are the state
 * these steps share.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.DocFile;
import com.cyrobex.track.model.DocTypeSearch;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.request.DocRequest;
import com.cyrobex.track.response.DocGetResponse;
import com.cyrobex.track.response.DocTypeSearchResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The dialog is its own listener for clicks, spinner selection, API replies, the date picker, the
 * photo picker and image uploads, so every asynchronous result returns to this object; several of
 * the interface methods below are left empty.
 */
public class AddDocumentDialog extends GenericDialog implements View.OnClickListener, AdapterView.OnItemSelectedListener, APICallBack, OnAddPhoto, OnDate, OnImageUpload {

    /**
     * Self reference handed to listeners and API calls; it is set to null after a successful save
     * so that a later success reply skips the dismiss.
     */
    private AddDocumentDialog instance = this;
    /**
     * The constructor casts the context to FragmentActivity, so a context of any other kind throws
     * ClassCastException; the fragment manager is needed for the retry dialog.
     */
    private FragmentActivity baseActivity;
    private TrackApplication application;
    private FontEditTextView et_title, et_comment;
    private RelativeLayout rl_expiry_date;
    private ScrollView sv_root;
    private FontTextView tv_expiry_date;
    /**
     * Index 0 is a placeholder entry added in onResponse, so spinner positions line up with list
     * indexes and position 0 means no type has been chosen.
     */
    private List<DocTypeSearch> typeList;
    private LinearLayout ll_add_doc, ll_doc_images, ll_exp_date;
    private ImageView iv_arrow, iv_done;
    private Spinner spn_type;
    /**
     * Null until a date is picked or filled from a fetched document; validate requires it only
     * when the selected type reports isExpire.
     */
    private Calendar expCalendar;
    /**
     * A non-empty docId selects edit or view mode: the header text, the fetch after the type
     * search and the update endpoint in saveData. actionType picks the endpoint family in getUrl
     * and is passed to the type search; entity_id is copied into each request.
     */
    private String docId, actionType, entity_id;
    private ConfirmDialog newFragment;
    private ProgressBar pb_loader;
    /**
     * Built by saveData and read again by uploadSuccess, which only sends it when it is not null,
     * so uploads finishing before done was pressed send nothing.
     */
    private DocRequest docRequest;
    /**
     * Keyed by a random UUID per image; being a HashMap, the display order and the upload order do
     * not follow the order images were added.
     */
    private Map<String, MulImageData> docImages = new HashMap<>();
    private Dialog imageTitleDialog;
    private TextView header_title;
    /**
     * May be null, and null is treated exactly like false, which hides editing controls and delete
     * buttons.
     */
    private Boolean update;

    public AddDocumentDialog(@NonNull Context context, String docId, String actionType, String entity_id, Boolean update) {
        super(context);
        // A window feature must be requested before content is set, which happens later in
        // onCreate, so requesting it here is in time.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();

        this.docId = docId;
        this.actionType = actionType;
        this.entity_id = entity_id;
        this.update = update;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, tints them from the app config and starts the type search; the form
        // stays hidden until a reply arrives.
        setContentView(R.layout.dialog_vendor_document);

        View header_layout = findViewById(R.id.header_layout);

        ImageView btnHome = findViewById(R.id.btnHome);
        // Colours come from the app config as strings and pass through Color.parseColor, which
        // throws IllegalArgumentException on a malformed value.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        header_title = findViewById(R.id.title);
        // The header reflects whether an existing document is being opened; autoFillData may later
        // replace it with the plain documents title in read-only mode.
        if (Utils.isNotEmpty(docId)) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_document)));
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_document)));
        }

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);


        findViewById(R.id.header_home_logo).setOnClickListener(this);

        iv_done = findViewById(R.id.iv_done);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setOnClickListener(this);

        et_title = findViewById(R.id.et_title);
        spn_type = findViewById(R.id.spn_type);
        rl_expiry_date = findViewById(R.id.rl_expiry_date);
        rl_expiry_date.setOnClickListener(this);
        tv_expiry_date = findViewById(R.id.tv_expiry_date);
        iv_arrow = findViewById(R.id.iv_arrow);
        RelativeLayout rl_comment_box = findViewById(R.id.rl_comment_box);
        et_comment = findViewById(R.id.et_comment);

        RelativeLayout rl_document_box = findViewById(R.id.rl_document_box);
        ll_add_doc = findViewById(R.id.ll_add_doc);
        ll_add_doc.setOnClickListener(this);

        ImageView iv_add_icon = findViewById(R.id.iv_add_icon);
        FontTextView tv_add_photo = findViewById(R.id.tv_add_photo);
        ll_doc_images = findViewById(R.id.ll_doc_images);

        sv_root = findViewById(R.id.sv_root);

        pb_loader = findViewById(R.id.pb_loader);

        ll_exp_date = findViewById(R.id.ll_exp_date);

        // isBg chooses which of the two header colours tints the fields; buildDocImageContainer
        // and imageTitleDialog make the same choice so the dialog stays uniform.
        if (application.getConfig().getUi().isBg()) {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_expiry_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_comment_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_document_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));


            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_expiry_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_comment_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_document_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

            iv_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Action 0 loads the document types; the scroll view and done button are made visible only
        // in the reply.
        process(0);

        // No adapter is set yet, so attaching the listener here fires nothing until onResponse or
        // autoFillData supplies the items.
        spn_type.setOnItemSelectedListener(instance);

    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the four views given this listener reach it.
        switch (v.getId()) {
            case R.id.rl_expiry_date:
                // The picked date comes back asynchronously through getDate, which stores it and
                // updates the label.
                Utils.getDatePicker(expCalendar, baseActivity, instance, false, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)), null);
                break;
            case R.id.ll_add_doc:
                // The photo picker belongs to the host activity, so only BaseActivity and
                // AssetDetailActivity hosts open it; the chosen image returns through clickImage.
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                } else if (baseActivity instanceof AssetDetailActivity) {
                    ((AssetDetailActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                }
                break;
            case R.id.header_home_logo:
                dismiss();
                break;
            case R.id.iv_done:
                // validate disables done at once and each branch that stops re-enables it, so a
                // double tap cannot start two saves.
                validate();
                break;
        }
    }


    @Override
    public void getDate(Calendar calendar, String action) {
        // A null calendar still replaces the stored date, while the label keeps its previous text.
        expCalendar = calendar;
        if (expCalendar != null) {
            tv_expiry_date.setText(Constants.dateFormat.format(expCalendar.getTimeInMillis()));
            tv_expiry_date.setTextColor(Color.BLACK);
        }
    }

    /**
     * Closes the host's generic loader; as with showLoader, only the two known host types are
     * handled and any other host gets no loader.
     */
    private void dismissLoader() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderClose();
        }
    }

    private void showLoader() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderStart();
        } else if (baseActivity instanceof AssetDetailActivity) {
            ((AssetDetailActivity) baseActivity).genericLoaderStart();
        }
    }

    @Override
    public void onResponse(GenericResponse responseBody, APIError error, int action) {
        // Every loader is hidden and done re-enabled before the action is examined, so error
        // replies leave the form usable again.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        dismissLoader();
        iv_done.setEnabled(true);
        switch (action) {
            case 0:
                // The reply is only used when handleResponse returns true.
                if (Utils.handleResponse(instance, error, responseBody, null, action)) {
                    DocTypeSearchResponse response = (DocTypeSearchResponse) responseBody;
                    typeList = new ArrayList<>();
                    // The placeholder uses the localized prompt as both its key and label, and it
                    // sits at index 0 ahead of the server types.
                    typeList.add(new DocTypeSearch(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), false));
                    typeList.addAll(response.getData());

                    // With a document id the spinner is left unfilled here; autoFillData fills it
                    // after the fetch, which guarantees typeList is loaded before the document is
                    // applied.
                    if (Utils.isNotEmpty(docId)) {
                        process(2);
                    } else {
                        sv_root.setVisibility(View.VISIBLE);
                        iv_done.setVisibility(View.VISIBLE);

                        // The adapter gets a copy, so later changes to typeList do not reach it
                        // directly.
                        ObjectSpinnerAdapter dataAdapter = new ObjectSpinnerAdapter(new ArrayList<>(typeList), baseActivity, 9);
                        spn_type.setAdapter(dataAdapter);

                        dataAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 1:
                // Create reply: on success the global refresh flag is raised for the opener, and
                // the dialog is dismissed once.
                if (Utils.handleResponse(instance, error, responseBody, null, true, action)) {
                    if (responseBody != null) {
                        com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            // Clearing instance makes any repeated success reply skip the dismiss.
                            instance = null;
                        }
                    }
                }
                break;
            case 2:
                if (Utils.handleResponse(instance, error, responseBody, null, action)) {
                    autoFillData((DocGetResponse) responseBody);
                }
                break;
            // Update reply, handled the same way as create.
            case 3:
                if (Utils.handleResponse(instance, error, responseBody, null, true, action)) {
                    if (responseBody != null) {
                        com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                }
                break;
        }
    }

    /**
     * Maps actionType and action to a relative endpoint, for example "VEHICLE" with 3 gives
     * "vehicle/document/update". Any other actionType, or action 0, gives null, and a null
     * actionType throws on equals.
     */
    private String getUrl(int action) {
        if (actionType.equals("CUSTOMER")) {
            if (action == 1) {
                return "emp/customer/document/upload";
            } else if (action == 2) {
                return "emp/customer/document/get";
            } else if (action == 3) {
                return "emp/customer/document/update";
            }
        } else if (actionType.equals("VEHICLE")) {
            if (action == 1) {
                return "vehicle/document/upload";
            } else if (action == 2) {
                return "vehicle/document/get";
            } else if (action == 3) {
                return "vehicle/document/update";
            }
        } else if (actionType.equals("EMPLOYEE")) {
            if (action == 1) {
                return "employee/document/upload";
            } else if (action == 2) {
                return "employee/document/get";
            } else if (action == 3) {
                return "employee/document/update";
            }
        } else if (actionType.equals("ASSET")) {
            if (action == 1) {
                return "asset/document/upload";
            } else if (action == 2) {
                return "asset/document/get";
            } else if (action == 3) {
                return "asset/document/update";
            }
        }
        return null;
    }

    @Override
    public void process(int action) {
        switch (action) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().documentTypeSearch(instance, application.getCurrentUser(), actionType, action);
                break;
            case 1:
                // The refresh flag is cleared before the save so that only a successful reply can
                // set it again.
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().docUpload(instance, docRequest, application.getCurrentUser(), getUrl(action), action);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getDocument(instance, application.getCurrentUser(), getUrl(action), docId, action);
                break;
            case 3:
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().docUpdate(instance, docRequest, application.getCurrentUser(), getUrl(action), docId, action);
                break;
        }
    }

    /**
     * Fills the form from a fetched document; typeList is already loaded because action 2 is only
     * requested from the action 0 reply.
     */
    private void autoFillData(DocGetResponse response) {
        if (response != null) {
            sv_root.setVisibility(View.VISIBLE);

            // When editing, the spinner is disabled so the document type cannot change; the extra
            // true argument gives the adapter a second mode.
            ObjectSpinnerAdapter dataAdapter = new ObjectSpinnerAdapter(new ArrayList<>(typeList), baseActivity, 9, true);
            spn_type.setAdapter(dataAdapter);
            spn_type.setEnabled(false);

            dataAdapter.notifyDataSetChanged();

            et_title.setText(response.getTitle());
            et_title.setSelection(et_title.getText().length());

            // Linear search for the index whose key equals the document's type key; because the
            // placeholder counts as position 0, a match at typeList index 3 selects spinner
            // position 3. With no match the spinner stays on the placeholder.
            if (!typeList.isEmpty() && response.getType() != null) {
                int position = 0;
                for (DocTypeSearch docType : typeList) {
                    if (response.getType().getKey().equals(docType.getKey())) {
                        // The listener is detached so the programmatic selection does not call
                        // onItemSelected; the expiry row is set directly below instead, and the
                        // listener is not attached again.
                        spn_type.setOnItemSelectedListener(null);
                        spn_type.setSelection(position);
                        break;
                    }
                    position++;
                }
            }

            // The expiry row is shown only when the document has a date and its type expires; the
            // stored millis become expCalendar and the label text.
            if (response.getExpireDate() != null && response.getType().isExpire()) {
                ll_exp_date.setVisibility(View.VISIBLE);
                expCalendar = Calendar.getInstance();
                expCalendar.setTimeInMillis(response.getExpireDate());
                tv_expiry_date.setTextColor(Color.BLACK);
                tv_expiry_date.setText(Constants.dateFormat.format(expCalendar.getTimeInMillis()));
            } else {
                ll_exp_date.setVisibility(View.GONE);
            }

            if (Utils.isNotEmpty(response.getComment())) {
                et_comment.setText(response.getComment());
                et_comment.setSelection(et_comment.getText().length());
            }

            // Cleared first so that a second fetch does not add duplicate images.
            docImages.clear();

            if (response.getDocs() != null && !response.getDocs().isEmpty()) {
                for (DocFile docFile : response.getDocs()) {
                    // Each existing file gets a fresh random id along with its thumb and title,
                    // and is shown the same way as newly picked images.
                    MulImageData imageData = new MulImageData(UUID.randomUUID().toString(), null, null, docFile.getThumb(), false, "IMAGE", 1, docFile.getTitle());
                    docImages.put(imageData.getId(), imageData);
                }

                // Every key is a new UUID, so the map normally holds one entry per file and the
                // container is built.
                if (response.getDocs().size() == docImages.size()) {
                    buildDocImageContainer();
                }
            }


            // update true allows editing of everything except the type, whose spinner is greyed;
            // otherwise every input, the add button and done are disabled or hidden and the header
            // shows the plain documents title.
            if (update != null && update) {
                iv_done.setVisibility(View.VISIBLE);
                spn_type.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            } else {
                et_title.setEnabled(false);
                et_comment.setEnabled(false);
                rl_expiry_date.setEnabled(false);
                iv_arrow.setVisibility(View.GONE);
                iv_done.setVisibility(View.GONE);
                ll_add_doc.setVisibility(View.GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.documents)));
            }

        }
    }

    /**
     * Rebuilds the image strip from scratch on every call; it loops over a copy of docImages so
     * that changes to the map cannot disturb the iteration.
     */
    private void buildDocImageContainer() {
        ll_doc_images.removeAllViews();
        if (!docImages.isEmpty()) {
            Map<String, MulImageData> images = new HashMap<>();
            images.putAll(docImages);

            for (Map.Entry<String, MulImageData> entry : images.entrySet()) {
                MulImageData imageData = entry.getValue();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so thumbnails are spaced 20 px apart on their right
                // side.
                params.setMargins(0, 0, 20, 0);
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View addView = inflater.inflate(R.layout.item_upload, null);
                ImageView im_delete_one = addView.findViewById(R.id.iv_delete);
                ProgressBar progressbar = addView.findViewById(R.id.progressbar);
                ImageView iv_first_image = addView.findViewById(R.id.iv_uploaded_file);
                RelativeLayout rl_upload_image = addView.findViewById(R.id.rl_upload_image);
                RelativeLayout rl_image_title = addView.findViewById(R.id.rl_image_title);
                FontTextView tv_image_title = addView.findViewById(R.id.tv_image_title);

                if (application.getConfig().getUi().isBg()) {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    rl_image_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    rl_image_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }


                // Status holds the caption typed in imageTitleDialog; the caption bar appears only
                // when it is not empty.
                if (Utils.isNotEmpty(imageData.getStatus())) {
                    rl_image_title.setVisibility(View.VISIBLE);
                    tv_image_title.setText(imageData.getStatus());
                } else {
                    rl_image_title.setVisibility(View.GONE);
                }

                im_delete_one.setColorFilter(Color.parseColor("#FF0000"));

                // The thumbnail prefers the local Uri of a picked image and falls back to the
                // remote url.
                if (imageData.getUri() != null) {
                    Picasso.with(baseActivity).load(imageData.getUri()).into(iv_first_image);
                } else if (imageData.getUrl() != null) {
                    Picasso.with(baseActivity).load(imageData.getUrl()).into(iv_first_image);
                }

                iv_first_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The viewer checks in the opposite order, url before Uri, and each is
                        // sent under a different extra key.
                        if (imageData.getUrl() != null) {
                            showURIImageDialog(imageData.getUrl());
                        } else if (imageData.getUri() != null) {
                            showImageDialog(String.valueOf(imageData.getUri()));
                        }
                    }
                });

                im_delete_one.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deleting removes the entry by id and redraws; docImages is the only list
                        // validate and the upload read, so the image is gone from the request too.
                        docImages.remove(imageData.getId());
                        buildDocImageContainer();
                    }
                });

                // The delete button is hidden whenever update is not true, whether or not a
                // document id was given.
                if (update == null || !update) {
                    im_delete_one.setVisibility(View.GONE);
                }

                ll_doc_images.addView(addView, params);
            }
        }
    }

    private void showImageDialog(String filepath) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("path", filepath);
        baseActivity.startActivity(intent);
    }

    private void showURIImageDialog(String uri) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", uri);
        baseActivity.startActivity(intent);
    }

    /**
     * Checks run in order: type, title, expiry date (only for expiring types), then at least one
     * image; the first failure shows a toast and re-enables done. For example, with a type chosen,
     * title "Licence", an expiring type and no date, only the expiry date toast appears.
     */
    private void validate() {
        iv_done.setEnabled(false);
        // Position 0 is the placeholder, so it counts as no type selected.
        if (spn_type.getSelectedItemPosition() != 0 && typeList != null) {
            if (!et_title.getText().toString().trim().isEmpty()) {
                if (typeList.get(spn_type.getSelectedItemPosition()).isExpire()) {
                    if (expCalendar != null) {
                        if (docImages != null && !docImages.isEmpty()) {
                            saveData();
                        } else {
                            iv_done.setEnabled(true);
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_doc_images)), Toast.LENGTH_SHORT);

                        }
                    } else {
                        iv_done.setEnabled(true);
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.document_expiry_date)), Toast.LENGTH_SHORT);
                    }

                } else {

                    if (docImages != null && !docImages.isEmpty()) {
                        saveData();
                    } else {
                        iv_done.setEnabled(true);
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_doc_images)), Toast.LENGTH_SHORT);

                    }

                }
            } else {
                iv_done.setEnabled(true);
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
            }
        } else {
            iv_done.setEnabled(true);
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_document_type)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Builds a fresh request on each call; the expiry is sent as epoch millis in a string only for
     * expiring types, and the comment only when it is not blank.
     */
    private void saveData() {
        showLoader();
        docRequest = new DocRequest();
        docRequest.setEntityId(entity_id);
        docRequest.setDid(typeList.get(spn_type.getSelectedItemPosition()).getKey());
        docRequest.setTitle(et_title.getText().toString().trim());
        if (expCalendar != null && typeList.get(spn_type.getSelectedItemPosition()).isExpire()) {
            docRequest.setExpire(String.valueOf(expCalendar.getTimeInMillis()));
        }

        if (!et_comment.getText().toString().trim().isEmpty()) {
            docRequest.setComment(et_comment.getText().toString().trim());
        }

        // isUploadImage either returns every image as a file or starts one upload and returns a
        // partial list; the request goes out now only if it is complete, otherwise uploadSuccess
        // continues the flow.
        List<DocFile> docUpdates = isUploadImage();
        if (docUpdates != null && !docUpdates.isEmpty() && docUpdates.size() == docImages.size()) {
            docRequest.setDocs(docUpdates);
            if (Utils.isNotEmpty(docId)) {
                process(3);
            } else {
                process(1);
            }
        }
    }

    /**
     * The members up to onNetworkErrorClose satisfy APICallBack with fixed defaults and empty
     * bodies.
     */
    @Override
    public Object getEntity(int formBuilderTracker) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int action) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Shows or hides the expiry row according to the selected type's isExpire, including the
     * placeholder at position 0.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        DocTypeSearch dropdownObjects = (DocTypeSearch) parent.getItemAtPosition(position);
        if (dropdownObjects.isExpire()) {
            ll_exp_date.setVisibility(View.VISIBLE);
        } else {
            ll_exp_date.setVisibility(View.GONE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    /**
     * Scans docImages: the first entry with a local Uri is passed to uploadImageTos3 and the scan
     * stops, while entries with a url become DocFile items. An entry with both is uploaded, since
     * the Uri is checked first; the result may be partial, and callers compare its size with
     * docImages.
     */
    private List<DocFile> isUploadImage() {
        List<DocFile> docUpdates = new ArrayList<>();
        for (Map.Entry<String, MulImageData> entry : docImages.entrySet()) {
            MulImageData imageData = entry.getValue();
            if (imageData != null) {
                if (imageData.getUri() != null) {
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, imageData, "documents");
                    break;
                } else if (imageData.getUrl() != null && imageData.getUrl() != null) {
                    if (Utils.isNotEmpty(docId)) {
                        // In edit mode each file also carries its action type as a string;
                        // uploadSuccess sets this to 0 on a newly uploaded image.
                        docUpdates.add(new DocFile(imageData.getStatus(), imageData.getUrl(), String.valueOf(imageData.getActionType())));
                    } else {
                        docUpdates.add(new DocFile(imageData.getStatus(), imageData.getUrl()));
                    }
                    // Stops once every image is collected; with three images, three url entries
                    // end the scan.
                    if (docUpdates.size() == docImages.size()) {
                        break;
                    }
                }
            }
        }

        return docUpdates;
    }


    @Override
    public void getDocument(MulImageData imageData, Intent data) {

    }

    @Override
    public void getSound(MulImageData imageData, Intent data) {

    }


    /**
     * Called by the host's photo picker; a new or existing data object gets a fresh UUID so the
     * image becomes a new map entry, and then the caption prompt opens.
     */
    @Override
    public void clickImage(MulImageData data, Uri imageUri) {
        if (data == null) {
            data = new MulImageData(UUID.randomUUID().toString());
        } else {
            data.setId(UUID.randomUUID().toString());
        }
        imageTitleDialog(data, imageUri);
    }

    @Override
    public void clickRemove() {

    }

    @Override
    public void getSignature(MulImageData itemReservoir, Uri uri) {

    }

    @Override
    public void getLocation(String key, GeoData geoData, LinkedHashMap<String, Object> attachment) {

    }

    /**
     * One Dialog object is reused for captions; while it is showing, a second picked image is
     * ignored.
     */
    private void imageTitleDialog(final MulImageData data, final Uri uri) {

        if (imageTitleDialog != null && imageTitleDialog.isShowing()) {
            return;
        }

        if (imageTitleDialog == null) {
            imageTitleDialog = new Dialog(baseActivity);
            imageTitleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // The content view is set again each time so the caption field starts empty.
        imageTitleDialog.setContentView(R.layout.dialog_form_list_data);
        imageTitleDialog.show();
        imageTitleDialog.setCanceledOnTouchOutside(false);

        FontBoldTextView tv_add_list_heading = imageTitleDialog.findViewById(R.id.tv_add_list_heading);
        tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.label_op)));

        final LinearLayout ll_cancel = imageTitleDialog.findViewById(R.id.ll_cancel);
        final LinearLayout ll_add = imageTitleDialog.findViewById(R.id.ll_add);
        final FontTextView tv_cancel = imageTitleDialog.findViewById(R.id.tv_cancel);
        final FontTextView tv_add = imageTitleDialog.findViewById(R.id.tv_add);
        final FontEditTextView et_list_data = imageTitleDialog.findViewById(R.id.et_list_data);
        View view_divider = imageTitleDialog.findViewById(R.id.view_divider);

        String textColor = null;

        if (application.getConfig().getUi().isBg()) {
            textColor = application.getConfig().getUi().getColors().getHeader().getBg();
            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            textColor = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));

            et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Button text is white on a dark theme colour and black otherwise, so it stays readable.
        if (textColor != null && Utils.isColorDark(Color.parseColor(textColor))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageTitleDialog.dismiss();
            }
        });


        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caption is stored trimmed and only when the field is not empty, so an
                // untitled image keeps any status it already had.
                if (!et_list_data.getText().toString().isEmpty()) {
                    data.setStatus(et_list_data.getText().toString().trim());
                }

                // getPaths is read straight after comparesImage, and its value is stored as the
                // image path.
                Uri imgUri = ImagePickHelper.comparesImage(uri, baseActivity);
                data.setUri(imgUri);
                data.setPath(ImagePickHelper.getPaths());
                data.setFileType("IMAGE");

                // Keyed by the id given in clickImage; adding the image here and redrawing makes
                // it count in validate.
                docImages.put(data.getId(), data);

                buildDocImageContainer();
                imageTitleDialog.dismiss();
            }
        });
    }

    /**
     * Marks the uploaded item with action type 0 and rescans, which may start the next pending
     * upload. The request is sent only when every image has become a file and saveData has already
     * built docRequest.
     */
    @Override
    public void uploadSuccess(MulImageData data) {
        data.setActionType(0);
        List<DocFile> docUpdates = isUploadImage();
        if (docUpdates.size() == docImages.size() && docRequest != null) {
            docRequest.setDocs(docUpdates);
            if (Utils.isNotEmpty(docId)) {
                process(3);
            } else {
                process(1);
            }
        }
    }

    /**
     * Closes the loader and replaces any earlier confirm dialog with one offering to retry this
     * item.
     */
    @Override
    public void uploadError(final MulImageData item) {
        dismissLoader();
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }

        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                // A retry uploads the same item again only if it still has a local Uri; declining
                // re-enables done so the user can try again.
                if (item != null && item.getUri() != null) {
                    showLoader();
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, item, "documents");
                }
            }

            @Override
            public void onNo() {
                iv_done.setEnabled(true);
            }

        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
        // The dialog is added to the host's fragment manager under the localized confirm text as
        // its tag.
        newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }


}
