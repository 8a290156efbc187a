/*
 * Shows a screen of employee expenses, split into tabs, one for each expense status in the app
 * config, with filters for a date range, for employees and for form types. refreshFragment builds
 * the pager and then asks the API for the employee list, and onResponse fills the bottom-sheet
 * list from that reply. Employee ticks are held in the adapter's asset_temp_list until the sheet
 * is closed with apply, which moves them into deviceIds. Every filter change ends in refreshView,
 * which asks the ExpenseAdapter to reload all pages. The public getters expose the current
 * filters. buildViews must run before refreshFragment or onResponse, because it creates mAdapter
 * and looks up the views they use.
 */
package com.cyrobex.track.fragment.employee;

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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmployeeChooseAdapter;
import com.cyrobex.track.adapter.ExpenseAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.api.listeners.OnEmpFilterData;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ExpenseFilterDialog;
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
import com.google.android.material.tabs.TabLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Acts as the date picker's callback through OnDateFilter, as the API callback for the employee
 * list through APICallBack, and as the filter dialog's callback through getFormData.
 */
public class EmpExpenseFragment extends GenericFragment implements OnDateFilter, APICallBack, OnEmpFilterData {
    private ViewPager viewPager = null;
    private Calendar start_date = null;
    private Calendar end_date = null;
    private ExpenseAdapter expenseAdapter;
    private EmpExpenseFragment instance;
    /**
     * Passed to DatePickerHelper and replaced by whatever type the picker reports back; buildViews
     * sets it to 7 again each time the views are built.
     */
    public int filter_type = 7;
    /**
     * While true, getFromDate and getToDate return null whatever the calendars hold; only the
     * calendar overload of applyDateFilter sets it back to false.
     */
    private boolean resetDate = false;
    /**
     * Public flag that the reset button sets to true; nothing in this class reads it back.
     */
    public boolean selectTodayDate = false;
    private AppBarLayout appbar;
    private FontTextView tv_date_filter,tv_device_selected_name;
    private List<Asset> myAssets = new ArrayList<>();
    /**
     * Applied employee selection. Empty means all employees: the label then reads all_employee,
     * and closeBottomSheet also empties it when every employee is ticked.
     */
    private List<String> deviceIds = new ArrayList<>();
    private EmployeeChooseAdapter mAdapter;
    private View view_overlay;
    private LinearLayout ll_bottom_sheet;
    private RelativeLayout rl_date_filter;
    private RelativeLayout rl_emp_selector;
    private boolean isBottomSheetVisible = false;
    private RelativeLayout rl_task_type_filter;
    private FlowLayout ll_task_type_container;
    private List<FormType> formTypeList;
    /**
     * Uses a 12-hour clock with an AM/PM marker in English, so the 00:00:00 start set by
     * applyDateFilter shows as 12:00 AM and the 23:59:59 end shows as 11:59 PM.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa", Locale.ENGLISH);
    /**
     * Epoch milliseconds of the custom range bounds; null when no custom date is set or after a
     * reset.
     */
    private Long fromDateMilisec=null, toDateMilisec=null;
    /**
     * Rebuilt by refreshFormView from the chosen form types, so it always matches the chips on
     * screen.
     */
    private List<String> taskTypeIds;
    private ExpenseFilterDialog expenseFilterDialog;

    @Override
    protected void refreshFragment() {
        // The pager must exist before any reply arrives; process(0) then fetches employees, and 0
        // comes back as the requestCode.
        setUpViewPager();
        process(0);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expense, container, false);
        // Kept so the anonymous listeners and the adapter can be handed this fragment as their
        // callback.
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
        filter_type = 7;
        formTypeList = new ArrayList<>();
        taskTypeIds = new ArrayList<>();
        rl_task_type_filter = rootView.findViewById(R.id.rl_task_type_filter);
        ImageView iv_task_type_close = rootView.findViewById(R.id.iv_task_type_close);
        ll_task_type_container = rootView.findViewById(R.id.ll_task_type_container);
        FontTextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        tv_date_filter = rootView.findViewById(R.id.tv_date_filter);
        FontTextView tv_select_device = rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = rootView.findViewById(R.id.tv_device_selected_name);
        ll_bottom_sheet = rootView.findViewById(R.id.ll_bottom_sheet);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        rl_emp_selector = (RelativeLayout) findViewById(R.id.rl_emp_selector);
        appbar = rootView.findViewById(R.id.appbar);
        rl_date_filter = (RelativeLayout) findViewById(R.id.rl_date_filter);
        tv_date_filter = (FontTextView) findViewById(R.id.tv_date_filter);
        ImageView iv_reset_filter = (ImageView) findViewById(R.id.iv_reset_filter);
        iv_reset_filter.setColorFilter(getResources().getColor(R.color.white));

        iv_reset_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the calendars and the millisecond bounds together, hides the date bar and
                // reloads all pages with no date range.
                resetDate=true;
                start_date=null;
                end_date=null;
                fromDateMilisec=null;
                toDateMilisec=null;
                selectTodayDate =true;
                rl_date_filter.setVisibility(View.GONE);
                refreshView();
            }
        });

        tv_date_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper is given this fragment as its callback, so the picked range comes
                // back through one of the applyDateFilter overloads.
                new DatePickerHelper(activity, TrackApplication.background, true, instance, filter_type);
            }
        });
        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening the sheet expands the app bar and empties the pending toggles, so the
                // sheet starts from the applied choice held in each Asset's selected flag.
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                slideUp.setInterpolator(new LinearInterpolator());

                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(slideUp);
            }
        });

        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        rootView.findViewById(R.id.tv_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomSheet(true);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        RecyclerView rv_layout = rootView.findViewById(R.id.rv_layout);
        rv_layout.setLayoutManager(llm);

        mAdapter = new EmployeeChooseAdapter(myAssets);
        rv_layout.setAdapter(mAdapter);

        rv_layout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                // While the list scrolls, each pending toggle is copied into its Asset's selected
                // flag; ids with no entry keep their flag. A cancel later undoes these copies from
                // deviceIds.
                for(Asset device : myAssets){
                    if( mAdapter.asset_temp_list.get(device.getId()) != null) {
                        boolean is_selected = mAdapter.asset_temp_list.get(device.getId()).booleanValue();
                        device.setSelected(is_selected);
                    }
                }

            }

        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clears the ticks and pending toggles at once, but the applied selection changes
                // and the pages reload only after the sheet is closed with apply.
                for(Asset device : myAssets){
                    if(device.isSelected()){
                        device.setSelected(false);
                    }
                }
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });

        iv_task_type_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes every form-type chip; refreshFormView then hides the bar and reloads the
                // pages without a form-type filter.
                formTypeList.clear();
                taskTypeIds.clear();
                refreshFormView(formTypeList);
            }
        });
    }

    public List<String> getDeviceIds() {
        return deviceIds;
    }


    private void setUpViewPager() {
        // With no expense statuses in the config, this empty list is passed on and the pager gets
        // no status data.
        List<TrackStatus> data=new ArrayList<>();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        if(app.getConfig()!=null && app.getConfig().getCustomer()!=null && app.getConfig().getCustomer().getExpenseStatus()!=null && app.getConfig().getCustomer().getExpenseStatus().size()>0) {
            data = app.getConfig().getCustomer().getExpenseStatus();
        }

        expenseAdapter = new ExpenseAdapter(activity.getSupportFragmentManager(), data, instance);
        // ViewPager raises any limit below 1 to 1, so the pages next to the current one are still
        // kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(expenseAdapter);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(0);

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Selected tab text and the indicator use the header title colour; unselected text uses
        // the same colour passed through Utils.setAlpha with 200.
        if(app!=null && app.getConfig()!=null && app.getConfig().getUi()!=null && app.getConfig().getUi().getColors()!=null && app.getConfig().getUi().getColors().getHeader()!=null){
            tabLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
            tabLayout.setTabTextColors(Utils.setAlpha(app.getConfig().getUi().getColors().getHeader().getTitle(),200,activity),Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Hides the keyboard on every tab change before moving the pager to the chosen
                // position.
                hideKeyboard();
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    @Override
    public void applyDateFilter(Calendar startDate, Calendar endDate, String sTitle, String eTitle, int filterType,KeyValue value) {
        resetDate =false;
        start_date = startDate;
        end_date = endDate;
        filter_type = filterType;
        if (start_date!=null && end_date!=null) {
            start_date.set(Calendar.HOUR_OF_DAY, 0);
            start_date.set(Calendar.MINUTE, 0);
            start_date.set(Calendar.SECOND, 0);
            end_date.set(Calendar.HOUR_OF_DAY, 23);
            end_date.set(Calendar.MINUTE, 59);
            end_date.set(Calendar.SECOND, 59);

        }
        fromDateMilisec=start_date!=null ? start_date.getTimeInMillis() : null;
        toDateMilisec=end_date!=null ? end_date.getTimeInMillis() : null;
       // The date bar is shown even when both calendars are null.
       rl_date_filter.setVisibility(View.VISIBLE);
        String titleDate = null;
        if(start_date!=null && end_date!=null ){
            titleDate = dateFormat.format(start_date.getTime()) +" To "+ dateFormat.format(end_date.getTime());
        }else if(start_date!=null){
            titleDate = Utils.getLocaleValue(activity,getResources().getString(R.string.start_date)) +" : "+ dateFormat.format(start_date.getTime());
        }else if(end_date!=null){
            titleDate = Utils.getLocaleValue(activity,getResources().getString(R.string.end_date)) +" : "+ dateFormat.format(end_date.getTime());
        }
        tv_date_filter.setText(titleDate);
        refreshView();
    }

    @Override
    public void applyDateFilter(Calendar startDate, Calendar endDate, String sTitle, LinkedHashMap<String, Object> linkedHashMap){

    }

    @Override
    public Calendar getFromDate() {
        if(!resetDate){
            return start_date;
        }else{
            return null;
        }
    }

    @Override
    public Calendar getToDate() {
        if(!resetDate){
            return end_date;
        }else{
            return null;
        }
    }

    @Override
    public void applyDateFilter(int filterType) {
        this.filter_type =filterType;
        fromDateMilisec=null;
        toDateMilisec=null;
        rl_date_filter.setVisibility(View.GONE);
        refreshView();
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {

        // The body runs only when Utils.handleResponse returns true, and the reply is then cast to
        // DeviceListResponse.
        if (Utils.handleResponse(this, error, response, activity, requestCode)) {
            List<Asset> data = ((DeviceListResponse) response).getData();
            myAssets.clear();

            // The employee selector is shown only when there are two or more employees; nothing
            // here hides it again.
            if(data!=null && data.size()>1) {
                rl_emp_selector.setVisibility(View.VISIBLE);
            }

            if(data!=null) {
                myAssets.addAll(data);
            }
            mAdapter.notifyDataSetChanged();
            // After each load the label goes back to all_employee; deviceIds is left as it was.
            tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
        }

    }

    @Override
    public void process(int requestId) {
        // Asks only for titles of assets with the EMPLOYEE role; the reply comes back to
        // onResponse with the same requestId.
        List<String> roles = new ArrayList<>();
        roles.add("EMPLOYEE");
        TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), roles, requestId);
    }


    public boolean isBottomSheetOpened(){
        return isBottomSheetVisible;
    }

    /**
     * With apply, pending toggles are merged into the Asset flags, deviceIds is rebuilt from them
     * and the label is updated before the slide-down starts. Without apply, the flags are restored
     * from deviceIds once the animation ends.
     */
    public void closeBottomSheet(final boolean isApplyFilters){

        if(isApplyFilters){
            deviceIds.clear();
            for(Asset asset : myAssets){
                if( mAdapter.asset_temp_list.get(asset.getId()) != null) {
                    boolean is_selected = mAdapter.asset_temp_list.get(asset.getId()).booleanValue();
                    asset.setSelected(is_selected);
                }
            }

            for(Asset asset : myAssets){
                if(asset.isSelected())
                    deviceIds.add(asset.getId());
            }

            // Pages reload at once with the new ids, and reload again when the animation ends.
            refreshView();

            if(deviceIds.size()==0){
                tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_employee));
            }else if(deviceIds.size()==1){
                for(Asset asset : myAssets){
                    // Finds the single selected employee so the label can show its title followed
                    // by the is_selected text.
                    if(asset.getId()==deviceIds.get(0)){
                        tv_device_selected_name.setText(asset.getTitle()+" "+Utils.getLocaleValue(activity,getResources().getString(R.string.is_selected)));
                        break;
                    }
                }
            }else {
                // For example, three ticked employees give "3 " followed by the localized
                // employee_selected text.
                tv_device_selected_name.setText(deviceIds.size()+" "+Utils.getLocaleValue(activity,getResources().getString(R.string.employee_selected)));
            }
        }


        Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // The sheet and the overlay hide only after the slide-down finishes, which is also
                // when isBottomSheetOpened turns false.
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if(isApplyFilters) {
                    // Ticking every employee counts as no filter: with 5 of 5 ticked, deviceIds is
                    // emptied, so the next reload asks for all employees.
                    if (deviceIds.size() == myAssets.size()) {
                        deviceIds.clear();
                    }
                    refreshView();
                }else{
                    // A cancel puts each Asset flag back to the applied choice, discarding ticks
                    // copied during scrolling.
                    for(Asset asset : myAssets){
                        asset.setSelected(deviceIds.contains(asset.getId()));
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ll_bottom_sheet.startAnimation(slideDown);
    }

    public void showExpenseFilterDialog(){
        // The dialog gets its own list, so formTypeList changes only through getFormData; the
        // FormType objects in the two lists are the same objects.
        List<FormType> localFormTypeList = new ArrayList<>();
        localFormTypeList.addAll(formTypeList);
        // Dismisses any earlier dialog so at most one is open at a time.
        if(expenseFilterDialog!=null) {
            expenseFilterDialog.dismiss();
            expenseFilterDialog=null;
        }
        expenseFilterDialog = new ExpenseFilterDialog(activity,instance,localFormTypeList);
        expenseFilterDialog.show();
    }

    public Long getFromDateMilisec() {
        return fromDateMilisec;
    }


    public Long getToDateMilisec() {
        return toDateMilisec;
    }

    public void refreshView(){
         // Reloads every status page; expenseAdapter is null until setUpViewPager has run.
         expenseAdapter.refreshAll();
    }

    /**
     * Rebuilds taskTypeIds and one chip per form type from the given list. Removing a chip unticks
     * that form type, takes it out of formTypeList and rebuilds from that list. With an empty list
     * the bar is only hidden and old chips stay in the container until the next rebuild.
     */
    private void refreshFormView(List<FormType> filterFormTypeList){
        taskTypeIds.clear();
        if(!filterFormTypeList.isEmpty()){
            rl_task_type_filter.setVisibility(View.VISIBLE);
            ll_task_type_container.removeAllViews();
            for (FormType formType: filterFormTypeList) {
                View localView = LayoutInflater.from(activity).inflate(R.layout.item_geo_tag_listing,null);
                TextView geo_title = localView.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = localView.findViewById(R.id.iv_remove_geo);
                taskTypeIds.add(formType.getId());
                geo_title.setText(formType.getTitle());
                ll_task_type_container.addView(localView);
                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        formType.setSelected(false);
                        formTypeList.remove(formType);
                        refreshFormView(formTypeList);
                    }
                });
            }
        }else {
            rl_task_type_filter.setVisibility(View.GONE);
        }
        // Pages reload after every rebuild, including the empty case.
        refreshView();
    }

    public List<String> getTaskTypeIds() {
        return taskTypeIds;
    }

    /**
     * The new list is cleared and refilled by the next refreshFormView call.
     */
    public void setTaskTypeIds(List<String> taskTypeIds) {
        this.taskTypeIds = taskTypeIds;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void getFormData(List<FormType> formTypeList, List<Place> placeList, List<OrderFormOp> orderFormOpList, Filters filters) {
        // Keeps the dialog's choice for the next time the dialog opens, then builds chips from the
        // dialog's own list.
        this.formTypeList.clear();
        this.formTypeList.addAll(formTypeList);
        refreshFormView(formTypeList);
    }


    @Override
    public void applyDateFilter(Calendar startDate, Calendar endDate, String sTitle, String eTitle, String sFilterKey, String eFilterKey, boolean sIsStartTime, boolean sIsEndTime, int rangeType, KeyValue item) {

    }
}
