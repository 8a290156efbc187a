/*
 * Backs a route ViewPager whose pages are chosen by name. The fragments list holds class-name
 * strings, and getItem builds a new map, stoppage or user fragment for the matching name. Each
 * page gets the same route response and success callback. Titles give the page labels, and the tab
 * count is fixed from the size of titles at construction. setPrimaryItem tracks the visible page
 * as a GenericFragment for getCurrentFragment.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.RouteMapFragment;
import com.cyrobex.track.fragment.RouteStoppageFragment;
import com.cyrobex.track.fragment.RouteUserFragment;
import com.cyrobex.track.response.RouteGetResponse;

import java.util.ArrayList;
import java.util.List;

public class RoutePagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles = new ArrayList<>();
    private List<String> fragments = new ArrayList<>();
    /**
     * Fixed at construction, so later changes to the titles list do not change the count.
     */
    private int NumbOfTabs;
    private RouteGetResponse routeGetResponse;
    private OnSuccess onSuccess;
    private GenericFragment mCurrentFragment;


    public RoutePagerAdapter(FragmentManager fm, List<String> titles, List<String>fragments, RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        super(fm);
        this.titles = titles;
        this.NumbOfTabs = titles.size();
        this.routeGetResponse = routeGetResponse;
        this.fragments = fragments;
        this.onSuccess = onSuccess;
    }
    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    @Override
    public Fragment getItem(int position) {

        // Names are matched ignoring case, so "routemapfragment" also selects RouteMapFragment;
        // each call creates a fresh instance.
        if(fragments.get(position).equalsIgnoreCase("RouteMapFragment")) return RouteMapFragment.newInstance(routeGetResponse, onSuccess
        );
        else if(fragments.get(position).equalsIgnoreCase("RouteStoppageFragment")) return RouteStoppageFragment.newInstance(this.routeGetResponse,onSuccess);
        else if(fragments.get(position).equalsIgnoreCase("RouteUserFragment")) return RouteUserFragment.newInstance(this.routeGetResponse,onSuccess);
        // A name matching none of the three yields null.
        return null;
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
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page reports POSITION_NONE, so notifyDataSetChanged recreates all pages through
        // getItem.
        return PagerAdapter.POSITION_NONE;
    }

    /**
     * The empty body skips the superclass restore of saved fragment state.
     */
    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {}

}
