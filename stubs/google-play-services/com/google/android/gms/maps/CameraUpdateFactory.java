// Stand-in for Google Maps' com.google.android.gms.maps.CameraUpdateFactory (Google Play services can't run here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Makes camera moves; a bounds move picks the largest zoom at which the box fits inside the padding. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Any factory method works here at any time, while the real factory throws until the maps
     * library is initialized, for instance once a map is ready.
     */
    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate((current, size) -> new CameraPosition(target, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate((current, size) -> new CameraPosition(target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate((current, size) -> position);
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate((current, size) -> new CameraPosition(current.target, zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomBy(final float amount) {
        return new CameraUpdate((current, size) -> new CameraPosition(current.target, current.zoom + amount, current.tilt, current.bearing));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1f);
    }

    /** Fits the box in the map with padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        // Before layout this stub fits the box into a default 360 x 640 dp area (see
        // GoogleMap.size), where the real map throws IllegalStateException.
        return new CameraUpdate((current, size) -> fit(bounds, size.width, size.height, padding, size.density));
    }

    /** Fits the box in a width x height pixel area with padding pixels on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate((current, size) -> fit(bounds, width, height, padding, size.density));
    }

    private static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = Projection.worldX(bounds.southwest.longitude);
        double east = Projection.worldX(bounds.northeast.longitude);
        if (east < west) {
            east += 1d;
        }
        double north = Projection.worldY(bounds.northeast.latitude);
        double south = Projection.worldY(bounds.southwest.latitude);
        double tile = Projection.TILE_DP * density;
        double zoomX = east - west > 0 ? log2(Math.max(1, width - 2 * padding) / ((east - west) * tile)) : Projection.MAX_ZOOM;
        double zoomY = south - north > 0 ? log2(Math.max(1, height - 2 * padding) / ((south - north) * tile)) : Projection.MAX_ZOOM;
        float zoom = (float) Math.max(Projection.MIN_ZOOM, Math.min(Projection.MAX_ZOOM, Math.min(zoomX, zoomY)));
        LatLng center = new LatLng(Projection.latitude((north + south) / 2d), Projection.longitude((west + east) / 2d));
        return new CameraPosition(center, zoom, 0f, 0f);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2d);
    }
}
