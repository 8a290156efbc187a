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
 * One task list page per status. The pages are built once here and reused, so refreshAll can reach
 * all of them.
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
        // Returns the same pre-built instance every time. It is not a new fragment.
        Fragment fragment = fragments.get(position);
        return fragment;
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
        // Every page is dropped on notifyDataSetChanged, and getItem then hands the same instances
        // back.
        return POSITION_NONE;
    }

    /**
     * Saved page state is ignored. The pages are the instances built in the constructor.
     */
    @Override
    public void restoreState(Parcelable parcelable, ClassLoader classLoader)
    {

    }
}
