/*
 * Lists advance payments in a paged ListView. getPayment resets to page zero and calls process(0),
 * which shows the loader and asks TrackAPIManager for one page with this fragment as the callback.
 * onResponse hides the loaders, adds the returned rows and records hasNext, and onScroll raises pn
 * and asks again when the last row is visible. Each row shows the amount, employee, payment
 * channel, optional recorder and reference, and a currency icon loaded with Picasso; tapping a row
 * opens the activity's payment dialog.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Payment;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PaymentResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ExpensePaymentFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    /**
     * Set in init and passed as the callback in process; buildViews registers this directly as the
     * scroll listener.
     */
    private ExpensePaymentFragment instance;
    /**
     * pn is the zero-based page index and total the page size, so the offset for page pn is pn *
     * total.
     */
    private int pn = 0, total = 20;
    /**
     * loading starts true, so onScroll does nothing before the first reply; hasNext holds isHm
     * from the last reply that was handled.
     */
    private boolean loading = true, hasNext = false;
    private SwipeRefreshLayout swipe_refresh_layout;
    private PaymentAdaptor paymentAdaptor;
    private List<Payment> payments = new ArrayList<>();

    private View error_layout;
    private TextView error_message;
    private ProgressBar pb_loader;

    @Override
    protected void refreshFragment() {
        // A refresh clears the list and starts again at the first page.
        getPayment();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_payment, container, false);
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
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ListView listView = (ListView) findViewById(R.id.list_view);
        paymentAdaptor = new PaymentAdaptor();
        listView.setAdapter(paymentAdaptor);
        // The adapter is still empty here, so this only draws the list with no rows.
        paymentAdaptor.notifyDataSetChanged();
        listView.setOnScrollListener(this);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPayment();
            }
        });
    }

    public void getPayment() {
        // Resetting pn makes onResponse treat the reply as a first page and show the empty-list
        // message if needed.
        pn = 0;
        payments.clear();
        paymentAdaptor.notifyDataSetChanged();
        error_layout.setVisibility(View.GONE);
        // The loader is not shown here; process(0) shows it.
        process(0);
    }

    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The loader, the swipe indicator and loading are reset on every reply, failures included,
        // so scrolling can ask again.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;
        // Only request code 0 is handled; a reply with any other code just resets the indicators
        // above.
        if (requestCode == 0) {
            if (pn == 0) {
                if (Utils.handleResponse(this, error, response, activity, requestCode)) {
                    PaymentResponse paymentResponse = (PaymentResponse) response;
                    // hasNext is taken from the reply before the rows are added; onScroll reads it
                    // to decide whether another page exists.
                    hasNext = paymentResponse.isHm();
                    payments.addAll(paymentResponse.getData());
                    if (payments.isEmpty()) {
                        String errorString = response.getEd();
                        // The server's message is used when present; otherwise the localized
                        // fallback text.
                        if (!Utils.isNotEmpty(errorString)) {
                            errorString = Utils.getLocaleValue(activity, getResources().getString(R.string.no_advance_payment_found));
                        }
                        showError(errorString);
                    }
                    paymentAdaptor.notifyDataSetChanged();
                }
            } else {
                // Later pages use the overload with an extra false argument.
                if (Utils.handleResponse(this, error, response, activity, false, requestCode)) {
                    PaymentResponse paymentResponse = (PaymentResponse) response;
                    // A later page with no rows adds nothing, but hasNext is still updated.
                    if (!paymentResponse.getData().isEmpty()) {
                        payments.addAll(paymentResponse.getData());
                        paymentAdaptor.notifyDataSetChanged();
                    }
                    hasNext = paymentResponse.isHm();
                } else {
                    // Undoes onScroll's increment, so a failed page 2 is asked for again at offset
                    // 40 on the next scroll.
                    pn--;
                }
            }
        }
    }

    @Override
    public void process(int type) {
        loading = true;
        if (type == 0) {
            // The same loader covers the first page and every later page.
            pb_loader.setVisibility(View.VISIBLE);
            TableState state = new TableState();
            // For pn 2 this builds Pagination(40, 20).
            state.setPagination(new TableState.Pagination(pn * total, total));
            TrackAPIManager.getInstance().paymentList(instance, state, app.getCurrentUser(), type);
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
        // No request is made while one is out, or when the list reports exactly two items.
        if (!loading && totalItemCount != 2) {
            // The next page is asked for only when rows exist, the server reported more, and the
            // last row is on screen; for example, first row 10 with 10 rows visible reaches 20
            // when the list holds 20.
            if (payments.size() > 0 && hasNext && totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
                if (total == 20) {
                    pb_loader.setVisibility(View.VISIBLE);
                    // pn goes up before process so the offset moves on; onResponse lowers it again
                    // on failure.
                    pn++;
                    process(0);
                } else {
                    pb_loader.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Caches a row's views; the holder is stored as the row's tag and read back when the row is
     * recycled.
     */
    class InfoHolder {
        FontTextView date, recorded, reference, employee;
        FontTextView paid;
        FontBoldTextView amount;
        ImageView editIcon, amountIcon;
        RelativeLayout referenceContainer;
    }

    public class PaymentAdaptor extends BaseAdapter {

        /**
         * Shared by every row; each getView call points it at the holder of the row being bound.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return payments.size();
        }

        @Override
        public Payment getItem(int arg0) {
            return payments.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {

            // getItem is declared to return Payment, so no cast is needed.
            Payment payment = getItem(arg0);

            // Inflate and fill a holder only when there is no recycled view; otherwise reuse the
            // holder kept in the tag.
            if (arg1 == null) {
                arg1 = activity.getLayoutInflater().inflate(R.layout.payment_item, null);
                holder = new InfoHolder();
                holder.amount = (FontBoldTextView) arg1.findViewById(R.id.tv_amount);
                holder.employee = (FontTextView) arg1.findViewById(R.id.tv_employee);
                holder.date = (FontTextView) arg1.findViewById(R.id.tv_date);
                holder.paid = (FontTextView) arg1.findViewById(R.id.tv_paid);
                holder.recorded = (FontTextView) arg1.findViewById(R.id.tv_recorded);
                holder.reference = (FontTextView) arg1.findViewById(R.id.tv_reference);
                holder.referenceContainer = (RelativeLayout) arg1.findViewById(R.id.rl_reference);
                holder.editIcon = (ImageView) arg1.findViewById(R.id.iv_edit);
                holder.amountIcon = (ImageView) arg1.findViewById(R.id.iv_amount);
                arg1.setTag(holder);
            } else {
                holder = (InfoHolder) arg1.getTag();
            }

            holder.date.setText(payment.getDate());
            holder.paid.setText(payment.getPaidThrough());
            // The colour comes from the app config's header colours: bg when isBg is true, slider
            // otherwise. Color.parseColor throws IllegalArgumentException on a value it cannot
            // parse.
            if (app.getConfig().getUi().isBg()) {
                holder.paid.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                holder.paid.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            // The amount is shown as String.valueOf of the raw value, always in black.
            holder.amount.setText(String.valueOf(payment.getAmount()));
            holder.amount.setTextColor(Color.BLACK);
            holder.employee.setText(payment.getEmployee());
            // The recorder line is hidden only when the value is null; an empty string is still
            // shown with its label.
            if (payment.getRecordedBy() != null) {
                holder.recorded.setVisibility(View.VISIBLE);
                holder.recorded.setText(Utils.getLocaleValue(activity, getResources().getString(R.string.recorded_by)) + " - " + payment.getRecordedBy());
            } else {
                holder.recorded.setVisibility(View.GONE);
            }
            // Like the recorder line, the reference block is hidden only for a null id.
            if (payment.getReferenceId() != null) {
                holder.referenceContainer.setVisibility(View.VISIBLE);
                holder.reference.setText(Utils.getLocaleValue(activity, getResources()
                        .getString(R.string.reference)) + " - " + payment.getReferenceId());
            } else {
                holder.referenceContainer.setVisibility(View.GONE);
            }
            // The listener is replaced on each bind, so a recycled row opens the payment it now
            // shows.
            arg1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showPaymentDialog(payment.getId());
                }
            });
            // Picasso shows the rupee drawable while the icon loads. The rupee drawable is shown
            // when the payment has no currency icon.
            if (payment.getCurrencyIcon() != null) {
                Picasso.with(activity).load(payment.getCurrencyIcon()).placeholder(getResources().getDrawable(R.drawable.rupee)).into(holder.amountIcon);
            } else {
                // Cancelling any pending load for this recycled view stops it from overwriting the
                // rupee image set on the next line.
                Picasso.with(activity).cancelRequest(holder.amountIcon);
                holder.amountIcon.setImageResource(R.drawable.rupee);
            }
            // The edit icon takes exactly the visibility returned for the advance-payment update
            // permission.
            holder.editIcon.setVisibility(Utils.getPermissionVisibility(activity, activity.getResources().getString(R.string.expense_advance_payment_update)));
            return arg1;
        }

    }
}
