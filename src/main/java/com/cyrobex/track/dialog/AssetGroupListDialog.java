/*
 * Shows the asset groups it is given in a list dialog and lets the user pick one. The constructor
 * resolves the host activity and application from the context. onCreate builds the header, colors
 * the divider from the app config, and then either attaches the inner adapter or shows a localized
 * empty message. The adapter reads the dialog's own list and assetGroupId. Tapping a row that is
 * not already flagged clears every flag, flags that row, passes the whole list to the
 * OnGroupSelect callback and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnGroupSelect;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class AssetGroupListDialog extends Dialog {

   private List<AssetGroupResponse> assetGroupResponses = new ArrayList<>();
    private Activity activity;
    private TrackApplication application;
    private SessionListDialog instance;
    private OnGroupSelect onGroupSelect;
    private String assetGroupId;

    public AssetGroupListDialog(Context context, List<AssetGroupResponse> assetGroupResponses, OnGroupSelect onGroupSelect, String assetGroupId) {
        super(context);
        // Window setup runs in the constructor because requestFeature must happen before onCreate
        // calls setContentView.
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Any other context leaves activity null, and the next lines dereference it to reach the
        // application and later the inflater.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        } else if(context instanceof AssetDetailActivity){
            activity = (AssetDetailActivity) context;
        }
        application = (TrackApplication) activity.getApplication();
        this.assetGroupResponses = assetGroupResponses;
        this.onGroupSelect = onGroupSelect;
        this.assetGroupId = assetGroupId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_session_list);

        LinearLayout rlHeader = findViewById(R.id.ll_header);
        rlHeader.setVisibility(View.VISIBLE);
        ImageView ivDismissDialog = findViewById(R.id.iv_dismiss_dialog);
        ivDismissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View view = findViewById(R.id.view_divider_first);
        // The config's isBg flag picks which header color the divider uses, the bg color or the
        // slider color; Color.parseColor throws if the configured string is not a valid color.
        if (application.getConfig().getUi().isBg()) {
            view.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            view.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        ListView lv_session = findViewById(R.id.lv_session);
        FontTextView error_msg = findViewById(R.id.error_msg);
        // A null or empty list never reaches the adapter, whose getCount would otherwise call
        // size() on null.
        if (assetGroupResponses != null && assetGroupResponses.size() > 0) {
            error_msg.setVisibility(View.GONE);
            lv_session.setVisibility(View.VISIBLE);
            SessionListAdapter sessionListAdapter = new SessionListAdapter();
            lv_session.setAdapter(sessionListAdapter);
            sessionListAdapter.notifyDataSetChanged();
        } else {
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setText(Utils.getLocaleValue(activity,activity.getResources().getString(R.string.no_as_gr_fd)));
            lv_session.setVisibility(View.GONE);
        }
    }

    private class SessionListAdapter extends BaseAdapter {

        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return assetGroupResponses.size();
        }

        @Override
        public AssetGroupResponse getItem(int position) {
            return assetGroupResponses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AssetGroupResponse item = getItem(position);
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.asset_group_item, null);

                holder = new InfoHolder();
                holder.title = convertView.findViewById(R.id.tv_title);
                holder.selectIcon = convertView.findViewById(R.id.iv_select);
                holder.groupIcon = convertView.findViewById(R.id.tv_group_icon);
                holder.divider = convertView.findViewById(R.id.view_divider);

                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.title.setText(item.getTitle());
            // The letter badge is the first character of the title, upper-cased, so every title
            // must be non-null and non-empty.
            holder.groupIcon.setText(item.getTitle().substring(0,1).toUpperCase());
            // A row shows the check mark if its own flag is set or if its id equals the
            // assetGroupId given to the constructor. If the flag is on group A and assetGroupId is
            // B, both rows are checked.
            if (item.isSelection()||(assetGroupId!=null&&assetGroupId.equals(item.getId()))) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }
            // Only the last row hides its divider, for example position 2 of three items; rows are
            // recycled, so the other branch must turn it back on.
            if(position==assetGroupResponses.size()-1){
                holder.divider.setVisibility(View.GONE);
            }else{
                holder.divider.setVisibility(View.VISIBLE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a row whose flag is already set, or any tap when there is no
                    // callback, does nothing and leaves the dialog open; a row checked only
                    // through assetGroupId can still be chosen.
                    if (!item.isSelection() && onGroupSelect != null) {
                        for (AssetGroupResponse assetGroup : assetGroupResponses){
                            assetGroup.setSelection(false);
                        }
                        item.setSelection(true);
                        assetGroupResponses.get(position).setSelection(true);
                        // The callback gets the whole list, not the item; the chosen group is the
                        // one entry whose selection flag is true.
                        onGroupSelect.selectGroup(assetGroupResponses);
                        dismiss();
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches the row's child views, stored as the row's tag so recycled rows skip
         * findViewById.
         */
        class InfoHolder {
            FontTextView title;
            ImageView selectIcon;
            FontTextView groupIcon;
            View divider;
        }
    }
}
