/*
 * Shows one support ticket in a full-screen dialog, used both to create a ticket and to view an
 * existing one. With no ticket id the form is editable and the done icon runs validate, which
 * builds a SupportRequest and calls process(1). With an id, process(0) fetches the ticket, and
 * onResponse fills in the fields and locks them. The close button appears only when the fetched
 * ticket allows an action; it opens a second dialog whose remark text is stored in tmp and sent by
 * process(2). The dialog passes itself as the callback for every API call, and process and
 * onResponse share the request codes 0, 1 and 2.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.request.SupportRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.SupportGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailAddressValidator;
import com.cyrobex.track.validators.MobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateSupportDialog extends GenericDialog implements View.OnClickListener, APICallBack {

    /**
     * Same object as this; the anonymous listeners use it, and it is passed to TrackAPIManager as
     * the callback.
     */
    private CreateSupportDialog  instance = this;
    private Spinner             spn_query;
    /**
     * Spinner entries: index 0 is a localized prompt and the rest are the current user's support
     * query types. validate treats position 0 as no choice made, and autoFillData selects the
     * fetched query by its index in this list.
     */
    private List<String>        query  = new ArrayList<>();
    private ProgressBar         pb_loader;
    private AutoValidationEditText et_name;
    private AutoValidationEditText et_email;
    private AutoValidationEditText et_mobile;
    private AutoValidationEditText et_comment;
    /**
     * Built only by validate and read only by process(1), so a create must go through validate
     * first.
     */
    private SupportRequest      supportRequest;
    private BaseActivity        baseActivity;
    /**
     * Null means create mode; otherwise it is the id of the ticket fetched by process(0) and
     * updated by process(2).
     */
    private String              support_id;
    /**
     * Holds the remark text under key 2. The update button in the remark dialog writes it, and
     * process(2) reads it.
     */
    private Map<Integer,String> tmp            = new HashMap<>();
    /**
     * Created lazily by createDialogClose and reset to null after a successful update. It is kept
     * while showing so that a second tap does not open another copy.
     */
    private Dialog              remarkDialog;
    private LinearLayout        ll_email;
    private LinearLayout        ll_status;
    private LinearLayout        ll_remark;
    private AutoValidationEditText et_status;
    private AutoValidationEditText et_remark;
    private TrackApplication application;

    /**
     * The context is cast, so it must be a BaseActivity whose application is a TrackApplication.
     * The title feature is requested here, before onCreate calls setContentView, because Android
     * rejects requestFeature after content has been set.
     */
    public CreateSupportDialog(@NonNull Context context , String support_Id) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.support_id = support_Id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_create_support);
        // Setting the layout after setContentView makes the dialog fill the screen rather than
        // wrap its content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View headerLayout = findViewById(R.id.header_layout);
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.rl_title);
        // Stays hidden unless a fetched ticket reports isAction in autoFillData.
        findViewById(R.id.btn_close).setVisibility(View.GONE);
        ll_email = (LinearLayout) findViewById(R.id.ll_email);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_remark = (LinearLayout) findViewById(R.id.ll_remark);
        et_remark = (AutoValidationEditText) findViewById(R.id.et_remark);
        et_status = (AutoValidationEditText) findViewById(R.id.et_status);
        RelativeLayout rl_email = (RelativeLayout) findViewById(R.id.rl_email);
        RelativeLayout rl_mobile = (RelativeLayout) findViewById(R.id.rl_mobile);
        RelativeLayout rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        RelativeLayout rl_status = (RelativeLayout) findViewById(R.id.rl_status);
        RelativeLayout rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
        FontTextView tv_spn_query = (FontTextView) findViewById(R.id.tv_spn_query);
        FontTextView tv_support_name = (FontTextView) findViewById(R.id.tv_support_name);
        FontTextView tv_comment = (FontTextView) findViewById(R.id.tv_comment);
        FontTextView tv_mobile = (FontTextView) findViewById(R.id.tv_mobile);
        FontTextView tv_email = (FontTextView) findViewById(R.id.tv_email);

        // The asterisk marks required fields, the ones validate checks.
        tv_spn_query.setText(tv_spn_query.getText().toString() + "*");
        tv_support_name.setText(tv_support_name.getText().toString() + "*");
        tv_comment.setText(tv_comment.getText().toString() + "*");
        tv_mobile.setText(tv_mobile.getText().toString() + "*");
        tv_email.setText(tv_email.getText().toString() + "*");

        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // The header icons take the configured slider color string; Color.parseColor throws
        // IllegalArgumentException if the config holds a string it cannot parse.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ImageView iv_Done = (ImageView) findViewById(R.id.iv_done);
        iv_Done.setVisibility(View.VISIBLE);
        iv_Done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_Done.setOnClickListener(this);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        final TextView title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        // The home logo closes the dialog without sending anything.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        spn_query = (Spinner) findViewById(R.id.spn_query);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_name = (AutoValidationEditText) findViewById(R.id.et_name);
        et_email = (AutoValidationEditText) findViewById(R.id.et_email);
        et_mobile = (AutoValidationEditText) findViewById(R.id.et_mobile);
        et_comment = (AutoValidationEditText) findViewById(R.id.et_comment);
        // These validators decide what hasValidInput returns for mobile and email in validate.
        et_mobile.setCustomValidator(new MobileValidator());
        et_email.setCustomValidator(new EmailAddressValidator());
        // A numeric keypad for the mobile number.
        et_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Hints go through Utils.getLocaleValue, so the resource string can be swapped for a
        // localized value.
        et_name.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_name)));
        et_mobile.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_mobile)));
        et_comment.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_comment)));
        et_email.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_email)));
        
        // The config flag picks whether the rows use the header background color or the slider
        // color; every bordered row and the spinner get the same selector drawable.
        if (application.getConfig().getUi().isBg()) {
            rl_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_remark.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_query.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            rl_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_mobile.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_remark.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_query.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The spinner is filled before the fetch starts, so the list already exists when
        // autoFillData looks up the fetched query in it.
        initSpinnerQuery();
        // In create mode the done icon stays visible. In view mode it is hidden, so validate
        // cannot run and the form serves only to show the fetched ticket.
        if (support_id == null) {
            iv_Done.setVisibility(View.VISIBLE);
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_support)));
        } else {
            iv_Done.setVisibility(View.GONE);
            this.process(0);
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.support)));
        }

        // The close button opens the remark dialog instead of dismissing this one.
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createDialogClose();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the done icon is routed here; clicks with any other id do nothing.
        switch (v.getId()) {
            case R.id.iv_done: {
                validate();
            }
            break;
        }
    }

    /**
     * Checks run in a fixed order: query, name, mobile, comment, email. The first failure shows
     * its toast and stops the chain, so only one message appears at a time. For example, with a
     * valid name but an empty mobile and an empty comment, only the mobile message shows. If every
     * check passes, a SupportRequest is built and process(1) sends it.
     */
    private void validate() {
        if (spn_query.getSelectedItemPosition() != 0) {
            if (et_name.hasValidInput()) {
                if (et_mobile.hasValidInput()) {
                    if (et_comment.hasValidInput()) {
                        if (et_email.hasValidInput()) {
                            // The arguments go in this order: query text, comment, name, mobile,
                            // email. A change to the SupportRequest constructor must keep them in
                            // the same order.
                            supportRequest = new SupportRequest((String) spn_query.getSelectedItem(), et_comment.getText().toString(), et_name.getText().toString(), et_mobile.getText().toString(), et_email.getText().toString());
                            process(1);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.valid_email)), Toast.LENGTH_SHORT);
                        }

                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pls_enter_valid_comment)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pls_enter_valid_mobile_number)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.visitor_plz_enter_valid_name)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.plz_enter_valid_query)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Clearing first means a repeated call does not duplicate entries. The adapter's first
     * argument is true only in create mode.
     */
    private void initSpinnerQuery() {
        query.clear();
        query.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_query)));
        query.addAll(application.getCurrentUser().getSupportQuery());
        AddVehicleSpinnerAdapter spinnerAdapter = new AddVehicleSpinnerAdapter(support_id == null, query, baseActivity);

        spn_query.setAdapter(spinnerAdapter);
    }

    /**
     * Copies the fetched ticket into the fields and disables every input and the spinner, so the
     * form becomes read-only.
     */
    private void autoFillData(SupportGetResponse supportGetResponse) {
        et_name.setText(supportGetResponse.getName());
        et_mobile.setText(supportGetResponse.getMobile());
        et_comment.setText(supportGetResponse.getComment());
        et_email.setText(supportGetResponse.getEmail());
        et_status.setText(supportGetResponse.getStatus());
        et_remark.setText(supportGetResponse.getRemarks());
        et_name.setEnabled(false);
        et_email.setEnabled(false);
        et_mobile.setEnabled(false);
        et_comment.setEnabled(false);
        et_remark.setEnabled(false);
        et_status.setEnabled(false);
        // The match is by exact string equality against the list built by initSpinnerQuery, where
        // position 0 is the prompt.
        spn_query.setSelection(query.indexOf(supportGetResponse.getQuery()));
        spn_query.setEnabled(false);
        // The email, status and remark rows are shown only when the ticket has a non-empty value;
        // GONE means an empty row takes no space.
        if (Utils.isNotEmpty(supportGetResponse.getEmail())) {
            ll_email.setVisibility(View.VISIBLE);
            et_email.setVisibility(View.VISIBLE);
        } else {
            ll_email.setVisibility(View.GONE);
            et_email.setVisibility(View.GONE);
        }
        ll_status.setVisibility((Utils.isNotEmpty(supportGetResponse.getStatus()) ? View.VISIBLE : View.GONE));
        ll_remark.setVisibility((Utils.isNotEmpty(supportGetResponse.getRemarks()) ? View.VISIBLE : View.GONE));
        // isAction controls the close button, which is the only way into the remark dialog and
        // process(2).
        if(supportGetResponse.isAction()){
            findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
        }else {
            findViewById(R.id.btn_close).setVisibility(View.GONE);
        }

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        switch (requestCode) {
            case 0: {
                if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
                    // The cast depends on getSupport delivering a SupportGetResponse for request
                    // code 0.
                    SupportGetResponse supportGetResponse = (SupportGetResponse) response;
                    autoFillData(supportGetResponse);
                }
            }
            break;
            case 1: {
                if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
                    // The dialog closes only after a successful create. On failure it stays open
                    // with the entered data; the list on screen then reloads.
                    com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                    this.instance.dismiss();
                }
            }
            break;
            // After a successful update, the remark dialog is closed and cleared, and the ticket
            // is fetched again so status and remarks show the latest values.
            case 2: {
                if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
                    if (remarkDialog != null && remarkDialog.isShowing()) {
                        remarkDialog.dismiss();
                        remarkDialog = null;
                    }
                    com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                    // A fetch with code 0 runs autoFillData again, which also rechecks whether the
                    // close button should show.
                    this.process(0);
                }
            }
            break;
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Request codes are shared with onResponse: 0 fetches the ticket, 1 creates one from
     * supportRequest, 2 updates its status with the remark stored in tmp under key 2. REFRESH_DATA
     * is cleared before a create or update and set again by its response.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0: {
                // A fetch shows the inline pb_loader instead of the blocking progress used for
                // create and update.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getSupport(instance, application.getCurrentUser(), support_id, requestCode);
            }
            break;
            case 1: {
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().supportCreate(instance, supportRequest, application.getCurrentUser(), requestCode);
            }
            break;
            case 2: {
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updateStatus(instance, application.getCurrentUser(), requestCode, tmp.get(2), support_id);
            }
            break;
        }
    }

    /**
     * Builds the remark dialog or reuses it, and returns early if it is already showing.
     * setContentView runs on every call and replaces the views, so the listeners below attach to
     * fresh views and text typed in an earlier cancelled attempt is not kept.
     */
    private void createDialogClose() {
        if (remarkDialog != null && remarkDialog.isShowing()) {
            return;
        }
        if (remarkDialog == null) {
            remarkDialog = new Dialog(baseActivity);
            remarkDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        remarkDialog.setContentView(R.layout.dialog_ramark);
        remarkDialog.show();
        RelativeLayout rl_pwd_main = (RelativeLayout) remarkDialog.findViewById(R.id.rl_pwd_main);
        // The background comes from the static TrackApplication.background color.
        rl_pwd_main.setBackgroundColor(TrackApplication.background);
        final FontEditTextView messageEditText = (FontEditTextView) remarkDialog.findViewById(R.id.et_message);
        remarkDialog.findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text made only of whitespace is rejected, but the untrimmed text is what gets
                // stored. For example, "  done " is sent with its spaces.
                if (!messageEditText.getText().toString().trim().isEmpty()) {
                    tmp.put(2, messageEditText.getText().toString());
                    CreateSupportDialog.this.process(2);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_message)), Toast.LENGTH_SHORT);
                }
            }
        });
        remarkDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses without clearing remarkDialog, so the next open reuses the same
                // instance.
                remarkDialog.dismiss();
            }
        });
    }
}
