/*
 * One tracked point: latitude and longitude, sid, speed and date strings, a color, append text,
 * the integer bty, a timestamp and an optional marker. Geo extends it with an address.
 */
package com.cyrobex.track.model;

import java.util.List;

public class Loc {
    private String sid, speed, date, color, append;
    /**
     * Primitive doubles that default to 0.0, so an unset point reads as 0,0 rather than null.
     */
    private double lat, lng;
    private Integer bty;
    private LocationMarker marker;
    /**
     * bty and time are boxed, so their getters can return null; unboxing a null into int or long
     * throws NullPointerException.
     */
    private Long time;

    public Long getTime() {
        return time;
    }

    public Integer getBty() {
        return bty;
    }

    public String getSid() {
        return sid;
    }

    public String getColor() {
        return color;
    }

    public LocationMarker getMarker() {
        return marker;
    }

    public String getAppend() {
        return append;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getSpeed() {
        return speed;
    }

    public String getDate() {
        return date;
    }

    /** A marker drawn at this point: icon URL, title, and for type 2 the labels listed under it. */
    public static class LocationMarker {
        private String icon;
        private String title;
        /**
         * Primitive int that defaults to 0 when absent.
         */
        private int type;
        private List<String> labels;

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public List<String> getLabels() {
            return labels;
        }
    }
}
