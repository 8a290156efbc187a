/*
 * Copies the two doubles out of a Google Maps LatLng at construction, so the object keeps no
 * reference to that LatLng.
 */
package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A point of a geofence or place shape.
 */
public class MapCoordinate {

    private double latitude;
    private double longitude;

    /**
     * A null latLng throws NullPointerException.
     */
    public MapCoordinate(LatLng latLng) {
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
