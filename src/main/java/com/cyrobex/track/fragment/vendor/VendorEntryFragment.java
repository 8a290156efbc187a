/*
 * Lets the user look up a pass in one of two ways: by typing an ID that starts out prefilled with
 * a configured prefix, or by scanning a QR code with the camera preview or from a picked image.
 * Each path stores its value in slot 0 of the inherited data map. It then makes sure fine location
 * permission is held and calls process with 0 for a typed ID or 1 for a scan. process starts the
 * loader and calls TrackAPIManager, and onResponse closes the loader and shows the pass dialog or
 * restarts the scanner. Camera access follows resumeQR, callQRCamera, initCamera to open and
 * pauseQR to close, and permission results return through onPermissionReceived keyed by request
 * code.
 */
package com.cyrobex.track.fragment.vendor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetPassDetailResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.zxing.Result;
import com.qrcodescanner.camera.CameraManager;
import com.qrcodescanner.decode.CaptureActivityHandler;
import com.qrcodescanner.decode.DecodeImageCallback;
import com.qrcodescanner.decode.DecodeImageThread;
import com.qrcodescanner.decode.DecodeManager;
import com.qrcodescanner.decode.InactivityTimer;
import com.qrcodescanner.view.QrCodeFinderView;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own surface callback, API callback and permission receiver, so camera, network and
 * permission results all come back to this one instance.
 */
public class VendorEntryFragment extends GenericFragment implements SurfaceHolder.Callback, APICallBack, PermissionReceiver {
    private SurfaceView mSurfaceView;
    /**
     * True once a preview surface is known to exist; callQRCamera then opens the camera at once
     * instead of waiting for surfaceCreated.
     */
    private boolean mHasSurface;
    /**
     * Cleared in callQRCamera whenever the ringer is not in normal mode, which blocks both
     * creating and starting the beep player.
     */
    private boolean mPlayBeep;
    private boolean mVibrate;
    private CaptureActivityHandler mCaptureActivityHandler;
    private InactivityTimer mInactivityTimer;
    private MediaPlayer mMediaPlayer;
    /**
     * Applied to both left and right channels in setVolume, so the beep plays at a tenth of the
     * stream volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    private static final long VIBRATE_DURATION = 200L;
    private QrCodeFinderView mQrCodeFinderView;
    private ImageView mIvFlashLight;
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_SYSTEM_PICTURE = 0;
    /**
     * Single-thread executor, so images picked for decoding are processed one at a time in order;
     * created in initData and shut down in onDestroy.
     */
    private Executor mQrCodeExecutor;
    private final DecodeManager mDecodeManager = new DecodeManager();
    /**
     * True means the next tap on the flash button turns the light on; turnFlashlightOn and
     * turnFlashLightOff flip it together with the button icon.
     */
    private boolean mNeedFlashLightOpen = true;
    private FontEditTextView et_search_id;
    /**
     * Empty unless the customer config supplies one; input equal to the bare prefix is rejected,
     * and the field is reset to it after pause and after a successful typed lookup.
     */
    private String prefix = "";
    private ImageView iv_camera;
    /**
     * Same object as this, assigned in init; passed as the permission receiver and as the API
     * callback.
     */
    private VendorEntryFragment instance;

    /**
     * Nothing to do here; the camera is opened in surfaceCreated and needs no further setup.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_domestic_entry, container, false);
        instance = this;
    }

    @Override
    public  void buildViews() {
        // initView must run first because initData reaches callQRCamera, which uses mSurfaceView
        // and mIvFlashLight.
        initView();
        initData();
    }

    private void initView() {
        mIvFlashLight = (ImageView) findViewById(R.id.qr_code_iv_flash_light);
        mQrCodeFinderView = (QrCodeFinderView) findViewById(R.id.qr_code_view_finder);
        mSurfaceView = (SurfaceView) findViewById(R.id.qr_code_preview_view);
        mHasSurface = false;
        mIvFlashLight.setOnClickListener(this);
        findViewByIdOnClick(R.id.ll_camera);
        et_search_id = (FontEditTextView) findViewById(R.id.et_search_id);
        if (app.getConfig().getCustomer().getDomesticHelpEntryPrefix() != null) {
            prefix = app.getConfig().getCustomer().getDomesticHelpEntryPrefix();
        }
        iv_camera = (ImageView) findViewById(R.id.iv_camera);
        et_search_id.setText(prefix);
        // Places the cursor after the prefix so typing appends to it; with a prefix of "AB" the
        // selection goes to index 2.
        et_search_id.setSelection(et_search_id.getText().length());
        FontButton button = (FontButton) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchId();
            }
        });

        et_search_id.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so the key case needs a non-null event that is both
                // ACTION_DOWN and ENTER; returning true consumes the action.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchId();
                    return true;
                }
                return false;
            }
        });
    }

    private void initData() {
        // CameraManager must be initialised before resumeQR, because that path ends in
        // CameraManager.get() calls.
        CameraManager.init(activity);
        mInactivityTimer = new InactivityTimer(activity);
        mQrCodeExecutor = Executors.newSingleThreadExecutor();
        resumeQR();
    }

    private void searchId() {
        // Blank input or the bare prefix shows a toast; with prefix "AB", typing only "AB" is
        // refused.
        if(et_search_id.getText().toString().trim().isEmpty() || et_search_id.getText().toString().equals(prefix)) {
            GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.pl_en_gate_pass_no)), Toast.LENGTH_SHORT);
        } else {
            // Stored so that process, or onPermissionReceived after a permission prompt, can read
            // the ID later.
            data.put(0, et_search_id.getText().toString());
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Registered before requesting; request code 1 is routed by onPermissionReceived
                // back into searchId.
                activity.permissionReceived = instance;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                process(0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releases the camera while hidden; onResume reopens it through callQRCamera.
        pauseQR();
        et_search_id.setText(prefix);
        et_search_id.setSelection(et_search_id.getText().length());
    }

    private void pauseQR() {
        if (mCaptureActivityHandler != null) {
            // Stops the decode handler and drops it, so initCamera builds a fresh one next time.
            mCaptureActivityHandler.quitSynchronously();
            mCaptureActivityHandler = null;
        }
        // Closes the camera driver even when no handler was running.
        CameraManager.get().closeDriver();
    }

    public void resumeQR() {
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            activity.permissionReceived = instance;
            // onPermissionReceived answers this code by calling resumeQR again.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, Constants.REQUEST_PERMISSION_CAMERA);
        } else {
            callQRCamera();
        }
    }

    private void callQRCamera() {
        // Checked again because onResume calls this directly without going through resumeQR;
        // without the permission nothing happens.
        if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            final SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            // Resets the flash to off and its button icon to flash_on each time the camera is
            // prepared.
            turnFlashLightOff();
            if (mHasSurface) {
                initCamera(surfaceHolder);
            } else {
                // No surface yet, so surfaceCreated is registered to open the camera once the
                // surface exists.
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            mPlayBeep = true;
            AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            // Silent or vibrate ringer modes turn the beep off, but vibration stays on.
            if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                mPlayBeep = false;
            }
            // Creates the player only on the first call while beeping is enabled.
            initBeepSound();
            mVibrate = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        callQRCamera();
    }

    @Override
    public void onDestroy() {
        // Shuts down the timer, the decode executor and the player, releasing the player before
        // the super call.
        if (mInactivityTimer != null) {
            mInactivityTimer.shutdown();
        }
        if (mQrCodeExecutor instanceof ExecutorService) {
            ((ExecutorService) mQrCodeExecutor).shutdown();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Guard keeps the camera from being opened twice for the same surface.
        if (!mHasSurface) {
            mHasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Later callQRCamera calls will wait for a new surface before opening the camera.
        mHasSurface = false;
    }

    public void handleDecode(Result result) {
        // Resets the inactivity timer and gives beep and vibration feedback before the result is
        // checked.
        mInactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        if (result == null) {
            // A null result shows a dialog whose refresh action restarts preview and decoding.
            mDecodeManager.showCouldNotReadQrCodeFromScanner(activity, new DecodeManager.OnRefreshCameraListener() {
                @Override
                public void refresh() {
                    restartPreview();
                }
            });
        } else {
            handleResult(result.getText());
        }
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // IOException shows a "camera not found" toast and finishes the host activity;
            // RuntimeException shows the permission-denied dialog. Both return before any preview
            // view is shown.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Toast.makeText(activity, getString(R.string.qr_code_camera_not_found), Toast.LENGTH_SHORT).show();
            activity.finish();
            return;
        } catch (RuntimeException e) {
            e.printStackTrace();
            mDecodeManager.showPermissionDeniedDialog(activity);
            return;
        }
        // Preview, finder and flash button become visible, and the background placeholder is
        // hidden, only after the driver opened.
        mQrCodeFinderView.setVisibility(View.VISIBLE);
        mSurfaceView.setVisibility(View.VISIBLE);
        mIvFlashLight.setVisibility(View.VISIBLE);
        findViewById(R.id.qr_code_view_background).setVisibility(View.GONE);
        // An existing handler is reused; pauseQR nulls it so a new one is made after a pause.
        if (mCaptureActivityHandler == null) {
            mCaptureActivityHandler = new CaptureActivityHandler(activity);
        }
    }

    private void restartPreview() {
        if (mCaptureActivityHandler != null) {
            mCaptureActivityHandler.restartPreviewAndDecode();
        }
    }

    /**
     * Gives callers the decode handler as a plain Handler, or null while the camera is paused.
     */
    public Handler getCaptureActivityHandler() {
        return mCaptureActivityHandler;
    }

    private void initBeepSound() {
        if (mPlayBeep && mMediaPlayer == null) {
            // Volume keys then control the music stream, the same stream the beep plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(mBeepListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                // Plays only the beep's byte range inside the raw resource file by using its
                // offset and length; the descriptor is closed once the source is set.
                mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mMediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mMediaPlayer.prepare();
            } catch (IOException ioe) {
                // On failure the player is dropped to null, so playBeepSoundAndVibrate just skips
                // the beep.
                mMediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (mPlayBeep && mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        if (mVibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            // Vibrates for VIBRATE_DURATION, 200 ms.
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener mBeepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Rewinds after each play so the next start() plays the beep from the beginning.
            mp.seekTo(0);
        }
    };

    /**
     * True while the preview is running; toggled by the ll_camera button.
     */
    private boolean cameraEnabled = true;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.qr_code_iv_flash_light) {
            if (mNeedFlashLightOpen) {
                turnFlashlightOn();
            } else {
                turnFlashLightOff();
            }
        } else if (id == R.id.ll_camera) {
            // Turning off stops flash and preview and shows the flash_camera icon; turning on
            // restarts preview, shows no_camera and calls resumeQR, which checks permission again.
            if(cameraEnabled) {
                turnFlashLightOff();
                CameraManager.get().stopPreview();
                cameraEnabled = false;
                iv_camera.setImageDrawable(getResources().getDrawable(R.drawable.flash_camera));
            } else {
                CameraManager.get().startPreview();
                iv_camera.setImageDrawable(getResources().getDrawable(R.drawable.no_camera));
                cameraEnabled = true;
                resumeQR();
            }
        }
    }

    private void turnFlashlightOn() {
        mNeedFlashLightOpen = false;
        mIvFlashLight.setBackgroundResource(R.drawable.flash_off);
        CameraManager.get().setFlashLight(true);
    }

    private void turnFlashLightOff() {
        mNeedFlashLightOpen = true;
        mIvFlashLight.setBackgroundResource(R.drawable.flash_on);
        CameraManager.get().setFlashLight(false);
    }

    private void handleResult(String result) {
        // Decoded but empty text is treated like an unreadable code and offers a restart of the
        // preview.
        if (TextUtils.isEmpty(result)) {
            mDecodeManager.showCouldNotReadQrCodeFromScanner(activity, new DecodeManager.OnRefreshCameraListener() {
                @Override
                public void refresh() {
                    restartPreview();
                }
            });
        } else {
            qrScan(result);
        }
    }

    private void qrScan(String result) {
        if(Utils.isNotEmpty(result)) {
            // Kept in slot 0 so a location prompt with request code 6 can rerun qrScan with the
            // same value.
            data.put(0, result);
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                activity.permissionReceived = instance;
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 6);
            } else {
                // process(1) sends the scanned text to qrCodeScan rather than getPassDetails.
                process(1);
            }
        }
    }

    // Resolves a document URI to a file path through the media store
    public String getPathFromUri(Uri uriPhoto) {
        Cursor cursor = activity.getContentResolver().query(uriPhoto, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        // Keeps the text after the last colon of the first column; "image:42" becomes "42", and
        // with no colon lastIndexOf gives -1 so the whole string is kept.
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        // Looks up that ID among external images and returns its DATA column, or null if either
        // query finds no row.
        cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
        if (cursor == null) {
            return null;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        cursor.close();
        return path;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_SYSTEM_PICTURE:
                Uri uriPhoto = intent.getData();
                String path = getPathFromUri(uriPhoto);
                if (path != null && !TextUtils.isEmpty(path) && mQrCodeExecutor != null) {
                    // A picked image is decoded on the executor thread, and the result goes to
                    // mDecodeImageCallback.
                    mQrCodeExecutor.execute(new DecodeImageThread(path, mDecodeImageCallback));
                }
                break;
            case REQUEST_PICTURE:
                // REQUEST_PICTURE simply finishes the host activity.
                activity.finish();
                break;
        }
    }

    private DecodeImageCallback mDecodeImageCallback = new DecodeImageCallback() {
        @Override
        public void decodeSucceed(Result result) {
            // A decoded image goes through qrScan, the same path a camera scan takes after its
            // empty check.
            qrScan(result.getText());
        }
        @Override
        public void decodeFail(int type, String reason) {
            // Shows the generic error toast only when a non-empty reason is given.
            if(Utils.isNotEmpty(reason)) {
                GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.error)), Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Closes the loader opened in process before either case is handled.
        activity.genericLoaderClose();
        switch (requestCode) {
            case 0:
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    // On success slot 0 is cleared, the field is reset to the prefix and the pass
                    // dialog opens; on failure the camera is closed and reopened.
                    if (data.get(0) != null) {
                        data.remove(0);
                    }
                    GetPassDetailResponse getPassDetailSendResponse = (GetPassDetailResponse) response;
                    et_search_id.setText(prefix);
                    et_search_id.setSelection(et_search_id.getText().length());
                    activity.showGetPassDetailDialog(getPassDetailSendResponse);
                } else {
                    pauseQR(); resumeQR();
                }
                break;
            case 1:
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    if (data.get(0) != null) {
                        data.remove(0);
                    }
                    GetPassDetailResponse getPassDetailSendResponse = (GetPassDetailResponse) response;
                    // After a scan the camera is closed before the dialog opens and stays closed
                    // until resumeQR or callQRCamera runs again, for example in onResume.
                    pauseQR();
                    activity.showGetPassDetailDialog(getPassDetailSendResponse);
                } else {
                    pauseQR(); resumeQR();
                }
                break;
        }

    }

    @Override
    public void process(int autoId) {
        // autoId is also passed as the API request code, so onResponse picks the matching case;
        // both cases read the value from slot 0.
        switch (autoId) {
            case 0:
                activity.genericLoaderStart();
                TrackAPIManager.getInstance().getPassDetails(instance, app.getCurrentUser(), (String) data.get(0), autoId);
                break;
            case 1:
                activity.genericLoaderStart();
                TrackAPIManager.getInstance().qrCodeScan(instance, app.getCurrentUser(), (String) data.get(0), autoId);
                break;
        }
    }

    @Override
    protected void refreshFragment() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    public void onPermissionReceived(int requestCode) {
        if(requestCode == Constants.REQUEST_PERMISSION_CAMERA) {
            // Marking the surface as present makes callQRCamera open the camera right away instead
            // of waiting for surfaceCreated.
            mHasSurface = true;
            resumeQR();
            et_search_id.setText(prefix);
            et_search_id.setSelection(et_search_id.getText().length());
        } else if(requestCode == 1) {
            if(data != null) {
                if(data.get(0) != null) {
                    // Puts the stored ID back in the field, because searchId reads and checks the
                    // field again.
                    et_search_id.setText((String) data.get(0));
                    et_search_id.setSelection(et_search_id.getText().length());
                }
            }
            searchId();
        } else if(requestCode == 6) {
            // Location code 6 came from qrScan, so the stored scan value is sent through again.
            qrScan((String)data.get(0));
        }
    }

    @Override
    public Object getEntity(int autoId) {
        // Returns no entity for any autoId.
        return null;
    }
}
