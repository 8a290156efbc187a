/*
 * Pager adapter that builds one EmpExpenseListFragment per TrackStatus up front and uses each
 * status value as its tab title. It remembers the page set as primary and can refresh every page
 * at once. Saved state is ignored, and every page is reported as changed.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.employee.EmpExpenseFragment;
import com.cyrobex.track.fragment.employee.EmpExpenseListFragment;
import com.cyrobex.track.model.TrackStatus;

import java.util.ArrayList;
import java.util.List;

public class ExpenseAdapter extends FragmentStatePagerAdapter {

    private List<TrackStatus> header = new ArrayList<>();
    private GenericFragment mCurrentFragment;
    /**
     * Built once in the constructor, index-aligned with header.
     */
    private List<EmpExpenseListFragment> fragments = new ArrayList<>();


    public ExpenseAdapter(FragmentManager fragmentManager, List<TrackStatus> header, EmpExpenseFragment parentFragment) {
        super(fragmentManager);
        this.header = header;
        for (TrackStatus item : header) {
            // Each page gets its status key and the parent fragment.
            EmpExpenseListFragment frag = (EmpExpenseListFragment) EmpExpenseListFragment.newInstance(item.getKey(), parentFragment);
            fragments.add(frag);
        }
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Saved page state is ignored, so pages always come from the fragments list built in the
     * constructor.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // do nothing
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the prebuilt instance; an out-of-range position throws.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // Equals the fragments size, since the constructor adds one page per header entry.
        return header.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return header.get(position).getValue();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The page object must be a GenericFragment or the cast throws.
        if (getCurrentFragment() != object) {
            mCurrentFragment = (GenericFragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Refreshes every page, including ones not currently on screen.
     */
    public void refreshAll() {
        for (EmpExpenseListFragment item : fragments) {
            item.refresh();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged and
        // rebuild them.
        return POSITION_NONE;
    }

}
