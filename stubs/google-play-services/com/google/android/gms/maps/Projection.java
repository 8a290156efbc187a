// Stand-in for Google Maps' com.google.android.gms.maps.Projection (Google Play services can't run here).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator between the map's pixels and the earth for the camera it was taken at: the world is
 * 256 dp wide at zoom 0 and doubles with each zoom level; bearing and tilt are not applied.
 */
public final class Projection {
    static final double TILE_DP = 256d;
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    /** A map view's size in pixels and its display density. */
    static final class Size {
        final int width;
        final int height;
        final float density;

        Size(int width, int height, float density) {
            this.width = width;
            this.height = height;
            this.density = density;
        }
    }

    private final CameraPosition camera;
    private final Size size;

    Projection(CameraPosition camera, Size size) {
        this.camera = camera;
        this.size = size;
    }

    /** Longitude as a fraction of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180d) / 360d;
    }

    /** Latitude as a fraction of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5d - Math.log((1d + sin) / (1d - sin)) / (4d * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360d - 180d;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * worldY))));
    }

    private double worldPixels() {
        return TILE_DP * size.density * Math.pow(2d, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double scale = worldPixels();
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        if (dx > 0.5d) {
            dx -= 1d;
        } else if (dx < -0.5d) {
            dx += 1d;
        }
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(size.width / 2d + dx * scale), (int) Math.round(size.height / 2d + dy * scale));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = worldPixels();
        double x = worldX(camera.target.longitude) + (point.x - size.width / 2d) / scale;
        double y = worldY(camera.target.latitude) + (point.y - size.height / 2d) / scale;
        return new LatLng(latitude(Math.max(0d, Math.min(1d, y))), longitude(x));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, size.height));
        LatLng nearRight = fromScreenLocation(new Point(size.width, size.height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(size.width, 0));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
