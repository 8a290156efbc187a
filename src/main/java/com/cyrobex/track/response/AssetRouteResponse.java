/*
 * Extends GenericResponse with one route: its id, title, total distance, start and end times and
 * addresses, the stops along it and its coordinate list. Only getters exist; the two lists start
 * empty, while the strings and the two RoutePointAddress fields stay null unless set by other
 * means.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.RoutePointAddress;
import com.cyrobex.track.model.RouteStop;

import java.util.ArrayList;
import java.util.List;

public class AssetRouteResponse extends GenericResponse {

    private String id;

    /**
     * Distance and times are held as Strings, so no arithmetic or unit handling happens here.
     */
    private String totalDistance;

    private List<RouteStop> stops = new ArrayList<>();

    private List<Coordinate> coordinates  = new ArrayList<>();

    private String title;

    private String startTime;

    private String endTime;

    private RoutePointAddress start;

    private RoutePointAddress end;

    public String getTotalDistance() {
        return totalDistance;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<RouteStop> getStops() {
        return stops;
    }

    public List<Coordinate> getCoordinates() {
        return coordinates;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public RoutePointAddress getStart() {
        return start;
    }

    public RoutePointAddress getEnd() {
        return end;
    }
}
