/*
 * Full-screen dialog for choosing filters on a task or service list. It copies the caller's
 * form-type, place and customer selections into its own working lists and draws each as a
 * removable chip in one of three FlowLayouts. When formType is "SERVICE", it also shows search,
 * status, reopen, priority and date controls, which write into a Filters object; otherwise those
 * controls are hidden and the place section is shown. The plus buttons open
 * TaskFilterListingDialog, which returns picks through getFormData, and DatePickerHelper returns a
 * range through applyDateFilter. Apply hands copies of the lists and the Filters to the caller's
 * OnEmpFilterData and dismisses the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.MapSpinnerAdapter;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnEmpFilterData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.TicketStatus;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class TaskFormFilterDialog extends Dialog implements OnDateFilter, OnEmpFilterData {
    private TrackApplication application;
    private Filters filters;
    private List<FormType> formTypeList = new ArrayList<>();
    private List<Place> placeList = new ArrayList<>();
    private List<OrderFormOp> customerList = new ArrayList<>();
    /**
     * Working selection lists owned by this dialog. The same list objects are passed to
     * TaskFilterListingDialog, are appended to by getFormData, and are emptied by Clear.
     */
    private List<FormType> noSelectFormApply;
    private List<Place> noSelectPlaceApply;
    private List<OrderFormOp> noSelectCustomerApply;
    /**
     * Chip containers for places, customers and form types. Each refresh method empties and
     * refills its container.
     */
    private FlowLayout flow_group_place;
    private FlowLayout flow_group_customer;
    private FlowLayout flow_group;
    private OnEmpFilterData onEmpFilterData;
    private TaskFilterListingDialog taskFilterListingDialog;
    /**
     * Holds this dialog so the anonymous listeners can reach its fields and pass it on as the
     * OnDateFilter and OnEmpFilterData callback.
     */
    private TaskFormFilterDialog instance;
    private BaseActivity baseActivity;
    private FontEditTextView et_search;
    private FontTextView tv_date;
    /**
     * Only the exact value "SERVICE" selects the service layout. Any other value, including null,
     * gets the task layout.
     */
    private String formType;
    /**
     * A null visibility flag counts as visible. Only Boolean.FALSE hides the place or customer
     * section.
     */
    private Boolean placeVisible;
    private Boolean customerVisible;
    private int type;

    /**
     * Each list is copied into a new ArrayList, so removing chips here never shrinks the caller's
     * list. The elements themselves are the caller's objects, so their selected flags are shared.
     * A null list becomes an empty one, so later size() and isEmpty() calls need no null check. A
     * non-null Filters is kept by reference, so spinner and date choices write into the caller's
     * object.
     */
    public TaskFormFilterDialog(Context context, OnEmpFilterData onEmpFilterData, List<FormType> noSelectFormApply, List<Place> noSelectPlaceApply, List<OrderFormOp> noSelectCustomerApply, int type, String formType, Boolean placeVisible, Boolean customerVisible, Filters filters) {
        super(context, R.style.full_screen_dialog);
        // The context must be a BaseActivity; any other Context fails this cast with a
        // ClassCastException.
        this.baseActivity = (BaseActivity) context;
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // requestFeature must run before any content is set, which is why it is done here and not
        // in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.onEmpFilterData = onEmpFilterData;


        this.noSelectFormApply = new ArrayList<>();
        if (noSelectFormApply != null) {
            this.noSelectFormApply.addAll(noSelectFormApply);
        }
        this.noSelectPlaceApply = new ArrayList<>();
        if (noSelectPlaceApply != null) {
            this.noSelectPlaceApply.addAll(noSelectPlaceApply);
        }
        this.noSelectCustomerApply = new ArrayList<>();
        if (noSelectCustomerApply != null) {
            this.noSelectCustomerApply.addAll(noSelectCustomerApply);
        }
        this.type = type;
        this.formType = formType;
        this.placeVisible = placeVisible;
        this.customerVisible = customerVisible;
        this.filters = new Filters();
        if (filters != null) {
            this.filters = filters;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_task_form_filter);
        // Sets the window to full size after the content view is attached, so the root layout
        // fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View ll_root = findViewById(R.id.ll_root);
        ll_root.setBackgroundColor(TrackApplication.background);
        FontTextView tv_type_heading = (FontTextView) findViewById(R.id.tv_type_heading);
        flow_group_customer = (FlowLayout) findViewById(R.id.flow_group_customer);
        flow_group_place = (FlowLayout) findViewById(R.id.flow_group_place);
        flow_group = (FlowLayout) findViewById(R.id.flow_group);
        ImageView iv_add_customer = (ImageView) findViewById(R.id.iv_add_customer);
        ImageView iv_add_place = (ImageView) findViewById(R.id.iv_add_place);
        ImageView iv_add_form = (ImageView) findViewById(R.id.iv_add_form);
        LinearLayout ll_customer = (LinearLayout) findViewById(R.id.ll_customer);
        LinearLayout ll_place = (LinearLayout) findViewById(R.id.ll_place);
        LinearLayout ll_search = (LinearLayout) findViewById(R.id.ll_search);
        LinearLayout ll_status = (LinearLayout) findViewById(R.id.ll_status);
        Spinner spn_status = (Spinner) findViewById(R.id.spn_status);
        LinearLayout ll_reopen = (LinearLayout) findViewById(R.id.ll_reopen);
        Spinner spn_reopen = (Spinner) findViewById(R.id.spn_reopen);
        this.et_search = (FontEditTextView) findViewById(R.id.et_search);

        // Flags every carried-over item as selected. These are the caller's own objects, so the
        // flag stays set outside this dialog too.
        if (noSelectFormApply != null && !noSelectFormApply.isEmpty()) {
            for (FormType f : noSelectFormApply) {
                f.setSelected(true);
            }
        }
        if (noSelectPlaceApply != null && !noSelectPlaceApply.isEmpty()) {
            for (Place f : noSelectPlaceApply) {
                f.setSelected(true);
            }
        }
        if (noSelectCustomerApply != null && !noSelectCustomerApply.isEmpty()) {
            for (OrderFormOp f : noSelectCustomerApply) {
                f.setSelected(true);
            }
        }


        // Form-type chips are drawn in both modes, so this happens before the mode branch.
        refreshFlowFormData(this.noSelectFormApply);
        LinearLayout ll_priority = (LinearLayout) findViewById(R.id.ll_priority);
        LinearLayout ll_date = (LinearLayout) findViewById(R.id.ll_date);
        Spinner spn_priority = (Spinner) findViewById(R.id.spn_priority);
        RelativeLayout rl_date = (RelativeLayout) findViewById(R.id.rl_date);
        this.tv_date = (FontTextView) findViewById(R.id.tv_date);

        if (this.formType != null && this.formType.equals("SERVICE")) {
            tv_type_heading.setText(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.service_type_small)));
            ll_place.setVisibility(View.GONE);
            ll_search.setVisibility(View.VISIBLE);
            ll_status.setVisibility(View.VISIBLE);
            ll_priority.setVisibility(View.VISIBLE);
            ll_date.setVisibility(View.VISIBLE);
            ll_reopen.setVisibility(View.VISIBLE);
            // Position 0 is a prompt. "All" holds a null status, "Open" holds true and "Closed"
            // holds false. The prompt and "All" therefore share a null status and differ only by
            // position.
            List<TicketStatus> ticketStatusList = new ArrayList<>();
            ticketStatusList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.select_status)), null));
            ticketStatusList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.all)), null));
            ticketStatusList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.open)), true));
            ticketStatusList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.closed)), false));
            ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(ticketStatusList), baseActivity, 2);
            spn_status.setAdapter(objectSpinnerAdapter);
            objectSpinnerAdapter.notifyDataSetChanged();
            spn_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking the prompt at position 0 clears the status filter. Any other row
                    // stores that row's TicketStatus; for example, position 3 stores the "Closed"
                    // entry with status false. The field filters is read on each call, so after
                    // Clear the choice lands on the new Filters.
                    if (filters != null) {
                        filters.setStatus(null);
                        if (i != 0) {
                            filters.setStatus((TicketStatus) adapterView.getItemAtPosition(i));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Reopen uses the same layout as status: a prompt, then "Both" as null, "Yes" as true
            // and "No" as false.
            List<TicketStatus> reopenList = new ArrayList<>();
            reopenList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.select_reopen_status)), null));
            reopenList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.both)), null));
            reopenList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.yes)), true));
            reopenList.add(new TicketStatus(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.no)), false));

            ObjectSpinnerAdapter reopenSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(reopenList), this.baseActivity, 2);
            spn_reopen.setAdapter(reopenSpinnerAdapter);
            reopenSpinnerAdapter.notifyDataSetChanged();
            spn_reopen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (filters != null) {
                        filters.setReopenStatus(null);
                        if (i != 0) {
                            filters.setReopenStatus((TicketStatus) adapterView.getItemAtPosition(i));
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // A LinkedHashMap keeps insertion order, so spinner position i matches the i-th key.
            // The prompt is put first so that it sits at position 0. If the config has no task
            // filters, the priority spinner gets no adapter and no listener.
            final LinkedHashMap<String, String> priorityMap = new LinkedHashMap<>();
            if (application.getConfig() != null &&
                    application.getConfig().getTaskFilters() != null &&
                    application.getConfig().getTaskFilters().size() > 0) {
                priorityMap.put(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.select_priority)),
                        Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.select_priority)));
                priorityMap.putAll(application.getConfig().getTaskFilters());
                MapSpinnerAdapter mapSpinnerAdapter = new MapSpinnerAdapter(priorityMap, this.baseActivity);
                spn_priority.setAdapter(mapSpinnerAdapter);
                mapSpinnerAdapter.notifyDataSetChanged();
                spn_priority.setSelection(0);
                spn_priority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        if (filters != null) {
                            filters.setPriority(null);
                            if (i != 0) {
                                // Builds a KeyValue that uses the key as both key and value. For
                                // example, with keys [prompt, "High", "Low"], position 2 stores
                                // KeyValue("Low", "Low"). The key set is turned into an array to
                                // index it by position.
                                filters.setPriority(new KeyValue(priorityMap.keySet().toArray(new String[priorityMap.size()])[i],
                                        priorityMap.keySet().toArray(new String[priorityMap.size()])[i]
                                ));
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }


            // Restores saved filter values into the controls when the dialog is reopened with an
            // existing Filters.
            if (filters != null) {
                if (Utils.isNotEmpty(filters.getSearch())) {
                    this.et_search.setText(filters.getSearch());
                    // Moves the cursor to the end of the restored search text.
                    this.et_search.setSelection(this.et_search.getText().toString().length());
                }
                // Walks the map in the same order as the adapter, so the counted index is the
                // spinner position of the saved key. If no key matches, the spinner stays on the
                // prompt.
                if (filters.getPriority() != null && !priorityMap.isEmpty()) {
                    int index = 0;
                    for (Map.Entry<String, String> entry : priorityMap.entrySet()) {
                        if (entry.getKey().toString().equals(filters.getPriority().getKey())) {
                            spn_priority.setSelection(index);
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                // Skips index 0 so that a saved null status selects "All" at position 1, not the
                // prompt. The match is by status value, not object identity. For example, saved
                // true: index 1 (null) does not match, index 2 (true) matches, so position 2 is
                // selected.
                if (filters.getStatus() != null && !ticketStatusList.isEmpty()) {
                    int index = 0;
                    for (TicketStatus entry : ticketStatusList) {
                        if (index > 0 && (filters.getStatus().getStatus() == null ? entry.getStatus() == null : filters.getStatus().getStatus().equals(entry.getStatus()))) {
                            spn_status.setSelection(index);
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                // Same restore as status. A saved null reopen status maps to "Both" at position 1.
                if (filters.getReopenStatus() != null && !reopenList.isEmpty()) {
                    int index = 0;
                    for (TicketStatus entry : reopenList) {
                        if (index > 0 && (filters.getReopenStatus().getStatus() == null ? entry.getStatus() == null : filters.getReopenStatus().getStatus().equals(entry.getStatus()))) {
                            spn_reopen.setSelection(index);
                            break;
                        } else {
                            index++;
                        }
                    }
                }
                if (filters.getStart() != null && filters.getEnd() != null) {
                    // Start and end are epoch milliseconds. DateFormat.format accepts a Number as
                    // millis. The label is shown only when both ends are set.
                    this.tv_date.setText(new SimpleDateFormat("dd-MM-yyyy").format(filters.getStart()) + " - " + new SimpleDateFormat("dd-MM-yyyy").format(filters.getEnd()));
                    this.tv_date.setTextColor(Color.BLACK);
                }
            }
            rl_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the saved range only when both ends exist; otherwise both values are
                    // null. The chosen range comes back through applyDateFilter on this dialog.
                    if (filters != null && filters.getStart() != null && filters.getEnd() != null) {
                        Long start = filters.getStart();
                        Long end = filters.getEnd();
                        new DatePickerHelper(baseActivity, instance, true, start, end);
                    } else {
                        new DatePickerHelper(baseActivity, instance, true, (Long) null, (Long) null);
                    }
                }
            });
            // In service mode only customers get chips here. The place section was hidden above,
            // but the visibility check at the end of onCreate can show it again.
            this.refreshFlowCustomerData(this.noSelectCustomerApply);
        } else {
            ll_search.setVisibility(View.GONE);
            ll_status.setVisibility(View.GONE);
            ll_priority.setVisibility(View.GONE);
            ll_date.setVisibility(View.GONE);
            ll_reopen.setVisibility(View.GONE);
            ll_place.setVisibility(View.VISIBLE);
            tv_type_heading.setText(Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.task_type)));

            // Task mode shows places and customers and hides every service-only control.
            this.refreshFlowPlaceData(this.noSelectPlaceApply);
            this.refreshFlowCustomerData(this.noSelectCustomerApply);
        }

        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the working lists so the caller gets lists that later edits in this
                // dialog will not change.
                List<FormType> noSelectFormApply = new ArrayList<>();
                noSelectFormApply.addAll(instance.noSelectFormApply);

                List<Place> placeApplyList = new ArrayList<>();
                placeApplyList.addAll(instance.noSelectPlaceApply);

                List<OrderFormOp> customerList = new ArrayList<>();
                customerList.addAll(instance.noSelectCustomerApply);
                // Nothing happens, and the dialog stays open, when no listener was given. The
                // search text is read into filters only here, not while the user types.
                if (onEmpFilterData != null) {
                    if (filters != null) {
                        filters.setSearch(et_search.getText().toString());
                    }
                    onEmpFilterData.getFormData(noSelectFormApply, placeApplyList, customerList, filters);
                    dismiss();
                }
            }
        });

        iv_add_form.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listing dialog is opened with a section code: 0 for form types, 1 for
                // places, 2 for customers.
                showTaskFormFilterDialog(0);
            }
        });

        iv_add_customer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTaskFormFilterDialog(2);
            }
        });
        iv_add_place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTaskFormFilterDialog(1);

            }
        });

        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items are unflagged before the lists are cleared. After clear() the references
                // are gone, so the shared objects would otherwise keep selected set to true.
                if (!noSelectFormApply.isEmpty()) {
                    for (FormType form : noSelectFormApply) {
                        form.setSelected(false);
                    }
                }
                if (!noSelectPlaceApply.isEmpty()) {
                    for (Place place : noSelectPlaceApply) {
                        place.setSelected(false);
                    }
                }
                if (!noSelectCustomerApply.isEmpty()) {
                    for (OrderFormOp customer : noSelectCustomerApply) {
                        customer.setSelected(false);
                    }
                }
                noSelectFormApply.clear();
                noSelectPlaceApply.clear();
                noSelectCustomerApply.clear();
                // Redrawing the empty lists shows the placeholder text in each section.
                refreshFlowFormData(instance.noSelectFormApply);
                refreshFlowPlaceData(instance.noSelectPlaceApply);
                refreshFlowCustomerData(instance.noSelectCustomerApply);
                // Resets status and reopen to the prompt row, whose listener stores null.
                spn_status.setSelection(0);
                spn_reopen.setSelection(0);
                // From here on filters is a fresh empty Filters, so later choices are stored on it.
                filters = new Filters();
                spn_priority.setSelection(0);
                et_search.setText(null);
                et_search.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_here)));
                // Restores the hint colour and hint text, the same look as when no range was
                // picked.
                tv_date.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                tv_date.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_date_range)));
            }
        });

        // Runs after the mode branch, so it decides the final visibility. With placeVisible null
        // or true, the place section is shown even in SERVICE mode.
        if (this.placeVisible != null && !this.placeVisible) {
            ll_place.setVisibility(View.GONE);
        } else {
            ll_place.setVisibility(View.VISIBLE);
        }
        if (this.customerVisible != null && !this.customerVisible) {
            ll_customer.setVisibility(View.GONE);
        } else {
            ll_customer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Dismisses any open listing dialog first, so at most one is shown. The live working lists are
     * passed, not copies, along with this dialog as the callback that receives the picks.
     */
    private void showTaskFormFilterDialog(int type) {
        if (taskFilterListingDialog != null) {
            taskFilterListingDialog.dismiss();
            taskFilterListingDialog = null;
        }
        taskFilterListingDialog = new TaskFilterListingDialog(this.baseActivity, type, instance, noSelectFormApply, noSelectPlaceApply, noSelectCustomerApply, formType);
        taskFilterListingDialog.show();
    }

    /**
     * Rebuilds the form-type chips from scratch each time, so repeated calls never stack
     * duplicates. The parameter shadows the field; every shown call passes the field itself.
     */
    private void refreshFlowFormData(List<FormType> noSelectFormApply) {
        this.flow_group.removeAllViews();
        if (noSelectFormApply.size() > 0) {
            for (final FormType formType : noSelectFormApply) {
                View child = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) child.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(formType.getTitle());
                this.flow_group.addView(child);
                child.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // List.remove(Object) drops the first element equal to this one. The chip
                        // row is then rebuilt from the shortened list.
                        noSelectFormApply.remove(formType);
                        formType.setSelected(false);
                        // Clears every flag in formTypeList, then sets it again on each entry
                        // whose id matches a still-selected working item. This keeps the two lists
                        // in step.
                        for (FormType form : formTypeList) {
                            form.setSelected(false);
                        }
                        if (!instance.noSelectFormApply.isEmpty()) {
                            for (FormType form : instance.noSelectFormApply) {
                                if (form.isSelected() && !formTypeList.isEmpty()) {
                                    for (FormType f : formTypeList) {
                                        if (form.getId().equals(f.getId())) {
                                            f.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        refreshFlowFormData(noSelectFormApply);
                    }
                });
            }
        } else {
            // With nothing selected, a placeholder replaces the chips. Its wording depends on
            // whether this is the service or the task layout.
            if (this.formType != null && this.formType.equals("SERVICE")) {
                this.noDataSelectedView(this.flow_group, Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.blank_service_request)));
            } else {
                this.noDataSelectedView(this.flow_group, Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.blank_task_type)));
            }
        }
    }

    /**
     * Place version of the chip refresh. Its remove handler always edits and redraws the field
     * noSelectPlaceApply, not the parameter.
     */
    private void refreshFlowPlaceData(List<Place> noSelectApply) {
        this.flow_group_place.removeAllViews();
        if (noSelectApply.size() > 0) {
            for (final Place place : noSelectApply) {
                View child = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) child.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(place.getTitle());
                this.flow_group_place.addView(child);
                child.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the place, unflags it, then resyncs placeList flags by id before
                        // redrawing.
                        noSelectPlaceApply.remove(place);
                        place.setSelected(false);
                        for (Place form : placeList) {
                            form.setSelected(false);
                        }
                        if (!instance.noSelectPlaceApply.isEmpty()) {
                            for (Place form : instance.noSelectPlaceApply) {
                                if (form.isSelected() && !placeList.isEmpty()) {
                                    for (Place f : placeList) {
                                        if (form.getId().equals(f.getId())) {
                                            f.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        refreshFlowPlaceData(noSelectPlaceApply);
                    }
                });
            }
        } else {
            this.noDataSelectedView(this.flow_group_place, Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.blank_place)));
        }
    }

    /**
     * Customer version of the chip refresh. The chip text comes from getName rather than getTitle.
     */
    private void refreshFlowCustomerData(List<OrderFormOp> noSelectCustomerApply) {
        this.flow_group_customer.removeAllViews();
        if (noSelectCustomerApply.size() > 0) {
            for (final OrderFormOp orderFormOp : noSelectCustomerApply) {
                View child = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) child.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(orderFormOp.getName());
                this.flow_group_customer.addView(child);
                child.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the customer from the working list, clears the flags in
                        // customerList, runs the id match loop, and redraws.
                        noSelectCustomerApply.remove(orderFormOp);
                        for (OrderFormOp form : customerList) {
                            form.setSelected(false);
                        }
                        if (!instance.noSelectCustomerApply.isEmpty()) {
                            for (OrderFormOp form : instance.noSelectCustomerApply) {
                                if (form.isSelected() && !customerList.isEmpty()) {
                                    for (OrderFormOp f : customerList) {
                                        if (form.getId().equals(f.getId())) {
                                            form.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        refreshFlowCustomerData(noSelectCustomerApply);
                    }
                });
            }
        } else {
            this.noDataSelectedView(this.flow_group_customer, Utils.getLocaleValue(this.baseActivity, baseActivity.getResources().getString(R.string.blank_customer)));
        }
    }

    /**
     * Placeholder line added to a FlowLayout that has no chips. Padding is in raw pixels, while
     * the height is 40dp turned into pixels.
     */
    private void noDataSelectedView(FlowLayout flowLayout, String message) {
        FontTextView tv = new FontTextView(baseActivity);
        tv.setText(message);
        tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15f);
        tv.setPadding(13, 3, 3, 3);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40.0f * baseActivity.getResources().getDisplayMetrics().density));
        tv.setLayoutParams(params);
        flowLayout.addView(tv);
    }

    @Override
    public void applyDateFilter(Calendar calendarStart, Calendar calendarEnd, String starttimeDate, String endtimeDate, int filterPos, KeyValue filter) {
        this.tv_date.setText(starttimeDate + " - " + endtimeDate);
        this.tv_date.setTextColor(Color.BLACK);
        if (this.filters != null) {
            this.filters.setStart(calendarStart.getTimeInMillis());
            this.filters.setEnd(calendarEnd.getTimeInMillis());
        }

    }

    /**
     * Only the six-argument applyDateFilter acts. The other OnDateFilter methods do nothing here,
     * and both date getters return null.
     */
    @Override
    public void applyDateFilter(int filterPos) {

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
    public void applyDateFilter(Calendar calendarStart, Calendar calendarEnd, String starttimeDate, String endtimeDate, String startDate, String endDate, boolean isTimeRequired, boolean isSingleDate, int filterPos, KeyValue filter) {

    }

    @Override
    public void applyDateFilter(Calendar calendarStart, Calendar calendarEnd, String starttimeDate, LinkedHashMap<String, Object> map) {

    }

    @Override
    public void getFormData(List<FormType> noSelectFormApply, List<Place> noSelectPlaceApply, List<OrderFormOp> noSelectCustomerApply, Filters filters) {
        this.noSelectFormApply.addAll(noSelectFormApply);
        this.noSelectPlaceApply.addAll(noSelectPlaceApply);
        this.noSelectCustomerApply.addAll(noSelectCustomerApply);
        refreshFlowFormData(this.noSelectFormApply);
        refreshFlowPlaceData(this.noSelectPlaceApply);
        refreshFlowCustomerData(this.noSelectCustomerApply);
    }
}
