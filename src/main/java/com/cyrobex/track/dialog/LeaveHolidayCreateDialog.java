/*
 * Shows a full-screen form for creating, editing or deleting a leave type, a holiday or a
 * non-working-day entry, then sends the result to the server through TrackAPIManager. The
 * constructor records which of two fragments opened the dialog. onCreate styles the header, sets
 * the title and actionType, then calls loadView, which has drawView add one row per LeaveHeader
 * and store that row's live value in createData under the header's query. When the done icon is
 * tapped, validate copies each value into saveData as a string, and process picks the request for
 * the requestCode. onResponse then asks the owning fragment to reload and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.employee.EmpLeaveHolidayFragment;
import com.cyrobex.track.fragment.employee.EmpNonWorkingDaysFragment;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LeaveHeader;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.model.LeaveHolidayFilter;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LeaveHolidayCreateDialog extends Dialog implements View.OnClickListener, APICallBack {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private LinearLayout ll_container;
    private LeaveHolidayListResponse leaveHolidayListResponse;
    private String action;
    private EmpLeaveHolidayFragment empLeaveHolidayFragment = null;
    private EmpNonWorkingDaysFragment nonWorkingDaysFragment = null;
    /**
     * Holds one entry per drawn header query: the text field itself for String and Integer rows, a
     * Calendar or null for Date rows, and the chosen option key or null for List rows.
     */
    private LinkedHashMap<String, Object> createData = new LinkedHashMap<>();
    /**
     * Holds the string values sent to the API; it is cleared and rebuilt on every done click, so
     * it is filled only after validation has run.
     */
    private LinkedHashMap<String, String> saveData = new LinkedHashMap<>();
    /**
     * Refers to this same object; it is passed as the click listener and as the APICallBack for
     * every request.
     */
    private LeaveHolidayCreateDialog instance = this;
    private LeaveHoliday leaveHoliday;
    /**
     * Set only from the selected filter when the leave and holiday fragment owns the dialog; a
     * value of LEAVE picks the leave-type endpoints and any other value picks the holiday
     * endpoints.
     */
    private String actionType;

    /**
     * The context is cast to BaseActivity, so it must be one. If the fragment is neither supported
     * type, both fragment fields stay null and the done and delete actions send no request.
     */
    public LeaveHolidayCreateDialog(Context context, LeaveHolidayListResponse leaveHolidayListResponse,
                                    GenericFragment fragment, String action, LeaveHoliday leaveHoliday) {
        super(context, R.style.full_screen_without_status_bar);
        // Keeps the soft keyboard hidden when the dialog first appears, even though the form
        // contains text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.leaveHolidayListResponse = leaveHolidayListResponse;
        if (fragment instanceof EmpLeaveHolidayFragment)
            empLeaveHolidayFragment = (EmpLeaveHolidayFragment) fragment;
        else if (fragment instanceof EmpNonWorkingDaysFragment)
            nonWorkingDaysFragment = (EmpNonWorkingDaysFragment) fragment;
        this.action = action;
        this.leaveHoliday = leaveHoliday;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_craete_leave_holiday);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        View rl_header = findViewById(R.id.header_layout);
        ImageView iv_home = (ImageView) findViewById(R.id.btnHome);
        ImageView iv_delete = (ImageView) findViewById(R.id.iv_delete);
        TextView tv_title = (TextView) findViewById(R.id.title);
        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setOnClickListener(instance);
        iv_delete.setOnClickListener(instance);
        iv_home.setVisibility(View.VISIBLE);
        iv_done.setVisibility(View.VISIBLE);
        findViewById(R.id.header_home_logo).setOnClickListener(instance);

        // The delete icon appears only when an existing entry is passed in and its isDe() returns
        // true.
        if (leaveHoliday != null && leaveHoliday.isDe())
            iv_delete.setVisibility(View.VISIBLE);
        else
            iv_delete.setVisibility(View.GONE);

        // The configured header slider colour tints all three header icons alike.
        iv_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_delete.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_header);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        // Uses the same rule loadView applies for field colour: the header background colour when
        // the UI bg flag is set, otherwise the slider colour.
        if (application.getConfig().getUi().isBg())
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        else
            findViewById(R.id.view_boarder).setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));


        // With no response there are no headers, so neither the title nor any form row is drawn.
        if (leaveHolidayListResponse != null) {
            if (leaveHolidayListResponse.getFilters() != null && leaveHolidayListResponse.getFilters().size() > 0) {
                if (empLeaveHolidayFragment != null) {
                    // Every selected filter overwrites the title and actionType, so if more than
                    // one filter is selected the last one in the list wins.
                    for (LeaveHolidayFilter filter : leaveHolidayListResponse.getFilters()) {
                        if (filter.isSelected()) {
                            if (action.equals("UPDATE"))
                                tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)) + " " + filter.getName());
                            else
                                tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)) + " " + filter.getName());
                            actionType = filter.getValue();
                        }
                    }
                } else if (nonWorkingDaysFragment != null) {
                    // The non-working-days title is built from fixed strings, and actionType stays
                    // null in this mode, so onClick routes through the non-working-day request
                    // codes.
                    if (action.equals("UPDATE"))
                        tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)) + " " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.non_working_days)));
                    else
                        tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)) + " " + Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.non_working_days)));
                }
            }
            // The form is drawn even when the filter list is empty; only the title depends on the
            // filters.
            loadView();
        }
    }

    /**
     * Clears the container and createData before drawing, so a repeat call replaces the rows
     * instead of adding to them.
     */
    private void loadView() {
        ll_container.removeAllViews();
        createData.clear();
        Map<String, KeyValue> updateData = new HashMap<>();
        // Existing values are looked up by each header's query. A query with no stored value gives
        // null, and its row starts empty with the header's hint.
        if (leaveHoliday != null)
            updateData = leaveHoliday.getValue();
        String color;
        if (application.getConfig().getUi().isBg())
            color = application.getConfig().getUi().getColors().getHeader().getBg();
        else
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
        // The additional header is drawn first and flagged, which is what locks it in UPDATE mode;
        // the ordinary headers follow in list order.
        if (leaveHolidayListResponse.getAdditional() != null) {
            KeyValue key = updateData.get(leaveHolidayListResponse.getAdditional().getQuery());
            drawView(leaveHolidayListResponse.getAdditional(), key, true, color);
        }
        if (leaveHolidayListResponse.getHeaders() != null && !leaveHolidayListResponse.getHeaders().isEmpty()) {
            for (final LeaveHeader header : leaveHolidayListResponse.getHeaders()) {
                KeyValue keyValue = updateData.get(header.getQuery());
                drawView(header, keyValue, false, color);
            }
        }
    }

    /**
     * Chooses a row layout from the header type. A type other than String, Integer, Date or List,
     * or a List with no options, draws nothing and puts no entry in createData.
     */
    private void drawView(final LeaveHeader header, KeyValue keyValue, boolean additional_flag, String color) {
        if (header.getType().equals("String") || header.getType().equals("Integer")) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.edit_text_layout, null);
            final FontTextView tv_name = (FontTextView) view.findViewById(R.id.tv_name);
            final AutoValidationEditText et_name = (AutoValidationEditText) view.findViewById(R.id.et_name);
            tv_name.setText(header.getData());
            // The field itself is stored rather than its text, so validate reads whatever the user
            // has typed at save time.
            createData.put(header.getQuery(), et_name);
            if (header.getType().equals("String"))
                et_name.setInputType(InputType.TYPE_CLASS_TEXT);
            else {
                // Only an Integer header whose query is days gets numeric input and a
                // three-character limit, which caps the number at 999. Other Integer headers keep
                // the layout's own input type.
                if (header.getQuery().equals("days")) {
                    et_name.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_name.setFilters(new InputFilter[]{new InputFilter.LengthFilter(3)});
                }
            }
            if (keyValue != null && keyValue.getValue() != null) {
                et_name.setText(keyValue.getValue());
                // Places the cursor after the prefilled text.
                et_name.setSelection(et_name.getText().toString().length());
            } else
                et_name.setHint(header.getHint());
            // In UPDATE mode the additional field is disabled and shown in grey, so the key it
            // holds cannot change on an edit. All other fields stay editable.
            if (action != null && action.equals("UPDATE") && additional_flag) {
                et_name.setEnabled(false);
                et_name.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
            } else {
                et_name.setEnabled(true);
                et_name.setBackground(Utils.getSelectorDrawable(color));
            }
            ll_container.addView(view);
        } else if (header.getType().equals("Date")) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.date_picker_layout, null);
            final RelativeLayout rl_date = (RelativeLayout) view.findViewById(R.id.rl_date);
            final FontTextView tv_name = (FontTextView) view.findViewById(R.id.tv_date_title);
            final FontTextView tv_date = (FontTextView) view.findViewById(R.id.tv_date);
            final ImageView iv_date = (ImageView) view.findViewById(R.id.iv_dob);
            tv_name.setText(header.getData());
            if (keyValue != null && keyValue.getValue() != null) {
                tv_date.setText(keyValue.getValue());
                tv_date.setTextColor(baseActivity.getResources().getColor(R.color.black));
                // The stored text is displayed exactly as received, while createData holds its
                // parsed Calendar.
                createData.put(header.getQuery(), convertStringToDate(keyValue.getValue()));
            } else {
                tv_date.setText(header.getHint());
                tv_date.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                // A null entry marks the date as not chosen, and validate treats it as missing.
                createData.put(header.getQuery(), null);

            }
            rl_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (header.getQuery() != null)
                        datePickerSelect(header.getQuery(), tv_date);
                }
            });
            // Same locking rule as the text field; the calendar icon is also hidden so the row
            // does not look tappable.
            if (action != null && action.equals("UPDATE") && additional_flag) {
                rl_date.setEnabled(false);
                rl_date.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                iv_date.setVisibility(View.GONE);
            } else {
                rl_date.setEnabled(true);
                iv_date.setColorFilter(Color.parseColor(color));
                rl_date.setBackground(Utils.getSelectorDrawable(color));
                iv_date.setVisibility(View.VISIBLE);
            }
            ll_container.addView(view);
        } else if (header.getType().equals("List") && header.getOptions() != null && !header.getOptions().isEmpty()) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.spinner_view, null);
            FontTextView tv_name = (FontTextView) view.findViewById(R.id.tv_name);
            Spinner spn = (Spinner) view.findViewById(R.id.spn);
            tv_name.setText(header.getData());
            List<KeyValue> temp_time = new ArrayList<>();
            boolean isEnable = false;
            if (action != null && action.equals("UPDATE") && additional_flag) {
                spn.setEnabled(false);
                spn.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
                // isEnable is passed to the adapter as true exactly when the spinner has been
                // disabled.
                isEnable = true;
            } else {
                spn.setEnabled(true);
                spn.setBackground(Utils.getSelectorDrawable(color));
            }
            if (header.getHint() != null)
                temp_time.add(new KeyValue("123456", header.getHint()));
            else
                temp_time.add(new KeyValue("123456", Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));
            temp_time.addAll(header.getOptions());
            ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<>(temp_time), baseActivity, true, 5, isEnable);
            spn.setAdapter(objectSpinnerAdapter);
            objectSpinnerAdapter.notifyDataSetChanged();
            // The counter starts at 1 to step over the placeholder. For example, if the stored key
            // matches the third option, the spinner selects index 3. With no match, the selection
            // stays on the placeholder and no entry is stored.
            if (keyValue != null && keyValue.getKey() != null) {
                int selectedLoc = 1;
                for (KeyValue key : header.getOptions()) {
                    if (keyValue.getKey().equals(key.getKey())) {
                        spn.setSelection(selectedLoc);
                        createData.put(header.getQuery(), key.getKey());
                        break;
                    }
                    selectedLoc++;
                }
            } else
                createData.put(header.getQuery(), null);
            // Picking the placeholder stores null, so a required list fails validation until a
            // real option is chosen.
            spn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    KeyValue keyValue = (KeyValue) parent.getItemAtPosition(position);
                    if (position != 0)
                        createData.put(header.getQuery(), keyValue.getKey());
                    else
                        createData.put(header.getQuery(), null);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ll_container.addView(view);
        }
    }

    /**
     * Parses a stored date with the shared formatter. If parsing fails, the stack trace is printed
     * and the Calendar keeps the current date and time.
     */
    private Calendar convertStringToDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(Constants.dateFormatter.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    /**
     * Opens the system date picker at the date already chosen for this query, or at today when
     * there is none.
     */
    private void datePickerSelect(final String query, final TextView date) {
        Calendar currentTime = Calendar.getInstance();
        if (createData != null && createData.get(query) != null)
            currentTime = (Calendar) createData.get(query);
        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                // Builds a fresh Calendar set to midnight with zero milliseconds, so only the date
                // part is kept. DatePicker months are zero-based, as Calendar.set expects.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // The row shows the date in Constants.dateFormatter's format, while validate sends
                // it as dd/MM/yyyy, so the displayed and sent formats come from separate sources.
                date.setText(Constants.dateFormatter.format(calendar.getTime()));
                date.setTextColor(baseActivity.getResources().getColor(R.color.black));
                createData.put(query, calendar);
            }
        }, currentTime.get(Calendar.YEAR), currentTime.get(Calendar.MONTH), currentTime.get(Calendar.DAY_OF_MONTH));
        // Removes the picker's title bar, and the empty title keeps any title text blank.
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * The progress indicator is hidden on every response. Only when handleResponse returns true
     * and a response exists does the owning fragment reload with code 0 and the dialog close.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
            if (response != null) {
                if (empLeaveHolidayFragment != null)
                    empLeaveHolidayFragment.process(0);
                else if (nonWorkingDaysFragment != null)
                    nonWorkingDaysFragment.process(0);
                dismiss();
            }
        }
    }

    /**
     * Request codes: 0 and 1 create and update a leave type or holiday, 2 and 3 delete a leave
     * type and a holiday, and 4 to 6 create, update and delete a non-working day. Create and
     * update send saveData, so they must run after validation.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                // Codes 0 and 1 send nothing when actionType is null, which is the case in
                // non-working-day mode.
                if (actionType != null) {
                    String url;
                    if (actionType.equals("LEAVE"))
                        url = "emp/settings/leavetype/create";
                    else
                        url = "emp/settings/holiday/create";
                    TrackAPIManager.getInstance().createLeaveHoliday(instance, saveData, application.getCurrentUser(), url, requestCode);
                }
                break;
            case 1:
                //Edit mode
                if (actionType != null) {
                    // queryParams stays null when there is no entry or it has no id, and the
                    // update is still sent without it.
                    String url, queryParams = null;
                    if (actionType.equals("LEAVE")) {
                        url = "emp/settings/leavetype/update";
                        if (leaveHoliday != null && leaveHoliday.getId() != null)
                            queryParams = "leave_type_id=" + leaveHoliday.getId();
                    } else {
                        url = "emp/settings/holiday/update";
                        if (leaveHoliday != null && leaveHoliday.getId() != null)
                            queryParams = "holiday_id=" + leaveHoliday.getId();
                    }
                    TrackAPIManager.getInstance().updateLeaveHoliday(instance, saveData, application.getCurrentUser(), url, queryParams, requestCode);
                }
                break;
            case 2:
                // Codes 2, 3, 5 and 6 dereference leaveHoliday. onClick reaches the delete codes
                // only after checking the entry and its id.
                TrackAPIManager.getInstance().deleteLeaveType(instance, application.getCurrentUser(), leaveHoliday.getId(), requestCode);
                break;
            case 3:
                TrackAPIManager.getInstance().deleteHoliday(instance, application.getCurrentUser(), leaveHoliday.getId(), requestCode);
                break;
            case 4:
                //create non working holidays
                TrackAPIManager.getInstance().createNonWorkingHoliday(instance, saveData, application.getCurrentUser(), requestCode);
                break;
            case 5:
                //update non working holidays
                TrackAPIManager.getInstance().updateNonWorkingHoliday(instance, saveData, application.getCurrentUser(), leaveHoliday.getId(), requestCode);
                break;
            case 6:
                //delete a non working holidays
                TrackAPIManager.getInstance().deleteNonWorkingHoliday(instance, application.getCurrentUser(), leaveHoliday.getId(), requestCode);
                break;
        }
    }

    /**
     * Always reports the callback as available; getEntity supplies no entity for any request code.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Copies one header's value into saveData and returns false only when the value is missing and
     * the header has a validation message. That message therefore marks a field as required, and
     * an optional empty field is simply left out of saveData.
     */
    private boolean validate(LeaveHeader header) {
        if (header.getType().equals("String") || header.getType().equals("Integer")) {
            // Reads the stored field's current text. An empty string counts as missing, just like
            // an absent field.
            AutoCompleteTextView et_name = (AutoCompleteTextView) createData.get(header.getQuery());
            if (et_name != null && !et_name.getText().toString().isEmpty())
                saveData.put(header.getQuery(), et_name.getText().toString());
            else if (header.getValidMsg() != null)
                return false;

        } else if (header.getType().equals("Date")) {
            Calendar calendar = (Calendar) createData.get(header.getQuery());
            // Dates are sent as two-digit day, two-digit month and four-digit year, separated by
            // slashes.
            if (calendar != null)
                saveData.put(header.getQuery(), String.valueOf(DateFormat.format("dd/MM/yyyy", calendar.getTime())));
            else if (header.getValidMsg() != null)
                return false;
        } else if (header.getType().equals("List")) {
            // A List value is the option key stored by drawView or the selection listener, not the
            // displayed text.
            String selectedValue = (String) createData.get(header.getQuery());
            if (selectedValue != null)
                saveData.put(header.getQuery(), selectedValue);
            else if (header.getValidMsg() != null)
                return false;
        }
        return true;
    }

    /**
     * Logout, network-error and timeout callbacks take no action in this dialog.
     */
    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Handles the three header icons: done saves, delete asks for confirmation, and the logo
     * closes the dialog without saving.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_done:
                // Clears saveData first so no value from an earlier failed attempt is sent.
                saveData.clear();
                // The additional header is checked first, then the others in order. The first
                // failure shows that header's message and stops, so later headers are not checked.
                if (leaveHolidayListResponse.getAdditional() != null && !validate(leaveHolidayListResponse.getAdditional())) {
                    GenericToast.getInstance(baseActivity).show(leaveHolidayListResponse.getAdditional().getValidMsg(), Toast.LENGTH_SHORT);
                    return;
                }
                if (leaveHolidayListResponse.getHeaders() != null) {
                    for (LeaveHeader header : leaveHolidayListResponse.getHeaders()) {
                        if (!validate(header)) {
                            GenericToast.getInstance(baseActivity).show(header.getValidMsg(), Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }
                // In leave and holiday mode a request is sent only when actionType is set. An
                // action of CREATE gives code 0, and any other action, including null, is treated
                // as an update with code 1.
                if (empLeaveHolidayFragment != null && actionType != null) {
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                    if (action != null && action.equals("CREATE"))
                        process(0);
                    else
                        process(1);
                } else if (nonWorkingDaysFragment != null) {
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                    // Non-working-day mode follows the same split, using codes 4 and 5.
                    if (action != null && action.equals("CREATE"))
                        process(4);
                    else
                        process(5);
                }
                break;
            case R.id.iv_delete:
                // Deletion runs only after the user confirms. No progress indicator is shown for
                // it, although onResponse still hides one.
                ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                    @Override
                    public void onYes() {
                        // Without an existing entry that has an id, confirming does nothing.
                        if (leaveHoliday != null && leaveHoliday.getId() != null) {
                            if (empLeaveHolidayFragment != null && actionType != null) {
                                // A LEAVE actionType deletes a leave type (code 2), any other
                                // value deletes a holiday (code 3), and non-working-day mode uses
                                // code 6.
                                if (actionType.equals("LEAVE"))
                                    process(2);
                                else
                                    process(3);
                            } else if (nonWorkingDaysFragment != null)
                                process(6);
                        }
                    }

                    @Override
                    public void onNo() {
                    }
                }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                        Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)),
                        null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                break;
            case R.id.header_home_logo:
                // Closes the dialog without sending anything, and any entered values are lost.
                dismiss();
                break;

        }
    }
}
