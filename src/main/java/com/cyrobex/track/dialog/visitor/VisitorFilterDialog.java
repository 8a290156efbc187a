/*
 * Full-screen visitor filter that shows the chosen statuses and flats as removable chips in two
 * flow layouts and returns both lists to a caller. The add icons open pickers through the hosting
 * BaseActivity and pass this dialog as their OnVisitorFilter, so each picker reports back through
 * getFilters. getFilters swaps in the returned list and redraws only that section. Apply forwards
 * the current two lists to the listener given in the constructor and closes the dialog. The two
 * refresh methods do all chip drawing, and every change reruns them.
 */
package com.cyrobex.track.dialog.visitor;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnVisitorFilter;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class VisitorFilterDialog extends Dialog implements OnVisitorFilter {

    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Lets the anonymous click listeners pass the dialog itself as the picker callback, because
     * inside them `this` is the listener.
     */
    private VisitorFilterDialog instance = this;
    private FlowLayout ll_flat, ll_status;
    private OnVisitorFilter onVisitorFilter;
    /**
     * These empty lists are replaced in the constructor by the caller's lists.
     */
    private List<KeyValue> selectedStatus = new ArrayList<>(), selectedFlats = new ArrayList<>();

    /**
     * The context must be a BaseActivity, because it is cast and used to open the pickers. The two
     * lists are kept by reference, so chip removals and Reset change the caller's own list objects
     * until getFilters swaps one for a picker's list.
     */
    public VisitorFilterDialog(Context context, OnVisitorFilter onVisitorFilter, List<KeyValue> selectedStatus, List<KeyValue> selectedFlats) {
        super(context, R.style.full_screen_dialog);
        baseActivity = (BaseActivity) context;
        // Window settings are made here, before onCreate sets the content: resize for the
        // keyboard, keep it hidden, use a custom animation and a transparent background.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The application object holds the config from which every colour and the status option
        // list below are read.
        application = (TrackApplication) baseActivity.getApplication();
        this.onVisitorFilter = onVisitorFilter;
        this.selectedStatus = selectedStatus;
        this.selectedFlats = selectedFlats;
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_visitor_filter);
        // Called after setContentView so the window fills the screen instead of wrapping the
        // layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View header = findViewById(R.id.header_layout);
        ImageView ivBack = (ImageView) findViewById(R.id.btnHome);
        // Colours come from config strings through Color.parseColor, which throws
        // IllegalArgumentException on a malformed value.
        ivBack.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header);
        TextView title = (TextView) findViewById(R.id.title);
        // The title and reset label go through Utils.getLocaleValue, with the string resource as
        // the input.
        title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.filter)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        FontTextView tv_reset = (FontTextView) findViewById(R.id.tv_reset);
        tv_reset.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.reset)));
        tv_reset.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        // Closes without calling the listener, so nothing is applied.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ll_status = (FlowLayout) findViewById(R.id.ll_status);
        ImageView iv_add_status = (ImageView) findViewById(R.id.iv_add_status);
        iv_add_status.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status picker opens only when the config has a non-empty visitor entry
                // status list; otherwise a tap does nothing.
                if (!(application.getConfig().getCustomer().getVisitorEntryStatus() == null || application.getConfig().getCustomer().getVisitorEntryStatus().isEmpty()))
                    baseActivity.showVisitorStatusDialog(selectedStatus, instance);

            }
        });
        LinearLayout btn_Apply = (LinearLayout) findViewById(R.id.btn_apply);
        FontBoldTextView tv_btn = (FontBoldTextView) findViewById(R.id.tv_btn);
        ImageView iv_add_flat = (ImageView) findViewById(R.id.iv_add_flat);
        iv_add_flat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flat picker opens with no config check; it loads its own options.
                baseActivity.showVisitorFlatDialog(selectedFlats, instance);
            }
        });
        ll_flat = (FlowLayout) findViewById(R.id.ll_flat);
        // isBg swaps the roles of the two header colours. When true, the header background colour
        // tints the add icons, chip areas and Apply button, and the slider colour goes to the
        // button text. Otherwise the two are reversed, so the button text always contrasts with
        // its background.
        if (application.getConfig().getUi().isBg()) {
            iv_add_status.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_add_flat.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            ll_status.setBackground((Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg())));
            ll_flat.setBackground((Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg())));
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), btn_Apply);
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getSlider(), tv_btn);
        } else {
            iv_add_status.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_status.setBackground((Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider())));
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), btn_Apply);
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_btn);
            iv_add_flat.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            ll_flat.setBackground((Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider())));
        }
        // This must run after ll_status and ll_flat are assigned above, because the refresh
        // methods write into them. The lists must be non-null, since size() is called on them.
        refreshStatusData(selectedStatus);
        refreshFlatData(selectedFlats);

        btn_Apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the button does nothing and the dialog stays open.
                if (onVisitorFilter != null) {
                    onVisitorFilter.getFilters(selectedStatus, selectedFlats);
                    dismiss();
                }
            }
        });
        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the status selection in place, then redraws only the status section; the
                // flat chips are left as they are.
                selectedStatus.clear();
                refreshStatusData(selectedStatus);
            }
        });
    }


    /**
     * Rebuilds the status section from scratch: it removes every child, then adds one chip per
     * entry or a single placeholder when the list is empty. The parameter shadows the field, and
     * every caller passes the field.
     */
    private void refreshStatusData(List<KeyValue> selectedStatus) {
        ll_status.removeAllViews();
        if (selectedStatus.size() > 0) {
            List<KeyValue> temp = new ArrayList<>();
            // Chips are built from a snapshot copy, so the loop works on a stable list while each
            // chip's remove handler edits the live one.
            temp.addAll(selectedStatus);
            for (final KeyValue item : temp) {
                // With a null parent, the item layout's root layout params are not applied.
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) v.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(item.getValue());
                ll_status.addView(v);
                v.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the tapped entry and redraws the whole section from the updated
                        // list, which turns into the placeholder once the last chip is gone.
                        selectedStatus.remove(item);
                        VisitorFilterDialog.this.selectedStatus.remove(item);
                        refreshStatusData(selectedStatus);
                    }
                });
            }
        } else {
            // Placeholder shown in place of chips when nothing is selected.
            FontTextView tv_status_no_selected = new FontTextView(baseActivity);
            tv_status_no_selected.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_status_added)));
            tv_status_no_selected.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            tv_status_no_selected.setGravity(Gravity.CENTER);
            tv_status_no_selected.setTextSize(15);
            tv_status_no_selected.setPadding(13, 3, 3, 3);
            // The height is 40dp turned into pixels: at density 2.0 it is 40 × 2.0 = 80 px. The
            // padding values are raw pixels, and setTextSize(15) is in sp.
            tv_status_no_selected.setLayoutParams(new FlowLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            ll_status.addView(tv_status_no_selected);
        }
    }

    /**
     * Same rebuild as refreshStatusData, applied to the flat section with its own placeholder
     * text.
     */
    private void refreshFlatData(List<KeyValue> selectedFlats) {
        ll_flat.removeAllViews();
        if (selectedFlats.size() > 0) {
            List<KeyValue> temp = new ArrayList<>();
            temp.addAll(selectedFlats);
            for (final KeyValue item : temp) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) v.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(item.getValue());
                ll_flat.addView(v);
                v.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the tapped flat, then redraws from the list as it now stands.
                        selectedFlats.remove(item);
                        VisitorFilterDialog.this.selectedFlats.remove(item);
                        refreshFlatData(selectedFlats);
                    }
                });
            }
        } else {
            FontTextView tv_flat_no_selected = new FontTextView(baseActivity);
            tv_flat_no_selected.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.visitor_no_flat_added)));
            // Hint colour from resources, so the placeholder does not follow the config colours.
            tv_flat_no_selected.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            tv_flat_no_selected.setGravity(Gravity.CENTER);
            tv_flat_no_selected.setTextSize(15);
            tv_flat_no_selected.setPadding(13, 3, 3, 3);
            tv_flat_no_selected.setLayoutParams(new FlowLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density)));
            ll_flat.addView(tv_flat_no_selected);
        }
    }

    /**
     * Callback from the pickers. A null argument leaves that section unchanged, so the flat
     * picker, which sends null for statuses, redraws only the flats. The returned list replaces
     * the field, so later edits go to that list and no longer to the one passed to the
     * constructor.
     */
    @Override
    public void getFilters(List<KeyValue> selectedStatus, List<KeyValue> selectedFlats) {
        if (selectedFlats != null) {
            this.selectedFlats = selectedFlats;
            refreshFlatData(this.selectedFlats);
        }
        if (selectedStatus != null) {
            this.selectedStatus = selectedStatus;
            refreshStatusData(this.selectedStatus);
        }
    }
}
