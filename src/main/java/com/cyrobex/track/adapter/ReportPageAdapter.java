/*
 * Backs a ViewPager of report lists. The constructor builds one ReportListFragment per header
 * string up front, and getItem hands back those same instances. The header list supplies both page
 * titles and the page count. setPrimaryItem records the visible page for getCurrentFragment, and
 * refreshAll refreshes every page at once.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.ReportListFragment;
import com.cyrobex.track.fragment.ReportsFragment;

import java.util.ArrayList;
import java.util.List;

public class ReportPageAdapter extends FragmentStatePagerAdapter {
    private GenericFragment mCurrentFragment;
    /**
     * Holds the caller's list reference, not a copy; its size is the page count.
     */
    private List<String> header = new ArrayList<>();
    private List<ReportListFragment> fragments = new ArrayList<>();

    public ReportPageAdapter(FragmentManager fm, List<String> header,ReportsFragment reportsFragment) {
        super(fm);
        this.header = header;


        // Position i of fragments matches position i of header, which getItem and getPageTitle
        // rely on.
        for (String type :header) {
            fragments.add((ReportListFragment) ReportListFragment.newInstance(type,reportsFragment));
        }

    }
    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return header.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The field is reassigned only when the shown page changes, and the object is cast to
        // GenericFragment.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getCount() {
        return header.size();
    }
    public void refreshAll(){
        for (ReportListFragment fragment: fragments) {
            fragment.refresh();
        }
    }
    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
        // so pages are rebuilt.
        return PagerAdapter.POSITION_NONE;
    }
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}
}
