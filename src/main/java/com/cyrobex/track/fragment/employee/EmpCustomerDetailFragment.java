/*
 * Shows one employee customer, named by the "id" argument, as a set of tabbed pages. buildViews
 * fetches that customer through TrackAPIManager with this fragment as the callback. onResponse
 * builds the ViewPager tabs on the first good reply, picking them from the account's feature flags
 * and the customer's document flag, and later replies only refresh the header title. The public
 * action methods each look up the pager's current page and forward only when that page is a type
 * that handles the action. Before the pager exists, or on any other page, they do nothing.
 */
package com.cyrobex.track.fragment.employee;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmpCustPagerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GetEmpCustomerResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class EmpCustomerDetailFragment extends GenericFragment implements APICallBack {

    private TabLayout tabLayout;
    private ViewPager viewPager = null;
    private EmpCustPagerAdapter empCustPagerAdapter;
    /**
     * Set to this in init; process passes it as the API callback and onDestroy removes it from the
     * fragment manager.
     */
    private EmpCustomerDetailFragment instance;
    /**
     * Stays null when there are no arguments or no "id" in them, and then buildViews sends no
     * request and no tabs are ever built.
     */
    private String empCustId = null;
    /**
     * Starting tab index read from the activity intent extra "tabSelected" when the pager is
     * built; 0, the task tab, when absent.
     */
    private int tabSelect = 0;
    /**
     * Null until the first successful reply; onResponse uses that to tell the first load, which
     * builds the tabs, from a later one.
     */
    private GetEmpCustomerResponse empCustomer;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_cust_detail, container, false);
        instance = this;
        // Arguments are read here, before buildViews runs, so empCustId is known when buildViews
        // decides whether to fetch.
        Bundle bunlde = getArguments();
        if (bunlde != null) {
            empCustId = bunlde.getString("id", null);
        }
    }

    @Override
    public void buildViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        if (empCustId != null) {
            process(0);
        }
    }

    private void setUpViewPager() {
        // titles and classNames are parallel lists: entry k of each describes tab k, so both must
        // be added to in the same order. Task is always first and notes always last. For example,
        // with only the ticket flag on, the tabs are Task, Tickets, Notes; with every flag on they
        // are Task, Tickets, Orders, Users, Documents, Notes.
        List<String> titles = new ArrayList<>();
        List<String> classNames = new ArrayList<>();
        titles.add(Utils.getLocaleValue(activity, getResources().getString(R.string.task)));
        classNames.add("TaskListFragment");
        if (app.getCurrentUser().getAccount().getFeatures().isEmployeeServiceRequest()) {
            titles.add(Utils.getLocaleValue(activity, getResources().getString(R.string.tickets)));
            classNames.add("TicketListFragment");
        }
        if (app.getCurrentUser().getAccount().getFeatures().isEmployeeOrder()) {
            titles.add(Utils.getLocaleValue(activity, getResources().getString(R.string.orderss)));
            classNames.add("OrderListFragment");
        }
        if (app.getCurrentUser().getAccount().getFeatures().isEmployeeCustomerApp()) {
            titles.add(Utils.getLocaleValue(activity, getResources().getString(R.string.users)));
            classNames.add("UserListFragment");
        }
        // The documents tab appears only when the fetched customer reports documents, so this must
        // run after empCustomer is set.
        if(empCustomer != null && empCustomer.isDocument()){
            titles.add(Utils.getLocaleValue(activity, getResources().getString(R.string.documents)));
            classNames.add("DocumentListFragment");
        }
        titles.add(Utils.getLocaleValue(activity, getResources().getString(R.string.notes)));
        classNames.add("CustomerNotesFragment");

        // The adapter gets the pages as class name strings plus the customer id, and works on the
        // activity's fragment manager rather than a child manager of this fragment.
        empCustPagerAdapter = new EmpCustPagerAdapter(activity.getSupportFragmentManager(), titles, classNames, empCustId);
        viewPager.setAdapter(empCustPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        // Unselected tab text is the header title colour passed through Utils.setAlpha with 200;
        // selected text and the indicator use the colour as configured.
        tabLayout.setTabTextColors(Utils.setAlpha(app.getConfig().getUi().getColors().getHeader().getTitle(), 200, activity), Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
        // The index counts tabs as built above, so the same value can reach different tabs: 1 is
        // Tickets when tickets are enabled, but Notes when no optional tab exists.
        tabSelect = activity.getIntent().getIntExtra("tabSelected", 0);
        viewPager.setCurrentItem(tabSelect);
        // ViewPager does not accept a limit below 1, so one page on each side is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        activity.visibleHeaderIcon(empCustPagerAdapter.getCurrentFragment(), empCustomer != null ? empCustomer.getName() : null, false);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // onPageScrolled runs many times during one swipe, with i the leftmost visible
                // page. So the keyboard is hidden, an open ticket filter sheet closed and the
                // header updated repeatedly as pages move; onPageSelected does nothing.
                hideKeyboard();
                if (getEmpFilterOpen()) {
                    dismissEmpFilter();
                }
                activity.visibleHeaderIcon(empCustPagerAdapter.getItem(i), empCustomer != null ? empCustomer.getName() : null, false);
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Tickets open their filter sheet, notes their filter and tasks their form filter; other pages
     * ignore the call.
     */
    public void statusFilter() {
        if (empCustPagerAdapter != null) {
            GenericFragment fragment = empCustPagerAdapter.getCurrentFragment();
            if (fragment instanceof TicketListFragment) {
                ((TicketListFragment) fragment).showTaskFormFilterDialog(false);
            } else if (fragment instanceof CustomerNotesFragment) {
                ((CustomerNotesFragment) fragment).showFilter();
            } else if (fragment instanceof CustomerTaskFragment) {
                ((CustomerTaskFragment) fragment).showTaskFormFilterDialog();
            }
        }
    }

    /**
     * Only a ticket page can report an open filter sheet; any other page, or no pager yet, reads
     * as closed.
     */
    public boolean getEmpFilterOpen() {
        if (empCustPagerAdapter != null) {
            GenericFragment fragment = empCustPagerAdapter.getCurrentFragment();
            if (fragment instanceof TicketListFragment) {
                return ((TicketListFragment) fragment).isBottomSheetOpened();
            }
        }
        return false;
    }

    public void dismissEmpFilter() {
        if (empCustPagerAdapter != null) {
            GenericFragment fragment = empCustPagerAdapter.getCurrentFragment();
            if (fragment instanceof TicketListFragment) {
                ((TicketListFragment) fragment).closeBottomSheet(false);
            }
        }
    }

    @Override
    protected void refreshFragment() {

    }

    /**
     * On a user page this opens the add-user dialog for this customer; on a documents page it
     * opens the document dialog with type "CUSTOMER" instead.
     */
    public void createEmpCustUser() {
        if (empCustPagerAdapter != null) {
            GenericFragment fragment = empCustPagerAdapter.getCurrentFragment();
            if (fragment instanceof UserListFragment) {
                activity.showAddUserDialog(null, empCustId, null);
            } else if (fragment instanceof DocumentListFragment){
                activity.showDocumentDialog(null, "CUSTOMER",empCustId,true);
            }
        }
    }

    public void refreshDocList(){
        if (empCustPagerAdapter != null) {
            GenericFragment fragment = empCustPagerAdapter.getCurrentFragment();
            if (fragment instanceof DocumentListFragment) {
                ((DocumentListFragment) fragment).refresh();
            }
        }
    }

    /**
     * Document pages are refreshed through refreshDocList instead; task and order pages are not
     * refreshed by this method.
     */
    public void refreshEmpCustDetailsList() {
        if (empCustPagerAdapter != null) {
            GenericFragment fragment = empCustPagerAdapter.getCurrentFragment();
            if (fragment instanceof TicketListFragment) {
                ((TicketListFragment) fragment).refresh();
            } else if (fragment instanceof UserListFragment) {
                ((UserListFragment) fragment).refresh();
            } else if (fragment instanceof CustomerNotesFragment) {
                ((CustomerNotesFragment) fragment).refresh();
            }
        }
    }

    public void openDateFilter() {
        if (empCustPagerAdapter != null) {
            GenericFragment fragment = empCustPagerAdapter.getCurrentFragment();
            if (fragment instanceof CustomerNotesFragment) {
                ((CustomerNotesFragment) fragment).openDateFilter();
            } else if (fragment instanceof CustomerTaskFragment) {
                ((CustomerTaskFragment) fragment).openDateFilter();
            }
        }
    }

    public void empCustEditable() {
        activity.showEmpCustomerDialog(empCustId, null, true);
    }

    @Override
    public Object getEntity(int request) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment from the activity's fragment manager. Any exception, such as one
        // from committing after the activity saved its state, is ignored so destruction carries
        // on.
        try {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.detach(instance);
            ft.remove(instance);
            ft.commit();
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        Utils.hideProgress(activity);
        // The reply is used only when handleResponse returns true; otherwise nothing below runs,
        // and after a failed first load the tabs stay unbuilt.
        if (Utils.handleResponse(this, error, response, activity, false, true, true, requestCode, false, null)) {
            GetEmpCustomerResponse response_ = (GetEmpCustomerResponse) response;
            // The first reply builds the tabs once. A later reply replaces the customer and
            // updates only the header title, because the pager already exists.
            if (empCustomer == null) {
                empCustomer = response_;
                // The id comes from the argument and is copied onto the reply object.
                empCustomer.setId(empCustId);
                setUpViewPager();
            } else {
                empCustomer = response_;
                activity.visibleHeaderIcon(empCustPagerAdapter.getCurrentFragment(), empCustomer != null ? empCustomer.getName() : null, false);
            }

        }
    }

    @Override
    public void process(int requestCode) {
        // The progress shown here is hidden at the top of onResponse for every reply, success or
        // failure.
        Utils.showProgress(Utils.getLocaleValue(activity,getResources().getString(R.string.loading)),false, activity);
        TrackAPIManager.getInstance().getEmpCustomer(instance, app.getCurrentUser(), empCustId, requestCode);
    }

}
