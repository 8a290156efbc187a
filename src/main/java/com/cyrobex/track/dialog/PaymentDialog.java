/*
 * A full-screen dialog for adding a payment, or for showing and updating an existing one, for an
 * employee asset. A null paymentId means add mode, with an empty form dated today. A non-null
 * paymentId hides the form and calls process(1); the response goes through onResponse into
 * autoFillData. The user's permission then decides whether the form can be edited or only viewed.
 * The employee, date and payment-type pickers report back through getToAssign, getDate and
 * getKeyValue, which store the choices in fields. Pressing the button runs validate, then
 * saveData, then process(0 or 2), and onResponse closes the dialog once the save succeeds.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.request.PaymentRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PaymentGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The dialog is its own listener for the API manager, the pickers and its clicks, so callbacks for
 * calls 0, 1 and 2 all return to the methods here.
 */
public class PaymentDialog extends Dialog implements View.OnClickListener, APICallBack, OnDate, OnGetFormFields, OnKeyValue {

    /**
     * Passed as the listener wherever a callback target is needed; onResponse sets it to null
     * after it dismisses the dialog on a successful save.
     */
    private PaymentDialog instance = this;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Null selects add mode; non-null selects load-then-update mode, both in onCreate and in the
     * choice saveData makes between process(2) and process(0).
     */
    private String paymentId;
    private ProgressBar pb_loader;
    private ScrollView sv_container;
    private RelativeLayout rl_employee, rl_date, rl_paid;
    private FontTextView tv_employee, tv_date, tv_paid;
    private ImageView iv_emp_arrow, iv_date, iv_paid_arrow;
    private Spinner spn_currency;
    private FontEditTextView et_amount, et_reference_id, et_notes;
    /**
     * Rebuilt on each save by saveData and read by process for calls 0 and 2, so it must be filled
     * before either call runs.
     */
    private PaymentRequest paymentRequest;
    /**
     * Set either by autoFillData or by getToAssign; validate rejects the save while this or its id
     * is null.
     */
    private Asset employee;
    /**
     * Set to the current time in onCreate, so a new payment defaults to today until the picker or
     * autoFillData replaces it.
     */
    private Calendar date;
    /**
     * Set by autoFillData or by the payment-type picker callback; validate needs a non-null key.
     */
    private KeyValue paymentType;

    /**
     * The context must be a BaseActivity, or the casts below throw ClassCastException. The window
     * feature is requested here, before onCreate calls setContentView, as Android requires.
     */
    public PaymentDialog(@NonNull Context context, String paymentId) {
        super(context, R.style.full_screen_dialog_with_status_bar);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) ((BaseActivity) context).getApplication();
        this.paymentId = paymentId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_payment);
        // Widens the window to fill the screen even if the dialog style gives a smaller size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        date = Calendar.getInstance();
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        // The header colours come from the application config as strings, and Color.parseColor
        // throws IllegalArgumentException if a string cannot be parsed.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        FontTextView title = (FontTextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        FontButton btn_add = (FontButton) findViewById(R.id.btn_add);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        rl_employee = (RelativeLayout) findViewById(R.id.rl_employee);
        tv_employee = (FontTextView) findViewById(R.id.tv_employee);
        iv_emp_arrow = (ImageView) findViewById(R.id.iv_emp_arrow);
        rl_date = (RelativeLayout) findViewById(R.id.rl_date);
        tv_date = (FontTextView) findViewById(R.id.tv_date);
        iv_date = (ImageView) findViewById(R.id.iv_date);
        spn_currency = (Spinner) findViewById(R.id.spn_currency);
        ImageView iv_currency_arrow = (ImageView) findViewById(R.id.iv_currency_arrow);
        et_amount = (FontEditTextView) findViewById(R.id.et_amount);
        rl_paid = (RelativeLayout) findViewById(R.id.rl_paid);
        tv_paid = (FontTextView) findViewById(R.id.tv_paid);
        iv_paid_arrow = (ImageView) findViewById(R.id.iv_paid_arrow);
        et_reference_id = (FontEditTextView) findViewById(R.id.et_reference_id);
        View view_divider = findViewById(R.id.view_divider);
        et_notes = (FontEditTextView) findViewById(R.id.et_notes);
        String appColor;
        btn_add.setOnClickListener(instance);
        rl_employee.setOnClickListener(instance);
        rl_date.setOnClickListener(instance);
        rl_paid.setOnClickListener(instance);
        // The spinner is filled only when the config has currencies. Spinner positions match
        // indexes in that list, and autoFillData, validate and saveData all rely on this.
        if (application.getConfig().getCustomer().getCurrencies() != null && !application.getConfig().getCustomer().getCurrencies().isEmpty()) {
            ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList(application.getConfig().getCustomer().getCurrencies()), baseActivity, 5, true, true);
            spn_currency.setAdapter(objectSpinnerAdapter);
            objectSpinnerAdapter.notifyDataSetChanged();
        }
        // Edit or view mode. The form stays hidden behind the loader until the load response
        // arrives. Employee and currency are locked and shown in grey, because an existing payment
        // cannot change them.
        if (paymentId != null) {
            sv_container.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(1);
            rl_employee.setEnabled(false);
            iv_emp_arrow.setVisibility(View.GONE);
            spn_currency.setEnabled(false);
            iv_currency_arrow.setVisibility(View.GONE);
            rl_employee.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            spn_currency.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            btn_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
            // With update permission the other fields stay editable in the app colour. Without it,
            // every field is disabled, the save button and divider are hidden, and everything is
            // grey.
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.expense_advance_payment_update)) == View.VISIBLE) {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_payment)));
                btn_add.setVisibility(View.VISIBLE);
                view_divider.setVisibility(View.VISIBLE);
                // The accent colour is the header background when the UI config's bg flag is set,
                // and the header slider colour otherwise. The add branch uses the same rule.
                appColor = application.getConfig().getUi().isBg() ? application.getConfig().getUi().getColors().getHeader().getBg() : application.getConfig().getUi().getColors().getHeader().getSlider();
            } else {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.payment_detail)));
                btn_add.setVisibility(View.GONE);
                rl_date.setEnabled(false);
                iv_date.setVisibility(View.GONE);
                et_amount.setEnabled(false);
                et_notes.setEnabled(false);
                et_reference_id.setEnabled(false);
                rl_paid.setEnabled(false);
                iv_paid_arrow.setVisibility(View.GONE);
                view_divider.setVisibility(View.GONE);
                // Clearing the hints stops read-only empty fields from showing prompts to type
                // text.
                et_reference_id.setHint("");
                et_notes.setHint("");
                appColor = "#aaaaaa";
            }
        } else {
            // Always true here, because date was set a few lines above, so the form opens with
            // today's date shown.
            if (date != null) {
                tv_date.setText(Constants.dateFormat.format(date.getTimeInMillis()));
                tv_date.setTextColor(Color.BLACK);
            }
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_payment)));
            sv_container.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
            btn_add.setVisibility(View.VISIBLE);
            view_divider.setVisibility(View.VISIBLE);
            btn_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add)));
            appColor = application.getConfig().getUi().isBg() ? application.getConfig().getUi().getColors().getHeader().getBg() : application.getConfig().getUi().getColors().getHeader().getSlider();
            rl_employee.setBackground(Utils.getSelectorDrawable(appColor));
            spn_currency.setBackground(Utils.getSelectorDrawable(appColor));
        }
        // Shared styling for the fields whose colour depends on the mode chosen above: app colour
        // when editable, grey when read-only.
        rl_date.setBackground(Utils.getSelectorDrawable(appColor));
        et_amount.setBackground(Utils.getSelectorDrawable(appColor));
        rl_paid.setBackground(Utils.getSelectorDrawable(appColor));
        et_reference_id.setBackground(Utils.getSelectorDrawable(appColor));
        et_notes.setBackground(Utils.getSelectorDrawable(appColor));
        iv_emp_arrow.setColorFilter(Color.parseColor(appColor));
        iv_date.setColorFilter(Color.parseColor(appColor));
        iv_currency_arrow.setColorFilter(Color.parseColor(appColor));
        iv_paid_arrow.setColorFilter(Color.parseColor(appColor));
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int apiId) {
        // Both the inline loader used for call 1 and the blocking progress used for calls 0 and 2
        // are hidden for every response, whichever call it was.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // Utils.handleResponse decides whether the response is usable. The switch runs only when
        // it returns true.
        if (Utils.handleResponse(this, apiError, response, baseActivity, apiId)) {
            switch (apiId) {
                // 0: add payment, 2: update payment
                case 0:
                case 2:
                    if (response != null) {
                        // process clears this flag before each submit, so it is true only after an
                        // add or update has succeeded, which signals that data needs refreshing.
                        com.cyrobex.track.commons.Constants.REFRESH_DATA = true;
                        // The isShowing check stops a late response from dismissing a dialog that
                        // is already gone.
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                    break;
                // 1: load existing payment
                case 1:
                    // Assumes that call 1 always delivers a PaymentGetResponse, since the cast
                    // throws for any other response type.
                    autoFillData((PaymentGetResponse) response);
                    break;
            }
        }
    }

    /**
     * Copies the loaded payment into the selection fields and the views, and shows the form that
     * onCreate hid. The asset key and value become the employee's id and title.
     */
    private void autoFillData(PaymentGetResponse paymentGetResponse) {
        sv_container.setVisibility(View.VISIBLE);
        employee = new Asset();
        employee.setId(paymentGetResponse.getAsset().getKey());
        employee.setTitle(paymentGetResponse.getAsset().getValue());
        tv_employee.setText(employee.getTitle());
        tv_employee.setTextColor(baseActivity.getResources().getColor(R.color.black));
        Calendar tdate = Calendar.getInstance();
        tdate.setTimeInMillis(paymentGetResponse.getDate());
        date = tdate;
        tv_date.setTextColor(Color.BLACK);
        tv_date.setText(Constants.dateFormat.format(date.getTimeInMillis()));
        if (application.getConfig().getCustomer().getCurrencies() != null && !application.getConfig().getCustomer().getCurrencies().isEmpty()) {
            // Finds the spinner position whose currency key matches the payment's key. For
            // example, if the payment's currency is the third in the config list, position 2 is
            // selected. If nothing matches, the spinner keeps its current selection.
            int index = 0;
            for (KeyValue keyValue : application.getConfig().getCustomer().getCurrencies()) {
                if (paymentGetResponse.getCurrency().getKey().equals(keyValue.getKey())) {
                    spn_currency.setSelection(index);
                    break;
                }
                index++;
            }
        }
        et_amount.setText(String.valueOf(paymentGetResponse.getAmount()));
        // Moves the cursor to the end of the filled text so that editing continues after it.
        et_amount.setSelection(et_amount.getText().length());
        paymentType = paymentGetResponse.getExpPayType();
        tv_paid.setText(paymentType.getValue());
        tv_paid.setTextColor(baseActivity.getResources().getColor(R.color.black));
        et_reference_id.setText(paymentGetResponse.getReferenceId());
        et_notes.setText(paymentGetResponse.getNotes());
        et_reference_id.setSelection(et_reference_id.getText().length());
        et_notes.setSelection(et_notes.getText().length());
    }

    @Override
    public void process(int apiId) {
        switch (apiId) {
            case 1:
                TrackAPIManager.getInstance().getPayment(instance, application.getCurrentUser(), paymentId, apiId);
                break;
            case 0:
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().addPayment(instance, paymentRequest, application.getCurrentUser(), apiId);
                break;
            case 2:
                com.cyrobex.track.commons.Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updatePayment(instance, paymentRequest, application.getCurrentUser(), paymentId, apiId);
                break;
        }
    }

    @Override
    public void onRequestTimeOut() {
        //not to be handle
    }

    @Override
    public void onLogOut(int type) {
        //not to be handle
    }

    @Override
    public void onNetworkErrorClose() {
        //not to be handle
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // The three selector rows open pickers whose results return through the callbacks below.
        // The button goes to validation instead of saving straight away.
        switch (v.getId()) {
            case R.id.rl_employee:
                baseActivity.showEmployeeListDialog(instance, employee);
                break;
            case R.id.rl_date:
                // Opens the picker at the currently stored date; the chosen Calendar comes back
                // through getDate.
                Utils.getDatePicker(date, baseActivity, instance, true, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)), null);
                break;
            case R.id.rl_paid:
                // Opens the key-value chooser with the current payment type preselected; the
                // choice comes back through the two-argument getKeyValue.
                baseActivity.showKeyValueDialog(instance, paymentType, null, 0, null, null);
                break;
            case R.id.btn_add:
                validate();
                break;
        }
    }

    @Override
    public void getToAssign(Asset asset) {
        employee = asset;
        tv_employee.setText(employee.getTitle());
        tv_employee.setTextColor(baseActivity.getResources().getColor(R.color.black));
    }

    @Override
    public void getDate(Calendar cal, String seqId) {
        tv_date.setTextColor(Color.BLACK);
        date = cal;
        tv_date.setText(Constants.dateFormat.format(date.getTimeInMillis()));
    }

    @Override
    public void getKeyValue(KeyValue paymentType, int value) {
        this.paymentType = paymentType;
        tv_paid.setText(paymentType.getValue());
        tv_paid.setTextColor(baseActivity.getResources().getColor(R.color.black));
    }

    @Override
    public void getTaskType(FormType taskType) {
        //not to be used
    }

    @Override
    public void getPlace(Place place) {
        //not to be used
    }

    @Override
    public Object getEntity(int i) {
        //not to be used
        return null;
    }

    @Override
    public void getKeyValue(KeyValue keyValue) {
        //not to be implemented
    }

    /**
     * Checks are made in a fixed order, and the first failure shows its toast and stops. saveData
     * runs only when employee, date, currency, amount and payment type all pass. Here the amount
     * is checked only for being empty; saveData checks that it is a number.
     */
    private void validate() {
        if (employee == null || employee.getId() == null) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_valid_employee)), Toast.LENGTH_SHORT);
        } else if (date == null) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_date)), Toast.LENGTH_SHORT);
        } else if (application.getConfig().getCustomer().getCurrencies() == null || application.getConfig().getCustomer().getCurrencies().isEmpty() || application.getConfig().getCustomer().getCurrencies().get(spn_currency.getSelectedItemPosition()).getKey() == null) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_enter_valid_currency)), Toast.LENGTH_SHORT);
        } else if (et_amount.getText().toString().isEmpty()) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_amount)), Toast.LENGTH_SHORT);
        } else if (paymentType == null || paymentType.getKey() == null) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_valid_payment_type)), Toast.LENGTH_SHORT);
        } else {
            saveData();
        }
    }

    private void saveData() {
        // A new request is built on every press, so fields from an earlier failed attempt do not
        // carry over.
        paymentRequest = new PaymentRequest();
        paymentRequest.setAssetId(employee.getId());
        // The date is sent as epoch milliseconds written as a decimal string.
        paymentRequest.setDate(String.valueOf(date.getTimeInMillis()));
        paymentRequest.setCurrency(application.getConfig().getCustomer().getCurrencies().get(spn_currency.getSelectedItemPosition()).getKey());
        try {
            // A non-numeric amount such as "abc" gives the amount toast and returns before any
            // request is sent, while "12.5" becomes 12.5.
            paymentRequest.setAmount(Double.parseDouble(et_amount.getText().toString()));
        } catch (NumberFormatException e) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_amount)), Toast.LENGTH_SHORT);
            return;
        }
        paymentRequest.setExpPayTypeId(paymentType.getKey());
        // Reference id and notes are optional and are set only when not empty.
        if (!et_reference_id.getText().toString().isEmpty()) {
            paymentRequest.setReferenceId(et_reference_id.getText().toString());
        }
        if (!et_notes.getText().toString().isEmpty()) {
            paymentRequest.setNotes(et_notes.getText().toString());
        }
        // The mode chosen at construction decides the call: update the existing payment or add a
        // new one.
        if (paymentId != null) {
            process(2);
        } else {
            process(0);
        }
    }

}
