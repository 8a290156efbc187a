/*
 * Lets the user pick one geo target to attach to the current asset. It requests the geo list for
 * this asset and attach type, shows the rows in a searchable list, and asks for confirmation when
 * a row is tapped. On yes it hands the chosen target's id back to the close listener and dismisses
 * itself. onResponse fills geoTargetResponseList with the full result, while the adapter reads
 * locations, which the filter replaces with the subset whose titles contain the search text.
 * Because the filter always reads the full list, clearing the search brings every row back.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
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
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class AssetGeoTargetAttachDialog extends Dialog implements APICallBack {

    private AssetDetailActivity baseActivity;
    private TrackApplication application;

    /**
     * Passed to the API manager as the callback that receives onResponse for the geo list request.
     */
    private AssetGeoTargetAttachDialog instance;

    private GeoListDialogAdapter geoListDialogAdapter;
    private TextView error_message;
    private View error_layout;
    private ProgressBar progressBar;
    /**
     * Last search text, kept so that a response arriving after the user has typed is filtered with
     * it instead of showing every row.
     */
    private String filter = "";
    private int processType;
    /**
     * Full, unfiltered result of the last geo list response; the filter always searches this list.
     */
    private List<GeoTargetResponse> geoTargetResponseList = new ArrayList<>();
    /**
     * Rows the adapter actually shows; set to the full list on a response, then replaced by each
     * filter result.
     */
    private List<GeoTargetResponse> locations = new ArrayList<>();
    /**
     * Receives the attach type, the selected target id and processType once the user confirms a
     * row.
     */
    private OnDialogCloseListener closeListner;
    private String attachtype;

    /**
     * The context must be an AssetDetailActivity, otherwise the cast throws ClassCastException;
     * attachType and processType are only stored here and handed back unchanged through
     * closeListner.onClose.
     */
    public AssetGeoTargetAttachDialog(Context context, String attachType, OnDialogCloseListener closeListner, int processType) {
        super(context);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // requestFeature has to run before any content is set, and setContentView only happens
        // later in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (AssetDetailActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.closeListner = closeListner;
        this.attachtype = attachType;
        this.processType = processType;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_geo_list_device_settings);
        setupView();
    }

    /**
     * Binds the views and wires the search box and adapter, then starts the geo list request last,
     * so the adapter exists before onResponse notifies it.
     */
    private void setupView() {
        findViewById(R.id.header_layout).setVisibility(View.GONE);
        geoTargetResponseList.clear();
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(application.primary);
        progressBar = findViewById(R.id.geo_fence_progressbar);

        View ll_root = findViewById(R.id.ll_root);
        ll_root.setBackgroundColor(application.background);


        final EditText searchEditText = (EditText) findViewById(R.id.et_geo_search);
        final ImageView searchIcon = (ImageView) findViewById(R.id.search);
        final ImageView resetIcon = (ImageView) findViewById(R.id.reset);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke stores the text and reruns the filter; Android's Filter does
                // performFiltering on a worker thread and publishResults back on the main thread.
                filter = s.toString();
                geoListDialogAdapter.getFilter().filter(filter);
                // Shows the search icon for an empty field and the reset icon otherwise, so
                // exactly one of the two is visible.
                if (s.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
                // The reset listener is reattached on every change; clearing the text fires
                // onTextChanged again with length 0, which refilters to all rows.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEditText.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_geo_name);
        // onTextChanged and onResponse both call into this adapter, so it has to be set up here
        // before either can run.
        geoListDialogAdapter = new GeoListDialogAdapter();
        listView.setAdapter(geoListDialogAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        // Asks the API manager for the geo list of this asset and attach type; the result comes
        // back through onResponse.
        TrackAPIManager.getInstance().geoList(instance, application.getConfig().getUrls().get("geo/list"), application.getCurrentUser(), 0,100, 0, null, baseActivity.getAsset().getId(), attachtype, true);
    }

    @Override
    public void process(int requestType) {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse entity, APIError error, int requestType) {
        // Progress is hidden for every response, whether it succeeds or fails.
        progressBar.setVisibility(View.GONE);

        // Rows are only updated when Utils.handleResponse accepts the response; otherwise the list
        // stays as it was.
        if (Utils.handleResponse(this, error, entity, baseActivity, requestType)) {
            GeoResponse geoResponse = (GeoResponse) entity;
            geoTargetResponseList = geoResponse.getData();
            // Both fields point to the same list until the filter below swaps locations for a new
            // filtered list.
            locations = geoTargetResponseList;
            if (geoTargetResponseList.isEmpty()) {
                String errorString = entity.getEd();
                // Prefers the server's ed text when Utils.isNotEmpty accepts it, and otherwise
                // falls back to the localized no_geo_found string.
                String message = Utils.isNotEmpty(errorString) ? errorString : Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_geo_found));
                showError(message);
            }
            geoListDialogAdapter.notifyDataSetChanged();
            // Reapplies the current search text so a query typed before the response still narrows
            // the new rows; with an empty query every title matches.
            geoListDialogAdapter.getFilter().filter(filter);
        }

    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public Object getEntity(int request) {
        return null;
    }

    /**
     * List adapter over locations that also supplies the title filter.
     */
    public class GeoListDialogAdapter extends BaseAdapter implements Filterable, ListAdapter {
        /**
         * Holds the views of the row being bound; getView overwrites it on every call, so its
         * value only matters within one call.
         */
        InfoHolder rowHolder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();


        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public GeoTargetResponse getItem(int position) {
            return locations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the filter changes the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final GeoTargetResponse item = getItem(position);
            // New rows inflate the layout and cache their child views in the tag; recycled rows
            // reuse that cached holder instead of looking the views up again.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_list_geo_fence, null);
                rowHolder = new InfoHolder();
                rowHolder.tv_geo_name = convertView.findViewById(R.id.tv_geo_name);
                rowHolder.tv_geo_action = convertView.findViewById(R.id.tv_geo_action);
                rowHolder.tv_geo_type = convertView.findViewById(R.id.tv_geo_type);

                // Header colors are applied only on inflate, and recycled rows keep them from
                // their first binding.
                Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rowHolder.tv_geo_action);
                Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), rowHolder.tv_geo_action);

                convertView.setTag(rowHolder);
            } else {
                rowHolder = (InfoHolder) convertView.getTag();
            }

            rowHolder.tv_geo_name.setText(item.getTitle());
            rowHolder.tv_geo_type.setText(item.getType());
            // The listener is replaced on each bind and captures the final item, so a recycled row
            // always confirms the item now at this position.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The message is the localized want_attach text, a space and the row title.
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            // Hands the chosen target's id to the listener along with the stored
                            // attach type and processType; nothing in this dialog hides the
                            // progress shown above.
                            closeListner.onClose(attachtype, item.getId(), processType);
                            dismiss();
                        }

                        @Override
                        public void onNo() {

                        }
                    }, Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.want_attach))+" " + item.getTitle(), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity ,baseActivity.getResources().getString(R.string.confirm)));
                }
            });

            return convertView;
        }

        class InfoHolder {
            public TextView tv_geo_name;
            public TextView tv_geo_action;
            public TextView tv_geo_type;
        }


        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Case-insensitive substring match on titles.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lowercases the query once and each title below, so "WARE" matches "Main
                // Warehouse".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Always searches the full list, never the previous result, so widening the query
                // brings rows back.
                final List<GeoTargetResponse> list = geoTargetResponseList;

                int count = list.size();
                // Sized to the full count, which is the most a result can hold.
                final ArrayList<GeoTargetResponse> nlist = new ArrayList<GeoTargetResponse>(count);

                GeoTargetResponse filterableString;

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

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {


                // Replaces only the rows the adapter shows and redraws; the full list is
                // untouched.
                locations = (ArrayList<GeoTargetResponse>) results.values;
                notifyDataSetChanged();
            }

        }
    }

}
