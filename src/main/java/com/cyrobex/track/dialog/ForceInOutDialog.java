/*
 * Shows a popup that records an in or out entry for the record given by id, or forces an out punch
 * when type is 1. onCreate colors the header from the app config. For an OUT action key or type 1
 * it also shows the check-in time, an out time that starts at now, and the time elapsed between
 * them. Tapping the date row opens a date picker and then a time picker, which can move outDate.
 * The action button calls process, which shows a progress indicator, clears the shared
 * REFRESH_DATA flag and sends outDate to TrackAPIManager with this dialog as the callback.
 * onResponse hides the progress and, when Utils.handleResponse returns true, sets the flag again
 * and dismisses the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.vendor.EntryActions;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.Calendar;

public class ForceInOutDialog extends GenericPopUp implements APICallBack {

    /**
     * Listeners and onResponse reach the dialog through this field. It is set to null after the
     * dismiss on success, so a later response will not dismiss again.
     */
    private ForceInOutDialog instance = this;
    private FragmentActivity activity;
    private TrackApplication application;
    private FontEditTextView et_comment;
    private EntryActions entryActions;
    private String id;
    /**
     * A value of 1 selects the forced punch-out path: the header title comes from the action
     * value, the comments row is hidden and empForcePunchOut is called. Any other value uses
     * domesticEntry.
     */
    private int type;
    /**
     * Out time in epoch milliseconds that is sent to the API. onCreate sets it to now only on the
     * OUT or type 1 path, and an accepted picker choice replaces it. On the other path it stays
     * null and is sent as null.
     */
    private Long outDate;

    public ForceInOutDialog(@NonNull Context context, EntryActions entryActions, String id, int type) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a FragmentActivity whose application is a TrackApplication, or these
        // casts throw ClassCastException.
        activity = ((FragmentActivity) context);
        application = (TrackApplication) activity.getApplication();
        this.entryActions = entryActions;
        this.id = id;
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_force_in_out);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        RelativeLayout ll_header = findViewById(R.id.ll_header);
        FontTextView tv_header_title = findViewById(R.id.tv_header_title);
        ImageView iv_close = findViewById(R.id.iv_close);
        LinearLayout ll_check_in = findViewById(R.id.ll_check_in);
        FontBoldTextView tv_check_in_time = findViewById(R.id.tv_check_in_time);
        LinearLayout ll_duration = findViewById(R.id.ll_duration);
        FontBoldTextView tv_duration = findViewById(R.id.tv_duration);
        LinearLayout ll_date_time = findViewById(R.id.ll_date_time);
        RelativeLayout rl_date_time = findViewById(R.id.rl_date_time);
        FontTextView tv_date = findViewById(R.id.tv_date);
        ImageView iv_date = findViewById(R.id.iv_date);
        et_comment = findViewById(R.id.et_comment);
        FontTextView tv_action = findViewById(R.id.tv_action);
        LinearLayout ll_comments = findViewById(R.id.ll_comments);
        String header_background, header_textColor;
        // When isBg is true the header is filled with bg and its text uses slider; otherwise the
        // two colors swap roles. Each value must be a color string that Color.parseColor accepts,
        // or it throws IllegalArgumentException.
        if (application.getConfig().getUi().isBg()) {
            header_background = application.getConfig().getUi().getColors().getHeader().getBg();
            header_textColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            header_background = application.getConfig().getUi().getColors().getHeader().getSlider();
            header_textColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }
        ll_header.setBackgroundColor(Color.parseColor(header_background));
        tv_header_title.setTextColor(Color.parseColor(header_textColor));
        iv_close.setColorFilter(Color.parseColor(header_textColor));
        rl_date_time.setBackground(Utils.getSelectorDrawable(header_background));
        iv_date.setColorFilter(Color.parseColor(header_background));
        et_comment.setBackground(Utils.getSelectorDrawable(header_background));
        // With no entryActions, the action button keeps its layout text and styling, and the date,
        // check-in and duration rows keep their layout visibility.
        if (entryActions != null) {
            tv_action.setBackground(Utils.roundedBox(Color.parseColor(entryActions.getBgColor()), 8, 2, Color.parseColor(entryActions.getBgColor())));
            tv_action.setTextColor(Color.parseColor(entryActions.getTextColor()));
            // The key is matched case-insensitively. Type 1 takes this path whatever the key is.
            if ((entryActions.getKey() != null && entryActions.getKey().equalsIgnoreCase("OUT")) || type == 1) {
                ll_date_time.setVisibility(View.VISIBLE);
                ll_check_in.setVisibility(View.VISIBLE);
                ll_duration.setVisibility(View.VISIBLE);
                outDate = Calendar.getInstance().getTimeInMillis();
                tv_date.setText(Constants.date_time.format(outDate));
                tv_date.setTextColor(Color.BLACK);
                // Without a check-in time, the check-in and duration rows are shown but keep their
                // layout text.
                if (entryActions.getTime() != null) {
                    tv_check_in_time.setText(Constants.date_time.format(entryActions.getTime()));
                    tv_duration.setText(findDuration(entryActions.getTime(), outDate));
                    tv_check_in_time.setTextColor(Color.BLACK);
                    tv_duration.setTextColor(Color.BLACK);
                }
                rl_date_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current outDate is passed so the picker opens on the last accepted
                        // time rather than on now.
                        getDatePicker(outDate, tv_date, tv_duration);
                    }
                });
                if (type == 1) {
                    tv_header_title.setText(entryActions.getValue());
                    ll_comments.setVisibility(View.GONE);
                }
            } else {
                ll_date_time.setVisibility(View.GONE);
                ll_check_in.setVisibility(View.GONE);
                ll_duration.setVisibility(View.GONE);
            }
            tv_action.setText(entryActions.getValue());
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the field type to the argument for process: 1 stays 1 and any other value
                // becomes 0.
                if (type == 1) {
                    process(1);
                } else {
                    process(0);
                }
            }
        });
    }

    /**
     * Each unit is worked out from what is left after the larger unit. A unit that comes to zero
     * is left out. A gap under a minute, or a negative one, gives
     * an empty string.
     */
    private String findDuration(Long checkIn, Long curr) {
        long difference = curr - checkIn;
        // Example: a difference of 93,780,000 ms gives 93,780,000 / 60,000 = 1563, and 1563 % 60 =
        // 3 minutes. It gives 93,780,000 / 3,600,000 = 26, and 26 % 24 = 2 hours. It gives
        // 93,780,000 / 86,400,000 = 1 day. The result is "1 days 2 hours 3 minutes ". Seconds are
        // dropped by the integer division.
        long diffMinutes = difference / (60 * 1000) % 60;
        long diffHours = difference / (60 * 60 * 1000) % 24;
        // 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int, so the product does not overflow
        // before it is used with the long.
        long diffDays = difference / (24 * 60 * 60 * 1000);
        String duration = "";
        // Any non-empty result ends with a trailing space. For example, exactly two hours gives "2
        // hours ".
        if (diffDays > 0) {
            duration = diffDays + " days ";
        }
        if (diffHours > 0) {
            duration = duration + diffHours + " hours ";
        }
        if (diffMinutes > 0) {
            duration = duration + diffMinutes + " minutes ";
        }
        return duration;
    }

    @Override
    public Object getEntity(int apiCode) {
        // Returns null for every apiCode.
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Reports true whatever the state of the dialog.
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int apiCode) {
        // The progress indicator is hidden before the response is handled, so it closes on both
        // the success path and the failure path.
        Utils.hideProgress(activity);
        if (Utils.handleResponse(this, error, response, null, apiCode)) {
            // process cleared this shared flag before the request, so it becomes true again only
            // after a response that handleResponse accepts.
            com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
            if (instance != null && instance.isShowing()) {
                instance.dismiss();
                instance = null;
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
    public void onLogOut(int apiCode) {
    }

    @Override
    public void process(int type) {
        Utils.showProgress(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.loading)), false, activity);
        com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
        // The parameter type shadows the field, and its value is the last argument of both API
        // calls. Only 0 and 1 start a request.
        switch (type) {
            case 0:
                // Sends the action key, the comment text and outDate, which is null when the OUT
                // or type 1 path was not taken.
                TrackAPIManager.getInstance().domesticEntry(instance, application.getCurrentUser(), id, null, entryActions.getKey(), et_comment.getText().toString(), outDate, type);
                break;
            case 1:
                TrackAPIManager.getInstance().empForcePunchOut(instance, application.getCurrentUser(), id, outDate, type);
                break;
        }
    }

    private void getDatePicker(Long startDate, final FontTextView tv_date, final FontBoldTextView tv_duration) {
        // The pickers open at startDate when it is given, and at the current time otherwise.
        Calendar calendar = Calendar.getInstance();
        if (startDate != null) {
            calendar.setTimeInMillis(startDate);
        }
        final DatePickerDialog datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                int hour;
                int minute;
                // The time picker starts at the hour and minute of the time the date picker opened
                // on.
                if (calendar != null) {
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                } else {
                    hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    minute = Calendar.getInstance().get(Calendar.MINUTE);
                }
                // Passing false for is24HourView shows the clock in 12-hour form.
                TimePickerDialog mTimePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        Calendar selected_start = Calendar.getInstance();
                        // This five-argument set leaves seconds and milliseconds as they were in
                        // Calendar.getInstance(), that is, the current seconds.
                        selected_start.set(year, monthOfYear, dayOfMonth, hour, minute);
                        Calendar final_curr = Calendar.getInstance();
                        final_curr.setTimeInMillis(entryActions.getTime());
                        // The chosen time must be strictly after check-in and strictly before now.
                        // For example, with check-in at 09:00 today, picking 08:30 or a time later
                        // than the current time shows a toast and leaves outDate and both labels
                        // unchanged.
                        if (selected_start.getTime().after(final_curr.getTime()) && selected_start.getTime().before(Calendar.getInstance().getTime())) {
                            tv_date.setTextColor(Color.BLACK);
                            tv_date.setText(Constants.date_time.format(selected_start.getTimeInMillis()));
                            tv_duration.setText(findDuration(entryActions.getTime(), selected_start.getTimeInMillis()));
                            tv_duration.setTextColor(Color.BLACK);
                            outDate = selected_start.getTimeInMillis();
                        } else {
                            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.plz_select_valid_date_time)), Toast.LENGTH_SHORT);
                        }
                    }
                }, hour, minute, false);
                mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mTimePicker.setTitle("");
                mTimePicker.show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The minimum date limits only which days can be picked. The time of day is checked in
        // onTimeSet.
        if (entryActions.getTime() != null) {
            datePickerDialog.getDatePicker().setMinDate(entryActions.getTime());
        }
        // The maximum is the moment the picker opens, so no later day can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }
}
