/*
 * Lists broadcasts in pages of 20, with pull-to-refresh, a title search, and per-row delete and
 * open actions. getBroadcast resets to page 0 and calls process(0). onScroll requests the next
 * page when the end of the list is reached, and onResponse either replaces or appends rows and
 * updates hasNext. Request type 0 is the list fetch and type 1 is a delete, and both return
 * through onResponse. The loading flag shared between process, onResponse and onScroll keeps a
 * second page request from starting while one is in flight. BroadcastAdaptor reads the broadcasts
 * field on every call, so replacing that list and notifying the adapter is enough to redraw.
 */
package com.cyrobex.track.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.BroadcastList;
import com.cyrobex.track.model.FilterOperation;
import com.cyrobex.track.model.FilterType;
import com.cyrobex.track.model.TableFilter;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.BroadcastListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BroadcastListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {


    private SwipeRefreshLayout swipe_refresh_layout;
    public static final String IMAGE = "IMAGE";
    public static final String LOCATION = "LOCATION";
    public static final String PDF = "PDF";
    public static final String DOC = "DOC";
    public static final String AUDIO = "AUDIO";
    /**
     * pn is the zero-based page index and total is the page size, so the offset sent is pn *
     * total.
     */
    private int pn = 0;
    private int total = 20;
    private ProgressBar progressbar;
    private View error_layout;
    private TextView error_message;
    private BroadcastListFragment instance;
    private BroadcastAdaptor broadcastAdaptor;
    /**
     * Starts true so that no scroll event can request a page before the first response arrives.
     * process sets it again, and onResponse clears it.
     */
    private boolean loading = true;
    private boolean hasNext = false;
    private List<BroadcastList> broadcasts = new ArrayList<>();
    /**
     * Request arguments keyed by request type. Only key 1 is used, to hold the id of the broadcast
     * to delete between the confirm dialog and process(1).
     */
    private Map<Integer, Object> data = new HashMap<>();
    /**
     * Null or empty means no title filter is sent with the list request.
     */
    private String searchQuery = null;
    private FontEditTextView et_search;
    private RelativeLayout rl_search;

    @Override
    protected void refreshFragment() {
        getBroadcast();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_broadcast, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        // Drops any delete id left over from an earlier build of the views.
        data.clear();
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary,
                TrackApplication.background);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);
        ListView listView = (ListView) findViewById(R.id.listView);
        broadcastAdaptor = new BroadcastAdaptor();
        listView.setAdapter(broadcastAdaptor);
        broadcastAdaptor.notifyDataSetChanged();
        // The fragment itself handles scroll events, and that is where paging is driven.
        listView.setOnScrollListener(instance);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getBroadcast();
            }
        });
        rl_search = (RelativeLayout) findViewById(R.id.rl_search);

        et_search = (FontEditTextView) findViewById(R.id.et_search);

        final ImageView searchIcon = (ImageView) findViewById(R.id.search);
        final ImageView resetIcon = (ImageView) findViewById(R.id.reset);


        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the query is recorded on each keystroke. No request goes out until the
                // search key or the reset icon is pressed.
                searchQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        resetIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also fires onTextChanged with an empty string. The explicit
                // null after it keeps the filter off either way before the list reloads from page
                // 0.
                et_search.setText("");
                searchQuery = null;
                getBroadcast();
                resetIcon.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
                // Runs the search with whatever query is current. An empty query reloads the full
                // list and shows the search icon instead of the reset icon.
                if (action == EditorInfo.IME_ACTION_SEARCH) {
                    getBroadcast();
                    if (searchQuery != null && (searchQuery.length() > 0)) {
                        resetIcon.setVisibility(View.VISIBLE);
                        searchIcon.setVisibility(View.GONE);
                    } else {
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    private void showError(String e) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(e);
    }

    /**
     * Restarts paging from scratch. The list is cleared and the adapter notified before the
     * request, so stale rows and any earlier error are gone while the spinner shows.
     */
    public void getBroadcast() {
        pn = 0;
        broadcasts.clear();
        broadcastAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        process(0);
    }

    @Override
    public Object getEntity(int i) {
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // setText fires the TextWatcher, so searchQuery becomes empty and the next fetch is sent
        // without a title filter.
        et_search.setText("");
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse g, APIError e, int type) {

        // Every response, success or failure, ends the spinner, the pull-to-refresh state and the
        // loading guard. This lets onScroll start another page.
        progressbar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        String errorMessage;

        switch (type) {
            case 0:

                // Page 0 replaces the whole list, and an empty result shows the server's message
                // or, if that is empty, the localized no-broadcasts text.
                if (pn == 0) {

                    if (Utils.handleResponse(this, e, g, activity, type)) {

                        BroadcastListResponse response = (BroadcastListResponse) g;
                        // Assigning the response list works because the adapter reads this field
                        // each time rather than keeping its own copy.
                        broadcasts = response.getData();

                        hasNext = response.isHm();

                        if (broadcasts.isEmpty()) {
                            errorMessage = g.getEd();
                            if (!Utils.isNotEmpty(errorMessage)) {
                                errorMessage = Utils.getLocaleValue(activity, getResources().getString(R.string.no_broadcast_found));
                            }
                            showError(errorMessage);
                        }
                        broadcastAdaptor.notifyDataSetChanged();
                    }

                } else {
                    // This later-page path passes an extra false argument to handleResponse,
                    // unlike the page-0 call.
                    if (Utils.handleResponse(this, e, g, activity, false, type)) {

                        BroadcastListResponse response = (BroadcastListResponse) g;
                        // Later pages are appended when they bring rows; an empty later page clears
                        // hasNext.
                        if (!response.getData().isEmpty()) {
                            broadcasts.addAll(response.getData());
                            broadcastAdaptor.notifyDataSetChanged();
                            hasNext = response.isHm();
                        } else {
                            hasNext = false;
                        }
                    } else {
                        // Steps the page index back so the next scroll to the end asks for the
                        // same page again. For example, a failed page 2 returns pn to 1, and the
                        // next trigger requests page 2 once more.
                        pn--;
                    }

                }


                break;


            case 1:
                // After a successful delete, the list reloads from page 0 rather than removing the
                // row locally.
                if (Utils.handleResponse(this, e, g, activity, type)) {
                    getBroadcast();
                }
                break;
        }
    }

    @Override
    public void process(int type) {
        // Set for both request types, so onScroll holds off even while a delete is pending.
        loading = true;
        switch (type) {

            case 0:
                TableState state = new TableState();
                // For example, pn = 2 gives Pagination(40, 20), which asks for rows 40 to 59 under
                // the same filters as page 0.
                state.setPagination(new TableState.Pagination((pn * total), total));
                Map<String, TableFilter> filters = new HashMap<>();
                // Filters the title field with a contains match on the raw query text.
                if (searchQuery != null && !searchQuery.isEmpty()) {
                    filters.put("title", new TableFilter(FilterType.STATIC, FilterOperation.CONTAINS, searchQuery));
                }
                state.setTableFilter(filters);
                TrackAPIManager.getInstance().broadcastList(instance, state, app.getCurrentUser(), type);
                break;

            case 1:
                // The id comes from data under key 1, stored by the row's confirm-dialog callback
                // just before this call.
                TrackAPIManager.getInstance().broadcastDelete(instance, app.getCurrentUser(), (String) data.get(type), type);
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scrolling never triggers a page while a request is in flight, and it never triggers one
        // when the adapter reports exactly 2 items.
        if (!loading && (totalItemCount != 2)) {
            // Fires once the last row is visible. For example, first 15 plus visible 5 against 20
            // items meets 20 <= 20, so pn goes from 0 to 1 and offset 20 is requested. Setting
            // loading here stops the scroll events that follow from repeating the request.
            if (hasNext && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                loading = true;
                pn++;
                process(0);
            }
        }
    }


    public void searchView(boolean visible) {
        if (visible) {
            rl_search.setVisibility(View.VISIBLE);
        } else {
            rl_search.setVisibility(View.GONE);
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
        }
    }


    /**
     * Row views are recycled through an InfoHolder tag, so each field that can differ between
     * broadcasts is set on every call.
     */
    public class BroadcastAdaptor extends BaseAdapter {

        @Override
        public int getCount() {
            return broadcasts.size();
        }

        @Override
        public BroadcastList getItem(int arg0) {
            return broadcasts.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        class InfoHolder {
            FontTextView userNameText;
            FontTextView msgTimeText;
            FontTextView lastMsgText;
            ImageView iconImage;
            LinearLayout lastMsgLayout;
            ImageView typeIcon;
            RelativeLayout typeStatusLayout;
            FontTextView statusText;
            FontTextView typeText;
            ImageView deleteIcon;
        }

        /**
         * One holder field is shared by the whole adapter and reassigned on each getView, so it
         * only points at the row being bound at that moment.
         */
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public View getView(int position, View v, ViewGroup p) {
            final BroadcastList broadcast = getItem(position);
            if (v == null) {
                v = activity.getLayoutInflater().inflate(R.layout.broadcast_items, null);
                infoHolder = new InfoHolder();
                infoHolder.userNameText = (FontTextView) v.findViewById(R.id.tv_user_name);
                infoHolder.msgTimeText = (FontTextView) v.findViewById(R.id.tv_msg_time);
                infoHolder.lastMsgText = (FontTextView) v.findViewById(R.id.tv_last_msg);
                infoHolder.iconImage = (ImageView) v.findViewById(R.id.iv_icon);
                infoHolder.lastMsgLayout = (LinearLayout) v.findViewById(R.id.rl_last_msg);
                infoHolder.typeIcon = (ImageView) v.findViewById(R.id.iv_type_icon);
                infoHolder.typeStatusLayout = (RelativeLayout) v.findViewById(R.id.rl_type_status);
                infoHolder.statusText = (FontTextView) v.findViewById(R.id.tv_status);
                infoHolder.typeText = (FontTextView) v.findViewById(R.id.tv_type);
                infoHolder.deleteIcon = (ImageView) v.findViewById(R.id.iv_delete);
                v.setTag(infoHolder);
            } else {

                infoHolder = (InfoHolder) v.getTag();
            }

            infoHolder.userNameText.setText(broadcast.getTitle());

            infoHolder.typeStatusLayout.setVisibility(View.VISIBLE);
            infoHolder.statusText.setText(broadcast.getStatus());
            infoHolder.typeText.setText("(" + broadcast.getType() + ")");
            // The delete icon shows or hides depending on the broadcast_delete permission.
            infoHolder.deleteIcon.setVisibility(Utils.getPermissionVisibility(activity, getResources().getString(R.string.broadcast_delete)));
            infoHolder.deleteIcon.setColorFilter(activity.getResources().getColor(R.color.black_light));
            infoHolder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            // The id is stored only once the user confirms. Choosing No leaves
                            // data and the list unchanged.
                            data.put(1, broadcast.getId());
                            process(1);
                        }

                        @Override
                        public void onNo() {

                        }
                    }, Utils.getLocaleValue(activity, activity.getResources().getString(R.string.are_sure)),
                            Utils.getLocaleValue(activity, activity.getResources().getString(R.string.confirm_delete)),
                            null).show(activity.getSupportFragmentManager(),
                            Utils.getLocaleValue(activity, activity.getResources().getString(R.string.confirm)));
                }
            });
            infoHolder.msgTimeText.setText(broadcast.getMsgTime());
            // A message equal to one of the type constants gets a matching icon, and any other
            // text hides the icon. A null message hides the whole last-message area.
            if (broadcast.getMsg() != null) {
                infoHolder.typeIcon.setColorFilter(activity.getResources().getColor(R.color.black_light));
                infoHolder.lastMsgLayout.setVisibility(View.VISIBLE);
                infoHolder.lastMsgText.setText(broadcast.getMsg());
                if (broadcast.getMsg().equals(IMAGE)) {
                    infoHolder.typeIcon.setVisibility(View.VISIBLE);
                    infoHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_photo));
                } else if (broadcast.getMsg().equals(LOCATION)) {
                    infoHolder.typeIcon.setVisibility(View.VISIBLE);
                    infoHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_marker));
                } else if (broadcast.getMsg().equals(PDF)) {
                    infoHolder.typeIcon.setVisibility(View.VISIBLE);
                    infoHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.pdf_black_icon));
                } else if (broadcast.getMsg().equals(DOC)) {
                    infoHolder.typeIcon.setVisibility(View.VISIBLE);
                    infoHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_doc));
                } else if (broadcast.getMsg().equals(AUDIO)) {
                    infoHolder.typeIcon.setVisibility(View.VISIBLE);
                    infoHolder.typeIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_audio));
                } else {
                    infoHolder.typeIcon.setVisibility(View.GONE);
                }
            } else {
                infoHolder.lastMsgLayout.setVisibility(View.GONE);
            }
            // The default drawable is set when there is no thumbnail, so a recycled row never
            // keeps the previous broadcast's image.
            if (broadcast.getThumb() != null) {
                Picasso.with(activity).load(broadcast.getThumb()).
                        fit().centerCrop().
                        transform(new RoundedTransformation(300, 1)).
                        placeholder(activity.getResources().getDrawable(R.drawable.ic_group_user)).
                        into(infoHolder.iconImage);
            } else {
                infoHolder.iconImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_group_user));
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A PUBLISHED broadcast opens the detail dialog under the broadcast_msg_view
                    // permission, and any other status opens showBroadcastDialog under
                    // broadcast_view. Without the permission, the tap does nothing.
                    if (broadcast.getStatus().equals("PUBLISHED")) {
                        if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.broadcast_msg_view)) == View.VISIBLE) {
                            activity.showBroadcastDetailDialog(broadcast, broadcast.getId());
                        }
                    } else {
                        if (Utils.getPermissionVisibility(activity, getResources().getString(R.string.broadcast_view)) == View.VISIBLE) {
                            activity.showBroadcastDialog(broadcast.getId());
                        }
                    }
                }
            });

            return v;
        }
    }
}
