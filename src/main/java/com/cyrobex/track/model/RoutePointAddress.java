/*
 * Pairs an icon string with a GeoData value, both exposed through getters only.
 */
package com.cyrobex.track.model;

public class RoutePointAddress {

    private String icon;
    private GeoData geo;

    public GeoData getGeo() {
        return geo;
    }

    public String getIcon() {
        return icon;
    }
}
