/*
 * Collects through setters the id, title, position and tags of a place to create or edit; no
 * getters are declared.
 */
package com.cyrobex.track.model;

import java.util.LinkedHashMap;

/**
 * Body of the request that creates or edits a place.
 */
public class PlaceCreateRequest {

    private String id;
    private String title;
    /**
     * Primitive, so an unset lat or lng is 0 rather than null.
     */
    private double lat;
    private double lng;
    private LinkedHashMap<String, String> tags;

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTags(LinkedHashMap<String, String> tags) {
        this.tags = tags;
    }
}
