// Stand-in for the AndroidAudioRecorder library's com.androidaudiorecorder.AndroidAudioRecorder (not served here): opens AudioRecorderActivity.
package com.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;

/** Builds a request to record into a file (or, when disabled, to play a URL) and opens the recorder screen. */
public class AndroidAudioRecorder {
    static final String EXTRA_FILE_PATH = "com.androidaudiorecorder.filePath";
    static final String EXTRA_URL = "com.androidaudiorecorder.url";
    static final String EXTRA_DISABLE = "com.androidaudiorecorder.disable";
    static final String EXTRA_AUTO_START = "com.androidaudiorecorder.autoStart";
    static final String EXTRA_KEEP_DISPLAY_ON = "com.androidaudiorecorder.keepDisplayOn";

    private final Activity activity;
    private androidx.fragment.app.Fragment fragment;
    private final Intent intent;
    private int requestCode;

    private AndroidAudioRecorder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, AudioRecorderActivity.class);
    }

    public static AndroidAudioRecorder with(Activity activity) {
        return new AndroidAudioRecorder(activity);
    }

    /** As with(Activity), but the fragment starts the recorder and receives its result. */
    public static AndroidAudioRecorder with(androidx.fragment.app.Fragment fragment) {
        AndroidAudioRecorder recorder = new AndroidAudioRecorder(fragment.requireActivity());
        recorder.fragment = fragment;
        return recorder;
    }

    /** File the recording is written to; null records into a cache file. */
    public AndroidAudioRecorder setFilePath(String filePath) {
        intent.putExtra(EXTRA_FILE_PATH, filePath);
        return this;
    }

    public AndroidAudioRecorder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /** A recording to play instead of recording a new one. */
    public AndroidAudioRecorder setUrl(String url) {
        intent.putExtra(EXTRA_URL, url);
        return this;
    }

    /** True turns recording off: the screen only plays the URL. */
    public AndroidAudioRecorder setDisable(boolean disable) {
        intent.putExtra(EXTRA_DISABLE, disable);
        return this;
    }

    /** True starts recording (or playing) as soon as the screen opens. */
    public AndroidAudioRecorder setAutoStart(boolean autoStart) {
        intent.putExtra(EXTRA_AUTO_START, autoStart);
        return this;
    }

    public AndroidAudioRecorder setKeepDisplayOn(boolean keepDisplayOn) {
        intent.putExtra(EXTRA_KEEP_DISPLAY_ON, keepDisplayOn);
        return this;
    }

    /** Opens the recorder; it replies under the request code, with the file's Uri as data. */
    public void record() {
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
