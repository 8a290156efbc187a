/*
 * Shows either expense payment types or document types in a paged ListView, picked by tabType.
 * getTypes starts from page zero, empties the list and calls process, which sends a request
 * through TrackAPIManager with this fragment as the callback. The request code, 0 for payment
 * types and 1 for document types, comes back in onResponse, which adds the rows and sets hasNext.
 * onScroll asks for the next page once the last row is in view. The inFlight and refreshPending
 * flags hold any reload until the reply to the current request has come in.
 */
package com.cyrobex.track.fragment.employee;

import android.graphics.Color;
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
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.DocType;
import com.cyrobex.track.model.ExpPaymentType;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.DocTypeResponse;
import com.cyrobex.track.response.ExpPaymentTypeResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class ExpPaymentTypeFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    /**
     * Set to this in init; buildViews and process pass it on as the scroll listener and the API
     * callback, so it is null until init has run.
     */
    private ExpPaymentTypeFragment instance;
    /**
     * pn is the zero-based page index and total the page size; process sends pn * total as the
     * offset, so page 2 starts at row 40.
     */
    private int pn = 0, total = 20;
    /**
     * loading starts true so onScroll asks for nothing before the first reply. hasNext holds isHm
     * from the last reply that was handled.
     */
    private boolean loading = true, hasNext = false;
    /**
     * inFlight is true while a request is out. A reload asked for meanwhile sets refreshPending
     * and runs when that reply arrives.
     */
    private boolean inFlight = false, refreshPending = false;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar progressbar;
    private PaymentTypeAdaptor paymentTypeAdaptor;
    /**
     * Only one of the two lists is filled, chosen by tabType; the adapter reads the same flag to
     * decide which list it shows.
     */
    private List<ExpPaymentType> expPaymentTypes = new ArrayList<>();
    private List<DocType> docTypes = new ArrayList<>();
    private View error_layout;
    private TextView error_message;
    private String tabType;

    /**
     * For the system when it recreates the fragment; init takes tabType back from the arguments.
     */
    public ExpPaymentTypeFragment() {
    }

    /**
     * "PAYMENT" loads payment types and any other value loads document types. getView fills rows
     * only for "PAYMENT" or "DOCUMENT". tabType is also kept in the arguments so it survives
     * recreation.
     */
    public ExpPaymentTypeFragment(String tabType) {
        this.tabType = tabType;
        Bundle args = new Bundle();
        args.putString("tabType", tabType);
        setArguments(args);
    }

    public static Fragment newInstance(String type) {
        return new ExpPaymentTypeFragment(type);
    }

    @Override
    protected void refreshFragment() {
        // Goes through getTypes, so a refresh during a request is held until that request's reply.
        getTypes();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_working_shift, container, false);
        // When the one-argument constructor set tabType, the arguments are not read here.
        if (tabType == null && getArguments() != null) {
            tabType = getArguments().getString("tabType");
        }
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
        // onScroll on this listener is what loads every page after the first.
        listView.setOnScrollListener(instance);
        paymentTypeAdaptor = new PaymentTypeAdaptor();
        listView.setAdapter(paymentTypeAdaptor);
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe reloads take the same path as refreshFragment, including the wait behind
                // an outstanding request.
                getTypes();
            }
        });
    }

    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    public void getTypes() {
        // A request still out would be taken for the new first page, so the reload waits for its
        // reply.
        if (inFlight) {
            refreshPending = true;
            return;
        }
        // The two branches differ only in which list is cleared and which request code process
        // gets.
        if (tabType.equals("PAYMENT")) {
            pn = 0;
            expPaymentTypes.clear();
            // Notifying right after the clear shows an empty list until the first page comes in.
            paymentTypeAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);
            // Request code 0 returns as requestCode 0 in onResponse and fills expPaymentTypes.
            process(0);
        } else {
            pn = 0;
            docTypes.clear();
            paymentTypeAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressbar.setVisibility(View.VISIBLE);
            // Any tabType other than "PAYMENT" ends up here and fills docTypes under request code
            // 1.
            process(1);
        }
    }

    /**
     * A reply that comes after a reload was asked for only starts that reload. Otherwise the
     * progress bar, the swipe indicator and loading are reset on every response, including
     * failures, so scrolling can ask again. The first page shows a message when nothing came back.
     * A later page with no rows leaves the list as it was but still updates hasNext, and a failed
     * later page steps pn back.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Cleared first, so the getTypes call below is not held again by its own check.
        inFlight = false;
        if (refreshPending) {
            refreshPending = false;
            // Set here because this path returns before the general reset further down; if the
            // reload runs, process sets loading back to true.
            loading = false;
            // The reply that was waited on is dropped either way; the new first page is asked for
            // only when isAvailable returns true.
            if (isAvailable()) {
                getTypes();
            }
            return;
        }
        progressbar.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // requestCode is the type process was called with, so it names the list the reply belongs
        // to.
        switch (requestCode) {
            case 0:
                // pn is still 0 only for the first page, because onScroll raises it before each
                // later request.
                if (pn == 0) {
                    if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                        ExpPaymentTypeResponse expPaymentTypeResponse = (ExpPaymentTypeResponse) response;
                        expPaymentTypes.addAll(expPaymentTypeResponse.getData());
                        hasNext = expPaymentTypeResponse.isHm();
                        if (expPaymentTypes.isEmpty()) {
                            // A message from the server, when present, is shown in place of the
                            // built-in text.
                            String errorString = response.getEd();
                            if (!Utils.isNotEmpty(errorString)) {
                                // The fallback text is looked up through Utils.getLocaleValue.
                                errorString = Utils.getLocaleValue(activity, getResources().getString(R.string.no_exp_payment_type_found));
                            }
                            showError(errorString);
                        }
                        paymentTypeAdaptor.notifyDataSetChanged();
                    }
                } else {
                    // Later pages call the overload that takes an extra false argument.
                    if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                        ExpPaymentTypeResponse expPaymentTypeResponse = (ExpPaymentTypeResponse) response;
                        if (!expPaymentTypeResponse.getData().isEmpty()) {
                            expPaymentTypes.addAll(expPaymentTypeResponse.getData());
                            paymentTypeAdaptor.notifyDataSetChanged();
                        }
                        hasNext = expPaymentTypeResponse.isHm();
                    } else {
                        // Undoing the increment made in onScroll: after a failed page 3, pn goes
                        // back to 2, so the next scroll asks for offset 60 again.
                        pn--;
                    }
                }
                break;

            case 1:
                if (pn == 0) {
                    if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                        DocTypeResponse docTypeResponse = (DocTypeResponse) response;
                        docTypes.addAll(docTypeResponse.getData());
                        hasNext = docTypeResponse.isHm();
                        if (docTypes.isEmpty()) {
                            String errorString = response.getEd();
                            if (!Utils.isNotEmpty(errorString)) {
                                // The document-type branch falls back to this fixed English text
                                // and does not call getLocaleValue.
                                errorString = "No Document Type Found";
                            }
                            showError(errorString);
                        }
                        paymentTypeAdaptor.notifyDataSetChanged();
                    }
                } else {
                    if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                        DocTypeResponse docTypeResponse = (DocTypeResponse) response;
                        if (!docTypeResponse.getData().isEmpty()) {
                            docTypes.addAll(docTypeResponse.getData());
                            paymentTypeAdaptor.notifyDataSetChanged();
                        }
                        hasNext = docTypeResponse.isHm();
                    } else {
                        pn--;
                    }
                }
                break;

        }
    }

    @Override
    public void process(int type) {
        // Both flags are set before the request goes out: loading stops onScroll from asking
        // again, and inFlight makes getTypes wait.
        loading = true;
        inFlight = true;
        TableState state = new TableState();
        // For pn 1 this builds Pagination(20, 20), i.e. pn * total and then total.
        state.setPagination(new TableState.Pagination(pn * total, total));
        switch (type) {
            case 0:
                // Payment types and document types are fetched by separate API methods; the same
                // type value is sent along as the request code.
                TrackAPIManager.getInstance().paymentTypeList(instance, state, app.getCurrentUser(), type);
                break;

            case 1:
                TrackAPIManager.getInstance().docTypeList(instance, state, app.getCurrentUser(), type);
                break;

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

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Nothing is asked while a request is out or when the list reports exactly two items.
        if (!loading && totalItemCount != 2) {
            // The next page is asked for only if rows exist, the server reported more, and the
            // last row is visible; for example, first row 5 with 15 rows visible reaches 20 when
            // the list holds 20.
            if (paymentTypeAdaptor.getCount() > 0 && hasNext && totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
                if (total == 20) {
                    progressbar.setVisibility(View.VISIBLE);
                    // pn is raised before process so the offset points at the next page;
                    // onResponse lowers it again if that page fails.
                    pn++;
                    if (tabType.equals("PAYMENT")) {
                        process(0);
                    } else {
                        process(1);
                    }
                } else {
                    progressbar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Holds a row's views so recycled rows skip findViewById; each row stores its holder as its
     * tag.
     */
    class InfoHolder {
        FontTextView title, status, entity, date;
        RelativeLayout dateContainer;
        ImageView editIcon;
    }

    public class PaymentTypeAdaptor extends BaseAdapter {

        /**
         * One field is reused by every getView call, which points it at the holder of whichever
         * row is being bound.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {

            // The count comes from the list that tabType selects, matching what getItem and
            // getView read.
            if (tabType.equals("PAYMENT")) {
                return expPaymentTypes.size();
            } else {
                return docTypes.size();
            }
        }

        @Override
        public Object getItem(int arg0) {
            if (tabType.equals("PAYMENT")) {
                return expPaymentTypes.get(arg0);
            } else {
                return docTypes.get(arg0);
            }
        }

        @Override
        public long getItemId(int arg0) {
            // A row's id is its position.
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            ExpPaymentType paymentType = null;
            DocType docType = null;
            // getItem returns Object, so the row is cast to the type the current tab holds.
            if (tabType.equals("PAYMENT")) {
                paymentType = (ExpPaymentType) getItem(arg0);
            } else {
                docType = (DocType) getItem(arg0);
            }
            // A view is inflated only when the ListView has none to recycle; the new holder is
            // tagged onto it and read back on reuse.
            if (arg1 == null) {
                arg1 = activity.getLayoutInflater().inflate(R.layout.payment_type_item, null);
                holder = new InfoHolder();
                holder.title = (FontTextView) arg1.findViewById(R.id.tv_title);
                holder.status = (FontTextView) arg1.findViewById(R.id.tv_status);
                holder.date = (FontTextView) arg1.findViewById(R.id.tv_date);
                holder.dateContainer = (RelativeLayout) arg1.findViewById(R.id.rl_date);
                holder.editIcon = (ImageView) arg1.findViewById(R.id.iv_edit);
                holder.entity = (FontTextView) arg1.findViewById(R.id.tv_entity);
                arg1.setTag(holder);
            } else {
                holder = (InfoHolder) arg1.getTag();
            }
            if (tabType.equals("PAYMENT") && paymentType != null) {
                // Payment-type rows hide the entity field and show the date block only when a
                // created value is present.
                holder.entity.setVisibility(View.GONE);
                holder.title.setText(paymentType.getTitle());
                holder.status.setText(paymentType.getStatus());
                if (Utils.isNotEmpty(paymentType.getCreated())) {
                    holder.dateContainer.setVisibility(View.VISIBLE);
                    holder.date.setText(paymentType.getCreated());
                } else {
                    holder.dateContainer.setVisibility(View.GONE);
                }
                // When no status colour is given, the text colour on the recycled view is left as
                // it was. Color.parseColor throws IllegalArgumentException for a value it cannot
                // parse.
                if (Utils.isNotEmpty(paymentType.getStatusColor())) {
                    holder.status.setTextColor(Color.parseColor(paymentType.getStatusColor()));
                }

                // The icon shows edit or view depending on the permission check; both open the
                // same dialog on click.
                if (Utils.getPermissionVisibility(activity, activity.getResources().getString(R.string.expense_payment_type_update)) == View.VISIBLE) {
                    holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
                } else {
                    holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_view));
                }
                // A final copy is needed for the anonymous click listener to capture.
                final ExpPaymentType paymentType1 = paymentType;
                arg1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog gets the row's id together with tabType, so the activity can
                        // tell payment types from document types.
                        activity.showPaymentTypeDialog(paymentType1.getId(), tabType);
                    }
                });
            } else if (tabType.equals("DOCUMENT") && docType != null) {
                // Document-type rows swap the date block for the entity field, the reverse of
                // payment-type rows.
                holder.dateContainer.setVisibility(View.GONE);
                holder.entity.setVisibility(View.VISIBLE);
                holder.title.setText(docType.getTitle());
                holder.status.setText(docType.getStatus());
                holder.entity.setText(docType.getEntity());

                // The permission checked here is the document-type update permission, not the
                // payment-type one.
                if (Utils.getPermissionVisibility(activity, activity.getResources().getString(R.string.document_type_update)) == View.VISIBLE) {
                    holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_edit));
                } else {
                    holder.editIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_view));
                }
                final DocType docType1 = docType;
                arg1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The same activity dialog as for payment types is used, with tabType
                        // telling them apart.
                        activity.showPaymentTypeDialog(docType1.getId(), tabType);
                    }
                });
            }

            return arg1;
        }

    }
}
