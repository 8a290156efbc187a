/*
 * Hosts the employee settings screen as a scrollable row of eight tabs over a ViewPager, coloured
 * from the app's header config. buildViews must run first: it fills tabs, whose keys and positions
 * drive both headerIcon and onClick. headerIcon shows or hides the activity's header add icon on
 * each page change. onClick opens the create dialog that matches the tab on screen. Child
 * fragments hand back their loaded leave and non-working-day lists through the OnStoreLeaveData
 * setters, and the leave/holiday form is built from those lists.
 */
package com.cyrobex.track.fragment.employee;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.EmpSettingPagerAdapter;
import com.cyrobex.track.api.listeners.OnStoreLeaveData;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.dialog.CreateTagDialog;
import com.cyrobex.track.dialog.EmpWorkingShiftDialog;
import com.cyrobex.track.dialog.ExpPaymentTypeDialog;
import com.cyrobex.track.dialog.LeaveHolidayCreateDialog;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.LeaveHoliday;
import com.cyrobex.track.response.LeaveHolidayListResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Host of the employee settings channel: one tab per settings area, in the order the pager
 * adapter knows. It keeps the last leave and non-working-day lists, whose headers the create
 * dialog draws its form from, and serves the header's add action for the tab on screen.
 */
public class EmpSettingsFragment extends GenericFragment implements OnStoreLeaveData {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private EmpSettingPagerAdapter empSettingPagerAdapter;
    /**
     * Each entry's key is what headerIcon and onClick compare against, and its index is the pager
     * position, so reordering the adds below changes which key a page gets.
     */
    private List<KeyValue> tabs = new ArrayList<>();
    /**
     * Both stay null until the matching child list reports its data, and while null
     * showCreateLeaveHolidayDialog opens nothing.
     */
    private LeaveHolidayListResponse leaveData, nonWorkingData;

    /**
     * Refreshes the tab on screen after a create dialog that marks the lists for refresh closes.
     */
    private final DialogInterface.OnDismissListener refreshOnDismiss = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Constants.REFRESH_DATA is a shared static flag that the dialog sets. The current
            // fragment can be null before the pager has set its primary item.
            if (Constants.REFRESH_DATA && empSettingPagerAdapter != null && empSettingPagerAdapter.getCurrentFragment() != null) {
                empSettingPagerAdapter.getCurrentFragment().refresh();
            }
        }
    };

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_settings, container, false);
    }

    @Override
    public void buildViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Clearing keeps a second buildViews call from leaving sixteen tabs instead of eight.
        tabs.clear();
        tabs.add(new KeyValue("GENERAL", Utils.getLocaleValue(activity, getResources().getString(R.string.general))));
        tabs.add(new KeyValue("LEAVE", Utils.getLocaleValue(activity, getResources().getString(R.string.leave_holidays))));
        tabs.add(new KeyValue("NON_WORKING", Utils.getLocaleValue(activity, getResources().getString(R.string.non_working_days))));
        tabs.add(new KeyValue("TAG", Utils.getLocaleValue(activity, getResources().getString(R.string.tags))));
        tabs.add(new KeyValue("SHIFT", Utils.getLocaleValue(activity, getResources().getString(R.string.working_shift))));
        tabs.add(new KeyValue("DOCUMENT", Utils.getLocaleValue(activity, getResources().getString(R.string.document_type))));
        tabs.add(new KeyValue("PAYMENT", Utils.getLocaleValue(activity, getResources().getString(R.string.payment_type))));
        tabs.add(new KeyValue("ACCOUNT_SETTINGS", Utils.getLocaleValue(activity, getResources().getString(R.string.account_settings))));

        // This fragment is passed as the adapter's third argument; it implements OnStoreLeaveData.
        empSettingPagerAdapter = new EmpSettingPagerAdapter(getChildFragmentManager(), tabs, this);
        viewPager.setAdapter(empSettingPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The colours are strings, and Color.parseColor throws IllegalArgumentException on one it
        // cannot parse, which would stop buildViews here.
        String title = app.getConfig().getUi().getColors().getHeader().getTitle();
        tabLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        // Unselected tabs use the title colour at alpha 200 of 255, and the selected tab uses it
        // fully opaque.
        tabLayout.setTabTextColors(Utils.setAlpha(title, 200, activity), Color.parseColor(title));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(title));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                hideKeyboard();
                headerIcon(position);
            }
        });
        // The page listener fires only on a change, so the first page (GENERAL) gets its header
        // state by hand.
        headerIcon(0);
    }

    /**
     * Shows the header's add icon on the tabs that create something, when the user may.
     */
    private void headerIcon(int position) {
        String key = tabs.get(position).getKey();
        // A title of 0 means the tab has no add action. GENERAL and ACCOUNT_SETTINGS fall through
        // with 0, so their icon is hidden.
        int permission = 0, title = 0;
        boolean visible = true;
        if (key.equals("LEAVE")) {
            title = R.string.create;
            // LEAVE shows the icon when either the leave-add or the holiday-add permission is
            // visible.
            visible = Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_leave_add)) == View.VISIBLE
                    || Utils.getPermissionVisibility(activity, getResources().getString(R.string.org_setting_holiday_add)) == View.VISIBLE;
        } else if (key.equals("NON_WORKING")) {
            title = R.string.create;
            permission = R.string.org_setting_non_working_add;
        } else if (key.equals("TAG")) {
            title = R.string.craete_tag;
            permission = R.string.org_setting_tag_add;
        } else if (key.equals("SHIFT")) {
            // SHIFT sets no permission, so visible stays true and its icon always shows.
            title = R.string.add_working_shift;
        } else if (key.equals("DOCUMENT")) {
            title = R.string.create_document_type;
            permission = R.string.document_type_add;
        } else if (key.equals("PAYMENT")) {
            title = R.string.create_exp_payment_type;
            permission = R.string.expense_payment_type_create;
        }
        // For example, on TAG without the tag-add permission, visible becomes false and the else
        // branch hides the icon.
        if (permission != 0) {
            visible = Utils.getPermissionVisibility(activity, getResources().getString(permission)) == View.VISIBLE;
        }
        if (title != 0 && visible) {
            activity.createIconVisibility(Utils.getLocaleValue(activity, getResources().getString(title)));
        } else {
            // The icon is looked up in the activity's layout; the null check covers a layout
            // without it.
            View add = activity.findViewById(R.id.iv_header_add);
            if (add != null) {
                add.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The header's add icon: opens the create dialog of the tab on screen.
     */
    @Override
    public void onClick(View v) {
        // The adapter is null until buildViews has run, and tabs is empty then too.
        if (empSettingPagerAdapter == null) {
            return;
        }
        GenericFragment fragment = empSettingPagerAdapter.getCurrentFragment();
        String key = tabs.get(viewPager.getCurrentItem()).getKey();
        // Both tabs share one form; showCreateLeaveHolidayDialog picks which list feeds it from
        // the current fragment's type.
        if (key.equals("LEAVE") || key.equals("NON_WORKING")) {
            showCreateLeaveHolidayDialog("CREATE", null);
        } else if (key.equals("TAG") && fragment instanceof EmpTagListFragment) {
            new CreateTagDialog(activity, null, (EmpTagListFragment) fragment).show();
        } else if (key.equals("SHIFT")) {
            // These dialogs get refreshOnDismiss, because unlike the tag and leave dialogs they
            // are not handed the fragment to refresh.
            showRefreshing(new EmpWorkingShiftDialog(activity, null, true));
        } else if (key.equals("DOCUMENT") || key.equals("PAYMENT")) {
            // The tab key is passed so one dialog class serves both DOCUMENT and PAYMENT types.
            showRefreshing(new ExpPaymentTypeDialog(activity, null, key));
        }
    }

    private void showRefreshing(Dialog dialog) {
        dialog.setOnDismissListener(refreshOnDismiss);
        dialog.show();
    }

    /**
     * Opens the leave/holiday or non-working-day form of the tab on screen, "CREATE" with no item
     * or "UPDATE" with the row tapped. It needs that tab's list to have loaded.
     */
    public void showCreateLeaveHolidayDialog(String action, LeaveHoliday item) {
        if (empSettingPagerAdapter == null) {
            return;
        }
        GenericFragment fragment = empSettingPagerAdapter.getCurrentFragment();
        // Any other current fragment gives null data, so no dialog opens.
        LeaveHolidayListResponse data = fragment instanceof EmpNonWorkingDaysFragment ? nonWorkingData
                : fragment instanceof EmpLeaveHolidayFragment ? leaveData : null;
        if (data != null) {
            new LeaveHolidayCreateDialog(activity, data, fragment, action, item).show();
        }
    }

    @Override
    public void leaveData(LeaveHolidayListResponse leaveHolidayListResponse) {
        leaveData = leaveHolidayListResponse;
    }

    @Override
    public void nonWorkingData(LeaveHolidayListResponse leaveHolidayListResponse) {
        nonWorkingData = leaveHolidayListResponse;
    }

    @Override
    protected void refreshFragment() {
        if (empSettingPagerAdapter != null && empSettingPagerAdapter.getCurrentFragment() != null) {
            empSettingPagerAdapter.getCurrentFragment().refresh();
        }
    }

    public Object getEntity(int position) {
        return null;
    }
}
