/*
 * Full-screen dialog that shows one workflow's title above its stages, drawn as a numbered
 * vertical list. onCreate sets the title and passes the workflow's stage names to stageView, which
 * inflates one row per stage into ll_stages and tints each row from the header colors. Nothing is
 * fetched; all the data comes from the WorkflowSearch given to the constructor.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.WorkflowSearch;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class WorkflowStagesDialog extends Dialog {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private WorkflowStagesDialog instance;
    private WorkflowSearch workflowSearch;

    /**
     * The context must be a BaseActivity for the casts to succeed; a null workflowSearch leaves
     * the title and the stage list empty.
     */
    public WorkflowStagesDialog(Context context, WorkflowSearch workflowSearch) {
        super(context, R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // requestFeature must run before any content is set, so it is called here rather than in
        // onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.workflowSearch = workflowSearch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_workflow_stages);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        FontBoldTextView tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
        LinearLayout ll_stages = (LinearLayout) findViewById(R.id.ll_stages);
        // Cleared first so the container holds only the rows added below.
        ll_stages.removeAllViews();

        if (workflowSearch != null) {
            tv_title.setText(workflowSearch.getTitle());
            stageView(ll_stages, workflowSearch.getStages());
        }

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // The back arrow takes the same header color that isBg selects for the stage lines and
        // circles.
        if (application.getConfig().getUi().isBg()) {
            ((ImageView) findViewById(R.id.iv_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            ((ImageView) findViewById(R.id.iv_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

    }


    /**
     * Null or empty stages add no rows. Numbering starts at 1 and follows list order, so ["Draft",
     * "Review"] gives the rows 1 Draft and 2 Review.
     */
    private void stageView(LinearLayout layout, List<String> stages) {
        if (stages != null && stages.size() > 0) {
            int i = 1;
            for (String status : stages) {
                // Inflated with no parent; each row becomes its own view and is appended to layout
                // at the end of this loop pass.
                View stagesView = LayoutInflater.from(baseActivity).inflate(R.layout.stages_item, null);
                FontTextView tv_index = (FontTextView) stagesView.findViewById(R.id.tv_index);
                FontTextView tv_status = (FontTextView) stagesView.findViewById(R.id.tv_status);
                View view_line_top = stagesView.findViewById(R.id.view_line_top);
                View view_line_bottom = stagesView.findViewById(R.id.view_line_bottom);
                ImageView iv_circle = (ImageView) stagesView.findViewById(R.id.iv_circle);

                tv_index.setText("" + i);
                tv_status.setText(status);
                i++;

                // The index text takes the other header color from the one used for the lines and
                // circle, so the two always differ in choice of color setting.
                if (application.getConfig().getUi().isBg()) {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    tv_index.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    view_line_top.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    view_line_bottom.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                    tv_index.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                    iv_circle.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                }
                layout.addView(stagesView);
            }
        }
    }
}
