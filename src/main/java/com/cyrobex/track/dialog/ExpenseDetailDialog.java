/*
 * Shows one expense full-screen, loads it from the server by id, lets the user approve, reject or
 * comment on it, and reloads it after each accepted change. onCreate binds the views, colours the
 * header from the app config, stores the id under key 0 of requestData and calls process(0).
 * process starts the matching TrackAPIManager call with this dialog as the callback, and
 * onResponse routes the result by the same urlType. urlType 0 saves the expense and fills the
 * screen through refreshData and buildCommentView. urlType 1 closes the input dialog, sets
 * Constants.REFRESH_DATA and reloads with 0. The approve, reject and comment buttons open
 * sendRequestDialog, whose submit button stores an ExpenseRequest under key 1 and calls
 * process(1).
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.Expense;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.request.ExpenseRequest;
import com.cyrobex.track.response.EmpExpenseGetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements APICallBack itself, so TrackAPIManager hands every result back to onResponse along
 * with the urlType that was passed to the request.
 */
public class ExpenseDetailDialog extends Dialog implements APICallBack {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private LinearLayout ll_desc_status, ll_desc_group, ll_reff_status,ll_expense_details, ll_approve, ll_reject;
    /**
     * Request inputs keyed by urlType: key 0 holds the expense id String and key 1 holds the
     * ExpenseRequest. process casts each value to that type, so a value of another type under
     * either key throws ClassCastException.
     */
    private Map<Integer, Object> requestData = new HashMap<>();
    private RelativeLayout rl_container;
    private ProgressBar pb_loader;
    private FontBoldTextView tv_title, tv_amount, tv_date, tv_form_header;
    /**
     * Header colour picked in onCreate, either the bg or the slider colour depending on isBg.
     * sendRequestDialog parses it to choose black or white button text, so it must be set before
     * that dialog opens.
     */
    private String color = null;
    private ScrollView sv_container;
    private FontTextView tv_status, tv_description;
    private FontBoldTextView tv_des_status_value, tv_des_group_value;
    private FloatingActionButton fab_add;
    /**
     * The secondary input dialog is created once and reused for each open. It is set back to null
     * only after an update succeeds, and the next open then builds a new one.
     */
    private Dialog sendRequestDialog;
    private String expenseId;
    /**
     * The last expense returned for urlType 0. The APPROVED and REJECTED branches of
     * sendRequestDialog read its claimed amount and currency, so it stays null until the first
     * load succeeds.
     */
    private Expense expense;
    private FormFieldsHelper formFieldsHelper;
    /**
     * Points to this dialog, so code inside the anonymous listener classes can reach it without a
     * qualified this.
     */
    private ExpenseDetailDialog instance;

    public ExpenseDetailDialog(@NonNull Context context, String expenseId) {
        super(context, R.style.full_screen_without_status_bar);
        instance = this;
        // Window.requestFeature must run before any content is set, which is why it sits in the
        // constructor and not in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity. Any other Context throws ClassCastException here,
        // and later code needs it for the application config, resources and progress helpers.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.expenseId = expenseId;
        this.formFieldsHelper = new FormFieldsHelper(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_detail_expense);
        // The layout size is applied after setContentView so that the window fills the screen in
        // both directions.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        // Without an id there is nothing to load, so the dialog closes at once. The return also
        // skips the label colouring at the end of this method, which relies on views that are only
        // bound in this branch.
        if (expenseId != null) {
            rl_container = (RelativeLayout) findViewById(R.id.rl_container);
            pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
            RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);
            ImageView iv_left_arrow = (ImageView) findViewById(R.id.iv_left_arrow);
            FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
            tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
            tv_amount = (FontBoldTextView) findViewById(R.id.tv_amount);
            sv_container = (ScrollView) findViewById(R.id.sv_container);
            tv_description = (FontTextView) findViewById(R.id.tv_description);
            tv_date = (FontBoldTextView) findViewById(R.id.tv_date);
            tv_des_group_value = (FontBoldTextView) findViewById(R.id.tv_des_group_value);
            ll_desc_status = (LinearLayout) findViewById(R.id.ll_desc_status);
            ll_expense_details = (LinearLayout) findViewById(R.id.ll_expense_details);
            fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
            ll_desc_group = (LinearLayout) findViewById(R.id.ll_desc_group);
            ll_reff_status = (LinearLayout) findViewById(R.id.ll_reff_status);
            ll_approve = (LinearLayout) findViewById(R.id.ll_approve);
            ll_reject = (LinearLayout) findViewById(R.id.ll_reject);
            tv_status = (FontTextView) findViewById(R.id.tv_status);
            tv_des_status_value = (FontBoldTextView) findViewById(R.id.tv_des_status_value);
            tv_form_header = (FontBoldTextView) findViewById(R.id.tv_form_header);
            // Each button passes its status string to sendRequestDialog. The same string decides
            // which fields appear and later becomes the request status.
            findViewById(R.id.ll_approve).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequestDialog("APPROVED");
                }
            });
            findViewById(R.id.ll_reject).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequestDialog("REJECTED");
                }
            });

            fab_add.setBackgroundTintList(ColorStateList.valueOf(Color.WHITE));
            fab_add.setColorFilter(Color.parseColor("#0eb2d0"));
            iv_left_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instance.dismiss();
                }
            });
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_header);
            iv_left_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_header_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getTitle()));
            // When isBg is set, the header background colour also colours the title text;
            // otherwise the slider colour does. The chosen value is kept in color so that
            // sendRequestDialog can match it.
            if (application.getConfig().getUi().isBg()) {
                color = application.getConfig().getUi().getColors().getHeader().getBg();
                tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                color = application.getConfig().getUi().getColors().getHeader().getSlider();
                tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // The id goes into requestData first because process(0) reads it back from key 0.
            // process also shows pb_loader until onResponse hides it.
            requestData.put(0, expenseId);
            process(0);
        } else {
            instance.dismiss();
            return;
        }
        // Sets every label and value in the amount, date, status and group rows to black.
        tv_amount.setTextColor(Color.BLACK);
        tv_date.setTextColor(Color.BLACK);
        FontBoldTextView tv_amount_hedding=(FontBoldTextView)findViewById(R.id.tv_amount_heading);
        tv_amount_hedding.setTextColor(Color.BLACK);
        FontBoldTextView tv_amount_dot=(FontBoldTextView)findViewById(R.id.tv_amount_dot);
        tv_amount_dot.setTextColor(Color.BLACK);
        FontBoldTextView tv_date_heading=(FontBoldTextView)findViewById(R.id.tv_date_heading);
        tv_date_heading.setTextColor(Color.BLACK);
        FontBoldTextView tv_date_dot=(FontBoldTextView)findViewById(R.id.tv_date_dot);
        tv_date_dot.setTextColor(Color.BLACK);
        FontBoldTextView tv_des_status_dot=(FontBoldTextView)findViewById(R.id.tv_des_status_dot);
        tv_des_status_dot.setTextColor(Color.BLACK);
        FontBoldTextView tv_des_status=(FontBoldTextView)findViewById(R.id.tv_des_status);
        tv_des_status.setTextColor(Color.BLACK);
        FontBoldTextView tv_des_group=(FontBoldTextView)findViewById(R.id.tv_des_group);
        tv_des_group.setTextColor(Color.BLACK);
        FontBoldTextView tv_des_group_dot=(FontBoldTextView)findViewById(R.id.tv_des_group_dot);
        tv_des_group_dot.setTextColor(Color.BLACK);
        FontBoldTextView tv_des_group_value=(FontBoldTextView)findViewById(R.id.tv_des_group_value);
        tv_des_group_value.setTextColor(Color.BLACK);

    }

    /**
     * Fills every view from the loaded expense. It runs again after each successful update, so
     * each step sets visibility or content outright and does not rely on the previous state.
     */
    private void refreshData(Expense list) {
        ll_reff_status.setVisibility(View.VISIBLE);
        ll_approve.setBackground(Utils.cornerBtn("#00ab5e"));
        ll_reject.setBackground(Utils.cornerBtn("#d00e0e"));
        // A non-empty action list means the user may still act. The buttons start hidden and only
        // those named in the list are shown; any action string other than APPROVED or REJECTED is
        // ignored.
        if (list.getAction() != null && list.getAction().size() > 0) {
            ll_reff_status.setBackgroundColor(Color.WHITE);
            tv_status.setVisibility(View.GONE);
            ll_approve.setVisibility(View.GONE);
            ll_reject.setVisibility(View.GONE);
            for (String act : list.getAction()) {
                if (act.equals("APPROVED")) {
                    ll_approve.setVisibility(View.VISIBLE);
                } else if (act.equals("REJECTED")) {
                    ll_reject.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // With no actions left, a coloured banner shows the outcome. Any status other than
            // exactly "APPROVED", including null, gets the red rejected banner.
            tv_status.setVisibility(View.VISIBLE);
            ll_approve.setVisibility(View.GONE);
            ll_reject.setVisibility(View.GONE);
            if ("APPROVED".equals(list.getStatus())) {
                ll_reff_status.setBackgroundColor(Color.parseColor("#00ab5e"));
                tv_status.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.expense_approved)));
            } else {
                ll_reff_status.setBackgroundColor(Color.parseColor("#d00e0e"));
                tv_status.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.expense_rejected)));
            }
        }
        // The status row is only switched on here, never hidden, so a null status leaves the row
        // with whatever visibility it already had. A null status colour keeps the current text
        // colour.
        if (list.getStatus() != null) {
            ll_desc_status.setVisibility(View.VISIBLE);
            tv_des_status_value.setText(list.getStatus());
            if (list.getStatusColor() != null) {
                tv_des_status_value.setTextColor(Color.parseColor(list.getStatusColor()));
            }
        }
        if (Utils.isNotEmpty(list.getGroup())) {
            ll_desc_group.setVisibility(View.VISIBLE);
            tv_des_group_value.setText(list.getGroup());
        } else {
            ll_desc_group.setVisibility(View.GONE);
        }
        if (list.isCanComment()) {
            fab_add.setVisibility(View.VISIBLE);
        } else {
            fab_add.setVisibility(View.GONE);
        }
        // The listener is attached on each refresh and replaces the previous one. Its effect only
        // matters while fab_add is visible, which depends on isCanComment.
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendRequestDialog("COMMENT");
            }
        });

        tv_title.setText(list.getTitle());
        // The amount and currency are joined with one space; a claimed value of 120 with currency
        // USD shows as "120 USD".
        tv_amount.setText(list.getClaimed() + " " + list.getCurrency());
        tv_description.setText(list.getDesc());
        // The Date constructor reads getDateTime as milliseconds since the epoch, and the shared
        // COMMON_DATE_FORMAT turns it into text.
        tv_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(list.getDateTime())));

        // Clearing the container first keeps a reload after an update from adding a second copy of
        // the form fields and comments.
        ll_expense_details.removeAllViews();

        // The form header and form fields are shown only when the expense has field data. The
        // comments are appended after them in the same container.
        if (list.getData() != null && !list.getData().isEmpty()) {
            tv_form_header.setVisibility(View.VISIBLE);
            ll_expense_details.addView(formFieldsHelper.formFieldsView(list.getData(), false, null, null));
        } else {
            tv_form_header.setVisibility(View.GONE);
        }
        buildCommentView(list.getComment(), ll_expense_details);
    }


    /**
     * Adds one bubble per comment to the given container, then scrolls to the bottom so that the
     * last comment added is in view.
     */
    private void buildCommentView(List<ExpenseComment> comments, LinearLayout comment_view) {

        for (final ExpenseComment list : comments) {
            final View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_comment, null);
            final LinearLayout ll_reff_inner = (LinearLayout) view.findViewById(R.id.ll_reff_inner_box);
            final LinearLayout ll_reff_outer = (LinearLayout) view.findViewById(R.id.ll_reff_outer_box);
            final FontTextView tv_comment_time = (FontTextView) view.findViewById(R.id.tv_comment_time);
            final FontBoldTextView tv_comment_desc = (FontBoldTextView) view.findViewById(R.id.tv_comment_desc);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Left comments hug the left edge with a 50-pixel gap on the right; all others hug the
            // right edge with a 50-pixel gap on the left. Both get a 20-pixel top gap.
            if (list.isLeft()) {
                params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                params.rightMargin = 50;
                params.topMargin = 20;
            } else {
                params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                params.leftMargin = 50;
                params.topMargin = 20;
            }
            ll_reff_outer.setLayoutParams(params);
            tv_comment_time.setText(list.getAuthor() + " " + TrackApplication.COMMON_DATE_FORMAT.format(new Date(list.getDateTime())));
            // Empty or null messages hide the text line, so a bubble can show only the author and
            // time.
            if (list.getMessage() != null && list.getMessage().length() > 0) {
                tv_comment_desc.setText(list.getMessage());
                tv_comment_desc.setVisibility(View.VISIBLE);
            } else {
                tv_comment_desc.setVisibility(View.GONE);
            }
            // The text colour and background colour are optional per comment. Each must be a
            // string Color.parseColor accepts, or it throws IllegalArgumentException.
            if (list.getTc() != null) {
                tv_comment_desc.setTextColor(Color.parseColor(list.getTc()));
                tv_comment_time.setTextColor(Color.parseColor(list.getTc()));
            }
            if (list.getBc() != null) {
                ll_reff_inner.setBackground(Utils.cornerBtn(list.getBc()));
            }
            // The time line is drawn two units smaller than the message; a ts of 14 gives a time
            // of 12 and a message of 14. setTextSize with a single argument treats the value as
            // sp.
            if (list.getTs() != null) {
                tv_comment_time.setTextSize(list.getTs() - 2);
                tv_comment_desc.setTextSize(list.getTs());
            }
            comment_view.addView(view);
        }
        // The scroll is posted so that it runs after the new views are measured and laid out. An
        // immediate fullScroll would not yet see the added height.
        sv_container.post(new Runnable() {
            @Override
            public void run() {
                sv_container.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int urlType) {
        switch (urlType) {
            case 0:
                // The loader is hidden before the result is checked, so it also disappears when
                // Utils.handleResponse rejects an error response.
                pb_loader.setVisibility(View.GONE);
                if (Utils.handleResponse(instance, error, response, baseActivity, false, urlType)) {
                    // The cast relies on getExpense always answering with an EmpExpenseGetResponse
                    // for urlType 0.
                    EmpExpenseGetResponse response1 = (EmpExpenseGetResponse) response;
                    if (response1.getData() != null) {
                        // The expense is kept for sendRequestDialog before refreshData runs, and
                        // the container becomes visible only once there is data to show.
                        expense = response1.getData();
                        rl_container.setVisibility(View.VISIBLE);
                        refreshData(response1.getData());
                    } else {
                        instance.dismiss();
                    }
                }
                break;
            case 1:
                // Hides the progress that process(1) showed, whether or not the update succeeded.
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(instance, error, response, baseActivity, urlType)) {
                    // Only a response whose isS flag is true counts as success. On failure the
                    // input dialog stays open with the user's text still in it.
                    if (response != null && response.isS()) {
                        if (sendRequestDialog != null && sendRequestDialog.isShowing()) {
                            sendRequestDialog.dismiss();
                            sendRequestDialog = null;
                        }
                        // the list behind reloads when this dialog closes
                        Constants.REFRESH_DATA = true;
                        // Reloads the expense so that the new status, actions and comments replace
                        // the old ones on screen.
                        requestData.put(0, expenseId);
                        process(0);
                    }
                }
                break;
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        // Always reports true, whatever state the dialog is in.
        return true;
    }

    @Override
    public void onLogOut(int urlType) {
    }

    @Override
    public void process(int urlType) {
        switch (urlType) {
            case 0:
                // The loader stays visible until onResponse receives the matching urlType 0
                // result.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getExpense(instance, (String) requestData.get(urlType), application.getCurrentUser(), urlType);
                break;

            case 1:
                // The flag is cleared before each update, so only a successful response in
                // onResponse sets it back to true.
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updateExpense(instance, (ExpenseRequest) requestData.get(urlType), expenseId, application.getCurrentUser(), urlType);
                break;
        }
    }

    /**
     * Rebound to the counter of the current input dialog each time it opens, so the shared watcher
     * below always writes to the visible counter.
     */
    private FontLightTextView tv_char_count;
    /**
     * Shows the length of the comment after each change; typing "ok" shows 2.
     */
    private final TextWatcher mTextEditorWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tv_char_count.setText(String.valueOf(s.length()));
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void sendRequestDialog(final String status) {
        // Nothing happens while the input dialog is already showing, which keeps a second tap from
        // stacking two copies.
        if (sendRequestDialog == null || sendRequestDialog.isShowing() == false) {
            if (sendRequestDialog == null) {
                sendRequestDialog = new Dialog(baseActivity);
                sendRequestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            // The content view is set again on every open, so the fields start empty. The
            // listeners below are attached to the new views and capture this call's status.
            sendRequestDialog.setContentView(R.layout.dialog_expense_send_request);
            // The window attributes are changed after show, widening the dialog to the screen
            // while its height follows the content.
            sendRequestDialog.show();
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            Window window = sendRequestDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            LinearLayout ll_claimed_ac, ll_approve_am, ll_cancel, ll_submit;
            FontTextView tv_cancel, tv_submit, tv_claimed_amount;
            FontEditTextView et_comment, el_approved_amount;
            View view_divider;
            ll_claimed_ac = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_claimed_ac);
            ll_approve_am = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_approve_am);
            ll_cancel = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_cancel);
            ll_submit = (LinearLayout) sendRequestDialog.findViewById(R.id.ll_submit);
            tv_cancel = (FontTextView) sendRequestDialog.findViewById(R.id.tv_cancel);
            tv_submit = (FontTextView) sendRequestDialog.findViewById(R.id.tv_submit);
            tv_char_count = (FontLightTextView) sendRequestDialog.findViewById(R.id.tv_char_count);
            et_comment = (FontEditTextView) sendRequestDialog.findViewById(R.id.et_comment);
            el_approved_amount = (FontEditTextView) sendRequestDialog.findViewById(R.id.el_approved_amount);
            tv_claimed_amount = (FontTextView) sendRequestDialog.findViewById(R.id.tv_claimed_amount);
            view_divider = sendRequestDialog.findViewById(R.id.view_divider);
            et_comment.addTextChangedListener(mTextEditorWatcher);
            if (application.getConfig().getUi().isBg()) {
                et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                el_approved_amount.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));

            } else {
                ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                el_approved_amount.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // Light text is used on a dark header colour and dark text on a light one, so the
            // button labels stay readable on the buttons tinted with that colour.
            if (Utils.isColorDark(Color.parseColor(color))) {
                tv_cancel.setTextColor(Color.WHITE);
                tv_submit.setTextColor(Color.WHITE);
            } else {
                tv_cancel.setTextColor(Color.BLACK);
                tv_submit.setTextColor(Color.BLACK);
            }
            ll_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequestDialog.dismiss();
                }
            });
            // APPROVED shows both the claimed amount and an editable approved amount. REJECTED
            // shows only the claimed amount. COMMENT hides both rows and the divider and relabels
            // the submit button.
            switch (status) {
                case "APPROVED":
                    ll_claimed_ac.setVisibility(View.VISIBLE);
                    ll_approve_am.setVisibility(View.VISIBLE);
                    tv_claimed_amount.setText(expense.getClaimed() + " " + expense.getCurrency());
                    // The approved amount starts as the full claimed value, with the cursor placed
                    // at its end so that the user can edit it directly.
                    el_approved_amount.setText(expense.getClaimed());
                    el_approved_amount.setSelection(el_approved_amount.getText().length());
                    break;
                case "REJECTED":
                    ll_approve_am.setVisibility(View.GONE);
                    ll_claimed_ac.setVisibility(View.VISIBLE);
                    tv_claimed_amount.setText(expense.getClaimed() + " " + expense.getCurrency());
                    break;
                case "COMMENT":
                    ll_claimed_ac.setVisibility(View.GONE);
                    ll_approve_am.setVisibility(View.GONE);
                    view_divider.setVisibility(View.GONE);
                    tv_submit.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.send)));
                    break;
                default:
                    break;
            }
            // Each mode checks its input before storing the request under key 1 and calling
            // process(1). On a failed check, a toast is shown and no request is sent.
            ll_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExpenseRequest request = new ExpenseRequest();
                    if (status.equals("APPROVED")) {
                        // The approved amount must parse to a number above zero: "12.5" sends
                        // 12.5, while "0" or "abc" parse to 0 or less and show the toast instead.
                        // The comment is optional here.
                        if (el_approved_amount.getText().length() > 0 && parseAmount(el_approved_amount.getText().toString()) > 0) {
                            request.setApproved(parseAmount(el_approved_amount.getText().toString()));
                            request.setComments(et_comment.getText().toString());
                            request.setStatus(status);
                            requestData.put(1, request);
                            process(1);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_enter_approve_amount)), Toast.LENGTH_SHORT);
                        }
                    } else if (status.equals("REJECTED")) {
                        // Rejecting requires a non-empty comment.
                        if (et_comment.getText().length() > 0) {
                            request.setComments(et_comment.getText().toString());
                            request.setStatus(status);
                            requestData.put(1, request);
                            process(1);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_comment)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // A plain comment sends only the text, with no status and no approved
                        // amount.
                        if (et_comment.getText().length() > 0) {
                            request.setComments(et_comment.getText().toString());
                            requestData.put(1, request);
                            process(1);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_comment)), Toast.LENGTH_SHORT);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the parsed number, or 0 when the text is not a valid double. Callers treat any value
     * of 0 or less as missing, so bad input and zero are handled the same way.
     */
    private double parseAmount(String text) {
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public Object getEntity(int urlType) {
        // Returns null for every urlType.
        return null;
    }
}
