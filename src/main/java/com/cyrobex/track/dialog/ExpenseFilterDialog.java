/*
 * Lets the user pick expense form types to filter by. The chosen types appear as removable chips
 * above a paged list of form types fetched from the server. The constructor copies the caller's
 * preselected types into noSelectFormApply, which onCreate, row taps, chip removal and Clear all
 * edit, and refreshFlowFormData redraws the chips from that list. getTaskType resets to page 0 and
 * process requests a page; onResponse replaces or appends rows in formTypeList and marks those
 * already chosen, while onScroll asks for the next page at the list end. Apply hands a copy of the
 * chosen list to OnEmpFilterData and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnEmpFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskTypeResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class ExpenseFilterDialog extends Dialog implements AbsListView.OnScrollListener, APICallBack {
    public static final String EXPENSE = "EXPENSE";
    private ListView listView;
    private FlowLayout fl_task_type;
    private ProgressBar progressbar;
    private View error_layout;
    private TextView error_message;
    /**
     * Set to this in the constructor so the anonymous listeners and the API call can refer to the
     * dialog.
     */
    private ExpenseFilterDialog instance;
    private BaseActivity baseActivity;
    private ImageView iv_add_task_type;
    /**
     * Rows loaded so far across all fetched pages; this list backs TaskTypeListAdaptor.
     */
    private List<FormType> formTypeList = new ArrayList<>();
    /**
     * Zero-based page number for the next request; onResponse replaces the rows when it is 0 and
     * appends them otherwise.
     */
    private int pn = 0;
    /**
     * Starts true so onScroll requests no page before the first response arrives; it is set true
     * again while a next page is in flight.
     */
    private boolean loading = true;
    private TaskTypeListAdaptor taskTypeListAdaptor;
    /**
     * Copied from the response's isHm flag; onScroll fetches another page only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Page size sent to the server with every request; onScroll also checks it equals 20 before
     * paging.
     */
    private int total = 20;
    private SwipeRefreshLayout swipe_refresh_layout;
    private OnEmpFilterData onEmpFilterData;
    /**
     * Types the user has chosen; the chips mirror this list and Apply returns a copy of it.
     */
    private List<FormType> noSelectFormApply;
    /**
     * Ids sent to the server as exclusions with every page request; seeded from the preselected
     * types, then shrunk when a chip is removed or emptied by Clear.
     */
    private List<String> excludeTaskId;
    private TrackApplication application;

    /**
     * The window feature is requested here because requestFeature must run before setContentView
     * in onCreate. formTypes is copied into a new list, so later edits to the chosen list do not
     * change the caller's list, but the FormType objects are shared. formTypes must not be null,
     * since addAll on null throws.
     */
    public ExpenseFilterDialog(Context context,OnEmpFilterData onEmpFilterData, List<FormType> formTypes) {
        super(context);
        baseActivity = (BaseActivity) context;
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.onEmpFilterData = onEmpFilterData;
        noSelectFormApply =  new ArrayList<>();
        noSelectFormApply.addAll(formTypes);
        excludeTaskId =  new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_expense_filter);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        findViewById(R.id.ll_top_container).setBackgroundColor(TrackApplication.background);
        findViewById(R.id.ll_task_type_list).setBackgroundColor(TrackApplication.background);
        fl_task_type = (FlowLayout) findViewById(R.id.fl_task_type);
        iv_add_task_type = (ImageView) findViewById(R.id.iv_add_task_type);

        // Each preselected type is flagged and its id is excluded, so the very first page request
        // already leaves these types out of the list.
        if(!(noSelectFormApply ==null) && !noSelectFormApply.isEmpty()){
            for (FormType formType: noSelectFormApply) {
                excludeTaskId.add(formType.getId());
                formType.setSelected(true);
            }
        }

        refreshFlowFormData(noSelectFormApply);

        // Apply passes a fresh copy of the chosen types with the other three arguments null; with
        // no listener the click does nothing and the dialog stays open.
        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<FormType> noSelectionFormType = new ArrayList<>();
                noSelectionFormType.addAll( noSelectFormApply);
                if (onEmpFilterData!=null){
                    onEmpFilterData.getFormData(noSelectionFormType,null,null,null);
                    dismiss();
                }
            }
        });

        iv_add_task_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the type list between shown and hidden and swaps the icon to match.
                if (findViewById(R.id.ll_task_type_list).getVisibility() == View.VISIBLE) {
                    iv_add_task_type.setImageResource(R.drawable.geo_add);
                    findViewById(R.id.ll_task_type_list).setVisibility(View.GONE);
                } else {
                    iv_add_task_type.setImageResource(R.drawable.geo_minus);
                    findViewById(R.id.ll_task_type_list).setVisibility(View.VISIBLE);
                }
            }
        });
        // Clear unflags every loaded row, empties both the chosen list and the exclusion ids, then
        // redraws the chip area and repaints the list rows.
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!formTypeList.isEmpty()){
                    for (FormType formType: formTypeList) {
                        formType.setSelected(false);
                    }
                }
                noSelectFormApply.clear();
                excludeTaskId.clear();
                refreshFlowFormData(noSelectFormApply);
                taskTypeListAdaptor.notifyDataSetChanged();
            }
        });

        listView = (ListView) findViewById(R.id.lv_task_type);
        taskTypeListAdaptor = new TaskTypeListAdaptor();
        listView.setAdapter(taskTypeListAdaptor);
        // The dialog itself is the scroll listener that drives paging.
        listView.setOnScrollListener(instance);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTaskType();
            }
        });
        // The first load comes after the adapter is set, because getTaskType notifies it.
        getTaskType();
    }


    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }


    /**
     * Restarts from page 0: clearing and notifying first removes stale rows, and pn = 0 makes
     * onResponse replace the rows rather than append them.
     */
    public void getTaskType() {
        if (isAvailable()) {
            pn = 0;
            formTypeList.clear();
            taskTypeListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            process(0);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * The first page (pn 0) replaces formTypeList and, when it has no rows, shows the server
     * message or a localized fallback. Later pages append only non-empty data. If handling a later
     * page fails, pn steps back so the next scroll asks for the same page again; for example, a
     * failed page 3 leaves pn at 2. loading is cleared on every path so that paging can resume.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int source) {
        progressbar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        if (pn == 0) {
            if (Utils.handleResponse(this, error, response, baseActivity, source)) {
                TaskTypeResponse rponse = (TaskTypeResponse) response;
                formTypeList.clear();
                formTypeList.addAll(rponse.getData());
                markChosen(rponse.getData());
                hasNext = rponse.isHm();
                if (formTypeList.isEmpty()) {
                    String msg = response.getEd();
                    showError(Utils.isNotEmpty(msg)?msg:Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_task_type_found)));
                }
                taskTypeListAdaptor.notifyDataSetChanged();
            }
        } else {
            if (Utils.handleResponse(this, error, response, baseActivity, false, source)) {
                TaskTypeResponse rponse = (TaskTypeResponse) response;
                if(!rponse.getData().isEmpty()){
                    formTypeList.addAll(rponse.getData());
                    markChosen(rponse.getData());
                    taskTypeListAdaptor.notifyDataSetChanged();
                    hasNext = ((TaskTypeResponse) response).isHm();
                }
            } else {
                pn = pn - 1;
            }
        }
        loading = false;
    }

    /**
     * Flags each row whose id matches a chosen type, comparing ids because the response holds new
     * objects; it only sets flags and never clears them.
     */
    private void markChosen(List<FormType> rows) {
        for (FormType row : rows) {
            for (FormType chosen : noSelectFormApply) {
                if (chosen.getId().equals(row.getId())) {
                    row.setSelected(true);
                }
            }
        }
    }

    /**
     * Requests page pn of total rows of EXPENSE forms in either published state, leaving out the
     * ids in excludeTaskId; the reply arrives in onResponse.
     */
    @Override
    public void process(int source) {
        progressbar.setVisibility(View.VISIBLE);
        List<String> formStatus = new ArrayList<>();
        formStatus.add("PUBLISHED");
        formStatus.add("UNPUBLISHED");
        TrackAPIManager.getInstance().empFormList(instance, application.getCurrentUser(), pn, total, false, source,
                EXPENSE, formStatus, excludeTaskId,null,false,null);
    }

    @Override
    public Object getEntity(int source) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int source) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Fetches the next page when idle, the list is non-empty, the server reported more and the
     * last row is visible. With firstVisibleItem 15, visibleItemCount 5 and totalItemCount 20, the
     * test 20 <= 20 passes. Setting loading before process keeps repeated scroll callbacks from
     * sending duplicate requests. A totalItemCount of exactly 2 never pages.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading) {
            if (totalItemCount != 2) {
                if (formTypeList.size() > 0 && hasNext) {
                    if (totalItemCount > 0) {
                        if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                            if (total == 20) {
                                progressbar.setVisibility(View.VISIBLE);
                                loading = true;
                                pn = pn + 1;
                                process(0);
                            } else {
                                progressbar.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders formTypeList with chosen rows grayed; tapping a row that is not chosen adds it to
     * the chips.
     */
    public class TaskTypeListAdaptor extends BaseAdapter {
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return formTypeList.size();
        }

        @Override
        public FormType getItem(int position) {
            return formTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FormType formType = getItem(position);
            // Reuses recycled row views through the holder stored in their tag, and inflates a new
            // row only when none is offered.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_asset_group_listing, null);
                holder = new InfoHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent_item);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.titleView.setText(formType.getTitle());
            if (formType.isSelected()) {
                holder.titleView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            } else {
                holder.titleView.setTextColor(baseActivity.getResources().getColor(R.color.black));
            }
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only unflagged rows are added, so a row already chosen, including one
                    // flagged by markChosen, cannot enter the chip list twice.
                    if (!formType.isSelected()) {
                        formType.setSelected(true);
                        noSelectFormApply.add(formType);
                        notifyDataSetChanged();
                        refreshFlowFormData(noSelectFormApply);
                    }
                }
            });
            return convertView;
        }

        class InfoHolder {
            TextView titleView;
            LinearLayout parentLayout;
        }
    }

    /**
     * Rebuilds every chip from the given list; at each call site this is the noSelectFormApply
     * field itself, so the removal handler edits that same list. An empty list shows one centered
     * placeholder text instead of chips.
     */
    private void refreshFlowFormData(final List<FormType> noSelectFormApply) {
        fl_task_type.removeAllViews();
        if(noSelectFormApply.size()>0){
            for (final FormType formType : noSelectFormApply) {
                final View convertView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView titleView = (TextView) convertView.findViewById(R.id.tv_geo_title);
                titleView.setText(formType.getTitle());
                fl_task_type.addView(convertView);
                convertView.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing a chip first clears the selected flag on every loaded row. It
                        // then sets the flag again on loaded rows whose id matches a remaining
                        // chosen entry. Ids are compared because
                        // preselected entries are not the same objects as the loaded rows.
                        noSelectFormApply.remove(formType);
                        // Dropping the id from the exclusions lets the next page request return
                        // this type again.
                        excludeTaskId.remove(formType.getId());
                        for (FormType formType : formTypeList) {
                            formType.setSelected(false);
                        }
                        if (!noSelectFormApply.isEmpty()) {
                            for (FormType formType : noSelectFormApply) {
                                if (!formTypeList.isEmpty()) {
                                    for (FormType formType_ : formTypeList) {
                                        if (formType.getId().equals(formType_.getId())) {
                                            formType_.setSelected(true);
                                        }
                                    }
                                }
                            }
                        }
                        // The chips are rebuilt from scratch rather than removing a single view,
                        // and the adapter refresh repaints the row colors.
                        refreshFlowFormData(noSelectFormApply);
                        taskTypeListAdaptor.notifyDataSetChanged();
                    }
                });
            }
        }else {
            TextView textView = new TextView(baseActivity);
            textView.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.blank_type)));
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            // The height is 40dp converted to pixels: at density 2.0 that is 80 px, and the int
            // cast truncates, so density 1.33 gives 53.
            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            textView.setLayoutParams(params);
            fl_task_type.addView(textView);
        }
    }

}
