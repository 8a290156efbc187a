/*
 * Builds and runs a full-screen filter dialog. For each column that has a sub-filter, it inflates
 * one input row based on the sub-filter's search type: text, number, date, fixed-list spinner,
 * chip list or single picked value. Each row can also carry an operation spinner. On Apply the
 * choices are written back into those same sub-filter objects and handed to an OnFilterSelected
 * listener. Three maps keyed by each sub-filter's stSort are shared by every method: bitView holds
 * the row views the picker callbacks update, operationValues holds the operation spinners, and
 * values holds either the live input widget or the data chosen so far. showFilterView must run
 * first, because filterView, the header buttons and the callbacks all read the dialog it creates.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnDateRange;
import com.cyrobex.track.api.listeners.OnFilterListValue;
import com.cyrobex.track.api.listeners.OnFilterSelected;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.DateRangeLong;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.vendor.GenericFilter;
import com.cyrobex.track.model.vendor.GenericSubFilter;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own date, date-range and value-list listener, so every picker it opens reports back
 * here together with the stSort key it was given.
 */
public class GenericFilterHelper implements OnDate, OnDateRange, OnFilterListValue {
    /**
     * Kept between calls so that a second showFilterView is ignored while this dialog is still
     * visible.
     */
    private Dialog showFilterDialog;
    private Context context;
    private List<GenericFilter> columns;
    /**
     * Maps stSort to that filter's inflated row; getDate, getDateRange and multipleValues use it
     * to find the views to update. It is cleared and refilled by each filterView call.
     */
    private Map<String, View> bitView = new HashMap<>();
    /**
     * Same object as this; the anonymous listeners below need it, because inside them this refers
     * to the listener.
     */
    private GenericFilterHelper instance;
    /**
     * What is stored depends on the row kind: a List<KeyValue> for chip rows, the Spinner for
     * fixed lists, a KeyValue for URL rows, the FontEditTextView for text and number, and a
     * DateRangeLong for dates (end null for a single date). The casts in the listeners and in
     * applyFilter rely on this.
     */
    private Map<String, Object> values = new HashMap<>();
    private OnFilterSelected onFilterSelected;
    /**
     * Has entries only for filters whose operation list is non-empty; filters without one keep
     * their operationS untouched on Apply.
     */
    private Map<String, Spinner> operationValues = new HashMap<>();
    /**
     * Set by Clear and consumed by the next Apply.
     */
    private boolean reset;

    /**
     * The columns list is held by reference, not copied, and its sub-filter objects are changed in
     * place by Apply and by the placeholder insertion in filterView.
     */
    public GenericFilterHelper(Context context, List<GenericFilter> columns) {
        this.context = context;
        this.columns = columns;
        instance = this;
    }

    /**
     * The listener is stored before either early return, so even an ignored call replaces it.
     * oldData must be non-null, because filterView reads it for every row; an empty map shows
     * every input blank.
     */
    public void showFilterView(OnFilterSelected onFilterSelected, Map<String, GenericSubFilter> oldData) {
        this.onFilterSelected = onFilterSelected;

        if (columns == null || columns.isEmpty())
            return;

        // A repeat call while the dialog is visible builds nothing, but the listener set above is
        // already replaced.
        if (showFilterDialog != null && showFilterDialog.isShowing())
            return;

        showFilterDialog = new Dialog(context, R.style.full_screen_dialog);
        showFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showFilterDialog.setContentView(R.layout.dialog_generic_filter);

        // Copies the window's current attributes and widens only width and height, so the dialog
        // covers the whole screen while its other settings are kept.
        WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
        Window window = showFilterDialog.getWindow();

        wmlp.copyFrom(window.getAttributes());
        wmlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wmlp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wmlp);

        showFilterDialog.show();

        // The header buttons and rows are wired only after the dialog is shown and its layout is
        // set, since both look up views inside the dialog.
        headerView();
        filterView(oldData);
    }

    private void headerView() {
        // The close button dismisses without applying, so no sub-filter is changed and no listener
        // is called.
        ImageView ivDismiss = showFilterDialog.findViewById(R.id.iv_dismiss);
        ivDismiss.setColorFilter(Color.BLACK);
        ivDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog.dismiss();
            }
        });

        View tvClear = showFilterDialog.findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rebuilding with an empty map shows every input blank and empties the maps. The
                // flag tells Apply to drop the old values left on the filters themselves.
                reset = true;
                Map<String, GenericSubFilter> stringMap = new HashMap<>();
                filterView(stringMap);
            }
        });

        // Apply writes the current inputs into the sub-filters and reports them. With no listener
        // set, nothing is applied and the dialog stays open, but the reset clearing below has
        // already run.
        View tvApply = showFilterDialog.findViewById(R.id.tv_apply);
        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After Clear, the old values are dropped from the filters, so applyFilter passes
                // on only what was chosen since.
                if (reset) {
                    reset = false;
                    for (GenericFilter column : columns)
                        if (column.getFilter() != null) {
                            column.getFilter().setValueS(null);
                            column.getFilter().setDateRangeLong(null);
                        }
                }


                if (onFilterSelected != null) {
                    onFilterSelected.getFilterSelected(applyFilter());
                    showFilterDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds every row from scratch. The three maps and the container are emptied first, then
     * one row is added per column with a non-null sub-filter, in column order. getSearchType must
     * be non-null for each such filter. DATE_LONG and unknown search types add no row and no map
     * entries.
     */
    private void filterView(final Map<String, GenericSubFilter> oldData) {
        bitView.clear();
        operationValues.clear();
        values.clear();

        LinearLayout llFilter = showFilterDialog.findViewById(R.id.ll_filter_view);
        llFilter.removeAllViews();

        for (final GenericFilter column : columns) {
            if (column.getFilter() != null) {
                FontTextView tvHeading;


                // STRING rows are picked in a fixed order: a MULTIPLE value type wins, then a
                // non-empty fixed list, then a URL, and otherwise a plain text field.
                if (column.getFilter().getSearchType().equals("STRING")) {
                    if (column.getFilter().getValueType() != null && column.getFilter().getValueType().equals("MULTIPLE")) {
                        // Chip row: the chosen values are drawn as removable chips in the
                        // FlowLayout, and + opens the activity's value picker.
                        View view = LayoutInflater.from(context).inflate(R.layout.filter_multiple_selection_view, null);
                        tvHeading = view.findViewById(R.id.tv_multi_select_heading);
                        ImageView ivAdd = view.findViewById(R.id.iv_add);
                        FlowLayout flowLayout = view.findViewById(R.id.flow_layout);
                        tvHeading.setText(column.getFilter().getName());
                        final Spinner spnOperation = view.findViewById(R.id.spn_operation);
                        // The row is registered before anything can open a picker, so
                        // multipleValues can find this row's FlowLayout through stSort.
                        bitView.put(column.getFilter().getStSort(), view);
                        operationView(column.getFilter().getOperation(), spnOperation, column.getFilter().getStSort(), oldData.get(column.getFilter().getStSort()));

                        // Only a BaseActivity or VendorDetailActivity context opens the picker;
                        // with any other context the + button does nothing.
                        ivAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                GenericSubFilter oldFilter = null;

                                // Values chosen in this session take precedence over earlier
                                // data. The filter passed as the old filter is the same object
                                // as column.getFilter(), with its list replaced.
                                if (values.get(column.getFilter().getStSort()) != null && !((List<KeyValue>) values.get(column.getFilter().getStSort())).isEmpty()) {
                                    oldFilter = column.getFilter();
                                    oldFilter.setMultipleData(((List<KeyValue>) values.get(column.getFilter().getStSort())));
                                } else if (oldData.get(column.getFilter().getStSort()) != null && oldData.get(column.getFilter().getStSort()).getMultipleData() != null && !oldData.get(column.getFilter().getStSort()).getMultipleData().isEmpty()) {
                                    oldFilter = column.getFilter();
                                    oldFilter.setMultipleData(oldData.get(column.getFilter().getStSort()).getMultipleData());
                                }

                                // Passing instance means the picked list comes back through
                                // multipleValues below.
                                if (context instanceof BaseActivity)
                                    ((BaseActivity)context).showMultipleValuesDialog(column.getFilter(), oldFilter, instance);
                                else if (context instanceof VendorDetailActivity)
                                    ((VendorDetailActivity)context).showMultipleValuesDialog(column.getFilter(), oldFilter, instance);
                            }
                        });

                        // values is seeded with the old list, or null, and refreshMultipleData
                        // then draws the chips and stores that same list under the key again.
                        List<KeyValue> oldValues = oldData.get(column.getFilter().getStSort()) != null ? oldData.get(column.getFilter().getStSort()).getMultipleData() : null;
                        values.put(column.getFilter().getStSort(), oldValues);
                        refreshMultipleData(oldValues, flowLayout, column.getFilter());

                        llFilter.addView(view);
                    } else if (column.getFilter().getAdditionalList() != null && !column.getFilter().getAdditionalList().isEmpty()) {
                        // Fixed-list row: the choices come from additionalList and are shown in a
                        // plain spinner.
                        final View view = LayoutInflater.from(context).inflate(R.layout.filter_spinner_view, null);
                        tvHeading = view.findViewById(R.id.tv_spinner_heading);
                        Spinner spnSpinner = view.findViewById(R.id.spinner);
                        final Spinner spnOperation = view.findViewById(R.id.spn_operation);


                        tvHeading.setText(column.getFilter().getName());

                        List<KeyValue> additionalList = column.getFilter().getAdditionalList();
                        // Position 0 becomes a "Select <name>" placeholder. It is added once to the
                        // filter's own list, so applyFilter reads the same indexes as the spinner
                        // shows.
                        if (!("Select " + column.getFilter().getName()).equals(additionalList.get(0).getKey()))
                            additionalList.add(0, new KeyValue("Select " + column.getFilter().getName(), "Select " + column.getFilter().getName()));

                        // The adapter works on a copy of the list made after the placeholder is
                        // inserted, so spinner position n matches additionalList index n.
                        ObjectSpinnerAdapter spinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(column.getFilter().getAdditionalList()), context, 5, false);
                        spnSpinner.setAdapter(spinnerAdapter);
                        spinnerAdapter.notifyDataSetChanged();

                        bitView.put(column.getFilter().getStSort(), view);
                        operationView(column.getFilter().getOperation(), spnOperation, column.getFilter().getStSort(), oldData.get(column.getFilter().getStSort()));

                        // Restores the old choice by key match; if several keys match, the last
                        // one wins. With no match, the spinner stays on position 0, the
                        // placeholder.
                        if (oldData.get(column.getFilter().getStSort()) != null && oldData.get(column.getFilter().getStSort()).getValueS() != null) {
                            int i = 0;
                            for (KeyValue value : column.getFilter().getAdditionalList()) {
                                if (oldData.get(column.getFilter().getStSort()).getValueS().getKey().equals(value.getKey()))
                                    spnSpinner.setSelection(i);
                                i++;
                            }
                        }

                        // The Spinner itself is stored, and its selected position is read only
                        // when Apply runs.
                        values.put(column.getFilter().getStSort(), spnSpinner);

                        llFilter.addView(view);
                    } else if (Utils.isNotEmpty(column.getFilter().getUrl())) {
                        // Single-value row for filters that load their choices from a URL; the
                        // picked KeyValue is shown as text.
                        View view = LayoutInflater.from(context).inflate(R.layout.filter_single_selection_view, null);
                        tvHeading = view.findViewById(R.id.tv_multi_select_heading);
                        ImageView ivAdd = view.findViewById(R.id.iv_add);
                        FontTextView tvValue = view.findViewById(R.id.tv_single_value);
                        tvHeading.setText(column.getFilter().getName());
                        tvValue.setHint("No " + column.getFilter().getName() + " Added, tap + to add");
                        final Spinner spnOperation = view.findViewById(R.id.spn_operation);


                        bitView.put(column.getFilter().getStSort(), view);
                        operationView(column.getFilter().getOperation(), spnOperation, column.getFilter().getStSort(), oldData.get(column.getFilter().getStSort()));

                        ivAdd.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Unlike the chip row, only a BaseActivity context opens the
                                // picker here.
                                if (context instanceof BaseActivity) {
                                    GenericSubFilter oldFilter = null;

                                    // Precedence here is the reverse of the chip row: a value from
                                    // oldData wins over one picked in this session. For example,
                                    // with old value A and a session pick B, the picker reopens
                                    // with A preset.
                                    if (oldData.get(column.getFilter().getStSort()) != null && oldData.get(column.getFilter().getStSort()).getValueS() != null) {
                                        oldFilter = column.getFilter();
                                        oldFilter.setValueS(oldData.get(column.getFilter().getStSort()).getValueS());
                                    } else if (values.get(column.getFilter().getStSort()) != null) {
                                        oldFilter = column.getFilter();
                                        oldFilter.setValueS((KeyValue) values.get(column.getFilter().getStSort()));
                                    }


                                    ((BaseActivity) context).showMultipleValuesDialog(column.getFilter(), oldFilter, instance);
                                }
                            }
                        });

                        // Shows the old value in black; otherwise the hint text stays visible.
                        if (oldData.get(column.getFilter().getStSort()) != null && oldData.get(column.getFilter().getStSort()).getValueS() != null) {
                            tvValue.setTextColor(Color.BLACK);
                            tvValue.setText(oldData.get(column.getFilter().getStSort()).getValueS().getValue());
                        }

                        // Seeds values with the old KeyValue or null; multipleValues replaces it
                        // when a new value is picked.
                        values.put(column.getFilter().getStSort(), oldData.get(column.getFilter().getStSort()) != null ? oldData.get(column.getFilter().getStSort()).getValueS() : null);

                        llFilter.addView(view);
                    } else {
                        // Plain text row; the EditText is stored as is, and its text is read and
                        // trimmed at Apply.
                        View view = LayoutInflater.from(context).inflate(R.layout.filter_search_view, null);
                        tvHeading = view.findViewById(R.id.tv_search_heading);
                        FontEditTextView etSearch = view.findViewById(R.id.et_search);
                        tvHeading.setText(column.getFilter().getName());
                        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
                        etSearch.setHint("Enter " + column.getFilter().getName() + " Here");
                        final Spinner spnOperation = view.findViewById(R.id.spn_operation);


                        bitView.put(column.getFilter().getStSort(), view);

                        operationView(column.getFilter().getOperation(), spnOperation, column.getFilter().getStSort(), oldData.get(column.getFilter().getStSort()));

                        if (oldData.get(column.getFilter().getStSort()) != null && oldData.get(column.getFilter().getStSort()).getValueS() != null) {
                            etSearch.setText(oldData.get(column.getFilter().getStSort()).getValueS().getValue());
                            // Puts the cursor after the restored text.
                            etSearch.setSelection(etSearch.getText().length());
                        }

                        values.put(column.getFilter().getStSort(), etSearch);
                        llFilter.addView(view);
                    }
                } else if (column.getFilter().getSearchType().equals("DATE")) {
                    // Date row: one label shows either a single date or a "start - end" range,
                    // depending on the operation.
                    final View view = LayoutInflater.from(context).inflate(R.layout.filter_date_view, null);
                    tvHeading = view.findViewById(R.id.tv_date_heading);
                    RelativeLayout rlDate = view.findViewById(R.id.rl_date);
                    final FontTextView tvDate = view.findViewById(R.id.tv_date);
                    ImageView ivCalendar = view.findViewById(R.id.iv_date);
                    tvHeading.setText(column.getFilter().getName());
                    tvDate.setText("Select " + column.getFilter().getName());
                    final Spinner spnOperation = view.findViewById(R.id.spn_operation);


                    bitView.put(column.getFilter().getStSort(), view);
                    operationView(column.getFilter().getOperation(), spnOperation, column.getFilter().getStSort(), oldData.get(column.getFilter().getStSort()));

                    // Changing the operation reshapes the stored date. For example, a single date
                    // S becomes the range S - S when DATE_RANGE is picked, and a range S - E
                    // becomes just S when any other operation is picked.
                    spnOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            KeyValue keyValue = (KeyValue) adapterView.getItemAtPosition(i);

                            // With no date chosen yet, changing the operation leaves the label and
                            // the stored value untouched.
                            if (values.get(column.getFilter().getStSort()) != null) {
                                DateRangeLong dateRangeLong = ((DateRangeLong) values.get(column.getFilter().getStSort()));
                                if (keyValue.getKey().equals("DATE_RANGE") && dateRangeLong != null && dateRangeLong.getStart() != null && dateRangeLong.getEnd() == null) {
                                    tvDate.setText(Constants.dateFormat.format(dateRangeLong.getStart()) + " - " + Constants.dateFormat.format(dateRangeLong.getStart()));
                                    tvDate.setTextColor(Color.BLACK);
                                    values.put(column.getFilter().getStSort(), new DateRangeLong(dateRangeLong.getStart(), dateRangeLong.getStart()));
                                } else if (!keyValue.getKey().equals("DATE_RANGE") && dateRangeLong != null && dateRangeLong.getStart() != null && dateRangeLong.getEnd() != null) {
                                    tvDate.setText(Constants.dateFormat.format(dateRangeLong.getStart()));
                                    tvDate.setTextColor(Color.BLACK);
                                    values.put(column.getFilter().getStSort(), new DateRangeLong(dateRangeLong.getStart(), null));
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    DateRangeLong dateRangeLong = null;

                    // An oldData entry for this key takes precedence; its range is used even when
                    // that range is null.
                    if (oldData.get(column.getFilter().getStSort()) != null)
                        dateRangeLong = oldData.get(column.getFilter().getStSort()).getDateRangeLong();
                    else if (values.get(column.getFilter().getStSort()) != null)
                        dateRangeLong = ((DateRangeLong) values.get(column.getFilter().getStSort()));

                    // A full range is shown as "start - end" and a range with only a start as one
                    // date; either way the label turns black.
                    if (dateRangeLong != null) {
                        if (dateRangeLong.getStart() != null && dateRangeLong.getEnd() != null)
                            tvDate.setText(Constants.dateFormat.format(dateRangeLong.getStart()) + " - " + Constants.dateFormat.format(dateRangeLong.getEnd()));
                        else if (dateRangeLong.getStart() != null && dateRangeLong.getEnd() == null)
                            tvDate.setText(Constants.dateFormat.format(dateRangeLong.getStart()));

                        tvDate.setTextColor(Color.BLACK);
                    }

                    // Tapping the date area opens a range picker or a single-date picker; the
                    // result comes back through getDateRange or getDate with this row's stSort.
                    rlDate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The single-date picker starts at the current time unless a single
                            // date is already stored, in which case it opens on that date.
                            Calendar calendar = Calendar.getInstance();
                            Long start = null, end = null;

                            if (values.get(column.getFilter().getStSort()) != null) {
                                DateRangeLong dateRangeLong = ((DateRangeLong) values.get(column.getFilter().getStSort()));

                                if (dateRangeLong != null && dateRangeLong.getStart() != null && dateRangeLong.getEnd() != null) {
                                    start = dateRangeLong.getStart();
                                    end = dateRangeLong.getEnd();
                                } else if (dateRangeLong != null && dateRangeLong.getStart() != null && dateRangeLong.getEnd() == null) {
                                    calendar.setTimeInMillis(dateRangeLong.getStart());
                                }
                            }

                            // The range picker is used only when an operation list exists and its
                            // selected entry has the key DATE_RANGE, reading the position from the
                            // operation spinner.
                            if (column.getFilter().getOperation() != null && spnOperation.getSelectedItemPosition() >= 0 && column.getFilter().getOperation().get(spnOperation.getSelectedItemPosition()).getKey().equals("DATE_RANGE"))
                                new DatePickerHelper(context, instance, true, start, end, column.getFilter().getStSort());
                            else
                                Utils.getDatePicker(calendar, context, instance, true, "Select Date", column.getFilter().getStSort());
                        }
                    });

                    // Seeds values with the initial range, which may be null when no date has been
                    // set yet.
                    values.put(column.getFilter().getStSort(), dateRangeLong);

                    llFilter.addView(view);
                } else if (column.getFilter().getSearchType().equals("NUMBER")) {
                    // Number row: it reuses the text layout but limits input to digits.
                    View view = LayoutInflater.from(context).inflate(R.layout.filter_search_view, null);
                    tvHeading = view.findViewById(R.id.tv_search_heading);
                    FontEditTextView etSearch = view.findViewById(R.id.et_search);
                    tvHeading.setText(column.getFilter().getName());
                    etSearch.setHint("Enter " + column.getFilter().getName() + " Here");
                    etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
                    final Spinner spnOperation = view.findViewById(R.id.spn_operation);


                    bitView.put(column.getFilter().getStSort(), view);
                    operationView(column.getFilter().getOperation(), spnOperation, column.getFilter().getStSort(), oldData.get(column.getFilter().getStSort()));

                    if (oldData.get(column.getFilter().getStSort()) != null && oldData.get(column.getFilter().getStSort()).getValueS() != null) {
                        etSearch.setText(oldData.get(column.getFilter().getStSort()).getValueS().getValue());
                        etSearch.setSelection(etSearch.getText().length());
                    }

                    // The EditText is stored, and its text is read at Apply.
                    values.put(column.getFilter().getStSort(), etSearch);
                    llFilter.addView(view);
                } else if (column.getFilter().getSearchType().equals("DATE_LONG")) {

                }
            }
        }
    }

    /**
     * Fills and shows the operation spinner, restores the old operation by key and registers the
     * spinner under key. A null or empty list hides the spinner and registers nothing.
     */
    private void operationView(List<KeyValue> operation, final Spinner spnOperation, final String key, GenericSubFilter oldData) {
        if (operation != null && !operation.isEmpty()) {
            spnOperation.setVisibility(View.VISIBLE);
            ObjectSpinnerAdapter objectSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<Object>(operation), context, 5, false, true);
            spnOperation.setAdapter(objectSpinnerAdapter);
            objectSpinnerAdapter.notifyDataSetChanged();

            // Restores by key match; if none matches, the adapter's default selection stays.
            if (oldData != null && oldData.getOperationS() != null) {
                int i = 0;
                for (KeyValue keyValue : operation) {
                    if (oldData.getOperationS().equals(keyValue.getKey()))
                        spnOperation.setSelection(i);
                    i++;
                }
            }

            // Registered here so that applyFilter can read the chosen position; the adapter's
            // positions follow the operation list's order.
            operationValues.put(key, spnOperation);
        } else {
            spnOperation.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws one chip per value. Each chip's remove button builds a copy of the list without that
     * value, redraws, and stores the copy under the filter key.
     */
    private void refreshMultipleData(List<KeyValue> multipleData, FlowLayout flowLayout, GenericSubFilter filter) {
        // Old chips and the placeholder are removed first, so each call draws the list from
        // scratch.
        flowLayout.removeAllViews();

        if (multipleData != null && !multipleData.isEmpty()) {
            // The loop runs over a copy; the list that was passed in is never changed.
            List<KeyValue> keyValues = new ArrayList<>();
            keyValues.addAll(multipleData);

            for (final KeyValue keyValue : keyValues) {
                final View inflate = LayoutInflater.from(context).inflate(R.layout.item_geo_tag_listing, null);
                TextView textView = inflate.findViewById(R.id.tv_geo_title);
                textView.setText(keyValue.getValue());
                flowLayout.addView(inflate);

                inflate.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The copy starts from the list this chip was drawn from, and List.remove
                        // drops the first equal entry. For example, removing B from [A, B, C]
                        // redraws [A, C], whose chips then remove from [A, C].
                        List<KeyValue> remaining = new ArrayList<>(multipleData);
                        remaining.remove(keyValue);
                        refreshMultipleData(remaining, flowLayout, filter);
                    }
                });
            }
        } else {
            // An empty or null list shows one centred hint in place of chips.
            final FontTextView tag = new FontTextView(context);
            tag.setText("No " + filter.getName() + " Added, tap + to add");
            tag.setTextColor(context.getResources().getColor(R.color.textHint));
            tag.setGravity(Gravity.CENTER);
            tag.setTextSize(15);
            tag.setPadding(13, 3, 3, 3);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT,
                    (int) (40 * context.getResources().getDisplayMetrics().density));
            tag.setLayoutParams(lp);
            flowLayout.addView(tag);
        }

        // A null or empty list is stored as given, and Apply copies it into the filter as the
        // multiple data.
        values.put(filter.getStSort(), multipleData);
    }

    /**
     * Range callback: the row is found through key, the label is set to "start - end" and the
     * range is stored, replacing any single date. It does nothing while bitView is empty.
     */
    @Override
    public void getDateRange(Long start, Long end, String key) {
        if (bitView != null && !bitView.isEmpty()) {
            View view = bitView.get(key);
            final FontTextView tvDate = view.findViewById(R.id.tv_date);

            tvDate.setText(Constants.dateFormat.format(start) + " - " + Constants.dateFormat.format(end));
            tvDate.setTextColor(Color.BLACK);

            values.put(key, new DateRangeLong(start, end));
        }
    }

    /**
     * Single-date callback: it stores the chosen moment as the start with a null end, which the
     * operation listener and applyFilter read as a single date.
     */
    @Override
    public void getDate(Calendar calendar, String key) {
        if (bitView != null && !bitView.isEmpty()) {
            View view = bitView.get(key);
            final FontTextView tvDate = view.findViewById(R.id.tv_date);

            tvDate.setText(Constants.dateFormat.format(calendar.getTimeInMillis()));
            tvDate.setTextColor(Color.BLACK);

            values.put(key, new DateRangeLong(calendar.getTimeInMillis(), null));
        }
    }

    /**
     * Writes each choice into the column's own filter object and maps stSort to that same object.
     * Nothing is copied. An empty number field and an unset date or URL value write nothing; an
     * empty text field or an untouched fixed list clears the value.
     */
    private Map<String, GenericSubFilter> applyFilter() {
        Map<String, GenericSubFilter> filterMap = new HashMap<>();

        // With no columns or no stored values, the result map is empty.
        if (columns != null && !columns.isEmpty() && values != null && !values.isEmpty()) {
            for (GenericFilter column : columns) {
                if (column.getFilter() != null) {
                    // The selected position is turned back into its key through the filter's own
                    // operation list, whose order matches the adapter's.
                    Spinner operationSpinner = operationValues.get(column.getFilter().getStSort());
                    if (operationSpinner != null) {
                        int operation = operationSpinner.getSelectedItemPosition();
                        column.getFilter().setOperationS(column.getFilter().getOperation().get(operation).getKey());
                    }
                    if (column.getFilter().getSearchType().equals("STRING")) {
                        if (column.getFilter().getValueType() != null && column.getFilter().getValueType().equals("MULTIPLE")) {
                            // Replaces the filter's list outright, with null when nothing was
                            // stored.
                            List<KeyValue> multipleValues = ((List<KeyValue>) values.get(column.getFilter().getStSort()));
                            column.getFilter().setMultipleData(multipleValues);
                        } else if (column.getFilter().getAdditionalList() != null && !column.getFilter().getAdditionalList().isEmpty()) {
                            final Spinner spnSpinner = (Spinner) values.get(column.getFilter().getStSort());
                            // An untouched spinner still selects position 0, the "Select
                            // <name>" placeholder, which sets no value.
                            int selected = spnSpinner.getSelectedItemPosition();
                            // For example, with additionalList [Select Status, Open, Closed],
                            // position 2 stores Closed.
                            column.getFilter().setValueS(selected > 0 ? column.getFilter().getAdditionalList().get(selected) : null);
                        } else if (Utils.isNotEmpty(column.getFilter().getUrl())){
                            // single selection values are stored as a KeyValue
                            KeyValue singleValue = (KeyValue) values.get(column.getFilter().getStSort());

                            // Without a picked value, the filter keeps whatever valueS it already
                            // had, unless Clear has wiped it.
                            if (singleValue != null)
                                column.getFilter().setValueS(singleValue);
                        } else {
                            FontEditTextView etSearch = (FontEditTextView) values.get(column.getFilter().getStSort());
                            // The emptiness check uses the untrimmed text, so input of only spaces
                            // is stored as an empty string.
                            if (etSearch != null && !etSearch.getText().toString().isEmpty())
                                column.getFilter().setValueS(new KeyValue(null, etSearch.getText().toString().trim()));
                            else
                                column.getFilter().setValueS(null);
                        }
                    } else if (column.getFilter().getSearchType().equals("DATE")) {
                        // With no date chosen, the filter keeps its previous range.
                        DateRangeLong dateRangeLong = ((DateRangeLong) values.get(column.getFilter().getStSort()));

                        if (dateRangeLong != null)
                            column.getFilter().setDateRangeLong(dateRangeLong);

                    } else if (column.getFilter().getSearchType().equals("NUMBER")) {
                        FontEditTextView etSearch = (FontEditTextView) values.get(column.getFilter().getStSort());
                        // An empty number field leaves the previous valueS in place instead of
                        // clearing it.
                        if (etSearch != null && !etSearch.getText().toString().isEmpty())
                            column.getFilter().setValueS(new KeyValue(null, etSearch.getText().toString().trim()));
                    } else if (column.getFilter().getSearchType().equals("DATE_LONG")) {

                    }

                    // Each column with a sub-filter is mapped to its own object, changed or not.
                    filterMap.put(column.getFilter().getStSort(), column.getFilter());
                }
            }
        }

        return filterMap;
    }

    /**
     * Picker callback. The values parameter shadows the field, which is why the field is written
     * through this.values. Chip rows are redrawn from the returned list; other rows show and store
     * the single value. A null single value changes nothing.
     */
    @Override
    public void multipleValues(List<KeyValue> values, KeyValue singleValue, GenericSubFilter filter) {
        if (bitView != null && !bitView.isEmpty() && filter != null) {
            View view = bitView.get(filter.getStSort());
            if (filter.getValueType() != null && filter.getValueType().equals("MULTIPLE")) {
                FlowLayout flowLayout = view.findViewById(R.id.flow_layout);
                // refreshMultipleData also stores the list under stSort, so Apply sees the new
                // chips.
                refreshMultipleData(values, flowLayout, filter);
            } else {
                if (singleValue != null) {
                    FontTextView tvValue = view.findViewById(R.id.tv_single_value);
                    tvValue.setText(singleValue.getValue());
                    tvValue.setTextColor(Color.BLACK);
                    this.values.put(filter.getStSort(), singleValue);
                }
            }
        }
    }
}
