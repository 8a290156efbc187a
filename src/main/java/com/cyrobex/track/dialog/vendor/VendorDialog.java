/*
 * Runs a dialog form that creates a new vendor, or updates one when a VendorGetResponse is passed
 * in. On creation it either builds the tag inputs from tags already on the vendor, or first
 * fetches the tag list with process(1); the response then builds the inputs and fills the form. On
 * submit, validate checks the picture, name, types and date. sendData uploads a newly picked
 * picture first, and the helper's uploadSuccess callback resumes the flow. sendDataNext then
 * builds the VendorRequest and calls process with 0 (create) or 2 (update), and onResponse routes
 * results by the same action codes. The host must be a FragmentActivity, and loaders and picker
 * dialogs are reached through BaseActivity or VendorDetailActivity.
 */
package com.cyrobex.track.dialog.vendor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.GenericDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.helper.TagHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.request.VendorRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.response.vendor.VendorGetResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class VendorDialog extends GenericDialog implements View.OnClickListener,
        APICallBack, OnAddPhoto, OnDate, OnDomesticType, OnImageUpload {
    /**
     * Selected type pairs shown as chips. getType and autoFillData replace the list as a whole,
     * and each chip's remove button takes out one entry.
     */
    private List<KeyValue> domesticTypes = new ArrayList<>();
    /**
     * Keys of domesticTypes, rebuilt from scratch by refreshFlowFormData. validate and
     * sendDataNext read this list, not domesticTypes, so it only reflects the selection after a
     * refresh.
     */
    private List<String> domesticTypeIds = new ArrayList<>();
    /**
     * Built fresh in sendDataNext just before process(0) or process(2), so it is null until the
     * first submit gets that far.
     */
    private VendorRequest vendorRequest;
    /**
     * Set to the current time by the constructor, so it passes validate's null check unless
     * getDate later receives null.
     */
    private Calendar onBoardDate;
    private ProgressBar pb_loader;
    private AutoValidationEditText et_name, et_mobile;
    private FlowLayout ll_add_types;
    private ImageView iv_done;
    private FragmentActivity baseActivity;
    private TrackApplication trackApplication;
    private ImageView iv_profile_pic;
    /**
     * Self-reference handed to the API manager and pickers as the callback. It is set to null once
     * a successful save dismisses the dialog, and the null checks in onResponse rely on that.
     */
    private VendorDialog instance = this;
    /**
     * Current profile picture: a local Uri from picking, which is not yet uploaded, or a remote
     * URL from the existing vendor or a finished upload. validate requires one of the two.
     */
    private MulImageData mulImageData;
    private LinearLayout ll_tags;
    private ScrollView sv_root;
    private TagHelper tagHelper;
    private FontTextView tv_onboard;
    /**
     * Retry confirmation shown after an upload error. uploadError dismisses any earlier one before
     * creating a new one, so this holds at most one.
     */
    private ConfirmDialog newFragment;
    /**
     * Null means create mode. Non-null switches the title, pre-fills the form, may supply the
     * tags, and makes sendDataNext choose update action 2.
     */
    private VendorGetResponse vendorGetResponse;

    public VendorDialog(@NonNull Context context, VendorGetResponse vendorGetResponse) {
        super(context);
        // requestFeature must run before any content is set, and setContentView only happens later
        // in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // The cast throws ClassCastException for any other context. The FragmentActivity is needed
        // for getSupportFragmentManager in uploadError.
        this.baseActivity = (FragmentActivity) context;
        this.trackApplication = (TrackApplication) baseActivity.getApplication();
        this.vendorGetResponse = vendorGetResponse;
        onBoardDate = Calendar.getInstance();
    }

    /**
     * Inflates the form, colours the header and inputs from the app config, wires click handlers,
     * then either builds the tag inputs directly or requests them from the server.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_vendor);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // Color.parseColor throws IllegalArgumentException if the configured colour string is not
        // a valid colour.
        btnHome.setColorFilter(Color.parseColor(trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(trackApplication.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        if (vendorGetResponse != null)
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_vendor)));
        else
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_vendor)));
        Utils.setTextColor(trackApplication.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(this);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setOnClickListener(this);
        iv_done.setColorFilter(Color.parseColor(trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
        ll_tags = (LinearLayout) findViewById(R.id.ll_tags);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        ImageView iv_boarder = (ImageView) findViewById(R.id.iv_boarder);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        iv_profile_pic.setOnClickListener(this);
        RelativeLayout rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_name = (AutoValidationEditText) findViewById(R.id.et_name);
        et_mobile = (AutoValidationEditText) findViewById(R.id.et_mobile);
        ll_add_types = (FlowLayout) findViewById(R.id.ll_add_types);
        RelativeLayout rl_add_types = (RelativeLayout) findViewById(R.id.rl_add_types);
        rl_add_types.setOnClickListener(this);
        sv_root = (ScrollView) findViewById(R.id.sv_root);
        ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);
        RelativeLayout rl_onboard = (RelativeLayout) findViewById(R.id.rl_onboard_date);
        rl_onboard.setOnClickListener(this);
        tv_onboard = (FontTextView) findViewById(R.id.tv_onboard);
        // The constructor always sets onBoardDate, so the field first shows the current date.
        if (onBoardDate != null) {
            tv_onboard.setText(Constants.dateFormat.format(onBoardDate.getTimeInMillis()));
        }
        ImageView iv_onboard_date = (ImageView) findViewById(R.id.iv_onboard_date);
        // isBg picks which header colour tints the inputs: bg when true, slider when false. The
        // camera glyph takes the other colour so it contrasts with its tinted background circle.
        if (trackApplication.getConfig().getUi().isBg()) {
            et_name.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            et_mobile.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_types.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            rl_onboard.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_types.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            iv_boarder.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera_bg.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            iv_camera.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            iv_onboard_date.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_name.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            et_mobile.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_types.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_boarder.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera_bg.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_camera.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_types.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_icon.setColorFilter(
                    Color.parseColor(trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_onboard_date.setColorFilter(Color.parseColor(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_onboard.setBackground(Utils.getSelectorDrawable(
                    trackApplication.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        FontTextView tv_name_heading = findViewById(R.id.tv_name_heading);
        // The asterisks mark the same three fields that validate insists on: name, type and
        // working-since date. Mobile is left optional.
        tv_name_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name2)) + "*");
        FontTextView tv_type_heading = findViewById(R.id.tv_type_heading);
        tv_type_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.type)) + "*");
        FontTextView tv_onboard_heading = findViewById(R.id.tv_onboard_heading);
        tv_onboard_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.working_since_date)) + "*");
        // Tags already on an existing vendor avoid a network round trip. Otherwise process(1)
        // fetches them, and onResponse case 1 calls buildTags with the result.
        if (vendorGetResponse != null && vendorGetResponse.getTag() != null && !vendorGetResponse.getTag().isEmpty()) {
            buildTags(vendorGetResponse.getTag());
        } else {
            process(1);
        }
    }

    /**
     * Copies the existing vendor into the form; buildTags calls it in update mode. The thumb
     * becomes a MulImageData with a URL and no Uri, so sendData skips the upload and passes the
     * URL straight on.
     */
    private void autoFillData() {
        if (vendorGetResponse.getThumb() != null) {
            Picasso.with(baseActivity).load(vendorGetResponse.getThumb()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
            mulImageData = new MulImageData(null, vendorGetResponse.getThumb(), true, 0);
        }
        et_name.setText(vendorGetResponse.getName());
        // Places the cursor at the end of the pre-filled name.
        et_name.setSelection(et_name.getText().length());
        domesticTypes.clear();
        // Assumes getType returns a list; addAll would throw on null.
        domesticTypes.addAll(vendorGetResponse.getType());
        refreshFlowFormData(domesticTypes);
        et_mobile.setText(vendorGetResponse.getMobile());
    }

    /**
     * Receives results for every action sent through process. All loaders are hidden first
     * whatever the outcome, then the action code selects what happens next.
     */
    @Override
    public void onResponse(GenericResponse mBaseApiResponse, APIError error, int action) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof VendorDetailActivity) {
            ((VendorDetailActivity) baseActivity).genericLoaderClose();
        }
        switch (action) {
            case 0:
                // When Utils.handleResponse returns false, nothing else runs and the dialog stays
                // open for another attempt.
                if (Utils.handleResponse(instance, error, mBaseApiResponse, null, true, action)) {
                    // instance is cleared after the first dismissal, so a repeated callback does
                    // not dismiss twice.
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    // After a create, only a BaseActivity host moves on to the domestic help
                    // screen.
                    if (baseActivity instanceof BaseActivity) {
                        ((BaseActivity) baseActivity).showDomesticHelpFragment();
                    }
                }
                break;
            case 1:
                if (Utils.handleResponse(instance, error, mBaseApiResponse, null, action)) {
                    // Action 1 responses are cast to TagResponse, which holds the tag definitions.
                    buildTags(((TagResponse) mBaseApiResponse).getData());
                }
                break;
            case 2:
                if (Utils.handleResponse(instance, error, mBaseApiResponse, null, true, action)) {
                    // process(2) cleared this shared flag before sending, so it reads true only
                    // after a successful update.
                    com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                }
                break;
        }
    }

    /**
     * Shows the form and done button, clears old tag views, and fills the fields. It then builds
     * the tag inputs into ll_tags and keeps the TagHelper so sendDataNext can validate and collect
     * them.
     */
    private void buildTags(List<TagList> data) {
        sv_root.setVisibility(View.VISIBLE);
        iv_done.setVisibility(View.VISIBLE);
        ll_tags.removeAllViews();
        if (vendorGetResponse != null) {
            autoFillData();
        } else {
            // In create mode the selection is normally empty at this point, so this shows the "no
            // type added" placeholder.
            refreshFlowFormData(domesticTypes);
        }
        tagHelper = new TagHelper(baseActivity).buildView(data, ll_tags, ll_tags, false);
    }

    /**
     * Always reports the dialog as available for callbacks.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int error) {

    }

    /**
     * Sends the request for an action code: 0 creates, 1 fetches the DOMESTIC_HELP tag list, 2
     * updates. The code is passed through so onResponse can route the reply.
     */
    @Override
    public void process(int action) {
        switch (action) {
            case 0:
                TrackAPIManager.getInstance().createVendor(instance, vendorRequest, trackApplication.getCurrentUser(), action);
                break;
            case 1:
                // Only the tag fetch uses the inline progress bar; saves use the host's generic
                // loader started in sendData.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().tagSearchList(instance, trackApplication.getCurrentUser(), "DOMESTIC_HELP", action);
                break;
            case 2:
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                // Needs vendorGetResponse and its id; sendDataNext only picks action 2 when both
                // are non-null.
                TrackAPIManager.getInstance().updateVendor(instance, vendorRequest, trackApplication.getCurrentUser(), vendorGetResponse.getId(), action);
                break;
        }
    }

    /**
     * Routes taps on the header, done button, picture, type row, camera and date row.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_home_logo:
                dismiss();
                break;
            case R.id.iv_done:
                validate();
                break;
            case R.id.iv_profile_pic:
                showImageDialog();
                break;
            case R.id.rl_add_types:
                // The type picker and photo dialog open through the host activity. With a host of
                // any other type these taps do nothing.
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showDomesticTypeDialog(instance, domesticTypes);
                } else if (baseActivity instanceof VendorDetailActivity) {
                    ((VendorDetailActivity) baseActivity).showVendorTypeDialog(instance, domesticTypes);
                }
                break;
            case R.id.rl_camera:
                if (baseActivity instanceof BaseActivity) {
                    ((BaseActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                } else if (baseActivity instanceof VendorDetailActivity) {
                    ((VendorDetailActivity) baseActivity).showAddPhotoDialog(false, true, instance);
                }
                break;
            case R.id.rl_onboard_date:
                // The picker reports back through getDate, since this dialog implements OnDate.
                Utils.getDatePicker(onBoardDate, baseActivity, instance, true, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_working_since_date)), null);
                break;
        }
    }

    /**
     * Opens the full-screen viewer for the current picture, and does nothing before one exists. A
     * local pick is passed as "path" and a remote one as "data"; the Uri wins if both are set.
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
     * Does not contact the server. It compresses the picked image, keeps it as the pending picture
     * and shows a rounded preview; the upload waits for submit.
     */
    private void uploadImage(Uri mUri) {
        Uri uri = ImagePickHelper.comparesImage(mUri, baseActivity);
        // With a Uri set and no URL, validate accepts the picture and sendData takes the
        // uploadImageTos3 branch.
        mulImageData = new MulImageData(uri, ImagePickHelper.getPaths(), null, false, "IMAGE");
        Picasso.with(baseActivity).load(uri).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
    }

    /**
     * Takes the type picker's result and replaces the whole selection rather than merging with it.
     */
    @Override
    public void getType(List<KeyValue> mKeyValues) {
        domesticTypes.clear();
        domesticTypes.addAll(mKeyValues);
        refreshFlowFormData(domesticTypes);
    }

    /**
     * Rebuilds every chip and domesticTypeIds from scratch, so the ids always follow the list
     * order. An empty or null list leaves the ids empty and shows the placeholder, which validate
     * rejects.
     */
    private void refreshFlowFormData(List<KeyValue> mKeyValues) {
        ll_add_types.removeAllViews();
        domesticTypeIds.clear();
        if (mKeyValues != null && !mKeyValues.isEmpty()) {
            // Iterates a copy, so the loop never walks the same list object that the remove
            // handlers change.
            List<KeyValue> mKeyValues2 = new ArrayList<>();
            mKeyValues2.addAll(mKeyValues);
            for (KeyValue keyValue : mKeyValues2) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(keyValue.getValue());
                ll_add_types.addView(view);
                domesticTypeIds.add(keyValue.getKey());
                view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removal uses KeyValue equality, so with duplicate entries only the first
                        // equal one goes. The rebuild then refreshes both chips and ids.
                        domesticTypes.remove(keyValue);
                        refreshFlowFormData(domesticTypes);
                    }
                });
            }
        } else {
            noTypeFound();
        }
    }

    private void noTypeFound() {
        FontTextView tv = new FontTextView(baseActivity);
        tv.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_vendor_type_added)));
        tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        tv.setGravity(Gravity.CENTER);
        // Converts 40 dp to pixels for the placeholder height; for example, a density of 2.0 gives
        // 80 px.
        tv.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
        ll_add_types.addView(tv);
    }

    /**
     * Checks in a fixed order, and the first failure shows a toast and stops: picture, trimmed
     * name (a name of only spaces fails), at least one type id, then date. Only a full pass calls
     * sendData.
     */
    private void validate() {
        if (mulImageData == null || (mulImageData.getUri() == null && mulImageData.getUrl() == null)) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_sl_profile_picture)), Toast.LENGTH_SHORT);
        } else if (et_name.getText().toString().trim().isEmpty()) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.name_can_empty)), Toast.LENGTH_SHORT);
        } else if (domesticTypeIds == null || domesticTypeIds.isEmpty()) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_sl_vendor_type)), Toast.LENGTH_SHORT);
        } else if (onBoardDate == null) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_sl_working_since_date)), Toast.LENGTH_SHORT);
        } else {
            sendData();
        }
    }

    /**
     * Starts the host loader, then either uploads a newly picked picture first or goes straight to
     * sendDataNext with the existing URL. The Uri takes priority, and after an upload the flow
     * continues in uploadSuccess or uploadError.
     */
    private void sendData() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderStart();
        } else if (baseActivity instanceof VendorDetailActivity) {
            ((VendorDetailActivity) baseActivity).genericLoaderStart();
        }
        if (mulImageData.getUri() != null) {
            ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "domestic_help/profile");
        } else if (mulImageData.getUrl() != null) {
            sendDataNext(mulImageData.getUrl(), mulImageData.getActionType());
        }
    }

    /**
     * Lets TagHelper validate the tag inputs and fill mHashMap with their values. On failure it
     * closes the loader and sends nothing; otherwise it builds the request and dispatches create
     * or update.
     */
    private void sendDataNext(String path, Integer actionType) {
        LinkedHashMap<String, String> mHashMap = new LinkedHashMap<>();
        boolean success = true;
        if (tagHelper != null)
            success = tagHelper.validate(mHashMap);
        if (success) {
            vendorRequest = new VendorRequest();
            vendorRequest.setName(et_name.getText().toString().trim());
            vendorRequest.setDomesticTypeId(domesticTypeIds);
            // The date is sent as its millisecond timestamp written as a decimal string.
            vendorRequest.setOnBoard(String.valueOf(onBoardDate.getTimeInMillis()));
            // The check is done on the untrimmed text, so a value of only spaces passes and is
            // sent trimmed to an empty string.
            if (!et_mobile.getText().toString().isEmpty()) {
                vendorRequest.setMobile(et_mobile.getText().toString().trim());
            }
            vendorRequest.setTags(mHashMap);
            // Update sends the thumb as JSON of a MultiplePicture holding the action type and
            // path, while create sends the bare path.
            if (vendorGetResponse != null && vendorGetResponse.getId() != null) {
                vendorRequest.setThumb(new Gson().toJson(new MultiplePicture(actionType, path)));
                process(2);
            } else {
                vendorRequest.setThumb(path);
                process(0);
            }
        } else {
            if (baseActivity instanceof BaseActivity) {
                ((BaseActivity) baseActivity).genericLoaderClose();
            } else if (baseActivity instanceof VendorDetailActivity) {
                ((VendorDetailActivity) baseActivity).genericLoaderClose();
            }
        }
    }

    /**
     * A null date resets the hint text and hint colour, and validate then blocks submission until
     * a date is picked again.
     */
    @Override
    public void getDate(Calendar mCalendar, String date1) {
        this.onBoardDate = mCalendar;
        if (onBoardDate != null) {
            tv_onboard.setText(Constants.dateFormat.format(onBoardDate.getTimeInMillis()));
            tv_onboard.setTextColor(Color.BLACK);
        } else {
            tv_onboard.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_working_since_date)));
            tv_onboard.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        // Supplies no entity for any request code.
        return null;
    }

    @Override
    public void getDocument(MulImageData mulImageData, Intent data) {

    }

    @Override
    public void getSound(MulImageData mulImageData, Intent data) {

    }

    @Override
    public void getLocation(String location, GeoData mGeoData, LinkedHashMap<String, Object> hashMap) {

    }

    @Override
    public void getSignature(MulImageData mulImageData, Uri imageUri) {

    }

    /**
     * The picked or captured image arrives from the photo dialog. Only the Uri is used, and the
     * passed object is ignored.
     */
    @Override
    public void clickImage(MulImageData object, Uri mUri) {
        uploadImage(mUri);
    }

    @Override
    public void clickRemove() {

    }

    /**
     * Sets action type 1, keeps the uploaded object as the current picture, and resumes the submit
     * with its URL.
     */
    @Override
    public void uploadSuccess(MulImageData object) {
        object.setActionType(1);
        this.mulImageData = object;
        sendDataNext(object.getUrl(), object.getActionType());
    }

    /**
     * Closes whichever host loader applies; hosts of other types have none.
     */
    private void dismissLoader() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderClose();
        } else if (baseActivity instanceof VendorDetailActivity) {
            ((VendorDetailActivity) baseActivity).genericLoaderClose();
        }
    }

    /**
     * Restarts the host loader before a retried upload.
     */
    private void showLoader() {
        if (baseActivity instanceof BaseActivity) {
            ((BaseActivity) baseActivity).genericLoaderStart();
        } else if (baseActivity instanceof VendorDetailActivity) {
            ((VendorDetailActivity) baseActivity).genericLoaderStart();
        }
    }

    /**
     * Closes the loader and replaces any earlier retry prompt with a new confirmation. Yes
     * re-uploads the same object when it still has a Uri, and success continues through
     * uploadSuccess; No leaves the form open for another submit.
     */
    @Override
    public void uploadError(final MulImageData object) {
        dismissLoader();
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }
        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (object != null && object.getUri() != null) {
                    showLoader();
                    ImagePickHelper.uploadImageTos3(baseActivity, instance, object, "domestic_help/profile");
                }
            }

            @Override
            public void onNo() {

            }
        },
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
        // The fragment tag is the localised "confirm" string.
        newFragment.show(baseActivity.getSupportFragmentManager(),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }
}
