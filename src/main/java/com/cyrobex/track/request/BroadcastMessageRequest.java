/*
 * Carries a broadcast's title, id, type, data string, lat/lng coordinates and a uniqueId. Every
 * field has a setter, and every field except title also has a getter.
 */
package com.cyrobex.track.request;

public class BroadcastMessageRequest {
    private String title;
    private String broadcastId;
    private String type;
    private String data;
    /**
     * lat and lng are boxed Doubles, so when no coordinates are set they stay null. Callers that
     * unbox them must check for null first.
     */
    private Double lat;
    private Double lng;
    private String uniqueId;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    public String getUniqueId() {
        return uniqueId;
    }

}
