/*
 * Shows a full-screen alert whose title, message, colors and button labels come from a JSON string
 * map in the data extra, and rings a looping tone at full music volume. onCreate saves the current
 * music volume, raises it to the maximum and starts playSound; onCompletion restarts the tone each
 * time it ends. The player is stopped and the saved volume put back on dismiss, on the settings
 * button, on destroy, and on every pause after the first. The settings button passes the same data
 * on to AssetDetailActivity.
 */
package com.cyrobex.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyrobex.track.manager.LocalePreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class ParkingAlertActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener {

    private Button btn_dismiss;
    private Button btn_settings;
    private TextView alert_title;
    private TextView alert_message;


    /**
     * Keys into the JSON map from the data extra. The color keys must hold strings that
     * Color.parseColor accepts, such as #RRGGBB.
     */
    public static String TRACK_ALARM_TITLE = "trk-alarm-title";
    public static String TRACK_ALARM_MESSAGE = "trk-alarm-message";
    public static String TRACK_ALARM_DEVICE_ID = "trk-alarm-data";
    public static String TRACK_ALARM = "trk-alarm";
    public static String TRACK_ALARM_TEXT_COLOR = "trk-alarm-txt-clr";
    public static String TRACK_ALARM_BUTTON_COLOR = "trk-alarm-btn-clr";
    public static String TRACK_ALARM_BUTTON_BCK_COLOR = "trk-alarm-btn-bck";
    public static String TRACK_ALARM_BUTTON_CANCEL_TEXT = "t-c-t";
    public static String TRACK_ALARM_BUTTON_OK_TEXT = "t-a-o-t";

    /**
     * The raw JSON from the intent, kept so the settings button can forward it unchanged.
     */
    private String data;

    MediaPlayer mp;

    private AudioManager am;
    /**
     * Music volume read before it is raised to the maximum, and written back whenever the alert
     * stops.
     */
    int savedVolume;

    /**
     * True from onCreate until the first onPause, which only clears it and leaves the tone
     * playing.
     */
    private boolean fromCreate;

    private LocalePreferences localePreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localePreferences = new LocalePreferences(this);

        setContentView(R.layout.activity_parking_alert);

        btn_dismiss = (Button) findViewById(R.id.btn_dismiss);
        btn_settings = (Button) findViewById(R.id.btn_settings);

        alert_title = (TextView) findViewById(R.id.alert_title);
        alert_message = (TextView) findViewById(R.id.alert_message);

        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        data = getIntent().getStringExtra("data");
        if (data != null) {
            Map<String, String> gSon = new Gson().fromJson(data, type);

            if (gSon != null) {

                alert_title.setText(gSon.get(TRACK_ALARM_TITLE));
                alert_message.setText(gSon.get(TRACK_ALARM_MESSAGE));

                alert_title.setTextColor(Color.parseColor(gSon.get(TRACK_ALARM_TEXT_COLOR)));
                alert_message.setTextColor(Color.parseColor(gSon.get(TRACK_ALARM_TEXT_COLOR)));

                String deviceId = gSon.get(TRACK_ALARM_DEVICE_ID);

                btn_dismiss.setText(gSon.get(TRACK_ALARM_BUTTON_CANCEL_TEXT));
                btn_settings.setText(gSon.get(TRACK_ALARM_BUTTON_OK_TEXT));

                btn_dismiss.setTextColor(Color.parseColor(gSon.get(TRACK_ALARM_BUTTON_COLOR)));
                btn_settings.setTextColor(Color.parseColor(gSon.get(TRACK_ALARM_BUTTON_COLOR)));


                btn_dismiss.setBackgroundColor(Color.parseColor(gSon.get(TRACK_ALARM_BUTTON_BCK_COLOR)));
                btn_settings.setBackgroundColor(Color.parseColor(gSon.get(TRACK_ALARM_BUTTON_BCK_COLOR)));

            }
        }

        btn_settings.setOnClickListener(this);
        btn_dismiss.setOnClickListener(this);

        this.fromCreate = true;
        // Any failure while reading or setting the volume is caught, and the tone still plays.
        try {
            am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                savedVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                am.setStreamVolume(AudioManager.STREAM_MUSIC, max, 0);
            }
        } catch (Exception e) {
        }

        playSound();
    }

    /**
     * Picks one of nine tones from the saved alert-tone index: 0 to 8 map to ring1 through ring9,
     * and any other value falls back to ring1. If MediaPlayer.create returns null, nothing plays.
     */
    public void playSound() {
        switch (localePreferences.getAlertTones()) {
            case 0:
                mp = MediaPlayer.create(this, R.raw.ring1);
                break;
            case 1:
                mp = MediaPlayer.create(this, R.raw.ring2);
                break;
            case 2:
                mp = MediaPlayer.create(this, R.raw.ring3);
                break;
            case 3:
                mp = MediaPlayer.create(this, R.raw.ring4);
                break;
            case 4:
                mp = MediaPlayer.create(this, R.raw.ring5);
                break;
            case 5:
                mp = MediaPlayer.create(this, R.raw.ring6);
                break;
            case 6:
                mp = MediaPlayer.create(this, R.raw.ring7);
                break;
            case 7:
                mp = MediaPlayer.create(this, R.raw.ring8);
                break;
            case 8:
                mp = MediaPlayer.create(this, R.raw.ring9);
                break;
            default:
                mp = MediaPlayer.create(this, R.raw.ring1);
                break;
        }

        if (mp != null) {
            mp.setOnCompletionListener(this);
            mp.setVolume(1.0f, 1.0f);
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The tone loops this way: each completion releases the finished player, then creates and
        // starts a new one.
        mediaPlayer.release();
        playSound();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the player and restores the saved volume when the activity is destroyed,
        // whichever path ended it.
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        if (am != null) {
            am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Skips the first pause after creation; each later pause stops the tone and restores the
        // volume.
        if (!this.fromCreate) {
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
            if (am != null) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
            }

        } else {
            this.fromCreate = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_settings:
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }

                if (am != null) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                }

                // The tone is stopped and the volume restored before asset details open with the
                // original data, and then the alert closes.
                Intent assetDetail = new Intent(this, AssetDetailActivity.class);
                assetDetail.putExtra("data", data);
                startActivity(assetDetail);
                finish();
                break;
            case R.id.btn_dismiss:
                // finish only schedules the close, so the cleanup below still runs during this
                // call.
                finish();

                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }

                if (am != null) {
                    am.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND);
                }
                break;
        }
    }
}
