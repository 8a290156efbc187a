/*
 * Offers camera, gallery and remove choices for a photo, runs the chosen image through a UCrop
 * crop, and hands the result to the OnAddPhoto callback. Each tap checks runtime permissions
 * first. If one is missing, the dialog registers itself as the host activity's permissionReceived
 * and requests it, and onPermissionReceived later repeats the same launch for the matching request
 * code. The camera path stores its capture Uri in mulImageData so the later crop step can read it.
 * Picker and crop results come back through onActivityResult, which the host activity has to
 * forward, because a Dialog receives no activity results of its own.
 */
package com.cyrobex.track.helper;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.ReportDetailActivity;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.GenericToast;
import com.yalantis.ucrop.UCrop;

import java.io.File;

public class AddPhotoDialog extends Dialog implements PermissionReceiver {

    /**
     * Kept so the anonymous click listeners can register the dialog itself, since a bare this
     * inside them would mean the listener.
     */
    private AddPhotoDialog instance = this;
    private Activity activity;
    private TrackApplication application;
    private OnAddPhoto onAddPhoto;
    private boolean remove, gallery;

    public AddPhotoDialog(@NonNull Context context, boolean remove, boolean gallery, OnAddPhoto onAddPhoto) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Each branch only assigns the context as an Activity; the chain just decides whether
        // activity gets set at all. A context of none of these types leaves activity null.
        if(context instanceof BaseActivity){
            activity = (BaseActivity) context;
        } else if (context instanceof AssetDetailActivity){
            activity = (AssetDetailActivity) context;
        } else if (context instanceof VendorDetailActivity){
            activity = (VendorDetailActivity) context;
        } else if (context instanceof ReportDetailActivity){
            activity = (ReportDetailActivity) context;
        }
        // Used only to read the customer config that caps the cropped image's width and height.
        application = (TrackApplication) context.getApplicationContext();
        this.remove = remove;
        this.gallery = gallery;
        this.onAddPhoto = onAddPhoto;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_add_photo);

        getWindow().setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        FontBoldTextView tv_header_title = findViewById(R.id.tv_header_title);
        tv_header_title.setTextColor(Color.BLACK);

        LinearLayout ll_camera = findViewById(R.id.ll_camera);
        LinearLayout ll_gallery = findViewById(R.id.ll_gallery);
        LinearLayout ll_remove = findViewById(R.id.ll_remove);
        View view_camera = findViewById(R.id.view_camera);
        View view_gallery = findViewById(R.id.view_gallery);

        // Worked cases: gallery=false and remove=false hide both dividers and both extra rows,
        // leaving camera alone. gallery=true and remove=false hide only the remove row and the
        // gallery divider. gallery=false and remove=true hide just the gallery row.
        if (!gallery) {
            if (!remove) {
                view_camera.setVisibility(View.GONE);
            }
            ll_gallery.setVisibility(View.GONE);
        }

        if (!remove) {
            ll_remove.setVisibility(View.GONE);
            view_gallery.setVisibility(View.GONE);
        }

        findViewById(R.id.ll_container).setBackground(Utils.roundedBox(Color.WHITE, 10, 0, Color.WHITE));

        ll_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Camera capture needs both permissions. If either is missing, nothing launches on
                // this tap and the permission request decides what happens next.
                if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // The dialog is set as permission receiver only on these three host types.
                    if(activity instanceof BaseActivity){
                        ((BaseActivity)activity).permissionReceived = instance;
                    } else if(activity instanceof AssetDetailActivity){
                        ((AssetDetailActivity)activity).permissionReceived = instance;
                    } else if(activity instanceof VendorDetailActivity){
                        ((VendorDetailActivity)activity).permissionReceived = instance;
                    }

                    // REQUEST_PERMISSION_CAMERA is the code onPermissionReceived matches to reopen
                    // the camera.
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_PERMISSION_CAMERA);
                    return;
                }
                // cameraOpen returns the Uri the capture is written to. It is kept along with
                // ImagePickHelper.getPaths() so the CAMERA_CODE result can crop that same file.
                Uri uri = ImagePickHelper.cameraOpen(activity);
                mulImageData = new MulImageData(uri, ImagePickHelper.getPaths(), null, false);
            }
        });

        ll_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if(activity instanceof BaseActivity){
                        ((BaseActivity)activity).permissionReceived = instance;
                    } else if(activity instanceof AssetDetailActivity){
                        ((AssetDetailActivity)activity).permissionReceived = instance;
                    } else if(activity instanceof VendorDetailActivity){
                        ((VendorDetailActivity)activity).permissionReceived = instance;
                    }
                    ActivityCompat.requestPermissions(activity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Constants.REQUEST_PERMISSION_WRITE);
                    return;
                }
                // No state is stored here; the picked Uri arrives later in the GALLERY_CODE
                // result.
                ImagePickHelper.openGallery(activity);
            }
        });

        ll_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss, so the host handles the removal while the
                // dialog is still showing.
                onAddPhoto.clickRemove();
                dismiss();
            }
        });
    }

    /**
     * Set only when the camera is launched from this dialog. A gallery pick clears it, so
     * clickImage receives null for gallery images.
     */
    private MulImageData mulImageData;

    /**
     * Repeats the launch that a missing permission stopped. REQUEST_PERMISSION_WRITE reopens the
     * gallery, and REQUEST_PERMISSION_CAMERA reopens the camera and stores its Uri exactly as the
     * click handler does. Any other code is ignored.
     */
    @Override
    public void onPermissionReceived(int permission) {
        if(permission == Constants.REQUEST_PERMISSION_WRITE){
            ImagePickHelper.openGallery(activity);
        } else if(permission == Constants.REQUEST_PERMISSION_CAMERA){
            Uri uri = ImagePickHelper.cameraOpen(activity);
            mulImageData = new MulImageData(uri, ImagePickHelper.getPaths(), null, false);
        }
    }

    /**
     * Three stages meet here: a gallery pick or a camera capture starts a crop, and the crop
     * result finishes the flow. Both crops write to the same cache file named cropped, so each
     * crop replaces the previous output.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery result needs an intent carrying data. The camera branch needs neither, because
        // its source Uri was stored when the camera opened.
        if (requestCode == Constants.GALLERY_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            mulImageData = null;
            // Gallery crops keep the source image's aspect ratio, and the camera crop below does
            // not ask for that. Both cap the output at the customer's configured image width and
            // height.
            Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
            UCrop.of(data.getData(), destinationUri)
                    .useSourceImageAspectRatio()
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(activity);

        } else if (requestCode == Constants.CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            Uri destinationUri = Uri.fromFile(new File(activity.getCacheDir(), "cropped"));
            UCrop.of(mulImageData.getUri(), destinationUri)
                    .withMaxResultSize(application.getConfig().getCustomer().getImgWidth(), application.getConfig().getCustomer().getImgHeight())
                    .start(activity);
        } else if (requestCode == UCrop.REQUEST_CROP) {
            // On success, the crop output Uri goes to clickImage together with mulImageData, and
            // the dialog closes. On a crop error the message is toasted and the dialog stays open.
            // A cancelled crop does neither.
            if (resultCode == Activity.RESULT_OK) {
                onAddPhoto.clickImage(mulImageData, UCrop.getOutput(data));
                dismiss();
            } else if (resultCode == UCrop.RESULT_ERROR) {
                final Throwable cropError = UCrop.getError(data);
                GenericToast.getInstance(activity).show(cropError.getMessage(), Toast.LENGTH_SHORT);
            }
        }
    }
}
