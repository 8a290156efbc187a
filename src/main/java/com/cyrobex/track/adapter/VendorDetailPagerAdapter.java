/*
 * Supplies the pages of a vendor detail pager: each tab in the list picks a fragment type by its
 * key and gives a page title by its value. The adapter also keeps the fragment the pager last
 * reported as primary, so callers can reach the page on screen through getCurrentFragment.
 */
package com.cyrobex.track.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.vendor.VendorAttendanceFragment;
import com.cyrobex.track.fragment.vendor.VendorCustomerFragment;
import com.cyrobex.track.fragment.vendor.VendorDetailFragment;
import com.cyrobex.track.fragment.vendor.VendorDocumentFragment;
import com.cyrobex.track.fragment.vendor.VendorGatePassFragment;
import com.cyrobex.track.fragment.vendor.VendorHistoryFragment;
import com.cyrobex.track.fragment.vendor.VendorReviewFragment;
import com.cyrobex.track.model.vendor.VendorDetailTabs;

import java.util.ArrayList;
import java.util.List;

public class VendorDetailPagerAdapter extends FragmentStatePagerAdapter {
    private List<VendorDetailTabs> tabs = new ArrayList<VendorDetailTabs>();
    /**
     * Taken from the list size once in the constructor, so later changes to the list do not change
     * the page count.
     */
    private int NumbOfTabs;
    /**
     * Set in setPrimaryItem; null until the pager first reports a primary page.
     */
    private GenericFragment mCurrentFragment;

    public VendorDetailPagerAdapter(FragmentManager fm, List<VendorDetailTabs> tabs) {
        super(fm);
        this.tabs = tabs;
        this.NumbOfTabs = tabs.size();
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {

        // Keys are matched exactly and case-sensitively, and a key outside the seven listed yields
        // null, so every tab key must be one of them. Each fragment receives its own position.
        return tabs.get(position).getKey().equals("DETAIL") ? new VendorDetailFragment(position) : tabs.get(position).getKey().equals("GATEPASS") ? new VendorGatePassFragment(position)
                : tabs.get(position).getKey().equals("ATTENDANCE") ? new VendorAttendanceFragment(position) : tabs.get(position).getKey().equals("REVIEW") ? new VendorReviewFragment(position)
                : tabs.get(position).getKey().equals("HISTORY") ? new VendorHistoryFragment(position) : tabs.get(position).getKey().equals("DOCUMENT") ? new VendorDocumentFragment(position) :
                tabs.get(position).getKey().equals("CUSTOMER") ? new VendorCustomerFragment(position) : null;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getValue();
    }


    @Override
    public int getCount() {
        return this.NumbOfTabs;
    }


    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page object is cast to GenericFragment, so each fragment created in getItem must
        // be one; the stored reference changes only when the primary page changes.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
