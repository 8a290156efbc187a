/*
 * Lets the user pick a start and an end date for a gate pass and submit them for the vendor shown
 * in the host VendorDetailActivity. onCreate wires the two date rows and two buttons to onClick,
 * colors the rows from app config and pre-fills today and six months ahead. The add button runs
 * validate, which builds an IssueGatePassRequest from the two calendars' millisecond times and
 * calls process(0). On success, onResponse sets the global refresh flag, dismisses the dialog and
 * calls OnVendorRefresh. inCalendar and outCalendar are shared by the two pickers and validate.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnVendorRefresh;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.request.IssueGatePassRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Handles its own clicks and API results.
 */
public class IssueGatePassDialog extends Dialog implements View.OnClickListener, APICallBack {

    /**
     * Set to null after a successful dismiss, so a later response cannot dismiss the dialog or
     * fire the refresh a second time.
     */
    private IssueGatePassDialog instance = this;
    /**
     * The constructor casts the context, so the dialog must be created from a
     * VendorDetailActivity.
     */
    private VendorDetailActivity vendorDetailActivity;
    private Calendar inCalendar;
    private Calendar outCalendar;
    private FontTextView tv_end_date, tv_start_date;
    private TrackApplication application;
    private String domesticHelpId;
    /**
     * Format used for both date labels: day/month/four-digit year.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private OnVendorRefresh onVendorRefresh;
    /**
     * Built in validate and read by process, so process expects validate to have run first.
     */
    private IssueGatePassRequest issueGatePassRequest;

    public IssueGatePassDialog(@NonNull Context context, OnVendorRefresh onVendorRefresh) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        vendorDetailActivity = (VendorDetailActivity) context;
        // The vendor id is read once at construction, so the host must already hold its vendor
        // response.
        domesticHelpId = vendorDetailActivity.getVendorGetResponse().getId();
        application = (TrackApplication) vendorDetailActivity.getApplication();
        this.onVendorRefresh = onVendorRefresh;
    }

    /**
     * Calendar.add clamps the day to the target month's length: six months after August 31 is the
     * end of the next February, its 28th or 29th.
     */
    private void autoFillInitialDates() {
        Calendar calendar = Calendar.getInstance();
        Calendar calendarDefault = Calendar.getInstance();
        calendarDefault.add(Calendar.MONTH, 6);
        tv_start_date.setText(dateFormat.format(calendar.getTime()).toUpperCase());
        tv_start_date.setTextColor(vendorDetailActivity.getResources().getColor(R.color.black));
        // The stored calendars keep the current time of day, and that time goes into the request's
        // milliseconds.
        inCalendar = calendar;
        tv_end_date.setText(dateFormat.format(calendarDefault.getTime()).toUpperCase());
        tv_end_date.setTextColor(vendorDetailActivity.getResources().getColor(R.color.black));
        outCalendar = calendarDefault;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_issue_gatepass);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_start_date = findViewById(R.id.rl_start_date);
        RelativeLayout rl_end_date = findViewById(R.id.rl_end_date);
        tv_start_date = findViewById(R.id.tv_start_date);
        tv_end_date = findViewById(R.id.tv_end_date);
        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        rl_start_date.setOnClickListener(instance);
        rl_end_date.setOnClickListener(instance);
        // The config's isBg flag picks either the header background color or the slider color as
        // the base of both rows' selector drawables.
        if (application.getConfig().getUi().isBg()) {
            rl_start_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_end_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            rl_start_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_end_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        autoFillInitialDates();
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        Utils.hideProgress(vendorDetailActivity);
        if (Utils.handleResponse(this, error, response, vendorDetailActivity, type)) {
            if (response != null) {
                // Set to true only after a non-null successful response; process sets it back to
                // false before each request.
                Constants.REFRESH_DATA = true;
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                    instance = null;
                    if (onVendorRefresh != null) {
                        // The tab refresh runs only when this call closed the dialog.
                        onVendorRefresh.onRefreshTab();
                    }
                }
            }
        }
    }

    @Override
    public void onLogOut(int type) {
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void process(int requestType) {
        // Cleared before sending, so a failed request leaves the flag false.
        Constants.REFRESH_DATA = false;
        Utils.showProgress(Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.loading)), false, vendorDetailActivity);
        TrackAPIManager.getInstance().issueGatePass(instance, issueGatePassRequest, application.getCurrentUser(), requestType);
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The view id picks the action; clicks on other views do nothing.
        int id = v.getId();
        if (id == R.id.rl_start_date) {
            datePickerStartDate();
        } else if (id == R.id.btn_add) {
            validate();
        } else if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.rl_end_date) {
            datePickerEndDate();
        }
    }

    /**
     * Opens at the current start date, or today if none is set. The picked day replaces inCalendar
     * with a new calendar.
     */
    private void datePickerStartDate() {
        Calendar newCalendar = Calendar.getInstance();
        if (inCalendar != null) {
            newCalendar = inCalendar;
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(vendorDetailActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                // set changes only year, month and day, so the current time of day stays.
                newDate.set(year, monthOfYear, dayOfMonth);
                tv_start_date.setText(dateFormat.format(newDate.getTime()).toUpperCase());
                tv_start_date.setTextColor(vendorDetailActivity.getResources().getColor(R.color.black));
                inCalendar = newDate;
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                newCalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * The end date needs a start date; without one a toast asks for it and no picker opens.
     */
    private void datePickerEndDate() {
        if (inCalendar != null) {
            Calendar newCalendar = Calendar.getInstance();
            if (outCalendar != null) {
                newCalendar = outCalendar;
            }
            DatePickerDialog datePickerDialog = new DatePickerDialog(vendorDetailActivity, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    outCalendar = newDate;
                    // The label changes only when the picked end is after the start, but
                    // outCalendar is replaced either way.
                    if (outCalendar.after(inCalendar)) {
                        tv_end_date.setText(dateFormat.format(newDate.getTime()).toUpperCase());
                        tv_end_date.setTextColor(vendorDetailActivity.getResources().getColor(R.color.black));
                    }
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                    newCalendar.get(Calendar.DAY_OF_MONTH));
            // The minimum date is the start's milliseconds, so the picker blocks days before the
            // start.
            datePickerDialog.getDatePicker().setMinDate(inCalendar.getTimeInMillis());
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setTitle("");
            datePickerDialog.show();
        } else {
            GenericToast.getInstance(vendorDetailActivity).show(Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.select_punch_in)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Submits only when both dates exist and the end is after the start. A missing date shows a
     * toast; an end that is not after the start sends nothing and shows no message.
     */
    private void validate() {
        if (inCalendar != null) {
            if (outCalendar != null) {
                if (outCalendar.after(inCalendar)) {
                    // Both bounds are sent as milliseconds since the epoch, together with the
                    // vendor id taken at construction.
                    issueGatePassRequest = new IssueGatePassRequest(inCalendar.getTimeInMillis(), outCalendar.getTimeInMillis(), domesticHelpId);
                    process(0);
                }
            } else {
                GenericToast.getInstance(vendorDetailActivity).show(Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.pl_sl_punch_out_time)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(vendorDetailActivity).show(Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.select_punch_in)), Toast.LENGTH_SHORT);
        }
    }
}
