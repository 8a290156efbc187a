/*
 * Shows a list of strings with check marks so the user can pick several of them for one form
 * field. The constructor fills the selection list IncludeIds from the list stored in formFieldData
 * under identifier. Tapping a row in DataListAdaptor toggles that value and redraws the list. The
 * done icon hands IncludeIds, identifier and formFieldData back through OnFomMulData and then
 * dismisses the dialog. With a null or empty data list only the error layout is shown, and the
 * done icon keeps its layout visibility.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FormMultipleDataDialog extends GenericDialog {

    private FormMultipleDataDialog instance = this;
    private TrackApplication application;
    private BaseActivity baseActivity;
    /**
     * The options shown in the list. The constructor replaces this with its argument, which may be
     * null.
     */
    private List<String> data = new ArrayList<>();
    /**
     * The selected values, compared by string equality. It is a new list, so toggling rows does
     * not change the list stored inside formFieldData.
     */
    private List<String> IncludeIds = new ArrayList<>();
    private OnFomMulData onFomMulData;
    private LinkedHashMap<String, Object> formFieldData;
    private String identifier;

    public FormMultipleDataDialog(Context context, List<String> data, LinkedHashMap<String, Object> formFieldData, OnFomMulData onFomMulData, String identifier) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity, or this cast throws ClassCastException.
        this.baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.data = data;
        this.onFomMulData = onFomMulData;
        IncludeIds = new ArrayList<>();
        // The value stored under identifier must be a List. The cast is unchecked, so elements
        // that are not strings fail only when they are read as strings.
        if(formFieldData != null && identifier != null && formFieldData.get(identifier) != null) {
            List<String> selectedValues = (List<String>) formFieldData.get(identifier);
            if(selectedValues != null && !selectedValues.isEmpty()) {
                IncludeIds.addAll(selectedValues);
            }
        }
        this.formFieldData = formFieldData;
        this.identifier = identifier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_form_mul_data);

        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        ImageView search_clear = (ImageView) findViewById(R.id.iv_done);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);

        TextView header_title = (TextView) findViewById(R.id.title);
        header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_element)));

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        View header_home_logo = findViewById(R.id.header_home_logo);
        // Closing from the header logo does not call onFomMulData, so the caller never receives
        // the toggles made in this dialog.
        header_home_logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        View error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        TextView error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        ProgressBar pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView lv_data = (ListView) findViewById(R.id.lv_data);
        // Only a non-empty data list shows the rows and the done icon.
        if (data != null && data.size() > 0) {
            search_clear.setVisibility(View.VISIBLE);
            pb_loader.setVisibility(View.GONE);
            lv_data.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);

            // The adapter reads data and IncludeIds from the dialog directly, so a change to
            // IncludeIds appears after notifyDataSetChanged.
            lv_data.setAdapter(new DataListAdaptor());
        } else {
            pb_loader.setVisibility(View.GONE);
            lv_data.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
        }
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        search_clear.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        search_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback the tap does nothing and the dialog stays open.
                if (onFomMulData != null) {
                    onFomMulData.getMulSelectedData(IncludeIds, identifier, formFieldData);
                    dismiss();
                }
            }
        });
    }


    public class DataListAdaptor extends BaseAdapter {

        /**
         * This field is shared and overwritten on each getView call. Each row keeps its own holder
         * in the view's tag.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            String categoryData = getItem(i);
            // A recycled convertView is reused with its stored holder. Only new rows are inflated.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.title.setText(categoryData);
            // The mark comes from membership in IncludeIds. Duplicate strings in data therefore
            // show the same mark and toggle together.
            if (IncludeIds != null && IncludeIds.size() > 0) {
                if (IncludeIds.contains(categoryData))
                    holder.icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
                else
                    holder.icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            } else {
                holder.icon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }
            // A new listener is attached on every bind and captures this position's value, so a
            // recycled row toggles the value it currently shows.
            holder.container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Both branches add a value that is absent, and remove takes out its first
                    // occurrence. For example, with ["A"] selected, tapping B gives ["A","B"] and
                    // tapping A gives ["B"].
                    if (IncludeIds != null && IncludeIds.size() > 0) {
                        if (IncludeIds.contains(categoryData)) {
                            IncludeIds.remove(categoryData);
                        } else {
                            IncludeIds.add(categoryData);
                        }
                    } else {
                        IncludeIds.add(categoryData);
                    }
                    // Redraws the visible rows so their marks follow the new state of IncludeIds.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class InfoHolder {
            RelativeLayout container;
            FontTextView title;
            ImageView icon;
        }
    }
}
