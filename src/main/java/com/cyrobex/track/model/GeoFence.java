/*
 * Pairs a Bounds value with a GeoData; both are null unless set from outside the class.
 */
package com.cyrobex.track.model;

public class GeoFence {
   private Bounds bound;
    private GeoData geoData;
    public Bounds getBound() {
        return bound;
    }

    public GeoData getGeoData() {
        return geoData;
    }
}
