package com.cyrobex.track.aws;

import android.content.Context;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.cyrobex.track.commons.TrackApplication;

/**
 * Builds the S3 client and TransferUtility that S3Uploader sends files through; uploads go to the
 * bucket named in the server's config, at the config's S3 endpoint when it names one.
 */
public class AmazonUtil {

    private static AmazonS3Client s3Client;

    /** A new TransferUtility on the shared S3 client, with the config's bucket as its default bucket. */
    public static TransferUtility getTransferUtility(Context context) {
        Context appContext = context.getApplicationContext();
        TransferUtility.Builder builder = TransferUtility.builder()
                .context(appContext)
                .s3Client(getS3Client());
        TrackApplication application = (TrackApplication) appContext;
        if (application.getConfig() != null && application.getConfig().getBucket() != null) {
            builder.defaultBucket(application.getConfig().getBucket());
        }
        if (application.getConfig() != null && application.getConfig().getS3Url() != null) {
            getS3Client().setEndpoint(application.getConfig().getS3Url());
            getS3Client().setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        }
        return builder.build();
    }

    // The project holds no AWS keys (AWSKeys is empty), so requests go unsigned: the bucket must
    // accept public-read uploads.
    private static synchronized AmazonS3Client getS3Client() {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(new AnonymousAWSCredentials());
        }
        return s3Client;
    }
}
