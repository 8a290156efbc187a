/*
 * Collects a feedback message and a type chosen in a radio group, and sends them with device info
 * through TrackAPIManager.feedback. The send button builds a FeedbackRequest, disables itself and
 * calls process. onResponse re-enables the button; on an accepted reply that carries a message, it
 * shows that message as a toast and clears the text. A text watcher keeps a character count beside
 * the field.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.request.FeedbackRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.GenericToast;

public class FeedbackFragment extends GenericFragment implements APICallBack {

    private Button btn_send;
    private EditText et_message;
    /**
     * Built fresh on each send and read by process, so process depends on the click handler having
     * run first.
     */
    private FeedbackRequest feedbackRequest;
    private RadioGroup radioGroup;
    private FontLightTextView tv_char_count;

    @Override
    public void refreshFragment() {
        resetData();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
    }


    @Override
    public void buildViews() {

        btn_send = (Button) findViewById(R.id.btn_send);
        et_message = (EditText) findViewById(R.id.et_message);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        tv_char_count = (FontLightTextView) findViewById(R.id.tv_char_count);

        et_message.addTextChangedListener(mTextEditorWatcher);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When Utils.isNotEmpty rejects the text, a localized toast is shown and nothing
                // is sent.
                if (Utils.isNotEmpty(et_message.getText().toString())) {
                    int radioId = radioGroup.getCheckedRadioButtonId();
                    // The checked radio button's label becomes the request type.
                    RadioButton radioButton = (RadioButton) findViewById(radioId);
                    feedbackRequest = new FeedbackRequest();
                    feedbackRequest.setMessage(et_message.getText().toString());
                    feedbackRequest.setDevice(Utils.getDeviceInfo(getResources(), activity));
                    feedbackRequest.setType("" + radioButton.getText());
                    // Stays disabled until onResponse, so a second tap cannot send while the first
                    // is pending.
                    btn_send.setEnabled(false);
                    process(0);
                } else {
                    GenericToast.getInstance(activity).show(
                            Utils.getLocaleValue(activity, getResources().getString(R.string.msg_empty)), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Re-enabled for any reply, including a failed one.
        btn_send.setEnabled(true);
        if (Utils.handleResponse(this, error, response, activity, requestCode)) {
            // Only an accepted reply with a msg clears the field; otherwise the text stays for
            // another try.
            if (response.getMsg() != null) {
                GenericToast.getInstance(activity).show(response.getMsg(), Toast.LENGTH_SHORT);
                resetData();
            }
        }
    }

    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            // Shows the whole length after each change, e.g. 42 for a 42-character message.
            tv_char_count.setText(String.valueOf(sequence.length()));

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    private void resetData() {
        et_message.setText("");
    }

    @Override
    public void process(int requestCode) {
        // The endpoint is taken from the "feedback" entry of the app config's urls map.
        TrackAPIManager.getInstance().feedback(this, feedbackRequest,
                app.getConfig().getUrls().get("feedback"), app.getCurrentUser());
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

}
