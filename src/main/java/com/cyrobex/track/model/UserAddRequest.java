/*
 * Builds the body for adding or updating a user: name, email, password, role, class name, two
 * feature flags, a time range, and lists of asset and geofence ids. Only id and className can be
 * read back.
 */
package com.cyrobex.track.model;

import java.util.List;

/**
 * Body of the request that adds or updates a user.
 */
public class UserAddRequest {

    private String id;
    private String firstName;
    private String lastName;
    private String email;
    private String password;
    private String roleId;
    private String className;
    /**
     * dar and throughRoute default to false when never set.
     */
    private boolean dar;
    private boolean throughRoute;
    /**
     * start and end default to 0, and no check keeps end at or after start.
     */
    private long start;
    private long end;
    /**
     * The id lists stay null until set, unlike the primitives above.
     */
    private List<String> assetIds;
    private List<String> geoFenceIds;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDar(boolean dar) {
        this.dar = dar;
    }

    public void setThroughRoute(boolean throughRoute) {
        this.throughRoute = throughRoute;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public void setAssetIds(List<String> assetIds) {
        this.assetIds = assetIds;
    }

    public void setGeoFenceIds(List<String> geoFenceIds) {
        this.geoFenceIds = geoFenceIds;
    }
}
