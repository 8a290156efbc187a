/*
 * Shows a list of roles that can each be ticked or unticked, and returns the ids of the ticked
 * ones through an OnRole callback. The constructor builds its own list from the same Role objects
 * it was given. It clears each object's selected flag, then sets it again for those whose id
 * appears in selectedRole. Because the flags live on those shared objects, ticking, clearing and
 * the constructor all change the caller's Role instances too. Apply collects the ticked ids in
 * list order and passes them to getRole; clear unticks every role and redraws the list.
 */
package com.cyrobex.track.dialog;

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
import com.cyrobex.track.api.listeners.OnRole;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class RoleListDialog extends Dialog{
    private BaseActivity baseActivity;
    private OnRole onRole;
    private List<Role> roleList;


    /**
     * A null role list leaves roleList empty. Ids are matched with List.contains, so equals
     * decides a match, and ids in selectedRole that no role has are ignored.
     */
    public RoleListDialog(@NonNull Context context, List<Role> role,OnRole onRole, List<String> selectedRole) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.onRole = onRole;
        this.roleList = new ArrayList<>();
        if(role != null){
            for (Role rol : role){
                rol.setSelected(false);
                roleList.add(rol);
            }
            if(selectedRole != null && !selectedRole.isEmpty()) {
                for (Role rl : role) {
                    if (selectedRole.contains(rl.getId())) {
                        rl.setSelected(true);
                    }

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_alert_filter);
        // The dialog spans the screen width but only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        FontLightTextView tv_header = (FontLightTextView) findViewById(R.id.tv_header);
        tv_header.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.emp_role)));
        LinearLayout ll_filter = (LinearLayout) findViewById(R.id.ll_filter);
        FontLightTextView tv_apply = (FontLightTextView) findViewById(R.id.tv_apply);
        FontLightTextView tv_clear = (FontLightTextView) findViewById(R.id.tv_clear);
        roleListView(roleList, ll_filter);
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleListDialog.this.dismiss();
            }
        });
        tv_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are gathered in roleList order, not in the order they were ticked; with
                // nothing ticked, an empty list is passed.
                List<String> selected = new ArrayList<>();
                for (Role role : roleList){
                    if(role.isSelected()){
                        selected.add(role.getId());
                    }
                }
                // With no callback, apply neither reports nor dismisses, so the dialog stays open.
                if(onRole != null) {
                    onRole.getRole(selected);
                    RoleListDialog.this.dismiss();
                }
            }
        });
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear only unticks and redraws; it neither notifies the callback nor closes the
                // dialog.
                if(!roleList.isEmpty()){
                    for (Role rl : roleList){
                        rl.setSelected(false);
                    }
                    roleListView(roleList, ll_filter);
                }
            }
        });
    }


    /**
     * Removes all rows and inflates one per role, showing the selected or unselected image from
     * each role's flag.
     */
    private void roleListView(final List<Role> role, final LinearLayout ll_items) {
        ll_items.removeAllViews();
        for (final Role rl : role) {
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.task_filter_items, null);
            RelativeLayout rl_container = (RelativeLayout) view.findViewById(R.id.rl_container);
            FontTextView tv_title = (FontTextView) view.findViewById(R.id.tv_title);
            final ImageView iv_selected = (ImageView) view.findViewById(R.id.iv_selected);
            tv_title.setText(rl.getTitle());
            if (rl.isSelected()) {
                iv_selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            } else {
                iv_selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }
            rl_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap flips the role's flag and its image, then redraws the whole list,
                    // so every row reflects the current flags.
                    if (!rl.isSelected()) {
                        rl.setSelected(true);
                        iv_selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
                    } else {
                        rl.setSelected(false);
                        iv_selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                    }
                    roleListView(role, ll_items);
                }
            });
            ll_items.addView(view);
        }
    }
}
