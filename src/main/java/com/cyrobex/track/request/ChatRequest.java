package com.cyrobex.track.request;

/**
 * One chat message to send: text, picture or location, to user r of type rt. uniqueId keys it in the
 * queue of messages waiting for the network.
 */
public class ChatRequest {

    private String type;
    private String text;
    private String picture;
    private Double lat;
    private Double lng;
    private String r;
    private int rt;
    private long ts;
    private String uniqueId;

    public void setType(String type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setR(String r) {
        this.r = r;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }
}
