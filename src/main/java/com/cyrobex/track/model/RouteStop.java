/*
 * A route stop built from a map Marker plus a name, coordinates and a time, taking its id from the
 * marker's tag. Setters can later change the name, coordinates and time, while date, address,
 * delay and left have only getters.
 */
package com.cyrobex.track.model;

import com.google.android.gms.maps.model.Marker;
import com.taldator.sdk.Utils;

public class RouteStop {

    private String id;
    private String name;
    private double lat;
    private double lng;
    /**
     * time is a boxed Long and is null whenever the constructor received null.
     */
    private Long time;
    private String address;
    private String date;
    private int delay;
    private boolean left;

    /**
     * m must not be null, because the constructor calls getTag on it.
     */
    public RouteStop(Marker m, String name, double lat, double lng, Long time) {
        this.name = name;
        this.lat = lat;
        this.lng = lng;
        this.time = time;
        // The id is taken only when the tag is a MarkerTagObject and Utils.isNotEmpty accepts its
        // id. In every other case id stays null.
        if(m.getTag() != null && m.getTag() instanceof MarkerTagObject) {
            MarkerTagObject tagObject = (MarkerTagObject) m.getTag();
            if(Utils.isNotEmpty(tagObject.getId())) {
                this.id = tagObject.getId();
            }
        }
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public boolean isLeft() {
        return left;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public int getDelay() {
        return delay;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
