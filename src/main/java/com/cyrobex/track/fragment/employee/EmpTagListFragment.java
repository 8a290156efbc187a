/*
 * Shows the customer's tags as a list that loads one page at a time and reloads from page zero on
 * swipe, on refresh or when a tag dialog saves. process sends the request and onResponse appends
 * the rows. onScroll asks for the next page when the list end is reached. loading, hasNext and pn
 * are shared among these three methods and keep paging strictly one request at a time. Each row
 * opens CreateTagDialog with this fragment so the dialog can call process(0).
 */
package com.cyrobex.track.fragment.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.CreateTagDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.TagList;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TagResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged list of the customer's tags (employee settings, TAG tab). A row opens the tag in
 * CreateTagDialog, which reloads this list through process(0) after a save.
 */
public class EmpTagListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    /**
     * A self reference, so the inner adapter and listeners can pass this fragment as the API
     * callback, the scroll listener and the dialog's owner.
     */
    private EmpTagListFragment instance;
    private View error_layout;
    private TextView error_message;
    private ProgressBar progressbar;
    private SwipeRefreshLayout swipe_refresh_layout;
    private TagAdaptor tagAdaptor;
    /**
     * Cleared only by process(0); every successful page is appended here, and the adapter reads it
     * directly.
     */
    private List<TagList> tags = new ArrayList<>();
    /**
     * pn is the zero-based page index and total the page size.
     */
    private int pn = 0, total = 20;
    /**
     * Starts true so onScroll cannot page before the first response clears it.
     */
    private boolean loading = true, hasNext = false;

    public static Fragment newInstance() {
        return new EmpTagListFragment();
    }

    @Override
    protected void refreshFragment() {
        // Refreshing always starts again from the first page.
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // buildViews expects this layout to contain swipe_refresh_layout, error_layout,
        // error_message, progressbar and list_view.
        rootView = inflater.inflate(R.layout.fragment_working_shift, container, false);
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
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        ListView listView = (ListView) findViewById(R.id.list_view);
        // The scroll listener is what drives paging, through onScroll.
        listView.setOnScrollListener(instance);
        tagAdaptor = new TagAdaptor();
        listView.setAdapter(tagAdaptor);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                process(0);
            }
        });
    }

    /**
     * Request 0 reloads from the first page; request 1 fetches the next page.
     */
    @Override
    public void process(int requestCode) {
        // The view fields are assigned only in buildViews, so a call before the view exists does
        // nothing.
        if (rootView == null) {
            return;
        }
        // Set before the request so onScroll cannot start a second page while this one is in
        // flight.
        loading = true;
        if (requestCode == 0) {
            pn = 0;
            // The list empties at once, so old rows are never mixed with the reloaded first page.
            tags.clear();
            tagAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
        }
        progressbar.setVisibility(View.VISIBLE);
        // Asks for page pn of size total (20), and requestCode comes back unchanged in onResponse.
        TrackAPIManager.getInstance().tagList(instance, app.getCurrentUser(), pn, total, false, requestCode);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        progressbar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // Branches on pn rather than requestCode, because pn is 0 only for a process(0) reload.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                TagResponse tagResponse = (TagResponse) response;
                tags.addAll(tagResponse.getData());
                hasNext = tagResponse.isHm();
                // With no rows, the server's getEd text is shown when it is non-empty, otherwise
                // the localized no-data message.
                if (tags.isEmpty()) {
                    String errorString = response.getEd();
                    if (!Utils.isNotEmpty(errorString)) {
                        errorString = Utils.getLocaleValue(activity, getResources().getString(R.string.no_data_found));
                    }
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(errorString);
                }
                tagAdaptor.notifyDataSetChanged();
            }
        } else if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
            TagResponse tagResponse = (TagResponse) response;
            if (!tagResponse.getData().isEmpty()) {
                tags.addAll(tagResponse.getData());
                tagAdaptor.notifyDataSetChanged();
            }
            hasNext = tagResponse.isHm();
        } else {
            // A failed later page rolls pn back, so the next scroll asks for the same page again.
            // For example, if page 2 fails, pn goes back to 1, and the next scroll makes it 2
            // again.
            pn--;
        }
    }

    @Override
    public Object getEntity(int entityType) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

    }

    /**
     * Asks for the next page when the last row is visible, no request is in flight and the server
     * reported more rows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, with 20 rows, row 12 first on screen and 8 visible, 20 <= 12 + 8, so page 1
        // is requested. The tags.size() check stops paging on an empty list.
        if (!loading && hasNext && tags.size() > 0 && totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
            // pn moves first because process(1) reads it and, unlike process(0), does not reset
            // it.
            pn++;
            process(1);
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    class InfoHolder {
        FontTextView title, status, entity;
        RelativeLayout dateContainer;
        ImageView editIcon;
    }

    public class TagAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public TagList getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Shows the tag's name, type and entity (by the entity's name from the config when it has
         * one); the icon tells whether the click edits or only views the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InfoHolder holder;
            if (convertView == null) {
                // Rows reuse the payment type item layout; its date part is hidden below for every
                // tag.
                convertView = activity.getLayoutInflater().inflate(R.layout.payment_type_item, null);
                holder = new InfoHolder();
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.status = (FontTextView) convertView.findViewById(R.id.tv_status);
                holder.entity = (FontTextView) convertView.findViewById(R.id.tv_entity);
                holder.dateContainer = (RelativeLayout) convertView.findViewById(R.id.rl_date);
                holder.editIcon = (ImageView) convertView.findViewById(R.id.iv_edit);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            final TagList tag = getItem(position);
            holder.dateContainer.setVisibility(View.GONE);
            holder.title.setText(tag.getName());
            holder.status.setText(tag.getType());
            String entity = tag.getEntity();
            Map<String, String> tagEntity = app.getConfig().getCustomer().getTagEntity();
            // The raw entity value is a key into the config's tag entity map. When the map or the
            // key is missing, the raw value is shown as it is.
            if (entity != null && tagEntity != null && tagEntity.get(entity) != null) {
                entity = tagEntity.get(entity);
            }
            // An empty entity hides its text view rather than leaving a blank line.
            holder.entity.setVisibility(Utils.isNotEmpty(entity) ? View.VISIBLE : View.GONE);
            holder.entity.setText(entity);
            // Only the icon depends on the update permission; the click below opens the dialog
            // either way.
            if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_tag_update)) == View.VISIBLE) {
                holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
            } else {
                holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_view));
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag's id plus this fragment lets the dialog load the tag and then reload
                    // this list.
                    new CreateTagDialog(activity, tag.getId(), instance).show();
                }
            });
            return convertView;
        }
    }
}
