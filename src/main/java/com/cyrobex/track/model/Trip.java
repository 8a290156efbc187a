/*
 * Read-only summary of one trip: first and last places as PlaceGeoResponse, date and time strings,
 * distance and speed figures, idle, a point count, and the vehicle as an Asset alongside a
 * separate asset id string. Nothing in the class assigns its fields, so unset values read null, 0
 * or 0.0.
 */
package com.cyrobex.track.model;

public class Trip {
    private PlaceGeoResponse first;
    private PlaceGeoResponse last;
    private String id;
    private String time;
    private String date;
    private int geoPoints;
    private String startDateTime;
    private String endDateTime;
    private String distance;
    /**
     * mxSpeed and avgSpeed are strings but minSpeed is a primitive double, so minSpeed reads 0.0
     * rather than null when absent, and the three need different handling before they can be
     * compared.
     */
    private String mxSpeed;
    private double minSpeed;
    private String avgSpeed;
    private String startTime;
    private String endTime;
    private String idle;
    private Asset vehicle;
    private String assetId;

    public String getId() {
        return id;
    }

    public String getTime() {
        return time;
    }

    public String getIdle() {
        return idle;
    }

    public String getDate() {
        return date;
    }

    public int getGeoPoints() {
        return geoPoints;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public String getDistance() {
        return distance;
    }

    public String getMxSpeed() {
        return mxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public String getAvgSpeed() {
        return avgSpeed;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public PlaceGeoResponse getFirst() {
        return first;
    }

    public PlaceGeoResponse getLast() {
        return last;
    }

    public Asset getVehicle() {
        return vehicle;
    }

    public String getAssetId() {
        return assetId;
    }
}
