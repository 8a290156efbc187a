/*
 * A dialog for adding one attendance record: the user picks an employee, a punch-in date and time,
 * and a punch-out date and time. The employee comes back from the activity's employee list through
 * getToAssign. The two times are built from a date picker followed by a time picker. Add runs
 * validate, which calls process to send the record through empPunch with this dialog as the
 * callback. onResponse then hides the progress indicator and, on success, sets the shared refresh
 * flag and closes the dialog. The context must be a BaseActivity, and the application config must
 * already be loaded, because onCreate reads its header colours.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddAttendanceDialog extends Dialog implements View.OnClickListener,APICallBack,OnGetFormFields{

    /**
     * A self-reference passed as the callback to the API call and the employee list; it is set to
     * null once a successful response has closed the dialog.
     */
    private AddAttendanceDialog instance = this;
    private TrackApplication application;
    private BaseActivity baseActivity;
    private FontTextView tv_emp, tv_punch_in_time,tv_punch_out_time;
    private Asset asset;
    /**
     * Both stay null until chosen. validate requires outCalendar to be strictly after inCalendar.
     */
    private Calendar inCalendar, outCalendar;

    public AddAttendanceDialog(@NonNull Context context) {
        super(context);
        // It must be requested before content is set.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The cast fails with ClassCastException when the dialog is opened from a context that is
        // not a BaseActivity.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_add_attendance);

        // Called after setContentView so the dialog spans the full screen width while keeping its
        // content height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout rl_emp = findViewById(R.id.rl_emp);
        tv_emp = findViewById(R.id.tv_emp);



        RelativeLayout rl_dateIn = findViewById(R.id.rl_punch_in_time);
        tv_punch_in_time = findViewById(R.id.tv_punch_in_time);

        RelativeLayout rl_dateOut = findViewById(R.id.rl_punch_out_time);
        tv_punch_out_time = findViewById(R.id.tv_punch_out_time);


        rl_emp.setOnClickListener(this);
        rl_dateIn.setOnClickListener(this);
        rl_dateOut.setOnClickListener(this);

        findViewById(R.id.btn_add).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Uses the same choice as the header colour in TrackApplication: the header bg colour when
        // isBg() is true, the slider colour otherwise, without the resource fallback.
        if(application.getConfig().getUi().isBg()) {
            rl_emp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_dateIn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_dateOut.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            rl_emp.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_dateIn.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_dateOut.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        // The progress indicator is hidden first, whatever the outcome, matching the showProgress
        // call in process.
        Utils.hideProgress(baseActivity);

        // Closes the dialog only when handleResponse accepts the result and a response body
        // exists; on failure the dialog stays open so the user can retry.
        if (Utils.handleResponse(this, apiError, response, baseActivity, requestCode)) {
            if (response != null) {
                Constants.REFRESH_DATA = true;
                if (instance != null && instance.isShowing()) {
                    instance.dismiss();
                    instance = null;
                }
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int requestCode) {
        // Cleared before the request and set back to true only in onResponse on success, so a
        // failed request leaves it false.
        Constants.REFRESH_DATA = false;
        Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
        // Sends the employee id and both times as epoch milliseconds; requestCode comes back
        // unchanged in onResponse. It relies on validate having already checked asset, inCalendar
        // and outCalendar.
        TrackAPIManager.getInstance().empPunch(instance, this.application.getCurrentUser(), asset.getId(),inCalendar.getTimeInMillis(),outCalendar.getTimeInMillis(), requestCode);

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                validate();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            case R.id.rl_emp:
                baseActivity.showEmployeeListDialog(instance,asset);
                break;

            case R.id.rl_punch_in_time:
                datePickerPunchIn();
                break;

            case R.id.rl_punch_out_time:
                datePickerPunchOut();
                break;

        }
    }

    /**
     * Opens a date picker, then a time picker, both preset to the previous punch-in or to now. The
     * max date is now minus 1 ms, so future days cannot be picked, but the time of day is not
     * limited.
     */
    private void datePickerPunchIn() {
        Calendar mcurrentDate = Calendar.getInstance();
        if(inCalendar!=null){
            mcurrentDate = inCalendar;
        }

        DatePickerDialog mDatePicker = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, final int selectedyear, final int selectedmonth, final int selectedday) {

                int hrs,min;

                if(inCalendar != null) {
                    hrs = inCalendar.get(Calendar.HOUR_OF_DAY);
                    min = inCalendar.get(Calendar.MINUTE);
                }else {
                    hrs = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    min = Calendar.getInstance().get(Calendar.MINUTE);
                }

                TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(selectedyear,selectedmonth,selectedday,hour,minute);
                        // The picker runs in 24-hour mode but the label is 12-hour and uppercased;
                        // for example, hour 17 minute 30 shows as "05:30 PM". Seconds and
                        // milliseconds are not cleared, so they keep the current clock's values.
                        tv_punch_in_time.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(calendar.getTime()).toUpperCase());
                        tv_punch_in_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                        inCalendar = calendar;

                    }
                }, hrs, min, true);
                timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                timePickerDialog.setTitle("");
                timePickerDialog.show();
            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));

        mDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1);
        mDatePicker.setTitle("");
        mDatePicker.show();
    }

    /**
     * Works only after a punch-in is chosen; otherwise it just shows a toast. The min date of
     * punch-in blocks earlier days, and the time is checked after it is picked.
     */
    private void datePickerPunchOut() {
        if(inCalendar!=null) {
            Calendar mcurrentDate = Calendar.getInstance();
            if (outCalendar != null) {
                mcurrentDate = outCalendar;
            }

            DatePickerDialog mDatePicker = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker datepicker, final int selectedyear, final int selectedmonth, final int selectedday) {


                    int hrs, min;
                    if (outCalendar != null) {
                        hrs = outCalendar.get(Calendar.HOUR_OF_DAY);
                        min = outCalendar.get(Calendar.MINUTE);
                    } else {
                        hrs = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                        min = Calendar.getInstance().get(Calendar.MINUTE);
                    }

                    TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(selectedyear, selectedmonth, selectedday, hour, minute);
                            // The punch-out is truncated to the minute while punch-in keeps its
                            // seconds. For example, with punch-in at 10:05:42, a punch-out of
                            // 10:05 fails the after check below and 10:06 passes.
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            // A time that is not after punch-in is dropped without a message, and
                            // any earlier punch-out is kept.
                            if(calendar.after(inCalendar)) {
                                outCalendar = calendar;
                                tv_punch_out_time.setText(new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(calendar.getTime()).toUpperCase());
                                tv_punch_out_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                            }

                        }
                    }, hrs, min, true);
                    timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    timePickerDialog.setTitle("");
                    timePickerDialog.show();
                }
            }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
            mDatePicker.getDatePicker().setMinDate(inCalendar.getTimeInMillis());
            mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis() - 1);
            mDatePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDatePicker.setTitle("");
            mDatePicker.show();
        }
        else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_punch_in)), Toast.LENGTH_SHORT);
        }
    }



    /**
     * Callback from the employee list dialog: it keeps the chosen record for process and shows its
     * title in black in place of the placeholder style.
     */
    @Override
    public void getToAssign(Asset asset) {
        this.asset = asset;
        tv_emp.setText(asset.getTitle());
        tv_emp.setTextColor(baseActivity.getResources().getColor(R.color.black));
    }

    @Override
    public void getPlace(Place place) {

    }

    @Override
    public void getTaskType(FormType taskType) {

    }

    /**
     * Checks run in order: employee, then punch-in, then punch-out, and the first failure shows
     * its toast and stops. Punch-out is compared again here because punch-in can be moved later
     * after punch-out was chosen.
     */
    private void validate() {
        if(asset == null || asset.getId() == null){
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pl_select_emp)), Toast.LENGTH_SHORT);
        }
        else if(inCalendar==null){
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_punch_in)), Toast.LENGTH_SHORT);
        }
        else if (outCalendar==null || !outCalendar.after(inCalendar)){
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.pl_sl_punch_out_time)), Toast.LENGTH_SHORT);
        }
        else {
            process(0);
        }
    }
}
