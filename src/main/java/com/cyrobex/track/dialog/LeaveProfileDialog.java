/*
 * Shows a dialog for adding, renaming or just viewing the title of one leave profile. The mode
 * depends on whether the passed layout has details with an id, and whether those details allow
 * editing. The add or update button checks the typed title, shows a progress indicator and calls
 * process with 0 for add or 1 for update. process sends the request through TrackAPIManager with
 * this dialog as the callback. On a successful reply, onResponse sets the shared static
 * Constants.REFRESH_DATA flag to true, which process cleared before the request, and dismisses the
 * dialog.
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
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;

/**
 * The dialog is its own APICallBack, so the request code given to process comes back as i in
 * onResponse.
 */
public class LeaveProfileDialog extends Dialog implements APICallBack {
    private BaseActivity baseActivity;
    /**
     * Self reference passed to the API as the listener; onResponse sets it to null after
     * dismissing, so the dismissal runs at most once.
     */
    private LeaveProfileDialog instance = this;
    private Layout layout;
    private TrackApplication application;
    private FontEditTextView et_title;

    /**
     * context must be the hosting BaseActivity, because it is cast to one and any other Context
     * throws ClassCastException; a null layout puts the dialog in add mode.
     */
    public LeaveProfileDialog(@NonNull Context context,Layout layout) {
        super(context);
        // requestFeature must be called before any content is set, which is why it runs here and
        // not after setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.layout = layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_leave_profile);
        // The width fills the screen and the height wraps the title field and buttons.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FontBoldTextView tv_header = (FontBoldTextView) findViewById(R.id.tv_header);
        tv_header.setTextColor(Color.BLACK);
        View btn_cancel = findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeaveProfileDialog.this.dismiss();
            }
        });

        et_title = (FontEditTextView) findViewById(R.id.et_title);

        FontButton btn_add = (FontButton) findViewById(R.id.btn_add);

        et_title.setBackground(Utils.roundedBox(Color.BLACK,10,2, Color.WHITE));

        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A layout whose details have an id is an existing profile, so the button updates
                // it; otherwise the button adds a new one.
                if(layout != null && layout.getDetails() != null && layout.getDetails().getId() != null){
                    // Only an empty string is rejected; the raw text is compared and sent without
                    // trimming.
                    if(!et_title.getText().toString().isEmpty()){
                        // Renaming to the same title sends nothing: with a stored title of Annual
                        // and Annual typed, only the toast appears.
                        if(!et_title.getText().toString().equals(layout.getDetails().getTitle())){
                            // This progress indicator is hidden again at the start of onResponse.
                            Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                            process(1);
                        }else{
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.leave_profile_title_similar_to_old)),Toast.LENGTH_SHORT);

                        }
                    }else{
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.plz_enter_valid_title)),Toast.LENGTH_SHORT);

                    }
                }else{
                    if(!et_title.getText().toString().isEmpty()){
                        Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)),false,baseActivity);
                        process(0);
                    }else{
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.plz_enter_valid_title)),Toast.LENGTH_SHORT);

                    }
                }
            }
        });

        // The same id test as the click handler picks the mode, so the header and button text
        // match what a click will do.
        if(layout != null && layout.getDetails() != null && layout.getDetails().getId() != null){

            if(layout.getDetails().getTitle() != null){
                et_title.setText(layout.getDetails().getTitle());
                et_title.setSelection(et_title.getText().length());
            }

            // When the details are not editable the dialog is read-only: the button is hidden and
            // the field disabled, so no request can be sent.
            if(!layout.getDetails().getEdit()){
                tv_header.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.leave_profile)));
                btn_add.setVisibility(View.GONE);
                et_title.setEnabled(false);
            }else{
                tv_header.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update_leave_profile)));
                btn_add.setVisibility(View.VISIBLE);
                btn_add.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));

                et_title.setEnabled(true);
            }
        }else{
            btn_add.setVisibility(View.VISIBLE);
            et_title.setEnabled(true);
            btn_add.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add)));
            tv_header.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.add_leave_profile)));

        }


    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int i) {
        // The progress indicator is hidden first, whether the call succeeded or failed.
        Utils.hideProgress(baseActivity);
        // handleResponse decides whether the reply counts as a success; otherwise the dialog stays
        // open with the typed title.
        if(Utils.handleResponse(this,apiError,genericResponse,baseActivity,i)){
            if(genericResponse != null){
                Constants.REFRESH_DATA = true;
                if(instance != null && instance.isShowing()){
                    instance.dismiss();
                    instance = null;
                }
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
    public void onLogOut(int i) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int i) {
        return null;
    }

    @Override
    public void process(int i) {
        // The flag is cleared before each request and set again only on a successful reply, so it
        // stays false when the call fails.
        Constants.REFRESH_DATA = false;

        // i also goes out as the request code; any value other than 0 or 1 sends nothing.
        switch (i){
            case 0:
                TrackAPIManager.getInstance().addLeaveProfile(instance,application.getCurrentUser(),et_title.getText().toString(),i);

                break;
            case 1:
                // Only reached from the update branch, which already checked that layout, its
                // details and the id are non-null.
                TrackAPIManager.getInstance().updateLeaveProfile(instance,application.getCurrentUser(),layout.getDetails().getId(),et_title.getText().toString(),i);

                break;

        }
    }
}
