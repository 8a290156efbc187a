/*
 * Shows sign-up requests from the track API in a ListView, with pull-to-refresh, page-by-page
 * loading on scroll, and a search/status filter. getSignUpRequest resets to the first page and
 * clears the list, then process builds a TableState from the page number and filter and sends it.
 * onResponse replaces the list for the first page or appends for later pages. The shared flags
 * loading and hasNext decide whether onScroll may ask for the next page. Filters come back from
 * the dialog through getFilter, which updates the filter rows and reloads; each row's close icon
 * clears one field and reloads. buildViews must run before any request, since getSignUpRequest
 * uses the adapter and views it creates.
 */
package com.cyrobex.track.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.SignUpFilterDialog;
import com.cyrobex.track.model.FilterOperation;
import com.cyrobex.track.model.FilterType;
import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.SignUp;
import com.cyrobex.track.model.TableFilter;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.SignUpResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own scroll listener, API callback and filter receiver, so the same object is handed
 * to the ListView, TrackAPIManager and the filter dialog.
 */
public class SignUpRequestFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack, OnFilter {

    /**
     * Zero-based page index, multiplied by total to get the offset sent to the API.
     */
    private int pn = 0;
    /**
     * Page size sent with every request.
     */
    private int total = 20;
    private SignUpRequestAdaptor signUpRequestAdaptor;
    /**
     * Starts true so onScroll cannot request a second page before the first response has arrived.
     */
    private boolean loading = true;
    /**
     * Taken from the response's isHm flag and stays false until a response sets it, which stops
     * onScroll from paging.
     */
    private boolean hasNext = false;
    /**
     * Backing list for the adapter. onResponse can replace this reference, which works because the
     * adapter reads the field on every call.
     */
    private List<SignUp> signUps = new ArrayList<SignUp>();
    private ProgressBar progressbar;
    private View error_layout;
    private TextView error_message;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Generated circle colours keyed by sign-up id as "#RRGGBB" strings, kept for the fragment's
     * lifetime so a row keeps its colour when it is redrawn.
     */
    private Map<String, String> labelMap = new HashMap<>();
    private SignUpFilterDialog signUpFilterDialog;
    /**
     * Current filter. getFilter replaces it with whatever the dialog returns, which may be null.
     */
    private Filters filter;
    private RelativeLayout rl_search_filter, rl_priority_filter;
    private FontTextView tv_priority, tv_search;
    /**
     * The same object as this, set in init and passed wherever a listener or callback is needed.
     */
    private SignUpRequestFragment instance;

    @Override
    protected void refreshFragment() {
        // A framework-driven refresh reloads from the first page.
        getSignUpRequest();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sign_up_request, container, false);
        instance = this;
    }

    @Override
    public void buildViews() {
        // Starts from an empty Filters, so the first request carries no filter entries.
        filter = new Filters();

        rl_priority_filter = (RelativeLayout) findViewById(R.id.rl_status_filter);
        tv_priority = (FontTextView) findViewById(R.id.tv_status);
        tv_search = (FontTextView) findViewById(R.id.tv_search);
        rl_search_filter = (RelativeLayout) findViewById(R.id.rl_search_filter);

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        // Hidden until a first-page response comes back empty.
        error_layout.setVisibility(View.GONE);

        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressbar = (ProgressBar) findViewById(R.id.pb_loader);

        ListView listView = (ListView) findViewById(R.id.list_view);
        signUpRequestAdaptor = new SignUpRequestAdaptor();
        listView.setAdapter(signUpRequestAdaptor);
        signUpRequestAdaptor.notifyDataSetChanged();
        // The scroll listener drives paging through onScroll.
        listView.setOnScrollListener(instance);
        // Taps are handled by the click listener that getView sets on each row view.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 0. onResponse stops the refresh spinner.
                getSignUpRequest();
            }
        });

        /*
        This is to add action when we click on search close button
         */
        View search_close = findViewById(R.id.iv_search_close);
        search_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the search, so any status filter still applies to the reload.
                filter.setSearch(null);
                rl_search_filter.setVisibility(View.GONE);
                getSignUpRequest();
            }
        });

        /*
        This is to add action when we click on status close button
         */
        View priority_close = findViewById(R.id.iv_status_close);
        priority_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The priority field holds the status filter. process sends its key under
                // "status".
                filter.setPriority(null);
                rl_priority_filter.setVisibility(View.GONE);
                getSignUpRequest();
            }
        });
    }

    /**
     * Only first-page results call this. getSignUpRequest hides the layout again on the next
     * reload.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    private void getSignUpRequest() {
        // Resetting pn to 0 makes onResponse take the replace branch instead of appending.
        pn = 0;
        signUps.clear();
        // Clearing and notifying first stops stale rows from showing while the new request runs.
        signUpRequestAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        progressbar.setVisibility(View.VISIBLE);
        // Request type 0 is the sign-up list request that process and onResponse handle.
        process(0);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Runs for every response, success or error, so spinners stop and scrolling may request
        // again.
        progressbar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        if (requestType == 0) {

            // A pn of 0 means this answers a fresh load, so the list is replaced. Otherwise it is
            // a later page and is appended.
            if (pn == 0) {

                // The data is read only when Utils.handleResponse accepts the response.
                if (Utils.handleResponse(this, error, response, activity, requestType)) {
                    SignUpResponse noteResponse = (SignUpResponse) response;
                    // Swaps in the response's list rather than copying into the old one.
                    signUps = noteResponse.getData();
                    hasNext = noteResponse.isHm();
                    if (signUps.isEmpty()) {
                        // A message supplied by the server is shown first. The localized "no
                        // sign-up requests" text is only a fallback.
                        String errorMessage = response.getEd();
                        if (!Utils.isNotEmpty(errorMessage)) {
                            errorMessage = Utils.getLocaleValue(activity, getResources().getString(R.string.no_sign_up_req_found));
                        }
                        showError(errorMessage);
                    }
                    signUpRequestAdaptor.notifyDataSetChanged();
                }

            } else {
                // Later pages call the overload with an extra false argument.
                if (Utils.handleResponse(this, error, response, activity, false, requestType)) {
                    SignUpResponse noteResponse = (SignUpResponse) response;
                    // An empty later page changes neither the list nor hasNext.
                    if (!noteResponse.getData().isEmpty()) {
                        signUps.addAll(noteResponse.getData());
                        signUpRequestAdaptor.notifyDataSetChanged();
                        hasNext = noteResponse.isHm();
                    }
                } else {
                    // A failed page steps pn back so the next scroll asks for the same page again.
                    // For example, pn 3 fails and becomes 2, and the next onScroll raises it to 3
                    // again.
                    pn--;
                }
            }
        }
    }

    @Override
    public void process(int requestType) {
        // Set before sending so onScroll will not start another page while this one is in flight.
        loading = true;
        // Only request type 0 sends anything. Other values do nothing beyond setting loading.
        if (requestType == 0) {

            TableState tableState = new TableState();

            // With pn 2 and total 20 this passes 40 and 20.
            tableState.setPagination(new TableState.Pagination(pn * total, total));

            Map<String, TableFilter> tableFilterMap = new HashMap<>();

            // filter can be null after getFilter. The request is then sent with an empty filter
            // map.
            if(filter != null) {

                // The search text is trimmed and matched with CONTAINS against "name".
                if(Utils.isNotEmpty(filter.getSearch())) {
                    tableFilterMap.put("name", new TableFilter(FilterType.STATIC, FilterOperation.CONTAINS, filter.getSearch().trim()));
                }

                // A status entry is added only when both the priority and its key are set. The
                // key, not the display value, is what is sent.
                if(filter.getPriority() != null && filter.getPriority().getKey() != null) {
                    tableFilterMap.put("status", new TableFilter(FilterType.DYNAMIC, FilterOperation.EQUAL, filter.getPriority().getKey()));
                }

            }

            tableState.setTableFilter(tableFilterMap);

            // Passing instance as the callback routes the result to onResponse with the same
            // requestType.
            TrackAPIManager.getInstance().signUpRequest(instance, tableState, app.getCurrentUser(), requestType);

        }
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Pages only when nothing is loading, the server reported more data, and the last item is
        // on screen. For example, first 15 plus 5 visible reaches a total of 20, so 20 <= 20
        // triggers the next page.
        if (loading == false && totalItemCount != 2 && hasNext && (totalItemCount <= firstVisibleItem + visibleItemCount)) {
            // Set before process so further onScroll calls during the same fling cannot raise pn
            // twice.
            loading = true;
            pn++;
            process(0);
        }
    }

    @Override
    public void getFilter(Filters filters) {
        // Replaces the filter wholesale with the dialog's object.
        filter = filters;

        // The search row is shown only for a non-empty search string.
        if (filters != null && filter.getSearch() != null && !filter.getSearch().isEmpty()) {
            rl_search_filter.setVisibility(View.VISIBLE);
            tv_search.setText(filter.getSearch());
        } else {
            rl_search_filter.setVisibility(View.GONE);
        }

        if (filters != null && filter.getPriority() != null) {
            // The row shows the priority's value as its label, while process sends its key.
            tv_priority.setText(filter.getPriority().getValue());
            rl_priority_filter.setVisibility(View.VISIBLE);
        } else {
            rl_priority_filter.setVisibility(View.GONE);
        }

        // Any filter change reloads from page 0.
        getSignUpRequest(); //calling filter from dialog

    }

    public void showFilterDialog() {
        // Dismisses an existing dialog before creating a new one, so two are never stacked.
        if (signUpFilterDialog != null) {
            signUpFilterDialog.dismiss();
            signUpFilterDialog = null;
        }
        // Hands the dialog this fragment and the current filter.
        signUpFilterDialog = new SignUpFilterDialog(activity, instance, filter);
        signUpFilterDialog.show();
    }

    @Override
    public Object getEntity(int entityType) {
        return null;
    }

    /**
     * ************************************ ListView Adapter
     * *************************************
     */

    public class SignUpRequestAdaptor extends BaseAdapter {
        /**
         * Reassigned in getView to the holder of the row being bound.
         */
        InfoHolder infoHolder;

        public SignUpRequestAdaptor() {
            infoHolder = new InfoHolder();
        }

        @Override
        public int getCount() {
            // Reads the signUps field on each call, so a replaced list is picked up after
            // notifyDataSetChanged.
            return signUps.size();
        }

        @Override
        public SignUp getItem(int position) {
            return signUps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since no stable id is used here.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final SignUp signUp = getItem(position);
            String colorCodeLabel = null;

            // View-holder pattern: a new row is inflated and its views looked up once, then cached
            // in the tag. Recycled rows just read the tag back.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.sign_up_item, null);
                infoHolder = new InfoHolder();
                infoHolder.statusText = (FontTextView) convertView.findViewById(R.id.tv_status);
                infoHolder.nameText = (FontTextView) convertView.findViewById(R.id.tv_name);
                infoHolder.emailText = (FontTextView) convertView.findViewById(R.id.tv_email);
                infoHolder.customerText = (FontTextView) convertView.findViewById(R.id.tv_customer);
                infoHolder.createdDateText = (FontTextView) convertView.findViewById(R.id.tv_created_date);
                infoHolder.approvedDateText = (FontTextView) convertView.findViewById(R.id.tv_approved_date);
                infoHolder.customersLayout = (LinearLayout) convertView.findViewById(R.id.ll_customers);
                infoHolder.customerTitleText = (FontBoldTextView) convertView.findViewById(R.id.tv_customer_title);
                infoHolder.textIconLayout = (RelativeLayout) convertView.findViewById(R.id.rl_text_icon);
                infoHolder.circleOutlineIcon = (ImageView) convertView.findViewById(R.id.iv_circle_outline);
                infoHolder.customerIcon = (ImageView) convertView.findViewById(R.id.iv_customer_icon);
                infoHolder.circleIcon = (ImageView) convertView.findViewById(R.id.iv_circle);

                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }

            infoHolder.nameText.setText(signUp.getName());
            infoHolder.statusText.setText(signUp.getStatus());
            infoHolder.emailText.setText(signUp.getEmail());

            // The customer section appears only when the sign-up has a customer name.
            if (Utils.isNotEmpty(signUp.getCustomerName())) {
                infoHolder.customersLayout.setVisibility(View.VISIBLE);
                infoHolder.customerText.setText(signUp.getCustomerName());

                // A thumbnail URL wins: Picasso loads it rounded, with a default avatar as
                // placeholder. Otherwise a coloured circle with initials is shown.
                if (Utils.isNotEmpty(signUp.getCustomerThumb())) {
                    infoHolder.textIconLayout.setVisibility(View.GONE);
                    infoHolder.customerIcon.setVisibility(View.VISIBLE);

                    Picasso.with(activity)
                            .load(signUp.getCustomerThumb())
                            .fit()
                            .centerCrop()
                            .placeholder(getResources().getDrawable(R.drawable.default_user))
                            .transform(new RoundedTransformation(300, 1))
                            .into(infoHolder.customerIcon);

                } else if (Utils.isNotEmpty(signUp.getCustomerName())) {
                    infoHolder.textIconLayout.setVisibility(View.VISIBLE);
                    infoHolder.customerIcon.setVisibility(View.GONE);

                    //calculating the color value for the label it may be returned from the api or we need to generate it on the app side if the label is not returned by the api.
                    int color;
                    // A label colour from the API takes precedence and is parsed as a colour
                    // string.
                    if (signUp.getLabel() != null) {
                        color = Color.parseColor(signUp.getLabel());
                    } else {
                        // A colour already generated for this id is reused, so the same request
                        // keeps its colour while scrolling.
                        if (labelMap.size() > 0) {
                            colorCodeLabel = labelMap.get(signUp.getId()); //color label stored per sign-up id
                        }

                        if (colorCodeLabel == null) {
                            color = Utils.randomColorGen();
                            // Masking drops the alpha byte before formatting, so 0xFF3366CC is
                            // stored as "#3366CC".
                            labelMap.put(signUp.getId(), String.format("#%06X", (0xFFFFFF & color)));
                        } else {
                            color = Color.parseColor(colorCodeLabel);
                        }
                    }

                    //setting circle color
                    infoHolder.circleIcon.setColorFilter(color);

                    //setting text color, if label background color is dark setting white color else black color.
                    if (Utils.isColorDark(color)) {
                        infoHolder.customerTitleText.setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        infoHolder.customerTitleText.setTextColor(activity.getResources().getColor(R.color.black));
                    }

                    if (signUp.getCustomerName() != null) {
                        // Up to two leading characters of the customer name, upper-cased, become
                        // the initials in the circle.
                        String firstTwoTitle = Utils.firstTWoCharString(signUp.getCustomerName());
                        if (firstTwoTitle != null) {
                            infoHolder.customerTitleText.setText(firstTwoTitle.toUpperCase());
                        }
                    }
                }
            } else {
                infoHolder.customersLayout.setVisibility(View.GONE);
            }

            // The approved date row appears only when a status-update time is present.
            if (Utils.isNotEmpty(signUp.getStatusUpdated())) {
                infoHolder.approvedDateText.setVisibility(View.VISIBLE);
                infoHolder.approvedDateText.setText(signUp.getStatusUpdated());
            } else {
                infoHolder.approvedDateText.setVisibility(View.GONE);
            }

            infoHolder.createdDateText.setText(signUp.getCreated());

            // Set on every bind so a recycled row opens the dialog for its current sign-up, not
            // the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showSignUpRequestDialog(signUp);
                }
            });

            // The status colour from the API is applied when present. Otherwise black is set
            // explicitly so a recycled row does not keep an earlier colour.
            if (Utils.isNotEmpty(signUp.getStatusColor())) {
                infoHolder.statusText.setTextColor(Color.parseColor(signUp.getStatusColor()));
            } else {
                infoHolder.statusText.setTextColor(Color.BLACK);
            }

            return convertView;

        }


        /**
         * Caches the row's child views so getView skips repeated findViewById calls.
         */
        class InfoHolder {
            FontTextView statusText, nameText, emailText, customerText, createdDateText, approvedDateText;
            FontBoldTextView customerTitleText;
            LinearLayout customersLayout;
            RelativeLayout textIconLayout;
            ImageView circleOutlineIcon, customerIcon, circleIcon;
        }
    }
}
