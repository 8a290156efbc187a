package com.cyrobex.track.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Map fragment whose view is wrapped in a TouchableWrapper, so touches on the map reach
 * updateListener.
 */
public class TouchableCustomMap extends SupportMapFragment {
    TouchableWrapper.UpdateListener updateListener;

    public View mOriginalContentView;
    public TouchableWrapper mTouchView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState); // Save a reference to the fragment view.
        mTouchView = new TouchableWrapper(getActivity()); // Create a new TouchableWrapper layout.
        mTouchView.addView(mOriginalContentView); // Add the fragment view to the TouchableWrapper.
        mTouchView.setUpdateListener(updateListener);
        return mTouchView; // Return the TouchableWrapper with nested MapView as the new content view.
    }

    /**
     * The listener is stored here and passed to the wrapper in onCreateView. A fragment built with
     * the plain constructor has no listener.
     */
    public static TouchableCustomMap newInstance(TouchableWrapper.UpdateListener updateListener) {

        TouchableCustomMap fragment = new TouchableCustomMap();
        fragment.updateListener = updateListener;
        return fragment;
    }
    @Override
    public View getView() {
        return mOriginalContentView; // Return the fragment view (not the TouchableWrapper).
    }

}
