/*
 * Lets the user pick a report type and then one of that type's sub types from two spinners, and
 * hands the choice to an OnReportFilter callback. Types come from the application's loaded
 * response. Both lists keep a placeholder at index 0 that means no filter. Choosing a type
 * rebuilds the sub type list and its adapter. A type and sub type passed to the constructor are
 * restored by selecting the type first and, after a short delay, the matching sub type. Apply maps
 * spinner positions back to list entries and needs at least one real choice.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnReportFilter;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ReportConfig;
import com.cyrobex.track.model.ReportSubType;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

public class ReportFilterDialog extends Dialog {

    /**
     * Receives the chosen type and sub type. Either can be null when its placeholder is left
     * selected.
     */
    private OnReportFilter onReportFilter;
    private TrackApplication application;
    private BaseActivity baseActivity;

    /**
     * Index 0 is always the placeholder, so spinner positions line up with this list's indexes.
     */
    private List<ReportConfig> reportTypeList = new ArrayList<>();
    /**
     * Cleared and refilled each time a type is selected, with the placeholder put back at index 0
     * first.
     */
    private List<ReportSubType> reportSubTypeList = new ArrayList<>();

    /**
     * On entry these hold the selections to restore. Apply overwrites them with the new choice, or
     * with null for a placeholder.
     */
    private ReportConfig type;
    private ReportSubType subType;
    private TypeSpinnerAdapter spn_sub_type_adp;

    public ReportFilterDialog(Context context, OnReportFilter onReportFilter, ReportConfig type, ReportSubType subType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity. Any other context makes this cast throw.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onReportFilter = onReportFilter;
        this.type = type;
        this.subType = subType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_report_filter);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        final Spinner spn_type = (Spinner) findViewById(R.id.spn_type);
        final Spinner spn_sub_type = (Spinner) findViewById(R.id.spn_sub_type);
        FontButton btn_view = (FontButton) findViewById(R.id.btn_apply);
        // The spinner backgrounds use the header background color when the UI config flags it, and
        // the slider color otherwise.
        if (application.getConfig().getUi().isBg()) {
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            spn_sub_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            spn_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            spn_sub_type.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // This placeholder sits at position 0. Apply treats position 0 as no type filter.
        reportTypeList.add(new ReportConfig("SELECT TYPE", "Select Type", null));
        // The loaded types are added only when the response and its type list exist and are
        // non-empty. Otherwise only the placeholder is offered.
        if (application.getResponse() != null && application.getResponse().getType() != null && application.getResponse().getType().size() > 0) {
            reportTypeList.addAll(application.getResponse().getType());
        }

        findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

//        Default spinner (Type & Sub Type) values

        TypeSpinnerAdapter spn_type_adp = new TypeSpinnerAdapter(new ArrayList<Object>(reportTypeList), 0);
        spn_type.setAdapter(spn_type_adp);
        spn_type_adp.notifyDataSetChanged();

        // Until a type is chosen, the sub type spinner holds only its placeholder.
        reportSubTypeList.add(new ReportSubType(null, "SELECT SUB TYPE", "Select Sub Type"));
        spn_sub_type_adp = new TypeSpinnerAdapter(new ArrayList<Object>(reportSubTypeList), 1);
        spn_sub_type.setAdapter(spn_sub_type_adp);
        spn_sub_type_adp.notifyDataSetChanged();

        // Counts entries in the same order as the adapter. If the saved type matches the third
        // loaded type, position ends at 3, because the placeholder holds 0.
        int position = 0;

        if (type != null && reportTypeList.size() > 0) {
            for (ReportConfig reportTypeConfig : reportTypeList) {
                if (type.getKey().equals(reportTypeConfig.getKey())) {
                    spn_type.setSelection(position);

                    // Wait for the sub type list to be rebuilt before restoring its selection
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This runs 200 ms after the type selection. By then the type listener
                            // should have refilled reportSubTypeList for the restored type. The
                            // sub type index is then found the same way, with the placeholder at
                            // 0.
                            if (subType != null && reportSubTypeList.size() > 0) {
                                int subPosition = 0;
                                for (ReportSubType reportSubType : reportSubTypeList) {
                                    if (subType.getKey().equals(reportSubType.getKey())) {
                                        spn_sub_type.setSelection(subPosition);
                                        break;
                                    }
                                    subPosition++;
                                }
                            }
                        }
                    }, 200);

                    break;
                }
                position++;
            }
        }

        // The listener is attached after the initial setSelection. The restored type still reaches
        // it when the spinner reports its selection.
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ReportConfig reportConfig = (ReportConfig) parent.getItemAtPosition(position);

                // The sub type selection goes back to the placeholder before its data is replaced.
                // A sub type from the previous type never stays selected.
                spn_sub_type.setSelection(0);
                reportSubTypeList.clear();
                reportSubTypeList.add(new ReportSubType(null, "SELECT SUB TYPE", "Select Sub Type"));
                // A type without sub types leaves only the placeholder, so the sub type filter can
                // only be empty.
                if (reportConfig != null && reportConfig.getSubType() != null) {
                    reportSubTypeList.addAll(reportConfig.getSubType());
                }
                // A fresh adapter over a copy of the list replaces the old one. The adapter's
                // items match reportSubTypeList in order, which Apply relies on when it indexes
                // that list.
                spn_sub_type_adp = new TypeSpinnerAdapter(new ArrayList<Object>(reportSubTypeList), 1);
                spn_sub_type.setAdapter(spn_sub_type_adp);
                spn_sub_type_adp.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btn_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the placeholder and becomes null. Any other position indexes
                // reportTypeList directly, because the adapter was built from it in the same
                // order.
                if (spn_type.getSelectedItemPosition() == 0 || reportTypeList.size() <= 0) {
                    type = null;
                } else {
                    type = reportTypeList.get(spn_type.getSelectedItemPosition());
                }

                if (spn_sub_type.getSelectedItemPosition() == 0 || reportSubTypeList.size() <= 0) {
                    subType = null;
                } else {
                    subType = reportSubTypeList.get(spn_sub_type.getSelectedItemPosition());
                }

                // With both placeholders selected, a toast asks for a filter and the dialog stays
                // open. Selecting a type alone calls back with that type and a null sub type.
                if (spn_type.getSelectedItemPosition() == 0 && spn_sub_type.getSelectedItemPosition() == 0) {
                    GenericToast.getInstance(baseActivity).show("Please select min one filter", Toast.LENGTH_SHORT);
                } else {
                    // Without a callback the dialog stays open, though type and subType have
                    // already been updated above.
                    if (onReportFilter != null) {
                        onReportFilter.getFilterData(type, subType);
                        dismiss();
                    }
                }
            }
        });
    }

    /**
     * Renders one spinner's items. Mode 0 treats items as ReportConfig and mode 1 as
     * ReportSubType. Any other mode leaves the text empty.
     */
    public class TypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<Object> spinnerData;

        /**
         * Selects which model class the items are cast to. It shadows the dialog's type field
         * inside this class.
         */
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
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built on every call and convertView is not reused.
            TextView tv = new TextView(baseActivity);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            tv.setTextSize(15);
            tv.setGravity(Gravity.LEFT);
            if (type == 0) {
                ReportConfig reportConfig = (ReportConfig) getItem(position);
                tv.setText(reportConfig.getName());
            } else if (type == 1) {
                ReportSubType reportSubType = (ReportSubType) getItem(position);
                tv.setText(reportSubType.getName());
            }
            // Position 0 is the placeholder, so it is drawn in the hint color to set it apart from
            // real entries.
            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            tv.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return tv;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TextView tv = new TextView(baseActivity);
            tv.setGravity(Gravity.LEFT);
            tv.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            tv.setTextSize(15);
            // The closed spinner shows a down-arrow drawable on the right of the text. Drop-down
            // rows do not.
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            if (type == 0) {
                ReportConfig reportConfig = (ReportConfig) getItem(position);
                tv.setText(reportConfig.getName());
            } else if (type == 1) {
                ReportSubType reportSubType = (ReportSubType) getItem(position);
                tv.setText(reportSubType.getName());
            }
            if (position == 0) {
                tv.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                tv.setTextColor(Color.BLACK);
            }
            return tv;
        }
    }

}
