/*
 * Shows a full-screen dialog that loads stoppages page by page through TrackAPIManager, lets the
 * user tick or untick them, and returns the ticked ones through OnStoppage when Apply is pressed.
 * Selections live in stoppageMap, keyed by stoppage key, and are copied onto each loaded page by
 * setting the matching items' selected flag. getStoppages resets to page 0 and calls process,
 * which sets loading and sends the request. onResponse then clears loading and either replaces the
 * list (page 0) or appends to it. onScroll asks for the next page once the last row is visible and
 * the previous response said more exist.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnStoppage;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Stoppage;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.StoppageResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontLightTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The type Stoppage list dialog.
 */
public class StoppageListDialog extends Dialog implements AbsListView.OnScrollListener, APICallBack {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private OnStoppage onStoppage;
    /**
     * Backs the adapter; each item's selected flag decides which check icon its row shows.
     */
    private List<Stoppage> stoppageList = new ArrayList<>();
    /**
     * Holds selections by stoppage key in insertion order, so Apply returns them in the order they
     * were first added; a repeated key replaces the value but keeps its first position.
     */
    private LinkedHashMap<String, Stoppage> stoppageMap;
    private StoppageListAdaptor stoppageListAdaptor;
    /**
     * Self reference passed as the callback to TrackAPIManager and Utils.handleResponse, so API
     * results come back to onResponse here.
     */
    private StoppageListDialog instance;
    private SwipeRefreshLayout swipe_refresh_layout;
    private View error_layout;
    private TextView error_message;
    //page number
    private int pn = 0;
    /**
     * Page size sent with every request; it is private and never reassigned, so the equality check
     * in onScroll always passes.
     */
    private int total = 20;
    /**
     * Starts true so onScroll cannot request another page before the first response arrives.
     */
    private boolean loading = true;
    private ProgressBar progressbar;
    /**
     * Set from the response's isHm flag; paging stops once a response sets it false.
     */
    private boolean hasNext = false;

    /**
     * Instantiates a new Stoppage list dialog.
     *
     * @param context       the context
     * @param onStoppage    the on stoppage
     * @param selectedItems the selected items
     */
    public StoppageListDialog(Context context, OnStoppage onStoppage, List<Stoppage> selectedItems) {
        super(context, R.style.full_screen_dialog);
        // Assumes the context is a BaseActivity; any other context throws ClassCastException here.
        this.baseActivity = (BaseActivity) context;
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // requestFeature must run before content is set, which only happens later in onCreate, so
        // calling it here is in time.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //Init
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.onStoppage = onStoppage;
        stoppageMap = new LinkedHashMap<>();
        // Seeds the selection map from the caller's previous choices, so they show as ticked once
        // the matching items load.
        if (selectedItems != null && selectedItems.size() > 0) {
            for (Stoppage stoppage : selectedItems) {
                stoppageMap.put(stoppage.getKey(), stoppage);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_task_list_filter);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //Components
        FontLightTextView tv_header_title = (FontLightTextView) findViewById(R.id.tv_header_title);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        error_layout = findViewById(R.id.error_layout);
        // Kept hidden until showError reports an empty first page.
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        ListView lv_listing = (ListView) findViewById(R.id.lv_listing);
        lv_listing.setOnScrollListener(this);
        // Pull-to-refresh reloads from page 0, dropping appended pages but keeping selections in
        // stoppageMap.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getStoppages();
            }
        });
        ImageView back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        back_btn.setColorFilter(Color.BLACK);
        findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tv_header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.stoppage_list)));
        // The adapter must exist before getStoppages runs, because getStoppages calls
        // notifyDataSetChanged on it.
        stoppageListAdaptor = new StoppageListAdaptor();
        lv_listing.setAdapter(stoppageListAdaptor);
        getStoppages();
        //Apply
        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the result from the map, not the list, so selections on pages not yet
                // loaded are still returned; with nothing selected an empty list is passed.
                List<Stoppage> selectedStoppages = new ArrayList<>();
                if (stoppageMap != null && stoppageMap.size() > 0) {
                    for (Map.Entry<String, Stoppage> entry : stoppageMap.entrySet()) {
                        selectedStoppages.add(entry.getValue());
                    }
                }
                // With no listener the dialog stays open and the selection is not delivered.
                if (onStoppage != null) {
                    onStoppage.getStoppage(selectedStoppages);
                    dismiss();
                }
            }
        });
        //Clear
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears ticks on loaded items and empties the map; nothing is sent to the
                // listener until Apply is pressed.
                if (!stoppageList.isEmpty()) {
                    for (Stoppage stoppage : stoppageList) {
                        stoppage.setSelected(false);
                    }
                }
                stoppageMap.clear();
                stoppageListAdaptor.notifyDataSetChanged();
            }
        });
    }

    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    /**
     * Gets stoppages.
     */
    public void getStoppages() {
        // isAvailable always returns true in this class, so the reset always happens.
        if (isAvailable()) {
            // Resetting pn before process makes onResponse take the page-0 branch, which replaces
            // rather than appends.
            pn = 0;
            stoppageList.clear();
            stoppageListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            process(0);
        }
    }

    @Override
    public void onResponse(GenericResponse model, APIError error, int requestCode) {
        // Progress and refresh indicators are hidden whatever the outcome, and loading is cleared
        // so scrolling can page again.
        progressbar.setVisibility(View.GONE);
        loading = false;
        swipe_refresh_layout.setRefreshing(false);
        if (pn == 0) {
            // The page-0 call passes an extra false argument that the later-page call omits;
            // success is whatever Utils.handleResponse returns.
            if (Utils.handleResponse(instance, error, model, baseActivity, false, requestCode)) {
                StoppageResponse stoppageResponse = (StoppageResponse) model;
                if (stoppageResponse.getData() != null && stoppageResponse.getData().size() > 0) {
                    stoppageList.clear();
                    stoppageList.addAll(stoppageResponse.getData());
                    // Re-marks items whose key is in stoppageMap, comparing every selection with
                    // every item; e.g. map {A}, page [A, B] leaves A ticked and B as received.
                    if (stoppageMap != null && stoppageMap.size() > 0) {
                        for (Map.Entry<String, Stoppage> entry : stoppageMap.entrySet()) {
                            Stoppage entryStoppage = entry.getValue();
                            if (stoppageList.size() > 0) {
                                for (Stoppage stoppage : stoppageList) {
                                    if (entryStoppage.getKey().equals(stoppage.getKey())) {
                                        stoppage.setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                    stoppageListAdaptor.notifyDataSetChanged();
                    hasNext = stoppageResponse.isHm();
                } else if (stoppageList.isEmpty()) {
                    String responseError = model.getEd();
                    showError(!Utils.isNotEmpty(responseError) ? Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_stoppage_found)) : responseError);
                }
            }
        } else {
            if (Utils.handleResponse(instance, error, model, baseActivity, requestCode)) {
                StoppageResponse stoppageResponse = (StoppageResponse) model;
                if (!stoppageResponse.getData().isEmpty()) {
                    stoppageList.addAll(stoppageResponse.getData());
                    // Walks the whole list, earlier pages included, so selections on newly
                    // appended items are marked too.
                    if (stoppageMap != null && stoppageMap.size() > 0) {
                        for (Map.Entry<String, Stoppage> entry : stoppageMap.entrySet()) {
                            Stoppage entryStoppage = entry.getValue();
                            if (stoppageList.size() > 0) {
                                for (Stoppage stoppage : stoppageList) {
                                    if (entryStoppage.getKey().equals(stoppage.getKey())) {
                                        stoppage.setSelected(true);
                                    }
                                }
                            }
                        }
                    }
                    stoppageListAdaptor.notifyDataSetChanged();
                    hasNext = stoppageResponse.isHm();
                }
            } else {
                // On failure the page number goes back by one, so the next scroll to the bottom
                // asks for the same page again.
                pn--;
            }
        }

    }

    @Override
    public void process(int requestCode) {
        // requestCode is passed through to the API and comes back unchanged in onResponse.
        progressbar.setVisibility(View.VISIBLE);
        loading = true;
        TrackAPIManager.getInstance().listStoppage(instance, application.getCurrentUser(), pn, total, requestCode);
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading) {
            // Paging needs all of these: no request running, a non-empty list, a previous response
            // that said more exist, and the last row visible; e.g. first 15, visible 5, total 20
            // gives 20 <= 20 and requests page pn + 1.
            if (totalItemCount != 2 && stoppageList.size() > 0) {
                if (hasNext) {
                    if (totalItemCount <= firstVisibleItem + visibleItemCount) {
                        if (total == 20) {
                            // loading is set before the request so further scroll events during it
                            // do nothing.
                            loading = true;
                            pn++;
                            process(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * The remaining APICallBack methods do nothing, except that isAvailable returns true and
     * getEntity returns null.
     */
    @Override
    public void onLogOut(int reqCode) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * The type Stoppage list adaptor.
     */
    public class StoppageListAdaptor extends BaseAdapter {

        /**
         * Shared field overwritten by each getView call with the holder of the row being bound.
         */
        InfoHolder holder;

        /**
         * Instantiates a new Stoppage list adaptor.
         */
        public StoppageListAdaptor() {
            holder = new InfoHolder();
        }

        @Override
        public int getCount() {
            return stoppageList.size();
        }

        @Override
        public Stoppage getItem(int position) {
            return stoppageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final Stoppage stoppage = getItem(position);
            // New rows are inflated once and their views cached in the tag; recycled rows reuse
            // the cached holder.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_container);
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.title.setText(stoppage.getValue());
            // The icon is reset on every bind, so a recycled row never keeps the previous item's
            // tick.
            if (stoppage.isSelected()) {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            } else {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }
            // The listener is set again on each bind so it acts on this row's stoppage; the flag
            // and the map change together so Apply and later reloads agree.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!stoppage.isSelected()) {
                        stoppage.setSelected(true);
                        stoppageMap.put(stoppage.getKey(), stoppage);
                    } else {
                        stoppage.setSelected(false);
                        stoppageMap.remove(stoppage.getKey());
                    }
                    // Redraws the list so the changed icon shows at once.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Caches a row's views so binding skips repeated findViewById calls.
         */
        class InfoHolder {
            RelativeLayout container;
            FontTextView title;
            ImageView selectedIcon;
        }

    }
}
