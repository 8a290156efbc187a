/*
 * Dialog for creating a new product or editing an existing one. It passes itself to
 * TrackAPIManager and receives every result in onResponse, keyed by the same integer that
 * process() was given: 0 tag search, 1 create, 2 update, 3 fetch, 4 status change. With no product
 * id it starts with a tag search; with an id it fetches the product and fills the form from it,
 * then either shows the product's own tags or falls back to a tag search. Images live in
 * imagesMap, which the gallery and crop flow adds to and buildImageContainer draws. The check mark
 * runs validate, then sendProduct, which fires request 1 or 2.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.helper.TagHelper;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.request.ProductRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ProductGetResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the click, API callback and permission interfaces itself, so the same object is
 * passed as listener, callback and permission receiver throughout.
 */
public class CreateProductDialog extends GenericDialog implements View.OnClickListener, APICallBack, PermissionReceiver {

    /**
     * Tag category sent with the tag search in process(0).
     */
    private static final String PRODUCT = "PRODUCT";
    private TextView header_title;

    /**
     * et_status only displays the fetched product's status; status changes go through the buttons
     * built in btnView.
     */
    private FontEditTextView et_sku, et_title, et_sale_price, et_opc_stock, et_description, et_status;
    /**
     * Tags that came with a fetched product; if it is still empty after a fetch, the general tag
     * list is requested instead.
     */
    private List<TagList> assetTagList = new ArrayList<>();
    private LinearLayout ll_tags, ll_parent_images, ll_image_container, ll_top_container, ll_btns;
    private RelativeLayout rl_img_middle_container, ll_add_image;
    /**
     * Key of the status button tapped most recently, read by process(4) once the user confirms.
     */
    private String product_status = null;
    /**
     * Rebuilt by sendProduct just before process(1) or process(2), which send it.
     */
    private ProductRequest productRequest;
    private ProgressBar pb_loader;
    private BaseActivity baseActivity;
    /**
     * Null means create mode; otherwise it identifies the product for fetch, update and status
     * requests.
     */
    private String product_id;
    /**
     * Assigned in tagsView; while it is null, sendProduct sends no tags and skips tag validation.
     */
    private TagHelper tagHelper;
    private TrackApplication application;

    /**
     * The context is cast to BaseActivity, so the dialog can only be opened from one.
     * requestFeature is called here because it must run before content is set in onCreate.
     */
    public CreateProductDialog(@NonNull Context context, String product_id) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.product_id = product_id;
    }

    /**
     * Image entries in insertion order. A remote image is stored as URL string -> URL marker. A
     * picked image is stored as encoded bitmap string -> local content URI string. The key is
     * always what gets sent; the value decides how the thumbnail is loaded.
     */
    private LinkedHashMap<String, String> imagesMap = new LinkedHashMap<>();
    /**
     * Self reference used by anonymous listeners and as the callback passed to API calls.
     */
    private CreateProductDialog instance = this;

    /**
     * Marker value in imagesMap meaning the entry's key is itself a remote image URL.
     */
    public static final String URL = "URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_create_product);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Clears any tags and images left in the lists, so a second onCreate on the same object
        // starts empty.
        assetTagList.clear();
        imagesMap.clear();
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Icon tints come from the app config's header colors; Color.parseColor throws if the
        // configured string is not a parseable color.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        // The check mark is the submit action; onClick routes it to validate.
        iv_done.setOnClickListener(this);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });


        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        et_title = (FontEditTextView) findViewById(R.id.et_title);
        et_sku = (FontEditTextView) findViewById(R.id.et_sku);
        et_sale_price = (FontEditTextView) findViewById(R.id.et_sale_price);
        et_opc_stock = (FontEditTextView) findViewById(R.id.et_opc_stock);
        et_description = (FontEditTextView) findViewById(R.id.et_description);
        RelativeLayout rl_description_box = (RelativeLayout) findViewById(R.id.rl_description_box);
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
        RelativeLayout rl_images = (RelativeLayout) findViewById(R.id.rl_images);
        rl_img_middle_container = (RelativeLayout) findViewById(R.id.rl_img_middle_container);
        ImageView iv_add_image = (ImageView) findViewById(R.id.iv_add_image);
        ll_parent_images = (LinearLayout) findViewById(R.id.ll_parent_images);
        ll_image_container = (LinearLayout) findViewById(R.id.ll_image_container);

        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        FontTextView tv_add_photo = (FontTextView) findViewById(R.id.tv_add_photo);
        ll_top_container = (LinearLayout) findViewById(R.id.ll_top_container);
        ll_btns = (LinearLayout) findViewById(R.id.ll_btns);
        FontTextView tv_add_image = (FontTextView) findViewById(R.id.tv_add_image);
        ll_add_image = (RelativeLayout) findViewById(R.id.ll_add_image);

        rl_img_middle_container.setOnClickListener(this);
        iv_add_image.setOnClickListener(this);
        FontTextView tv_title = (FontTextView) findViewById(R.id.tv_title);
        // Each required field's label is its localized text with an asterisk appended.
        tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.title)) + "*");

        FontTextView tv_sku = (FontTextView) findViewById(R.id.tv_sku);
        tv_sku.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sku)) + "*");
        FontTextView tv_sale_price = (FontTextView) findViewById(R.id.tv_sale_price);
        tv_sale_price.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sale_price)) + "*");
        FontTextView tv_opn_stock = (FontTextView) findViewById(R.id.tv_opn_stock);
        tv_opn_stock.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.opening_stock)) + "*");
        FontTextView tv_product_status = (FontTextView) findViewById(R.id.tv_status);
        tv_product_status.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.status)) + "*");

        LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_status_inside);
        LinearLayout ll_status_parent = (LinearLayout) findViewById(R.id.ll_status);
        et_status = (FontEditTextView) findViewById(R.id.et_status);
        et_status.setBackgroundColor(Color.parseColor("#eeeeee"));
        // The config flag chooses whether the field borders, icons and texts use the header
        // background color or the slider color. ll_add_image and ll_status use the background
        // color in both branches.
        if (application.getConfig().getUi().isBg()) {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_sku.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_sale_price.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_opc_stock.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_images.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_image.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_add_image.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_sku.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_sale_price.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_opc_stock.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_description_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_images.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_image.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_add_photo.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_add_image.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_add_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }
        // Create mode loads tags directly (0) and hides the status row. Edit mode fetches the
        // product first (3) and shows the status row; its tags are resolved when that response
        // arrives.
        if (product_id == null) {
            process(0);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_product)));
            ll_status_parent.setVisibility(View.GONE);
        } else {
            process(3);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_product)));
            ll_status_parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * If storage permission is missing, registers this dialog on the activity and requests it with
     * code 3, which onPermissionReceived matches to retry. When granted, ImagePickHelper opens the
     * gallery.
     */
    private void openGallery() {
        if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            ImagePickHelper.openGallery(baseActivity);
        } else {
            baseActivity.permissionReceived = instance;
            ActivityCompat.requestPermissions(baseActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    3);
        }
    }


    @Override
    public void onClick(View v) {
        // The empty image placeholder and the add image button both open the gallery.
        switch (v.getId()) {
            case R.id.rl_img_middle_container:
            case R.id.iv_add_image:
                openGallery();
                break;
            case R.id.iv_done:
                validate();
                break;
        }
    }

    /**
     * Copies a fetched product into the form, replaces the tag list with the product's tags, and
     * builds the status buttons and image thumbnails. It then makes the form read-only or editable
     * depending on whether the product_update permission resolves to View.VISIBLE.
     */
    private void autoFillData(ProductGetResponse productGetResponse) {

        et_title.setText(productGetResponse.getTitle());
        et_sku.setText(productGetResponse.getSku());
        et_sale_price.setText(String.valueOf(productGetResponse.getSalePrice()));
        et_opc_stock.setText(String.valueOf(productGetResponse.getOpeningStock()));
        et_description.setText(productGetResponse.getDescription());
        et_status.setText(productGetResponse.getStatus());
        assetTagList.clear();
        assetTagList.addAll(productGetResponse.getTag());
        btnView(productGetResponse.getItemStatus());
        if (productGetResponse.getImages() != null && productGetResponse.getImages().size() > 0) {
            // Each remote image is keyed by its URL with the marker value, so a URL that appears
            // twice becomes a single entry.
            for (String string : productGetResponse.getImages()) {
                imagesMap.put(string, URL);

            }
            buildImageContainer();
        } else {
            // With no images, the empty placeholder that opens the gallery is shown only to users
            // who may update.
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.product_update)) != View.VISIBLE) {
                rl_img_middle_container.setVisibility(View.GONE);
            } else {
                rl_img_middle_container.setVisibility(View.VISIBLE);
            }
        }

        // Without update permission the header reads as product details, every field is disabled
        // and the add image area is hidden. With permission, the same controls are re-enabled and
        // the header reads as update.
        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.product_update)) != View.VISIBLE) {
            ll_add_image.setVisibility(View.GONE);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.product_details)));
            et_title.setEnabled(false);
            et_status.setEnabled(false);
            et_sku.setEnabled(false);
            et_status.setBackgroundColor(Color.parseColor("#ffffff"));
            et_sale_price.setEnabled(false);
            et_opc_stock.setEnabled(false);
            et_description.setEnabled(false);
        } else {
            ll_add_image.setVisibility(View.VISIBLE);
            et_title.setEnabled(true);
            et_status.setEnabled(true);
            et_sku.setEnabled(true);
            et_sale_price.setEnabled(true);
            et_opc_stock.setEnabled(true);
            et_description.setEnabled(true);
            et_status.setBackgroundColor(Color.parseColor("#eeeeee"));
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_product)));
        }

    }

    /**
     * Replaces the status row with one button per option, labelled with the option's value. A null
     * or empty list hides the row.
     */
    private void btnView(List<KeyValue> itemStatus) {
        ll_btns.removeAllViews();
        if (itemStatus != null && itemStatus.size() > 0) {
            ll_btns.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(baseActivity);
            for (final KeyValue keyValue : itemStatus) {
                View view = inflater.inflate(R.layout.product_status_btn, null);
                FontButton btn_status = (FontButton) view.findViewById(R.id.btn_status);
                btn_status.setText(keyValue.getValue());
                btn_status.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the option's key is stored; the confirm dialog decides whether
                        // process(4) sends it, and choosing No sends nothing.
                        product_status = keyValue.getKey();
                        // In create mode product_id is null, so tapping a status button stores its
                        // key but does nothing else.
                        if (product_id != null && product_status != null) {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    process(4);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_want_update_status)), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        }
                    }
                });
                ll_btns.addView(view);
            }
        }else{
            ll_btns.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every thumbnail from imagesMap each time the map changes. A non-empty map hides the
     * empty placeholder and shows the image strip; an empty map hides the strip.
     */
    private void buildImageContainer() {
        ll_parent_images.removeAllViews();
        if (imagesMap != null && imagesMap.size() > 0) {
            rl_img_middle_container.setVisibility(View.GONE);
            ll_image_container.setVisibility(View.VISIBLE);
            for (final Map.Entry<String, String> entry : imagesMap.entrySet()) {
                LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Sets a 20 pixel right margin between thumbnails, since setMargins takes pixels.
                layout_params.setMargins(0, 0, 20, 0);
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_upload, null);
                ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
                ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.progressbar);
                ImageView iv_uploaded_file = (ImageView) view.findViewById(R.id.iv_uploaded_file);
                RelativeLayout rl_upload_image = (RelativeLayout) view.findViewById(R.id.rl_upload_image);

                if (application.getConfig().getUi().isBg()) {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    rl_upload_image.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                // For remote entries the key is the address to load and view. For picked images
                // the key holds the encoded bitmap string, so the local URI in the value is loaded
                // and viewed instead.
                if (entry.getValue().toString().equals(URL)) {
                    Picasso.with(baseActivity).load(entry.getKey().toString()).into(iv_uploaded_file);
                    iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImageDialog(entry.getKey().toString());
                        }
                    });
                } else {
                    Picasso.with(baseActivity).load(entry.getValue().toString()).into(iv_uploaded_file);
                    iv_uploaded_file.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showImageDialog(entry.getValue().toString());
                        }
                    });
                }
                // Deleting removes the entry by key and redraws the whole strip, which also
                // rebinds every listener.
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        imagesMap.remove(entry.getKey().toString());
                        buildImageContainer();
                    }
                });
                ll_parent_images.addView(view, layout_params);
            }
        } else {
            ll_image_container.setVisibility(View.GONE);
        }
    }

    /**
     * Opens ImageViewer with the image location in the "data" extra.
     */
    private void showImageDialog(String imageUrl) {
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        intent.putExtra("data", imageUrl);
        baseActivity.startActivity(intent);
    }

    /**
     * Dialog has no onActivityResult callback of its own, so this runs only when the hosting
     * activity forwards results to it. A gallery pick is handed to UCrop, capped at the configured
     * customer image width and height. The crop result comes back here under UCrop.REQUEST_CROP,
     * where success uploads the image and an error shows its message.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Constants.GALLERY_CODE && resultCode == baseActivity.RESULT_OK && data.getData() != null) {
            // The same cache file name is used for every crop, so each crop overwrites the
            // previous one.
            Uri destinationUri = Uri.fromFile(new File(baseActivity.getCacheDir(), "cropped"));
            UCrop.of(data.getData(), destinationUri).useSourceImageAspectRatio().withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight()).start(baseActivity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            if (resultCode == baseActivity.RESULT_OK) {
                uploadImage(UCrop.getOutput(data));
            } else if (resultCode == UCrop.RESULT_ERROR) {
                GenericToast.getInstance(baseActivity).show(UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Gets a bitmap for the cropped file through ImagePickHelper.comparesBitmap. Its encoded
     * string becomes the key, which is later sent, and a content URI for the same bitmap becomes
     * the value, which drives the thumbnail.
     */
    private void uploadImage(Uri resultURI) {
        Bitmap bitmap = ImagePickHelper.comparesBitmap(resultURI, baseActivity);
        imagesMap.put(Utils.bitMapToString(bitmap), String.valueOf(ImagePickHelper.getImageUri(baseActivity, bitmap)));
        buildImageContainer();
    }

    /**
     * Shows the tag area and keeps the TagHelper built for these tags, so sendProduct can later
     * validate and collect their values. The parameter shadows the field of the same name.
     */
    private void tagsView(List<TagList> assetTagList) {
        ll_tags.removeAllViews();
        ll_top_container.setVisibility(View.VISIBLE);
        tagHelper = new TagHelper(baseActivity).buildView(assetTagList, ll_tags, ll_tags, false);

    }

    /**
     * Both loaders are hidden first because any of the five requests may have shown one. Codes 1,
     * 2 and 4 close the dialog and show the product list once Utils.handleResponse accepts a
     * non-null response.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int process) {
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        switch (process) {
            case 0:
                if (Utils.handleResponse(this, error, genericResponse, baseActivity, process)) {
                    tagsView(((TagResponse) genericResponse).getData());
                }
                break;
            case 1:
                if (Utils.handleResponse(this, error, genericResponse, baseActivity, true, process)) {
                    if (genericResponse != null) {
                        dismiss();
                        baseActivity.showProductFragment();
                    }
                }
                break;
            case 2:
            case 4:
                if (Utils.handleResponse(this, error, genericResponse, baseActivity, true, process)) {
                    if (genericResponse != null) {
                        dismiss();
                        baseActivity.showProductFragment();
                    }
                }
                break;
            case 3:
                // After a fetch, the product's own tags are shown if it had any. Otherwise
                // process(0) loads the tag list, and the case 0 branch above then calls tagsView.
                if (Utils.handleResponse(this, error, genericResponse, baseActivity, process)) {
                    ProductGetResponse productGetResponse = (ProductGetResponse) genericResponse;
                    if (productGetResponse != null) {
                        autoFillData(productGetResponse);
                    }
                    if (assetTagList == null || assetTagList.isEmpty()) {
                        process(0);
                    } else {
                        tagsView(assetTagList);
                    }
                }
                break;
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    /**
     * Starts one request per code and passes pos along, so the answer returns to onResponse under
     * the same number. Code 0 shows the inline loader; codes 1, 2 and 4 show the progress from
     * Utils.showProgress; code 3 shows neither.
     */
    @Override
    public void process(int pos) {
        switch (pos) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().tagSearchList(instance, application.getCurrentUser(), PRODUCT, pos);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().productCreate(instance, productRequest, application.getCurrentUser(), pos);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().productUpdate(instance, productRequest, application.getCurrentUser(),
                        product_id, pos);
                break;
            case 3:
                TrackAPIManager.getInstance().productGet(instance, application.getCurrentUser(), product_id, pos);
                break;
            case 4:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().productStatusUpdate(instance, application.getCurrentUser(), product_id,
                        product_status, pos);
                break;
        }
    }

    /**
     * Always reports the dialog as available to receive callbacks.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int process) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Code 3 matches the storage request made in openGallery. The retry checks the permission
     * again before opening the gallery.
     */
    @Override
    public void onPermissionReceived(int requestCode) {
        if (requestCode == 3) {
            openGallery();
        }
    }

    /**
     * Checks title, SKU, sale price and opening stock in that order and shows the message for the
     * first empty field only. Only length is tested, so a field holding just spaces passes and is
     * sent as an empty string after sendProduct trims it.
     */
    private void validate() {
        if (et_title != null && et_title.getText().length() > 0) {
            if (et_sku != null && et_sku.getText().length() > 0) {
                if (et_sale_price != null && et_sale_price.getText().length() > 0) {
                    if (et_opc_stock != null && et_opc_stock.getText().length() > 0) {
                        sendProduct();
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.opening_stock_empty)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sale_pr_empty)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sku_empty)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Lets TagHelper.validate fill the tag map and veto the send by returning false. Then builds
     * the request from the trimmed fields, images and tags, and chooses update (2) when editing or
     * create (1) otherwise.
     */
    private void sendProduct() {
        LinkedHashMap<String, String> linkedHashMap = new LinkedHashMap<>();
        boolean validateStatus = true;
        if (tagHelper != null && !tagHelper.validate(linkedHashMap)) {
            validateStatus = false;
        }
        if (validateStatus) {
            productRequest = new ProductRequest();
            productRequest.setTitle(et_title.getText().toString().trim());
            productRequest.setSku(et_sku.getText().toString().trim());
            productRequest.setSalePrice(et_sale_price.getText().toString().trim());
            productRequest.setOpeningStock(et_opc_stock.getText().toString().trim());
            productRequest.setDescription(et_description.getText().toString().trim());
            // Only keys are sent, in insertion order: URLs for existing images and encoded bitmap
            // strings for newly picked ones.
            if (imagesMap != null && imagesMap.size() > 0) {
                List<String> imgs = new ArrayList<>();
                for (Map.Entry<String, String> entry : imagesMap.entrySet()) {
                    imgs.add(entry.getKey().toString());
                }
                productRequest.setImages(imgs);
            }
            // Tags are attached only when at least one value was collected; otherwise the request
            // carries none.
            if (linkedHashMap.size() > 0) {
                productRequest.setTags(linkedHashMap);
            }
            if (product_id != null) {
                process(2);
            } else {
                process(1);
            }
        }
    }

    /**
     * Adapter over a list of strings whose first item is drawn in the hint color and every other
     * item in black. A new TextView is created on each call and convertView is not reused.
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
        public String getItem(int position) {
            return spn_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Drop-down rows get activity_vertical_margin padding on all four sides and a white
         * background, which the collapsed view in getView does not have.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(baseActivity);
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(12);
            txt.setGravity(Gravity.LEFT);
            txt.setText(spn_list.get(position));
            // Position 0 is styled as a hint, so the list's first entry serves as its placeholder
            // text.
            if (position == 0) {
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                txt.setTextColor(Color.BLACK);
            }
            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txt;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setTextSize(12);
            txt.setText(spn_list.get(i));
            if (i == 0) {
                txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                txt.setTextColor(Color.BLACK);
            }
            return txt;
        }
    }
}
