/*
 * Shows a full-screen dialog that lists the accounts the current user can switch to, in a
 * two-column table of title and created value, with header-click sorting, title search and a
 * confirmation step before switching. On creation it builds the header, attaches the adapter and
 * requests the account list as task 1; onResponse fills both the working list and a backup copy,
 * and the adapter renders the working list. Searching rebuilds the working list from the backup,
 * while header clicks sort the working list in place. Confirming a row sets that row's id as the
 * current user's customer id and requests customer info as task 0; success updates the app config,
 * hands off to the hosting activity and saves the user, while failure restores the previous
 * customer id.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.StartActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.MenuFragment;
import com.cyrobex.track.model.AccountList;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.AccountResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Acts as its own APICallBack, so both requests it starts through process() report back to
 * onResponse with the task id as the request code.
 */
public class MultiUserDialog extends Dialog implements APICallBack {

    private TrackApplication application;
    /**
     * Column captions; their count sets how many cells the header and every body row get, so with
     * the two added in onCreate only columns 0 and 1 are built.
     */
    private List<String> tableHeaderList = new ArrayList<>();
    /**
     * Header cell background with a solid theme colour and a 1px white stroke; the single instance
     * is set on every header cell.
     */
    private GradientDrawable gd;
    /**
     * One sort-direction flag shared by every sortable column; each header click reads it and then
     * flips it, so a click's direction depends on the last click on any column.
     */
    boolean ascending = false;
    private TableBodyListAdaptor tableBodyListAdaptor;
    /**
     * Full account list as last received from the server; the search filter always reads from this
     * copy, so narrowing a search never loses rows.
     */
    private List<AccountList> accountListBackUp = new ArrayList<>();
    /**
     * List the adapter shows; it is cleared and refilled on load, sorted in place by header
     * clicks, and replaced by a new list each time the filter publishes.
     */
    private List<AccountList> accountLists = new ArrayList<>();
    private RelativeLayout rl_container;
    private Intent mainIntent;
    private ProgressBar pb_loader;
    private AppCompatActivity activity;
    /**
     * Customer id the user had when the confirmation dialog opened; used to restore the id if the
     * switch request fails and passed on to notification dialogs.
     */
    private String previous_customer_id;
    private MenuFragment menuFragment;
    private MultiUserDialog instance;

    /**
     * The context is expected to be one of the three activity types, because activity is read on
     * the next statements without a null check.
     */
    public MultiUserDialog(Context context, MenuFragment menuFragment, Intent mainIntent){
        super(context, R.style.full_screen_without_status_bar);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        if (context instanceof BaseActivity)
            activity = (BaseActivity) context;
        else if (context instanceof LoginActivity)
            activity = (LoginActivity) context;
        else if (context instanceof StartActivity)
            activity = (StartActivity) context;
        // Cast so the shared config, settings and current user can be read from the application
        // object.
        application = (TrackApplication) activity.getApplication();
        this.menuFragment = menuFragment;
        this.mainIntent = mainIntent;
        this.instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view lookups below depend on this layout being set first.
        setContentView(R.layout.dialog_multiple_users);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        ListView lv_body = (ListView) findViewById(R.id.lv_body);
        LinearLayout ll_header = (LinearLayout) findViewById(R.id.ll_header);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back_btn);
        FontTextView tv_title = (FontTextView) findViewById(R.id.tv_title);
        FontEditTextView et_multi_user_search = (FontEditTextView) findViewById(R.id.et_multi_user_search);
        ImageView search = (ImageView) findViewById(R.id.search);
        ImageView reset = (ImageView) findViewById(R.id.reset);
        View view_divider = findViewById(R.id.view_divider);

        // isBg chooses whether the header bg colour or the slider colour tints the icons, title,
        // search field and divider; Color.parseColor throws IllegalArgumentException if the
        // configured string is not a valid colour.
        if (application.getConfig().getUi().isBg()) {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_multi_user_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_multi_user_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_divider.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        tableHeaderList.clear();
        tableHeaderList.add(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.account_title)));
        tableHeaderList.add(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.account_date)));

        // Same colour choice as above, reused here for the header cell background.
        String colour = application.getConfig().getUi().isBg() ?
                application.getConfig().getUi().getColors().getHeader().getBg() : application.getConfig().getUi().getColors().getHeader().getSlider();
        // Both gradient stops use one colour, so the drawable is effectively a flat fill.
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                Color.parseColor(colour), Color.parseColor(colour) });
        gd.setCornerRadius(0f);
        gd.setStroke(1, 0xFFFFFFFF);

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        // The watcher uses tableBodyListAdaptor, which is assigned further down; this works
        // because text changes only happen after onCreate has finished.
        et_multi_user_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering is asynchronous, so the list updates a moment after typing; an empty
                // string matches every title and brings back the full backup list.
                tableBodyListAdaptor.getFilter().filter(s.toString());

                // Swaps the search icon for the clear icon while the field has text, and back when
                // it is empty.
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
                // clear text
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting empty text triggers onTextChanged again, which refilters with an
                        // empty string and so shows every account.
                        et_multi_user_search.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                        // Rebuilds the header views; the ascending flag is not reset, so the next
                        // sort continues from the current direction.
                        buildReportHeader(tableHeaderList, ll_header);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Header cells get their sort listeners here; they call notifyDataSetChanged on the
        // adapter, which exists by the time a user can click.
        buildReportHeader(tableHeaderList, ll_header);
        // The adapter must exist before process(1), since onResponse calls notifyDataSetChanged on
        // it when the list arrives.
        tableBodyListAdaptor = new TableBodyListAdaptor();
        lv_body.setAdapter(tableBodyListAdaptor);
        tableBodyListAdaptor.notifyDataSetChanged();
        process(1);

    }

    /**
     * Builds one equal-width header cell per caption and attaches a sort handler by position: cell
     * 0 sorts by title without regard to case, cell 1 by getCreated.
     */
    private void buildReportHeader(List<String> headerList, LinearLayout linearLayout) {
        linearLayout.removeAllViews();
        if (headerList.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            int i = 0;
            // Iterates the field tableHeaderList rather than the headerList argument; both are the
            // same list at every call site here.
            for (String header : tableHeaderList) {
                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                tv.setTextColor(Color.WHITE);
                tv.setBackground(gd);
                tv.setText(header);
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setMaxLines(1);
                tv.setLines(1);
                // The tag stores the column index of the cell.
                tv.setTag(new Integer(i));
                tv.setPadding(12, 25, 12, 25);
                tv.setGravity(Gravity.CENTER);
                if (i == 0) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For example, with titles "b", "A", "c" and ascending false, the
                            // first click gives A, b, c and sets ascending to true, so the next
                            // click gives c, b, A.
                            Collections.sort(accountLists, new Comparator<AccountList>() {
                                @Override
                                public int compare(AccountList lhs, AccountList rhs) {
                                    return ascending ? rhs.getTitle().compareToIgnoreCase(lhs.getTitle()) : lhs.getTitle().compareToIgnoreCase(rhs.getTitle());
                                }
                            });
                            ascending = !ascending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                } else if (i == 1) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Collections.sort(accountLists, new Comparator<AccountList>() {
                                @Override
                                public int compare(AccountList lhs, AccountList rhs) {
                                    // Compares the created values with their natural compareTo;
                                    // while ascending is false the order is reversed, so the first
                                    // click on this column gives the reverse order.
                                    return ascending ? lhs.getCreated().compareTo(rhs.getCreated()) : rhs.getCreated().compareTo(lhs.getCreated());
                                }
                            });
                            ascending = !ascending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                } else if (i == 2) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Collections.sort(accountLists, new Comparator<AccountList>() {
                                @Override
                                public int compare(AccountList lhs, AccountList rhs) {
                                    return ascending ? lhs.getTrackers().compareTo(rhs.getTrackers()) : rhs.getTrackers().compareTo(lhs.getTrackers());
                                }
                            });
                            ascending = !ascending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                }

                // Weight 1 on every cell splits the row width evenly, e.g. two headers each get
                // half.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = (float) 1.0;
                linearLayout.addView(tv, params);
                i++;
            }
        }
    }

    /**
     * Called for both requests; requestCode matches the taskID passed to process().
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // The loader is hidden on any reply, success or failure, before the result is examined.
        pb_loader.setVisibility(View.GONE);
        // Only when Utils.handleResponse returns true are the typed results used; otherwise the
        // else branch below runs.
        if (Utils.handleResponse(this, error, response, null, requestCode)) {
            switch (requestCode) {
                case 0:
                    CustomerResponse customerResponse = (CustomerResponse) response;
                    // Stores the new customer's data and app settings in the application before
                    // any activity is told about the switch.
                    if (customerResponse != null) {
                        application.getConfig().setCustomer(customerResponse);
                        application.setSettings(customerResponse.getAppSettings());

                        // With a notification, the hosting activity shows it and this dialog stays
                        // open; a StartActivity host is only notified when a mainIntent was
                        // supplied.
                        if (customerResponse.getNotification() != null) {
                            if (activity instanceof BaseActivity)
                                ((BaseActivity) activity).showNotificationDialog(customerResponse, previous_customer_id);
                            else if (activity instanceof LoginActivity)
                                ((LoginActivity) activity).showNotificationDialog(customerResponse, previous_customer_id);
                            else if (activity instanceof StartActivity) {
                                if (mainIntent != null)
                                    ((StartActivity) activity).showNotificationDialog(customerResponse, mainIntent, previous_customer_id);
                            }
                        } else {
                            // Without a notification the dialog closes; a LoginActivity host also
                            // receives the customer data, then opens BaseActivity and finishes
                            // itself.
                            instance.dismiss();
                            if (activity instanceof BaseActivity)
                                ((BaseActivity) activity).notificationShow(customerResponse);
                            else if (activity instanceof LoginActivity) {
                                ((LoginActivity) activity).updateCustomerData(customerResponse);
                                Intent intent = new Intent(activity, BaseActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                        // Saves the user, whose customer id now holds the selected account, so the
                        // switch survives a restart.
                        persistUser(activity, application.getCurrentUser());
                    }
                    break;
                case 1:
                    AccountResponse accountResponse = (AccountResponse) response;
                    // Both lists are refilled from the same response data so the filter backup
                    // matches what is shown.
                    accountLists.clear();
                    accountListBackUp.clear();
                    accountLists.addAll(accountResponse.getData());
                    accountListBackUp.addAll(accountResponse.getData());
                    // The table container is made visible only once account data has arrived.
                    rl_container.setVisibility(View.VISIBLE);
                    tableBodyListAdaptor.notifyDataSetChanged();
                    break;
            }
        } else if (requestCode == 0) {
            // The switch was not confirmed, so the user goes back to the previous customer.
            application.getCurrentUser().setCustomerId(previous_customer_id);
        }

    }

    /**
     * Task 0 requests customer info for the current user and task 1 requests the account list;
     * other ids do nothing. Each shows the loader, which onResponse hides.
     */
    @Override
    public void process(int taskID) {
        switch (taskID) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().info(this, application.getCurrentUser(), taskID);
                break;
            case 1:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().accountList(this, application.getCurrentUser(), taskID);
                break;
        }
    }

    @Override
    public Object getEntity(int taskId) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int taskId) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Fills one row layout with a cell per header column, showing the title in column 0 and the
     * created value in column 1, and makes the whole row open a switch confirmation.
     */
    private void tableBodyInsideView(LinearLayout linearLayout, final AccountList rowData) {

        if (tableHeaderList.size() > 0) {
            // A fresh white background with a 1px black stroke is built per row and shared by that
            // row's cells.
            GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
                    Color.WHITE, Color.WHITE });
            gd.setCornerRadius(0f);
            gd.setStroke(1, 0xFF000000);
            // Clears the previous cells because ListView reuses row views for other positions.
            linearLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < tableHeaderList.size(); i++) {

                TextView tv = (TextView) inflater.inflate(R.layout.report_item, null);
                tv.setTextColor(Color.BLACK);
                tv.setBackground(gd);
                if (i == 0) {
                    tv.setText(rowData.getTitle());
                } else if (i == 1) {
                    tv.setText(rowData.getCreated());
                }
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setMaxLines(1);
                tv.setLines(1);
                tv.setTag(Integer.valueOf(i));
                // The title column gets wider horizontal padding than the other columns.
                if (i == 0)
                    tv.setPadding(12, 20, 12, 20);
                else
                    tv.setPadding(2, 20, 2, 20);
                tv.setGravity(Gravity.CENTER);
                // Highlights the row whose id equals the current customer id; this overrides the
                // black text set above.
                if (rowData.getId().equals(application.getCurrentUser().getCustomerId()))
                    tv.setTextColor(activity.getResources().getColor(R.color.selected_txt));
                else
                    tv.setTextColor(activity.getResources().getColor(R.color.black));

                // Set on the row layout, not the cell, so the same listener is reassigned once per
                // column and a click anywhere on the row behaves the same.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_multiuser_confirmation);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
                        dialog.show();
                        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        // Recorded when the confirmation opens, before Yes changes the id, so it
                        // holds the customer in use before the switch.
                        previous_customer_id = application.getCurrentUser().getCustomerId();
                        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The current user's customer id is changed before the info
                                // request so that process(0) sends the newly chosen account.
                                application.getCurrentUser().setCustomerId(rowData.getId());
                                process(0);
                                // Closes the side menu when the dialog was opened from it;
                                // menuFragment may be null for other hosts.
                                if (menuFragment != null)
                                    menuFragment.closeDrawer();
                                dialog.dismiss();
                            }
                        });
                    }
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = (float) 1.0;
                linearLayout.addView(tv, params);
            }

        }
    }

    /**
     * Serialises the user to JSON with Gson and stores it under a fixed key in private shared
     * preferences.
     */
    private void persistUser(Context context, User user) {
        SharedPreferences pref = context.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        Gson gson = new Gson();
        String userJson = gson.toJson(user);
        editor.putString("userpref_v1", userJson);
        // commit writes synchronously on the calling thread and returns a success flag that is
        // ignored here.
        editor.commit();
    }

    /**
     * Adapter over accountLists; every row view is a horizontal layout that tableBodyInsideView
     * refills on each bind.
     */
    public class TableBodyListAdaptor extends BaseAdapter implements Filterable {

        /**
         * View holder cached in each row view's tag so findViewById runs only when a row view is
         * first inflated.
         */
        class InfoHolder {
            LinearLayout layout;
        }
        InfoHolder infoHolder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return accountLists.size();
        }

        @Override
        public AccountList getItem(int position) {
            return accountLists.get(position);
        }

        /**
         * Uses the position as the id, so ids are not stable across sorting or filtering.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AccountList rowData = getItem(position);

            // New row views are inflated only when the ListView has none to recycle; recycled ones
            // reuse their stored holder.
            if (convertView == null) {
                LayoutInflater inflater = activity.getLayoutInflater();
                convertView = inflater.inflate(R.layout.linear_layout_horizontal_view, null);
                infoHolder = new InfoHolder();

                infoHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_body_inside);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }

            // Rebuilds the cells on every bind, including recycled rows, so content and highlight
            // always match the current item.
            tableBodyInsideView(infoHolder.layout, rowData);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Case-insensitive substring match on account titles, always computed against the backup
         * list.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the query and each title are lowercased, so for example "ac" matches "Main
                // Account".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final List<AccountList> list = accountListBackUp;
                int count = list.size();
                // Sized to the backup count, the largest possible result.
                final ArrayList<AccountList> nlist = new ArrayList<>(count);
                String filterableString;
                for (int i = 0; i < count; i++) {
                    AccountList accountList = list.get(i);
                    filterableString = accountList.getTitle();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(accountList);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            /**
             * Runs after performFiltering; the matches replace accountLists, so a later header
             * sort orders only the filtered rows, and the next search starts again from the backup
             * order.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                accountLists = (ArrayList<AccountList>) results.values;
                TableBodyListAdaptor.this.notifyDataSetChanged();
            }
        }
    }

}
