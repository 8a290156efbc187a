/*
 * Collects a route's title, status, a list of RouteStop entries, a coordinate list, a Route
 * configuration and a showOnScreen flag; each field is written through its setter, with no getters
 * or checks.
 */
package com.cyrobex.track.request;

import com.cyrobex.track.model.Coordinate;
import com.cyrobex.track.model.Route;
import com.cyrobex.track.model.RouteStop;

import java.util.ArrayList;
import java.util.List;

public class RouteCreateRequest {
  private String title;
  private String status;
  /**
   * Starts as an empty list, while coordinates and configuration stay null until set.
   */
  private List<RouteStop> stops = new ArrayList<>();
  private List<Coordinate> coordinates;
  private Route configuration;
  private boolean showOnScreen;

  public void setStatus(String status) {
    this.status = status;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setStops(List<RouteStop> stops) {
    this.stops = stops;
  }

  public void setCoordinates(List<Coordinate> coordinates) {
    this.coordinates = coordinates;
  }

  public void setConfiguration(Route configuration) {
    this.configuration = configuration;
  }

  public void setShowOnScreen(boolean showOnScreen) {
    this.showOnScreen = showOnScreen;
  }
}
