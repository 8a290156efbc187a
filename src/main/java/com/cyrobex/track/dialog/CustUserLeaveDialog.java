/*
 * Runs a dialog that adds, edits or shows one customer-user leave record, with a leave-type radio
 * group, from and to dates and a description. With no leave id, the form opens at once with types
 * from the app config and today's dates; with an id, process(2) fetches the record and onResponse
 * passes it to autoFillData to fill the form. Apply runs validate, which fills the shared request
 * and calls process(0) to add or process(1) to update. The same action codes 0, 1 and 2 link each
 * request in process to its branch in onResponse. Picker results come back through getDate, tagged
 * FROM_DATE or TO_DATE.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.request.CustomerUserCreateRequest;
import com.cyrobex.track.response.CustUserLeaveGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own click listener, API callback and date-picker receiver, so every request and
 * picker started here reports back to this same object.
 */
public class CustUserLeaveDialog extends GenericDialog  implements View.OnClickListener,APICallBack, OnDate {

    private BaseActivity baseActivity;
    private TrackApplication application;

    private FontEditTextView et_desc;
    private FontTextView tv_form_date;
    private FontTextView tv_to_date;
    private Calendar fromDate;
    private Calendar toDate;
    private FlowLayout ll_leave_type;
    private ProgressBar pb_loader;
    /**
     * Passed as the listener and callback everywhere; onResponse sets it to null once the dialog
     * is dismissed after a successful save.
     */
    private CustUserLeaveDialog instance = this;
    /**
     * Built up in steps: the type comes from the radio group, and from, to and description are set
     * in validate just before sending.
     */
    private CustomerUserCreateRequest customerUserCreateRequest;
    /**
     * Null means a new leave; otherwise the record to fetch and update, replaced by the id the
     * server returns in autoFillData.
     */
    private String  leaveId;
    /**
     * Only matters when leaveId is set: false makes the dialog read-only, true allows an update.
     */
    private boolean  edit;
    private ScrollView sv_container;
    /**
     * Static, so view ids keep increasing across all instances of this dialog.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);


    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException; the no-title
     * feature is requested here because Android only allows it before content is set.
     */
    public CustUserLeaveDialog(@NonNull Context context,String _leaveId,boolean _edit) {
        super(context);

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        baseActivity = (BaseActivity) context;

        application = (TrackApplication)baseActivity.getApplication();

        leaveId = _leaveId;
        edit = _edit;
    }

    /**
     * Lock-free id source: reads the counter, works out the next value and returns the read value
     * only if compareAndSet wins, else retries. Values stay in 1..0x00FFFFFF, below Android
     * resource ids, which have a non-zero high byte; when the counter holds 0x00FFFFFF it returns
     * that and stores 1.
     */
    public static int generateViewId() {

        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_cust_user_leave);

        customerUserCreateRequest = new CustomerUserCreateRequest();

        View view = findViewById(R.id.header_layout);

        ImageView btnHome = (ImageView)findViewById(R.id.btnHome);
        // Header colours come from the app config; Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),view);

        TextView titleTV = (TextView)findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),titleTV);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        ll_leave_type = (FlowLayout)findViewById(R.id.ll_leave_type);

        FontButton btn_apply = (FontButton) findViewById(R.id.btn_apply);

        et_desc = (FontEditTextView) findViewById(R.id.et_desc);

        LinearLayout ll_form_date = (LinearLayout) findViewById(R.id.ll_form_date);
        tv_form_date = (FontTextView) findViewById(R.id.tv_form_date);
        

        LinearLayout ll_to_date = (LinearLayout) findViewById(R.id.ll_to_date);
        tv_to_date = (FontTextView) findViewById(R.id.tv_to_date);

        ll_form_date.setOnClickListener(instance);
        ll_to_date.setOnClickListener(instance);
        btn_apply.setOnClickListener(instance);

        // Both fields are still null here, so each starts as now; from becomes today 00:00:00 and
        // to becomes today 23:59:59.
        fromDate = getDateWithTimeFilter(0,fromDate);
        toDate = getDateWithTimeFilter(1,toDate);

        tv_form_date.setText(Constants.dateFormat.format(fromDate.getTimeInMillis()));
        tv_form_date.setTextColor(Color.BLACK);

        tv_to_date.setText(Constants.dateFormat.format(toDate.getTimeInMillis()));
        tv_to_date.setTextColor(Color.BLACK);

        pb_loader = (ProgressBar)findViewById(R.id.pb_loader);
        sv_container = (ScrollView)findViewById(R.id.sv_container);

        // Three modes: view (id, not edit), update (id and edit) and add (no id).
        if(leaveId != null){
            // Leave types are not built yet; autoFillData builds them with the saved type once the
            // fetch returns and only then shows the form container.
            process(2);
            if(!edit){

                titleTV.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.leave)));

                ll_form_date.setEnabled(false);

                ll_to_date.setEnabled(false);

                et_desc.setEnabled(false);

                btn_apply.setVisibility(View.GONE);

            }else {
                titleTV.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update_leave)));
            }
        }else {

            leaveType(null);
            titleTV.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add_leave)));

            sv_container.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Rebuilds the radio group from the configured key/value types, preselecting the button whose
     * key equals type, or else the first. With keys A, B, C and type B, A is checked first, then B
     * is checked and sets the request type last, so the request ends with B. An unmatched or null
     * type leaves A.
     */
    private void leaveType(String type){

        ll_leave_type.removeAllViews();

        if(application.getConfig().getCustomer().getCustomerUserLeaveType() != null &&
                !application.getConfig().getCustomer().getCustomerUserLeaveType().isEmpty()){

            RadioGroup radioGroup = new RadioGroup(baseActivity);
            radioGroup.setOrientation(RadioGroup.HORIZONTAL);
            radioGroup.setPadding(10,5,10,5);

            ll_leave_type.setVisibility(View.VISIBLE);

            int count =0;

            for(KeyValue keyValue:application.getConfig().getCustomer().getCustomerUserLeaveType()){

                RadioButton btn = new RadioButton(baseActivity);
                btn.setText(keyValue.getValue());
                // RadioGroup tracks its checked child by id, so each generated button needs a
                // distinct one.
                btn.setId(generateViewId());
                btn.setButtonDrawable(R.drawable.radio_btn_selector);
                btn.setTextColor(baseActivity.getResources().getColor(R.color.black));
                // The tag holds the key, which the change listener reads back into the request.
                btn.setTag(keyValue.getKey());

                if(type != null && type.equals(keyValue.getKey())){
                    btn.setChecked(true);
                    customerUserCreateRequest.setType(keyValue.getKey());
                }else if(count ==0){
                    btn.setChecked(true);
                    customerUserCreateRequest.setType(keyValue.getKey());
                }
                btn.setPadding(baseActivity.DP_10,baseActivity.DP_5,baseActivity.DP_10,baseActivity.DP_5);
                radioGroup.addView(btn);
                count++;
            }

            // Added after the buttons, so preselection does not fire it; the request type is set
            // directly in the loop instead.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                    RadioButton radioButton = (RadioButton) group.findViewById(checkedId);

                    customerUserCreateRequest.setType(radioButton.getTag().toString());
                }
            });

            ll_leave_type.addView(radioGroup,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        }else {
            ll_leave_type.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 0 sets the time to 00:00:00 and mode 1 to 23:59:59; any other mode leaves it.
     * Milliseconds are not touched. The given calendar is changed in place and returned, or a new
     * one set to now if null.
     */
    private Calendar getDateWithTimeFilter(int i,Calendar calendar) {
        if(calendar == null){
            calendar = Calendar.getInstance();
        }
        if(i==0 && calendar != null){
            calendar.set(Calendar.HOUR_OF_DAY,0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
        }
        if(i==1 && calendar != null){
            calendar.set(Calendar.HOUR_OF_DAY,23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
        }

        return calendar;
    }

    @Override
    public void onLogOut(int code){

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * The action is the code passed to process. Both loaders are hidden first, then the rest runs
     * only if Utils.handleResponse returns true.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int action) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this,apiError, genericResponse,baseActivity,action)) {
            switch (action) {
                case 0:
                case 1:
                    if(genericResponse != null){

                        // Cleared in process before add or update, and set here only after a
                        // non-null success response.
                        com.cyrobex.track.commons.Constants.REFRESH_DATA= true;

                        if(instance != null && instance.isShowing()){
                            instance.dismiss();
                            instance = null;
                        }
                    }
                    break;
                case 2:
                    // The cast relies on action 2 always carrying the get-leave response.
                    autoFillData((CustUserLeaveGetResponse)genericResponse);
                    break;
            }
        }
    }

    /**
     * Copies a fetched record into the form. If a date fails to parse, the stack trace is printed
     * and the date keeps its earlier value; when from parses but to does not, from keeps the
     * parsed time without the 00:00:00 step.
     */
    private void autoFillData(CustUserLeaveGetResponse response){

        leaveId = response.getId();

        sv_container.setVisibility(View.VISIBLE);

        et_desc.setText(response.getDesc());
        et_desc.setSelection(et_desc.getText().length());

        try {
            fromDate.setTime(Constants.dateFormat.parse(response.getFrom()));
            toDate.setTime(Constants.dateFormat.parse(response.getTo()));
            fromDate = getDateWithTimeFilter(0,fromDate);
            toDate = getDateWithTimeFilter(1,toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if(fromDate != null && toDate != null){
            tv_form_date.setTextColor(Color.BLACK);
            tv_to_date.setTextColor(Color.BLACK);
            tv_form_date.setText(Constants.dateFormat.format(fromDate.getTimeInMillis()));
            tv_to_date.setText(Constants.dateFormat.format(toDate.getTimeInMillis()));
        }

        // Rebuilt last so the saved type is preselected and written into the request.
        leaveType(response.getType());
    }

    /**
     * 0 adds and 1 updates using the filled request; 2 fetches leaveId and shows the inline
     * loader. Other codes do nothing.
     */
    @Override
    public void process(int action) {
        switch (action){
            case 0:
                com.cyrobex.track.commons.Constants.REFRESH_DATA =false;
                TrackAPIManager.getInstance().addCustUserLeave(instance,customerUserCreateRequest,application.getCurrentUser(),action);
                break;
            case 1:
                com.cyrobex.track.commons.Constants.REFRESH_DATA =false;
                TrackAPIManager.getInstance().updateCustUserLeave(instance,customerUserCreateRequest,application.getCurrentUser(),leaveId,action);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getCustUserLeave(instance,application.getCurrentUser(),leaveId,action);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.ll_form_date:
                // The string tag tells getDate which field the picked date belongs to.
                Utils.getDatePicker(fromDate,baseActivity,instance,false,Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.rp_sl_date)),"FROM_DATE");
                break;
            case R.id.ll_to_date:
                Utils.getDatePicker(toDate,baseActivity,instance,false,Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.rp_sl_date)),"TO_DATE");
                break;
            case R.id.btn_apply:
                validate();
                break;
        }
    }

    @Override
    public void getDate(Calendar calendar, String outputType) {

        if(outputType.equals("FROM_DATE")){
            fromDate.setTimeInMillis(calendar.getTimeInMillis());
            fromDate = getDateWithTimeFilter(0,fromDate);
            tv_form_date.setText(Constants.dateFormat.format(fromDate.getTimeInMillis()));
            tv_form_date.setTextColor(Color.BLACK);
        }else {
            toDate.setTimeInMillis(calendar.getTimeInMillis());
            toDate = getDateWithTimeFilter(1,toDate);
            tv_to_date.setText(Constants.dateFormat.format(toDate.getTimeInMillis()));
            tv_to_date.setTextColor(Color.BLACK);
        }
    }

    /**
     * Checks in order: type set, from set, to set, to after from; the first failure shows its
     * toast and stops. Because from is at 00:00:00 and to at 23:59:59, a one-day leave passes: the
     * 5th to the 5th gives 23:59:59 after 00:00:00.
     */
    private void validate(){

        if(customerUserCreateRequest != null && customerUserCreateRequest.getType() != null){

            if(fromDate != null){

                if(toDate != null){

                    if(toDate.after(fromDate)){

                        customerUserCreateRequest.setFrom(Constants.dateFormat.format(fromDate.getTimeInMillis()));
                        customerUserCreateRequest.setTo(Constants.dateFormat.format(toDate.getTimeInMillis()));

                        // A blank description is never sent from here, so the request keeps
                        // whatever description it already had.
                        if(!et_desc.getText().toString().trim().isEmpty()){
                            customerUserCreateRequest.setDesc(et_desc.getText().toString());
                        }

                        // Closed in onResponse when the add or update returns.
                        Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false,baseActivity);

                        // A leave id, from the constructor or the fetched record, makes this an
                        // update rather than an add.
                        if (leaveId != null) {
                            process(1);
                        } else {
                            process(0);
                        }
                    }else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.plz_select_valid_to_date)),Toast.LENGTH_SHORT);
                    }

                }else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.plz_select_to_date)),Toast.LENGTH_SHORT);
                }

            }else {

                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.plz_select_from_date)),Toast.LENGTH_SHORT);
            }

        }else {
            // A missing type resets the request before the toast is shown.
            customerUserCreateRequest = new CustomerUserCreateRequest();
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_type)),Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int code) {
        return null;
    }

    /**
     * Always reports true to the API callback.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }
}
