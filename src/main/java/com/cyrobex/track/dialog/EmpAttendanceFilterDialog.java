/*
 * Collects an optional date range and a set of employees, then hands them to an OnFilterData
 * callback when Apply is pressed. The constructor copies the incoming dates and selection, and
 * onCreate inflates the layout, starts an API load of EMPLOYEE assets through process, and wires
 * the close, apply, date and add-employee controls. The two date pickers limit each other through
 * the shared fromDate and toDate calendars, and type 0 also caps dates at the current time. The
 * employee picker reports back through selectAssetData, which redraws the chip row in buildData.
 * Removing a chip after confirmation updates selectedAssets and clears the flag on the matching
 * Asset.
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
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFilterData;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class EmpAttendanceFilterDialog extends Dialog implements APICallBack, OnSelectAssetData {
    /**
     * Reference to this dialog, passed to TrackAPIManager in process so the response reaches
     * onResponse.
     */
    private EmpAttendanceFilterDialog instance;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private OnFilterData onFilterData;
    private FontEditTextView tv_from_date, tv_to_date;
    /**
     * Set when an initial string is parsed or a date is picked; datePickerFrom uses it as the
     * upper bound and as its initial date.
     */
    private Calendar toDate;
    /**
     * Set the same way as toDate; datePickerTo uses it as the lower bound.
     */
    private Calendar fromDate;
    /**
     * The same pattern both parses the incoming strings and formats picked dates, so start_date
     * and end_date always round-trip in yyyy-MM-dd form; the fixed locale keeps the text
     * independent of the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Null or empty means the bound is unset; the value is passed unchanged to getFilterData.
     */
    private String start_date = null;
    private String end_date = null;
    private FlowLayout ll_employee;
    /**
     * Filled by onResponse; each Asset carries a selected flag that showAssetListDialog and the
     * chip removal keep in step with selectedAssets.
     */
    private List<Asset> assetList = new ArrayList<>();
    /**
     * Held so that at most one picker is open at a time.
     */
    private AssetShareListingDialog assetDialog;
    /**
     * 0 selects the attendance title and caps both pickers at now; any other value selects the
     * leave title.
     */
    private int type;
    /**
     * Keys are compared with Asset.getId() and values are shown as chip labels.
     */
    HashMap<String, String> selectedAssets = new HashMap<>();

    /**
     * The context must be a BaseActivity, because it is cast to one.
     */
    public EmpAttendanceFilterDialog(Context baseActivity, OnFilterData onFilterData, String from_date, String to_date, HashMap<String, String> selectedAssets, int type) {
        super(baseActivity);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // Window features must be requested before setContentView runs in onCreate; Android
        // rejects a feature request made after content is set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        this.baseActivity = (BaseActivity) baseActivity;
        application = (TrackApplication) (this.baseActivity).getApplication();
        this.onFilterData = onFilterData;
        // Null stays null; an empty string is kept as well, and onCreate and the Apply check treat
        // it as unset.
        if (from_date != null) {
            start_date = from_date;
        } else {
            start_date = null;
        }
        if (to_date != null) {
            end_date = to_date;
        } else {
            end_date = null;
        }
        // A non-empty map is adopted by reference, so removing a chip later also removes the entry
        // from the caller's map; a null or empty map leaves the field's own empty map in place.
        if (selectedAssets != null && selectedAssets.size() > 0) {
            this.selectedAssets = selectedAssets;
        } else {
            this.selectedAssets.clear();
        }
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_attendance_filter);
        // Starts loading all EMPLOYEE assets. Until onResponse fills assetList, it stays
        // empty, and the add button opens an empty picker.
        process(0);
        ll_employee = (FlowLayout) findViewById(R.id.ll_employee);
        FontBoldTextView tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
        ImageView iv_close = (ImageView) findViewById(R.id.iv_close);
        RelativeLayout rl_from_date = (RelativeLayout) findViewById(R.id.rl_from_date);
        tv_from_date = (FontEditTextView) findViewById(R.id.tv_from_date);
        ImageView iv_from_date = (ImageView) findViewById(R.id.iv_from_date);
        RelativeLayout rl_to_date = (RelativeLayout) findViewById(R.id.rl_to_date);
        tv_to_date = (FontEditTextView) findViewById(R.id.tv_to_date);
        ImageView iv_to_date = (ImageView) findViewById(R.id.iv_to_date);
        FontButton btn_apply = (FontButton) findViewById(R.id.btn_apply);
        ImageView iv_add_emp = (ImageView) findViewById(R.id.iv_add_emp);
        // Disabled so the text can only change through the date pickers, which keep it in the
        // expected format.
        tv_from_date.setEnabled(false);
        tv_to_date.setEnabled(false);
        iv_add_emp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (assetList != null) {
                    showAssetListDialog(assetList);
                }
            }
        });
        if (type == 0) {
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.attendance_filter)));
        } else {
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.leave_filter)));
        }
        // The string is expected in yyyy-MM-dd, the same format the pickers write, so a value
        // returned by an earlier filter parses back into fromDate.
        if (start_date != null && !start_date.isEmpty()) {
            tv_from_date.setText(start_date);
            Date date = null;
            try {
                date = dateFormat.parse(start_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            fromDate = calendar;
        }
        if (end_date != null && !end_date.isEmpty()) {
            tv_to_date.setText(end_date);
            Date date = null;
            try {
                date = dateFormat.parse(end_date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            toDate = calendar;
        }
        // Always draws the row, so an empty selection shows the placeholder text instead of an
        // empty area.
        if (selectedAssets != null) {
            buildData(selectedAssets);
        }
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        btn_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any one criterion is enough; for example, one employee with no dates passes, and
                // getFilterData receives null for both dates.
                if ((start_date != null && !start_date.isEmpty()) || (end_date != null && !end_date.isEmpty()) || (selectedAssets != null && selectedAssets.size() > 0)) {
                    onFilterData.getFilterData(start_date, end_date, selectedAssets);
                    dismiss();
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_field)), Toast.LENGTH_SHORT);
                }
            }
        });
        iv_from_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerFrom();
            }
        });
        iv_to_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerTo();
            }
        });
        // The same header colour, either bg or slider, is applied to every accent so the dialog
        // matches the configured theme.
        if (application.getConfig().getUi().isBg()) {
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_close.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_from_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_to_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_from_date.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_to_date.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_employee.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_close.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_from_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_to_date.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_from_date.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_to_date.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_employee.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
    }

    /**
     * Before opening the picker, flags are reset and then set for every asset whose id is a key in
     * selectedAssets. This only runs when the selection is non-empty, so an empty selection leaves
     * the flags as they were.
     */
    private void showAssetListDialog(List<Asset> mData) {
        if (mData != null && mData.size() > 0 && selectedAssets != null && selectedAssets.size() > 0) {
            for (Asset asset : mData) {
                if (asset.isSelectedAsset()) {
                    asset.setSelectedAsset(false);
                }
            }
            for (Asset asset : mData) {
                for (Map.Entry<String, String> entry : selectedAssets.entrySet()) {
                    if (asset.getId().equals(entry.getKey())) {
                        asset.setSelectedAsset(true);
                    }
                }
            }
        }
        if (assetDialog != null) {
            assetDialog.dismiss();
            assetDialog = null;
        }
        // Passing this as the OnSelectAssetData listener routes the picker's choice back to
        // selectAssetData.
        assetDialog = new AssetShareListingDialog(baseActivity, mData, this, 0);
        assetDialog.show();
    }

    /**
     * Opens on fromDate, or today if none is set. The maximum is toDate when one exists;
     * otherwise, for type 0 only, it is just before now.
     */
    private void datePickerFrom() {
        final Calendar c_min = Calendar.getInstance();
        if (fromDate != null) {
            c_min.setTime(fromDate.getTime());
        }
        int mYear = c_min.get(Calendar.YEAR);
        int mMonth = c_min.get(Calendar.MONTH);
        int mDay = c_min.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar localCal = Calendar.getInstance();
                // Only the date fields are replaced, so the current time of day is kept.
                // DatePicker months are zero-based, like Calendar's, so monthOfYear 2 with day 5
                // formats as yyyy-03-05.
                localCal.set(year, monthOfYear, dayOfMonth);
                tv_from_date.setText(dateFormat.format(localCal.getTime()));
                // Read back from the field, so start_date is exactly the formatted text.
                start_date = tv_from_date.getText().toString();
                fromDate = localCal;
            }
        }, mYear, mMonth, mDay);
        if (toDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(toDate.getTimeInMillis());
        } else {
            if (type == 0) {
                // One second before now still allows today but rules out any future day.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
            }
        }
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    /**
     * Opens on toDate, or today if none is set. The minimum is fromDate when one exists, and for
     * type 0 the maximum is just before now.
     */
    private void datePickerTo() {
        final Calendar c_min = Calendar.getInstance();
        if (toDate != null) {
            c_min.setTime(toDate.getTime());
        }
        int mYear = c_min.get(Calendar.YEAR);
        int mMonth = c_min.get(Calendar.MONTH);
        int mDay = c_min.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(baseActivity, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {
                Calendar localCal = Calendar.getInstance();
                localCal.set(year, monthOfYear, dayOfMonth);
                // toDate is updated before the text, so the next datePickerFrom uses it as its
                // maximum.
                toDate = localCal;
                tv_to_date.setText(dateFormat.format(localCal.getTime()));
                end_date = tv_to_date.getText().toString();
            }
        }, mYear, mMonth, mDay);
        if (fromDate != null) {
            datePickerDialog.getDatePicker().setMinDate(fromDate.getTimeInMillis());
        }
        if (type == 0) {
            datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() - 1000);
        }
        datePickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        datePickerDialog.setTitle("");
        datePickerDialog.show();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqId) {
        if (Utils.handleResponse(baseActivity, error, response, baseActivity, reqId)) {
            DeviceListResponse deviceListResponse = (DeviceListResponse) response;
            if (assetList != null) {
                // The old list is emptied before being replaced, so any reference still held to it
                // sees no stale assets; flags on the new list are set the next time the picker
                // opens.
                assetList.clear();
            }
            assetList = deviceListResponse.getData();
        }
    }

    /**
     * Logout, network-close and timeout are ignored, so assetList keeps whatever it last held.
     */
    @Override
    public void onLogOut(int reqId) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int reqId) {
        List<String> types = new ArrayList<>();
        types.add("EMPLOYEE");
        TrackAPIManager.getInstance().assetsLoadAll(instance, application.getCurrentUser(), types, reqId);
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public void selectAssetData(HashMap<String, String> selectedAssets, int type) {
        buildData(selectedAssets);
    }

    /**
     * Clears the row and adds one removable chip per entry, adopting the given map as the dialog's
     * selection; an empty map gives a single placeholder instead.
     */
    private void buildData(final HashMap<String, String> selectedAssets) {
        ll_employee.removeAllViews();
        if (selectedAssets != null && selectedAssets.size() > 0) {
            for (final Map.Entry<String, String> entry : selectedAssets.entrySet()) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_tag_title = (TextView) v.findViewById(R.id.tv_geo_title);
                tv_tag_title.setText(entry.getValue());
                // The passed map becomes the dialog's selection.
                this.selectedAssets = selectedAssets;
                ll_employee.addView(v);
                v.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // After buildData the parameter and the field normally point to
                                // the same map, so the second remove is then a no-op; removing
                                // from both keeps them equal in either case.
                                selectedAssets.remove(entry.getKey());
                                EmpAttendanceFilterDialog.this.selectedAssets.remove(entry.getKey());
                                // -----------Update selected status from list
                                if (assetList != null) {
                                    for (Asset asset : assetList) {
                                        if (asset != null && asset.getId().equals(entry.getKey())) {
                                            asset.setSelectedAsset(false);
                                        }
                                    }
                                }
                                // Redraws from the updated map; removing the last entry leads to
                                // the placeholder branch.
                                buildData(selectedAssets);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + entry.getValue() + "\"", null).show(
                                baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            // Even a null map is adopted here; the Apply check and showAssetListDialog both test
            // for null before using it.
            this.selectedAssets = selectedAssets;
            TextView tv = new TextView(baseActivity);
            tv.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_emp_select)));
            tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            // The height is 40 dp converted to pixels; at a density of 2.0 it is 80 px.
            tv.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) ((baseActivity.getResources().getDisplayMetrics().density) * 40)));
            ll_employee.addView(tv);
        }
    }
}
