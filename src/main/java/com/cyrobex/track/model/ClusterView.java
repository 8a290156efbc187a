/*
 * Adapts an Asset to the map clustering library. The position is computed once in the constructor
 * from the asset's GeoData and then returned as is by getPosition().
 */
package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusterView implements ClusterItem {

    private Asset asset;
    private LatLng position;

    public ClusterView(Asset asset) {
        this.asset = asset;
        // This requires a non-null asset and GeoData, or it throws NullPointerException. Later
        // moves of the asset do not change this snapshot.
        position = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
    }

    public Asset getAsset() {
        return asset;
    }

    /**
     * Swapping the asset does not recompute position, so setPosition must be called too if the
     * location changed.
     */
    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
