/*
 * Carries a stored place's id, title, address, coordinates, polygon and tag lists, plus task and
 * selected flags. Id, title, address and selected have setters; the rest are only read.
 */
package com.cyrobex.track.model;

import java.util.List;

/**
 * A saved place: position, address and title, with its polygon and tags when it has them.
 */
public class Place {

    private String id;
    private String title;
    private String address;
    /**
     * Boxed, so lat and lng are null when no position was given rather than 0.
     */
    private Double lat;
    private Double lng;
    private PlacePolygon polygon;
    private List<TagList> tag;
    private boolean task;
    private boolean selected;

    public Place() {
    }

    /**
     * Sets only the address; every other field keeps its default, null for objects and false for
     * the two flags.
     */
    public Place(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public PlacePolygon getPolygon() {
        return polygon;
    }

    public List<TagList> getTag() {
        return tag;
    }

    public boolean isTask() {
        return task;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
