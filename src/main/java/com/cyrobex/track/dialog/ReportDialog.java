/*
 * Builds a full-screen form that creates a new report, or fetches an existing one by id to update
 * it or show it read-only, and submits it to the server. Spinners for type and sub-type drive
 * which filters and additional fields the form offers. Filter choices are kept in two maps keyed
 * by filter key: the chosen condition and the chosen values. On save, the form is checked in
 * stages, the request body is assembled from the current widgets and those maps, and the request
 * is sent. Every server reply comes back through onResponse, tagged with the request id that
 * process used.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.ReportDetailActivity;
import com.cyrobex.track.adapter.AddVehicleSpinnerAdapter;
import com.cyrobex.track.adapter.MapSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnMultipleKeys;
import com.cyrobex.track.api.listeners.OnReportFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.ReportCondition;
import com.cyrobex.track.model.ReportConfig;
import com.cyrobex.track.model.ReportDateFilter;
import com.cyrobex.track.model.ReportEditData;
import com.cyrobex.track.model.ReportFilters;
import com.cyrobex.track.model.ReportSelectFilter;
import com.cyrobex.track.model.ReportSubType;
import com.cyrobex.track.request.ReportCreate;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ReportGetResponse;
import com.cyrobex.track.response.ReportSelectFilterResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the callback for its own server calls, the date picker, the multi-value picker for
 * additional fields, and the filter value picker. Each of these reports back into the shared
 * fields below.
 */
public class ReportDialog extends Dialog implements View.OnClickListener, APICallBack, OnDateFilter, OnMultipleKeys,
        OnReportFilterData {

    /**
     * Keys of the first entries in the spinners and maps. These entries are prompts, so every
     * spinner's real choices start at position 1.
     */
    private static final String SELECT_TYPE = "SELECT TYPE";
    private static final String SELECT_SUB_TYPE = "SELECT SUB TYPE";
    private static final String SCHEDULE_FREQUENCY = "SCHEDULE FREQUENCY";
    private static final String SELECT_FILTER = "SELECT FILTER";
    private static final String SELECT_CONDITION = "SELECT CONDITION";
    private static final String STATUS = "STATUS";
    /**
     * Date-type key for a range the user picks. Only this type sends explicit start and end dates.
     */
    private static final String CUSTOM = "custom";
    private static final String YYYY_MM_DD = "yyyy-MM-dd";
    /**
     * The constructor casts the context to this type, so the dialog must be opened from a
     * BaseActivity.
     */
    private BaseActivity baseActivity;
    private ImageView iv_done;
    /**
     * Passed as the callback to helpers and API calls. It is set to null once a create or update
     * succeeds and the dialog is dismissed.
     */
    private ReportDialog instance = this;
    private ProgressBar pb_loader;
    private LinearLayout ll_top_container;
    private LinearLayout ll_hr_of_day;
    private FontEditTextView et_title;
    private Spinner spn_report_freq, spn_hr_of_day, spn_type, spn_sub_type;
    private List<ReportFilters> filterList = new ArrayList<>();
    private FontTextView tv_date_range;
    private FlowLayout ll_emails, ll_add_filter;
    private List<String> multipleEmailList = new ArrayList<>();
    /**
     * Key of the chosen date range, sent as the report's date type. It stays null until the picker
     * or a fetched report sets it.
     */
    private String dateType = null;
    /**
     * Three states. Null means a new report. True allows editing a fetched report. False shows a
     * fetched report read-only. updateView replaces the constructor value with the server's flag.
     */
    private Boolean edit = false;
    /**
     * Key of the chosen schedule frequency. It is null while the frequency spinner is on its
     * prompt.
     */
    private String frequency = null;
    private String report_id = null;
    /**
     * Holds the fetched report while the form is being filled in from it. The sub-type listener
     * clears it after using its additional fields. sendData then reuses it for the outgoing
     * request body.
     */
    private ReportCreate reportCreate;
    private CheckBox cb_shared, cb_schedule;
    private RelativeLayout rl_filters, rl_add_email;
    /**
     * Candidate values for the filter open in the add-filter dialog. They come either from a
     * server call or from the filter's own status list.
     */
    private List<ReportSelectFilter> reportSelectFilters = new ArrayList<>();
    private Dialog addFilterDialog, addEmailDialog;
    /**
     * Filter key mapped to the values chosen for that filter. Validation requires exactly as many
     * entries here as in conditionFilter.
     */
    private Map<String, List<ReportSelectFilter>> selectedFilter = new HashMap<>();
    private String startDate = null;
    private String endDate = null;
    /**
     * Filter key mapped to the condition chosen for that filter, along with the filter's name and
     * dimension.
     */
    private Map<String, ReportEditData> conditionFilter = new HashMap<>();
    private LinearLayout ll_select_filter;
    /**
     * Filters of the fetched report's sub-type. They are used only to rebuild saved conditions in
     * updateView.
     */
    private List<ReportFilters> statusList = new ArrayList<>();
    /**
     * Insertion-ordered map, so spinner position i matches the i-th key. The prompt entry sits at
     * position 0.
     */
    private LinkedHashMap<String, String> reportFreqList = new LinkedHashMap<>();
    private List<String> hrOfDayList = new ArrayList<>();
    private List<ReportConfig> reportTypeList = new ArrayList<>();
    private TypeSpinnerAdapter spn_condition_adp;
    private TypeSpinnerAdapter spn_sub_type_adp;
    private ReportConfig reportConfig;
    private List<ReportSubType> reportSubTypeList = new ArrayList<>();
    private LinearLayout ll_additional_list;
    /**
     * Address of the values endpoint for the selected filter. process(0) reads it.
     */
    private String filterURL = null;
    /**
     * Key of the filter currently being added, edited or drawn. Several listeners overwrite it, so
     * each of them sets it again before using it.
     */
    private String filterKey = null;
    /**
     * Additional-field key mapped to the chosen option keys. It is sent with the report when not
     * empty.
     */
    private Map<String, List<String>> additionalField = new HashMap<>();
    /**
     * Additional-field key mapped to the layout that shows that field's tags. multipleKeys uses it
     * to redraw the right field.
     */
    private Map<String, FlowLayout> additionalView = new HashMap<>();
    private TextView header_title;
    private TrackApplication application;
    /**
     * Position of the chosen entry in the customer's date-range list. It is handed back to the
     * date picker so the picker opens on the current choice.
     */
    private int filterType = 0;

    /**
     * report_id null means create mode. A non-null id makes onCreate fetch that report.
     */
    public ReportDialog(Context context, String report_id, Boolean edit) {
        // The dialog is created with a full-screen style. onCreate also sets the window layout to
        // match the parent in both directions.
        super(context, R.style.full_screen_dialog);
        // The title feature has to be requested before any content is set. That is why it happens
        // here rather than in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Throws ClassCastException if the context is not a BaseActivity. Later code needs its
        // fragment manager and its picker dialogs.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.report_id = report_id;
        this.edit = edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up only after the content view is set, so this comes first.
        setContentView(R.layout.dialog_report);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        View headerLayout = findViewById(R.id.header_layout);
        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(
                Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setColorFilter(
                Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        iv_done.setOnClickListener(instance);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        header_title = (TextView) findViewById(R.id.title);
        // The header title picks between update, view and create text. A non-null id with a null
        // edit flag falls through to the create title. updateView later corrects the title from
        // the server's edit flag.
        if (report_id != null && edit != null) {
            if (edit) {
                header_title.setText(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_update)));
            } else {
                header_title.setText(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_view)));
            }
        } else {
            header_title.setText(
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_create)));
        }
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ll_top_container = (LinearLayout) findViewById(R.id.ll_top_container);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        RelativeLayout rl_shared = (RelativeLayout) findViewById(R.id.rl_shared);
        RelativeLayout rl_schedule = (RelativeLayout) findViewById(R.id.rl_schedule);
        spn_report_freq = (Spinner) findViewById(R.id.spn_report_freq);
        spn_hr_of_day = (Spinner) findViewById(R.id.spn_hr_of_day);
        ll_emails = (FlowLayout) findViewById(R.id.ll_emails);
        tv_date_range = (FontTextView) findViewById(R.id.tv_date_range);
        spn_type = (Spinner) findViewById(R.id.spn_type);
        spn_sub_type = (Spinner) findViewById(R.id.spn_sub_type);
        cb_shared = (CheckBox) findViewById(R.id.cb_shared);
        cb_schedule = (CheckBox) findViewById(R.id.cb_schedule);
        final LinearLayout ll_report_freq = (LinearLayout) findViewById(R.id.ll_report_freq);
        ll_hr_of_day = (LinearLayout) findViewById(R.id.ll_hr_of_day);
        RelativeLayout rl_date_range = (RelativeLayout) findViewById(R.id.rl_date_range);
        rl_date_range.setOnClickListener(instance);
        rl_filters = (RelativeLayout) findViewById(R.id.rl_filters);
        rl_add_email = (RelativeLayout) findViewById(R.id.rl_add_email);
        rl_filters.setOnClickListener(instance);
        rl_add_email.setOnClickListener(instance);
        ll_select_filter = (LinearLayout) findViewById(R.id.ll_select_filter);
        ll_additional_list = (LinearLayout) findViewById(R.id.ll_additional_list);
        ((ImageView) findViewById(R.id.iv_date)).setColorFilter(Color.BLACK);
        ((ImageView) findViewById(R.id.iv_filter)).setColorFilter(Color.BLACK);
        ((ImageView) findViewById(R.id.iv_add_email)).setColorFilter(Color.BLACK);
        // The UI config chooses which header colour tints the form's inputs. The same colour is
        // used for every input in this form.
        if (application.getConfig().getUi().isBg()) {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_shared.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_schedule.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_report_freq.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_hr_of_day.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_emails.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_date_range.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_sub_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_filters.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_shared.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_schedule.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_report_freq.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_hr_of_day.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_emails.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_date_range.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_sub_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_filters.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_email.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // Checking the schedule box shows the frequency row and refills the frequency and hour
        // lists. Unchecking hides both rows but leaves the frequency value and chosen e-mails as
        // they were.
        cb_schedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    ll_report_freq.setVisibility(View.VISIBLE);
                    openScheduleView();
                } else {
                    ll_hr_of_day.setVisibility(View.GONE);
                    ll_report_freq.setVisibility(View.GONE);
                }
            }
        });
        // The type and sub-type lists must exist before process(2). updateView searches them to
        // restore the saved selection.
        spnInit();
        if (report_id != null) {
            // In fetch mode the loader stays visible and the form stays hidden until the report
            // arrives in onResponse.
            process(2);
        } else {
            ll_top_container.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
            iv_done.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds both schedule spinners from the server-provided lists each time scheduling is
     * turned on. It then redraws the e-mail tags with their remove buttons shown.
     */
    private void openScheduleView() {
        reportFreqList.clear();
        reportFreqList.put(SCHEDULE_FREQUENCY,
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sch_freq)));
        // If the server gave no frequencies, only the prompt is shown. Validation then cannot pass
        // while scheduling is on.
        if (application.getResponse() != null && application.getResponse().getFrequency() != null &&
                application.getResponse().getFrequency().size() > 0) {
            reportFreqList.putAll(application.getResponse().getFrequency());
        }
        MapSpinnerAdapter spn_report_freq_adp = new MapSpinnerAdapter(reportFreqList, baseActivity);
        spn_report_freq.setAdapter(spn_report_freq_adp);
        spn_report_freq_adp.notifyDataSetChanged();
        // The frequency value is cleared on every selection and set again only for a real choice.
        // For example, with the prompt followed by keys d and w, position 2 yields key w. Position
        // 0 leaves frequency null and hides the hour row.
        spn_report_freq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                frequency = null;
                if (i == 0) {
                    ll_hr_of_day.setVisibility(View.GONE);
                } else {
                    ll_hr_of_day.setVisibility(View.VISIBLE);
                    frequency = reportFreqList.keySet().toArray(new String[reportFreqList.size()])[i];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        hrOfDayList.clear();
        // Hour entries are kept as text. Position 0 is the localised prompt, and validate rejects
        // that position while scheduling is on.
        hrOfDayList.add(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_hr)));
        if (application.getResponse().getHours() != null && application.getResponse().getHours().size() > 0) {
            hrOfDayList.addAll(application.getResponse().getHours());
        }
        AddVehicleSpinnerAdapter hrAdapter = new AddVehicleSpinnerAdapter(hrOfDayList, baseActivity);
        spn_hr_of_day.setAdapter(hrAdapter);
        hrAdapter.notifyDataSetChanged();
        scheduleMulEmails(null);
    }

    /**
     * Redraws every e-mail tag from multipleEmailList. An enable value of true hides the remove
     * buttons, while null or false shows them.
     */
    private void scheduleMulEmails(final Boolean enable) {
        ll_emails.removeAllViews();
        if (multipleEmailList.size() > 0) {
            // The loop runs over a copy, so a removal made from a tag's confirm dialog does not
            // affect the list being walked.
            List<String> temp = new ArrayList<>();
            temp.addAll(multipleEmailList);
            for (final String s : temp) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View inflatedLayout = inflater.inflate(R.layout.item_geo_tag_listing, null);
                TextView emailView = (TextView) inflatedLayout.findViewById(R.id.tv_geo_title);
                emailView.setText(s);
                ImageView iv_remove_geo = (ImageView) inflatedLayout.findViewById(R.id.iv_remove_geo);
                if (enable != null && enable) {
                    iv_remove_geo.setVisibility(View.GONE);
                }
                ll_emails.addView(inflatedLayout);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal asks for confirmation first. On yes, the first equal entry is
                        // removed and the tags are redrawn with the same enable value, so
                        // read-only mode stays read-only.
                        ConfirmDialog
                                .newInstance(new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        multipleEmailList.remove(s);
                                        scheduleMulEmails(enable);
                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                }, Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.are_sure)),
                                        Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.confirm_detach)) +
                                                " " + s, null)
                                .show(baseActivity.getSupportFragmentManager(),
                                        Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            // With no e-mails, a grey prompt 40 dp high takes the tags' place. For example, at a
            // display density of 2.0 it is 80 pixels tall.
            TextView no_data = new TextView(baseActivity);
            no_data.setText(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.rp_en_mul_email)));
            no_data.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            no_data.setGravity(Gravity.CENTER);
            no_data.setPadding(10, 10, 10, 10);
            no_data.setTextSize(15);
            no_data.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity
                    .getResources().getDisplayMetrics().density)));
            ll_emails.addView(no_data);
        }
    }

    /**
     * Fills the type spinner from the server response and gives the sub-type spinner only its
     * prompt. It then wires the cascade in which a type selects sub-types, and a sub-type selects
     * filters and additional fields.
     */
    private void spnInit() {
        reportTypeList.clear();
        reportTypeList.add(new ReportConfig(SELECT_TYPE,
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)), null));
        if (application.getResponse() != null && application.getResponse().getType() != null
                && application.getResponse().getType().size() > 0) {
            reportTypeList.addAll(application.getResponse().getType());
        }
        // The adapter gets a copy of the list. sendData reads reportTypeList by spinner position,
        // so that list must keep the same order as the adapter.
        TypeSpinnerAdapter spn_type_adp = new TypeSpinnerAdapter(new ArrayList<Object>(reportTypeList), 0);
        spn_type.setAdapter(spn_type_adp);
        spn_type_adp.notifyDataSetChanged();

        reportSubTypeList.add(new ReportSubType(null, SELECT_SUB_TYPE,
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_sub_type))));
        spn_sub_type_adp = new TypeSpinnerAdapter(new ArrayList<Object>(reportSubTypeList), 1);
        spn_sub_type.setAdapter(spn_sub_type_adp);
        spn_sub_type_adp.notifyDataSetChanged();

        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a type that has sub-types replaces the sub-type list and clears all
                // filter and additional-field state, so choices from the previous type never carry
                // over. A type with a null sub-type list leaves the earlier sub-types and state in
                // place.
                reportConfig = (ReportConfig) adapterView.getItemAtPosition(i);
                spn_sub_type.setSelection(0);
                if (reportConfig != null && reportConfig.getSubType() != null) {
                    reportSubTypeList.clear();
                    reportSubTypeList.add(new ReportSubType(null, SELECT_SUB_TYPE,
                            Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.rp_sl_sub_type))));
                    reportSubTypeList.addAll(reportConfig.getSubType());
                    spn_sub_type_adp = new TypeSpinnerAdapter(new ArrayList<Object>(reportSubTypeList), 1);
                    spn_sub_type.setAdapter(spn_sub_type_adp);
                    spn_sub_type_adp.notifyDataSetChanged();
                    conditionFilter.clear();
                    selectedFilter.clear();
                    rl_filters.setVisibility(View.GONE);
                    filterKey = null;
                    filterURL = null;
                    additionalField.clear();
                    filterList.clear();
                    reportSelectFilters.clear();
                    ll_select_filter.removeAllViews();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spn_sub_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Every sub-type change, including a move back to the prompt, clears the filter
                // maps and the drawn filter summary. Filters must therefore be chosen again after
                // a sub-type changes.
                ReportSubType reportSubType = (ReportSubType) adapterView.getItemAtPosition(i);
                filterList.clear();
                conditionFilter.clear();
                selectedFilter.clear();
                filterKey = null;
                filterURL = null;
                reportSelectFilters.clear();
                additionalField.clear();
                ll_select_filter.removeAllViews();
                if (i == 0) {
                    rl_filters.setVisibility(View.GONE);
                    ll_additional_list.removeAllViews();
                    ll_additional_list.setVisibility(View.GONE);
                } else {
                    if (reportSubType.getFilter() != null) {
                        filterList.addAll(reportSubType.getFilter());
                    }
                    // The add-filter row appears for new reports and editable ones, and stays
                    // hidden for read-only views.
                    if (edit != null) {
                        if (edit) {
                            rl_filters.setVisibility(View.VISIBLE);
                        } else {
                            rl_filters.setVisibility(View.GONE);
                        }
                    } else {
                        rl_filters.setVisibility(View.VISIBLE);
                    }
                    additionalView(reportSubType.getAdditionalField(), null);
                    // When the sub-type is being restored from a fetched report, the saved
                    // additional-field choices are drawn once. reportCreate is then cleared, so a
                    // later sub-type change starts with empty additional fields.
                    if (report_id != null && reportCreate != null
                            && reportCreate.getAdditionalField() != null && !reportCreate.getAdditionalField().isEmpty()
                            ) {
                        additionalView(reportSubType.getAdditionalField(), reportCreate.getAdditionalField());
                        reportCreate = null;
                    } else {
                        additionalView(reportSubType.getAdditionalField(), null);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void applyDateFilter(Calendar calendar, Calendar calendar2, String key, String value, int type, KeyValue keyValue) {
        if(keyValue!=null) {
            startDate =null;
            endDate = null;
            if (keyValue.getKey().equals(CUSTOM)) {
                startDate = new SimpleDateFormat(YYYY_MM_DD).format(calendar.getTime());
                endDate = new SimpleDateFormat(YYYY_MM_DD).format(calendar2.getTime());
            }
            dateType = keyValue.getKey();
            tv_date_range.setText(keyValue.getValue());
            tv_date_range.setTextColor(Color.BLACK);
            filterType = type;
        }
    }

    /**
     * The remaining date-callback methods have no effect in this form, and the two getters return
     * null.
     */
    @Override
    public void applyDateFilter(int index) {

    }

    @Override
    public void applyDateFilter(Calendar calendar, Calendar calendar2, String key, String value, String key1, String value1, boolean fromDate, boolean toDate, int type, KeyValue keyValue) {

    }

    @Override
    public void applyDateFilter(Calendar calendar, Calendar calendar2, String key, LinkedHashMap<String, Object> hashMap) {

    }

    @Override
    public Calendar getFromDate() {
        return null;
    }

    @Override
    public Calendar getToDate() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_done:
                validate();
                break;
            case R.id.rl_date_range:
                // The current date type position and custom dates are passed in so the picker can
                // reopen showing the current choice.
                new DatePickerHelper(baseActivity, TrackApplication.background, instance, filterType, startDate, endDate, edit);
                break;
            case R.id.rl_filters:
                addFilterDialog(0);
                break;
            case R.id.rl_add_email:
                formListDataDialog();
                break;
        }
    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int requestId) {
        boolean status;
        Utils.hideProgress(baseActivity);
        status = Utils.handleResponse(this, apiError, genericResponse, baseActivity, false, requestId);
        if (status) {
            switch (requestId) {
                case 0:
                    // Reply to process(0). Only the first inner list of the data is used, and it
                    // becomes the new candidate list read by the add-filter dialog's value row. An
                    // empty reply leaves the previous candidates.
                    ReportSelectFilterResponse response = (ReportSelectFilterResponse) genericResponse;
                    if (response.getData() != null && response.getData().size() > 0) {
                        reportSelectFilters = new ArrayList<>();
                        reportSelectFilters.addAll(response.getData().get(0));
                    }
                    break;

                // Reply to process(1). The new report's id comes from getD. The dialog closes, the
                // report's detail screen opens, and REFRESH_DATA is raised.
                case 1: {
                    if (genericResponse != null && genericResponse.getD() != null) {
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        final Intent detail = new Intent(baseActivity, ReportDetailActivity.class);
                        detail.putExtra("id", genericResponse.getD());
                        detail.putExtra("title", "");
                        baseActivity.startActivity(detail);
                        Constants.REFRESH_DATA = true;
                    }
                    break;
                }

                // Reply to process(2). The fetched report fills the form.
                case 2:
                    ReportGetResponse getResponse = (ReportGetResponse) genericResponse;
                    if (getResponse.getEntity() != null) {
                        updateView(getResponse.getEntity());
                    }
                    break;

                // Reply to process(3). This branch works like the create case but opens the detail
                // screen for the existing report_id.
                case 3: {
                    if (genericResponse != null && report_id != null) {
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                        final Intent detail = new Intent(baseActivity, ReportDetailActivity.class);
                        detail.putExtra("id", report_id);
                        detail.putExtra("title", "");
                        baseActivity.startActivity(detail);
                        Constants.REFRESH_DATA = true;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Copies a fetched report into the form. The schedule box is checked first, because its
     * listener fills the frequency and hour lists that the following searches use. Type, sub-type
     * and filters are then restored through delayed steps.
     */
    private void updateView(final ReportCreate report) {
        this.reportCreate = report;
        this.edit = report.getEdit();
        if (edit) {
            header_title.setText(
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_update)));
            // The title is never editable on a fetched report. In edit mode it is also greyed out.
            et_title.setBackgroundColor(Color.LTGRAY);
        } else {
            header_title.setText(
                    Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_view)));
        }
        ll_top_container.setVisibility(View.VISIBLE);
        pb_loader.setVisibility(View.GONE);
        et_title.setText(report.getTitle());
        et_title.setEnabled(false);
        cb_shared.setChecked(report.isShared());
        cb_schedule.setChecked(report.isScheduled());
        // Looks up the saved frequency key by position, counting the prompt as position 0, so the
        // index matches the spinner directly.
        if (report.getFrequency() != null && reportFreqList != null && reportFreqList.size() > 0) {
            int i = 0;
            for (Map.Entry<String, String> entry : reportFreqList.entrySet()) {
                if (report.getFrequency().equals(entry.getKey().toString())) {
                    spn_report_freq.setSelection(i);
                    break;
                }
                i++;
            }
        }

        // Saved hours are matched as text in hour-colon-zero-zero form, so 9 matches an entry of
        // 9:00. An hour of 0 skips the search and leaves the prompt selected.
        if (report.getHourOfDay() > 0 && hrOfDayList != null && hrOfDayList.size() > 0) {
            int i = 0;
            for (String hr : hrOfDayList) {
                if (hr.equals(String.valueOf(report.getHourOfDay()) + ":00")) {
                    spn_hr_of_day.setSelection(i);
                    break;
                }
                i++;
            }
        }
        if (report.getEmails() != null) {
            multipleEmailList.clear();
            // mutable copy, since e-mails can be added and removed later
            multipleEmailList = new ArrayList<>(Arrays.asList(report.getEmails().split(",")));
            // When the report cannot be edited, passing true hides the remove buttons on the e-mail tags.
            scheduleMulEmails(!edit);
        }
        // Searches the customer's date ranges for the saved date type. Its position becomes
        // filterType, and its label fills the date row. Only a custom type restores the stored
        // start and end dates.
        if (report.getDateType() != null && application.getConfig().getCustomer() != null &&
                application.getConfig().getCustomer().getDateRange() != null &&
                application.getConfig().getCustomer().getDateRange().size() > 0) {
            int j = 0;

            for (KeyValue dateType : application.getConfig().getCustomer().getDateRange()) {
                if (report.getDateType().equals(dateType.getKey())) {
                    startDate = null;
                    endDate = null;
                    if(report.getDateType().equals(CUSTOM)) {
                        startDate = report.getDateFilter().getStartDate();
                        endDate = report.getDateFilter().getEndDate();
                    }
                    tv_date_range.setText(dateType.getValue());
                    tv_date_range.setTextColor(Color.BLACK);
                    this.dateType = report.getDateType();
                    filterType = j;
                    break;
                }
                j++;
            }
        }
        // Selecting the type fires the type listener later, and that listener rebuilds the
        // sub-type list. The 200 ms delay lets the rebuild happen before the saved sub-type is
        // looked up in the new list.
        if (report.getType() != null &&
                reportTypeList != null && reportTypeList.size() > 0) {
            int i = 0;
            for (final ReportConfig config : reportTypeList) {
                if (report.getType().equals(config.getKey())) {
                    spn_type.setSelection(i);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (report.getSubType() != null && reportSubTypeList != null && reportSubTypeList.size() > 0) {
                                int i = 0;
                                for (final ReportSubType type : reportSubTypeList) {
                                    if (type.getKey().equals(report.getSubType())) {
                                        spn_sub_type.setSelection(i);
                                        // Selecting the sub-type fires its listener, which clears
                                        // both filter maps. The second 200 ms delay lets that
                                        // clearing happen first, so the conditions restored below
                                        // are not wiped.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                statusList.clear();
                                                if (type.getFilter() != null) {
                                                    statusList.addAll(type.getFilter());
                                                }
                                                if (report.getConditions() != null && report.getConditions().size() > 0) {
                                                    if (statusList != null && statusList.size() > 0) {
                                                        // For each saved condition, this finds the filter
                                                        // whose key equals the dimension name. It then finds
                                                        // the operation whose value equals the saved
                                                        // operation and records the pair in conditionFilter.
                                                        for (ReportCondition condition : report.getConditions()) {
                                                            for (ReportFilters reportFilter : statusList) {
                                                                if (condition.getDimensionName().equals(reportFilter.getKey())) {
                                                                    for (KeyValue operation : reportFilter.getOperation()) {
                                                                        if (condition.getOperation().equals(operation.getValue())) {
                                                                            conditionFilter.put(reportFilter.getKey(), new ReportEditData(operation.getKey(),
                                                                                    operation.getValue(), reportFilter.getKey(), reportFilter.getName(), reportFilter.getDimension()));
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            // Every saved condition gets an entry in
                                                            // selectedFilter, even an empty one, so the two maps
                                                            // can differ in size when an operation is not found.
                                                            List<ReportSelectFilter> tempOld = new ArrayList<>();
                                                            if (condition.getValue() != null && condition.getValue().size() > 0) {

                                                                // Status conditions store plain values. These are
                                                                // turned back into marked entries by matching them
                                                                // against each filter's status list. Other
                                                                // dimensions reuse the stored selected filters
                                                                // unchanged.
                                                                if (condition.getDimensionName().equals(STATUS)) {
                                                                    for (ReportFilters status : statusList) {
                                                                        if (status.getStatus() != null && status.getStatus().size() > 0) {
                                                                            for (KeyValue value : status.getStatus()) {
                                                                                for (String conditionValue : condition.getValue()) {
                                                                                    if (conditionValue.equals(value.getValue())) {
                                                                                        tempOld.add(new ReportSelectFilter(value.getValue(), value.getKey(), true));
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    tempOld.addAll(condition.getSelectedFilters());
                                                                }
                                                            }
                                                            selectedFilter.put(condition.getDimensionName(), tempOld);
                                                        }
                                                        // The server's edit flag decides whether the
                                                        // restored filter cards can be reset or reopened.
                                                        filterSelectedDataView(report.getEdit());
                                                    }
                                                }
                                            }
                                        }, 200);
                                        break;
                                    }
                                    i++;
                                }
                            }
                        }
                    }, 200);
                    break;
                }
                i++;
            }
        }
        // Read-only mode disables every input and hides the save icon and the add rows. An
        // editable report shows the save icon, which was hidden while loading.
        if (!edit) {
            cb_shared.setEnabled(false);
            cb_schedule.setEnabled(false);
            spn_report_freq.setEnabled(false);
            spn_hr_of_day.setEnabled(false);
            rl_add_email.setVisibility(View.GONE);
            rl_filters.setVisibility(View.GONE);
            spn_type.setEnabled(false);
            spn_sub_type.setEnabled(false);
            iv_done.setVisibility(View.GONE);
        } else {
            iv_done.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Object getEntity(int requestId) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int requestId) {

    }

    @Override
    public void process(int requestId) {
        switch (requestId) {
            case 0:
                TrackAPIManager.getInstance().reportFilter(instance, application.getCurrentUser(), filterURL, requestId);
                break;
            case 1:
                // REFRESH_DATA is lowered before create and update, and raised again only on
                // success.
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().reportCreate(instance, reportCreate, application.getCurrentUser(), requestId);
                break;
            case 2:
                TrackAPIManager.getInstance().getReport(instance, application.getCurrentUser(), report_id, requestId);
                break;
            case 3:
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().reportUpdate(instance, reportCreate, application.getCurrentUser(), report_id, requestId);
                break;
        }
    }

    /**
     * Builds the request body from the current widgets and maps, then sends it as an update when
     * report_id is set and as a create otherwise. Callers reach it only through validate1.
     */
    private void sendData() {
        reportCreate = new ReportCreate();
        reportCreate.setTitle(et_title.getText().toString().trim());
        reportCreate.setShared(cb_shared.isChecked());
        reportCreate.setScheduled(cb_schedule.isChecked());
        // Schedule details are included only when a frequency is chosen and at least one e-mail
        // exists.
        if (frequency != null && hrOfDayList.get(spn_hr_of_day.getSelectedItemPosition()) != null
                && multipleEmailList != null && multipleEmailList.size() > 0) {
            reportCreate.setFrequency(frequency);
            String hr = hrOfDayList.get(spn_hr_of_day.getSelectedItemPosition());
            // The hour text is cut at its colon and parsed as a number, so 14:00 becomes 14. Text
            // without a colon is parsed whole.
            if (hr.indexOf(":") != -1) {
                hr = hr.substring(0, hr.indexOf(":"));
            }
            int hrCast = Double.valueOf(hr).intValue();
            reportCreate.setHourOfDay(hrCast);
            reportCreate.setEmails(TextUtils.join(",", multipleEmailList));
        }
        if (additionalField != null && !additionalField.isEmpty()) {
            reportCreate.setAdditionalField(additionalField);
        }

        reportCreate.setDateType(dateType);
        reportCreate.setCreatNRun(true);
        reportCreate.setDateFilter(new ReportDateFilter(endDate,startDate));
        // Type and sub-type are read from the backing lists at the spinner positions. This depends
        // on those lists matching the adapters' order.
        ReportConfig type = reportTypeList.get(spn_type.getSelectedItemPosition());
        reportCreate.setType(type.getKey());
        ReportSubType subType = reportSubTypeList.get(spn_sub_type.getSelectedItemPosition());
        reportCreate.setSubType(subType.getKey());
        // Conditions are sent only when both maps are non-empty and the same size. Each condition
        // carries the dimension, its name, the operation and the ids of its chosen values.
        if (conditionFilter != null && conditionFilter.size() > 0
                && selectedFilter != null && selectedFilter.size() > 0 && selectedFilter.size() == conditionFilter.size()) {
            List<ReportCondition> reportConditions = new ArrayList<>();
            for (Map.Entry<String, ReportEditData> entry : conditionFilter.entrySet()) {
                ReportCondition reportCondition = new ReportCondition();
                ReportEditData value = entry.getValue();
                if (value != null) {
                    reportCondition.setDimension(value.getFilterDimension());
                    reportCondition.setDimensionName(value.getFilterKey());
                    reportCondition.setOperation(value.getConditionName());
                    List<String> filterList = new ArrayList<>();
                    List<ReportSelectFilter> selectFilters = selectedFilter.get(value.getFilterKey());
                    if (selectFilters != null && selectFilters.size() > 0) {
                        for (ReportSelectFilter selectFilter : selectFilters) {
                            filterList.add(selectFilter.getId());
                        }
                    }
                    reportCondition.setValue(filterList);
                    reportConditions.add(reportCondition);
                }
            }
            reportCreate.setConditions(reportConditions);
        }
        Utils.showProgress(
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false,
                baseActivity);
        if (report_id != null) {
            process(3);
        } else {
            process(1);
        }
    }

    private void validate() {
        // Checks run in a fixed order and stop at the first failure, which shows a toast: title,
        // then the schedule fields while scheduling is on, then validate1.
        if (!et_title.getText().toString().isEmpty()) {
            if (cb_schedule.isChecked()) {
                if (spn_report_freq != null && spn_report_freq.getSelectedItemPosition() != 0) {
                    if (spn_hr_of_day != null && spn_hr_of_day.getSelectedItemPosition() != 0) {
                        if (multipleEmailList != null && multipleEmailList.size() > 0) {
                            validate1();
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.rp_min_one_email)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                baseActivity.getResources().getString(R.string.rp_sl_hr_day)), Toast.LENGTH_SHORT);
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.rp_sl_freq)), Toast.LENGTH_SHORT);
                }
            } else {
                validate1();
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.rp_title_empty)), Toast.LENGTH_SHORT);
        }
    }

    private void validate1() {
        // Next come the date row, type, sub-type, and then the filter maps. Each configured filter
        // must have both a condition and chosen values, or the sizes differ and saving is refused.
        if (tv_date_range.getText().length() > 0) {
            if (spn_type != null && spn_type.getSelectedItemPosition() != 0) {
                if (spn_sub_type != null && spn_sub_type.getSelectedItemPosition() != 0) {
                    if (conditionFilter != null && selectedFilter != null) {
                        if (conditionFilter.size() == selectedFilter.size()) {
                            sendData();
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                                    baseActivity.getResources().getString(R.string.rp_sl_correct_filter)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        sendData();
                    }
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                            baseActivity.getResources().getString(R.string.rp_pl_sl_sub_type)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.rp_pl_sl_type)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.rp_pl_sl_date)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void filterData(String filterKey, List<ReportSelectFilter> selectedFilterList) {
        selectedFilter.put(filterKey, selectedFilterList);
        instance.filterKey = filterKey;
        addFilterBuildData();
    }

    /**
     * Opens one reused e-mail entry dialog, and does nothing if it is already showing. Setting the
     * content again on each open gives fresh views, so the text field starts empty.
     */
    private void formListDataDialog() {
        if (addEmailDialog != null && addEmailDialog.isShowing()) {

        } else {
            if (addEmailDialog == null) {
                addEmailDialog = new Dialog(baseActivity);
                addEmailDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            addEmailDialog.setContentView(R.layout.dialog_form_list_data);
            addEmailDialog.show();
            final LinearLayout ll_cancel = (LinearLayout) addEmailDialog.findViewById(R.id.ll_cancel);
            final LinearLayout ll_add = (LinearLayout) addEmailDialog.findViewById(R.id.ll_add);
            final FontTextView tv_cancel = (FontTextView) addEmailDialog.findViewById(R.id.tv_cancel);
            final FontTextView tv_add = (FontTextView) addEmailDialog.findViewById(R.id.tv_add);
            final FontEditTextView et_list_data = (FontEditTextView) addEmailDialog.findViewById(R.id.et_list_data);
            View view_divider = addEmailDialog.findViewById(R.id.view_divider);
            tv_add.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add)));
            String value;
            if (application.getConfig().getUi().isBg()) {
                value = application.getConfig().getUi().getColors().getHeader().getBg();
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                value = application.getConfig().getUi().getColors().getHeader().getSlider();
                ll_add.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                ll_cancel.setBackground(Utils.cornerBtn(application.getConfig().getUi().getColors().getHeader().getSlider()));
                et_list_data.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            // Button text turns white on a dark theme colour and black otherwise, so the labels
            // stay readable.
            if (value != null && Utils.isColorDark(Color.parseColor(value))) {
                tv_cancel.setTextColor(Color.WHITE);
                tv_add.setTextColor(Color.WHITE);
            } else {
                tv_cancel.setTextColor(Color.BLACK);
                tv_add.setTextColor(Color.BLACK);
            }

            ll_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addEmailDialog.dismiss();
                }
            });

            ll_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Any non-empty text is added as typed, and the same text can be added twice.
                    // The list is then redrawn with remove buttons shown.
                    if (et_list_data.getText().length() > 0) {
                        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

                        multipleEmailList.add(et_list_data.getText().toString());
                        scheduleMulEmails(null);
                        addEmailDialog.dismiss();
                    }

                }
            });
        }
    }

    /**
     * Opens one reused filter editor. Type 0 adds a filter not yet configured. Type 1 edits the
     * condition and values of the filter named by filterKey, which must already be in
     * conditionFilter.
     */
    private void addFilterDialog(final int type) {
        if (addFilterDialog != null && addFilterDialog.isShowing()) {

        } else {
            if (addFilterDialog == null) {
                addFilterDialog = new Dialog(baseActivity);
                addFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            addFilterDialog.setContentView(R.layout.dialog_report_add_filter);
            addFilterDialog.show();
            addFilterDialog.getWindow()
                    .setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            final Spinner spn_filters = (Spinner) addFilterDialog.findViewById(R.id.spn_filters);
            final Spinner spn_condition = (Spinner) addFilterDialog.findViewById(R.id.spn_condition);
            ll_add_filter = (FlowLayout) addFilterDialog.findViewById(R.id.ll_add_filter);
            ll_add_filter.removeAllViews();
            RelativeLayout rl_add_filter = (RelativeLayout) addFilterDialog.findViewById(R.id.rl_add_filter);
            ImageView iv_add_filter = (ImageView) addFilterDialog.findViewById(R.id.iv_add_filter);
            View view_divider = addFilterDialog.findViewById(R.id.view_divider);
            ImageView iv_back = (ImageView) addFilterDialog.findViewById(R.id.iv_back);
            final ImageView iv_done = (ImageView) addFilterDialog.findViewById(R.id.iv_done);
            iv_done.setVisibility(View.VISIBLE);
            FontBoldTextView tv_header_title = (FontBoldTextView) addFilterDialog.findViewById(R.id.tv_header_title);
            if (type == 0) {
                tv_header_title.setText(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_add_filter)));
            } else {
                tv_header_title.setText(
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_up_filter)));
            }
            if (application.getConfig().getUi().isBg()) {
                spn_filters.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                ll_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_add_filter.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                rl_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                spn_filters.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                spn_condition.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                ll_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_add_filter.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                rl_add_filter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            iv_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addFilterDialog.dismiss();
                }
            });
            final List<Object> objectsSpn_filters = new ArrayList<>();
            // In add mode the filter spinner lists the prompt and every filter without a condition
            // yet. For example, with filters A, B and C where A is configured, it shows the
            // prompt, B and C.
            if (type == 0) {
                objectsSpn_filters.add(new ReportFilters(null, SELECT_FILTER,
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_filter)), null, null, null));
                if (filterList != null && filterList.size() > 0) {
                    objectsSpn_filters.addAll(filterList);
                    if (conditionFilter != null && conditionFilter.size() > 0) {
                        for (Map.Entry<String, ReportEditData> entry : conditionFilter.entrySet()) {
                            if (entry.getKey() != null) {
                                for (ReportFilters filter : filterList) {
                                    if (filter.getKey().equals(entry.getKey().toString())) {
                                        objectsSpn_filters.remove(filter);
                                    }
                                }
                            }
                        }
                    }
                }
                spn_filters.setEnabled(true);
            } else {
                // In edit mode the spinner holds only the edited filter, with no prompt, and is
                // locked, so that filter sits at position 0.
                if (conditionFilter != null && conditionFilter.size() > 0) {
                    if (filterKey != null) {
                        ReportEditData reportEditData = conditionFilter.get(filterKey);
                        for (ReportFilters filter : filterList) {
                            if (reportEditData.getFilterKey() != null && filter.getKey() != null) {
                                if (filter.getKey().equals(reportEditData.getFilterKey())) {
                                    objectsSpn_filters.add(filter);
                                }
                            }
                        }
                    }
                }
                spn_filters.setEnabled(false);
            }
            TypeSpinnerAdapter spn_filter_adp = new TypeSpinnerAdapter(new ArrayList<>(objectsSpn_filters), 2);
            spn_filters.setAdapter(spn_filter_adp);
            spn_filter_adp.notifyDataSetChanged();

            final List<Object> objectsSpn_condition = new ArrayList<>();
            objectsSpn_condition.add(new KeyValue(Utils.getLocaleValue(baseActivity,
                    baseActivity.getResources().getString(R.string.rp_sl_condition)), SELECT_CONDITION));
            spn_condition_adp = new TypeSpinnerAdapter(new ArrayList<>(objectsSpn_condition), 3);
            spn_condition.setAdapter(spn_condition_adp);
            spn_condition_adp.notifyDataSetChanged();

            spn_filters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // A new filter choice rebuilds the condition options from that filter's
                    // operations, with the prompt first.
                    ReportFilters selectedFilter = (ReportFilters) adapterView.getItemAtPosition(i);
                    spn_condition.setSelection(0);
                    if (selectedFilter != null && selectedFilter.getOperation() != null) {
                        objectsSpn_condition.clear();
                        objectsSpn_condition.add(
                                new KeyValue(Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.rp_sl_condition)),
                                        SELECT_CONDITION));
                        objectsSpn_condition.addAll(selectedFilter.getOperation());
                        spn_condition_adp = new TypeSpinnerAdapter(new ArrayList<>(objectsSpn_condition), 3);
                        spn_condition.setAdapter(spn_condition_adp);
                        spn_condition_adp.notifyDataSetChanged();
                        if (type == 1) {
                            if (conditionFilter != null && conditionFilter.size() > 0) {
                                if (filterKey != null) {
                                    ReportEditData reportEditData = conditionFilter.get(filterKey);
                                    // k counts from 1 because the prompt takes position 0. For
                                    // example, with operations [x, y] and y saved, y sits at
                                    // position 2. No match leaves the prompt selected.
                                    int j = 0;
                                    int k = 0;
                                    for (KeyValue keyValue : selectedFilter.getOperation()) {
                                        k++;
                                        if (reportEditData.getConditionKey() != null && keyValue.getKey() != null) {
                                            if (keyValue.getValue().equals(reportEditData.getConditionName())) {
                                                j = k;
                                                break;
                                            }
                                        }
                                    }
                                    spn_condition.setSelection(j);
                                }
                            }

                        }
                    }

                    // Picking a filter also loads its candidate values. A filter with an address
                    // fetches them through process(0). Otherwise the values are built from its
                    // status list, all unmarked.
                    if (selectedFilter != null) {
                        reportSelectFilters.clear();
                        final ReportFilters filters = selectedFilter;
                        filterKey = filters.getKey();
                        if (filters.getUrl() != null) {
                            filterURL = filters.getUrl();
                            process(0);
                        } else if (filters.getStatus() != null && filters.getStatus().size() > 0) {
                            for (KeyValue value : filters.getStatus()) {
                                reportSelectFilters.add(new ReportSelectFilter(value.getValue(), value.getKey(), false));
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Edit mode shows the values already chosen. Add mode starts with the empty-state
            // prompt.
            if (type == 1) {
                addFilterBuildData();
            } else {
                ll_add_filter.removeAllViews();
                no_filter(ll_add_filter);
            }

            rl_add_filter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The value picker opens only once candidates are loaded. Every candidate is
                    // first unmarked, then those whose ids are already chosen for filterKey are
                    // marked again, so the picker opens with the current selection. The picker's
                    // result returns through filterData.
                    if (reportSelectFilters.size() > 0) {
                        List<ReportSelectFilter> oldSelectedFilter = new ArrayList<>();
                        if (selectedFilter != null && selectedFilter.size() > 0) {
                            oldSelectedFilter = selectedFilter.get(filterKey);
                        }
                        for (ReportSelectFilter filter : reportSelectFilters) {
                            filter.setSelected(false);
                        }
                        if (oldSelectedFilter != null) {
                            for (ReportSelectFilter filter : oldSelectedFilter) {
                                for (ReportSelectFilter reportSelectFilter : reportSelectFilters) {
                                    if (filter.getId().equals(reportSelectFilter.getId())) {
                                        reportSelectFilter.setSelected(true);
                                    }
                                }
                            }
                        }
                        baseActivity.showReportFilterDialog(filterKey, reportSelectFilters, instance);
                    }

                }
            });


            iv_done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean state;
                    if (type == 0) {
                        state = (spn_filters.getSelectedItemPosition() != 0 && spn_condition.getSelectedItemPosition() != 0
                                && selectedFilter.get(filterKey) != null && selectedFilter.get(filterKey).size() > 0);
                    } else {
                        // in update mode the filter spinner holds only the edited filter, at position 0
                        state = (spn_filters.getSelectedItemPosition() == 0 && spn_condition.getSelectedItemPosition() != 0
                                && selectedFilter.get(filterKey) != null && selectedFilter.get(filterKey).size() > 0);
                    }
                    // Records the chosen condition under the filter's key and redraws the summary
                    // cards. Passing null keeps the reset buttons and the add-filter row visible.
                    if (state) {
                        ReportFilters filter = (ReportFilters) spn_filters.getSelectedItem();

                        KeyValue condition = (KeyValue) spn_condition.getSelectedItem();
                        ReportEditData reportEditData = new ReportEditData(condition.getKey(), condition.getValue(), filter.getKey(), filter.getName(), filter.getDimension());
                        conditionFilter.put(filter.getKey(), reportEditData);
                        filterSelectedDataView(null);
                        addFilterDialog.dismiss();
                    }
                }
            });

        }
    }

    /**
     * Redraws one card per filter that has both a condition with keys and at least one chosen
     * value. An update value of false makes the cards read-only. The loop leaves filterKey set to
     * the last key drawn, so each card's handlers set it again before acting.
     */
    private void filterSelectedDataView(final Boolean update) {
        ll_select_filter.removeAllViews();
        if (selectedFilter != null && selectedFilter.size() > 0 && conditionFilter != null && conditionFilter.size() > 0) {
            ll_select_filter.setVisibility(View.VISIBLE);
            for (final Map.Entry<String, List<ReportSelectFilter>> entry : selectedFilter.entrySet()) {
                filterKey = entry.getKey().toString();
                final List<ReportSelectFilter> value = entry.getValue();
                final ReportEditData reportEditData = conditionFilter.get(entry.getKey().toString());
                if (reportEditData != null && reportEditData.getFilterKey() != null && reportEditData.getConditionKey() != null &&
                        value != null && value.size() > 0) {
                    LayoutInflater inflater = LayoutInflater.from(baseActivity);
                    View inflatedLayout = inflater.inflate(R.layout.report_filter_tag, null);
                    final FontTextView tv_filter_name = (FontTextView) inflatedLayout.findViewById(R.id.tv_filter_name);
                    final FlowLayout ll_filter_data = (FlowLayout) inflatedLayout.findViewById(R.id.ll_filter_data);
                    final LinearLayout ll_container = (LinearLayout) inflatedLayout.findViewById(R.id.ll_container);
                    final LinearLayout ll_reset = (LinearLayout) inflatedLayout.findViewById(R.id.ll_reset);
                    final ImageView iv_reset = (ImageView) inflatedLayout.findViewById(R.id.iv_reset);
                    tv_filter_name.setText(reportEditData.getFilterName() + " ( " + reportEditData.getConditionKey() + " ) ");
                    addFilter(ll_filter_data, value);

                    if (update != null && !update) {
                        ll_reset.setVisibility(View.GONE);
                        ll_container.setEnabled(false);
                    }
                    if (application.getConfig().getUi().isBg()) {
                        ll_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                        iv_reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                        ll_reset.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        ll_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        iv_reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                        ll_reset.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    // Tapping a card reopens the editor in edit mode for that filter. Its current
                    // values are put back under its key before the editor opens.
                    ll_container.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            filterKey = entry.getKey().toString();
                            selectedFilter.remove(filterKey);
                            selectedFilter.put(filterKey, value);
                            addFilterDialog(1);
                        }
                    });
                    ll_reset.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            filterKey = entry.getKey().toString();
                            ConfirmDialog
                                    .newInstance(new ConfirmDialogCallBack() {
                                        @Override
                                        public void onYes() {
                                            // A confirmed reset drops the filter from both maps,
                                            // which returns it to the add-filter spinner, and then
                                            // redraws the cards.
                                            conditionFilter.remove(filterKey);
                                            selectedFilter.remove(filterKey);
                                            filterSelectedDataView(update);
                                        }

                                        @Override
                                        public void onNo() {
                                        }
                                    }, Utils.getLocaleValue(baseActivity,
                                            baseActivity.getResources().getString(R.string.are_sure)),
                                            Utils.getLocaleValue(baseActivity,
                                                    baseActivity.getResources().getString(R.string.confirm_detach)) +
                                                    " " + reportEditData.getFilterName(), null)
                                    .show(baseActivity.getSupportFragmentManager(),
                                            Utils.getLocaleValue(baseActivity,
                                                    baseActivity.getResources().getString(R.string.confirm)));
                        }
                    });
                    ll_select_filter.addView(inflatedLayout);
                }
            }
        } else {
            ll_select_filter.setVisibility(View.GONE);
        }

        // The add-filter row is hidden once every filter of the sub-type has a condition. For
        // example, three filters with three conditions hide it. Otherwise it follows the update
        // flag, where null or true shows it and false hides it.
        if (filterList.size() == conditionFilter.size()) {
            rl_filters.setVisibility(View.GONE);
        } else {
            if (update != null) {
                if (update) {
                    rl_filters.setVisibility(View.VISIBLE);
                } else {
                    rl_filters.setVisibility(View.GONE);
                }
            } else {
                rl_filters.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws the values chosen for filterKey as removable tags inside the filter editor. It expects
     * ll_add_filter to have been set by addFilterDialog.
     */
    private void addFilterBuildData() {
        ll_add_filter.removeAllViews();
        if (selectedFilter != null && selectedFilter.size() > 0) {
            final List<ReportSelectFilter> values = selectedFilter.get(filterKey);
            if (values != null && values.size() > 0) {
                List<ReportSelectFilter> temp = new ArrayList<>();
                temp.addAll(values);
                for (final ReportSelectFilter filter : temp) {
                    LayoutInflater inflater = LayoutInflater.from(baseActivity);
                    View inflatedLayout = inflater.inflate(R.layout.item_geo_tag_listing, null);
                    TextView textView = (TextView) inflatedLayout.findViewById(R.id.tv_geo_title);
                    textView.setText(filter.getName());
                    ImageView iv_remove_geo = (ImageView) inflatedLayout.findViewById(R.id.iv_remove_geo);
                    ll_add_filter.addView(inflatedLayout);
                    iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ConfirmDialog
                                    .newInstance(new ConfirmDialogCallBack() {
                                        @Override
                                        public void onYes() {
                                            // Removal unmarks the value, takes it out of the
                                            // stored list, and redraws. The drawing loop ran over
                                            // a copy, so changing the stored list here is allowed.
                                            filter.setSelected(false);
                                            values.remove(filter);
                                            selectedFilter.remove(filterKey);
                                            selectedFilter.put(filterKey, values);
                                            addFilterBuildData();
                                        }

                                        @Override
                                        public void onNo() {
                                        }
                                    }, Utils.getLocaleValue(baseActivity,
                                            baseActivity.getResources().getString(R.string.are_sure)),
                                            Utils.getLocaleValue(baseActivity,
                                                    baseActivity.getResources().getString(R.string.confirm_detach)) +
                                                    " " + filter.getName(), null)
                                    .show(baseActivity.getSupportFragmentManager(),
                                            Utils.getLocaleValue(baseActivity,
                                                    baseActivity.getResources().getString(R.string.confirm)));
                        }
                    });
                }
            } else {
                no_filter(ll_add_filter);
            }
        } else {
            no_filter(ll_add_filter);
        }
    }

    /**
     * Draws read-only value tags on a summary card, with remove buttons hidden. An empty or null
     * list leaves the card's flow layout empty.
     */
    private void addFilter(final FlowLayout ll_filter_data, final List<ReportSelectFilter> value) {
        ll_filter_data.removeAllViews();
        if (value != null && value.size() > 0) {
            for (final ReportSelectFilter filter : value) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View inflatedLayout = inflater.inflate(R.layout.item_geo_tag_listing, null);
                TextView textView = (TextView) inflatedLayout.findViewById(R.id.tv_geo_title);
                textView.setText(filter.getName());
                ImageView iv_remove_geo = (ImageView) inflatedLayout.findViewById(R.id.iv_remove_geo);
                iv_remove_geo.setVisibility(View.GONE);
                ll_filter_data.addView(inflatedLayout);
            }

        }
    }

    /**
     * Adds the grey empty-state prompt, 40 dp high, to the given layout without clearing it first.
     * Callers clear the layout before calling.
     */
    private void no_filter(FlowLayout ll_add_filter) {
        TextView no_data = new TextView(baseActivity);
        no_data.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sr_select)));
        no_data.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
        no_data.setGravity(Gravity.CENTER);
        no_data.setPadding(10, 10, 10, 10);
        no_data.setTextSize(15);
        no_data.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity
                .getResources().getDisplayMetrics().density)));
        ll_add_filter.addView(no_data);
    }

    /**
     * Draws one block per additional field of the sub-type and records each block's tag layout by
     * field key. Option lists come from the selected type's config, not the sub-type. An empty
     * field list hides the section and clears every additional-field choice.
     */
    private void additionalView(List<KeyValue> fieldList, Map<String, List<String>> newAdditionalField) {
        additionalView.clear();
        ll_additional_list.removeAllViews();
        if (fieldList != null && !fieldList.isEmpty()) {
            ll_additional_list.setVisibility(View.VISIBLE);
            for (final KeyValue keyValue : fieldList) {

                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View inflatedLayout = inflater.inflate(R.layout.report_additional_view, null);
                final FontTextView tv_title = (FontTextView) inflatedLayout.findViewById(R.id.tv_title);
                final FlowLayout ll_list = (FlowLayout) inflatedLayout.findViewById(R.id.ll_list);
                final RelativeLayout rl_add = (RelativeLayout) inflatedLayout.findViewById(R.id.rl_add);
                final ImageView iv_add = (ImageView) inflatedLayout.findViewById(R.id.iv_add);
                tv_title.setText(keyValue.getValue());
                if (application.getConfig().getUi().isBg()) {
                    ll_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    rl_add.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_add.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    ll_list.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    rl_add.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_add.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                additionalView.put(keyValue.getKey(), ll_list);

                // Saved option keys are looked up in the type's options for that field. Tags are
                // drawn only if every saved key was found. For example, if saved keys [k1, k2]
                // find only k1, that field shows no tags and keeps no saved choice.
                if (newAdditionalField != null && !newAdditionalField.isEmpty()) {
                    List<KeyValue> tempSelect = new ArrayList<>();
                    List<KeyValue> tempConfig = reportConfig.getAdditionalField().get(keyValue.getKey());
                    if(newAdditionalField.get(keyValue.getKey())!=null && !newAdditionalField.get(keyValue.getKey()).isEmpty() && tempConfig!=null && !tempConfig.isEmpty()) {
                        for (String fieldKey : newAdditionalField.get(keyValue.getKey())) {
                            for (KeyValue configKeyValue : tempConfig) {
                                if (fieldKey.equals(configKeyValue.getKey())) {
                                    tempSelect.add(configKeyValue);
                                    break;
                                }
                            }
                        }
                    }
                    if(newAdditionalField.get(keyValue.getKey())!=null && newAdditionalField.get(keyValue.getKey()).size() == tempSelect.size()) {
                        additionalTags(ll_list, tempSelect, keyValue.getKey());
                        additionalField.put(keyValue.getKey(), newAdditionalField.get(keyValue.getKey()));
                    }
                } else {
                    additionalTags(ll_list, null, keyValue.getKey());
                }

                // The add button opens the multi-value picker with the field's options and the
                // keys already chosen. The result returns through multipleKeys.
                rl_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportConfig != null && reportConfig.getAdditionalField() != null && !reportConfig.getAdditionalField().isEmpty()) {
                            baseActivity.showMultipleValueDialog(reportConfig.getAdditionalField().get(keyValue.getKey()), additionalField.get(keyValue.getKey()),
                                    instance, keyValue);
                        }
                    }
                });
                ll_additional_list.addView(inflatedLayout);
            }
        } else {
            ll_additional_list.setVisibility(View.GONE);
            additionalField.clear();

        }
    }

    /**
     * Draws the given options as removable tags and returns their keys in drawn order, so callers
     * can store the result in additionalField. An empty or null list shows the prompt and removes
     * the field's entry when that entry is already empty.
     */
    private List<String> additionalTags(final FlowLayout additionalView, final List<KeyValue> value, final String key) {
        additionalView.removeAllViews();
        List<String> returnData = new ArrayList<>();

        List<KeyValue> temp = new ArrayList<>();
        if (value != null && !value.isEmpty()) {
            temp.addAll(value);
            for (final KeyValue keyValue : temp) {
                LayoutInflater inflater = LayoutInflater.from(baseActivity);
                View inflatedLayout = inflater.inflate(R.layout.item_geo_tag_listing, null);
                TextView textView = (TextView) inflatedLayout.findViewById(R.id.tv_geo_title);
                textView.setText(keyValue.getValue());
                ImageView iv_remove_geo = (ImageView) inflatedLayout.findViewById(R.id.iv_remove_geo);
                returnData.add(keyValue.getKey());
                additionalView.addView(inflatedLayout);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog
                                .newInstance(new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        // Removal edits the list held by this tag set, redraws it,
                                        // and stores the new key list for the field.
                                        value.remove(keyValue);
                                        List<String> update = additionalTags(additionalView, value, key);
                                        additionalField.put(key, update);
                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                }, Utils.getLocaleValue(baseActivity,
                                        baseActivity.getResources().getString(R.string.are_sure)),
                                        Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.confirm_detach)) +
                                                " " + keyValue.getValue(), null)
                                .show(baseActivity.getSupportFragmentManager(),
                                        Utils.getLocaleValue(baseActivity,
                                                baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            if (additionalField != null && !additionalField.isEmpty()) {
                List<String> temp3 = additionalField.get(key);
                if (temp3 == null || temp3.isEmpty()) {
                    additionalField.remove(key);
                }
            }
            no_filter(additionalView);
        }
        return returnData;
    }
    @Override
    public void multipleKeys(List<KeyValue> value, String key) {
        List<String> select = additionalTags(additionalView.get(key), value, key);
        additionalField.put(key, select);
    }


    /**
     * One adapter class serves four spinners, chosen by the type code. 0 shows ReportConfig names,
     * 1 ReportSubType names, 2 ReportFilters names, and 3 the key of a KeyValue. The list must
     * hold only the class that matches the code, or the cast fails.
     */
    public class TypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<Object> spinnerData;
        private int type;

        public TypeSpinnerAdapter(List<Object> spinnerData, int type) {
            this.spinnerData = spinnerData;
            this.type = type;
        }

        @Override

        public int getCount() {
            return spinnerData.size();
        }

        @Override
        public Object getItem(int i) {
            return spinnerData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            // A new text view is built on every call and the recycled view is ignored. Position 0
            // gets the hint colour because it is always the prompt.
            TextView tv = new TextView(baseActivity);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            if (type == 0) {
                tv.setText(((ReportConfig) getItem(position)).getName());
            } else if (type == 1) {
                tv.setText(((ReportSubType) getItem(position)).getName());
            } else if (type == 2) {
                tv.setText(((ReportFilters) getItem(position)).getName());
            } else if (type == 3) {
                tv.setText(((KeyValue) getItem(position)).getKey());
            }
            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            tv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return tv;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView tv = new TextView(baseActivity);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            tv.setTextSize(15);
            // The closed spinner shows a down-arrow icon to the right of the text, which the
            // drop-down rows do not have.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            if (type == 0) {
                tv.setText(((ReportConfig) getItem(i)).getName());
            } else if (type == 1) {
                tv.setText(((ReportSubType) getItem(i)).getName());
            } else if (type == 2) {
                tv.setText(((ReportFilters) getItem(i)).getName());
            } else if (type == 3) {
                tv.setText(((KeyValue) getItem(i)).getKey());
            }
            if (i == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }

            return tv;
        }
    }
}
