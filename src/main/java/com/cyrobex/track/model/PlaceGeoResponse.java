package com.cyrobex.track.model;

/**
 * An address found for a position, with the title of the place there if any.
 */
public class PlaceGeoResponse {

    private String address;
    private String placeTitle;

    public String getAddress() {
        return address;
    }

    public String getPlaceTitle() {
        return placeTitle;
    }
}
