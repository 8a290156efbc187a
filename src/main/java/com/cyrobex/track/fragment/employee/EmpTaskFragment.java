/*
 * Hosts an employee task screen: a tab bar and pager built from the configured task statuses, a
 * bottom-sheet employee picker, a date filter bar and removable form, place and customer filter
 * chips. Applied filter state lives here: employee ids, a from/to range in milliseconds, and form,
 * place and customer id lists, all exposed through public getters. Each filter change ends in
 * refreshView, which asks the pager adapter to refresh all its pages. buildViews finds the views
 * and sets the listeners that refreshFragment later uses; refreshFragment then rebuilds the pager,
 * styles the floating button and calls process, whose reply fills the picker.
 */
package com.cyrobex.track.fragment.employee;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmpTaskListAdapter;
import com.cyrobex.track.adapter.EmployeeChooseAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnEmpFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.TaskFormFilterDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.helper.DatePickerHelper;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.FormType;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.OrderFormOp;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.TrackStatus;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the API callback for the employee list, as the date picker's target through
 * OnDateFilter, and as the receiver of the task form filter dialog's result through
 * OnEmpFilterData.
 */
public class EmpTaskFragment extends GenericFragment implements APICallBack, OnDateFilter, OnEmpFilterData {

    private TabLayout tabLayout;
    private ViewPager viewPager = null;
    /**
     * Holds this fragment so that anonymous listeners and the pager adapter can be handed the
     * outer object.
     */
    private EmpTaskFragment instance;
    private EmpTaskListAdapter empTaskListAdapter;
    private FontTextView tv_date_filter;
    /**
     * Picked range ends; applyDateFilter sets their times to day start and day end, and the reset
     * button sets both to null.
     */
    private Calendar start_date = null;
    private Calendar end_date = null;
    /**
     * Filter type code given to DatePickerHelper and replaced by each applyDateFilter call;
     * buildViews sets it back to 7.
     */
    public int filter_type = 7;
    /**
     * While true, getFromDate and getToDate return null; set by the reset button and cleared by
     * the dated applyDateFilter.
     */
    private boolean resetDate = false;
    /**
     * Set true by the reset button handler; nothing else here reads or clears it.
     */
    public boolean selectTodayDate = false;


    private AppBarLayout appbar;
    private RelativeLayout rl_date_filter, rl_form_filter, rl_customer_filter, rl_place_filter, rl_emp_selector;
    private EmployeeChooseAdapter mAdapter;
    private List<Asset> myAssets = new ArrayList<>();
    /**
     * Tracks whether the employee sheet is open, so isBottomSheetOpened can report it; it turns
     * false only when the exit animation ends.
     */
    private boolean isBottomSheetVisible = false;
    private LinearLayout ll_bottom_sheet;
    private View view_overlay;
    private FlowLayout ll_group_container, ll_place_container, ll_customer_container;
    private FontTextView tv_device_selected_name;
    /**
     * Applied employee filter; an empty list means no employee filter, including after every
     * employee was picked.
     */
    private List<String> deviceIds = new ArrayList<>();
    /**
     * Formats filter ends as day/month/year with a 12-hour time and AM/PM marker, in English so
     * the text does not depend on the device locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa", Locale.ENGLISH);
    /**
     * Range ends in epoch milliseconds, or null when there is no custom range; they are read
     * through getFromDateMilisec and getToDateMilisec.
     */
    private Long fromDateMilisec = null;
    private Long toDateMilisec = null;
    private FloatingActionButton fab_switch;
    /**
     * Only one filter dialog is kept at a time; showTaskFormFilterDialog dismisses the old one
     * before creating another.
     */
    private TaskFormFilterDialog taskFormFilterDialog;
    /**
     * Applied form, customer and place selections, with id lists that refreshFormView rebuilds
     * from them on every redraw.
     */
    private List<FormType> formTypeList;
    private List<OrderFormOp> customers;
    private List<String> formIds;
    private List<String> customerIds;
    private List<String> placeIds;
    private List<Place> places;
    /**
     * Current list mode of the tabs: true shows the white button with the header_toggle icon,
     * false the grey button with the other icon.
     */
    public boolean clusterScreen = false;
    public boolean clusterMap = false;

    @Override
    protected void refreshFragment() {
        // The pager and its adapter are created again on each refresh, so pages are rebuilt with
        // the current filter state.
        setUpViewPager();
        // The header background color is used when the config's isBg flag is set, otherwise the
        // slider color.
        if(app.getConfig().getUi().isBg()) {
            fab_switch.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            fab_switch.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Restores the button look for the kept clusterScreen value, matching the two branches of
        // the button's click handler.
        if(clusterScreen){
            fab_switch.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
            fab_switch.setImageDrawable(getResources().getDrawable(R.drawable.header_toggle));
        } else {
            fab_switch.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#dadada")));
            fab_switch.setImageDrawable(getResources().getDrawable(R.drawable.chnage_vehicle_screen));
        }
        // Request code 0 asks for the employee list; the reply arrives in onResponse.
        process(0);
    }


    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_task, container, false);
        instance = this;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void buildViews() {
        // Every filter is reset to its empty state each time the views are built, so a rebuilt
        // screen starts unfiltered.
        filter_type = 7;
        fromDateMilisec = null;
        toDateMilisec = null;
        deviceIds.clear();
        formTypeList = new ArrayList<>();
        customers = new ArrayList<>();
        formIds = new ArrayList<>();
        places = new ArrayList<>();
        placeIds = new ArrayList<>();
        customerIds = new ArrayList<>();
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        FontTextView tvClear = (FontTextView) findViewById(R.id.tv_clear);

        tv_date_filter = (FontTextView) rootView.findViewById(R.id.tv_date_filter);
        rl_form_filter = (RelativeLayout) rootView.findViewById(R.id.rl_form_filter);
        rl_customer_filter = (RelativeLayout) rootView.findViewById(R.id.rl_customer_filter);
        rl_place_filter = (RelativeLayout) rootView.findViewById(R.id.rl_place_filter);

        ImageView ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
        ImageView ivCustomerClose = (ImageView) rootView.findViewById(R.id.iv_customer_close);
        ImageView ivPlaceClose = (ImageView) rootView.findViewById(R.id.iv_place_close);


        ll_group_container = (FlowLayout) rootView.findViewById(R.id.ll_group_container);
        ll_customer_container = (FlowLayout) rootView.findViewById(R.id.ll_customer_container);
        ll_place_container = (FlowLayout) rootView.findViewById(R.id.ll_place_container);
        FontTextView tvSelectDevice = (FontTextView) rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        rl_emp_selector = (RelativeLayout) findViewById(R.id.rl_emp_selector);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        fab_switch = (FloatingActionButton) findViewById(R.id.fab_add);
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        tv_date_filter = (FontTextView) findViewById(R.id.tv_date_filter);
        ImageView ivResetFilter = (ImageView) findViewById(R.id.iv_reset_filter);
        TextView tvSelected = (TextView) rootView.findViewById(R.id.tv_selected);
        // The reset button drops the custom range: resetDate makes the date getters return null,
        // the millisecond ends go null, the bar is hidden and the pages are refreshed.
        ivResetFilter.setColorFilter(getResources().getColor(R.color.white));
        ivResetFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetDate = true;
                start_date = null;
                end_date = null;
                fromDateMilisec = null;
                toDateMilisec = null;
                selectTodayDate = true;
                rl_date_filter.setVisibility(View.GONE);
                refreshView();
            }
        });

        // Opens the date picker with this fragment as the OnDateFilter target and the current
        // filter_type; the choice comes back through applyDateFilter.
        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerHelper(activity, TrackApplication.background, true, instance, false, filter_type);
            }
        });

        // Opening the sheet clears the adapter's pending toggles, so each opening starts from the
        // flags already stored on the assets. The app bar is expanded and the sheet slides up.
        tvSelectDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                animation.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(animation);
            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // The confirm label applies the sheet's choices; closing without it goes through
        // closeBottomSheet(false).
        tvSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomSheet(true);
            }
        });

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        RecyclerView rvLayout = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        rvLayout.setLayoutManager(manager);
        mAdapter = new EmployeeChooseAdapter(myAssets);
        rvLayout.setAdapter(mAdapter);

        // On every scroll, any asset with a pending entry in asset_temp_list gets that value as
        // its selected flag, so the Asset objects follow the toggles made in the sheet before
        // Apply.
        rvLayout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (Asset device : myAssets) {
                    if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                        device.setSelected(mAdapter.asset_temp_list.get(device.getId()));
                    }
                }
            }
        });

        // Unticks every asset and empties the applied id list without refreshing the pages.
        // Pending toggles in asset_temp_list stay in place, so a later Apply still copies them
        // back onto the assets.
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (Asset device : myAssets) {
                    if (device.isSelected()) {
                        device.setSelected(false);
                    }
                }
                deviceIds.clear();
                mAdapter.notifyDataSetChanged();
            }
        });


        // Each close icon empties one whole chip group and its ids, then redraws every group and
        // refreshes the pages.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formTypeList.clear();
                formIds.clear();
                refreshFormView(formTypeList, places, customers);
            }
        });

        ivCustomerClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customers.clear();
                customerIds.clear();
                refreshFormView(formTypeList, places, customers);
            }
        });

        ivPlaceClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                places.clear();
                placeIds.clear();
                refreshFormView(formTypeList, places, customers);
            }
        });


        // Flips clusterScreen, restyles the button to match the new value and passes the change to
        // the visible tab.
        fab_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clusterScreen) {
                    fab_switch.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#dadada")));
                    fab_switch.setImageDrawable(getResources().getDrawable(R.drawable.chnage_vehicle_screen));
                    clusterScreen = false;
                } else {
                    fab_switch.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                    fab_switch.setImageDrawable(getResources().getDrawable(R.drawable.header_toggle));
                    clusterScreen = true;
                }
                changeView();
            }
        });

    }


    /**
     * Returns the live list itself; an empty result means all employees.
     */
    public List<String> getDeviceIds() {
        return deviceIds;
    }

    /**
     * Does nothing until setUpViewPager has created the adapter; after that the current page is
     * treated as an EmpTaskListFragment and told to switch its view.
     */
    private void changeView() {
        if (empTaskListAdapter != null) {
            EmpTaskListFragment empTaskListFragment = (EmpTaskListFragment) empTaskListAdapter.getCurrentFragment();
            empTaskListFragment.changeView();
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {

        // The list is only used when Utils.handleResponse accepts the reply. The picker row is
        // shown only for more than one employee and is never hidden here, and the stored list is
        // replaced each time, with a null list leaving it empty.
        if (Utils.handleResponse(this, error, response, activity, requestCode)) {
            DeviceListResponse mResponse = (DeviceListResponse) response;

            List<Asset> mData = mResponse.getData();

            myAssets.clear();
            if (mData != null && mData.size() > 1) {
                rl_emp_selector.setVisibility(View.VISIBLE);
            }

            if (mData != null) {
                myAssets.addAll(mData);
            }

            mAdapter.notifyDataSetChanged();
            // A fresh list resets the label to the all-employees text, whatever the applied
            // selection was.
            tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
        }

    }

    @Override
    public void process(int requestCode) {
        // Asks only for assets of type EMPLOYEE, passing this fragment as callback and the request
        // code through.
        List<String> employeeTypes = new ArrayList<>();
        employeeTypes.add("EMPLOYEE");

        TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), employeeTypes, requestCode);
    }

    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * With apply, pending toggles are first copied onto the assets, and deviceIds is rebuilt from
     * every selected asset. The label then reads the all-employees text for 0 ids, the asset title
     * and the selected text for 1, or the count and employee_selected text for more, e.g. 3 ids
     * give "3 " plus that text. The pages refresh here with the picked ids and again once the exit
     * animation ends.
     */
    public void closeBottomSheet(boolean apply) {
        if (apply) {
            deviceIds.clear();
            for (Asset device : myAssets) {
                if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                    device.setSelected(mAdapter.asset_temp_list.get(device.getId()));
                }
            }
            for (Asset asset : myAssets) {
                if (asset.isSelected()) {
                    deviceIds.add(asset.getId());
                }
            }
            refreshView();

            if (deviceIds.size() == 0) {
                tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
            } else if (deviceIds.size() == 1) {
                for (Asset asset : myAssets) {
                    if (asset.getId() == deviceIds.get(0)) {
                        tv_device_selected_name.setText(asset.getTitle() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.is_selected)));
                        break;
                    }
                }

            } else {
                tv_device_selected_name.setText(deviceIds.size() + " " + Utils.getLocaleValue(activity, getResources().getString(R.string.employee_selected)));
            }

        }
        // Hiding the overlay and the sheet, and clearing isBottomSheetVisible, wait for the
        // slide-down animation to end.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (apply) {
                    // every employee selected is treated as no employee filter
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }
                    refreshView();
                } else {
                    // On cancel, rows the user toggled during this opening get back the applied
                    // filter's flags (none with nothing applied), so a cancelled pick leaves no
                    // ticked employees behind.
                    if (deviceIds.size() == 0) {
                        // Only rows with a pending entry are touched; rows left alone during this
                        // opening keep their flags.
                        for (Asset device : myAssets) {
                            if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                                device.setSelected(false);
                            }
                        }
                    } else {
                        for (Asset device : myAssets) {
                            if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                                device.setSelected(deviceIds.contains(device.getId()));
                            }
                        }
                    }
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_bottom_sheet.startAnimation(animation);

    }

    /**
     * Mutates the Calendar objects it is given. When both ends exist, the start moves to 00:00:00
     * and the end to 23:59:59 of their days, so the end day is included whole; a single end keeps
     * its time. The range is stored in milliseconds, the bar is shown with its text, and the pages
     * refresh.
     */
    @Override
    public void applyDateFilter(Calendar start_date, Calendar end_date, String date_text, String date_desc, int filter_type, KeyValue keyValue) {
        resetDate = false;
        this.start_date = start_date;
        this.end_date = end_date;
        this.filter_type = filter_type;

        if (start_date != null && end_date != null) {
            start_date.set(Calendar.HOUR_OF_DAY, 0);
            start_date.set(Calendar.MINUTE, 0);
            start_date.set(Calendar.SECOND, 0);
            end_date.set(Calendar.HOUR_OF_DAY, 23);
            end_date.set(Calendar.MINUTE, 59);
            end_date.set(Calendar.SECOND, 59);
        }
        // A missing end becomes a null millisecond value, which means that side of the range is
        // open.
        fromDateMilisec = start_date != null ? start_date.getTimeInMillis() : null;
        toDateMilisec = end_date != null ? end_date.getTimeInMillis() : null;
        rl_date_filter.setVisibility(View.VISIBLE);

        // Text for the date bar: both ends give "start To end", and a single end gets its
        // localized label.
        String temp = null;
        if (this.start_date != null && this.end_date != null) {
            temp = dateFormat.format(this.start_date.getTime()) + " To " + dateFormat.format(this.end_date.getTime());
        } else if (this.start_date != null) {
            temp = Utils.getLocaleValue(activity, getResources().getString(R.string.start_date)) + " : " + dateFormat.format(this.start_date.getTime());
        } else if (this.end_date != null) {
            temp = Utils.getLocaleValue(activity, getResources().getString(R.string.end_date)) + " : " + dateFormat.format(this.end_date.getTime());
        }
        tv_date_filter.setText(temp);


        refreshView();
    }

    /**
     * This overload and the next one are accepted but do nothing here.
     */
    @Override
    public void applyDateFilter(Calendar start_date, Calendar end_date, String date_text, String date_desc, String from_time, String to_time, boolean isDateChanged, boolean fromTimeChanged, int filter_type, KeyValue keyValue) {

    }

    @Override
    public void applyDateFilter(Calendar start_date, Calendar end_date, String date_text, LinkedHashMap<String, Object> map) {

    }

    @Override
    public Calendar getFromDate() {
        Calendar calendar = null;
        if (!resetDate) {
            calendar = start_date;
        }
        return calendar;
    }

    @Override
    public Calendar getToDate() {
        Calendar calendar = null;
        if (!resetDate) {
            calendar = end_date;
        }
        return calendar;
    }


    @Override
    public void applyDateFilter(int filter_type) {
        this.filter_type = filter_type;
        fromDateMilisec = null;
        toDateMilisec = null;
        rl_date_filter.setVisibility(View.GONE);
        refreshView();
    }

    public Long getFromDateMilisec() {
        return fromDateMilisec;
    }

    public Long getToDateMilisec() {
        return toDateMilisec;
    }

    /**
     * Does nothing before the adapter exists; otherwise every page is asked to reload with the
     * current filters.
     */
    public void refreshView() {
        if (empTaskListAdapter != null) {
            empTaskListAdapter.refreshAll();
        }

    }


    /**
     * The dialog is given copies of the applied selections, so changes inside it reach this
     * fragment only through getFormData.
     */
    public void showTaskFormFilterDialog() {
        List<FormType> copy_form_types = new ArrayList<>();
        copy_form_types.addAll(formTypeList);
        List<Place> copy_places = new ArrayList<>();
        copy_places.addAll(places);

        List<OrderFormOp> copyCustomerList = new ArrayList<>();
        copyCustomerList.addAll(customers);

        if (taskFormFilterDialog != null) {
            taskFormFilterDialog.dismiss();
            taskFormFilterDialog = null;
        }
        taskFormFilterDialog = new TaskFormFilterDialog(activity, instance, copy_form_types,
                copy_places, copyCustomerList, 0, "TASK", true, null, null);
        taskFormFilterDialog.show();
    }


    public List<String> getFormIds() {
        return formIds;
    }

    /**
     * Replaces the list object itself; refreshFormView clears and refills whatever list this field
     * holds at the time.
     */
    public void setFormIds(List<String> formIds) {
        this.formIds = formIds;
    }

    public List<String> getCustomerIds() {
        return customerIds;
    }

    public void setCustomerIds(List<String> customerIds) {
        this.customerIds = customerIds;
    }


    @Override
    public void getFormData(List<FormType> form_types, List<Place> places, List<OrderFormOp> customers, Filters dropDownValues) {
        formTypeList.clear();
        formTypeList.addAll(form_types);
        this.places.clear();
        this.places.addAll(places);
        this.customers.clear();
        this.customers.addAll(customers);

        refreshFormView(form_types, places, customers);
    }


    public List<String> getPlaceIds() {
        return placeIds;
    }

    public void setPlaceIds(List<String> placeIds) {
        this.placeIds = placeIds;
    }


    /**
     * Rebuilds the form, place and customer id lists from the given selections, and redraws each
     * group's chips or hides the group when it is empty. A hidden group's old chips are not
     * removed, but the group stays out of sight. Ends by refreshing the pages.
     */
    private void refreshFormView(List<FormType> formTypes, List<Place> places, List<OrderFormOp> customers) {
        formIds.clear();
        if (!formTypes.isEmpty()) {
            rl_form_filter.setVisibility(View.VISIBLE);
            ll_group_container.removeAllViews();
            for (FormType form_type : formTypes) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tvGeoTitle = (TextView) view.findViewById(R.id.tv_geo_title);
                ImageView ivRemoveGeo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                formIds.add(form_type.getId());
                tvGeoTitle.setText(form_type.getTitle());
                ll_group_container.addView(view);
                // Removing one chip unticks its item, drops it from the kept list and redraws
                // every group, so the ids are rebuilt without it.
                ivRemoveGeo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        form_type.setSelected(false);
                        formTypeList.remove(form_type);
                        refreshFormView(formTypeList, EmpTaskFragment.this.places, EmpTaskFragment.this.customers);
                    }
                });

            }

        } else {
            rl_form_filter.setVisibility(View.GONE);
        }

        // The place and customer groups repeat the form group's steps with their own lists, ids
        // and containers.
        this.placeIds.clear();
        if (!places.isEmpty()) {
            rl_place_filter.setVisibility(View.VISIBLE);
            ll_place_container.removeAllViews();

            for (Place place : places) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tvGeoTitle = (TextView) view.findViewById(R.id.tv_geo_title);
                ImageView ivRemoveGeo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                this.placeIds.add(place.getId());
                tvGeoTitle.setText(place.getTitle());
                ll_place_container.addView(view);
                ivRemoveGeo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        place.setSelected(false);
                        EmpTaskFragment.this.places.remove(place);
                        refreshFormView(EmpTaskFragment.this.formTypeList, EmpTaskFragment.this.places, EmpTaskFragment.this.customers);
                    }
                });

            }

        } else {
            rl_place_filter.setVisibility(View.GONE);
        }

        this.customerIds.clear();
        if (!customers.isEmpty()) {
            rl_customer_filter.setVisibility(View.VISIBLE);
            ll_customer_container.removeAllViews();

            for (OrderFormOp customer : customers) {
                View view = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tvGeoTitle = (TextView) view.findViewById(R.id.tv_geo_title);
                ImageView ivRemoveGeo = (ImageView) view.findViewById(R.id.iv_remove_geo);
                this.customerIds.add(customer.getId());
                tvGeoTitle.setText(customer.getName());
                ll_customer_container.addView(view);
                ivRemoveGeo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        customer.setSelected(false);
                        EmpTaskFragment.this.customers.remove(customer);
                        refreshFormView(EmpTaskFragment.this.formTypeList, EmpTaskFragment.this.places, EmpTaskFragment.this.customers);
                    }
                });

            }

        } else {
            rl_customer_filter.setVisibility(View.GONE);
        }
        refreshView();
    }


    /**
     * Tabs come from the customer config's task statuses. When the config, the customer or the
     * list is missing or empty, the adapter gets an empty list.
     */
    private void setUpViewPager() {
        List<TrackStatus> tabLabels = new ArrayList<>();
        if (app.getConfig() != null && app.getConfig().getCustomer() != null && app.getConfig().getCustomer().getTaskStatus() != null && app.getConfig().getCustomer().getTaskStatus().size() > 0) {
            tabLabels = app.getConfig().getCustomer().getTaskStatus();
        }

        // The adapter receives this fragment, which holds the filter state the pages read.
        empTaskListAdapter = new EmpTaskListAdapter(activity.getSupportFragmentManager(), tabLabels, instance);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(empTaskListAdapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Header colors are applied only when the whole UI color path exists. Unselected tab text
        // uses the title color with alpha 200 and the selected text uses it at full strength, e.g.
        // white at alpha 200 is slightly dimmed.
        if (app != null && app.getConfig() != null && app.getConfig().getUi() != null) {
            if (app.getConfig().getUi().getColors() != null && app.getConfig().getUi().getColors().getHeader() != null) {
                tabLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
                tabLayout.setTabTextColors(Utils.setAlpha(app.getConfig().getUi().getColors().getHeader().getTitle(), 200, activity), Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
                tabLayout.setSelectedTabIndicatorColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
            }
        }
        // On each tab change the keyboard is hidden, the pager is moved to the tab, and the newly
        // current list page gets the current view mode; other page types are skipped.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                hideKeyboard();
                viewPager.setCurrentItem(tab.getPosition());
                GenericFragment genericFragment = empTaskListAdapter.getCurrentFragment();
                if (genericFragment instanceof EmpTaskListFragment) {
                    EmpTaskListFragment empTaskListFragment = (EmpTaskListFragment) genericFragment;
                    empTaskListFragment.changeView();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }
}
