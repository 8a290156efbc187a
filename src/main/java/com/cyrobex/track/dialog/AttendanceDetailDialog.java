/*
 * Shows one employee attendance record (name, punch-in and punch-out times, notes) and lets the
 * user pick new punch times, then sends them to the server through
 * TrackAPIManager.updateAttendance. The constructor records the host activity and application, and
 * onCreate binds the views, tints them from the app config and fills them from the record. The
 * punchIn and punchOut Calendars are shared state: onCreate loads them, the chained date-then-time
 * pickers replace them, and sendData reads them to build the request. A punch-out can only be
 * picked once a punch-in exists. On a successful response the dialog closes and asks the host
 * activity to refresh its attendance view.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.EmployeeAttendance;
import com.cyrobex.track.request.EmployeeAttendanceRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The dialog is its own API callback: process issues the request with this instance as listener,
 * and onResponse receives the result.
 */
public class AttendanceDetailDialog extends Dialog implements APICallBack{


    /**
     * Set only when the context is a BaseActivity or an AssetDetailActivity, and stays null
     * otherwise; it is the context used for pickers, resources, toasts and the progress indicator.
     */
    private AppCompatActivity activity;
    /**
     * At most one of these two is set, matching the branch taken in the constructor; onResponse
     * calls refreshAttendanceView on whichever one it is.
     */
    private BaseActivity baseActivity;
    private AssetDetailActivity assetDetailActivity;
    private FontTextView tv_punch_in_time, tv_punch_out_time;
    /**
     * Null until loaded from the record or chosen in a picker; pickers replace them with new
     * Calendar objects rather than editing them in place.
     */
    private Calendar punchOut, punchIn;
    /**
     * Renders a two-digit day and month, a four-digit year and a 24-hour clock, with English month
     * handling regardless of device locale.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.ENGLISH);
    private TrackApplication application;
    /**
     * Always this dialog; it is handed to the API manager and to Utils.handleResponse as the
     * callback and dialog reference.
     */
    private AttendanceDetailDialog instance;
    /**
     * Stays null when no record is given, and the save button does nothing while it is null.
     */
    private String attendanceId = null;
    /**
     * Rebuilt on every sendData call and read by process when the request is made.
     */
    private EmployeeAttendanceRequest employeeAttendanceRequest;

    private EmployeeAttendance employeeAttendance;


    public AttendanceDetailDialog(Context context, EmployeeAttendance employeeAttendance) {
        super(context);
        // The title feature is requested before any content is set, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // onCreate sets dialog_attendance_detail as the content later, which replaces this layout
        // before the dialog is shown.
        setContentView(R.layout.dialog_calendar);
        this.employeeAttendance = employeeAttendance;
        // Copies the current window attributes so only width and height change: full screen width,
        // height fitted to the content.
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        Window window = getWindow();
        wlp.copyFrom(window.getAttributes());
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(wlp);

        // The BaseActivity check runs first, so a context matching both types is treated as a
        // BaseActivity.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
            baseActivity = (BaseActivity) context;
        }else if (context instanceof AssetDetailActivity){
            this.activity = (AssetDetailActivity) context;
            assetDetailActivity = (AssetDetailActivity) context;
        }
        application = (TrackApplication) context.getApplicationContext();
        instance = AttendanceDetailDialog.this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set here before any findViewById call below, or those lookups would
        // find nothing.
        setContentView(R.layout.dialog_attendance_detail);

        FontTextView tvName = (FontTextView) findViewById(R.id.tv_name);
        RelativeLayout rlPunchInTime = (RelativeLayout) findViewById(R.id.rl_punch_in_time);

        tv_punch_in_time = (FontTextView) findViewById(R.id.tv_punch_in_time);
        ImageView ivPunchIn = (ImageView) findViewById(R.id.iv_punch_in_time);
        RelativeLayout rlPunchOutTime = (RelativeLayout) findViewById(R.id.rl_punch_out_time);
        tv_punch_out_time = (FontTextView) findViewById(R.id.tv_punch_out_time);
        ImageView ivPunchOut = (ImageView) findViewById(R.id.iv_punch_out_time);
        FontTextView etPunchInNote = (FontTextView) findViewById(R.id.et_punch_in_note);
        FontTextView etPunchOutNote = (FontTextView) findViewById(R.id.et_punch_out_note);
        RelativeLayout rlBtn = (RelativeLayout) findViewById(R.id.rl_btn);
        View viewDevider = findViewById(R.id.view_divider);
        FontBoldTextView tvHeaderTitle = (FontBoldTextView) findViewById(R.id.tv_header_title);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_close);
        RelativeLayout rlEmployees = (RelativeLayout) findViewById(R.id.rl_employee);
        ImageView ivEmployee = (ImageView) findViewById(R.id.iv_employee_icon);

        // The config flag picks one theme colour, the header background or the slider colour, and
        // both branches tint the same set of views with it; Color.parseColor throws
        // IllegalArgumentException if the configured string is not a valid colour.
        if (application.getConfig().getUi().isBg()){
            tvHeaderTitle.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ivClose.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            viewDevider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tvName.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rlPunchInTime.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rlPunchOutTime.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rlBtn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rlBtn.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ivPunchIn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ivPunchOut.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            etPunchInNote.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            etPunchOutNote.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ivEmployee.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

        }else {
            tvHeaderTitle.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ivClose.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            viewDevider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tvName.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rlPunchInTime.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rlPunchOutTime.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rlBtn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rlBtn.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ivPunchIn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ivPunchOut.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            etPunchInNote.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            etPunchOutNote.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ivEmployee.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AttendanceDetailDialog.this.dismiss();
            }
        });

        // With no record, nothing is filled in, attendanceId stays null and the save button does
        // nothing, though the time rows can still be clicked.
        if (employeeAttendance != null){
            attendanceId = employeeAttendance.getId();

            // The employee row is hidden when the name is null or empty.
            if (employeeAttendance.getName() != null &&  !employeeAttendance.getName().isEmpty()){
                rlEmployees.setVisibility(View.VISIBLE);
                tvName.setText(employeeAttendance.getName());

            }else {
                rlEmployees.setVisibility(View.GONE);

            }
            // A stored punch-in is parsed into a Calendar and kept, so the picker opens on it and
            // sendData resends it unchanged if the user does not edit it; with no else branch, the
            // row keeps its layout visibility when there is no value.
            if (employeeAttendance.getPunchIn() != null &&  !employeeAttendance.getPunchIn().isEmpty()){
                rlPunchInTime.setVisibility(View.VISIBLE);
                punchIn = Utils.getConvertDateFormat(employeeAttendance.getPunchIn());
                tv_punch_in_time.setText(dateTimeFormat.format(punchIn.getTime()));
                tv_punch_in_time.setTextColor(activity.getResources().getColor(R.color.black));

            }
            if (employeeAttendance.getPunchOut() != null &&  !employeeAttendance.getPunchOut().isEmpty()){
                rlPunchOutTime.setVisibility(View.VISIBLE);
                punchOut = Utils.getConvertDateFormat(employeeAttendance.getPunchOut());
                tv_punch_out_time.setText(dateTimeFormat.format(punchOut.getTime()));
                tv_punch_out_time.setTextColor(activity.getResources().getColor(R.color.black));

            }
            // Notes are shown read-only and trimmed, and hidden when null or empty; the emptiness
            // check runs before trimming, so a note of only spaces still shows as a blank row.
            if (employeeAttendance.getPunchInNote() != null &&  !employeeAttendance.getPunchInNote().isEmpty()){
                etPunchInNote.setVisibility(View.VISIBLE);
                etPunchInNote.setText(employeeAttendance.getPunchInNote().trim());
                etPunchInNote.setEnabled(false);

            }else {
                etPunchInNote.setVisibility(View.GONE);

            }
            if (employeeAttendance.getPunchOutNote() != null &&  !employeeAttendance.getPunchOutNote().isEmpty()){
                etPunchOutNote.setVisibility(View.VISIBLE);
                etPunchOutNote.setText(employeeAttendance.getPunchOutNote().trim());
                etPunchOutNote.setEnabled(false);

            }else {
                etPunchOutNote.setVisibility(View.GONE);

            }

        }

        // Opens the date picker, then the time picker, for the punch-in time.
        rlPunchInTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerFrom();
            }
        });

        // Opens the punch-out pickers, which refuse to open until a punch-in has been set.
        rlPunchOutTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerTo();
            }
        });

        rlBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (attendanceId != null) {
                    sendData();
                }
            }
        });

    }

    /**
     * Each time is sent as the decimal string of its epoch milliseconds, and a time that was never
     * set is left out of the request; the progress indicator shown here is hidden again in
     * onResponse.
     */
    private void sendData() {
        employeeAttendanceRequest = new EmployeeAttendanceRequest();
        if (punchIn != null) {
            employeeAttendanceRequest.setPunchIn(Long.toString(punchIn.getTime().getTime()));
        }
        if (punchOut != null) {
            employeeAttendanceRequest.setPunchOut(Long.toString(punchOut.getTime().getTime()));
        }
        Utils.showProgress(Utils.getLocaleValue(activity,activity.getResources().getString(R.string.loading)), false, activity);
        // Request code 0 is passed to process, which forwards it to updateAttendance.
        process(0);
    }

    /**
     * The date picker opens on the current punch-in date, or on today when there is none.
     */
    private void datePickerFrom() {
        Calendar calendar = Calendar.getInstance();
        if (punchIn != null) {
            calendar = punchIn;
        }
        DatePickerDialog mDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, final int year, final int month, final int day) {

                // The following time picker starts at the existing punch-in time, or at the
                // current time when there is none, and uses the 24-hour clock.
                int hour = 0;
                int minute = 0;
                if (punchIn != null) {
                    hour = punchIn.get(punchIn.HOUR_OF_DAY);
                    minute = punchIn.get(punchIn.MINUTE);
                } else {
                    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    minute = Calendar.getInstance().get(Calendar.MINUTE);
                }

                TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        // Calendar.set overwrites only year through minute, so seconds and
                        // milliseconds stay those of the moment the time is picked; picking 09:15
                        // when the clock is at 42 seconds gives a punch-in of 09:15:42 plus some
                        // milliseconds.
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, month, day, selectedHour, selectedMinute);

                        tv_punch_in_time.setText(dateTimeFormat.format(cal.getTime()));
                        tv_punch_in_time.setTextColor(activity.getResources().getColor(R.color.black));

                        // Only the punch-in is replaced here; an existing punch-out is not checked
                        // again against the new value.
                        punchIn = cal;
                    }
                }, hour, minute, true);
                mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mTimePicker.setTitle("");
                mTimePicker.show();

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        mDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Subtracting 1 ms from now keeps today selectable while every later day is disabled; the
        // time chosen afterwards is not limited.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1);
        mDatePicker.setTitle("");
        mDatePicker.show();

    }

    private void datePickerTo() {
        // Punch-in must exist because it sets the earliest selectable date and the comparison in
        // the time listener.
        if (punchIn != null) {
            Calendar calendar = Calendar.getInstance();
            if (punchOut != null) {
                calendar = punchOut;
            }
            DatePickerDialog mDatePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datepicker, final int year, final int month, final int day) {

                    int hour = 0;
                    int minute = 0;
                    if (punchOut != null) {
                        hour = punchOut.get(punchOut.HOUR_OF_DAY);
                        minute = punchOut.get(punchOut.MINUTE);
                    } else {
                        hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        minute = Calendar.getInstance().get(Calendar.MINUTE);
                    }
                    TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            Calendar cal = Calendar.getInstance();
                            cal.set(year, month, day, selectedHour, selectedMinute);
                            // The label and punchOut are only updated when the chosen moment is strictly after
                            // punch-in. The minimum date below stops earlier days but still allows
                            // earlier times on the same day.
                            if (cal.after(punchIn)) {
                                punchOut = cal;
                                tv_punch_out_time.setText(dateTimeFormat.format(cal.getTime()));
                                tv_punch_out_time.setTextColor(activity.getResources().getColor(R.color.black));
                            }
                        }
                    }, hour, minute, true);
                    mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    mTimePicker.setTitle("");
                    mTimePicker.show();

                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

            // Days before the punch-in day are disabled; the same-day time check happens in the
            // time listener.
            mDatePicker.getDatePicker().setMinDate(punchIn.getTimeInMillis());
            mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1);
            mDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDatePicker.setTitle("");
            mDatePicker.show();
        } else {
            // Without a punch-in, the user gets a localized toast telling them to select the
            // punch-in first, and no picker opens.
            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity,activity.getResources().getString(R.string.select_punch_in)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Left empty: this dialog takes no action of its own on logout, timeout or network-error-close
     * callbacks.
     */
    @Override
    public void onLogOut(int var) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int id) {
        // The progress indicator is hidden first, whatever the outcome.
        Utils.hideProgress(activity);
        // Utils.handleResponse decides whether the call succeeded, given whichever host activity
        // is set, cast to TrackOlapActivity; only then, and only with a non-null response, does
        // the dialog close and the host refresh.
        if (Utils.handleResponse(instance, error, response, (TrackOlapActivity) (baseActivity != null ? baseActivity : assetDetailActivity), id)) {
            if (response != null) {
                // The isShowing check avoids dismissing a dialog the user has already closed.
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                }
                if (activity instanceof BaseActivity) {
                    baseActivity.refreshAttendanceView();

                } else if (activity instanceof AssetDetailActivity) {
                    assetDetailActivity.refreshAttendanceView();

                }
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * No entity is supplied for any code, and the dialog always reports itself as available.
     */
    @Override
    public Object getEntity(int code) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Sends the request built in sendData for the record id read in onCreate, using the
     * application's current user, so sendData must run first.
     */
    @Override
    public void process(int id) {
        TrackAPIManager.getInstance().updateAttendance(instance, employeeAttendanceRequest, application.getCurrentUser(), attendanceId, id);
    }
}
