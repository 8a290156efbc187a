/*
 * A route list row with the route id and name, the attached asset's number and name, start and end
 * time strings, a status, an attach message, a DriverGetResponse and an asset-attach flag.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.DriverGetResponse;

public class RouteList {

    private String id;
    private String name;
    private String assetNumber;
    private String assetName;
    private String startTime;
    private String endTime;
    private String status;
    private String attachMsg;

    private DriverGetResponse driver;

    private boolean assetAttach;

    /**
     * Sets only name and id, so every other field stays null or false and getDriver and the time
     * getters may return null.
     */
    public RouteList(String id, String name) {
        this.name = name;
        this.id = id;
    }

    public String getAssetName() {
        return assetName;
    }

    public String getAssetNumber() {
        return assetNumber;
    }

    public DriverGetResponse getDriver() {
        return driver;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public boolean isAssetAttach() {
        return assetAttach;
    }

    public String getAttachMsg() {
        return attachMsg;
    }

    public String getId() {
        return id;
    }
}
