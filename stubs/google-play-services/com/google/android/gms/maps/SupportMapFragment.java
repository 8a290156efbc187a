// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (Google Play services can't run here): a plain view and a GoogleMap that keeps its contents.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** Shows a plain grey area; getMapAsync hands the callback this fragment's GoogleMap on the main thread. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private View mapView;

    public static SupportMapFragment newInstance() {
        return new SupportMapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.rgb(0xe5, 0xe3, 0xdf));
        mapView = view;
        if (map != null) {
            map.setView(view);
        }
        return view;
    }

    /** Calls back with the map on the next main-thread turn. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(getMap()));
    }

    /** The map; the same one for every call. */
    public GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(mapView);
        }
        return map;
    }
}
