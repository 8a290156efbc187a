/*
 * Uploads a local file to S3 as a public-read object and builds its key and content type from the
 * media kind and the current user's account, customer and user ids. Each initUpload call starts a
 * transfer through the TransferUtility from AmazonUtil and attaches a new UploadListener that
 * holds the key and the MulImageData being sent. When the transfer completes, the listener
 * rewrites that MulImageData and hands it to the S3UploadInterface and the OnImageUpload, skipping
 * whichever is null. Both callback fields are read when an event fires, not when the upload
 * starts.
 */
package com.cyrobex.track.aws;

import android.content.Context;

import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.MulImageData;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;

import java.io.File;
import java.util.Calendar;

public class S3Uploader {

    private static final String TAG = S3Uploader.class.getSimpleName();

    private TrackApplication application;

    private TransferUtility transferUtility;

    /**
     * Only an S3UploadInterface registered later through setOns3UploadDone can receive results,
     * because onImageUpload stays null here. The cast requires the app's Application class to be
     * TrackApplication; otherwise it throws ClassCastException.
     */
    public S3Uploader(Context context) {

        transferUtility = AmazonUtil.getTransferUtility(context);
        application = (TrackApplication) context.getApplicationContext();
    }

    public S3Uploader(Context context, OnImageUpload onImageUpload) {
        transferUtility = AmazonUtil.getTransferUtility(context);
        application = (TrackApplication) context.getApplicationContext();
        this.onImageUpload = onImageUpload;
    }

    /**
     * Returns without uploading when path is null. A non-null media type on mulImageData takes
     * precedence over path and stores the file under doc/. Otherwise path is matched
     * case-insensitively: image gives a timestamped png, PDF uses the given fileName, and any
     * other value is treated as audio named after the file. mulImageData and the current user are
     * dereferenced, so neither may be null.
     */
    public void initUpload(String filePath, MulImageData mulImageData, String mainCustomerId,
                           String path, String fileName) {

        if (path == null) return;

        File file = new File(filePath);

        String key = null;

        ObjectMetadata objectMetadata = new ObjectMetadata();


        if (mulImageData.getMediaType() != null) {
            objectMetadata.setContentType(mulImageData.getMediaType());

            // Example: mainCustomerId m1, account a, customer c, user u, time 12345 ms and ext jpg
            // give doc/emp/m1/a/c/u/12345.jpg.
            key = "doc/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/" + application
                    .getCurrentUser().getCustomerId() + "/" + application.getCurrentUser().getId() + "/"
                    + String.valueOf(Calendar.getInstance().getTimeInMillis())+"."+mulImageData.getExt();

        } else {
            if (path.equalsIgnoreCase("image")) {
                objectMetadata.setContentType("image/png");
                key = "images/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/" + application
                        .getCurrentUser().getCustomerId() + "/" + application.getCurrentUser().getId() + "/"
                        + String.valueOf(Calendar.getInstance().getTimeInMillis()) + "." + "png";

            } else if (path.equalsIgnoreCase("PDF")) {
                objectMetadata.setContentType("application/pdf");
                key = "doc/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/" + application
                        .getCurrentUser().getCustomerId() + "/" + application.getCurrentUser().getId() + "/"
                        + fileName;
            } else {
                objectMetadata.setContentType("audio/aac");
                // Takes the text after the last slash, so /sdcard/rec/a1.aac gives a1.aac. With no
                // slash, lastIndexOf returns -1 and the whole path is used.
                String audioName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                key = "audio/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/"
                        + application
                        .getCurrentUser().getCustomerId() + "/"
                        + application.getCurrentUser().getId() + "/" +
                        audioName;
            }
        }

        // The bucket comes from the application config, and PublicRead makes the object readable
        // without credentials. The listener takes its key from the observer, and that key later
        // becomes the item's url.
        final TransferObserver observer = transferUtility.upload(application.getConfig().getBucket(), key, file, objectMetadata, CannedAccessControlList.PublicRead);
        observer.setTransferListener(new UploadListener(observer.getKey(),mulImageData));
    }

    /**
     * Follows the same flow as the other overload but is keyed on type: IMAGE, AUDIO, PDF and DOC
     * match case-insensitively. Here PDF goes under pdf/ with a timestamped .pdf name, not under
     * doc/ with a caller-supplied file name.
     */
    public void initUpload(String filePath, MulImageData mulImageData, String mainCustomerId,
                           String type) {

        if (type == null) return;

        File file = new File(filePath);

        String key = null;

        ObjectMetadata objectMetadata = new ObjectMetadata();


        if (mulImageData.getMediaType() != null) {
            objectMetadata.setContentType(mulImageData.getMediaType());
            key = "doc/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/" + application
                    .getCurrentUser().getCustomerId() + "/" + application.getCurrentUser().getId() + "/"
                    + String.valueOf(Calendar.getInstance().getTimeInMillis())+"."+mulImageData.getExt();

        } else {
            if (type.equalsIgnoreCase("IMAGE")) {
                objectMetadata.setContentType("image/png");
                key = "images/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/" + application
                        .getCurrentUser().getCustomerId() + "/" + application.getCurrentUser().getId() + "/"
                        + String.valueOf(Calendar.getInstance().getTimeInMillis()) + "." + "png";

            }else if (type.equalsIgnoreCase("AUDIO")) {
                objectMetadata.setContentType("audio/aac");
                String audioName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                key = "audio/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/"
                        + application
                        .getCurrentUser().getCustomerId() + "/"
                        + application.getCurrentUser().getId() + "/" +
                        audioName;

            }else if(type.equalsIgnoreCase("PDF")){

                objectMetadata.setContentType("application/pdf");
                key = "pdf/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/"
                        + application
                        .getCurrentUser().getCustomerId() + "/"
                        + application.getCurrentUser().getId() + "/" +
                        String.valueOf(Calendar.getInstance().getTimeInMillis())+".pdf";


            }else if(type.equalsIgnoreCase("DOC")){

                objectMetadata.setContentType("application/msword");
                key = "doc/emp/" + mainCustomerId + "/" + application.getCurrentUser().getAccountId() + "/"
                        + application
                        .getCurrentUser().getCustomerId() + "/"
                        + application.getCurrentUser().getId() + "/" +
                        String.valueOf(Calendar.getInstance().getTimeInMillis())+".doc";
            }
        }

        final TransferObserver observer = transferUtility.upload(application.getConfig().getBucket(), key, file, objectMetadata, CannedAccessControlList.PublicRead);
        observer.setTransferListener(new UploadListener(observer.getKey(),mulImageData));
    }

    /**
     * One instance exists per upload; it keeps the object key and the MulImageData it mutates, and
     * it shares the outer callback fields with every other listener from this uploader.
     */
    private class UploadListener implements TransferListener {
        private String key;
        private MulImageData mulImageData;

        UploadListener(String key,MulImageData mulImageData) {
            this.key = key;
            this.mulImageData = mulImageData;
        }

        @Override
        public void onError(int id, Exception e) {
            // Marks the item failed before either callback runs, so receivers see success false.
            // The S3UploadInterface is told first, then OnImageUpload.
            mulImageData.setSuccess(false);

            if (s3UploadInterface != null) {
                s3UploadInterface.onUploadError("Error",mulImageData);
            }

            if(onImageUpload != null){
                onImageUpload.uploadError(mulImageData);
            }
        }

        /**
         * Progress is ignored; callers hear only about completion or error.
         */
        @Override
        public void onProgressChanged(int id, long current, long total) {
        }

        @Override
        public void onStateChanged(int id, TransferState newState) {

            // Only COMPLETED is acted on; every other state passes with no callback.
            if (newState == TransferState.COMPLETED) {

                // The stored url is the bare object key, not a full address. setSaveUri must read
                // getUri before setUri clears it, so reordering these lines would save null. Path
                // is cleared and actionType set to 2 before any callback sees the item.
                mulImageData.setUrl(key);
                mulImageData.setSuccess(true);
                mulImageData.setSaveUri(mulImageData.getUri());
                mulImageData.setUri(null);
                mulImageData.setPath(null);
                mulImageData.setActionType(2);

                if (s3UploadInterface != null) {
                    s3UploadInterface.onUploadSuccess("Success",mulImageData);
                }

                if(onImageUpload != null){
                    onImageUpload.uploadSuccess(mulImageData);
                }
            }
        }

    }

    /**
     * The response is the fixed word Success or Error; the real outcome is carried in the
     * MulImageData success flag and url.
     */
    public interface S3UploadInterface {
        void onUploadSuccess(String response,MulImageData mulImageData);

        void onUploadError(String response,MulImageData mulImageData);
    }

    /**
     * Because listeners read this field when an event fires, setting it after initUpload still
     * redirects results of uploads already in flight.
     */
    public void setOns3UploadDone(S3UploadInterface s3UploadInterface) {
        this.s3UploadInterface = s3UploadInterface;
    }

    private S3UploadInterface s3UploadInterface;
    /**
     * Set only by the two-argument constructor, otherwise null.
     */
    private OnImageUpload onImageUpload;
}
