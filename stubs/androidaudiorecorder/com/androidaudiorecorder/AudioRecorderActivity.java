// Stand-in for the AndroidAudioRecorder library's recorder screen (not served here): records with MediaRecorder or plays a URL.
package com.androidaudiorecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * One button starts and stops: in record mode it records the microphone into the given file (AAC in MPEG-4),
 * and stopping returns RESULT_OK with the file's Uri; in disabled mode it plays the given URL.
 */
public class AudioRecorderActivity extends Activity {
    private static final String TAG = "AudioRecorder";

    private MediaRecorder recorder;
    private MediaPlayer player;
    private File file;
    private TextView status;
    private boolean playOnly;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_KEEP_DISPLAY_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        String path = intent.getStringExtra(AndroidAudioRecorder.EXTRA_FILE_PATH);
        file = path != null ? new File(path) : new File(getCacheDir(), "recording_" + System.currentTimeMillis() + ".m4a");
        playOnly = intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_DISABLE, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        status = new TextView(this);
        root.addView(status);
        Button toggle = new Button(this);
        toggle.setText(playOnly ? "\u25B6" : "\u25CF");
        toggle.setOnClickListener(v -> toggle());
        root.addView(toggle);
        setContentView(root);

        if (intent.getBooleanExtra(AndroidAudioRecorder.EXTRA_AUTO_START, false)) {
            toggle();
        }
    }

    private void toggle() {
        if (playOnly) {
            if (player == null) {
                play();
            } else {
                releasePlayer();
            }
        } else if (recorder == null) {
            startRecording();
        } else {
            // Stopping returns the file straight away here, while the library's screen keeps the
            // recording for playback until the user confirms it.
            stopRecording();
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            finish();
        }
    }

    private void startRecording() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // Records AAC in an MPEG-4 container here, while the AndroidAudioRecorder library
            // writes uncompressed WAV, so code that reads the returned file must not assume a WAV
            // header.
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            status.setText(file.getName());
        } catch (Exception e) {
            Log.e(TAG, "cannot record", e);
            recorder = null;
            status.setText(e.getMessage());
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "recording stopped too early", e);
        }
        recorder.release();
        recorder = null;
    }

    private void play() {
        String url = getIntent().getStringExtra(AndroidAudioRecorder.EXTRA_URL);
        try {
            player = new MediaPlayer();
            player.setDataSource(url != null ? url : file.getAbsolutePath());
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnCompletionListener(mp -> releasePlayer());
            player.prepareAsync();
            status.setText(url);
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            releasePlayer();
            status.setText(e.getMessage());
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    protected void onDestroy() {
        if (recorder != null) {
            stopRecording();
        }
        releasePlayer();
        super.onDestroy();
    }
}
