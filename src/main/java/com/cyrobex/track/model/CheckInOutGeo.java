/*
 * Check-in and check-out locations, each a GeoData that stays null when absent, exposed read-only.
 */
package com.cyrobex.track.model;

public class CheckInOutGeo {

    private GeoData in, out;

    public GeoData getIn() {
        return in;
    }

    public GeoData getOut() {
        return out;
    }
}
