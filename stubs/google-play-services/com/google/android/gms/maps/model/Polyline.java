// Stand-in for Google Maps' com.google.android.gms.maps.model.Polyline (Google Play services can't run here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line kept in its GoogleMap's polyline list. */
public final class Polyline extends MapShape {
    private List<LatLng> points;
    private int color;
    private float width;
    private final boolean geodesic;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(List<Polyline> owner, String id, PolylineOptions options) {
        super(owner, id);
        points = new ArrayList<>(options.points);
        color = options.color;
        width = options.width;
        geodesic = options.geodesic;
    }

    /** A copy of the points. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
