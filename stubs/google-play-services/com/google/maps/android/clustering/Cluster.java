// Stand-in for android-maps-utils' com.google.maps.android.clustering.Cluster (not served here).
package com.google.maps.android.clustering;

import com.google.android.gms.maps.model.LatLng;

import java.util.Collection;

/** Items drawn together as one marker at their mean position. */
public interface Cluster<T extends ClusterItem> {
    LatLng getPosition();

    Collection<T> getItems();

    int getSize();
}
