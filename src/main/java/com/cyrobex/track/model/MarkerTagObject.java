package com.cyrobex.track.model;

/**
 * Tag object attached to a route stop marker.
 */
public class MarkerTagObject {

    private String id;
    private long time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
