/*
 * Builds and shows a full-width dialog for choosing a date range, either from a quick-range
 * spinner or through date pickers, with an optional time picker, and then hands the range to a
 * callback. Each constructor stores its settings in fields and then calls createDialogCal, which
 * reads those fields, so every setting has to be assigned before that call. The dialog, its two
 * text fields and the fromDate/toDate calendars are shared state that the spinner listener, the
 * picker listeners and the Apply button all read and replace. On Apply the range is checked and
 * passed to an OnDateFilter or OnDateRange method, picked by which constructor was used.
 */
package com.cyrobex.track.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnDateRange;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class DatePickerHelper {

    private Context context;
    private int background;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private DatePickerDialog toDatePickerDialog;
    private FontEditTextView fromDatetxt, toDatetxt, et_speed_limit, et_stopage_limit;

    private Dialog dialogCal;
    private Calendar fromDate, toDate;
    private TrackApplication application;
    private OnDateFilter onDateFilter;
    /**
     * Index of the spinner item selected when the dialog opens; the switch in the spinner listener
     * treats it as a case number.
     */
    private int filter_type = 0;
    /**
     * Index of the spinner item currently selected, updated on every selection and passed to the
     * callbacks as the chosen range type.
     */
    private int filter_type_temp = 0;
    private CheckBox cb_speed_filter, cb_stopage_filter;
    /**
     * When true, dates are shown as dd-MM-yyyy HH:mm and picking a date also opens a time picker;
     * when false only the date is shown and the time picker is never displayed.
     */
    private boolean showTime = true;
    /**
     * Caps both pickers at the moment they are built, unless form bounds from details apply
     * instead.
     */
    private boolean futureDisable = true;
    /**
     * Boxed on purpose: only an explicit false disables the controls, while null, the value left
     * by most constructors, leaves them enabled.
     */
    private Boolean edit;
    /**
     * Adds one extra spinner item after the configured ranges and lets Apply succeed with no
     * dates, sending only the spinner index.
     */
    private boolean allDays = false;
    private KeyValue dateType = null;
    /**
     * Preset range as text, parsed by convertStringToCalendar, whose pattern depends on formUse
     * and filter.
     */
    private String startDate = null, endDate = null;
    private AddFormField details;
    private LinkedHashMap<String, Object> formFieldsData;
    /**
     * Form mode: white background, date-range title, spinner hidden, dd/MM/yyyy parsing and picker
     * bounds taken from details.
     */
    private boolean formUse = false;
    private String speedLimit, stopageLimit;
    private boolean isSpeedFilterApplied, isStopageFilterApplied;
    /**
     * Shares the white background, title and hidden spinner with formUse, and makes
     * convertStringToCalendar parse dd-MM-yyyy.
     */
    private boolean filter = false;
    private OnDateRange onDateRange;
    private String identifier;

    /**
     * Both date strings are parsed with the yyyy-MM-dd pattern, because formUse and filter stay
     * false here; edit set to false opens the dialog read-only.
     */
    public DatePickerHelper(Context context, int background, OnDateFilter onDateFilter, int filter_type, String startDate, String endDate, Boolean edit) {
        this.context = context;
        this.background = background;
        this.onDateFilter = onDateFilter;
        this.fromDate = null;
        this.toDate = null;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = filter_type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.edit = edit;
        // Called last in every constructor because it reads background, filter_type, showTime,
        // startDate, endDate and the other fields set above.
        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), false);
    }

    /**
     * With showTime false the fields show dates only, and a picked date keeps the current clock
     * time of day.
     */
    public DatePickerHelper(Context context, int background, OnDateFilter onDateFilter, int filter_type, boolean showTime) {
        this.context = context;
        this.background = background;
        this.onDateFilter = onDateFilter;
        this.fromDate = null;
        this.showTime = showTime;
        this.toDate = null;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = filter_type;
        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), false);
    }

    /**
     * The only constructor that can pass showFilter to createDialogCal; it shows the speed and
     * stoppage rows pre-filled with these values, and Apply then requires a limit for each checked
     * box.
     */
    public DatePickerHelper(Context context, int background, OnDateFilter onDateFilter, boolean isSpeedFilterApplied, boolean isStopageFilterApplied, String speedLimit, String stopageLimit, int filter_type, boolean showFilter) {
        this.context = context;
        this.background = background;
        this.onDateFilter = onDateFilter;
        this.fromDate = null;
        this.toDate = null;
        this.isSpeedFilterApplied = isSpeedFilterApplied;
        this.isStopageFilterApplied = isStopageFilterApplied;
        this.speedLimit = speedLimit;
        this.stopageLimit = stopageLimit;
        this.filter_type = filter_type;
        this.application = (TrackApplication) context.getApplicationContext();
        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), showFilter);
    }

    /**
     * allDays adds the extra spinner item and the no-date Apply path.
     */
    public DatePickerHelper(Context context, int background, boolean allDays, OnDateFilter onDateFilter, int filter_type) {
        this.context = context;
        this.background = background;
        this.onDateFilter = onDateFilter;
        this.fromDate = null;
        this.toDate = null;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = filter_type;
        this.allDays = allDays;
        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), false);
    }

    /**
     * Passing futureDisable false lets both pickers go past today.
     */
    public DatePickerHelper(Context context, int background, boolean allDays, OnDateFilter onDateFilter, boolean futureDisable, int filter_type) {
        this.context = context;
        this.background = background;
        this.onDateFilter = onDateFilter;
        this.fromDate = null;
        this.toDate = null;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = filter_type;
        this.futureDisable = futureDisable;
        this.allDays = allDays;
        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), false);
    }

    /**
     * background keeps its default of 0, so the layout background is set to the fully transparent
     * color unless form or filter mode later makes it white.
     */
    public DatePickerHelper(Context context, OnDateFilter onDateFilter, int filter_type) {
        this.context = context;
        this.onDateFilter = onDateFilter;
        this.fromDate = null;
        this.toDate = null;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = filter_type;
        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), false);
    }

    /**
     * filter_type 6 selects the custom item, whose case only enables the pickers.
     * SimpleDateFormat.format accepts a Long as epoch milliseconds and gives dd-MM-yyyy, the
     * pattern convertStringToCalendar uses when filter is true.
     */
    public DatePickerHelper(Context context, OnDateFilter onDateFilter, boolean filter, Long startDate, Long endDate) {
        this.context = context;
        this.filter = filter;
        this.onDateFilter = onDateFilter;
        this.showTime = false;
        this.fromDate = null;
        this.toDate = null;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = 6;

        if (startDate != null)
            this.startDate = new SimpleDateFormat("dd-MM-yyyy").format(startDate);

        if (endDate != null)
            this.endDate = new SimpleDateFormat("dd-MM-yyyy").format(endDate);

        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), false);

    }

    /**
     * Form mode: the value stored in formFieldsData under the field's id must be a FormDateRange,
     * whose start and end strings are later parsed with the dd/MM/yyyy pattern.
     */
    public DatePickerHelper(Context context, OnDateFilter onDateFilter, boolean formUse, LinkedHashMap<String, Object> formFieldsData, AddFormField details) {
        this.context = context;
        this.formUse = formUse;
        this.onDateFilter = onDateFilter;
        this.showTime = false;
        this.fromDate = null;
        this.toDate = null;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = 6;
        this.formFieldsData = formFieldsData;
        // When either argument is null, or nothing is stored under the id, no preset range is
        // taken and the fields start from the callback's dates.
        if (formFieldsData != null && details != null) {
            if (details.getId() != null) {
                if (formFieldsData.get(details.getId()) != null) {
                    FormDateRange dateObj = (FormDateRange) formFieldsData.get(details.getId());

                    this.startDate = dateObj.getStart();
                    this.endDate = dateObj.getEnd();
                }
            }
        }
        this.details = details;


        createDialogCal(onDateFilter.getFromDate(), onDateFilter.getToDate(), false);

    }

    /**
     * Delivers through OnDateRange; onDateFilter stays null, so Apply has to reach the onDateRange
     * branch. showFilter only sets filter here, meaning white background, date-range title and
     * dd-MM-yyyy parsing; it does not show the speed and stoppage rows.
     */
    public DatePickerHelper(Context context, OnDateRange onDateRange, boolean showFilter, Long startDate, Long endDate, String id) {
        this.context = context;
        this.filter = showFilter;
        this.onDateRange = onDateRange;
        this.showTime = false;
        this.fromDate = null;
        this.toDate = null;
        this.identifier = id;
        this.application = (TrackApplication) context.getApplicationContext();
        this.filter_type = 6;

        // Both calendars default to now, so when either bound is missing the dialog opens with the
        // current moment in both fields.
        Calendar start = Calendar.getInstance(), end = Calendar.getInstance();

        if (startDate != null && endDate != null) {
            start.setTimeInMillis(startDate);
            end.setTimeInMillis(endDate);
            this.startDate = new SimpleDateFormat("dd-MM-yyyy").format(startDate);
            this.endDate = new SimpleDateFormat("dd-MM-yyyy").format(endDate);
        }
        createDialogCal(start, end, false);

    }

    /**
     * Builds the dialog, wires the spinner, filter rows and buttons, applies any preset range and
     * then the given calendars, and ends by creating the pickers so that they open on the final
     * dates.
     */
    public void createDialogCal(Calendar date, Calendar todate, boolean showFilter) {
        // The formatter is chosen before the early return below, so it always follows the current
        // showTime.
        if (showTime) {
            dateFormatter = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        } else
            dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        // While this helper's dialog is still showing, nothing is rebuilt and the given calendars
        // are ignored.
        if (dialogCal != null && dialogCal.isShowing()) {
            return;
        }
        dialogCal = new Dialog(context);
        dialogCal.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogCal.setContentView(R.layout.dialog_calendar);

        // Copying the window's current attributes and then overriding width and height makes the
        // dialog span the screen width while keeping its other window settings.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window window = dialogCal.getWindow();
        layoutParams.copyFrom(window.getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        dialogCal.show();

        LinearLayout rl = (LinearLayout) dialogCal.findViewById(R.id.ll_cal_main);
        rl.setBackgroundColor(background);
        if (formUse || filter) {
            FontTextView title = (FontTextView) dialogCal.findViewById(R.id.tv_header_title);
            title.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.rp_date_range)));
        }
        fromDatetxt = (FontEditTextView) dialogCal.findViewById(R.id.tv_fromDate);
        toDatetxt = (FontEditTextView) dialogCal.findViewById(R.id.tv_toDate);
        RelativeLayout rl_speed_limiter = (RelativeLayout) dialogCal.findViewById(R.id.rl_speed_limiter);
        // Tapping the whole row toggles the checkbox. cb_speed_filter and cb_stopage_filter are
        // only assigned in setupFilterView, and the rows are visible only when showFilter is true.
        rl_speed_limiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_speed_filter.setChecked(!cb_speed_filter.isChecked());
            }
        });
        RelativeLayout rl_stopage_limiter = (RelativeLayout) dialogCal.findViewById(R.id.rl_stopage_limiter);
        rl_stopage_limiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_stopage_filter.setChecked(!cb_stopage_filter.isChecked());
            }
        });
        Spinner quickFilter = (Spinner) dialogCal.findViewById(R.id.spn_quick_filter);
        // Form and filter modes replace the background set above with white and hide the spinner,
        // though its listener and selection are still set up.
        if (formUse || filter) {
            rl.setBackgroundColor(Color.WHITE);
            quickFilter.setVisibility(View.GONE);
        }

        // Spinner items come only from the customer config; the allDays item is appended only when
        // that list is non-empty, so with no configured ranges the spinner is empty.
        List<KeyValue> keyValues = new ArrayList<>();

        if (application.getConfig().getCustomer() != null && application.getConfig().getCustomer().getDateRange() != null) {
            if (application.getConfig().getCustomer().getDateRange().size() > 0) {
                keyValues.addAll(application.getConfig().getCustomer().getDateRange());
                if (allDays) {
                    keyValues.add(new KeyValue(Utils.getLocaleValue(context, context.getResources().getString(R.string.all_date)), Utils.getLocaleValue(context, context.getResources().getString(R.string.all_date))));
                }
            }
        }

        final ImageView iv_fromDate = (ImageView) dialogCal.findViewById(R.id.iv_fromDate);
        final ImageView iv_toDate = (ImageView) dialogCal.findViewById(R.id.iv_toDate);

        ObjectSpinnerAdapter adapterObjectSpinner = new ObjectSpinnerAdapter(keyValues, context);
        quickFilter.setAdapter(adapterObjectSpinner);

        // Cases go by position, not by key: 0 the current day, 1 the previous day, 2 six days back
        // through today, 3 thirteen days back through today, 4 the first of this month to now, 5
        // the whole previous month, 6 free picking, 7 cleared dates.
        quickFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                dateType = (KeyValue) adapterView.getItemAtPosition(i);
                filter_type_temp = i;

                // Preset ranges detach both picker icons and grey out the fields; only case 6
                // attaches the icons again and restores the editable look.
                dialogCal.findViewById(R.id.iv_fromDate).setOnClickListener(null);
                dialogCal.findViewById(R.id.iv_toDate).setOnClickListener(null);
                fromDatetxt.setBackgroundResource(R.drawable.rounded_corner_diff_custom);
                toDatetxt.setBackgroundResource(R.drawable.rounded_corner_diff_custom);
                fromDatetxt.setTextColor(context.getResources().getColor(R.color.white));
                toDatetxt.setTextColor(context.getResources().getColor(R.color.white));
                switch (i) {
                    case 0:
                        fromDate = Calendar.getInstance();
                        setStartTime(fromDate);
                        toDate = Calendar.getInstance();
                        setEndTime(toDate);
                        fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
                        toDatetxt.setText(dateFormatter.format(toDate.getTime()));
                        break;
                    case 1:
                        fromDate = Calendar.getInstance();
                        fromDate.add(Calendar.DATE, -1);
                        setStartTime(fromDate);
                        toDate = Calendar.getInstance();
                        toDate.add(Calendar.DATE, -1);
                        setEndTime(toDate);
                        fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
                        toDatetxt.setText(dateFormatter.format(toDate.getTime()));
                        break;
                    // For example, on 10 March this gives 4 March 00:00:00 through 10 March
                    // 23:59:59, seven whole days.
                    case 2:
                        fromDate = Calendar.getInstance();
                        fromDate.add(Calendar.DATE, -6);
                        setStartTime(fromDate);
                        toDate = Calendar.getInstance();
                        setEndTime(toDate);
                        fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
                        toDatetxt.setText(dateFormatter.format(toDate.getTime()));

                        break;
                    // For example, on 20 March the start is 7 March 00:00:00 and the end is 20
                    // March 23:59:59, fourteen days.
                    case 3:
                        fromDate = Calendar.getInstance();
                        fromDate.add(Calendar.DATE, -13);
                        setStartTime(fromDate);
                        toDate = Calendar.getInstance();
                        setEndTime(toDate);
                        fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
                        toDatetxt.setText(dateFormatter.format(toDate.getTime()));

                        break;
                    // The end keeps the current time of day instead of 23:59:59, and adding 0 days
                    // leaves it unchanged. On 15 March the range is 1 March 00:00:00 to 15 March
                    // at the current time.
                    case 4:
                        toDate = Calendar.getInstance();
                        toDate.add(Calendar.DATE, 0);

                        fromDate = Calendar.getInstance();
                        fromDate.set(toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH), 1);
                        setStartTime(fromDate);
                        fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
                        toDatetxt.setText(dateFormatter.format(toDate.getTime()));

                        break;
                    case 5:
                        fromDate = Calendar.getInstance();
                        // On 15 March this gives 1 February 00:00:00. The end below is the last
                        // day of February, 28 or 29, at 23:59:59.
                        fromDate.add(Calendar.MONTH, -1);
                        fromDate.set(Calendar.DATE, 1);
                        setStartTime(fromDate);

                        toDate = Calendar.getInstance();
                        toDate.add(Calendar.MONTH, -1);
                        toDate.set(Calendar.DATE, toDate.getActualMaximum(Calendar.DATE));
                        setEndTime(toDate);
                        fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
                        toDatetxt.setText(dateFormatter.format(toDate.getTime()));

                        break;

                    // fromDate and toDate are left as they were, so a preset range or the given
                    // calendars stay until the user picks new ones.
                    case 6:
                        iv_fromDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fromDatePickerDialog.show();
                            }
                        });
                        iv_toDate.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                toDatePickerDialog.show();
                            }
                        });
                        fromDatetxt.setBackgroundResource(R.drawable.rounded_corner);
                        toDatetxt.setBackgroundResource(R.drawable.rounded_corner);
                        fromDatetxt.setTextColor(context.getResources().getColor(R.color.black));
                        toDatetxt.setTextColor(context.getResources().getColor(R.color.black));

                        break;

                    // With both dates null, Apply takes the allDays branch, or shows the
                    // date_empty message when allDays is false.
                    case 7:
                        fromDate = null;
                        toDate = null;
                        fromDatetxt.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.start_date)));
                        toDatetxt.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.end_date)));
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // filter_type is used directly as a position in the configured list.
        quickFilter.setSelection(filter_type);
        // The spinner's background takes either the header background color or the slider color,
        // depending on the config's isBg flag.
        if (application.getConfig().getUi().isBg())
            quickFilter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        else
            quickFilter.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));

        if (showFilter) {
            rl_speed_limiter.setVisibility(View.VISIBLE);
            rl_stopage_limiter.setVisibility(View.VISIBLE);
            setupFilterView();
        } else {
            rl_speed_limiter.setVisibility(View.GONE);
            rl_stopage_limiter.setVisibility(View.GONE);
        }


        FontButton apply = (FontButton) dialogCal.findViewById(R.id.btn_apply);

        // TYPE_NULL keeps the soft keyboard from editing the fields, so their text changes only
        // through presets and pickers.
        fromDatetxt.setInputType(InputType.TYPE_NULL);
        toDatetxt.setInputType(InputType.TYPE_NULL);


        // A preset range gets the editable look. If either string fails to parse, that calendar
        // becomes null and the fields keep their earlier text until the calendars below replace
        // them.
        if (startDate != null && endDate != null) {
            fromDatetxt.setBackgroundResource(R.drawable.rounded_corner);
            toDatetxt.setBackgroundResource(R.drawable.rounded_corner);
            fromDatetxt.setTextColor(context.getResources().getColor(R.color.black));
            toDatetxt.setTextColor(context.getResources().getColor(R.color.black));
            this.fromDate = convertStringToCalendar(startDate);
            this.toDate = convertStringToCalendar(endDate);
            if (this.fromDate != null && this.toDate != null) {
                fromDatetxt.setText(dateFormatter.format(this.fromDate.getTime()));
                toDatetxt.setText(dateFormatter.format(this.toDate.getTime()));
            }
        }
        // Disabling only blocks input; the listeners stay attached, and disabled views do not
        // deliver their clicks.
        if (edit != null && edit == false) {
            apply.setEnabled(false);
            quickFilter.setEnabled(false);
            iv_fromDate.setEnabled(false);
            iv_toDate.setEnabled(false);
            apply.setBackgroundColor(Color.LTGRAY);
        }

        // Apply reads fromDate and toDate as they are when clicked, not when the dialog was built.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: date-only, 6 May to 5 May is on different days and not ordered, so it
                // is rejected. With showTime, 5 May 10:00 to 5 May 09:00 is rejected, while 5 May
                // 09:00 to 5 May 09:00 passes.
                if (fromDate != null && toDate != null) {
                    boolean sameDay = fromDate.get(Calendar.YEAR) == toDate.get(Calendar.YEAR) &&
                            fromDate.get(Calendar.DAY_OF_YEAR) == toDate.get(Calendar.DAY_OF_YEAR);

                    // Rejects the range when the start is not before the end and the two fall on
                    // different days, or, with time selection, when the start is after the end on
                    // the same day.
                    if (!fromDate.before(toDate) && !toDate.after(fromDate) && (!sameDay || (showTime && fromDate.after(toDate)))) {

                        GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.valid_date)), Toast.LENGTH_SHORT);

                    } else {
                        // When either field is empty the click does nothing and the dialog stays
                        // open.
                        if (!fromDatetxt.getText().toString().isEmpty() && !toDatetxt.getText().toString().isEmpty()) {

                            if (showFilter) {
                                // Limits are checked only for emptiness; each is sent as typed,
                                // and an empty value is allowed while its box is unchecked.
                                if (cb_speed_filter.isChecked() && et_speed_limit.getText().toString().equalsIgnoreCase("")) {
                                    GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.valid_speed_limit)), Toast.LENGTH_SHORT);
                                    return;
                                }
                                if (cb_stopage_filter.isChecked() && et_stopage_limit.getText().toString().equalsIgnoreCase("")) {
                                    GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.valid_stoppage_time)), Toast.LENGTH_SHORT);
                                    return;
                                }
                                onDateFilter.applyDateFilter(fromDate, toDate, fromDatetxt.getText().toString(), toDatetxt.getText().toString(), et_speed_limit.getText().toString(), et_stopage_limit.getText().toString(), cb_speed_filter.isChecked(), cb_stopage_filter.isChecked(), filter_type_temp, dateType);

                            } else {
                                // Order of delivery: OnDateRange when present, then the form
                                // callback keyed by the field id, then the general callback with
                                // the displayed text, the spinner index and the selected KeyValue.
                                if (onDateRange != null)
                                    onDateRange.getDateRange(fromDate.getTimeInMillis(), toDate.getTimeInMillis(), identifier);
                                else if (details != null)
                                    onDateFilter.applyDateFilter(fromDate, toDate, details.getId(), formFieldsData);
                                else
                                    onDateFilter.applyDateFilter(fromDate, toDate, fromDatetxt.getText().toString(), toDatetxt.getText().toString(), filter_type_temp, dateType);
                            }
                            // The dialog closes only after a callback has been made; every failed
                            // check leaves it open.
                            dialogCal.dismiss();

                        }
                    }
                } else if (allDays) {
                    onDateFilter.applyDateFilter(filter_type_temp);
                    dialogCal.dismiss();
                } else {
                    GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.date_empty)), Toast.LENGTH_SHORT);
                }
            }
        });
        // The close icon dismisses without calling any callback.
        dialogCal.findViewById(R.id.iv_dismiss_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCal.dismiss();
            }
        });


        // The caller's calendars take priority over the preset strings above, and the text fields
        // follow them.
        if (date != null && todate != null) {
            this.fromDate = date;
            this.toDate = todate;
            fromDatetxt.setText(dateFormatter.format(date.getTime()));
            toDatetxt.setText(dateFormatter.format(todate.getTime()));
        }

        // Pickers are built last so their opening dates reflect the final fromDate and toDate.
        setDateTimeField();
    }

    /**
     * Drops the reference only when the dialog was showing, so a later createDialogCal builds a
     * new dialog.
     */
    public void dismissCalendarDialog() {
        if (dialogCal != null && dialogCal.isShowing()) {
            dialogCal.dismiss();
            dialogCal = null;
        }
    }

    /**
     * Only runs when showFilter is true, which is why the checkbox and limit fields are assigned
     * here and not in createDialogCal.
     */
    private void setupFilterView() {
        et_speed_limit = (FontEditTextView) dialogCal.findViewById(R.id.et_speed_limit);
        et_stopage_limit = (FontEditTextView) dialogCal.findViewById(R.id.et_stopage_limit);

        cb_stopage_filter = (CheckBox) dialogCal.findViewById(R.id.cb_stopage_filter);
        cb_speed_filter = (CheckBox) dialogCal.findViewById(R.id.cb_speed_filter);

        // Listeners are attached before setChecked below, so a change of checked state also
        // updates the matching limit field.
        cb_stopage_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setEnableDisable(isChecked, et_stopage_limit);
            }
        });

        cb_speed_filter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setEnableDisable(isChecked, et_speed_limit);
            }
        });

        // Explicit calls are still needed because the listener does not fire when setChecked
        // leaves the state unchanged, for example unchecked staying unchecked.
        setEnableDisable(isSpeedFilterApplied, et_speed_limit);
        setEnableDisable(isStopageFilterApplied, et_stopage_limit);

        cb_speed_filter.setChecked(isSpeedFilterApplied);
        cb_stopage_filter.setChecked(isStopageFilterApplied);

        et_speed_limit.setText(speedLimit);
        et_stopage_limit.setText(stopageLimit);
    }

    /**
     * A checked filter gets an enabled field with the editable background; an unchecked one gets a
     * disabled field with the greyed background.
     */
    private void setEnableDisable(boolean isChecked, EditText editText) {
        if (isChecked) {
            editText.setEnabled(true);
            editText.setBackgroundResource(R.drawable.rounded_corner);

        } else {
            editText.setEnabled(false);
            editText.setBackgroundResource(R.drawable.rounded_corner_diff_custom);
        }
    }

    /**
     * Clears both fields and calendars and shows the start and end hints instead, which leaves
     * Apply with no dates.
     */
    private void resetDate() {
        fromDatetxt.setText("");
        toDatetxt.setText("");

        fromDatetxt.setHint(Utils.getLocaleValue(context, context.getResources().getString(R.string.start_date)));
        toDatetxt.setHint(Utils.getLocaleValue(context, context.getResources().getString(R.string.end_date)));
        fromDate = null;
        toDate = null;

    }

    /**
     * Creates the from and to DatePickerDialogs with their listeners and bounds, and attaches both
     * icons to them; a preset spinner selection removes these listeners again.
     */
    private void setDateTimeField() {
        dialogCal.findViewById(R.id.iv_fromDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fromDatePickerDialog.show();
            }
        });
        dialogCal.findViewById(R.id.iv_toDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toDatePickerDialog.show();
            }
        });

        // The from picker opens on fromDate, or today when there is none.
        Calendar newCalendar = Calendar.getInstance();

        if (fromDate != null)
            newCalendar = fromDate;

        fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // The time picker starts at fromDate's hour and minute, or at the current time
                // when fromDate is null.
                int hr, minute;
                if (fromDate != null) {
                    hr = fromDate.get(Calendar.HOUR_OF_DAY);
                    minute = fromDate.get(Calendar.MINUTE);
                } else {
                    hr = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    minute = Calendar.getInstance().get(Calendar.MINUTE);
                }


                // Built every time but shown only when showTime is true. The new calendar keeps
                // the current seconds and milliseconds, since set only replaces year through
                // minute.
                final TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hr, int minute) {
                        fromDate = Calendar.getInstance();
                        fromDate.set(year, monthOfYear, dayOfMonth, hr, minute);
                        fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));

                    }
                }, hr, minute, true);

                dialog.setTitle("Select Time");

                if (showTime) {
                    dialog.show();
                } else {
                    // Date-only mode: the picked day keeps the current time of day. Picking 3 June
                    // at 14:25 stores 3 June 14:25 and displays 03-06 with the year.
                    fromDate = Calendar.getInstance();
                    fromDate.set(year, monthOfYear, dayOfMonth);
                    fromDatetxt.setText(dateFormatter.format(fromDate.getTime()));
                }

            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Form bounds: the minimum is the start day at its parsed midnight, and the maximum is
        // raised to 23:59:59 so that the last day can still be picked. Otherwise futureDisable
        // caps at the moment the picker is built.
        if (formUse && details != null) {
            Calendar start = convertStringToCalendar(details.getStart());
            if (start != null)
                fromDatePickerDialog.getDatePicker().setMinDate(start.getTimeInMillis());
            Calendar end = convertStringToCalendar(details.getEnd());
            if (end != null) {
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                fromDatePickerDialog.getDatePicker().setMaxDate(end.getTimeInMillis());
            }
        } else if (futureDisable) {
            fromDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }


        // The to picker opens on toDate, then fromDate, then today, in that order of preference.
        Calendar newCalendarTo = newCalendar;

        if (toDate != null)
            newCalendarTo = toDate;

        toDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                int hr, minute;
                if (toDate != null) {
                    hr = toDate.get(Calendar.HOUR_OF_DAY);
                    minute = toDate.get(Calendar.MINUTE);
                } else {
                    hr = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    minute = Calendar.getInstance().get(Calendar.MINUTE);
                }
                // With time selection, a picked end is accepted only when it is strictly after
                // fromDate; an equal or earlier one shows the valid_date message and leaves toDate
                // unchanged.
                final TimePickerDialog dialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hr, int minute) {
                        Calendar picked = Calendar.getInstance();
                        picked.set(year, monthOfYear, dayOfMonth, hr, minute);
                        if (fromDate != null) {
                            if (fromDate.before(picked)) {
                                toDate = picked;
                                toDatetxt.setText(dateFormatter.format(toDate.getTime()));
                            } else
                                GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.valid_date)), Toast.LENGTH_SHORT);


                        } else {
                            // Without a start the end is still stored, but the text field is not
                            // updated, and the strt_date message is shown.
                            toDate = picked;
                            GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.strt_date)), Toast.LENGTH_SHORT);

                        }

                    }
                }, hr, minute, true);

                dialog.setTitle("Select Time");

                if (showTime) {
                    dialog.show();
                } else {
                    // Date-only mode skips the order check; Apply checks the order later.
                    toDate = Calendar.getInstance();
                    toDate.set(year, monthOfYear, dayOfMonth);
                    toDatetxt.setText(dateFormatter.format(toDate.getTime()));
                }
            }
        }, newCalendarTo.get(Calendar.YEAR), newCalendarTo.get(Calendar.MONTH), newCalendarTo.get(Calendar.DAY_OF_MONTH));
        // Same bounds as the from picker, so both pickers allow the same days.
        if (formUse && details != null) {
            Calendar start = convertStringToCalendar(details.getStart());
            if (start != null)
                toDatePickerDialog.getDatePicker().setMinDate(start.getTimeInMillis());
            Calendar end = convertStringToCalendar(details.getEnd());
            if (end != null) {
                end.set(Calendar.HOUR_OF_DAY, 23);
                end.set(Calendar.MINUTE, 59);
                end.set(Calendar.SECOND, 59);
                toDatePickerDialog.getDatePicker().setMaxDate(end.getTimeInMillis());
            }
        } else if (futureDisable) {
            toDatePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());

        }
    }

    /**
     * Sets the time to 00:00:00 and leaves the milliseconds unchanged.
     */
    private void setStartTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }


    /**
     * Sets the time to 23:59:59 so that the whole last day is inside the range; the milliseconds
     * stay unchanged.
     */
    private void setEndTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

    }

    /**
     * Returns null for empty text or a parse failure, and the parsed date at its time-of-day
     * fields, 00:00 when the text holds only a date.
     */
    private Calendar convertStringToCalendar(String date) {
        Calendar cal = null;
        SimpleDateFormat formatter = null;
        if (Utils.isNotEmpty(date)) {
            // Pattern precedence: formUse gives dd/MM/yyyy, then filter gives dd-MM-yyyy, and
            // otherwise yyyy-MM-dd.
            if (formUse)
                formatter = new SimpleDateFormat("dd/MM/yyyy");
            else if (filter)
                formatter = new SimpleDateFormat("dd-MM-yyyy");
            else
                formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date convertedDate = null;
            try {
                convertedDate = formatter.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (convertedDate != null) {
                cal = Calendar.getInstance();
                cal.setTime(convertedDate);
            }

        }
        return cal;
    }

    /**
     * Supplies the quick-filter spinner with KeyValue items, showing each one's value. A position
     * doubles as its id, and each call builds a new TextView without reusing convertView.
     */
    public class ObjectSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<KeyValue> spinnerVehicle;

        private Context baseActivity;

        public ObjectSpinnerAdapter(List<KeyValue> spinnerVendor, Context baseActivity) {
            this.spinnerVehicle = spinnerVendor;
            this.baseActivity = baseActivity;
        }

        @Override
        public int getCount() {
            return spinnerVehicle.size();
        }

        @Override
        public KeyValue getItem(int i) {
            return spinnerVehicle.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Dropdown rows are padded black text on white.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            KeyValue selectedObject = getItem(position);

            TextView textView = new TextView(baseActivity);
            int dv = (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
            textView.setPadding(dv, dv, dv, dv);
            textView.setTextSize(15);

            textView.setGravity(Gravity.LEFT);
            textView.setText(selectedObject.getValue());
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

        /**
         * The collapsed spinner shows the selected value with a down-arrow drawable on its right.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            KeyValue selectedObject = getItem(position);

            TextView textView = new TextView(baseActivity);
            textView.setGravity(Gravity.LEFT);
            int dv = (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin);
            textView.setPadding(dv, dv, dv, dv);

            textView.setTextSize(15);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            textView.setText(selectedObject.getValue());
            textView.setTextColor(Color.BLACK);

            return textView;
        }
    }

}
