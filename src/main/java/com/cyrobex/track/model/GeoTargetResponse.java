/*
 * A geofence record: type names the shape, and circle or polygon holds it. Id, title, type, both
 * shapes and the selection flag have setters, so the same object can be filled in before it is
 * sent; createTime has only a getter.
 */
package com.cyrobex.track.model;

/**
 * A geofence: a CIRCLE or POLYGON shape with a title; selectedAsset marks it picked in a list.
 */
public class GeoTargetResponse {

    private String createTime;
    private String id;
    private String title;
    private String type;
    /**
     * Setting circle or polygon neither clears the other nor changes type, so callers must keep
     * the three matching.
     */
    private GeoTargetCircle circle;
    private GeoTargetPolygon polygon;
    private boolean selectedAsset;

    public String getCreateTime() {
        return createTime;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GeoTargetCircle getCircle() {
        return circle;
    }

    public void setCircle(GeoTargetCircle circle) {
        this.circle = circle;
    }

    public GeoTargetPolygon getPolygon() {
        return polygon;
    }

    public void setPolygon(GeoTargetPolygon polygon) {
        this.polygon = polygon;
    }

    public boolean isSelectedAsset() {
        return selectedAsset;
    }

    public void setSelectedAsset(boolean selectedAsset) {
        this.selectedAsset = selectedAsset;
    }
}
