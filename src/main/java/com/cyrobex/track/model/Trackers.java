/*
 * Read-only record of one tracked item with an id, a title, nullable lat and lng Doubles, two
 * key-value lists and a nested list of icons.
 */
package com.cyrobex.track.model;

import java.util.ArrayList;
import java.util.List;

public class Trackers {
    /**
     * Icons form a list of inner lists; all three list fields start empty rather than null, and
     * the getters return the live lists.
     */
    private List<List<TrackersIcons>> icons = new ArrayList<>();
    private String id;
    private Double lat;
    private Double lng;
    private String title;
    private List<KeyValue> info = new ArrayList<>();
    private List<KeyValue> mapInfo = new ArrayList<>();


    public List<List<TrackersIcons>> getIcons() {
        return icons;
    }

    public String getId() {
        return id;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getTitle() {
        return title;
    }

    public List<KeyValue> getInfo() {
        return info;
    }

    public List<KeyValue> getMapInfo() {
        return mapInfo;
    }
}
