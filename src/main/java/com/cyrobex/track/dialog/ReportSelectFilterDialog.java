/*
 * Shows a full-screen, title-less list of ReportSelectFilter items that the user toggles on and
 * off. Tapping a row flips that item's selected flag and redraws the list with a tinted check
 * icon. The done button collects the selected items in list order and passes them, with the filter
 * key given to the constructor, to an OnReportFilterData callback, then closes. The back button
 * closes without calling back.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnReportFilterData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ReportSelectFilter;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ReportSelectFilterDialog extends Dialog {

    /**
     * Lets the anonymous done listener dismiss this dialog.
     */
    private ReportSelectFilterDialog instance = this;

    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Rebuilt on every done press, so a list already handed to the callback is not changed later.
     */
    List<ReportSelectFilter> selectedFilters = new ArrayList<>();
    private List<ReportSelectFilter> filterList;
    private OnReportFilterData onReportFilterData;
    /**
     * Passed back unchanged with the selected items, so the receiver can tell which filter group
     * they belong to.
     */
    private String filterKey;

    public ReportSelectFilterDialog(Context context, List<ReportSelectFilter> filterList, OnReportFilterData onReportFilterData, String filterKey) {
        super(context, R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        // The list is copied, but the item objects are shared. Toggling selected here changes the
        // caller's items too, even if the dialog is closed with back.
        this.filterList = new ArrayList<>();
        this.filterList.addAll(filterList);
        this.onReportFilterData = onReportFilterData;
        this.filterKey = filterKey;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_report_filter_list);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ListView lv_session = (ListView) findViewById(R.id.lv_session);
        SessionListAdapter sessionListAdapter = new SessionListAdapter();
        lv_session.setAdapter(sessionListAdapter);
        sessionListAdapter.notifyDataSetChanged();

        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        // The back and done icons are tinted with the header background color when the UI config
        // flags it, and with the slider color otherwise.
        if (application.getConfig().getUi().isBg()) {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedFilters = new ArrayList<>();
                // Without a callback, done does nothing and the dialog stays open.
                if (onReportFilterData != null) {
                    for (ReportSelectFilter selectFilter : filterList) {
                        if (selectFilter.isSelected()) {
                            selectedFilters.add(selectFilter);
                        }
                    }
                    // The list keeps the order of filterList and can be empty when nothing is
                    // selected.
                    onReportFilterData.filterData(filterKey, selectedFilters);
                    instance.dismiss();
                }
            }
        });
    }

    private class SessionListAdapter extends BaseAdapter {

        /**
         * Scratch holder that getView reassigns on every call. Its first value is never read.
         */
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public int getCount() {
            return filterList.size();
        }

        @Override
        public ReportSelectFilter getItem(int position) {
            return filterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ReportSelectFilter filter = getItem(position);

            // A new row is inflated only when there is no recycled view. Recycled rows get their
            // child views back from the tag instead of searching again.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.emp_session_spn_item, null);
                infoHolder = new InfoHolder();
                infoHolder.text = (FontTextView) convertView.findViewById(R.id.tv_calendar);
                infoHolder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }

            infoHolder.text.setText(filter.getName());

            if (filter.isSelected()) {
                infoHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned whether
                // or not they are selected.
                infoHolder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            // The check icon uses the same color choice as the header icons.
            if (application.getConfig().getUi().isBg()) {
                infoHolder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                infoHolder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            // The listener is set again on every bind, so a recycled row toggles the item it
            // currently shows rather than the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (filter.isSelected()) {
                        filter.setSelected(false);
                    } else {
                        filter.setSelected(true);
                    }
                    // Redrawing the list shows or hides the check icon for the new state.
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        class InfoHolder {
            FontTextView text;
            ImageView selectedIcon;
        }

    }

}
