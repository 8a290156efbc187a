/*
 * Runs a screen where the user enters a share code. The code has its spaces stripped, is
 * validated, and is sent to the track API, and a successful check saves the code and opens the
 * live-share screen. A "shareCode" extra on the launching intent fills the field and is checked at
 * once. When the intent has no extras, the field is filled with the last saved code instead. The
 * code is kept in tmp under request type 0, so process and onResponse, which only receive the
 * request type, can look it up.
 */
package com.cyrobex.track;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.GenericToast;
import com.cyrobex.track.views.TrackOlapActivity;

import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener, APICallBack, TrackOlapActivity {
    private ShareActivity instance = null;
    private TrackApplication application;
    private AutoValidationEditText et_enter_code;
    /**
     * Keyed by request type. Only key 0 is written here, and each new submission overwrites it.
     */
    private Map<Integer, String> tmp = new HashMap<>();
    /**
     * onCreate sets this after setupViews has already run, so an intent-supplied code is validated
     * by the call in onCreate, not by the check in setupViews.
     */
    private boolean forceIN;
    private LocalePreferences localePreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        localePreferences = new LocalePreferences(instance);
        application = (TrackApplication) getApplication();
        setContentView(R.layout.activity_share);
        // When the application is not loaded, no views are set up and the start screen is
        // launched. onStart repeats the check and also finishes this activity.
        if (application.loaded()) {
            Utils.setTaskBarColored(this);
            setupViews();
            if (getIntent() != null && getIntent().getExtras() != null) {
                if (getIntent().getExtras().getString("shareCode") != null) {
                    forceIN = true;
                    // setText fires the text watcher, so spaces are removed before
                    // validateAndProcess reads the field.
                    et_enter_code.setText(getIntent().getExtras().getString("shareCode"));
                    validateAndProcess();
                }
            } else {
                // Reached only when the intent or its extras are null. Extras without a
                // "shareCode" leave the field empty.
                if (localePreferences.getShareCode() != null) {
                    et_enter_code.setText(localePreferences.getShareCode());
                }

            }
        } else {
            startActivity(new Intent(this, StartActivity.class));
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!application.loaded()) {
            startActivity(new Intent(ShareActivity.this, StartActivity.class));
            finish();
        }
    }

    private void setupViews() {
        ((LinearLayout) findViewById(R.id.root_layout)).setBackgroundColor(TrackApplication.background);
        et_enter_code = findViewById(R.id.et_enter_code);
        et_enter_code.getBackground().setColorFilter(getResources().getColor(R.color.trackolap_colorPrimary), PorterDuff.Mode.SRC_ATOP);
        ((FontButton) findViewById(R.id.btn_track)).setOnClickListener(this);
        et_enter_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String aWord = s.toString();
                // Removes every space, wherever it occurs. For example, "AB 12" becomes "AB12".
                String no = aWord.replaceAll(" ", "");

                if (!s.toString().equals(no)) {
                    // setText re-enters this watcher, but the second pass finds no spaces and
                    // changes nothing, so it does not loop. The cursor is then moved to the end,
                    // which is index 4 for "AB12".
                    et_enter_code.setText(no);
                    et_enter_code.setSelection(no.length());
                }
            }
        });

        if (forceIN) {
            validateAndProcess();
        }

        findViewById(R.id.tv_track_ride_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The back text view has its own listener, so only the track button reaches this method.
        if (v.getId() == R.id.btn_track) {
            hideKeyboard(et_enter_code);
            validateAndProcess();
        }
    }

    protected void hideKeyboard(EditText view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // Hiding the keyboard can fail quietly: a null view or a missing input service
                // skips it.
                imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /*Private Method*/
    private void validateAndProcess() {
        if (et_enter_code.hasValidInput()) {
            // The text is stored before process(0), because process reads the code back from tmp
            // rather than taking it as an argument.
            tmp.put(0, et_enter_code.getText().toString());
            process(0);
        } else {
            GenericToast.getInstance(instance).show(Utils.getLocaleValue(instance, getResources().getString(R.string.ps_enter_valid_code)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // The progress shown in process is hidden before the outcome is checked, so it also goes
        // away on errors.
        Utils.hideProgress(ShareActivity.this);
        if (Utils.handleResponse(ShareActivity.this, error, response, instance, requestType)) {
            Intent intent = new Intent(instance, ShareLiveActivity.class);
            // The live screen receives the code under "share_code", a different key from the
            // incoming "shareCode". The same code is also saved so the next plain launch can
            // prefill it.
            intent.putExtra("share_code", tmp.get(requestType));
            localePreferences.setShareCode(tmp.get(requestType));
            startActivity(intent);
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {

    }
    @Override
    public void logout() {
    }


    @Override
    public void process(int requestType) {
        Utils.showProgress(Utils.getLocaleValue(instance, getResources().getString(R.string.loading)), false, instance);
        // The request type goes along with the request, and onResponse uses the type it gets back
        // to find the code in tmp.
        TrackAPIManager.getInstance().checkCode(instance, application.getCurrentUser(), tmp.get(requestType), requestType);

    }

    @Override
    public Context getContext() {
        // Returns the field set in onCreate, so it is null before onCreate runs.
        return instance;
    }

    @Override
    public boolean loaded() {
        return application.loaded();
    }

    @Override
    public void handleMemory() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }


}
