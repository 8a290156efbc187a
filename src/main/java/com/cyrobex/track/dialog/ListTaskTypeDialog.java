/*
 * Shows a dialog that loads a list of form types from the server, lets the user pick exactly one,
 * and passes the pick back through the OnGetFormFields callback when the done icon is tapped.
 * onCreate wires the views and starts the first load through getTaskType. getTaskType clears the
 * lists and calls process, which sends the empFormList request with this dialog as the
 * APICallBack. onResponse then fills the lists, marks any preselected item by id and redraws.
 * formTypeListLocal holds everything the server returned, while formTypeList holds what the
 * ListView shows, which the search filter swaps for a matching subset; the formType string
 * switches wording between "SERVICE" and task types.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskTypeResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

public class ListTaskTypeDialog extends GenericDialog implements APICallBack {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private SwipeRefreshLayout swipe_refresh_layout;
    private boolean isFromPullToRefresh;
    private OnGetFormFields onGetFormFields;
    /**
     * The current choice. It starts as the item passed to the constructor and is replaced whenever
     * a row is tapped; the done icon returns exactly this object.
     */
    private FormType formTypeA;
    private String formStatus;
    private View view_divider, error_layout;
    private TextView error_message;
    private ProgressBar pb_loader;
    private ListView lv_task_type;
    /**
     * Data the adapter draws. After a response it is the same list object as formTypeListLocal
     * until a filter publishes a new subset.
     */
    private List<FormType> formTypeList = new ArrayList<>();
    /**
     * Unfiltered source list, read by the filter and by selection clearing, so hidden rows are
     * still included.
     */
    private List<FormType> formTypeListLocal = new ArrayList<>();
    private TaskTypeListAdaptor taskTypeListAdaptor;
    /**
     * Highlight colour for the selected row, set in onCreate from the header config. While it is
     * null, a selected row draws like any other.
     */
    private String color=null;
    private RelativeLayout rl_search;
    private FontEditTextView et_search;
    /**
     * Latest search box text. It is updated on every keystroke but applied only when the keyboard
     * search action fires, and stays null until the user types.
     */
    private String searchQuery=null;
    private ImageView iv_done;
    /**
     * "SERVICE" selects the service titles and messages and sets isLoad in the request. Any other
     * value, including null, uses the task type wording.
     */
    private String formType;
    /**
     * Lets anonymous listeners refer to the dialog, where "this" would mean the listener itself.
     */
    private ListTaskTypeDialog instance = this;


    public class TaskTypeListAdaptor extends BaseAdapter implements Filterable {

        private ItemFilter mFilter = new ItemFilter();

        public int getCount() {
            return formTypeList.size();
        }

        public FormType getItem(int position) {
            return formTypeList.get(position);
        }

        public long getItemId(int position) {
            // The id is just the position, so it does not follow an item once filtering changes
            // the list.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final FormType item = getItem(position);
            View view = convertView;
            // New rows inflate place_item and keep their InfoHolder in the view tag, so recycled
            // rows skip the findViewById lookups.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.place_item, null);
                holder = new InfoHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            holder.titleView.setText(item.getTitle());
            // Both branches set text and background colour, because a recycled row may still carry
            // another row's highlight.
            if (item.isSelected() && color != null) {
                holder.titleView.setTextColor(Color.parseColor(color));
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            }

            // A new listener is attached on every bind, so a recycled row always acts on the item
            // now shown in it.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only one item may be selected at a time. All flags in the full list are
                    // cleared before the tapped one is marked.
                    for (FormType formType : formTypeListLocal) {
                        formType.setSelected(false);
                    }
                    item.setSelected(true);
                    formTypeA = item;
                    // Redrawing removes the previous row's highlight. The done icon appears once
                    // any row is chosen.
                    notifyDataSetChanged();
                    iv_done.setVisibility(View.VISIBLE);
                }
            });
            return view;
        }

        public Filter getFilter() {
            return mFilter;
        }

        /**
         * As an Android Filter, performFiltering runs on a worker thread and publishResults on the
         * UI thread.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // a null query (search pressed before typing) matches everything
                String filterString = constraint == null ? "" : constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Always starts from the full list, so widening a query brings back rows that an
                // earlier, narrower query removed.
                final List<FormType> list = formTypeListLocal;
                int count = list.size();
                final ArrayList<FormType> nlist = new ArrayList<>(count);

                FormType filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    // Case-insensitive substring match. For example, query "ins" keeps
                    // "Installation" and "Reinstall". An empty query keeps every row, since any
                    // string contains "".
                    if (filterableString.getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the displayed list is replaced; formTypeListLocal keeps the full server
                // data.
                formTypeList = (ArrayList<FormType>) results.values;
                notifyDataSetChanged();
                // An empty result reuses the same not-found message as an empty server reply. A
                // non-empty result hides any shown error.
                if (formTypeList.size() == 0) {
                    if (formType != null && formType.equals("SERVICE")) {
                        showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_type_found)));
                    } else {
                        showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_task_type_found)));
                    }
                } else {
                    error_layout.setVisibility(View.GONE);
                }
            }
        }

        class InfoHolder {
            TextView titleView;
            LinearLayout titleLayout;
        }

        /**
         * Reassigned on every getView call. Only the instance stored in each row's tag stays tied
         * to that row.
         */
        InfoHolder holder = new InfoHolder();
    }

    /**
     * The context must be a BaseActivity, or the cast below throws ClassCastException. formType is
     * the item to preselect; formType1 is the kind string stored in the formType field.
     */
    public ListTaskTypeDialog(Context context, OnGetFormFields onGetFormFields, FormType formType, String formType1, String formStatus) {
        super(context);

        // Window features must be requested before content is set, which happens later in
        // onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Keeps the keyboard closed when the dialog opens, even though it contains a search field.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onGetFormFields = onGetFormFields;
        this.formTypeA = formType;
        this.formStatus = formStatus;
        this.formType = formType1;
    }

    /**
     * Shows the loader and sends one request with a single-element options list holding
     * formStatus. The reply arrives in onResponse, which hides the loader again.
     */
    @Override
    public void process(int offset) {
        pb_loader.setVisibility(View.VISIBLE);
        List<String> options = new ArrayList<>();
        options.add(formStatus);
        // isLoad is true only for the "SERVICE" kind.
        boolean isLoad = (formType != null && formType.equals("SERVICE"));
        TrackAPIManager.getInstance().empFormList(instance, application.getCurrentUser(), 0, 20, true, offset, formType, options, null, null, isLoad, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_task_type);
        Utils.setStatusBarColorDialog(instance);
        view_divider = findViewById(R.id.view_divider);
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        View header_layout = findViewById(R.id.header_layout);
        ImageView home = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        View view_boarder = findViewById(R.id.view_boarder);

        // The header background, title colour and icon tints all come from the app's UI config,
        // and colour strings are parsed with Color.parseColor.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        if (formType != null && formType.equals("SERVICE")) {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.rp_sl_type)));
        } else {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_task_type)));
        }
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        View menu = findViewById(R.id.header_home_logo);
        menu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        lv_task_type = (ListView) findViewById(R.id.lv_task_type);
        taskTypeListAdaptor = new TaskTypeListAdaptor();
        lv_task_type.setAdapter(taskTypeListAdaptor);

        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // isBg chooses whether the header background or the slider colour drives the selection
        // highlight, the border line and the search field background.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_done.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing until a choice exists, whether tapped or passed in. The callback
                // fires before the dialog closes.
                if (onGetFormFields != null && formTypeA != null) {
                    onGetFormFields.getTaskType(formTypeA);
                    dismiss();
                }
            }
        });
        // Pull to refresh reloads from scratch. The spinner is stopped in onResponse.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                isFromPullToRefresh = true;
                getTaskType();
            }
        });
        // The first load runs right after the views and listeners it touches are set up.
        isFromPullToRefresh = false;
        getTaskType();
        et_search.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Only stores the text. Filtering waits for the search action.
                searchQuery = s.toString();

            }

        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text and query, then filters with "" to restore every row, and swaps
                // the reset icon back to the search icon.
                et_search.setText("");
                searchQuery = null;
                taskTypeListAdaptor.getFilter().filter("");
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Applies the stored query and shows reset only when the query has text. It then
                // hides the keyboard; returning true consumes the action so it is not handled
                // again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    taskTypeListAdaptor.getFilter().filter(searchQuery);
                    if (searchQuery != null && searchQuery.length() > 0) {
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    } else {
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    /**
     * Clears both lists and redraws so stale rows vanish during loading, then always reloads from
     * offset 0. While both fields share one list, the two clear calls empty the same object.
     */
    public void getTaskType() {
        if (isAvailable()) {
            formTypeList.clear();
            formTypeListLocal.clear();
            taskTypeListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            process(0);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The loader and refresh spinner stop on every reply, including failures.
        // Utils.handleResponse decides whether the data is used.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        boolean isOk = Utils.handleResponse(this, error, response, baseActivity, requestCode);
        if (isOk) {
            TaskTypeResponse taskTypeResponse = (TaskTypeResponse) response;
            // Both fields now point to the server's list, dropping any earlier filtered subset. An
            // active search query is not reapplied.
            formTypeList = taskTypeResponse.getData();
            formTypeListLocal = formTypeList;
            if (formTypeList.isEmpty()) {
                // For an empty list, a non-empty server message is shown as is; otherwise a
                // localized fallback is used and the divider is hidden. The search bar is hidden
                // either way.
                String ed = response.getEd();
                if (!Utils.isNotEmpty(ed)) {
                    view_divider.setVisibility(View.GONE);
                    if (formType != null && formType.equals("SERVICE")) {
                        ed = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_type_found));
                    } else {
                        ed = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_task_type_found));
                    }
                }
                showError(ed);
                rl_search.setVisibility(View.GONE);
            } else {
                view_divider.setVisibility(View.VISIBLE);
                rl_search.setVisibility(View.VISIBLE);
            }
            // Marks the first row whose id equals the preselected item's id and shows the done
            // icon. formTypeA itself stays the passed-in object, so tapping done without touching
            // a row returns that object.
            if (formTypeA != null && formTypeList != null && formTypeList.size() > 0) {
                for (FormType formType : formTypeList) {
                    if (formTypeA.getId() != null && formTypeA.getId().equals(formType.getId())) {
                        formType.setSelected(true);
                        iv_done.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
            taskTypeListAdaptor.notifyDataSetChanged();
        }
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

}
