/*
 * Full-screen dialog that fetches workflows for the current user, lists them with a text filter,
 * and lets the user tick one and hand it back through OnWorkflowData. onCreate builds and tints
 * the views, then calls process(0), whose answer comes back to onResponse on this same object as
 * the APICallBack. Two lists are shared: workflowSearchLoc holds the fetched rows and feeds both
 * the filter and the row clicks, while workflowSearchList is what the adapter shows and is
 * replaced by each filter result. The workflowSearch field holds the current choice; row clicks
 * set it, the clear button nulls it, and the select button returns it.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnWorkflowData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.WorkflowSearch;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.WorkflowSearchResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own APICallBack; of the callback methods, only process and onResponse do any work
 * here.
 */
public class WorkflowSearchDialog extends Dialog implements APICallBack {
    private ListView lv_workflow;
    private RelativeLayout error_layout;
    private ProgressBar workflow_progressbar;
    private FontTextView error_message;
    private WorkflowAdaptor workflowAdaptor;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private WorkflowSearch workflowSearch;
    private FontEditTextView et_search;
    private OnWorkflowData onWorkflowData;
    private WorkflowSearchDialog instance;
    /**
     * Rows the adapter shows; after the first filter run it is a different list object, the one
     * built by ItemFilter.
     */
    private List<WorkflowSearch> workflowSearchList = new ArrayList<>();
    /**
     * Fetched rows minus the starting choice. It is volatile so that ItemFilter.performFiltering,
     * which Filter runs off the main thread, sees the list most recently assigned by onResponse.
     */
    private volatile List<WorkflowSearch> workflowSearchLoc = new ArrayList<>();

    /**
     * The context must be a BaseActivity, since it is cast to one and its Application to
     * TrackApplication. workflowSearch may be null for no starting choice, and onWorkflowData may
     * be null, in which case the select button just closes.
     */
    public WorkflowSearchDialog(Context context, WorkflowSearch workflowSearch, OnWorkflowData onWorkflowData) {
        super(context, R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // requestFeature has to run before any content is set, which is why it sits here ahead of
        // onCreate's setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        // Kept so inner listeners and the adapter can reach this dialog, including the choice
        // field where loop variables shadow it.
        instance = this;
        this.workflowSearch = workflowSearch;
        this.onWorkflowData = onWorkflowData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_share_asset_via_user);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        workflow_progressbar = (ProgressBar) findViewById(R.id.asset_progressbar);

        ImageView iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        FontBoldTextView tv_selected = (FontBoldTextView) findViewById(R.id.tv_selected);
        FontBoldTextView tv_clear = (FontBoldTextView) findViewById(R.id.tv_clear);

        lv_workflow = (ListView) findViewById(R.id.lv_asset);

        FontBoldTextView tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
        String title = baseActivity.getResources().getString(R.string.workflow);
        tv_title.setText(Utils.getLocaleValue(baseActivity, title));

        et_search = (FontEditTextView) findViewById(R.id.et_search);
        View view_sp = findViewById(R.id.view_sp);
        View view_sp_next = findViewById(R.id.view_sp_next);

        // isBg picks which header color tints the separators, title, back arrow, both buttons and
        // the search box; Color.parseColor throws IllegalArgumentException if the configured
        // string is not a color it can read.
        if (application.getConfig().getUi().isBg()) {
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));

            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        workflowAdaptor = new WorkflowAdaptor();
        lv_workflow.setAdapter(workflowAdaptor);
        workflowAdaptor.notifyDataSetChanged();

        iv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without calling onWorkflowData, so any choice is dropped.
                dismiss();
            }
        });

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After a clear the field is null, so select closes without a callback.
                if (onWorkflowData != null && workflowSearch != null) {
                    onWorkflowData.getWorkFlow(workflowSearch);
                }
                dismiss();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the first list item whose id matches the current choice is unticked, and the
                // workflowSearch field is then cleared.
                if (workflowSearchList != null && workflowSearchList.size() > 0 && workflowSearch != null && workflowSearch.getId() != null) {
                    // Only the shown list is searched, so if the filter hides the chosen row,
                    // nothing changes and the choice is kept.
                    for (WorkflowSearch search : workflowSearchList) {
                        if (workflowSearch.getId().equals(search.getId())) {
                            search.setSelected(false);
                            workflowAdaptor.notifyDataSetChanged();
                            workflowSearch = null;
                            return;
                        }
                    }
                }

            }
        });

        final ImageView searchIcon = (ImageView) findViewById(R.id.search);
        final ImageView resetIcon = (ImageView) findViewById(R.id.reset);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Filtering runs asynchronously and the list changes later in
                // ItemFilter.publishResults. An empty string matches every title, since
                // contains("") is always true.
                workflowAdaptor.getFilter().filter(charSequence.toString());
                if (charSequence.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
                // The listener is set again on every text change, each time replacing the last.
                // Setting the text to empty fires onTextChanged once more, which filters with ""
                // and restores the full list.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        et_search.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The first load; results arrive in onResponse.
        process(0);
    }


    @Override
    public void process(int requestCode) {
        // The progress bar stays visible until onResponse hides it.
        workflow_progressbar.setVisibility(View.VISIBLE);
        // instance is passed as the callback so onResponse runs on this dialog; requestCode is
        // passed through unchanged.
        TrackAPIManager.getInstance().workflowSearchList(instance, application.getCurrentUser(), requestCode);
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int entity) {
        // Hidden before the success check, so it goes away on failure too.
        workflow_progressbar.setVisibility(View.GONE);

        // Only when Utils.handleResponse returns true is the payload cast and used; otherwise the
        // lists and views stay as they were.
        if (Utils.handleResponse(this, apiError, genericResponse, baseActivity, entity)) {
            WorkflowSearchResponse workflowSearchResponse = (WorkflowSearchResponse) genericResponse;

            workflowSearchList.clear();
            List<WorkflowSearch> loc = new ArrayList<>();

            workflowSearchList.addAll(workflowSearchResponse.getData());
            // loc holds the same WorkflowSearch objects, so ticking a row changes it in both
            // lists.
            loc.addAll(workflowSearchList);

            // The starting choice is taken out of the list. With fetched rows A (id 1), B (id 2),
            // C (id 3) and a starting choice of id 2, both lists end as [A, C]; only the first row
            // with that id is removed.
            if (workflowSearch != null && workflowSearch.getId() != null && workflowSearchList != null && workflowSearchList.size() > 0) {
                for (WorkflowSearch workflowSearch : workflowSearchList) {
                    if (this.workflowSearch.getId().equals(workflowSearch.getId())) {
                        loc.remove(workflowSearch);
                        break;
                    }
                }
                workflowSearchList.clear();
                workflowSearchList.addAll(loc);
            }
            // From here the filter and the row clicks work on loc, while workflowSearchList is a
            // separate list with the same rows.
            workflowSearchLoc = loc;


            if (workflowSearchList.isEmpty()) {
                // The server's error detail is shown when it is non-empty; otherwise a localized
                // no-workflows message is used.
                String errorDetail = genericResponse.getEd();
                if (!Utils.isNotEmpty(errorDetail)) {
                    errorDetail = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_workflow_found));
                }
                showError(errorDetail);
            }
            workflowAdaptor.notifyDataSetChanged();
        }
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onLogOut(int flag) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int viewType) {
        return null;
    }

    public class WorkflowAdaptor extends BaseAdapter implements Filterable {
        /**
         * One holder field is shared across rows; getView reassigns it before each use.
         */
        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return workflowSearchList.size();
        }

        @Override
        public WorkflowSearch getItem(int i) {
            return workflowSearchList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position in the shown list, so it changes whenever the filter
            // changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final WorkflowSearch item = getItem(i);

            // Recycled rows reuse the InfoHolder stored in their tag, so findViewById runs only
            // when a row is first inflated.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.emp_session_spn_item, null);
                holder = new InfoHolder();
                holder.titleView = (FontTextView) view.findViewById(R.id.tv_calendar);
                holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }


            holder.titleView.setText(item.getTitle());

            // The tick is set either way on each bind, because a recycled row may still show the
            // previous item's state; INVISIBLE keeps the icon's space.
            if (item.isSelected()) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            if (application.getConfig().getUi().isBg()) {
                holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                holder.selectedIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            // A fresh listener is set on each bind so that it captures the item now at this
            // position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Single choice: every fetched row, shown or hidden by the filter, is unticked
                    // before this one is marked. This item then becomes the value returned by the
                    // select button.
                    for (WorkflowSearch workflowSearch : workflowSearchLoc) {
                        workflowSearch.setSelected(false);
                    }
                    item.setSelected(true);
                    // The loop variable above shadows the workflowSearch field, so the field is
                    // reached through instance.
                    instance.workflowSearch = item;
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        class InfoHolder {
            FontTextView titleView;
            ImageView selectedIcon;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Case is ignored by lowercasing both the constraint and each title. A title
                // matches when it contains the text anywhere, so "rev" matches "Review".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // The volatile field is read once, so a reassignment by onResponse during the loop
                // does not change which list is scanned.
                final List<WorkflowSearch> list = workflowSearchLoc;

                int count = list.size();
                final ArrayList<WorkflowSearch> nlist = new ArrayList<WorkflowSearch>(count);

                WorkflowSearch workflowSearch;

                for (int i = 0; i < count; i++) {
                    workflowSearch = list.get(i);

                    if (workflowSearch.getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(workflowSearch);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps in the new result list rather than refilling the old one, so getCount and
                // getItem read it from now on.
                workflowSearchList = (ArrayList<WorkflowSearch>) results.values;
                notifyDataSetChanged();

                // No match hides the list and shows the no-workflows message. Any match shows the
                // list and hides the error panel, including one left by onResponse.
                if (workflowSearchList.size() == 0) {
                    lv_workflow.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_workflow_found)));
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    lv_workflow.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }
            }

        }
    }
}
