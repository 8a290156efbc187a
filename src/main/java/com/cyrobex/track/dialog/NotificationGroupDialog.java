/*
 * Shows a dialog for creating, editing or viewing a notification group, made of a title, a type
 * picked from the customer config and a list of audience entries such as email addresses or mobile
 * numbers. The constructor stores the group id and edit flag; onCreate builds the form from config
 * colours and, when an id is given, hides the form and fetches the group, whose response fills the
 * fields through autoFillData. Audience entries are added through a second dialog that validates
 * them by type, kept in one list and redrawn by audienceView. The done button runs validate and
 * then saveData, which builds the request and calls process with request number 1 to update or 0
 * to create. process and onResponse share these request numbers (0 create, 1 update, 2 fetch), and
 * a successful save sets Constants.REFRESH_DATA and dismisses the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.request.NotificationGroupRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.NotificationGroupResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailAddressValidator;
import com.cyrobex.track.validators.MobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Implements APICallBack so that TrackAPIManager reports each call back through onResponse with
 * the request number passed to process.
 */
public class NotificationGroupDialog extends GenericDialog implements APICallBack {

    private TextView header_title;
    private ImageView iv_done;
    private ImageView iv_add_audience;
    /**
     * Null means create mode; a non-null id makes onCreate fetch the group and saveData send an
     * update.
     */
    private String notiGroupId = null;
    /**
     * Working audience list shown by audienceView; saveData hands this same list object to the
     * request rather than a copy.
     */
    private List<String> audiences = new ArrayList<>();
    private FontEditTextView et_title;
    private Spinner spn_type;
    /**
     * Spinner positions map straight to indexes here, because the adapter is built from a copy of
     * this list in the same order.
     */
    private List<KeyValue> noti_types = new ArrayList<>();
    private LinearLayout ll_audience;
    /**
     * Built by saveData and read by process for requests 0 and 1, so saveData must run before
     * either of those calls.
     */
    private NotificationGroupRequest request;
    private ProgressBar progressBar;
    private ScrollView sv_container;
    /**
     * Cleared to null after a successful save dismisses the dialog.
     */
    private NotificationGroupDialog instance = this;
    private Dialog dialogAudience;
    /**
     * Accent colour chosen in onCreate and reused by audienceView and dialogAudience, so those
     * must run after onCreate.
     */
    private String color;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Tested as a nullable Boolean: delete icons appear only when it is TRUE, and the read-only
     * state is applied only when it is FALSE, so null leaves the form editable without delete
     * icons.
     */
    private Boolean edit;

    public NotificationGroupDialog(@NonNull Context context, String id, Boolean edit) {
        super(context);
        // Window features must be requested before any content is set, so this runs in the
        // constructor ahead of setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity; any other context fails this cast with a
        // ClassCastException.
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.notiGroupId = id;
        this.edit = edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_notification_group);
        View header_layout = findViewById(R.id.header_layout);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        header_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        View header_home_logo = findViewById(R.id.header_home_logo);
        header_home_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        et_title = (FontEditTextView) findViewById(R.id.et_title);
        spn_type = (Spinner) findViewById(R.id.spn_type);
        iv_add_audience = (ImageView) findViewById(R.id.iv_add_audience);
        ll_audience = (LinearLayout) findViewById(R.id.ll_audience);
        progressBar = (ProgressBar) findViewById(R.id.pb_loader);
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        // The header background colour is used as accent when the UI config has a background,
        // otherwise the slider colour.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
        }
        et_title.setBackground(Utils.getSelectorDrawable(color));
        spn_type.setBackground(Utils.getSelectorDrawable(color));
        ll_audience.setBackground(Utils.getSelectorDrawable(color));
        iv_add_audience.setColorFilter(Color.parseColor(color));

        // Without a configured type list, one placeholder entry is added whose key and value are
        // both the localized "no type found" text, so the spinner is never empty; that key matches
        // neither "email" nor "sms" later.
        if (application.getConfig().getCustomer().getNotificationGroupType() != null) {
            noti_types.addAll(application.getConfig().getCustomer().getNotificationGroupType());
        } else {
            noti_types.add(new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_type_found)),
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_type_found))));
        }

        ObjectSpinnerAdapter spinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(noti_types),
                baseActivity, 5, false, true);
        spn_type.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();

        // Existing group: the form and done button stay hidden until request 2 returns, so nothing
        // can be saved before the fields are filled.
        if (notiGroupId != null) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_notification_group)));
            sv_container.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            iv_done.setVisibility(View.GONE);
            process(2);
            spinnerAdapter.arrowInvisible(true);
            spinnerAdapter.notifyDataSetChanged();
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_new_notification_group)));
            // New group: the type spinner stays editable only when NotifyChangeType is true; null
            // or false locks it on the first entry and greys it out.
            if (application.getConfig().getCustomer().getNotifyChangeType() != null &&
                    application.getConfig().getCustomer().getNotifyChangeType()) {
                spn_type.setEnabled(true);
                spinnerAdapter.arrowInvisible(false);
            } else {
                spn_type.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                spn_type.setSelection(0);
                spn_type.setEnabled(false);
                spinnerAdapter.arrowInvisible(true);
            }
            spinnerAdapter.notifyDataSetChanged();
        }

        iv_add_audience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAudience();
            }
        });

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();
            }
        });

        // audiences is still empty at this point, so this draws the "no audience attached"
        // placeholder.
        audienceView();
    }

    /**
     * Rebuilds every row from scratch on each call, so any change to audiences must be followed by
     * a call here.
     */
    private void audienceView() {
        ll_audience.removeAllViews();
        ll_audience.setVisibility(View.VISIBLE);
        if (audiences == null || audiences.isEmpty()) {
            FontTextView textView = new FontTextView(baseActivity);
            textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_audience_attached)));
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(15, 0, 15, 0);
            textView.setTextSize(15);
            ViewGroup.LayoutParams tvParam = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.MATCH_PARENT);
            // Fixes the placeholder height at 40 dp converted to pixels, e.g. 80 px on a screen
            // with density 2.0.
            tvParam.height = (int) (40 * baseActivity.getResources().getDisplayMetrics().density);
            textView.setLayoutParams(tvParam);
            ll_audience.addView(textView);
        } else {
            // Iterates over a copy, because each row's delete handler removes from the real list
            // and then rebuilds the view.
            List<String> audiences_temp = new ArrayList<>();
            audiences_temp.addAll(audiences);
            for (final String audience : audiences_temp) {
                View audienceView = LayoutInflater.from(baseActivity).inflate(R.layout.audience_item, null);
                FontTextView tv_audience = (FontTextView) audienceView.findViewById(R.id.tv_audience);
                ImageView iv_delete = (ImageView) audienceView.findViewById(R.id.iv_delete);
                iv_delete.setColorFilter(Color.parseColor(color));
                tv_audience.setText(audience);
                if (edit != null && edit) {
                    iv_delete.setVisibility(View.VISIBLE);
                } else {
                    iv_delete.setVisibility(View.GONE);
                }
                iv_delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the first equal string; findSame keeps entries unique, so that
                        // is the entry shown in this row.
                        audiences.remove(audience);
                        audienceView();
                    }
                });
                ll_audience.addView(audienceView);
            }
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int REQ_NO) {
        // Both the blocking progress and the inline loader are hidden whatever the outcome.
        Utils.hideProgress(baseActivity);
        progressBar.setVisibility(View.GONE);
        // The switch runs only when Utils.handleResponse returns true for this response and error.
        if (Utils.handleResponse(instance, error, response, baseActivity, REQ_NO)) {
            switch (REQ_NO) {
                case 0:
                case 1:
                    // Raised again for create and update after process cleared it before sending.
                    Constants.REFRESH_DATA = true;
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    break;
                case 2:
                    // Assumes request 2 always yields a NotificationGroupResponse.
                    autoFillData((NotificationGroupResponse) response);
                    break;
            }
        }
    }

    private void autoFillData(NotificationGroupResponse response) {
        sv_container.setVisibility(View.VISIBLE);
        iv_done.setVisibility(View.VISIBLE);
        et_title.setText(response.getTitle());
        // Moves the cursor to the end of the loaded title.
        et_title.setSelection(et_title.getText().length());
        audiences.clear();
        // Replaces the local list with the server's audience before redrawing.
        audiences.addAll(response.getAudience());
        audienceView();
        // Selects the spinner entry whose key equals the group's type and locks it; e.g. keys
        // ["email","sms"] with type "sms" stop at i = 1. With no match the selection and enabled
        // state are left as they were.
        if (!noti_types.isEmpty() && response.getType() != null) {
            int i = 0;
            for (KeyValue keyValue : noti_types) {
                if (keyValue.getKey() != null && keyValue.getKey().equals(response.getType())) {
                    spn_type.setSelection(i);
                    spn_type.setEnabled(false);
                    spn_type.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    break;
                }
                i++;
            }
        }
        // View-only mode (edit is FALSE): hides saving and adding, disables the title and greys
        // every field.
        if (edit != null && !edit) {
            iv_done.setVisibility(View.GONE);
            et_title.setEnabled(false);
            iv_add_audience.setVisibility(View.GONE);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.notification_group)));
            et_title.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            spn_type.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            ll_audience.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        }
    }

    /**
     * Checks the trimmed title first, then that at least one audience exists; only when both pass
     * is saveData called, so a whitespace-only title shows the empty-title message.
     */
    private void validate() {
        if (!et_title.getText().toString().trim().isEmpty()) {
            if (audiences == null || audiences.isEmpty()) {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.add_at_least_one_audience)), Toast.LENGTH_SHORT);
            } else {
                saveData();
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
        }
    }

    private void saveData() {
        request = new NotificationGroupRequest();
        request.setTitle(et_title.getText().toString().trim());
        // The type key is read by spinner position, which depends on noti_types and the adapter
        // sharing one order.
        request.setType(noti_types.get(spn_type.getSelectedItemPosition()).getKey());
        request.setAudience(audiences);
        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
        // A non-empty group id sends an update (request 1); otherwise a create (request 0).
        if (Utils.isNotEmpty(notiGroupId)) {
            process(1);
        } else {
            process(0);
        }
    }

    /**
     * The timeout, logout and network-error callbacks take no action in this dialog.
     */
    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int NET_ERROR) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int REQ_NO) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Request 0 creates and 1 updates using the request built by saveData; 2 fetches the group by
     * id. Each passes this dialog as the callback.
     */
    @Override
    public void process(int REQ_NO) {
        switch (REQ_NO) {
            case 0:
                // Cleared before a save so that only onResponse sets it back to true once the save
                // result passes handleResponse.
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().notificationGroupCreate(instance, request,
                        application.getCurrentUser(), REQ_NO);
                break;
            case 1:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().notificationGroupUpdate(instance, request,
                        application.getCurrentUser(), notiGroupId, REQ_NO);
                break;
            case 2:
                TrackAPIManager.getInstance().notificationGroupGet(instance, application.getCurrentUser(), notiGroupId, REQ_NO);
                break;
        }
    }

    /**
     * Reuses one Dialog instance and returns early while it is already showing, so repeated taps
     * cannot open it twice.
     */
    private void dialogAudience() {
        if (dialogAudience != null && dialogAudience.isShowing()) {
            return;
        }
        if (dialogAudience == null) {
            dialogAudience = new Dialog(baseActivity);
            dialogAudience.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Content is set again on every open, so the input starts empty and the listeners below
        // bind to fresh views.
        dialogAudience.setContentView(R.layout.dialog_notification_type);
        dialogAudience.show();

        final LinearLayout ll_cancel = (LinearLayout) dialogAudience.findViewById(R.id.ll_cancel);
        final LinearLayout ll_add = (LinearLayout) dialogAudience.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) dialogAudience.findViewById(R.id.tv_cancel);
        FontTextView tv_add = (FontTextView) dialogAudience.findViewById(R.id.tv_add);
        final AutoValidationEditText et_type = (AutoValidationEditText) dialogAudience.findViewById(R.id.et_type);
        final View view_divider = dialogAudience.findViewById(R.id.view_divider);
        final Spinner spn_list = (Spinner) dialogAudience.findViewById(R.id.spn_list);
        FontBoldTextView tv_heading = (FontBoldTextView) dialogAudience.findViewById(R.id.tv_heading);

        // Heading, input type and validator follow the currently selected type; a key other than
        // "email" or "sms" leaves the layout's defaults in place.
        if (noti_types.get(spn_type.getSelectedItemPosition()).getKey().equals("email")) {
            tv_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_add_email)));
            et_type.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et_type.setCustomValidator(new EmailAddressValidator());
        } else if (noti_types.get(spn_type.getSelectedItemPosition()).getKey().equals("sms")) {
            tv_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_mobile)));
            et_type.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_type.setCustomValidator(new MobileValidator());
        }

        et_type.setBackground(Utils.getSelectorDrawable(color));
        spn_list.setBackground(Utils.getSelectorDrawable(color));
        view_divider.setBackgroundColor(Color.parseColor(color));
        ll_add.setBackground(Utils.cornerBtn(color));
        ll_cancel.setBackground(Utils.cornerBtn(color));

        // Picks white button text on a dark accent and black otherwise, for contrast.
        if (color != null && Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAudience.dismiss();
            }
        });

        // Checks run in order empty, then invalid, then duplicate; only when all pass is the
        // trimmed value added, the list redrawn, the keyboard hidden and the dialog closed. Each
        // failure shows a type-specific toast and leaves the dialog open.
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read when the button is clicked, so it matches the spinner at that
                // moment.
                String type = noti_types.get(spn_type.getSelectedItemPosition()).getKey();
                if (!et_type.getText().toString().trim().isEmpty()) {
                    if (et_type.hasValidInput()) {
                        if (!findSame(et_type.getText().toString().trim())) {
                            audiences.add(et_type.getText().toString().trim());
                            audienceView();
                            if (baseActivity.findViewById(android.R.id.content) != null) {
                                // The keyboard is hidden using the clicked view's window token.
                                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            dialogAudience.dismiss();
                            return;
                        }
                        GenericToast.getInstance(baseActivity).show(errorMsg(type, "SAME"), Toast.LENGTH_SHORT);
                    } else {
                        GenericToast.getInstance(baseActivity).show(errorMsg(type, "VALID"), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(errorMsg(type, "EMPTY"), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Maps a type and check code to a localized message, e.g. ("sms", "SAME") gives the
     * duplicate-mobile text. An unknown type or code, or a null argument, returns the empty
     * string.
     */
    private String errorMsg(String type, String code) {
        String msg = "";
        if (type != null && code != null) {
            if (type.equals("email")) {
                switch (code) {
                    case "VALID":
                        msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_email));
                        break;
                    case "EMPTY":
                        msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.email_cannot_be_empty));
                        break;
                    case "SAME":
                        msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.same_email_address_already_exists));
                        break;
                }
            } else if (type.equals("sms")) {
                switch (code) {
                    case "VALID":
                        msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.mobile_not_valid));
                        break;
                    case "EMPTY":
                        msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_empty_mobile));
                        break;
                    case "SAME":
                        msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.same_mobile_number_already_exists));
                        break;
                }
            }
        }
        return msg;
    }

    private boolean findSame(String key) {
        if (audiences == null || audiences.isEmpty()) {
            return false;
        }
        for (String audience : audiences) {
            if (key.equals(audience)) {
                return true;
            }
        }
        return false;
    }
}
