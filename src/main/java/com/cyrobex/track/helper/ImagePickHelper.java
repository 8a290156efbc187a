package com.cyrobex.track.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.aws.S3Uploader;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes pictures from the camera or gallery, shrinks them to at most MAX_SIZE px a side and uploads
 * them to S3. getPaths returns the local file of the last picture written.
 */
public class ImagePickHelper {

    private static final int MAX_SIZE = 1024;

    private static String paths;

    /** The local file path of the last camera file or compressed picture. */
    public static String getPaths() {
        return paths;
    }

    /** Starts the camera writing into a new file; the result comes back as Constants.CAMERA_CODE. */
    public static Uri cameraOpen(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        paths = file.getAbsolutePath();
        Uri uri = AndroidUtils.getURIFromFile(activity, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, Constants.CAMERA_CODE);
        return uri;
    }

    /** Opens the image picker; the result comes back as Constants.GALLERY_CODE. */
    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, Constants.GALLERY_CODE);
    }

    /** Decodes the picture scaled down to at most MAX_SIZE px a side; null if it can't be read. */
    public static Bitmap comparesBitmap(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (longest > MAX_SIZE) {
                float scale = (float) MAX_SIZE / longest;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
            return bitmap;
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /** Shrinks the picture into a new PNG file and returns that file's Uri; null if it can't be read. */
    public static Uri comparesImage(Uri uri, Context context) {
        Bitmap bitmap = comparesBitmap(uri, context);
        return bitmap == null ? null : getImageUri(context, bitmap);
    }

    /** Writes the bitmap to a new PNG file in the cache and returns its file Uri. */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        paths = file.getAbsolutePath();
        return Uri.fromFile(file);
    }

    /**
     * Uploads the picture (or the PDF, DOC or audio file, by its fileType) of mulImageData under the
     * given S3 folder; onImageUpload hears the result (uploadError at once when it has no local file).
     */
    public static void uploadImageTos3(Context context, OnImageUpload onImageUpload, MulImageData mulImageData, String folder) {
        String path = mulImageData.getPath();
        if (path == null && mulImageData.getUri() != null) {
            path = Utils.getRealPathFromUri(context, mulImageData.getUri());
            mulImageData.setPath(path);
        }
        if (path == null) {
            onImageUpload.uploadError(mulImageData);
            return;
        }
        new S3Uploader(context, onImageUpload).initUpload(path, mulImageData, folder,
                mulImageData.getFileType() != null ? mulImageData.getFileType() : "IMAGE");
    }
}
