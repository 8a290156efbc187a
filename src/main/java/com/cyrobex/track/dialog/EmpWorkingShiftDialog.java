/*
 * Shows a full-screen form to add, edit or view an employee working shift: title, working hours,
 * auto punch-out hours, a latest punch-in time, punch-in conditions and attached geo fences. On
 * create it always fetches the geo list first (request 3). When an id is given, that reply
 * triggers a fetch of the shift (request 1), whose reply fills the form; without an id the reply
 * just reveals the hidden form. Punch-in conditions live in picData and are drawn by punchInData,
 * which also drops chosen ones from spnList so the spinner offers only unused ones; geo selections
 * live in geoIdsList and are rebuilt by buildDataGeo, both on load and from GeoTargetDialog via
 * selectAssetData. sendData validates the fields into an EmpShiftRequest and sends it as an add
 * (0) or update (2); every request goes through process and every reply returns to onResponse
 * under the same request type.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.request.EmpShiftRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.response.ShiftGetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own APICallBack, so TrackAPIManager replies reach onResponse here, and as
 * OnSelectAssetData, so GeoTargetDialog can hand back the chosen geo fences.
 */
public class EmpWorkingShiftDialog extends Dialog implements APICallBack, OnSelectAssetData {
    private ImageView iv_max_punch_in_time;
    private RelativeLayout rl_max_punch_in,rl_punch_in_selection;
    private BaseActivity baseActivity;
    /**
     * Latest punch-in time picked or loaded; null means none is set, and sendData then leaves
     * MaxPunchIN out. Only hour and minute are picked, but the stored instant also carries the
     * date of the day it was set.
     */
    private Calendar maxPunchTime = null;
    private FontTextView tv_max_punch_in;
    private TrackApplication application;
    private FontEditTextView et_title, et_working_hour, et_auto_punch_out_hrs;
    private FontButton btn_apply;
    private CheckBox cb_punch_in_required;
    private EmpShiftRequest empShiftRequest;
    /**
     * Shift id; null means a new shift is being added, otherwise the shift is loaded and later
     * updated. picKey holds the key of the condition last chosen in the spinner, or null for the
     * placeholder.
     */
    private String id, picKey = null;
    /**
     * With an id, true allows changes and false makes the form read-only once the shift loads; it
     * also decides whether condition rows can be toggled or removed.
     */
    private Boolean edit;
    private ConditionSpinnerAdapter conditionSpinnerAdapter;
    private ProgressBar pb_loader;
    private LinearLayout ll_pic_data;
    /**
     * Chosen punch-in conditions, mapping key to flag, where true is shown as mandatory and false
     * as optional. Insertion order is kept, so rows render in the order the conditions were added.
     */
    private LinkedHashMap<String, Boolean> picData = new LinkedHashMap<String, Boolean>();
    /**
     * Scratch flag shared by all condition rows; each row's toggle reloads it from picData for its
     * own key before flipping it.
     */
    private boolean selected = false;
    /**
     * spnList is what the spinner shows: the placeholder at index 0 followed by conditions not yet
     * chosen. spnListLocal keeps the full list with the same KeyValue instances, so items can be
     * put back into spnList on removal and matched by reference.
     */
    private List<KeyValue> spnList, spnListLocal;
    private Spinner spn_punch_in_con;
    private FlowLayout ll_add_geo;
    /**
     * Full geo list from request 3; null until that reply arrives, and the add-geo row does
     * nothing while it is null.
     */
    private List<GeoTargetResponse> geoTargetResponses;
    /**
     * Ids of the geo fences attached to the shift; rebuilt by buildDataGeo and sent as GeoFenceIds
     * when not empty.
     */
    private List<String> geoIdsList = new ArrayList<>();
    private GeoTargetDialog geoTargetDialog;
    /**
     * Self reference used by listeners and API calls; set to null once a successful save dismisses
     * the dialog.
     */
    private EmpWorkingShiftDialog instance = this;
    private ScrollView scroll_view;

    public EmpWorkingShiftDialog(@NonNull Context context, String id, Boolean edit) {
        super(context, R.style.full_screen_without_status_bar);
        // Window features must be requested before
        // setContentView, which runs in onCreate, so this happens in the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard closed when the dialog first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity; any other Context makes this cast throw
        // ClassCastException. The activity supplies resources, the application config and the
        // fragment manager for confirm dialogs.
        this.baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.id = id;
        this.edit = edit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_working_shift);
        // The window is stretched to full width and height after the content is set, so the dialog
        // fills the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        // Header colours come from the application's UI config; Color.parseColor throws
        // IllegalArgumentException if a configured colour string is not a valid colour.
        View customView = findViewById(R.id.header_layout);
        ((ImageView) findViewById(R.id.btnHome)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        ((ImageView) findViewById(R.id.iv_done)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(this.application.getConfig().getUi().getColors().getHeader().getBg(), customView);
        FontTextView title = (FontTextView) this.findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_working_hour = (FontEditTextView) findViewById(R.id.et_working_hour);
        et_auto_punch_out_hrs = (FontEditTextView) findViewById(R.id.et_auto_punch_out_hrs);
        btn_apply = (FontButton) findViewById(R.id.btn_apply);
        rl_max_punch_in = (RelativeLayout) findViewById(R.id.rl_max_punch_in);
        iv_max_punch_in_time = (ImageView) findViewById(R.id.iv_max_punch_in_time);

        RelativeLayout rl_punch_in_con_main = (RelativeLayout) findViewById(R.id.rl_punch_in_condition);
        spn_punch_in_con = (Spinner) findViewById(R.id.spn_punch_in_con);
        FontTextView tv_pi_con_heading = (FontTextView) findViewById(R.id.tv_pi_con_heading);
        rl_punch_in_selection = (RelativeLayout) findViewById(R.id.rl_punch_in_selection);
        ll_pic_data = (LinearLayout) findViewById(R.id.ll_pic_data);

        RelativeLayout rl_punch_in_required = (RelativeLayout) findViewById(R.id.rl_punch_in_required);
        cb_punch_in_required = (CheckBox) findViewById(R.id.cb_punch_in_required);
        tv_max_punch_in = (FontTextView) findViewById(R.id.tv_max_punch_in);
        et_title = (FontEditTextView) findViewById(R.id.et_title);

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        ll_add_geo = (FlowLayout) findViewById(R.id.ll_add_geo);
        RelativeLayout rl_add_geo = (RelativeLayout) findViewById(R.id.rl_add_geo);
        ImageView iv_add_geo = (ImageView) findViewById(R.id.iv_add_geo);

        // Input backgrounds and icon tints use the header background colour when the config's isBg
        // flag is set, otherwise the slider colour; both branches style the same eleven views.
        if (application.getConfig().getUi().isBg()) {
            et_working_hour.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_auto_punch_out_hrs.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_max_punch_in.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_punch_in_con_main.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_punch_in_con.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_punch_in_required.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_max_punch_in_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_add_geo.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_add_geo.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_geo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_working_hour.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_auto_punch_out_hrs.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_max_punch_in.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_punch_in_con_main.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_punch_in_con.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_punch_in_required.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_max_punch_in_time.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_title.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_add_geo.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_add_geo.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_add_geo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The spinner list starts with a localized select entry as placeholder, followed by the
        // customer's configured punch conditions if there are any. Example: with two configured
        // conditions A and B the list is [select, A, B].
        spnList = new ArrayList<>();
        spnListLocal = new ArrayList<>();
        spnList.add(new KeyValue(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
        if (application.getConfig().getCustomer().getPunchCondition() != null && application.getConfig().getCustomer().getPunchCondition().size() > 0) {
            spnList.addAll(application.getConfig().getCustomer().getPunchCondition());
        }
        // spnListLocal is filled once here and never shrinks, while spnList loses entries as they
        // are chosen and regains them as they are removed.
        spnListLocal.addAll(spnList);
        conditionSpinnerAdapter = new ConditionSpinnerAdapter();
        spn_punch_in_con.setAdapter(conditionSpinnerAdapter);
        conditionSpinnerAdapter.notifyDataSetChanged();
        spn_punch_in_con.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so it clears picKey instead of adding a
                // condition.
                if (position == 0) {
                    picKey = null;
                } else {
                    KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                    picKey = keyValue.getKey();
                    // Resetting to the placeholder makes the spinner work as an add action: the
                    // listener fires again with position 0, and punchInData then drops the chosen
                    // item from spnList.
                    spn_punch_in_con.setSelection(0);
                    if (picKey != null) {
                        // A new condition starts as optional (false) until its row checkbox is
                        // tapped.
                        picData.put(picKey, false);
                        punchInData();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rl_max_punch_in.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is closed before the time picker opens so it does not cover the
                // picker.
                hideKeyboard(baseActivity);
                timePicker();
            }
        });

        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendData();
            }
        });
        // Both branches start with the geo list fetch (request 3); the shift itself is fetched
        // only after that reply, in onResponse. With an id the title depends on edit, and the
        // button reads update even in read-only mode, where autoFillData hides it.
        if (id != null) {
            process(3);
            if (edit) {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_working_shift)));
            } else {
                title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.working_shift)));
            }
            btn_apply.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
        } else {
            process(3);
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_working_shift)));
            // In add mode the form and button stay hidden until the geo list reply reveals them,
            // and the geo area starts with the empty placeholder.
            scroll_view.setVisibility(View.GONE);
            btn_apply.setVisibility(View.GONE);
            btn_apply.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add)));
            buildDataGeo(null);
        }
        // Each help icon opens a popup with a localized hint anchored to the tapped view.
        findViewById(R.id.iv_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtils.popUpWindow(view, Utils.getLocaleValue(baseActivity, baseActivity.getString(R.string.auto_punch_out_msg)), baseActivity, application, 0);
            }
        });

        findViewById(R.id.iv_max_punch_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtils.popUpWindow(view, Utils.getLocaleValue(baseActivity, baseActivity.getString(R.string.hint_max_punch_in_time)), baseActivity, application, 0);
            }
        });

        findViewById(R.id.iv_punch_req_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AndroidUtils.popUpWindow(view, Utils.getLocaleValue(baseActivity, baseActivity.getString(R.string.hint_task_punch_status)), baseActivity, application, 0);
            }
        });
        // Nothing opens until the geo list has loaded.
        rl_add_geo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (geoTargetResponses != null) {
                    showGeoListDialog(geoTargetResponses);
                }
            }
        });
    }

    /**
     * Syncs the selection flags on the geo list with geoIdsList before opening the picker: all
     * flags are cleared, then each geo whose id is in geoIdsList is marked. This runs only when
     * both lists are non-empty; otherwise the flags are passed on as they are. Example: ids [g2]
     * over geos g1, g2, g3 leaves only g2 marked.
     */
    private void showGeoListDialog(List<GeoTargetResponse> geoTargetResponses) {

        if (geoTargetResponses != null && geoTargetResponses.size() > 0 && geoIdsList != null && geoIdsList.size() > 0) {
            for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                if (geoTargetResponse.isSelectedAsset()) {
                    geoTargetResponse.setSelectedAsset(false);
                }
            }
            for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                for (String strGeoId : geoIdsList) {
                    if (geoTargetResponse.getId().equals(strGeoId)) {
                        geoTargetResponse.setSelectedAsset(true);
                    }
                }
            }
        }
        // Any earlier picker is dismissed and replaced, so at most one GeoTargetDialog from this
        // form is open, with this dialog as its OnSelectAssetData listener.
        if (geoTargetDialog != null) {
            geoTargetDialog.dismiss();
            geoTargetDialog = null;
        }
        geoTargetDialog = new GeoTargetDialog(baseActivity, geoTargetResponses, instance);
        geoTargetDialog.show();
    }

    /**
     * Hides the soft keyboard using the auto punch-out field's window token; all views of this
     * dialog share one window, so this closes the keyboard whichever field has focus. Nothing
     * happens if the activity has no content view.
     */
    public void hideKeyboard(Activity activity) {
        View view = activity.findViewById(android.R.id.content);
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_auto_punch_out_hrs.getWindowToken(), 0);
        }
    }

    /**
     * Opens a 12-hour time picker seeded with the current maxPunchTime, or with the current time
     * when none is set.
     */
    private void timePicker() {
        Calendar mcurrentTime = Calendar.getInstance();
        if (maxPunchTime != null) {
            mcurrentTime = maxPunchTime;
        }

        final Calendar c = mcurrentTime;
        TimePickerDialog mTimePicker = new TimePickerDialog(baseActivity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker mTimePicker, int selectedHour, int selectedMinute) {
                // The result keeps today's date with the chosen hour and minute, while seconds and
                // milliseconds come from the current moment. Example: picking 14:05 shows 02:05 PM
                // and stores today at 14:05.
                Calendar updatedTime = Calendar.getInstance();
                updatedTime.set(Calendar.HOUR_OF_DAY, selectedHour);
                updatedTime.set(Calendar.MINUTE, selectedMinute);
                tv_max_punch_in.setText(getDate(updatedTime.getTimeInMillis()).toUpperCase());
                tv_max_punch_in.setTextColor(Color.BLACK);
                // getDate already stored an equal calendar in maxPunchTime; this assignment
                // replaces it with the same instant.
                maxPunchTime = updatedTime;
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);//No 24 hour time
        mTimePicker.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mTimePicker.setTitle("");
        mTimePicker.show();
    }

    /**
     * Formats an epoch-millisecond value as hh:mm aa in the default locale and time zone, and as a
     * side effect stores it in maxPunchTime; autoFillData relies on this to seed the picker with
     * the loaded time. Example: an instant at 09:30 local time gives 09:30 AM in an English
     * locale. A null argument would fail on unboxing, so callers check for null first.
     */
    public String getDate(Long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        maxPunchTime = c;
        String format = "hh:mm aa";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        return simpleDateFormat.format(c.getTime());
    }

    /**
     * Rebuilds the condition rows from picData and then re-syncs the spinner with what is chosen.
     * Entries with a null flag get no row. Rows show mandatory for true and optional for false; in
     * edit mode the checkbox flips that flag in picData and the remove icon deletes the entry.
     */
    private void punchInData() {

        // Rows are always rebuilt from scratch, so picData is the only source of truth and every
        // add or remove ends in a call here.
        ll_pic_data.removeAllViews();
        if (picData != null && picData.size() > 0) {
            ll_pic_data.setVisibility(View.VISIBLE);
            for (Map.Entry<String, Boolean> item : picData.entrySet()) {
                final String key = item.getKey();
                final Boolean value = item.getValue();
                if (value != null) {
                    View convertView = LayoutInflater.from(baseActivity).inflate(R.layout.punch_in_condition_view, null);
                    RelativeLayout rl_container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                    final FontTextView tv_title = (FontTextView) convertView.findViewById(R.id.tv_title);
                    final ImageView iv_selector = (ImageView) convertView.findViewById(R.id.iv_selector);
                    ImageView iv_pic_remove = (ImageView) convertView.findViewById(R.id.iv_pic_remove);
                    final FontTextView tv_status = (FontTextView) convertView.findViewById(R.id.tv_status);
                    // Without edit, rows are display only: the remove icon is hidden and the
                    // selector disabled. The edit value decides this even when no id was given.
                    if (edit) {
                        iv_pic_remove.setVisibility(View.VISIBLE);
                        iv_selector.setEnabled(true);
                    } else {
                        iv_pic_remove.setVisibility(View.GONE);
                        iv_selector.setEnabled(false);
                    }

                    iv_pic_remove.setColorFilter(Color.BLACK);
                    iv_selector.setColorFilter(Color.BLACK);
                    if (application.getConfig().getUi().isBg()) {
                        rl_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
                    } else {
                        rl_container.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    }

                    // The title is looked up in the customer config rather than in spnList, so it
                    // is found even after the condition has left the spinner; a key with no match
                    // keeps the layout's default text.
                    if (application.getConfig().getCustomer().getPunchCondition() != null && application.getConfig().getCustomer().getPunchCondition().size() > 0) {
                        for (KeyValue keyValue : application.getConfig().getCustomer().getPunchCondition()) {
                            if (keyValue != null && keyValue.getKey() != null && key != null) {
                                if (key.equals(keyValue.getKey())) {
                                    tv_title.setText(keyValue.getValue());
                                }
                            }
                        }
                    }
                    if (value) {
                        selected = true;
                        iv_selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                        tv_status.setText("( " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.mandatory)) + " )");
                    } else {
                        selected = false;
                        iv_selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                        tv_status.setText("( " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + " )");
                    }
                    iv_selector.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // toggle from this row's own state
                            selected = Boolean.TRUE.equals(picData.get(key));
                            if (selected) {
                                selected = false;
                                iv_selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                                tv_status.setText("( " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.optional)) + " )");
                            } else {
                                selected = true;
                                iv_selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                                tv_status.setText("( " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.mandatory)) + " )");
                            }
                            // Writing back to picData is what sendData later reads; the row is
                            // updated in place without a rebuild.
                            picData.put(key, selected);
                        }
                    });
                    iv_pic_remove.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Removing puts the matching config item back at the end of spnList,
                            // so after a remove and re-add the spinner order can differ from the
                            // config order. The rebuild then re-shows the selector row because
                            // items remain.
                            picData.remove(key);
                            if (spnListLocal != null && spnListLocal.size() > 0) {
                                for (KeyValue keyValue : spnListLocal) {
                                    if (key != null) {
                                        if (key.equals(keyValue.getKey())) {
                                            spnList.add(keyValue);
                                            conditionSpinnerAdapter.notifyDataSetChanged();
                                            break;
                                        }
                                    }
                                }
                            }
                            punchInData();
                        }
                    });
                    ll_pic_data.addView(convertView);
                }
            }

            // Drops every chosen condition from spnList by matching keys against spnListLocal;
            // remove finds the item because both lists hold the same instances. Example: [select,
            // A, B] with A chosen leaves [select, B]; choosing B too leaves [select].
            if (spnListLocal != null && spnListLocal.size() > 0) {
                for (KeyValue keyValidate : spnListLocal) {
                    if (picData != null && picData.size() > 0) {
                        for (Map.Entry<String, Boolean> itemValidate : picData.entrySet()) {
                            final String keyValidateItem = itemValidate.getKey();
                            final Boolean valueValidateItem = itemValidate.getValue();
                            if (keyValidateItem != null && keyValidateItem.equals(keyValidate.getKey())) {
                                if (valueValidateItem != null) {
                                    spnList.remove(keyValidate);
                                }
                            }
                        }
                    }
                }
                // A size of 1 means only the placeholder is left, so the selector row is hidden
                // once every condition is chosen.
                if (spnList.size() == 1 || spnList.size() == 0) {
                    rl_punch_in_selection.setVisibility(View.GONE);
                } else {
                    rl_punch_in_selection.setVisibility(View.VISIBLE);
                }
                conditionSpinnerAdapter.notifyDataSetChanged();
            }
        } else {
            // With no conditions chosen the row list is hidden; the selector is shown when at
            // least one condition exists besides the placeholder.
            ll_pic_data.setVisibility(View.GONE);
            if (spnList.size() > 1) {
                rl_punch_in_selection.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Validates the form and builds an EmpShiftRequest. Title and working hours are required;
     * working hours and the optional auto punch-out hours must parse as floats, e.g. 8.5 is
     * accepted while 8h shows the invalid-hours toast and stops. Every failed check returns before
     * the progress dialog is shown, so no request is sent.
     */
    private void sendData() {
        empShiftRequest = new EmpShiftRequest();
        if (!et_title.getText().toString().trim().isEmpty()) {
            if (!et_working_hour.getText().toString().trim().isEmpty()) {
                empShiftRequest.setTitle(et_title.getText().toString().trim());
                try {
                    empShiftRequest.setWorkingHours(Float.valueOf(et_working_hour.getText().toString().trim()));
                } catch (NumberFormatException e) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_working_hours)), Toast.LENGTH_SHORT);
                    return;
                }
                if (et_auto_punch_out_hrs.getText().toString().trim().length() > 0) {
                    try {
                        empShiftRequest.setAutoPunchOutHrs(Float.valueOf(et_auto_punch_out_hrs.getText().toString().trim()));
                    } catch (NumberFormatException e) {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_working_hours)), Toast.LENGTH_SHORT);
                        return;
                    }
                } else {
                    // When editing with an empty auto punch-out field, the request sets the
                    // AutoPunchOutHrsR flag instead of a value; a new shift simply omits the
                    // field.
                    if (id != null) {
                        empShiftRequest.setAutoPunchOutHrsR(true);
                    }
                }
                if (maxPunchTime != null) {
                    // The time is sent as epoch milliseconds in a string, including the date part
                    // of the stored calendar.
                    empShiftRequest.setMaxPunchIN(String.valueOf(maxPunchTime.getTimeInMillis()));
                }
                if (geoIdsList != null && !geoIdsList.isEmpty()) {
                    empShiftRequest.setGeoFenceIds(geoIdsList);
                }

                // Only the keys selfie and location map onto request fields; any other condition
                // key in picData is not sent.
                if (picData != null && picData.size() > 0) {
                    for (Map.Entry<String, Boolean> item : picData.entrySet()) {
                        String key = item.getKey();
                        Boolean value = item.getValue();
                        if (key != null && key.equals("selfie")) {
                            if (value != null) {
                                empShiftRequest.setSelfie(item.getValue());
                            }
                        } else if (key != null && key.equals("location")) {
                            if (value != null) {
                                empShiftRequest.setLocation(item.getValue());
                            }
                        }
                    }
                }
                empShiftRequest.setPunchInRequired(cb_punch_in_required.isChecked());
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // For an update, a condition with no value sets its SelfieR or LocationR flag, in
                // the same way as auto punch-out above. The request then goes out as update (2)
                // with the id, or as add (0).
                if (id != null) {
                    if (empShiftRequest.getSelfie() == null) {
                        empShiftRequest.setSelfieR(true);
                    }
                    if (empShiftRequest.getLocation() == null) {
                        empShiftRequest.setLocationR(true);
                    }
                    process(2);
                } else {
                    process(0);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_working_hours)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_enter_valid_title)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles every reply started by process: both loaders are hidden first, and work proceeds
     * only when Utils.handleResponse returns true. requestType tells which call answered: 0 add, 1
     * get shift, 2 update, 3 geo list.
     */
    @Override
    public void onResponse(GenericResponse genericResponse, APIError error, int requestType) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(this, error, genericResponse, baseActivity, false, requestType)) {
            switch (requestType) {
                case 0:
                case 2:
                    // A successful save sets Constants.REFRESH_DATA, which process(0) cleared
                    // before the add, and closes the dialog.
                    if (genericResponse != null) {
                        Constants.REFRESH_DATA = true;
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                        }
                    }
                    break;
                case 1:
                    // The cast assumes request 1 answers with a ShiftGetResponse; the form becomes
                    // visible before it is filled.
                    ShiftGetResponse shiftGetResponse = (ShiftGetResponse) genericResponse;
                    scroll_view.setVisibility(View.VISIBLE);
                    btn_apply.setVisibility(View.VISIBLE);
                    autoFillData(shiftGetResponse);
                    break;
                case 3:
                    // The geo list is stored before the shift is fetched, so geoTargetResponses is
                    // set by the time autoFillData builds the geo chips whose remove handlers loop
                    // over it.
                    GeoResponse geoResponse = (GeoResponse) genericResponse;
                    geoTargetResponses = new ArrayList<>();
                    geoTargetResponses.addAll(geoResponse.getData());
                    if (id != null) {
                        process(1);
                    } else {
                        scroll_view.setVisibility(View.VISIBLE);
                        btn_apply.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Fills the form from a loaded shift. Values that are null on the shift leave the field as it
     * was, and text fields put the cursor at the end. In read-only mode every input is disabled
     * and the apply button and clock icon are hidden.
     */
    private void autoFillData(ShiftGetResponse shiftGetResponse) {
        et_title.setText(shiftGetResponse.getTitle());
        et_title.setSelection(et_title.getText().length());
        et_working_hour.setText(String.valueOf(shiftGetResponse.getWorkingHours()));
        et_working_hour.setSelection(et_working_hour.getText().length());
        if (shiftGetResponse.getAutoPunchOutHrs() != null) {
            et_auto_punch_out_hrs.setText(String.valueOf(shiftGetResponse.getAutoPunchOutHrs()));
            et_auto_punch_out_hrs.setSelection(et_auto_punch_out_hrs.getText().length());
        }
        if (shiftGetResponse.getPunchInRequired() != null) {
            cb_punch_in_required.setChecked(shiftGetResponse.getPunchInRequired());
        }
        if (shiftGetResponse.getMaxPunchIN() != null) {
            // getDate both formats the loaded time and seeds maxPunchTime, so saving without
            // touching the picker sends the same instant back.
            tv_max_punch_in.setText(getDate(shiftGetResponse.getMaxPunchIN()).toUpperCase());
            tv_max_punch_in.setTextColor(Color.BLACK);
        }
        setPunchIN(shiftGetResponse);
        if (!edit) {
            et_title.setEnabled(false);
            et_working_hour.setEnabled(false);
            et_auto_punch_out_hrs.setEnabled(false);
            cb_punch_in_required.setEnabled(false);
            rl_max_punch_in.setEnabled(false);
            iv_max_punch_in_time.setVisibility(View.GONE);
            btn_apply.setVisibility(View.GONE);
        }
        // Geo fences become an id-to-name map for buildDataGeo. The map is used only when its size
        // equals the list size, meaning no id repeats; example: three entries with two distinct
        // ids give a map of two, and the geo area is left as it was.
        if (shiftGetResponse.getGeoFence() != null && !shiftGetResponse.getGeoFence().isEmpty()) {
            HashMap<String, String> geoFenceMap = new HashMap<>();
            for (KeyValue item : shiftGetResponse.getGeoFence()) {
                geoFenceMap.put(item.getKey(), item.getValue());
            }
            if (shiftGetResponse.getGeoFence().size() == geoFenceMap.size()) {
                buildDataGeo(geoFenceMap);
            }
        } else {
            buildDataGeo(null);
        }
    }

    /**
     * Rebuilds picData from the shift's selfie and location flags; a null flag means that
     * condition is not attached and gets no entry. punchInData then redraws the rows and removes
     * these keys from the spinner.
     */
    private void setPunchIN(ShiftGetResponse shiftGetResponse) {
        picData.clear();
        if (shiftGetResponse.getSelfie() != null) {
            picData.put("selfie", shiftGetResponse.getSelfie());
        }
        if (shiftGetResponse.getLocation() != null) {
            picData.put("location", shiftGetResponse.getLocation());
        }
        punchInData();
    }

    /**
     * Starts the API call for a request type and passes the same number along, so onResponse can
     * tell the replies apart. Any other number does nothing.
     */
    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                // Cleared before an add so a refresh is flagged only once the add succeeds in
                // onResponse.
                Constants.REFRESH_DATA = false;
                TrackAPIManager.getInstance().addWorkingShift(instance, empShiftRequest, application.getCurrentUser(), requestType);
                break;
            case 1:
                TrackAPIManager.getInstance().getWorkingShift(instance, application.getCurrentUser(), id, requestType);
                break;
            case 2:
                TrackAPIManager.getInstance().updateWorkingShift(instance, empShiftRequest, application.getCurrentUser(), id, requestType);
                break;
            case 3:
                pb_loader.setVisibility(View.VISIBLE);
                // Request 3 shows the inline loader and fetches the geo list from the URL
                // configured under geo/list.
                TrackAPIManager.getInstance().geoList(instance, application.getConfig().getUrls().get("geo/list"), application.getCurrentUser(), 0, 100, requestType, null, null, null, true);
                break;
        }
    }

    /**
     * Logout, timeout and network-error close events are not handled by this dialog.
     */
    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Reports the dialog as available to the callback caller at all times; getEntity supplies no
     * entity.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int index) {
        return null;
    }

    /**
     * Callback from GeoTargetDialog with the chosen id-to-name map; the size argument is not used
     * because the map itself carries the selection.
     */
    @Override
    public void selectAssetData(HashMap<String, String> geoMap, int size) {
        buildDataGeo(geoMap);
    }

    /**
     * Redraws the geo chips from an id-to-name map and rebuilds geoIdsList from its keys, so the
     * id list always matches the chips. A null or empty map shows a grey placeholder text instead.
     * HashMap iteration order is not fixed, so chip order may differ from the picker's order.
     */
    private void buildDataGeo(final HashMap<String, String> geoMap) {
        ll_add_geo.removeAllViews();
        geoIdsList.clear();
        if (geoMap != null && !geoMap.isEmpty()) {
            for (final Map.Entry<String, String> item : geoMap.entrySet()) {
                final View itemLayout = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) itemLayout.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(item.getValue());
                geoIdsList.add(item.getKey());
                ll_add_geo.addView(itemLayout);
                itemLayout.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Confirming a detach edits the same map object that was passed
                                // in, drops the id from geoIdsList, clears its selected flag in
                                // the geo list so the picker opens without it, and redraws from
                                // the reduced map.
                                geoMap.remove(item.getKey());
                                geoIdsList.remove(item.getKey());
                                for (GeoTargetResponse geoTargetResponse : geoTargetResponses) {
                                    if (geoTargetResponse != null && geoTargetResponse.getId().equals(item.getKey())) {
                                        geoTargetResponse.setSelectedAsset(false);
                                    }
                                }
                                buildDataGeo(geoMap);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + item.getValue() + "\"", null);
                        confirmDialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            final TextView tv_default = new TextView(baseActivity);
            tv_default.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_geo)));
            tv_default.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv_default.setGravity(Gravity.CENTER);
            tv_default.setPadding(15, 0, 15, 0);
            // The placeholder is 40 dp tall converted to pixels; for example, at density 2.0 that
            // is 80 px.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            tv_default.setLayoutParams(params);
            ll_add_geo.addView(tv_default);
        }
    }

    /**
     * adapter for spinner
     */
    public class ConditionSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Reads spnList live, so removals and re-adds appear after notifyDataSetChanged; position
         * 0 is always the placeholder.
         */
        @Override
        public int getCount() {
            return spnList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public KeyValue getItem(int position) {
            return spnList.get(position);
        }

        /**
         * Builds a fresh padded text view for each drop-down row, with the placeholder in the hint
         * colour and every row on a white background.
         */
        @Override
        public View getDropDownView(int position, View view, ViewGroup viewGroup) {
            final KeyValue item = getItem(position);
            FontTextView text = new FontTextView(baseActivity);
            text.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            text.setTextSize(15.0f);
            text.setGravity(Gravity.LEFT);
            text.setText(item.getValue());
            if (position == 0) {
                text.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                text.setTextColor(Color.BLACK);
            }
            text.setBackgroundColor(Color.WHITE);
            return text;
        }

        /**
         * The closed spinner shows the same text with a down-arrow drawable on the right; because
         * the selection is reset to 0 after each pick, it normally shows the placeholder.
         */
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final KeyValue item = getItem(position);
            FontTextView text = new FontTextView(baseActivity);
            text.setGravity(Gravity.LEFT);
            text.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            text.setTextSize(15.0f);
            text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            text.setText(item.getValue());
            if (position == 0) {
                text.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                text.setTextColor(Color.BLACK);
            }
            return text;
        }
    }
}
