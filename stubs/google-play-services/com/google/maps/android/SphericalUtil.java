// Stand-in for android-maps-utils' com.google.maps.android.SphericalUtil (not served here): great-circle math on a sphere.
package com.google.maps.android;

import com.google.android.gms.maps.model.LatLng;

/** Geometry on a sphere of the earth's mean radius. */
public final class SphericalUtil {
    static final double EARTH_RADIUS = 6371009d;

    private SphericalUtil() {
    }

    /** The point reached going distance metres from 'from' on the initial heading (degrees clockwise from north). */
    public static LatLng computeOffset(LatLng from, double distance, double heading) {
        double angle = distance / EARTH_RADIUS;
        double bearing = Math.toRadians(heading);
        double lat1 = Math.toRadians(from.latitude);
        double lng1 = Math.toRadians(from.longitude);
        double sinLat2 = Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(bearing);
        double lat2 = Math.asin(Math.max(-1d, Math.min(1d, sinLat2)));
        double lng2 = lng1 + Math.atan2(Math.sin(bearing) * Math.sin(angle) * Math.cos(lat1), Math.cos(angle) - Math.sin(lat1) * sinLat2);
        return new LatLng(Math.toDegrees(lat2), Math.toDegrees(lng2));
    }
}
