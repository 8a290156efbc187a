/*
 * Wraps one list of MapCoordinate values read through a getter; the list has no initializer, so it
 * may be null.
 */
package com.cyrobex.track.model;

import java.util.List;

public class PlacePolygon {

    private List<MapCoordinate> coordinate;

    public List<MapCoordinate> getCoordinate() {
        return coordinate;
    }
}
