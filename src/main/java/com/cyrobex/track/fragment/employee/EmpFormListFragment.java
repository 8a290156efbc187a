/*
 * Shows a paged, pull-to-refresh list of form types for one employee category (empType), loaded
 * through TrackAPIManager, and lets the user include deleted entries or open, copy or delete an
 * entry. Request type 0 loads a page and type 1 deletes a form. process starts each request, and
 * onResponse, the APICallBack, handles both results. The state they share is the page index pn,
 * the loading and hasNext flags, and empFormLists, which the adapter reads. getFormData restarts
 * from page 0 on refresh, when the deleted filter is toggled and after a successful delete, while
 * onScroll requests the following pages.
 */
package com.cyrobex.track.fragment.employee;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TaskTypeResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EmpFormListFragment extends GenericFragment implements AbsListView.OnScrollListener, APICallBack {

    /**
     * Zero-based page index sent with each list request: getFormData resets it, onScroll
     * increments it, and onResponse steps it back when a later page fails.
     */
    private int pn = 0;
    /**
     * Page size sent to the API; onScroll only asks for more pages while it equals 20, and nothing
     * in this class assigns it.
     */
    private int total = 20;
    /**
     * Starts true so onScroll requests nothing before the first response arrives; onResponse
     * clears it and onScroll sets it again when it requests a page.
     */
    private boolean loading = true;
    /**
     * Taken from the response's isHm() flag; onScroll requests another page only while it is true.
     */
    private boolean hasNext = false;

    private ProgressBar pb_loader;
    private FontTextView error_message;
    private RelativeLayout error_layout;
    private FormListAdaptor formListAdaptor;
    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * Backing list for FormListAdaptor: replaced on a page-0 response and appended to for later
     * pages.
     */
    private List<FormType> empFormLists = new ArrayList<>();

    /**
     * The menu popup currently open, if any; popUpWindow dismisses it before building a new one.
     */
    private PopupWindow popupWindow;

    /**
     * Self reference set in init and passed as the scroll listener and API callback, so it stays
     * null until init runs.
     */
    private EmpFormListFragment instance;

    /**
     * Id of the row tapped last, passed to the create-form dialog.
     */
    private String formId = null;

    private String empType = null;

    /**
     * Sent with each list request to include deleted forms; buildViews turns it off and the
     * show-deleted icon flips it.
     */
    private Boolean deleted = false;

    /**
     * Creates the fragment for one category; the rest of the class checks for "TASK", "EXPENSE",
     * "SERVICE" and "ORDER".
     */
    public static EmpFormListFragment newInstance(String empType) {

        EmpFormListFragment fragment = new EmpFormListFragment();
        // empType is set on the field and also kept in the fragment arguments so it survives
        // recreation.
        fragment.empType = empType;
        Bundle args = new Bundle();
        args.putString("empType", empType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void refreshFragment() {
        // Reloads the list from page 0.
        getFormData();
    }

    @Override
    public void init(LayoutInflater inflater, final ViewGroup container, Bundle state) {
        rootView = inflater.inflate(R.layout.fragment_emp_form_list, container, false);
        // A recreated fragment has no field value, so empType is read back from the arguments; a
        // value already on the field takes precedence.
        if (empType == null && getArguments() != null) {
            empType = getArguments().getString("empType");
        }
        instance = this;
    }

    @Override
    public void buildViews() {
        // The deleted filter starts off each time the views are built.
        deleted = false;
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        ListView listView = (ListView) findViewById(R.id.lv_form);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);

        formListAdaptor = new FormListAdaptor();

        listView.setAdapter(formListAdaptor);
        // instance is set in init, so this relies on init running before buildViews.
        listView.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFormData();
            }
        });

        FontTextView tv_show_deleted = (FontTextView) findViewById(R.id.tv_show_deleted);
        final ImageView show_deleted = (ImageView) findViewById(R.id.iv_show_deleted);
        // The UI config chooses the header bg color or the slider color; Color.parseColor throws
        // IllegalArgumentException if the configured string cannot be parsed.
        if (app.getConfig().getUi().isBg()) {
            tv_show_deleted.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            show_deleted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            tv_show_deleted.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            show_deleted.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Toggles whether deleted forms are included, then reloads the list
        show_deleted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleted) {
                    deleted = false;
                    show_deleted.setImageDrawable(getResources().getDrawable(R.drawable.check));
                } else {
                    deleted = true;
                    show_deleted.setImageDrawable(getResources().getDrawable(R.drawable.checked));
                }
                getFormData();
            }
        });
    }

    private void getFormData() {

        // Restarting at page 0 sends onResponse down its replace-the-list branch.
        pn = 0;

        empFormLists.clear();
        // Notifying before the request makes the list view drop the old rows while the new page
        // loads.
        formListAdaptor.notifyDataSetChanged();

        error_layout.setVisibility(View.GONE);

        // Request type 0 is the list load in process.
        process(0);
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Every response, whichever request it answers and whether or not it succeeded, stops all
        // three progress indicators and clears loading, so a failed load never leaves scrolling
        // blocked.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        Utils.hideProgress(activity);
        loading = false;
        switch (requestType) {
            case 0:
                if (pn == 0) {
                    // First page: this handleResponse overload takes an extra false argument, and
                    // on success the list is replaced rather than appended to.
                    if (Utils.handleResponse(this, error, response, activity, false, requestType)) {

                        TaskTypeResponse tasks = (TaskTypeResponse) response;
                        this.hasNext = tasks.isHm();
                        empFormLists.clear();
                        empFormLists.addAll(tasks.getData());

                        if (empFormLists.isEmpty()) {
                            // The server's ed text is preferred; only when it is empty does the
                            // category pick a local message, and an unknown empType keeps ed as it
                            // came.
                            String message = response.getEd();
                            if (!Utils.isNotEmpty(message)) {
                                if (empType.equals("TASK")) {
                                    message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_form_found));
                                } else if (empType.equals("EXPENSE")) {
                                    message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_expense_type_found));
                                } else if (empType.equals("SERVICE")) {
                                    message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_service_found));
                                } else if (empType.equals("ORDER")) {
                                    message = Utils.getLocaleValue(activity, getResources().getString(R.string.no_order_type_found));
                                }
                            }
                            showError(message);
                        }
                        formListAdaptor.notifyDataSetChanged();
                    }

                } else {
                    // Later page: rows are appended only when the page has data, and an empty page
                    // leaves hasNext as it was.
                    if (Utils.handleResponse(this, error, response, activity, requestType)) {
                        TaskTypeResponse tasks = (TaskTypeResponse) response;
                        if (!tasks.getData().isEmpty()) {
                            empFormLists.addAll(tasks.getData());
                            formListAdaptor.notifyDataSetChanged();
                            this.hasNext = tasks.isHm();
                        }
                    } else {
                        // A failed later page rolls pn back, so the next scroll to the end
                        // requests that same page again.
                        pn = pn - 1;
                    }
                }

                break;

            case 1:
                // A successful delete reloads from page 0, so the removed or now-deleted form
                // shows its new state.
                if (Utils.handleResponse(this, error, response, activity, requestType)) {

                    if (response != null) {
                        getFormData();
                    }
                }
                break;
        }
    }


    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void process(int requestType) {
        switch (requestType) {

            case 0:
                // Sends the current pn, total, empType and deleted values; the remaining filter
                // arguments are null or false.
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().empFormList(instance, app.getCurrentUser(), pn, total, false, requestType, empType,
                        null, null, null, false, deleted);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.loading)), false, activity);
                // The form id is read from slot 0 of data, where formDelete's onYes stored it just
                // before calling process(1).
                TrackAPIManager.getInstance().empFormDelete(instance, app.getCurrentUser(), (String) data.get(0), requestType);
                break;
        }

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    // Loads the next page once the list is scrolled to its end
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Nothing is requested while a load is in flight or when the list reports exactly two
        // items.
        if (!loading && totalItemCount != 2) {

            if (empFormLists.size() > 0 && hasNext) {
                // End check, for example: 20 rows, first visible 14, 6 visible gives 20 <= 20, so
                // page 1 is requested.
                if (totalItemCount > 0 && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
                    if (total == 20) {
                        pb_loader.setVisibility(View.VISIBLE);
                        loading = true;
                        // pn is advanced before the request; onResponse rolls it back if that page
                        // fails.
                        pn = pn + 1;
                        process(0);
                    } else {
                        pb_loader.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    public class FormListAdaptor extends BaseAdapter {

        /**
         * One holder field shared by all rows and reassigned on every getView call; the click
         * listeners capture the row's form, not this holder.
         */
        InfoHolder holder = new InfoHolder();

        class InfoHolder {
            FontBoldTextView title;
            FontTextView status;
            FontTextView fieldCount;
            FontTextView date;
            ImageView formIcon;
            ImageView deleteIcon;
            ImageView settingIcon;
        }

        @Override
        public int getCount() {
            return empFormLists.size();
        }

        @Override
        public FormType getItem(int position) {
            return empFormLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are the row positions, not form ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final FormType form = getItem(position);

            // A new row inflates its layout and looks up its views once, storing them as the tag;
            // a recycled row reuses that tag.
            if (convertView == null) {

                convertView = activity.getLayoutInflater().inflate(R.layout.form_list_item, null);
                holder = new InfoHolder();
                holder.title = (FontBoldTextView) convertView.findViewById(R.id.tv_title);
                holder.status = (FontTextView) convertView.findViewById(R.id.tv_status_value);
                holder.fieldCount = (FontTextView) convertView.findViewById(R.id.tv_number_of_fields_value);
                holder.date = (FontTextView) convertView.findViewById(R.id.tv_date_value);
                holder.formIcon = (ImageView) convertView.findViewById(R.id.iv_form_icon);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_delete);
                holder.settingIcon = (ImageView) convertView.findViewById(R.id.iv_setting);
                convertView.setTag(holder);

            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            // Recycled rows keep earlier styling, so the colors are set again on every bind.
            holder.deleteIcon.setColorFilter(Color.BLACK);
            holder.settingIcon.setColorFilter(Color.BLACK);

            if (app.getConfig().getUi().isBg()) {
                holder.title.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                holder.formIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            } else {
                holder.title.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
                holder.formIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
            }

            if (form.getTitle() != null) {
                holder.title.setText(form.getTitle());
            }

            if (form.getStatus() != null) {
                holder.status.setText(form.getStatus());
                // Black is reset before the form's own color is applied, so a row without a color
                // does not inherit the previous row's color.
                holder.status.setTextColor(Color.BLACK);
                if (form.getColor() != null) {
                    holder.status.setTextColor(Color.parseColor(form.getColor()));
                }
            }

            // TASK rows get the settings popup (Copy, plus Delete unless isD() is true) and never
            // the direct delete icon; other categories show the delete icon unless isD() is true.
            if (empType.equals("TASK")) {
                holder.settingIcon.setVisibility(View.VISIBLE);
                holder.deleteIcon.setVisibility(View.GONE);
            } else {
                holder.settingIcon.setVisibility(View.GONE);
                if (form.isD()) {
                    holder.deleteIcon.setVisibility(View.GONE);
                } else {
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                }
            }

            // Listeners are reattached on every bind so they act on this position's form, not the
            // form the recycled view showed before.
            holder.settingIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popUpWindow(v, form);
                }
            });
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    formDelete(form.getId(), form.getTitle());
                }
            });

            holder.fieldCount.setText(form.getFieldCount() + "");

            // getCreate is passed to new Date(long), so it is taken as epoch milliseconds.
            holder.date.setText(TrackApplication.COMMON_DATE_FORMAT.format(new Date(form.getCreate())));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    formId = form.getId();
                    String tag = null;

                    // Each category maps to a permission tag string; a tag that maps to nothing
                    // leaves tag null.
                    if (empType.equals("TASK")) {
                        tag = getResources().getString(R.string.task_type_view);
                    } else if (empType.equals("EXPENSE")) {
                        tag = getResources().getString(R.string.expense_type_view);
                    } else if (empType.equals("SERVICE")) {
                        tag = getResources().getString(R.string.service_request_type_view);
                    } else if (empType.equals("ORDER")) {
                        tag = getResources().getString(R.string.order_type_view);
                    }

                    if (tag != null) {
                        // The editor dialog opens only when the permission check returns VISIBLE; an
                        // unknown empType gives no tag and the click does nothing.
                        if (Utils.getPermissionVisibility(activity, tag) == View.VISIBLE) {
                            activity.showCreateFormDialog(formId, empType, false);
                        }
                    }
                }
            });
            return convertView;
        }

    }

    /**
     * Asks for confirmation, with the form title appended to the message; only onYes stores the id
     * and sends request type 1, and onNo does nothing.
     */
    private void formDelete(final String id, String title) {
        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
            @Override
            public void onYes() {
                data.put(0, id);
                process(1);
            }

            @Override
            public void onNo() {

            }
        }, Utils.getLocaleValue(activity, activity.getResources().getString(R.string.are_sure)), Utils
                .getLocaleValue(activity, activity.getResources().getString(R.string.confirm_delete)) + " " + title, null).show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity, activity.getResources().getString(R.string.confirm)));
    }

    private void popUpWindow(View v, final FormType form) {

        // Copy is always offered; Delete only when isD() is false.
        List<String> menuList = new ArrayList<>();
        menuList.add("Copy");
        if (!form.isD()) {
            menuList.add("Delete");
        }

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View popupView = layoutInflater.inflate(R.layout.report_export_view, null);
        final LinearLayout layout = popupView.findViewById(R.id.ll_pop_up);

        // Only one menu popup is open at a time.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        // Finds the longest label: with both entries, "Delete" (6 characters) beats "Copy" (4).
        String longestMenu = "";
        for (String menu : menuList) {
            if (menu.length() > longestMenu.length()) {
                longestMenu = menu;
            }
        }

        // Measures the longest entry to size the popup width
        FontTextView tv_menu_title = new FontTextView(activity);
        tv_menu_title.setTextSize(13);
        tv_menu_title.setPadding(10, 10, 10, 10);
        tv_menu_title.setText(longestMenu);
        // measure(0, 0) passes UNSPECIFIED specs, giving the text's natural width; 140 px is then
        // added, so a label measuring 80 px yields a 220 px popup.
        tv_menu_title.measure(0, 0);
        int menuWidth = tv_menu_title.getMeasuredWidth();
        menuWidth = menuWidth + 140;

        popupWindow = new PopupWindow(popupView, menuWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable, along with outside-touchable and focusable, lets a tap outside
        // the popup or Back close it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAsDropDown(v, 0, 0);

        for (String menu : menuList) {

            View convertView = null;
            // Each entry gets its own inflated row view, added to the popup's ll_pop_up layout.
            convertView = LayoutInflater.from(activity).inflate(R.layout.report_export_item, null);
            final FontTextView tv_menu_title_1 = convertView.findViewById(R.id.tv_menu_title);
            tv_menu_title_1.setText(menu);

            final View finalConvertView = convertView;
            tv_menu_title_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen by the label text: "Copy" opens the create dialog with
                    // its copy flag true, and any other label asks to delete.
                    if (tv_menu_title_1.getText().toString().equals("Copy")) {
                        activity.showCreateFormDialog(form.getId(), empType, true);
                    } else {
                        formDelete(form.getId(), form.getTitle());
                    }
                    popupWindow.dismiss();
                }
            });
            layout.addView(finalConvertView);
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow.dismiss();

            }
        });
    }
}
