// Stand-in for the QR scanner library's com.qrcodescanner.decode.DecodeImageThread (not served here): decodes a QR code from an image file with zxing.
package com.qrcodescanner.decode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

/** Runnable (for an executor) that decodes the image at a path and reports on the main thread. */
public class DecodeImageThread implements Runnable {
    public static final int FAIL_READ = 1;
    public static final int FAIL_DECODE = 2;
    private static final int MAX_SIDE = 1024;

    private final String path;
    private final DecodeImageCallback callback;

    public DecodeImageThread(String path, DecodeImageCallback callback) {
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.max(bounds.outWidth, bounds.outHeight) / MAX_SIDE);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        Handler main = new Handler(Looper.getMainLooper());
        if (bitmap == null) {
            main.post(() -> callback.decodeFail(FAIL_READ, "Cannot read " + path));
            return;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Result result = QrDecoder.decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        if (result != null) {
            main.post(() -> callback.decodeSucceed(result));
        } else {
            main.post(() -> callback.decodeFail(FAIL_DECODE, "No QR code in " + path));
        }
    }
}
