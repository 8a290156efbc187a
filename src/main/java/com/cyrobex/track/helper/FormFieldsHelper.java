/*
 * Builds an editable or read-only Android form from a list of AddFormField descriptions and later
 * turns what the user entered into string values keyed by field id. Drawing registers, for every
 * field id, either the live widget or the current value in a LinkedHashMap (formFieldsData for the
 * top-level form, tableFieldsData for one table row), and bitView keeps the inflated views that
 * callbacks must update later. Pickers, dialogs and file helpers receive this object as their
 * listener and write their results back into that map and the matching view. validate copies the
 * map into valuesMap; uploadS3 then starts uploads of local files one at a time, resumes from
 * uploadSuccess, turns stored table rows into JSON, and calls OnFormFields.getFormFields once
 * everything passes. Callers read the result through getValuesMap.
 */
package com.cyrobex.track.helper;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.FindEmployeeAndCustomer;
import com.cyrobex.track.api.listeners.OnAddPhoto;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnDropDownID;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.api.listeners.OnFormFields;
import com.cyrobex.track.api.listeners.OnImageUpload;
import com.cyrobex.track.aws.FileManager;
import com.cyrobex.track.commons.AndroidUtils;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.dialog.FieldSelectListDialog;
import com.cyrobex.track.dialog.FormTableDialog;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.manager.LocalePreferences;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.FormDateRange;
import com.cyrobex.track.model.GeoData;
import com.cyrobex.track.model.GeoLatLng;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.MulImageData;
import com.cyrobex.track.model.MultiplePicture;
import com.cyrobex.track.model.Sound;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.validators.EmailAddressValidator;
import com.cyrobex.track.validators.MobileValidator;
import com.cyrobex.track.views.AutoValidationEditText;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apmem.tools.layouts.FlowLayout;

/**
 * One helper draws one form at a time: its maps are replaced on each top-level draw, and the same
 * object is passed as listener to every dialog and file helper it opens, so results for any field
 * come back through the interface methods implemented below.
 */
public class FormFieldsHelper implements OnAddPhoto, OnImageUpload, OnDateFilter, FindEmployeeAndCustomer, OnFomMulData {

    /**
     * Upload folder handed to ImagePickHelper.uploadImageTos3; it is set only by the four-argument
     * formFieldsView and stays null if that overload was never called.
     */
    private String directory;
    /**
     * Top-level field list kept by reference; validate, uploadS3Validate, findFormField and
     * validateTableField all walk it, so it must be set by the four-argument formFieldsView first.
     */
    private List<AddFormField> formFields;
    private TrackApplication application;
    private FragmentActivity context;
    /**
     * Retry dialog from the last upload error, kept so a new error dismisses the previous dialog
     * before showing another.
     */
    private ConfirmDialog newFragment;
    /**
     * Field id to inflated root view, for the field types whose views are changed after drawing
     * (date range, multiple selection, geo, sound, picture kinds, pictures, doc, employee kinds
     * and form tables). It is shared by the top form and table rows and never cleared, so a later
     * field with the same id replaces the earlier view and callbacks then update the newer one.
     */
    private Map<String, View> bitView = new HashMap<>();
    /**
     * Editable flag from the latest draw of either overload; clickImage and getDocument reuse it
     * when they redraw thumbnails, so drawing a read-only table row changes how later top-level
     * thumbnails are drawn.
     */
    private boolean update;
    private OnFormFields onFormFields;
    /**
     * Outgoing values keyed by field id; validate clears it, isValidateFields fills plain fields,
     * and uploadS3Validate and validateTableField add file URLs and table JSON.
     */
    private HashMap<String, String> valuesMap = new HashMap<>();
    /**
     * For every form or form_table field id, the stored rows in insertion order; each row key is a
     * random UUID or the key passed to validateTable, and each row is a list of AddFormField
     * objects that carry their own values.
     */
    private Map<String, LinkedHashMap<String, List<AddFormField>>> tableMapStore = new HashMap<>();
    /**
     * Value holders of the table row currently drawn by the three-argument formFieldsView; it is
     * replaced on every such call, so only one row can be edited and validated at a time.
     */
    private LinkedHashMap<String, Object> tableFieldsData;
    /**
     * Value holders of the top-level form; an empty or null map makes validate and
     * uploadS3Validate succeed without checking anything.
     */
    private LinkedHashMap<String, Object> formFieldsData;
    /**
     * Inside the many anonymous listeners below, this refers to the listener itself, so this field
     * is what hands the helper to dialogs and file helpers.
     */
    private FormFieldsHelper instance = this;
    /**
     * One rating dialog reused across rating fields; rating holds the star currently chosen inside
     * it, shared between ratingSelectView and the select button.
     */
    private Dialog dialogRating;
    private String rating;
    /**
     * Both dialogs are kept so that opening one again first dismisses the instance already
     * showing.
     */
    private FormTableDialog formTableDialog;
    private FieldSelectListDialog fieldSelectListDialog;

    /**
     * The context must be a FragmentActivity and its application a TrackApplication, otherwise the
     * casts throw ClassCastException; the activity's support fragment manager is later used to
     * show every ConfirmDialog.
     */
    public FormFieldsHelper(Context context) {
        this.context = (FragmentActivity) context;
        this.application = (TrackApplication) context.getApplicationContext();
    }

    /**
     * Returns the localized placeholder for a field type, or an empty string when the field is
     * read-only or the type has no hint, so read-only fields never show placeholder text; "day"
     * uses the same hint as "date".
     */
    private String getHint(String s, boolean isEditable) {
        String hint = "";
        if (isEditable) {
            switch (s) {
                case "text":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_text));
                    break;
                case "email":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_email));
                    break;
                case "mobile":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_mobile));
                    break;
                case "number":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.enter_number));
                    break;
                case "date_time":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_date_time));
                    break;
                case "date":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.rp_sl_date));
                    break;
                case "time":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_time));
                    break;
                case "rating":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_rating));
                    break;
                case "day":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.rp_sl_date));
                    break;
                case "date_range":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.sl_date_range));
                    break;
                case "textarea":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.text_here));
                    break;
                case "employee":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.select_employee));
                    break;
                case "emp_customer":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.select_emp_customer));
                    break;
                case "entity":
                    hint = Utils.getLocaleValue(context, context.getResources().getString(R.string.select));
                    break;
            }
        }
        return hint;
    }

    /**
     * Optional fields keep their title as is; mandatory ones (isO false at the call sites) get the
     * marking produced by AndroidUtils.getMandatoryString.
     */
    private String getTitle(String title, boolean isOptional) {
        if (isOptional) {
            return title;
        }
        return AndroidUtils.getMandatoryString(title);
    }

    /**
     * Only editable text kinds get a specific keyboard: "mobile" gives digits only and "number"
     * allows a decimal point, so "12.5" can be typed there. Any read-only field or other type
     * falls back to multi-line text so long values wrap.
     */
    private int getTextStyle(String type, boolean isEditable) {
        if (isEditable) {
            if (type.equals("text")) {
                return InputType.TYPE_CLASS_TEXT;
            } else if (type.equals("email")) {
                return InputType.TYPE_CLASS_TEXT;
            } else if (type.equals("mobile")) {
                return InputType.TYPE_CLASS_NUMBER;
            } else if (type.equals("number")) {
                return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
            }
        }
        return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
    }

    /**
     * Editable fields use the configured header background colour when the UI bg flag is set,
     * otherwise the slider colour; read-only fields get fixed grey. Callers pass the result to
     * Color.parseColor, which throws IllegalArgumentException unless the configured value is a
     * colour string such as "#RRGGBB".
     */
    private String getColor(boolean isEditable) {
        if (isEditable) {
            if (application.getConfig().getUi().isBg()) {
                return application.getConfig().getUi().getColors().getHeader().getBg();
            } else {
                return application.getConfig().getUi().getColors().getHeader().getSlider();
            }
        }
        return "#aaaaaa";
    }

    /**
     * Returns null for any type but date_time, date and time, so callers only format through it
     * after checking for one of those three types.
     */
    private SimpleDateFormat getFormat(String type) {
        if (type.equals("date_time")) {
            return Constants.date_time;
        } else if (type.equals("date")) {
            return Constants.dateFormat;
        } else if (type.equals("time")) {
            return Constants.timeFormat;
        }
        return null;
    }

    /**
     * Draws the top-level form. It keeps the given list, callback, upload folder and editable flag
     * for later validation and upload, and gives the form new value and table maps; bitView is not
     * cleared.
     */
    public View formFieldsView(List<AddFormField> addFormFields, boolean update, String directory, OnFormFields onFormFields) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.removeAllViews();
        this.formFields = new ArrayList<>();
        this.formFields = addFormFields;
        this.update = update;
        this.directory = directory;
        this.onFormFields = onFormFields;
        // New maps on every call, so value holders and table rows from an earlier draw are no
        // longer validated or submitted.
        formFieldsData = new LinkedHashMap<>();
        tableMapStore = new HashMap<>();
        drawView(linearLayout, this.formFields, update, formFieldsData, null);
        return linearLayout;
    }

    /**
     * Draws a table row's fields into a fresh tableFieldsData, leaving formFields, directory and
     * onFormFields untouched; the editable flag is overwritten, and validateTable later reads the
     * map filled here.
     */
    public View formFieldsView(List<AddFormField> addFormFields, boolean update, String parentKey) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.removeAllViews();
        this.update = update;
        tableFieldsData = new LinkedHashMap<>();
        drawView(linearLayout, addFormFields, update, tableFieldsData, parentKey);
        return linearLayout;
    }

    /**
     * Redraws the block under a list field after a selection. A non-empty conditions map takes
     * priority: the fields for the chosen text are drawn, and nothing is drawn when that text has
     * no entry. Sub-fields are drawn regardless of the choice only when there are no conditions.
     * Entries of fields removed by the redraw stay in the map, but validation only follows the
     * branch for the current value.
     */
    private void showHideValues(String val, AddFormField addFormField, LinearLayout linearLayout, boolean update, LinkedHashMap<String, Object> linkedHashMap, String parentKey) {
        linearLayout.removeAllViews();
        if (addFormField.getConditions() != null && !addFormField.getConditions().isEmpty()) {
            drawView(linearLayout, addFormField.getConditions().get(val), update, linkedHashMap, parentKey);
        } else {
            if (addFormField.getSubFields() != null && !addFormField.getSubFields().isEmpty()) {
                drawView(linearLayout, addFormField.getSubFields(), update, linkedHashMap, parentKey);
            }
        }
    }

    /**
     * A null key opens the dialog for a new row; buildReportBody passes the stored row key so the
     * dialog edits that row.
     */
    private void showFormTableDialog(List<AddFormField> addFormFields, AddFormField addFormField, boolean update, String key) {
        if (formTableDialog != null) {
            formTableDialog.dismiss();
            formTableDialog = null;
        }
        formTableDialog = new FormTableDialog(context, addFormFields, addFormField, update, instance, key);
        formTableDialog.show();
    }

    /**
     * Each field adds one entry to the map under its id: the edit widget for text, mobile, number,
     * email and textarea; the CheckBox for boolean_type; a String for list, day and rating; a Long
     * of epoch milliseconds for date, date_time and time; FormDateRange, GeoData, KeyValue or
     * List<String> for their types; MulImageData for single media; a List<MulImageData> for
     * pictures and doc; null for form tables. Types not listed here draw nothing and add no entry.
     */
    private void drawView(LinearLayout linearLayout, List<AddFormField> addFormFields, boolean update, LinkedHashMap<String, Object> linkedHashMap, String parentKey) {
        if (addFormFields != null && addFormFields.size() > 0) {
            for (AddFormField addFormField : addFormFields) {
                // Single-line inputs share one layout; isBottom picks its alternative layout
                // variant.
                if (addFormField.getType().equals("text") || addFormField.getType().equals("mobile")
                        || addFormField.getType().equals("number") || addFormField.getType().equals("email")) {
                    int resId = addFormField.isBottom() ? R.layout.form_detail_text_view_bottom : R.layout.form_detail_text_view;
                    View controlView = LayoutInflater.from(context).inflate(resId, null);
                    RelativeLayout rlRightView = (RelativeLayout) controlView.findViewById(R.id.rl_right_view);
                    FontTextView tvLeftText = (FontTextView) controlView.findViewById(R.id.tv_left_text);
                    AutoValidationEditText etRightText = (AutoValidationEditText) controlView.findViewById(R.id.et_right_text);
                    // The widget itself is stored, so its text is read only when isValidateFields
                    // runs, not on each keystroke.
                    linkedHashMap.put(addFormField.getId(), etRightText);

                    tvLeftText.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    etRightText.setHint(getHint(addFormField.getType(), update));
                    etRightText.setInputType(getTextStyle(addFormField.getType(), update));
                    // LengthFilter caps the length at getTextLimit. It also trims a preset value
                    // given to setText, and a limit of 0 accepts no text; a field without one takes any length.
                    etRightText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(addFormField.getTextLimit() != null ? addFormField.getTextLimit().intValue() : Integer.MAX_VALUE)});
                    rlRightView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    // These validators are what hasValidInput checks in isValidateFields; other
                    // text kinds have none.
                    if (addFormField.getType().equals("email")) {
                        etRightText.setCustomValidator(new EmailAddressValidator());
                    } else if (addFormField.getType().equals("mobile")) {
                        etRightText.setCustomValidator(new MobileValidator());
                    }
                    if (addFormField.getValue() != null) {
                        etRightText.setText(addFormField.getValue());
                        // Puts the cursor after the preset text so typing appends to it.
                        etRightText.setSelection(etRightText.getText().length());
                    }
                    // Read-only forms still show the value, but the field cannot be edited.
                    if (!update) {
                        etRightText.setEnabled(false);
                    }
                    linearLayout.addView(controlView);
                } else if (addFormField.getType().equals("list")) {
                    int resId = addFormField.isBottom() ? R.layout.form_details_list_bottom : R.layout.form_details_list;
                    View controlView = LayoutInflater.from(context).inflate(resId, null);
                    FontTextView tvLeftText = (FontTextView) controlView.findViewById(R.id.tv_left_text);
                    LinearLayout llTags = (LinearLayout) controlView.findViewById(R.id.ll_sub_tags);
                    LinearLayout llDropDown = (LinearLayout) controlView.findViewById(R.id.ll_drop_down);
                    tvLeftText.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    // The map holds the option text, starting from the preset value, which may be
                    // null.
                    linkedHashMap.put(addFormField.getId(), addFormField.getValue());
                    // The tag filters callbacks from this drop-down; each selection overwrites the
                    // stored text and redraws the conditional block. drawView does not call
                    // showHideValues for a preset value, so that block stays empty until the
                    // listener fires.
                    llDropDown.addView(new DropDownView(context)
                            .buildView(new ArrayList<>(addFormField.getOptions()), "DROP_DOWN_FORM_LIST",
                                    update, Utils.getLocaleValue(context, context.getResources().getString(R.string.please_select)),
                                    addFormField.getId(), addFormField.getValue(), new OnDropDownID() {
                                        @Override
                                        public void getDropDownId(String id, String text, String tag) {
                                            if (tag != null && tag.equals("DROP_DOWN_FORM_LIST")) {
                                                linkedHashMap.put(id, text);
                                                showHideValues(text, addFormField, llTags, update, linkedHashMap, parentKey);
                                            }
                                        }
                                    }, !update, resId));
                    linearLayout.addView(controlView);
                } else if (addFormField.getType().equals("date_time") || addFormField.getType().equals("date") || addFormField.getType().equals("day")
                        || addFormField.getType().equals("time") || addFormField.getType().equals("rating")) {
                    int resId = addFormField.isBottom() ? R.layout.form_detail_date_view_bottom : R.layout.form_detail_date_view;
                    View controlView = LayoutInflater.from(context).inflate(resId, null);
                    RelativeLayout rlRightView = (RelativeLayout) controlView.findViewById(R.id.rl_right_view);
                    FontTextView tvLeftText = (FontTextView) controlView.findViewById(R.id.tv_left_text);
                    FontTextView tvRightText = (FontTextView) controlView.findViewById(R.id.tv_right_text);
                    ImageView ivArrow = (ImageView) controlView.findViewById(R.id.iv_arrow);
                    ivArrow.setVisibility(View.VISIBLE);
                    tvLeftText.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlRightView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    ivArrow.setColorFilter(Color.parseColor(getColor(update)));
                    if (addFormField.getValue() != null) {
                        tvRightText.setTextColor(context.getResources().getColor(R.color.black));
                        // These three types hold epoch milliseconds as text; for example
                        // "86400000" is shown through the type's pattern and stored as the Long
                        // 86400000. Text that is not a number makes Long.parseLong throw
                        // NumberFormatException.
                        if (addFormField.getType().equals("date_time") || addFormField.getType().equals("date") || addFormField.getType().equals("time")) {
                            tvRightText.setText(getFormat(addFormField.getType()).format(new Date(Long.parseLong(addFormField.getValue()))));
                            linkedHashMap.put(addFormField.getId(), Long.parseLong(addFormField.getValue()));
                        } else {
                            tvRightText.setText(addFormField.getValue());
                            linkedHashMap.put(addFormField.getId(), addFormField.getValue());
                        }
                    } else {
                        // A null entry means nothing picked yet; validation then stops on it if
                        // the field is mandatory.
                        linkedHashMap.put(addFormField.getId(), null);
                        tvRightText.setTextColor(context.getResources().getColor(R.color.textHint));
                        tvRightText.setText(getHint(addFormField.getType(), update));
                    }
                    tvRightText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The picker opens at the latest picked value in the map, falling back
                            // to the field's original value, but this is computed only when the
                            // field had an original value; a field that started empty opens at
                            // today each time. Rating needs no calendar.
                            Calendar calendar = null;
                            if (addFormField.getValue() != null) {
                                if (addFormField.getType().equals("day")) {
                                    // The same pattern parses the map value, which datePickerForm
                                    // writes with Constants.dateFormat.
                                    calendar = AndroidUtils.convertStringToCalendar(addFormField.getValue(), "dd/MM/yyyy");
                                    if (linkedHashMap.get(addFormField.getId()) != null) {
                                        calendar = AndroidUtils.convertStringToCalendar((String) linkedHashMap.get(addFormField.getId()), "dd/MM/yyyy");
                                    }
                                } else if (!addFormField.getType().equals("rating")) {
                                    calendar = Calendar.getInstance();
                                    calendar.setTime(new Date(Long.parseLong(addFormField.getValue())));
                                    if (linkedHashMap.get(addFormField.getId()) != null) {
                                        calendar = Calendar.getInstance();
                                        // The cast holds because datePickerForm and timePickerForm
                                        // store Long milliseconds for these types.
                                        calendar.setTime(new Date((Long) linkedHashMap.get(addFormField.getId())));
                                    }
                                }
                            }
                            // Past dates are allowed, since minToday is false; date and day share
                            // the picker and differ only in what gets stored.
                            if (addFormField.getType().equals("date_time")) {
                                datePickerForm(tvRightText, addFormField.getId(), calendar, addFormField.getType(), false, linkedHashMap);
                            } else if (addFormField.getType().equals("date") || addFormField.getType().equals("day")) {
                                datePickerForm(tvRightText, addFormField.getId(), calendar, addFormField.getType(), false, linkedHashMap);
                            } else if (addFormField.getType().equals("time")) {
                                timePickerForm(tvRightText, addFormField.getId(), calendar, linkedHashMap);
                            } else if (addFormField.getType().equals("rating")) {
                                ratingDialog(addFormField, tvRightText, linkedHashMap);
                            }

                        }
                    });
                    // Read-only fields hide the arrow and ignore taps.
                    if (!update) {
                        tvRightText.setEnabled(false);
                        ivArrow.setVisibility(View.GONE);
                    }
                    linearLayout.addView(controlView);
                } else if (addFormField.getType().equals("date_range")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_date_range_view, null);
                    FontTextView tvTitle = (FontTextView) view.findViewById(R.id.tv_title);
                    RelativeLayout rlDateRange = (RelativeLayout) view.findViewById(R.id.rl_date_range);
                    FontTextView tvDateRange = (FontTextView) view.findViewById(R.id.tv_date_range);
                    ImageView ivDate = (ImageView) view.findViewById(R.id.iv_date);
                    bitView.put(addFormField.getId(), view);
                    tvTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlDateRange.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    ivDate.setColorFilter(Color.parseColor(getColor(update)));
                    // A preset range shows as "start - end" and is stored as a new FormDateRange
                    // built from the same two values.
                    if (addFormField.getRange() != null) {
                        tvDateRange.setText(String.valueOf(addFormField.getRange().getStart() + " - " + addFormField.getRange().getEnd()));
                        tvDateRange.setTextColor(Color.BLACK);
                        linkedHashMap.put(addFormField.getId(), new FormDateRange(addFormField.getRange().getStart(), addFormField.getRange().getEnd()));
                    } else {
                        tvDateRange.setTextColor(Color.LTGRAY);
                        tvDateRange.setText(getHint(addFormField.getType(), update));
                        linkedHashMap.put(addFormField.getId(), null);
                    }
                    rlDateRange.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The helper gets this class as listener; applyDateFilter with an id
                            // and a map is the method here that writes a FormDateRange for this
                            // field.
                            new DatePickerHelper(context, instance, true, linkedHashMap, addFormField);
                        }
                    });
                    if (!update) {
                        ivDate.setVisibility(View.GONE);
                        rlDateRange.setEnabled(false);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("textarea")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.text_area_view, null);
                    RelativeLayout rlTextAreaBox = (RelativeLayout) view.findViewById(R.id.rl_text_area_box);
                    FontEditTextView etTextArea = (FontEditTextView) view.findViewById(R.id.et_text_area);
                    FontTextView tvTextAreaHeading = (FontTextView) view.findViewById(R.id.tv_text_area_heading);
                    tvTextAreaHeading.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlTextAreaBox.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    if (addFormField.getValue() != null) {
                        etTextArea.setText(addFormField.getValue());
                        etTextArea.setSelection(etTextArea.getText().length());
                    } else {
                        etTextArea.setHint(getHint(addFormField.getType(), update));
                    }
                    linkedHashMap.put(addFormField.getId(), etTextArea);
                    if (!update) {
                        etTextArea.setEnabled(false);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("boolean_type")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.boolean_view, null);
                    FontTextView tvLeft = (FontTextView) view.findViewById(R.id.tv_left_text);
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_right);
                    tvLeft.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    if (addFormField.getValue() != null) {
                        if (addFormField.getValue().equals("true")) {
                            checkBox.setChecked(true);
                        } else {
                            checkBox.setChecked(false);
                        }
                    }
                    linkedHashMap.put(addFormField.getId(), checkBox);
                    if (!update) {
                        checkBox.setEnabled(false);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("multiple_selection")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_multiple_selection_view, null);
                    FontTextView tvTitle = (FontTextView) view.findViewById(R.id.tv_title);
                    FlowLayout llAddData = (FlowLayout) view.findViewById(R.id.ll_add_data);
                    RelativeLayout rlAddBtn = (RelativeLayout) view.findViewById(R.id.rl_add_btn);
                    ImageView ivAddEmployee = (ImageView) view.findViewById(R.id.iv_add_employee);
                    bitView.put(addFormField.getId(), view);
                    tvTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlAddBtn.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    llAddData.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    ivAddEmployee.setColorFilter(Color.parseColor(getColor(update)));
                    linkedHashMap.put(addFormField.getId(), null);
                    if (addFormField.getValues() != null) {
                        buildData(addFormField.getValues(), llAddData, update, addFormField.getId(), linkedHashMap);
                    }

                    rlAddBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selection dialog opens only when the hosting activity is a
                            // BaseActivity; elsewhere the tap does nothing. The chosen items come
                            // back through getMulSelectedData.
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).showFormMultipleDataDialog(addFormField.getOptions(), linkedHashMap, instance, addFormField.getId());
                            }
                        }
                    });

                    if (!update) {
                        rlAddBtn.setVisibility(View.GONE);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("geo")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.service_location_view, null);
                    LinearLayout llLocation = (LinearLayout) view.findViewById(R.id.ll_location);
                    ImageView ivLoc = (ImageView) view.findViewById(R.id.iv_location);
                    FontTextView tvAddress = (FontTextView) view.findViewById(R.id.tv_address);
                    FontTextView tvLoc = (FontTextView) view.findViewById(R.id.tv_location);
                    bitView.put(addFormField.getId(), view);
                    tvLoc.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    llLocation.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    if (addFormField.getGeoData() != null) {
                        tvAddress.setText(addFormField.getGeoData().getAddress());
                        tvAddress.setTextColor(Color.parseColor("#000000"));
                        linkedHashMap.put(addFormField.getId(), new GeoData(addFormField.getGeoData().getLat(), addFormField.getGeoData().getLng(), addFormField.getGeoData().getAddress()));
                    } else {
                        linkedHashMap.put(addFormField.getId(), null);
                        if (update) {
                            tvAddress.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.select_location)));
                        }
                    }
                    ivLoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The location helper gets the map so getLocation can write the picked
                            // GeoData into the map this field was drawn into.
                            FormFieldFileHelper.newInstance(context, instance, new MulImageData(addFormField.getId(), addFormField.getType())).showLocation(linkedHashMap);
                        }
                    });
                    if (!update) {
                        ivLoc.setVisibility(View.GONE);
                        llLocation.setEnabled(false);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("sound")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_sound_view, null);
                    FontTextView tvName = (FontTextView) view.findViewById(R.id.tv_title);
                    ImageView ivRecord = (ImageView) view.findViewById(R.id.iv_record);
                    bitView.put(addFormField.getId(), view);
                    tvName.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    ivRecord.setColorFilter(Color.parseColor(getColor(update)));
                    if (addFormField.getValue() != null || addFormField.getMulImageData() != null) {
                        ivRecord.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                        // Media data already on the field wins over the plain stored value, which
                        // is wrapped in a new MulImageData marked as present.
                        if (addFormField.getMulImageData() != null) {
                            linkedHashMap.put(addFormField.getId(), addFormField.getMulImageData());
                        } else {
                            linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, addFormField.getValue(), true, "AUDIO", 1));
                        }
                        ivRecord.setEnabled(true);
                    } else {
                        // With no recording, the button is enabled only in editable forms.
                        if (!update) {
                            ivRecord.setEnabled(false);
                        } else {
                            ivRecord.setEnabled(true);
                        }
                        linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, null, false, "AUDIO", 0));
                    }

                    ivRecord.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageSoundSignature(addFormField.getId(), addFormField.getType(), update, linkedHashMap);

                        }
                    });
                    if (!update) {
                        ivRecord.setColorFilter(Color.LTGRAY);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("picture")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_picture_view_sr, null);
                    RelativeLayout rlPictureView = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
                    RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    FontTextView tvCenterText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    ImageView ivCamera = (ImageView) view.findViewById(R.id.iv_camera);
                    FontTextView tvLeftTitle = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ImageView ivPictureFake = (ImageView) view.findViewById(R.id.iv_picture_fake);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);

                    bitView.put(addFormField.getId(), view);
                    linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, null, false, "IMAGE", 0));

                    tvLeftTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    tvCenterText.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_photo)));
                    rlPictureView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    tvClear.setTextColor(Color.parseColor(getColor(update)));
                    ivCamera.setColorFilter(Color.parseColor(getColor(update)));
                    tvCenterText.setTextColor(Color.parseColor(getColor(update)));

                    // With no image the add-photo area shows; otherwise both image views are
                    // loaded with the same picture.
                    if (addFormField.getValue() == null && addFormField.getMulImageData() == null) {
                        progressBar.setVisibility(View.GONE);
                        rlMiddleContainer.setVisibility(View.VISIBLE);
                        ivPicture.setVisibility(View.GONE);
                        ivPictureFake.setVisibility(View.GONE);
                        tvClear.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        rlMiddleContainer.setVisibility(View.GONE);
                        ivPicture.setVisibility(View.VISIBLE);
                        ivPictureFake.setVisibility(View.VISIBLE);
                        if (addFormField.getMulImageData() != null) {
                            // A local uri is preferred over the url; uploadS3Validate uploads
                            // entries that still carry a uri.
                            if (addFormField.getMulImageData().getUri() != null) {
                                Picasso.with(context).load(addFormField.getMulImageData().getUri()).into(ivPicture);
                                Picasso.with(context).load(addFormField.getMulImageData().getUri()).into(ivPictureFake);
                            } else if (addFormField.getMulImageData().getUrl() != null) {
                                Picasso.with(context).load(addFormField.getMulImageData().getUrl()).into(ivPicture);
                                Picasso.with(context).load(addFormField.getMulImageData().getUrl()).into(ivPictureFake);
                            }
                            linkedHashMap.put(addFormField.getId(), addFormField.getMulImageData());
                        } else {
                            Picasso.with(context).load(addFormField.getValue()).into(ivPicture);
                            Picasso.with(context).load(addFormField.getValue()).into(ivPictureFake);
                            linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, addFormField.getValue(), true, "IMAGE", 1));
                        }
                    }


                    // Read-only forms hide clearing and capturing but keep any loaded image.
                    if (!update) {
                        tvClear.setVisibility(View.GONE);
                        rlMiddleContainer.setVisibility(View.GONE);
                    }
                    rlMiddleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageSoundSignature(addFormField.getId(), addFormField.getType(), update, linkedHashMap);
                        }
                    });
                    ivCamera.setVisibility(View.VISIBLE);
                    // Shows the current map entry, not the preset, so a newly captured image is
                    // what opens in the viewer.
                    ivPictureFake.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImageDialog((MulImageData) linkedHashMap.get(addFormField.getId()));
                        }
                    });
                    // Clearing asks for confirmation first, then empties the stored MulImageData
                    // in place.
                    tvClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearImage(tvClear, ivPicture, ivPictureFake, rlMiddleContainer, addFormField.getId(), progressBar, linkedHashMap);
                        }
                    });
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("picture_with_geo")) {
                    final View view = LayoutInflater.from(context).inflate(R.layout.form_detail_picture_view_sr, null);
                    RelativeLayout rlPictureView = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    final ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
                    RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    FontTextView tvCenterText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    ImageView ivCamera = (ImageView) view.findViewById(R.id.iv_camera);
                    FontTextView tvLeftTitle = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ImageView ivPictureFake = (ImageView) view.findViewById(R.id.iv_picture_fake);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
                    FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);

                    bitView.put(addFormField.getId(), view);
                    linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, null, false, "IMAGE", 0, addFormField.getPicturesGeo()));

                    tvLeftTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    tvCenterText.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_photo)));
                    rlPictureView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    tvClear.setTextColor(Color.parseColor(getColor(update)));
                    ivCamera.setColorFilter(Color.parseColor(getColor(update)));
                    tvCenterText.setTextColor(Color.parseColor(getColor(update)));

                    if ((addFormField.getPicturesGeo() != null && !addFormField.getPicturesGeo().isEmpty())
                            || addFormField.getMulImageData() != null) {
                        progressBar.setVisibility(View.VISIBLE);
                        rlMiddleContainer.setVisibility(View.GONE);
                        ivPicture.setVisibility(View.VISIBLE);
                        ivPictureFake.setVisibility(View.VISIBLE);
                        if (addFormField.getMulImageData() != null) {

                            if (addFormField.getMulImageData().getUri() != null) {
                                Picasso.with(context).load(addFormField.getMulImageData().getUri()).into(ivPicture);
                                Picasso.with(context).load(addFormField.getMulImageData().getUri()).into(ivPictureFake);
                            } else if (addFormField.getMulImageData().getUrl() != null) {
                                Picasso.with(context).load(addFormField.getMulImageData().getUrl()).into(ivPicture);
                                Picasso.with(context).load(addFormField.getMulImageData().getUrl()).into(ivPictureFake);
                            }
                            linkedHashMap.put(addFormField.getId(), addFormField.getMulImageData());

                        } else {
                            // Only the first picture of the list is shown and stored.
                            Picasso.with(context).load(addFormField.getPicturesGeo().get(0).getUrl()).into(ivPicture);
                            Picasso.with(context).load(addFormField.getPicturesGeo().get(0).getUrl()).into(ivPictureFake);
                            linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, addFormField.getPicturesGeo().get(0).getUrl(), true, "IMAGE", 1));
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        rlMiddleContainer.setVisibility(View.VISIBLE);
                        ivPicture.setVisibility(View.GONE);
                        ivPictureFake.setVisibility(View.GONE);
                        tvClear.setVisibility(View.GONE);
                    }
                    tvClear.setVisibility(View.GONE);
                    rlMiddleContainer.setVisibility(View.GONE);
                    ivPictureFake.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImageDialog((MulImageData) linkedHashMap.get(addFormField.getId()));
                        }
                    });
                    linearLayout.addView(view);

                } else if (addFormField.getType().equals("signature")) {
                    final View view = LayoutInflater.from(context).inflate(R.layout.form_detail_picture_view_sr, null);

                    RelativeLayout rlPictureView = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView ivSign = (ImageView) view.findViewById(R.id.iv_sign);
                    RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);

                    FontTextView tvCenterText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    ImageView ivCamera = (ImageView) view.findViewById(R.id.iv_camera);
                    FontTextView tvLeftTitle = (FontTextView) view.findViewById(R.id.tv_left_title);
                    ImageView ivPictureFake = (ImageView) view.findViewById(R.id.iv_sign_fake);
                    ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

                    // Both the image and its overlay stretch to the box rather than keeping aspect
                    // ratio.
                    ivSign.setScaleType(ImageView.ScaleType.FIT_XY);
                    ivPictureFake.setScaleType(ImageView.ScaleType.FIT_XY);

                    linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, null, false, "IMAGE", 0));

                    tvLeftTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    Utils.generateViewId();
                    bitView.put(addFormField.getId(), view);
                    tvCenterText.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.click_here)));
                    rlPictureView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    tvClear.setTextColor(Color.parseColor(getColor(update)));
                    ivCamera.setColorFilter(Color.parseColor(getColor(update)));
                    tvCenterText.setTextColor(Color.parseColor(getColor(update)));

                    if (addFormField.getValue() == null && addFormField.getMulImageData() == null) {
                        progressBar.setVisibility(View.GONE);
                        rlMiddleContainer.setVisibility(View.VISIBLE);
                        ivSign.setVisibility(View.GONE);
                        ivPictureFake.setVisibility(View.GONE);
                        tvClear.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        rlMiddleContainer.setVisibility(View.GONE);
                        ivSign.setVisibility(View.VISIBLE);
                        ivPictureFake.setVisibility(View.VISIBLE);
                        if (addFormField.getMulImageData() != null) {
                            if (addFormField.getMulImageData().getUri() != null) {
                                Picasso.with(context).load(addFormField.getMulImageData().getUri()).into(ivSign);
                                Picasso.with(context).load(addFormField.getMulImageData().getUri()).into(ivPictureFake);
                            } else if (addFormField.getMulImageData().getUrl() != null) {
                                Picasso.with(context).load(addFormField.getMulImageData().getUrl()).into(ivSign);
                                Picasso.with(context).load(addFormField.getMulImageData().getUrl()).into(ivPictureFake);
                            }
                            linkedHashMap.put(addFormField.getId(), addFormField.getMulImageData());

                        } else {
                            Picasso.with(context).load(addFormField.getValue()).into(ivSign);
                            Picasso.with(context).load(addFormField.getValue()).into(ivPictureFake);
                            linkedHashMap.put(addFormField.getId(), new MulImageData(addFormField.getId(), addFormField.getType(), null, null, addFormField.getValue(), true, "IMAGE", 1));
                        }
                    }
                    if (!update) {
                        tvClear.setVisibility(View.GONE);
                        rlMiddleContainer.setVisibility(View.GONE);
                    }
                    // The camera icon is hidden here; tapping the centre area opens signature
                    // capture instead.
                    ivCamera.setVisibility(View.GONE);
                    rlMiddleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageSoundSignature(addFormField.getId(), addFormField.getType(), update, linkedHashMap);
                        }
                    });
                    ivPictureFake.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showImageDialog((MulImageData) linkedHashMap.get(addFormField.getId()));
                        }
                    });
                    tvClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing a signature resets the same MulImageData and restores the
                            // empty state after confirmation.
                            clearSignatureDialog(ivSign, ivPictureFake, rlMiddleContainer, tvClear, addFormField.getId(), progressBar, linkedHashMap);
                        }
                    });
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("pictures")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_multi_picture_support_sr, null);
                    RelativeLayout rlPictureView = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView ivCamera = (ImageView) view.findViewById(R.id.iv_camera);
                    FontTextView tvCenterText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);
                    ImageView ivAddDoc = (ImageView) view.findViewById(R.id.iv_add_document);
                    FontTextView tvLeftTitle = (FontTextView) view.findViewById(R.id.tv_left_title);
                    RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    LinearLayout llParentImages = (LinearLayout) view.findViewById(R.id.ll_parent_images);
                    LinearLayout llReffImage = (LinearLayout) view.findViewById(R.id.ll_reff_image);
                    tvClear.setVisibility(View.GONE);
                    // The view must be in bitView before buildImageContainer runs, because that
                    // method finds its views by field id.
                    bitView.put(addFormField.getId(), view);
                    tvLeftTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlPictureView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    tvClear.setTextColor(Color.parseColor(getColor(update)));
                    ivCamera.setColorFilter(Color.parseColor(getColor(update)));
                    ivAddDoc.setColorFilter(Color.parseColor(getColor(update)));
                    tvCenterText.setTextColor(Color.parseColor(getColor(update)));
                    if (addFormField.getValue() == null && (addFormField.getMulImageDataList() == null || addFormField.getMulImageDataList().isEmpty())) {
                        List<MulImageData> temp = new ArrayList<>();
                        linkedHashMap.put(addFormField.getId(), temp);
                    } else {
                        List<MulImageData> temp = new ArrayList<>();

                        if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                            if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                                temp.addAll(addFormField.getMulImageDataList());
                            }
                        } else if (addFormField.getValue() != null) {
                            Gson gson = new Gson();
                            List<String> listTemp = gson.fromJson(addFormField.getValue(), new TypeToken<List<String>>() {
                            }.getType());
                            if (listTemp != null) {
                                for (String s : listTemp) {
                                    temp.add(new MulImageData(addFormField.getId(), addFormField.getType(), null, null, s, true, "IMAGE", 1));
                                }
                            }
                        }
                        linkedHashMap.put(addFormField.getId(), temp);
                        buildImageContainer(temp, update, addFormField.getId(), linkedHashMap);
                    }

                    // Both the add icon and the empty-state area open the camera; each capture
                    // appends one entry in clickImage.
                    ivAddDoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageSoundSignature(addFormField.getId(), addFormField.getType(), update, linkedHashMap);
                        }
                    });
                    rlMiddleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageSoundSignature(addFormField.getId(), addFormField.getType(), update, linkedHashMap);
                        }
                    });
                    tvClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearImageMultiple(addFormField.getId(), update, linkedHashMap);
                        }
                    });
                    // Read-only forms hide the add area; buildImageContainer also hides delete and
                    // clear controls in that case.
                    if (!update) {
                        rlMiddleContainer.setVisibility(View.GONE);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equalsIgnoreCase("doc")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_multi_picture_support_sr, null);
                    RelativeLayout rlPictureView = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView ivCamera = (ImageView) view.findViewById(R.id.iv_camera);
                    FontTextView tvCenterText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    FontTextView tvAddImageReff = (FontTextView) view.findViewById(R.id.tv_add_image_reff);
                    FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);
                    ImageView ivAddDoc = (ImageView) view.findViewById(R.id.iv_add_document);
                    FontTextView tvLeftTitle = (FontTextView) view.findViewById(R.id.tv_left_title);
                    RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);

                    tvClear.setVisibility(View.GONE);
                    bitView.put(addFormField.getId(), view);
                    tvLeftTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlPictureView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    tvClear.setTextColor(Color.parseColor(getColor(update)));
                    ivCamera.setImageResource(R.drawable.icon_flies);
                    ivCamera.setColorFilter(Color.parseColor(getColor(update)));
                    ivAddDoc.setColorFilter(Color.parseColor(getColor(update)));
                    tvCenterText.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_doc)));
                    tvAddImageReff.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.add_doc)));
                    tvCenterText.setTextColor(Color.parseColor(getColor(update)));

                    if (addFormField.getValue() == null && (addFormField.getMulImageDataList() == null || addFormField.getMulImageDataList().isEmpty())) {
                        List<MulImageData> temp = new ArrayList<>();
                        linkedHashMap.put(addFormField.getId(), temp);
                    } else {
                        List<MulImageData> temp = new ArrayList<>();
                        if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                            if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                                temp.addAll(addFormField.getMulImageDataList());
                            }
                        } else if (addFormField.getValue() != null) {
                            Gson gson = new Gson();
                            List<String> listTemp = gson.fromJson(addFormField.getValue(), new TypeToken<List<String>>() {
                            }.getType());
                            if (listTemp != null) {
                                for (String s : listTemp) {
                                    temp.add(new MulImageData(addFormField.getId(), addFormField.getType(), null, null, s, true, "PDF", 1));
                                }
                            }
                        }
                        linkedHashMap.put(addFormField.getId(), temp);
                        // Document thumbnails show a fixed icon and open through showPDF instead
                        // of the image viewer.
                        buildDocContainer(temp, update, addFormField.getId(), linkedHashMap);
                    }
                    ivAddDoc.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageSoundSignature(addFormField.getId(), addFormField.getType(), update, linkedHashMap);
                        }
                    });
                    rlMiddleContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            imageSoundSignature(addFormField.getId(), addFormField.getType(), update, linkedHashMap);
                        }
                    });
                    tvClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clearPDFMultiple(addFormField.getId(), update, linkedHashMap);
                        }
                    });
                    if (!update) {
                        rlMiddleContainer.setVisibility(View.GONE);
                    }
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("pictures_with_geo")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_detail_multi_picture_support_sr, null);
                    RelativeLayout rlPictureView = (RelativeLayout) view.findViewById(R.id.rl_picture_view);
                    ImageView ivCamera = (ImageView) view.findViewById(R.id.iv_camera);
                    FontTextView tvCenterText = (FontTextView) view.findViewById(R.id.tv_center_text);
                    FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);
                    ImageView ivAddDoc = (ImageView) view.findViewById(R.id.iv_add_document);
                    FontTextView tvLeftTitle = (FontTextView) view.findViewById(R.id.tv_left_title);
                    RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
                    tvClear.setVisibility(View.GONE);
                    bitView.put(addFormField.getId(), view);
                    tvLeftTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlPictureView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    tvClear.setTextColor(Color.parseColor(getColor(update)));
                    ivCamera.setColorFilter(Color.parseColor(getColor(update)));
                    ivAddDoc.setColorFilter(Color.parseColor(getColor(update)));
                    tvCenterText.setTextColor(Color.parseColor(getColor(update)));
                    if (addFormField.getPicturesGeo() == null && (addFormField.getMulImageDataList() == null || addFormField.getMulImageDataList().isEmpty())) {
                        List<MulImageData> temp = new ArrayList<>();
                        linkedHashMap.put(addFormField.getId(), temp);
                    } else {
                        List<MulImageData> temp = new ArrayList<>();
                        if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                            if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                                temp.addAll(addFormField.getMulImageDataList());
                            }
                        } else if (addFormField.getPicturesGeo() != null) {
                            for (MultiplePicture multiplePicture : addFormField.getPicturesGeo()) {
                                temp.add(new MulImageData(addFormField.getId(), addFormField.getType(), null, null, multiplePicture.getUrl(), true, "IMAGE", 1));
                            }
                        }
                        linkedHashMap.put(addFormField.getId(), temp);
                        buildImageContainer(temp, false, addFormField.getId(), linkedHashMap);
                    }
                    rlMiddleContainer.setVisibility(View.GONE);
                    linearLayout.addView(view);
                } else if (addFormField.getType().equals("employee") || addFormField.getType().equals("emp_customer") ||
                        addFormField.getType().equals("entity")) {

                    int resId = addFormField.isBottom() ? R.layout.form_detail_date_view_bottom : R.layout.form_detail_date_view;
                    View controlView = LayoutInflater.from(context).inflate(resId, null);

                    RelativeLayout rlRightView = (RelativeLayout) controlView.findViewById(R.id.rl_right_view);
                    FontTextView tvLeftText = (FontTextView) controlView.findViewById(R.id.tv_left_text);
                    FontTextView tvRightText = (FontTextView) controlView.findViewById(R.id.tv_right_text);
                    ImageView ivArrow = (ImageView) controlView.findViewById(R.id.iv_arrow);
                    ivArrow.setVisibility(View.VISIBLE);

                    tvLeftText.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    rlRightView.setBackground(Utils.getSelectorDrawable(getColor(update)));
                    ivArrow.setColorFilter(Color.parseColor(getColor(update)));
                    bitView.put(addFormField.getId(), controlView);

                    tvRightText.setTextColor(context.getResources().getColor(R.color.textHint));
                    tvRightText.setText(getHint(addFormField.getType(), update));
                    if (addFormField.getValue() != null) {
                        KeyValue keyValue = new Gson().fromJson(addFormField.getValue(), KeyValue.class);
                        if (keyValue != null) {
                            linkedHashMap.put(addFormField.getId(), keyValue);
                            tvRightText.setTextColor(context.getResources().getColor(R.color.black));
                            tvRightText.setText(keyValue.getValue());
                        }
                    } else {
                        linkedHashMap.put(addFormField.getId(), null);
                    }
                    // The selection dialog writes its pick back through getEmployeeAndCustomer,
                    // which finds this view in bitView.
                    rlRightView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showFieldSelectDialog(addFormField, linkedHashMap);
                        }
                    });
                    if (!update) {
                        ivArrow.setVisibility(View.GONE);
                        rlRightView.setEnabled(false);
                    }
                    linearLayout.addView(controlView);
                } else if (addFormField.getType().equals("form") || addFormField.getType().equals("form_table")) {
                    View view = LayoutInflater.from(context).inflate(R.layout.form_form_field, null);
                    FontTextView tvTitle = (FontTextView) view.findViewById(R.id.tv_title);
                    ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_add);
                    LinearLayout llSubHeader = (LinearLayout) view.findViewById(R.id.ll_sub_header);
                    LinearLayout llSubBody = (LinearLayout) view.findViewById(R.id.ll_sub_body);
                    tvTitle.setText(getTitle(addFormField.getTitle(), addFormField.isO()));
                    ivAdd.setColorFilter(Color.parseColor(getColor(update)));
                    llSubHeader.removeAllViews();
                    linkedHashMap.put(addFormField.getId(), null);
                    bitView.put(addFormField.getId(), view);
                    if (addFormField.getSubFormField() != null) {
                        if (addFormField.getSubFormField().getColumns() != null && !addFormField.getSubFormField().getColumns().isEmpty()) {
                            buildTableHeader(llSubHeader, addFormField.getSubFormField().getColumns());
                        }
                        LinkedHashMap<String, List<AddFormField>> linkedHashMapTemp = new LinkedHashMap<>();
                        if (addFormField.getSubFormField().getRows() != null && !addFormField.getSubFormField().getRows().isEmpty()) {
                            for (List<AddFormField> list : addFormField.getSubFormField().getRows()) {
                                // Each preset row gets a random UUID key, so rows with equal
                                // contents stay apart and the key identifies the row when it is
                                // reopened.
                                linkedHashMapTemp.put(UUID.randomUUID().toString(), list);
                            }
                            tableMapStore.put(addFormField.getId(), linkedHashMapTemp);
                            // buildReportBody first sets the add icon's visibility from the type;
                            // the read-only check below runs after it, so read-only forms hide the
                            // icon either way.
                            buildReportBody(llSubBody, tableMapStore.get(addFormField.getId()), addFormField, ivAdd);
                        }
                    }
                    if (!update) {
                        ivAdd.setVisibility(View.GONE);
                    }
                    ivAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Columns are copied with makeCopyOf so values typed into a new row do
                            // not end up in the column templates shared by all rows.
                            List<AddFormField> list = new ArrayList<>();
                            for (AddFormField column : addFormField.getSubFormField().getColumns()) {
                                list.add(AddFormField.makeCopyOf(column));
                            }
                            showFormTableDialog(list, addFormField, update, null);
                        }
                    });
                    linearLayout.addView(view);
                }
            }
        }
    }

    /**
     * Draws one bold header cell per column, 300 pixels wide to line up with the body cells made
     * by getTextView, each truncated to one line.
     */
    private void buildTableHeader(LinearLayout linearLayout, List<AddFormField> list) {
        linearLayout.removeAllViews();
        linearLayout.setEnabled(false);
        if (list == null || list.isEmpty()) {
            return;
        }
        GradientDrawable gradientDrawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{
                        Color.WHITE, Color.WHITE});
        gradientDrawable.setCornerRadius(0f);
        gradientDrawable.setStroke(1, Color.BLACK);

        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (AddFormField addFormField : list) {
            TextView mm = (TextView) inflater.inflate(R.layout.report_item, null);
            mm.setTextColor(Color.BLACK);
            mm.setBackground(gradientDrawable);
            mm.setText(addFormField.getTitle());
            mm.setPadding(12, 20, 12, 20);
            mm.setMinWidth(300);
            mm.setMaxWidth(300);
            mm.setTypeface(null, Typeface.BOLD);
            mm.setMaxLines(1);
            mm.setEllipsize(TextUtils.TruncateAt.END);
            mm.setGravity(Gravity.CENTER);
            linearLayout.addView(mm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Rebuilds the table body from the stored rows in insertion order; empty rows are skipped, and
     * tapping a row reopens it in the table dialog with its key so the edit replaces that row.
     */
    private void buildReportBody(LinearLayout linearLayout, LinkedHashMap<String, List<AddFormField>> tableMap, final AddFormField addFormField, ImageView ivAdd) {
        linearLayout.removeAllViews();
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(0f);
        gradientDrawable.setStroke(1, Color.BLACK);
        if (addFormField != null && addFormField.getType().equals("form_table")) {
            ivAdd.setVisibility(View.VISIBLE);
        } else {
            ivAdd.setVisibility(View.GONE);
        }
        if (tableMap == null || tableMap.isEmpty()) {
            return;
        }
        for (Map.Entry<String, List<AddFormField>> integerListEntry : tableMap.entrySet()) {
            String key = integerListEntry.getKey();
            final List<AddFormField> rows = integerListEntry.getValue();
            if (rows == null || rows.isEmpty()) {
                continue;
            }
            LinearLayout linearLayoutSub = new LinearLayout(context);
            linearLayoutSub.setOrientation(LinearLayout.HORIZONTAL);
            for (AddFormField addFormField1 : rows) {
                setTableRowText(addFormField1, linearLayoutSub, gradientDrawable);
                linearLayoutSub.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFormTableDialog(rows, addFormField, update, key);
                    }
                });
            }
            linearLayout.addView(linearLayoutSub);
        }
    }

    /**
     * Creates a 300-pixel bordered cell of at most two lines and adds it to the row before
     * returning it, so callers only set the text.
     */
    private TextView getTextView(LinearLayout linearLayout, GradientDrawable gradientDrawable) {
        LayoutInflater inflater = (LayoutInflater) context.getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView mm = (TextView) inflater.inflate(R.layout.report_item, null);
        mm.setTextColor(Color.BLACK);
        mm.setBackgroundDrawable(gradientDrawable);
        mm.setPadding(12, 20, 12, 20);
        mm.setGravity(Gravity.CENTER);
        mm.setMinWidth(300);
        mm.setMaxWidth(300);
        mm.setMaxLines(2);
        mm.setEllipsize(TextUtils.TruncateAt.END);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mm.setElegantTextHeight(true);
        }
        linearLayout.addView(mm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return mm;
    }

    /**
     * Adds the cell or cells for one field of a stored row, showing the value in display form, or
     * the title when there is none. Types not handled here add no cell.
     */
    private void setTableRowText(AddFormField addFormField, LinearLayout linearLayout, GradientDrawable gradientDrawable) {
        if (addFormField.getType().equals("text") || addFormField.getType().equals("mobile") ||
                addFormField.getType().equals("number") || addFormField.getType().equals("email") ||
                addFormField.getType().equals("list") || addFormField.getType().equals("rating") ||
                addFormField.getType().equals("textarea") || addFormField.getType().equals("boolean_type") ||
                addFormField.getType().equals("day")) {

            // Raw stored text is shown as is, such as "true" for boolean_type or the option text
            // for list.
            if (addFormField.getValue() != null) {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getValue());
            } else {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            }


        } else if (addFormField.getType().equals("date_time") || addFormField.getType().equals("date") || addFormField.getType().equals("time")) {
            // Milliseconds are formatted with the type's pattern; a null value falls back to the
            // title.
            if (addFormField.getValue() != null) {
                getTextView(linearLayout, gradientDrawable).setText(getFormat(addFormField.getType()).format(new Date(Long.parseLong(addFormField.getValue()))));
            } else {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            }
        } else if (addFormField.getType().equals("date_range")) {
            if (addFormField.getRange() != null) {
                getTextView(linearLayout, gradientDrawable).setText(String.valueOf(addFormField.getRange().getStart() + " - " + addFormField.getRange().getEnd()));
            } else {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            }
        } else if (addFormField.getType().equals("multiple_selection")) {
            if (addFormField.getValues() != null && !addFormField.getValues().isEmpty()) {
                // Selected items are joined with ", ", so ["a","b"] shows as "a, b".
                getTextView(linearLayout, gradientDrawable).setText(TextUtils.join(", ", addFormField.getValues()));
            } else {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            }
        } else if (addFormField.getType().equals("entity") || addFormField.getType().equals("emp_customer")
                || addFormField.getType().equals("employee")) {
            // Only the KeyValue label is shown.
            if (addFormField.getValue() != null) {
                KeyValue keyValue = new Gson().fromJson(addFormField.getValue(), KeyValue.class);
                if (keyValue != null) {
                    getTextView(linearLayout, gradientDrawable).setText(keyValue.getValue());
                } else {
                    getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
                }
            } else {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            }
        } else if (addFormField.getType().equals("picture") || addFormField.getType().equals("signature") ||
                addFormField.getType().equals("sound") || addFormField.getType().equals("geo")) {
            // A media cell shows the title when there is no stored value and no local uri;
            // otherwise it shows a picture, marker or play icon.
            if (addFormField.getValue() == null && (addFormField.getMulImageData() == null || addFormField.getMulImageData().getUri() == null)) {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            } else {
                View view = LayoutInflater.from(context).inflate(R.layout.form_table_image_item, null);
                LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.ll_container);
                RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
                linearLayout1.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT);
                linearLayout1.setLayoutParams(layoutParams);
                linearLayout1.setBackground(gradientDrawable);
                ImageView ivImage = (ImageView) view.findViewById(R.id.image_view);
                // For geo, the value is loaded as an image over a marker placeholder, dark when a
                // link is present and light grey otherwise; tapping opens that link with
                // ACTION_VIEW.
                if (addFormField.getType().equals("geo")) {
                    Picasso.with(context)
                            .load(addFormField.getValue())
                            .fit()
                            .centerCrop()
                            .placeholder(context.getResources().getDrawable(R.drawable.location_marker))
                            .into(ivImage);
                    if (addFormField.getdUri() != null) {
                        ivImage.setColorFilter(Color.BLACK);
                    } else {
                        ivImage.setColorFilter(Color.LTGRAY);
                    }
                } else if (addFormField.getType().equals("sound")) {
                    // A stored sound value is wrapped in MulImageData on the field itself so the
                    // tap handler has data to pass to the recorder.
                    ivImage.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
                    if (addFormField.getValue() != null && addFormField.getMulImageData() == null) {
                        MulImageData mulImageData = new MulImageData(addFormField.getId(), addFormField.getType(), null, null, addFormField.getValue(), true, "AUDIO", 1);
                        addFormField.setMulImageData(mulImageData);
                    }
                } else {
                    rlImage.setBackground(context.getResources().getDrawable(R.drawable.create_task_outer_box));
                    if (addFormField.getMulImageData() != null) {
                        if (addFormField.getMulImageData().getUri() != null) {
                            Picasso.with(context)
                                    .load(addFormField.getMulImageData().getUri())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(context.getResources().getDrawable(R.drawable.ic_image_file))
                                    .into(ivImage);
                        } else if (addFormField.getMulImageData().getUrl() != null) {
                            Picasso.with(context)
                                    .load(addFormField.getMulImageData().getUrl())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(context.getResources().getDrawable(R.drawable.ic_image_file))
                                    .into(ivImage);
                        }
                    } else if (addFormField.getValue() != null) {
                        // Wrapping the value here leaves the field with media data that the upload
                        // step reads in table mode.
                        addFormField.setMulImageData(new MulImageData(addFormField.getId(),
                                addFormField.getType(), null, null,
                                addFormField.getValue(), false, "IMAGE", 1));
                        Picasso.with(context)
                                .load(addFormField.getValue())
                                .fit()
                                .centerCrop()
                                .placeholder(context.getResources().getDrawable(R.drawable.ic_image_file))
                                .into(ivImage);
                    }
                }
                rlImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (addFormField.getType().equals("geo") && addFormField.getdUri() != null) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(addFormField.getdUri()));
                            context.startActivity(browserIntent);
                        } else if (addFormField.getType().equals("sound")) {
                            // The recorder helper is opened with the field's existing media data,
                            // marked as audio.
                            addFormField.getMulImageData().setFileType("AUDIO");
                            FormFieldFileHelper.newInstance(context, instance, addFormField.getMulImageData()).openAudioRecorder();
                        } else {
                            showImageDialog(addFormField.getMulImageData());
                        }

                    }
                });
                linearLayout.addView(view, layoutParams);
            }
        } else if (addFormField.getType().equals("pictures")) {
            // Multiple pictures become one 300-pixel cell of thumbnails; the list built here is
            // written back to the field, each thumbnail opening in the image viewer.
            if (addFormField.getValue() != null || (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty())) {
                List<MulImageData> temp = new ArrayList<>();
                if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                    temp.addAll(addFormField.getMulImageDataList());
                } else if (addFormField.getValue() != null) {
                    Gson gson = new Gson();
                    List<String> listTemp = gson.fromJson(addFormField.getValue(), new TypeToken<List<String>>() {
                    }.getType());
                    if (listTemp != null) {
                        for (String s : listTemp) {
                            temp.add(new MulImageData(addFormField.getId(), addFormField.getType(), null, null, s, true, "IMAGE", 1));
                        }
                    }
                }
                addFormField.setMulImageDataList(temp);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(layoutParams);
                layout.setGravity(Gravity.CENTER);
                layout.setBackground(gradientDrawable);
                if (!temp.isEmpty()) {
                    for (final MulImageData mulImageData : temp) {
                        View view = LayoutInflater.from(context).inflate(R.layout.form_table_image_item, null);
                        ImageView ivImage = (ImageView) view.findViewById(R.id.image_view);
                        LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.ll_container);
                        RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
                        rlImage.setBackground(context.getResources().getDrawable(R.drawable.create_task_outer_box));
                        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout1.setGravity(Gravity.CENTER);
                        if (mulImageData.getUri() != null) {
                            Picasso.with(context)
                                    .load(mulImageData.getUri())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(context.getResources().getDrawable(R.drawable.ic_image_file))
                                    .into(ivImage);
                        } else if (mulImageData.getUrl() != null) {
                            Picasso.with(context)
                                    .load(mulImageData.getUrl())
                                    .fit()
                                    .centerCrop()
                                    .placeholder(context.getResources().getDrawable(R.drawable.ic_image_file))
                                    .into(ivImage);
                        }
                        rlImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showImageDialog(mulImageData);
                            }
                        });
                        layout.addView(view);
                    }
                }
                linearLayout.addView(layout, layoutParams);
            } else {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            }
        } else if (addFormField.getType().equalsIgnoreCase("doc")) {
            // For documents, entries with no local path or whose file no longer exists are left
            // out of the list written back; kept entries get a fresh content uri from
            // FileProvider.
            if (addFormField.getValue() == null && (addFormField.getMulImageDataList() == null
                    || addFormField.getMulImageDataList().isEmpty())) {
                getTextView(linearLayout, gradientDrawable).setText(addFormField.getTitle());
            } else {
                List<MulImageData> temp = new ArrayList<>();
                if (addFormField.getMulImageDataList() != null && !addFormField.getMulImageDataList().isEmpty()) {
                    for (MulImageData data : addFormField.getMulImageDataList()) {
                        if (data.getPath() != null && new File(data.getPath()).exists()) {
                            data.setUri(FileProvider.getUriForFile(context, "com.trackolap.trackolap.provider",
                                    new File(data.getPath())));
                            temp.add(data);
                        }
                    }
                } else if (addFormField.getValue() != null) {
                    Gson gson = new Gson();
                    List<String> listTemp = gson.fromJson(addFormField.getValue(), new TypeToken<List<String>>() {
                    }.getType());
                    if (listTemp != null) {
                        for (String s : listTemp) {
                            temp.add(new MulImageData(addFormField.getId(), addFormField.getType(), null, null, s, true, "PDF", 1));
                        }
                    }
                }
                addFormField.setMulImageDataList(temp);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(300, LinearLayout.LayoutParams.MATCH_PARENT);
                layout.setLayoutParams(layoutParams);
                layout.setGravity(Gravity.CENTER);
                layout.setBackground(gradientDrawable);
                if (!temp.isEmpty()) {
                    for (final MulImageData mulImageData : temp) {
                        View view = LayoutInflater.from(context).inflate(R.layout.form_table_image_item, null);
                        ImageView ivImage = (ImageView) view.findViewById(R.id.image_view);
                        LinearLayout linearLayout1 = (LinearLayout) view.findViewById(R.id.ll_container);
                        RelativeLayout rlImage = (RelativeLayout) view.findViewById(R.id.rl_image);
                        rlImage.setBackground(context.getResources().getDrawable(R.drawable.create_task_outer_box));
                        linearLayout1.setOrientation(LinearLayout.HORIZONTAL);
                        linearLayout1.setGravity(Gravity.CENTER);
                        // Document cells show a fixed icon and have no tap action.
                        ivImage.setImageResource(R.drawable.icon_doc_add);
                        layout.addView(view);
                    }
                }
                linearLayout.addView(layout, layoutParams);
            }
        }
    }


    /**
     * Opens the capture flow for a field. Pictures and doc get a fresh MulImageData each time,
     * since each result adds an entry; picture, sound and signature reuse the MulImageData already
     * in the map so the callback fills it in place. setFormFieldData tells the callback which map,
     * top form or table row, to write into.
     */
    private void imageSoundSignature(String id, String type, boolean update, LinkedHashMap<String, Object> linkedHashMap) {
        if (type.equals("pictures")) {
            MulImageData mulImageData = new MulImageData(id, type, null, null, null, false, "IMAGE", 0);
            mulImageData.setFileType("IMAGE");
            mulImageData.setFormFieldData(linkedHashMap);
            new FormFieldFileHelper(context, instance, mulImageData).openCamera();
        } else if (type.equalsIgnoreCase("doc")) {
            MulImageData mulImageData = new MulImageData(id, type, null, null, null, false, "PDF", 0);
            mulImageData.setFileType("PDF");
            mulImageData.setFormFieldData(linkedHashMap);
            FormFieldFileHelper.newInstance(context, instance, mulImageData).openDocumentPicker();
        } else {
            // The cast relies on drawView having stored a MulImageData for these three types.
            MulImageData mulImageData = (MulImageData) linkedHashMap.get(id);
            mulImageData.setUpdate(update);
            mulImageData.setFormFieldData(linkedHashMap);
            if (type.equals("picture")) {
                mulImageData.setFileType("IMAGE");
                FormFieldFileHelper.newInstance(context, instance, mulImageData).openCamera();
            } else if (type.equals("sound")) {
                mulImageData.setFileType("AUDIO");
                FormFieldFileHelper.newInstance(context, instance, mulImageData).openAudioRecorder();
            } else if (type.equals("signature")) {
                mulImageData.setFileType("IMAGE");
                FormFieldFileHelper.newInstance(context, instance, mulImageData).openSignatureCapture();
            }
        }
    }

    /**
     * Date picker starting at cal, or today when null. For date_time a time picker follows, seeded
     * with the calendar's hour and minute, and the Long milliseconds are stored; for date the
     * picked day is stored as Long milliseconds, for day as text in Constants.dateFormat.
     */
    private void datePickerForm(final FontTextView tvDateTime, final String id, Calendar cal, final String type, boolean minToday, LinkedHashMap<String, Object> linkedHashMap) {
        Calendar calendar = Calendar.getInstance();
        if (cal != null) {
            calendar = cal;
        }
        final Calendar selected = calendar;
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, final int month, final int day) {
                if (type.equals("date_time")) {
                    int hour = selected.get(Calendar.HOUR_OF_DAY);
                    int minute = selected.get(Calendar.MINUTE);
                    TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                            Calendar cal = Calendar.getInstance();
                            // Seconds and milliseconds are not reset and come from the clock when
                            // the time is set.
                            cal.set(year, month, day, hourOfDay, minuteOfHour);
                            tvDateTime.setText(Constants.date_time.format(cal.getTime()));
                            tvDateTime.setTextColor(context.getResources().getColor(R.color.black));
                            linkedHashMap.put(id, cal.getTimeInMillis());
                        }
                    }, hour, minute, false);
                    timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    timeDialog.setTitle("");
                    timeDialog.show();
                } else {
                    Calendar calendar = Calendar.getInstance();
                    // Only year, month and day are replaced, so the stored milliseconds keep the
                    // time of day at which the date was picked.
                    calendar.set(year, month, day);
                    tvDateTime.setText(Constants.dateFormat.format(calendar.getTime()));
                    tvDateTime.setTextColor(context.getResources().getColor(R.color.black));
                    if (type.equals("day")) {
                        linkedHashMap.put(id, Constants.dateFormat.format(calendar.getTime()));
                    } else {
                        linkedHashMap.put(id, calendar.getTimeInMillis());
                    }
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // When minToday is set, days before now cannot be picked.
        if (minToday) {
            dialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        }
        dialog.setTitle("");
        dialog.show();
    }


    /**
     * Time picker in 12-hour mode, starting at the given calendar's hour and minute, or the
     * current time when null; the picked time is written back as formatted text and Long
     * milliseconds.
     */
    private void timePickerForm(final FontTextView tvTextView, final String id, Calendar cal, LinkedHashMap<String, Object> linkedHashMap) {
        Calendar calendar = Calendar.getInstance();
        if (cal == null) {
            cal = calendar;
        }
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        TimePickerDialog timeDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                Calendar cal = Calendar.getInstance();
                cal.set(1, 2, 5, hourOfDay, minuteOfHour);
                tvTextView.setText(Constants.timeFormat.format(cal.getTime()));
                tvTextView.setTextColor(context.getResources().getColor(R.color.black));
                linkedHashMap.put(id, cal.getTimeInMillis());
            }
        }, hour, minute, false);
        timeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        timeDialog.setTitle("");
        timeDialog.show();
    }


    /**
     * Shows the star picker for a rating field; a second call while it is showing does nothing.
     * The dialog is reused, and setting the content again binds fresh views each time.
     */
    private void ratingDialog(final AddFormField addFormField, final FontTextView tvTitle, final LinkedHashMap<String, Object> linkedHashMap) {
        if (dialogRating != null && dialogRating.isShowing()) {
            return;
        } else if (dialogRating == null) {
            dialogRating = new Dialog(context);
            dialogRating.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialogRating.setContentView(R.layout.dialog_rating);
        dialogRating.show();
        dialogRating.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final FontBoldTextView tvTextContent = (FontBoldTextView) dialogRating.findViewById(R.id.tv_header_title);
        final FlowLayout llAddRatingView = (FlowLayout) dialogRating.findViewById(R.id.ll_rating_view);
        final FontTextView ratingMessage = (FontTextView) dialogRating.findViewById(R.id.tv_title);
        tvTextContent.setText(addFormField.getTitle());
        dialogRating.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRating.dismiss();
            }
        });
        // The stored rating seeds the stars, so reopening shows the last confirmed choice, not an
        // unconfirmed tap.
        ratingSelectView(addFormField.getOptions(), llAddRatingView, (String) linkedHashMap.get(addFormField.getId()), ratingMessage);
        dialogRating.findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a chosen star is accepted; the stored rating and field text change on
                // select, and cancel leaves them as they were.
                if (rating != null) {
                    tvTitle.setText(rating);
                    tvTitle.setTextColor(Color.BLACK);
                    linkedHashMap.put(addFormField.getId(), rating);
                    dialogRating.dismiss();
                } else {
                    GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(R.string.pl_sl_rating)), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Fills stars in option order up to and including the chosen one; with options
     * ["1","2","3","4","5"] and "3" chosen, the first three are filled. A choice that matches no
     * option fills every star. Tapping a star redraws the whole row with that option chosen.
     */
    private void ratingSelectView(final List<String> options, final FlowLayout flowLayout, String getSelected, final FontTextView textView) {
        flowLayout.removeAllViews();
        rating = getSelected;
        boolean flag = true;
        for (final String option : options) {
            View view = LayoutInflater.from(context).inflate(R.layout.rating_view, null);
            ImageView ivsStar = (ImageView) view.findViewById(R.id.iv_star);
            if (rating != null) {
                if (flag) {
                    ivsStar.setImageDrawable(context.getResources().getDrawable(R.drawable.star_select));
                    if (rating.equals(option)) {
                        flag = false;
                        textView.setText(option);
                    }
                } else {
                    ivsStar.setImageDrawable(context.getResources().getDrawable(R.drawable.star_unselect));
                }
            } else {
                ivsStar.setImageDrawable(context.getResources().getDrawable(R.drawable.star_unselect));
            }
            ivsStar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingSelectView(options, flowLayout, option, textView);
                }
            });
            flowLayout.addView(view);
        }
    }

    /**
     * Shows the selected items as removable chips and stores the same list object in the map.
     * Removal mutates that list and redraws; the loop walks a copy, so it is not disturbed by
     * removals. An empty or null list shows a 40dp "no data" label instead.
     */
    private void buildData(final List<String> values, final FlowLayout llData, final boolean isEditable, final String id, final LinkedHashMap<String, Object> linkedHashMap) {
        llData.removeAllViews();
        List<String> tempValues = new ArrayList<>();
        linkedHashMap.put(id, values);
        if (values != null && values.size() > 0) {
            tempValues.addAll(values);
            for (final String val : tempValues) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_geo_tag_listing, null);
                TextView tvGeoTitle = (TextView) view.findViewById(R.id.tv_geo_title);
                tvGeoTitle.setText(val);
                if (isEditable) {
                    view.findViewById(R.id.iv_remove_geo).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.iv_remove_geo).setVisibility(View.GONE);
                }
                llData.addView(view);
                view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // remove drops only the first equal item, so with duplicates one
                                // chip goes per confirmation.
                                values.remove(val);
                                buildData(values, llData, isEditable, id, linkedHashMap);
                            }

                            @Override
                            public void onNo() {
                            }
                        }, Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(context, context.getResources().getString(R.string.detach)) + " \"" + val + "\"", null)
                                .show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            FontTextView fontTextView = new FontTextView(context);
            if (isEditable) {
                fontTextView.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.blank_no_data)));
            } else {
                fontTextView.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.no_data)));
            }
            fontTextView.setTextColor(context.getResources().getColor(R.color.caldroid_darker_gray));
            fontTextView.setGravity(Gravity.CENTER);
            fontTextView.setPadding(10, 10, 10, 10);
            fontTextView.setTextSize(14f);
            ViewGroup.LayoutParams params = new FlowLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    (int) (context.getResources().getDisplayMetrics().density * 40f));
            fontTextView.setLayoutParams(params);
            llData.addView(fontTextView);

        }
    }

    /**
     * After confirmation the stored list is emptied in place and the thumbnails redrawn, which
     * brings back the empty-state area.
     */
    private void clearImageMultiple(final String id, final boolean isEditable, final LinkedHashMap<String, Object> linkedHashMap) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                List<MulImageData> temp = (List<MulImageData>) linkedHashMap.get(id);
                temp.clear();
                linkedHashMap.put(id, temp);
                buildImageContainer(temp, isEditable, id, linkedHashMap);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm_delete)), null)
                .show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }

    /**
     * After confirmation the stored MulImageData is emptied rather than removed, so later taps
     * still find an object to fill; with no uri or url, validation treats the field as empty.
     */
    private void clearImage(final FontTextView tvClear, final ImageView ivPicture, final ImageView iv_picture_fake, final RelativeLayout rlMiddleContainer,
                            final String id, final ProgressBar progressBar, LinkedHashMap<String, Object> linkedHashMap) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                MulImageData mulImageData = (MulImageData) linkedHashMap.get(id);
                mulImageData.setUri(null);
                mulImageData.setPath(null);
                mulImageData.setUrl(null);
                mulImageData.setSuccess(false);
                linkedHashMap.put(id, mulImageData);
                tvClear.setVisibility(View.GONE);
                ivPicture.setVisibility(View.GONE);
                iv_picture_fake.setVisibility(View.GONE);
                rlMiddleContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm_delete)), null)
                .show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));

    }

    /**
     * Same as clearImage for the signature views: the entry stays but loses its uri, path and url.
     */
    private void clearSignatureDialog(final ImageView ivSign, final ImageView ivPictureFake, final RelativeLayout rlMiddleContainer,
                                      final FontTextView tvClear, final String id, final ProgressBar progressBar, LinkedHashMap<String, Object> linkedHashMap) {

        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                MulImageData mulImageData = (MulImageData) linkedHashMap.get(id);
                mulImageData.setUri(null);
                mulImageData.setPath(null);
                mulImageData.setUrl(null);
                mulImageData.setSuccess(false);
                linkedHashMap.put(id, mulImageData);
                ivSign.setVisibility(View.GONE);
                tvClear.setVisibility(View.GONE);
                ivPictureFake.setVisibility(View.GONE);
                rlMiddleContainer.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm_delete)), null)
                .show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));

    }

    /**
     * A local uri is passed as "path" whenever present; a url alone goes as "data". With neither,
     * the viewer is started with no extra; a null argument opens nothing.
     */
    private void showImageDialog(MulImageData mulImageData) {
        if (mulImageData != null) {
            Intent intent = new Intent(context, ImageViewer.class);
            if (mulImageData.getUrl() != null && mulImageData.getUri() != null) {
                intent.putExtra("path", mulImageData.getUri().toString());
            } else if (mulImageData.getUrl() != null && mulImageData.getUri() == null) {
                intent.putExtra("data", mulImageData.getUrl());
            } else if (mulImageData.getUrl() == null && mulImageData.getUri() != null) {
                intent.putExtra("path", mulImageData.getUri().toString());
            }
            context.startActivity(intent);
        }
    }

    /**
     * Redraws the thumbnails of a multi-picture field from the given list, using the root view
     * registered in bitView; an empty list brings back the empty-state area and hides the clear
     * control.
     */
    private void buildImageContainer(List<MulImageData> mulImageDataList, final boolean isEditable, final String id, final LinkedHashMap<String, Object> linkedHashMap) {
        View view = bitView.get(id);
        FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);
        RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
        LinearLayout llParentImages = (LinearLayout) view.findViewById(R.id.ll_parent_images);
        LinearLayout llReffImage = (LinearLayout) view.findViewById(R.id.ll_reff_image);
        LinearLayout llAddImage = (LinearLayout) view.findViewById(R.id.ll_add_image);
        llParentImages.removeAllViews();
        if (mulImageDataList != null && !mulImageDataList.isEmpty()) {
            for (final MulImageData mulImageData : mulImageDataList) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 20, 0);
                View view1 = LayoutInflater.from(context).inflate(R.layout.item_upload, null);
                final ImageView ivDelete = (ImageView) view1.findViewById(R.id.iv_delete);
                final ProgressBar progressBar = (ProgressBar) view1.findViewById(R.id.progressbar);
                final ImageView ivUploadedFile = (ImageView) view1.findViewById(R.id.iv_uploaded_file);
                RelativeLayout rlUploadImage = (RelativeLayout) view1.findViewById(R.id.rl_upload_image);
                rlUploadImage.setBackground(Utils.getSelectorDrawable(getColor(isEditable)));
                ivDelete.setColorFilter(Color.parseColor("#FF0000"));
                if (mulImageData.getUri() != null) {
                    Picasso.with(context).load(mulImageData.getUri()).into(ivUploadedFile);
                } else if (mulImageData.getUrl() != null) {
                    Picasso.with(context).load(mulImageData.getUrl()).into(ivUploadedFile);
                }
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion keeps entries whose url differs from the tapped one, or, for
                        // entries without a url, whose uri differs. With [A with url u1, B with
                        // only uri p2], deleting B keeps A and drops B. Entries with neither url
                        // nor uri are dropped on any deletion, and a new list is written to the
                        // map.
                        if (linkedHashMap.get(mulImageData.getId()) != null) {
                            List<MulImageData> mulImageDataList1 = (List<MulImageData>) linkedHashMap.get(mulImageData.getId());
                            if (mulImageDataList1 != null && !mulImageDataList1.isEmpty()) {
                                List<MulImageData> tempMulImageDataList = new ArrayList<>();
                                for (MulImageData mulImageData1 : mulImageDataList1) {
                                    if (mulImageData1.getUrl() != null) {
                                        if (!mulImageData1.getUrl().equals(mulImageData.getUrl())) {
                                            tempMulImageDataList.add(mulImageData1);
                                        }
                                    } else {
                                        if (mulImageData1.getUri() != null && !mulImageData1.getUri().equals(mulImageData.getUri())) {
                                            tempMulImageDataList.add(mulImageData1);
                                        }
                                    }
                                }
                                linkedHashMap.put(mulImageData.getId(), tempMulImageDataList);
                                buildImageContainer(tempMulImageDataList, isEditable, id, linkedHashMap);
                            }
                        }
                    }
                });
                ivUploadedFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showImageDialog(mulImageData);
                    }
                });
                // Visibility is set per thumbnail; read-only forms hide delete, clear, the
                // progress bar and the add-image area.
                tvClear.setVisibility(View.VISIBLE);
                llReffImage.setVisibility(View.VISIBLE);
                if (!isEditable) {
                    ivDelete.setVisibility(View.GONE);
                    tvClear.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    llAddImage.setVisibility(View.GONE);
                }
                rlMiddleContainer.setVisibility(View.GONE);
                llParentImages.addView(view1, layoutParams);
            }
        } else {
            rlMiddleContainer.setVisibility(View.VISIBLE);
            llReffImage.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
        }
    }

    /**
     * The localized message is followed by a space and the name, so callers with no name get a
     * trailing space.
     */
    private void showToast(int s, String name) {
        GenericToast.getInstance(context).show(Utils.getLocaleValue(context, context.getResources().getString(s)) + " " + name, Toast.LENGTH_SHORT);
    }

    /**
     * Checks the top-level form and refills valuesMap from scratch; it returns true when nothing
     * was drawn, and false after a toast at the first missing or invalid field. uploadS3 adds more
     * values to the same map, so running validate afterwards drops them.
     */
    public boolean validate() {
        valuesMap.clear();
        boolean res = false;
        if (formFieldsData != null && !formFieldsData.isEmpty()) {
            res = isValidateFields(formFields, formFieldsData, false);
        } else {
            res = true;
        }
        return res;
    }

    /**
     * Validates the table row currently drawn, writing values onto its AddFormField objects, then
     * stores the row under key in the table named by tableKey and redraws that table's body. When
     * not editable, or with nothing drawn, it returns true and stores nothing.
     */
    public boolean validateTable(List<AddFormField> addFormFields, final String key, final String tableKey, boolean update) {
        boolean res = true;
        if (update && tableFieldsData != null && !tableFieldsData.isEmpty()) {
            List<AddFormField> tempList = new ArrayList<>();
            tempList.addAll(addFormFields);
            res = isValidateFields(tempList, tableFieldsData, true);
            if (res && tableKey != null) {
                LinkedHashMap<String, List<AddFormField>> temp;
                // Existing rows of the table are kept, and a row with the same key is replaced in
                // place.
                if (tableMapStore == null || tableMapStore.isEmpty()) {
                    temp = new LinkedHashMap<>();
                    temp.put(key, addFormFields);
                } else {
                    temp = tableMapStore.get(tableKey);
                    if (temp == null || temp.isEmpty()) {
                        temp = new LinkedHashMap<>();
                    }
                    temp.put(key, addFormFields);
                }
                tableMapStore.put(tableKey, temp);
                // The table's view must have been registered in bitView by drawView.
                View view = bitView.get(tableKey);
                LinearLayout llSubBody = (LinearLayout) view.findViewById(R.id.ll_sub_body);
                ImageView ivAdd = (ImageView) view.findViewById(R.id.iv_add);
                // findFormField searches only the top-level formFields. A null result makes
                // buildReportBody hide the add button.
                AddFormField addFormField = findFormField(tableKey);
                buildReportBody(llSubBody, tableMapStore.get(tableKey), addFormField, ivAdd);
            }
        }
        return res;
    }

    /**
     * Linear search returning the first field with the id, or null.
     */
    private AddFormField findFormField(String id) {
        for (AddFormField addFormField : formFields) {
            if (addFormField.getId().equals(id)) {
                return addFormField;
            }
        }
        return null;
    }

    /**
     * Walks the fields in order and stops at the first failure with a toast, returning false. In
     * table mode values are written onto the AddFormField objects; otherwise they go into
     * valuesMap as strings. An empty field list or empty map counts as valid, and an optional
     * field that is empty is skipped.
     */
    private boolean isValidateFields(List<AddFormField> addFormFields, LinkedHashMap<String, Object> linkedHashMap, boolean isTable) {
        boolean res = false;
        if (addFormFields == null || addFormFields.isEmpty() || linkedHashMap == null || linkedHashMap.isEmpty()) {
            return true;
        }
        for (AddFormField addFormField : addFormFields) {
            if (addFormField.getType().equals("text") || addFormField.getType().equals("mobile")
                    || addFormField.getType().equals("number") || addFormField.getType().equals("email")) {

                AutoValidationEditText autoValidationEditText = (AutoValidationEditText) linkedHashMap.get(addFormField.getId());
                if (autoValidationEditText != null) {
                    // The keyboard is hidden for every text field walked, whether or not it
                    // passes.
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(autoValidationEditText.getWindowToken(), 0);
                }
                if (autoValidationEditText != null && autoValidationEditText.getText() != null && !autoValidationEditText.getText().toString().isEmpty()) {
                    if (addFormField.getType().equals("email")) {
                        // A non-empty email or mobile that fails its validator stops validation
                        // even when the field is optional.
                        if (autoValidationEditText.hasValidInput()) {
                            if (isTable) {
                                addFormField.setValue(autoValidationEditText.getText().toString());
                            } else {
                                valuesMap.put(addFormField.getId(), autoValidationEditText.getText().toString());
                            }
                        } else {
                            showToast(R.string.valid_email, "");
                            return res;
                        }
                    } else if (addFormField.getType().equals("mobile")) {
                        if (autoValidationEditText.hasValidInput()) {
                            if (isTable) {
                                addFormField.setValue(autoValidationEditText.getText().toString());
                            } else {
                                valuesMap.put(addFormField.getId(), autoValidationEditText.getText().toString());
                            }
                        } else {
                            showToast(R.string.mobile_not_valid, "");
                            return res;
                        }
                    } else {
                        if (isTable) {
                            addFormField.setValue(autoValidationEditText.getText().toString());
                        } else {
                            valuesMap.put(addFormField.getId(), autoValidationEditText.getText().toString());
                        }
                    }
                } else {
                    // Empty mandatory inputs fail with a "please enter" toast naming the field.
                    if (!addFormField.isO()) {
                        showToast(R.string.please_enter, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("list")) {
                // The conditional fields of the chosen option were drawn into the same map, so the
                // recursion checks them with it; an option with no conditions has nothing more to
                // check.
                String val = (String) linkedHashMap.get(addFormField.getId());
                if (val == null) {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                } else {
                    if (isTable) {
                        addFormField.setValue(val);
                    } else {
                        valuesMap.put(addFormField.getId(), val);
                    }
                    if (addFormField.getConditions() != null && addFormField.getConditions().get(val) != null) {
                        res = isValidateFields(addFormField.getConditions().get(val), linkedHashMap, isTable);
                        if (!res) {
                            return res;
                        }
                    }
                }
            } else if (addFormField.getType().equals("date") || addFormField.getType().equals("date_time") || addFormField.getType().equals("time")) {
                if (linkedHashMap.get(addFormField.getId()) != null) {
                    if (isTable) {
                        // The Long is sent as its decimal text; 86400000 becomes "86400000".
                        addFormField.setValue(String.valueOf(linkedHashMap.get(addFormField.getId())));
                    } else {
                        valuesMap.put(addFormField.getId(), String.valueOf(linkedHashMap.get(addFormField.getId())));
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("day")) {
                if (linkedHashMap.get(addFormField.getId()) != null) {
                    if (isTable) {
                        addFormField.setValue((String) linkedHashMap.get(addFormField.getId()));
                    } else {
                        valuesMap.put(addFormField.getId(), (String) linkedHashMap.get(addFormField.getId()));
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("multiple_selection")) {
                List<String> listTemp = (List<String>) linkedHashMap.get(addFormField.getId());
                if (listTemp != null && !listTemp.isEmpty()) {
                    if (isTable) {
                        addFormField.setValues(listTemp);
                    } else {
                        // Selections are sent as a JSON array, such as ["a","b"].
                        valuesMap.put(addFormField.getId(), String.valueOf(new Gson().toJson(listTemp)));
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("boolean_type")) {
                // A drawn CheckBox always yields "true" or "false", so the mandatory branch is
                // reached only when the entry is missing.
                CheckBox checkBox = (CheckBox) linkedHashMap.get(addFormField.getId());
                if (checkBox != null) {
                    if (isTable) {
                        addFormField.setValue(String.valueOf(checkBox.isChecked()));
                    } else {
                        valuesMap.put(addFormField.getId(), String.valueOf(checkBox.isChecked()));
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("date_range")) {
                FormDateRange formDateRange = (FormDateRange) linkedHashMap.get(addFormField.getId());
                if (formDateRange != null) {
                    if (isTable) {
                        addFormField.setRange(formDateRange);
                    } else {
                        // The range is sent as the JSON of its FormDateRange.
                        valuesMap.put(addFormField.getId(), String.valueOf(new Gson().toJson(formDateRange)));
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("textarea")) {
                FontEditTextView fontEditTextView = (FontEditTextView) linkedHashMap.get(addFormField.getId());
                if (fontEditTextView != null) {
                    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(fontEditTextView.getWindowToken(), 0);
                }
                if (fontEditTextView == null || fontEditTextView.getText().toString().isEmpty()) {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_enter, addFormField.getTitle());
                        return res;
                    }
                } else {
                    if (isTable) {
                        addFormField.setValue(fontEditTextView.getText().toString());
                    } else {
                        valuesMap.put(addFormField.getId(), fontEditTextView.getText().toString());
                    }
                }
            } else if (addFormField.getType().equals("rating")) {
                if (linkedHashMap.get(addFormField.getId()) != null) {
                    if (isTable) {
                        addFormField.setValue((String) linkedHashMap.get(addFormField.getId()));
                    } else {
                        valuesMap.put(addFormField.getId(), (String) linkedHashMap.get(addFormField.getId()));
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("employee") || addFormField.getType().equals("emp_customer")
                    || addFormField.getType().equals("entity")) {
                KeyValue keyValue = (KeyValue) linkedHashMap.get(addFormField.getId());
                if (keyValue != null) {
                    if (isTable) {
                        addFormField.setValue(new Gson().toJson(keyValue));
                    } else {
                        // The top form sends only the KeyValue key; a table row keeps the whole
                        // KeyValue as JSON, which validateTableRow later reduces to its label.
                        valuesMap.put(addFormField.getId(), keyValue.getKey());
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("picture") || addFormField.getType().equals("signature")
                    || addFormField.getType().equals("sound")) {
                MulImageData mulImageData = (MulImageData) linkedHashMap.get(addFormField.getId());
                if (mulImageData != null) {
                    // A local uri passes without a value here; uploadS3Validate uploads it and
                    // writes the value later. A url is sent as JSON: a Sound with "aac" for audio,
                    // a MultiplePicture otherwise.
                    if (mulImageData.getUri() != null) {
                        if (isTable) {
                            addFormField.setMulImageData(mulImageData);
                        }
                    } else if (mulImageData.getUrl() != null) {
                        if (isTable) {
                            addFormField.setMulImageData(mulImageData);
                        } else {
                            if (addFormField.getType().equals("sound")) {
                                valuesMap.put(addFormField.getId(), new Gson().toJson(new Sound("aac", mulImageData.getUrl())));
                            } else {
                                valuesMap.put(addFormField.getId(), new Gson().toJson(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl(), mulImageData.getGeo())));
                            }
                        }
                    } else {
                        if (!addFormField.isO()) {
                            showToast(R.string.please_select, addFormField.getTitle());
                            return res;
                        }
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("geo")) {
                // Only latitude and longitude are sent; the address is dropped.
                if (linkedHashMap.get(addFormField.getId()) != null) {
                    GeoData geoData = (GeoData) linkedHashMap.get(addFormField.getId());
                    if (isTable) {
                        addFormField.setGeoData(geoData);
                    } else {
                        valuesMap.put(addFormField.getId(), new Gson().toJson(new GeoLatLng(geoData.getLat(), geoData.getLng())));
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("pictures") || addFormField.getType().equalsIgnoreCase("doc")) {
                // Only presence is checked here; the file values are written by uploadS3Validate.
                List<MulImageData> mulImageDataList = (List<MulImageData>) linkedHashMap.get(addFormField.getId());
                if (mulImageDataList != null && !mulImageDataList.isEmpty()) {
                    if (isTable) {
                        addFormField.setMulImageDataList(mulImageDataList);
                    }
                } else {
                    if (!addFormField.isO()) {
                        showToast(R.string.please_select, addFormField.getTitle());
                        return res;
                    }
                }
            } else if (addFormField.getType().equals("form") || addFormField.getType().equals("form_table")) {
                // a "form" is always checked, a "form_table" only outside of a table row
                if (addFormField.getType().equals("form") || !isTable) {
                    // A mandatory table needs at least one stored row.
                    LinkedHashMap<String, List<AddFormField>> tableMap = tableMapStore.get(addFormField.getId());
                    if (tableMap == null || tableMap.isEmpty()) {
                        if (!addFormField.isO()) {
                            showToast(R.string.please_select, addFormField.getTitle());
                            return res;
                        }
                    }
                }
            }
        }
        // Reached only when every field passed.
        res = true;
        return res;
    }

    /**
     * Walks file fields and writes URLs into the given values map. It starts an upload for the
     * first entry that still has a local uri and returns false, so the caller stops until
     * uploadSuccess calls again; each new call starts over from the first field and moves past an
     * entry only when it has no uri. Mandatory fields with nothing attached close the loader and
     * toast. In table mode entries come from the AddFormField objects, otherwise from
     * formFieldsData.
     */
    private boolean uploadS3Validate(List<AddFormField> addFormFields, boolean isTable, Map<String, String> valuesMap) {
        if (formFieldsData == null || formFieldsData.isEmpty()) {
            return true;
        }
        // carried over between fields: reset when a field's files are all collected,
        // left as is when a multi-file field could not be fully collected
        boolean res = true;
        for (AddFormField addFormField : addFormFields) {
            if (addFormField.getType().equals("picture") || addFormField.getType().equals("picture_with_geo")
                    || addFormField.getType().equals("signature") || addFormField.getType().equals("sound")) {
                MulImageData mulImageData;
                if (isTable) {
                    mulImageData = addFormField.getMulImageData();
                } else {
                    mulImageData = (MulImageData) formFieldsData.get(addFormField.getId());
                }
                if (mulImageData != null) {
                    // The table flag travels with the upload, and uploadSuccess uses it to decide
                    // what to re-run.
                    mulImageData.setTable(isTable);
                    if (mulImageData.getUri() != null) {
                        ImagePickHelper.uploadImageTos3(context, instance, mulImageData, directory);
                        return false;
                    } else if (mulImageData.getUrl() != null) {
                        if (addFormField.getType().equals("sound")) {
                            valuesMap.put(addFormField.getId(), new Gson().toJson(new Sound("aac", mulImageData.getUrl())));
                        } else {
                            valuesMap.put(addFormField.getId(), new Gson().toJson(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl(), mulImageData.getGeo())));
                        }
                        res = true;
                    } else {
                        if (!addFormField.isO()) {
                            dismissLoader();
                            showToast(R.string.please_select, addFormField.getTitle());
                            return false;
                        }
                    }
                } else {
                    if (!addFormField.isO()) {
                        dismissLoader();
                        showToast(R.string.please_select, addFormField.getTitle());
                        return false;
                    }
                }
            } else if (addFormField.getType().equals("pictures") || addFormField.getType().equals("pictures_with_geo") || addFormField.getType().equalsIgnoreCase("doc")) {
                List<MulImageData> mulImageDataList;
                if (isTable) {
                    mulImageDataList = addFormField.getMulImageDataList();
                } else {
                    mulImageDataList = (List<MulImageData>) formFieldsData.get(addFormField.getId());
                }
                if (mulImageDataList != null && !mulImageDataList.isEmpty()) {
                    List<MultiplePicture> multiplePictures = new ArrayList<>();
                    // Each entry with a url adds one MultiplePicture; an entry with a uri starts
                    // its upload and stops the walk.
                    for (MulImageData mulImageData : mulImageDataList) {
                        if (mulImageData != null) {
                            mulImageData.setTable(isTable);
                            if (mulImageData.getUri() != null) {
                                ImagePickHelper.uploadImageTos3(context, instance, mulImageData, directory);
                                return false;
                            } else if (mulImageData.getUrl() != null) {
                                if (mulImageData.getUrl() != null) {
                                    multiplePictures.add(new MultiplePicture(mulImageData.getActionType(), mulImageData.getUrl(), mulImageData.getGeo()));
                                }
                                res = false;
                            } else {
                                if (!addFormField.isO()) {
                                    res = false;
                                    dismissLoader();
                                    showToast(R.string.please_select, addFormField.getTitle());
                                    break;
                                }
                            }
                        } else {
                            if (!addFormField.isO()) {
                                res = false;
                                dismissLoader();
                                showToast(R.string.please_select, addFormField.getTitle());
                                break;
                            }
                        }
                    }
                    // The JSON array is written only when every entry produced a picture; three
                    // entries with urls give a three-item array.
                    if (mulImageDataList.size() == multiplePictures.size()) {
                        valuesMap.put(addFormField.getId(), new Gson().toJson(multiplePictures));
                        res = true;
                    }
                } else {
                    if (!addFormField.isO()) {
                        dismissLoader();
                        showToast(R.string.please_select, addFormField.getTitle());
                        return false;
                    }
                }
            } else if (addFormField.getType().equals("list")) {
                // The selection is read from formFieldsData, and the chosen option's conditional
                // fields are checked recursively.
                String val = (String) formFieldsData.get(addFormField.getId());
                if (val != null) {
                    if (addFormField.getConditions() != null && addFormField.getConditions().get(val) != null) {
                        res = uploadS3Validate(addFormField.getConditions().get(val), isTable, valuesMap);
                        if (!res) {
                            return res;
                        }
                    } else {
                        res = true;
                    }
                }
            }
        }
        return res;
    }


    /**
     * Returns the live map, so later validation or upload calls change what the caller holds.
     */
    public HashMap<String, String> getValuesMap() {
        return valuesMap;
    }

    /**
     * Signature result: the uri is set on the same MulImageData, both images show it, and the
     * entry is written back into the map it came from.
     */
    @Override
    public void getSignature(MulImageData mulImageData, Uri imageFile) {
        mulImageData.setUri(imageFile);
        View view = bitView.get(mulImageData.getId());
        ImageView ivSign = (ImageView) view.findViewById(R.id.iv_sign);
        ImageView ivPictureFake = (ImageView) view.findViewById(R.id.iv_sign_fake);

        ivSign.setVisibility(View.VISIBLE);
        ivPictureFake.setVisibility(View.VISIBLE);
        view.findViewById(R.id.tv_clear).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_middle_container).setVisibility(View.GONE);
        mulImageData.getFormFieldData().put(mulImageData.getId(), mulImageData);
        Picasso.with(context)
                .load(imageFile)
                .fit()
                .centerCrop()
                .into(ivSign);
        Picasso.with(context).load(imageFile).into(ivPictureFake);
    }

    /**
     * Reads the recording path from the "filePath" extra; without it only the icon changes. The
     * path is recorded through LocalePreferences and the entry marked not yet successful.
     */
    @Override
    public void getSound(MulImageData mulImageData, Intent data) {
        String tempPath = data.getStringExtra("filePath");
        if (tempPath != null) {
            File file = new File(tempPath);
            mulImageData.setUri(Uri.fromFile(file));
            mulImageData.setSuccess(false);
            mulImageData.getFormFieldData().put(mulImageData.getId(), mulImageData);
            new LocalePreferences(context).addLocalURI(tempPath);
        }
        View view = bitView.get(mulImageData.getId());
        ImageView ivRecord = (ImageView) view.findViewById(R.id.iv_record);
        ivRecord.setImageDrawable(context.getResources().getDrawable(R.drawable.play));
    }

    /**
     * The picked address goes into the location title view, the address line switches to a "change
     * location" label, and the GeoData replaces the map entry.
     */
    @Override
    public void getLocation(String id, GeoData geoData, LinkedHashMap<String, Object> linkedHashMap) {
        View view = bitView.get(id);
        FontTextView tvLocation = (FontTextView) view.findViewById(R.id.tv_location);
        FontTextView tvAddress = (FontTextView) view.findViewById(R.id.tv_address);
        tvLocation.setText(geoData.getAddress());
        tvAddress.setText(Utils.getLocaleValue(context, context.getResources().getString(R.string.change_location)));
        tvLocation.setTextColor(Color.parseColor("#000000"));
        linkedHashMap.put(id, geoData);
    }

    /**
     * Camera result: the image is compressed first, and the path is read from ImagePickHelper
     * afterwards. A single picture updates its entry in place and shows it; other types append the
     * entry to a copy of the current list, store that copy and redraw the thumbnails with the
     * current editable flag.
     */
    @Override
    public void clickImage(MulImageData mulImageData, Uri uri) {
        Uri uriCopress = ImagePickHelper.comparesImage(uri, context);
        mulImageData.setUri(uriCopress);
        mulImageData.setPath(ImagePickHelper.getPaths());
        mulImageData.setActionType(2);
        View view = bitView.get(mulImageData.getId());
        if (mulImageData.getType().equals("picture")) {
            ImageView ivPicture = (ImageView) view.findViewById(R.id.iv_picture);
            ImageView iv_picture_fake = (ImageView) view.findViewById(R.id.iv_picture_fake);
            RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
            ivPicture.setVisibility(View.VISIBLE);
            ((FontTextView) view.findViewById(R.id.tv_clear)).setVisibility(View.VISIBLE);
            iv_picture_fake.setVisibility(View.VISIBLE);
            rlMiddleContainer.setVisibility(View.GONE);
            mulImageData.getFormFieldData().put(mulImageData.getId(), mulImageData);
            Picasso.with(context).load(uriCopress).into(ivPicture);
            Picasso.with(context).load(uriCopress).into(iv_picture_fake);
        } else {
            List<MulImageData> imageDataList = new ArrayList<>();
            if (mulImageData.getFormFieldData() != null && mulImageData.getFormFieldData().get(mulImageData.getId()) != null) {
                List<MulImageData> tempMulImageDataList = (List<MulImageData>) mulImageData.getFormFieldData().get(mulImageData.getId());
                if (tempMulImageDataList != null && !tempMulImageDataList.isEmpty()) {
                    imageDataList.addAll(tempMulImageDataList);
                }
            }
            // A new list is stored, so the list previously in the map is left unchanged.
            imageDataList.add(mulImageData);
            mulImageData.getFormFieldData().put(mulImageData.getId(), imageDataList);
            RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
            LinearLayout llReffImage = (LinearLayout) view.findViewById(R.id.ll_reff_image);
            ((FontTextView) view.findViewById(R.id.tv_clear)).setVisibility(View.VISIBLE);
            rlMiddleContainer.setVisibility(View.GONE);
            llReffImage.setVisibility(View.VISIBLE);
            buildImageContainer(imageDataList, update, mulImageData.getId(), mulImageData.getFormFieldData());
        }
    }


    /**
     * Interface methods with no role in forms: the filter methods do nothing and the date getters
     * return null.
     */
    @Override
    public void applyDateFilter(Calendar fromCalendar, Calendar toCalendar, String fromText, String toText, int position, KeyValue dateType) {

    }


    @Override
    public void applyDateFilter(Calendar fromCalendar, Calendar toCalendar, String fromText, String toText, String speedLimit, String stopageLimit, boolean isSpeedFilterApplied, boolean isStopageFilterApplied, int position, KeyValue dateType) {

    }

    @Override
    public void applyDateFilter(int i) {

    }

    /**
     * Returning null tells any caller that no from or to date is set.
     */
    @Override
    public Calendar getFromDate() {
        return null;
    }

    @Override
    public Calendar getToDate() {
        return null;
    }

    @Override
    public void clickRemove() {

    }

    /**
     * Shows the loader and runs the file step before the table step; because && short-circuits,
     * table rows are processed only after every top-level file has a URL. A started upload makes
     * this return early, and uploadSuccess continues the chain.
     */
    public void uploadS3() {
        showLoader();
        if (uploadS3Validate(formFields, false, valuesMap) && validateTableField()) {
            onFormFields.getFormFields();
        }
    }

    /**
     * After a table file upload only the tables are re-run, which starts the next pending row file
     * or finishes; after a top-level upload the whole chain runs again. A null result does
     * nothing.
     */
    @Override
    public void uploadSuccess(MulImageData mulImageData) {
        if (mulImageData != null) {
            if (mulImageData.isTable()) {
                if (validateTableField()) {
                    onFormFields.getFormFields();
                }
            } else {
                if (uploadS3Validate(formFields, false, valuesMap) && validateTableField()) {
                    onFormFields.getFormFields();
                }
            }
        }
    }

    /**
     * Closes the loader and offers a retry; retry uploads the same entry again only when it still
     * has a local uri, and declining ends the upload attempt.
     */
    @Override
    public void uploadError(final MulImageData mulImageData) {
        dismissLoader();
        if (newFragment != null) {
            newFragment.dismiss();
            newFragment = null;
        }
        newFragment = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                if (mulImageData != null && mulImageData.getUri() != null) {
                    showLoader();
                    ImagePickHelper.uploadImageTos3(context, instance, mulImageData, directory);
                }
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(context, context.getResources().getString(R.string.uploading_failed)),
                Utils.getLocaleValue(context, context.getResources().getString(R.string.uploading_again)),
                Utils.getLocaleValue(context, context.getResources().getString(R.string.retry)));
        newFragment.show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }


    /**
     * Only these three activity types have a loader; for any other host both loader methods do
     * nothing.
     */
    private void dismissLoader() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).genericLoaderClose();
        } else if (context instanceof AssetDetailActivity) {
            ((AssetDetailActivity) context).genericLoaderClose();
        } else if (context instanceof VendorDetailActivity) {
            ((VendorDetailActivity) context).genericLoaderClose();
        }
    }

    private void showLoader() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).genericLoaderStart();
        } else if (context instanceof AssetDetailActivity) {
            ((AssetDetailActivity) context).genericLoaderStart();
        } else if (context instanceof VendorDetailActivity) {
            ((VendorDetailActivity) context).genericLoaderStart();
        }
    }

    /**
     * The selection is copied into a list owned here before buildData stores it, and chips are
     * redrawn as removable.
     */
    @Override
    public void getMulSelectedData(List<String> selectedData, String id, LinkedHashMap<String, Object> linkedHashMap) {
        View view = bitView.get(id);
        FlowLayout llAddData = (FlowLayout) view.findViewById(R.id.ll_add_data);
        List<String> temp = new ArrayList<>();
        temp.addAll(selectedData);
        buildData(temp, llAddData, true, id, linkedHashMap);
    }

    /**
     * The range is shown and stored as two strings in Constants.dateFormat, wrapped in a
     * FormDateRange.
     */
    @Override
    public void applyDateFilter(Calendar startDate, Calendar endDate, String id, LinkedHashMap<String, Object> linkedHashMap) {
        View view = bitView.get(id);
        FontTextView tvDateRange = (FontTextView) view.findViewById(R.id.tv_date_range);
        String strStartDate = Constants.dateFormat.format(startDate.getTimeInMillis());
        String strEndDate = Constants.dateFormat.format(endDate.getTimeInMillis());
        tvDateRange.setText(String.valueOf(strStartDate + " - " + strEndDate));
        tvDateRange.setTextColor(Color.BLACK);
        linkedHashMap.put(id, new FormDateRange(strStartDate, strEndDate));
    }

    /**
     * For each form or form_table field in order, turns every stored row into a map of strings and
     * writes the rows as one JSON array into valuesMap; two rows give "[{...},{...}]". The first
     * failing row stops everything, and tables with no rows write nothing.
     */
    private boolean validateTableField() {
        if (tableMapStore == null || tableMapStore.isEmpty()) {
            return true;
        }
        boolean res = true;
        if (formFields == null || formFields.isEmpty()) {
            return res;
        }
        for (AddFormField addFormField : formFields) {
            if (res) {
                if (addFormField.getType().equals("form") || addFormField.getType().equals("form_table")) {
                    LinkedHashMap<String, List<AddFormField>> tableMap = tableMapStore.get(addFormField.getId());
                    List<HashMap<String, String>> stringHashMapList = new ArrayList<>();
                    if (tableMap != null && !tableMap.isEmpty()) {
                        for (Map.Entry<String, List<AddFormField>> entry : tableMap.entrySet()) {
                            List<AddFormField> addFormFieldList = entry.getValue();
                            HashMap<String, String> stringHashMap = new HashMap<>();
                            res = validateTableRow(addFormFieldList, stringHashMap, addFormField);
                            if (res) {
                                stringHashMapList.add(stringHashMap);
                            } else {
                                return res;
                            }
                        }
                    }
                    if (!res) {
                        return res;
                    }
                    if (!stringHashMapList.isEmpty()) {
                        valuesMap.put(addFormField.getId(), new Gson().toJson(stringHashMapList));
                    }
                }
            } else {
                return res;
            }
        }
        return res;
    }

    /**
     * Copies a row's stored values into stringMap without mandatory checks, since validateTable
     * already ran them. List options follow their conditional fields, entity kinds store the
     * KeyValue label, and geo stores latitude and longitude JSON.
     */
    private boolean validateTableRow(List<AddFormField> addFormFields, Map<String, String> stringMap, AddFormField addFormField1) {
        if (addFormFields == null || addFormFields.isEmpty()) {
            return true;
        }
        boolean res = true;
        for (AddFormField addFormField : addFormFields) {
            if (addFormField.getType().equals("list") || addFormField.getType().equals("date") || addFormField.getType().equals("date_time") ||
                    addFormField.getType().equals("time") || addFormField.getType().equals("day") || addFormField.getType().equals("text") ||
                    addFormField.getType().equals("mobile") || addFormField.getType().equals("number") || addFormField.getType().equals("email") ||
                    addFormField.getType().equals("boolean_type") || addFormField.getType().equals("textarea") || addFormField.getType().equals("rating")) {
                if (addFormField.getValue() != null) {
                    stringMap.put(addFormField.getId(), addFormField.getValue());
                    if (addFormField.getType().equals("list")) {
                        if (addFormField.getConditions() != null && addFormField.getConditions().get(addFormField.getValue()) != null) {
                            res = validateTableRow(addFormField.getConditions().get(addFormField.getValue()), stringMap, addFormField1);
                            if (!res) {
                                return res;
                            }
                        }
                    }
                }
            } else if (addFormField.getType().equals("multiple_selection")) {
                if (addFormField.getValues() != null) {
                    stringMap.put(addFormField.getId(), String.valueOf(new Gson().toJson(addFormField.getValues())));
                }
            } else if (addFormField.getType().equals("date_range")) {
                if (addFormField.getRange() != null) {
                    stringMap.put(addFormField.getId(), String.valueOf(new Gson().toJson(addFormField.getRange())));
                }
            } else if (addFormField.getType().equals("employee") || addFormField.getType().equals("emp_customer")
                    || addFormField.getType().equals("entity")) {
                if (addFormField.getValue() != null) {
                    KeyValue keyValue = new Gson().fromJson(addFormField.getValue(), KeyValue.class);
                    if (keyValue != null) {
                        stringMap.put(addFormField.getId(), keyValue.getValue());
                    }
                }
            } else if (addFormField.getType().equals("geo")) {
                if (addFormField.getGeoData() != null) {
                    stringMap.put(addFormField.getId(), new Gson().toJson(new GeoLatLng(addFormField.getGeoData().getLat(), addFormField.getGeoData().getLng())));
                }
            } else if (addFormField.getType().equals("picture") || addFormField.getType().equals("signature")
                    || addFormField.getType().equals("sound") || addFormField.getType().equals("pictures")
                    || addFormField.getType().equals("doc")) {
                // Media fields hand the whole row to uploadS3Validate in table mode, which may
                // start an upload and return false to pause this step.
                res = uploadS3Validate(addFormFields, true, stringMap);
                if (!res) {
                    return res;
                }
            }
        }
        return res;
    }

    /**
     * Opens the employee, customer or entity picker for a field; the previous picker is dismissed
     * first.
     */
    private void showFieldSelectDialog(AddFormField addFormField, LinkedHashMap<String, Object> linkedHashMap) {
        if (fieldSelectListDialog != null) {
            fieldSelectListDialog.dismiss();
            fieldSelectListDialog = null;
        }
        fieldSelectListDialog = new FieldSelectListDialog(context, instance, addFormField, linkedHashMap);
        fieldSelectListDialog.show();
    }

    /**
     * Writes the pick into the given map and shows its label; nothing happens when no view was
     * registered for the id.
     */
    @Override
    public void getEmployeeAndCustomer(KeyValue keyValue, String id, LinkedHashMap<String, Object> linkedHashMap) {
        View view = bitView.get(id);
        if (view != null) {
            FontTextView tvRightText = (FontTextView) view.findViewById(R.id.tv_right_text);
            linkedHashMap.put(id, keyValue);
            tvRightText.setText(keyValue.getValue());
            tvRightText.setTextColor(Color.BLACK);
        }
    }

    /**
     * Same as clearImageMultiple for documents: after confirmation the list is emptied in place
     * and the icons redrawn.
     */
    private void clearPDFMultiple(final String id, final boolean isEditable, final LinkedHashMap<String, Object> linkedHashMap) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                List<MulImageData> temp = (List<MulImageData>) linkedHashMap.get(id);
                temp.clear();
                linkedHashMap.put(id, temp);
                buildDocContainer(temp, isEditable, id, linkedHashMap);
            }

            @Override
            public void onNo() {
            }
        }, Utils.getLocaleValue(context, context.getResources().getString(R.string.are_sure)),
                Utils.getLocaleValue(context, context.getResources().getString(R.string.delete_confirm)), null)
                .show(context.getSupportFragmentManager(), Utils.getLocaleValue(context, context.getResources().getString(R.string.confirm)));
    }

    /**
     * Redraws a doc field's list with a document icon per entry; deletion matches entries by url,
     * or by uri when the url is null, like buildImageContainer, and tapping an icon opens showPDF.
     */
    private void buildDocContainer(List<MulImageData> mulImageDataList, final boolean isEditable, final String id, final LinkedHashMap<String, Object> linkedHashMap) {
        View view = bitView.get(id);
        FontTextView tvClear = (FontTextView) view.findViewById(R.id.tv_clear);
        RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
        LinearLayout llParentImages = (LinearLayout) view.findViewById(R.id.ll_parent_images);
        LinearLayout llReffImage = (LinearLayout) view.findViewById(R.id.ll_reff_image);
        LinearLayout llAddImage = (LinearLayout) view.findViewById(R.id.ll_add_image);
        llParentImages.removeAllViews();
        if (mulImageDataList != null && !mulImageDataList.isEmpty()) {
            for (final MulImageData mulImageData : mulImageDataList) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 0, 20, 0);
                View view1 = LayoutInflater.from(context).inflate(R.layout.item_upload, null);
                final ImageView ivDelete = (ImageView) view1.findViewById(R.id.iv_delete);
                final ProgressBar progressBar = (ProgressBar) view1.findViewById(R.id.progressbar);
                final ImageView ivUploadedFile = (ImageView) view1.findViewById(R.id.iv_uploaded_file);
                RelativeLayout rlUploadImage = (RelativeLayout) view1.findViewById(R.id.rl_upload_image);
                rlUploadImage.setBackground(Utils.getSelectorDrawable(getColor(isEditable)));
                ivUploadedFile.setImageResource(R.drawable.icon_doc_add);
                ivDelete.setColorFilter(Color.parseColor("#FF0000"));

                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (linkedHashMap.get(mulImageData.getId()) != null) {
                            List<MulImageData> mulImageDataList1 = (List<MulImageData>) linkedHashMap.get(mulImageData.getId());
                            if (mulImageDataList1 != null && !mulImageDataList1.isEmpty()) {
                                List<MulImageData> tempMulImageDataList = new ArrayList<>();
                                for (MulImageData mulImageData1 : mulImageDataList1) {
                                    if (mulImageData1.getUrl() != null) {
                                        if (!mulImageData1.getUrl().equals(mulImageData.getUrl())) {
                                            tempMulImageDataList.add(mulImageData1);
                                        }
                                    } else {
                                        if (mulImageData1.getUri() != null && !mulImageData1.getUri().equals(mulImageData.getUri())) {
                                            tempMulImageDataList.add(mulImageData1);
                                        }
                                    }
                                }
                                linkedHashMap.put(mulImageData.getId(), tempMulImageDataList);
                                buildDocContainer(tempMulImageDataList, isEditable, id, linkedHashMap);
                            }
                        }

                    }
                });
                ivUploadedFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPDF(mulImageData);
                    }
                });
                tvClear.setVisibility(View.VISIBLE);
                llReffImage.setVisibility(View.VISIBLE);
                if (!isEditable) {
                    ivDelete.setVisibility(View.GONE);
                    tvClear.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    llAddImage.setVisibility(View.GONE);
                }
                rlMiddleContainer.setVisibility(View.GONE);
                llParentImages.addView(view1, layoutParams);
            }
        } else {
            rlMiddleContainer.setVisibility(View.VISIBLE);
            llReffImage.setVisibility(View.GONE);
            tvClear.setVisibility(View.GONE);
        }
    }


    /**
     * A local uri is opened with its media type, or "application/pdf" when none was recorded, and
     * read permission is granted; a url alone is opened without a type. Starting the view throws
     * ActivityNotFoundException when no installed app handles it.
     */
    private void showPDF(MulImageData mulImageData) {
        if (mulImageData != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            if (mulImageData.getUrl() != null && mulImageData.getUri() != null) {

                intent.setDataAndType(Uri.parse(mulImageData.getUri().toString()), mulImageData.getMediaType() != null ? mulImageData.getMediaType() : "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else if (mulImageData.getUrl() != null && mulImageData.getUri() == null) {
                intent.setData(Uri.parse(mulImageData.getUrl()));


            } else if (mulImageData.getUrl() == null && mulImageData.getUri() != null) {
                intent.setDataAndType(Uri.parse(mulImageData.getUri().toString()), mulImageData.getMediaType() != null ? mulImageData.getMediaType() : "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            }
            context.startActivity(intent);
        }
    }


    /**
     * Document result: resolves a file path, records the uri, path and media type, appends the
     * entry to a copy of the field's list and redraws. Any exception shows a toast; the map is
     * written only near the end, so a failure earlier leaves the list unchanged.
     */
    @Override
    public void getDocument(MulImageData mulImageData, Intent data) {
        Uri uri = data.getData();
        try {
            String filePath = FileManager.getFilePathFromURI(context, uri);
            mulImageData.setUri(uri);
            mulImageData.setPath(filePath);

            mulImageData.setMediaType(uri != null ? getMimeType(uri, mulImageData) : null);

            mulImageData.setActionType(2);
            View view = bitView.get(mulImageData.getId());
            List<MulImageData> imageDataList = new ArrayList<>();
            if (mulImageData.getFormFieldData() != null && mulImageData.getFormFieldData().get(mulImageData.getId()) != null) {
                List<MulImageData> tempMulImageDataList = (List<MulImageData>) mulImageData.getFormFieldData().get(mulImageData.getId());
                if (tempMulImageDataList != null && !tempMulImageDataList.isEmpty()) {
                    imageDataList.addAll(tempMulImageDataList);
                }
            }
            imageDataList.add(mulImageData);
            mulImageData.getFormFieldData().put(mulImageData.getId(), imageDataList);
            RelativeLayout rlMiddleContainer = (RelativeLayout) view.findViewById(R.id.rl_middle_container);
            LinearLayout llReffImage = (LinearLayout) view.findViewById(R.id.ll_reff_image);
            ((FontTextView) view.findViewById(R.id.tv_clear)).setVisibility(View.VISIBLE);
            rlMiddleContainer.setVisibility(View.GONE);
            llReffImage.setVisibility(View.VISIBLE);
            buildDocContainer(imageDataList, update, mulImageData.getId(), mulImageData.getFormFieldData());
        } catch (Exception e) {
            GenericToast.getInstance(context).show("Some issue while reading file.. Please try again", Toast.LENGTH_SHORT);
        }
    }

    /**
     * The extension from the uri text is saved on the entry as returned, and the lowercased form
     * is looked up; "report.PDF" gives "application/pdf". An unknown extension gives null, so
     * showPDF falls back to "application/pdf".
     */
    private String getMimeType(Uri uri, MulImageData mulImageData) {
        String mimeType;
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        mulImageData.setExt(extension);
        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        return mimeType;
    }

}
