/*
 * Shows a searchable, single-choice list of OrderFormOp options in a dialog and hands the chosen
 * option back through an OnSelectedValue callback. The constructor keeps two copies of the input:
 * backUpList stays complete, and opList is what the adapter draws. Each keystroke in the search
 * box runs ItemFilter against backUpList, and publishResults swaps the matches into opList and
 * shows or hides the empty message. Tapping a row only marks it as selected; the done icon
 * delivers it to the callback method chosen by screenType and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSelectedValue;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * screenType must be non-null, because every branch calls equals on it. "CUSTOMER", "PRODUCT",
 * "EMPLOYEE" and "TYPE" get their own title, empty message and callback, and any other value falls
 * back to the generic texts.
 */
public class OrderSelectValueDialog extends GenericDialog {

    private BaseActivity baseActivity;
    private TrackApplication application;
    private View error_layout;
    private TextView error_message;
    /**
     * backUpList is only read after construction and is the source for every filter pass. opList
     * is replaced by each filter result.
     */
    private List<OrderFormOp> opList, backUpList;
    private ListAdaptor listAdaptor;
    private String screenType;
    private OnSelectedValue onSelectedValue;
    private ImageView iv_done;
    /**
     * Starts as the preselected option passed in, and changes whenever a row is tapped. The done
     * icon acts only while this is non-null.
     */
    private OrderFormOp selected;
    /**
     * Lets the anonymous listeners dismiss the dialog, since inside them this refers to the
     * listener.
     */
    private OrderSelectValueDialog instance = this;
    /**
     * Set in onCreate from the header colours, and used by getView to tint the text of the
     * selected row.
     */
    private String color;

    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException. The window
     * feature is requested here, before onCreate calls setContentView, because requestFeature must
     * come before content is set.
     */
    public OrderSelectValueDialog(@NonNull Context context, List<OrderFormOp> opList, String screenType, OrderFormOp selected, OnSelectedValue onSelectedValue) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.opList = new ArrayList<>();
        // A null input list becomes an empty one, so opList and backUpList are never null after
        // construction.
        this.opList.addAll(opList != null ? opList : new ArrayList<OrderFormOp>());
        this.backUpList = new ArrayList<>();
        this.backUpList.addAll(opList != null ? opList : new ArrayList<OrderFormOp>());
        this.screenType = screenType;
        this.selected = selected;
        this.onSelectedValue = onSelectedValue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_place_list);

        final SwipeRefreshLayout swipe_refresh_layout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh is switched off because the list comes entirely from the constructor and
        // has nothing to reload.
        swipe_refresh_layout.setEnabled(false);
        View header_layout = this.findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) this.findViewById(R.id.btnHome);
        iv_done = (ImageView) this.findViewById(R.id.iv_done);
        View view_boarder = this.findViewById(R.id.view_boarder);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView header_title = (TextView) this.findViewById(R.id.title);
        if (screenType.equals("CUSTOMER"))
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_emp_customer)));
        else if (screenType.equals("PRODUCT"))
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_products)));
        else if (screenType.equals("EMPLOYEE"))
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_employee)));
        else if (screenType.equals("TYPE"))
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_type)));
        else
            header_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), header_title);
        View header_home_logo = this.findViewById(R.id.header_home_logo);
        header_home_logo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        this.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
        //......................................Error layout.........................................
        error_layout = this.findViewById(R.id.error_layout);
        // Starts hidden. It is shown below only when there are no options, and later shown or
        // hidden by each filter result.
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) this.findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        ProgressBar pb_loader = (ProgressBar) this.findViewById(R.id.pb_loader);
        final FontEditTextView et_search = (FontEditTextView) this.findViewById(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        final ImageView search = (ImageView) this.findViewById(R.id.search);
        final ImageView reset = (ImageView) this.findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // listAdaptor is assigned further down in onCreate, and this watcher only fires on
                // later edits. Filtering runs off the UI thread and finishes in publishResults.
                listAdaptor.getFilter().filter(charSequence.toString());
                // Swaps the magnifier icon for the clear icon once any text is typed. For example,
                // typing "a" shows reset, and deleting it brings search back.
                if (charSequence.toString().length() > 0) {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                } else {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string. Every non-null name
                // contains "", so the full list returns and the icons switch back.
                et_search.setText("");
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. The keyboard is hidden and true consumes the
                // event, and any other action returns false and falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });

        ListView lv_place = (ListView) this.findViewById(R.id.lv_place);
        listAdaptor = new ListAdaptor();
        lv_place.setAdapter(listAdaptor);
        listAdaptor.notifyDataSetChanged();
        // opList cannot be null here, so this shows the empty message only when no options were
        // given.
        if (opList == null || opList.isEmpty()) {
            errorLayout();
        }
        pb_loader.setVisibility(View.GONE);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The isBg flag picks which header colour, background or slider, tints the search box,
        // border and icons. That same colour is kept in color for the selected row.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens until a row has been selected, so the dialog stays open.
                if (onSelectedValue != null) {
                    if (selected != null) {
                        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                        // Only the callback method matching screenType is called. For any other
                        // screenType no callback runs, but the dialog still closes.
                        if (screenType.equals("CUSTOMER"))
                            onSelectedValue.getCustomer(selected);
                        else if (screenType.equals("PRODUCT"))
                            onSelectedValue.getProduct(selected);
                        else if (screenType.equals("EMPLOYEE"))
                            onSelectedValue.getEmployee(selected);
                        else if (screenType.equals("TYPE"))
                            onSelectedValue.getType(selected);
                        instance.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Only shows the message and sets its text. publishResults is what hides it again once a
     * filter finds matches.
     */
    private void errorLayout() {
        error_layout.setVisibility(View.VISIBLE);
        if (screenType.equals("CUSTOMER"))
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_cust_found)));
        else if (screenType.equals("PRODUCT"))
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_product_found)));
        else if (screenType.equals("EMPLOYEE"))
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));
        else if (screenType.equals("TYPE"))
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_type_found)));
        else
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));

    }


    /**
     * Reads opList from the dialog directly, so replacing that list and calling
     * notifyDataSetChanged is all it takes to redraw.
     */
    public class ListAdaptor extends BaseAdapter implements Filterable {
        /**
         * Overwritten on every getView call with the holder of the row being bound, so it holds no
         * lasting state.
         */
        ListAdaptor.InfoHolder holder = new ListAdaptor.InfoHolder();
        private OrderSelectValueDialog.ListAdaptor.ItemFilter mFilter = new OrderSelectValueDialog.ListAdaptor.ItemFilter();


        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final OrderFormOp op = getItem(position);
            if (view == null) {
                // New rows get a fresh holder stored as the view tag. Recycled rows get their
                // holder back from the tag and skip the findViewById lookups.
                view = baseActivity.getLayoutInflater().inflate(R.layout.place_item, null);
                holder = new ListAdaptor.InfoHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
                view.setTag(holder);
            } else {
                holder = (ListAdaptor.InfoHolder) view.getTag();
            }

            // Products show their title and all other types show their name. ItemFilter matches on
            // the same field, so searching follows what is displayed.
            if (screenType.equals("PRODUCT"))
                holder.titleView.setText(op.getTitle());
            else
                holder.titleView.setText(op.getName());
            // Selection is matched by id, not by object identity, so a preselected option from
            // outside still highlights its row. Binding the selected row also makes the done icon
            // visible, and nothing here hides it again.
            if (selected != null && selected.getId().equals(op.getId())) {
                holder.titleView.setTextColor(Color.parseColor(color));
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.textHint));
                iv_done.setVisibility(View.VISIBLE);
            } else {
                // Recycled views may carry the highlight from an earlier row, so unselected rows
                // are reset to black text on white.
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Redrawing the whole list moves the highlight: the old row falls into the
                    // reset branch, and the new row is tinted and reveals done.
                    selected = op;
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        @Override
        public long getItemId(int position) {
            // Positions stand in as ids, so an item's id changes whenever filtering shifts it.
            return position;
        }

        @Override
        public OrderFormOp getItem(int position) {
            return opList.get(position);
        }

        @Override
        public int getCount() {
            return opList != null ? opList.size() : 0;
        }

        class InfoHolder {
            TextView titleView;
            LinearLayout titleLayout;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is case-insensitive and by substring. For example, "Ab" becomes "ab"
                // and matches "Cabin" but not "Bay".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Each pass starts from the full backup, not the current opList. So after typing
                // "ab", deleting back to "a" again finds items that "ab" had excluded.
                final List<OrderFormOp> list = backUpList;
                int count = list.size();
                final ArrayList<OrderFormOp> nlist = new ArrayList<>(count);
                OrderFormOp filterableString;
                String name;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (screenType.equals("PRODUCT"))
                        name = filterableString.getTitle();
                    else
                        name = filterableString.getName();
                    // Options with a null display field never match, not even an empty search.
                    if (name != null && name.toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. selected is kept even when the filter hides its row, so
                // done can still deliver it.
                opList = (ArrayList<OrderFormOp>) results.values;
                listAdaptor.notifyDataSetChanged();
                if (opList == null || opList.isEmpty()) {
                    errorLayout();
                } else
                    error_layout.setVisibility(View.GONE);
            }
        }
    }

}
