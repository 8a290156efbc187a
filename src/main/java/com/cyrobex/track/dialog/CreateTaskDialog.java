/*
 * Full-screen dialog for creating an employee task, or for viewing and updating an existing one,
 * talking to the server through TrackAPIManager and receiving every answer in onResponse. Opening
 * it with only a task id starts a chain: process(4) fetches the task, its response calls
 * process(2) for the details, and autoFillData copies them into the views. Picking a task type
 * calls process(3) to load that form's fields. Pickers opened through BaseActivity hand choices
 * back through the getPlace, getCustomer, getEmployee, getTaskType and getReminder callbacks,
 * which store them in shared fields. Submitting runs validation, then validationNext, then
 * sendData, which sends a CreateEmpTaskRequest as a create (key 0) or an update (key 1).
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFormFields;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.OnGetReminder;
import com.cyrobex.track.api.listeners.OnReportPostResult;
import com.cyrobex.track.api.listeners.OnSerReqCusEmp;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.employee.EmpTaskFragment;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.IntervalRange;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MapModel;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.model.TaskList;
import com.cyrobex.track.model.TaskTime;
import com.cyrobex.track.request.CreateEmpTaskRequest;
import com.cyrobex.track.request.ReminderRequest;
import com.cyrobex.track.request.TaskFormFieldRequest;
import com.cyrobex.track.response.EmpGetFormResponse;
import com.cyrobex.track.response.EmpTaskDetailResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The dialog is its own click listener, its own API callback and its own receiver for picker
 * results and permission results. Every request passes `instance` as the callback, so all
 * responses arrive in onResponse. There they are told apart by the integer key that process() sent
 * with the request.
 */
public class CreateTaskDialog extends Dialog implements View.OnClickListener,APICallBack, OnFormFields,
        OnGetFormFields,OnGetReminder,OnSerReqCusEmp,PermissionReceiver {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private FontEditTextView et_title, et_address, et_description;
    private TextView header_title;
    private FontTextView tv_place_name, tv_assign_to, tv_task_type, tv_start_date, tv_end_date, tv_add_more_fields, tv_in_address, tv_out_address;
    private RelativeLayout rl_address, rl_disable_date, rl_description, rl_add_reminder, rl_check_address;
    private LinearLayout ll_date, ll_end_date, ll_start_date, ll_add_more_field, ll_place_cust, ll_check_in, ll_check_out, ll_btn_fields;
    private ImageView iv_place_arrow, iv_task_type_arrow, iv_assign_to_arrow, iv_priority_arrow, iv_download;
    /**
     * Null when creating a task. When editing, it is the task passed in, or the one fetched by id
     * (response key 4) and then replaced by the detail response (key 2). Its non-null state is
     * what makes sendData choose an update over a create.
     */
    private TaskList taskList;
    private EmpTaskFragment empTaskFragment;
    private LinearLayout ll_btn, ll_type_view, ll_middle_view, ll_form_details;
    /**
     * Each extra key/value row added by addMoreFieldView, with the label field as key and the
     * value field as value. Insertion order is kept, so sendData and validateMoreAddedData read
     * the rows top to bottom. A row's remove button deletes its entry here as well as its view.
     */
    private LinkedHashMap<FontEditTextView, FontEditTextView> add_more_view = new LinkedHashMap<FontEditTextView, FontEditTextView>();
    private ScrollView sv_container;
    private ProgressBar pb_loader;
    private Spinner spn_interval, spn_frequency, spn_priority;
    /**
     * The items behind spn_interval, always starting with a placeholder IntervalRange(0, ...) at
     * index 0. The frequency listener rebuilds this list and the adapter together, so a spinner
     * position is also an index into this list for sendData.
     */
    private List<IntervalRange> intervalRanges = new ArrayList<>();
    /**
     * The items behind spn_frequency: a placeholder at index 0, then the configured intervals.
     * sendData reads it by spinner position, so it must stay in the same order as the spinner
     * adapter.
     */
    private List<Interval> intervals = new ArrayList<>();
    private Place placesResponse;
    private FlowLayout fl_reminder;
    private FontTextView tv_form_field_up, tv_place_heading, tv_task_action;
    private OrderFormOp customer, employee;
    private Calendar startDate, endDate;
    /**
     * The key of the chosen priority filter, or null while the "select" placeholder (position 0)
     * is chosen. validationNext rejects a null or empty value.
     */
    private String priority = null;
    private FormType formType;
    private FontBoldTextView tv_form_header;

    /**
     * "CUSTOMER", "PLACE" or "NONE" decides whether the place row opens the customer picker or the
     * place picker, and which id sendData sends. formId is passed to the detail and form requests.
     * It is taken from the task, replaced by a picked task type and then by the loaded form's id.
     */
    private String dataType = "PLACE", taskId, formId = null;
    private CheckBox cb_repeat;
    private RelativeLayout rl_container;
    private FormFieldsHelper formFieldsHelper;
    /**
     * When false, rows added by addMoreFieldView are made non-focusable and lose their remove
     * button. onResponse sets it from taskList.isEditable() before autoFillData runs, so rows
     * filled from the task already follow the task's editable state.
     */
    private boolean edit = true;
    /**
     * Built in getFormFields and read by process(5). It must be set before that request is sent.
     */
    private TaskFormFieldRequest taskFormFieldRequest;

    /**
     * Reminders attached to the task, keyed by reminder id. Adding a reminder with an id already
     * in the map replaces the old one rather than adding a second chip. buildReminderView draws
     * this map, getReminder turns it into the request list, and getSelectedType reports which
     * types are already used.
     */
    private Map<String, ReminderRequest> reminderRequestMap = new HashMap<>();

    /**
     * A null taskList with a non-null taskId makes onCreate fetch the task by id (process 4). A
     * non-null taskList loads its details directly (process 2). Both null means create mode.
     */
    public CreateTaskDialog(Context context, TaskList taskList, final String taskId, EmpTaskFragment empTaskFragment) {
        super(context, R.style.full_screen_without_status_bar);
        this.taskList = taskList;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        // The window feature has to be requested before any content view is set, and onCreate sets
        // the content later. That is why this call sits in the constructor.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.taskList = taskList;
        this.empTaskFragment = empTaskFragment;
        this.taskId = taskId;
        // When only the task object is given, its id becomes taskId. The download and form-field
        // upload paths read taskId, not taskList.
        if (this.taskId == null && taskList != null && taskList.getId() != null) {
            this.taskId = taskList.getId();
        }
        formFieldsHelper = new FormFieldsHelper(baseActivity);

    }

    /**
     * The dialog itself, kept in a field so that anonymous listeners and callbacks can refer to it
     * without a qualified this.
     */
    private CreateTaskDialog instance = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_emp_create_task);
        getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        // Clears any leftover picker choices and the interval lists before the spinners below are
        // rebuilt, so the lists start empty and stay in step with their adapters.
        reset();

        LinearLayout ll_reminder = (LinearLayout) findViewById(R.id.ll_reminder);
        ImageView iv_reminder_help = (ImageView) findViewById(R.id.iv_reminder_help);
        fl_reminder = (FlowLayout) findViewById(R.id.fl_reminder);
        rl_add_reminder = (RelativeLayout) findViewById(R.id.rl_add_reminder);
        ImageView iv_add_reminder = (ImageView) findViewById(R.id.iv_add_reminder);
        rl_add_reminder.setOnClickListener(instance);
        ll_place_cust = (LinearLayout) findViewById(R.id.ll_place_cust);
        ll_btn_fields = (LinearLayout) findViewById(R.id.ll_btn_fields);
        ll_btn_fields.setOnClickListener(instance);
        iv_download = (ImageView) findViewById(R.id.iv_download);
        iv_download.setOnClickListener(instance);
        ll_form_details = (LinearLayout) findViewById(R.id.ll_form_details);
        tv_form_header = (FontBoldTextView) findViewById(R.id.tv_form_header);
        RelativeLayout rl_repeat = (RelativeLayout) findViewById(R.id.rl_repeat);
        ll_type_view = (LinearLayout) findViewById(R.id.ll_type_view);
        cb_repeat = (CheckBox) findViewById(R.id.cb_right);
        tv_place_heading = (FontTextView) findViewById(R.id.tv_place_heading);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        ll_middle_view = (LinearLayout) findViewById(R.id.ll_middle_view);
        final LinearLayout ll_freq_interval = (LinearLayout) findViewById(R.id.ll_freq_interval);
        spn_frequency = (Spinner) findViewById(R.id.spn_frequency);
        spn_interval = (Spinner) findViewById(R.id.spn_interval);
        RelativeLayout rl_date_box = (RelativeLayout) findViewById(R.id.rl_date_box);

        rl_disable_date = (RelativeLayout) findViewById(R.id.rl_disable_date);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        ll_end_date = (LinearLayout) findViewById(R.id.ll_end_date);
        rl_description = (RelativeLayout) findViewById(R.id.rl_description);
        ll_start_date = (LinearLayout) findViewById(R.id.ll_start_date);
        FontTextView tv_date = (FontTextView) findViewById(R.id.tv_date);
        tv_form_field_up = (FontTextView) findViewById(R.id.tv_form_field_up);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);

        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);

        View view_boarder = findViewById(R.id.view_boarder);

        header_title = (TextView) findViewById(R.id.title);
        header_title.setVisibility(View.GONE);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        tv_task_action = (FontTextView) findViewById(R.id.tv_task_action);

        // Only create mode shows the form at once. In edit mode the container stays hidden and the
        // loader stays up until autoFillData shows the container and onResponse hides the loader.
        if (taskList == null && taskId == null) {
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create_task)));
            tv_task_action.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)));
            rl_container.setVisibility(View.VISIBLE);
            header_title.setVisibility(View.VISIBLE);

            pb_loader.setVisibility(View.GONE);
        }
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);


        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        ll_add_more_field = (LinearLayout) findViewById(R.id.ll_add_more_field);
        ll_add_more_field.removeAllViews();
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        tv_add_more_fields = (FontTextView) findViewById(R.id.tv_add_more_fields);
        tv_place_name = (FontTextView) findViewById(R.id.tv_place_name);
        tv_assign_to = (FontTextView) findViewById(R.id.tv_assign_to);
        tv_task_type = (FontTextView) findViewById(R.id.tv_task_type);
        tv_start_date = (FontTextView) findViewById(R.id.tv_start_date);
        tv_end_date = (FontTextView) findViewById(R.id.tv_end_date);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);

        LinearLayout ll_header = (LinearLayout) findViewById(R.id.ll_header);
        RelativeLayout rl_place_name = (RelativeLayout) findViewById(R.id.rl_place_name);
        RelativeLayout rl_task_type = (RelativeLayout) findViewById(R.id.rl_task_type);
        RelativeLayout rl_assign_to = (RelativeLayout) findViewById(R.id.rl_assign_to);
        RelativeLayout rl_priority = (RelativeLayout) findViewById(R.id.rl_priority);
        RelativeLayout rl_start = (RelativeLayout) findViewById(R.id.rl_start);
        RelativeLayout rl_end = (RelativeLayout) findViewById(R.id.rl_end);
        et_address = (FontEditTextView) findViewById(R.id.et_address);
        // The address is only shown, never typed. It is filled from the picked place or from the
        // task's place.
        et_address.setEnabled(false);
        et_description = (FontEditTextView) findViewById(R.id.et_description);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        spn_priority = (Spinner) findViewById(R.id.spn_priority);

        RelativeLayout rl_address_box = (RelativeLayout) findViewById(R.id.rl_address_box);
        RelativeLayout rl_description_box = (RelativeLayout) findViewById(R.id.rl_description_box);

        iv_place_arrow = (ImageView) findViewById(R.id.iv_place_arrow);
        iv_task_type_arrow = (ImageView) findViewById(R.id.iv_task_type_arrow);
        iv_assign_to_arrow = (ImageView) findViewById(R.id.iv_assign_to_arrow);
        iv_priority_arrow = (ImageView) findViewById(R.id.iv_priority_arrow);
        ImageView iv_start_date = (ImageView) findViewById(R.id.iv_start_date);
        ImageView iv_end_date = (ImageView) findViewById(R.id.iv_end_date);
        FontTextView tv_address = (FontTextView) findViewById(R.id.tv_address);
        FontTextView tv_description = (FontTextView) findViewById(R.id.tv_description);
        rl_check_address = (RelativeLayout) findViewById(R.id.rl_check_address);
        RelativeLayout rl_check_address_box = (RelativeLayout) findViewById(R.id.rl_check_address_box);

        ll_check_in = (LinearLayout) findViewById(R.id.ll_check_in);
        ImageView iv_in_location = (ImageView) findViewById(R.id.iv_in_location);
        iv_in_location.setOnClickListener(instance);
        tv_in_address = (FontTextView) findViewById(R.id.tv_in_address);

        ll_check_out = (LinearLayout) findViewById(R.id.ll_check_out);
        ImageView iv_out_location = (ImageView) findViewById(R.id.iv_out_location);
        iv_out_location.setOnClickListener(instance);
        tv_out_address = (FontTextView) findViewById(R.id.tv_out_address);
        FontTextView tv_check_address = (FontTextView) findViewById(R.id.tv_check_address);

        rl_end.setOnClickListener(this);
        rl_assign_to.setOnClickListener(this);
        rl_task_type.setOnClickListener(this);
        rl_start.setOnClickListener(this);
        ll_btn.setOnClickListener(this);
        rl_place_name.setOnClickListener(instance);
        tv_add_more_fields.setOnClickListener(instance);
        iv_start_date.setColorFilter(Color.BLACK);
        iv_end_date.setColorFilter(Color.BLACK);

        // Underlines the "add more fields" text with a 2 pixel strip in the theme colour (see
        // getUnderLineColor).
        tv_add_more_fields.setBackground(getUnderLineColor());

        ImageView iv_map_icon = (ImageView) findViewById(R.id.iv_map_icon);
        iv_map_icon.setOnClickListener(this);

        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_download.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        final String primaryColor, secondaryColor;
        // The config flag swaps the two header colours. When it is set, primary is the header
        // background and secondary is the slider colour, and the other way round when it is not.
        // The views below are tinted from these two values.
        if (application.getConfig().getUi().isBg()) {
            primaryColor = application.getConfig().getUi().getColors().getHeader().getBg();

            secondaryColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            primaryColor = application.getConfig().getUi().getColors().getHeader().getSlider();
            secondaryColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }

        fl_reminder.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_add_reminder.setBackground(Utils.getSelectorDrawable(primaryColor));
        iv_add_reminder.setColorFilter(Color.parseColor(primaryColor));
        tv_task_action.setTextColor(Color.parseColor(secondaryColor));

        ll_header.setBackground(Utils.getSelectorDrawable(primaryColor));
        ll_btn.setBackground(Utils.roundedBox(Color.parseColor(primaryColor), 10, 1, Color.parseColor(primaryColor)));

        ll_btn_fields.setBackground(Utils.roundedBox(Color.parseColor(primaryColor), 10, 1, Color.parseColor(primaryColor)));

        tv_add_more_fields.setTextColor(Color.parseColor(primaryColor));
        rl_place_name.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_task_type.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_assign_to.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_priority.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_start.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_end.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_address_box.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_description_box.setBackground(Utils.getSelectorDrawable(primaryColor));

        iv_place_arrow.setColorFilter(Color.parseColor(primaryColor));
        iv_task_type_arrow.setColorFilter(Color.parseColor(primaryColor));
        iv_map_icon.setColorFilter(Color.parseColor(primaryColor));
        iv_assign_to_arrow.setColorFilter(Color.parseColor(primaryColor));
        iv_priority_arrow.setColorFilter(Color.parseColor(primaryColor));
        tv_address.setTextColor(Color.parseColor(primaryColor));
        tv_description.setTextColor(Color.parseColor(primaryColor));
        view_boarder.setBackgroundColor(Color.parseColor(primaryColor));
        rl_date_box.setBackground(Utils.getSelectorDrawable(primaryColor));
        tv_date.setTextColor(Color.parseColor(primaryColor));
        rl_repeat.setBackground(Utils.getSelectorDrawable(primaryColor));

        spn_frequency.setBackground(Utils.getSelectorDrawable(primaryColor));
        spn_interval.setBackground(Utils.getSelectorDrawable(primaryColor));
        rl_check_address_box.setBackground(Utils.getSelectorDrawable(primaryColor));
        tv_form_field_up.setTextColor(Color.parseColor(secondaryColor));
        tv_check_address.setTextColor(Color.parseColor(primaryColor));

        // Position 0 is a "select" placeholder and each configured task filter follows in map
        // order. When no filters are configured the list stays empty, so priority is never set and
        // validationNext stops at the priority check.
        List<SpinnerFakeModel> spinnerFakeModelList = new ArrayList<>();
        if (application.getConfig() != null && application.getConfig().getTaskFilters() != null && application.getConfig().getTaskFilters().size() > 0) {
            spinnerFakeModelList.add(new SpinnerFakeModel(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
            for (Map.Entry<String, String> entry : application.getConfig().getTaskFilters().entrySet()) {
                spinnerFakeModelList.add(new SpinnerFakeModel(entry.getKey().toString(), entry.getValue().toString()));
            }
        }

        PrioritySpinnerAdapter prioritySpinnerAdapter = new PrioritySpinnerAdapter(spinnerFakeModelList);
        spn_priority.setAdapter(prioritySpinnerAdapter);
        prioritySpinnerAdapter.notifyDataSetChanged();
        spn_priority.setSelection(0);

        // Position 0 maps back to null so that the placeholder never counts as a chosen priority.
        // Any other position stores that filter's key.
        spn_priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SpinnerFakeModel spinnerFakeModel = (SpinnerFakeModel) parent.getItemAtPosition(position);
                if (position != 0) {
                    priority = spinnerFakeModel.getKey();
                } else {
                    priority = null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A task already in hand goes straight to the detail request, which needs formId. A bare
        // id first fetches the task (key 4), and that response in turn issues the detail request.
        if (taskList != null) {
            formId = taskList.getFormId();
            process(2);
        } else if (taskId != null) {
            process(4);
        }


        // Shows the frequency and interval spinners only while repeat is ticked. Both reset to
        // their placeholders, unless the loaded task is itself a repeating task. That keeps the
        // values autoFillData restored.
        cb_repeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    ll_freq_interval.setVisibility(View.VISIBLE);
                    if (taskList == null || !taskList.isRepeatT()) {
                        spn_frequency.setSelection(0);
                        spn_interval.setSelection(0);
                    }
                } else {
                    ll_freq_interval.setVisibility(View.GONE);
                }
            }
        });

        // Both spinners only get adapters when the customer config has intervals. The frequency
        // list gets a placeholder followed by those intervals. The interval list starts with just
        // its placeholder, because its ranges depend on the chosen frequency.
        if (application.getConfig().getCustomer().getInterval() != null) {
            intervals.add(new Interval(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.select)), Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.sl_freq))));
            intervals.addAll(application.getConfig().getCustomer().getInterval());
            ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(intervals), baseActivity, 3);
            spn_frequency.setAdapter(objectSpinnerAdapter);
            objectSpinnerAdapter.notifyDataSetChanged();

            intervalRanges.add(new IntervalRange(0, Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.sl_interval))));
            ObjectSpinnerAdapter objectSpinnerAdapter1 = new ObjectSpinnerAdapter(new ArrayList<Object>(intervalRanges), baseActivity, 4);
            spn_interval.setAdapter(objectSpinnerAdapter1);
            objectSpinnerAdapter1.notifyDataSetChanged();
        }


        // Each frequency change rebuilds the interval list: the placeholder first, then the chosen
        // interval's ranges. Picking the placeholder frequency leaves only the placeholder. When
        // editing, the range whose key equals the task's stored intervalT is then selected. For
        // example, if the ranges are keys 1, 2, 3, the list is [placeholder, 1, 2, 3] and a stored
        // 2 selects position 2.
        spn_frequency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                intervalRanges.clear();
                intervalRanges.add(new IntervalRange(0, Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.sl_interval))));
                if (position != 0) {
                    Interval interval = (Interval) parent.getItemAtPosition(position);
                    intervalRanges.addAll(interval.getRange());
                }

                ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(intervalRanges), baseActivity, 4);
                spn_interval.setAdapter(objectSpinnerAdapter);
                objectSpinnerAdapter.notifyDataSetChanged();

                if (taskList != null && taskList.getIntervalT() != null && !intervalRanges.isEmpty()) {
                    int count = 0;
                    for (IntervalRange intervalRange : intervalRanges) {
                        if (intervalRange.getKey() == taskList.getIntervalT()) {
                            spn_interval.setSelection(count);
                            break;
                        }
                        count = count + 1;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The reminder section exists only when the current account has the employee task reminder
        // feature. Otherwise the section stays hidden and no chips are built.
        if (application.getCurrentUser().getAccount().getFeatures().isEmployeeTaskReminder()) {
            ll_reminder.setVisibility(View.VISIBLE);
            buildReminderView();
        } else {
            ll_reminder.setVisibility(View.GONE);
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_reminder:
                // Clears the selection flags on the shared config lists before the dialog opens,
                // so a new reminder starts with nothing pre-ticked. The types already attached are
                // passed along as well.
                if (application.getConfig().getCustomer().getReminder() != null) {
                    refreshList();
                    baseActivity.showReminderDialog(application.getConfig().getCustomer().getReminder(),
                            instance, null,getSelectedType());
                }

                break;
            case R.id.rl_assign_to:
                baseActivity.showTaskCustomerDialog(instance, employee, formType.getId(), "EMPLOYEE");

                break;
            case R.id.rl_end:
                datePickerEnd();
                break;

            case R.id.rl_task_type:
                baseActivity.showTaskTypeListDialog(instance, formType, "TASK", "PUBLISHED");
                break;
            case R.id.iv_out_location:
                if (taskList != null && taskList.getCheckInOutGeo() != null && taskList.getCheckInOutGeo().getOut() != null) {

                    baseActivity.showOnMap(new MapModel(taskList.getCheckInOutGeo().getOut().getLat(),
                            taskList.getCheckInOutGeo().getOut().getLng(), taskList.getCheckInOutGeo().getOut().getAddress(),
                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.out)) + " " +
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location)), null));
                }
                break;
            case R.id.iv_in_location:
                if (taskList != null && taskList.getCheckInOutGeo() != null && taskList.getCheckInOutGeo().getIn() != null) {
                    baseActivity.showOnMap(new MapModel(taskList.getCheckInOutGeo().getIn().getLat(),
                            taskList.getCheckInOutGeo().getIn().getLng(), taskList.getCheckInOutGeo().getIn().getAddress(),
                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.in)) + " " +
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location)), null));
                }
                break;
            case R.id.rl_start:
                datePickerStart();
                break;
            case R.id.rl_place_name:
                // The same row picks either a customer or a place, depending on the data type of
                // the chosen task form.
                if (dataType != null && dataType.equals("CUSTOMER")) {
                    baseActivity.showTaskCustomerDialog(instance, customer, formType.getId(), "CUSTOMER");
                } else {
                    baseActivity.showPlaceListDialog(instance, placesResponse);
                }
                break;
            case R.id.ll_btn_fields:
                // Saving uploaded form data needs an existing task that allows editing of uploaded
                // data, a task id and form fields that pass validation. Only then does the helper
                // start its upload.
                if (taskList != null) {
                    if (taskList.isEditUploadedData()) {
                        if (taskId != null) {
                            if (formFieldsHelper != null) {
                                if (formFieldsHelper.validate()) {
                                    formFieldsHelper.uploadS3();
                                }
                            }
                        }
                    }
                }
                break;
            case R.id.ll_btn:
                // An existing task is only resubmitted when it is editable. New tasks always go
                // through validation.
                if (taskList != null) {
                    if (taskList.isEditable()) {
                        validation();
                    }
                } else {
                    validation();
                }
                break;
            case R.id.tv_add_more_fields:
                // A new row is added only when every existing row has both a label and a value.
                // The scroll is posted so that it runs after the new row has been laid out and the
                // view can reach the true bottom.
                if (validateMoreAddedData()) {
                    addMoreFieldView(null, null);
                    sv_container.post(new Runnable() {
                        @Override
                        public void run() {
                            sv_container.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.fill_field)), Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_map_icon:
                // For an existing task, a place picked in this dialog with both coordinates wins
                // over the place stored on the task. Without a task, the picked place is shown if
                // there is one.
                if (taskList != null) {
                    if (taskList.getPlace() != null) {
                        if (placesResponse != null && placesResponse.getLat() != null && placesResponse.getLng() != null) {
                            baseActivity.showOnMap(new MapModel(placesResponse.getLat(), placesResponse.getLng(),
                                    placesResponse.getAddress(), placesResponse != null ? placesResponse.getTitle() : null, null));
                        } else {
                            baseActivity.showOnMap(new MapModel(taskList.getPlace().getLat(), taskList.getPlace().getLng(),
                                    taskList.getPlace().getAddress(), taskList.getPlace() != null ? taskList.getPlace().getTitle() : null, null));
                        }
                    }
                } else {
                    if (placesResponse != null) {
                        baseActivity.showOnMap(new MapModel(placesResponse.getLat(), placesResponse.getLng(),
                                placesResponse.getAddress(), placesResponse != null ? placesResponse.getTitle() : null, null));
                    }
                }
                break;
            case R.id.iv_download:
                // Both storage permissions are needed before the task file is downloaded.
                // Otherwise this dialog registers as the activity's permission receiver and asks
                // with request code 3, and onPermissionReceived starts the download when that code
                // comes back.
                if (PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED
                        && PermissionChecker.checkSelfPermission(baseActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                    Utils.downloadTaskFile(instance, application.getCurrentUser(), taskId, baseActivity, new OnReportPostResult() {
                        @Override
                        public void sendResult(boolean isSuccess, String fileName) {
                            downloadResponse(isSuccess, fileName);
                        }
                    });
                } else {
                    baseActivity.permissionReceived = instance;
                    ActivityCompat.requestPermissions(baseActivity, new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3);
                }

                break;
        }
    }

    /**
     * Clears the selected flag on every audience and channel entry of the shared reminder config.
     * The reminder dialog works on these same objects, so ticks left from the last use would
     * otherwise show again.
     */
    private void refreshList() {
        if (application.getConfig().getCustomer().getReminder().getAudience() != null) {
            for (KeyValue keyValue : application.getConfig().getCustomer().getReminder().getAudience()) {
                keyValue.setSelected(false);
            }
        }

        if (application.getConfig().getCustomer().getReminder().getChannels() != null) {
            for (KeyValue keyValue : application.getConfig().getCustomer().getReminder().getChannels()) {
                keyValue.setSelected(false);
            }
        }
    }

    /**
     * Collects the type of each attached reminder, in map iteration order, for the reminder
     * dialog. An empty map gives an empty list, never null.
     */
    private List<String> getSelectedType() {
        List<String> typeList = new ArrayList<>();
        if (reminderRequestMap != null && !reminderRequestMap.isEmpty()) {
            for (Map.Entry<String, ReminderRequest> entry : reminderRequestMap.entrySet()) {
                ReminderRequest value = entry.getValue();
                typeList.add(value.getType());
            }
        }
        return typeList;
    }


    /**
     * getReminder clears type labels before sending, so a label can be missing when chips are
     * redrawn. This looks up the label again by matching the reminder's type against the
     * configured type keys. It leaves the label null if no key matches.
     */
    private void restoreTypeLabel(ReminderRequest reminder) {
        if (reminder.getTypeLabel() == null && application.getConfig().getCustomer().getReminder() != null
                && application.getConfig().getCustomer().getReminder().getTypes() != null) {
            for (KeyValue keyValue : application.getConfig().getCustomer().getReminder().getTypes()) {
                if (keyValue.getKey().equals(reminder.getType())) {
                    reminder.setTypeLabel(keyValue.getValue());
                    break;
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    private void buildReminderView() {
        fl_reminder.removeAllViews();
        fl_reminder.setVisibility(View.VISIBLE);
        if (reminderRequestMap != null && !reminderRequestMap.isEmpty()) {
            // Loops over a copy of the map. A removal made from a chip's confirm callback then
            // changes only the live map, and the view is rebuilt from scratch anyway.
            Map<String, ReminderRequest> tempMap = new HashMap<>();
            tempMap.putAll(reminderRequestMap);
            for (Map.Entry<String, ReminderRequest> entry : tempMap.entrySet()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) view.findViewById(R.id.tv_geo_title);
                final ReminderRequest reminder = entry.getValue();
                restoreTypeLabel(reminder);
                tv_geo_title.setText(reminder.getTypeLabel());
                ImageView iv_remove_geo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                fl_reminder.addView(view);


                tv_geo_title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (application.getConfig().getCustomer().getReminder() != null) {
                            refreshList();
                            baseActivity.showReminderDialog(application.getConfig().getCustomer().getReminder(),
                                    instance, reminder,getSelectedType());
                        }
                    }
                });


                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Removes by reminder id, matching the key used when the reminder
                                // was stored, then redraws the chips.
                                reminderRequestMap.remove(reminder.getId());
                                buildReminderView();
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.confirm_detach)) + " " + reminder.getTypeLabel(), null)
                                .show(baseActivity.getSupportFragmentManager(),
                                        Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }

            // Once every configured reminder type has a reminder attached, the add button is
            // hidden. For example, with 3 configured types and 3 reminders it is hidden, and with
            // 2 reminders it shows.
            if (application.getConfig().getCustomer().getReminder().getTypes().size() == tempMap.size()) {
                rl_add_reminder.setVisibility(View.GONE);
            } else {
                rl_add_reminder.setVisibility(View.VISIBLE);
            }

        } else {

            FontTextView tv = new FontTextView(baseActivity);
            tv.setText(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.no_reminder_added)));
            tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(15, 5, 15, 5);
            tv.setTextSize(15);
            // Fixes the placeholder's height at 40 dp, turned into pixels by the screen density
            // (for example 40 × 2.0 = 80 px on a density 2.0 screen).
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            tv.setLayoutParams(layoutParams);
            fl_reminder.addView(tv);
        }
    }

    /**
     * On success, opens the downloaded file from the public Downloads folder in any app that
     * handles PDFs, granting it read access to the content URI. When no such app exists a toast is
     * shown. A failed download does nothing here.
     */
    private void downloadResponse(boolean isSuccess, String fileName) {
        if (isSuccess) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + fileName);
            Uri path = AndroidUtils.getURIFromFile(baseActivity, file);
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(path, "application/pdf");
                baseActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_no_reader_found)), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Copies a fetched task into the form and chooses which sections are visible. It also rebuilds
     * the extra rows, the timeline and the reminders, and restores the picker state (form type,
     * place or customer, employee) so that an untouched resubmit sends the same ids.
     */
    private void autoFillData(TaskList taskList) {
        rl_container.setVisibility(View.VISIBLE);
        et_title.setText(taskList.getTitle());
        et_title.setSelection(et_title.getText().length());
        cb_repeat.setChecked(taskList.isRepeatT());
        if (taskList.isRepeatT()) {
            // Selects the frequency whose key matches the task's interval, by its index in
            // `intervals`. That index equals the spinner position only because the list and the
            // adapter were built in the same order. Selecting it fires the frequency listener,
            // which rebuilds the ranges and picks intervalT.
            if (Utils.isNotEmpty(taskList.getInterval())) {
                if (!intervals.isEmpty()) {
                    int pos = 0;
                    for (Interval interval : intervals) {
                        if (interval.getKey().equals(taskList.getInterval())) {
                            spn_frequency.setSelection(pos);
                            break;
                        }
                        pos = pos + 1;
                    }
                }
            }
        }

        if (formType == null) {
            formType = new FormType();
        }

        formType.setId(taskList.getFormId());
        if (taskList.getFormTitle() != null) {
            ll_type_view.setVisibility(View.VISIBLE);
            formType.setTitle(taskList.getFormTitle());
            tv_task_type.setText(taskList.getFormTitle());
            tv_task_type.setTextColor(Color.BLACK);
        } else {
            ll_type_view.setVisibility(View.GONE);
        }

        ll_middle_view.setVisibility(View.VISIBLE);

        if (taskList.getPlace() != null && taskList.getPlace().getAddress() != null) {
            rl_address.setVisibility(View.VISIBLE);
            et_address.setText(taskList.getPlace().getAddress());
            et_address.setSelection(et_address.getText().length());
        } else {
            rl_address.setVisibility(View.GONE);
        }


        // The data type follows whichever link the task carries. A customer id with a name wins,
        // then a place id with a place, and with neither the row is hidden and the type becomes
        // "NONE".
        if (taskList.getEmpCustomerId() != null && taskList.getEmpCustomer() != null) {
            dataType = "CUSTOMER";
            customer = new OrderFormOp(taskList.getEmpCustomer(), taskList.getEmpCustomerId());
            tv_place_name.setText(taskList.getEmpCustomer());
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_customer)));
            ll_place_cust.setVisibility(View.VISIBLE);
        } else if (taskList.getPlaceId() != null && taskList.getPlace() != null) {
            dataType = "PLACE";
            if (placesResponse == null) {
                placesResponse = new Place();
            }
            placesResponse.setId(taskList.getPlaceId());
            if (taskList.getPlace().getTitle() != null) {
                placesResponse.setTitle(taskList.getPlace().getTitle());
                tv_place_name.setText(taskList.getPlace().getTitle());
            }
            ll_place_cust.setVisibility(View.VISIBLE);
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_name)));
        } else {
            dataType = "NONE";
            ll_place_cust.setVisibility(View.GONE);
        }

        tv_place_name.setTextColor(Color.BLACK);
        if (employee == null) {
            employee = new OrderFormOp();
        }
        employee.setId(taskList.getAssetId());
        employee.setName(taskList.getEmpName());
        tv_assign_to.setText(taskList.getEmpName());
        tv_assign_to.setTextColor(Color.BLACK);

        // Spinner position is the index in the filter map plus one, because position 0 holds the
        // placeholder. For example, with filters HIGH then LOW and a task priority of LOW, the
        // match is found at index 1 and position 2 is selected.
        if (application.getConfig() != null && application.getConfig().getTaskFilters() != null && application.getConfig().getTaskFilters().size() > 0) {
            priority = application.getConfig().getTaskFilters().get(taskList.getPriority());
            int position = 0;
            for (Map.Entry<String, String> entry : application.getConfig().getTaskFilters().entrySet()) {
                if (taskList.getPriority() != null) {
                    if (taskList.getPriority().equals(entry.getKey().toString())) {
                        spn_priority.setSelection(position + 1);
                    }
                    position = position + 1;
                }
            }
        }

        // Start and end are epoch milliseconds. They are kept as Calendars so the pickers and the
        // submit path can reuse them.
        if (taskList.getStart() != null) {
            startDate = Calendar.getInstance();
            startDate.setTimeInMillis(taskList.getStart());
            tv_start_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())));
            tv_start_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
        }

        if (taskList.getEnd() != null) {
            endDate = Calendar.getInstance();
            endDate.setTimeInMillis(taskList.getEnd());
            tv_end_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getEnd())));
            tv_end_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
        }

        if (taskList.getDesc() != null && taskList.getDesc().length() > 0) {
            rl_description.setVisibility(View.VISIBLE);
            et_description.setText(taskList.getDesc());
            et_description.setSelection(et_description.getText().length());
        } else {
            rl_description.setVisibility(View.GONE);
        }

        // Each stored info entry becomes an extra row. `edit` has already been set by onResponse,
        // so the rows come out locked or editable to match the task.
        if (taskList.getInfo() != null && taskList.getInfo().size() > 0) {
            for (Map.Entry<String, String> entry : taskList.getInfo().entrySet()) {
                addMoreFieldView(entry.getKey().toString(), entry.getValue().toString());
            }
        }

        // Once a task is in progress or completed, the date pickers are swapped for a read-only
        // timeline. It lists start and started times, plus the completion time for completed
        // tasks.
        if (taskList.getStatus().equals("INPROGRESS") || taskList.getStatus().equals("COMPLETED")) {
            rl_disable_date.setVisibility(View.VISIBLE);
            ll_start_date.setVisibility(View.GONE);
            ll_end_date.setVisibility(View.GONE);
            List<TaskTime> taskTimes = new ArrayList<>();
            if (taskList.getStatus() != null) {
                if (taskList.getStatus().equals("PENDING")) {

                    if (taskList.getStart() != null) {
                        taskTimes.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())), "START"));
                    }

                    if (taskList.getEnd() != null) {
                        taskTimes.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_end)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getEnd())), "END"));
                    }
                } else if (taskList.getStatus().equals("INPROGRESS")) {
                    if (taskList.getStart() != null) {
                        taskTimes.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())), "START"));
                    }

                    if (taskList.getStarted() != null) {
                        taskTimes.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_started)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStarted())), "STARTED"));
                    }
                } else if (taskList.getStatus().equals("COMPLETED")) {
                    if (taskList.getStart() != null) {
                        taskTimes.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_start)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStart())), "START"));
                    }
                    if (taskList.getStarted() != null) {
                        taskTimes.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_started)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getStarted())), "STARTED"));
                    }
                    if (taskList.getComplete() != null) {
                        taskTimes.add(new TaskTime(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_completed)), TrackApplication.COMMON_DATE_FORMAT.format(new Date(taskList.getComplete())), "COMPLETED"));
                    }
                }
            }

            // A task counts as completed late when its completion time is strictly after its end
            // time. stopView then gets 1 and highlights the completion row. For example, an end of
            // 17:00 and a completion at 17:05 give 1, and equal times give 0.
            if (taskList.getComplete() != null && taskList.getEnd() != null) {
                Calendar complete = getDate(taskList.getComplete());
                Calendar endtime = getDate(taskList.getEnd());
                if (complete.after(endtime)) {
                    stopView(taskTimes, 1, taskList.getStatus());
                } else {
                    stopView(taskTimes, 0, taskList.getStatus());
                }
            } else {
                stopView(taskTimes, 0, taskList.getStatus());
            }


        } else {
            rl_disable_date.setVisibility(View.GONE);
            ll_start_date.setVisibility(View.VISIBLE);
            ll_end_date.setVisibility(View.VISIBLE);
        }

        if (taskList.getCheckInOutGeo() != null) {
            rl_check_address.setVisibility(View.VISIBLE);
            if (taskList.getCheckInOutGeo().getIn() != null) {
                ll_check_in.setVisibility(View.VISIBLE);
                tv_in_address.setText(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.in)) + " : " + taskList.getCheckInOutGeo().getIn().getAddress()

                );
            } else {
                ll_check_in.setVisibility(View.GONE);
            }

            if (taskList.getCheckInOutGeo().getOut() != null) {
                ll_check_out.setVisibility(View.VISIBLE);
                tv_out_address.setText(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.out)) + " : " + taskList.getCheckInOutGeo().getOut().getAddress()

                );
            } else {
                ll_check_out.setVisibility(View.GONE);
            }
        } else {
            rl_check_address.setVisibility(View.GONE);
        }


        if (taskList.isDownloadPdf()) {
            iv_download.setVisibility(View.VISIBLE);
        } else {
            iv_download.setVisibility(View.GONE);
        }

        if (taskList.isEditUploadedData()) {
            ll_btn_fields.setVisibility(View.VISIBLE);
        } else {
            ll_btn_fields.setVisibility(View.GONE);
        }

        // Reminders go through getReminders, which labels them from the config types and redraws
        // the chips.
        getReminders(taskList.getReminders());


    }

    /**
     * lateCompletion is 1 when the task was completed after its end time. Entries are drawn in
     * list order, and ll_date is cleared first so repeated calls do not stack.
     */
    private void stopView(List<TaskTime> taskTimes, int lateCompletion, final String status) {
        ll_date.removeAllViews();
        if (taskTimes.size() > 0) {
            int position = 1;
            for (TaskTime taskTime : taskTimes) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.task_time_view_detail, null);
                ImageView iv_dot = (ImageView) view.findViewById(R.id.iv_dot);
                ImageView iv_line = (ImageView) view.findViewById(R.id.iv_line);
                TextView tv_time = (FontTextView) view.findViewById(R.id.tv_time);
                TextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
                RelativeLayout rl_animate = (RelativeLayout) view.findViewById(R.id.rl_animate);
                ImageView iv_animate = (ImageView) view.findViewById(R.id.iv_animate);
                tv_time.setText(taskTime.getDate());
                tv_title.setText(" (" + taskTime.getTitle() + ")");
                tv_time.setTextSize(15);
                tv_title.setTextSize(15);

                // The connector line under an entry is hidden only for the last entry, since
                // position counts from 1. With three entries, lines show under the first two.
                if (taskTimes.size() == position) {
                    iv_line.setVisibility(View.GONE);
                } else {
                    iv_line.setVisibility(View.VISIBLE);
                }

                if (application.getConfig().getUi().isBg()) {
                    iv_animate.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    iv_animate.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                // Late completion tints only the COMPLETED row in the theme colour and makes its
                // time tappable for a hint popup. Other rows are reset to black with no click
                // listener.
                if (lateCompletion == 1 && taskTime.getTimeType().equals("COMPLETED")) {
                    if (application.getConfig().getUi().isBg()) {
                        tv_time.setTextColor(Color.parseColor(application.getConfig().getUi().
                                getColors().getHeader().getBg()));
                        tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().
                                getColors().getHeader().getBg()));
                    } else {
                        tv_time.setTextColor(Color.parseColor(application.getConfig().getUi().
                                getColors().getHeader().getSlider()));
                        tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().
                                getColors().getHeader().getSlider()));
                    }
                    tv_time.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AndroidUtils.popUpWindow(view,
                                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.completed_time_hint)), baseActivity, application, Gravity.NO_GRAVITY);
                        }
                    });

                } else {
                    tv_time.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    tv_title.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    tv_time.setOnClickListener(null);
                }

                // Marks the current stage with the animated icon in place of the plain dot. That
                // is the START row for pending tasks, the STARTED row for tasks in progress and
                // the COMPLETED row for completed ones. Only the first two also start the blinking
                // animation.
                if (status != null) {
                    if (status.equals("PENDING") && taskTime.getTimeType() != null && taskTime.getTimeType().equals("START")) {
                        iv_dot.setVisibility(View.GONE);
                        rl_animate.setVisibility(View.VISIBLE);
                        iv_animate.startAnimation(AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.blinking_animation));
                    } else if (status.equals("INPROGRESS") && taskTime.getTimeType() != null && taskTime.getTimeType().equals("STARTED")) {
                        iv_dot.setVisibility(View.GONE);
                        rl_animate.setVisibility(View.VISIBLE);
                        iv_animate.startAnimation(AnimationUtils.loadAnimation(baseActivity.getApplicationContext(), R.anim.blinking_animation));
                    } else if (status.equals("COMPLETED") && taskTime.getTimeType() != null && taskTime.getTimeType().equals("COMPLETED")) {
                        iv_dot.setVisibility(View.GONE);
                        rl_animate.setVisibility(View.VISIBLE);
                    }
                }

                position = position + 1;
                ll_date.addView(view);
            }

        }
    }

    /**
     * Wraps an epoch-millisecond timestamp in a Calendar in the default time zone, so instants can
     * be compared with before and after.
     */
    public Calendar getDate(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar;
    }

    /**
     * Drops every picker choice, both dates, the extra rows and both interval lists. It runs at
     * the start of onCreate so the spinners are built from empty lists.
     */
    private void reset() {
        add_more_view.clear();
        employee = null;
        customer = null;
        formType = null;
        placesResponse = null;
        startDate = null;
        endDate = null;
        intervalRanges.clear();
        intervals.clear();
    }


    /**
     * The border layer shows only where the background layer is inset. The insets passed here (0,
     * 0, 0, 2) leave a 2 pixel strip of the theme colour along the bottom edge, under a white
     * background.
     */
    private LayerDrawable getUnderLineColor() {
        return getBorders(Color.WHITE,
                application.getConfig().getUi().isBg() ? Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()) :
                        Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()),
                0, 0, 0, 2);
    }

    /**
     * Builds the list sent with the request. Each reminder's display label is cleared first, so
     * only the server fields go out. restoreTypeLabel fills the label back in the next time the
     * chips are drawn.
     */
    private List<ReminderRequest> getReminder() {
        List<ReminderRequest> reminderRequestList = new ArrayList<>();
        if (reminderRequestMap != null && !reminderRequestMap.isEmpty()) {
            for (Map.Entry<String, ReminderRequest> entry : reminderRequestMap.entrySet()) {
                ReminderRequest value = entry.getValue();
                if (value != null) {
                    value.setTypeLabel(null);
                    reminderRequestList.add(value);
                }
            }
        }
        return reminderRequestList;
    }

    /**
     * Created fresh by validation before the checks run, filled by sendData, and read by
     * process(0) or process(1) when the request is sent.
     */
    private CreateEmpTaskRequest createEmpTaskRequest;

    /**
     * Runs only after validationNext has passed, so formType, employee and startDate are set here.
     * The repeat indexes are never 0 when repeat is ticked.
     */
    private void sendData() {
        createEmpTaskRequest = new CreateEmpTaskRequest();
        createEmpTaskRequest.setTitle(et_title.getText().toString());
        createEmpTaskRequest.setRepeatT(cb_repeat.isChecked());
        if (cb_repeat.isChecked()) {
            // Spinner positions index straight into `intervals` and `intervalRanges`. This is
            // correct only because each list was built in the same order as its adapter.
            createEmpTaskRequest.setInterval(intervals.get(spn_frequency.getSelectedItemPosition()).getKey());
            createEmpTaskRequest.setIntervalT(intervalRanges.get(spn_interval.getSelectedItemPosition()).getKey());

        }
        createEmpTaskRequest.setFormId(formType.getId());
        // A customer id is sent for customer forms and a place id for place forms. With "NONE", or
        // no matching choice, neither id is set.
        if (dataType != null && dataType.equals("CUSTOMER") && customer != null) {
            createEmpTaskRequest.setEmpCustomerId(customer.getId());
        } else if (dataType != null && dataType.equals("PLACE") && placesResponse != null) {
            createEmpTaskRequest.setPlaceId(placesResponse.getId());
        }

        createEmpTaskRequest.setAssetId(employee.getId());
        createEmpTaskRequest.setPriority(priority);
        createEmpTaskRequest.setStartTime(startDate.getTimeInMillis());
        List<ReminderRequest> reminderRequestList = getReminder();
        if (reminderRequestList != null && !reminderRequestList.isEmpty()) {
            createEmpTaskRequest.setReminders(reminderRequestList);
        }
        if (endDate != null) {
            createEmpTaskRequest.setEndTime(endDate.getTimeInMillis());
        }
        // A blank description is left off the request, but a non-blank one is sent untrimmed.
        if (!et_description.getText().toString().trim().isEmpty()) {
            createEmpTaskRequest.setDesc(et_description.getText().toString());
        }
        Set set;
        Iterator i;
        HashMap<String, String> param = new HashMap<String, String>();
        // Rows are read in insertion order into a HashMap, so when two rows share a label, the
        // later row's value wins. For example, rows (Floor, 2) and (Floor, 3) send Floor=3.
        if (add_more_view != null && add_more_view.size() > 0) {
            set = add_more_view.entrySet();
            i = set.iterator();
            param.clear();
            while (i.hasNext()) {
                Map.Entry<FontEditTextView, FontEditTextView> entry = (Map.Entry<FontEditTextView, FontEditTextView>) i.next();
                FontEditTextView et_left_view = entry.getKey();
                FontEditTextView et_add_text = entry.getValue();
                param.put(et_left_view.getText().toString(), et_add_text.getText().toString());
            }
            createEmpTaskRequest.setInfo(param);
        }

        // An existing task is updated under key 1. A new task is created under key 0. onResponse
        // handles both the same way.
        if (taskList != null) {
            process(1);
        } else {
            process(0);
        }

    }


    /**
     * Returns false if any extra row has an empty label or value. Only complete rows are copied
     * into the request's info map. The checks run only once a request object exists, which
     * validation creates, so before the first submit the method returns true without looking at
     * the rows.
     */
    private boolean validateMoreAddedData() {
        Set set;
        Iterator i;
        HashMap<String, String> param = new HashMap<String, String>();
        boolean isValid = true;
        if (createEmpTaskRequest != null) {
            if (add_more_view != null && add_more_view.size() > 0) {
                set = add_more_view.entrySet();
                i = set.iterator();
                param.clear();
                while (i.hasNext()) {
                    Map.Entry<FontEditTextView, FontEditTextView> entry = (Map.Entry<FontEditTextView, FontEditTextView>) i.next();
                    FontEditTextView et_left_view = entry.getKey();
                    FontEditTextView et_add_text = entry.getValue();
                    if (et_left_view.getText().toString().isEmpty() || et_add_text.getText().toString().isEmpty()) {
                        isValid = false;
                    } else {
                        param.put(et_left_view.getText().toString(), et_add_text.getText().toString());
                    }
                }
                createEmpTaskRequest.setInfo(param);
            }
        }
        return isValid;
    }

    /**
     * First stage of submit checks. The title must not be blank. When repeat is ticked, both a
     * frequency and an interval must be chosen (position 0 is a placeholder in each). The first
     * failure shows a toast and stops.
     */
    private void validation() {
        // A new request is created before any check. That lets validateMoreAddedData, which skips
        // its checks while this is null, check the extra rows later in validationNext.
        createEmpTaskRequest = new CreateEmpTaskRequest();
        if (et_title.getText().toString().trim().isEmpty()) {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
        } else if (cb_repeat.isChecked()) {
            if (spn_frequency.getSelectedItemPosition() != 0) {
                if (spn_interval.getSelectedItemPosition() != 0) {
                    validationNext();
                } else {
                    GenericToast.getInstance(baseActivity).show(
                            Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.pl_sl_interval)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(
                        Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.pl_sl_freq)), Toast.LENGTH_SHORT);
            }
        } else {
            validationNext();
        }

    }

    /**
     * Second stage, checked in order: form type, then place or customer, then employee, then
     * priority, then start date, then the extra rows. The first missing item gets its own toast,
     * and all checks passing leads to sendData.
     */
    private void validationNext() {
        if (formType != null && formType.getId() != null) {
            // Passes when either a customer or a place has been picked, whatever the data type, or
            // when the form needs neither ("NONE").
            if (dataType != null && (customer != null || placesResponse != null || dataType.equals("NONE"))) {
                if (employee != null && employee.getId() != null) {
                    if (priority != null && priority.length() > 0) {
                        if (startDate != null) {
                            if (validateMoreAddedData()) {
                                sendData();
                            } else {
                                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.pl_fill_task)), Toast.LENGTH_SHORT);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.select_priority)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.select_employee_name)), Toast.LENGTH_SHORT);
                }
            } else {
                // The failure toast asks for a customer or a place, depending on the data type.
                if (dataType != null && dataType.equals("CUSTOMER")) {

                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.pl_sl_customer)), Toast.LENGTH_SHORT);
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.pl_select_place_name)), Toast.LENGTH_SHORT);
                }
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.select_task_type_name)), Toast.LENGTH_SHORT);
        }
    }


    @SuppressLint("InflateParams")
    private void addMoreFieldView(String key, String value) {
        ll_add_more_field.setVisibility(View.VISIBLE);
        final View view = LayoutInflater.from(baseActivity).inflate(R.layout.create_task_add_more_view, null);
        RelativeLayout rl_add_text = (RelativeLayout) view.findViewById(R.id.rl_add_text);
        final FontEditTextView et_left_view = (FontEditTextView) view.findViewById(R.id.et_left_view);
        final FontEditTextView et_add_text = (FontEditTextView) view
                .findViewById(R.id.et_add_text);
        ImageView iv_remove_field = (ImageView) view.findViewById(R.id.iv_remove_field);
        if (key != null && key.length() > 0) {
            et_left_view.setText(key);
            et_left_view.setSelection(et_left_view.getText().length());
        }
        if (value != null && value.length() > 0) {
            et_add_text.setText(value);
            et_add_text.setSelection(et_add_text.getText().length());
        }

        if (application.getConfig().getUi().isBg()) {
            rl_add_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            rl_add_text.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        add_more_view.put(et_left_view, et_add_text);
        if (!edit) {
            et_add_text.setFocusable(false);
            et_left_view.setFocusable(false);
            iv_remove_field.setVisibility(View.GONE);
        }

        iv_remove_field.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                add_more_view.remove(et_left_view);
                ll_add_more_field.removeView(view);
            }
        });

        ll_add_more_field.addView(view);

    }


    /**
     * Stacks a full-size border colour under a background colour. The background is inset by the
     * given amounts, so the border shows only along the inset edges.
     */
    private LayerDrawable getBorders(int bgColor, int color, int top, int left,
                                     int right, int bottom) {
        ColorDrawable borderDrawable, backgroundDrawable;
        borderDrawable = new ColorDrawable(color);

        backgroundDrawable = new ColorDrawable(bgColor);
        Drawable[] drawables = {borderDrawable, backgroundDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        layerDrawable.setLayerInset(1, top, left, right, bottom);
        return layerDrawable;
    }

    @Override
    public void getPlace(Place placesResponse) {
        this.placesResponse = placesResponse;
        if (placesResponse != null) {
            if (placesResponse.getTitle() != null) {
                tv_place_name.setText(placesResponse.getTitle());
                tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.black));
            }

            if (placesResponse.getAddress() != null) {
                et_address.setText(placesResponse.getAddress());
            }
        }
    }

    @Override
    public void getTaskType(FormType formType) {
        this.formType = formType;
        formId = formType.getId();
        tv_task_type.setText(formType.getTitle());
        tv_task_type.setTextColor(baseActivity.getResources().getColor(R.color.black));
        process(3);

    }

    @Override
    public void getCustomer(OrderFormOp customer) {
        this.customer = customer;
        if (this.customer != null && this.customer.getName() != null) {
            tv_place_name.setText(this.customer.getName());
            tv_place_name.setTextColor(Color.BLACK);
        }
    }

    @Override
    public void getEmployee(OrderFormOp employee) {
        this.employee = employee;
        if (this.employee != null && this.employee.getName() != null) {
            tv_assign_to.setText(this.employee.getName());
            tv_assign_to.setTextColor(Color.BLACK);
        }
    }


    /**
     * Keeps only reminders whose type matches a configured reminder type, labelled from it, and
     * keyed by id. An empty or null list changes nothing. Chips are redrawn only when every
     * reminder was kept. For example, 3 reminders with one of unknown type leave 2 in the map, and
     * the view is not redrawn.
     */
    private void getReminders(List<ReminderRequest> reminderRequestList) {
        if (reminderRequestList != null && !reminderRequestList.isEmpty()) {
            reminderRequestMap.clear();
            if (application.getConfig().getCustomer().getReminder() != null && application.getConfig().getCustomer().getReminder().getTypes() != null) {
                for (ReminderRequest reminderRequest : reminderRequestList) {
                    for (KeyValue keyValue : application.getConfig().getCustomer().getReminder().getTypes()) {
                        if (reminderRequest.getType().equals(keyValue.getKey())) {
                            reminderRequest.setTypeLabel(keyValue.getValue());
                            reminderRequestMap.put(reminderRequest.getId(), reminderRequest);
                            break;
                        }
                    }
                }
            }
            if (reminderRequestList.size() == reminderRequestMap.size()) {
                buildReminderView();
            }
        }
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int responseKey) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        baseActivity.genericLoaderClose();
        if (Utils.handleResponse(this, error, response, baseActivity, responseKey)) {
            switch (responseKey) {
                // Create, update and form-data update all end the same way. When a fragment was
                // given, its list is refreshed and the dialog closes. Without a fragment, the
                // dialog stays open.
                case 0:
                case 1:
                case 5:
                    if (response != null) {
                        if (empTaskFragment != null) {
                            empTaskFragment.refreshView();
                            instance.dismiss();
                        }
                    }
                    break;
                case 2:
                    EmpTaskDetailResponse empTaskDetailResponse = (EmpTaskDetailResponse) response;
                    taskList = empTaskDetailResponse.getDetails();
                    // `edit` is set before autoFillData so that rows created during the fill take
                    // on the task's editable state.
                    edit = taskList.isEditable();
                    autoFillData(taskList);

                    header_title.setVisibility(View.VISIBLE);
                    if (!taskList.isEditable()) {
                        edit = false;
                        tv_add_more_fields.setVisibility(View.GONE);
                        header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.task_details)));
                        header_title.setVisibility(View.VISIBLE);
                        disableUpdate();
                        iv_place_arrow.setVisibility(View.GONE);
                        iv_task_type_arrow.setVisibility(View.GONE);
                        iv_assign_to_arrow.setVisibility(View.GONE);
                        iv_priority_arrow.setVisibility(View.GONE);
                        ll_btn.setVisibility(View.GONE);
                        cb_repeat.setEnabled(false);
                        spn_frequency.setEnabled(false);
                        spn_interval.setEnabled(false);
                    } else {
                        edit = true;
                        header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_task)));
                        tv_task_action.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
                        ll_btn.setVisibility(View.VISIBLE);
                        tv_add_more_fields.setVisibility(View.VISIBLE);
                    }
                    ll_form_details.removeAllViews();
                    if (empTaskDetailResponse.getData() != null && !empTaskDetailResponse.getData().isEmpty()) {
                        tv_form_header.setVisibility(View.VISIBLE);
                        // Shows the task's form answers. They are editable only when the task
                        // allows editing of uploaded data.
                        ll_form_details.addView(formFieldsHelper.formFieldsView(empTaskDetailResponse.getData(),
                                empTaskDetailResponse.getDetails().isEditUploadedData(), "task", instance));
                    } else {
                        tv_form_header.setVisibility(View.GONE);
                    }

                    break;
                case 3:
                    // The loaded form's answer fields are always shown read-only here. The place
                    // or customer section is then rebuilt for the form's data type, and the form's
                    // default reminders replace any attached ones.
                    EmpGetFormResponse empGetFormResponse = (EmpGetFormResponse) response;
                    formId = empGetFormResponse.getId();
                    ll_form_details.removeAllViews();
                    if (empGetFormResponse.getData() != null && !empGetFormResponse.getData().isEmpty()) {
                        tv_form_header.setVisibility(View.VISIBLE);
                        ll_form_details.addView(formFieldsHelper.formFieldsView(empGetFormResponse.getData(),
                                false, "task", instance));
                    } else {
                        tv_form_header.setVisibility(View.GONE);
                    }
                    selectedTypeView(empGetFormResponse);
                    getReminders(empGetFormResponse.getReminders());

                    break;
                case 4:
                    TaskListResponse empTaskListResponse = (TaskListResponse) response;
                    // The fetch by id yields a list. The first task is used and its details are
                    // requested with its form id. An empty list closes the dialog.
                    if (empTaskListResponse != null && !empTaskListResponse.getData().isEmpty()) {
                        taskList = empTaskListResponse.getData().get(0);
                        formId = taskList.getFormId();
                        process(2);
                    } else {
                        instance.dismiss();
                    }
                    break;


            }
        }
    }

    /**
     * A new form type can change the data type, so any place or customer picked earlier is
     * dropped. placeCustomerView then shows the placeholder, and the submit button and the
     * add-more-fields link become visible.
     */
    private void selectedTypeView(EmpGetFormResponse empGetFormResponse) {
        ll_middle_view.setVisibility(View.VISIBLE);
        dataType = empGetFormResponse.getDataType();
        placesResponse = null;
        customer = null;
        if (dataType != null && dataType.equals("CUSTOMER")) {
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_customer)));
            rl_address.setVisibility(View.GONE);
            ll_place_cust.setVisibility(View.VISIBLE);
        } else if (dataType != null && dataType.equals("PLACE")) {
            tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_name)));
            rl_address.setVisibility(View.VISIBLE);
            ll_place_cust.setVisibility(View.VISIBLE);
        } else {
            ll_place_cust.setVisibility(View.GONE);
        }
        placeCustomerView();
        ll_btn.setVisibility(View.VISIBLE);
        tv_add_more_fields.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the picked place with its address, or the picked customer without one. With neither,
     * it shows the "select" placeholder and keeps the address row only for non-customer forms.
     */
    private void placeCustomerView() {
        if (placesResponse != null) {
            if (placesResponse.getTitle() != null) {
                tv_place_name.setText(placesResponse.getTitle());
                tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.black));
            }
            rl_address.setVisibility(View.VISIBLE);
            et_address.setText(placesResponse.getAddress());
        } else if (customer != null) {
            tv_place_name.setText(customer.getName());
            tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.black));
            rl_address.setVisibility(View.GONE);
        } else {
            tv_place_name.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
            tv_place_name.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            if (dataType != null && dataType.equals("CUSTOMER")) {
                rl_address.setVisibility(View.GONE);
            } else {
                rl_address.setVisibility(View.VISIBLE);
            }
            et_address.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.find_type_address)));
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int responseKey) {

    }

    @Override
    public void process(int ser_req) {
        switch (ser_req) {
            case 0:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empCreateTask(instance, createEmpTaskRequest, application.getCurrentUser(), ser_req);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                TrackAPIManager.getInstance().empUpdateTask(instance, createEmpTaskRequest, application.getCurrentUser(), taskList.getId(), ser_req);
                break;
            case 5:
                TrackAPIManager.getInstance().formFieldUpdate(instance, taskFormFieldRequest, application.getCurrentUser(), ser_req);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empTaskDetail(instance, application.getCurrentUser(), taskList.getId(), formId, ser_req);
                break;
            case 3:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empGetForm(instance, application.getCurrentUser(), formId, ser_req);
                break;
            case 4:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empTaskGet(instance, application.getCurrentUser(), taskId, ser_req);
                break;
        }
    }


    /**
     * Picking a start is two steps: a date dialog opening on the current start (or today), then a
     * 24-hour time dialog opening on the current time of day. Seconds and milliseconds keep the
     * current time's values, because Calendar.set with five fields leaves them alone.
     */
    private void datePickerStart() {
        Calendar mcurrentTime = Calendar.getInstance();
        if (startDate != null) {
            mcurrentTime = startDate;
        }

        final DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {

                final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                final int minute = Calendar.getInstance().get(Calendar.MINUTE);
                TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                        Calendar newCalendar = Calendar.getInstance();
                        newCalendar.set(year, monthOfYear, dayOfMonth, selectedHour, selectedMinute);
                        tv_start_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(newCalendar.getTimeInMillis())));
                        tv_start_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
                        startDate = newCalendar;
                        // An end earlier than the new start is moved to the start. After this,
                        // endDate and startDate refer to the same Calendar object.
                        if (endDate != null) {
                            if (endDate.before(startDate)) {
                                endDate = startDate;
                                tv_end_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(newCalendar.getTimeInMillis()));
                                tv_end_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
                            }
                        }
                    }
                }, hour, minute, true);
                timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                timePickerDialog.setTitle("");
                timePickerDialog.show();
            }
        }, mcurrentTime.get(Calendar.YEAR), mcurrentTime.get(Calendar.MONTH), mcurrentTime.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Needs a start first, otherwise a toast asks for one. Dates before the start's day cannot be
     * picked, and a combined date and time that is not strictly after the start is silently
     * ignored. For example, with a start at 10:00, picking 09:30 on the same day keeps the old
     * end.
     */
    private void datePickerEnd() {
        if (startDate != null) {
            Calendar mcurrentTime = Calendar.getInstance();
            if (endDate != null) {
                mcurrentTime = endDate;
            }
            final DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                    final int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    final int minute = Calendar.getInstance().get(Calendar.MINUTE);
                    TimePickerDialog timePickerDialog = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {

                        @Override
                        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
                            Calendar newCalendar = Calendar.getInstance();
                            newCalendar.set(year, monthOfYear, dayOfMonth, selectedHour, selectedMinute);
                            if (newCalendar.after(startDate)) {
                                endDate = newCalendar;
                                tv_end_date.setText(TrackApplication.COMMON_DATE_FORMAT.format(newCalendar.getTime()));
                                tv_end_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
                            }
                        }
                    }, hour, minute, true);
                    timePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    timePickerDialog.setTitle("");
                    timePickerDialog.show();
                }
            }, mcurrentTime.get(Calendar.YEAR), mcurrentTime.get(Calendar.MONTH), mcurrentTime.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
            datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            datePickerDialog.setTitle("");
            datePickerDialog.show();
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Locks a task that cannot be edited. Text fields lose focus and the pickers, the date rows
     * and the submit button lose their click listeners, so no picker callback or submit can fire.
     */
    private void disableUpdate() {
        et_title.setFocusable(false);
        et_address.setFocusable(false);
        et_description.setFocusable(false);
        tv_add_more_fields.setOnClickListener(null);
        tv_add_more_fields.setOnClickListener(null);
        findViewById(R.id.rl_place_name).setOnClickListener(null);
        findViewById(R.id.rl_task_type).setOnClickListener(null);
        findViewById(R.id.rl_start).setOnClickListener(null);
        findViewById(R.id.rl_end).setOnClickListener(null);
        findViewById(R.id.rl_assign_to).setOnClickListener(null);
        findViewById(R.id.ll_btn).setOnClickListener(null);
        spn_priority.setEnabled(false);
        spn_priority.setClickable(false);

    }

    @Override
    public void onPermissionReceived(int value) {
        if (value == 3) {
            Utils.downloadTaskFile(instance, application.getCurrentUser(), taskId, baseActivity, new OnReportPostResult() {
                @Override
                public void sendResult(boolean isSuccess, String fileName) {
                    downloadResponse(isSuccess, fileName);
                }
            });

        }

    }

    @Override
    public Object getEntity(int pos) {
        return null;
    }

    @Override
    public void getFormFields() {
        if (formFieldsHelper.getValuesMap() == null || formFieldsHelper.getValuesMap().isEmpty()) {
            baseActivity.genericLoaderClose();
        } else {
            taskFormFieldRequest = new TaskFormFieldRequest();
            taskFormFieldRequest.setTaskId(taskId);
            taskFormFieldRequest.setData(formFieldsHelper.getValuesMap());
            process(5);
        }
    }


    @Override
    public void getReminder(ReminderRequest reminderRequest) {
        reminderRequestMap.put(reminderRequest.getId(), reminderRequest);
        buildReminderView();
    }

    @Override
    public void getToAssign(Asset to) {

    }

    /**
     * Priority spinner items. Both the closed spinner and the dropdown show each item's key, with
     * the placeholder at position 0 in the hint colour. A new TextView is built on every call
     * instead of reusing convertView.
     */
    public class PrioritySpinnerAdapter extends BaseAdapter implements
            SpinnerAdapter {

        private List<SpinnerFakeModel> spinnerFakeModelList;

        PrioritySpinnerAdapter(List<SpinnerFakeModel> spinnerFakeModelList) {
            this.spinnerFakeModelList = spinnerFakeModelList;
        }

        @Override
        public int getCount() {
            return spinnerFakeModelList.size();
        }

        @Override
        public SpinnerFakeModel getItem(int position) {
            return spinnerFakeModelList.get(position);
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            SpinnerFakeModel spinnerFakeModel = getItem(position);
            TextView textView = new TextView(baseActivity);
            textView.setPadding(
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label));
            textView.setTextSize(15);
            textView.setGravity(Gravity.LEFT);

            textView.setText(spinnerFakeModel.getKey());

            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(
                        R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            textView.setBackgroundColor(baseActivity.getResources().getColor(
                    R.color.white));
            return textView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel spinnerFakeModel = getItem(position);
            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(
                            R.dimen.my_account_label));
            textView.setTextSize(15);
            textView.setText(spinnerFakeModel.getKey());

            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(
                        R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }
            return textView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
