// Stand-in for uCrop's com.yalantis.ucrop.UCrop (uCrop is not served here): crops through the cropper stand-in's CropImageActivity.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.cropper.CropImage;
import com.cropper.CropImageActivity;

/** Builds a crop request from a source to a destination Uri and reads its reply. */
public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(CropImage.EXTRA_SOURCE, source);
        intent.putExtra(CropImage.EXTRA_OUTPUT, destination);
        intent.putExtra(CropImage.EXTRA_ERROR_CODE, RESULT_ERROR);
    }

    /** A request to crop source and write the result (JPEG) to destination. */
    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /** Keeps the crop rectangle at the source image's width / height. */
    public UCrop useSourceImageAspectRatio() {
        intent.putExtra(CropImage.EXTRA_SOURCE_RATIO, true);
        return this;
    }

    /** Scales the written image down to fit width x height. */
    public UCrop withMaxResultSize(int width, int height) {
        intent.putExtra(CropImage.EXTRA_MAX_WIDTH, width);
        intent.putExtra(CropImage.EXTRA_MAX_HEIGHT, height);
        return this;
    }

    /** Opens the cropper; the reply arrives under {@link #REQUEST_CROP}. */
    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(intent).setClass(activity, CropImageActivity.class), REQUEST_CROP);
    }

    /** The destination Uri of a successful crop, or null. */
    public static Uri getOutput(Intent result) {
        return result == null ? null : (Uri) result.getParcelableExtra(CropImage.EXTRA_OUTPUT);
    }

    /** The error of a failed crop, or null. */
    public static Throwable getError(Intent result) {
        return result == null ? null : (Throwable) result.getSerializableExtra(CropImage.EXTRA_ERROR);
    }
}
