/*
 * Shows a full-screen dialog for one table-type form field, held in details, through a
 * FormFieldsHelper supplied by the caller. onCreate builds the field views with formFieldsView,
 * colors the header from the app config, and shows the submit icon only when update is true.
 * Submit first makes sure a uniqueId exists, then asks the helper to validateTable. Only when that
 * returns true does it close the host activity's loader and the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.VendorDetailActivity;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormTableDialog extends Dialog {

    private FormTableDialog instance = this;
    private FragmentActivity baseActivity;
    private FormFieldsHelper formFieldsHelper;
    private List<AddFormField> formTables;
    private AddFormField details;
    private boolean update;
    private String uniqueId;
    private TrackApplication application;
    private Context context;

    public FormTableDialog(@NonNull Context context, List<AddFormField> formTables, AddFormField addFormField, boolean update, FormFieldsHelper formFieldsHelper, String uniqueId) {
        super(context, R.style.full_screen_without_status_bar);
        this.context = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a FragmentActivity whose application is a TrackApplication, or these
        // casts throw ClassCastException.
        baseActivity = ((FragmentActivity) context);
        application = (TrackApplication) baseActivity.getApplication();
        this.formFieldsHelper = formFieldsHelper;
        // The fields are copied into a new list, so adding or removing entries here leaves the
        // caller's list as it was. The AddFormField objects themselves are shared with the caller.
        this.formTables = new ArrayList<>();
        this.formTables.addAll(formTables);
        // May be null. A random UUID is then created on the first submit and reused on later taps
        // in this dialog.
        this.uniqueId = uniqueId;
        this.details = addFormField;
        this.update = update;
    }

    /**
     * Checks the context types in this order and calls the first one that matches. A context of
     * none of these types does nothing.
     */
    private void dismissLoader() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).genericLoaderClose();
        } else if (context instanceof AssetDetailActivity) {
            ((AssetDetailActivity) context).genericLoaderClose();
        } else if (context instanceof VendorDetailActivity) {
            ((VendorDetailActivity) context).genericLoaderClose();
        }
    }

    /**
     * Uses the same order of type checks as dismissLoader. A context of none of these types does
     * nothing.
     */
    private void showLoader() {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).genericLoaderStart();
        } else if (context instanceof AssetDetailActivity) {
            ((AssetDetailActivity) context).genericLoaderStart();
        } else if (context instanceof VendorDetailActivity) {
            ((VendorDetailActivity) context).genericLoaderStart();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_form_table);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(this);
        RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        ImageView iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
        ImageView iv_submit = (ImageView) findViewById(R.id.iv_submit);
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        tv_header_title.setText(details.getTitle());
        // When update is false, submit is hidden and only the dismiss icon closes the dialog.
        if (!update) {
            iv_submit.setVisibility(View.GONE);
        }
        iv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uniqueId == null) {
                    uniqueId = UUID.randomUUID().toString();
                }
                // When validateTable returns false the dialog stays open and the loader is left as
                // it is.
                if (formFieldsHelper != null && formFieldsHelper.validateTable(formTables, uniqueId, details.getId(), update)) {
                    dismissLoader();
                    dismiss();
                }
            }
        });
        LinearLayout ll_details = (LinearLayout) findViewById(R.id.ll_details);
        ll_details.removeAllViews();
        // The views are built from the copied list together with the update flag and the id of the
        // table field.
        ll_details.addView(formFieldsHelper.formFieldsView(formTables, update, details.getId()));

        // When isBg is true the header is filled with bg and the icons and title use slider;
        // otherwise the two colors swap roles.
        if (application.getConfig().getUi().isBg()) {
            iv_dismiss.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_submit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_header);
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getSlider(), tv_header_title);
        } else {
            iv_dismiss.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_submit.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), rl_header);
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_header_title);
        }
    }
}
