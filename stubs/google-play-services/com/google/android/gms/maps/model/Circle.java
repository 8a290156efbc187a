// Stand-in for Google Maps' com.google.android.gms.maps.model.Circle (Google Play services can't run here).
package com.google.android.gms.maps.model;

import java.util.List;

/** A circle kept in its GoogleMap's circle list. */
public final class Circle extends MapShape {
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private final int fillColor;

    /** Made by GoogleMap.addCircle. */
    public Circle(List<Circle> owner, String id, CircleOptions options) {
        super(owner, id);
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        fillColor = options.fillColor;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    /** Radius in metres. */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
