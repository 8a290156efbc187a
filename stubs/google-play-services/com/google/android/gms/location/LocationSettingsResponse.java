// Stand-in for fused location's com.google.android.gms.location.LocationSettingsResponse (Google Play services can't run here).
package com.google.android.gms.location;

/** A passed settings check: which location providers are usable. */
public class LocationSettingsResponse {
    private final boolean gpsUsable;
    private final boolean networkUsable;

    LocationSettingsResponse(boolean gpsUsable, boolean networkUsable) {
        this.gpsUsable = gpsUsable;
        this.networkUsable = networkUsable;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }

    public boolean isNetworkLocationUsable() {
        return networkUsable;
    }
}
