/*
 * Shows a checklist dialog of the visitor entry statuses from the customer config so the user can
 * pick which ones to filter by. The constructor first clears every status's selected flag and then
 * sets it again for each status whose key appears in the incoming items, so earlier picks show as
 * ticked. Rows are built in filterView and rebuilt in full on every tap, so a row's icon always
 * follows its item's selected flag. Apply gathers the selected statuses from statusData and hands
 * them to the OnVisitorFilter listener.
 */
package com.cyrobex.track.dialog.visitor;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnVisitorFilter;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The context given to the constructor must be a BaseActivity, because it is cast to one for
 * resources, inflation and the application config.
 */
public class VisitorStatusDialog extends Dialog {


    private TrackApplication application;
    private BaseActivity baseActivity;
    private OnVisitorFilter onVisitorFilter;
    /**
     * Holds the same KeyValue objects as the config's status list, so toggling a row changes the
     * selected flag on the config entries too.
     */
    private List<KeyValue> statusData;

    public VisitorStatusDialog(@NonNull Context context, List<KeyValue> items, OnVisitorFilter onVisitorFilter) {
        super(context);
        // requestFeature has to run before any content is set, which is why it sits in the
        // constructor ahead of setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        statusData = new ArrayList<>();
        // Selection lives on the shared config objects, so flags left over from an earlier dialog
        // are cleared before the incoming picks are applied.
        for (KeyValue keyValue : application.getConfig().getCustomer().getVisitorEntryStatus()) {
            keyValue.setSelected(false);
        }
        statusData.addAll(application.getConfig().getCustomer().getVisitorEntryStatus());
        this.onVisitorFilter = onVisitorFilter;
        // For each incoming item, the first status with an equal key is marked and the search
        // stops there. Items with no matching key are ignored, and a null or empty list leaves
        // everything unselected.
        if (items != null && !items.isEmpty() && !statusData.isEmpty()) {
            for (KeyValue keyValue : items) {
                for (KeyValue keyVal : statusData) {
                    if (keyValue.getKey().equals(keyVal.getKey())) {
                        keyVal.setSelected(true);
                        break;
                    }
                }
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_alert_filter);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout filterLayout = (LinearLayout) findViewById(R.id.ll_filter);
        FontLightTextView apply = (FontLightTextView) findViewById(R.id.tv_apply);
        FontLightTextView clear = (FontLightTextView) findViewById(R.id.tv_clear);
        filterView(statusData, filterLayout);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VisitorStatusDialog.this.dismiss();
            }
        });
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear resets and redraws the list that the config returns, not statusData. Apply
                // still sees the cleared flags because statusData was filled with that list's
                // entries.
                if (!application.getConfig().getCustomer().getVisitorEntryStatus().isEmpty()) {
                    for (KeyValue keyValue : application.getConfig().getCustomer().getVisitorEntryStatus()) {
                        keyValue.setSelected(false);
                    }
                    filterView(application.getConfig().getCustomer().getVisitorEntryStatus(), filterLayout);
                }
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only statuses still flagged at tap time are sent. If none are ticked, the
                // listener gets an empty list, not null.
                List<KeyValue> data = new ArrayList<>();
                for (KeyValue keyValue : statusData) {
                    if (keyValue.isSelected()) {
                        data.add(keyValue);
                    }
                }
                // The dialog closes only after the listener has been called. With no listener,
                // Apply does nothing and the dialog stays open.
                if (onVisitorFilter != null) {
                    onVisitorFilter.getFilters(data, null);
                    VisitorStatusDialog.this.dismiss();
                }
            }
        });
    }

    /**
     * Removes every row and inflates one per item, in list order, each showing the item's value
     * and a ticked or unticked icon.
     */
    private void filterView(List<KeyValue> items, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        for (KeyValue item : items) {
            View filterView = LayoutInflater.from(baseActivity).inflate(R.layout.task_filter_items, null);
            RelativeLayout container = (RelativeLayout) filterView.findViewById(R.id.rl_container);
            FontTextView title = (FontTextView) filterView.findViewById(R.id.tv_title);
            ImageView selected = (ImageView) filterView.findViewById(R.id.iv_selected);
            title.setText(item.getValue());
            if (item.isSelected()) {
                selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            } else {
                selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon set here is short-lived, because the filterView call just below
                    // rebuilds every row from the updated flags.
                    if (!item.isSelected()) {
                        item.setSelected(true);
                        selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
                    } else {
                        item.setSelected(false);
                        selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                    }
                    filterView(items, linearLayout);
                }
            });
            linearLayout.addView(filterView);
        }
    }
}
