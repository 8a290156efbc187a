/*
 * Builds and validates one form or customer field in a dialog: its title, field type, optional
 * flag, the settings that belong to that type (list options, a text or sound limit, a date range,
 * an attached sub-form, an entity value) and an optional condition on the values of another field.
 * The constructor copies the caller's candidate parent fields and removes the edited field and its
 * dependents from the copy. onCreate binds the views and wires the spinners; when editing,
 * autoFillData restores the saved values, and its setSelection and setChecked calls fire the type
 * and condition listeners. updateTypeView shows the section for the chosen type, while the shared
 * lists data and removeData hold option edits until saveData validates them and hands the field to
 * OnSetFormField.updateFormField. Picks made in the activity's key-value dialog come back through
 * getKeyValue.
 */
package com.cyrobex.track.dialog;

import android.app.DatePickerDialog;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.api.listeners.OnSetFormField;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.ConditionalForm;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.SpinnerFakeModel;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Listens for clicks on every clickable row of its own layout and, as OnKeyValue, receives the
 * entries picked in baseActivity.showKeyValueDialog.
 */
public class AddFormFieldDialog extends GenericDialog implements View.OnClickListener, OnKeyValue {
    private BaseActivity baseActivity;
    private FontEditTextView et_title, et_text_limit;
    private Spinner spn_type, spn_parent_key, spn_parent_value;
    private CheckBox cb_conditional, cb_optional;
    private TrackApplication application;
    private OnSetFormField onSetFormField;
    /**
     * The field being edited, or a new empty one; after the constructor it is never null, and
     * saveData writes its results into this same object before passing it back.
     */
    private AddFormField addFormField;

    private RelativeLayout rl_list_element, rl_start_date, rl_end_date, rl_attach_form, rl_form_data;
    private LinearLayout ll_list, ll_text_limit, ll_date_range, ll_p_value, ll_form_attach, ll_form_data;
    private ImageView iv_attach_form;

    /**
     * color is the theme color that tints every selector, button and divider; type is the chosen
     * field type string, and it is null while the placeholder row is selected.
     */
    private String color, type;
    /**
     * Handed back unchanged to updateFormField along with the field and screenType.
     */
    private Integer position;
    private String screenType;

    private FormFieldType formFieldType;

    /**
     * Chosen range bounds for date_range fields; datePicker reads them to set its initial date and
     * its min and max limits.
     */
    private Calendar start_date, end_date;
    private FontTextView tv_start_date, tv_end_date, tv_attach_form, tv_limit_heading, tv_form_data;

    private Dialog listElementDialog;

    private FlowLayout fl_list_view;
    private FlowLayout fl_parent_value;
    /**
     * Working list of option strings for list, rating and multiple_selection types; the chips, the
     * duplicate check and saveData all read this list.
     */
    private List<String> data;
    /**
     * Options deleted in this session; updateTypeView and saveData subtract them from data so that
     * refilling from the saved options cannot bring them back.
     */
    private List<String> removeData = new ArrayList<>();

    private boolean readOnly;
    /**
     * The dialog's own copy of the caller's candidate parent fields, keyed by unique id, after the
     * constructor has pruned the edited field and its dependents.
     */
    private Map<String, AddFormField> conditionalList = new HashMap<>();

    /**
     * parentKeyList backs the parent-field spinner and parentValueList its value spinner; the
     * listeners treat index 0 of each as a placeholder.
     */
    private List<SpinnerFakeModel> parentKeyList;
    private List<SpinnerFakeModel> parentValueList;
    private List<FormFieldType> typeList = new ArrayList<>();

    private SpinnerListAdapter parentSpinnerValueAdapter;

    /**
     * Sub-form picked for form and form_table types; saveData copies it onto the field and
     * removeSubForm clears it.
     */
    private KeyValue subForm;
    private String apiType;

    /**
     * Entity value picked for a type that carries data; isFormDataValidate requires it for such
     * types.
     */
    private KeyValue selectedFormData;

    /**
     * Alias for this, used as the click and key-value listener inside anonymous classes, where
     * this would mean the inner class.
     */
    private AddFormFieldDialog instance = this;

    public AddFormFieldDialog(Context context, AddFormField addFormField, Integer position, boolean readOnly, String screenType, OnSetFormField onSetFormField, Map<String, AddFormField> conditionalList, String apiType) {
        super(context);
        // Window features must be requested before any content is set, so this runs in the
        // constructor rather than after setContentView in onCreate; the input mode keeps the
        // keyboard hidden on open and resizes the layout when it shows.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The context must be a BaseActivity; any other context fails this cast when the dialog is
        // constructed.
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();

        // reset runs before the fields below are assigned because it nulls screenType and clears
        // conditionalList; calling it later would wipe the values just passed in.
        reset();

        if (addFormField == null) {
            this.addFormField = new AddFormField();
        } else {
            this.addFormField = addFormField;
        }

        this.position = position;
        this.readOnly = readOnly;
        this.screenType = screenType;
        this.onSetFormField = onSetFormField;

        this.apiType = apiType;

        // The caller's map is copied, so the pruning below changes only this dialog's own
        // candidates.
        this.conditionalList.putAll(conditionalList);

        // For a field that already has a unique id, the field and everything that depends on it
        // are taken out of the candidates, so the parent spinner cannot offer the field itself or
        // one of its dependents.
        if (this.conditionalList != null && !this.conditionalList.isEmpty()) {
            if (addFormField != null && addFormField.getUniqueId() != null) {
                if (addFormField.getUniqueId() != null) {
                    this.conditionalList.remove(addFormField.getUniqueId());
                    removeChild(addFormField.getUniqueId(), conditionalList);
                }
            }
        }
    }

    // Drops fields whose condition depends on the given field, directly or through their parent.
    private void removeChild(String uniqueId, Map<String, AddFormField> conditionalList) {
        // Iterates the caller's map while removing from this.conditionalList, so the removals
        // never disturb the loop, and the parent lookup below still finds fields that were already
        // pruned from the copy.
        for (Map.Entry<String, AddFormField> entry : conditionalList.entrySet()) {
            AddFormField field = entry.getValue();
            if (field != null && field.getCondition() != null && field.getCondition().getP() != null && uniqueId != null) {
                if (uniqueId.equals(field.getCondition().getP())) {
                    this.conditionalList.remove(field.getUniqueId());
                } else {
                    // Second level: a field is also dropped when its parent's condition points at
                    // uniqueId. Example with edited field A: B with p = A is removed by the first
                    // check, C with p = B is removed here because B's p is A, but D with p = C is
                    // kept, since only two levels are followed.
                    AddFormField parentField = conditionalList.get(field.getCondition().getP());
                    if (parentField != null && parentField.getCondition() != null && parentField.getCondition().getP() != null) {
                        if (uniqueId.equals(parentField.getCondition().getP())) {
                            this.conditionalList.remove(field.getUniqueId());
                        }
                    }
                }
            }
        }
    }


    /**
     * Empties the per-dialog state: type, theme color, screen type and both dates are cleared, the
     * option and spinner lists are replaced, and the pending removals and candidates are emptied.
     */
    private void reset() {
        type = null;
        color = null;
        screenType = null;

        start_date = null;
        end_date = null;

        data = new ArrayList<>();
        removeData.clear();
        conditionalList.clear();
        parentKeyList = new ArrayList<>();
        parentValueList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_add_from_fields);

        // Taps outside are ignored, so the dialog closes only through the header home button,
        // which calls dismiss, or through code that calls dismiss.
        instance.setCanceledOnTouchOutside(false);

        View header = findViewById(R.id.header_layout);
        final ImageView headerImage = (ImageView) findViewById(R.id.btnHome);
        final ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        final TextView tv_title = (TextView) findViewById(R.id.title);

        iv_done.setVisibility(View.VISIBLE);

        // The title depends on the screen mode and on whether the field already has a type, which
        // marks an edit rather than an add; screenType must not be null here.
        if (screenType.equals("FORM")) {
            if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
                tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_form_field)));
            } else {
                tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_form_field)));
            }
        } else {
            if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
                tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update_cust_field)));
            } else {
                tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_cust_form_field)));
            }
        }

        findViewById(R.id.header_home_logo).setOnClickListener(instance);

        et_title = (FontEditTextView) findViewById(R.id.et_form_title);

        spn_type = (Spinner) findViewById(R.id.spinner_field_type);
        spn_parent_key = (Spinner) findViewById(R.id.spinner_parent_key);
        spn_parent_value = (Spinner) findViewById(R.id.spinner_parent_value);
        cb_conditional = (CheckBox) findViewById(R.id.cb_conditional);
        final LinearLayout ll_conditional = (LinearLayout) findViewById(R.id.ll_conditional);
        RelativeLayout rl_conditional = (RelativeLayout) findViewById(R.id.rl_conditional);

        cb_optional = (CheckBox) findViewById(R.id.cb_optional);

        ll_list = (LinearLayout) findViewById(R.id.ll_list);
        fl_list_view = (FlowLayout) findViewById(R.id.fl_list_view);
        rl_list_element = (RelativeLayout) findViewById(R.id.rl_add_list_data);
        ImageView iv_add_icon = (ImageView) findViewById(R.id.iv_add_icon);

        et_text_limit = (FontEditTextView) findViewById(R.id.et_text_limit);
        tv_limit_heading = (FontTextView) findViewById(R.id.tv_limit_heading);
        ll_text_limit = (LinearLayout) findViewById(R.id.ll_text_limit);

        ll_date_range = (LinearLayout) findViewById(R.id.ll_date_range);
        rl_start_date = (RelativeLayout) findViewById(R.id.rl_start_date);
        rl_end_date = (RelativeLayout) findViewById(R.id.rl_end_date);
        tv_start_date = (FontTextView) findViewById(R.id.tv_start_date);
        tv_end_date = (FontTextView) findViewById(R.id.tv_end_date);

        rl_attach_form = (RelativeLayout) findViewById(R.id.rl_attach_form);
        ll_form_attach = (LinearLayout) findViewById(R.id.ll_form_attach);
        tv_attach_form = (FontTextView) findViewById(R.id.tv_attach_form);
        iv_attach_form = (ImageView) findViewById(R.id.iv_attach_form);

        ll_p_value = (LinearLayout) findViewById(R.id.ll_p_value);

        ll_form_data = (LinearLayout) findViewById(R.id.ll_form_data);
        rl_form_data = (RelativeLayout) findViewById(R.id.rl_form_data);
        tv_form_data = (FontTextView) findViewById(R.id.tv_form_data);
        LinearLayout ll_parent_value = (LinearLayout) findViewById(R.id.ll_parent_value);
        fl_parent_value = (FlowLayout) findViewById(R.id.fl_parent_value);

        String selectionColor;

        // isBg picks which of the two header colors fills the header; the other becomes
        // selectionColor for the icons and the title, so the two colors are always swapped as a
        // pair.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            selectionColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            selectionColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }

        // Color.parseColor throws for a string it cannot parse, so both configured header colors
        // must be valid color strings.
        headerImage.setColorFilter(Color.parseColor(selectionColor));
        iv_done.setColorFilter(Color.parseColor(selectionColor));

        Utils.setBackground(color, header);

        tv_title.setTextColor(Color.parseColor(selectionColor));

        et_title.setBackground(Utils.getSelectorDrawable(color));
        spn_type.setBackground(Utils.getSelectorDrawable(color));
        spn_parent_key.setBackground(Utils.getSelectorDrawable(color));
        ll_parent_value.setBackground(Utils.getSelectorDrawable(color));

        fl_list_view.setBackground(Utils.getSelectorDrawable(color));
        rl_list_element.setBackground(Utils.getSelectorDrawable(color));
        iv_add_icon.setColorFilter(Color.parseColor(color));

        et_text_limit.setBackground(Utils.getSelectorDrawable(color));

        rl_start_date.setBackground(Utils.getSelectorDrawable(color));
        rl_end_date.setBackground(Utils.getSelectorDrawable(color));

        rl_attach_form.setBackground(Utils.getSelectorDrawable(color));

        rl_form_data.setBackground(Utils.getSelectorDrawable(color));

        // The condition section starts hidden; the checkbox listener reveals it.
        ll_conditional.setVisibility(View.GONE);

        // typeList is rebuilt on every onCreate with a select placeholder at index 0, so type
        // spinner position 0 always means that no type is chosen.
        typeList.clear();

        typeList.add(new FormFieldType(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)),
                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select))));


        // FORM screens offer the customer config's fieldType list; any other screen type offers
        // custFieldType.
        if (screenType != null && screenType.equals("FORM")) {
            if (application.getConfig().getCustomer().getFieldType() != null && !application.getConfig().getCustomer().getFieldType().isEmpty()) {
                typeList.addAll(application.getConfig().getCustomer().getFieldType());
            }
        } else {
            if (application.getConfig().getCustomer().getCustFieldType() != null && !application.getConfig().getCustomer().getCustFieldType().isEmpty()) {
                typeList.addAll(application.getConfig().getCustomer().getCustFieldType());
            }
        }

        // The adapter receives a new ArrayList holding the same type objects, so later clears of
        // typeList do not empty the spinner.
        ObjectSpinnerAdapter typeAdapter = new ObjectSpinnerAdapter(new ArrayList(typeList), baseActivity, true, 10, false);
        spn_type.setAdapter(typeAdapter);
        typeAdapter.notifyDataSetChanged();

        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each pick replaces formFieldType, which isFormDataValidate and the entity row
                // read later; the position is passed on so that index 0 resets the type.
                formFieldType = null;
                formFieldType = (FormFieldType) parent.getItemAtPosition(position);

                updateTypeView(formFieldType, position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Parent candidates are built from the pruned conditionalList together with the edited
        // field; position 0 of this list is the placeholder.
        parentKeyList = new ArrayList<>(SpinnerFakeModel.buildConditions(conditionalList, addFormField, baseActivity));
        final SpinnerListAdapter spinnerParentNameAdapter = new SpinnerListAdapter(parentKeyList);
        spn_parent_key.setAdapter(spinnerParentNameAdapter);

        parentValueList = new ArrayList<>();
        spn_parent_key.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hides the value section. Otherwise the chosen key's field is looked
                // up in conditionalList to build its values, and a new adapter is attached because
                // parentValueList is refilled in place.
                if (position != 0) {
                    SpinnerFakeModel spinnerFakeModel = parentKeyList.get(position);
                    AddFormField addFormField = conditionalList.get(spinnerFakeModel.getKey());

                    parentValueList.clear();
                    parentValueList.addAll(SpinnerFakeModel.buildVales(addFormField, baseActivity));
                    parentSpinnerValueAdapter = new SpinnerListAdapter(parentValueList);
                    spn_parent_value.setAdapter(parentSpinnerValueAdapter);
                    spinnerParentNameAdapter.notifyDataSetChanged();

                    ll_p_value.setVisibility(View.VISIBLE);

                    // When editing, values already stored in the saved condition's conditionOns
                    // are pre-marked so they reappear as chips. Both branches then reset the value
                    // spinner to its placeholder, so picking a real value later is a change and
                    // fires the listener.
                    if (AddFormFieldDialog.this.addFormField != null && AddFormFieldDialog.this.addFormField.getCondition() != null &&
                            AddFormFieldDialog.this.addFormField.getCondition().getConditionOns() != null && !AddFormFieldDialog.this.addFormField.getCondition().getConditionOns().isEmpty() && parentValueList != null) {
                        for (SpinnerFakeModel model : parentValueList) {
                            if (AddFormFieldDialog.this.addFormField.getCondition().getConditionOns().contains(model.getValue())) {
                                model.setSelected(true);
                            }
                        }

                        buildParentValue(fl_parent_value, parentValueList);

                        spn_parent_value.setSelection(0);
                    } else {
                        buildParentValue(fl_parent_value, parentValueList);
                        spn_parent_value.setSelection(0);
                    }

                } else {
                    ll_p_value.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spn_parent_value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A pick marks the value selected and shows it as a chip; resetting to the
                // placeholder lets the next pick, even of the same row, fire onItemSelected again,
                // because a Spinner reports only changes of selection.
                if (position != 0) {
                    SpinnerFakeModel model = parentValueList.get(position);
                    model.setSelected(true);

                    buildParentValue(fl_parent_value, parentValueList);

                    spn_parent_value.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        rl_list_element.setOnClickListener(instance);
        rl_start_date.setOnClickListener(instance);
        rl_end_date.setOnClickListener(instance);
        iv_done.setOnClickListener(instance);
        rl_attach_form.setOnClickListener(instance);
        rl_form_data.setOnClickListener(instance);

        // Checking shows the condition section and selects the saved parent key if one matches,
        // which fires the key listener and rebuilds the values; otherwise the placeholder is
        // selected. Unchecking only hides the section, and isConditionalValidate then clears the
        // condition on save.
        cb_conditional.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ll_conditional.setVisibility(isChecked ? View.VISIBLE : View.GONE);

                if (isChecked) {
                    if (addFormField != null && addFormField.getCondition() != null && addFormField.getCondition().getP() != null && parentKeyList != null) {
                        // index counts positions in parentKeyList, the same list the key spinner's
                        // adapter shows, so it can be passed straight to setSelection.
                        int index = 0;
                        for (final SpinnerFakeModel spinnerFakeModel : parentKeyList) {
                            if (addFormField.getCondition().getP().equals(spinnerFakeModel.getKey())) {
                                spn_parent_key.setSelection(index);
                                break;
                            }
                            index++;
                        }
                    } else {
                        spn_parent_key.setSelection(0);
                    }
                }
            }
        });

        // The condition checkbox row appears only when some other field is left to serve as a
        // parent.
        if (conditionalList != null && !conditionalList.isEmpty()) {
            rl_conditional.setVisibility(View.VISIBLE);
        } else {
            rl_conditional.setVisibility(View.GONE);
        }

        // Only an existing field that has a type is restored; a new field keeps the empty form.
        if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
            autoFillData();
        }
    }

    /**
     * Counts entries not yet chosen. The value spinner's listener never marks index 0, so a count
     * of one means only the placeholder is left, e.g. placeholder plus three values with all three
     * chosen gives one and hides the spinner, while two chosen gives two and keeps it shown.
     */
    private void checkForVisibility() {
        int unCheckCount = 0;

        for (SpinnerFakeModel spinnerFakeModel : parentValueList) {
            if (!spinnerFakeModel.isSelected()) {
                unCheckCount = unCheckCount + 1;
            }
        }

        if (unCheckCount == 1) {
            spn_parent_value.setVisibility(View.GONE);
        } else {
            spn_parent_value.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // header_home_logo dismisses without saving; iv_done runs saveData.
        switch (v.getId()) {
            case R.id.rl_add_list_data:
                listElementDialog(fl_list_view, type);
                break;
            case R.id.rl_start_date:
                datePicker(start_date, end_date, tv_start_date, 0);
                break;
            case R.id.rl_end_date:
                datePicker(start_date, end_date, tv_end_date, 1);
                break;
            case R.id.header_home_logo:
                instance.dismiss();
                break;
            case R.id.iv_done:
                saveData();
                break;
            case R.id.rl_attach_form:
                // CUSTOMER screens browse in EMP_CUST mode and all others in EMPLOYEE mode; typeId
                // 0 routes the pick back into subForm through getKeyValue.
                if (screenType != null && screenType.equals("CUSTOMER")) {
                    baseActivity.showKeyValueDialog(instance, subForm, null, 0, apiType, "EMP_CUST");
                } else {
                    baseActivity.showKeyValueDialog(instance, subForm, null, 0, apiType, "EMPLOYEE");
                }
                break;

            case R.id.rl_form_data:
                // Opens only when the chosen type carries entity data; typeId 2 routes the pick
                // into selectedFormData.
                if (formFieldType != null && formFieldType.getData() != null && !formFieldType.getData().isEmpty()) {
                    baseActivity.showKeyValueDialog(instance, selectedFormData, formFieldType.getData(), 2, null, null);
                }
                break;
        }
    }

    /**
     * Copies the saved field into the views; it reads the bound views and the filled typeList, so
     * it is called at the end of onCreate.
     */
    private void autoFillData() {
        et_title.setText(addFormField.getTitle());
        // Puts the cursor at the end of the restored text.
        et_title.setSelection(et_title.getText().length());

        if (addFormField.getTextLimit() != null) {
            et_text_limit.setText(String.valueOf(addFormField.getTextLimit()));
            et_text_limit.setSelection(et_text_limit.getText().length());
        }

        // The attached sub-form is restored only for form and form_table types; for any other type
        // the attach row stays hidden.
        if (addFormField.getSubForm() != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null
                && (addFormField.getFieldType().getType().equals("form_table") || addFormField.getFieldType().getType().equals("form"))) {
            ll_form_attach.setVisibility(View.VISIBLE);
            tv_attach_form.setTextColor(Color.BLACK);
            tv_attach_form.setText(addFormField.getSubForm().getValue());
            subForm = addFormField.getSubForm();
        } else {
            ll_form_attach.setVisibility(View.GONE);
        }

        cb_optional.setChecked(addFormField.isO());

        // type is read without a null check; onCreate calls this method only when the field type
        // has a type.
        type = addFormField.getFieldType().getType();

        // Finds the spinner row whose type and key match the saved field type; a saved key of null
        // takes the first row with the same type. Example: saved type list with key k2 and rows
        // select, list/k1, list/k2 selects index 2, and the selection then triggers the type
        // listener, which runs updateTypeView.
        if (typeList != null && !typeList.isEmpty()) {
            int index = 0;
            for (FormFieldType fType : typeList) {
                if (type != null && fType.getType() != null) {
                    if (type.equals(fType.getType())) {
                        if (addFormField.getFieldType().getKey() != null && addFormField.getFieldType().getKey().equals(fType.getKey())) {
                            spn_type.setSelection(index);
                            break;
                        } else if (addFormField.getFieldType().getKey() == null) {
                            spn_type.setSelection(index);
                            break;
                        }
                    }
                    index++;
                }
            }
        }

        // Options are loaded here first; updateTypeView refills data only when it is empty, so the
        // saved options are not added twice.
        if (addFormField.getOptions() != null) {
            data.addAll(addFormField.getOptions());
        }

        if (type.equals("list") || type.equals("rating") || type.equals("multiple_selection")) {
            ll_list.setVisibility(View.VISIBLE);
            buildListElement(fl_list_view, data, type);
        } else {
            ll_list.setVisibility(View.GONE);
        }

        // Both the labels and the calendars are restored, so the pickers open on the saved dates
        // and enforce the saved range.
        if (type.equals("date_range")) {
            tv_start_date.setText(addFormField.getStart());
            tv_end_date.setText(addFormField.getEnd());

            start_date = dateConverter(addFormField.getStart());
            end_date = dateConverter(addFormField.getEnd());

            tv_start_date.setTextColor(Color.BLACK);
            tv_end_date.setTextColor(Color.BLACK);
        }

        // setChecked fires the checkbox listener when the state changes, which restores the saved
        // parent key and its chosen values.
        if (addFormField.getCondition() != null) {
            cb_conditional.setChecked(addFormField.getCondition().isConditional());
        }

        // Read-only mode locks the title, checkboxes, spinners, date rows and attach rows, and
        // hides the add-option row and the attach icon.
        if (readOnly) {
            et_title.setClickable(false);
            et_title.setFocusable(false);

            cb_optional.setClickable(false);
            cb_conditional.setClickable(false);

            spn_parent_key.setEnabled(false);
            spn_parent_value.setEnabled(false);

            spn_type.setEnabled(false);
            spn_type.setClickable(false);

            rl_list_element.setVisibility(View.GONE);
            rl_start_date.setEnabled(false);
            rl_end_date.setEnabled(false);

            rl_attach_form.setEnabled(false);
            iv_attach_form.setVisibility(View.GONE);

            rl_form_data.setEnabled(false);

        }
    }

    /**
     * Clears the attachment both in the dialog and on the field, so switching to a type without a
     * sub-form also drops a previously saved one from the field object.
     */
    private void removeSubForm() {
        subForm = null;
        if (addFormField != null) {
            addFormField.setSubFormId(null);
            addFormField.setSubForm(null);
        }
    }

    private void updateTypeView(FormFieldType formFieldType, int position) {
        // position is the type spinner index; 0 is the placeholder.
        if (position != 0) {
            type = formFieldType.getType();

            // Every type-specific section is hidden first, so only the one matching the new type
            // is shown below.
            ll_text_limit.setVisibility(View.GONE);
            ll_date_range.setVisibility(View.GONE);
            ll_form_attach.setVisibility(View.GONE);

            // Text-like types and sound share the limit row; for sound it holds a duration, so
            // only the hint and the heading change.
            if (type.equals("text") || type.equals("number")
                    || type.equals("mobile") || type.equals("email")
                    || type.equals("textarea") || type.equals("sound")) {
                removeSubForm();
                ll_text_limit.setVisibility(View.VISIBLE);

                if (type.equals("sound")) {
                    et_text_limit.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_sudio_duration)));
                    tv_limit_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sound_duration)));
                } else {
                    et_text_limit.setHint(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_limit)));
                    tv_limit_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.text_limit_h)));
                }

            } else if (type.equals("date_range")) {
                removeSubForm();
                ll_date_range.setVisibility(View.VISIBLE);

            } else if (type.equals("form_table") || type.equals("form")) {
                ll_form_attach.setVisibility(View.VISIBLE);
            } else {
                removeSubForm();
            }

        } else {
            // Placeholder: type, dates and attachment are cleared; since type is now null, the
            // list and entity sections below are left as they were.
            type = null;

            start_date = null;
            end_date = null;

            subForm = null;
            removeSubForm();
        }

        if (type != null) {
            // List types reuse the working options and refill from the saved ones only when data
            // is empty. Example: saved A and B, both deleted so removeData holds A and B, then
            // switching to rating refills A and B and strips both again, leaving the empty-list
            // message.
            if (type.equals("list") || type.equals("rating") || type.equals("multiple_selection")) {
                ll_list.setVisibility(View.VISIBLE);
                if (addFormField != null && addFormField.getOptions() != null && !addFormField.getOptions().isEmpty()) {
                    if (data.size() == 0) {
                        data.addAll(addFormField.getOptions());
                    }
                    if (removeData != null && !removeData.isEmpty()) {
                        data.removeAll(removeData);
                    }
                    buildListElement(fl_list_view, data, type);
                } else {
                    ll_list.setVisibility(View.VISIBLE);
                    buildListElement(fl_list_view, data, type);
                }

            } else if (type.equals("date_range")) {
                ll_list.setVisibility(View.GONE);
                data.clear();
                removeData.clear();
                buildListElement(fl_list_view, data, type);
                if (addFormField != null) {
                    if (addFormField.getStart() != null) {
                        start_date = dateConverter(addFormField.getStart());
                    }

                    if (addFormField.getEnd() != null) {
                        end_date = dateConverter(addFormField.getEnd());
                    }
                } else {
                    start_date = null;
                    end_date = null;
                }
            } else {
                ll_list.setVisibility(View.GONE);
                data.clear();
                if (removeData != null && !removeData.isEmpty()) {
                    removeData.clear();
                }

                buildListElement(fl_list_view, data, type);
            }

            // A type carrying entity data shows the picker row. For an edited field whose saved
            // type and key match the new selection, the saved value is restored; otherwise the
            // pick resets to the placeholder. For a new field selectedFormData is left untouched.
            if (formFieldType.getData() != null && !formFieldType.getData().isEmpty()) {
                ll_form_data.setVisibility(View.VISIBLE);
                if (addFormField != null && addFormField.getFieldType() != null && addFormField.getFieldType().getType() != null) {
                    if (formFieldType.getType().equals(addFormField.getFieldType().getType()) && formFieldType.getKey().equals(addFormField.getFieldType().getKey())) {
                        selectedFormData = addFormField.getFieldType().getSelectedVal();
                        tv_form_data.setText(selectedFormData.getValue());
                        tv_form_data.setTextColor(Color.BLACK);
                    } else {
                        selectedFormData = null;
                        tv_form_data.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
                        tv_form_data.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
                    }
                }
            } else {
                // A type without data clears any earlier entity pick so it cannot be saved with
                // the field.
                ll_form_data.setVisibility(View.GONE);
                selectedFormData = null;
            }
        }
    }

    /**
     * Parses a string in Constants.dateFormat into a Calendar; if parsing fails the stack trace is
     * printed and the calendar keeps the current time, so an unreadable saved date opens the
     * picker on today.
     */
    private Calendar dateConverter(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            Date dateObj = Constants.dateFormat.parse(date);
            calendar.setTime(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return calendar;
    }

    /**
     * pickerType 0 edits the start date and 1 the end date; the picker opens on the existing date
     * of that bound, or on today when it is unset.
     */
    private void datePicker(Calendar start_date, Calendar end_date, final FontTextView dateView, final int pickerType) {
        Calendar unChangeCal = Calendar.getInstance();

        if (pickerType == 0) {
            if (start_date != null) {
                unChangeCal = start_date;
            }
        } else if (pickerType == 1) {
            if (end_date != null) {
                unChangeCal = end_date;
            }
        }

        DatePickerDialog dialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {

                // The new calendar keeps the current time of day with only the date replaced; it
                // is written to the dialog's own start_date or end_date, which the parameters of
                // the same names shadow.
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, day);

                dateView.setText(Constants.dateFormat.format(new Date(calendar.getTimeInMillis())));
                dateView.setTextColor(baseActivity.getResources().getColor(R.color.black));

                if (pickerType == 0) {
                    AddFormFieldDialog.this.start_date = calendar;
                } else {
                    AddFormFieldDialog.this.end_date = calendar;
                }
            }
        }, unChangeCal.get(Calendar.YEAR), unChangeCal.get(Calendar.MONTH),
                unChangeCal.get(Calendar.DAY_OF_MONTH));

        // The end picker cannot go before the chosen start and the start picker cannot go past the
        // chosen end.
        if (start_date != null && pickerType == 1) {
            dialog.getDatePicker().setMinDate(start_date.getTimeInMillis());
        }

        if (end_date != null && pickerType == 0) {
            dialog.getDatePicker().setMaxDate(end_date.getTimeInMillis());
        }

        // Hides the picker's title bar.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setTitle("");
        dialog.show();
    }

    /**
     * A single dialog is created lazily and reused; a second tap while it is showing does nothing.
     */
    private void listElementDialog(final FlowLayout flowLayout, final String type) {
        if (listElementDialog != null && listElementDialog.isShowing()) {
            return;
        }
        if (listElementDialog == null) {
            listElementDialog = new Dialog(baseActivity);
            listElementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }

        // setContentView re-inflates the layout on every open, so the text box starts empty and
        // the listeners below attach to fresh views.
        listElementDialog.setContentView(R.layout.dialog_form_list_data);
        listElementDialog.show();
        listElementDialog.setCanceledOnTouchOutside(false);

        LinearLayout ll_cancel = (LinearLayout) listElementDialog.findViewById(R.id.ll_cancel);
        LinearLayout ll_add = (LinearLayout) listElementDialog.findViewById(R.id.ll_add);
        FontTextView tv_cancel = (FontTextView) listElementDialog.findViewById(R.id.tv_cancel);
        FontTextView tv_done = (FontTextView) listElementDialog.findViewById(R.id.tv_add);
        final FontEditTextView et_list_data = (FontEditTextView) listElementDialog.findViewById(R.id.et_list_data);
        View view_divider = listElementDialog.findViewById(R.id.view_divider);

        FontBoldTextView tv_add_list_heading = (FontBoldTextView) listElementDialog.findViewById(R.id.tv_add_list_heading);

        // The heading matches the option kind; any other type keeps the layout's default heading.
        if (type != null) {
            if (type.equals("list")) {
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_list_element)));
            } else if (type.equals("multiple_selection")) {
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_mul_ele)));
            } else if (type.equals("rating")) {
                tv_add_list_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_rating_ele)));
            }
        }

        et_list_data.setBackground(Utils.getSelectorDrawable(color));
        view_divider.setBackgroundColor(Color.parseColor(color));

        ll_add.setBackground(Utils.cornerBtn(color));
        ll_cancel.setBackground(Utils.cornerBtn(color));

        // White text on a dark theme color, black text otherwise.
        if (color != null && Utils.isColorDark(Color.parseColor(color))) {
            tv_cancel.setTextColor(Color.WHITE);
            tv_done.setTextColor(Color.WHITE);
        } else {
            tv_cancel.setTextColor(Color.BLACK);
            tv_done.setTextColor(Color.BLACK);
        }

        ll_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listElementDialog.dismiss();
            }
        });

        ll_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Empty input is ignored without a message. A new option is rejected when it
                // equals an existing one ignoring case, e.g. adding yes when Yes exists shows the
                // enter_valid_data toast; no trimming is done, so Yes followed by a space counts
                // as different.
                if (et_list_data.getText().length() > 0) {
                    boolean isListElement;
                    if (data != null && data.size() > 0) {
                        isListElement = true;
                        for (String str : data) {
                            if (str.equalsIgnoreCase(et_list_data.getText().toString())) {
                                isListElement = false;
                                break;
                            }
                        }

                        if (isListElement) {
                            data.add(et_list_data.getText().toString());
                            buildListElement(flowLayout, data, type);
                            listElementDialog.dismiss();
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_valid_data)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        data.add(et_list_data.getText().toString());
                        buildListElement(flowLayout, data, type);
                        listElementDialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Returns the unique id of the first sub-field whose condition's conditionOn equals item, or
     * null when no sub-field depends on that option; the loop variable shadows the addFormField
     * field.
     */
    private String isUsedItem(String item) {
        String isOk = null;
        if (addFormField != null && addFormField.getSubFields() != null && !addFormField.getSubFields().isEmpty()) {
            for (AddFormField addFormField : addFormField.getSubFields()) {
                if (addFormField.getCondition() != null && addFormField.getCondition().getConditionOn().equals(item)) {
                    return addFormField.getUniqueId();
                }
            }
        }

        return isOk;
    }

    /**
     * Redraws all option chips from scratch, so every add or remove calls it again with the whole
     * list.
     */
    private void buildListElement(final FlowLayout flowLayout, final List<String> data, final String type) {
        flowLayout.removeAllViews();
        if (data.size() > 0) {
            for (final String item : data) {
                View listDataItem = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) listDataItem.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) listDataItem.findViewById(R.id.iv_remove_geo);

                iv_remove_geo.setVisibility(View.VISIBLE);

                tv_geo_title.setText(item);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dependency lookup and the setListUpdate flag run on the tap itself,
                        // before the user confirms.
                        final String uniqueId = isUsedItem(item);
                        addFormField.setListUpdate(true);

                        // An option used by a dependent field gets a warning; on yes the option is
                        // removed, recorded in removeData, and the listener is asked through
                        // removeChild to drop that dependent, given this field's unique id.
                        if (uniqueId != null) {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    data.remove(item);
                                    removeData.add(item);
                                    buildListElement(flowLayout, data, type);
                                    onSetFormField.removeChild(uniqueId, screenType, addFormField.getUniqueId());
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), "It's used, This field is used as a conditional to other field. If you remove this element then automatically remove conditional field", null)
                                    .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        } else {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    // A plain removal also records the option in removeData, so
                                    // later refills from the saved options exclude it.
                                    data.remove(item);
                                    removeData.add(item);
                                    buildListElement(flowLayout, data, type);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " " + item, null)
                                    .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        }
                    }
                });

                flowLayout.addView(listDataItem);
            }
        } else {
            // With no options, a centred message suited to the type takes the place of the chips.
            TextView msgText = new TextView(baseActivity);

            if (type != null) {
                if (type.equals("list")) {
                    msgText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_form_list)));
                } else if (type.equals("multiple_selection")) {
                    msgText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_multiple)));
                } else if (type.equals("rating")) {
                    msgText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_rating)));
                }
            }

            msgText.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            msgText.setGravity(Gravity.CENTER);
            msgText.setPadding(15, 0, 15, 0);

            // 40 dp converted to pixels, e.g. a density of 2.0 gives 80 px and 3.0 gives 120 px.
            int heightDp = (int) (40 * baseActivity.getResources().getDisplayMetrics().density);

            msgText.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, heightDp));
            flowLayout.addView(msgText);
        }
    }

    /**
     * Renders a removable chip for each selected parent value; removing one unselects it and
     * redraws. It must run only after the key listener has created parentSpinnerValueAdapter,
     * which it refreshes so the dropdown greys the chosen rows.
     */
    private void buildParentValue(final FlowLayout flowLayout, final List<SpinnerFakeModel> dataList) {
        flowLayout.removeAllViews();

        if (!dataList.isEmpty()) {
            for (final SpinnerFakeModel data : dataList) {
                if (data.isSelected()) {
                    View listDataItem = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                    TextView tv_geo_title = (TextView) listDataItem.findViewById(R.id.tv_geo_title);

                    ImageView iv_remove_geo = (ImageView) listDataItem.findViewById(R.id.iv_remove_geo);
                    iv_remove_geo.setVisibility(View.VISIBLE);

                    tv_geo_title.setText(data.getValue());
                    iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                                @Override
                                public void onYes() {
                                    data.setSelected(false);

                                    buildParentValue(flowLayout, dataList);
                                }

                                @Override
                                public void onNo() {

                                }
                            }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_delete)) + " " + data.getValue(), null)
                                    .show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                        }
                    });
                    flowLayout.addView(listDataItem);
                }
            }
            // After the chips are drawn, the adapter is refreshed and the value spinner hidden or
            // shown depending on how many values remain.
            parentSpinnerValueAdapter.notifyDataSetChanged();

            checkForVisibility();
        }
    }

    /**
     * Adapter for both parent spinners; it keeps the caller's list reference, so items marked
     * selected in that list show after notifyDataSetChanged.
     */
    public class SpinnerListAdapter extends BaseAdapter implements SpinnerAdapter {
        private List<SpinnerFakeModel> spinnerFakeModels;

        SpinnerListAdapter(List<SpinnerFakeModel> spinnerFakeModels) {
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
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel spinnerFakeModel = getItem(position);
            FontTextView textView = new FontTextView(baseActivity);

            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));

            textView.setTextSize(15);
            textView.setGravity(Gravity.LEFT);
            textView.setText(spinnerFakeModel.getValue());

            // Row 0 is the placeholder and uses the hint color.
            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                // Values already chosen are drawn light grey and disabled to mark them as taken.
                if (spinnerFakeModel.isSelected()) {
                    textView.setTextColor(Color.LTGRAY);
                    textView.setEnabled(false);
                } else {
                    textView.setTextColor(Color.BLACK);
                    textView.setEnabled(true);
                }
            }
            textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return textView;
        }

        /**
         * Closed-spinner view: the dropdown arrow is drawn only when the dialog is editable.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SpinnerFakeModel spinnerFakeModel = getItem(position);

            FontTextView textView = new FontTextView(baseActivity);
            textView.setGravity(Gravity.LEFT);

            textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label),
                    (int) baseActivity.getResources().getDimension(R.dimen.my_account_label));

            textView.setTextSize(15);

            if (!readOnly) {
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            }

            textView.setText(spinnerFakeModel.getValue());

            if (position == 0) {
                textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                textView.setTextColor(Color.BLACK);
            }

            return textView;
        }
    }

    /**
     * Validates in order title, type, then the rules of that type, showing one toast for the first
     * failure; on success it fills addFormField and calls updateFormField, and it does not close
     * the dialog itself.
     */
    private void saveData() {
        boolean isTextLimitNumberFormatException = false;
        Long text_limit_no = null;

        // The limit is parsed only for text-like and sound types with a non-empty box. Example:
        // 120 gives 120, while abc or a number past the Long range sets the error flag; for other
        // types the box is ignored.
        if (type != null && (type.equals("text") || type.equals("number") || type.equals("mobile") || type.equals("email")
                || type.equals("textarea") || type.equals("sound")) && et_text_limit.getText().length() > 0) {
            String text_limit = et_text_limit.getText().toString().trim();
            try {
                text_limit_no = Long.parseLong(text_limit);
            } catch (Exception e) {
                isTextLimitNumberFormatException = true;
            }
        }

        if (!et_title.getText().toString().isEmpty()) {
            if (type != null && type.length() > 0) {
                // A field with a server id uses it as its unique id; otherwise a random UUID is
                // assigned once and kept on later saves.
                if (addFormField.getId() != null) {
                    addFormField.setUniqueId(addFormField.getId());
                } else {
                    if (addFormField.getUniqueId() == null) {
                        addFormField.setUniqueId(UUID.randomUUID().toString());
                    }
                }

                addFormField.setTitle(et_title.getText().toString().trim());
                addFormField.setO(cb_optional.isChecked());

                // A blank or invalid limit leaves any previously saved limit in place.
                if (!isTextLimitNumberFormatException && text_limit_no != null) {
                    addFormField.setTextLimit(text_limit_no);
                }

                // Options are first reset to an empty list, pending removals are subtracted, and
                // at least one option is required before the condition and entity checks run.
                if (type.equals("list") || type.equals("multiple_selection") || type.equals("rating")) {
                    addFormField.setOptions(new ArrayList<String>());

                    if (removeData != null && removeData.size() > 0) {
                        data.removeAll(removeData);
                    }

                    if (!data.isEmpty()) {
                        // Both checks write to addFormField; with && the entity check is skipped
                        // when the condition check fails, so only one toast appears.
                        if (isConditionalValidate() && isFormDataValidate()) {
                            addFormField.setOptions(data);

                            onSetFormField.updateFormField(addFormField, position, screenType);

                            removeData.clear();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.min_one_list_element)), Toast.LENGTH_SHORT);
                    }

                } else if (type.equals("date_range")) {
                    if (start_date != null) {
                        if (end_date != null) {
                            // DateFormat.format accepts a Number as epoch milliseconds, so the
                            // long values format the same as a Date would.
                            addFormField.setStart(Constants.dateFormat.format(start_date.getTimeInMillis()));
                            addFormField.setEnd(Constants.dateFormat.format(end_date.getTimeInMillis()));

                            if (isConditionalValidate() && isFormDataValidate()) {
                                onSetFormField.updateFormField(addFormField, position, screenType);
                            }
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_end_date)), Toast.LENGTH_SHORT);
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_start_date)), Toast.LENGTH_SHORT);
                    }
                } else if (type.equals("sound")) {
                    // Sound needs a duration: an empty or non-numeric box shows the
                    // valid_text_limit toast.
                    if (!et_text_limit.getText().toString().isEmpty() && !isTextLimitNumberFormatException) {
                        if (isConditionalValidate() && isFormDataValidate()) {
                            onSetFormField.updateFormField(addFormField, position, screenType);
                            removeData.clear();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                    }
                } else if (type.equals("form_table") || type.equals("form")) {
                    // Form types need a picked sub-form with a key; the key is stored as the
                    // sub-form id.
                    if (subForm != null && subForm.getKey() != null) {
                        addFormField.setSubForm(subForm);
                        addFormField.setSubFormId(subForm.getKey());

                        if (isConditionalValidate() && isFormDataValidate()) {
                            onSetFormField.updateFormField(addFormField, position, screenType);
                            removeData.clear();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_form)), Toast.LENGTH_SHORT);

                    }
                } else {
                    // Remaining types, the text-like ones among them, save with an empty limit but
                    // not with an unparseable one.
                    if (!isTextLimitNumberFormatException) {
                        if (isConditionalValidate() && isFormDataValidate()) {
                            onSetFormField.updateFormField(addFormField, position, screenType);
                            removeData.clear();
                        }
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.valid_text_limit)), Toast.LENGTH_SHORT);
                    }
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_field_type)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.enter_title)), Toast.LENGTH_SHORT);
        }
    }

    /**
     * With the box checked, a real parent key and at least one chosen value are required, and the
     * condition then stores the key, true and the chosen value strings. Unchecked clears any saved
     * condition. Returns false after showing the matching toast.
     */
    private boolean isConditionalValidate() {
        if (cb_conditional.isChecked()) {
            if (spn_parent_key.getSelectedItemPosition() != 0 && parentKeyList != null) {

                List<String> parentValue = getCondParentValue();
                if (parentValue != null && !parentValue.isEmpty()) {
                    addFormField.setCondition(new ConditionalForm(parentKeyList.get(spn_parent_key.getSelectedItemPosition()).getKey(), cb_conditional.isChecked(), parentValue));
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_parent_value)), Toast.LENGTH_SHORT);
                    return false;
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_parent_name)), Toast.LENGTH_SHORT);
                return false;
            }
        } else {
            addFormField.setCondition(null);
        }

        return true;
    }

    /**
     * Values of the selected parent options in list order; empty when none are chosen.
     */
    private List<String> getCondParentValue() {
        List<String> data = new ArrayList<>();

        if (parentValueList != null && !parentValueList.isEmpty()) {
            for (SpinnerFakeModel spinnerFakeModel : parentValueList) {
                if (spinnerFakeModel.isSelected()) {
                    data.add(spinnerFakeModel.getValue());
                }
            }
        }
        return data;
    }

    /**
     * Returns false without a message when no type object has been picked. Otherwise the type is
     * stored on the field with the entity pick attached, or with null when the type carries no
     * data; a type with data but no pick fails with a toast.
     */
    private boolean isFormDataValidate() {
        boolean isValidate = false;
        if (formFieldType != null) {
            if (formFieldType.getData() != null && !formFieldType.getData().isEmpty()) {
                if (selectedFormData != null) {
                    isValidate = true;
                    formFieldType.setSelectedVal(selectedFormData);
                    addFormField.setFieldType(formFieldType);

                } else {
                    isValidate = false;
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.plz_select_entity_value)), Toast.LENGTH_SHORT);

                }
            } else {
                formFieldType.setSelectedVal(null);
                addFormField.setFieldType(formFieldType);
                isValidate = true;
            }
        }
        return isValidate;
    }

    @Override
    public void dismiss() {
        // Pending option removals are dropped on every close.
        removeData.clear();
        super.dismiss();
    }

    /**
     * Left empty; picks arrive through the overload that takes a typeId.
     */
    @Override
    public void getKeyValue(KeyValue keyValue) {
    }

    @Override
    public void getKeyValue(KeyValue keyValue, int typeId) {
        // typeId 2 comes from the entity-data row; any other value, 0 from the attach-form row,
        // sets the sub-form that saveData later copies onto the field.
        if (typeId == 2) {
            selectedFormData = keyValue;
            tv_form_data.setText(keyValue.getValue());
            tv_form_data.setTextColor(Color.BLACK);
        } else {
            subForm = keyValue;
            tv_attach_form.setText(keyValue.getValue());
            tv_attach_form.setTextColor(Color.BLACK);
        }
    }

}
