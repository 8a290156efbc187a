package com.cyrobex.track.model;

import java.util.List;

/**
 * A polygon geofence given by its corners.
 */
public class GeoTargetPolygon {

    private List<MapCoordinate> coordinate;

    public GeoTargetPolygon(List<MapCoordinate> coordinate) {
        this.coordinate = coordinate;
    }

    public List<MapCoordinate> getCoordinate() {
        return coordinate;
    }
}
