/*
 * Backs a device detail tab pager. Tab i takes its title from titles[i], and its page is built
 * from the name at fragments[i], matched ignoring case against a fixed set of asset screen names.
 * The pager calls getItem only for pages it holds no saved state for. Each time a page becomes
 * primary, setPrimaryItem records it so getCurrentFragment can hand it to callers.
 */
package com.cyrobex.track.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.asset.AssetAlertFragment;
import com.cyrobex.track.fragment.asset.AssetAttendanceFrag;
import com.cyrobex.track.fragment.asset.AssetFeedFragment;
import com.cyrobex.track.fragment.asset.AssetHistoryFragment;
import com.cyrobex.track.fragment.asset.AssetLeaveDetailFragment;
import com.cyrobex.track.fragment.asset.AssetLeaveFragment;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.fragment.asset.AssetRouteFragment;
import com.cyrobex.track.fragment.asset.AssetSettingFragment;
import com.cyrobex.track.fragment.asset.AssetTripFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixed at construction from titles.size(); the fragments list needs at least that many
     * entries or getItem throws an index error, and later changes to titles do not change the
     * count.
     */
    private int NumbOfTabs;
    private List<String> titles = new ArrayList<>();
    private List<String> fragments = new ArrayList<>();
    private GenericFragment mCurrentFragment;

    public DeviceDetailPagerAdapter(FragmentManager fm, List<String> titles, List<String> fragments) {
        super(fm);
        this.titles = titles;
        this.NumbOfTabs = titles.size();
        this.fragments = fragments;
    }

    /**
     * Null until the pager first calls setPrimaryItem.
     */
    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment = null;
        // A name outside this chain yields null. "EmployeeFeedsFragment" maps to AssetFeedFragment
        // and "AssetAttendanceFragment" to AssetAttendanceFrag, so the names do not always match
        // class names.
        if (fragments.get(position).equalsIgnoreCase("AssetLiveFragment")) {
            fragment = new AssetLiveFragment();
        }else if (fragments.get(position).equalsIgnoreCase("AssetHistoryFragment")){
            fragment = new AssetHistoryFragment();
        }else if(fragments.get(position).equalsIgnoreCase("AssetTripFragment")){
            fragment = new AssetTripFragment();
        }else if (fragments.get(position).equalsIgnoreCase("AssetAttendanceFragment")){
            fragment = new AssetAttendanceFrag();
        }else if (fragments.get(position).equalsIgnoreCase("AssetLeaveFragment")){
            fragment = new AssetLeaveFragment();
        }else if (fragments.get(position).equalsIgnoreCase("AssetLeaveDetailFragment")){
            fragment = new AssetLeaveDetailFragment();
        }else if (fragments.get(position).equalsIgnoreCase("EmployeeFeedsFragment")){
            fragment = new AssetFeedFragment();
        }else if (fragments.get(position).equalsIgnoreCase("AssetAlertFragment")){
            fragment = new AssetAlertFragment();
        }else if (fragments.get(position).equalsIgnoreCase("AssetSettingFragment")){
            fragment = new AssetSettingFragment();
        }else if (fragments.get(position).equalsIgnoreCase("DocumentListFragment")){
            fragment = new DocumentListFragment();
        }else if (fragments.get(position).equalsIgnoreCase("AssetRouteFragment")){
            fragment = new AssetRouteFragment();
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The unchecked cast requires every page built in getItem to extend GenericFragment; the
        // current page is recorded before the superclass handles the primary change.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
