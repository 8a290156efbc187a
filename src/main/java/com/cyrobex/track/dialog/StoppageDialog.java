/*
 * Shows a full-screen dialog that lists the user's stoppages as removable chips and sends the kept
 * set back to the server. On creation it fetches the stoppages as request type 0, appends them to
 * the working list noSelectFormApply and draws one chip per entry in a FlowLayout. The add icon
 * opens StoppageListDialog on that working list, whose result comes back through getStoppage and
 * replaces it; the remove icon on a chip asks for confirmation and drops that entry. The update
 * button sends the keys of the working list as request type 1 and closes the dialog once the reply
 * succeeds.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnStoppage;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Stoppage;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.StoppageResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Implements OnStoppage so that StoppageListDialog can hand its edited selection back through
 * getStoppage.
 */
public class StoppageDialog extends Dialog implements APICallBack, OnStoppage {
    private BaseActivity baseActivity;
    private StoppageDialog instance;
    private LinearLayout ll_container;
    private FlowLayout ll_stops;
    private ProgressBar pb_loader;
    /**
     * Stoppages as last fetched; only the first render after a fetch draws from it.
     */
    private List<Stoppage> stopsList = new ArrayList<>();
    /**
     * Working set that the chips show and the update sends; setupView creates it, so fetch results
     * and picker edits have a list to land in.
     */
    private List<Stoppage> noSelectFormApply;
    private TrackApplication application;
    /**
     * Only one StoppageListDialog is kept; opening another closes the previous one first.
     */
    private StoppageListDialog stoppageListDialog;

    public StoppageDialog(Context context) {
        // The style and animation are set here, and the no-title feature must be requested before
        // setContentView runs in onCreate.
        super(context, R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The context must be a BaseActivity; otherwise this cast throws ClassCastException.
        this.baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_stoppage);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        setupView();
    }

    private void setupView() {
        noSelectFormApply = new ArrayList<>();
        ImageView iv_add_stoppage = findViewById(R.id.iv_add_stoppage);
        ll_container = findViewById(R.id.ll_container);
        ll_stops = findViewById(R.id.ll_stops);
        FontBoldTextView tv_header_title = findViewById(R.id.tv_header_title);
        pb_loader = findViewById(R.id.pb_loader);
        FontButton btn_update = findViewById(R.id.btn_update);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoppageDialog.this.dismiss();
            }
        });

        iv_add_stoppage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StoppageDialog.this.showTaskFormFilterDialog();
            }
        });

        if (application.getConfig().getUi().isBg()) {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.view_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_header_title);
            ((ImageView) findViewById(R.id.iv_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), findViewById(R.id.view_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getSlider(), tv_header_title);
            ((ImageView) findViewById(R.id.iv_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The fetch starts as soon as the views are bound; the update button sends whatever
        // noSelectFormApply holds when pressed, even before the fetch returns.
        process(0);
        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                process(1);
            }
        });
    }

    public void showTaskFormFilterDialog() {
        if(stoppageListDialog != null){
            stoppageListDialog.dismiss();
            stoppageListDialog = null;
        }
        // The picker receives the working list itself, not a copy.
        stoppageListDialog = new StoppageListDialog(baseActivity, instance, noSelectFormApply);
        stoppageListDialog.show();
    }

    private void buildData(final List<Stoppage> stops) {
        // Chips are rebuilt from scratch on each call, so repeated calls never duplicate views.
        ll_stops.removeAllViews();
        if (stops != null && stops.size() > 0) {
            for (final Stoppage item : stops) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = view.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = view.findViewById(R.id.iv_remove_geo);
                tv_geo_title.setText(item.getValue());
                ll_stops.addView(view);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // The removal changes only noSelectFormApply; nothing is sent
                                // until the update button is pressed.
                                noSelectFormApply.remove(item);
                                // Selection flags are saved by key before being reset, because
                                // stops may be the same list as noSelectFormApply. For example, if
                                // keys A and B are selected and A is removed, selectedKeys holds
                                // B, every flag in stops is cleared, and then B is marked again.
                                List<String> selectedKeys = new ArrayList<>();
                                for (Stoppage selected : noSelectFormApply) {
                                    if (selected.isSelected()) {
                                        selectedKeys.add(selected.getKey());
                                    }
                                }
                                for (Stoppage stoppage : stops) {
                                    stoppage.setSelected(false);
                                }

                                if (!noSelectFormApply.isEmpty()) {
                                    for (Stoppage selected : noSelectFormApply) {
                                        if (selectedKeys.contains(selected.getKey()) && !stops.isEmpty()) {
                                            for (Stoppage other : stops) {
                                                if (selected.getKey().equals(other.getKey())) {
                                                    other.setSelected(true);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Redraws from the working list, so after any removal the chips
                                // follow noSelectFormApply rather than stopsList.
                                buildData(noSelectFormApply);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_remove)) +
                                        " \"" + item.getValue() + "\"", null).show(baseActivity.getSupportFragmentManager(),
                                Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            // An empty or null list shows a single centred message 40dp tall, converted to pixels
            // with the screen density; at density 2.0, for example, it is 80 px.
            TextView tv_no_leave = new TextView(baseActivity);
            tv_no_leave.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_stoppage)));
            tv_no_leave.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv_no_leave.setGravity(Gravity.CENTER);
            tv_no_leave.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    (int) (baseActivity.getResources().getDisplayMetrics().density * 40)));
            ll_stops.addView(tv_no_leave);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // All reply handling depends on handleResponse approving it, while the loader and progress
        // are hidden either way.
        if (Utils.handleResponse(this, error, response, baseActivity, false, false, false,
                requestType, true, null)) {
            switch (requestType) {
                case 0:
                    StoppageResponse stoppageResponse = (StoppageResponse) response;
                    stopsList.clear();
                    stopsList.addAll(stoppageResponse.getData());
                    // Fetched entries are appended to the working list rather than replacing it,
                    // so anything already in it stays.
                    noSelectFormApply.addAll(stoppageResponse.getData());
                    ll_container.setVisibility(View.VISIBLE);
                    buildData(stopsList);
                    break;
                case 1:
                    // After a successful update the dialog closes and drops its self reference.
                    if (response != null && instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    break;
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getStoppage(instance, application.getCurrentUser(), requestType);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,
                        baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                // Sends the key of every entry, whatever its selected flag, so the server receives
                // the whole kept set.
                List<String> ids = new ArrayList<>();
                for (Stoppage stoppage : noSelectFormApply) {
                    ids.add(stoppage.getKey());
                }
                TrackAPIManager.getInstance().updateStoppage(instance, application.getCurrentUser(), ids, requestType);
                break;
        }
    }

    @Override
    public void getStoppage(List<Stoppage> stops) {
        // The picker's result replaces the working list with a new list of its entries, then the
        // chips redraw from the list the picker passed.
        noSelectFormApply = new ArrayList<>();
        noSelectFormApply.addAll(stops);
        buildData(stops);
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int requestType) {

    }


}
