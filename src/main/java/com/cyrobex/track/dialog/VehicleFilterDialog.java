/*
 * Lets the user build an asset filter from a search query plus a set of chosen asset groups, shown
 * as removable chips, and passes it to an OnAssetFilterClose listener when Apply is tapped. The
 * available groups are fetched through TrackAPIManager, with this dialog as the callback.
 * onResponse drops groups that are already chosen, and the adapter shows that list narrowed by the
 * group search box. Tapping a group row or a chip's remove icon changes assetFilter, redraws the
 * chips and fetches again, so the list stays in step with the selection. assetFilter keeps its ids
 * and group objects paired. The first fetch starts only after the views are found, because
 * onResponse uses them.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAssetFilterClose;
import com.cyrobex.track.api.listeners.OnVehicleGroupCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as its own API callback and as the listener for group picks, so both server results and row
 * taps arrive in this class.
 */
public class VehicleFilterDialog extends Dialog implements APICallBack, OnVehicleGroupCloseListener {

    /**
     * Groups from the latest response with the chosen ids removed; the search filter always reads
     * from this list.
     */
    private List<AssetGroupResponse> responseList = new ArrayList<>();
    /**
     * What the adapter actually displays: responseList narrowed by the group search text, replaced
     * on each filter pass.
     */
    private List<AssetGroupResponse> temp_responseList = new ArrayList<>();
    /**
     * Assigned from a response only while it still has no elements, so it holds the first
     * non-empty group list fetched.
     */
    private List<AssetGroupResponse> originalResponseList = new ArrayList<>();
    /**
     * Current selection: query text, chosen group ids and the matching group objects; it is handed
     * to the listener on Apply.
     */
    public AssetFilter assetFilter = new AssetFilter();
    private BaseActivity baseActivity;
    private TrackApplication application;
    private VehicleFilterDialog instance;
    /**
     * Error text used by handleResponse; when it is not set, the localized no-groups string is
     * shown instead.
     */
    private String msg;
    private TextView error_message;
    private View error_layout;
    private ProgressBar progressBar;
    private FlowLayout flow_group;
    private ImageView iv_add_group;
    private AssetGroupListAdaptor assetGroupListAdaptor;
    private VehicleListOfGroupsDialog vehicleListOfGroupsDialog;
    private OnAssetFilterClose onAssetFilterClose;

    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException. The passed query,
     * ids and tags seed assetFilter before any view exists.
     */
    public VehicleFilterDialog(Context context, OnAssetFilterClose onAssetFilterClose, String query, List<String> ids, List<AssetGroupResponse> tags) {
        super(context);
        assetFilter.setQuery(query);
        assetFilter.setIds(ids);
        assetFilter.setAssetGroupResponses(tags);
        baseActivity = ((BaseActivity) context);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // This must run before setContentView in onCreate, because Android rejects feature
        // requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Resize mode makes the dialog shrink, rather than be covered, when the soft keyboard
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A transparent window background leaves only the layout roots, colored from
        // TrackApplication.background, visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.onAssetFilterClose = onAssetFilterClose;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setupView finds the chip row and wires the buttons first, then
        // setUpViewDialog finds the list, error and progress views and starts the first fetch,
        // whose response needs them.
        setContentView(R.layout.dialog_vehicle_filter);
        setupView();
        setUpViewDialog();
    }

    private void setupView() {
        findViewById(R.id.ll_root).setBackgroundColor(TrackApplication.background);
        findViewById(R.id.ll_root_reff).setBackgroundColor(TrackApplication.background);
        flow_group = ((FlowLayout) findViewById(R.id.flow_group));
        // The group heading and chip row are shown only when the account has the asset group
        // feature; the chips are still built in either case.
        if (application.getCurrentUser().getAccount().getFeatures().isAssetGroup()) {
            findViewById(R.id.rl_reff_group_heading).setVisibility(View.VISIBLE);
            flow_group.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_reff_group_heading).setVisibility(View.GONE);
            flow_group.setVisibility(View.GONE);
        }
        final EditText et_search = (EditText) findViewById(R.id.et_search);
        // Restores a passed-in query and puts the cursor after its last character.
        if (assetFilter.getQuery() != null) {
            et_search.setText(assetFilter.getQuery());
            et_search.setSelection(et_search.length());
        }
        // Chips are rebuilt from assetFilter's group list; when that list has no groups, a
        // placeholder label is shown.
        flow_group.removeAllViews();
        refreshFlowGroupData();
        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is read at tap time, so text typed without tapping Apply never reaches
                // assetFilter.
                assetFilter.setQuery(et_search.getText().toString());
                // The listener receives the same assetFilter instance this dialog edits, not a
                // copy.
                onAssetFilterClose.onClose(assetFilter);
                instance.dismiss();
            }
        });
        findViewById(R.id.rl_search).setVisibility(View.GONE);
        iv_add_group = (ImageView) findViewById(R.id.iv_add_group);
        iv_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the group picker panel and swaps the icon to match: the add icon while
                // the panel is hidden, the minus icon while it is shown.
                if (findViewById(R.id.ll_root_reff).getVisibility() == View.VISIBLE) {
                    iv_add_group.setImageResource(R.drawable.geo_add);
                    findViewById(R.id.ll_root_reff).setVisibility(View.GONE);
                } else {
                    iv_add_group.setImageResource(R.drawable.geo_minus);
                    findViewById(R.id.ll_root_reff).setVisibility(View.VISIBLE);
                }
                hideSoftKeyboard();
            }
        });


        // Clear resets the query, the chips and the selection, shows the placeholder label, then
        // fetches again so that groups excluded as already chosen reappear in the list.
        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                flow_group.removeAllViews();
                assetFilter.clear();

                TextView textView = new TextView(baseActivity);
                textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_group)));
                textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
                textView.setGravity(Gravity.CENTER);
                float scale = baseActivity.getResources().getDisplayMetrics().density;
                // 40 dp is converted to pixels and truncated: a density of 2.0 gives 80, and 2.625
                // gives 105.
                int dpAsPixels = (int) (40 * scale);
                FlowLayout.LayoutParams layoutParams2 = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpAsPixels);
                textView.setLayoutParams(layoutParams2);
                flow_group.addView(textView);

                process(0);
            }
        });
    }

    /**
     * Any failure is swallowed, for example the NullPointerException raised when no view has focus
     * and getCurrentFocus returns null.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ex) {
        }
    }

    /**
     * Called with the group tapped in the list. The group goes into both the ids and the group
     * lists of assetFilter, a chip is appended, and the list is fetched again so the group leaves
     * it; a null group only triggers the fetch.
     */
    @Override
    public void onClose(final AssetGroupResponse assetGroup) {
        // Before the first selection the chip row holds only the placeholder label, which is
        // removed here so the new chip replaces it.
        if (assetFilter.getIds().size() == 0) {
            if (assetGroup != null) {
                flow_group.removeAllViews();
            }
        }
        if (assetGroup != null) {
            assetFilter.getAssetGroupResponses().add(assetGroup);
            assetFilter.getIds().add(assetGroup.getId());
            View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
            TextView tv_geo_title = (TextView) v.findViewById(R.id.tv_geo_title);
            tv_geo_title.setText(assetGroup.getTitle());
            flow_group.addView(v);
            v.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a chip drops the id, rebuilds the group list without every entry
                    // whose id matches ignoring case, redraws all chips, and fetches again so the
                    // group returns to the list.
                    assetFilter.getIds().remove(assetGroup.getId());
                    List<AssetGroupResponse> list = new ArrayList<AssetGroupResponse>();
                    for (AssetGroupResponse assetGroupResponse : assetFilter.getAssetGroupResponses()) {
                        if (!assetGroup.getId().equalsIgnoreCase(assetGroupResponse.getId())) {
                            list.add(assetGroupResponse);
                        }
                    }
                    assetFilter.setAssetGroupResponses(list);
                    refreshFlowGroupData();
                    process(0);
                }
            });
        }
        process(0);
    }

    /**
     * Clears the chip row and redraws it from assetFilter. Each remove handler captures its own
     * group, so after a removal the redrawn handlers point only at the remaining groups.
     */
    private void refreshFlowGroupData() {
        flow_group.removeAllViews();
        if (assetFilter.getAssetGroupResponses().size() > 0) {
            for (final AssetGroupResponse assetGroup : assetFilter.getAssetGroupResponses()) {
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) v.findViewById(R.id.tv_geo_title);
                tv_geo_title.setText(assetGroup.getTitle());
                flow_group.addView(v);
                v.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assetFilter.getIds().remove(assetGroup.getId());
                        List<AssetGroupResponse> list = new ArrayList<AssetGroupResponse>();
                        for (AssetGroupResponse assetGroupResponse : assetFilter.getAssetGroupResponses()) {
                            if (!assetGroup.getId().equalsIgnoreCase(assetGroupResponse.getId())) {
                                list.add(assetGroupResponse);
                            }
                        }
                        assetFilter.setAssetGroupResponses(list);
                        refreshFlowGroupData();
                        process(0);
                    }
                });
            }
        } else {
            // With no chosen groups, a centered gray placeholder label, 40 dp high, fills the row.
            TextView textView = new TextView(baseActivity);
            textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_group)));
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            float scale = baseActivity.getResources().getDisplayMetrics().density;
            int dpAsPixels = (int) (40 * scale);
            FlowLayout.LayoutParams layoutParams2 = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dpAsPixels);
            textView.setLayoutParams(layoutParams2);
            flow_group.addView(textView);
        }
    }

    /**
     * Finds the error views, the progress bar and the group list, ties the group search box to the
     * adapter's filter, then starts the first fetch.
     */
    private void setUpViewDialog() {
        responseList.clear();
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = (ProgressBar) findViewById(R.id.veh_group_progressbar);

        findViewById(R.id.ll_root).setBackgroundColor(TrackApplication.background);
        final ListView lv_veh_group = (ListView) findViewById(R.id.lv_veh_group);
        assetGroupListAdaptor = new AssetGroupListAdaptor();
        final EditText et_geo_search = (EditText) findViewById(R.id.et_geo_search);
        lv_veh_group.setAdapter(assetGroupListAdaptor);
        et_geo_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke filters again from responseList. The filter runs on a worker
                // thread, and its results arrive in publishResults.
                assetGroupListAdaptor.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Row taps are handled by listeners set on the title and parent views in getView, so this
        // listener takes no action.
        lv_veh_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        process(0);
    }

    /**
     * Runs when the group list request finishes. Its results are used only when
     * Utils.handleResponse returns true. Then the chosen ids are removed, an error is shown if
     * nothing remains, and the adapter is refreshed.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        progressBar.setVisibility(View.GONE);
        hideError();
        if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
            AssetGroupListResponse assetGroupListResponse = (AssetGroupListResponse) response;
            responseList = assetGroupListResponse.getData();
            if (originalResponseList.size() <= 0) {
                originalResponseList = assetGroupListResponse.getData();
            }
            // The error text prefers the response's own ed message and falls back to the localized
            // no-groups string.
            if (responseList.isEmpty()) {
                String ed = response.getEd();
                showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_as_gr_fd)));
            } else {
                List<AssetGroupResponse> finalList = new ArrayList<AssetGroupResponse>();
                // Drops groups that are already chosen: with response ids a, b and c and chosen
                // ids [b], the list becomes a and c.
                if (assetFilter.getIds().size() > 0) {
                    if (responseList.size() > 0) {
                        for (AssetGroupResponse assetGroupResponse : responseList) {
                            if (!assetFilter.getIds().contains(assetGroupResponse.getId())) {
                                finalList.add(assetGroupResponse);
                            }
                        }
                        responseList = finalList;
                    }
                }
            }
            // Checked again because the exclusion above can leave a non-empty response with no
            // groups.
            if (responseList.isEmpty()) {
                String ed = response.getEd();
                showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_as_gr_fd)));
            }
            // The adapter shows the new list, then the current search text is applied to it again.
            temp_responseList = responseList;
            assetGroupListAdaptor.notifyDataSetChanged();
            assetGroupListAdaptor.getFilter().filter(((EditText) findViewById(R.id.et_geo_search)).getText().toString());
        }
    }

    private void showError(String ed) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(ed);
    }

    private void hideError() {
        error_layout.setVisibility(View.GONE);
    }

    /**
     * Ignores requestCode and always requests the group list with the same fixed arguments, from
     * the URL configured under the key asset/group/list. The result comes back to onResponse.
     */
    @Override
    public void process(int requestCode) {
        TrackAPIManager.getInstance().assetGroupList(instance, application.getConfig().getUrls().get("asset/group/list"), application.getCurrentUser(), 0, 20, false, 0);
    }


    /**
     * Applies the same chosen-id exclusion as onResponse to the current responseList, then shows
     * msg, or the localized default, when no groups remain.
     */
    private void handleResponse() {
        List<AssetGroupResponse> finalList = new ArrayList<AssetGroupResponse>();
        if (assetFilter.getIds().size() > 0) {
            if (responseList.size() > 0) {
                for (AssetGroupResponse assetGroupResponse : responseList) {
                    if (!assetFilter.getIds().contains(assetGroupResponse.getId())) {
                        finalList.add(assetGroupResponse);
                    }
                }
                responseList = finalList;
            }
        }
        if (responseList.isEmpty()) {
            String ed = msg;
            showError(Utils.isNotEmpty(ed) ? ed : Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_as_gr_fd)));
        }
        responseList = responseList;
        assetGroupListAdaptor.notifyDataSetChanged();
    }


    /**
     * Displays temp_responseList and filters it from responseList; tapping a row selects that
     * group through onClose.
     */
    private class AssetGroupListAdaptor extends BaseAdapter implements Filterable {

        /**
         * A single holder field, reassigned on each getView call either from a new row or from the
         * tag of a recycled row.
         */
        InfoHolder currentHolder = new InfoHolder();
        ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return temp_responseList.size();
        }

        @Override
        public AssetGroupResponse getItem(int position) {
            return temp_responseList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever the filtered list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AssetGroupResponse assetGroup = getItem(position);
            // View holder pattern: the view lookups run once per inflated row, and recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_asset_group_listing, null);
                currentHolder = new InfoHolder();
                currentHolder.titleView = ((TextView) convertView.findViewById(R.id.tv_title));
                currentHolder.parentLayout = ((LinearLayout) convertView.findViewById(R.id.ll_parent_item));
                convertView.setTag(currentHolder);
            } else {
                currentHolder = (InfoHolder) convertView.getTag();
            }
            currentHolder.titleView.setText(assetGroup.getTitle());
            // Both the title and the whole row forward the tap to onClose, so tapping anywhere on
            // the row selects the group.
            currentHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose(assetGroup);
                }
            });

            currentHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose(assetGroup);
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        class InfoHolder {
            TextView titleView;
            LinearLayout parentLayout;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match of group titles from responseList: typing tru
                // keeps a group titled Trucks North.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final List<AssetGroupResponse> list = responseList;
                int count = list.size();
                final ArrayList<AssetGroupResponse> nlist = new ArrayList<AssetGroupResponse>(count);
                AssetGroupResponse filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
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
                // Runs on the main thread and replaces the displayed list with the filtered one
                // before redrawing.
                temp_responseList = (ArrayList<AssetGroupResponse>) results.values;
                notifyDataSetChanged();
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
    public void onLogOut(int requestCode) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    private void refreshOriginalData() {

    }
}
