/*
 * Holds a role's id and title, both set by the constructor, and four booleans, geofence, asset,
 * timeRestriction and className, which the constructor leaves false.
 */
package com.cyrobex.track.model;

public class UserRole {
    private String id, title;
    private boolean geofence, asset, timeRestriction, className;
    public UserRole(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public boolean isClassName() {
        return className;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isAsset() {
        return asset;
    }

    public boolean isGeofence() {
        return geofence;
    }

    public boolean isTimeRestriction() {
        return timeRestriction;
    }
}
