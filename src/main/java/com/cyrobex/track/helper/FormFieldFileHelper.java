/*
 * Gets a form field's picture, document, signature, audio recording or map location, and reports
 * it to the form's OnAddPhoto together with the field's MulImageData. Each open call goes through
 * start, which first attaches this helper to the activity as a view-less fragment. Then start asks
 * for the camera or record-audio permission when it is needed, and launch fires the intent or
 * recorder. onActivityResult passes the result to deliver, and finish detaches the helper.
 * showLocation skips the fragment step and answers straight from the map dialog's callback.
 */
package com.cyrobex.track.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.androidaudiorecorder.AndroidAudioRecorder;
import com.cyrobex.track.CaptureSignatureActivity;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnGetLocation;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.dialog.LocationSearchMapDialog;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.MulImageData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Gets the file of one form field (camera picture, document, signature, audio recording) or its
 * location, and hands it to the form's OnAddPhoto callback with the field's MulImageData. It runs
 * as a view-less fragment of the host activity so the results come back to it, and removes itself
 * once the result is in.
 */
public class FormFieldFileHelper extends Fragment {

    /**
     * The action values also serve as permission request codes, which onRequestPermissionsResult
     * matches against pendingAction.
     */
    private static final int ACTION_CAMERA = 1;
    private static final int ACTION_DOCUMENT = 2;
    private static final int ACTION_SIGNATURE = 3;
    private static final int ACTION_AUDIO = 4;

    /**
     * These fields are set only by the three-argument constructor; a helper restored by the system
     * has them null.
     */
    private FragmentActivity activity;
    private OnAddPhoto onAddPhoto;
    private MulImageData mulImageData;
    /** The file the camera or the recorder writes to. */
    private File outputFile;
    /** The action waiting for a permission answer. */
    private int pendingAction;

    /** For the fragment manager only (restoring state); a restored helper delivers nothing. */
    public FormFieldFileHelper() {
    }

    public FormFieldFileHelper(Context context, OnAddPhoto onAddPhoto, MulImageData mulImageData) {
        this.activity = (FragmentActivity) context;
        this.onAddPhoto = onAddPhoto;
        this.mulImageData = mulImageData;
    }

    public static FormFieldFileHelper newInstance(Context context, OnAddPhoto onAddPhoto, MulImageData mulImageData) {
        return new FormFieldFileHelper(context, onAddPhoto, mulImageData);
    }

    /** Takes a picture; onAddPhoto.clickImage gets the picture's Uri. */
    public void openCamera() {
        start(ACTION_CAMERA);
    }

    /** Picks a PDF or Word document; onAddPhoto.getDocument gets the picker's result. */
    public void openDocumentPicker() {
        start(ACTION_DOCUMENT);
    }

    /** Opens the signature pad; onAddPhoto.getSignature gets the Uri of the signature's PNG file. */
    public void openSignatureCapture() {
        start(ACTION_SIGNATURE);
    }

    /**
     * Plays the field's recording when it has one; otherwise records a new one, which
     * onAddPhoto.getSound gets as the "filePath" extra.
     */
    public void openAudioRecorder() {
        start(ACTION_AUDIO);
    }

    /** Opens the map to pick a place; onAddPhoto.getLocation gets it for the field's id. */
    public void showLocation(LinkedHashMap<String, Object> formData) {
        // The field's current value is handed to the map dialog only when it is already a GeoData.
        Object current = formData.get(mulImageData.getId());
        LocationSearchMapDialog.newInstance(current instanceof GeoData ? (GeoData) current : null, new OnGetLocation() {
            @Override
            public void getLocationAddress(GeoData geoData, LinkedHashMap<String, Object> data) {
                onAddPhoto.getLocation(mulImageData.getId(), geoData, data);
            }
        }, formData).show(activity.getSupportFragmentManager(), LocationSearchMapDialog.class.getSimpleName());
    }

    private void start(int action) {
        // commitNow attaches the helper synchronously, because requestPermissions and
        // startActivityForResult need an attached fragment.
        activity.getSupportFragmentManager().beginTransaction().add(this, FormFieldFileHelper.class.getSimpleName()).commitNow();
        // The camera always needs CAMERA. Audio needs RECORD_AUDIO only when it will record rather
        // than play. Documents and signatures need no permission.
        String permission = action == ACTION_CAMERA ? Manifest.permission.CAMERA
                : action == ACTION_AUDIO && !hasRecording() ? Manifest.permission.RECORD_AUDIO : null;
        if (permission != null && PermissionChecker.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            pendingAction = action;
            requestPermissions(new String[]{permission}, action);
            return;
        }
        launch(action);
    }

    private boolean hasRecording() {
        // A recording exists if the field has a local Uri or a remote URL.
        return mulImageData.getUri() != null || mulImageData.getUrl() != null;
    }

    private void launch(int action) {
        switch (action) {
            case ACTION_CAMERA:
                outputFile = newFile(Environment.DIRECTORY_PICTURES, "IMG_", ".jpg");
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes to outputFile through the Uri from AndroidUtils, and the flags
                // let the camera app write to it.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, AndroidUtils.getURIFromFile(activity, outputFile));
                camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivityForResult(camera, Constants.CAMERA_CODE);
                break;
            case ACTION_DOCUMENT:
                Intent document = new Intent(Intent.ACTION_GET_CONTENT);
                // The broad type is narrowed by EXTRA_MIME_TYPES to PDF, .doc and .docx.
                document.setType("*/*");
                document.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "application/msword",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document"});
                document.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(document, Constants.DOC_CODE);
                break;
            case ACTION_SIGNATURE:
                startActivityForResult(new Intent(activity, CaptureSignatureActivity.class), Constants.SIGNATURE_CODE);
                break;
            case ACTION_AUDIO:
                if (hasRecording()) {
                    Uri uri = mulImageData.getUri();
                    // Plays the existing recording, with its local Uri taking precedence over its
                    // URL. outputFile is left as it is in this branch.
                    AndroidAudioRecorder.with(this).setRequestCode(Constants.AUDIO_CODE)
                            .setUrl(uri != null ? uri.toString() : mulImageData.getUrl())
                            .setDisable(true).setAutoStart(true).setKeepDisplayOn(true).record();
                } else {
                    outputFile = newFile(Environment.DIRECTORY_MUSIC, "AUD_", ".aac");
                    AndroidAudioRecorder.with(this).setRequestCode(Constants.AUDIO_CODE)
                            .setFilePath(outputFile.getAbsolutePath()).setKeepDisplayOn(true).record();
                }
                break;
        }
    }

    private File newFile(String type, String prefix, String suffix) {
        // getExternalFilesDir can return null when external storage is unavailable, and the app's
        // internal files directory is used then.
        File dir = activity.getExternalFilesDir(type);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        // The name is the prefix, the current time in milliseconds and the suffix.
        return new File(dir, prefix + System.currentTimeMillis() + suffix);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial or an unexpected request code detaches the helper without calling onAddPhoto.
        if (requestCode == pendingAction && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launch(pendingAction);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onAddPhoto is null for a restored helper, which then only detaches.
        if (onAddPhoto != null) {
            deliver(requestCode, resultCode, data);
        }
        finish();
    }

    private void deliver(int requestCode, int resultCode, Intent data) {
        // The camera returns no data; the picture is the file already written at outputFile.
        if (requestCode == Constants.CAMERA_CODE && resultCode == Activity.RESULT_OK) {
            onAddPhoto.clickImage(mulImageData, AndroidUtils.getURIFromFile(activity, outputFile));
        } else if (requestCode == Constants.DOC_CODE && resultCode == Activity.RESULT_OK && data != null) {
            onAddPhoto.getDocument(mulImageData, data);
        } else if (requestCode == Constants.SIGNATURE_CODE && data != null && data.hasExtra("byteArray")) {
            // The signature pad answers with result code 1 and the PNG bytes.
            File file = new File(activity.getCacheDir(), "SIGN_" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data.getByteArrayExtra("byteArray"));
            } catch (IOException e) {
                return;
            }
            onAddPhoto.getSignature(mulImageData, Uri.fromFile(file));
        } else if (requestCode == Constants.AUDIO_CODE && resultCode == Activity.RESULT_OK && outputFile != null) {
            // The recording's path goes to the form as the "filePath" extra of a fresh Intent.
            onAddPhoto.getSound(mulImageData, new Intent().putExtra("filePath", outputFile.getAbsolutePath()));
        }
    }

    private void finish() {
        // The isAdded check makes removal a no-op when the helper is not attached, and
        // commitAllowingStateLoss lets a result that arrives after state saving still detach it.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
