/*
 * Runs a pop-up for creating or editing a company entry made of a name and an image. Picking an
 * image goes through the activity's add-photo dialog, which calls back clickImage; the chosen file
 * is processed by ImagePickHelper and previewed. On Add, validate checks the image and name, then
 * imageUpload either sends a local image to storage or, once a remote URL exists, builds a
 * CompanyData for the listener and closes. The shared mulImageData field carries the image state
 * between these steps, and a non-null company passed in puts the dialog in edit mode with its name
 * and image preloaded.
 */
package com.cyrobex.track.dialog.visitor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnCompanyAddListener;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.GenericPopUp;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.helper.CustomImageView;
import com.cyrobex.track.helper.ImagePickHelper;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.visitor.CompanyData;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.GenericToast;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.LinkedHashMap;

 public class AddCompanyDialog extends GenericPopUp implements View.OnClickListener, OnAddPhoto, OnImageUpload {

    private ConfirmDialog newFragment;
    /**
     * Same object as this; the anonymous ConfirmDialogCallBack in uploadError needs it, because
     * this inside that class would mean the callback.
     */
    private AddCompanyDialog instance = this;
    private AutoValidationEditText et_company;
    private CustomImageView iv_profile_pic;
    private BaseActivity baseActivity;
    private OnCompanyAddListener onCompanyAddListener;
    /**
     * Null until onCreate seeds it from an existing company or an image is picked; validate treats
     * null as no image chosen.
     */
    private MulImageData mulImageData;
    private CompanyData company;


    /**
     * The empty callbacks below mean this dialog acts only on clickImage among the photo-picker
     * results.
     */
    @Override
    public void getLocation(String locKey, GeoData value, LinkedHashMap<String, Object> mutableMap) {

    }

    @Override
    public void getSound(MulImageData newData, Intent intent) {

    }

    @Override
    public void getDocument(MulImageData newData, Intent intent) {

    }



    @Override
    public void clickRemove() {

    }

    @Override
    public void getSignature(MulImageData newData, Uri saveUri) {

    }


    public AddCompanyDialog(@NonNull Context context, OnCompanyAddListener onCompanyAddListener, CompanyData company) {
        super(context);
        // requestFeature must run before any content is set, so it sits in the constructor, which
        // runs before onCreate calls setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // The context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException.
        baseActivity = (BaseActivity)context;
        this.onCompanyAddListener = onCompanyAddListener;
        this.company = company;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_add_company);
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_camera_bg = findViewById(R.id.iv_camera_bg);
        iv_profile_pic = findViewById(R.id.iv_profile_pic);
        iv_profile_pic.setOnClickListener(instance);
        et_company = findViewById(R.id.et_company);
        RelativeLayout rl_camera = findViewById(R.id.rl_camera);
        rl_camera.setOnClickListener(this);
        ImageView iv_camera = findViewById(R.id.iv_camera);
        RelativeLayout rl_icon_box = findViewById(R.id.rl_icon_box);
        iv_camera_bg.setColorFilter(Color.BLACK);
        iv_camera.setColorFilter(Color.WHITE);
        rl_icon_box.setBackground(Utils.roundedBox(Color.BLACK,25,4, Color.WHITE));
        et_company.setBackground(Utils.roundedBox(Color.BLACK,10,4, Color.WHITE));
        FontButton btn_add = findViewById(R.id.btn_add);
        btn_add.setOnClickListener(instance);
        findViewById(R.id.btn_cancel).setOnClickListener(instance);

        if(company != null){
            if(company.getIcon() != null){
                // A local uri wins over the remote icon when both exist, so an image picked but
                // not yet uploaded is the one shown.
                if(company.getUri() == null)
                    Picasso.with(baseActivity).load(company.getIcon()).fit().centerCrop().into(iv_profile_pic);
                else
                    Picasso.with(baseActivity).load(company.getUri()).fit().centerCrop().into(iv_profile_pic);
            }
            // Seeds the image state from the company, so an edit can be saved without picking a
            // new image.
            mulImageData = new MulImageData(company.getUri(), null, company.getIcon(), true, false, "IMAGE");

            et_company.setText(company.getTitle());
            // Puts the cursor after the preloaded name.
            et_company.setSelection(et_company.getText().length());
            btn_add.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_add:
                validate();
                break;

            case R.id.btn_cancel:
                instance.dismiss();
                break;
            case R.id.iv_profile_pic:
                showImageDialog();
                break;

            case R.id.rl_camera:
                baseActivity.showAddPhotoDialog(false, true, instance);
                break;
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void uploadImage(Uri path){
        // The returned uri, not the picked one, is what gets previewed and uploaded.
        Uri compareUri = ImagePickHelper.comparesImage(path, baseActivity);
        // Replaces any earlier image state; the URL is null here, so the next imageUpload takes
        // the upload branch.
        mulImageData = new MulImageData(compareUri, ImagePickHelper.getPaths(), null, false, true, "IMAGE");
        Picasso.with(baseActivity).load(compareUri).fit().centerCrop().into(iv_profile_pic);

    }

    private void validate(){
        if(onCompanyAddListener != null){
            if(mulImageData != null){
                // An image is required first: with neither a local uri nor a URL, the image
                // message shows even if the name is filled.
                if(mulImageData.getUri() == null && mulImageData.getUrl() == null) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_company_imnage)), Toast.LENGTH_SHORT);
                }else if(!et_company.getText().toString().trim().isEmpty()){
                    // The loader is closed later by imageUpload's URL or fallback branch, or by
                    // uploadError.
                    baseActivity.genericLoaderStart();
                    imageUpload();
                }
                else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_empty_company)), Toast.LENGTH_SHORT);
                }
            }
            else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_plz_select_company_imnage)), Toast.LENGTH_SHORT);
            }
        }
    }

    private void showImageDialog(){
        Intent intent = new Intent(baseActivity, ImageViewer.class);
        if(mulImageData != null){
            // A URL is passed to the viewer only when it starts with "https"; a local uri is
            // passed as a string under its own key.
            if(mulImageData.getUrl() != null &&  mulImageData.getUrl().startsWith("https"))
                intent.putExtra("data", mulImageData.getUrl());
            if(mulImageData.getUri() != null)
                intent.putExtra("path", mulImageData.getUri().toString());
        }
        baseActivity.startActivity(intent);
    }

    private void imageUpload(){
        // The upload runs through ImagePickHelper, and its result comes back to uploadSuccess or
        // uploadError, not to this method.
        if(mulImageData.getUri() != null) {
            ImagePickHelper.uploadImageTos3(baseActivity, instance, mulImageData, "visitor/company");
        }

        else if(mulImageData.getUrl() != null){
            baseActivity.genericLoaderClose();
            // An existing company keeps its id and is sent with the true flag; otherwise a new
            // entry is built below.
            if (company != null && company.getId() != null) {
                // When isUpdate is false the save uri is left out as null; otherwise the save uri
                // from the image data is passed on.
                if(!mulImageData.isUpdate()){
                    onCompanyAddListener.addCompany(new CompanyData(company.getId(), et_company.getText().toString(), mulImageData.getUrl(), true, null));
                    dismiss();
                }
                else {
                    onCompanyAddListener.addCompany(new CompanyData(company.getId(), et_company.getText().toString(), mulImageData.getUrl(), true, mulImageData.getSaveUri()));
                    dismiss();
                }
            }
            else {
                // A new company gets the current time in milliseconds as its id string and the
                // false flag.
                onCompanyAddListener.addCompany(new CompanyData(String.valueOf(Calendar.getInstance().getTimeInMillis()), et_company.getText().toString(), mulImageData.getUrl(), false, mulImageData.getSaveUri()));
                dismiss();
            }
        } else
            baseActivity.genericLoaderClose();
    }


    @Override
    public void clickImage(MulImageData newData, Uri saveUri) {
        // Only saveUri is used; newData is ignored.
        uploadImage(saveUri);
    }

    @Override
    public void uploadSuccess(MulImageData successData) {
        // The uploaded data replaces the local state so imageUpload can act on the returned URL.
        this.mulImageData = successData;
        imageUpload();
    }


    @Override
    public void uploadError(final MulImageData failedData) {
        baseActivity.genericLoaderClose();
        // Any earlier retry dialog is dismissed first, so at most one is shown at a time.
        if(newFragment != null){
            newFragment.dismiss();
            newFragment = null;
        }
        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        // A retry needs a local uri to upload again; the loader is restarted
                        // because it was closed above.
                        if(failedData != null && failedData.getUri() != null) {
                            baseActivity.genericLoaderStart();
                            ImagePickHelper.uploadImageTos3(baseActivity, instance, failedData, "visitor/company");
                        }
                    }

                    @Override
                    public void onNo() {
                    }
                },
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_failed)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.retry)));
        newFragment.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
    }
}
