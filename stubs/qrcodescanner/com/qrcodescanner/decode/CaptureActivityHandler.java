// Stand-in for the QR scanner library's com.qrcodescanner.decode.CaptureActivityHandler (not served here): decodes camera preview frames with zxing.
package com.qrcodescanner.decode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.qrcodescanner.camera.CameraManager;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the camera for preview frames and decodes them off the main thread until one holds a QR code; the result
 * goes to the public handleDecode(Result) of the activity, or else of its shown fragment that has one.
 */
@SuppressWarnings("deprecation")
public class CaptureActivityHandler extends Handler {
    private static final String TAG = "CaptureActivityHandler";

    private final Activity activity;
    private final ExecutorService decoder = Executors.newSingleThreadExecutor();
    private boolean running = true;

    public CaptureActivityHandler(Activity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        CameraManager.get().startPreview();
        restartPreviewAndDecode();
    }

    /** Asks for the next preview frame to decode. */
    public void restartPreviewAndDecode() {
        if (running) {
            CameraManager.get().requestPreviewFrame(frameCallback);
        }
    }

    /** Stops decoding and drops pending results. */
    public void quitSynchronously() {
        running = false;
        decoder.shutdownNow();
        removeCallbacksAndMessages(null);
        CameraManager.get().stopPreview();
    }

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(final byte[] data, Camera camera) {
            if (!running || data == null || camera == null) {
                return;
            }
            final Camera.Size size = camera.getParameters().getPreviewSize();
            decoder.execute(() -> {
                Result result = QrDecoder.decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
                post(() -> {
                    if (!running) {
                        return;
                    }
                    if (result != null) {
                        deliver(result);
                    } else {
                        restartPreviewAndDecode();
                    }
                });
            });
        }
    };

    private void deliver(Result result) {
        if (call(activity, result)) {
            return;
        }
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment.isVisible() && call(fragment, result)) {
                    return;
                }
            }
        }
        Log.w(TAG, "nobody takes the decoded QR code");
    }

    private static boolean call(Object target, Result result) {
        try {
            Method method = target.getClass().getMethod("handleDecode", Result.class);
            method.invoke(target, result);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
        }
    }
}
