/*
 * Shows a full-screen dialog that either creates a service request or shows and edits an existing
 * one, depending on whether a request id is passed in. Every server call goes through process(int)
 * with a numeric request type, and the result comes back to onResponse under the same number,
 * which decides how the views change; type 3 loads the request, autoFillData fills the form from
 * it, and autoFillData then starts type 1 to load the customer and employee lists. Picker
 * callbacks store choices in shared fields such as formType, customer, employee and priority.
 * validate or the small remark dialog later turn those fields into create, reassign or priority
 * requests. A successful stage, note, priority or reassign update reloads the request with type 3,
 * while a successful create or form update closes the dialog and refreshes the screen behind it.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFormFields;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.ExpenseComment;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Notes;
import com.cyrobex.track.model.OrderAuditHistory;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.OrderTimeline;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.request.TicketRequestSend;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.StageGetResponse;
import com.cyrobex.track.response.TicketCustEmpResponse;
import com.cyrobex.track.response.TicketGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, API callback and picker listener, so every request and chooser
 * started here reports back to this same object; the two inner adapters build their spinner rows
 * by hand.
 */
public class TicketDialog extends GenericDialog implements View.OnClickListener,
        APICallBack, OnFormFields, OnGetFormFields, OnSerReqCusEmp {

    private RelativeLayout rl_service_req_id, rl_container,rl_status,rl_type_details_top,rl_rating_review_view,rl_timeline,
            rl_cust_details_top,rl_assign_to,rl_customer,rl_service_type,rl_timeline_box,rl_priority;
    private FontEditTextView et_title;
    private ImageView iv_stage_history,iv_close,iv_service_type_arrow,iv_customer_arrow,iv_priority_arrow,iv_assign_to_arrow;
    private ProgressBar pb_loader, pb_loader_stage;
    private FontTextView tv_service_req_id, et_summary,
            tv_service_type, tv_customer, tv_assign_to, tv_my_rating_review,tv_review_date,tv_review_msg,tv_status;
    private FontButton btn_create, btn_action;
    private LinearLayout ll_type_details, ll_customer_employee, ll_comments,ll_rating,ll_status,ll_ser_req_id,ll_timeline,ll_cust_details ;
    private ScrollView sv_container;
    private FontLightTextView tv_stage_error_msg;
    private Spinner spn_priority;
    private TextView header_title;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Id of the service form, recorded by a type 0 response or taken from the loaded request in
     * autoFillData.
     */
    private String formId;
    private FormFieldsHelper formFieldsHelper;
    private CustomSpinnerAdapter customSpinnerAdapter;
    private Notes notes;
    /**
     * Secondary dialogs kept between uses: each is created on first need and gets its content view
     * set again on every opening; the notes and status ones are set back to null after a
     * successful request, so the next opening builds a new one.
     */
    private Dialog notesDialog, stageHistoryDialog, updateStatusDialog;
    private LinearLayout ll_stage_container;
    /**
     * Choices for the customer and assignee pickers, replaced by each type 1 response; entries are
     * ticked through setSelected, so the lists also carry which entry is chosen.
     */
    private List<OrderFormOp> customers = new ArrayList<>();
    private List<OrderFormOp> employees = new ArrayList<>();
    /**
     * Stages offered by the status dialog, filled from a type 7 response; entry n lines up with
     * stageNames entry n+1 because of the placeholder.
     */
    private List<KeyValue> statusList = new ArrayList<>();
    /**
     * Current picks. In edit mode autoFillData rebuilds them from the loaded request; in create
     * mode getTaskType clears them whenever the type changes.
     */
    private OrderFormOp customer, employee;
    /**
     * A null serReqId means create mode. Ids holds the chosen stage key and remarks the optional
     * remark; process reads them, together with priority, when it sends the stage, reassign and
     * priority requests. empCustId only decides what is refreshed after a create or update.
     */
    private String serReqId = null, Ids = null, remarks = null, priority = null,empCustId = null;
    /**
     * Refilled on every load; stageHistory draws one row per entry, and the timeline box opens the
     * history only when the list is non-empty.
     */
    private List<OrderAuditHistory> auditHistories = new ArrayList<>();
    /**
     * Labels for the status spinner: index 0 is the select placeholder, and later entries are
     * stage values appended by the type 7 response.
     */
    private List<String>stageNames = new ArrayList<>();
    /**
     * Passed as callback and listener to every request and picker; set to null once the dialog is
     * dismissed after a successful create or form update.
     */
    private TicketDialog instance = this;
    /**
     * Request body built by validate for a create (type 2) or by getFormFields for a form update
     * (type 5); process sends whatever it holds at the moment of the call.
     */
    private TicketRequestSend ticketRequestSend;
    /**
     * Chosen service type; process(1) reads its id, so it must be set before any type 1 request is
     * started.
     */
    private FormType formType;

    /**
     * The context is cast to BaseActivity and its application to TrackApplication, so any other
     * context fails here with a ClassCastException. A null serReqId opens the dialog in create
     * mode; a non-null one loads that request.
     */
    public TicketDialog(Context context, String serReqId, String empCustId) {
        super(context);
        // Window features must be requested before content is set, and the content is set later in
        // onCreate; the soft keyboard also starts hidden.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.serReqId = serReqId;
        this.empCustId = empCustId;
        this.formFieldsHelper = new FormFieldsHelper(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds every view, themes the views from the app config, fills the priority spinner and
        // then branches into create or edit mode.
        setContentView(R.layout.dialog_ticket);
        View view = findViewById(R.id.header_layout);

        ImageView home = (ImageView) findViewById(R.id.btnHome);
        // Colour strings come from the app config; Color.parseColor throws
        // IllegalArgumentException for a string that is not a valid colour, which would stop the
        // dialog from opening.
        home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), view);

        header_title = (TextView) findViewById(R.id.title);

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);

        // Tapping the header logo closes this dialog without saving.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        iv_stage_history = (ImageView) findViewById(R.id.iv_stage_history);
        ll_ser_req_id = (LinearLayout) findViewById(R.id.ll_ser_req_id);
        rl_timeline = (RelativeLayout) findViewById(R.id.rl_timeline);
        ll_timeline = (LinearLayout) findViewById(R.id.ll_timeline);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        btn_create = (FontButton) findViewById(R.id.btn_create);
        NestedScrollView nsv_summary = (NestedScrollView)findViewById(R.id.nsv_summary);
        et_summary = (FontTextView) findViewById(R.id.et_summary);
        btn_create.setOnClickListener(this);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        rl_service_type = (RelativeLayout) findViewById(R.id.rl_service_type);
        rl_service_type.setOnClickListener(this);
        iv_service_type_arrow = (ImageView) findViewById(R.id.iv_service_type_arrow);
        tv_service_type = (FontTextView) findViewById(R.id.tv_service_type);
        ll_customer_employee = (LinearLayout) findViewById(R.id.ll_customer_employee);
        rl_customer = (RelativeLayout) findViewById(R.id.rl_customer);
        rl_customer.setOnClickListener(this);
        iv_customer_arrow = (ImageView) findViewById(R.id.iv_customer_arrow);
        tv_customer = (FontTextView) findViewById(R.id.tv_customer);
        rl_assign_to = (RelativeLayout) findViewById(R.id.rl_assign_to);
        rl_assign_to.setOnClickListener(this);
        iv_assign_to_arrow = (ImageView) findViewById(R.id.iv_assign_to_arrow);
        tv_assign_to = (FontTextView) findViewById(R.id.tv_assign_to);
        rl_type_details_top = (RelativeLayout) findViewById(R.id.rl_type_details_top);
        RelativeLayout rl_type_details = (RelativeLayout) findViewById(R.id.rl_type_details);
        ll_type_details = (LinearLayout) findViewById(R.id.ll_form_details);
        FontTextView tv_type_heading = (FontTextView) findViewById(R.id.tv_type_heading);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        btn_action = (FontButton) findViewById(R.id.btn_action);
        tv_status = (FontTextView)findViewById(R.id.tv_status);
        ImageView iv_notes = (ImageView)findViewById(R.id.iv_notes);
        iv_notes.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        rl_service_req_id = (RelativeLayout) findViewById(R.id.rl_service_req_id);
        rl_status = (RelativeLayout)findViewById(R.id.rl_status);
        tv_service_req_id = (FontTextView) findViewById(R.id.tv_service_req_id);
        ll_comments = (LinearLayout)findViewById(R.id.ll_comments);
        sv_container = (ScrollView)findViewById(R.id.sv_container);
        btn_action.setOnClickListener(this);
        rl_timeline_box = (RelativeLayout)findViewById(R.id.rl_timeline_box);
        FontTextView tv_title_timeline = (FontTextView)findViewById(R.id.tv_title_timeline);
        iv_priority_arrow = (ImageView)findViewById(R.id.iv_priority_arrow);
        spn_priority = (Spinner)findViewById(R.id.spn_priority);
        rl_priority = (RelativeLayout)findViewById(R.id.rl_priority);
        RelativeLayout rl_summary_box = (RelativeLayout)findViewById(R.id.rl_summary_box);
        FontTextView tv_summary = (FontTextView)findViewById(R.id.tv_summary);
        rl_cust_details_top = (RelativeLayout)findViewById(R.id.rl_cust_details_top);
        RelativeLayout rl_cust_details = (RelativeLayout)findViewById(R.id.rl_cust_details);
        ll_cust_details = (LinearLayout)findViewById(R.id.ll_cust_details);
        FontTextView tv_cust_heading = (FontTextView)findViewById(R.id.tv_cust_heading);
        rl_rating_review_view = (RelativeLayout)findViewById(R.id.rl_rating_review_view);
        RelativeLayout rl_rating_review_box = (RelativeLayout)findViewById(R.id.rl_rating_review_box);
        tv_review_msg = (FontTextView)findViewById(R.id.tv_review_msg);
        ll_rating = (LinearLayout)findViewById(R.id.ll_rating);
        tv_my_rating_review = (FontTextView)findViewById(R.id.tv_my_rating_review);
        tv_review_date = (FontTextView)findViewById(R.id.tv_review_date);

        // isBg picks the header background colour as the accent, otherwise the header slider
        // colour; both branches theme the same set of views, and only the colour source differs.
        if (application.getConfig().getUi().isBg()) {
            rl_service_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_customer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_assign_to.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_timeline_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_service_req_id.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_type_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_service_type_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_customer_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_priority_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_assign_to_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_type_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title_timeline.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_priority.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_summary_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_summary.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_cust_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_cust_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_stage_history.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_rating_review_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_my_rating_review.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            rl_service_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_customer.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_assign_to.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_type_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_service_type_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_customer_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_assign_to_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_type_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title_timeline.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_timeline_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_service_req_id.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_priority_arrow.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_priority.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_summary_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_summary.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_cust_details.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_cust_heading.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_stage_history.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_rating_review_box.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_my_rating_review.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        //prepare adapter for Spinner
        List<SpinnerFakeModel> fakeModels = new ArrayList<>();

        // Priority choices come from the config's task filters map, one row per entry in the map's
        // own iteration order, each row holding the entry's key and value. With no filters the
        // spinner gets no rows at all, not even the placeholder.
        if (application.getConfig() != null && application.getConfig().getTaskFilters() != null && application.getConfig().getTaskFilters().size() > 0) {
            // Row 0 is a localised select placeholder, so map entry n sits at spinner position
            // n+1; autoFillData relies on this offset when it restores a saved priority.
            fakeModels.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
            for (Map.Entry<?, ?> item : application.getConfig().getTaskFilters().entrySet()) {
                fakeModels.add(new SpinnerFakeModel(item.getKey().toString(), item.getValue().toString()));
            }
        }
        PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(fakeModels);
        spn_priority.setAdapter(prioritySpinnerAdapter);
        prioritySpinnerAdapter.notifyDataSetChanged();

        spn_priority.setSelection(0);

        // Edit mode: the title field gives way to a read-only summary, the create button becomes
        // update, and the notes icon follows the notes permission; the form stays hidden until the
        // type 3 response reaches autoFillData.
        if (serReqId != null) {
            et_title.setVisibility(View.GONE);
            nsv_summary.setVisibility(View.VISIBLE);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_service_request)));
            btn_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
            iv_notes.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.service_request_notes)));
            // Loads the existing request. The priority listener is not attached yet, so the
            // spinner position that autoFillData restores does not ask for a remark.
            process(3);
        } else {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_service_req)));
            btn_create.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)));
            // Create mode shows the empty form at once and hides the loader, stage button and
            // notes icon; the priority listener is attached straight away because nothing gets
            // auto-filled.
            rl_container.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
            btn_action.setVisibility(View.GONE);
            iv_notes.setVisibility(View.GONE);
            et_title.setVisibility(View.VISIBLE);
            nsv_summary.setVisibility(View.GONE);
            spnPriorityListner();
        }

        rl_timeline_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the audit history only when the last load returned entries.
                if (auditHistories != null && auditHistories.size() > 0)
                    stageHistoryDialog();
            }
        });

        iv_notes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 turns the remark dialog into a plain note form.
                sendRequestDialog(0);
            }
        });
    }

    /**
     * Installs the priority listener. Picking a real entry stores its key in priority and, in edit
     * mode, opens the type 2 remark dialog that sends the change. Picking the placeholder at
     * position 0 clears priority. A new listener replaces any earlier one, so calling this again
     * after each type 1 response leaves only one listener.
     */
    private void spnPriorityListner() {
        spn_priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                SpinnerFakeModel item = (SpinnerFakeModel) parent.getItemAtPosition(position);
                if (position != 0) {
                    priority = item.getKey();
                    // In create mode the picked priority is only kept, so that validate can add it
                    // to the create request.
                    if (serReqId != null)
                        sendRequestDialog(2);
                } else
                    priority = null;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Appends one inflated bubble per note to mainLL without clearing it first, so callers must
     * remove old views themselves, as autoFillData does. A null or empty list hides the container
     * instead.
     */
    private void buildNotesView(List<ExpenseComment> comments, LinearLayout mainLL) {
        if (comments != null && comments.size() > 0) {
            mainLL.setVisibility(View.VISIBLE);
            View wi = null;
            for (ExpenseComment comment : comments) {
                // Inflated with no parent, so the layout params of the outer box are set by hand
                // below.
                wi = LayoutInflater.from(baseActivity).inflate(R.layout.item_comment, null);
                LinearLayout ll_reff_inner_box = (LinearLayout) wi.findViewById(R.id.ll_reff_inner_box);
                FontTextView tv_comment_time = (FontTextView) wi.findViewById(R.id.tv_comment_time);
                FontBoldTextView tv_comment_desc = (FontBoldTextView) wi.findViewById(R.id.tv_comment_desc);
                LinearLayout ll_reff_outer_box = (LinearLayout) wi.findViewById(R.id.ll_reff_outer_box);
                FontTextView tv_date_time = (FontTextView) wi.findViewById(R.id.tv_date_time);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                // isLeft decides alignment: a left bubble keeps a 50 px gap on its right, a right
                // bubble keeps a 50 px gap on its left, and both sit 20 px below the previous
                // bubble.
                if (comment.isLeft()) {
                    lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    lp.rightMargin = 50;
                    lp.topMargin = 20;
                } else {
                    lp.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    lp.leftMargin = 50;
                    lp.topMargin = 20;
                }
                ll_reff_outer_box.setLayoutParams(lp);

                tv_comment_time.setText(comment.getAuthor() + "  " + "(" + comment.getCreator() + ")");
                tv_comment_desc.setText(comment.getMessage());
                // getDateTime goes to new Date, which reads it as milliseconds since the epoch,
                // and the result is formatted with the app's shared date format.
                tv_date_time.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(comment.getDateTime())));
                tv_date_time.setVisibility(View.VISIBLE);
                // Optional styling per note: tc is parsed as the text colour of both lines and bc
                // as the bubble background; a string that cannot be parsed makes Color.parseColor
                // throw.
                if (comment.getTc() != null) {
                    tv_comment_desc.setTextColor(Color.parseColor(comment.getTc()));
                    tv_comment_time.setTextColor(Color.parseColor(comment.getTc()));
                }

                if (comment.getBc() != null) {
                    ll_reff_inner_box.setBackgroundColor(Color.parseColor(comment.getBc()));
                }
                // ts sets the message size, and the header is two units smaller; for example ts 14
                // gives a 12 header over a 14 message.
                if (comment.getTs() != null) {
                    tv_comment_time.setTextSize(comment.getTs() - 2);
                    tv_comment_desc.setTextSize(comment.getTs());
                }
                mainLL.addView(wi);
            }
        } else {
            mainLL.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the full-screen audit history. If it is already showing, the call returns at once;
     * otherwise the one Dialog is reused, its layout is reset and every stage row is redrawn from
     * auditHistories.
     */
    private void stageHistoryDialog() {
        if(stageHistoryDialog != null && stageHistoryDialog.isShowing())
            return;

        if(stageHistoryDialog == null) {
            stageHistoryDialog = new Dialog(baseActivity);
            stageHistoryDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Setting the content again drops the views of any earlier opening, so the rows always
        // come from the current auditHistories.
        stageHistoryDialog.setContentView(R.layout.stage_history_view);
        stageHistoryDialog.show();

        // Copies the current window attributes and overrides only width and height, so the history
        // covers the whole screen.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = stageHistoryDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ImageView iv_back = (ImageView) stageHistoryDialog.findViewById(R.id.iv_back);
        FontBoldTextView tv_title = (FontBoldTextView) stageHistoryDialog.findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.audit_history)));
        LinearLayout ll_stages = (LinearLayout) stageHistoryDialog.findViewById(R.id.ll_stages);
        FontEditTextView et_comment = (FontEditTextView) stageHistoryDialog.findViewById(R.id.et_comment);
        View view_divider = stageHistoryDialog.findViewById(R.id.view_divider);

        // Same accent rule as the main form: the header background colour when isBg is set,
        // otherwise the slider colour.
        if (application.getConfig().getUi().isBg()) {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        }

        stageHistory(ll_stages);

        // Back only dismisses; the Dialog object is kept for the next opening.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stageHistoryDialog.dismiss();
            }
        });
    }


    /**
     * Clears ll_stage and adds one row per audit entry, showing the action, the optional message
     * and remark, who updated it and when; an empty or null list hides the container.
     */
    private void stageHistory(LinearLayout ll_stage) {
        ll_stage.removeAllViews();

        if(auditHistories != null && auditHistories.size() > 0) {
            ll_stage.setVisibility(View.VISIBLE);
            View view;
            for(OrderAuditHistory stage : auditHistories) {
                view = LayoutInflater.from(baseActivity).inflate(R.layout.stages_history_item, null);
                FontBoldTextView tv_stage = (FontBoldTextView) view.findViewById(R.id.tv_stage);
                FontTextView tv_remark = (FontTextView) view.findViewById(R.id.tv_remark);
                FontTextView tv_created_by = (FontTextView) view.findViewById(R.id.tv_created_by);
                FontTextView tv_time = (FontTextView) view.findViewById(R.id.tv_time);
                FontTextView tv_message = (FontTextView) view.findViewById(R.id.tv_message);
                View view_line_top = view.findViewById(R.id.view_line_top);
                View view_line_bottom = view.findViewById(R.id.view_line_bottom);
                ImageView iv_circle = (ImageView) view.findViewById(R.id.iv_circle);
                ImageView iv_time = (ImageView) view.findViewById(R.id.iv_time);
                LinearLayout ll_stage_data = (LinearLayout) view.findViewById(R.id.ll_stage_data);
                tv_stage.setText(stage.getAction());
                // Message and remark rows are hidden when null, so empty labels take no space.
                if(stage.getMsg() != null) {
                    tv_message.setText(stage.getMsg());
                    tv_message.setVisibility(View.VISIBLE);
                } else
                    tv_message.setVisibility(View.GONE);
                if(stage.getRemarks() != null) {
                    tv_remark.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.remark))+" : "+stage.getRemarks());
                    tv_remark.setVisibility(View.VISIBLE);
                }
                else
                    tv_remark.setVisibility(View.GONE);
                // Reads as the localised updated-by label, then the creator name with the creator
                // in parentheses.
                tv_created_by.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.updated_by))+" : "+stage.getCreatorName() + " (" + stage.getCreator() + ")");
                tv_time.setText(stage.getTime());
                if (application.getConfig().getUi().isBg()) {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    tv_stage.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    ll_stage_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    tv_stage.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    ll_stage_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                // Final copies so that the anonymous listener below uses this row's views and not
                // those of a later loop pass.
                final LinearLayout finalLlStageData = ll_stage_data;
                final View finalViewLineTop = view_line_top;
                final View finalViewLineBottom = view_line_bottom;
                // A row's height is only known after layout, so a one-shot global layout listener
                // sizes the connector lines at that point.
                ll_stage_data.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it runs once per row; the older
                        // removeGlobalOnLayoutListener name is used below Jelly Bean, where the
                        // newer method does not exist.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            finalLlStageData.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            finalLlStageData.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        // Each connector line is 4 px wide and half the measured row height, with
                        // integer division: a 121 px row gives two 60 px lines. Both lines share
                        // the same params object.
                        int height = finalLlStageData.getMeasuredHeight();
                        float calculate = (height / 2);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(4, (int) calculate);
                        lp.gravity = Gravity.CENTER_HORIZONTAL ;
                        finalViewLineTop.setLayoutParams(lp);
                        finalViewLineBottom.setLayoutParams(lp);
                    }
                });
                ll_stage.addView(view);
            }
        } else
            ll_stage.setVisibility(View.GONE);
    }

    // type: 0 = notes, 1 = reassign remark, 2 = priority remark
    private void sendRequestDialog(int type) {
        // One Dialog serves three uses picked by type. Type 0 sends a note. Type 1 sends the
        // reassignment picked in getEmployee, and type 2 sends the priority picked in the spinner,
        // each with an optional remark. A second call while the dialog is showing is ignored.
        if(notesDialog != null && notesDialog.isShowing())
            return;

        if(notesDialog == null) {
            notesDialog = new Dialog(baseActivity);
            notesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // Content is set on every opening, so the views found below are new, and the listeners set
        // here capture this call's type and comment field.
        notesDialog.setContentView(R.layout.dialog_notes);
        notesDialog.show();

        // Full screen width, with the height wrapped to the content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = notesDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);


        FontTextView tv_comments = (FontTextView) notesDialog.findViewById(R.id.tv_comments);
        FontEditTextView et_comment = (FontEditTextView) notesDialog.findViewById(R.id.et_comment);
        LinearLayout ll_cancel = (LinearLayout) notesDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_submit = (LinearLayout) notesDialog.findViewById(R.id.ll_submit);
        FontTextView tv_cancel = (FontTextView) notesDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_submit = (FontTextView) notesDialog.findViewById(R.id.tv_submit);

        // Only the labels change with type; types 1 and 2 share the optional-remark texts.
        if(type == 0) {
            tv_comments.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.notes)));
            et_comment.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_notes)));
            tv_submit.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.send)));
        } else if (type == 1) {
            tv_comments.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.remark)) + " (" + Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.optional)) + ")" );
            et_comment.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_remark_here)));
            tv_submit.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));
        } else if (type == 2){
            tv_comments.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.remark)) + " (" + Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.optional)) + ")" );
            et_comment.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.enter_remark_here)));
            tv_submit.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.update)));
        }

        // bg keeps the chosen accent, so the button label colour can be matched to it below.
        String bg;
        if (application.getConfig().getUi().isBg()) {
            bg = application.getConfig().getUi().getColors().getHeader().getBg();
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            bg = application.getConfig().getUi().getColors().getHeader().getSlider();
            ll_submit.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Labels are white on a dark accent and black on a light one, as decided by
        // Utils.isColorDark on the parsed accent.
        if (Utils.isColorDark(Color.parseColor(bg))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_submit.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_submit.setTextColor(Color.BLACK);
        }

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden while the comment field still has a window token, that
                // is, before the dialog goes away.
                hideKeyboardFrom(et_comment);
                notesDialog.dismiss();
                // A cancelled reassign or priority change reloads the ticket so the unsent choice
                // is dropped.
                if (type != 0) {
                    employee = null;
                    process(3);
                }
            }
        });

        // Each branch checks its own input and, when the check passes, starts the request; the
        // dialog stays open until onResponse dismisses it on success.
        ll_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                switch (type) {
                    case 0:
                        // A note must not be empty; text that is only whitespace still passes,
                        // because it is not trimmed.
                        if (!et_comment.getText().toString().isEmpty()) {
                            notes = new Notes();
                            notes.setNotes(et_comment.getText().toString());
                            process(6);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_note)), Toast.LENGTH_SHORT);
                        }
                        break;

                    case 1:
                        // Reassignment needs an employee with an id, which getEmployee sets; an
                        // empty remark is sent as null rather than as empty text.
                        if (employee != null && employee.getId() != null) {
                            if (!et_comment.getText().toString().isEmpty()) {
                                remarks = et_comment.getText().toString();
                            } else {
                                remarks = null;
                            }
                            process(9);
                            hideKeyboardFrom(et_comment);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_assign_to)), Toast.LENGTH_SHORT);
                        }
                        break;

                    case 2:
                        // A priority update needs a non-null priority from the spinner, and
                        // follows the same rule of sending an empty remark as null.
                        if (priority != null) {
                            if (!et_comment.getText().toString().isEmpty()) {
                                remarks = et_comment.getText().toString();
                            } else {
                                remarks = null;
                            }
                            process(8);
                            hideKeyboardFrom(et_comment);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_priority)), Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Hides the soft keyboard of the given view's window; nothing happens when the input method
     * service is not available.
     */
    private void hideKeyboardFrom(View email) {
        InputMethodManager imm =
                (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(email.getWindowToken(), 0);
    }


    /**
     * No entity is supplied for any request type.
     */
    @Override
    public Object getEntity(int what) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Logout, network-close and timeout notices are ignored by this dialog.
     */
    @Override
    public void onLogOut(int what) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Checks the create-mode input in order: a non-blank title, then a service type with an id,
     * then a customer with an id. The first failure shows its toast and stops. Priority and
     * assignee are optional and are added only when set; process(2) then sends the request.
     */
    private void validate() {
        if (et_title.getText().toString().trim().length() > 0) {
            if (formType != null && formType.getId() != null) {
                if (customer != null && customer.getId() != null) {
                    ticketRequestSend = new TicketRequestSend();
                    // The title is trimmed both for the check above and for the value sent.
                    ticketRequestSend.setTitle(et_title.getText().toString().trim());
                    ticketRequestSend.setServiceTypeId(formType.getId());
                    ticketRequestSend.setEmpCustomerId(customer.getId());

                    if (priority != null) {
                        ticketRequestSend.setPriority(priority);
                    }
                    if (employee != null && employee.getId() != null) {
                        ticketRequestSend.setAssignTo(employee.getId());
                    }
                    process(2);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_customer)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_type)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_enter_details)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Redraws the timeline with one row per entry, showing its time and its stage when present;
     * every row except the last shows the connector line below it.
     */
    private void timelineView(List<OrderTimeline> timelines) {
        ll_timeline.removeAllViews();
        if(timelines != null && timelines.size() > 0) {
            rl_timeline.setVisibility(View.VISIBLE);
            View view = null;
            int i = 1;
            for(OrderTimeline timeline : timelines) {
                view = LayoutInflater.from(baseActivity).inflate(R.layout.order_timeline_view, null);
                FontTextView tv_date = (FontTextView) view.findViewById(R.id.tv_date);
                FontTextView tv_status = (FontTextView) view.findViewById(R.id.tv_status);
                View view_line = view.findViewById(R.id.view_line);
                // i counts rows from 1, so it equals the size only on the last row; with three
                // entries, rows 1 and 2 show the line and row 3 does not.
                if(timelines.size() == i) {
                    view_line.setVisibility(View.GONE);
                } else
                    view_line.setVisibility(View.VISIBLE);
                tv_date.setText(timeline.getTime());
                if (timeline.getStage() != null) {
                    tv_status.setText(timeline.getStage());
                }
                i++;
                ll_timeline.addView(view);
            }
        } else {
            rl_timeline.setVisibility(View.GONE);
        }
    }

    /**
     * A single callback for every request started by process; requestType tells which request
     * answered. Progress indicators are cleared first for every type, on success or failure, and
     * each case then lets Utils.handleResponse decide whether the response can be used.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        baseActivity.genericLoaderClose();
        switch (requestType) {
            case 0:
                if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
                    // Type 0 only records the form id.
                    formId = ((EmpGetFormResponse) response).getId();
                }
                break;
            case 1:
                if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
                    // Type 1 replaces both picker lists with the server's lists for the current
                    // form type.
                    TicketCustEmpResponse ticketCustEmpResponses = (TicketCustEmpResponse) response;
                    customers.clear();
                    customers.addAll(ticketCustEmpResponses.getCustomers());
                    employees.clear();
                    employees.addAll(ticketCustEmpResponses.getEmployees());

                    // Ticks the already chosen customer and employee in the new lists by id, so
                    // the pickers open with them marked; only the first match is ticked.
                    if (customer != null && customers != null && customers.size() > 0) {
                        for (OrderFormOp op : customers) {
                            if (customer.getId() != null)
                                if (customer.getId().equals(op.getId())) {
                                    op.setSelected(true);
                                    break;
                                }
                        }
                    }

                    if (employee != null && employees != null && employees.size() > 0) {
                        for (OrderFormOp op : employees) {
                            if (employee.getId() != null)
                                if (employee.getId().equals(op.getId())) {
                                    op.setSelected(true);
                                    break;
                                }
                        }
                    }
                    spnPriorityListner();
                }
                break;

            case 2:
            case 5:
                // Create (2) and form update (5) end the same way: this dialog closes, then the
                // service request list is shown, or, when an empCustId was given, the detail
                // fragment's list is refreshed if that fragment exists.
                if (Utils.handleResponse(this, error, response, baseActivity, true, requestType) && response != null) {
                    if (instance != null && instance.isShowing()) {
                        // instance is cleared after dismissing, so this close happens only once.
                        instance.dismiss();
                        instance = null;
                    }
                    if(empCustId == null)
                        baseActivity.showServiceRequestFragment();
                    else {
                        if(baseActivity.empCustomerDetailFragment != null)
                            baseActivity.empCustomerDetailFragment.refreshEmpCustDetailsList();
                    }
                }
                break;

            case 3:
                if (Utils.handleResponse(this, error, response, baseActivity, requestType)) {
                    TicketGetResponse ticketGetResponse = (TicketGetResponse) response;
                    // Type 3 fills the whole form from the loaded request.
                    autoFillData(ticketGetResponse);
                }
                break;

            case 4:
            case 6:
            case 8:
            case 9:
                // Stage (4), note (6), priority (8) and reassign (9) updates end the same way. Any
                // open remark or status dialog is closed and set to null so that the next opening
                // builds a new one, the refresh flag is set, and the request is reloaded with type
                // 3.
                if (Utils.handleResponse(this, error, response, baseActivity, requestType) && response != null) {
                    if(notesDialog != null && notesDialog.isShowing()) {
                        notesDialog.dismiss();
                        notesDialog = null;
                    }
                    if(updateStatusDialog != null && updateStatusDialog.isShowing()) {
                        updateStatusDialog.dismiss();
                        updateStatusDialog = null;
                    }

                    Constants.REFRESH_DATA = true;
                    process(3);

                    // After a note is sent, the main scroll view moves to the bottom; posting
                    // defers this until the current UI work has finished.
                    if (requestType == 6) {
                        sv_container.post(new Runnable() {
                            @Override
                            public void run() {
                                sv_container.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });
                    }
                }
                break;

            case 7:
                // Type 7 fills the status dialog. pb_loader_stage and the other stage views are
                // assigned only in updateStatusDialog, so this case depends on that dialog having
                // been opened.
                pb_loader_stage.setVisibility(View.GONE);
                if (Utils.handleResponse(this, error, response, baseActivity, true, requestType)) {
                    StageGetResponse stageGetResponse = (StageGetResponse) response;
                    statusList.clear();
                    // When stages exist, the message and close icon are hidden and each stage's
                    // value is appended to stageNames, the list the spinner adapter holds, so
                    // notifyDataSetChanged shows them. When none exist, the no-stage message and a
                    // close icon are shown instead.
                    if (stageGetResponse.getData() != null && stageGetResponse.getData().size() > 0) {
                        tv_stage_error_msg.setVisibility(View.INVISIBLE);
                        ll_stage_container.setVisibility(View.VISIBLE);
                        iv_close.setVisibility(View.GONE);
                        statusList.addAll(stageGetResponse.getData());
                        for(KeyValue keyValue : statusList)
                            stageNames.add(keyValue.getValue());
                        customSpinnerAdapter.notifyDataSetChanged();
                    } else {
                        iv_close.setVisibility(View.VISIBLE);
                        tv_stage_error_msg.setVisibility(View.VISIBLE);
                        ll_stage_container.setVisibility(View.INVISIBLE);
                        tv_stage_error_msg.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_stage)));
                    }
                }
                break;
            default:
                break;
        }
    }


    /**
     * Adapter for the priority spinner over the rows built in onCreate; both the closed view and
     * the dropdown show each row's key, with row 0 in the hint colour as the placeholder.
     */
    public class PrioritySpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<SpinnerFakeModel> spinnerFakeModels;

        public PrioritySpinnerAdapter(List<SpinnerFakeModel> spinnerFakeModels) {
            this.spinnerFakeModels = spinnerFakeModels;
        }

        @Override
        public int getCount() {
            return spinnerFakeModels.size();
        }

        @Override
        public SpinnerFakeModel getItem(int position) {
            return spinnerFakeModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        /**
         * A new TextView is built on every call instead of reusing convertView; dropdown rows are
         * left-aligned on white.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel item = getItem(position);
            TextView rv = new TextView(baseActivity);
            rv.setPadding((int)baseActivity.getResources().getDimension(R.dimen.my_account_label), (int)baseActivity.getResources().getDimension(R.dimen.my_account_label), (int)baseActivity.getResources().getDimension(R.dimen.my_account_label), (int)baseActivity.getResources().getDimension(R.dimen.my_account_label));
            rv.setTextSize(15);
            rv.setGravity(Gravity.LEFT);
            rv.setText(item.getKey());
            if (position == 0)
                rv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                rv.setTextColor(Color.BLACK);
            rv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return rv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel item = getItem(position);
            // The closed spinner shows the selected key centred, with the same placeholder
            // colouring.
            TextView rv = new TextView(baseActivity);
            rv.setGravity(Gravity.CENTER);
            rv.setPadding((int)baseActivity.getResources().getDimension(R.dimen.my_account_label), (int)baseActivity.getResources().getDimension(R.dimen.my_account_label), (int)baseActivity.getResources().getDimension(R.dimen.my_account_label), (int)baseActivity.getResources().getDimension(R.dimen.my_account_label));
            rv.setTextSize(15);
            rv.setText(item.getKey());
            if (position == 0)
                rv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                rv.setTextColor(Color.BLACK);
            return rv;
        }
    }

    /**
     * Shows the rating stars, message and date of a request's feedback; null feedback leaves these
     * views unchanged. The stars are rebuilt on every call after the old ones are removed.
     */
    private void reviewRatingView(TicketGetResponse.Review feedbackData) {
        if(feedbackData != null) {
            ll_rating.removeAllViews();
            if(feedbackData.getRating() > 0) {
                ll_rating.setVisibility(View.VISIBLE);
                boolean fillStart  = true;
                // Five stars are added, filled up to the one that matches the rating: rating 3
                // fills stars 1 to 3 and leaves 4 and 5 empty. A rating that equals none of 1 to 5
                // leaves all five filled, and a rating of 0 or less hides the row.
                for (int i = 1; i <= 5; i++) {
                    View v = LayoutInflater.from(baseActivity).inflate(R.layout.image_view, null);
                    ImageView iv = (ImageView) v.findViewById(R.id.image_view);
                    // Each star gets an equal weight of the row, and its image is fixed at 70 by
                    // 70 px through its inflated layout params.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                    iv.getLayoutParams().height = 70;
                    iv.getLayoutParams().width = 70;
                    if (fillStart) {
                        iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_select));
                        if(feedbackData.getRating() == i)
                            fillStart = false;
                    }
                    else
                        iv.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.star_unselect));
                    ll_rating.addView(v, lp);
                }
            } else
                ll_rating.setVisibility(View.GONE);

            // The message and date rows are hidden when Utils.isNotEmpty rejects their text.
            if(Utils.isNotEmpty(feedbackData.getMessage())) {
                tv_review_msg.setVisibility(View.VISIBLE);
                tv_review_msg.setText(feedbackData.getMessage());
            } else
                tv_review_msg.setVisibility(View.GONE);

            if(Utils.isNotEmpty(feedbackData.getDate())) {
                tv_review_date.setVisibility(View.VISIBLE);
                tv_review_date.setText(feedbackData.getDate());
            } else
                tv_review_date.setVisibility(View.GONE);
        }
    }
    /**
     * Fills the form from a loaded request and locks the fields that cannot change after creation.
     * It rebuilds formType, customer and, when the request has an assignee, employee, so the
     * pickers and the remark dialog have ids to work with. It then sets editability from the
     * update permission and redraws the details, timeline, history, notes and feedback. Last, it
     * fetches the picker lists with process(1).
     */
    private void autoFillData(TicketGetResponse ticketGetResponse) {
        rl_container.setVisibility(View.VISIBLE);
        ll_ser_req_id.setVisibility(View.VISIBLE);
        tv_service_req_id.setText(String.valueOf(ticketGetResponse.getIden()));
        et_summary.setText(ticketGetResponse.getTitle());
        et_summary.setEnabled(false);
        // The summary is disabled but still scrollable, so a long title can be read in full.
        et_summary.setMovementMethod(new ScrollingMovementMethod());
        tv_service_type.setText(ticketGetResponse.getServiceFormTitle());
        tv_service_type.setTextColor(Color.BLACK);
        // formType is rebuilt from the response because process(1) at the end needs its id.
        formId = ticketGetResponse.getServiceFormId();
        formType = new FormType();
        formType.setId(formId);
        formType.setTitle(ticketGetResponse.getServiceFormTitle());
        tv_customer.setText(ticketGetResponse.getEmpCustomerTitle());
        tv_customer.setTextColor(Color.BLACK);
        // customer becomes a new object holding the title and id; the type 1 response ticks the
        // matching list entry by this id.
        customer = new OrderFormOp(ticketGetResponse.getEmpCustomerTitle(), ticketGetResponse.getEmpCustomerId());
        tv_assign_to.setText(ticketGetResponse.getAssignToTitle());
        tv_assign_to.setTextColor(Color.BLACK);

        if (application.getConfig() != null && application.getConfig().getTaskFilters() != null && application.getConfig().getTaskFilters().size() > 0) {
            // priority is looked up in the task filters map with the request's priority as the
            // key.
            priority = application.getConfig().getTaskFilters().get(ticketGetResponse.getPriority());
            // no listener while filling: a reload opens no remark (process(1) attaches it again)
            spn_priority.setOnItemSelectedListener(null);
            int count = 0;
            // Restores the spinner position by walking the map in the same order onCreate used to
            // build the rows. A priority equal to the second key is found at count 1 and selects
            // position 2; the +1 skips the placeholder. Nothing is selected when the priority is
            // null or matches no key.
            for (Map.Entry<?, ?> item : application.getConfig().getTaskFilters().entrySet()) {
                if(ticketGetResponse.getPriority() != null) {
                    if(ticketGetResponse.getPriority().equals(item.getKey().toString())) {
                        spn_priority.setSelection(count+1);
                    }
                    count++;
                }
            }
        }
        // When the request has no assignee, employee keeps whatever value it already had.
        if(ticketGetResponse.getAssignTo() != null)
            employee = new OrderFormOp(ticketGetResponse.getAssignToTitle(), ticketGetResponse.getAssignTo());

        boolean isEnabled = false;

        // A permission visibility of View.VISIBLE means the user may update. In that case assignee and priority become editable and the type detail fields below are built
        // editable.
        if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.service_request_update)) == View.VISIBLE) {
            // The assignee and priority controls follow the update permission, and the header
            // switches between update and details wording to match.
            iv_assign_to_arrow.setVisibility(View.VISIBLE);
            iv_priority_arrow.setVisibility(View.VISIBLE);
            rl_assign_to.setEnabled(true);
            rl_priority.setEnabled(true);
            spn_priority.setEnabled(true);
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_service_request)));
            isEnabled = true;
        } else {
            iv_assign_to_arrow.setVisibility(View.GONE);
            iv_priority_arrow.setVisibility(View.GONE);
            rl_assign_to.setEnabled(false);
            rl_priority.setEnabled(false);
            spn_priority.setEnabled(false);
            isEnabled = false;
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.ser_req_details)));
        }

        // Customer and employee details are always built read-only; the section is hidden when the
        // response has none.
        ll_cust_details.removeAllViews();
        if(ticketGetResponse.getEmpCustData() != null && !ticketGetResponse.getEmpCustData().isEmpty()) {
            rl_cust_details_top.setVisibility(View.VISIBLE);
            ll_cust_details.addView(formFieldsHelper.formFieldsView(ticketGetResponse.getEmpCustData(), false, "service/request", instance));
        } else {
            rl_cust_details_top.setVisibility(View.GONE);
        }
        ll_type_details.removeAllViews();
        // drawn even with no fields, so that the helper hands the save on to getFormFields
        ll_type_details.addView(formFieldsHelper.formFieldsView(ticketGetResponse.getData(), isEnabled, "service/request", instance));
        if (ticketGetResponse.getData() != null && !ticketGetResponse.getData().isEmpty()) {
            rl_type_details_top.setVisibility(View.VISIBLE);
        } else {
            rl_type_details_top.setVisibility(View.GONE);
        }
        // Status, timeline and history are refreshed from the response on every load.
        ll_customer_employee.setVisibility(View.VISIBLE);
        ll_status.setVisibility(View.VISIBLE);
        tv_status.setText(ticketGetResponse.getStage());
        timelineView(ticketGetResponse.getTimeline());
        // auditHistories is cleared and refilled, so the history reflects only the latest load;
        // without entries the box is disabled and its icon hidden.
        auditHistories.clear();

        if(ticketGetResponse.getAuditHistory() != null && ticketGetResponse.getAuditHistory().size() > 0) {
            auditHistories.addAll(ticketGetResponse.getAuditHistory());
            iv_stage_history.setVisibility(View.VISIBLE);
            rl_timeline_box.setEnabled(true);
        } else {
            iv_stage_history.setVisibility(View.GONE);
            rl_timeline_box.setEnabled(false);
        }

        // Old note bubbles are removed first because buildNotesView only appends.
        ll_comments.removeAllViews();
        buildNotesView(ticketGetResponse.getNotes(), ll_comments);

        // Title, customer, service type, id and status cannot be changed in edit mode, so their
        // pickers are disabled and their arrows hidden.
        et_title.setEnabled(false);
        rl_customer.setEnabled(false);
        rl_service_type.setEnabled(false);
        rl_service_req_id.setEnabled(false);
        rl_status.setEnabled(false);
        iv_service_type_arrow.setVisibility(View.GONE);
        iv_customer_arrow.setVisibility(View.GONE);

        // The stage change button shows only when the response marks a stage change as available.
        if(ticketGetResponse.isStageAvl()) {
            btn_action.setVisibility(View.VISIBLE);
        } else
            btn_action.setVisibility(View.GONE);

        // In the feedback section the header uses the reviewer text when it is present, otherwise
        // a localised default label.
        if(ticketGetResponse.getFeedbackData() != null) {
            rl_rating_review_view.setVisibility(View.VISIBLE);
            reviewRatingView(ticketGetResponse.getFeedbackData());
            if(Utils.isNotEmpty(ticketGetResponse.getFeedbackData().getReviewBy())) {
                tv_my_rating_review.setText(ticketGetResponse.getFeedbackData().getReviewBy());
            } else
                tv_my_rating_review.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.ticket_rating_review)));
        } else {
            rl_rating_review_view.setVisibility(View.GONE);
        }

        // The update button shows only when the user has the update permission.
        btn_create.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.service_request_update)));

        // Fetches the picker lists for this form type; that response also attaches the priority
        // listener again.
        process(1);
    }

    /**
     * Starts the server call for a request type, and each result returns to onResponse with the
     * same number. The fields each type sends must be set before the call: 2 and 5 send
     * ticketRequestSend, 4 sends Ids and remarks, 6 sends notes, 8 sends priority and remarks, 9
     * sends the employee id and remarks, and 1 sends the form type id.
     */
    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 2:
                // Blocking progress for the create call; onResponse clears it.
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketsCreate(instance, ticketRequestSend, application.getCurrentUser(), requestType);
                break;

            case 3:
                // The inline loader shows while the request loads.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getTickets(instance, application.getCurrentUser(), serReqId, requestType);
                break;

            case 5:
                // A form update sends the body built in getFormFields together with the request
                // id; no progress indicator is shown here.
                TrackAPIManager.getInstance().ticketUpdate(instance, ticketRequestSend, application.getCurrentUser(), serReqId, requestType);
                break;

            case 7:
                // Requires updateStatusDialog to have assigned pb_loader_stage first.
                pb_loader_stage.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketGetStage(instance, application.getCurrentUser(), serReqId, requestType);
                break;

            case 4:
                // The refresh flag is cleared before each stage, priority or reassign update, and
                // onResponse sets it again when the update succeeds.
                Constants.REFRESH_DATA = false;
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketStageUp(instance, application.getCurrentUser(), serReqId , Ids, remarks, requestType);
                break;

            case 6:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().ticketNotes(instance, notes, application.getCurrentUser(), serReqId, requestType);
                break;

            case 1:
                pb_loader.setVisibility(View.VISIBLE);
                // formType must be non-null here; getTaskType or autoFillData sets it.
                TrackAPIManager.getInstance().ticketCustEmp(instance, application.getCurrentUser(), formType.getId(), requestType);
                break;

            case 9:
                Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(View.VISIBLE);
                // employee must be non-null here; the reassign branch of the remark dialog checks
                // this before calling.
                TrackAPIManager.getInstance().ticketReassign(instance, application.getCurrentUser(), serReqId , employee.getId(), remarks, requestType);
                break;

            case 8:
                Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().ticketPriorityUpdate(instance, application.getCurrentUser(), serReqId , priority, remarks, requestType);
                break;
        }
    }

    /**
     * Routes clicks for the buttons and pickers bound in onCreate.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_action:
                updateStatusDialog();
                break;

            case R.id.btn_create:
                // In edit mode the dynamic form fields are validated and, if valid, the helper's
                // uploadS3 takes over, with the save continuing in getFormFields. In create mode
                // validate builds and sends the create request.
                if(serReqId != null) {
                    if(formFieldsHelper != null && formFieldsHelper.validate())
                        formFieldsHelper.uploadS3();
                }else
                    validate();
                break;

            case R.id.rl_assign_to:
                // Before the assignee picker opens, the entry matching the current employee's id
                // is ticked and the rest unticked; with no current employee the flags stay as they
                // were. Nothing opens while the list is empty, for example before the first type 1
                // response.
                if(employees != null && employees.size() > 0) {
                    for(OrderFormOp op : employees) {
                        if(employee != null && employee.getId() != null) {
                            if (employee.getId().equals(op.getId())) {
                                op.setSelected(true);
                            } else {
                                op.setSelected(false);
                            }
                        }
                    }
                    // Passes this dialog as the listener, with 2 for the employee list; the
                    // customer picker below passes 1.
                    baseActivity.showOrderFSelectDialog(employees, null, instance, 2);
                }
                break;

            case R.id.rl_customer:
                if(customers != null && customers.size() > 0)
                    baseActivity.showOrderFSelectDialog(customers, null, instance, 1);
                break;

            case R.id.rl_service_type:
                // Opens the service type chooser with the current formType and this dialog as
                // listener.
                baseActivity.showTaskTypeListDialog(instance,formType,"SERVICE","PUBLISHED");
                break;
        }
    }

    /**
     * Opens the stage change dialog. Its spinner starts with only the select placeholder, and
     * process(7) then fetches the stages, which the response appends to stageNames. Confirming
     * with a real stage stores its key in Ids and the remark in remarks, then sends process(4);
     * onResponse closes the dialog when that succeeds.
     */
    private void updateStatusDialog() {
        // Both lists are emptied at the start of every call.
        stageNames.clear();
        statusList.clear();
        if(updateStatusDialog != null && updateStatusDialog.isShowing())
            return;

        if(updateStatusDialog == null) {
            updateStatusDialog = new Dialog(baseActivity);
            updateStatusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        updateStatusDialog.setContentView(R.layout.dialog_update_status);
        updateStatusDialog.show();

        updateStatusDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        Spinner spn_status = (Spinner) updateStatusDialog.findViewById(R.id.spn_status);
        FontEditTextView et_comment = (FontEditTextView) updateStatusDialog.findViewById(R.id.et_comment);
        FontTextView tv_remark = (FontTextView) updateStatusDialog.findViewById(R.id.tv_remark);
        // These views are kept in fields because the type 7 response updates them after this
        // method has returned.
        ll_stage_container = (LinearLayout) updateStatusDialog.findViewById(R.id.ll_stage_container);
        pb_loader_stage = (ProgressBar) updateStatusDialog.findViewById(R.id.pb_loader_stage);
        tv_stage_error_msg = (FontLightTextView) updateStatusDialog.findViewById(R.id.tv_stage_error_msg);
        iv_close = (ImageView) updateStatusDialog.findViewById(R.id.iv_close);

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateStatusDialog.dismiss();
            }
        });

        tv_remark.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.remark)) + " (" + Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.optional)) + ")" );
        // Index 0 is the placeholder, which the confirm button below refuses.
        stageNames.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_stage)));

        if (statusList != null && statusList.size() > 0)
            for (KeyValue keyValue : statusList)
                stageNames.add(keyValue.getValue());

        // The adapter holds stageNames itself, so stages appended later by onResponse appear after
        // notifyDataSetChanged.
        customSpinnerAdapter = new CustomSpinnerAdapter(stageNames, 1);
        spn_status.setAdapter(customSpinnerAdapter);
        customSpinnerAdapter.notifyDataSetChanged();

        if (application.getConfig().getUi().isBg()) {
            spn_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            spn_status.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_comment.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        updateStatusDialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(spn_status.getSelectedItemPosition() != 0) {
                    // The spinner position minus one indexes statusList because of the
                    // placeholder: picking position 2 sends the key of statusList entry 1.
                    Ids = statusList.get(spn_status.getSelectedItemPosition() - 1).getKey();

                    // An empty remark is sent as null.
                    if (et_comment.getText().toString().length() > 0) {
                        remarks = et_comment.getText().toString();
                    } else {
                        remarks = null;
                    }

                    process(4);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_stage)), Toast.LENGTH_SHORT);
                }
            }
        });
        updateStatusDialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateStatusDialog.dismiss();
            }
        });
        // The stage fetch starts only after the views it will update have been assigned above.
        process(7);
    }

    /**
     * Takes over the save from the form helper and sends the collected field values as a form
     * update (type 5); with no values nothing is sent and the activity's generic loader is closed
     * instead.
     */
    @Override
    public void getFormFields() {
        if (formFieldsHelper.getValuesMap() != null && !formFieldsHelper.getValuesMap().isEmpty()) {
            ticketRequestSend = new TicketRequestSend();
            ticketRequestSend.setData(formFieldsHelper.getValuesMap());
            process(5);
        } else {
            baseActivity.genericLoaderClose();
        }
    }

    @Override
    public void getToAssign(Asset asset) {

    }

    /**
     * A new service type makes the earlier picks invalid. This fetches that type's customers and
     * employees with process(1) and shows the type title. It then resets customer, assignee and
     * priority to their hint texts and sets the spinner back to the placeholder.
     */
    @Override
    public void getTaskType(FormType formType) {
        this.formType = formType;
        process(1);
        tv_service_type.setText(formType.getTitle());
        tv_service_type.setTextColor(Color.BLACK);
        tv_customer.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select)));
        tv_customer.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        tv_assign_to.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select)));
        tv_assign_to.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        customer = null;
        employee = null;
        priority = null;
        spn_priority.setSelection(0);
        ll_customer_employee.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the picked customer; the label changes only when the pick has a name.
     */
    @Override
    public void getCustomer(OrderFormOp customer) {
        this.customer = customer;
        if(this.customer != null && this.customer.getName() != null) {
            tv_customer.setText(this.customer.getName());
            tv_customer.setTextColor(Color.BLACK);
        }
    }

    /**
     * Stores the picked assignee and shows its name. In edit mode the pick is sent at once through
     * the type 1 remark dialog, and cancelling that dialog drops the pick and reloads.
     */
    @Override
    public void getEmployee(OrderFormOp employee) {
        this.employee = employee;
        if(this.employee != null && this.employee.getName() != null) {
            tv_assign_to.setText(this.employee.getName());
            tv_assign_to.setTextColor(Color.BLACK);
            if(serReqId != null)
                sendRequestDialog(1);
        }
    }

    @Override
    public void getPlace(Place place) {

    }

    /**
     * Plain string adapter for the status spinner; it keeps the list it is given, not a copy, so
     * later changes to that list show after notifyDataSetChanged.
     */
    public class CustomSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<String> items;
        private int type;

        public CustomSpinnerAdapter(List<String> items, int type) {
            this.items = items;
            this.type = type;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public String getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Dropdown rows use left-aligned black text on white, padded with the vertical margin
         * dimension.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView rv = new TextView(baseActivity);
            rv.setPadding((int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            rv.setTextSize(15);
            rv.setGravity(Gravity.LEFT);
            rv.setText(items.get(position));
            rv.setTextColor(Color.BLACK);

            rv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return rv;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView rv = new TextView(baseActivity);
            rv.setGravity(Gravity.LEFT);
            rv.setTextSize(15);
            // Type 1 adds padding and a down arrow on the right of the closed view; any other type
            // draws plain text.
            if(type == 1) {
                rv.setPadding((int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int)baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
                rv. setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }

            rv.setText(items.get(position));
            // Position 0 is drawn in the hint colour as the placeholder.
            if (position == 0)
                rv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                rv.setTextColor(Color.BLACK);
            return rv;
        }
    }
}
