/*
 * An immutable latitude and longitude pair: both doubles are set in the constructor and never
 * change, as there are no setters.
 */
package com.cyrobex.track.model;

/**
 * A latitude and longitude pair.
 */
public class Coordinate {

    private double lat;
    private double lng;

    public Coordinate(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
