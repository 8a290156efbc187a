/*
 * Shows a popup that previews a list of form fields. The constructor sets the window animation,
 * removes the title and hides the soft keyboard. onCreate tints the dismiss icon, the header text
 * and the divider with the configured header bg color. It then fills the container with the view
 * that FormFieldsHelper builds from addFormFields.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;

import java.util.List;

public class FormPreviewDialog extends GenericPopUp {

    private BaseActivity baseActivity;
    private FormPreviewDialog instance;
    private List<AddFormField> addFormFields;
    private TrackApplication application;

    public FormPreviewDialog(Context context, List<AddFormField> addFormFields) {
        super(context);
        // The context must be a BaseActivity whose application is a TrackApplication, or these
        // casts throw ClassCastException.
        this.baseActivity = (BaseActivity) context;
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Combines two flags: the keyboard stays hidden, and the window resizes when the keyboard
        // does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.addFormFields = addFormFields;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_form_preview);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_dismiss = (ImageView) findViewById(R.id.iv_dismiss);
        FontBoldTextView tv_header = (FontBoldTextView) findViewById(R.id.tv_header);
        LinearLayout ll_container = (LinearLayout) findViewById(R.id.ll_container);
        View view_divider = findViewById(R.id.view_divider);
        iv_dismiss.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        tv_header.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), view_divider);
        // The container is cleared first so it holds only the one view built below.
        ll_container.removeAllViews();
        ll_container.addView(new FormFieldsHelper(baseActivity).formFieldsView(addFormFields, true, null, null));
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
