/*
 * Shows a list of drivers fetched from the API, lets the user narrow it with a text search, and
 * attaches a chosen driver to the hosting activity's asset after a confirmation. The dialog is its
 * own APICallBack, so process(requestCode) starts each request and onResponse receives the result
 * under the same code. Code 2 loads the list into keyValues and keyValuesBackUp. The search box
 * runs ItemFilter, which reads the backup and swaps the filtered result into keyValues. Tapping a
 * row stores driverId and opens a ConfirmDialog, whose yes branch calls process(3); the code 3
 * response notifies onRouteAttachData and closes the dialog.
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
import android.view.WindowManager;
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

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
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

/**
 * Request code 2 means the driver search list and code 3 means attaching one driver; process and
 * onResponse both switch on these same two values.
 */
public class AttachListAssetDialog extends GenericDialog implements APICallBack {


    /**
     * Holds this dialog so the API calls inside process can pass it as the callback; it is set in
     * the constructor before any request can start.
     */
    private AttachListAssetDialog instance;
    private AssetDetailActivity activity;
    private TrackApplication application;
    /**
     * Rows the adapter currently shows. publishResults replaces this reference with each filter
     * result, so after a search it is no longer the list created here.
     */
    private List<KeyValue> keyValues = new ArrayList<>();
    /**
     * Full, unfiltered result of the last list response; every search reads this list, so widening
     * a query brings earlier rows back.
     */
    private List<KeyValue> keyValuesBackUp = new ArrayList<>();
    private RouteListAdaptor driverListAdaptor;
    private ProgressBar route_progressbar;

    private View error_layout;
    private TextView error_message;
    private ListView lv_route_name;
    /**
     * Key of the last row whose click passed into the confirmation branch; process(3) sends this
     * value.
     */
    private String driverId;
    /**
     * Only the value 1 makes onCreate load drivers and set the header title.
     */
    private int screenType;

    /**
     * The context must be an AssetDetailActivity, or the cast throws ClassCastException.
     * requestFeature runs here, before onCreate calls setContentView, as Android requires for
     * window features.
     */
    public AttachListAssetDialog(Context context, OnRouteAttachData onRouteAttachData, int screenType) {
        super(context);
        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        activity = (AssetDetailActivity) context;
        application = (TrackApplication) activity.getApplication();
        instance = this;
        this.onRouteAttachData = onRouteAttachData;
        this.screenType=screenType;
    }

    private OnRouteAttachData onRouteAttachData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_asset_route_listing);
        route_progressbar = (ProgressBar) findViewById(R.id.route_progressbar);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        lv_route_name = (ListView) findViewById(R.id.lv_route_name);
        final RelativeLayout rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        ImageView iv_route_listing_back = (ImageView) findViewById(R.id.iv_route_listing_back);
        FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        View v_route_divider = findViewById(R.id.v_route_divider);
        // Without a loaded config the header keeps the colors from the layout.
        if (application.getConfig() != null) {
            com.cyrobex.track.util.Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), rl_header);
            iv_route_listing_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            com.cyrobex.track.util.Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_header_title);
            com.cyrobex.track.util.Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), v_route_divider);
        }
        driverListAdaptor = new RouteListAdaptor();
        lv_route_name.setAdapter(driverListAdaptor);
        // The adapter is bound while keyValues is still empty, so the list starts blank until the
        // code 2 response arrives.
        driverListAdaptor.notifyDataSetChanged();
        // Any other screenType leaves the list empty and the title unchanged, because no other
        // code path calls process(2).
        if (screenType == 1) {
            process(2);
                tv_header_title.setText(Utils
                        .getLocaleValue(
                                activity,
                                activity.getResources().getString(
                                        R.string.driver_attach_list)));
            }

        iv_route_listing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final EditText etSearch = (EditText) findViewById(R.id.et_route_search);
        final ImageView v = (ImageView) findViewById(R.id.search);
        final ImageView clear = (ImageView) findViewById(R.id.reset);
        // Every keystroke starts a new filter pass. An empty query matches every row because any
        // string contains "", so clearing the box restores the full list.
        etSearch.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                driverListAdaptor.getFilter().filter(s.toString());
                if (s.length() == 0) {
                    clear.setVisibility(View.GONE);
                    v.setVisibility(View.VISIBLE);
                } else {
                    clear.setVisibility(View.VISIBLE);
                    v.setVisibility(View.GONE);
                }
                // The clear button's listener is set again on each change. Setting the text to ""
                // fires onTextChanged once more, which filters with an empty query.
                clear.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        etSearch.setText("");
                        clear.setVisibility(View.GONE);
                        v.setVisibility(View.VISIBLE);
                    }
                });

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onResponse(GenericResponse response, final APIError apiError, final int requestCode) {
        // Both progress indicators are hidden before the response is checked, so they also
        // disappear when handleResponse rejects it.
        route_progressbar.setVisibility(View.GONE);
        Utils.hideProgress(activity);
        // Results are applied only when Utils.handleResponse returns true. Otherwise neither the
        // list nor the attach flow changes.
        if (Utils.handleResponse(this, apiError, response, activity, requestCode)) {
            switch (requestCode) {
                case 2:
                    KeyValueResponse driverResponse = (KeyValueResponse) response;
                    // Both lists are cleared and refilled so the backup matches what is shown.
                    // keyValues may be a list that an earlier filter pass produced, and it is
                    // refilled in place.
                    keyValues.clear();
                    keyValuesBackUp.clear();
                    keyValues.addAll(driverResponse.getData());
                    keyValuesBackUp.addAll(keyValues);
                    // For an empty list the error text is the response's ed field. If that is
                    // empty, the fixed "No Driver Found" text is used instead.
                    if (keyValues.isEmpty()) {
                        String errorMsg = response.getEd();
                        if (!Utils.isNotEmpty(errorMsg)) {
                            errorMsg = "No Driver Found";
                        }
                        showError(errorMsg);
                    }
                    driverListAdaptor.notifyDataSetChanged();
                    break;
                case 3:
                    // A server message takes priority over the default toast. attachDriver runs
                    // only for a non-null response, but the dialog closes either way.
                    if (response != null) {
                        if (response.getMsg() != null) {
                            GenericToast.getInstance(activity).show(response.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            GenericToast.getInstance(activity).show("Driver attached successfully", Toast.LENGTH_SHORT);
                        }
                        onRouteAttachData.attachDriver();
                    }
                    dismiss();
                    break;

            }
        }
    }

    /**
     * The error layout is shown without hiding the ListView; only publishResults toggles the
     * list's visibility.
     */
    private void showError(String errorMessage) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    /**
     * Always reports the dialog as available to receive API results.
     */
    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    /**
     * Codes other than 2 and 3 start no request.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 2:
                TrackAPIManager.getInstance().driverSearchList(instance, application.getCurrentUser(), requestCode);
                break;
            case 3:
                // driverId holds the key of the last row whose click reached this point. It is
                // null until a row is tapped.
                TrackAPIManager.getInstance().driverAttach(instance,
                        application.getCurrentUser(), driverId,
                        activity.getAsset().getId(), requestCode);
                break;

            default:
                break;
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Reads the outer keyValues directly, so getCount and getItem follow whichever list the last
     * filter pass published.
     */
    public class RouteListAdaptor extends BaseAdapter implements Filterable {
        /**
         * Shared holder field that getView overwrites for each row it binds; it keeps no state
         * between calls.
         */
        InfoHolder infoHolder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return keyValues.size();
        }

        @Override
        public KeyValue getItem(int arg0) {
            return keyValues.get(arg0);
        }

        @Override
        public long getItemId(int pos) {
            // The id is the position in the current filtered list, so the same driver can get
            // different ids after a search.
            return pos;
        }

        class InfoHolder {
            FontTextView title;
            FontTextView status;

        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {

            final KeyValue keyValue = getItem(pos);
            // A new row view is inflated only when none is recycled. Its holder is stored as the
            // tag so later binds can skip findViewById.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.route_item, null);
                infoHolder = new InfoHolder();
                infoHolder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                infoHolder.status = (FontTextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }

            infoHolder.title.setText(keyValue.getValue());
            // The listener is set again on every bind so a recycled view captures this row's
            // keyValue, not the row it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is stored in the field before the confirmation because process(3) reads
                    // driverId, not this local row.
                    driverId = keyValue.getKey();
                    // With a null asset id or a null driver key, the tap does nothing and no
                    // confirmation appears.
                    if (activity.getAsset().getId() != null && driverId != null) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {

                            @Override
                            public void onYes() {
                                // The progress shown here is hidden by Utils.hideProgress in
                                // onResponse when the attach request returns.
                                Utils.showProgress(Utils.getLocaleValue(activity,
                                        activity.getResources().getString(R.string.loading)), false,
                                        activity);
                                process(3);

                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(activity,
                                activity.getResources().getString(
                                        R.string.are_sure)), Utils.getLocaleValue(activity,
                                activity.getResources().getString(
                                        R.string.want_attach))
                                + " \"" + keyValue.getValue() + "\"", null);
                        // The prompt appends the driver's value in quotes to the localized
                        // want_attach text. For a value Cab 7 it ends with ' "Cab 7"'.
                        confirmDialog.show(activity.getSupportFragmentManager(), Utils
                                .getLocaleValue(activity,
                                        activity.getResources().getString(R.string.confirm)));
                    }
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * This class contains filter logic for custom filter View
         */

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query and each value are lowercased, so matching is a case-insensitive
                // substring test. For example, query "AB" becomes "ab" and matches "Cab 7", since
                // "cab 7" contains "ab".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Filtering always starts from the backup and never from the list already narrowed
                // by the previous query.
                final List<KeyValue> list = keyValuesBackUp;
                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<KeyValue>(count);
                String filterableString = "";
                KeyValue filterableObj;
                for (int i = 0; i < count; i++) {
                    filterableObj = list.get(i);
                    filterableString = filterableObj.getValue();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(filterableObj);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter is pointed at the new result list, and the redraw below reads it
                // through getCount and getItem.
                keyValues = (ArrayList<KeyValue>) results.values;
                notifyDataSetChanged();
                // No matches hides the list and shows the localized no-results message. This also
                // happens when the backup itself is empty.
                if (keyValues.size() == 0) {
                    lv_route_name.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils
                            .getLocaleValue(activity,
                                    activity.getResources().getString(
                                            R.string.no_result_founds)));
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    lv_route_name.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }

            }
        }

    }
}
