/*
 * Runs a full-screen editor in which a user creates, views, copies or edits one form of a given
 * kind (TASK, EXPENSE, SERVICE or ORDER). A form holds form fields, customer fields, broadcast
 * filters, feature toggles, notification groups, bulk additional fields, reminders and an attached
 * workflow. Start-up calls process(3) for the kind's filter setup. Its answer in onResponse either
 * shows an empty editor or, when a form id was given, calls process(2), whose answer feeds
 * autoFillData to fill every section. Each process code starts one API call that carries the same
 * code, and onResponse switches on it, so each request is paired with its result handling by
 * number. Child dialogs and adapters report back through the implemented listener methods; these
 * change the shared lists and maps that sendData later flattens into one EmpFormRequest.
 */
package com.cyrobex.track.dialog;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.adapter.FormFieldAdapter;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetReminder;
import com.cyrobex.track.api.listeners.OnMultipleKeys;
import com.cyrobex.track.api.listeners.OnSetFormField;
import com.cyrobex.track.api.listeners.OnWorkflowData;
import com.cyrobex.track.api.listeners.StartDragListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.EditItemTouchHelperCallback;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.BroadcastFilter;
import com.cyrobex.track.model.BroadcastFilters;
import com.cyrobex.track.model.BroadcastTags;
import com.cyrobex.track.model.FormFeature;
import com.cyrobex.track.model.FormListRequest;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.WorkFlowAuthentication;
import com.cyrobex.track.model.WorkflowSearch;
import com.cyrobex.track.request.EmpFormRequest;
import com.cyrobex.track.request.ReminderRequest;
import com.cyrobex.track.response.BroadcastFilterResponse;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own click listener, API callback and listener for field, reminder, workflow,
 * multi-select and drag events. Child dialogs and adapters are handed this dialog through instance
 * and call straight back into the methods below.
 */
public class CreateEmpFormDialog extends Dialog implements View.OnClickListener, APICallBack, OnGetReminder, OnMultipleKeys, OnSetFormField, OnWorkflowData,
        StartDragListener {

    /**
     * Host activity. The constructor casts the given context to it, so the dialog must be created
     * from a BaseActivity or the cast throws ClassCastException.
     */
    private BaseActivity baseActivity;
    private FontEditTextView et_title;
    private TrackApplication application;
    /**
     * Top-level form fields in display order. A conditional field lives in its parent's sub-field
     * list, not here. updateFieldOrder replaces this list object, which is why later changes hand
     * it to the adapter again through updateList.
     */
    private List<AddFormField> addFormFields = new ArrayList<AddFormField>();
    /**
     * Customer fields, kept the same way as addFormFields; their section is shown only for
     * SERVICE.
     */
    private List<AddFormField> addCustomerFields = new ArrayList<AddFormField>();
    /**
     * One adapter per list, built in onCreate on the two lists above and re-fed by updateList
     * whenever a list object is replaced.
     */
    private FormFieldAdapter addFormFieldsAdaptor, addCustomerFieldsAdaptor;
    private ImageView iv_add_form_field, iv_add_cust_field, iv_done, iv_arrow, iv_cust_preview, iv_form_preview;
    private FontButton btn_attach, btn_preview;
    private Spinner spn_type;
    private FontTextView tv_select_workflow, tv_type;
    private ProgressBar pb_loader;
    private LinearLayout ll_form_btn, ll_container, ll_features, ll_task_features, ll_filter_view, ll_noti_group, ll_bulk_addit_field;
    private FlowLayout ll_added_n_group, ll_added_bulk_addit,fl_reminder;
    private RelativeLayout rl_select_workflow, rl_add_reminder;
    /**
     * Two reusable input dialogs: each is created once, and its content is set again every time it
     * opens.
     */
    private Dialog addTagValueDialog, dialogBulkAdditField;
    /**
     * Setup answer of process(3). Its filter types drive the filter cards, the rebuild of saved
     * filters in filterView and the filter part of the request in sendData.
     */
    private BroadcastFilterResponse broadcastFilterResponse;
    /**
     * Action key from the server action button last tapped; process(1) sends it as the form's new
     * status.
     */
    private String status = null;
    /**
     * Id of the form to load. Null means create mode, which decides the layout in onCreate and
     * whether process(3)'s answer goes on to process(2).
     */
    private String formId;
    /**
     * Values typed or picked for a filter type that are not yet committed as a condition, keyed by
     * filter type. They are cleared after a successful Add.
     */
    private Map<String, List<String>> tagValues = new HashMap<>();
    /**
     * Committed filter conditions for each filter type. Each key holds the tag id, operation and
     * values used for the request. Each value holds the tag name and operation label shown on
     * screen.
     */
    private Map<String, Map<WorkFlowAuthentication, KeyValue>> tagsDetailsFull = new HashMap<>();
    /**
     * Request under construction. validate starts a new one, validationNext may set its workflow
     * id, and sendData fills the rest before process(0).
     */
    private EmpFormRequest empFormRequest;
    private AddFormFieldDialog addFormFieldDialog;
    /**
     * Form loaded by process(2); it stays null in create mode. Its edit flag decides read-only
     * mode, and its id is needed for status changes and feature-only saves.
     */
    private EmpGetFormResponse empGetFormResponse;
    private WorkflowSearchDialog workFlowSearchDialog;
    private WorkflowStagesDialog workFlowStagesDialog;
    /**
     * Currently picked workflow: either the one loaded with the form or the one chosen in the
     * search dialog.
     */
    private WorkflowSearch workFlowSearch;
    /**
     * Feature key mapped to its on/off state. Only keys that were toggled or loaded are present.
     * An empty map means no feature block is put in the request.
     */
    private Map<String, Boolean> taskFeatures = new HashMap<>();
    /**
     * Data type choices for the type spinner, with a placeholder at index 0, so list positions
     * match spinner positions one to one.
     */
    private List<KeyValue> dataType = new ArrayList<KeyValue>();
    /**
     * List-type form fields by unique id, handed to AddFormFieldDialog as the fields a condition
     * can refer to.
     */
    private Map<String, AddFormField> formConditions = new HashMap<>();
    private Map<String, AddFormField> customerConditions = new HashMap<>();
    /**
     * Card view of each filter type, keyed by type, filled as filterView draws the cards.
     */
    private Map<String, View> filterList = new HashMap<>();
    /**
     * Maps each unique id to its position within its own list, filled just before process(6). Form
     * positions and customer positions both start at 0.
     */
    private Map<String, Integer> fieldOrderIds = new HashMap<>();
    /**
     * Ids of the chosen notification groups. notificationGroupAttached rebuilds it whenever the
     * chips are redrawn, so it always matches what is shown.
     */
    private List<String> notiGroupIds = new ArrayList<>();
    /**
     * Cache of all notification groups returned by process(8); the request is made only while this
     * list is empty.
     */
    private List<KeyValue> ngList = new ArrayList<KeyValue>();
    /**
     * Extra field names for bulk tasks. Names are trimmed before they are stored and kept unique
     * by findSame.
     */
    private List<String> bulkAdditFields = new ArrayList<String>();
    private TextView header_title;
    /**
     * When true, the loaded form is shown editable and saved as a new form, because process(0)
     * drops the id from the request.
     */
    private boolean copy;
    private String apiType;
    /**
     * Accent colour string used for every selector and tint. It is set in onCreate and passed to
     * Color.parseColor throughout, so it must hold a colour that method can parse.
     */
    private String color;
    /**
     * Drag helpers for the two lists; requestDrag picks one by the list identifier.
     */
    private ItemTouchHelper itemTouchHelperForm, itemTouchHelperCust;
    /**
     * List-field update built by updateListField and sent by process(7).
     */
    private FormListRequest formListRequest;
    private LinearLayout ll_reminder;
    /**
     * Reminders keyed by reminder id. Saving a reminder whose id is already known replaces the
     * stored one instead of adding a second entry.
     */
    private Map<String, ReminderRequest> reminderRequestMap = new HashMap<>();
    /**
     * Self reference passed as listener and callback target. onResponse sets it to null after a
     * successful save.
     */
    private CreateEmpFormDialog instance = this;

    /**
     * Only stores the arguments and configures the window; no view exists yet. requestFeature must
     * run before any content is set, so it belongs here rather than after setContentView. apiType
     * is later compared with equals in many places, so it must not be null.
     */
    public CreateEmpFormDialog(Context context, String formId, String apiType, boolean copy) {
        super(context, R.style.full_screen_dialog_with_status_bar);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.formId = formId;
        this.apiType = apiType;
        this.copy = copy;
    }

    /**
     * Binds the views, builds both field lists with drag support, themes the controls, fires
     * process(3) and then chooses which sections show from formId and apiType. The form itself
     * arrives later through onResponse, so empGetFormResponse is still null here and every section
     * starts empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_create_form);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        // Clears the shared lists and maps before the adapters below are built on them.
        reset();
        FontButton field_order = (FontButton) findViewById(R.id.field_order);
        iv_cust_preview = (ImageView) findViewById(R.id.iv_cust_preview);
        iv_form_preview = (ImageView) findViewById(R.id.iv_form_preview);
        iv_cust_preview.setOnClickListener(instance);
        iv_form_preview.setOnClickListener(instance);
        tv_type = findViewById(R.id.tv_type);
        spn_type = findViewById(R.id.spn_type);
        ll_task_features = findViewById(R.id.ll_task_features);
        ll_features = findViewById(R.id.ll_features);
        ll_form_btn = findViewById(R.id.ll_form_btn);
        pb_loader = findViewById(R.id.pb_loader);
        ll_container = findViewById(R.id.ll_container);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        iv_done = findViewById(R.id.iv_done);
        View view_boarder = findViewById(R.id.view_boarder);
        header_title = findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        // Done stays hidden until the setup answer (create mode) or visibility (loaded form)
        // decides that saving is possible.
        iv_done.setVisibility(GONE);
        findViewById(R.id.header_home_logo).setOnClickListener(instance);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        RecyclerView lv_added_fields = findViewById(R.id.lv_added_fields);
        RelativeLayout rl_attach_workflow = findViewById(R.id.rl_attach_workflow);
        tv_select_workflow = findViewById(R.id.tv_select_workflow);
        FontTextView tv_attach_workflow = findViewById(R.id.tv_attach_workflow);
        rl_select_workflow = findViewById(R.id.rl_select_workflow);
        btn_attach = findViewById(R.id.btn_attach);
        btn_preview = findViewById(R.id.btn_preview);
        iv_arrow = findViewById(R.id.iv_arrow);
        RelativeLayout rl_form_field = findViewById(R.id.rl_form_field);
        RelativeLayout rl_cust_field = findViewById(R.id.rl_cust_field);
        iv_add_form_field = findViewById(R.id.iv_add_form_field);
        iv_add_cust_field = findViewById(R.id.iv_add_cust_field);
        RecyclerView lv_added_cust_fields = findViewById(R.id.lv_added_cust_fields);
        ll_filter_view = findViewById(R.id.ll_filter_view);
        ll_noti_group = findViewById(R.id.ll_noti_group);
        ImageView iv_add_ng = findViewById(R.id.iv_add_ng);
        ll_added_n_group = findViewById(R.id.ll_added_n_group);
        ll_bulk_addit_field = findViewById(R.id.ll_bulk_addit_field);
        ImageView iv_help_bulk_addit = findViewById(R.id.iv_help_bulk_addit);
        ImageView iv_add_bulk_addit = findViewById(R.id.iv_add_bulk_addit);
        ll_added_bulk_addit = findViewById(R.id.ll_added_bulk_addit);
        RelativeLayout rl_add_bulk_addit = findViewById(R.id.rl_add_bulk_addit);
        ImageView iv_help_ng = findViewById(R.id.iv_help_ng);
        RelativeLayout rl_add_ng = findViewById(R.id.rl_add_ng);
        ll_reminder = findViewById(R.id.ll_reminder);
        ImageView iv_reminder_help = findViewById(R.id.iv_reminder_help);
        fl_reminder = findViewById(R.id.fl_reminder);
        rl_add_reminder = findViewById(R.id.rl_add_reminder);
        ImageView iv_add_reminder = findViewById(R.id.iv_add_reminder);
        // Each field list gets a FormFieldAdapter plus an ItemTouchHelper built on its own
        // callback. requestDrag later starts drags through the helper that belongs to the list's
        // identifier.
        lv_added_fields.setHasFixedSize(true);
        lv_added_fields.setLayoutManager(new LinearLayoutManager(baseActivity));
        // empGetFormResponse is still null at this point; the loaded form reaches each adapter
        // later through editable() in autoFillData.
        addFormFieldsAdaptor = new FormFieldAdapter(baseActivity, addFormFields, "FORM", empGetFormResponse, instance, false);
        EditItemTouchHelperCallback callback = new EditItemTouchHelperCallback(addFormFieldsAdaptor);
        itemTouchHelperForm = new ItemTouchHelper(callback);
        itemTouchHelperForm.attachToRecyclerView(lv_added_fields);
        lv_added_fields.setAdapter(addFormFieldsAdaptor);
        lv_added_cust_fields.setHasFixedSize(true);
        lv_added_cust_fields.setLayoutManager(new LinearLayoutManager(baseActivity));
        addCustomerFieldsAdaptor = new FormFieldAdapter(baseActivity, addCustomerFields, "CUSTOMER", empGetFormResponse, instance, false);
        EditItemTouchHelperCallback callback1 = new EditItemTouchHelperCallback(addCustomerFieldsAdaptor);
        itemTouchHelperCust = new ItemTouchHelper(callback1);
        itemTouchHelperCust.attachToRecyclerView(lv_added_cust_fields);
        lv_added_cust_fields.setAdapter(addCustomerFieldsAdaptor);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        // Accent colour: the header background when the UI config's bg flag is set, otherwise the
        // slider colour.
        if (application.getConfig().getUi().isBg()) color = application.getConfig().getUi().getColors().getHeader().getBg();
        else color = application.getConfig().getUi().getColors().getHeader().getSlider();
        view_boarder.setBackgroundColor(Color.parseColor(color));
        et_title.setBackground(Utils.getSelectorDrawable(color));
        rl_select_workflow.setBackground(Utils.getSelectorDrawable(color));
        findViewById(R.id.ll_attach_workflow).setBackground(Utils.getSelectorDrawable(color));
        iv_arrow.setColorFilter(Color.parseColor(color));
        rl_form_field.setBackground(Utils.getSelectorDrawable(color));
        rl_cust_field.setBackground(Utils.getSelectorDrawable(color));
        iv_add_form_field.setColorFilter(Color.parseColor(color));
        iv_add_cust_field.setColorFilter(Color.parseColor(color));
        spn_type.setBackground(Utils.getSelectorDrawable(color));
        iv_cust_preview.setColorFilter(Color.parseColor(color));
        iv_form_preview.setColorFilter(Color.parseColor(color));
        iv_add_ng.setColorFilter(Color.parseColor(color));
        ll_added_n_group.setBackground(Utils.getSelectorDrawable(color));
        iv_add_bulk_addit.setColorFilter(Color.parseColor(color));
        ll_added_bulk_addit.setBackground(Utils.getSelectorDrawable(color));
        rl_add_ng.setBackground(Utils.getSelectorDrawable(color));
        rl_add_bulk_addit.setBackground(Utils.getSelectorDrawable(color));
        fl_reminder.setBackground(Utils.getSelectorDrawable(color));
        rl_add_reminder.setBackground(Utils.getSelectorDrawable(color));
        iv_add_reminder.setColorFilter(Color.parseColor(color));
        iv_done.setOnClickListener(instance);
        iv_help_ng.setOnClickListener(instance);
        iv_add_form_field.setOnClickListener(instance);
        iv_add_cust_field.setOnClickListener(instance);
        iv_help_bulk_addit.setOnClickListener(instance);
        rl_add_bulk_addit.setOnClickListener(instance);
        rl_add_ng.setOnClickListener(instance);
        rl_add_reminder.setOnClickListener(instance);
        iv_reminder_help.setOnClickListener(instance);
        // Customer fields start hidden and are shown again below only for SERVICE.
        rl_cust_field.setVisibility(GONE);
        // Starts the setup request now. The container stays hidden until its answer arrives in
        // onResponse under code 3.
        process(3);
        field_order.setOnClickListener(instance);
        // Reminders start hidden. They appear only for TASK, and only when the account has the
        // employee task reminder feature.
        ll_reminder.setVisibility(GONE);
        // Edit or copy mode. Here only the field-order button, the workflow row, the customer
        // fields and the reminder block are chosen by kind; titles and the remaining sections are
        // set later by visibility and autoFillData.
        if (formId != null) {
            if (apiType.equals("ORDER")) {
                field_order.setVisibility(VISIBLE);
                rl_attach_workflow.setVisibility(VISIBLE);
            } else if (apiType.equals("SERVICE")) {
                rl_attach_workflow.setVisibility(VISIBLE);
                rl_cust_field.setVisibility(VISIBLE);
                field_order.setVisibility(VISIBLE);
            } else if (apiType.equals("TASK")) {
                if (application.getCurrentUser().getAccount().getFeatures().isEmployeeTaskReminder()) {
                    ll_reminder.setVisibility(VISIBLE);
                }
                rl_attach_workflow.setVisibility(GONE);
                if (copy) field_order.setVisibility(GONE);
                else field_order.setVisibility(VISIBLE);
            } else {
                field_order.setVisibility(VISIBLE);
                rl_attach_workflow.setVisibility(GONE);
            }
        } else {
            field_order.setVisibility(GONE);
            ll_noti_group.setVisibility(GONE);
            ll_bulk_addit_field.setVisibility(GONE);
            if (apiType.equals("TASK")) {
                rl_attach_workflow.setVisibility(GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_form)));
                // Passing null draws the empty placeholder and leaves notiGroupIds empty.
                notificationGroupAttached(ll_added_n_group, null);
                bulkAdditFieldView();
                if (application.getCurrentUser().getAccount().getFeatures().isEmployeeTaskReminder()) {
                    ll_reminder.setVisibility(VISIBLE);
                    buildReminderView(true);
                }
            } else if (apiType.equals("EXPENSE")) {
                rl_attach_workflow.setVisibility(GONE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_expense_type)));
            } else if (apiType.equals("SERVICE")) {
                rl_cust_field.setVisibility(VISIBLE);
                rl_attach_workflow.setVisibility(VISIBLE);
                btn_preview.setVisibility(VISIBLE);
                btn_attach.setVisibility(GONE);
                btn_preview.setBackgroundColor(Color.LTGRAY);
                btn_preview.setTextColor(Color.DKGRAY);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_service_type)));
            } else if (apiType.equals("ORDER")) {
                rl_attach_workflow.setVisibility(VISIBLE);
                header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_order_form)));
            }
        }
        // Builds the feature toggles with no loaded form and no chosen key, so no feature enters
        // taskFeatures until the user taps its toggle.
        taskFeaturesView(empGetFormResponse, null);
        // ORDER labels the workflow as optional, matching validationNext, which saves an ORDER
        // form without a workflow but refuses a SERVICE form without one.
        if (apiType.equals("ORDER"))
            tv_attach_workflow.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attach_workflow)) + " (" + Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.optional)) + ")");
        else if (apiType.equals("SERVICE"))
            tv_attach_workflow.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attach_workflow)));
        rl_select_workflow.setOnClickListener(instance);
        btn_preview.setOnClickListener(instance);
        btn_attach.setOnClickListener(instance);
    }

    /**
     * Opens the field editor, either for a new field (item and pos null) or for an existing one.
     * Any editor already open is dismissed first, so only one exists. The editor is read-only when
     * a loaded form is not editable, and it gets the condition map that matches the list named by
     * uniqueId.
     */
    private void showAddFormFieldDialog(AddFormField item, Integer pos, String uniqueId) {
        if (addFormFieldDialog != null) {
            addFormFieldDialog.dismiss();
            addFormFieldDialog = null;
        }
        boolean read = false;
        if (empGetFormResponse != null) read = !empGetFormResponse.isEdit();
        if (uniqueId.equals("FORM"))
            addFormFieldDialog = new AddFormFieldDialog(baseActivity, item, pos, read, uniqueId, instance, formConditions, apiType);
        else addFormFieldDialog = new AddFormFieldDialog(baseActivity, item, pos, read, uniqueId, instance, customerConditions, apiType);
        addFormFieldDialog.show();
    }

    /**
     * Empties the field lists, filter state, data types, features, condition maps and order map.
     * Notification groups, bulk fields, reminders and the cached group list are not touched here.
     */
    private void reset() {
        addFormFields.clear();
        addCustomerFields.clear();
        tagValues.clear();
        tagsDetailsFull.clear();
        filterList.clear();
        dataType.clear();
        taskFeatures.clear();
        formConditions.clear();
        customerConditions.clear();
        fieldOrderIds.clear();
    }

    /**
     * Handles every click registered with instance, switching on the view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.field_order:
                // Rebuilds the position map. For 3 form fields and 2 customer fields the ids map
                // to 0, 1, 2 and 0, 1, giving 5 entries. If a unique id is repeated, the later
                // entry overwrites the earlier one, the count falls short of 5 and nothing is
                // sent.
                fieldOrderIds.clear();
                for (int i = 0; i < addFormFields.size(); i++) fieldOrderIds.put(addFormFields.get(i).getUniqueId(), i);
                for (int i = 0; i < addCustomerFields.size(); i++) fieldOrderIds.put(addCustomerFields.get(i).getUniqueId(), i);
                if ((addFormFields.size() + addCustomerFields.size()) == fieldOrderIds.size()) process(6);
                break;
            case R.id.header_home_logo:
                dismiss();
                break;
            case R.id.iv_form_preview:
                baseActivity.showFormPreviewDialog(empGetFormResponse.getData());
                break;
            case R.id.iv_cust_preview:
                baseActivity.showFormPreviewDialog(empGetFormResponse.getEmpCustData());
                break;
            case R.id.btn_preview:
                if (workFlowSearch != null) showWorkflowStagesDialog();
                break;
            case R.id.btn_attach:
                // Attaching asks for confirmation first. On Yes, process(5) attaches the picked
                // workflow to the saved form, and its answer reloads the form.
                ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        if (workFlowSearch != null && workFlowSearch.getId() != null) process(5);
                        else GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_valid_workflow)),
                                Toast.LENGTH_SHORT);
                    }

                    @Override
                    public void onNo() {

                    }
                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attached_workflow_update)), null).show(baseActivity.getSupportFragmentManager(),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                break;
            case R.id.iv_done:
                // A copy is always fully validated. For a loaded form that is not editable, Done
                // sends the reduced feature update only when the kind has configured features; in
                // every other case the normal validation path runs.
                if (copy) validate();
                else {
                    if (empGetFormResponse != null && !empGetFormResponse.isEdit()) {
                        if ((apiType.equals("TASK") && application.getConfig().getCustomer().getFormFeatures() != null) || (apiType.equals("SERVICE") &&
                                application.getConfig().getCustomer().getServiceFormFeatures() != null)) sendData(true);
                        else validate();
                    } else validate();
                }
                break;
            case R.id.iv_help_ng:
                AndroidUtils.popUpWindow(findViewById(R.id.iv_help_ng), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.notification_group_hint)),
                        baseActivity, application, 0);
                break;
            case R.id.iv_add_form_field:
                showAddFormFieldDialog(null, null, "FORM");
                break;
            case R.id.iv_add_cust_field:
                showAddFormFieldDialog(null, null, "CUSTOMER");
                break;
            case R.id.iv_help_bulk_addit:
                AndroidUtils.popUpWindow(findViewById(R.id.iv_help_bulk_addit), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.bulk_task_additional_field_hint)),
                        baseActivity, application, 0);
                break;
            case R.id.rl_add_bulk_addit:
                dialogBulkAdditField();
                break;
            case R.id.rl_select_workflow:
                showWorkflowListDialog();
                break;
            case R.id.rl_add_ng:
                // The group list is fetched only once. The process(8) answer stores it in ngList
                // and opens the chooser; later taps open the chooser directly, with notiGroupIds
                // as the current choice.
                if (ngList == null || ngList.isEmpty()) process(8);
                else
                    baseActivity.showMultipleValueDialog(ngList, notiGroupIds, instance, new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.notification_group)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.notification_group))));
                break;
            case R.id.rl_add_reminder:
                // The reminder option flags are cleared first, and the list of reminder types
                // already used is passed to the dialog.
                if (application.getConfig().getCustomer().getReminder() != null) {
                    refreshList();
                    baseActivity.showReminderDialog(application.getConfig().getCustomer().getReminder(), instance, null, getSelectedType());
                }
                break;
        }
    }

    /**
     * Resets the selected flag on every audience and channel option of the reminder config, so no
     * marks from an earlier dialog remain on those objects.
     */
    private void refreshList() {
        if (application.getConfig().getCustomer().getReminder().getAudience() != null) {
            for (KeyValue keyValue : application.getConfig().getCustomer().getReminder().getAudience()) keyValue.setSelected(false);
        }
        if (application.getConfig().getCustomer().getReminder().getChannels() != null) {
            for (KeyValue keyValue : application.getConfig().getCustomer().getReminder().getChannels()) keyValue.setSelected(false);
        }
    }

    /**
     * Shows the section and redraws the bulk field chips from a snapshot of bulkAdditFields. Each
     * chip's remove button asks for confirmation, then deletes that name and redraws. With no
     * names, a grey placeholder text is shown instead.
     */
    private void bulkAdditFieldView() {
        ll_added_bulk_addit.removeAllViews();
        ll_bulk_addit_field.setVisibility(VISIBLE);
        if (bulkAdditFields != null && !bulkAdditFields.isEmpty()) {
            List<String> additFields = new ArrayList<>();
            additFields.addAll(bulkAdditFields);
            for (String data : additFields) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(data);
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                ll_added_bulk_addit.addView(view);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                bulkAdditFields.remove(data);
                                bulkAdditFieldView();
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + data, null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            FontTextView emptyText = new FontTextView(baseActivity);
            emptyText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.bulk_task_additional_field_empty_placeholder)));
            emptyText.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setPadding(15, 5, 15, 5);
            emptyText.setTextSize(15);
            // Height is 40 dp converted to pixels. On a screen with density 2.0 that is 80 px;
            // with density 1.33 the product 53.2 is cut to 53 by the cast.
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            emptyText.setLayoutParams(layoutParams);
            ll_added_bulk_addit.addView(emptyText);
        }
    }

    /**
     * Lists the type of each stored reminder in map iteration order. An empty map gives an empty
     * list, never null.
     */
    private List<String> getSelectedType() {
        List<String> selectedReminder = new ArrayList<>();
        if (reminderRequestMap != null && !reminderRequestMap.isEmpty()) {
            for (Map.Entry<String, ReminderRequest> map : reminderRequestMap.entrySet()) selectedReminder.add(map.getValue().getType());
        }
        return selectedReminder;
    }

    /**
     * Redraws the reminder chips from a snapshot of reminderRequestMap. canEdit shows or hides the
     * remove buttons and picks the empty text. Tapping a chip reopens the reminder dialog with
     * that reminder, whatever canEdit is.
     */
    private void buildReminderView(boolean canEdit) {
        fl_reminder.removeAllViews();
        fl_reminder.setVisibility(VISIBLE);
        if (reminderRequestMap != null && !reminderRequestMap.isEmpty()) {
            Map<String, ReminderRequest> reminderTemp = new HashMap<>();
            reminderTemp.putAll(reminderRequestMap);
            for (Map.Entry<String, ReminderRequest> map : reminderTemp.entrySet()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                ReminderRequest reminders = map.getValue();
                tv_geo_title.setText(reminders.getTypeLabel());
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                if (canEdit) iv_remove_geo.setVisibility(VISIBLE);
                else iv_remove_geo.setVisibility(GONE);
                fl_reminder.addView(view);
                tv_geo_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (application.getConfig().getCustomer().getReminder() != null) {
                            refreshList();
                            baseActivity.showReminderDialog(application.getConfig().getCustomer().getReminder(), instance, reminders, getSelectedType());
                        }
                    }
                });
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                reminderRequestMap.remove(reminders.getId());
                                // Redraws with the same canEdit value the chips were built with.
                                buildReminderView(canEdit);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + reminders.getTypeLabel(), null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
            // The add button hides once the number of stored reminders equals the number of
            // configured types. With 3 types and 3 reminders it is gone; with 2 it shows. Counts
            // are compared here, not the types themselves.
            if (application.getConfig().getCustomer().getReminder().getTypes().size() == reminderTemp.size()) rl_add_reminder.setVisibility(GONE);
            else rl_add_reminder.setVisibility(VISIBLE);
        } else {
            FontTextView emptyText = new FontTextView(baseActivity);
            if (canEdit) emptyText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_reminder_added)));
            else emptyText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data)));
            emptyText.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setPadding(15, 5, 15, 5);
            emptyText.setTextSize(15);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            emptyText.setLayoutParams(layoutParams);
            fl_reminder.addView(emptyText);
        }
    }

    /**
     * Reuses one plain Dialog for entering a bulk field name, and returns at once if it is already
     * showing. setContentView runs on every open, so the views and listeners below are fresh each
     * time and no text from an earlier open remains.
     */
    private void dialogBulkAdditField() {
        if (dialogBulkAdditField != null && dialogBulkAdditField.isShowing()) return;
        if (dialogBulkAdditField == null) {
            dialogBulkAdditField = new Dialog(baseActivity);
            dialogBulkAdditField.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogBulkAdditField.setContentView(R.layout.dialog_notification_type);
        dialogBulkAdditField.show();
        LinearLayout ll_cancel = (LinearLayout) dialogBulkAdditField.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = (LinearLayout) dialogBulkAdditField.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) dialogBulkAdditField.findViewById(R.id.tv_cancel);
        FontTextView tv_add = (FontTextView) dialogBulkAdditField.findViewById(R.id.tv_add);
        AutoValidationEditText et_type = (AutoValidationEditText) dialogBulkAdditField.findViewById(R.id.et_type);
        View view_divider = dialogBulkAdditField.findViewById(R.id.view_divider);
        Spinner spn_list = (Spinner) dialogBulkAdditField.findViewById(R.id.spn_list);
        FontBoldTextView tv_heading = (FontBoldTextView) dialogBulkAdditField.findViewById(R.id.tv_heading);
        tv_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_bulk_task_additional_field)));
        et_type.setInputType(InputType.TYPE_CLASS_TEXT);
        et_type.setBackground(Utils.getSelectorDrawable(color));
        spn_list.setBackground(Utils.getSelectorDrawable(color));
        view_divider.setBackgroundColor(Color.parseColor(color));
        ll_add.setBackground(Utils.cornerBtn(color));
        ll_cancel.setBackground(Utils.cornerBtn(color));
        // Button text is white on a dark accent colour and black otherwise, for contrast.
        if (color != null && Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogBulkAdditField.dismiss();
            }
        });
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before both the empty check and the duplicate check, so "
                // Size " and "Size" count as the same name and a name of only spaces is refused.
                if (!et_type.getText().toString().trim().isEmpty()) {
                    if (!findSame(et_type.getText().toString().trim())) {
                        bulkAdditFields.add(et_type.getText().toString().trim());
                        bulkAdditFieldView();
                        // The keyboard is hidden only while the activity's content view exists,
                        // before this dialog is dismissed.
                        if (baseActivity.findViewById(android.R.id.content) != null) {
                            ((InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        dialogBulkAdditField.dismiss();
                    } else
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.same_element_already_exists)), Toast.LENGTH_SHORT);
                } else
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.element_can_not_empty)), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Exact, case-sensitive match against the stored names, so "size" and "Size" are different. A
     * null or empty list finds nothing.
     */
    private boolean findSame(String typeVal) {
        if (bulkAdditFields == null || bulkAdditFields.isEmpty()) return false;
        for (String data : bulkAdditFields) {
            if (typeVal.equals(data)) return true;
        }
        return false;
    }

    /**
     * Rebuilds the feature toggles and the taskFeatures map. For TASK it also fills the data type
     * spinner from config, or hides it when the config has no types; SERVICE uses the service
     * feature list. When time is set, that key is turned on and every other key off. Otherwise
     * states come from the loaded form's feature map, where a missing key counts as off.
     */
    private void taskFeaturesView(EmpGetFormResponse empGetFormResponse, String time) {
        ll_task_features.removeAllViews();
        ll_task_features.setBackground(Utils.getSelectorDrawable(color));
        taskFeatures.clear();
        List<FormFeature> formFeatures = new ArrayList<>();
        if (apiType != null && apiType.equals("TASK") && application.getConfig().getCustomer().getFormFeatures() != null) {
            formFeatures.addAll(application.getConfig().getCustomer().getFormFeatures());
            // dataType is rebuilt only on the TASK path. For other kinds it stays empty, so
            // validate skips the type check and sendData leaves the data type out.
            dataType.clear();
            if (application.getConfig().getCustomer().getFormDataType() != null && !application.getConfig().getCustomer().getFormDataType().isEmpty()) {
                tv_type.setVisibility(VISIBLE);
                spn_type.setVisibility(VISIBLE);
                dataType.add(new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type))));
                dataType.addAll(application.getConfig().getCustomer().getFormDataType());
                ObjectSpinnerAdapter dataSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<>(dataType), baseActivity, 5);
                spn_type.setAdapter(dataSpinnerAdapter);
                dataSpinnerAdapter.notifyDataSetChanged();
                // Every key that matches moves the selection; with unique keys that is a single
                // move. A saved type missing from the config leaves the placeholder selected.
                if (empGetFormResponse != null && Utils.isNotEmpty(empGetFormResponse.getDataType())) {
                    int pos = 0;
                    for (KeyValue data : dataType) {
                        if (data.getKey().equals(empGetFormResponse.getDataType())) spn_type.setSelection(pos);
                        pos++;
                    }
                }
            } else {
                tv_type.setVisibility(GONE);
                spn_type.setVisibility(GONE);
            }
        } else if (apiType != null && apiType.equals("SERVICE") && application.getConfig().getCustomer().getServiceFormFeatures() != null)
            formFeatures.addAll(application.getConfig().getCustomer().getServiceFormFeatures());
        if (!formFeatures.isEmpty()) {
            ll_features.setVisibility(VISIBLE);
            for (FormFeature feature : formFeatures) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.task_form_feature_item, null);
                FontTextView tv_left_text = view.findViewById(R.id.tv_left_text);
                ImageView iv_right = view.findViewById(R.id.iv_right);
                ImageView iv_help = view.findViewById(R.id.iv_help);
                if (time != null) {
                    if (time.equals(feature.getKey())) {
                        feature.setSelected(true);
                        taskFeatures.put(feature.getKey(), true);
                        iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_on));
                    } else {
                        feature.setSelected(false);
                        taskFeatures.put(feature.getKey(), false);
                        iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_off));
                    }
                } else if (empGetFormResponse != null && empGetFormResponse.getFeature() != null && !empGetFormResponse.getFeature().isEmpty()) {
                    // Boolean.TRUE.equals treats a missing or null entry as off, without unboxing
                    // a null.
                    boolean tb = Boolean.TRUE.equals(empGetFormResponse.getFeature().get(feature.getKey()));
                    if (tb) iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_on));
                    else iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_off));
                    feature.setSelected(tb);
                    taskFeatures.put(feature.getKey(), tb);
                }
                if (feature.getHint() != null) {
                    iv_help.setVisibility(VISIBLE);
                    iv_help.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AndroidUtils.popUpWindow(v, feature.getHint(), baseActivity, application, 0);
                        }
                    });
                } else iv_help.setVisibility(GONE);
                // A tap flips the feature's own flag. For SERVICE, turning a feature on rebuilds
                // the whole list with that key as time, so enabling B while A is on leaves only B
                // on. Turning a feature off never rebuilds.
                iv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (feature.isSelected()) {
                            iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_off));
                            feature.setSelected(false);
                        } else {
                            iv_right.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.tb_on));
                            feature.setSelected(true);
                            if (apiType != null && apiType.equals("SERVICE")) taskFeaturesView(empGetFormResponse, feature.getKey());
                        }
                        // Still runs after a rebuild, putting the same true value that the rebuild
                        // already stored.
                        taskFeatures.put(feature.getKey(), feature.isSelected());
                    }
                });
                tv_left_text.setText(feature.getValue());
                ll_task_features.addView(view);
            }
        } else ll_features.setVisibility(GONE);
    }

    /**
     * Asks for confirmation of the status change picked in buttonView. Only Yes calls process(1),
     * which reads the status field set just before this call.
     */
    private void confirmDialog() {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                process(1);
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,
                baseActivity.getResources().getString(R.string.confirm_to_proceed)), null).show(baseActivity.getSupportFragmentManager(),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Copies a loaded form into every section. Each field and sub-field gets its server id as its
     * unique id, each sub-field gets a link to its parent, and list-type top-level fields become
     * condition targets. broadcastFilterResponse must already be set; on first load the order
     * process(3) then process(2) ensures this.
     */
    private void autoFillData(EmpGetFormResponse empGetFormResponse) {
        ll_container.setVisibility(VISIBLE);
        // A copy gets the saved title with a suffix, so "Visit" becomes "Visit - copy".
        if (copy) et_title.setText(empGetFormResponse.getTitle() + " - copy");
        else et_title.setText(empGetFormResponse.getTitle());
        // Puts the cursor after the last character of the title.
        et_title.setSelection(et_title.getText().length());
        taskFeaturesView(empGetFormResponse, null);
        if (empGetFormResponse.getData() != null && !empGetFormResponse.getData().isEmpty()) {
            iv_form_preview.setVisibility(VISIBLE);
            formConditions.clear();
            for (AddFormField data : empGetFormResponse.getData()) {
                data.setUniqueId(data.getId());
                // Only top-level fields of type list are registered as condition targets;
                // sub-fields are not scanned.
                if (data.getFieldType().getType().equals("list")) formConditions.put(data.getId(), data);
                if (data.getSubFields() != null && !data.getSubFields().isEmpty()) {
                    for (AddFormField subField : data.getSubFields()) {
                        subField.setUniqueId(subField.getId());
                        subField.setAddFormField(data);
                    }
                }
            }
            addFormFields.clear();
            addFormFields.addAll(empGetFormResponse.getData());
            addFormFieldsAdaptor.editable(empGetFormResponse);
            addFormFieldsAdaptor.notifyDataSetChanged();
        }
        if (empGetFormResponse.getEmpCustData() != null && !empGetFormResponse.getEmpCustData().isEmpty()) {
            iv_cust_preview.setVisibility(VISIBLE);
            customerConditions.clear();
            for (AddFormField data : empGetFormResponse.getEmpCustData()) {
                data.setUniqueId(data.getId());
                if (data.getFieldType().getType().equals("list")) customerConditions.put(data.getId(), data);
                if (data.getSubFields() != null && !data.getSubFields().isEmpty()) {
                    for (AddFormField subField : data.getSubFields()) {
                        subField.setUniqueId(subField.getId());
                        subField.setAddFormField(data);
                    }
                }
            }
            addCustomerFields.clear();
            addCustomerFields.addAll(empGetFormResponse.getEmpCustData());
            addCustomerFieldsAdaptor.editable(empGetFormResponse);
            addCustomerFieldsAdaptor.notifyDataSetChanged();
        }
        boolean canEdit = empGetFormResponse.isEdit();
        // A copy is always editable, whatever the server's edit flag says.
        if (copy) canEdit = true;
        visibility(canEdit);
        // Server actions are shown for a loaded form, never for a copy.
        if (empGetFormResponse.getActions() != null && !empGetFormResponse.getActions().isEmpty() && !copy) {
            buttonView(empGetFormResponse.getActions());
            ll_form_btn.setVisibility(VISIBLE);
        } else {
            ll_form_btn.setVisibility(GONE);
            ll_form_btn.removeAllViews();
        }
        // A saved workflow is shown with its preview, and attach stays disabled until getWorkFlow
        // receives a pick with a different id.
        if (apiType != null && apiType.equals("ORDER") || apiType != null && apiType.equals("SERVICE") || apiType != null && apiType.equals("TASK")) {
            if (empGetFormResponse.getWorkFlow() != null) {
                workFlowSearch = empGetFormResponse.getWorkFlow();
                tv_select_workflow.setText(workFlowSearch.getTitle());
                tv_select_workflow.setTextColor(Color.BLACK);
                btn_preview.setVisibility(VISIBLE);
                btn_attach.setEnabled(false);
            }
        }
        // Rebuilds the stored filter conditions from the form before drawing the filter cards.
        filterView(broadcastFilterResponse.getData(), canEdit, empGetFormResponse);
        // These lists are refilled from the form below for TASK, and stay empty for the other
        // kinds.
        notiGroupIds.clear();
        ngList.clear();
        bulkAdditFields.clear();
        if (apiType.equals("TASK")) {
            List<KeyValue> savedGroups = new ArrayList<>();
            if (empGetFormResponse.getNotificationGroups() != null && !empGetFormResponse.getNotificationGroups().isEmpty()) {
                // Keys are group ids and values are their labels. They become the chips, and their
                // ids start the chooser's selection.
                for (Map.Entry<?, ?> map : empGetFormResponse.getNotificationGroups().entrySet()) {
                    savedGroups.add(new KeyValue(map.getKey().toString(), map.getValue().toString()));
                    notiGroupIds.add(map.getKey().toString());
                }
            }
            // Draws the saved groups. This clears notiGroupIds and then adds the same ids again
            // from savedGroups.
            notificationGroupAttached(ll_added_n_group, savedGroups);
            if (empGetFormResponse.getAddFields() != null && !empGetFormResponse.getAddFields().isEmpty()) bulkAdditFields.addAll(empGetFormResponse.getAddFields());
            bulkAdditFieldView();
        } else {
            ll_noti_group.setVisibility(GONE);
            ll_bulk_addit_field.setVisibility(GONE);
        }
        // Saved reminders get their display label from the configured types. A reminder whose type
        // is not configured is left out, and so is every reminder when the config has no types.
        // With no saved reminders the map is not cleared.
        if (empGetFormResponse.getReminders() != null && !empGetFormResponse.getReminders().isEmpty()) {
            reminderRequestMap.clear();
            if (application.getConfig().getCustomer().getReminder() != null && application.getConfig().getCustomer().getReminder().getTypes() != null) {
                for (ReminderRequest data : empGetFormResponse.getReminders()) {
                    for (KeyValue keyValue : application.getConfig().getCustomer().getReminder().getTypes()) {
                        if (data.getType().equals(keyValue.getKey())) {
                            data.setTypeLabel(keyValue.getValue());
                            reminderRequestMap.put(data.getId(), data);
                            break;
                        }
                    }
                }
            }
        }
        buildReminderView(canEdit);
    }

    /**
     * Switches the editing controls and the header title by canEdit and apiType. In view mode,
     * Done stays visible only when the kind has configured features, because those (with groups
     * and bulk fields) are what sendData(true) can still send.
     */
    private void visibility(boolean canEdit) {
        if (canEdit) {
            rl_add_reminder.setVisibility(VISIBLE);
            iv_add_form_field.setVisibility(VISIBLE);
            iv_add_cust_field.setVisibility(VISIBLE);
            if (apiType.equals("TASK")) {
                if (copy) header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_form)));
                else header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_form)));
            } else if (apiType.equals("EXPENSE")) header_title.setText(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.update_expense_type)));
            else if (apiType.equals("SERVICE") || apiType.equals("ORDER")) {
                tv_select_workflow.setEnabled(true);
                rl_select_workflow.setEnabled(true);
                btn_attach.setVisibility(VISIBLE);
                iv_arrow.setVisibility(VISIBLE);
                if (apiType.equals("ORDER")) header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_order_form)));
                else if (apiType.equals("SERVICE"))
                    header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_service_type)));
            }
            iv_done.setVisibility(VISIBLE);
            spn_type.setEnabled(true);
        } else {
            rl_add_reminder.setVisibility(GONE);
            iv_add_form_field.setVisibility(GONE);
            iv_add_cust_field.setVisibility(GONE);
            // Only the title is made non-focusable here; the add icons above are hidden, and the
            // field lists get the form through their adapters.
            et_title.setFocusable(false);
            if (apiType.equals("TASK")) header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.form_detail)));
            else if (apiType.equals("EXPENSE")) header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.expense_detail)));
            else if (apiType.equals("ORDER") || apiType.equals("SERVICE")) {
                tv_select_workflow.setEnabled(false);
                rl_select_workflow.setEnabled(false);
                btn_attach.setVisibility(GONE);
                iv_arrow.setVisibility(GONE);
                if (apiType.equals("ORDER")) header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.order_detail)));
                else if (apiType.equals("SERVICE")) header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.service_type_detail)));
            }
            if ((apiType.equals("TASK") && application.getConfig().getCustomer().getFormFeatures() != null) || (apiType.equals("SERVICE") &&
                    application.getConfig().getCustomer().getServiceFormFeatures() != null)) iv_done.setVisibility(VISIBLE);
            else iv_done.setVisibility(GONE);
            spn_type.setEnabled(false);
        }
    }

    /**
     * Adds one button per server action: the key is the status to set and the value is the label.
     * A tap stores the key in status and asks for confirmation; nothing happens when the key or
     * the loaded form's id is null.
     */
    private void buttonView(Map<String, String> actions) {
        ll_form_btn.removeAllViews();
        if (actions != null && actions.size() > 0) {
            for (Map.Entry<String, String> button : actions.entrySet()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.fom_button_view, null);
                FontButton btn = (FontButton) view.findViewById(R.id.btn);
                btn.setText(button.getValue().toString());
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (button.getKey() != null && empGetFormResponse.getId() != null) {
                            status = button.getKey().toString();
                            confirmDialog();
                        }
                    }
                });
                ll_form_btn.addView(view);
            }
        }
    }

    /**
     * Starts a new request object, then checks that the title is not empty. When data types exist,
     * it also checks that a real type is chosen and not the placeholder at position 0.
     */
    private void validate() {
        empFormRequest = new EmpFormRequest();
        if (!et_title.getText().toString().isEmpty()) {
            if (!dataType.isEmpty()) {
                if (spn_type.getSelectedItemPosition() != 0) validationNext();
                else GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_pl_sl_type)), Toast.LENGTH_SHORT);
            } else validationNext();
        } else GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
    }

    /**
     * Needs at least one top-level form field. SERVICE must end with a workflow id, taken first
     * from the loaded form and otherwise from the pick. ORDER sets the id the same way but also
     * saves without one. Other kinds send no workflow id.
     */
    private void validationNext() {
        if (addFormFields != null && addFormFields.size() > 0) {
            if ((apiType != null && apiType.equals("ORDER")) || (apiType != null && apiType.equals("SERVICE"))) {
                boolean isDone = true;
                if (apiType != null && apiType.equals("SERVICE")) {
                    // A loaded form's saved workflow wins over a new pick, so replacing it goes
                    // through the attach button and process(5), not through saving.
                    if (empGetFormResponse != null && empGetFormResponse.getWorkFlow() != null && empGetFormResponse.getWorkFlow().getId() != null)
                        empFormRequest.setWorkFlowId(empGetFormResponse.getWorkFlow().getId());
                    else if (workFlowSearch != null && workFlowSearch.getId() != null) empFormRequest.setWorkFlowId(workFlowSearch.getId());
                    else {
                        isDone = false;
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_valid_workflow)),
                                Toast.LENGTH_SHORT);
                    }
                } else {
                    if (empGetFormResponse != null && empGetFormResponse.getWorkFlow() != null && empGetFormResponse.getWorkFlow().getId() != null)
                        empFormRequest.setWorkFlowId(empGetFormResponse.getWorkFlow().getId());
                    else if (workFlowSearch != null && workFlowSearch.getId() != null) empFormRequest.setWorkFlowId(workFlowSearch.getId());
                }
                if (isDone) sendData(false);
            } else sendData(false);
        } else
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.please_add_form_field)), Toast.LENGTH_SHORT);
    }

    /**
     * Flattens a field tree depth-first into addFormFieldList, each field before its sub-fields: A
     * with sub-fields B and C, followed by D, gives [A, B, C, D]. Type, entity id and field id are
     * copied out of the field type. Then the parent link, sub-form and field type are set to null
     * on the same objects held in the lists, so after this those fields no longer carry a field
     * type.
     */
    private List<AddFormField> getFormList(List<AddFormField> formList, List<AddFormField> addFormFieldList) {
        if (formList != null && !formList.isEmpty()) {
            for (AddFormField data : formList) {
                if (data.getFieldType() != null) {
                    data.setType(data.getFieldType().getType());
                    data.setEntityId(data.getFieldType().getKey());
                    if (data.getFieldType().getSelectedVal() != null) data.setFieldId(data.getFieldType().getSelectedVal().getKey());
                }
                data.setAddFormField(null);
                data.setSubForm(null);
                data.setFieldType(null);
                addFormFieldList.add(data);
                // getSubFields is called without a null check here, so every field reaching this
                // line must have a non-null sub-field list.
                if (!data.getSubFields().isEmpty()) getFormList(data.getSubFields(), addFormFieldList);
            }
        }
        return addFormFieldList;
    }

    /**
     * Returns the stored reminders as a list for the request, skipping null values. The display
     * label is cleared on the stored objects first, so it is not sent.
     */
    private List<ReminderRequest> getReminder() {
        List<ReminderRequest> req = new ArrayList<>();
        if (reminderRequestMap != null && !reminderRequestMap.isEmpty()) {
            for (Map.Entry<String, ReminderRequest> map : reminderRequestMap.entrySet()) {
                ReminderRequest val = map.getValue();
                if (val != null) {
                    val.setTypeLabel(null);
                    req.add(val);
                }
            }
        }
        return req;
    }

    /**
     * With isFeature false, fills empFormRequest from every section and calls process(0). With
     * isFeature true, builds a new request holding only the id, feature states, notification
     * groups and bulk fields. That request is sent only when some feature state exists and a
     * loaded form id is known.
     */
    private void sendData(boolean isFeature) {
        if (!isFeature) {
            // The id makes this an update; process(0) removes it again for a copy.
            if (empGetFormResponse != null && empGetFormResponse.getId() != null) empFormRequest.setId(empGetFormResponse.getId());
            empFormRequest.setTitle(et_title.getText().toString().trim());
            empFormRequest.setType(apiType);
            List<AddFormField> formFields = getFormList(addFormFields, new ArrayList<>());
            if (formFields != null && !formFields.isEmpty()) empFormRequest.setData(formFields);
            List<AddFormField> customFields = getFormList(addCustomerFields, new ArrayList<>());
            if (customFields != null && !customFields.isEmpty()) empFormRequest.setEmpCustData(customFields);
            // Filter conditions become a map from type to a list of (tag id, values, operation).
            // Only types present in the setup data with at least one condition are written. With
            // no conditions at all, the filter is left unset.
            if (broadcastFilterResponse != null && broadcastFilterResponse.getData() != null && broadcastFilterResponse.getData().size() > 0) {
                if (tagsDetailsFull != null && tagsDetailsFull.size() > 0) {
                    Map<String, List<BroadcastFilter>> filter = new HashMap<>();
                    for (BroadcastFilters data : broadcastFilterResponse.getData()) {
                        Map<WorkFlowAuthentication, KeyValue> tagAuth = tagsDetailsFull.get(data.getType());
                        if (tagAuth != null && tagAuth.size() > 0) {
                            List<BroadcastFilter> result = new ArrayList<>();
                            for (Map.Entry<WorkFlowAuthentication, KeyValue> entry : tagAuth.entrySet()) {
                                WorkFlowAuthentication auth = entry.getKey();
                                if (auth != null) result.add(new BroadcastFilter(auth.getTagId(), auth.getValues(), auth.getOperation()));
                            }
                            filter.put(data.getType(), result);
                        }
                    }
                    empFormRequest.setFilter(filter);
                }
            }
            List<ReminderRequest> reminders = getReminder();
            if (reminders != null && !reminders.isEmpty()) empFormRequest.setReminders(reminders);
            if (!taskFeatures.isEmpty()) empFormRequest.setFeature(taskFeatures);
            // The position indexes dataType directly, because both hold the placeholder at index
            // 0; validate has already ruled out position 0.
            if (!dataType.isEmpty()) empFormRequest.setDataType(dataType.get(spn_type.getSelectedItemPosition()).getKey());
            if (notiGroupIds != null && !notiGroupIds.isEmpty()) empFormRequest.setNotificationGroups(notiGroupIds);
            if (bulkAdditFields != null && !bulkAdditFields.isEmpty()) empFormRequest.setAddFields(bulkAdditFields);
            process(0);
        } else {
            if (!taskFeatures.isEmpty() && empGetFormResponse != null && empGetFormResponse.getId() != null) {
                empFormRequest = new EmpFormRequest();
                empFormRequest.setId(empGetFormResponse.getId());
                empFormRequest.setFeature(taskFeatures);
                if (notiGroupIds != null && !notiGroupIds.isEmpty()) empFormRequest.setNotificationGroups(notiGroupIds);
                if (bulkAdditFields != null && !bulkAdditFields.isEmpty()) empFormRequest.setAddFields(bulkAdditFields);
                process(0);
            }
        }
    }

    /**
     * Every answer arrives here with the code that was passed to process. Each branch acts only
     * when Utils.handleResponse returns true, and most then stop on a null body.
     */
    @Override
    public void onResponse(GenericResponse data, APIError error, int requestCode) {
        switch (requestCode) {
            case 0:
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(this, error, data, baseActivity, requestCode)) {
                    if (data == null) return;
                    // instance is cleared after dismissing, so the dialog must not be used again
                    // after a successful save.
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    // After saving, opens the list screen that matches the form kind.
                    if (apiType.equals("TASK")) baseActivity.showEmpFormTaskFragment();
                    else if (apiType.equals("EXPENSE")) baseActivity.showEmpFormExpenseFragment();
                    else if (apiType.equals("SERVICE")) baseActivity.showEmpFormServiceFragment();
                    else if (apiType.equals("ORDER")) baseActivity.showEmpFormOrderFragment();
                }
                break;
            // Codes 1, 5, 6 and 7 each change the stored form. On success they set the shared
            // refresh flag and reload the form through process(2), which refills the screen
            // through autoFillData.
            case 1:
                pb_loader.setVisibility(GONE);
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(this, error, data, baseActivity, requestCode)) {
                    Constants.REFRESH_DATA = true;
                    if (data == null) return;
                    process(2);
                }
                break;
            case 2:
                pb_loader.setVisibility(GONE);
                if (Utils.handleResponse(this, error, data, baseActivity, requestCode)) {
                    // Stores the loaded form and fills the screen; every reload after a status,
                    // workflow, order or list-field change runs through here too.
                    empGetFormResponse = (EmpGetFormResponse) data;
                    autoFillData(empGetFormResponse);
                }
                break;
            case 3:
                // On a failed setup only the loader is hidden; the editor container stays as it
                // was.
                if (!Utils.handleResponse(this, error, data, baseActivity, requestCode) || data == null) {
                    pb_loader.setVisibility(GONE);
                    break;
                }
                broadcastFilterResponse = (BroadcastFilterResponse) data;
                // Edit or copy mode loads the form next. Create mode shows an empty editable
                // screen with its filter cards right away.
                if (formId != null) process(2);
                else {
                    ll_container.setVisibility(VISIBLE);
                    pb_loader.setVisibility(GONE);
                    iv_done.setVisibility(VISIBLE);
                    filterView(broadcastFilterResponse.getData(), true, null);
                }
                break;
            case 5:
                pb_loader.setVisibility(GONE);
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(this, error, data, baseActivity, requestCode)) {
                    Constants.REFRESH_DATA = true;
                    if (data == null) return;
                    process(2);
                }
                break;
            case 6:
                pb_loader.setVisibility(GONE);
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(this, error, data, baseActivity, requestCode)) {
                    Constants.REFRESH_DATA = true;
                    if (data == null) return;
                    process(2);
                }
                break;
            case 7:
                pb_loader.setVisibility(GONE);
                Utils.hideProgress(baseActivity);
                if (Utils.handleResponse(this, error, data, baseActivity, requestCode)) {
                    Constants.REFRESH_DATA = true;
                    if (data == null) return;
                    process(2);
                }
                break;
            case 8:
                pb_loader.setVisibility(GONE);
                if (!Utils.handleResponse(this, error, data, baseActivity, requestCode) || data == null) break;
                // Replaces the cached list, so later taps open the chooser without a new request.
                KeyValueResponse keyValueResponse = (KeyValueResponse) data;
                ngList.clear();
                ngList.addAll(keyValueResponse.getData());
                baseActivity.showMultipleValueDialog(ngList, notiGroupIds, instance, new KeyValue(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.notification_group)), Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.notification_group))));
                break;
        }
    }

    /**
     * Starts one API call per code with this dialog as callback. Codes 0, 5, 6 and 7 show a
     * blocking progress, codes 1, 2 and 8 show the inline loader, and code 3 shows neither. Code 4
     * has no branch, so it does nothing.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                // A copy is sent without an id, unlike an update, which carries the loaded form's
                // id.
                if (copy && empFormRequest != null) empFormRequest.setId(null);
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empCreateForm(instance, empFormRequest, application.getCurrentUser(), requestCode);
                break;
            case 1:
                // Cleared here and set again by onResponse only on success.
                Constants.REFRESH_DATA = false;
                pb_loader.setVisibility(VISIBLE);
                // Sends the key held in status for the loaded form.
                TrackAPIManager.getInstance().formUpdateStatus(instance, application.getCurrentUser(), empGetFormResponse.getId(), status, requestCode);
                break;
            case 2:
                pb_loader.setVisibility(VISIBLE);
                // Reloads by formId, which stays the id given at construction.
                TrackAPIManager.getInstance().empGetForm(instance, application.getCurrentUser(), formId, requestCode);
                break;
            case 3:
                TrackAPIManager.getInstance().formInit(instance, application.getCurrentUser(), apiType, requestCode);
                break;
            case 5:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Reads the picked workflow's id; the Yes handler in onClick checks it before
                // calling.
                TrackAPIManager.getInstance().formWorkflowAttach(instance, application.getCurrentUser(), formId, workFlowSearch.getId(), requestCode);
                break;
            case 6:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Sends the position map built in onClick.
                TrackAPIManager.getInstance().fieldOrder(instance, application.getCurrentUser(), fieldOrderIds, requestCode);
                break;
            case 7:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().updateListForm(instance, formListRequest, application.getCurrentUser(), requestCode);
                break;
            case 8:
                pb_loader.setVisibility(VISIBLE);
                TrackAPIManager.getInstance().ngSearchList(instance, application.getCurrentUser(), requestCode);
                break;
        }
    }

    /**
     * First turns the loaded form's saved filters into entries of tagsDetailsFull, looking up each
     * tag's name and operation label in the setup data; an entry with no match keeps a null name
     * or label. Then draws one card per filter type, with a tag spinner, a condition spinner,
     * pending values and the committed conditions, all disabled when canEdit is false.
     */
    private void filterView(List<BroadcastFilters> broadcastFilters, boolean canEdit, EmpGetFormResponse response) {
        if (response != null && response.getFilter() != null && !response.getFilter().isEmpty() && broadcastFilterResponse != null) {
            for (Map.Entry<String, List<BroadcastFilter>> map : response.getFilter().entrySet()) {
                Map<WorkFlowAuthentication, KeyValue> tagAuth = new HashMap<>();
                List<BroadcastFilter> details = map.getValue();
                for (BroadcastFilters data1 : broadcastFilterResponse.getData()) {
                    // Saved filters whose type has no matching setup type are dropped.
                    if (data1.getType().equals(map.getKey().toString()) && details != null) {
                        for (BroadcastFilter data2 : details) {
                            KeyValue keyValue = new KeyValue();
                            for (BroadcastTags tag : data1.getTags()) {
                                if (data2.getTagId().equals(tag.getId())) {
                                    keyValue.setKey(tag.getName());
                                    break;
                                }
                            }
                            for (KeyValue condition : data1.getOperations()) {
                                if (data2.getOperation().equals(condition.getKey())) {
                                    keyValue.setValue(condition.getValue());
                                    break;
                                }
                            }
                            tagAuth.put(new WorkFlowAuthentication(data2.getTagId(), data2.getOperation(), data2.getValues()), keyValue);
                        }
                        // Stored per type, replacing any earlier entry for that type.
                        tagsDetailsFull.put(map.getKey().toString(), tagAuth);
                    }
                }
            }
        }
        ll_filter_view.removeAllViews();
        if (broadcastFilters != null && broadcastFilters.size() > 0) {
            ll_filter_view.setVisibility(VISIBLE);
            for (BroadcastFilters data : broadcastFilters) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.form_filter_view, null);
                FontBoldTextView tv_filter_title = (FontBoldTextView) view.findViewById(R.id.tv_filter_title);
                LinearLayout ll_added_filter = (LinearLayout) view.findViewById(R.id.ll_added_filter);
                LinearLayout ll_add_filter = (LinearLayout) view.findViewById(R.id.ll_add_filter);
                Spinner spn_tags = (Spinner) view.findViewById(R.id.spn_tags);
                Spinner spn_condition = (Spinner) view.findViewById(R.id.spn_condition);
                FlowLayout ll_add_tag_value = (FlowLayout) view.findViewById(R.id.ll_add_tag_value);
                RelativeLayout rl_add_tag_value = (RelativeLayout) view.findViewById(R.id.rl_add_tag_value);
                ImageView iv_add_icon = (ImageView) view.findViewById(R.id.iv_add_icon);
                FontButton btn_add = (FontButton) view.findViewById(R.id.btn_add);
                filterList.put(data.getType(), view);
                spn_tags.setBackground(Utils.getSelectorDrawable(color));
                spn_condition.setBackground(Utils.getSelectorDrawable(color));
                rl_add_tag_value.setBackground(Utils.getSelectorDrawable(color));
                ll_add_tag_value.setBackground(Utils.getSelectorDrawable(color));
                ll_add_filter.setBackground(Utils.getSelectorDrawable(color));
                iv_add_icon.setColorFilter(Color.parseColor(color));
                tv_filter_title.setText(data.getType() + " (" + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + ")");
                List<BroadcastTags> tagList = new ArrayList<BroadcastTags>();
                // "12345" marks the placeholder entry at position 0
                tagList.add(0, new BroadcastTags("12345", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag))));
                tagList.addAll(data.getTags());
                // The tag list and the condition list both start with a placeholder, so a selected
                // condition position p maps to operations index p - 1: position 2 picks the second
                // operation.
                SpinnerDataAdapter tagAdapter = new SpinnerDataAdapter(new ArrayList<Object>(tagList), 0, canEdit);
                spn_tags.setAdapter(tagAdapter);
                tagAdapter.notifyDataSetChanged();
                List<KeyValue> conditionList = new ArrayList<KeyValue>();
                conditionList.add(0, new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition)),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_condition))));
                conditionList.addAll(data.getOperations());
                SpinnerDataAdapter conditionAdapter = new SpinnerDataAdapter(new ArrayList<Object>(conditionList), 1, canEdit);
                spn_condition.setAdapter(conditionAdapter);
                conditionAdapter.notifyDataSetChanged();
                // Shows any pending values already held for this type.
                buildValueData(ll_add_tag_value, data.getType());
                if (!canEdit) {
                    btn_add.setVisibility(GONE);
                    spn_tags.setEnabled(false);
                    spn_condition.setEnabled(false);
                    rl_add_tag_value.setVisibility(GONE);
                }
                rl_add_tag_value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position 0 is the placeholder, so a value can be added only after a real
                        // tag is chosen.
                        if (spn_tags.getSelectedItemPosition() != 0)
                            tagValuesDialog(tagList.get(spn_tags.getSelectedItemPosition()), ll_add_tag_value, data.getType());
                        else
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
                    }
                });
                // Draws the committed conditions and removes their tags from tagList, so a tag
                // already used cannot be picked again.
                stagesView(ll_added_filter, data.getType(), canEdit, tagAdapter, tagList, ll_add_filter, data.getTags());
                btn_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (spn_tags.getSelectedItemPosition() != 0) {
                            if (spn_condition.getSelectedItemPosition() != 0) {
                                // A condition needs a real tag, a real operation and at least one
                                // pending value.
                                if (tagValues != null && tagValues.get(data.getType()) != null && tagValues.get(data.getType()).size() > 0) {
                                    // The values are copied, so clearing the pending list below
                                    // does not empty the stored condition.
                                    List<String> values = new ArrayList<String>();
                                    values.addAll(tagValues.get(data.getType()));
                                    Map<WorkFlowAuthentication, KeyValue> tagAuth = new HashMap<>();
                                    if (tagsDetailsFull != null && tagsDetailsFull.get(data.getType()) != null) tagAuth.putAll(tagsDetailsFull.get(data.getType()));
                                    WorkFlowAuthentication auth = new WorkFlowAuthentication(tagList.get(spn_tags.getSelectedItemPosition()).getId(),
                                            data.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getKey(), values);
                                    KeyValue details = new KeyValue(tagList.get(spn_tags.getSelectedItemPosition()).getName(),
                                            data.getOperations().get(spn_condition.getSelectedItemPosition() - 1).getValue());
                                    tagAuth.put(auth, details);
                                    tagsDetailsFull.put(data.getType(), tagAuth);
                                    // Redraws as editable, since btn_add is hidden whenever
                                    // canEdit is false.
                                    stagesView(ll_added_filter, data.getType(), true, tagAdapter, tagList, ll_add_filter, data.getTags());
                                    // Resets the card for the next condition: pending values are
                                    // cleared and both spinners go back to the placeholder.
                                    tagValues.get(data.getType()).clear();
                                    spn_tags.setSelection(0);
                                    spn_condition.setSelection(0);
                                    buildValueData(ll_add_tag_value, data.getType());
                                } else
                                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_tag_value)),
                                            Toast.LENGTH_SHORT);
                            } else
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_condition)),
                                        Toast.LENGTH_SHORT);
                        } else
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_tag)), Toast.LENGTH_SHORT);
                    }
                });
                ll_filter_view.addView(view);
            }
        } else ll_filter_view.setVisibility(GONE);
    }

    /**
     * Draws each committed condition of a type as a row with tag name, operation label and value
     * chips. It does nothing when the type has no entry, and hides the rows when the entry is
     * empty. For each row with values it removes the tag from tagList, and it hides the add
     * section once only the placeholder is left: tags T1 and T2 give [placeholder, T1, T2], and
     * after both are used only [placeholder] remains.
     */
    private void stagesView(LinearLayout ll_added_filter, String type, boolean canEdit, SpinnerDataAdapter tagAdapter, List<BroadcastTags> tagList, LinearLayout ll_add_filter,
                            List<BroadcastTags> tagData) {
        if (tagsDetailsFull.get(type) != null) {
            Map<WorkFlowAuthentication, KeyValue> tagAuth = tagsDetailsFull.get(type);
            ll_added_filter.removeAllViews();
            if (!tagAuth.isEmpty()) {
                ll_added_filter.setVisibility(VISIBLE);
                for (Map.Entry<WorkFlowAuthentication, KeyValue> step : tagAuth.entrySet()) {
                    View view = LayoutInflater.from(baseActivity).inflate(R.layout.workflow_stage_auth_view, null);
                    FontTextView tv_tags = (FontTextView) view.findViewById(R.id.tv_tags);
                    FontTextView tv_condition = (FontTextView) view.findViewById(R.id.tv_condition);
                    FlowLayout ll_add_tag_value = (FlowLayout) view.findViewById(R.id.ll_add_tag_value);
                    ll_add_tag_value.removeAllViews();
                    FontButton btn_remove = (FontButton) view.findViewById(R.id.btn_remove);
                    LinearLayout ll_add_stage = (LinearLayout) view.findViewById(R.id.ll_add_stage);
                    // Committed rows use a fixed grey frame rather than the accent colour.
                    tv_tags.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    tv_condition.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    ll_add_tag_value.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    ll_add_stage.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                    KeyValue details = step.getValue();
                    tv_tags.setText(details.getKey());
                    tv_condition.setText(details.getValue());
                    WorkFlowAuthentication auth = step.getKey();
                    ll_add_tag_value.removeAllViews();
                    if (auth != null && auth.getValues() != null && !auth.getValues().isEmpty()) {
                        for (String data : auth.getValues()) {
                            View vv = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                            TextView tv_geo_title = vv.findViewById(R.id.tv_geo_title);
                            tv_geo_title.setText(data);
                            View iv_remove_geo = vv.findViewById(R.id.iv_remove_geo);
                            iv_remove_geo.setVisibility(GONE);
                            ll_add_tag_value.addView(vv);
                        }
                        if (auth.getTagId() != null && tagData != null && !tagData.isEmpty()) {
                            for (BroadcastTags tag : tagData) {
                                if (auth.getTagId().equals(tag.getId())) {
                                    tagList.remove(tag);
                                    tagAdapter.updateList(new ArrayList<Object>(tagList));
                                    tagAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                            // Decides whether any tag is still free for a new condition on this
                            // card.
                            if (tagList.size() == 1 && tagList.get(0).getId().equals("12345")) ll_add_filter.setVisibility(GONE);
                            else ll_add_filter.setVisibility(VISIBLE);
                        } else ll_add_filter.setVisibility(VISIBLE);
                    }
                    btn_remove.setVisibility(VISIBLE);
                    // Remove puts the tag back at the end of tagList, drops the condition and
                    // redraws. It acts only when the condition's tag is among tagData; otherwise
                    // nothing changes.
                    btn_remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (auth != null && auth.getTagId() != null && tagData != null && !tagData.isEmpty() && tagList != null) {
                                for (BroadcastTags tag : tagData) {
                                    if (auth.getTagId().equals(tag.getId())) {
                                        tagList.add(tag);
                                        tagAdapter.updateList(new ArrayList<Object>(tagList));
                                        tagAdapter.notifyDataSetChanged();
                                        ll_add_filter.setVisibility(VISIBLE);
                                        tagsDetailsFull.get(type).remove(auth);
                                        stagesView(ll_added_filter, type, true, tagAdapter, tagList, ll_add_filter, tagData);
                                        break;
                                    }
                                }
                            }
                        }
                    });
                    if (!canEdit) btn_remove.setVisibility(GONE);
                    ll_added_filter.addView(view);
                }
            } else ll_added_filter.setVisibility(GONE);
        }
    }

    /**
     * Draws the pending values of a type as removable chips from a snapshot. Removing one asks for
     * confirmation, deletes the first equal value from the pending list and redraws. With no
     * values, a grey placeholder text is shown.
     */
    private void buildValueData(FlowLayout ll_add_tag_value, String type) {
        ll_add_tag_value.removeAllViews();
        if (tagValues != null && !tagValues.isEmpty() && tagValues.get(type) != null && tagValues.get(type).size() > 0) {
            List<String> tagValue = new ArrayList<>();
            tagValue.addAll(tagValues.get(type));
            for (String data : tagValue) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(data);
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                ll_add_tag_value.addView(view);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                tagValues.get(type).remove(data);
                                buildValueData(ll_add_tag_value, type);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + data, null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            TextView emptyText = new TextView(baseActivity);
            emptyText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_value)));
            emptyText.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setPadding(15, 0, 15, 0);
            emptyText.setTextSize(15);
            FlowLayout.LayoutParams layoutParams1 = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            emptyText.setLayoutParams(layoutParams1);
            ll_add_tag_value.addView(emptyText);
        }
    }

    /**
     * Reuses one Dialog to add a pending value for the chosen tag. A LIST tag offers a spinner of
     * its values minus those already pending: values [A, B, C] with B pending give [placeholder,
     * A, C]. Other tags take typed text, with a numeric keyboard for NUMBER. Typed values are not
     * checked against existing ones.
     */
    private void tagValuesDialog(BroadcastTags data, FlowLayout ll_add_tag_value, String type) {
        if (addTagValueDialog != null && addTagValueDialog.isShowing()) return;
        if (addTagValueDialog == null) {
            addTagValueDialog = new Dialog(baseActivity);
            addTagValueDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Content is set again on each open, so the views and listeners below are fresh.
        addTagValueDialog.setContentView(R.layout.dialog_form_list_data);
        addTagValueDialog.show();
        LinearLayout ll_cancel = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = (LinearLayout) addTagValueDialog.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) addTagValueDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_add = (FontTextView) addTagValueDialog.findViewById(R.id.tv_add);
        FontEditTextView et_list_data = (FontEditTextView) addTagValueDialog.findViewById(R.id.et_list_data);
        View view_divider = addTagValueDialog.findViewById(R.id.view_divider);
        Spinner spn_list = (Spinner) addTagValueDialog.findViewById(R.id.spn_list);
        List<String> listData = new ArrayList<>();
        if (data != null && data.getType() != null) {
            if (data.getType().equals("LIST")) {
                FontBoldTextView tv_add_list_heading = (FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_tag_vlaue)));
                spn_list.setVisibility(VISIBLE);
                et_list_data.setVisibility(GONE);
                List<String> usedList = new ArrayList<>();
                listData.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_value)));
                listData.addAll(data.getData());
                if (type != null && tagValues.get(type) != null) {
                    for (String selected : tagValues.get(type)) {
                        for (String value : data.getData()) {
                            if (selected.equals(value)) usedList.add(value);
                        }
                    }
                }
                // Removing used values before the adapter is built keeps listData aligned with the
                // spinner, so listData.get(position) below returns the shown item.
                listData.removeAll(usedList);
                AddVehicleSpinnerAdapter spinnerAdapter = new AddVehicleSpinnerAdapter(listData, baseActivity, true);
                spn_list.setAdapter(spinnerAdapter);
                spinnerAdapter.notifyDataSetChanged();
            } else {
                FontBoldTextView tv_add_list_heading = (FontBoldTextView) addTagValueDialog.findViewById(R.id.tv_add_list_heading);
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_tag_value)));
                spn_list.setVisibility(GONE);
                et_list_data.setVisibility(VISIBLE);
                if (data.getType().equals("NUMBER")) et_list_data.setInputType(InputType.TYPE_CLASS_NUMBER);
                else et_list_data.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        }
        et_list_data.setBackground(Utils.getSelectorDrawable(color));
        spn_list.setBackground(Utils.getSelectorDrawable(color));
        view_divider.setBackgroundColor(Color.parseColor(color));
        ll_add.setBackground(Utils.cornerBtn(color));
        ll_cancel.setBackground(Utils.cornerBtn(color));
        if (color != null && Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_add.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_add.setTextColor(Color.BLACK);
        }
        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTagValueDialog.dismiss();
            }
        });
        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A LIST value needs a choice other than the placeholder. A typed value needs at
                // least one character, and spaces count.
                if (data != null && data.getType() != null) {
                    if (data.getType().equals("LIST")) {
                        if (spn_list.getSelectedItemPosition() != 0) {
                            List<String> values = new ArrayList<>();
                            // A new list with the added value replaces the pending list for the
                            // type.
                            if (tagValues != null && tagValues.get(type) != null) values.addAll(tagValues.get(type));
                            values.add(listData.get(spn_list.getSelectedItemPosition()));
                            tagValues.put(type, values);
                            buildValueData(ll_add_tag_value, type);
                            addTagValueDialog.dismiss();
                        } else
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_sl_valid_value)),
                                    Toast.LENGTH_SHORT);
                    } else {
                        if (baseActivity.findViewById(android.R.id.content) != null) {
                            ((InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                        if (et_list_data.getText().length() > 0) {
                            List<String> values = new ArrayList<>();
                            if (tagValues != null && tagValues.get(type) != null) values.addAll(tagValues.get(type));
                            values.add(et_list_data.getText().toString());
                            tagValues.put(type, values);
                            buildValueData(ll_add_tag_value, type);
                            addTagValueDialog.dismiss();
                        } else
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.pl_en_valid_value)),
                                    Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Receives the workflow picked in the search dialog, shows its title and styles the preview
     * button with the app's button colours. Attach is enabled only when a loaded form already has
     * a workflow and the pick has a different id.
     */
    @Override
    public void getWorkFlow(WorkflowSearch data) {
        workFlowSearch = data;
        tv_select_workflow.setText(workFlowSearch.getTitle());
        tv_select_workflow.setTextColor(Color.BLACK);
        btn_preview.setVisibility(VISIBLE);
        GradientDrawable sd = new GradientDrawable();
        sd.setShape(GradientDrawable.RECTANGLE);
        // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so 8
        // rounds only the top corners.
        sd.setCornerRadii(new float[]{8, 8, 8, 8, 0, 0, 0, 0});
        sd.setColor(TrackApplication.buttonBack);
        sd.setStroke(3, TrackApplication.buttonBack);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_enabled}, sd);
        btn_preview.setBackgroundDrawable(selector);
        btn_preview.setTextColor(TrackApplication.buttonText);
        if (empGetFormResponse != null && empGetFormResponse.getWorkFlow() != null && !workFlowSearch.getId().equals(empGetFormResponse.getWorkFlow().getId())) btn_attach.setEnabled(true);
        else btn_attach.setEnabled(false);
    }

    /**
     * Asks for confirmation, then removes the field. A sub-field is taken out of its parent's
     * sub-field list and a top-level field out of its own list; a list-type field also leaves its
     * condition map.
     */
    @Override
    public void delete(AddFormField data, String type) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                // A field whose parent has sub-fields is treated as a sub-field.
                if (data.getAddFormField() != null && data.getAddFormField().getSubFields() != null && !data.getAddFormField().getSubFields().isEmpty()) {
                    List<AddFormField> subList = new ArrayList<>();
                    subList.addAll(data.getAddFormField().getSubFields());
                    for (AddFormField subData : subList) {
                        // Matches by unique id rather than by object identity.
                        if (data.getUniqueId().equals(subData.getUniqueId())) {
                            data.getAddFormField().getSubFields().remove(subData);
                            if (type.equals("FORM")) addFormFieldsAdaptor.notifyDataSetChanged();
                            else addCustomerFieldsAdaptor.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    // after a drag the lists are fresh copies (updateFieldOrder), so the adapters
                    // are handed them again, as updateFormField does
                    if (type.equals("FORM")) {
                        addFormFields.remove(data);
                        addFormFieldsAdaptor.updateList(addFormFields);
                    } else {
                        addCustomerFields.remove(data);
                        addCustomerFieldsAdaptor.updateList(addCustomerFields);
                    }
                }
                // The field type is read without a null check, so the field must carry one here.
                if (data.getFieldType().getType().equals("list")) {
                    if (type.equals("FORM")) formConditions.remove(data.getUniqueId());
                    else customerConditions.remove(data.getUniqueId());
                }
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)), null).show(baseActivity.getSupportFragmentManager(),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
    }

    /**
     * Opens the field editor for an existing field at pos in the list named by uniqueId.
     */
    @Override
    public void clickDetail(AddFormField data, int pos, String uniqueId) {
        showAddFormFieldDialog(data, pos, uniqueId);
    }

    /**
     * Stores the dragged order as a fresh list. The field objects stay the same and only the list
     * changes, so later changes must reach the adapter through updateList.
     */
    @Override
    public void updateFieldOrder(List<AddFormField> allFields, String uniqueId) {
        if (uniqueId.equals("FORM")) {
            addFormFields = new ArrayList<>();
            addFormFields.addAll(allFields);
        } else {
            addCustomerFields = new ArrayList<>();
            addCustomerFields.addAll(allFields);
        }
    }

    /**
     * Sends a saved list field's title and options through process(7), whose answer reloads the
     * form. Fields without a server id are skipped.
     */
    @Override
    public void updateListField(AddFormField data) {
        if (data != null && data.getId() != null) {
            formListRequest = new FormListRequest();
            formListRequest.setId(data.getId());
            formListRequest.setTitle(data.getTitle());
            formListRequest.setOptions(data.getOptions());
            process(7);
        }
    }

    /**
     * Any earlier search dialog is closed first. The new one gets the current pick and reports
     * back through getWorkFlow.
     */
    private void showWorkflowListDialog() {
        if (workFlowSearchDialog != null) {
            workFlowSearchDialog.dismiss();
            workFlowSearchDialog = null;
        }
        workFlowSearchDialog = new WorkflowSearchDialog(baseActivity, workFlowSearch, instance);
        workFlowSearchDialog.show();
    }

    /**
     * Shows the stages of the picked workflow in a new dialog, closing any earlier one.
     */
    private void showWorkflowStagesDialog() {
        if (workFlowStagesDialog != null) {
            workFlowStagesDialog.dismiss();
            workFlowStagesDialog = null;
        }
        workFlowStagesDialog = new WorkflowStagesDialog(baseActivity, workFlowSearch);
        workFlowStagesDialog.show();
    }

    /**
     * Removes only the first field whose unique id matches. The loop runs over a copy, so the
     * removal does not touch the list being iterated.
     */
    private void remove(List<AddFormField> fields, String id) {
        List<AddFormField> tempFields = new ArrayList<>();
        tempFields.addAll(fields);
        for (AddFormField data : tempFields) {
            if (data.getUniqueId().equals(id)) {
                fields.remove(data);
                break;
            }
        }
    }

    /**
     * Applies the field editor's result to the list named by uniqueId. A field with a condition is
     * moved under the parent named by getP: out of any old parent, onto the end of the new
     * parent's sub-fields and out of the top level, and only when such a parent is found. Without
     * a condition, an edited sub-field moves to the end of the top level, an edited top-level
     * field has eight properties copied onto the item at pos, and a new field is appended.
     */
    @Override
    public void updateFormField(AddFormField data, Integer pos, String uniqueId) {
        if (data.getFieldType() != null && data.getFieldType().getType().equals("list")) {
            if (uniqueId.equals("FORM")) formConditions.put(data.getUniqueId(), data);
            else customerConditions.put(data.getUniqueId(), data);
        }
        if (data.getCondition() != null) {
            // Detaches the field from its previous parent before it is placed again.
            if (data.getAddFormField() != null && data.getAddFormField().getSubFields() != null && !data.getAddFormField().getSubFields().isEmpty()) {
                List<AddFormField> subList = new ArrayList<>();
                subList.addAll(data.getAddFormField().getSubFields());
                for (AddFormField subData : subList) {
                    if (data.getUniqueId().equals(subData.getUniqueId())) {
                        data.getAddFormField().getSubFields().remove(subData);
                        break;
                    }
                }
            }
            AddFormField parent;
            // findParent searches every depth of the list for the parent.
            if (uniqueId != null && uniqueId.equals("FORM")) parent = findParent(addFormFields, data.getCondition().getP());
            else parent = findParent(addCustomerFields, data.getCondition().getP());
            if (parent != null) {
                List<AddFormField> list = new ArrayList<>();
                if (parent.getSubFields() != null && !parent.getSubFields().isEmpty()) list.addAll(parent.getSubFields());
                data.setAddFormField(parent);
                list.add(data);
                // A new list is built and set, so the parent gets a sub-field list with this field
                // at its end.
                parent.setSubFields(list);
                if (uniqueId != null && uniqueId.equals("FORM")) remove(addFormFields, data.getUniqueId());
                else remove(addCustomerFields, data.getUniqueId());
            }
        } else {
            if (pos != null) {
                if (data.getAddFormField() != null && data.getAddFormField().getSubFields() != null && !data.getAddFormField().getSubFields().isEmpty()) {
                    List<AddFormField> subList = new ArrayList<>();
                    subList.addAll(data.getAddFormField().getSubFields());
                    for (AddFormField subData : subList) {
                        if (data.getUniqueId().equals(subData.getUniqueId())) {
                            data.getAddFormField().getSubFields().remove(subData);
                            break;
                        }
                    }
                    data.setAddFormField(null);
                    if (uniqueId != null && uniqueId.equals("FORM")) addFormFields.add(data);
                    else addCustomerFields.add(data);
                } else {
                    // Copying onto the existing item keeps its unique id and its sub-fields.
                    if (uniqueId != null && uniqueId.equals("FORM")) {
                        addFormFields.get(pos).setTitle(data.getTitle());
                        addFormFields.get(pos).setFieldType(data.getFieldType());
                        addFormFields.get(pos).setO(data.isO());
                        addFormFields.get(pos).setTextLimit(data.getTextLimit());
                        addFormFields.get(pos).setOptions(data.getOptions());
                        addFormFields.get(pos).setStart(data.getStart());
                        addFormFields.get(pos).setEnd(data.getEnd());
                        addFormFields.get(pos).setCondition(data.getCondition());
                    } else {
                        addCustomerFields.get(pos).setTitle(data.getTitle());
                        addCustomerFields.get(pos).setFieldType(data.getFieldType());
                        addCustomerFields.get(pos).setO(data.isO());
                        addCustomerFields.get(pos).setTextLimit(data.getTextLimit());
                        addCustomerFields.get(pos).setOptions(data.getOptions());
                        addCustomerFields.get(pos).setStart(data.getStart());
                        addCustomerFields.get(pos).setEnd(data.getEnd());
                        addCustomerFields.get(pos).setCondition(data.getCondition());
                    }
                }
            } else {
                if (uniqueId != null && uniqueId.equals("FORM")) addFormFields.add(data);
                else addCustomerFields.add(data);
            }
        }
        // The adapter is given the list again, since updateFieldOrder may have replaced the list
        // object.
        if (uniqueId != null && uniqueId.equals("FORM")) {
            addFormFieldsAdaptor.updateList(addFormFields);
            addFormFieldsAdaptor.notifyDataSetChanged();
        } else {
            addCustomerFieldsAdaptor.updateList(addCustomerFields);
            addCustomerFieldsAdaptor.notifyDataSetChanged();
        }
        // The editor is closed only after the lists have changed.
        if (addFormFieldDialog != null && addFormFieldDialog.isShowing()) {
            addFormFieldDialog.dismiss();
            addFormFieldDialog = null;
        }
    }

    /**
     * Detaches the child whose unique id is id from the FORM parent uniquePId: its condition is
     * cleared and it is added at the end of the top level. Only the form list is searched, and the
     * first match ends the call.
     */
    @Override
    public void removeChild(String id, String uniqueId, String uniquePId) {
        if (uniqueId.equals("FORM")) {
            List<AddFormField> copyAddFormFields = new ArrayList<>();
            copyAddFormFields.addAll(addFormFields);
            for (AddFormField data : copyAddFormFields) {
                if (data.getSubFields() != null && !data.getSubFields().isEmpty() && uniquePId.equals(data.getUniqueId())) {
                    List<AddFormField> list = new ArrayList<>();
                    list.addAll(data.getSubFields());
                    for (AddFormField formData : list) {
                        if (id.equals(formData.getUniqueId())) {
                            formData.setCondition(null);
                            addFormFields.add(formData);
                            data.getSubFields().remove(formData);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Called by an adapter row to start a drag; the type picks the helper built for that list in
     * onCreate.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder, String type) {
        if (type.equals("FORM")) itemTouchHelperForm.startDrag(viewHolder);
        else itemTouchHelperCust.startDrag(viewHolder);
    }

    /**
     * Depth-first search for the field whose unique id equals p, checking each field before its
     * sub-fields. Returns the first match, or null when none matches; p must not be null.
     */
    private AddFormField findParent(List<AddFormField> addFormFields, String p) {
        for (AddFormField addFormField : addFormFields) {
            if (p.equals(addFormField.getUniqueId())) {
                return addFormField;
            }
            if (addFormField.getSubFields() != null && !addFormField.getSubFields().isEmpty()) {
                AddFormField result = findParent(addFormField.getSubFields(), p);
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Redraws the group chips and rebuilds notiGroupIds from the given list, so the ids always
     * match the chips. A chip's remove button deletes the entry from that same list and redraws. A
     * null or empty list shows a placeholder and leaves the ids empty.
     */
    private void notificationGroupAttached(FlowLayout ll_added_n_group, List<KeyValue> ngList1) {
        ll_added_n_group.removeAllViews();
        List<KeyValue> tempNgList = new ArrayList<>();
        notiGroupIds.clear();
        ll_noti_group.setVisibility(VISIBLE);
        if (ngList1 != null && !ngList1.isEmpty()) {
            tempNgList.addAll(ngList1);
            for (KeyValue data : tempNgList) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(data.getValue());
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                notiGroupIds.add(data.getKey());
                ll_added_n_group.addView(view);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                ngList1.remove(data);
                                notificationGroupAttached(ll_added_n_group, ngList1);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + data.getValue(), null).show(
                                baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            FontTextView emptyText = new FontTextView(baseActivity);
            emptyText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_notification_group)));
            emptyText.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            emptyText.setGravity(Gravity.CENTER);
            emptyText.setPadding(15, 5, 15, 5);
            emptyText.setTextSize(15);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            emptyText.setLayoutParams(layoutParams);
            ll_added_n_group.addView(emptyText);
        }
    }

    /**
     * Receives the groups picked in the multi-select dialog and redraws the chips from them.
     */
    @Override
    public void multipleKeys(List<KeyValue> data, String title) {
        notificationGroupAttached(ll_added_n_group, data);
    }

    /**
     * Receives a reminder from the reminder dialog, stores or replaces it by id, and redraws as
     * editable.
     */
    @Override
    public void getReminder(ReminderRequest reminders) {
        reminderRequestMap.put(reminders.getId(), reminders);
        buildReminderView(true);
    }

    /**
     * Spinner adapter for the filter cards. Type 0 holds BroadcastTags shown by name, and type 1
     * holds KeyValue shown by value. Position 0 is always drawn in the hint colour as the
     * placeholder, and canEdit adds a down arrow to the closed view.
     */
    public class SpinnerDataAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<Object> broadcastFilters;
        private int type;
        private boolean canEdit;

        private SpinnerDataAdapter(List<Object> broadcastFilters, int type, boolean canEdit) {
            this.broadcastFilters = broadcastFilters;
            this.type = type;
            this.canEdit = canEdit;
        }

        /**
         * Replaces the list only; the caller must then call notifyDataSetChanged.
         */
        private void updateList(List<Object> broadcastFilters) {
            this.broadcastFilters = broadcastFilters;
        }

        @Override
        public int getCount() {
            return broadcastFilters.size();
        }

        @Override
        public Object getItem(int i) {
            return broadcastFilters.get(i);
        }

        /**
         * The position serves as the id.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Builds a new TextView for every row instead of reusing convertView.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(baseActivity);
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity
                    .getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            txt.setTextSize(15);
            txt.setGravity(Gravity.LEFT);
            if (type == 0) {
                BroadcastTags data = (BroadcastTags) getItem(position);
                txt.setText(data.getName());
            } else if (type == 1) {
                KeyValue data = (KeyValue) getItem(position);
                txt.setText(data.getValue());
            }
            if (position == 0) txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else txt.setTextColor(Color.BLACK);
            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txt;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label), (int) baseActivity
                    .getResources().getDimension(R.dimen.my_account_label), (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));
            txt.setTextSize(15);
            if (canEdit) txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            if (type == 0) {
                BroadcastTags data = (BroadcastTags) getItem(position);
                txt.setText(data.getName());
            } else if (type == 1) {
                KeyValue data = (KeyValue) getItem(position);
                txt.setText(data.getValue());
            }
            if (position == 0) txt.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else txt.setTextColor(Color.BLACK);
            return txt;
        }
    }

    /**
     * Returns null for every request code.
     */
    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Returns true unconditionally.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Logout, timeout and network-close events are ignored here.
     */
    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }
}
