/*
 * Names a route and a stoppageId together with lists of ids under add and remove; both lists stay
 * null until their setters are called.
 */
package com.cyrobex.track.request;

import java.util.List;

public class RouteUserAttach {
  private String routeId;
  private List<String> add;
  private List<String> remove;
  private String stoppageId;

  public void setStoppageId(String stoppageId) {
    this.stoppageId = stoppageId;
  }

  public void setRouteId(String routeId) {
    this.routeId = routeId;
  }

  public void setAdd(List<String> add) {
    this.add = add;
  }

  public void setRemove(List<String> remove) {
    this.remove = remove;
  }
}
