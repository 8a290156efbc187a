/*
 * Shows the user's asset groups as a paged, searchable list, and lets them create or rename a
 * group through a dialog. process sends one of three requests (0 for a list page, 1 for create, 2
 * for update), and onResponse handles each result by the same code. List pages land in
 * responseList, which holds every group loaded so far, while local_list holds what the adapter
 * actually draws. onScroll asks for the next page when the last row comes into view, and the
 * adapter's filter rebuilds local_list from a copy of responseList by title. A successful create
 * or update closes the dialog and asks the activity to show the group screen again.
 */
package com.cyrobex.track.fragment.asset;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

public class AssetGroupFragment extends GenericFragment implements OnScrollListener, APICallBack {

    private ListView lv_asset_group;
    private View error_layout;
    private TextView error_message;
    /**
     * Every group loaded across all pages so far, in page order. The filter reads from this list,
     * and it is locked whenever it is changed or copied.
     */
    private List<AssetGroupResponse> responseList = new ArrayList<AssetGroupResponse>();
    private ProgressBar progressBar;
    private AssetGroupListAdaptor assetGroupListAdaptor;
    /**
     * Zero-based page index sent with the list request. It is reset to 0 for a fresh load, raised
     * by onScroll, and lowered again when a later page fails.
     */
    private int pn = 0;
    /**
     * Page size passed with each list request.
     */
    private int total = 20;
    /**
     * Set while a request is out so onScroll does not send a second page request. It starts true,
     * so no paging happens before the first page arrives.
     */
    private boolean loading = true;
    /**
     * Whether more pages exist, taken from isHm of the last non-empty list response.
     */
    private boolean hasNext = false;
    /**
     * Rows the adapter draws: either the same groups as responseList or the filter's result list,
     * which replaces this reference outright.
     */
    private List<AssetGroupResponse> local_list = new ArrayList<AssetGroupResponse>();
    /**
     * Live text of the search box, kept by the text watcher. It is null after a reset or a swipe
     * refresh.
     */
    private String searchQuery = null;
    private EditText et_ast_gr_search;
    /**
     * True only for a swipe refresh, which skips the enter animation on the first page.
     */
    private boolean isFromPullToRefresh;
    private Dialog createGroupDialog;
    /**
     * Title and id are captured from the dialog when the user confirms, and process reads them
     * later for requests 1 and 2.
     */
    private String group_title;
    /**
     * The fragment itself, passed to the API manager as the callback so that responses come back
     * to onResponse.
     */
    private AssetGroupFragment instance;
    private String group_Id;
    private SwipeRefreshLayout swipe_refresh_layout;

    public AssetGroupFragment() {

    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_asset_group, null);
        instance = this;
    }

    @Override
    public void buildViews() {

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.asset_group_progressbar);
        lv_asset_group = (ListView) findViewById(R.id.lv_asset_group);
        assetGroupListAdaptor = new AssetGroupListAdaptor();
        lv_asset_group.setAdapter(assetGroupListAdaptor);
        assetGroupListAdaptor.notifyDataSetChanged();
        lv_asset_group.setOnScrollListener(this);
        activity.createIconVisibility(getResources().getString(R.string.group_add));
        et_ast_gr_search = (EditText) findViewById(R.id.et_ast_gr_search);
        final ImageView searchButton = (ImageView) findViewById(R.id.search);
        final ImageView resetButton = (ImageView) findViewById(R.id.reset);

        lv_asset_group.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // A swipe refresh first clears any search so the reloaded first page is shown unfiltered.
        // It then marks the load so the list animation is skipped.
        swipe_refresh_layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                assetGroupListAdaptor.getFilter().filter("");
                et_ast_gr_search.setText("");
                searchQuery = null;
                resetButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                isFromPullToRefresh = true;
                getAssetGroup();
            }
        });

        // The separator takes the header background colour or the slider colour from the UI
        // config. With no app, config or UI section, it keeps its layout colour.
        if (app!=null){
            if (app.getConfig()!=null){
                if (app.getConfig().getUi()!=null){
                    if (app.getConfig().getUi().isBg()){
                        findViewById(R.id.view_sp).setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                    }else {
                        findViewById(R.id.view_sp).setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                    }
                }
            }
        }

        et_ast_gr_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Only records the text. Filtering waits for the search key on the keyboard.
        et_ast_gr_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchQuery = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                et_ast_gr_search.setText("");
                searchQuery = null;
                assetGroupListAdaptor.getFilter().filter("");
                resetButton.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
            }
        });


        // On the keyboard's search key, filters by the recorded query; a null query filters as
        // empty, so everything shows. It swaps the search icon for the reset icon when the query
        // is non-empty and hides the keyboard. Returning true marks the action handled; other
        // actions return false.
        et_ast_gr_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    assetGroupListAdaptor.getFilter().filter(searchQuery);
                    if (searchQuery != null && searchQuery.length() > 0) {
                        resetButton.setVisibility(View.VISIBLE);
                        searchButton.setVisibility(View.GONE);
                    } else {
                        resetButton.setVisibility(View.GONE);
                        searchButton.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) activity
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_ast_gr_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The header's add icon opens the create dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_header_add) {
            CreateAssetGroup(null, null, false);
        }
    }

    /**
     * Shows the message in the error area without hiding the list; the callers decide the list's
     * visibility.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    /**
     * A plain refresh reloads from the first page and plays the enter animation.
     */
    @Override
    protected void refreshFragment() {
        isFromPullToRefresh = false;
        getAssetGroup();
    }

    /**
     * Starts over from page 0. It empties both lists and redraws before the request, so stale rows
     * never mix with the new first page. It does nothing when isAvailable() is false.
     */
    public void getAssetGroup() {
        if (isAvailable()) {
            pn = 0;
            synchronized (responseList) {
                responseList.clear();
            }
            local_list.clear();
            assetGroupListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(activity);
        switch (requestCode) {

            case 0:
                progressBar.setVisibility(View.GONE);
                swipe_refresh_layout.setRefreshing(false);
                // Page 0 replaces both lists, and later pages append. For example, after a scroll
                // raises pn to 1, the second page of up to 20 groups is added after the first 20.
                if (pn == 0) {
                    if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                        AssetGroupListResponse tempResponse = (AssetGroupListResponse) response;
                        synchronized (responseList) {
                            responseList.clear();
                            responseList.addAll(tempResponse.getData());
                        }
                        local_list.clear();
                        local_list.addAll(tempResponse.getData());
                        error_layout.setVisibility(View.GONE);
                        lv_asset_group.setVisibility(View.VISIBLE);
                        hasNext = tempResponse.isHm();//pagination
                        // An empty first page shows the message from getEd when it is not empty,
                        // and otherwise the localized no-groups text.
                        if (responseList.isEmpty()) {
                            String message=response.getEd();
                            showError((!Utils.isNotEmpty(message)) ? Utils.getLocaleValue(activity, getResources().getString(R.string.no_as_gr_fd)) : message);
                        }

                        if (!isFromPullToRefresh) {
                            if (getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(),
                                        R.anim.enter_in_up);
                                lv_asset_group.startAnimation(animation);
                            }
                        }
                        assetGroupListAdaptor.notifyDataSetChanged();
                        activity.showNoDataText = false;
                        // Clearing the box also sets searchQuery to an empty string through the
                        // text watcher, so a later page is not treated as filtered.
                        et_ast_gr_search.setText("");

                    }
                } else {
                    if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                        AssetGroupListResponse tempResponse = (AssetGroupListResponse) response;
                        // An empty later page leaves hasNext as it was.
                        if (!tempResponse.getData().isEmpty()) {
                            synchronized (responseList) {
                                responseList.addAll(tempResponse.getData());
                            }
                            // With a search active, the new rows go only into responseList, and
                            // the filter rebuilds local_list from it so matching rows from the new
                            // page appear. Without a search, they are appended straight to
                            // local_list.
                            if (searchQuery != null && searchQuery.length() > 0) {
                                assetGroupListAdaptor.getFilter().filter(searchQuery);
                            } else {
                                local_list.addAll(tempResponse.getData());
                            }
                            assetGroupListAdaptor.notifyDataSetChanged();
                            activity.showNoDataText = false;
                            hasNext = tempResponse.isHm();
                        }
                    } else {
                        // A failed later page rolls pn back, so the next scroll asks for the same
                        // page again.
                        pn--;
                    }
                }
                // Clears the guard after every list response, whether it succeeded or failed, so
                // scrolling can ask for more.
                loading = false;

                break;
            // Create (1) and update (2) handle success the same way: close the dialog, clear the
            // search box and let the activity rebuild the group screen.
            case 1:
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    if (createGroupDialog != null) {
                        if (createGroupDialog.isShowing()) {
                            createGroupDialog.dismiss();
                            createGroupDialog = null;
                        }
                    }
                    et_ast_gr_search.setText("");
                    activity.showAssetGroupFragment();
                }
                break;
            case 2:
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    if (createGroupDialog != null) {
                        if (createGroupDialog.isShowing()) {
                            createGroupDialog.dismiss();
                            createGroupDialog = null;
                        }
                    }
                    et_ast_gr_search.setText("");
                    activity.showAssetGroupFragment();
                }
                break;
        }
    }

    @Override
    public void process(int requestCode) {
        // Raised before any request. Only the list response (case 0) lowers it again.
        loading = true;
        switch (requestCode) {
            case 0:
                // Each request takes its endpoint URL from the config's URL map by key. The list
                // request sends page pn and page size total.
                TrackAPIManager.getInstance().assetGroupList(instance, app.getConfig().getUrls().get("asset/group/list"), app.getCurrentUser(), pn, total, false, requestCode);
                break;
            case 1:
                TrackAPIManager.getInstance().assetGroupCreate(instance, app.getConfig().getUrls().get("asset/group/create"), app.getCurrentUser(), group_title, requestCode);
                break;
            case 2:
                TrackAPIManager.getInstance().assetGroupUpdate(instance, app.getConfig().getUrls().get("asset/group/update"), app.getCurrentUser(), group_Id, group_title, requestCode);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Requests the next page once the last row is on screen, but only when no request is out
        // and more pages exist; a count of exactly 2 items never triggers paging. For example,
        // with 20 rows, first visible 12 and 8 visible, 12 + 8 = 20 reaches the end, so pn goes to
        // 1 and that page is requested.
        if (!loading && (totalItemCount != 2) && hasNext) {
            if (totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                loading = true;
                pn++;
                process(0);
            }
        }
    }

    /**
     * Adapter over local_list. Its filter is the only code that narrows local_list.
     */
    public class AssetGroupListAdaptor extends BaseAdapter implements Filterable {

        /**
         * Holder shared across getView calls. Each row reassigns it before use.
         */
        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows.
            if (local_list != null && local_list.size() > 0) {
                return local_list.size();
            }
            return 0;
        }

        @Override
        public AssetGroupResponse getItem(int position) {
            return local_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids change when filtering reorders or removes
            // rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final AssetGroupResponse respObject = getItem(position);

            // New rows inflate the item layout and cache their child views in a holder on the tag.
            // Recycled rows read the holder back instead of looking the views up again.
            if (convertView == null) {
                convertView = activity.getLayoutInflater()
                        .inflate(R.layout.item_asset_group, null);
                holder = new InfoHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.editView = (ImageView) convertView.findViewById(R.id.iv_edit);
                holder.iconView = (TextView) convertView.findViewById(R.id.tv_group_icon);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            holder.titleView.setText(respObject.getTitle());
            // The round icon shows the title's first letter in upper case; for example, "north
            // yard" gives N.
            holder.iconView.setText(respObject.getTitle().substring(0, 1).toUpperCase());
            // The edit icon is shown or hidden by the user's group_update permission. Tapping it
            // opens the dialog in update mode with this row's title and id.
            holder.editView.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.group_update)));
            holder.editView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CreateAssetGroup(respObject.getTitle(), respObject.getId(), true);
                }
            });

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is a case-insensitive substring test on the title, and a null or empty
                // constraint matches every group. For example, "yard" keeps "North Yard" and "yard
                // 2" but drops "Depot".
                String filterString = constraint == null ? "" : constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                List<AssetGroupResponse> list;
                // Android runs performFiltering on a worker thread. So it copies responseList
                // under the lock rather than iterating the list that the main thread appends to.
                synchronized (responseList) {
                    list = new ArrayList<AssetGroupResponse>(responseList);
                }

                int count = list.size();

                final ArrayList<AssetGroupResponse> nlist = new ArrayList<AssetGroupResponse>(
                        count);

                AssetGroupResponse filterableString;

                if (count > 0) {

                    for (int i = 0; i < count; i++) {
                        filterableString = list.get(i);
                        if (filterableString.getTitle().toLowerCase()
                                .contains(filterString)) {
                            nlist.add(filterableString);
                        }
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread and replaces local_list with the new result list.
                local_list = (ArrayList<AssetGroupResponse>) results.values;
                notifyDataSetChanged();
                // The empty and non-empty toggle runs only while the activity's showNoDataText
                // flag is false, which a successful list response sets.
                if (!activity.showNoDataText) {

                    if (local_list != null) {
                        if (local_list.size() == 0) {
                            lv_asset_group.setVisibility(View.GONE);
                            error_layout.setVisibility(View.VISIBLE);
                            error_message.setText(Utils.getLocaleValue(activity, activity.getResources()
                                    .getString(R.string.no_as_gr_fd)));
                            error_message
                                    .setTextColor(TrackApplication.primary);
                        } else {
                            error_layout.setVisibility(View.GONE);
                            lv_asset_group.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }

        class InfoHolder {
            TextView titleView;
            TextView iconView;
            ImageView editView;
        }
    }

    /**
     * Opens the create or update dialog. Title and id are used only when isUpdate is true.
     */
    public void CreateAssetGroup(String title, final String id, final boolean isUpdate) {

        // A second tap while the dialog is open is ignored, so only one dialog exists at a time.
        if (createGroupDialog != null) {
            if (createGroupDialog.isShowing()) {
                return;
            }
        }

        createGroupDialog = new Dialog(activity);
        createGroupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        createGroupDialog.setContentView(R.layout.dialog_create_asset_group);
        createGroupDialog.show();
        createGroupDialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        View layout = createGroupDialog.findViewById(R.id.ll_root);
        layout.setBackgroundColor(TrackApplication.background);
        final FontEditTextView titleEditText = (FontEditTextView) createGroupDialog.findViewById(R.id.et_add_asset_group);
        Button createGroup = (Button) createGroupDialog.findViewById(R.id.btn_create);
        TextView tv_title = (TextView) createGroupDialog.findViewById(R.id.tv_title);
        View cancel = createGroupDialog.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroupDialog.dismiss();
            }
        });

        // However the dialog closes, the header's add icon is set up again.
        createGroupDialog.setOnDismissListener(new OnDismissListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.createIconVisibility(getResources().getString(R.string.group_add));
            }
        });

        if (isUpdate) {
            tv_title.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.up_as_gr_title)));
            createGroup.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.update)));
            titleEditText.setText(title);
            titleEditText.setSelection(titleEditText.getText().length());
        } else {
            tv_title.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.add_as_gr_title)));
            createGroup.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.create)));
        }
        createGroup.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty string is rejected with a toast; otherwise the text and id are
                // stored for process, which sends update (2) when editing and create (1)
                // otherwise. The dialog stays open until a successful response closes it.
                if (!titleEditText.getText().toString().isEmpty()) {
                    group_title = titleEditText.getText().toString();
                    group_Id = id;
                    if (isUpdate)
                        process(2);
                    else
                        process(1);
                } else
                    GenericToast.getInstance(activity).show(Utils.getLocaleValue(activity, getResources().getString(R.string.title_empty)), Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Returns null for any remark id.
     */
    @Override
    public Object getEntity(int remarkId) {
        return null;
    }
}
