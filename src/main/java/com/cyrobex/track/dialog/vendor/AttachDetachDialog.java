/*
 * Dialog that lets the user attach a customer to the vendor shown by VendorDetailActivity from a
 * start date (type 0), or detach one with an end date (type 1). The constructor reads the vendor
 * id and any preset values. onCreate builds the views, and handleUIonType relabels them for the
 * mode. The customer and date pickers report back through getCustomer and getDate; validate checks
 * those choices, builds a VendorAttachDetach payload and calls process, which sends it with this
 * dialog as the callback. onResponse then dismisses the dialog once, flags shared data for refresh
 * and asks the caller to refresh its tab.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.OnVendorRefresh;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.vendor.VendorAttachDetach;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.Calendar;

/**
 * Serves as its own click listener, API callback, date callback and customer callback, so every
 * picker and request reports back into this one object.
 */
public class AttachDetachDialog extends Dialog implements android.view.View.OnClickListener, APICallBack, OnDate, OnSerReqCusEmp {

    /**
     * Passed to pickers and API calls; onResponse sets it to null after dismissing, so a repeated
     * success response cannot dismiss or refresh a second time.
     */
    private AttachDetachDialog instance = this;
    private VendorDetailActivity activity;
    private FontTextView tv_date;
    private Button btn_add;
    private RelativeLayout rl_customer_name;
    private VendorAttachDetach vendorAttachDetach;
    /**
     * Only startDate is preset, and only in detach mode; endDate stays null until the date picker
     * reports a date.
     */
    private Calendar startDate, endDate;
    private OnVendorRefresh onVendorRefresh;
    private FontTextView tv_cust_name;
    private OrderFormOp customer;
    private FontBoldTextView tv_title;
    private FontTextView tv_cust_heading;
    private FontTextView tv_date_heading;
    private TrackApplication application;
    private String domesticHelpId;
    /**
     * 0 selects attach mode and 1 detach mode; any other value keeps the layout's default labels
     * but behaves like detach in onClick, validate and getDate.
     */
    private int type;

    /**
     * Throws ClassCastException unless context is a VendorDetailActivity, because the vendor id
     * and the application are read from it. customer is a display name wrapped with a null id, and
     * startDate is epoch millis used only when type is 1.
     */
    public AttachDetachDialog(@NonNull Context context, OnVendorRefresh onVendorRefresh, String customer, Long startDate, int type) {
        super(context);
        // Window features must be requested before content is set, and content is only set later
        // in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        activity = (VendorDetailActivity) context;
        domesticHelpId = activity.getVendorGetResponse().getId();
        application = (TrackApplication) activity.getApplication();
        this.onVendorRefresh = onVendorRefresh;
        this.type = type;
        if (customer != null) {
            this.customer = new OrderFormOp(null, customer);
        }
        // In detach mode this date becomes the lower bound that validate checks the end date
        // against; a null startDate leaves it at the current time.
        if (type == 1) {
            this.startDate = Calendar.getInstance();
            if (startDate != null) {
                this.startDate.setTimeInMillis(startDate);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_attach_deattach_cust);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        rl_customer_name = findViewById(R.id.rl_customer_name);
        RelativeLayout rl_date = findViewById(R.id.rl_date);
        tv_date = findViewById(R.id.tv_date);
        tv_cust_name = findViewById(R.id.tv_cust_name);
        tv_title = findViewById(R.id.tv_title);
        tv_date_heading = findViewById(R.id.tv_date_heading);
        btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        rl_customer_name.setOnClickListener(instance);
        rl_date.setOnClickListener(instance);
        tv_cust_heading = findViewById(R.id.tv_cust_heading);

        // Both clickable rows get a selector built from either the header background colour or the
        // slider colour, depending on the configured isBg flag.
        if (application.getConfig().getUi().isBg()) {
            rl_customer_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            rl_customer_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        handleUIonType();
    }

    private void handleUIonType() {
        if (type == 0) {
            tv_title.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.attach_customer)));
            rl_customer_name.setVisibility(View.VISIBLE);
            tv_cust_heading.setVisibility(View.VISIBLE);
            tv_date_heading.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.start_date)));
            tv_date.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.choose_start_date)));
            btn_add.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.attach)));
        } else if (type == 1) {
            tv_title.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.detach_customer)));
            rl_customer_name.setVisibility(View.GONE);
            tv_cust_heading.setVisibility(View.GONE);
            tv_date_heading.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.end_date)));
            tv_date.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.choose_end_date)));
            btn_add.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.detach)));
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The progress shown by process is hidden first, whatever the outcome.
        Utils.hideProgress(activity);
        // The result is handled only when Utils.handleResponse returns true; request codes 0
        // (attach) and 1 (detach) are handled the same way.
        if (Utils.handleResponse(this, error, response, activity, requestCode)) {
            switch (requestCode) {
                case 0:
                case 1:
                    if (response != null) {
                        // Set back to true only on success, after process cleared it before
                        // sending the request.
                        Constants.REFRESH_DATA = true;
                        // The isShowing check, together with nulling instance, makes the dismiss
                        // and the tab refresh happen at most once.
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                            if (onVendorRefresh != null) {
                                onVendorRefresh.onRefreshTab();
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                // requestCode is passed through to the API, so it returns to onResponse and
                // selects the matching case there.
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.loading)), false, activity);
                TrackAPIManager.getInstance().vendorAttach(instance, vendorAttachDetach, application.getCurrentUser(), requestCode);
                break;
            case 1:
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.loading)), false, activity);
                TrackAPIManager.getInstance().vendorDetach(instance, vendorAttachDetach, application.getCurrentUser(), requestCode);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add) {
            validate();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.rl_customer_name) {
            // The activity's customer picker receives the current selection and reports the choice
            // back through getCustomer.
            activity.showCustomerDialog(customer, instance);
        } else if (id == R.id.rl_date) {
            // The picker is seeded with the date already chosen for the current mode, which may
            // still be null.
            if (type == 0) {
                Utils.getDatePicker(startDate, activity, instance, true, Utils.getLocaleValue(activity, activity.getResources().getString(R.string.start_date)), null);
            } else {
                Utils.getDatePicker(endDate, activity, instance, true, Utils.getLocaleValue(activity, activity.getResources().getString(R.string.end_date)), null);
            }
        }
    }

    /**
     * Checks run in order: vendor id, then customer, then date, with a toast for the first
     * failure; a null vendor id returns silently. Only one date is sent: the start date for attach
     * and the end date for detach.
     */
    private void validate() {
        if (domesticHelpId != null) {
            if (customer != null && customer.getId() != null) {
                if (type == 0) {
                    if (startDate != null) {
                        vendorAttachDetach = new VendorAttachDetach(domesticHelpId, customer.getId(), startDate.getTimeInMillis(), null);
                        process(0);
                    } else {
                        GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                    }
                } else {
                    if (endDate != null) {
                        // The end date must fall strictly after the start date; for example, if
                        // both hold the same millisecond value, after returns false and the
                        // invalid-date toast is shown.
                        if (endDate.after(startDate)) {
                            vendorAttachDetach = new VendorAttachDetach(domesticHelpId, customer.getId(), null, endDate.getTimeInMillis());
                            process(1);
                        } else {
                            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.valid_date)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.select_end_date)), Toast.LENGTH_SHORT);
                    }
                }
            } else {
                GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.pl_sl_customer)), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int reqType) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int status) {

    }

    @Override
    public void getEmployee(OrderFormOp employee) {

    }

    @Override
    public void getCustomer(OrderFormOp customer) {
        this.customer = customer;
        if (this.customer != null && this.customer.getName() != null) {
            tv_cust_name.setText(this.customer.getName());
            tv_cust_name.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void getDate(Calendar calendar, String date) {
        tv_date.setTextColor(Color.BLACK);
        if (type == 0) {
            startDate = calendar;
            tv_date.setText(com.cyrobex.track.helper.Constants.dateFormat.format(startDate.getTimeInMillis()));
        } else {
            endDate = calendar;
            tv_date.setText(com.cyrobex.track.helper.Constants.dateFormat.format(endDate.getTimeInMillis()));
        }
    }
}
