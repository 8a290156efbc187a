/*
 * Backs a settings tab pager in which each KeyValue supplies both a page, chosen by matching its
 * key ignoring case, and the tab title, taken from its value. The leave and non-working pages
 * receive the OnStoreLeaveData callback given to the constructor. Because getItemPosition answers
 * POSITION_NONE and restoreState is empty, every notifyDataSetChanged rebuilds all pages through
 * getItem, and no saved page state is restored.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.api.listeners.OnStoreLeaveData;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.employee.AccountSettingsFragment;
import com.cyrobex.track.fragment.employee.EmpGeneralSettingFragment;
import com.cyrobex.track.fragment.employee.EmpLeaveHolidayFragment;
import com.cyrobex.track.fragment.employee.EmpNonWorkingDaysFragment;
import com.cyrobex.track.fragment.employee.EmpTagListFragment;
import com.cyrobex.track.fragment.employee.EmpWorkingShiftFragment;
import com.cyrobex.track.fragment.employee.ExpPaymentTypeFragment;
import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class EmpSettingPagerAdapter extends FragmentStatePagerAdapter {
    private List<KeyValue> keyValues = new ArrayList<>();
    private GenericFragment mCurrentFragment;
    /**
     * Passed only to the LEAVE and NON_WORKING pages, and both get the same instance.
     */
    private OnStoreLeaveData onStoreLeaveData;

    public EmpSettingPagerAdapter(FragmentManager fm, List<KeyValue> keyValues, OnStoreLeaveData onStoreLeaveData) {
        super(fm);
        this.keyValues = keyValues;
        this.onStoreLeaveData = onStoreLeaveData;
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Unknown keys yield null. DOCUMENT and PAYMENT build the same fragment type and differ
        // only in the key passed to it.
        if (keyValues.get(position).getKey().equalsIgnoreCase("GENERAL")) {
            fragment = EmpGeneralSettingFragment.newInstance();
        } else if (keyValues.get(position).getKey().equalsIgnoreCase("LEAVE")) {
            fragment = EmpLeaveHolidayFragment.newInstance(onStoreLeaveData);
        } else if (keyValues.get(position).getKey().equalsIgnoreCase("NON_WORKING")) {
            fragment = EmpNonWorkingDaysFragment.newInstance(onStoreLeaveData);
        } else if (keyValues.get(position).getKey().equalsIgnoreCase("TAG")) {
            fragment = EmpTagListFragment.newInstance();
        } else if (keyValues.get(position).getKey().equalsIgnoreCase("SHIFT")) {
            fragment = EmpWorkingShiftFragment.newInstance();
        } else if (keyValues.get(position).getKey().equalsIgnoreCase("DOCUMENT")){
            fragment = ExpPaymentTypeFragment.newInstance(keyValues.get(position).getKey());
        } else if (keyValues.get(position).getKey().equalsIgnoreCase("PAYMENT")) {
            fragment = ExpPaymentTypeFragment.newInstance(keyValues.get(position).getKey());
        } else if (keyValues.get(position).getKey().equalsIgnoreCase("ACCOUNT_SETTINGS")) {
            fragment = AccountSettingsFragment.newInstance();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from the value half of each KeyValue, so the shown label is independent of
        // the key used to pick the page.
        return keyValues.get(position).getValue();
    }

    @Override
    public int getCount() {
        // Read live from the list rather than fixed at construction, so adding a KeyValue and then
        // calling notifyDataSetChanged adds a tab.
        return keyValues.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Makes the pager discard every page on notifyDataSetChanged and rebuild it through
        // getItem.
        return POSITION_NONE;
    }

    /**
     * Left empty, so page state saved by the superclass is not restored.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader)
    {

    }
}
