/*
 * A circle shape fixed at construction: centre and radius are set once and only read afterwards,
 * through the two getters.
 */
package com.cyrobex.track.model;

/**
 * A circular geofence: centre and radius in metres.
 */
public class GeoTargetCircle {

    private MapCoordinate center;
    private float radius;

    public GeoTargetCircle(MapCoordinate center, float radius) {
        this.center = center;
        this.radius = radius;
    }

    public MapCoordinate getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }
}
