/*
 * Holds the arrival estimate, nearby location text, a current Coordinate, the route's Coordinate
 * list and its pickup RouteStop list. Both lists start empty and are returned uncopied.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class LiveRoute {
    private String estimateTimeArvl, nearLocation;
    /**
     * A single Coordinate with no initializer, so getGeoData can return null.
     */
    private Coordinate geoData;
    private List<Coordinate> coordinate = new ArrayList<>();
    private List<RouteStop> pickupStops = new ArrayList<>();

    public String getEstimateTimeArvl() {
        return estimateTimeArvl;
    }

    public Coordinate getGeoData() {
        return geoData;
    }

    public List<Coordinate> getCoordinate() {
        return coordinate;
    }

    public String getNearLocation() {
        return nearLocation;
    }

    public List<RouteStop> getPickupStops() {
        return pickupStops;
    }
}
