/*
 * Full-screen dialog that loads assets tagged "EMPLOYEE" from the API, shows them in a searchable
 * list and returns the chosen one through onGetFormFields.getToAssign. onCreate builds and colours
 * the views, then starts the first load; pull-to-refresh reloads through getEmployeeList, which
 * calls process, and the answer arrives in onResponse. Two lists share the work: assetListLocal
 * keeps the full loaded set that searches run against, while assetList is what the adapter shows
 * and is swapped for filter results. The selection is held both in each Asset's selected flag and
 * in assetA, which the done button hands back.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ListEmployeeDialog extends Dialog implements APICallBack {
    /**
     * Points at this dialog so the anonymous listeners below can reach it, since inside them
     * "this" is the listener.
     */
    private ListEmployeeDialog instance;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private ImageView iv_done;
    /**
     * Current choice: starts as the asset passed in, is replaced when a row is tapped, is used
     * after each load to re-mark the row with the same id, and is what the done button returns.
     */
    private Asset assetA;
    /**
     * Rows the adapter counts and draws; publishResults replaces it with each search result, so it
     * can be a subset of assetListLocal.
     */
    private List<Asset> assetList = new ArrayList<>();
    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;
    private View view_divider, error_layout;
    private TextView error_message;
    private EmployeeListAdaptor employeeListAdaptor;
    private OnGetFormFields onGetFormFields;
    /**
     * Set in onCreate to either the header background or the slider colour and used to tint the
     * selected row; while it is null no row is drawn as selected.
     */
    private String color = null;
    private FontEditTextView et_search;
    /**
     * Full, unfiltered result of the last load; every search filters from this list rather than
     * from what is currently shown.
     */
    private List<Asset> assetListLocal = new ArrayList<>();

    /**
     * The context is cast to BaseActivity, so any other Context throws ClassCastException here;
     * the title feature is requested now because Android only accepts requestFeature before
     * content is set, which happens later in onCreate.
     */
    public ListEmployeeDialog(Context context, OnGetFormFields onGetFormFields, Asset asset) {
        super(context, R.style.full_screen_dialog_with_status_bar);
        instance = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.onGetFormFields = onGetFormFields;
        this.assetA = asset;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_place_list);
        // Applied after setContentView so the window fills the screen whatever size the layout
        // asks for.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        view_divider = findViewById(R.id.view_divider);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        iv_done = findViewById(R.id.iv_done);
        View view_boarder = findViewById(R.id.view_boarder);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = findViewById(R.id.title);
        title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_employee)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);

        // Closes the dialog without passing any selection back to the caller.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        error_layout = findViewById(R.id.error_layout);
        // Stays hidden until showError runs; getEmployeeList hides it again at the start of each
        // reload.
        error_layout.setVisibility(View.GONE);
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = findViewById(R.id.pb_loader);
        et_search = findViewById(R.id.et_search);
        ImageView search = findViewById(R.id.search);
        ImageView reset = findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The Filter runs performFiltering off the UI thread and delivers rows to
                // publishResults, so the list updates a moment after each keystroke.
                employeeListAdaptor.getFilter().filter(charSequence.toString());
                if (charSequence.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }

                // Setting the text to "" fires onTextChanged again with length 0; the filter then
                // runs with an empty string, which every title contains, so all loaded rows come
                // back.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ListView lv_place = findViewById(R.id.lv_place);
        employeeListAdaptor = new EmployeeListAdaptor();
        lv_place.setAdapter(employeeListAdaptor);

        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // One config flag picks whether the header background or the slider colour tints the
        // search box, border, both icons and, through color, the selected row.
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

        // Does nothing while either the callback or assetA is null, so with no preset asset and no
        // tapped row the button is inert; the keyboard is hidden before the dialog closes.
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onGetFormFields != null && assetA != null) {
                    hideKeyboard();
                    onGetFormFields.getToAssign(assetA);
                    instance.dismiss();
                }
            }
        });

        // A pull reloads from scratch through getEmployeeList, clearing both lists first.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getEmployeeList();
            }
        });

        // First load, run once the adapter exists, because getEmployeeList and onResponse both
        // notify it.
        getEmployeeList();
    }

    /**
     * The message stays on screen until the next getEmployeeList call hides the layout.
     */
    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }

    /**
     * Replaces both lists with empty ones and refreshes the adapter so old rows vanish while the request runs. Page
     * 0 is always requested.
     */
    public void getEmployeeList() {
        // isAvailable returns true here, so this guard always passes.
        if (isAvailable()) {
            assetList = new ArrayList<>();
            assetListLocal = new ArrayList<>();
            employeeListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            // The 0 passed here is the request code that process forwards to the API and that
            // comes back in onResponse.
            process(0);
        }
    }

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

    @Override
    public void onResponse(GenericResponse o, APIError error, int requestCode) {
        // The loader and refresh spinner are stopped before the result is checked, so they clear
        // whether the call succeeded or not.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // Only when Utils.handleResponse accepts the response is it cast to DeviceListResponse and
        // read.
        if (Utils.handleResponse(this, error, o, baseActivity, requestCode)) {
            assetList = ((DeviceListResponse) o).getData();
            // Both fields now reference the same list, so selected flags set on loaded rows are
            // seen by the filter source too, until a search swaps assetList for a new list.
            assetListLocal = assetList;
            view_divider.setVisibility(View.VISIBLE);
            if (assetList.isEmpty()) {
                view_divider.setVisibility(View.GONE);
                // The server's ed text is preferred; when it is empty the localized "no employee
                // found" string is shown instead.
                String errorDetail = o.getEd();
                if (!Utils.isNotEmpty(errorDetail)) {
                    errorDetail = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found));
                }
                showError(errorDetail);
            }

            // Re-marks the previous choice after each load: if assetA has id 7, the loaded asset
            // with id 7 gets selected=true and is drawn highlighted.
            if (assetList != null && assetList.size() > 0) {
                for (Asset asset : assetList) {
                    if (assetA != null && assetA.getId().equals(asset.getId())) {
                        asset.setSelected(true);
                    }
                }
            }
            employeeListAdaptor.notifyDataSetChanged();
            // Reapplies any text still in the search box so a reload keeps the narrowed view
            // instead of showing every row.
            if (et_search.getText().length() > 0) {
                employeeListAdaptor.getFilter().filter(et_search.getText().toString());
            }
        }
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void process(int requestCode) {
        pb_loader.setVisibility(View.VISIBLE);
        List<String> tags = new ArrayList<>();
        tags.add("EMPLOYEE");
        TrackAPIManager.getInstance().assetTitles(this, application.getCurrentUser(), tags, requestCode);
    }

    @Override
    public Object getEntity(int selected) {
        return null;
    }

    /**
     * Row count and items come from assetList, so replacing that field with filter results changes
     * what the ListView shows.
     */
    public class EmployeeListAdaptor extends BaseAdapter implements Filterable {
        /**
         * Shared holder field that getView reassigns for each row it binds; it only holds the row
         * currently being bound.
         */
        InfoHolder viewHolder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return assetList.size();
        }

        @Override
        public Asset getItem(int position) {
            return assetList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, which shifts whenever a filter changes the list.
            return position;
        }

        class InfoHolder {
            private ImageView iv_circle, iv_icon;
            private LinearLayout ll_root;
            private FontTextView tv_emp_name, tv_emp_number, tv_employee_title;
            private RelativeLayout rl_text_icon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Asset employee = getItem(position);
            if (convertView == null) {
                // Inflated without a parent, and a holder with the row's views is stored in the
                // tag so recycled rows skip findViewById.
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.employee_list, null);
                viewHolder = new InfoHolder();

                viewHolder.tv_emp_name = convertView.findViewById(R.id.tv_emp_name);
                viewHolder.tv_emp_number = convertView.findViewById(R.id.tv_emp_number);
                viewHolder.tv_employee_title = convertView.findViewById(R.id.tv_employee_title);
                viewHolder.iv_circle = convertView.findViewById(R.id.iv_circle);
                viewHolder.ll_root = convertView.findViewById(R.id.ll_root);
                viewHolder.rl_text_icon = convertView.findViewById(R.id.rl_text_icon);
                viewHolder.iv_icon = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (InfoHolder) convertView.getTag();
            }
            viewHolder.tv_emp_name.setText(employee.getTitle());
            // A number like 42 is shown as "( 42 )"; otherwise the text is cleared so a recycled
            // row does not keep an earlier number.
            if (employee.getNumber() != null && employee.getNumber().length() > 0) {
                viewHolder.tv_emp_number.setText("( " + employee.getNumber() + " )");
            } else {
                viewHolder.tv_emp_number.setText("");
            }
            // When a thumbnail is present it is loaded with Picasso, cropped and rounded by
            // RoundedTransformation, with the user drawable as placeholder, and the initials badge
            // is hidden.
            if (employee.getThumb() != null) {
                viewHolder.iv_icon.setVisibility(View.VISIBLE);
                viewHolder.rl_text_icon.setVisibility(View.GONE);
                Picasso.with(baseActivity).load(employee.getThumb()).fit().centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.user)).transform(new RoundedTransformation(300, 1)).into(viewHolder.iv_icon);
            } else {
                viewHolder.iv_icon.setVisibility(View.GONE);
                viewHolder.rl_text_icon.setVisibility(View.VISIBLE);
                viewHolder.tv_employee_title.setText("");
                // Builds initials from the title: it is trimmed, split on single spaces and the
                // first character of each non-empty piece is kept, so "john  smith" splits to
                // "john", "", "smith" and shows "JS".
                String text = null;
                if (employee.getTitle() != null) {
                    String[] titles = employee.getTitle().trim().split(" ");
                    for (String title : titles) {
                        if (title != null && title.length() > 0) {
                            if (text == null) {
                                text = String.valueOf(title.charAt(0));
                            } else {
                                text += title.charAt(0);
                            }
                        }
                    }

                    if (text != null)
                        viewHolder.tv_employee_title.setText(text.toUpperCase());
                }

                // Text on the badge is white over a dark asset colour and black over a light one,
                // and the circle is tinted with that colour.
                if (employee.getColor() != null) {
                    if (Utils.isColorDark(Color.parseColor(employee.getColor()))) {
                        viewHolder.tv_employee_title.setTextColor(baseActivity.getResources().getColor(R.color.white));
                    } else {
                        viewHolder.tv_employee_title.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    }

                    viewHolder.iv_circle.setColorFilter(Color.parseColor(employee.getColor()));
                } else {
                    viewHolder.tv_employee_title.setTextColor(baseActivity.getResources().getColor(R.color.black));
                    viewHolder.iv_circle.clearColorFilter();
                }
            }
            // Selected rows get the header colour text on a hint-coloured background; all others
            // are reset to black, gray and white because rows are recycled.
            if (employee.isSelected() && color != null) {
                viewHolder.tv_emp_name.setTextColor(Color.parseColor(color));
                viewHolder.tv_emp_number.setTextColor(Color.parseColor(color));
                viewHolder.ll_root.setBackgroundColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                viewHolder.tv_emp_name.setTextColor(Color.BLACK);
                viewHolder.tv_emp_number.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
                viewHolder.ll_root.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            }
            // The listener is bound again on every getView so it captures the asset now shown in
            // this row, not the one the recycled view showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the flag on every loaded row, listed or not, then marks this one and
                    // stores it as assetA for the done button.
                    for (Asset asset : assetListLocal) {
                        asset.setSelected(false);
                    }
                    employee.setSelected(true);
                    assetA = employee;
                    // Redraws every visible row so the old highlight goes and the new one appears.
                    notifyDataSetChanged();
                    // The done button is shown once a row has been tapped.
                    iv_done.setVisibility(View.VISIBLE);
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching ignores case: both the query and each title are lower-cased, so "an"
                // matches "Daniel".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // Always reads the full loaded set, so deleting characters widens the result again
                // instead of filtering an already narrowed list.
                final List<Asset> list = assetListLocal;

                int count = list.size();
                final ArrayList<Asset> nlist = new ArrayList<Asset>(count);

                Asset filterableModel;

                for (int i = 0; i < count; i++) {
                    filterableModel = list.get(i);
                    if (filterableModel.getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(filterableModel);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces only the shown list with the new result; assetListLocal keeps every
                // loaded row for the next search.
                assetList = (ArrayList<Asset>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
