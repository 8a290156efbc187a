/*
 * Lists the assets that can be attached to one route, filters them by a search box, and attaches
 * the one the user confirms. onCreate builds the views, wires the search text to the adapter's
 * filter, styles the header from the app config and calls process(0) to request the list. Each
 * request's action code comes back as the id in onResponse, so the cases in process and onResponse
 * must stay paired. Case 0 fills keyValuesBackUp with the full result and keyValues with the rows
 * on screen. A row tap stores asset_id and shows a ConfirmDialog. On Yes, process(1) sends the
 * attach request, and case 1 shows a toast, calls onSuccess and dismisses. The filter always reads
 * keyValuesBackUp and swaps in a new keyValues list.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

public class AssetListRouteDialog extends GenericDialog implements APICallBack {

    private List<KeyValue> keyValues = new ArrayList<>();
    private List<KeyValue> keyValuesBackUp = new ArrayList<>();
    private AssetListRouteDialog instance;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private String route_id;
    private ListView lv_route_name;
    private AssetListAdaptor assetListAdaptor;
    private ProgressBar route_progressbar;
    private View error_layout;
    private TextView error_message;
    private OnSuccess onSuccess;
    private String asset_id;

    public AssetListRouteDialog(Context context, String route_id, OnSuccess onSuccess) {
        super(context);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // This reference is what the API manager calls back on, so responses arrive in onResponse.
        instance = AssetListRouteDialog.this;
        // The context must be a BaseActivity; any other type fails this cast.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.onSuccess = onSuccess;
        this.route_id = route_id;
        // asset_id stays null until a row is tapped; process(1) reads this field rather than
        // taking the asset as a parameter.
        this.asset_id = null;
    }

    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.dialog_asset_route_listing);
        route_progressbar = findViewById(R.id.route_progressbar);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message= findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        lv_route_name = findViewById(R.id.lv_route_name);
        assetListAdaptor = new AssetListAdaptor();
        // The adapter is attached while keyValues is still empty, so the list shows no rows until
        // the load in process(0) returns.
        lv_route_name.setAdapter(assetListAdaptor);
        assetListAdaptor.notifyDataSetChanged();
        final RelativeLayout rl_header = findViewById(R.id.rl_header);
        ImageView iv_route_listing_back = findViewById(R.id.iv_route_listing_back);
        FontBoldTextView tv_header_title = findViewById(R.id.tv_header_title);
        View v_route_divider = findViewById(R.id.v_route_divider);
        iv_route_listing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            dismiss();
            }
        });
        final EditText et_route_search = findViewById(R.id.et_route_search);
        final ImageView search_img = findViewById(R.id.search);
        final ImageView ivReset = findViewById(R.id.reset);
        et_route_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                // Every keystroke re-runs the filter. An empty string keeps every item, because
                // contains("") is true, so clearing the box restores the full list.
                assetListAdaptor.getFilter().filter(s.toString());
                if (s.length() == 0) {
                    ivReset.setVisibility(View.GONE);
                    search_img.setVisibility(View.VISIBLE);
                } else {
                    ivReset.setVisibility(View.VISIBLE);
                    search_img.setVisibility(View.GONE);
                }
                // The reset listener is set again on every text change. Its setText("") fires
                // onTextChanged once more, which refilters with "" and sets the icon visibility
                // again.
                ivReset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_route_search.setText("");
                        ivReset.setVisibility(View.GONE);
                        search_img.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_header);
        iv_route_listing_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        tv_header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.asset_attach_list)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_header_title);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), v_route_divider);
        // Starts the asset load; its result comes back to onResponse with id 0.
        process(0);
    }

    public void onResponse(GenericResponse res, APIError error, int id) {
        // Both spinners are hidden before the result is checked, so they close on success and on
        // error for either request.
        route_progressbar.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // Results are used only when Utils.handleResponse returns true.
        if (Utils.handleResponse(this, error, res, baseActivity, id)) {
            switch (id) {
                case 0:
                    KeyValueResponse keyValueResponse = (KeyValueResponse) res;
                    // Both lists are refilled with the same items, so a later search
                    // starts from the full result.
                    keyValuesBackUp = new ArrayList<>(keyValueResponse.getData());
                    keyValues.clear();
                    keyValues.addAll(keyValuesBackUp);
                    if (keyValues.isEmpty()) {
                        // A message from the response is preferred; only when it is empty does the
                        // localized "no assets" text take its place.
                        String error_msg = res.getEd();
                        if (!Utils.isNotEmpty(error_msg)) {
                            error_msg = Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_asset_fd));
                        }
                        showError(error_msg);
                    } else {
                        EditText et_route_search = findViewById(R.id.et_route_search);
                        // Reapplies whatever is already typed, so a list that arrives after the
                        // user started searching is shown filtered. Filtering runs asynchronously,
                        // and publishResults then replaces keyValues.
                        assetListAdaptor.getFilter().filter(et_route_search.getText().toString());
                    }
                    assetListAdaptor.notifyDataSetChanged();
                    break;

                case 1:
                    // The dialog is dismissed even when the attach response is null, but then no
                    // toast is shown and onSuccess is not called.
                    if (res != null) {
                        if (res.getMsg() != null) {
                            GenericToast.getInstance(baseActivity).show(res.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.asset_attch_suc)), Toast.LENGTH_SHORT);
                        }
                        if (onSuccess != null) {
                            onSuccess.success();
                        }
                    }
                    dismiss();
                    break;
            }
        }
    }

    /**
     * Only reveals the error panel; the list is left as it is, which is empty whenever this is
     * called.
     */
    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    /**
     * Action 0 shows the inline progress bar and loads the route's assets. Action 1 attaches the
     * asset in asset_id to route_id. Any other value does nothing.
     */
    public void process(int action) {
        switch (action) {
            case 0:
                route_progressbar.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().routeAssetList(instance, application.getCurrentUser(), route_id, action);
                break;
            case 1:
                TrackAPIManager.getInstance().routeAttach(instance, application.getCurrentUser(), route_id, asset_id, action);
                break;
        }
    }

    /**
     * These APICallBack members hold no logic here: getEntity returns null, isAvailable returns
     * true, and the rest are empty.
     */
    public Object getEntity(int i) {
        return null;
    }

    public boolean isAvailable() {
        return true;
    }

    public void onLogOut(int action) {
    }

    public void onRequestTimeOut() {
    }

    public void onNetworkErrorClose() {
    }

    public class AssetListAdaptor extends BaseAdapter implements Filterable {

        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return keyValues.size();
        }

        @Override
        public KeyValue getItem(int position) {
            return keyValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final KeyValue item = getItem(position);
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.asset_list_item, null);
                holder = new InfoHolder();
                holder.title = convertView.findViewById(R.id.tv_title);
                holder.attachAction = convertView.findViewById(R.id.tv_attach_action);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();

            }
            holder.title.setText(item.getValue());
            // The isBg flag swaps the roles of the two header colors between the button's fill and
            // its border and text.
            if(application.getConfig().getUi().isBg()){
                holder.attachAction.setBackground(Utils.roundedBox(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()), 10, 2, Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg())));
                holder.attachAction.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            }else{
                holder.attachAction.setBackground(Utils.roundedBox(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()), 10, 2, Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider())));
                holder.attachAction.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key is stored before confirmation, so if another row is tapped before
                    // Yes, process(1) sends the key of the last tapped row.
                    asset_id = item.getKey();
                    if(route_id!=null&&(asset_id!=null)) {
                        // The confirm message adds the asset's display value in quotes to the
                        // localized "want to attach" text.
                        ConfirmDialog registerDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                process(1);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.want_attach)) + " \"" + item.getValue() + "\"", null);
                        registerDialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                    }
                }
            });
            return convertView;
        }

        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching ignores case by lowercasing both sides; "tru" matches "Truck 7". Every
                // item's value must be non-null.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Filtering always starts from the full backup, so widening a search from "ab"
                // back to "a" brings back rows that "ab" had removed.
                final List<KeyValue> list = keyValuesBackUp;
                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<>(count);
                KeyValue filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getValue().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // keyValues now points to the filter's new list. The next load in onResponse
                // clears and refills that list, not the original one.
                keyValues = (ArrayList<KeyValue>) results.values;
                notifyDataSetChanged();
                // An empty match hides the list and shows the localized "no results" text; any
                // match shows the list and hides the error panel.
                if (keyValues.size() == 0) {
                    lv_route_name.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_result_founds)));
                    error_message.setTextColor(TrackApplication.primary);

                } else {
                    lv_route_name.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Caches the title and attach views, stored as the row's tag for reuse.
         */
        class InfoHolder {
            FontTextView title;
            FontTextView attachAction;
        }
    }
}
