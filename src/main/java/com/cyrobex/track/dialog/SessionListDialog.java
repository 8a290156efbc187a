/*
 * Shows a list of session date ranges in a dialog and lets the user pick one. The caller's list is
 * shown as given. Tapping a row clears the selected flag on every entry, marks the tapped entry,
 * passes the whole list back through OnSessionSelect and closes the dialog. A check icon appears
 * only on a selected entry and is tinted from the app's header colors.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSessionSelect;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.EmpDateRange;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SessionListDialog extends Dialog {
    private TrackApplication application;
    private BaseActivity baseActivity;
    private SessionListDialog instance;
    private OnSessionSelect onSessionSelect;
    /**
     * The constructor stores the caller's list reference, so the selection flags changed here are
     * seen in the caller's own list.
     */
    private List<EmpDateRange> sessionRanges=new ArrayList<>();

    public SessionListDialog(Context context, List<EmpDateRange> sessionRanges, OnSessionSelect onSessionSelect) {
        super(context);
        // The window animation and the no-title feature are set here, before onCreate calls
        // setContentView.
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.sessionRanges=sessionRanges;
        this.onSessionSelect=onSessionSelect;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_session_list);
        ListView lv_session=findViewById(R.id.lv_session);
        SessionListAdapter sessionListAdapter=new SessionListAdapter();
        lv_session.setAdapter(sessionListAdapter);
        sessionListAdapter.notifyDataSetChanged();

    }
    private class SessionListAdapter extends BaseAdapter {
        InfoHolder holder = new InfoHolder();
        @Override
        public int getCount() {
            return sessionRanges.size();
        }

        @Override
        public EmpDateRange getItem(int position) {
            return sessionRanges.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            final  EmpDateRange empDateRange=getItem(i);
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(
                        R.layout.emp_session_spn_item, null);
                holder = new InfoHolder();
                holder.dateText = (FontTextView) convertView
                        .findViewById(R.id.tv_calendar);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            }else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.dateText.setText(empDateRange.getDateRange());
            if(empDateRange.isSelected()){
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }else{
                holder.selectedIcon.setVisibility(View.GONE);
            }
            // The tint follows the same rule as the search field in RouteUserAttachDialog: the
            // header background color when isBg is on, otherwise the slider color.
            if (application.getConfig().getUi().isBg()) {
                holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a listener, taps do nothing and the dialog stays open.
                    if(onSessionSelect !=null) {
                        // Clearing every flag first keeps exactly one entry selected after a tap.
                        for (EmpDateRange dateRange : sessionRanges) {
                            dateRange.setSelected(false);
                        }
                        empDateRange.setSelected(true);
                        // The listener gets the whole list rather than the tapped item, so the
                        // caller finds the choice by its selected flag.
                        onSessionSelect.sessionRangeSelection(sessionRanges);
                        dismiss();
                    }
                }
            });
            return convertView;
        }

        class InfoHolder {
            FontTextView dateText;
            ImageView selectedIcon;
        }
    }
}
