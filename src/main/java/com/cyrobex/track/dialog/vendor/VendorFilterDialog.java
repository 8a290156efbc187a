/*
 * A full-screen dialog that collects vendor search criteria: ID, name and mobile text, a status, a
 * working-since date and a list of types. It is prefilled from the VendorFilter passed to the
 * constructor, if there is one. Tapping apply builds a new VendorFilter from the current inputs,
 * hands it to the OnVendorFilter callback and dismisses the dialog. typeList is shared state
 * changed by three paths: the chip remove buttons, the type-picker callback getType, and clear.
 * workingSinceCal is set only by getDate and by prefill. The prefill runs at the end of onCreate
 * because it needs the views bound and statusList built.
 */
package com.cyrobex.track.dialog.vendor;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.listeners.OnDate;
import com.cyrobex.track.api.listeners.OnDomesticType;
import com.cyrobex.track.api.listeners.OnVendorFilter;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.Constants;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.vendor.VendorFilter;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class VendorFilterDialog extends Dialog implements View.OnClickListener, OnDate, OnDomesticType {

    private FontEditTextView et_id_search, et_name_search, et_mobile_search;
    private Spinner spn_status;
    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Passed as the OnDate and OnDomesticType target, so the date picker and the type picker call
     * back into getDate and getType on this dialog.
     */
    private VendorFilterDialog instance = this;
    private FontTextView tv_working_since_date;
    private FlowLayout flow_group_type;
    private List<KeyValue> typeList, statusList;
    private Calendar workingSinceCal;
    private OnVendorFilter onVendorFilter;
    private VendorFilter vendorFilter;

    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException. requestFeature
     * has to run here, before onCreate calls setContentView, because Android rejects window
     * features once content has been added.
     */
    public VendorFilterDialog(@NonNull Context context, OnVendorFilter onVendorFilter, VendorFilter vendorFilter) {
        super(context, R.style.full_screen_dialog);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        typeList = new ArrayList<>();
        this.onVendorFilter = onVendorFilter;
        this.vendorFilter = vendorFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_vendor_filter);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        et_id_search = (FontEditTextView) findViewById(R.id.et_id_search);
        et_name_search = (FontEditTextView) findViewById(R.id.et_name_search);
        et_mobile_search = (FontEditTextView) findViewById(R.id.et_mobile_search);
        spn_status = (Spinner) findViewById(R.id.spn_status);
        RelativeLayout rl_working_since_date = (RelativeLayout) findViewById(R.id.rl_working_since_date);
        rl_working_since_date.setOnClickListener(this);
        tv_working_since_date = (FontTextView) findViewById(R.id.tv_working_since_date);

        ImageView iv_add_type = (ImageView) findViewById(R.id.iv_add_type);
        iv_add_type.setOnClickListener(this);
        flow_group_type = (FlowLayout) findViewById(R.id.flow_group_type);

        FontLightTextView tv_apply = (FontLightTextView) findViewById(R.id.tv_apply);
        tv_apply.setOnClickListener(this);
        FontLightTextView tv_clear = (FontLightTextView) findViewById(R.id.tv_clear);
        tv_clear.setOnClickListener(this);

        statusList = new ArrayList<>();
        // Index 0 is a prompt entry with a null key, so "no status chosen" is still a KeyValue
        // object rather than null when apply reads it by spinner position.
        statusList.add(new KeyValue(null, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_status))));
        statusList.add(new KeyValue("BANNED", "Banned"));
        statusList.add(new KeyValue("ACTIVE", "Active"));

        // The adapter gets its own copy of statusList in the same order, so spinner positions
        // still index statusList directly in onClick.
        ObjectSpinnerAdapter stateSpinnerAdapter = new ObjectSpinnerAdapter(new ArrayList<>(statusList), baseActivity, 5);
        spn_status.setAdapter(stateSpinnerAdapter);
        stateSpinnerAdapter.notifyDataSetChanged();

        // With an empty list this shows the "no vendor type added" placeholder until prefill or
        // the type picker supplies entries.
        refreshTypeData(typeList);

        if (vendorFilter != null) {
            autoFillData();
        }
    }

    /**
     * Copies each non-empty field of the incoming filter into its widget and puts the cursor at
     * the end of the text. Status is matched by key: for example, key "ACTIVE" selects index 2. A
     * null key never matches, so the spinner stays on the prompt.
     */
    private void autoFillData() {
        if (Utils.isNotEmpty(vendorFilter.getSearchId())) {
            et_id_search.setText(vendorFilter.getSearchId());
            et_id_search.setSelection(et_id_search.getText().length());
        }
        if (Utils.isNotEmpty(vendorFilter.getSearchName())) {
            et_name_search.setText(vendorFilter.getSearchName());
            et_name_search.setSelection(et_name_search.getText().length());
        }
        if (Utils.isNotEmpty(vendorFilter.getSearchMobile())) {
            et_mobile_search.setText(vendorFilter.getSearchMobile());
            et_mobile_search.setSelection(et_mobile_search.getText().length());
        }
        if (vendorFilter.getStatus() != null && statusList != null) {
            int index = 0;
            for (KeyValue keyValue : statusList) {
                if ((vendorFilter.getStatus().getKey() != null && keyValue.getKey() != null) && (vendorFilter.getStatus().getKey().equals(keyValue.getKey()))) {
                    spn_status.setSelection(index);
                }
                index++;
            }
        }
        if (vendorFilter.getWorkingSince() != null) {
            workingSinceCal = Calendar.getInstance();
            // Stored so the date picker opens on the saved date and apply writes it back unchanged
            // if the user does not pick another.
            workingSinceCal.setTimeInMillis(vendorFilter.getWorkingSince());
            tv_working_since_date.setText(Constants.dateFormat.format(vendorFilter.getWorkingSince()));
            tv_working_since_date.setTextColor(Color.BLACK);
        }
        if (vendorFilter.getTypes() != null) {
            // Appends to typeList, which is still empty on first creation, then redraws the chips.
            typeList.addAll(vendorFilter.getTypes());
            refreshTypeData(typeList);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_clear) {
            // Clear only resets the inputs; the callback is not called, so the caller keeps its
            // old filter until apply is pressed.
            vendorFilter = null;
            et_id_search.setText("");
            et_name_search.setText("");
            et_mobile_search.setText("");
            spn_status.setSelection(0);
            typeList.clear();
            refreshTypeData(typeList);

            workingSinceCal = null;
            tv_working_since_date.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)));
            tv_working_since_date.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else if (id == R.id.tv_apply) {
            if (onVendorFilter != null) {
                // The spinner position indexes statusList, so the prompt entry yields a status
                // with a null key. The same typeList instance is handed to the new filter.
                vendorFilter = new VendorFilter(et_id_search.getText().toString().trim(), et_name_search.getText().toString().trim(), et_mobile_search.getText().toString().trim(), typeList, statusList.get(spn_status.getSelectedItemPosition()));
                // workingSince is set only when a date was picked or prefilled; after clear it is
                // left unset.
                if (workingSinceCal != null) {
                    vendorFilter.setWorkingSince(workingSinceCal.getTimeInMillis());
                }
                onVendorFilter.vendorFilter(vendorFilter);
                dismiss();
            }
        } else if (id == R.id.rl_working_since_date) {
            Utils.getDatePicker(workingSinceCal, baseActivity, instance, true, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_date)), null);
        } else if (id == R.id.iv_add_type) {
            baseActivity.showDomesticTypeDialog(instance, typeList);
        }
    }

    /**
     * Rebuilds the type area from scratch each time, so the chips always mirror the list. There is
     * one chip per entry, and each remove button deletes its own KeyValue (the first equal one)
     * and redraws.
     */
    private void refreshTypeData(List<KeyValue> addedTypeList) {
        flow_group_type.removeAllViews();
        FlowLayout.LayoutParams layoutParams;
        if (addedTypeList.size() > 0) {
            List<KeyValue> sortedList = new ArrayList<>();
            sortedList.addAll(addedTypeList);
            for (KeyValue keyValue : sortedList) {
                // Inflated without a parent, so the FlowLayout applies its own default layout
                // params when the chip is added.
                View viewDummy = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView textView = (TextView) viewDummy.findViewById(R.id.tv_geo_title);
                textView.setText(keyValue.getValue());
                flow_group_type.addView(viewDummy);
                viewDummy.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        typeList.remove(keyValue);
                        refreshTypeData(typeList);
                    }
                });
            }
        } else {
            FontTextView fontTextView = new FontTextView(baseActivity);
            fontTextView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_vendor_type_added)));
            fontTextView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            fontTextView.setGravity(Gravity.CENTER);
            fontTextView.setTextSize(15);
            fontTextView.setPadding(13, 3, 3, 3);
            // The height is 40 dp converted to pixels. At density 2.0 that gives 80 px, while the
            // padding values are raw pixels.
            layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            fontTextView.setLayoutParams(layoutParams);
            flow_group_type.addView(fontTextView);
        }
    }

    /**
     * Replaces the whole selection with what the type picker returns instead of merging with it.
     */
    @Override
    public void getType(List<KeyValue> selectedList) {
        typeList.clear();
        typeList.addAll(selectedList);
        refreshTypeData(typeList);
    }

    /**
     * The picker's formatted string is not used; the label is reformatted with
     * Constants.dateFormat so it matches the prefill display.
     */
    @Override
    public void getDate(Calendar calendar, String date) {
        workingSinceCal = calendar;
        tv_working_since_date.setText(Constants.dateFormat.format(calendar.getTimeInMillis()));
        tv_working_since_date.setTextColor(Color.BLACK);
    }
}
