package com.cyrobex.track.helper;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Orders the corners of a geofence so they draw a simple polygon: the convex hull of the points
 * (longitude as x, latitude as y), counter-clockwise. Points inside the hull are dropped.
 */
public class ConvexHullSorting {

    /** Returns the hull of the points in counter-clockwise order (monotone chain). */
    public List<LatLng> convexHullSorting(List<LatLng> points) {
        List<LatLng> sorted = new ArrayList<>(points);
        if (sorted.size() < 3) {
            return sorted;
        }
        Collections.sort(sorted, new Comparator<LatLng>() {
            @Override
            public int compare(LatLng a, LatLng b) {
                int byX = Double.compare(a.longitude, b.longitude);
                return byX != 0 ? byX : Double.compare(a.latitude, b.latitude);
            }
        });
        int n = sorted.size();
        LatLng[] hull = new LatLng[2 * n];
        int k = 0;
        // Lower hull, then upper hull; a point is kept only where the chain turns left.
        for (int i = 0; i < n; i++) {
            while (k >= 2 && cross(hull[k - 2], hull[k - 1], sorted.get(i)) <= 0) {
                k--;
            }
            hull[k++] = sorted.get(i);
        }
        for (int i = n - 2, lower = k + 1; i >= 0; i--) {
            while (k >= lower && cross(hull[k - 2], hull[k - 1], sorted.get(i)) <= 0) {
                k--;
            }
            hull[k++] = sorted.get(i);
        }
        // The last point repeats the first.
        List<LatLng> result = new ArrayList<>();
        for (int i = 0; i < k - 1; i++) {
            result.add(hull[i]);
        }
        return result;
    }

    private static double cross(LatLng o, LatLng a, LatLng b) {
        return (a.longitude - o.longitude) * (b.latitude - o.latitude)
                - (a.latitude - o.latitude) * (b.longitude - o.longitude);
    }
}
