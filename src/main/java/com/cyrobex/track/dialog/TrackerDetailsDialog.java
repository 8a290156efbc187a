/*
 * Fetches one tracker's details by id and shows them read-only in a full-screen dialog. onCreate
 * binds the views, disables the title field, gives the fields a grey selector background, styles
 * the header and immediately calls process(0). process shows the inline loader and requests the
 * details with this dialog as the callback. onResponse hides both progress indicators, and for a
 * handled task-0 success with a non-null entity fills the fields through fetechingData, which also
 * makes the container visible.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.TrackerDetails;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TrackerDetailsResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.Date;

public class TrackerDetailsDialog extends Dialog implements APICallBack{
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Self reference used in the close listener and passed to the API manager as the callback.
     */
    private TrackerDetailsDialog instance = this;
    private ProgressBar pb_loader;
    private FontEditTextView et_title;
    private FontTextView tv_type,tv_status,tv_end_date,tv_start_date;
    private LinearLayout ll_container;
    private String trackerId;
    private String trackerTitle;

    public TrackerDetailsDialog(Context context, String trackerId) {
        super(context, R.style.full_screen_dialog);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Keyboard stays hidden on open and the window resizes if it is shown later.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.trackerId = trackerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_update_tracker);
        // Applied after setContentView so the dialog fills the whole screen instead of wrapping
        // its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        pb_loader = findViewById(R.id.pb_loader);
        et_title = findViewById(R.id.et_title);
        // The title is shown in an edit field but disabled, keeping the whole dialog read-only.
        et_title.setEnabled(false);
        tv_type = findViewById(R.id.tv_type);
        tv_status = findViewById(R.id.tv_status);
        tv_end_date = findViewById(R.id.tv_end_date);
        tv_start_date = findViewById(R.id.tv_start_date);
        ll_container= findViewById(R.id.ll_container);
        tv_status.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        tv_type.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        tv_start_date.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        tv_end_date.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        et_title.setBackground(Utils.getSelectorDrawable("#aaaaaa"));

        View title = findViewById(R.id.header_layout);
        final ImageView iv_home = (ImageView) findViewById(R.id.btnHome);
        iv_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), title);
        final TextView commonEditText = (TextView) findViewById(R.id.title);
        commonEditText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.tracker_details)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),commonEditText);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        // Called last because process uses pb_loader, which must already be bound.
        process(0);
    }

    /**
     * Fills every field from the entity; dates go through convertLongToDate, so a null date leaves
     * that field blank.
     */
    private void fetechingData(TrackerDetails trackerDetails) {
        ll_container.setVisibility(View.VISIBLE);
        et_title.setText(trackerDetails.getTitle());
        tv_type.setText(trackerDetails.getType());
        tv_status.setText(trackerDetails.getSubscriptionState());
        tv_start_date.setText(convertLongToDate(trackerDetails.getStartDate()));
        tv_end_date.setText(convertLongToDate(trackerDetails.getEndDate()));
    }
    /**
     * Treats the value as epoch milliseconds and formats it in the device time zone as two-digit
     * day, short month name and four-digit year joined by " - "; null input returns null.
     */
    private String convertLongToDate(Long time) {
        if (time != null) {
            String date = DateFormat.format("dd - MMM - yyyy", new Date(time)).toString();
            return date;
        }
        return null;
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int taskId) {
        // Both indicators are hidden before handling so they clear on failure as well as on
        // success.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        boolean success = Utils.handleResponse(instance, error, response, baseActivity, taskId);
        if (success) {
            switch (taskId) {
                case 0:
                    // A task-0 response is expected to be a TrackerDetailsResponse; any other type
                    // throws ClassCastException here.
                    TrackerDetailsResponse trackerDetailsResponse=(TrackerDetailsResponse)response;
                    if (trackerDetailsResponse.getEntity() !=null)
                        fetechingData(trackerDetailsResponse.getEntity());
                    break;
            }
        }
    }

    @Override
    public void onLogOut(int taskId) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(final int taskId) {
        // Only task 0 sends a request; any other id does nothing.
        if (taskId == 0 ) {
            pb_loader.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().trackerDetails(instance, application.getCurrentUser(), trackerId, taskId);

        }

    }

    @Override
    public Object getEntity(int taskId) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }




}
