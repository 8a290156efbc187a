/*
 * Backs a tab pager of customer-related lists. Each page is built from a name in fragmentList and
 * gets the same empCustId through its newInstance factory. Because getItemPosition answers
 * POSITION_NONE and restoreState does nothing, every notifyDataSetChanged rebuilds all pages
 * through getItem, and saved page state is never brought back. setPrimaryItem keeps the visible
 * page for getCurrentFragment.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.UserListFragment;
import com.cyrobex.track.fragment.employee.CustomerNotesFragment;
import com.cyrobex.track.fragment.employee.CustomerTaskFragment;
import com.cyrobex.track.fragment.employee.OrderListFragment;
import com.cyrobex.track.fragment.employee.TicketListFragment;

import java.util.ArrayList;
import java.util.List;

public class EmpCustPagerAdapter extends FragmentStatePagerAdapter {
    private int NumbOfTabs;
    private List<String> titles = new ArrayList<>();
    private List<String> fragments = new ArrayList<>();
    private GenericFragment mCurrentFragment;
    /**
     * Passed unchanged to every page; the adapter never reads or alters it otherwise.
     */
    private String empCustId;

    public EmpCustPagerAdapter(FragmentManager fm, List<String> titles, List<String> fragmentList, String empCustId) {
        super(fm);
        this.titles = titles;
        this.NumbOfTabs = titles.size();
        this.empCustId = empCustId;
        this.fragments = fragmentList;
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Unknown names yield null. "TaskListFragment" builds a CustomerTaskFragment, not a class
        // of that name.
        if (fragments.get(position).equalsIgnoreCase("TicketListFragment")) {
            fragment = TicketListFragment.newInstance(empCustId);
        } else if (fragments.get(position).equalsIgnoreCase("OrderListFragment")) {
            fragment = OrderListFragment.newInstance(empCustId);
        } else if(fragments.get(position).equalsIgnoreCase("UserListFragment")) {
            fragment = UserListFragment.newInstance(empCustId);
        } else if (fragments.get(position).equalsIgnoreCase("CustomerNotesFragment")){
            fragment = CustomerNotesFragment.newInstance(empCustId);
        } else if (fragments.get(position).equalsIgnoreCase("DocumentListFragment")){
            fragment = DocumentListFragment.newInstance(empCustId);
        } else if (fragments.get(position).equalsIgnoreCase("TaskListFragment")){
            fragment = CustomerTaskFragment.newInstance(empCustId);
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
        if (getCurrentFragment() != object) {
            // Requires every page to extend GenericFragment, since the object is cast unchecked.
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as gone, so the pager drops it and asks getItem for a new
        // instance.
        return POSITION_NONE;
    }

    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader)
    {

    }
}
