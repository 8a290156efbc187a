/*
 * Shows the trackers held in an already-loaded TrackerResponse and attaches the one the user
 * confirms to the asset given by assetId. The constructor stores the hosting AssetDetailActivity,
 * its application, the close listener, the response and the asset id. onCreate styles the header
 * and either fills the list through TrackerAdapter or shows a no-tracker message. Tapping a row
 * opens a confirmation; on yes the tracker id is stored in temp under key 0 and process(0) sends
 * the attach request with this dialog as callback. onResponse, after a handled success for task 0,
 * notifies the close listener and dismisses.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Tracker;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class TrackerAttachDialog extends Dialog implements APICallBack {

    private TrackApplication application;
    /**
     * Self reference used from the anonymous listeners and passed to the API manager as the
     * callback.
     */
    private TrackerAttachDialog instance;
    private AssetDetailActivity baseActivity;
    private OnDialogCloseListener closeListner;
    private View error_layout;
    private ProgressBar progressBar;
    private TextView error_message;
    private TrackerAdapter trackerAdapter;
    /**
     * Carries the chosen tracker id under key 0 from the confirm callback to process, which reads
     * it back as a String.
     */
    private Map<Integer, Object> temp = new HashMap<>();
    private TrackerResponse trackerResponse;
    private String assetId;

    public TrackerAttachDialog(Context baseActivity, OnDialogCloseListener closeListner, TrackerResponse trackerResponse, String assetId) {
        super(baseActivity);
        // Window animation and the no-title feature are set here in the constructor, before
        // onCreate calls setContentView, because Android requires requestFeature to run before
        // content is added.
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The cast requires the context to be an AssetDetailActivity; any other context throws
        // ClassCastException.
        this.baseActivity = (AssetDetailActivity) baseActivity;
        application = (TrackApplication) this.baseActivity.getApplication();
        this.closeListner = closeListner;
        this.trackerResponse = trackerResponse;
        this.assetId = assetId;
        instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_geo_list_device_settings);
        setupView();
    }

    private void setupView() {
        View title = findViewById(R.id.header_layout);
        ImageView iv_home = (ImageView) findViewById(R.id.btnHome);
        View view_boarder = findViewById(R.id.view_boarder);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), title);

        TextView commonEditText = (TextView) findViewById(R.id.title);
        commonEditText.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.tracker)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), commonEditText);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        iv_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        // The border takes the header background color when the UI config enables bg, otherwise
        // the slider color; Color.parseColor throws IllegalArgumentException on a malformed color
        // string.
        if (application.getConfig().getUi().isBg())
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        else
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // Search row and separator are hidden because this shared layout is used here as a plain
        // pick list.
        findViewById(R.id.rl_search).setVisibility(View.GONE);
        findViewById(R.id.view_sp).setVisibility(View.GONE);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.geo_fence_progressbar);
        progressBar.setVisibility(View.GONE);

        View ll_driver_main = findViewById(R.id.ll_root);
        ll_driver_main.setBackgroundColor(TrackApplication.background);

        final ListView lv_geo_fence = (ListView) findViewById(R.id.lv_geo_name);
        // A null response or an empty data list takes the else branch, so no adapter is set and
        // the localized no-tracker message is shown instead.
        if (trackerResponse != null && trackerResponse.getData().size() > 0) {
            trackerAdapter = new TrackerAdapter();
            lv_geo_fence.setAdapter(trackerAdapter);
        } else {
            error_layout.setVisibility(View.VISIBLE);
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_tracker)));
        }

        error_message.setTextColor(TrackApplication.primary);
        error_message.setTextColor(TrackApplication.primary);

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int taskId) {
        // handleResponse decides success from the error and response; only then is the task acted
        // on.
        boolean success = Utils.handleResponse(instance, error, response, baseActivity, taskId);
        if (success) {
            switch (taskId) {
                // Task 0 is the attach request sent by process, the only task this dialog starts.
                case 0:
                    closeListner.onClose(null, null, 0);
                    instance.dismiss();
                    break;
            }
        }
    }

    @Override
    public void onLogOut(int taskId) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(final int taskId) {
        // The tracker id comes from temp key 0, written just before process(0) in the confirm
        // callback; if nothing was stored the id passed is null.
        TrackAPIManager.getInstance().trackerAttach(instance, application.getCurrentUser(), taskId, (String) temp.get(0), assetId);
    }

    @Override
    public Object getEntity(int taskId) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Adapters
     */

    public class TrackerAdapter extends BaseAdapter implements ListAdapter {
        /**
         * Reassigned on every getView call, so it only ever points at the holder of the row
         * currently being bound.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return trackerResponse.getData().size();
        }

        @Override
        public Tracker getItem(int position) {
            return trackerResponse.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Tracker tracker = getItem(position);

            // A new row is inflated and its holder built only when no recycled view is given; a
            // recycled row reuses the holder stored in its tag, so the action label styling runs
            // once per inflated view.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_list_geo_fence, null);
                holder = new InfoHolder();
                holder.tv_geo_name = ((TextView) convertView.findViewById(R.id.tv_geo_name));
                holder.tv_geo_action = ((TextView) convertView.findViewById(R.id.tv_geo_action));
                holder.tv_geo_type = ((TextView) convertView.findViewById(R.id.tv_geo_type));

                Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), holder.tv_geo_action);
                Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), holder.tv_geo_action);

                convertView.setTag(holder);
            } else holder = (InfoHolder) (convertView).getTag();

            // Each row shows the tracker type as its name and the purchase date in the second text
            // view.
            holder.tv_geo_name.setText(tracker.getType());
            holder.tv_geo_type.setText(tracker.getPurchaseDate());
            // The click listener is set on every bind, so a recycled row always refers to the
            // tracker at its current position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            // Stores the id for process to read, then starts the attach request as
                            // task 0.
                            temp.put(0, tracker.getId());
                            process(0);
                        }

                        @Override
                        public void onNo() {

                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.want_attach)), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });

            return convertView;
        }

        class InfoHolder {
            public TextView tv_geo_name;
            public TextView tv_geo_action;
            public TextView tv_geo_type;
        }
    }


}
