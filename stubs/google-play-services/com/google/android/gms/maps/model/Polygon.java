// Stand-in for Google Maps' com.google.android.gms.maps.model.Polygon (Google Play services can't run here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polygon kept in its GoogleMap's polygon list. */
public final class Polygon extends MapShape {
    private List<LatLng> points;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;

    /** Made by GoogleMap.addPolygon. */
    public Polygon(List<Polygon> owner, String id, PolygonOptions options) {
        super(owner, id);
        points = new ArrayList<>(options.points);
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
        fillColor = options.fillColor;
    }

    /** A copy of the outline's points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getFillColor() {
        return fillColor;
    }
}
