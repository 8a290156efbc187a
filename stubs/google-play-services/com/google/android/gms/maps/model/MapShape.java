// Part of the stand-in for Google Maps (Google Play services can't run here): what markers and shapes share.
package com.google.android.gms.maps.model;

import java.util.List;

/** A thing drawn on a map; removing it takes it off the map's list. */
abstract class MapShape {
    private final List<? extends MapShape> owner;
    private final String id;
    private Object tag;

    MapShape(List<? extends MapShape> owner, String id) {
        this.owner = owner;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    /** Takes this off its map. */
    public void remove() {
        owner.remove(this);
    }

    /** Whether it is still on its map. */
    public boolean isOnMap() {
        return owner.contains(this);
    }
}
