/*
 * Shows one gate pass's details in a dialog and lets the user run an entry action on it. The data
 * comes from a GetPassDetailResponse given at construction. onCreate inflates the layout and calls
 * autoFillData, which builds the header, tag rows and action buttons and may start an auto-close
 * countdown. After the user confirms an action, process(0) sends an entry request, and a
 * successful onResponse stores the returned response and runs autoFillData again, rebuilding the
 * whole view. The countdown timer is shared state that a refill restarts and that cancel and
 * dismiss both stop.
 */
package com.cyrobex.track.dialog.vendor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.model.vendor.EntryActions;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetPassDetailResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The dialog is its own APICallBack, and request type 0 is the only type it sends or acts on.
 */
public class GetPassDetailDialog extends Dialog implements APICallBack {

    private GetPassDetailResponse response;
    /**
     * Lets the anonymous timer and listener classes below reach the dialog itself.
     */
    private GetPassDetailDialog instance = this;
    private TrackApplication application;
    /**
     * Set by casting the context, so the dialog must be created from a BaseActivity or the
     * constructor throws ClassCastException.
     */
    private BaseActivity vendorDetailActivity;
    private ProgressBar pb_loader;
    /**
     * Kept in a field so it can be stopped on close and before a new countdown starts.
     */
    private CountDownTimer countDownTimer;
    /**
     * The loader of the button whose action is in flight; onResponse hides it and sets this back
     * to null.
     */
    private ProgressBar pb_action_loader;

    public GetPassDetailDialog(@NonNull Context context, GetPassDetailResponse response) {
        super(context);
        // Window features must be requested before content is set, which is why this runs in the
        // constructor and not in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        vendorDetailActivity = (BaseActivity) context;
        application = (TrackApplication) vendorDetailActivity.getApplication();
        this.response = response;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_get_pass_detail);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pb_loader = findViewById(R.id.pb_loader);
        autoFillData(response);
    }

    /**
     * Counts down the server-given closing time in whole seconds, updating the warning label on
     * each tick and dismissing the dialog when time runs out.
     */
    private void startCountDown(FontTextView tv_close_waring) {
        // A refill after a successful action calls this again, so any earlier timer is stopped
        // first and two timers never run at once.
        cancelResendCount();
        // Seconds become milliseconds with a one-second interval: a closing time of 5 gives 5000
        // ms. The label shows millisUntilFinished / 1000, which truncates, so 4999 ms is shown as
        // 4.
        countDownTimer = new CountDownTimer(response.getDialogClosingTime().intValue() * 1000, 1000) {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                String str_val = Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.closing_in));
                tv_close_waring.setText(str_val + " " + millisUntilFinished / 1000 + " " +
                        Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.sec)));

            }

            @Override
            public void onFinish() {
                countDownTimer.cancel();
                // dismiss is overridden below and also clears the timer field.
                instance.dismiss();
            }
        }.start();
    }

    /**
     * Stops and forgets the timer. Calling it when no timer exists does nothing.
     */
    private void cancelResendCount() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Both close paths stop the timer, so a closed dialog is never dismissed again later by
     * onFinish.
     */
    @Override
    public void cancel() {
        super.cancel();
        cancelResendCount();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        cancelResendCount();
    }

    /**
     * Inflates one button per action into the given row. Each color string must be accepted by
     * Color.parseColor (for example "#RRGGBB"), or parseColor throws IllegalArgumentException.
     */
    private void actionView(List<EntryActions> actions, LinearLayout ll_actions) {

        for (EntryActions action : actions) {
            View view = LayoutInflater.from(vendorDetailActivity).inflate(R.layout.entry_button_item, null);

            LinearLayout ll_action = view.findViewById(R.id.ll_action);
            final FontTextView tv_action = view.findViewById(R.id.tv_action);
            final ProgressBar loader = view.findViewById(R.id.pb_btn_loader);
            ImageView iv_success = view.findViewById(R.id.iv_success);

            tv_action.setText(action.getValue());
            // The fill and the border both use the action's background color.
            ll_action.setBackground(Utils.roundedBox(Color.parseColor(action.getBgColor()), 8, 2, Color.parseColor(action.getBgColor())));
            tv_action.setTextColor(Color.parseColor(action.getTextColor()));
            iv_success.setColorFilter(Color.parseColor(action.getTextColor()));

            // isS controls whether the tinted check icon is shown on the button.
            if (action.isS()) {
                iv_success.setVisibility(View.VISIBLE);
            } else {
                iv_success.setVisibility(View.GONE);
            }
            // Actions that are not clickable get no listener, so tapping them does nothing.
            if (action.isClickable()) {
                ll_action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The request sends the pass id, so without an id the tap does not even
                        // open the confirmation.
                        if (response.getId() != null) {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    // Only the tapped button's loader is shown. It is hidden when
                                    // the response arrives, and a successful refill replaces all
                                    // buttons with freshly inflated ones.
                                    pb_action_loader = loader;
                                    loader.setVisibility(View.VISIBLE);
                                    // The tapped action itself is not sent: every button sends the
                                    // same request, built from the pass id and QR type.
                                    GetPassDetailDialog.this.process(0);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.are_sure)),
                                    Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources()
                                            .getString(R.string.do_you_want_to)) + " " + response.getEntryLabel() + "?", null)
                                    .show(vendorDetailActivity.getSupportFragmentManager(), Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.confirm)));
                        }
                    }
                });
            }
            ll_actions.addView(view);
        }
    }

    /**
     * Rebinds every view from the given response. Old action buttons are cleared and the action
     * bar is hidden before the null check, so a null response leaves an empty, hidden bar.
     */
    private void autoFillData(GetPassDetailResponse response) {

        LinearLayout ll_container = findViewById(R.id.ll_container);
        FontBoldTextView tv_name = findViewById(R.id.tv_name);
        FontTextView tv_get_pass_id = findViewById(R.id.tv_get_pass_id);
        FontBoldTextView tv_type = findViewById(R.id.tv_type);
        FontTextView tv_mobile = findViewById(R.id.tv_mobile);
        LinearLayout ll_tags = findViewById(R.id.ll_tags);
        ImageView iv_icon = findViewById(R.id.iv_icon);
        FontTextView tv_last_entry = findViewById(R.id.tv_last_entry);
        LinearLayout ll_actions = findViewById(R.id.ll_actions);

        FontBoldTextView tv_wrong_msg = findViewById(R.id.tv_warning);
        tv_wrong_msg.setTextColor(vendorDetailActivity.getResources().getColor(R.color.red));

        FontTextView tv_close_waring = findViewById(R.id.tv_close_waring);

        HorizontalScrollView hsv_bottom = findViewById(R.id.hsv_bottom);

        ll_actions.removeAllViews();
        hsv_bottom.setVisibility(View.GONE);
        LinearLayout rl_warning_msg = findViewById(R.id.rl_warning_msg);

        if (response == null) {
            return;
        }
        // Only a positive closing time starts the countdown; null or zero keeps the dialog open.
        if (response.getDialogClosingTime() != null && response.getDialogClosingTime() > 0) {
            startCountDown(tv_close_waring);
        }
        // The scrolling action bar is shown only when there is at least one action.
        if (response.getEntryActions() != null && !response.getEntryActions().isEmpty()) {
            hsv_bottom.setVisibility(View.VISIBLE);
            actionView(response.getEntryActions(), ll_actions);
        }

        if (Utils.isNotEmpty(response.getEntryLabelColor())) {
            ll_container.setBackgroundColor(Color.parseColor(response.getEntryLabelColor()));
        }
        if (Utils.isNotEmpty(response.getWarning())) {
            rl_warning_msg.setVisibility(View.VISIBLE);
            tv_wrong_msg.setText(response.getWarning());
        } else {
            rl_warning_msg.setVisibility(View.GONE);
        }

        tv_name.setText(response.getName());
        tv_name.setTextColor(Color.BLACK);
        tv_get_pass_id.setText(response.getGatePassId());

        List<String> list = new ArrayList<>();
        // getType() is iterated directly, so it must not be null. Values such as "A" and "B" are
        // shown as "A, B".
        for (KeyValue keyValue : response.getType()) {
            list.add(keyValue.getValue());
        }
        tv_type.setText(TextUtils.join(", ", list));
        tv_type.setTextColor(Color.BLACK);

        if (Utils.isNotEmpty(response.getMobile())) {
            tv_mobile.setText(response.getMobile());
        } else {
            // Shows a fixed dash when there is no mobile number.
            tv_mobile.setText("---");
        }
        // Without a thumbnail the image view keeps its layout default and gets no click handler.
        if (Utils.isNotEmpty(response.getThumb())) {
            Picasso.with(vendorDetailActivity).load(response.getThumb()).fit().centerCrop()
                    .placeholder(vendorDetailActivity.getResources().getDrawable(R.drawable.default_user))
                    .transform(new RoundedTransformation(300, 1)).into(iv_icon);

            iv_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(vendorDetailActivity, ImageViewer.class);
                    // ImageViewer receives the thumbnail URL under the "data" extra.
                    intent.putExtra("data", response.getThumb());
                    vendorDetailActivity.startActivity(intent);
                }
            });

        }

        tagView(response.getTags(), ll_tags);
        tv_last_entry.setText(response.getLastEntry());
    }

    /**
     * Clears old tag rows and adds one name/value row per tag. A null or empty list hides the
     * container.
     */
    private void tagView(List<TagList> tagLists, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        if (tagLists != null && !tagLists.isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
            for (TagList tagList : tagLists) {
                View domestic_tag_view = LayoutInflater.from(vendorDetailActivity).inflate(R.layout.domestic_tag_view, null);
                FontTextView tv_left = domestic_tag_view.findViewById(R.id.tv_left);
                FontTextView tv_right = domestic_tag_view.findViewById(R.id.tv_right);
                tv_left.setText(tagList.getName());
                tv_right.setText(tagList.getValue());
                linearLayout.addView(domestic_tag_view);

            }
        } else {
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The progress dialog and main loader are hidden for every type, but only type 0 clears the
     * action loader and may refill.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        Utils.hideProgress(vendorDetailActivity);
        pb_loader.setVisibility(View.GONE);
        if (type == 0) {
            if (pb_action_loader != null) {
                pb_action_loader.setVisibility(View.GONE);
                pb_action_loader = null;
            }
            // The response is used only when Utils.handleResponse returns true.
            if (Utils.handleResponse(this, error, response, vendorDetailActivity, true, type)) {

                // The cast assumes that a type 0 request is answered with a GetPassDetailResponse.
                GetPassDetailResponse getPassDetailResponse = (GetPassDetailResponse) response;
                this.response = null;
                this.response = getPassDetailResponse;
                // The refill rebuilds the buttons and restarts the countdown from the new
                // response's closing time.
                autoFillData(this.response);
            }
        }
    }

    @Override
    public void onLogOut(int type) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Only request type 0 does anything. It shows a blocking progress dialog and sends the entry
     * request with this dialog as the callback.
     */
    @Override
    public void process(int requestType) {
        if (requestType == 0) {
            Utils.showProgress(Utils.getLocaleValue(vendorDetailActivity, vendorDetailActivity.getResources().getString(R.string.loading)), false, vendorDetailActivity);
            // The three trailing nulls are passed as is; the request needs only the user, pass id,
            // QR type and type.
            TrackAPIManager.getInstance().domesticEntry(instance, application.getCurrentUser(), response.getId(), response.getQrType(), null, null, null, requestType);
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

}
