/*
 * Shows the visitor types as a grid of icon tiles, and tapping a tile opens a visitor dialog for
 * that type. Two requests share onResponse and are told apart by requestCode: 0 loads the types,
 * and 1 loads the key-value flat list that showVisitorInDialog needs. The flat list is fetched
 * once and cached in flatData. The tapped type is parked in the inherited data store under key 0,
 * so the reply to request 1 knows which type to open. visitorAction decides the path: "OUT" opens
 * showVisitorOutDialog, and only "IN" shows the button that lists created requests.
 */
package com.cyrobex.track.fragment.visitor;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.visitor.VisitorType;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.response.visitor.VisitorTypeResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VisitorEntryFragment extends GenericFragment implements APICallBack {
    /**
     * Set in init and passed as the callback for both API requests and to Utils.handleResponse.
     */
    private VisitorEntryFragment instance;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar progressbar;
    private View error_layout;
    private TextView error_message;
    /**
     * Cleared and refilled in place, never replaced. The inner adapter reads this field on every
     * getCount and getItem, so it always sees the current contents.
     */
    private List<VisitorType> visitorTypes = new ArrayList<>();
    private VisitorTypeAdapter visitorTypeAdapter;
    private FloatingActionButton fab_list;
    private String visitorAction;
    /**
     * Cache for the flat list. Refreshing the types does not clear it, so one fetch serves every
     * later tap.
     */
    private List<KeyValue> flatData = new ArrayList<>();

    /**
     * Any action other than "IN" hides the list button. Any action other than "OUT", including the
     * null left by the no-argument factory, takes the showVisitorInDialog path on tap.
     */
    public static VisitorEntryFragment newInstance(String action) {
        VisitorEntryFragment newInstance = new VisitorEntryFragment();
        newInstance.visitorAction = action;
        return newInstance;
    }

    public static VisitorEntryFragment newInstance() {
        return new VisitorEntryFragment();
    }

    @Override
    protected void refreshFragment() {
        // Refresh and the swipe gesture share getVisitorTypes, so both reset the grid the same
        // way.
        getVisitorTypes();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_visitor_in, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVisitorTypes();
            }
        });

        GridView gridView = (GridView) findViewById(R.id.gridview);
        visitorTypeAdapter = new VisitorTypeAdapter();
        gridView.setAdapter(visitorTypeAdapter);

        fab_list = (FloatingActionButton) findViewById(R.id.fab_list);
        fab_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The created-requests dialog is given the loaded types, so a tap before any type
                // has arrived does nothing.
                if (visitorTypes != null && !visitorTypes.isEmpty()) {
                    activity.showCreatedRequestDialog(visitorTypes);
                }
            }
        });
        // When the configured UI bg flag is set, the icon takes the header slider colour on a
        // header bg background. Otherwise the two colours swap places.
        if (app.getConfig().getUi().isBg()) {
            fab_list.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            fab_list.setBackgroundTintList(ColorStateList
                    .valueOf(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg())));
        } else {
            fab_list.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            fab_list.setBackgroundTintList(ColorStateList
                    .valueOf(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider())));
        }
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    private void getVisitorTypes() {
        // The reply to request 0 appends with addAll, so without this clear a refresh would show
        // every type twice. Notifying here also empties the grid while the request is out.
        visitorTypes.clear();
        error_layout.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        visitorTypeAdapter.notifyDataSetChanged();
        process(0);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        swipe_refresh_layout.setRefreshing(false);
        progressbar.setVisibility(View.GONE);
        switch (requestCode) {
            case 0:
                // The list was emptied in getVisitorTypes, so the addAll below leaves exactly the
                // reply's types.
                if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
                    VisitorTypeResponse visitorTypeResponse = (VisitorTypeResponse) response;
                    visitorTypes.addAll(visitorTypeResponse.getData());
                    // An empty reply hides the list button and shows the server's getEd text. When
                    // Utils.isNotEmpty rejects that text, the localized no-type message is shown
                    // instead.
                    if (visitorTypes.isEmpty()) {
                        fab_list.setVisibility(View.GONE);
                        String message = response.getEd();
                        if (!Utils.isNotEmpty(message)) {
                            message = Utils.getLocaleValue(activity,getResources().getString(R.string.visitor_not_type_found));
                        }
                        showError(message);
                    } else {
                        // Calling equals on the constant keeps a null visitorAction on the
                        // hidden-button branch instead of throwing.
                        if ("IN".equals(visitorAction)) {
                            fab_list.setVisibility(View.VISIBLE);
                        } else {
                            fab_list.setVisibility(View.GONE);
                        }
                    }
                    visitorTypeAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                if (Utils.handleResponse(instance, error, response, activity, requestCode)) {
                    KeyValueResponse keyValueResponse = (KeyValueResponse) response;
                    // Cleared first so the cache holds exactly this reply's entries.
                    flatData.clear();
                    flatData.addAll(keyValueResponse.getData());
                    // The type comes from key 0, where getFlatList stored the tapped tile just
                    // before sending request 1.
                    activity.showVisitorInDialog(flatData, (VisitorType) data.get(0));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int requestCode) {
        // Request code 0 fetches the types and 1 fetches the flat list; any other code sends
        // nothing.
        switch (requestCode) {
            case 0:
                TrackAPIManager.getInstance().visitorTypeList(instance, app.getCurrentUser(), requestCode);
                break;
            case 1:
                TrackAPIManager.getInstance().getFlatList(instance, app.getCurrentUser(), requestCode);
                break;
            default:
                break;
        }
    }

    private void getFlatList(VisitorType visitorType) {
        // The OUT path opens its dialog straight away and needs no flat list.
        if(visitorAction!=null && visitorAction.equals("OUT")){
            activity.showVisitorOutDialog(visitorType);
        }else{
            // Stored before any request, because the reply to request 1 carries only the flat list
            // and not which tile was tapped.
            data.put(0,visitorType);
            // Example: the first tap finds the cache empty and sends request 1, and its reply
            // opens the dialog. A second tap finds the cache filled and opens the dialog at once.
            if (flatData.isEmpty()) {
                process(1);
            } else {
                activity.showVisitorInDialog(flatData, visitorType);
            }
        }

    }

    /**
     * Reads the outer visitorTypes field directly, so it needs no list of its own.
     */
    public class VisitorTypeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return visitorTypes.size();
        }

        @Override
        public VisitorType getItem(int position) {
            return visitorTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final VisitorType visitorType = getItem(position);

            // Recycled tiles are reused as they are. Their child views are looked up again on
            // every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.visitor_type_list_item, null);
            }
            ImageView ivTypeIcon = (ImageView) convertView.findViewById(R.id.iv_type_icon);
            FontTextView tvTypeName = (FontTextView) convertView.findViewById(R.id.tv_type_name);
            tvTypeName.setText(visitorType.getTitle());
            // A reused tile may still carry the black filter from a tile without an icon, so the
            // filter is cleared before Picasso loads the cropped, rounded image over the
            // ic_visitor placeholder.
            if (visitorType.getIcon() != null) {
                ivTypeIcon.clearColorFilter();
                Picasso.with(activity).load(visitorType.getIcon())
                        .fit().centerCrop().placeholder(activity.getResources().getDrawable(R.drawable.ic_visitor))
                        .transform(new RoundedTransformation(300, 1)).into(ivTypeIcon);
            } else {
                // With no icon URL, the default icon is shown tinted black.
                ivTypeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_visitor));
                ivTypeIcon.setColorFilter(Color.BLACK);
            }

            // The listener is set again on every bind, so a recycled tile opens the type it now
            // shows, captured through the final visitorType.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFlatList(visitorType);
                }
            });
            return convertView;
        }
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }
}
