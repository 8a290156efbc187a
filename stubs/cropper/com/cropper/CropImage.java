// Stand-in for the image cropper library's com.cropper.CropImage (not served here): starts CropImageActivity and reads its result.
package com.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Entry point of the cropper: {@link #activity()} builds the request, {@link #getActivityResult} reads the reply. */
public final class CropImage {
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    /** Extras of the request and reply intents (the uCrop stand-in starts CropImageActivity with them too). */
    public static final String EXTRA_SOURCE = "com.cropper.source";
    public static final String EXTRA_OUTPUT = "com.cropper.output";
    public static final String EXTRA_ERROR = "com.cropper.error";
    public static final String EXTRA_ERROR_CODE = "com.cropper.errorCode";
    public static final String EXTRA_MAX_WIDTH = "com.cropper.maxWidth";
    public static final String EXTRA_MAX_HEIGHT = "com.cropper.maxHeight";
    public static final String EXTRA_SOURCE_RATIO = "com.cropper.sourceRatio";
    public static final String EXTRA_GUIDELINES = "com.cropper.guidelines";

    private CropImage() {
    }

    /** A request that first lets the user pick an image, then crop it. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder(null);
    }

    /** A request to crop the given image. */
    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /** The crop's outcome carried by a result intent, or null when there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || (!data.hasExtra(EXTRA_OUTPUT) && !data.hasExtra(EXTRA_ERROR))) {
            return null;
        }
        return new ActivityResult((Uri) data.getParcelableExtra(EXTRA_OUTPUT), (Exception) data.getSerializableExtra(EXTRA_ERROR));
    }

    /** Builds the intent that opens {@link CropImageActivity}. */
    public static final class ActivityBuilder {
        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            if (source != null) {
                intent.putExtra(EXTRA_SOURCE, source);
            }
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        /** Opens the cropper; its reply arrives under {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }

        public Intent getIntent(Context context) {
            return new Intent(intent).setClass(context, CropImageActivity.class);
        }
    }

    /** The written image's Uri, or the error that stopped the crop. */
    public static final class ActivityResult {
        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    /** Reads an image from a file or content Uri. */
    static Bitmap load(Context context, Uri uri) throws IOException {
        try (InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(new File(uri.getPath()))
                : context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = in == null ? null : BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Cannot read an image from " + uri);
            }
            return bitmap;
        }
    }

    /** Writes the bitmap as JPEG to a file or content Uri, scaled down to fit maxWidth x maxHeight when they are set. */
    static void save(Context context, Bitmap bitmap, Uri uri, int maxWidth, int maxHeight) throws IOException {
        float scale = 1f;
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            scale = (float) maxWidth / bitmap.getWidth();
        }
        if (maxHeight > 0 && bitmap.getHeight() * scale > maxHeight) {
            scale = (float) maxHeight / bitmap.getHeight();
        }
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        try (OutputStream out = "file".equals(uri.getScheme()) ? new FileOutputStream(new File(uri.getPath()))
                : context.getContentResolver().openOutputStream(uri)) {
            if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Cannot write the image to " + uri);
            }
        }
    }
}
