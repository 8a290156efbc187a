/*
 * Shows, in a full-width dialog with a close icon, the view that FormFieldsHelper builds from the
 * list of form fields passed to the constructor.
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

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.R;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.views.FontBoldTextView;

import java.util.List;

public class CheckInFormDialog extends Dialog {

    private FragmentActivity baseActivity;
    private List<AddFormField> formDetails;
    private FormFieldsHelper formFieldsHelper;
    private CheckInFormDialog instance = this;

    public CheckInFormDialog(@NonNull Context context, List<AddFormField> formDetails) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a FragmentActivity, or this cast throws ClassCastException; the
        // helper is built from the same activity.
        baseActivity = (FragmentActivity) context;
        this.formDetails = formDetails;
        formFieldsHelper = new FormFieldsHelper(baseActivity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_check_in_form);
        // Set after setContentView: full width, with height wrapping the form.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_dismiss = findViewById(R.id.iv_dismiss);
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FontBoldTextView tv_header = findViewById(R.id.tv_header);
        tv_header.setTextColor(Color.BLACK);
        LinearLayout ll_details = findViewById(R.id.ll_details);
        // Cleared first so the container holds only the view built from formDetails.
        ll_details.removeAllViews();
        // The false flag and the two null arguments are passed to formFieldsView as they stand.
        ll_details.addView(formFieldsHelper.formFieldsView(formDetails, false, null, null));
    }
}
