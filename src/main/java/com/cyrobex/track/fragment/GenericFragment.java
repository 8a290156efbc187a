/*
 * Base fragment that sets up shared state in onCreateView: it caches the display metrics, the
 * application and the host activity, then calls the subclass's init and buildViews in that order.
 * It then tints the root view and runs refresh if the fragment is attached. refresh hides the
 * keyboard, then calls refreshFragment when the host reports loaded and handleMemory otherwise.
 * Subclasses must assign rootView in init, because buildViews lookups, the background tint and
 * findViewById all read it.
 */
package com.cyrobex.track.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.views.TrackOlapActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class GenericFragment extends Fragment implements View.OnClickListener, PermissionReceiver {
    protected TrackApplication app;
    protected GenericFragment self;
    protected View rootView;
    protected BaseActivity activity;

    /**
     * Set by an unchecked cast, so a host that is not a TrackOlapActivity throws
     * ClassCastException in onCreateView.
     */
    TrackOlapActivity trackActivity;
    /**
     * Keyed by request type, so subclasses can stash the entity a pending request needs.
     */
    protected Map<Integer, Object> data = new HashMap<>();

    public abstract void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void buildViews();

    /**
     * Static, so every fragment's onCreateView overwrites the same shared value.
     */
    public static DisplayMetrics dm;

    protected String title;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        self = this;
        dm = getResources().getDisplayMetrics();
        app = (TrackApplication) getActivity().getApplication();
        // activity stays null for hosts that are not BaseActivity, and hideKeyboard then does
        // nothing.
        if (getActivity() instanceof BaseActivity) {
            activity = (BaseActivity) getActivity();
        }
        trackActivity = (TrackOlapActivity) getActivity();
        // init must set rootView before buildViews looks up its children.
        init(inflater, container, savedInstanceState);
        buildViews();
        if (rootView != null) {
            rootView.setBackgroundColor(app.background);
        }
        if (isAvailable()) {
            refresh();
        }
        return rootView;
    }

    public void refresh() {
        hideKeyboard();
        if (isAvailable()) {
            if (trackActivity.loaded()) {
                refreshFragment();
            } else {
                trackActivity.handleMemory();
            }
        }
    }

    protected abstract void refreshFragment();

    @Override
    public void onClick(View v) {

    }

    /**
     * Needs rootView to be set, so it throws NullPointerException if called before init.
     */
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Returns null if there is no root or no such view, and routes clicks to onClick, which does
     * nothing unless overridden.
     */
    public View findViewByIdOnClick(int id) {
        View v = null;
        if (rootView != null) {
            v = rootView.findViewById(id);
            if (v != null) {
                v.setOnClickListener(this);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void hideKeyboard() {
        if (activity != null && activity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onPermissionReceived(int requestCode) {

    }

    public void onLogOut(int type) {
        trackActivity.logout();
    }

    /**
     * Only true while the fragment is attached and the host was captured, which guards every call
     * to trackActivity.
     */
    public boolean isAvailable() {
        return isAdded() && trackActivity != null;
    }

}
