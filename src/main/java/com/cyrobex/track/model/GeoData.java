/*
 * A position with its address; it is either built empty and filled through setters, or given lat,
 * lng and address at once. placeTitle, icon and addInfo have getters only, and neither constructor
 * sets them.
 */
package com.cyrobex.track.model;

import java.util.List;

/**
 * A position with its address, and for map markers an icon and extra details to show.
 */
public class GeoData {

    private double lat;
    private double lng;
    private String address;
    private String placeTitle;
    private String icon;
    private List<KeyValue> addInfo;

    /**
     * Leaves lat and lng at 0.0 and every reference field null until the setters run.
     */
    public GeoData() {
    }

    public GeoData(double lat, double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }

    public String getIcon() {
        return icon;
    }

    public List<KeyValue> getAddInfo() {
        return addInfo;
    }
}
