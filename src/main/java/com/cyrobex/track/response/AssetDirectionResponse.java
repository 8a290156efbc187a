/*
 * Extends GenericResponse with a route given as a list of lat/lng points, plus distance and time
 * strings. All of these are exposed only through getters.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class AssetDirectionResponse extends GenericResponse {
    private List<RouteData> path = new ArrayList<>();

    private String distance;

    private String time;

    public String getDistance() {
        return distance;
    }

    public String getTime() {
        return time;
    }

    public List<RouteData> getPath() {
        return path;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing AssetDirectionResponse
     * and cannot be created without one.
     */
    public class RouteData{

        private float lat;

        private float lng;

        public float getLat() {
            return lat;
        }

        public float getLng() {
            return lng;
        }
    }
}
