// Stand-in for the QR scanner library's com.qrcodescanner.camera.CameraManager (not served here): opens the back camera through android.hardware.Camera.
package com.qrcodescanner.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** One shared camera: preview into a surface, torch, and single preview frames for decoding. */
@SuppressWarnings("deprecation")
public final class CameraManager {
    private static CameraManager instance;

    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Creates the shared manager once. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return instance;
    }

    /** Opens the camera (once) and starts its preview in the surface; IOException when there is no camera. */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No camera");
            }
        }
        camera.setPreviewDisplay(holder);
        camera.setDisplayOrientation(90);
        startPreview();
    }

    /** Stops the preview and releases the camera. */
    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Turns the torch on or off where the camera has one. */
    public synchronized void setFlashLight(boolean on) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // no torch on this camera
        }
    }

    /** Hands the next preview frame (NV21) to the callback; false while there is no preview. */
    public synchronized boolean requestPreviewFrame(Camera.PreviewCallback callback) {
        if (camera == null || !previewing) {
            return false;
        }
        camera.setOneShotPreviewCallback(callback);
        return true;
    }

    Context getContext() {
        return context;
    }
}
