package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.employee.EmpTaskFragment;
import com.cyrobex.track.fragment.employee.EmpTaskListFragment;
import com.cyrobex.track.model.TrackStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * One task list page per status. The latest instance of each page is kept here, so refreshAll can
 * reach all of them.
 */
public class EmpTaskListAdapter extends FragmentStatePagerAdapter {
    private List<TrackStatus> header = new ArrayList<>();
    private GenericFragment mCurrentFragment;
    private EmpTaskFragment taskFragment;
    private List<EmpTaskListFragment> fragments = new ArrayList<>();


    public EmpTaskListAdapter(FragmentManager fm, List<TrackStatus> header, EmpTaskFragment taskFragment) {
        super(fm);
        this.header = header;
        for(TrackStatus t : header){
            // Each page gets its status key and the parent task fragment.
            fragments.add((EmpTaskListFragment) EmpTaskListFragment.newInstance(t.getKey(), taskFragment));
        }
        this.taskFragment = taskFragment;
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new instance each time and keeps it in the list in place of the old one.
        fragments.set(position, (EmpTaskListFragment) EmpTaskListFragment.newInstance(header.get(position).getKey(), taskFragment));
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return header.get(position).getValue();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
    @Override
    public int getCount() {
        return header.size();
    }

    /**
     * Calls refresh on every page, whether or not it is currently shown.
     */
    public void refreshAll(){
        for(EmpTaskListFragment f : fragments){
            f.refresh();
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is dropped on notifyDataSetChanged, and getItem then builds new instances.
        return POSITION_NONE;
    }

    /**
     * Saved page state is ignored. The pages are the instances built by this adapter.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader)
    {

    }
}
