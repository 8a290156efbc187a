/*
 * Shows one dialog for two kinds of record: with tabType "PAYMENT" it creates or edits an expense
 * payment type, and with any other tabType it creates or edits a document type tied to an entity.
 * A null typeId means create mode; otherwise onCreate issues a fetch (request 2 or 5), and
 * autoFillData fills the form when the reply arrives. A permission check in onCreate decides
 * whether an existing record is editable or read-only. The add button validates the input and
 * calls process with a request code from 0 to 5, and onResponse branches on that same code,
 * dismissing the dialog after any accepted write. The actions list backs the spinner and is read
 * both when filling the form and when building requests.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.cyrobex.track.request.DocTypeRequest;
import com.cyrobex.track.response.DocTypeGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PaymentTypeGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

public class ExpPaymentTypeDialog extends Dialog implements APICallBack {
    /**
     * Set to null once the dialog is dismissed after a write, so a later response cannot dismiss
     * it again.
     */
    private ExpPaymentTypeDialog instance = this;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Id of the record being edited; null selects create mode in onCreate, in the add button and
     * in every request that needs an id.
     */
    private String typeId;
    private FontEditTextView et_title;
    private Spinner spn_status;
    /**
     * Spinner items with a placeholder first: statuses for payment types, or entities from the
     * customer config for document types. For a payment type it stays null until the fetch reply
     * arrives.
     */
    private List<KeyValue> actions;
    private LinearLayout ll_container;
    private ProgressBar pb_loader;
    private CheckBox cb_disable;
    private CheckBox cb_expire_date;
    /**
     * Built by the add button and read by process for requests 3 and 4.
     */
    private DocTypeRequest docTypeRequest;
    /**
     * Compared with "PAYMENT", and every other value takes the document type path; it must not be
     * null, since equals is called on it.
     */
    private String tabType;

    public ExpPaymentTypeDialog(@NonNull Context context,String id, String tabType) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        typeId = id;
        this.tabType=tabType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_exp_payment);
        // Widens the window to the screen width while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        et_title = (FontEditTextView)findViewById(R.id.et_title);
        LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_status);
        spn_status = (Spinner) findViewById(R.id.spn_status);
        ImageView iv_status_arrow = (ImageView) findViewById(R.id.iv_status_arrow);
        iv_status_arrow.setColorFilter(Color.BLACK);
        FontButton btn_cancel = (FontButton) findViewById(R.id.btn_cancel);
        final FontButton btn_add = (FontButton) findViewById(R.id.btn_add);

        FontBoldTextView tv_header = (FontBoldTextView) findViewById(R.id.tv_header);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        pb_loader = (ProgressBar)findViewById(R.id.pb_loader);
        tv_header.setTextColor(Color.BLACK);
        RelativeLayout rl_disable=(RelativeLayout)findViewById(R.id.rl_disable);
        RelativeLayout rl_expire=(RelativeLayout)findViewById(R.id.rl_expire);
        cb_disable = (CheckBox) findViewById(R.id.cb_disable);
        FontTextView tv_status_heading=(FontTextView)findViewById(R.id.tv_status_heading);

        LinearLayout ll_disable=(LinearLayout)findViewById(R.id.ll_disable);
        LinearLayout ll_expire_date=(LinearLayout)findViewById(R.id.ll_expire_date);

        cb_expire_date = (CheckBox) findViewById(R.id.cb_expire_date);

        if (tabType.equals("PAYMENT")) {
            tv_status_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.status)));

            ll_disable.setVisibility(View.GONE);
            ll_expire_date.setVisibility(View.GONE);


            // Editing an existing payment type: the form stays invisible until autoFillData shows
            // it with the fetched values.
            if (typeId != null){

                ll_container.setVisibility(View.INVISIBLE);
                ll_status.setVisibility(View.VISIBLE);
                btn_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));

                // Only View.VISIBLE makes the form editable. Any other
                // value leaves it read-only with no update button. The result must not be null
                // because it is unboxed.
                Integer updateVisible=Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.expense_payment_type_update));
                if (updateVisible.intValue() == View.VISIBLE) {
                    tv_header.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_exp_payment_type)));
                    btn_add.setVisibility(View.VISIBLE);
                    et_title.setEnabled(true);
                    spn_status.setEnabled(true);
                    iv_status_arrow.setVisibility(View.VISIBLE);
                } else {
                    tv_header.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.exp_payment_type)));
                    btn_add.setVisibility(View.GONE);
                    et_title.setEnabled(false);
                    spn_status.setEnabled(false);
                    iv_status_arrow.setVisibility(View.GONE);
                }

                // Fetches the payment type, whose status and offered actions fill the spinner once
                // the reply reaches autoFillData.
                process(2);
            } else {
                // Creating a payment type needs only a title, so the status row is hidden.
                ll_container.setVisibility(View.VISIBLE);
                btn_add.setVisibility(View.VISIBLE);
                tv_header.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_exp_payment_type)));
                ll_status.setVisibility(View.GONE);
                btn_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add)));
                et_title.setEnabled(true);
            }
        } else {
            tv_status_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.entity)));
            ll_status.setVisibility(View.VISIBLE);

            actions = new ArrayList<>();

            // Placeholder at position 0 with a null key; the add button treats position 0 as no
            // entity chosen.
            actions.add(new KeyValue(null, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_entity))));

            if (application.getConfig().getCustomer().getDocumentTypeEntity()!=null){
                actions.addAll(application.getConfig().getCustomer().getDocumentTypeEntity());
            }

            // The adapter gets a copy built from actions in the same order, so spinner position n
            // always maps to actions.get(n).
            ObjectSpinnerAdapter spinnerAdp = new ObjectSpinnerAdapter(new ArrayList<>(actions), baseActivity, 5, true);
            spn_status.setAdapter(spinnerAdp);
            spinnerAdp.notifyDataSetChanged();


            if (typeId!=null){
                // An existing document type keeps its entity: the spinner is disabled, though its
                // selection is still sent with an update.
                spn_status.setEnabled(false);
                ll_container.setVisibility(View.INVISIBLE);

                // The disable checkbox appears only when editing, and a new document type is
                // created without a disable flag.
                ll_disable.setVisibility(View.VISIBLE);
                iv_status_arrow.setVisibility(View.GONE);
                ll_expire_date.setVisibility(View.VISIBLE);

                btn_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
                // Uses the same payment type update permission as the payment branch; any value
                // other than View.VISIBLE leaves the record read-only.
                Integer updateVisible=Utils.getPermissionVisibility(baseActivity,baseActivity.getResources().getString(R.string.expense_payment_type_update));
                if (updateVisible.intValue() == View.VISIBLE) {
                    tv_header.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_document_type)));
                    btn_add.setVisibility(View.VISIBLE);
                    et_title.setEnabled(true);
                    cb_disable.setEnabled(true);
                } else {
                    tv_header.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.document_type)));
                    btn_add.setVisibility(View.GONE);
                    et_title.setEnabled(false);
                    cb_disable.setEnabled(false);
                }

                // Fetches the document type; autoFillData then sets its flags and selects its
                // entity.
                process(5);

            } else {
                ll_container.setVisibility(View.VISIBLE);
                ll_disable.setVisibility(View.GONE);
                btn_add.setVisibility(View.VISIBLE);
                ll_expire_date.setVisibility(View.VISIBLE);
                tv_header.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_document_type)));

                btn_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add)));
                et_title.setEnabled(true);
                spn_status.setEnabled(true);
            }
        }

        // Black selector backgrounds for the input rows, applied after either branch has run.
        et_title.setBackground(Utils.getSelectorDrawable("#000000"));
        spn_status.setBackground(Utils.getSelectorDrawable("#000000"));
        rl_disable.setBackground(Utils.getSelectorDrawable("#000000"));
        rl_expire.setBackground(Utils.getSelectorDrawable("#000000"));

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected, so a title made only of spaces passes this
                // check.
                if (! et_title.getText().toString().isEmpty()) {
                    if (typeId != null){
                        // For an update, position 0 (the placeholder) and a missing or empty list
                        // both count as no choice. A payment type clicked before its fetch reply
                        // arrives still has null actions, so it gets the status toast.
                        if (spn_status.getSelectedItemPosition() != 0 && actions != null && !actions.isEmpty()) {

                            if (tabType.equals("PAYMENT")) {
                                process(1);
                            } else {

                                docTypeRequest=new DocTypeRequest();
                                docTypeRequest.setTitle(et_title.getText().toString());
                                // The key comes from the spinner position; for example, position 2
                                // with actions [placeholder, A, B] sends B's key.
                                docTypeRequest.setEntity(actions.get(spn_status.getSelectedItemPosition()).getKey());
                                // Only updates carry the disable flag.
                                docTypeRequest.setDisable(cb_disable.isChecked());
                                docTypeRequest.setExpire(cb_expire_date.isChecked());

                                process(4);
                            }

                        } else {

                            if (tabType.equals("PAYMENT")) {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_valid_status)), Toast.LENGTH_SHORT);
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_valid_entity)), Toast.LENGTH_SHORT);
                            }

                        }
                    }else {

                        if (tabType.equals("PAYMENT")) {
                            // A new payment type sends its title alone, with no status check.
                            process(0);
                        } else {
                            if (spn_status.getSelectedItemPosition() != 0 && actions != null && !actions.isEmpty()) {

                                docTypeRequest=new DocTypeRequest();
                                docTypeRequest.setTitle(et_title.getText().toString());
                                docTypeRequest.setEntity(actions.get(spn_status.getSelectedItemPosition()).getKey());
                                docTypeRequest.setExpire(cb_expire_date.isChecked());

                                process(3);
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_valid_entity)), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_title)), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Both indicators are hidden first, because reads show pb_loader while writes show the
        // activity's progress.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {


            switch (requestCode) {

                case 0:
                case 1:
                case 3:
                case 4:

                    // Writes (0, 1, 3 and 4) raise REFRESH_DATA and close the dialog only when
                    // handleResponse accepts a non-null response; otherwise the dialog stays open.
                    if (response!=null){
                        Constants.REFRESH_DATA=true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                    break;

                case 2:
                    PaymentTypeGetResponse paymentTypeGetResponse = (PaymentTypeGetResponse) response;
                    autoFillData(paymentTypeGetResponse,null);
                    break;

                case 5:
                    DocTypeGetResponse docTypeGetResponse = (DocTypeGetResponse) response;
                    autoFillData(null,docTypeGetResponse);
                    break;

            }

        }
    }

    /**
     * Makes the form visible and fills it from whichever reply is non-null: request 2 passes a
     * payment type and request 5 a document type, and the payment branch is checked first.
     */
    private void autoFillData(PaymentTypeGetResponse paymentTypeGetResponse, DocTypeGetResponse docTypeGetResponse) {

        ll_container.setVisibility(View.VISIBLE);

        if (paymentTypeGetResponse!=null){

            et_title.setText(paymentTypeGetResponse.getTitle());
            et_title.setSelection(et_title.getText().length());

            // The payment spinner is rebuilt from the reply: the placeholder, then the current
            // status if it has a key, then the offered actions.
            actions = new ArrayList<>();
            actions.add(new KeyValue(null, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_status))));

            if (paymentTypeGetResponse.getStatus()!=null && paymentTypeGetResponse.getStatus().getKey()!=null){
                actions.add(paymentTypeGetResponse.getStatus());
            }

            if (paymentTypeGetResponse.getAction()!=null && !paymentTypeGetResponse.getAction().isEmpty()){
                actions.addAll(paymentTypeGetResponse.getAction());
            }

            ObjectSpinnerAdapter spinnerAdp = new ObjectSpinnerAdapter(new ArrayList<>(actions), baseActivity, 5, true);
            spn_status.setAdapter(spinnerAdp);
            spinnerAdp.notifyDataSetChanged();

            // The placeholder key is null and the status sits right after it, so the search stops
            // at position 1 whenever the status has a key; for example, [placeholder, Active,
            // Closed] selects Active.
            if (!actions.isEmpty()){
                if (paymentTypeGetResponse.getStatus()!=null && paymentTypeGetResponse.getStatus().getKey()!=null){
                    int actionPosition = 0;
                    for (KeyValue actionKeyValue : actions) {
                        if (paymentTypeGetResponse.getStatus().getKey().equals(actionKeyValue.getKey())) {
                            spn_status.setSelection(actionPosition);
                            break;
                        }
                        actionPosition++;
                    }
                }

            }

        } else if (docTypeGetResponse!=null){
            et_title.setText(docTypeGetResponse.getTitle());
            et_title.setSelection(et_title.getText().length());

            // The flags are copied as returned; this branch runs only in edit mode, the one mode
            // where the disable box is shown.
            cb_disable.setChecked(docTypeGetResponse.isDisable());

            cb_expire_date.setChecked(docTypeGetResponse.isExpire());

            // The entities were loaded from config in onCreate, so the fetched entity is matched
            // by key against that list; for example, key B in [placeholder, A, B] selects position
            // 2, and no match leaves the earlier selection in place.
            if (!actions.isEmpty()){
                if (docTypeGetResponse.getEntity()!=null && docTypeGetResponse.getEntity().getKey()!=null){
                    int actionPosition = 0;
                    for (KeyValue actionKeyValue : actions) {
                        if (docTypeGetResponse.getEntity().getKey().equals(actionKeyValue.getKey())) {
                            spn_status.setSelection(actionPosition);
                            break;
                        }
                        actionPosition++;
                    }
                }

            }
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
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int requestCode) {
        // 0/1/2: create/update/get payment type, 3/4/5: create/update/get document type
        switch (requestCode) {

            case 0:
                // Each write clears REFRESH_DATA and shows the activity's progress, so only an
                // accepted reply sets the flag again.
                Constants.REFRESH_DATA=false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().createPaymentType(instance, this.application.getCurrentUser(), et_title.getText().toString(), requestCode);
                break;

            case 1:
                Constants.REFRESH_DATA=false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Sends the selected status key; the add button has already made sure actions is
                // loaded and the position is not the placeholder.
                TrackAPIManager.getInstance().updatePaymentType(instance, this.application.getCurrentUser(),typeId, et_title.getText().toString(),actions.get(spn_status.getSelectedItemPosition()).getKey(), requestCode);
                break;

            case 2:
                // Reads show only the inline loader while the form is still invisible.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getPaymentType(instance, this.application.getCurrentUser(),typeId, requestCode);
                break;


            case 3:
                Constants.REFRESH_DATA=false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Sends the request the add button just built, so docTypeRequest must be set
                // before request 3 or 4 is issued.
                TrackAPIManager.getInstance().createDocType(instance,docTypeRequest, this.application.getCurrentUser(), requestCode);
                break;

            case 4:
                Constants.REFRESH_DATA=false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updateDocType(instance, docTypeRequest, this.application.getCurrentUser(),typeId, requestCode);
                break;

            case 5:
                pb_loader.setVisibility(View.VISIBLE);
                // Fetches the document type by typeId; its reply returns to onResponse as request
                // 5 and goes to autoFillData.
                TrackAPIManager.getInstance().getDocType(instance, this.application.getCurrentUser(),typeId, requestCode);
                break;

        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

}
