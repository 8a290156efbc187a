// Stand-in for fused location's com.google.android.gms.location.LocationCallback (Google Play services can't run here).
package com.google.android.gms.location;

/** Receives the locations asked for by FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
