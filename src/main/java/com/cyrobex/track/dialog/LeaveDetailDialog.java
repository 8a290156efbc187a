/*
 * Shows one employee leave record in a dialog with its fields locked and lets the user move the
 * leave to a new status. The constructor finds the host activity and sizes the window. onCreate
 * fills and tints the views from the app's UI config, then uses the leave's enum status to choose
 * which buttons appear and which status the left button sends. A click runs sendData, which builds
 * the request and shows progress, then process sends the update with this dialog as its callback.
 * onResponse hides progress, closes the dialog on success and asks the host to refresh its leave
 * view.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.EmployeeLeave;
import com.cyrobex.track.request.EmployeeLeaveRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.TrackOlapActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Implementing APICallBack lets the dialog both start the update in process and receive its result
 * in onResponse.
 */
public class LeaveDetailDialog extends Dialog implements APICallBack {
    /**
     * Set to whichever host matched in the constructor; onCreate reads resources through it, so
     * the context must be a BaseActivity or an AssetDetailActivity.
     */
    private AppCompatActivity activity;
    /**
     * At most one of this and assetDetailActivity is set, and onResponse uses whichever is
     * non-null to pick the host to refresh.
     */
    private BaseActivity baseActivity;

    private AssetDetailActivity assetDetailActivity;

    private EmployeeLeave employeeLeave;
    private TrackApplication application;
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

    /**
     * Starts as the leave's trimmed comment and is kept current by the text watcher; sendData
     * sends whatever it holds at click time.
     */
    private String comments = null;

    /**
     * Stays null unless onCreate receives a leave, and both click handlers do nothing while it is
     * null.
     */
    private String leaveId = null;
    /**
     * Points to this dialog and is passed to the API manager as the callback, then used in
     * onResponse to dismiss.
     */
    private LeaveDetailDialog instance;

    /**
     * Built by sendData and read by process, so sendData has to run first.
     */
    private EmployeeLeaveRequest employeeLeaveRequest;

    public static final String APPROVED = "approved";

    public static final String REJECTED = "rejected";

    public static final String PENDING_APPROVAL = "pending_approval";

    /**
     * The status the left button sends. It is pending_approval for a rejected leave and rejected
     * for a pending or approved leave. For any other status it stays null and the left button does
     * nothing.
     */
    private String rightLeaveStatus = null;


    public LeaveDetailDialog(Context context, EmployeeLeave employeeLeave) {
        super(context);
        // Window features have to be requested before content is set, so this runs here, ahead of
        // setContentView in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.employeeLeave = employeeLeave;
        if (context instanceof BaseActivity) {
            this.activity = baseActivity = (BaseActivity) context;
        } else if (context instanceof AssetDetailActivity) {
            this.activity = assetDetailActivity = (AssetDetailActivity) context;
        }

        // Copies the current window attributes and then changes only the size, so the dialog spans
        // the screen width and its height follows its content.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Window window = getWindow();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
        application= (TrackApplication) getContext().getApplicationContext();
        instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_leave);
        View view_divider = findViewById(R.id.view_divider);
        ImageView iv_dismiss_dialog = (ImageView) findViewById(R.id.iv_dismiss_dialog);
        FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        RelativeLayout rl_from_date = (RelativeLayout) findViewById(R.id.rl_from_date);
        // The date and comment rows are disabled, so the dialog only shows these values and they
        // cannot be edited.
        rl_from_date.setEnabled(false);
        FontTextView tv_from_date = (FontTextView) findViewById(R.id.tv_from_date);
        ImageView iv_from_date = (ImageView) findViewById(R.id.iv_from_date);
        RelativeLayout rl_to_date = (RelativeLayout) findViewById(R.id.rl_to_date);
        rl_to_date.setEnabled(false);
        FontTextView tv_to_date = (FontTextView) findViewById(R.id.tv_to_date);
        ImageView iv_to_date = (ImageView) findViewById(R.id.iv_to_date);
        FontEditTextView et_comments = (FontEditTextView) findViewById(R.id.et_comments);
        RelativeLayout rl_btn_reject = (RelativeLayout) findViewById(R.id.rl_btn_reject);
        RelativeLayout rl_btn_schedule = (RelativeLayout) findViewById(R.id.rl_btn_schedule);
        FontTextView tv_leave_type = (FontTextView) findViewById(R.id.tv_leave_type);
        FontTextView tv_current_status = (FontTextView) findViewById(R.id.tv_current_status);
        FontTextView tv_name = (FontTextView) findViewById(R.id.tv_name);

        RelativeLayout rl_employee = (RelativeLayout) findViewById(R.id.rl_employee);
        RelativeLayout rl_applyType = (RelativeLayout) findViewById(R.id.rl_applyType);
        RelativeLayout rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
        FontEditTextView et_applyType=(FontEditTextView)findViewById(R.id.et_applyType);

        rl_comment.setEnabled(false);
        et_applyType.setEnabled(false);
        et_comments.setEnabled(false);




       /* when clicks on close(close dialog)*/
        iv_dismiss_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        iv_from_date.setColorFilter(activity.getResources().getColor(R.color.black_light));
        iv_to_date.setColorFilter(activity.getResources().getColor(R.color.black_light));


        // isBg picks the header colour, bg or slider, and both branches tint the same set of
        // views. Color.parseColor throws IllegalArgumentException if the configured string is not
        // a valid colour.
        if (application.getConfig().getUi().isBg()){
            tv_leave_type.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_current_status.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_dismiss_dialog.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_header_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_from_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_to_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_applyType.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_dismiss_dialog.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_header_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_from_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_to_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

            tv_leave_type.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_current_status.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_applyType.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }

        FontTextView tv_title_reject = (FontTextView) findViewById(R.id.tv_title_reject);
        FontTextView tv_title_schedule = (FontTextView) findViewById(R.id.tv_title_schedule);

        // With a null leave, every view keeps its layout default, leaveId stays null and neither
        // button sends anything.
        if (employeeLeave!=null){


            leaveId=employeeLeave.getId();
            // getEnumStatus is dereferenced here, so the leave must carry an enum status. A
            // rejected leave shows only the left button, labelled pending approval in orange, and
            // sending reopens the leave.
            if (employeeLeave.getEnumStatus().equals(REJECTED)) {

                rl_btn_schedule.setVisibility(View.GONE);
                tv_title_reject.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.pending_approval)));
                rl_btn_reject.setBackground(Utils.getSelectorDrawable("#fd8300"));
                tv_title_reject.setTextColor(Color.parseColor("#fd8300"));
                rightLeaveStatus=PENDING_APPROVAL;

            } else if (employeeLeave.getEnumStatus().equals(PENDING_APPROVAL)) {
                rl_btn_schedule.setVisibility(View.VISIBLE);
                tv_title_reject.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.reject)));

                rightLeaveStatus=REJECTED;
               tv_title_schedule.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.approve)));

                rl_btn_reject.setBackground(Utils.getSelectorDrawable("#FF0000"));
                rl_btn_schedule.setBackground(Utils.getSelectorDrawable("#008000"));

                tv_title_reject.setTextColor(Color.parseColor("#FF0000"));
                tv_title_schedule.setTextColor(Color.parseColor("#008000"));
            } else if (employeeLeave.getEnumStatus().equals(APPROVED)) {
                rl_btn_schedule.setVisibility(View.GONE);
                tv_title_reject.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.reject)));
                tv_title_reject.setTextColor(Color.parseColor("#FF0000"));
                rl_btn_reject.setBackground(Utils.getSelectorDrawable("#FF0000"));
                rightLeaveStatus=REJECTED;
            }
            // The employee row is shown only when the leave has a name.
            if (employeeLeave.getName() != null) {
                rl_employee.setVisibility(View.VISIBLE);
                tv_name.setText(employeeLeave.getName());
            } else {
                rl_employee.setVisibility(View.GONE);
            }

            if (employeeLeave.getLeaveType() != null) {
                tv_leave_type.setText(employeeLeave.getLeaveType().getName());
            }

            if (employeeLeave.getStatus() !=null &&employeeLeave.getStatus().length()>0){
                // The status is wrapped in parentheses, so "Approved" is shown as "(Approved)"; an
                // empty or null status leaves the view unchanged.
                tv_current_status.setText("("+employeeLeave.getStatus()+")");
            }

           /*set from Date in fromDate*/

            if (employeeLeave.getFromS() != null) {
                rl_from_date.setVisibility(View.VISIBLE);
                tv_from_date.setText(employeeLeave.getFromS());


            }


            /*set toDate in toDate*/


            if (employeeLeave.getToS() != null) {
                rl_to_date.setVisibility(View.VISIBLE);
                tv_to_date.setText(employeeLeave.getToS());
            }

            // The text is trimmed and the cursor moved to its end. Seeding comments here means the
            // original comment is still sent even if the watcher never fires.
            if (employeeLeave.getComment() != null) {
                et_comments.setVisibility(View.VISIBLE);
                et_comments.setText(employeeLeave.getComment().trim());
                comments = employeeLeave.getComment().trim();
                et_comments.setSelection(et_comments.getText().length());
            }

            if (employeeLeave.getApplyType() != null) {
                rl_applyType.setVisibility(View.VISIBLE);
                et_applyType.setVisibility(View.VISIBLE);
                et_applyType.setText(employeeLeave.getApplyType().trim());

            }




        }
        // Copies the full text into comments on every change, so sendData never reads the view
        // itself.
        et_comments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                comments = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        rl_btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends only when a leave was loaded and its status mapped to a left-button
                // action.
                if (leaveId != null && rightLeaveStatus !=null){
                    sendData(rightLeaveStatus);
                }



            }
        });


        rl_btn_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button is visible only for a pending leave, so approval is sent only from
                // that state.
                if (leaveId != null){
                    sendData(APPROVED);
                }
            }
        });


    }

    /**
     * Builds a fresh request each time. A comment of "  ok " is sent as "ok", and a null or empty
     * comment is sent as "" rather than left unset.
     */
    private void sendData(String status) {
        employeeLeaveRequest=new EmployeeLeaveRequest();
        if (comments !=null && comments.length()>0){
            employeeLeaveRequest.setComment(comments.trim());
        }else {
            employeeLeaveRequest.setComment("");
        }


        // A null status leaves the request status unset; both callers here pass a non-null
        // constant.
        if (status!=null){
            employeeLeaveRequest.setStatus(status);
        }

        // Progress is shown before the call and is hidden only in onResponse.
        Utils.showProgress(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.loading)), false, activity);

        // Calls process directly with method id 0, the same id that comes back in onResponse.
        process(0);


    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int methodId) {
        // Progress is hidden before any check, so it is cleared on errors as well as on success.
        Utils.hideProgress(activity);
        // The host passed to handleResponse is whichever of baseActivity or assetDetailActivity is
        // set. Dismissing and refreshing happen only when handleResponse returns true and the
        // response is non-null.
        if (Utils.handleResponse(this, error, response, (TrackOlapActivity) (baseActivity !=null ? baseActivity :assetDetailActivity), methodId)) {
            if (response != null){

                // Checking isShowing first keeps the dialog from being dismissed when it is no
                // longer on screen.
                if (instance !=null && instance.isShowing()){
                    instance.dismiss();
                }
                // Tells the host that opened the dialog to reload its leave view so the new status
                // appears.
                if (activity instanceof BaseActivity) {
                    baseActivity.refreshLeaveView();
                }else if (activity  instanceof AssetDetailActivity){
                    assetDetailActivity.refreshLeaveView();
                }



            }
        }
    }

    @Override
    public void onLogOut(int methodId) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void process(int methodId) {
        // Sends the request built by sendData, the current user and the loaded leave id, and
        // passes back the same method id.
        TrackAPIManager.getInstance().updateLeave(instance,employeeLeaveRequest,application.getCurrentUser(),leaveId,methodId);
    }

    @Override
    public Object getEntity(int methodId) {
        return null;
    }


}
