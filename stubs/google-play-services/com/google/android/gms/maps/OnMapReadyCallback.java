// Stand-in for Google Maps' com.google.android.gms.maps.OnMapReadyCallback (Google Play services can't run here).
package com.google.android.gms.maps;

/** Receives the map once it can be used. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
