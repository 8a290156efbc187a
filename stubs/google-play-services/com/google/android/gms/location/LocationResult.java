// Stand-in for fused location's com.google.android.gms.location.LocationResult (Google Play services can't run here).
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

/** Locations delivered together, oldest first. */
public final class LocationResult {
    private final List<Location> locations;

    private LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(Collections.unmodifiableList(locations));
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The newest location, or null. */
    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
