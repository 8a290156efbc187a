package com.cyrobex.track.model;

/**
 * A picture value as sent to the server: action type, URL and where it was taken.
 */
public class MultiplePicture {

    private Integer actionType;
    private String url;
    private GeoData geo;

    public MultiplePicture(Integer actionType, String url) {
        this.actionType = actionType;
        this.url = url;
    }

    public MultiplePicture(Integer actionType, String url, GeoData geo) {
        this.actionType = actionType;
        this.url = url;
        this.geo = geo;
    }

    public String getUrl() {
        return url;
    }
}
