/*
 * Alert settings for one device: speed, ignition, parking and geofence flags, a speed limit, enter
 * and exit maps, a Time value and a boxed timeR flag. Every field has a getter and setter, so the
 * object is built by setters or deserialization and then read back.
 */
package com.cyrobex.track.model;

import java.util.HashMap;
import java.util.Map;

public class DeviceAlert {

    private boolean speed, ignition, parking, geoFence;
    /**
     * Reads 0 until set, and no range is checked here.
     */
    private int maxSpeed;
    /**
     * Both maps start empty. Their setters replace them by reference and accept null.
     */
    private Map<String, String> gtEnter = new HashMap<>();
    private Map<String, String> gtExit = new HashMap<>();

    public void setGeoFence(boolean geoFence) {
        this.geoFence = geoFence;
    }

    public void setTimeR(Boolean timeR) {
        this.timeR = timeR;
    }

    /**
     * Returns a Boolean that is null when never set, which is different from false. Using it
     * directly in an if throws NullPointerException.
     */
    public Boolean getTimeR() {
        return timeR;
    }

    /**
     * Null until setTime or deserialization provides it.
     */
    private Time time;
    private Boolean timeR;

    public void setTime(Time time) {
        this.time = time;
    }

    public Time getTime() {
        return time;
    }

    public boolean isGeoFence() {
        return geoFence;
    }

    public Map<String, String> getGtEnter() {
        return gtEnter;
    }

    public void setGtEnter(Map<String, String> gtEnter) {
        this.gtEnter = gtEnter;
    }

    public Map<String, String> getGtExit() {
        return gtExit;
    }

    public void setGtExit(Map<String, String> gtExit) {
        this.gtExit = gtExit;
    }


    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public boolean isIgnition() {
        return ignition;
    }

    public void setIgnition(boolean ignition) {
        this.ignition = ignition;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public boolean isParking() {
        return parking;
    }

    public void setParking(boolean parking) {
        this.parking = parking;
    }
}
