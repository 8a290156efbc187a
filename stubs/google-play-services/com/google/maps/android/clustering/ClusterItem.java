// Stand-in for android-maps-utils' com.google.maps.android.clustering.ClusterItem (not served here).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

/** Something ClusterManager places on the map. */
public interface ClusterItem {
    LatLng getPosition();
}
