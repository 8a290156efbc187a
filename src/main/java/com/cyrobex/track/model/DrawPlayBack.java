/*
 * Holds one point to draw on the map: a LatLng position, a color int and the string sid, all
 * public and mutable.
 */
package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;

public class DrawPlayBack {
    public int color;
    public LatLng position;
    public String sid;

    /**
     * Takes position before color, which is not the field order; swapped arguments fail to compile
     * only because LatLng and int differ.
     */
    public DrawPlayBack(LatLng position, int color, String sid) {
        this.color = color;
        this.position = position;
        this.sid = sid;
    }
}
