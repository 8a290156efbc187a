/*
 * Shows a dialog that loads a server-defined form for one entity, lets the user fill it in and
 * sends the values either as a new upload or as an update of existing entity data. onCreate styles
 * the header from the application config and issues request 0 through process, and onResponse
 * builds the form from the returned fields with FormFieldsHelper. The done button validates the
 * form and starts the helper's S3 upload. getFormFields, the OnFormFields callback handed to the
 * helper, turns the helper's values into an EmpEntityRequest and issues request 1 or 2. Each
 * request code ties a process call to its branch in onResponse.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFormFields;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.request.EmpEntityRequest;
import com.cyrobex.track.response.EntityFieldResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

public class EntityDialog extends GenericDialog implements APICallBack, OnFormFields{
    private BaseActivity baseActivity;
    private EntityDialog instance=this;
    private TrackApplication application;
    /**
     * A non-empty entityDataId means existing data is being updated and an empty one means a new
     * upload; it picks both the dialog title and request 2 over request 1.
     */
    private String entityId,entityDataId;
    private FormFieldsHelper formFieldsHelper;
    private LinearLayout ll_details;
    private ProgressBar pb_loader;
    /**
     * Passed to the form builder as its edit flag when the fields arrive.
     */
    private Boolean edit;
    /**
     * Built in getFormFields just before process(1) or process(2) sends it.
     */
    private EmpEntityRequest empEntityRequest;

    private ImageView iv_done;

    public EntityDialog(@NonNull Context context,final String entityId,final String entityDataId,final Boolean edit) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity, since any other context fails this cast.
        this.baseActivity=(BaseActivity)context;
        this.application= (TrackApplication) baseActivity.getApplication();
        this.entityId=entityId;
        this.entityDataId=entityDataId;
        this.edit=edit;
        this.formFieldsHelper=new FormFieldsHelper(baseActivity);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_entity);

        final View header_layout=findViewById(R.id.header_layout);

        final ImageView btnHome = (ImageView) findViewById(R.id.btnHome);

        final TextView title = (TextView) findViewById(R.id.title);
        iv_done = (ImageView) findViewById(R.id.iv_done);

        String header_bg= application.getConfig().getUi().getColors().getHeader().getBg();
        String slider= application.getConfig().getUi().getColors().getHeader().getSlider();

        Utils.setBackground(header_bg,header_layout);

        btnHome.setColorFilter(Color.parseColor(slider));
        iv_done.setColorFilter(Color.parseColor(slider));

        //settings of background and colors
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),title);


        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        // These views must be bound before process(0) below, which shows pb_loader, and before any
        // response arrives, since onResponse fills ll_details.
        ll_details=findViewById(R.id.ll_details);
        pb_loader=findViewById(R.id.pb_loader);

        // 0: load the entity's form fields
        process(0);

        if (Utils.isNotEmpty(entityDataId)){
            title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update_uploaded_entity)));
        } else {
            title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.upload_entity)));
        }

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A form that fails validation stays open with nothing sent; the request itself is
                // built in getFormFields, not here.
                if (formFieldsHelper!=null && formFieldsHelper.validate()){
                    formFieldsHelper.uploadS3();
                }
            }
        });

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Both loaders are hidden before the outcome is checked, so a failed or rejected response
        // does not leave a spinner on screen.
        pb_loader.setVisibility(View.GONE);
        baseActivity.genericLoaderClose();

        // Only responses accepted by Utils.handleResponse reach the switch below.
        if (Utils.handleResponse(this, error, response, baseActivity,requestCode)){
            switch (requestCode){
                case 0:
                    EntityFieldResponse entityFieldResponse= (EntityFieldResponse) response;
                    iv_done.setVisibility(View.VISIBLE);
                    // Clearing first keeps a repeated fetch from stacking a second form under the
                    // first.
                    ll_details.removeAllViews();
                    // Scopes the uploaded files to this entity; for example, entityId "42" gives
                    // "entity/42".
                    String entityFilesIdentifier="entity/"+entityId;
                    ll_details.addView(formFieldsHelper.formFieldsView(entityFieldResponse.getFields(),edit, entityFilesIdentifier,instance));
                    break;

                case 1:
                case 2:
                    if (response!=null){
                        // Raised only after an accepted, non-null write response; process clears
                        // it before each write, so it stays false when the write is rejected.
                        Constants.REFRESH_DATA=true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            // Cleared after dismissing so that a later response cannot dismiss the
                            // dialog a second time.
                            instance = null;
                        }
                    }
                    break;
            }
        }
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
        // 0: get fields, 1: upload entity, 2: update entity
        switch (requestCode) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getEntityData(instance,this.application.getCurrentUser(),entityId,entityDataId, requestCode);
                break;
            case 1:
                // Cleared so that only the success branch of onResponse can set it again.
                Constants.REFRESH_DATA=false;
                TrackAPIManager.getInstance().uploadEntity(instance, empEntityRequest,this.application.getCurrentUser(), requestCode);
                break;
            case 2:
                Constants.REFRESH_DATA=false;
                TrackAPIManager.getInstance().updateEntity(instance, empEntityRequest, this.application.getCurrentUser(), requestCode);
                break;

        }
    }

    @Override
    public void getFormFields() {
        // Nothing is sent unless there is an entity id and at least one form value; in either
        // failing case it only closes the activity's generic loader.
        if (Utils.isNotEmpty(entityId)){
            if (formFieldsHelper.getValuesMap()!=null && !formFieldsHelper.getValuesMap().isEmpty()){
                empEntityRequest=new EmpEntityRequest();
                empEntityRequest.setEntityId(entityId);
                empEntityRequest.setData(formFieldsHelper.getValuesMap());
                // An existing data id goes into the request and selects update (2); without it the
                // values are uploaded as new (1).
                if (Utils.isNotEmpty(entityDataId)){
                    empEntityRequest.setEntityDataId(entityDataId);
                    process(2);
                }else {
                    process(1);
                }
            }else {
                baseActivity.genericLoaderClose();
            }
        }else {
            baseActivity.genericLoaderClose();
        }
    }



    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
