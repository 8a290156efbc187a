/*
 * Runs a full-screen dialog that creates a visitor type, or loads and edits an existing one when
 * an id is given. The form's state lives in one VisitorTypeRequest: feature flags, in and out
 * reasons, and a company list that is rebuilt from companyDataMap. Saving passes validate, then
 * imageUpload, which may first send the picked picture to S3 and continue from uploadSuccess, and
 * then process with a request type. Request types are 0 for create, 1 for load and 2 for update,
 * and each answer arrives in onResponse under the same number.
 */
package com.cyrobex.track.dialog.visitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnCompanyAddListener;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.GenericDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.visitor.CompanyData;
import com.cyrobex.track.model.visitor.CreateCompany;
import com.cyrobex.track.model.visitor.VisitorAction;
import com.cyrobex.track.model.visitor.VisitorCompany;
import com.cyrobex.track.model.visitor.VisitorTypeFeature;
import com.cyrobex.track.request.visitor.VisitorTypeRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.visitor.VisitorTypeGetResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own click listener, API callback, photo-picker target, company-dialog target and S3
 * upload callback, so results from all of these flows come back into this one object.
 */
public class VisitorTypeDialog extends GenericDialog implements View.OnClickListener, APICallBack, OnAddPhoto, OnCompanyAddListener, OnImageUpload {

    /**
     * Companies shown in the form, keyed by company id; insertion order is kept, so it sets the
     * order of the company rows and of the companies in the request.
     */
    private LinkedHashMap<String, CompanyData> companyDataMap = new LinkedHashMap<>();
    /**
     * Null means create mode; otherwise it is the id used to load the type and to address the
     * update call.
     */
    private String visitorTypeId;
    private ProgressBar pb_loader;
    /**
     * Callback target handed to the API manager, the uploader and the dialogs; it is set to null
     * once a successful save has dismissed the dialog.
     */
    private VisitorTypeDialog instance = this;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private AutoValidationEditText et_type_name;
    private FlowLayout ll_company, ll_reason_in, ll_reason_out;
    private LinearLayout ll_type_container;
    private RelativeLayout rl_reason_in, rl_reason_out,rl_camera;
    private ImageView iv_profile_pic, iv_add_company, iv_done;
    private FontEditTextView et_add_in_reason, et_add_out_reason;
    private S3Uploader s3uploaderObj;
    private ConfirmDialog newFragment;
    private ScrollView sv_container;
    /**
     * The request that the form edits; every build method and click handler writes into whichever
     * object this field holds at the time.
     */
    private VisitorTypeRequest visitorTypeRequest;
    /**
     * Holds the form's request while a status action sends its own stripped request, so onResponse
     * can put it back if that call fails.
     */
    private VisitorTypeRequest formRequest;
    /**
     * Current picture: either a local Uri not yet uploaded, or a URL from the server or from a
     * finished upload; validate requires one of them.
     */
    private MulImageData mulImageData;
    private TextView header_title;
    private LinearLayout ll_fields;
    /**
     * Accent and secondary colours taken from the header config; onCreate swaps them depending on
     * the config's bg flag.
     */
    private String color, subColor;

    /**
     * The context is cast to BaseActivity, so the dialog can only be opened from such an activity,
     * whose application must be a TrackApplication.
     */
    public VisitorTypeDialog(@NonNull Context context, String id) {
        super(context);
        // Android accepts requestFeature only before content is set, which is why it runs here and
        // not after setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        s3uploaderObj = new S3Uploader(baseActivity);
        visitorTypeRequest = new VisitorTypeRequest();
        this.visitorTypeId = id;
    }

    /**
     * Binds the views, paints them from the UI config, then either starts a load (request type 1)
     * when an id was given or builds an empty form for create mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_visitor_type);
        companyDataMap.clear();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //-----------UI set Start-------------
        View header_layout = findViewById(R.id.header_layout);
        ImageView img_home = (ImageView) findViewById(R.id.btnHome);
        img_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        //-----------UI set End-------------
        sv_container = (ScrollView) findViewById(R.id.sv_container);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ImageView iv_camera_bg = (ImageView) findViewById(R.id.iv_camera_bg);
        iv_profile_pic = (ImageView) findViewById(R.id.iv_profile_pic);
        iv_profile_pic.setOnClickListener(this);
        et_type_name = (AutoValidationEditText) findViewById(R.id.et_type_name);
        ll_company = (FlowLayout) findViewById(R.id.ll_company);
        ll_type_container = (LinearLayout) findViewById(R.id.ll_type_container);
        rl_camera = (RelativeLayout) findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        ImageView iv_camera = (ImageView) findViewById(R.id.iv_camera);
        header_title = (TextView) findViewById(R.id.title);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setOnClickListener(instance);
        iv_add_company = (ImageView) findViewById(R.id.iv_add_company);
        iv_add_company.setOnClickListener(this);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),header_title);

        et_add_in_reason = (FontEditTextView) findViewById(R.id.et_add_in_reason);
        FontButton btn_add_in_reason = (FontButton) findViewById(R.id.btn_add_in_reason);
        btn_add_in_reason.setOnClickListener(instance);
        ll_reason_in = (FlowLayout) findViewById(R.id.ll_reason_in);


        et_add_out_reason = (FontEditTextView) findViewById(R.id.et_add_out_reason);
        FontButton ll_add_out_reason = (FontButton) findViewById(R.id.btn_add_out_reason);
        ll_add_out_reason.setOnClickListener(instance);
        ll_reason_out = (FlowLayout) findViewById(R.id.ll_reason_out);
        rl_reason_in = (RelativeLayout) findViewById(R.id.rl_reason_in);
        rl_reason_out = (RelativeLayout) findViewById(R.id.rl_reason_out);

        ll_fields = (LinearLayout) findViewById(R.id.ll_fields);
        // When the config's bg flag is set, color is the header background and subColor the slider
        // colour; otherwise the two are swapped, and every box and button below uses that pair.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            subColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            subColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }
        //-----------UI set Start-------------
        iv_add_company.setColorFilter(Color.parseColor(color));

        iv_camera_bg.setColorFilter(Color.parseColor(color));

        et_type_name.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));

        ImageView iv_circle = (ImageView) findViewById(R.id.iv_circle);
        iv_circle.setColorFilter(Color.parseColor(color));

        iv_camera.setColorFilter(Color.parseColor(subColor));

        ll_company.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));


        ll_reason_in.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));
        rl_reason_in.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));

        btn_add_in_reason.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(color)));
        btn_add_in_reason.setTextColor(Color.parseColor(subColor));

        ll_reason_out.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));
        rl_reason_out.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));

        ll_add_out_reason.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(color)));
        ll_add_out_reason.setTextColor(Color.parseColor(subColor));
        //-----------UI set End-------------
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        // In edit mode the form stays hidden until autoFillData receives the loaded type and makes
        // the scroll container visible again.
        if (visitorTypeId != null) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_type_update)));
            sv_container.setVisibility(View.GONE);
            process(1);
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_visitor_type)));
            sv_container.setVisibility(View.VISIBLE);
            // Create mode builds every section as editable: feature boxes from the config, the
            // empty-company placeholder, and reason rows from the new request's lists.
            buildTypeUI(null, true);
            buildCompany(null, true);
            buildReasonIN(visitorTypeRequest.getReasons(), true);
            buildReasonOUT(visitorTypeRequest.getReasonsO(), true);
            iv_done.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Redraws the company rows from the given map and rebuilds the request's company list in the
     * same pass, so the request always matches what is shown; a null or empty map shows a
     * placeholder instead.
     */
    private void buildCompany(LinkedHashMap<String, CompanyData> map, boolean editable) {
        ll_company.removeAllViews();
        // The list is cleared before the loop so that rebuilding after an add or a removal does
        // not leave duplicate entries.
        visitorTypeRequest.getCompanies().clear();
        if (map != null && !map.isEmpty()) {
            for (Map.Entry<String, CompanyData> entry : map.entrySet()) {
                final CompanyData company = entry.getValue();
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View linearLayout = inflater.inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = linearLayout.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = linearLayout.findViewById(R.id.iv_remove_geo);

                // Companies marked as added are sent with their id and have no remove icon; the
                // others are sent with title and icon only and can be detached.
                if (company.isAdded()) {
                    iv_remove_geo.setVisibility(View.GONE);
                    visitorTypeRequest.getCompanies().add(new CreateCompany(company.getId(), company.getTitle(), company.getIcon()));
                } else {
                    iv_remove_geo.setVisibility(View.VISIBLE);
                    visitorTypeRequest.getCompanies().add(new CreateCompany(company.getTitle(), company.getIcon()));
                }

                tv_geo_title.setText(company.getTitle());
                ll_company.addView(linearLayout);

                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The editable flag is captured when the row is built, so rows drawn in
                        // read-only mode never open the company dialog.
                        if (editable)
                            baseActivity.showAddVisitorCompanyDialog(instance, company);
                    }
                });

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Removal goes through companyDataMap and a full rebuild, which
                                // also drops the company from the request's list.
                                companyDataMap.remove(entry.getKey().toString());
                                buildCompany(companyDataMap, editable);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + company.getTitle() + "\"", null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });

            }
        } else {
            // An empty section gets a grey text row rather than being hidden, so the box keeps its
            // height.
            noDataSelected(ll_company, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_company_added)));
        }
    }

    /**
     * Draws one tag row per in-reason; the list passed in is the request's own list, which the
     * remove handler edits directly before redrawing.
     */
    private void buildReasonIN(List<String> reasonList, boolean editable) {
        ll_reason_in.removeAllViews();
        if (reasonList != null && !reasonList.isEmpty()) {
            for (final String reason : reasonList) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View linearLayout = inflater.inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = linearLayout.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = linearLayout.findViewById(R.id.iv_remove_geo);
                // Read-only mode hides the remove icon.
                if (!editable)
                    iv_remove_geo.setVisibility(View.GONE);
                tv_geo_title.setText(reason);
                ll_reason_in.addView(linearLayout);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // List.remove(Object) drops only the first equal string, so with
                                // two identical reasons one confirmation removes one of them.
                                visitorTypeRequest.getReasons().remove(reason);
                                buildReasonIN(visitorTypeRequest.getReasons(), editable);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + reason + "\"", null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });

            }
        } else {
            noDataSelected(ll_reason_in, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_in_reason_added)));
        }
    }

    /**
     * Adds a centred grey placeholder text to an empty FlowLayout.
     */
    private void noDataSelected(FlowLayout flowLayout, String value) {
        TextView textView = new TextView(baseActivity);
        textView.setText(value);
        textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(20, 0, 20, 0);
        // The height is 40 dp turned into pixels with the screen density, for example 40 × 2.0 =
        // 80 pixels on a density-2.0 screen.
        FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
        textView.setLayoutParams(layoutParams);
        flowLayout.addView(textView);

    }

    /**
     * Same as buildReasonIN but for out-reasons, reading and changing the request's getReasonsO
     * list.
     */
    private void buildReasonOUT(List<String> reasonList, boolean editable) {
        ll_reason_out.removeAllViews();
        if (reasonList != null && !reasonList.isEmpty()) {
            for (final String reason : reasonList) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View linearLayout = inflater.inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = linearLayout.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = linearLayout.findViewById(R.id.iv_remove_geo);
                tv_geo_title.setText(reason);
                if (!editable)
                    iv_remove_geo.setVisibility(View.GONE);
                ll_reason_out.addView(linearLayout);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                visitorTypeRequest.getReasonsO().remove(reason);
                                buildReasonOUT(visitorTypeRequest.getReasonsO(), editable);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + reason + "\"", null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });

            }
        } else {
            noDataSelected(ll_reason_out, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_out_reason_added)));
        }
    }

    /**
     * Builds one checkbox row per visitor-type feature from the customer config and records each
     * feature's value in the request's feature map, keyed by feature key.
     */
    private void buildTypeUI(Map<String, Boolean> hashMap, boolean editable) {
        ll_type_container.removeAllViews();
        // When the config defines no features, the whole fields section is hidden and the feature
        // map gets no entries, which makes validate reject the form.
        if (application.getConfig().getCustomer().getVisitorTypeFeature() != null && !application.getConfig().getCustomer().getVisitorTypeFeature().isEmpty()) {
            ll_fields.setVisibility(View.VISIBLE);
            for (final VisitorTypeFeature feature : application.getConfig().getCustomer().getVisitorTypeFeature()) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View linearLayout = inflater.inflate(R.layout.item_visitor_type, null);
                RelativeLayout rl_type = linearLayout.findViewById(R.id.rl_type);
                CheckBox cb_type = linearLayout.findViewById(R.id.cb_type);
                FontTextView tv_type = linearLayout.findViewById(R.id.tv_type);
                ImageView iv_help = linearLayout.findViewById(R.id.iv_help);
                tv_type.setText(feature.getValue());
                if (Utils.isNotEmpty(feature.getHint())) {
                    iv_help.setVisibility(View.VISIBLE);
                    iv_help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AndroidUtils.popUpWindow(view, feature.getHint(), baseActivity, application, 0);
                        }
                    });
                } else
                    iv_help.setVisibility(View.GONE);

                rl_type.setBackground(Utils.roundedBox(Color.parseColor(subColor), 10, 2, Color.WHITE));


                // A value loaded from the server wins; a feature missing from the loaded map is
                // treated as not set.
                if (hashMap != null && !hashMap.isEmpty() && hashMap.get(feature.getKey()) != null) {
                    visitorTypeRequest.getFeature().put(feature.getKey(), hashMap.get(feature.getKey()));
                    cb_type.setChecked(hashMap.get(feature.getKey()));
                } else {
                    // The checkbox's inflated state is recorded first and the box is then forced
                    // unchecked.
                    visitorTypeRequest.getFeature().put(feature.getKey(), cb_type.isChecked());
                    cb_type.setChecked(false);
                }

                if (!editable)
                    cb_type.setEnabled(false);

                // The listener is attached only after the initial setChecked, so filling in the
                // form does not go through it; from then on each tick updates the request
                // directly.
                cb_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        visitorTypeRequest.getFeature().put(feature.getKey(), isChecked);
                    }
                });
                ll_type_container.addView(linearLayout);
            }
        } else
            ll_fields.setVisibility(View.GONE);

    }

    /**
     * Every answer clears the inline loader, the activity's generic loader and the progress dialog
     * before branching on the request type that started the call.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestType) {
        pb_loader.setVisibility(View.GONE);
        baseActivity.genericLoaderClose();
        Utils.hideProgress(baseActivity);
        VisitorTypeGetResponse response = null;
        switch (requestType) {
            case 0:
            case 2:
                // Create (0) and update (2) share one path: success flags other screens to refresh
                // and closes the dialog.
                if (Utils.handleResponse(instance, error, genericResponse, baseActivity, true, requestType)) {
                    Constants.REFRESH_DATA = true;
                    if (instance != null)
                        if (instance.isShowing()) {
                            instance.dismiss();
                            // The self-reference is cleared once the dialog has closed.
                            instance = null;
                        }

                } else if (formRequest != null) {
                    // A failed status action puts the form's request back, so editing can continue.
                    visitorTypeRequest = formRequest;
                }
                // Cleared on both outcomes, so a later normal save is never affected by a status
                // action that has already been answered.
                formRequest = null;
                break;
            case 1:
                // A successful load fills the form; on failure the form stays hidden.
                if (Utils.handleResponse(instance, error, genericResponse, baseActivity, requestType)) {
                    response = (VisitorTypeGetResponse) genericResponse;
                    autoFillData(response);
                }
                break;
        }
    }

    /**
     * Fills the form from a loaded visitor type: picture, title, status, feature boxes, companies,
     * reasons and status-action buttons, using the edit permission to decide whether each section
     * can be changed.
     */
    private void autoFillData(VisitorTypeGetResponse response) {
        // A fresh request is made before filling, so the reason and feature collections start
        // empty and only the loaded values go into them.
        visitorTypeRequest = new VisitorTypeRequest();
        if (response == null) {
            return;
        }
        LinearLayout ll_status;
        FontEditTextView et_status;
        FlowLayout ll_actions;
        iv_done.setVisibility(View.VISIBLE);
        // View Instance
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        et_status = (FontEditTextView) findViewById(R.id.et_status);
        et_status.setBackground(Utils.roundedBox(baseActivity.getResources().getColor(R.color.caldroid_lighter_gray), 10, 2, baseActivity.getResources().getColor(R.color.caldroid_lighter_gray)));
        ll_actions = (FlowLayout) findViewById(R.id.ll_actions);

        sv_container.setVisibility(View.VISIBLE);

        // SetData start--------------
        if (response.getIcon() != null) {
            Picasso.with(baseActivity).load(response.getIcon()).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
            // A loaded icon becomes the current picture as a URL with no Uri, so saving without
            // picking a new photo skips the S3 upload.
            mulImageData = new MulImageData(null, response.getIcon(), true, 0);
        }
        et_type_name.setText(response.getTitle());
        // Places the cursor after the loaded title.
        et_type_name.setSelection(et_type_name.getText().length());

        if (response.getStatus() != null) {
            ll_status.setVisibility(View.VISIBLE);
            et_status.setText(response.getStatus().getValue());
            et_status.setEnabled(false);
        } else
            ll_status.setVisibility(View.GONE);

        // The permission check both returns the editable flag and hides the editing controls when
        // editing is not allowed.
        boolean editable = disable();
        buildTypeUI(response.getFeature(), editable);

        // Each loaded company is stored as already added, so it keeps its id in the request and
        // shows no remove icon.
        companyDataMap.clear();
        if (response.getCompanies() != null && !response.getCompanies().isEmpty()) {
            for (VisitorCompany company : response.getCompanies()) {
                companyDataMap.put(company.getId(), new CompanyData(company.getId(), company.getTitle(), company.getIcon(), true, null));
            }
            // The rows are rebuilt only when each loaded company landed under its own key; if two
            // shared an id the map is smaller and the company rows are left as they were.
            if (response.getCompanies().size() == companyDataMap.size())
                buildCompany(companyDataMap, editable);
        }

        // The loaded reason lists are copied into the request's lists, which the reason rows then
        // display and edit.
        visitorTypeRequest.getReasons().addAll(response.getReasons());
        buildReasonIN(visitorTypeRequest.getReasons(), editable);
        visitorTypeRequest.getReasonsO().addAll(response.getReasonsO());
        buildReasonOUT(visitorTypeRequest.getReasonsO(), editable);

        // SetData end--------------
        actionView(response.getAction(), ll_actions);

    }

    /**
     * Returns false and switches the dialog to a read-only detail view when the update permission
     * resolves to View.GONE; otherwise returns true and changes nothing.
     */
    private boolean disable() {
        int per = Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.visitor_type_update_per));
        if (per == View.GONE) {
            iv_done.setVisibility(View.GONE);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_type_detail)));
            rl_camera.setVisibility(View.GONE);
            et_type_name.setEnabled(false);
            iv_add_company.setVisibility(View.GONE);
            rl_reason_in.setVisibility(View.GONE);
            rl_reason_out.setVisibility(View.GONE);
            return false;
        }
        return true;
    }

    /**
     * Draws one button per status action returned with the type; each button asks for confirmation
     * and then sends an update that carries only the chosen status.
     */
    private void actionView(List<VisitorAction> actionList, FlowLayout actionFlowLayout) {
        actionFlowLayout.removeAllViews();
        // With no actions the row is hidden rather than left empty.
        if (actionList == null || actionList.size() <= 0) {
            actionFlowLayout.setVisibility(View.GONE);
        } else {
            actionFlowLayout.setVisibility(View.VISIBLE);
            for (final VisitorAction action : actionList) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View fieldView = inflater.inflate(R.layout.fom_button_view, null);
                final FontButton fontButton = (FontButton) fieldView.findViewById(R.id.btn);
                fontButton.setPadding(70, 40, 70, 40);
                fontButton.setMaxHeight(200);
                fontButton.setText(action.getValue());

                fontButton.setBackground(Utils.roundedBox(Color.parseColor(color), 10, 2, Color.parseColor(color)));
                fontButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // A status action sends a fresh request with reasons, features and
                                // companies set to null and only the status filled. The form's
                                // request is kept aside and restored if the update fails.
                                formRequest = visitorTypeRequest;
                                visitorTypeRequest = new VisitorTypeRequest();
                                visitorTypeRequest.setReasons(null);
                                visitorTypeRequest.setReasonsO(null);
                                visitorTypeRequest.setFeature(null);
                                visitorTypeRequest.setCompanies(null);
                                // The action's key is the only value sent; the form's title, icon
                                // and lists are not part of this request.
                                visitorTypeRequest.setStatus(action.getKey());

                                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                // Goes through the same update call as a normal save, so
                                // onResponse handles it under request type 2.
                                process(2);

                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.do_you_want_to)) + " \"" + action.getValue() + "\"", null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });

                actionFlowLayout.addView(fieldView);
            }
        }

    }

    /**
     * Starts the API call for a request type; the answer comes back to onResponse with the same
     * number, and any other number does nothing.
     */
    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                // The refresh flag is lowered before a write and raised again only when onResponse
                // sees a successful create or update.
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().createVisitorType(instance, visitorTypeRequest, application.getCurrentUser(), requestType);
                break;
            case 1:
                // Only the load shows the inline spinner; saves rely on the loaders started in
                // validate or actionView.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().visitorTypeGet(instance, application.getCurrentUser(), visitorTypeId, requestType);
                break;
            case 2:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().visitorTypeUpdate(instance, visitorTypeRequest, application.getCurrentUser(), visitorTypeId, requestType);
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int reason) {

    }

    /**
     * Reports whether the dialog is still on screen.
     */
    @Override
    public boolean isAvailable() {
        if (instance.isShowing())
            return true;
        else
            return false;
    }

    /**
     * Routes taps on the picture, camera, reason-add buttons, done tick and add-company icon; rows
     * built at run time use their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_profile_pic:
                showImageDialog();
                break;
            case R.id.rl_camera:
                baseActivity.showAddPhotoDialog(false, true, instance);
                break;
            case R.id.btn_add_in_reason:
                // Blank or whitespace-only input is ignored.
                if (!et_add_in_reason.getText().toString().trim().isEmpty()) {
                    // The text is stored as typed, untrimmed, and duplicates are allowed because
                    // the reasons are kept in a list.
                    visitorTypeRequest.getReasons().add(et_add_in_reason.getText().toString());
                    buildReasonIN(visitorTypeRequest.getReasons(), true);
                    et_add_in_reason.setText("");
                }
                break;
            case R.id.btn_add_out_reason:
                if (!et_add_out_reason.getText().toString().trim().isEmpty()) {
                    visitorTypeRequest.getReasonsO().add(et_add_out_reason.getText().toString());
                    buildReasonOUT(visitorTypeRequest.getReasonsO(), true);
                    et_add_out_reason.setText("");
                }
                break;
            // Saving always goes through validate, which stops at the first failing check and
            // shows a toast for it.
            case R.id.iv_done:
                validate();
                break;
            case R.id.iv_add_company:
                // Passing null opens the company dialog to add a new company; its result comes
                // back through addCompany.
                baseActivity.showAddVisitorCompanyDialog(instance, null);
                break;
        }
    }

    /**
     * Opens the picture full screen if there is one; a local Uri is sent as the "path" extra,
     * otherwise the URL as "data".
     */
    private void showImageDialog() {
        if (mulImageData != null && (mulImageData.getUri() != null || mulImageData.getUrl() != null)) {
            Intent intent = new Intent(baseActivity, ImageViewer.class);
            if (mulImageData.getUri() != null)
                intent.putExtra("path", mulImageData.getUri().toString());
            else if (mulImageData.getUrl() != null)
                intent.putExtra("data", mulImageData.getUrl());
            baseActivity.startActivity(intent);
        }
    }

    @Override
    public void getDocument(MulImageData mulImageData, Intent data) {

    }

    @Override
    public void getSignature(MulImageData mulImageData, Uri resultUri) {

    }

    @Override
    public void getSound(MulImageData mulImageData, Intent fileUri) {

    }

    @Override
    public void getLocation(String address, GeoData geoData, LinkedHashMap<String, Object> map) {

    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void clickImage(MulImageData mulImageData, Uri resultUri) {
        // A photo taken or picked through the photo dialog arrives here and becomes the current
        // picture.
        uploadImage(resultUri);
    }

    @Override
    public void clickRemove() {
    }

    /**
     * Shows the image at the Uri returned by ImagePickHelper.comparesImage and keeps it as the
     * current picture, so the next save uploads it before sending the request.
     */
    private void uploadImage(Uri uri) {
        Uri localUri = ImagePickHelper.comparesImage(uri, baseActivity);
        mulImageData = new MulImageData(localUri, ImagePickHelper.getPaths(), null, false, "IMAGE");
        Picasso.with(baseActivity).load(localUri).fit().centerCrop().transform(new RoundedTransformation(300, 1)).into(iv_profile_pic);
    }

    /**
     * Checks in order: a picture is set, the trimmed title is not empty, at least one feature is
     * ticked, and both the in-reason and the out-reason lists have at least one entry.
     */
    private void validate() {
        if (mulImageData != null) {
            if (mulImageData.getUri() == null && mulImageData.getUrl() == null) {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_type_image)), Toast.LENGTH_SHORT);
            } else if (!et_type_name.getText().toString().trim().isEmpty()) {
                visitorTypeRequest.setTitle(et_type_name.getText().toString().trim());
                // For example, features {a: false, b: true} pass because enableField finds b,
                // while {a: false} or an empty map shows the enable-fields toast.
                if (!visitorTypeRequest.getFeature().isEmpty() && enableField()) {
                    if (!visitorTypeRequest.getReasons().isEmpty()) {
                        if (!visitorTypeRequest.getReasonsO().isEmpty()) {
                            // The loader started here is closed by onResponse or by uploadError.
                            baseActivity.genericLoaderStart();
                            imageUpload();
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_out_reason)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_in_reason)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_enable_fields)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_type_image)), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Returns true as soon as any feature flag in the request is set, and false for an empty map
     * or when every flag is false.
     */
    private boolean enableField() {
        if (!visitorTypeRequest.getFeature().isEmpty()) {
            for (Map.Entry<String, Boolean> entry : visitorTypeRequest.getFeature().entrySet()) {
                if (entry.getValue())
                    return true;
            }
        }
        return false;
    }

    @Override
    public void addCompany(CompanyData company) {
        // Adding a company whose id is already a key replaces that entry in its old position, so
        // editing a company updates its row in place.
        companyDataMap.put(company.getId(), company);
        buildCompany(companyDataMap, true);
    }

    /* OnImageUpload Implementation start*/
    private void imageUpload() {
        // With a local Uri the picture is sent to S3 under "visitor/type" and nothing more happens
        // here; uploadSuccess later re-enters this method with the data the uploader returns.
        boolean isSuccess = false;
        if (mulImageData.getUri() != null) {
            ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "visitor/type");
        } else if (mulImageData.getUrl() != null) {
            // In edit mode the icon is sent as JSON of a MultiplePicture holding the action type
            // and the URL, which is 1 after a fresh upload; in create mode it is the bare URL.
            if (visitorTypeId != null)
                visitorTypeRequest.setIcon(new Gson().toJson(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl())));
            else
                visitorTypeRequest.setIcon(mulImageData.getUrl());
            isSuccess = true;
        } else {
            isSuccess = false;
        }
        // The create or update call is made only on the URL path, so a save never goes out before
        // its picture has a URL.
        if (isSuccess) {
            if (visitorTypeId != null)
                process(2);
            else
                process(0);
        }
    }

    /**
     * Marks the uploaded picture with action type 1 and stores it as the current picture before
     * continuing the save.
     */
    @Override
    public void uploadSuccess(MulImageData mulImageData) {
        mulImageData.setActionType(1);
        this.mulImageData = mulImageData;
        imageUpload();
    }

    /**
     * Closes the loader and offers a retry of the same upload; only one retry prompt is kept, so
     * an older one is dismissed first.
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
                // Retrying restarts the loader and sends the same picture data again; success
                // continues through uploadSuccess as usual.
                baseActivity.genericLoaderStart();
                ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "visitor/type");

            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));

        newFragment.show(baseActivity.getSupportFragmentManager(),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }
    /* OnImageUpload Implementation end*/
}
