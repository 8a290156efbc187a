package com.cyrobex.track.model;

/**
 * A location form value as sent to the server: latitude and longitude.
 */
public class GeoLatLng {

    private double lat;
    private double lng;

    public GeoLatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
