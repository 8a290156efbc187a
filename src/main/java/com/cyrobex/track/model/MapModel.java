/*
 * A map point fixed at construction: all five values come in through the constructor, and icon is
 * stored but has no getter.
 */
package com.cyrobex.track.model;

/**
 * One point to show on the map dialog: position, address and title.
 */
public class MapModel {

    /**
     * These are boxed Doubles, so lat and lng can be null; unboxing a null one throws
     * NullPointerException.
     */
    private Double lat;
    private Double lng;
    private String address;
    private String title;
    private String icon;

    public MapModel(Double lat, Double lng, String address, String title, String icon) {
        this.lat = lat;
        this.lng = lng;
        this.address = address;
        this.title = title;
        this.icon = icon;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getTitle() {
        return title;
    }
}
